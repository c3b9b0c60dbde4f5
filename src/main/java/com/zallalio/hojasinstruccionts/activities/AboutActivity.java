/*
 * Shows the installed version name, the date and error count of the last data download kept in the
 * shared preferences, and the latest published version asked of the web API. The two local values
 * are set directly in onCreate. The API line starts as "consultando..." and is replaced when the
 * asynchronous call answers, fails, or cannot even be built. Back goes to the menu.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.os.Bundle;
import android.widget.TextView;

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

public class AboutActivity extends AppCompatActivity {

    TextView txtVersion;
    TextView txtLastVersion;
    TextView txtDateLastSync;
    TextView txtErrorsLastSync;

    /**
     * These helpers only keep the context, so creating them as fields before onCreate works as
     * long as they are used after it.
     */
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("Acerca de");

        txtVersion        = findViewById(R.id.txtVersion);
        txtLastVersion    = findViewById(R.id.txtLastVersion);
        txtDateLastSync   = findViewById(R.id.txtDateLastSync);
        txtErrorsLastSync = findViewById(R.id.txtErrorsLastSync);

        try {
            txtVersion.setText("Versión instalada: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception ex) {
            baseApp.showLog("No se pudo leer la versión: " + ex);
        }

        String dateLastSync = spClass.strGetSP("date_last_sync");
        // SPClass reads an unset key as "ND", so a device that has never downloaded shows "sin
        // descargar" instead of a date.
        txtDateLastSync.setText("Última descarga de datos: " + (dateLastSync.equals("ND") ? "sin descargar" : dateLastSync));
        // An unset count reads as 0, the same as a download without errors.
        txtErrorsLastSync.setText("Errores en la última descarga: " + spClass.intGetSP("errors_last_sync"));

        txtLastVersion.setText("Última versión publicada: consultando...");
        // Building the client can throw for a bad saved "api_url" (an unset one becomes "ND/");
        // the catch shows the same text as a failed call.
        try {
            new ConnectionClass(this).ConnectionApi().getLastVersion().enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(@NonNull Call<WResponse> call, @NonNull Response<WResponse> response) {
                    // body() is null for an unsuccessful HTTP status, which is shown as
                    // unavailable like a network failure.
                    WResponse data = response.body();
                    // ConnectionApi posts callbacks to the main looper, so setting the text here
                    // is on the UI thread.
                    txtLastVersion.setText("Última versión publicada: " + (data == null ? "no disponible" : data.getVersion()));
                }

                @Override
                public void onFailure(@NonNull Call<WResponse> call, @NonNull Throwable t) {
                    txtLastVersion.setText("Última versión publicada: no disponible");
                }
            });
        } catch (Exception ex) {
            txtLastVersion.setText("Última versión publicada: no disponible");
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the menu instead of the default finish.
        functionsapp.goMenuActivity();
    }
}
