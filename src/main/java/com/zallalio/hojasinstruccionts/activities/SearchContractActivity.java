/*
 * Lets the user search contracts by plant, status and a range of start dates, either through a
 * stored procedure on the server or from the local Realm copy, and lists the matches in a bottom
 * sheet. onCreate fills both spinners from Realm and sets the date labels. The search button then
 * calls backgroundProcess when a connection is reported, else backgroundProcessOffline. Each of
 * these shows a loading indicator, starts a ConsultTimer and runs its search after 1000 ms: the
 * online search on a new thread, the offline one on the main thread. Both searches refill the
 * shared contractsList and open showBottomSearch, whose sheet deleteBackgroundContracts,
 * updateDescription and closeMenuBottom then act on.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.adapters.AdapterContracts;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.MyDividerItemDecoration;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.Plants;
import com.zallalio.hojasinstruccionts.models.StatusContracts;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements RealmChangeListener so the offline search can register the activity on its query
 * results.
 */
public class SearchContractActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<Contracts>> {

    /**
     * Helper objects built with this activity at construction, before onCreate has run.
     */
    FunctionsApp functionsapp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    SPClass spClass = new SPClass(this);

    ProgressDialog barLoading;
    Spinner spinnerPlants, spinnerStatus;
    EditText editTxtDateFrom, editTxtDateTo;
    Button imgBtnNext;
    LinearLayout layoutLoading;
    /**
     * Results of the latest search, shared by both searches: each clears and refills this one
     * instance, and showBottomSearch hands it to the adapter. Online rows are new Contracts
     * objects, while offline rows are Realm objects read through realm and valid only while it is
     * open.
     */
    ArrayList<Contracts> contractsList = new ArrayList<>();

    /**
     * Realm of the main thread, opened in onCreate and closed in onDestroy; Realm instances are
     * bound to the thread that opened them, so the offline search that uses it must run on the
     * main thread.
     */
    private Realm realm;
    private RealmResults<Plants> listPlants;
    private RealmResults<StatusContracts> listStatusContracts;
    /**
     * Offline query results that carry this activity as change listener; replaced by each offline
     * search.
     */
    private RealmResults<Contracts> listContracts;

    BottomSheetDialog menuBottomSheet;
    RecyclerView recyclerContracts;
    TextView txtDescription;
    /**
     * User number from the preferences key "user", sent as the first stored-procedure parameter.
     */
    int nUser;
    /**
     * Main-looper handler of the latest search; a new one is made each time a search starts.
     */
    Handler handler;

    /**
     * Seconds of the running search, counted by consultTimer on the search's handler.
     */
    int seconds;
    /**
     * Timer of the latest search; a ConsultTimer compares itself with this field and stops once a
     * newer search has replaced it.
     */
    ConsultTimer consultTimer;

