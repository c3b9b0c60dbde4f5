/*
 * Edits the SQL Server connection settings and the web API URL kept in the shared preferences.
 * onCreate copies each stored value into its field, saving writes all six trimmed fields back, and
 * downloading asks the API for the server data and fills five fields without storing them. The
 * keys array and fields() must keep the same order, since both loops pair them by index. Back
 * leads to the menu with a stored session, otherwise to the login.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.ConnectionClass;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.WResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeConnectionActivity extends AppCompatActivity {

    EditText editTxtServer;
    EditText editTxtPort;
    EditText editTxtDatabase;
    EditText editTxtUserDB;
    EditText editTxtPasswordDB;
    EditText editTxtUrlApi;

    Button btnSaveConnection;
    Button btnDownloadConnection;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    /**
     * Setting keys read by ConnectionClass, in the order of the fields.
     */
    final String[] keys = {"server_ip", "server_port", "server_db", "server_user", "server_password", "api_url"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection);
        setTitle("Configuración del servidor");

        editTxtServer         = findViewById(R.id.editTxtServer);
        editTxtPort           = findViewById(R.id.editTxtPort);
        editTxtDatabase       = findViewById(R.id.editTxtDatabase);
        editTxtUserDB         = findViewById(R.id.editTxtUserDB);
        editTxtPasswordDB     = findViewById(R.id.editTxtPasswordDB);
        editTxtUrlApi         = findViewById(R.id.editTxtUrlApi);
        btnSaveConnection     = findViewById(R.id.btnSaveConnection);
        btnDownloadConnection = findViewById(R.id.btnDownloadConnection);

        // An unset key reads "ND" and is shown as an empty field rather than as that text.
        EditText[] fields = fields();
        for (int i = 0; i < keys.length; i++) {
            String value = spClass.strGetSP(keys[i]);
            fields[i].setText(value.equals("ND") ? "" : value);
        }

        btnSaveConnection.setOnClickListener(v -> saveConnection());

        btnDownloadConnection.setOnClickListener(v -> downloadConnection());
    }

    /**
     * A new array is built on each call from the views found in onCreate, so it must not be used
     * before them.
     */
    EditText[] fields() {
        return new EditText[]{editTxtServer, editTxtPort, editTxtDatabase, editTxtUserDB, editTxtPasswordDB, editTxtUrlApi};
    }

    public void saveConnection() {
        EditText[] fields = fields();
        for (int i = 0; i < keys.length; i++) {
            // An emptied field is stored as "" rather than left unset, so it no longer reads as
            // "ND"; with an empty server ConnectionMDS then tries to connect and returns null on
            // failure.
            spClass.strSetSP(keys[i], fields[i].getText().toString().trim());
        }
        baseApp.showToast("Datos de conexión guardados");
    }

    /**
     * Fills the fields with the connection data of the web API; they are stored once saved.
     */
    public void downloadConnection() {
        try {
            // ConnectionApi reads the URL from the preferences, not from the field, so it is
            // stored first; it stays stored even when the download then fails.
            spClass.strSetSP("api_url", editTxtUrlApi.getText().toString().trim());
            // Retrofit's baseUrl throws for a URL it cannot parse, which lands in the catch below
            // as an invalid API URL.
            new ConnectionClass(this).ConnectionApi().getConnectionData().enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(@NonNull Call<WResponse> call, @NonNull Response<WResponse> response) {
                    WResponse data = response.body();
                    if (data == null) {
                        baseApp.showToast("No se pudieron descargar los datos de conexión");
                        return;
                    }
                    // Only the views change here; the API URL field keeps what was typed, and
                    // nothing is stored until saveConnection runs.
                    editTxtServer.setText(data.getIp());
                    editTxtPort.setText(data.getPort());
                    editTxtDatabase.setText(data.getDatabase());
                    editTxtUserDB.setText(data.getUser());
                    editTxtPasswordDB.setText(data.getPassword());
                    baseApp.showToast("Datos de conexión descargados, guárdalos para usarlos");
                }

                @Override
                public void onFailure(@NonNull Call<WResponse> call, @NonNull Throwable t) {
                    baseApp.showToast("No se pudieron descargar los datos de conexión: " + t);
                }
            });
        } catch (Exception ex) {
            baseApp.showToast("La URL de la API no es válida: " + ex);
        }
    }

    @Override
    public void onBackPressed() {
        // A session exists when the stored user number is not 0.
        if (baseApp.returnSessionVerify()) {
            functionsapp.goMenuActivity();
        } else {
            functionsapp.goLoginActivity();
        }
    }
}
