/*
 * Runs the main menu screen: it wires menu tiles to navigation, a connection-mode toggle stored in
 * preferences, logout, and a two-stage sync of local data. A sync goes loadData, which checks
 * network and server off the main thread, then loadDataTask, then saveImagesLocal. loadDataTask
 * removes image files and image details that no longer match each other, then loadAllData wipes
 * and refills the Realm tables from a stored procedure's result sets. When loadDataTask finishes
 * it saves the sync date and error count, then starts saveImagesLocal. saveImagesLocal downloads
 * each pending image under DIRECTORY_FILES, records its path and repeats the cleanup.
 * totalErrorsSync and the realm field are shared across these steps, and the download receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Parts;
import com.zallalio.hojasinstruccionts.models.Plants;
import com.zallalio.hojasinstruccionts.models.Sheets;
import com.zallalio.hojasinstruccionts.models.StatusContracts;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MenuActivity extends AppCompatActivity {

    /**
     * User number read once in onCreate; it is the first parameter of both stored procedures, so a
     * different logged-in user needs a new activity instance to sync their data.
     */
    int nUser;

    LinearLayout layoutGoInstructionSheets;
    LinearLayout layoutSettingsServer;
    LinearLayout layoutConnectionType;
    LinearLayout layoutloadData;
    LinearLayout layoutAbout;
    LinearLayout layoutLogout;

    ProgressDialog barSyncData;

    /**
     * Cached copy of the "typeConnection" preference. The code tests for "ND", "off" and "on", and
     * reads the preference again before each use.
     */
    String typeConnection;

    ImageView imgBigConnectionType;

    TextView txtConnectionType;

    /**
     * Realm handle shared by several methods. saveImagesLocal.doInBackground and
     * updateLocalPathDetail(String) open it. updateLocalPathDetail(int, String) and
     * markAllImagesLikeDownloaded use it without opening it, so one of those openers must have run
     * first on the same thread, as Realm instances are bound to the thread that opened them.
     */
    private Realm realm;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    /**
     * Folder under the external storage root that holds every downloaded image. Both downloaders
     * write there and deleteImagesNotExistInRealm scans it. Its length also sets the offset that
     * updateLocalPathDetail(String) uses to find the detail number in a path.
     */
    String DIRECTORY_FILES = "HojasInstruccionTS/.ImagesTS";

    /**
     * Download id that DownloadCompleteReceiver compares with each finished download; it stays at
     * the default 0 until assigned.
     */
    long downloadID;

    /**
     * Failure count for one sync run. loadDataTask.onPreExecute resets it. loadAllData and
     * loadAllInstructionSheets increment it when the statement can't be created or when processing
     * throws. loadDataTask.onPostExecute saves it as "errors_last_sync".
     */
    int totalErrorsSync = 0;

    /**
     * Created with a reference to this activity so it can read downloadID and call
     * updateLocalPathDetail(String).
     */
    DownloadCompleteReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        getSupportActionBar().hide();

        layoutGoInstructionSheets = findViewById(R.id.layoutGoInstructionSheets);
        layoutSettingsServer      = findViewById(R.id.layoutSettingsServer);
        layoutConnectionType      = findViewById(R.id.layoutConnectionType);
        layoutloadData            = findViewById(R.id.layoutDownloadData);
        layoutAbout               = findViewById(R.id.layoutAbout);
        layoutLogout              = findViewById(R.id.layoutLogout);

        imgBigConnectionType      = findViewById(R.id.imgBigConnectionType);
        txtConnectionType         = findViewById(R.id.txtConnectionType);

        // The helper fields are already built at this point because field initializers run before
        // onCreate.
        nUser = spClass.intGetSP("user");

        layoutGoInstructionSheets.setOnClickListener(v -> functionapp.goSelectSheetActivity());

        layoutSettingsServer.setOnClickListener(v -> functionapp.goChangeConnection());

        layoutConnectionType.setOnClickListener(v -> changeConnectionType());

        layoutloadData.setOnClickListener(v -> loadData());

        layoutAbout.setOnClickListener(v -> functionapp.goAboutActivity());

        layoutLogout.setOnClickListener(v -> baseApp.logout());

        barSyncData = new ProgressDialog(this);

        // Draws the current mode before any tap and rewrites an unset "ND" preference as "off".
        // From then on changeConnectionType normally sees only "on" or "off".
        updateGUITypeConnection();

        // Paired with unregisterReceiver in onDestroy, so the receiver listens only while this
        // instance exists.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadCompleteReceiver);
        super.onDestroy();
    }

    /**
     * Syncs icon, label and preference. "ND" and "off" both show Offline and store "off"; "on"
     * shows Online and stores "on" again. Any other value leaves the screen and the preference
     * unchanged.
     */
    public void updateGUITypeConnection(){
        typeConnection = spClass.strGetSP("typeConnection");
        if(typeConnection.equals("ND") || typeConnection.equals("off")){
            imgBigConnectionType.setImageResource(R.drawable.icobig_globe_disabled);
            txtConnectionType.setText("Modo conexión: \nOffline");

            spClass.strSetSP("typeConnection", "off");
        }else if(typeConnection.equals("on")){
            imgBigConnectionType.setImageResource(R.drawable.icobig_globe);
            txtConnectionType.setText("Modo conexión: \nOnline");

            spClass.strSetSP("typeConnection", "on");
        }
    }

    /**
     * Asks the user to confirm a mode switch. The flip happens only in the positive button, which
     * then redraws through updateGUITypeConnection. Cancel and dismissing the dialog change
     * nothing.
     */
    public void changeConnectionType(){
        String dataMessageDialog = "";

        typeConnection = spClass.strGetSP("typeConnection");
        // Only "off" offers going online. Any other value, normally "on" after onCreate's rewrite,
        // asks about going offline.
        if(typeConnection.equals("off")){
            dataMessageDialog = "¿Quieres cambiar a modo online?";
        }else{
            dataMessageDialog = "¿Quieres cambiar a modo offline?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tipo de conexión");
        builder.setMessage(dataMessageDialog);

        builder.setCancelable(true).setPositiveButton("Sí", (dialog, id) -> {
            // Uses typeConnection as it was read when the dialog opened. "ND" or "off" becomes
            // "on", and "on" becomes "off".
            if(typeConnection.equals("ND") || typeConnection.equals("off")){
                spClass.strSetSP("typeConnection", "on");

                baseApp.showToast("Tipo de conexión cambiado a Online");
            }else if(typeConnection.equals("on")){
                spClass.strSetSP("typeConnection", "off");

                baseApp.showToast("Tipo de conexión cambiado a Offline");
            }

            updateGUITypeConnection();
        }).setNegativeButton("Cancelar", (dialog, id) -> {
        });

        AlertDialog alertdialog = builder.create();

        alertdialog.show();
        // Moves the shown dialog's window to the bottom of the screen.
        alertdialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Shows a blocking spinner, waits one second, then checks connectivity on its own thread
     * before starting loadDataTask on the main thread. Every branch, including the exception path,
     * dismisses the spinner.
     */
    public void loadData(){
        barSyncData.setTitle("Preparando descarga...");
        barSyncData.setMessage("Espera unos momentos...");
        barSyncData.setIndeterminate(true);
        barSyncData.setCancelable(false);
        barSyncData.show();

        // postDelayed on the main looper keeps the spinner on screen for one second. The lambda
        // then starts a new thread because isOnline and verifyServerConnection may block.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> new Thread(() -> {
            try {
                if (baseApp.isOnline(MenuActivity.this)) {
                    if (baseApp.verifyServerConnection()) {
                        barSyncData.dismiss();
                        // The spinner is dismissed before the task shows its own dialog.
                        // AsyncTask.execute must be called on the UI thread, so it goes through
                        // runOnUiThread.
                        runOnUiThread(() -> new loadDataTask().execute());
                    } else {
                        baseApp.showAlertDialog("error", "Error al cargar", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                        barSyncData.dismiss();
                    }
                } else {
                    baseApp.showAlertDialog("error", "Error al sincronizar", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    barSyncData.dismiss();
                }
            }catch (Exception ex){
                baseApp.showAlert("Error", "Ocurrió un error al sincronizar los Datos, reporta el siguiente error al Dpto de Sistemas: "+ex);
                barSyncData.dismiss();
            }
        }).start(), 1000);
    }

    /**
     * Calls Consulta_Datos_Android with (nUser, 0, 0) and walks every result it returns, using
     * countResults as the position of the current result. The positions used are 0 total sheets, 1
     * plants, 2 contracts, 3 contract states, 4 parts, 8 sheets, 9 sheet operators and 10 image
     * details. Positions 5 to 7 are passed over by getMoreResults. Because update counts also
     * advance countResults, an extra update count before a result set would shift every later
     * position.
     */
    public void loadAllData(){
        // Opens its own Realm because it runs on loadDataTask's background thread; the finally
        // block closes it even when an exception escapes.
        Realm realm = Realm.getDefaultInstance();
        try {
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE TS.dbo.Consulta_Datos_Android ?, ?, ?");
            // A null statement means it could not be created. The failure is counted and nothing
            // is deleted, so the previous local data stays.
            if(loComando == null){
                baseApp.showLog("Error al Crear SP Consulta_Datos_Android");
                totalErrorsSync++;
            }else {

                try {
                    int countResults = 0;
                    int nTotalSheets = 0;
                    int nStatus = 0;
                    boolean isResultSet;

                    loComando.setInt(1, nUser);
                    loComando.setInt(2, 0);
                    loComando.setInt(3, 0);

                    // true means the first result is a result set; false means an update count or
                    // no result at all, which the loop's else branch handles.
                    isResultSet = loComando.execute();

                    // Delete all information, once the procedure has answered: a call that fails
                    // keeps the data stored so far.
                    realm.beginTransaction();
                    // ImagesSheets is left out of this wipe so the local paths of downloaded
                    // images survive; position 10 reconciles that table instead.
                    realm.delete(Plants.class);
                    realm.delete(Contracts.class);
                    realm.delete(StatusContracts.class);
                    realm.delete(Parts.class);
                    realm.delete(Sheets.class);
                    realm.delete(OperatorsSheets.class);
                    realm.commitTransaction();
                    while (true) {
                        if (isResultSet) {
                            if(countResults == 0){
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Revisando total de Hojas de Instruccion...");

                                while (Datos.next()) {
                                    // Keeps the value from the last row. An empty result leaves
                                    // nTotalSheets at 0, which makes positions 8, 9 and 10 skip
                                    // their rows.
                                    nTotalSheets = Datos.getInt("total_hojas");
                                }
                                Datos.close();
                            }

                            if (countResults == 1) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Plantas...");

                                while (Datos.next()) {
                                    int nPlant = Datos.getInt("planta");

                                    // The table was just wiped, so this check only removes repeats
                                    // within this result: a plant number sent twice keeps its
                                    // first row.
                                    if(realm.where(Plants.class).equalTo("planta", nPlant).findAll().size() == 0){
                                        realm.beginTransaction();
                                        Plants plants = new Plants(
                                                Datos.getInt("planta"),
                                                Datos.getString("nombre_planta")
                                        );
                                        realm.copyToRealm(plants);
                                        realm.commitTransaction();
                                    }
                                }
                                Datos.close();
                            }

                            if (countResults == 2) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet DatosContratos = loComando.getResultSet();
                                baseApp.showLog("Descargando Contratos...");

                                while (DatosContratos.next()) {

                                    int nContract = DatosContratos.getInt("contrato");

                                    // Deduplicates on the contract number alone, so the first row
                                    // wins for a repeated contract.
                                    if(realm.where(Contracts.class).equalTo("contrato", nContract).findAll().size() == 0){
                                        realm.beginTransaction();
                                        Contracts contracts = new Contracts(
                                                DatosContratos.getInt("contrato"),
                                                DatosContratos.getInt("planta"),
                                                DatosContratos.getString("nombre_cliente"),
                                                DatosContratos.getString("nombre_responsable"),
                                                DatosContratos.getString("nombre_planta"),
                                                DatosContratos.getString("fecha_inicio"),
                                                DatosContratos.getString("estado_actual"),
                                                DatosContratos.getString("descripcion_servicio")
                                        );
                                        realm.copyToRealm(contracts);
                                        realm.commitTransaction();
                                    }

                                }
                                DatosContratos.close();
                            }

                            if (countResults == 3) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Estados de Contratos...");
                                while (Datos.next()) {
                                    // Contract states get local sequential ids 1, 2, 3 and so on
                                    // in row order, and have no duplicate check. Three rows "A",
                                    // "B", "A" are stored as ids 1, 2 and 3.
                                    nStatus++;
                                    realm.beginTransaction();
                                    StatusContracts statusContracts = new StatusContracts(
                                            nStatus,
                                            Datos.getString("estado_actual")
                                    );
                                    realm.copyToRealm(statusContracts);
                                    realm.commitTransaction();
                                }
                                Datos.close();
                            }

                            if (countResults == 4) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Partes...");

                                while (Datos.next()) {
                                    int nContract = Datos.getInt("contrato");
                                    int nPart = Datos.getInt("parte");

                                    // Parts are unique on the pair (contrato, parte). The same
                                    // part number under two contracts is stored twice, and the
                                    // last constructor argument is always 0.
                                    if(realm.where(Parts.class).equalTo("contrato", nContract).equalTo("parte", nPart).findAll().size() == 0){
                                        realm.beginTransaction();
                                        Parts parts = new Parts(
                                                Datos.getInt("contrato"),
                                                Datos.getInt("parte"),
                                                Datos.getString("numero_parte"),
                                                Datos.getString("nombre_parte"),
                                                Datos.getString("descripcion_problema"),
                                                0
                                        );
                                        realm.copyToRealm(parts);
                                        realm.commitTransaction();
                                    }
                                }

                                Datos.close();
                            }

                            if (countResults == 8) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet DatosHojas = loComando.getResultSet();
                                baseApp.showLog("Descargando Hojas de Instrucción...");

                                // With a zero total the sheet rows are not read, and since the
                                // wipe already ran the Sheets table stays empty.
                                if(nTotalSheets > 0){
                                    while (DatosHojas.next()) {
                                        // Deduplicates on the sheet number, keeping the first row
                                        // for a repeat.
                                        if(realm.where(Sheets.class).equalTo("hoja", DatosHojas.getInt("hoja")).findAll().size() == 0){
                                            realm.beginTransaction();
                                            Sheets sheets = new Sheets(DatosHojas.getInt("hoja"),
                                                    DatosHojas.getInt("contrato"),
                                                    DatosHojas.getInt("parte"),
                                                    DatosHojas.getString("clave"),
                                                    DatosHojas.getString("descripcion"),
                                                    DatosHojas.getString("nombre_cliente"),
                                                    DatosHojas.getString("nombre_registra"),
                                                    DatosHojas.getString("numero_parte"),
                                                    DatosHojas.getString("nombre_parte"),
                                                    DatosHojas.getString("fecha_registro"),
                                                    DatosHojas.getBoolean("compartida"),
                                                    DatosHojas.getBoolean("requiere_calibracion"),
                                                    DatosHojas.getInt("piezas"),
                                                    DatosHojas.getString("equipo_herramienta"),
                                                    DatosHojas.getString("equipo_seguridad"),
                                                    DatosHojas.getString("instrucciones"),
                                                    DatosHojas.getString("informacion_autorizacion")
                                            );
                                            realm.copyToRealm(sheets);
                                            realm.commitTransaction();
                                        }
                                    }
                                    DatosHojas.close();
                                }else{
                                    baseApp.showLog("Descargando Hojas de Instrucción cancelado por falta de Hojas de Instrucción");
                                }
                            }

                            if (countResults == 9) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Operadores de Hojas...");

                                if(nTotalSheets > 0) {
                                    while (Datos.next()) {
                                        // Operators are unique per (hoja, operador) pair, so one
                                        // operator may appear on many sheets.
                                        if(realm.where(OperatorsSheets.class).equalTo("hoja", Datos.getInt("hoja")).equalTo("operador", Datos.getInt("operador")).findAll().size() == 0){
                                            realm.beginTransaction();
                                            OperatorsSheets operatorsSheets = new OperatorsSheets(
                                                    Datos.getInt("hoja"),
                                                    Datos.getInt("operador"),
                                                    Datos.getString("nombre_operador"),
                                                    Datos.getBoolean("capacitado"),
                                                    Datos.getInt("supervisor_capacito"),
                                                    Datos.getString("nombre_supervisor_capacito"),
                                                    Datos.getString("fecha_capacitacion")
                                            );
                                            realm.copyToRealm(operatorsSheets);
                                            realm.commitTransaction();
                                        }
                                    }
                                    Datos.close();
                                }else {
                                    baseApp.showLog("Descargando Operadores de Hojas cancelado por falta de Hojas de Instrucción");
                                }
                            }

                            if (countResults == 10) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Detalles de Hojas de Instrucción...");

                                // Reconciles image details by mark and sweep. Every stored detail
                                // is unmarked, each detail the server sends is inserted or updated
                                // and marked, and unmarked ones are deleted at the end. Local
                                // details end up matching the server list while unchanged ones
                                // keep their local path and download state.
                                RealmResults<ImagesSheets> list = realm.where(ImagesSheets.class).findAll();

                                // Se resetea el switch para marcar que los registros en Realm se actualizaron
                                for(ImagesSheets imagesSheets : list ){
                                    realm.beginTransaction();
                                        imagesSheets.setImagen_existente_db(false);
                                        realm.insertOrUpdate(imagesSheets);
                                    realm.commitTransaction();
                                }

                                baseApp.showLog("Todas las imágenes reseteadas con el boolean temporal");

                                // When nTotalSheets is 0 no detail gets marked, so the sweep below
                                // deletes every stored image detail.
                                if(nTotalSheets > 0) {
                                    while (Datos.next()) {
                                        // A detail is identified by the (hoja, detalle) pair. New
                                        // ones start with an empty local path and a trimmed URL.
                                        if (realm.where(ImagesSheets.class).equalTo("hoja", Datos.getInt("hoja")).equalTo("detalle", Datos.getInt("detalle")).findAll().size() == 0) {
                                            realm.beginTransaction();
                                            ImagesSheets imagesSheets = new ImagesSheets(
                                                    Datos.getInt("hoja"),
                                                    Datos.getInt("detalle"),
                                                    Datos.getString("ubicacion_url").trim(),
                                                    "",
                                                    Datos.getString("instrucciones"),
                                                    true,
                                                    false
                                            );
                                            realm.copyToRealm(imagesSheets);
                                            realm.commitTransaction();

                                            baseApp.showLog("Detalle "+Datos.getInt("detalle")+" descargado");
                                        }else{
                                            realm.beginTransaction();
                                            RealmResults<ImagesSheets> imageSheet = realm.where(ImagesSheets.class).equalTo("hoja", Datos.getInt("hoja")).equalTo("detalle", Datos.getInt("detalle")).findAll();

                                            // Instructions are always overwritten from the server,
                                            // even when the URL is unchanged.
                                            imageSheet.get(0).setInstrucciones(Datos.getString("instrucciones"));

                                            // A changed URL clears the local path and resets the
                                            // download flag, so saveImagesLocal fetches the new
                                            // image. The old file then matches no detail, and
                                            // deleteImagesNotExistInRealm removes it.
                                            if(!imageSheet.get(0).getUbicacion_URL().equals(Datos.getString("ubicacion_url"))){
                                                imageSheet.get(0).setUbicacion_URL(Datos.getString("ubicacion_url"));
                                                imageSheet.get(0).setUbicacion_local("");
                                                imageSheet.get(0).setImagen_descargada(false);

                                                baseApp.showLog("Detalle "+Datos.getInt("detalle")+" actualizado con nueva URL");
                                            }

                                            // Hay nueva información de las imágenes y se enciende el bolean temporal
                                            imageSheet.get(0).setImagen_existente_db(true);
                                            realm.copyToRealm(imageSheet.get(0));
                                            realm.commitTransaction();

                                            baseApp.showLog("Detalle "+Datos.getInt("detalle")+" actualizado");
                                        }
                                    }
                                    Datos.close();
                                }else {
                                    baseApp.showLog("No hay Detalles de Hojas de Instrucción para descargar");
                                }

                                // Sweep step: details the server did not send in this run are
                                // still unmarked and are deleted here.
                                RealmResults<ImagesSheets> imagesSheet = realm.where(ImagesSheets.class).equalTo("imagen_existente_db", false).findAll();
                                realm.beginTransaction();
                                    imagesSheet.deleteAllFromRealm();
                                realm.commitTransaction();
                            }
                        } else {
                            // Operaciones para cuando NO sea ResultSet (no hay rs), como inserts/updates/deletes, etc.

                            // Obtenemos el looComando.getUpdateCount() para salir del bucle cuando no hay mas rs y updates.
                            if (loComando.getUpdateCount() == -1) {
                                // These checks only log what ended up in each table; they change
                                // no data.
                                if(realm.where(Plants.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Plantas para cargar");
                                }else{
                                    baseApp.showLog("Plantas cargadas");
                                }

                                if(realm.where(Contracts.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Contratos para cargar");
                                }else{
                                    baseApp.showLog("Contratos cargadas");
                                }

                                if(realm.where(StatusContracts.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Estados de Contratos para cargar");
                                }else{
                                    baseApp.showLog("Estados de Contratos cargadas");
                                }

                                if(realm.where(Parts.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Partes para cargar");
                                }else{
                                    baseApp.showLog("Partes cargadas");
                                }

                                if(realm.where(Sheets.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Hojas de Instrucción para cargar");
                                }else{
                                    baseApp.showLog("Hojas de Instrucción de Partes cargadas");
                                }

                                if(realm.where(OperatorsSheets.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Operadores de Hojas para cargar");
                                }else{
                                    baseApp.showLog("Datos de Operadores de Hojas cargadas");
                                }

                                if(realm.where(ImagesSheets.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Imágenes de Hojas para cargar");
                                }else{
                                    baseApp.showLog("Imágenes de Hojas cargadas");
                                }

                                // The only normal exit from the loop; getUpdateCount returning -1
                                // while no result set is current is the JDBC signal that no
                                // results remain.
                                break;
                            } else {
                                // updatecount tiene valor WEEEE! :)
                                baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                            }
                        }

                        // Advances for update counts as well as result sets, so it counts every
                        // result in the order the procedure returns them.
                        countResults += 1;

                        // Obtiene otro result/updatecount
                        isResultSet = loComando.getMoreResults();
                    }
                } catch (Exception ex){
                    // An error stops the walk. Rows committed before it stay, the tables not yet
                    // filled stay empty after the wipe, and the failure is counted.
                    baseApp.showLog("Error en SP Consulta_Datos_Android, reporta el siguiente error al departamento de Sistemas: "+ex);
                    totalErrorsSync++;
                }
                // Runs after both a completed walk and a caught failure.
                baseApp.close_SP(loComando);
            }
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Sync of only sheets and operators through Trae_Hojas_Instrucciones_Android. Its result order
     * is 0 total, 1 sheets, 2 operators. It follows the same patterns as loadAllData: wipe once
     * the procedure answers, skip duplicates, count failures in totalErrorsSync.
     */
    public void loadAllInstructionSheets(){
        Realm realm = Realm.getDefaultInstance();
        try {
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE TS.dbo.Trae_Hojas_Instrucciones_Android ?");
            if(loComando == null){
                baseApp.showLog("Error al Crear SP Trae_Hojas_Instrucciones_Android");
                totalErrorsSync++;
            }else {

                try {
                    int countResults = 0;
                    boolean isResultSet;
                    int nTotalRows = 0;

                    // Only the user number is sent; this procedure takes one parameter.
                    loComando.setInt(1, nUser);

                    isResultSet = loComando.execute();

                    // Delete all information, once the procedure has answered
                    realm.beginTransaction();
                    realm.delete(Sheets.class);
                    realm.delete(OperatorsSheets.class);
                    realm.commitTransaction();
                    while (true) {
                        if (isResultSet) {
                            if(countResults == 0){
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Revisando total de Hojas de Instruccion...");

                                while (Datos.next()) {
                                    // Keeps the "total" column of the last row; an empty result
                                    // leaves nTotalRows at 0.
                                    nTotalRows = Datos.getInt("total");
                                }
                                Datos.close();
                            }

                            if (countResults == 1) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet DatosHojas = loComando.getResultSet();
                                baseApp.showLog("Descargando Hojas de Instrucción...");

                                // A zero total skips both sheets and operators. The wipe above has
                                // already run, so both tables end up empty.
                                if(nTotalRows > 0){
                                    while (DatosHojas.next()) {
                                        if(realm.where(Sheets.class).equalTo("hoja", DatosHojas.getInt("hoja")).findAll().size() == 0){
                                            realm.beginTransaction();
                                            Sheets sheets = new Sheets(DatosHojas.getInt("hoja"),
                                                    DatosHojas.getInt("contrato"),
                                                    DatosHojas.getInt("parte"),
                                                    DatosHojas.getString("clave"),
                                                    DatosHojas.getString("descripcion"),
                                                    DatosHojas.getString("nombre_cliente"),
                                                    DatosHojas.getString("nombre_registra"),
                                                    DatosHojas.getString("numero_parte"),
                                                    DatosHojas.getString("nombre_parte"),
                                                    DatosHojas.getString("fecha_registro"),
                                                    DatosHojas.getBoolean("compartida"),
                                                    DatosHojas.getBoolean("requiere_calibracion"),
                                                    DatosHojas.getInt("piezas"),
                                                    DatosHojas.getString("equipo_herramienta"),
                                                    DatosHojas.getString("equipo_seguridad"),
                                                    DatosHojas.getString("instrucciones"),
                                                    DatosHojas.getString("informacion_autorizacion")
                                            );
                                            realm.copyToRealm(sheets);
                                            realm.commitTransaction();
                                        }
                                    }
                                    DatosHojas.close();
                                }else{
                                    baseApp.showLog("Descargando Hojas de Instrucción cancelado por falta de Hojas de Instrucción");
                                }
                            }

                            if (countResults == 2) {
                                // Operaciones para cuando sea un ResultSet. Debemos obtener el rs mediante getResultSet y cerrarlo por separado
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Operadores de Hojas...");

                                if(nTotalRows > 0) {
                                    while (Datos.next()) {
                                        if(realm.where(OperatorsSheets.class).equalTo("hoja", Datos.getInt("hoja")).equalTo("operador", Datos.getInt("operador")).findAll().size() == 0){
                                            realm.beginTransaction();
                                            OperatorsSheets operatorsSheets = new OperatorsSheets(
                                                    Datos.getInt("hoja"),
                                                    Datos.getInt("operador"),
                                                    Datos.getString("nombre_operador"),
                                                    Datos.getBoolean("capacitado"),
                                                    Datos.getInt("supervisor_capacito"),
                                                    Datos.getString("nombre_supervisor_capacito"),
                                                    Datos.getString("fecha_capacitacion")
                                            );
                                            realm.copyToRealm(operatorsSheets);
                                            realm.commitTransaction();
                                        }
                                    }
                                    Datos.close();
                                }else {
                                    baseApp.showLog("Descargando Operadores de Hojas cancelado por falta de Hojas de Instrucción");
                                }
                            }
                        } else {
                            // Operaciones para cuando NO sea ResultSet (no hay rs), como inserts/updates/deletes, etc.

                            // Obtenemos el looComando.getUpdateCount() para salir del bucle cuando no hay mas rs y updates.
                            if (loComando.getUpdateCount() == -1) {

                                if(realm.where(Sheets.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Hojas de Instrucción para cargar");
                                }else{
                                    baseApp.showLog("Hojas de Instrucción de Partes cargadas");
                                }

                                if(realm.where(OperatorsSheets.class).findAll().size() == 0){
                                    baseApp.showLog("No se encontraron Operadores de Hojas para cargar");
                                }else{
                                    baseApp.showLog("Datos de Operadores de Hojas cargadas");
                                }

                                break;
                            } else {
                                // updatecount tiene valor WEEEE! :)
                                baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                            }
                        }

                        countResults += 1;

                        // Obtiene otro result/updatecount
                        isResultSet = loComando.getMoreResults();
                    }
                } catch (Exception ex){
                    baseApp.showLog("Error en SP Trae_Hojas_Instrucciones, reporta el siguiente error al departamento de Sistemas: "+ex);
                    totalErrorsSync++;
                }
                baseApp.close_SP(loComando);
            }
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Deletes every file in the image folder whose full path is not the local path of some detail,
     * running one Realm query per file. Without write-storage permission it only logs. Any
     * exception, for example from a missing folder, where listFiles gives null and reading its
     * length throws, is caught and logged.
     */
    public void deleteImagesNotExistInRealm() {
        try {
            if(baseApp.statusPermissionWriteExternalStorage()) {
                String path = Environment.getExternalStorageDirectory().toString() + "/" + DIRECTORY_FILES;
                Log.d("Files", "Path: " + path);
                File directory = new File(path);
                File[] files = directory.listFiles();
                Log.d("Files", "Size: " + files.length);

                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        Log.d("Files", "FileName:" + files[i].getName() + ", " + files[i].length());

                        // Paths must match exactly. saveImagesLocal stores root + "/" +
                        // DIRECTORY_FILES + "/" + name, the same form getPath returns for a file
                        // listed from this folder.
                        if (!verifyExistImageInRealm(files[i].getPath())) {
                            baseApp.showLog("Archivo " + files[i].getPath() + " eliminado");
                            files[i].delete();
                        }
                    }
                } else {
                    baseApp.showLog("No hay archivos en el directorio de Imágenes");
                }
            }else{
                baseApp.showLog("No se tiene activado el permiso de Almacenamiento");
            }
        }catch(Exception ex){
            baseApp.showLog("Ocurrió un error en el proceso de eliminar imágenes si no están en Realm: "+ex);
        }
    }

    /**
     * Opposite of deleteImagesNotExistInRealm. Among the downloaded details it removes those that
     * have no local path, then those whose file is gone. Details still waiting for their download
     * stay, with their instructions, until a later run fetches them.
     */
    public void deleteRealmIfNotExistImage() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // First pass: details flagged as downloaded but with no local path are dropped in one
            // transaction.
            RealmResults<ImagesSheets> list = realm.where(ImagesSheets.class).equalTo("imagen_descargada", true).equalTo("ubicacion_local", "").findAll();
            if(list.size() > 0){
                realm.beginTransaction();
                    list.deleteAllFromRealm();
                realm.commitTransaction();

                baseApp.showLog("Todos los detalles sin ruta eliminados");
            }

            // Second pass: each downloaded detail whose recorded file no longer exists is deleted,
            // one transaction per row.
            RealmResults<ImagesSheets> listImages = realm.where(ImagesSheets.class).equalTo("imagen_descargada", true).findAll();
            int totalRows = listImages.size();

            if(totalRows > 0){
                baseApp.showLog(totalRows+"");
                for(ImagesSheets imagesSheets : listImages) {
                    if (!baseApp.verifyFileExist(imagesSheets.getUbicacion_local())) {
                        baseApp.showLog("Detalle " + imagesSheets.getDetalle() + " eliminado de Realm");

                        realm.beginTransaction();
                            imagesSheets.deleteFromRealm();
                        realm.commitTransaction();
                    }
                }
            }else{
                baseApp.showLog("No hay imágenes en Realm que revisar");
            }
        }catch (Exception ex){
            baseApp.showLog("Ocurrió un error al eliminar registros de Realm si la imagen ya no existe: " +ex);
        }
    }

    /**
     * Opens and closes its own Realm on each call, so it can be called from any thread. An
     * exception returns false, which makes deleteImagesNotExistInRealm delete the file.
     */
    public boolean verifyExistImageInRealm(String path) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<ImagesSheets> listImages = realm.where(ImagesSheets.class).equalTo("ubicacion_local", path).findAll();
            int totalRows = listImages.size();
            return totalRows > 0;
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió un error al verificar si existe una imagen en Realm: " + ex);
            return false;
        }
    }

    /**
     * Takes the detail number from a full download path. It skips DIRECTORY_FILES.length() + 21
     * characters of prefix and reads up to the first '_'. Example: a path that starts with a
     * 20-character external root, then "/", then the folder name, then "/", makes the number begin
     * right after the folder's "/". It opens the realm field on the calling thread, the receiver's.
     */
    public void updateLocalPathDetail(String path){
        try{
            realm = Realm.getDefaultInstance();
            // Throws when the path has no '_' or the slice is not a number, for example the empty
            // path getDownloadPath returns for an unknown id; the catch logs it and nothing
            // changes.
            int detail = Integer.parseInt(path.substring(DIRECTORY_FILES.length() + 21, path.indexOf("_")));

            // Matches on the detail number alone and updates only the first match, whatever sheet
            // it belongs to.
            RealmResults<ImagesSheets> imagesSheets = realm.where(ImagesSheets.class).equalTo("detalle", detail).findAll();
            if(imagesSheets.size() > 0) {
                realm.beginTransaction();
                    imagesSheets.get(0).setUbicacion_local(path);
                    realm.insertOrUpdate(imagesSheets.get(0));
                realm.commitTransaction();

                baseApp.showLog("Ubicación local del detalle: " + imagesSheets.get(0).getDetalle() + " actualizada");
            }
        }catch (Exception ex){
            baseApp.showLog("Ocurrió un error al actualizar ubicacion local de un detalle: " + path + ", error: " + ex);
        }
    }

    /**
     * Sets the local path of a known detail number through the realm field, which saveImagesLocal
     * opened on the same background thread. It is called right after a file is written, and only
     * the first detail with that number is updated.
     */
    public void updateLocalPathDetail(int detail, String path){
        try{
            RealmResults<ImagesSheets> imagesSheets = realm.where(ImagesSheets.class).equalTo("detalle", detail).findAll();
            if(imagesSheets.size() > 0) {
                realm.beginTransaction();
                imagesSheets.get(0).setUbicacion_local(path);
                realm.insertOrUpdate(imagesSheets.get(0));
                realm.commitTransaction();

                baseApp.showLog("Ubicación local del detalle: " + imagesSheets.get(0).getDetalle() + " actualizada");
            }
        }catch (Exception ex){
            baseApp.showLog("Ocurrió un error al actualizar ubicacion local de un detalle: " + path + ", error: " + ex);
        }
    }

    /**
     * Flags as downloaded every pending detail that now has a local path, not just the one just
     * saved. It runs after each file, so progress is stored image by image and a later run skips
     * finished images. It uses the realm field.
     */
    public void markAllImagesLikeDownloaded(){
        try{
            RealmResults<ImagesSheets> listImagesSheets = realm.where(ImagesSheets.class).equalTo("imagen_descargada", false).notEqualTo("ubicacion_local", "").findAll();
            int countImagesSheets = listImagesSheets.size();

            if(countImagesSheets > 0){
                for(ImagesSheets imagesSheets : listImagesSheets){
                    realm.beginTransaction();
                    imagesSheets.setImagen_descargada(true);
                    realm.insertOrUpdate(imagesSheets);
                    realm.commitTransaction();

                    baseApp.showLog("Imagen del detalle "+imagesSheets.getDetalle()+" marcada como descargada");
                }
            }
        }catch (Exception ex){
            baseApp.showLog("Ocurrió el error: "+ex);
        }
    }

    public void exitApp(){
        // Finishes this activity and every activity below it in the same task.
        finishAffinity();
    }

    // Local file path of a finished DownloadManager download
    String getDownloadPath(long id) {
        String path = "";
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns "" when the cursor is null or has no row for the id;
        // updateLocalPathDetail(String) then fails to parse it and logs the error.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Background AsyncTask to download file
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;

        public DownloadFileFromURL() {
            dialog = new ProgressDialog(MenuActivity.this);
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("MainActivityLog", "Begin Download");
            this.dialog.setTitle("Descargando los datos...");
            this.dialog.setMessage("Por favor, espera un momento...");
            dialog.setCancelable(false);
            this.dialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;

            try {
                // Takes two parameters: [0] is the source URL and [1] is the file name without
                // extension; the extension comes from the URL.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream
                File storageDir = Environment.getExternalStorageDirectory();
                String path2 = storageDir.getAbsolutePath() + "/"+DIRECTORY_FILES;

                File dir = new File(path2);
                if(!dir.exists()) {
                    boolean isDirectoryCreated = dir.mkdirs();
                    if(isDirectoryCreated) {
                        Log.i("HojasInstruccionTS", "Directory created");
                    }
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(f_url[0]);
                OutputStream output = new FileOutputStream(path2+"/"+f_url[1]+"."+extension);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lengthOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Errors are only logged; onPostExecute still runs and logs "Download finished".
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            super.onProgressUpdate(progress);
            Log.v("MainActivityLog", Integer.parseInt(progress[0])+" %");

            this.dialog.setProgress(Integer.parseInt(progress[0]));
            this.dialog.setMessage(progress[0]+" %");
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            this.dialog.dismiss();
            baseApp.showLog("Download finished");
        }
    }

    /**
     * First stage of a sync. Behind a modal dialog it cleans up image files and details against
     * each other, then reloads every table through loadAllData. When it ends it saves the sync
     * date and error count and starts saveImagesLocal.
     */
    private class loadDataTask extends AsyncTask<Void, String, Void> {

        private ProgressDialog dialog;

        public loadDataTask() {
            dialog = new ProgressDialog(MenuActivity.this);
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before doInBackground starts, so the saved count covers only
            // this run.
            totalErrorsSync = 0;
            this.dialog.setTitle("Descargando los datos...");
            this.dialog.setMessage("Por favor, espera un momento...");
            dialog.setCancelable(false);
            this.dialog.show();
        }

        /**
         * Cleaning local images and downloading data in background thread
         * */
        @Override
        protected Void doInBackground(Void... parms) {
            try {
                // Held open only while the steps run; each called method opens or uses its own
                // Realm.
                try (Realm realm = Realm.getDefaultInstance()) {
                    publishProgress("Preparando descarga... (0 / 100)");
                    // Files are checked against details first, then details against files, so a
                    // detail whose file was just deleted is also removed.
                    deleteImagesNotExistInRealm();
                    deleteRealmIfNotExistImage();

                    // The progress texts are fixed steps, not measured amounts.
                    publishProgress("Revisando imágenes descargadas... (20 / 100)");

                    publishProgress("Descargando datos... (50 / 100)");
                    loadAllData();

                    publishProgress("Finalizando proceso... (100 / 100)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... s) {
            this.dialog.setMessage(s[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Saved even when failures happened; "errors_last_sync" holds how many there were.
            spClass.strSetSP("date_last_sync", baseApp.getCurrentDateFormated());
            spClass.intSetSP("errors_last_sync", totalErrorsSync);

            baseApp.showSnackBar("Datos descargados");

            // onPostExecute runs on the UI thread, so the image download stage can be started
            // directly here.
            new saveImagesLocal().execute();
        }
    }

    /**
     * Second stage of a sync. It downloads every detail not yet flagged as downloaded into
     * DIRECTORY_FILES. After each file it records the path and flags the detail, then repeats the
     * two cleanups. Progress shows the current file's percentage and the image count.
     */
    private class saveImagesLocal extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog dialog;

        public saveImagesLocal() {
            dialog = new ProgressDialog(MenuActivity.this);
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            baseApp.showLog("Empezando la descarga de imágenes...");
            this.dialog.setTitle("Descargando las imágenes...");
            this.dialog.setMessage("Por favor, espera un momento...");
            this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.dialog.setProgress(0);
            this.dialog.setMax(100);
            dialog.setCancelable(false);
            this.dialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected Void doInBackground(Void... params) {
            boolean downloading = true;
            try {
                // Opens the realm field on this background thread; updateLocalPathDetail(int,
                // String) and markAllImagesLikeDownloaded use it.
                realm = Realm.getDefaultInstance();

                if(downloading){
                    if (baseApp.statusPermissionWriteExternalStorage()) {
                        RealmResults<ImagesSheets> listImages = realm.where(ImagesSheets.class).equalTo("imagen_descargada", false).findAll();
                        int totalRows = listImages.size();
                        if(totalRows > 0){
                            baseApp.showLog("Total rows images: "+totalRows);
                            int x = 0;
                            for (ImagesSheets imagesSheets : listImages) {
                                // When offline, this image is skipped and stays pending, but the
                                // loop still moves on to the next one.
                                if (baseApp.isOnline(MenuActivity.this)) {
                                    try {
                                        // x is the 1-based position of the image being fetched,
                                        // shown as x/total in the dialog.
                                        x++;
                                        baseApp.showLog("Descargando la imagen del detalle " + imagesSheets.getDetalle());
                                        // For detail 42 the name is "42_imagesheetts_" followed by
                                        // 50 random characters, then the URL's extension. The
                                        // number before the first '_' is what
                                        // updateLocalPathDetail(String) reads back.
                                        String name_file = imagesSheets.getDetalle() + "_imagesheetts_" + baseApp.getRandomString(50);

                                        int count;

                                        URL url = new URL(imagesSheets.getUbicacion_URL());
                                        URLConnection connection = url.openConnection();
                                        connection.connect();
                                        // this will be useful so that you can show a tipical 0-100% progress bar
                                        int lengthOfFile = connection.getContentLength();

                                        // download the file
                                        InputStream input = new BufferedInputStream(url.openStream(), 8192);

                                        // Output stream
                                        File storageDir = Environment.getExternalStorageDirectory();
                                        String path2 = storageDir.getAbsolutePath() + "/" + DIRECTORY_FILES;

                                        File dir = new File(path2);
                                        if (!dir.exists()) {
                                            boolean isDirectoryCreated = dir.mkdirs();
                                            if (isDirectoryCreated) {
                                                Log.i("HojasInstruccionTS", "Directory created");
                                            }
                                        }

                                        String extension = MimeTypeMap.getFileExtensionFromUrl(imagesSheets.getUbicacion_URL());
                                        String fullNameFile = path2 + "/" + name_file + "." + extension;
                                        OutputStream output = new FileOutputStream(fullNameFile);

                                        byte data[] = new byte[1024];
                                        long total = 0;

                                        while ((count = input.read(data)) != -1) {
                                            total += count;
                                            // updating the progress dialog
                                            publishProgress((int) ((total * 100) / lengthOfFile), x, totalRows);
                                            // writing data to file
                                            output.write(data, 0, count);
                                        }

                                        // flushing output
                                        output.flush();

                                        // closing streams
                                        output.close();
                                        input.close();

                                        // The path is stored before the detail is flagged, because
                                        // markAllImagesLikeDownloaded only flags details that
                                        // already have a local path.
                                        updateLocalPathDetail(imagesSheets.getDetalle(), fullNameFile);

                                        markAllImagesLikeDownloaded();
                                    } catch (Exception e) {
                                        // This image stays pending for the next run; the others and the cleanup
                                        // below still run.
                                        baseApp.showLog("No se pudo descargar la imagen del detalle " + imagesSheets.getDetalle() + ": " + e);
                                    }
                                }

                                // Checked again after each image; once nothing is pending, the bar
                                // jumps to 100.
                                RealmResults<ImagesSheets> listImages1 = realm.where(ImagesSheets.class).equalTo("imagen_descargada", false).findAll();
                                int totalRows1 = listImages1.size();

                                if (totalRows1 == 0) {
                                    baseApp.showLog("Fin del evento de descarga");
                                    publishProgress(100, x, totalRows);
                                }
                            }
                        }else{
                            baseApp.showLog("No hay imágenes en Realm que descargar");
                        }
                        // A download that threw may leave a file that no detail points to; this
                        // cleanup deletes it.
                        deleteImagesNotExistInRealm();
                        deleteRealmIfNotExistImage();
                    }else{
                        baseApp.showLog("No está activado el permiso de Archivos");
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(Integer... values) {
            // setting progress percentage
            this.dialog.setProgress(values[0]);
            // Values arrive as [percent, image position, total images].
            int p = Math.round(values[1]);
            int total = Math.round(values[2]);
            this.dialog.setMessage("Por favor, espera... ("+p+"/"+total+")");
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(Void params) {
            // dismiss the dialog after the file was downloaded
            this.dialog.dismiss();
            baseApp.showLog("Descarga de imágenes terminada");
        }
    }
}