    /**
     * From and to dates of the two pickers. Both start at the creation time, so each picker opens
     * on today until a date is picked, while the from label starts 30 days earlier.
     */
    final Calendar myCalendar = Calendar.getInstance();
    final Calendar myCalendar2 = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contract);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Realm.init must run before getDefaultInstance; this instance stays open until onDestroy.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        nUser = spClass.intGetSP("user");

        //Spinners
        spinnerPlants = findViewById(R.id.spinnerPlants);
        spinnerStatus = findViewById(R.id.spinnerStatus);

        //EditTxt
        editTxtDateFrom = findViewById(R.id.editTxtDateFrom);
        editTxtDateTo = findViewById(R.id.editTxtDateTo);

        //Btn
        imgBtnNext = findViewById(R.id.imgBtnNext);

        layoutLoading = findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);
        barLoading = new ProgressDialog(this);

        // The spinners stay disabled until their populate method finds rows and sets an adapter.
        spinnerPlants.setEnabled(false);
        spinnerStatus.setEnabled(false);

        // The connection check only picks the path. The online path checks the server and the
        // network again on its own thread; the offline path reads the local Realm. Both use the
        // inline "layout" indicator.
        imgBtnNext.setOnClickListener(v -> {
            if (functionsapp.isOnlineConnection()) {
                backgroundProcess("searchContractsOnline", "layout");
            } else {
                backgroundProcessOffline("searchContractsOffline", "layout");
            }
        });

        // If either table is empty, its populate method shows a toast and finishes the activity.
        populateSpinnerPlants();
        populateSpinnerStatus();

        // Writes the picked day into myCalendar and reformats the from label; the time of day
        // keeps its old value.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabelDateFrom();
        };

        editTxtDateFrom.setOnClickListener(v -> new DatePickerDialog(SearchContractActivity.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show());

        DatePickerDialog.OnDateSetListener date2 = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar2.set(Calendar.YEAR, year);
            myCalendar2.set(Calendar.MONTH, monthOfYear);
            myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabelDateTo();
        };

        editTxtDateTo.setOnClickListener(v -> new DatePickerDialog(SearchContractActivity.this, date2, myCalendar2
                .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                myCalendar2.get(Calendar.DAY_OF_MONTH)).show());

        // Sets the default range, 30 days back to today, without touching myCalendar or
        // myCalendar2.
        initialLabelDates();

    }

    /**
     * Uses the dd/MM/yy pattern that the offline search parses and the online search sends as
     * text.
     */
    public void updateLabelDateFrom() {
        try {
            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            editTxtDateFrom.setText(sdf.format(myCalendar.getTime()));
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Reporta este error: " + ex);
        }
    }

    public void updateLabelDateTo() {
        try {
            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            editTxtDateTo.setText(sdf.format(myCalendar2.getTime()));
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Reporta este error: " + ex);
        }
    }

    /**
     * Calendar.add rolls across month and year ends, so on the 5th of a month the from date lands
     * 30 days earlier, in the previous month.
     */
    public void initialLabelDates() {
        String myFormat = "dd/MM/yy";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
            Calendar calReturn = Calendar.getInstance();
            calReturn.add(Calendar.DATE, -30);
            editTxtDateFrom.setText(dateFormat.format(calReturn.getTime()));
            editTxtDateTo.setText(sdf.format(currentTime));

        } catch (Exception ex) {
            baseApp.showAlert("Error", "Reporta este error: " + ex);
        }
    }

    /**
     * Fills the plant spinner with trimmed plant names in findAll order. The searches index a
     * fresh findAll() of Plants by the selected position, so the spinner must list every row in
     * that same order.
     */
    public void populateSpinnerPlants() {

        try {

            List<String> listPlantsArray = new ArrayList<>();
            listPlants = realm.where(Plants.class).findAll();
            if (listPlants.size() == 0) {
                baseApp.showToast("No se encontraron Plantas para cargar.");
                // finish() does not return from this method; the rest of the branch still runs
                // before the activity closes.
                finish();
                spinnerPlants.setEnabled(false);
            } else {
                for (int i = 0; i < listPlants.size(); i++) {
                    listPlantsArray.add(listPlants.get(i).getNombre_planta().trim());
                }
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listPlantsArray);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPlants.setAdapter(adapter);
                spinnerPlants.setEnabled(true);
            }

        } catch (Exception ex) {
            baseApp.showAlert("Error", "No se pudieron cargar las plantas por este error: " + ex);
        }

    }

    /**
     * Works like populateSpinnerPlants, for contract statuses; the status text shown is the value
     * the searches send and filter on.
     */
    public void populateSpinnerStatus() {

        try {

            List<String> listStatusArray = new ArrayList<>();
            listStatusContracts = realm.where(StatusContracts.class).findAll();

            if (listStatusContracts.size() == 0) {
                baseApp.showToast("No se encontraron Estados de Contratos para cargar.");
                finish();
                spinnerStatus.setEnabled(false);
            } else {
                for (int i = 0; i < listStatusContracts.size(); i++) {
                    listStatusArray.add(listStatusContracts.get(i).getEstado_actual().trim());
                }
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listStatusArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerStatus.setAdapter(adapter);
                spinnerStatus.setEnabled(true);
            }

        } catch (Exception ex) {
            baseApp.showAlert("Error", "No se pudieron cargar los Status por el siguiente error: " + ex);
        }

    }

    /**
     * Runs on the thread started by backgroundProcess. It builds one unmanaged Contracts object
     * per row returned by the stored procedure into contractsList and shows the sheet on the UI
     * thread if any rows were found.
     */
    public void searchContractsOnline() {

        // The online search runs on its own thread, which reads Realm through its own instance.
        try (Realm realm = Realm.getDefaultInstance()) {

            if (contractsList != null) {
                contractsList.clear();
            }

            RealmResults<Plants> plantsRealm = realm.where(Plants.class).findAll();
            RealmResults<StatusContracts> statusRealm = realm.where(StatusContracts.class).findAll();

            // Spinner positions index fresh queries made through this thread's Realm, relying on
            // the order in which the spinners were filled.
            Plants plants = plantsRealm.get(spinnerPlants.getSelectedItemPosition());
            StatusContracts statusContracts = statusRealm.get(spinnerStatus.getSelectedItemPosition());

            // Parameters in order: user number, plant number as text, status text, then both dates
            // as the dd/MM/yy label text.
            String plantValue = Integer.toString(plants.getPlanta());
            String statusValue = statusContracts.getEstado_actual();
            String date1 = editTxtDateFrom.getText().toString();
            String date2 = editTxtDateTo.getText().toString();

            PreparedStatement loComando;
            // With a null statement no query runs and only a toast is shown; backgroundProcess
            // then hides the indicator.
            loComando = baseApp.execute_SP("EXECUTE TS.dbo.Busca_Contrato_TS_Android ?, ?, ?, ?, ?");

            if (loComando != null) {

                try {

                    loComando.setInt(1, nUser);
                    loComando.setString(2, plantValue);
                    loComando.setString(3, statusValue);
                    loComando.setString(4, date1);
                    loComando.setString(5, date2);

                    ResultSet Datos;
                    Datos = loComando.executeQuery();

                    while (Datos.next()) {
                        Contracts contracts = new Contracts();

                        contracts.setContrato(Datos.getInt("contrato"));
                        contracts.setNombre_cliente(Datos.getString("nombre_cliente"));
                        contracts.setNombre_responsable(Datos.getString("nombre_responsable"));
                        contracts.setFecha(Datos.getString("cFecha"));
                        contracts.setEstado_actual(Datos.getString("estado_actual"));
                        contracts.setDescripcion(Datos.getString("descripcion"));

                        contractsList.add(contracts);
                    }

                    if (contractsList.size() == 0) {
                        baseApp.showSnackBar("No se encontraron contratos");
                    } else {
                        // Dialogs and views may only be touched on the UI thread, so the sheet is
                        // posted there.
                        runOnUiThread(this::showBottomSearch);
                    }


                } catch (Exception ex) {
                    baseApp.showAlert("Error", "Ocurrió un error en Busca_Contrato_TS_Android, repórtalo: " + ex);
                }
                // Reached after both success and a caught error, because the catch does not
                // rethrow.
                baseApp.close_SP(loComando);

                // Hiding the indicator also makes the next ConsultTimer tick stop itself through
                // verifyDurationConsult.
                runOnUiThread(() -> {
                    if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                        barLoading.dismiss();
                        layoutLoading.setVisibility(View.GONE);
                    }
                });

            } else {
                baseApp.showToast("Error al Crear SP Busca_Contrato_TS_Android");
            }

        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error inesperado, repórtalo: " + ex);
        }
    }

    /**
     * Runs on the main thread from backgroundProcessOffline, because it uses the activity's Realm.
     * Plant and status are filtered in the query, and the date range is checked per contract in
     * Java after both labels are parsed.
     */
    public void searchContractsOffline() {

        try {
            RealmResults<Plants> plantsRealm = realm.where(Plants.class).findAll();
            RealmResults<StatusContracts> statusRealm = realm.where(StatusContracts.class).findAll();

            Plants plants = plantsRealm.get(spinnerPlants.getSelectedItemPosition());
            StatusContracts statusContracts = statusRealm.get(spinnerStatus.getSelectedItemPosition());
            String statusValue = statusContracts.getEstado_actual();
            String date1 = editTxtDateFrom.getText().toString();
            String date2 = editTxtDateTo.getText().toString();


            if (listContracts != null) {
                listContracts.removeChangeListener(this);
            }
            // Matches planta against the plant number and estado_actual against the exact status
            // text.
            listContracts = realm.where(Contracts.class).equalTo("planta", plants.getPlanta()).equalTo("estado_actual", statusValue).findAll();
            // The listener is moved to each new search's results; onChange does nothing, so
            // results are not refreshed through it.
            listContracts.addChangeListener(this);

            // Same range as the online search: contracts that start from date1 to date2, both days
            // included.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
            // parse throws on text not in dd/MM/yy form, and the catch shows that exception as an
            // alert. Two-digit years are placed between 80 years before and 20 years after the
            // current date.
            Date from = sdf.parse(date1);
            Date to = sdf.parse(date2);
            contractsList.clear();
            for (Contracts contract : listContracts) {
                // A contract whose date converts to null is left out; a start equal to from or to
                // is kept, because before and after return false for equal dates.
                Date start = baseApp.convertDateWOTime(contract.getFecha());
                if (start != null && !start.before(from) && !start.after(to)) {
                    contractsList.add(contract);
                }
            }

            if (contractsList.size() == 0) {
                baseApp.showSnackBar("No se encontraron contratos");
            } else {
                showBottomSearch();
            }
            if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                barLoading.dismiss();
                layoutLoading.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error inesperado, repórtalo: " + ex);
        }


    }

    /**
     * Opens a new sheet on each call and points menuBottomSheet, recyclerContracts and
     * txtDescription at it, so the methods below act on the latest sheet. The sheet is shown
     * before its views are looked up.
     */
    public void showBottomSearch() {
        try {

            menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
            menuBottomSheet.setContentView(R.layout.bottom_sheet_contracts);
            menuBottomSheet.setTitle("Seleccione una opción");

            menuBottomSheet.show();

            recyclerContracts = menuBottomSheet.findViewById(R.id.recyclerContracts);
            txtDescription = menuBottomSheet.findViewById(R.id.txtDescription);

            // A grid with one column lays the items out as a vertical list.
            GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
            recyclerContracts.setLayoutManager(mGridLayoutManagerDetails);
            recyclerContracts.setItemAnimator(new DefaultItemAnimator());
            recyclerContracts.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));

            AdapterContracts adapterContracts;

            // Both searches leave their results in contractsList.
            adapterContracts = new AdapterContracts(this, contractsList);
            recyclerContracts.setAdapter(adapterContracts);
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error, repórtalo: " + ex);
        }
    }

    /**
     * Sets a transparent background on every item the adapter returns a holder for, which removes
     * any earlier highlight; positions without a holder are skipped.
     */
    public void deleteBackgroundContracts() {
        try {
            if (recyclerContracts.getAdapter() != null) {
                int count = recyclerContracts.getAdapter().getItemCount();
                for (int i = 0; i < count; i++) {
                    AdapterContracts.ContractsViewHolder holder = ((AdapterContracts) recyclerContracts.getAdapter()).getViewByPosition(i);

                    if (holder != null) {
                        LinearLayout linearLayout = holder.itemView.findViewById(R.id.layoutItem);
                        linearLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    }
                }
            }
        } catch (Exception ex) {

            baseApp.showAlert("Error", "Ocurrió el error: " + ex);
        }
    }

    /**
     * Writes only after a sheet has been opened; txtDescription is looked up together with that
     * sheet in showBottomSearch.
     */
    public void updateDescription(String text) {
        if (menuBottomSheet != null) {
            txtDescription.setText(text);
        }
    }

    /**
     * "bar" shows a modal dialog; "layout" shows the inline indicator and falls through to the
     * break of "progress", which shows nothing; any other value returns before anything starts.
     */
    public void backgroundProcess(String process, String typeLoad) {
        switch (typeLoad) {
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show();
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
            case "progress":
                break;
            default:
                return;
        }
        // Resetting seconds and replacing consultTimer makes a timer from an earlier search stop
        // at its next tick. Example: if the indicator is hidden at 2.5 s, ticks run at 1, 2 and 3
        // s, the third finds it hidden, and seconds ends at 3.
        handler = new Handler(Looper.getMainLooper());
        seconds = 0;
        consultTimer = new ConsultTimer(this, handler);
        handler.postDelayed(consultTimer, 1000);
        // After 1000 ms the server check and the query run on their own thread, so they do not
        // block the UI thread; what they show goes back to it.
        handler.postDelayed(() -> new Thread(() -> {
            try {
                // The server and the network are checked on this thread before the query runs;
                // "searchContractsOnline" is the only process name acted on.
                if (baseApp.verifyServerConnection()) {
                    if (BaseApp.isOnline(this)) {
                        switch (process) {
                            case "searchContractsOnline":
                                searchContractsOnline();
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
            // Runs after the query or after a caught failure, so the indicator is also hidden on
            // paths where searchContractsOnline did not hide it.
            runOnUiThread(() -> {
                if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                    barLoading.dismiss();
                    layoutLoading.setVisibility(View.GONE);
                }
            });
        }).start(), 1000);
    }

    /**
     * Sets up the indicator and timer like backgroundProcess, but runs the search on the main
     * thread inside the handler callback, where the activity's Realm may be used.
     */
    public void backgroundProcessOffline(String process, String typeLoad) {
        switch (typeLoad) {
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show();
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
            case "progress":
                break;
            default:
                return;
        }
        handler = new Handler(Looper.getMainLooper());
        seconds = 0;
        consultTimer = new ConsultTimer(this, handler);
        handler.postDelayed(consultTimer, 1000);
        handler.postDelayed(() -> {
            try {

                switch (process) {
                    case "searchContractsOffline":
                        searchContractsOffline();
                        break;
                    default:
                        return;
                }

            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }
            if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                barLoading.dismiss();
                layoutLoading.setVisibility(View.GONE);
            }
        }, 1000);
    }

    //Termina el conteo de segundos de la búsqueda cuando ya no se muestra la carga
    public void verifyDurationConsult() {
        // Each tick calls this after posting its next run, so removeCallbacks cancels that pending
        // tick and the count stops.
        if (!barLoading.isShowing() && layoutLoading.getVisibility() != View.VISIBLE) {
            consultTimer.handler.removeCallbacks(consultTimer);
        }
    }

    /**
     * Hiding the indicator here also stops the timer on its next tick.
     */
    public void stopBackgroundProcess() {
        if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
            barLoading.dismiss();
            layoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the latest sheet opened by showBottomSearch, if there is one.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation goes to sheet selection with a session and to login without one; super
        // still runs afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (baseApp.returnSessionVerify()) {
                    functionsapp.goSelectSheetActivity();
                } else {
                    functionsapp.goLoginActivity();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes to sheet selection with a session and to login without one; super is not
        // called.
        if (baseApp.returnSessionVerify()) {
            functionsapp.goSelectSheetActivity();
        } else {
            functionsapp.goLoginActivity();
        }
    }

    /**
     * Registered on listContracts by the offline search.
     */
    @Override
    public void onChange(RealmResults<Contracts> contracts) {
    }

    @Override
    protected void onDestroy() {
        // Closing makes the Realm objects the offline search put into contractsList unusable.
        realm.close();
        super.onDestroy();
    }


}
