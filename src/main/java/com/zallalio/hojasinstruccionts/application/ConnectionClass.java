package com.zallalio.hojasinstruccionts.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.zallalio.hojasinstruccionts.api.TSApi;

import java.sql.Connection;
import java.sql.DriverManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Opens a connection to the SQL Server named by the saved settings ("server_ip", "server_port",
 * "server_db", "server_user", "server_password") through the jTDS driver, and the web API at the
 * saved "api_url".
 */
public class ConnectionClass {
    private final Context context;

    public ConnectionClass(Context context) {
        this.context = context;
    }

    //Regresa la conexión al servidor o null si no se pudo conectar
    public Connection ConnectionMDS() {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        // The login still runs its query on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        String ip = spClass.strGetSP("server_ip");
        // Only "ND" counts as unset; an empty IP still gets a connection attempt.
        if (ip.equals("ND")) {
            baseApp.showLog("No hay servidor configurado");
            return null;
        }
        try {
            // Loading the class registers the jTDS driver with DriverManager.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String url = "jdbc:jtds:sqlserver://" + ip + ":" + spClass.strGetSP("server_port") + "/"
                    + spClass.strGetSP("server_db") + ";prepareSQL=0;loginTimeout=5;socketTimeout=30";
            return DriverManager.getConnection(url, spClass.strGetSP("server_user"), spClass.strGetSP("server_password"));
        } catch (Exception ex) {
            baseApp.showLog("Error de conexión al servidor: " + ex);
            return null;
        }
    }

    //Cliente de la API web; sus respuestas llegan en el hilo principal
    public TSApi ConnectionApi() {
        String url = new SPClass(context).strGetSP("api_url");
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build().create(TSApi.class);
    }
}
