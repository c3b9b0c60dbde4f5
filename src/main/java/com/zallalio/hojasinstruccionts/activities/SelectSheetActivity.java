/*
 * Lets the user look up a contract by number and then pick one of its instruction sheets from a
 * bottom sheet list. When online it calls a database stored procedure through JDBC; when offline
 * it uses the local Realm copy. Input arrives from the Enter key, an intent extra or the next
 * button, and each goes through backgroundProcess or backgroundProcessOffline. These disable the
 * contract field, show a loading indicator and, after one second, run the named worker method.
 * Online workers run on a new thread and post view updates with runOnUiThread, while offline
 * workers run on the main thread because they use the activity's single Realm instance. The search
 * fills the client, plant and date/status labels, and the sheet loaders fill sheetsListToShow,
 * which showBottomSheets hands to AdapterSheets.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.adapters.AdapterSheets;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.ConnectionClass;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.MyDividerItemDecoration;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.Sheets;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SelectSheetActivity extends AppCompatActivity {

    /**
     * Helpers built with the activity as context; they are called both from the main thread and
     * from the worker thread started in backgroundProcess.
     */
    FunctionsApp functionsapp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    SPClass spClass = new SPClass(this);

    /**
     * Holds the last offline search result; only its first element is ever shown.
     */
    private RealmResults<Contracts> contracts;
    private RealmResults<Sheets> listsSheets;
    /**
     * The list handed to AdapterSheets; after an online load it is the same object as sheetsList,
     * so clearing either one clears both.
     */
    ArrayList<Sheets> sheetsListToShow = new ArrayList<>();
    /**
     * Filled by the online loader from the stored procedure's ninth result.
     */
    ArrayList<Sheets> sheetsList = new ArrayList<>();

    TextView txtNameClient, txtPlant, txtDateStatus, txtViewInfo;
    ImageView imgBtnSearch;
    Button imgBtnNext;
    EditText editTxtContract;
    RelativeLayout layoutNotInfo;
    private Realm realm;
    LinearLayout layoutInfoContract, layoutLoading;
    ProgressDialog barLoading;
    Handler handler;

    RecyclerView recyclerParts;
    BottomSheetDialog menuBottomSheet;

    /**
     * nUser is the logged user's number from preferences and is passed as the first procedure
     * parameter; contract is the number last parsed from the text field; nContract is the one
     * received in the intent.
     */
    int nUser, contract, nContract;
    ProgressBar progressLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sheet);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Realm is configured and initialised before getDefaultInstance, which needs an
        // initialised Realm. The instance belongs to the main thread, so every Realm query in this
        // class runs there.
        baseApp.setUpRealmConfig();
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        nUser = spClass.intGetSP("user");
        editTxtContract = findViewById(R.id.editTxtContract);
        txtNameClient = findViewById(R.id.txtNameClient);
        txtPlant = findViewById(R.id.txtPlant);
        txtDateStatus = findViewById(R.id.txtDateStatus);
        txtViewInfo = findViewById(R.id.txtViewInfo);
        imgBtnSearch = findViewById(R.id.imgBtnSearch);
        imgBtnNext = findViewById(R.id.imgBtnNext);
        progressLoading = findViewById(R.id.progressLoading);
        layoutInfoContract = findViewById(R.id.layoutInfoContract);
        layoutNotInfo = findViewById(R.id.layoutNotInfo);
        layoutLoading = findViewById(R.id.layoutLoading);
        barLoading = new ProgressDialog(this);

        // Start state: no contract shown and no loader visible.
        layoutLoading.setVisibility(View.GONE);
        layoutInfoContract.setVisibility(View.GONE);
        layoutNotInfo.setVisibility(View.VISIBLE);
        // Only a key-down of Enter or D-pad center starts a search and returns true to consume the
        // key; every other key returns false so the field handles it normally.
        editTxtContract.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                // Search the typed contract when Enter is pressed
                if (functionsapp.isOnlineConnection()) {
                    backgroundProcess("searchContractOnline", "layout");
                } else {
                    backgroundProcessOffline("searchContractOffline", "layout");
                }
                return true;
            }
            return false;
        });

        // Both loaders parse the field again, so the sheets loaded are those of the number
        // currently typed, which may differ from the last searched one.
        imgBtnNext.setOnClickListener(v -> {
            if (functionsapp.isOnlineConnection()) {
                backgroundProcess("loadSheetsContractOnline", "layout");
                baseApp.showLog("Cargando hojas de contrato de modo ONLINE");
            } else {
                backgroundProcessOffline("loadSheetsContractOffline", "layout");
                baseApp.showLog("Cargando hojas de contrato de modo OFFLINE");
            }
        });

        imgBtnSearch.setOnClickListener(v -> functionsapp.goSearchContractActivity());

        // A nonzero nContract extra pre-fills the field and starts the same search as Enter; a 0
        // or a missing extra leaves the screen in its start state.
        if (getIntent().getExtras() != null) {
            nContract = getIntent().getExtras().getInt("nContract");
            if (nContract != 0) {
                editTxtContract.setText("" + nContract);
                if (functionsapp.isOnlineConnection()) {
                    backgroundProcess("searchContractOnline", "layout");
                } else {
                    backgroundProcessOffline("searchContractOffline", "layout");
                }
            }
        }

        // When offline with no locally stored contracts nothing can be looked up, so the user is
        // sent to the menu with a hint to download data first.
        if (!functionsapp.isOnlineConnection() && functionsapp.countContractsLoaded() == 0) {
            functionsapp.goMenuActivity();
            baseApp.showToast("Primero descarga los datos antes de intentar ver una Hoja de Instrucción.");
        }

        baseApp.closeKeyboard();
    }

    /**
     * Runs on the worker thread started by backgroundProcess and calls the procedure with (nUser,
     * contract). It walks the results with the standard JDBC loop: execute and getMoreResults
     * report whether the current result is a result set, and when it is not, an update count of -1
     * means no results remain. lnContador counts every result, update counts included, so an
     * update count shifts the index of the later result sets.
     */
    public void searchContractOnline() {
        PreparedStatement loComando = null;
        ResultSet Datos;
        boolean liExec, hayResultados;
        int lnContador, lnTipo;

        int contotal = 0;

        ConnectionClass connectionClass = new ConnectionClass(this);
        try (Connection conn = connectionClass.ConnectionMDS()) {

            if (conn != null) {

                loComando = baseApp.execute_SP("EXECUTE TS.dbo.Consulta_Datos_Android ?, ?");

                String editTextString = editTxtContract.getText().toString();

                // An empty field only resets the screen on the UI thread; no query runs.
                if (editTextString.length() == 0) {
                    runOnUiThread(this::resetDefault);
                } else {
                    if (loComando == null) {
                        baseApp.showSnackBar("Error al Crear SP Consulta_Datos_Android");
                    } else {
                        // Non-numeric text throws here, outside the inner try, and is handled by
                        // the outer catch with a printed stack trace and a toast.
                        contract = Integer.valueOf(editTextString);
                        try {
                            loComando.setInt(1, nUser);
                            loComando.setInt(2, contract);

                            liExec = loComando.execute();
                            hayResultados = liExec;
                            lnContador = 0;

                            do {
                                if (!hayResultados) {
                                    lnTipo = loComando.getUpdateCount();
                                    if (lnTipo == -1) {
                                        break;
                                    }

                                    baseApp.showLog("Result {} is just a count: {}" + lnContador + ", " + lnTipo);
                                } else if (lnContador == 0) {
                                    Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        contotal = Datos.getInt("total_contratos");
                                        baseApp.showLog(Integer.toString(contotal));

                                        if (contotal == 0) {
                                            runOnUiThread(() -> {
                                                txtNameClient.setText("No se encontró el contrato escrito");
                                                txtPlant.setText("No se encontró el contrato escrito");
                                                txtDateStatus.setText("No se encontró el contrato escrito");

                                                layoutInfoContract.setVisibility(View.GONE);
                                                layoutNotInfo.setVisibility(View.VISIBLE);
                                                txtViewInfo.setVisibility(View.GONE);
                                                imgBtnNext.setVisibility(View.VISIBLE);
                                            });

                                            baseApp.showToast("No se encontró el contrato seleccionado.");
                                        }
                                    }
                                    Datos.close();
                                }
                                // This is not an else branch, so it is checked for every result.
                                // Details come from result index 2 only when the count was
                                // positive; for example, results [count set with 1, any result,
                                // detail set] fill the labels from the third, while a count of 0
                                // leaves the not-found texts in place.
                                if (hayResultados && (lnContador == 2) && (contotal > 0)) {
                                    Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        String client = Datos.getString("nombre_cliente").trim();
                                        String plant = Datos.getString("nombre_planta").trim();
                                        // The start date is reduced to its date part and joined to
                                        // the current status with a space.
                                        String dateStatus = baseApp.convertDateStringWOTime(baseApp.convertDateWOTime(Datos.getString("fecha_inicio"))) + " " + Datos.getString("estado_actual");
                                        // The row values sit in effectively final locals so the
                                        // posted lambda can capture them.
                                        runOnUiThread(() -> {
                                            txtNameClient.setText(client);
                                            txtPlant.setText(plant);
                                            txtDateStatus.setText(dateStatus);

                                            layoutInfoContract.setVisibility(View.VISIBLE);
                                            layoutNotInfo.setVisibility(View.GONE);
                                            txtViewInfo.setVisibility(View.VISIBLE);
                                            imgBtnNext.setVisibility(View.VISIBLE);
                                        });
                                    }
                                    Datos.close();
                                }
                                // getMoreResults advances to the next result, and lnContador is
                                // bumped after it, so at the top of the loop the counter always
                                // names the result being inspected.
                                hayResultados = loComando.getMoreResults();
                                lnContador = lnContador + 1;

                            } while (true);

                        } catch (Exception ex) {
                            baseApp.showToast("Error al buscar un contrato: " + ex);
                            baseApp.showLog("Error: " + ex);
                        }

                        // Shows the info link and hides the loader once the result loop ends,
                        // whether it finished normally or threw.
                        runOnUiThread(() -> {
                            txtViewInfo.setVisibility(View.VISIBLE);
                            stopBackgroundProcess();
                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            baseApp.showToast("Ocurrió el error" + e);
        }
        baseApp.close_SP(loComando);

        // Runs on every path, including an empty field and a failed connection, so the field is
        // always re-enabled. stopBackgroundProcess does nothing if no indicator is still visible.
        runOnUiThread(() -> {
            stopBackgroundProcess();
            statusControlls(true);
        });
    }

    /**
     * Runs on the main thread through backgroundProcessOffline because it uses the activity's
     * Realm instance and touches views directly. Empty or non-numeric text throws in
     * Integer.valueOf and ends as a toast.
     */
    public void searchContractOffline() {
        try {
            contracts = realm.where(Contracts.class).equalTo("contrato", Integer.valueOf(editTxtContract.getText().toString())).findAll();

            // Only the first matching contract is shown, and its date is displayed as stored,
            // whereas the online path reformats the date.
            if (contracts.size() > 0) {

                txtNameClient.setText(contracts.get(0).getNombre_cliente().trim());
                txtDateStatus.setText(contracts.get(0).getFecha() + " " + contracts.get(0).getEstado_actual());
                txtPlant.setText(contracts.get(0).getNombre_planta().trim());

                layoutInfoContract.setVisibility(View.VISIBLE);
                layoutNotInfo.setVisibility(View.GONE);
                txtViewInfo.setVisibility(View.VISIBLE);
                imgBtnNext.setVisibility(View.VISIBLE);

            } else {
                txtNameClient.setText("No se encontró el contrato buscado");
                txtPlant.setText("No se encontró el contrato buscado");
                txtDateStatus.setText("No se encontró el contrato buscado");

                layoutInfoContract.setVisibility(View.GONE);
                layoutNotInfo.setVisibility(View.VISIBLE);
                txtViewInfo.setVisibility(View.GONE);
                imgBtnNext.setVisibility(View.VISIBLE);

                baseApp.showSnackBar("No se encontró el contrato buscado");
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error: " + ex);
            baseApp.showLog("Error: " + ex);
        }
    }

    /**
     * Worker-thread loader that calls the same procedure as the search but takes sheet rows only
     * from result index 8, the ninth result counting update counts. It builds one Sheets per row
     * into sheetsList.
     */
    public void loadSheetsContractOnline() {
        PreparedStatement loComando;
        ResultSet Datos;
        boolean liExec, hayResultados;
        int lnContador, lnTipo;

        baseApp.showLog("Descargando hojas del contrato: " + contract + " ...");

        Realm.init(this);
        contract = Integer.valueOf(editTxtContract.getText().toString());

        // A typed 0 is rejected: no query runs and the next button and info link are hidden. The
        // loader is still cleared by the wrapper in backgroundProcess after this returns.
        if (contract == 0) {
            baseApp.showToast("Ocurrió un error al detectar el contrato seleccionado, inténtalo de nuevo");
            runOnUiThread(() -> {
                imgBtnNext.setVisibility(View.GONE);
                txtViewInfo.setVisibility(View.GONE);
            });
        } else {
            loComando = baseApp.execute_SP("EXECUTE TS.dbo.Consulta_Datos_Android ?, ?");
            if (loComando == null) {
                baseApp.showToast("Error al Crear SP Consulta_Datos_Android");
            } else {
                try {
                    // Cleared before filling so rows from an earlier load do not pile up. Because
                    // sheetsListToShow may point to this same list after a previous load, it is
                    // emptied as well.
                    if (sheetsList != null) {
                        sheetsList.clear();
                    }

                    // Errors inside the result loop are reported by toast, and any sheets read
                    // before the error are still shown below.
                    try {
                        loComando.setInt(1, nUser);
                        loComando.setInt(2, contract);

                        liExec = loComando.execute();
                        hayResultados = liExec;
                        lnContador = 0;

                        do {
                            if (!hayResultados) {
                                lnTipo = loComando.getUpdateCount();
                                if (lnTipo == -1) {
                                    break;
                                }

                                baseApp.showLog("Result {} is just a count: {}" + lnContador + ", " + lnTipo);
                            } else if (lnContador == 8) {
                                Datos = loComando.getResultSet();
                                while (Datos.next()) {
                                    Sheets sheets = new Sheets(
                                            Datos.getInt("hoja"),
                                            Datos.getInt("contrato"),
                                            Datos.getInt("parte"),
                                            Datos.getString("clave"),
                                            Datos.getString("descripcion"),
                                            Datos.getString("nombre_cliente"),
                                            Datos.getString("nombre_registra"),
                                            Datos.getString("numero_parte"),
                                            Datos.getString("nombre_parte"),
                                            Datos.getString("fecha_registro"),
                                            Datos.getBoolean("compartida"),
                                            Datos.getBoolean("requiere_calibracion"),
                                            Datos.getInt("piezas"),
                                            Datos.getString("equipo_herramienta"),
                                            Datos.getString("equipo_seguridad"),
                                            Datos.getString("instrucciones"),
                                            Datos.getString("informacion_autorizacion"));
                                    sheetsList.add(sheets);
                                    baseApp.showLog(Datos.getInt("hoja") + " hoja cargada");
                                }
                                Datos.close();
                            }

                            hayResultados = loComando.getMoreResults();
                            lnContador = lnContador + 1;

                        } while (true);

                    } catch (Exception ex) {
                        baseApp.showToast("Error al descargar las hojas de un Contrato: " + ex);
                    }

                    // An empty result gives only a toast and opens no dialog.
                    if (sheetsList.size() == 0) {
                        baseApp.showToast("No se encontraron Hojas para cargar.");
                        baseApp.showLog("No se encontraron Hojas para cargar");
                    } else {
                        baseApp.showLog(sheetsList.size() + " Hojas cargadas");
                        // This assigns the reference rather than copying, so sheetsListToShow and
                        // sheetsList are one list from here on. The dialog itself is then built on
                        // the UI thread.
                        sheetsListToShow = sheetsList;
                        runOnUiThread(this::showBottomSheets);
                    }

                } catch (Exception ex) {
                    baseApp.showAlert("Error", "Error en SP Busca_Hoja_TS_Android, reporta el siguiente error al departamento de Sistemas: " + ex);
                }
                baseApp.close_SP(loComando);

                runOnUiThread(() -> {
                    stopBackgroundProcess();
                    statusControlls(true);
                });
            }
        }
    }

    /**
     * Main-thread loader that reads the local sheets of the typed contract and keeps only those
     * whose part has at least one instruction according to countSheetsInstruction. For example,
     * sheets for parts with 3 and 0 instructions yield just the first.
     */
    public void loadSheetsContractOffline() {
        try {
            contract = Integer.valueOf(editTxtContract.getText().toString());

            // Clearing here also empties sheetsList when the two fields share one list after an
            // online load.
            if (sheetsListToShow != null) {
                sheetsListToShow.clear();
            }

            listsSheets = realm.where(Sheets.class).equalTo("contrato", contract).findAll();

            for (Sheets sheets : listsSheets) {
                if (functionsapp.countSheetsInstruction(sheets.getParte()) > 0) {
                    sheetsListToShow.add(sheets);
                }
            }

            // Shown even when no sheet passed the filter, which gives an empty list; the online
            // loader shows a toast in that case instead.
            showBottomSheets();

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error " + ex);
        }
    }

    /**
     * Each call builds a new dialog and binds a fresh AdapterSheets over sheetsListToShow in a
     * one-column grid. recyclerParts is kept in a field so that deleteBackgroundParts can reach
     * the rows later.
     */
    public void showBottomSheets() {

        menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        menuBottomSheet.setContentView(R.layout.bottom_sheet_sheets);
        menuBottomSheet.setTitle("Seleccione una opción");
        menuBottomSheet.show();

        recyclerParts = menuBottomSheet.findViewById(R.id.recyclerParts);

        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerParts.setLayoutManager(mGridLayoutManagerDetails);
        recyclerParts.setItemAnimator(new DefaultItemAnimator());
        recyclerParts.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));

        AdapterSheets adapterSheets = new AdapterSheets(this, sheetsListToShow);
        recyclerParts.setAdapter(adapterSheets);
    }

    /**
     * Dismisses the last dialog that was built; a null field means none has been shown yet.
     */
    public void closeMenuBottom() {
        try {
            if (menuBottomSheet != null) {
                menuBottomSheet.dismiss();
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error inesperado, " + ex);
        }
    }

    /**
     * Puts the screen back into its start state, zeroing contract and emptying the field.
     */
    public void resetDefault() {
        txtNameClient.setText("Busca un contrato antes de ver algo aquí...");
        txtPlant.setText("Busca un contrato antes de ver algo aquí...");
        txtDateStatus.setText("Busca un contrato antes de ver algo aquí...");
        contract = 0;
        editTxtContract.setText("");
        progressLoading.setVisibility(View.INVISIBLE);
        txtViewInfo.setVisibility(View.GONE);
        imgBtnNext.setVisibility(View.GONE);

        layoutInfoContract.setVisibility(View.GONE);
        layoutNotInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Paints each row's layoutPart with colorAccent and skips positions for which
     * getViewByPosition returns no holder. It needs showBottomSheets to have run first; before
     * that recyclerParts is null, the call throws and the error is shown as an alert.
     */
    public void deleteBackgroundParts() {
        try {
            if (recyclerParts.getAdapter() != null) {
                int count = recyclerParts.getAdapter().getItemCount();
                for (int i = 0; i < count; i++) {
                    AdapterSheets.SheetsViewHolder holder = ((AdapterSheets) recyclerParts.getAdapter()).getViewByPosition(i);
                    if (holder != null) {
                        LinearLayout layoutPart = holder.itemView.findViewById(R.id.layoutPart);
                        layoutPart.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    }
                }
            }

        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió el error: " + ex);
        }

    }

    /**
     * Only the contract field is toggled; the buttons stay active while work is running.
     */
    public void statusControlls(boolean status) {
        try {
            editTxtContract.setEnabled(status);

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error " + ex);
        }
    }

    /**
     * typeLoad picks the indicator: "bar" shows a modal, non-cancelable ProgressDialog, "progress"
     * shows the ProgressBar and "layout" shows the loading layout; any other value returns before
     * any work is scheduled. process names the worker to run.
     */
    public void backgroundProcess(String process, String typeLoad) {
        statusControlls(false);
        switch (typeLoad) {
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show();
                break;
            case "progress":
                progressLoading.setVisibility(View.VISIBLE);
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        //Accedemos al hilo principal
        handler = new Handler(Looper.getMainLooper());
        // After a fixed delay of 1000 ms the checks and the query run on their own thread, and the
        // view updates go back to the UI thread. Until then the loading indicator is visible and
        // the contract field is disabled.
        handler.postDelayed(() -> new Thread(() -> {
            try {
                // The worker runs only when baseApp reports both a reachable server and a network
                // connection; otherwise an alert states which of the two is missing.
                if (baseApp.verifyServerConnection()) {
                    if (baseApp.isOnline(SelectSheetActivity.this)) {
                        switch (process) {
                            case "searchContractOnline":
                                searchContractOnline();
                                break;
                            case "loadSheetsContractOnline":
                                loadSheetsContractOnline();
                                break;
                            default:
                                return;
                        }
                    } else {
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }
                } else {
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }

            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            // Clears the indicator and re-enables the field after a worker returns or an alert is
            // shown. The online workers also do this themselves, so this repeat finds nothing
            // visible and only re-enables the field.
            runOnUiThread(() -> {
                stopBackgroundProcess();
                statusControlls(true);
            });

        }).start(), 1000);
    }

    /**
     * Offline counterpart with the same indicator choice and 1000 ms delay. Here the worker runs
     * on the main thread inside the posted runnable, as the Realm-based workers require, so it
     * updates views directly without runOnUiThread.
     */
    public void backgroundProcessOffline(String process, String typeLoad) {
        statusControlls(false);

        switch (typeLoad) {
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show();
                break;
            case "progress":
                progressLoading.setVisibility(View.VISIBLE);
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }

        //Accedemos al hilo principal
        handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(() -> {
            try {
                switch (process) {
                    case "searchContractOffline":
                        searchContractOffline();
                        break;
                    case "loadSheetsContractOffline":
                        loadSheetsContractOffline();
                        break;
                    default:
                        return;
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            stopBackgroundProcess();
            statusControlls(true);
        }, 1000);
    }

    /**
     * Hides all three indicators together, whichever one was shown. When none is visible it does
     * nothing, so repeated calls change nothing.
     */
    public void stopBackgroundProcess() {
        if (barLoading.isShowing() || progressLoading.getVisibility() == View.VISIBLE || layoutLoading.getVisibility() == View.VISIBLE) {
            barLoading.dismiss();
            progressLoading.setVisibility(View.INVISIBLE);
            layoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar up arrow goes to the menu when a session is active and to login otherwise; the
     * call still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (baseApp.returnSessionVerify()) {
                functionsapp.goMenuActivity();
            } else {
                functionsapp.goLoginActivity();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour: super is not called, so navigation depends only on the
     * session check.
     */
    @Override
    public void onBackPressed() {
        if (baseApp.returnSessionVerify()) {
            functionsapp.goMenuActivity();
        } else {
            functionsapp.goLoginActivity();
        }
    }

    /**
     * Closes the Realm instance opened in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
