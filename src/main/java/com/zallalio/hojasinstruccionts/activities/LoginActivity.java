/*
 * Signs a user in by number and password through a stored procedure on the SQL Server and keeps
 * user number, name and supervisor flag in the shared preferences as the session. With a stored
 * session onCreate sends the user to the menu before inflating any layout. The query runs on the
 * main thread during the click, which ConnectionMDS allows by relaxing StrictMode. The screen also
 * asks for write access to external storage.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.Manifest;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.SPClass;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LoginActivity extends AppCompatActivity {

    EditText editTxtUser;
    EditText editTxtPassword;
    Button btnLogin;
    TextView txtSettingsServer;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm is initialized before the early return, so it is ready whichever screen comes
        // next.
        baseApp.setUpRealmConfig();

        // With a stored session the login is skipped.
        if (baseApp.returnSessionVerify()) {
            functionsapp.goMenuActivity();
            return;
        }

        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        editTxtUser       = findViewById(R.id.editTxtUser);
        editTxtPassword   = findViewById(R.id.editTxtPassword);
        btnLogin          = findViewById(R.id.btnLogin);
        txtSettingsServer = findViewById(R.id.txtSettingsServer);

        btnLogin.setOnClickListener(v -> login());

        txtSettingsServer.setOnClickListener(v -> functionsapp.goChangeConnection());

        // The image download of the menu saves to external storage.
        if (!baseApp.statusPermissionWriteExternalStorage()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Checks the user number and password with the stored procedure Valida_Usuario_Android and
     * stores the session when it returns the user's row.
     */
    public void login() {
        String user = editTxtUser.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it.
        String password = editTxtPassword.getText().toString();

        if (user.isEmpty() || password.isEmpty()) {
            baseApp.showToast("Ingresa tu número de usuario y tu contraseña");
            return;
        }
        // Only digits pass, so "007" is accepted and parsed as 7; a number beyond the int range
        // passes the pattern but parseInt throws, and the catch shows it as an error alert.
        if (!user.matches("\\d+")) {
            baseApp.showToast("El usuario debe ser un número");
            return;
        }

        try {
            // null means no server is configured or the connection could not be opened.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE TS.dbo.Valida_Usuario_Android ?, ?");
            if (loComando == null) {
                baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                return;
            }
            loComando.setInt(1, Integer.parseInt(user));
            loComando.setString(2, password);

            boolean found = false;
            // execute() is true only when the first result is a result set; otherwise found stays
            // false and the login is refused.
            if (loComando.execute()) {
                ResultSet Datos = loComando.getResultSet();
                // Only the first row is read; a match stores the typed number, not one from the
                // row.
                if (Datos.next()) {
                    found = true;
                    // The session check treats 0 as signed out, so a user number of 0 would not
                    // stay signed in.
                    spClass.intSetSP("user", Integer.parseInt(user));
                    spClass.strSetSP("name", Datos.getString("nombre"));
                    spClass.boolSetSP("isSupervisor", Datos.getBoolean("supervisor"));
                }
                Datos.close();
            }
            // The statement owns a connection opened only for it by execute_SP, which is closed
            // here as close_SP does.
            loComando.getConnection().close();

            if (found) {
                baseApp.closeKeyboard();
                functionsapp.goMenuActivity();
            } else {
                baseApp.showToast("Usuario o contraseña incorrectos");
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al iniciar sesión, reporta el siguiente error al Dpto de Sistemas: " + ex);
        }
    }
}
