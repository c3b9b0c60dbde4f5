/*
 * Looks up a contract number and then lists that contract's parts in a bottom sheet. The number
 * comes from typing or from the intent extras. When online, it queries the server through a stored
 * procedure. When offline, it queries the local Realm store. Online steps go through
 * backgroundProcess, which waits one second, runs the step on a new thread and posts view changes
 * with runOnUiThread. Offline steps go through backgroundProcessOffline, which runs the step on
 * the main thread after the same delay. Both paths disable the contract field first, then hide the
 * loading indicator and re-enable the field at the end. The contract number and the parts lists
 * are shared between steps, and the Realm instance lives from onCreate to onDestroy.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.adapters.AdapterParts;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.ConnectionClass;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.MyDividerItemDecoration;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.Parts;
import com.zallalio.hojasinstruccionts.models.Plants;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SelectPartActivity extends AppCompatActivity {
    ProgressBar progressLoading;
    Handler handler;
    ProgressDialog barLoading;
    EditText editTxtContract;
    TextView txtNameClient, txtPlant, txtDateStatus, txtViewInfo;
    ImageView imgBtnSearch;
    Button imgBtnNext;
    LinearLayout layoutInfoContract, layoutLoading;
    RelativeLayout layoutNotInfo;
    /**
     * contract is the number last parsed from the text field (resetDefault sets it back to 0),
     * while nContract only holds the value received in the intent extras.
     */
    int contract, nContract;
    RecyclerView recyclerParts;
    /**
     * User number read from shared preferences in onCreate; it is stored in every Parts object
     * built from the online result.
     */
    int nUser;
    /**
     * Realm instance opened on the main thread in onCreate and closed in onDestroy. Offline
     * queries use it directly because they also run on the main thread.
     */
    private Realm realm;
    private RealmResults<Contracts> contracts;
    private RealmResults<Parts> listsParts;
    private RealmResults<Plants> plants;
    FunctionsApp functionsapp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * List handed to the adapter. After an online load it refers to the same object as partsList,
     * so clearing one clears the other.
     */
    ArrayList<Parts> partsListToShow = new ArrayList<>();
    ArrayList<Parts> partsList = new ArrayList<>();
    /**
     * Replaced on every showBottomParts call, so closeMenuBottom only dismisses the most recent
     * sheet.
     */
    BottomSheetDialog menuBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sheet);
        //Asignando la toolbar/actionbar
        final ActionBar ab = getSupportActionBar();
        //Habilitando la navegación hacia atrás en el ActionBar
        ab.setDisplayHomeAsUpEnabled(true);
        //Asignando el titulo por código
        setTitle("");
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
        // Only shown when a background step is started with typeLoad "bar".
        barLoading = new ProgressDialog(this);

        //Ocultando controles
        layoutLoading.setVisibility(View.GONE);
        // Starting state: no contract info, the placeholder layout visible.
        layoutInfoContract.setVisibility(View.GONE);
        layoutNotInfo.setVisibility(View.VISIBLE);

        // Only ACTION_DOWN of ENTER or DPAD_CENTER starts a lookup, so the matching key-up does
        // not start a second one. Returning true consumes those keys, and every other key returns
        // false so typing works normally.
        editTxtContract.setOnKeyListener((v, keyCode, event) -> {
            //Binding event of clicking on ENTER button in keyboard
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                // The connection check only chooses between the server path and the Realm path;
                // the server path checks connectivity again before it queries.
                if (functionsapp.isOnlineConnection()) {
                    backgroundProcess("searchContractOnline", "layout");
                } else {
                    backgroundProcessOffline("searchContractOffline", "layout");
                }
                return true;
            }
            return false;
        });

        // Loads the parts of whatever number is currently in the field, not necessarily the
        // contract that was last displayed.
        imgBtnNext.setOnClickListener(view -> {
            if (functionsapp.isOnlineConnection()) {
                backgroundProcess("loadPartsContractOnline", "layout");
                baseApp.showLog("Cargando partes de contrato de modo ONLINE");
            } else {
                backgroundProcessOffline("loadPartsContractOffline", "layout");
                baseApp.showLog("Cargando partes de contrato de modo OFFLINE");
            }
        });

        imgBtnSearch.setOnClickListener(view -> {
            functionsapp.goSearchContractActivity();
        });
        //check for a contract passed in the intent extras
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is absent, so 0 means no contract was passed and no
            // search is started.
            nContract = getIntent().getExtras().getInt("nContract");
            if (nContract != 0) {
                editTxtContract.setText(nContract + "");
                if (functionsapp.isOnlineConnection()) {
                    backgroundProcess("searchContractOnline", "layout");
                } else {
                    backgroundProcessOffline("searchContractOffline", "layout");
                }
            }
        }
        //offline without downloaded contracts, go back to the menu
        if (!functionsapp.isOnlineConnection() && functionsapp.countContractsLoaded() == 0) {
            functionsapp.goMenuActivity();
            baseApp.showToast("Primero descarga los datos antes de intentar ver una Hoja de Instrucción.");
        }
        baseApp.closeKeyboard();
    }

    /**
     * Runs on the worker thread started by backgroundProcess, so every view change is wrapped in
     * runOnUiThread. The procedure returns a first result set with a total column and a second set
     * with client, plant, start date and status. Non-numeric text makes Integer.valueOf throw, and
     * the outer catch turns that into a toast.
     */
    public void searchContractOnline() {
        //search contract and visualization info
        PreparedStatement loComando = null;
        ConnectionClass connectionClass = new ConnectionClass(getApplicationContext());
        // The connection is closed by try-with-resources. In this method it serves only as the
        // non-null check; the statement itself comes from baseApp.execute_SP.
        try (Connection connection = connectionClass.ConnectionMDS()) {
            if (connection != null) {//has connection
                // item numbers each result the loop visits. total is kept from the first set so
                // the second set is read only when the first reported a match.
                int item = 0;
                int total = 0;
                loComando = baseApp.execute_SP("EXECUTE TS.dbo.Consulta_Contrato_Android ?");
                String contractT = editTxtContract.getText().toString();
                // An empty field resets the screen and sends no query.
                if (contractT.length() == 0) {
                    runOnUiThread(this::resetDefault);
                } else {
                    if (loComando == null) {
                        baseApp.showSnackBar("Error al Crear SP Consulta_Contrato_Android");
                    } else {
                        contract = Integer.valueOf(contractT);
                        try {
                            loComando.setInt(1, contract);
                            boolean isResultSet = loComando.execute();
                            // The loop follows the standard JDBC multi-result walk. execute or
                            // getMoreResults returns true for a result set. When it returns false
                            // and getUpdateCount is -1, there are no more results. For example,
                            // results [set, set] are read as item 0 then item 1. An update count
                            // between them would also advance item, and the second set would then
                            // be skipped.
                            while (true) {
                                if (isResultSet) {
                                    if (item == 0) {
                                        ResultSet Datos = loComando.getResultSet();
                                        while (Datos.next()) {
                                            total = Datos.getInt("total");
                                            baseApp.showLog(total + "");
                                            // A total of 0 switches the screen to the not-found
                                            // texts. Next stays visible, and the placeholder
                                            // layout replaces the info block.
                                            if (total == 0) {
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
                                    if (item == 1) {
                                        if (total > 0) {//contract found!
                                            ResultSet Datos = loComando.getResultSet();
                                            while (Datos.next()) {
                                                String client = Datos.getString("nombre_cliente");
                                                String plant = Datos.getString("nombre_planta");
                                                // The start date is converted to a date without
                                                // time, formatted back to text, and the current
                                                // status is appended after a space.
                                                String dateStatus = baseApp.convertDateStringWOTime(baseApp.convertDateWOTime(Datos.getString("fecha_inicio"))) + " " + Datos.getString("estado_actual");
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
                                            // With several matching rows, each row overwrites the
                                            // previous texts, so the last row is what stays on
                                            // screen.
                                            Datos.close();
                                        }
                                    }
                                } else {
                                    if (loComando.getUpdateCount() == -1) {
                                        break;
                                    }
                                    baseApp.showLog("Result {} is just a count: {}" + item + ", " + loComando.getUpdateCount());
                                }
                                item++;
                                isResultSet = loComando.getMoreResults();
                            }
                        } catch (Exception ex) {
                            baseApp.showToast("Error al buscar un contrato");
                        }
                        // Shows the info text and hides the loader as soon as the results have
                        // been read. The same cleanup runs again at the end of the method and
                        // after backgroundProcess returns, and stopBackgroundProcess does nothing
                        // when no indicator is visible.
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
        // Runs whether or not the query failed, because both failures are caught above.
        baseApp.close_SP(loComando);
        runOnUiThread(() -> {
            stopBackgroundProcess();
            statusControlls(true);
        });
    }

    /**
     * Runs on the main thread via backgroundProcessOffline, so it changes views directly. An empty
     * or non-numeric field, or a contract whose plant is not stored locally (plants.get(0) on an
     * empty result), lands in the catch and shows a toast.
     */
    public void searchContractOffline() {
        //search contract and visualization info
        try {
            contracts = realm.where(Contracts.class).equalTo("contrato", Integer.valueOf(editTxtContract.getText().toString())).findAll();
            if (contracts.size() > 0) {
                // The plant name is not stored on the contract, so it is looked up separately by
                // the contract's planta value.
                plants = realm.where(Plants.class).equalTo("planta", contracts.get(0).getPlanta()).findAll();
                txtNameClient.setText(contracts.get(0).getNombre_cliente());
                txtDateStatus.setText(contracts.get(0).getFecha() + " " + contracts.get(0).getEstado_actual());
                txtPlant.setText(plants.get(0).getNombre_planta());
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
            baseApp.showToast("Ocurrió un error");
            baseApp.showLog("Error: " + ex);
        }
    }

    /**
     * Runs on the worker thread from backgroundProcess. It reads the parts from the third result
     * (item 2) of the same procedure used for the search. Non-numeric text throws here before any
     * try block, and the catch in backgroundProcess reports it as an alert.
     */
    public void loadPartsContractOnline() {
        int item = 0;
        baseApp.showLog("Descargando partes del contrato: " + contract + " ...");
        contract = Integer.valueOf(editTxtContract.getText().toString());
        // A typed 0 is treated as no contract: Next and the info text are hidden and no query
        // runs.
        if (contract == 0) {
            baseApp.showToast("Ocurrió un error al detectar el contrato seleccionado, inténtalo de nuevo");
            runOnUiThread(() -> {
                imgBtnNext.setVisibility(View.GONE);
                txtViewInfo.setVisibility(View.GONE);
            });
        } else {
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE TS.dbo.Consulta_Contrato_Android ?");
            if (loComando == null) {
                baseApp.showToast("Error al Crear SP Consulta_Contrato_Android");
            } else {
                try {
                    // Clearing before reading keeps repeated presses of Next from adding the same
                    // parts twice.
                    if (partsList != null) {
                        partsList.clear();
                    }
                    try {
                        //set data at select with params
                        loComando.setInt(1, contract);
                        boolean isResultSet = loComando.execute();
                        while (true) {
                            if (isResultSet) {
                                //here is ResultSet
                                if (item == 2) {
                                    ResultSet Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        // The fifth constructor argument is always an empty string
                                        // here, and the user number comes from onCreate.
                                        Parts parts = new Parts(Datos.getInt("contrato"),
                                                Datos.getInt("parte"),
                                                Datos.getString("numero_parte"),
                                                Datos.getString("nombre_parte"),
                                                "",
                                                nUser
                                        );
                                        partsList.add(parts);
                                        baseApp.showLog(Datos.getInt("parte") + " parte cargada");
                                    }
                                    Datos.close();
                                }
                            } else {
                                // -1 from getUpdateCount after a non-result-set means every result
                                // has been consumed; any other value is only logged.
                                if (loComando.getUpdateCount() == -1) {
                                    //here is the end of iteration
                                    break;
                                }
                                baseApp.showLog("Result {} is just a count: {}" + item + ", " + loComando.getUpdateCount());
                            }
                            item++;
                            isResultSet = loComando.getMoreResults();
                        }
                    } catch (Exception ex) {
                        baseApp.showToast("Error al descargar las partes de un Contrato");
                    }
                    // With no parts found, the user only gets a toast and no bottom sheet opens.
                    if (partsList.size() == 0) {//is empty
                        baseApp.showToast("No se encontraron Partes para cargar.");
                        baseApp.showLog("No se encontraron Partes para cargar");
                    } else {//has parts
                        baseApp.showLog(partsList.size() + " Partes cargadas");
                        // Shares the list rather than copying it, so the adapter reads the same
                        // list that the next online load will clear.
                        partsListToShow = partsList;
                        runOnUiThread(this::showBottomParts);
                    }
                } catch (Exception ex) {
                    baseApp.showAlert("Error", "Error en SP Consulta_Contrato_Android, reporta el siguiente error al departamento de Sistemas: " + ex);
                }
                baseApp.close_SP(loComando);
                // Also runs when the procedure failed, so the field is always re-enabled after a
                // load that got a statement.
                runOnUiThread(() -> {
                    stopBackgroundProcess();
                    statusControlls(true);
                });
            }
        }
    }

    /**
     * Offline variant, run on the main thread. It keeps only the contract's stored parts that have
     * at least one instruction sheet counted by functionsapp. Parts without sheets are left out.
     * The sheet opens even when the filtered list is empty.
     */
    public void loadPartsContractOffline() {
        //load the contract's parts that have instruction sheets
        try {
            contract = Integer.valueOf(editTxtContract.getText().toString());
            // Clearing here also empties partsList when an earlier online load made both fields
            // point to the same list.
            if (partsListToShow != null) {
                partsListToShow.clear();
            }
            listsParts = realm.where(Parts.class).equalTo("contrato", contract).findAll();
            for (Parts part : listsParts) {
                if(functionsapp.countSheetsInstruction(part.getParte()) > 0){
                    partsListToShow.add(part);
                }
            }
            showBottomParts();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error " + ex);
        }
    }

    public void showBottomParts() {
        //show the parts list in a bottom sheet
        // Each call builds a fresh bottom sheet and a fresh adapter over partsListToShow.
        menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        // The content view must be set and shown before findViewById can return the recycler
        // inside the sheet.
        menuBottomSheet.setContentView(R.layout.bottom_sheet_sheets);
        menuBottomSheet.setTitle("Seleccione una opción");
        menuBottomSheet.show();

        // Kept in a field so deleteBackgroundParts can reach the adapter of the sheet that is
        // currently open.
        recyclerParts = menuBottomSheet.findViewById(R.id.recyclerParts);
        // A grid with one column lays the parts out as a single vertical list.
        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerParts.setLayoutManager(mGridLayoutManagerDetails);
        recyclerParts.setItemAnimator(new DefaultItemAnimator());
        recyclerParts.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));
        AdapterParts adapterParts = new AdapterParts(this, partsListToShow);
        recyclerParts.setAdapter(adapterParts);
    }

    /**
     * menuBottomSheet is null until showBottomParts has run once, so the check avoids dismissing a
     * sheet that never existed.
     */
    public void closeMenuBottom() {
        try {
            if (menuBottomSheet != null) {//a bottom sheet to show
                menuBottomSheet.dismiss();
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error inesperado, " + ex);
        }
    }

    /**
     * Called when a search runs with an empty field. It restores the placeholder texts, clears the
     * number and hides Next, so a load cannot start without a new search result.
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
     * Resets every bound part row to the light card background. Before any sheet has been shown,
     * recyclerParts is null, and the exception is reported as an alert. Positions for which
     * getViewByPosition returns no holder are skipped.
     */
    public void deleteBackgroundParts() {
        try {
            int totalChilds;
            LinearLayout linearLayout;
            if (recyclerParts.getAdapter() != null) {
                totalChilds = recyclerParts.getAdapter().getItemCount();
                //walking for list adapter
                for (int i = 0; i < totalChilds; i++) {
                    //get current position's view from adapter
                    AdapterParts.PartsViewHolder holder = ((AdapterParts) recyclerParts.getAdapter()).getViewByPosition(i);
                    //applying a delete background to current view
                    if (holder != null) {
                        linearLayout = holder.itemView.findViewById(R.id.layoutPart);
                        //reset the background color of the item
                        linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.cardview_light_background));
                    }
                }
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió el error: " + ex);
        }
    }

    /**
     * Only the contract field is toggled; Next and the search button stay clickable while a step
     * is running.
     */
    public void statusControlls(boolean status) {
        try {
            editTxtContract.setEnabled(status);
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error " + ex);
        }
    }

    /**
     * Disables the contract field, shows the chosen loading indicator, then runs the named online
     * step one second later on its own thread; the views are updated on the main thread. An
     * unknown typeLoad returns before scheduling anything and leaves the field disabled.
     */
    public void backgroundProcess(String process, String typeLoad) {
        statusControlls(false);
        switch (typeLoad) {
            case "bar":
                //background visualization for App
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
        //short delay before running the process
        handler = new Handler(Looper.getMainLooper());
        // The Handler delays on the main looper for 1000 ms, then starts a new thread so that the
        // network and database work never runs on the main thread.
        handler.postDelayed(() -> new Thread(() -> {
            try {
                // The server reachability check runs before the device network check, and each
                // failure shows its own dialog instead of running the step.
                if (baseApp.verifyServerConnection()) {//get a check connection
                    if (BaseApp.isOnline(this)) {//get network connection
                        switch (process) {
                            case "searchContractOnline":
                                searchContractOnline();
                                break;
                            case "loadPartsContractOnline":
                                loadPartsContractOnline();
                                break;
                            default:
                                // An unknown process name returns from the thread before the
                                // restore step below, so the loader stays visible and the field
                                // stays disabled.
                                return;
                        }
                    } else {//warning to connection
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }
                } else {//warning to connection
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }
            // Cleanup is posted back to the main thread because it touches views; it runs after
            // any completed step, including failed ones.
            runOnUiThread(() -> {
                stopBackgroundProcess();
                statusControlls(true);
            });
        }).start(), 1000);
    }

    /**
     * Same indicator handling as backgroundProcess, but the step runs inside the posted Runnable
     * on the main thread. The main thread is the thread that opened the Realm instance, and Realm
     * instances can only be used on the thread that created them.
     */
    public void backgroundProcessOffline(String process, String typeLoad) {
        statusControlls(false);
        switch (typeLoad) {
            case "bar":
                //background visualization for App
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
        //short delay before running the process
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                switch (process) {
                    case "searchContractOffline":
                        searchContractOffline();
                        break;
                    case "loadPartsContractOffline":
                        loadPartsContractOffline();
                        break;
                    default:
                        // As online, an unknown process name returns before cleanup and leaves the
                        // field disabled.
                        return;
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }
            // Runs directly because this code is already on the main thread.
            stopBackgroundProcess();
            statusControlls(true);
        }, 1000);
    }

    /**
     * Hides all three indicators together, whichever one was shown, so callers do not need to know
     * which typeLoad was used.
     */
    public void stopBackgroundProcess() {

        if (barLoading.isShowing() || progressLoading.getVisibility() == View.VISIBLE || layoutLoading.getVisibility() == View.VISIBLE) {
            barLoading.dismiss();
            progressLoading.setVisibility(View.INVISIBLE);
            layoutLoading.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up navigation goes to the menu when a session exists and to the login screen
                // otherwise, instead of simply finishing this screen.
                if (baseApp.returnSessionVerify()) {//session exists
                    functionsapp.goMenuActivity();
                } else {//dont session exists
                    functionsapp.goLoginActivity();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never just returns to the previous screen
        // in the task.
        if (baseApp.returnSessionVerify()) {//session exists
            functionsapp.goMenuActivity();
        } else {//dont session exists
            functionsapp.goLoginActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm instance opened in onCreate. Any RealmResults held in the fields cannot
        // be used after this.
        realm.close();
        super.onDestroy();
    }
}
