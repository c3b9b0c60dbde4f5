/*
 * Shows one instruction sheet: its header fields, the operators assigned to it, and a thumbnail
 * strip kept in step with a full-size image pager. onCreate reads nContract, nSheet and nPart from
 * the intent. A nonzero nPart is first resolved to a sheet number, online through a stored
 * procedure and offline through Realm, and the activity then finishes and starts a new instance
 * for that sheet. Otherwise the sheet is loaded online on a worker thread into the ArrayList
 * fields, or offline on the main thread into the RealmResults fields, and setInfo plus
 * initRecyclerViewImages render the set that was filled. A supervisor can confirm an operator's
 * training through a login dialog that runs confirmCapacitation in the background.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.adapters.AdapterImages;
import com.zallalio.hojasinstruccionts.adapters.AdapterOperators;
import com.zallalio.hojasinstruccionts.adapters.AdapterSheets;
import com.zallalio.hojasinstruccionts.adapters.AdapterViewPager;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.ConnectionClass;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.MyDividerItemDecoration;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Sheets;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SheetInstructionsActivity extends AppCompatActivity {
    /**
     * These helpers are built during field initialization, before onCreate runs, and each one
     * receives this activity as its argument.
     */
    SPClass spClass = new SPClass(this);
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);

    TextView txtViewClient, txtViewNumberPart, txtViewNamePart, txtViewAuthorizedBy, txtViewElaboratedBy,
            txtViewDateElaboration, txtViewExplication, txtViewInstructions, txtViewEquipmentTools, txtViewEquipmentSecurity,
            txtViewPieces, txtViewRequireCalibration, txtViewInfoArticle, txtViewTextConfirm;

    RecyclerView recyclerOperators,recyclerParts;
    LinearLayout layoutLoading, layoutInfo, layoutInfoHide;
    RelativeLayout layoutSheet;
    ImageView imgZoom, iBtnFlip, iBtnCapacitation;
    PhotoView imgBigPhoto;
    ProgressDialog barLoading;
    AlertDialog alert;
    private Realm realm;
    View popupDialogView;
    EditText editTxtUser, editTxtPassword;
    Button btnLogin, btnCancel;

    //bottom menu
    BottomSheetDialog menuBottomSheet;

    ViewPager viewPager;
    RecyclerView recyclerView;
    AdapterImages adapterImages;
    AdapterViewPager adapterViewPager;
    /**
     * listOperators and listImages are set by loadInstructionSheetOffline, while operatorsList and
     * imagesList are filled by loadInstructionSheetOnline. listImages stays null unless the
     * offline load found the sheet, and that null test is how onPageSelected, deleteBordersImages
     * and zoomBigImage choose which image list to read.
     */
    RealmResults<Sheets> listSheets;
    /**
     * The ArrayLists are created once with the activity and only cleared before a refill, so they
     * are never null.
     */
    ArrayList<Sheets> sheetsList = new ArrayList<>();
    RealmResults<OperatorsSheets> listOperators;
    ArrayList<OperatorsSheets> operatorsList = new ArrayList<>();
    RealmResults<ImagesSheets> listImages;
    ArrayList<ImagesSheets> imagesList = new ArrayList<>();


    /**
     * Filled from the training dialog when its login button is pressed; confirmCapacitation parses
     * userCapacitation as the operator's integer number.
     */
    String passwordCapacitation, userCapacitation;
    /**
     * Only nPart has an explicit initializer, but all four start at 0 as fields. nSheet and nPart
     * are replaced from the intent extras, and nSheet is replaced again by the sheet number a
     * query returns; 0 in either means no sheet or no part was given.
     */
    int nContract, contract, nSheet, nPart = 0;
    int nUser, pieces;
    /**
     * Sheet header values, written by loadInstructionSheetOnline from result index 8 or by
     * loadInstructionSheetOffline from the first Realm row, and read by setInfo; key also titles
     * the training dialog. Each is null until one of those loads has run.
     */
    String key, client_name, number_part, name_part, description, name_register, date_register;
    boolean shared, require_calibrate;
    String equipment_tools, equipment_security, instructions, authorized_by;


    /**
     * Sets up the views, reads the extras, then takes one of three paths: redirect by part, online
     * load, or offline load. The pager listener is attached before any adapter exists, so it can
     * only fire once initRecyclerViewImages has set both adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_instructions);
        getSupportActionBar().hide();

        baseApp.setUpRealmConfig();
        Realm.init(SheetInstructionsActivity.this);
        // This instance is confined to the main thread, so only code that runs there, such as
        // loadInstructionSheetOffline, may read through it; onDestroy closes it.
        realm = Realm.getDefaultInstance();

        imgBigPhoto = findViewById(R.id.imgBigPhoto);
        viewPager = findViewById(R.id.view_pager);
        txtViewClient = findViewById(R.id.txtViewClient);
        txtViewNumberPart = findViewById(R.id.txtViewNumberPart);
        txtViewNamePart = findViewById(R.id.txtViewNamePart);
        txtViewInstructions = findViewById(R.id.txtViewInstructions);
        txtViewExplication = findViewById(R.id.txtViewExplication);
        txtViewInfoArticle = findViewById(R.id.txtViewInfoArticle);
        txtViewElaboratedBy = findViewById(R.id.txtViewElaboratedBy);
        txtViewDateElaboration = findViewById(R.id.txtViewDateElaboration);
        txtViewEquipmentTools = findViewById(R.id.txtViewEquipmentTools);
        txtViewEquipmentSecurity = findViewById(R.id.txtViewEquipmentSecurity);
        txtViewPieces = findViewById(R.id.txtViewPieces);
        txtViewRequireCalibration = findViewById(R.id.txtViewRequireCalibration);
        txtViewAuthorizedBy = findViewById(R.id.txtViewAuthorizedBy);
        recyclerOperators = findViewById(R.id.recyclerOperators);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutSheet = findViewById(R.id.layoutSheet);
        layoutInfo = findViewById(R.id.layoutInfo);
        layoutInfoHide = findViewById(R.id.layoutInfoHide);
        iBtnFlip = findViewById(R.id.iBtnFlip);
        iBtnCapacitation = findViewById(R.id.iBtnCapacitation);

        // The sheet starts visible; backgroundProcess with "layout" swaps layoutLoading in until
        // the work ends.
        layoutLoading.setVisibility(View.GONE);
        layoutSheet.setVisibility(View.VISIBLE);

        nUser = spClass.intGetSP("user");
        // The intent must carry extras. getInt returns 0 for a missing key, which the code below
        // treats as no sheet or no part.
        nContract = getIntent().getExtras().getInt("nContract");
        nSheet = getIntent().getExtras().getInt("nSheet");
        nPart = getIntent().getExtras().getInt("nPart");
        barLoading = new ProgressDialog(this);

        // The training button shows only when the connection check passes and the stored
        // isSupervisor flag is true; in every other case it is hidden.
        if (functionsapp.isOnlineConnection()) {
            if (spClass.boolGetSP("isSupervisor")) {
                iBtnCapacitation.setVisibility(View.VISIBLE);
            } else {
                iBtnCapacitation.setVisibility(View.GONE);
            }
        } else {
            iBtnCapacitation.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The list this reads from must match the one the pager adapter was built on:
                // listImages after an offline load, else imagesList, whatever the connection mode
                // is now.
                if (listImages == null) {
                    setExplicationPart(imagesList.get(position).getInstrucciones());
                } else {
                    setExplicationPart(listImages.get(position).getInstrucciones());
                }
                // borderImage and the scroll below need recyclerView, which initRecyclerViewImages
                // assigns before it sets the pager adapter, so it is set whenever a page can be
                // selected.
                borderImage(position);
                recyclerView.getLayoutManager().scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // With a part number this instance does not load a sheet itself: it resolves the part to a
        // sheet and hands off to a new instance. Because nPart stays nonzero, the load below and
        // verifyAuthorized are skipped.
        try {
            if (nPart != 0) {
                if (functionsapp.isOnlineConnection()) {
                    backgroundProcess("checkSheetsPartOnline", "layout");
                } else {
                    // Offline, the part's sheet with the highest number wins: if Realm holds
                    // sheets 9, 12 and 15 for the part, sorting by hoja descending puts 15 first
                    // and that sheet is opened.
                    RealmResults<Sheets> sheetsRows = realm.where(Sheets.class).equalTo("parte", nPart).sort("hoja", Sort.DESCENDING).findAll();
                    if (sheetsRows.size() > 0) {
                        nSheet = sheetsRows.get(0).getHoja();
                        finish();
                        functionsapp.goSheetInstructionsActivity(nContract, nSheet);
                    } else {
                        baseApp.showToast("No se encontró ninguna Hoja cargada relacionada con la parte.");
                        finish();
                    }
                }
            } else {
                nPart = 0;
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió un error interno: " + ex);
        }

        // Direct load of the sheet given in the extras. Offline there is nothing to look up
        // without a sheet number, so nSheet 0 closes the screen.
        if (nPart == 0) {
            if (functionsapp.isOnlineConnection()) {
                backgroundProcess("loadInstructionSheetOnline", "layout");
            } else {
                if (nSheet == 0) {
                    baseApp.showToast("No se pudo cargar la Hoja de Instrucción.");
                    finish();
                } else {
                    // The offline load is posted to the main thread rather than a worker thread,
                    // because it reads through the main-thread Realm instance.
                    backgroundProcessOffline("loadInstructionSheetOffline", "layout");
                }
            }
        }

        // The info panel starts expanded, matching the eye icon; flipLayoutInfo swaps panel and
        // icon together.
        layoutInfo.setVisibility(View.VISIBLE);
        layoutInfoHide.setVisibility(View.GONE);
        iBtnFlip.setImageResource(R.drawable.icobig_eye);

        iBtnFlip.setOnClickListener(v -> flipLayoutInfo());
        iBtnCapacitation.setOnClickListener(v -> showLoginOperator());


        if (nPart == 0) {
            verifyAuthorized();
        }
    }

    //Fuera de línea solo los operadores de la hoja pueden verla
    public void verifyAuthorized() {
        // Online no check happens here; access is then decided by the total_hojas count that
        // loadInstructionSheetOnline reads, which closes the screen when it is 0.
        if (!functionsapp.isOnlineConnection()) {
            if (!functionsapp.isSheetOperatorAuthorized(nSheet, nUser)) {
                finish();
                baseApp.showToast("No tienes autorización para ver esta Hoja de Instrucción.");
            } else {
                baseApp.showLog("Si está autorizado");
            }
        }
    }

    /**
     * Builds a new dialog on each call. The login button copies the typed operator number and
     * password into fields and runs confirmCapacitation on a worker thread behind the modal
     * progress bar; the dialog stays open afterwards, and confirmCapacitation clears both inputs.
     */
    public void showLoginOperator() {
        try {
            alert = new AlertDialog.Builder(this).create();
            popupDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_capacitation, null);
            txtViewTextConfirm = popupDialogView.findViewById(R.id.txtViewTextConfirm);
            editTxtUser = popupDialogView.findViewById(R.id.editTxtUser);
            editTxtPassword = popupDialogView.findViewById(R.id.editTxtPassword);
            btnLogin = popupDialogView.findViewById(R.id.btnLogin);
            btnCancel = popupDialogView.findViewById(R.id.btnCancel);

            // key is written by the sheet load; an empty key shows the error text instead of the
            // sheet's key.
            if (!key.equals("")) {
                txtViewTextConfirm.setText("Confirma la capacitación de la Hoja " + key.trim());
            } else {
                txtViewTextConfirm.setText("Error al obtener la clave de la Hoja");
            }


            baseApp.closeKeyboard();
            // The window background is made transparent so the inflated layout's own background is
            // all that shows.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setView(popupDialogView);
            alert.show();

            btnLogin.setOnClickListener(view -> {
                userCapacitation = editTxtUser.getText().toString();
                passwordCapacitation = editTxtPassword.getText().toString();
                backgroundProcess("confirmCapacitation", "bar");
                baseApp.closeKeyboard();
            });

            btnCancel.setOnClickListener(view -> {
                alert.cancel();
                baseApp.closeKeyboard();
            });

        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error, repórtalo al departamento de Sistemas: " + ex);
        }


    }

    /**
     * The two panels are always set to opposite visibility, and the eye icon records which one is
     * showing.
     */
    public void flipLayoutInfo() {
        try {
            if (layoutInfo.getVisibility() == View.VISIBLE) {
                layoutInfo.setVisibility(View.GONE);
                layoutInfoHide.setVisibility(View.VISIBLE);
                iBtnFlip.setImageResource(R.drawable.icobig_eye2);
            } else {
                layoutInfo.setVisibility(View.VISIBLE);
                layoutInfoHide.setVisibility(View.GONE);
                iBtnFlip.setImageResource(R.drawable.icobig_eye);
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió el error: " + ex);
        }

    }

    /**
     * Opens a bottom sheet listing the sheets of a part. A new dialog is created on every call and
     * stored in menuBottomSheet, so closeMenuBottom dismisses only the latest one.
     */
    public void showBottomSheets() {
        menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        menuBottomSheet.setContentView(R.layout.bottom_sheet_sheets_parts);
        menuBottomSheet.setTitle("Seleccione una opción");
        menuBottomSheet.show();
        recyclerParts = menuBottomSheet.findViewById(R.id.recyclerParts);

        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerParts.setLayoutManager(mGridLayoutManagerDetails);
        recyclerParts.setItemAnimator(new DefaultItemAnimator());
        recyclerParts.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));

        AdapterSheets adapterSheets;
        // The list is picked by the connection check at this moment: sheetsList is the one
        // checkSheetsPartOnline empties before reading, listSheets is the Realm-side list.
        if (functionsapp.isOnlineConnection()) {
            adapterSheets = new AdapterSheets(this, sheetsList);
        } else {
            adapterSheets = new AdapterSheets(this, listSheets);
        }
        recyclerParts.setAdapter(adapterSheets);
    }

    public void closeMenuBottom() {
        try {
            // The null check covers a call made before showBottomSheets has ever run.
            if (menuBottomSheet != null)
                menuBottomSheet.dismiss();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error inesperado, " + ex);
        }
    }

    /**
     * Runs on the worker thread started by backgroundProcess. The stored procedure returns a
     * sequence of results, and countResults numbers each one, result set or update count alike:
     * index 0 holds total_hojas, 8 the sheet header, 9 the operators and 10 the images; other
     * indexes are stepped over unread. If the procedure adds or drops a result before one of
     * those, the indexes shift and other sets are read.
     */
    public void loadInstructionSheetOnline() {
        baseApp.showLog("Descargando información de la Hoja de Instrucción de forma online...");

        int countResults = 0; //El resultado que viene del SP
        int resultCount = 0;
        PreparedStatement loComando = null;


        ConnectionClass connectionClass = new ConnectionClass(getApplicationContext());
        try (Connection con = connectionClass.ConnectionMDS()) {

            if (con != null) {

                // The three placeholders take nUser, nContract and nSheet in that order.
                loComando = baseApp.execute_SP("EXECUTE TS.dbo.Consulta_Datos_Android ?, ?, ?");

                try {

                    loComando.setInt(1, nUser);
                    loComando.setInt(2, nContract);
                    loComando.setInt(3, nSheet);
                    boolean isResult = loComando.execute();

                    do {
                        if (isResult) {


                            // With total_hojas 0 the screen is finished, but the loop still runs
                            // to the end; every later block also requires resultCount > 0, so no
                            // sheet data is read.
                            if (countResults == 0) {
                                ResultSet Datos = loComando.getResultSet();

                                while (Datos.next()) {
                                    resultCount = Datos.getInt("total_hojas");

                                    if (resultCount == 0) {
                                        finish();
                                        baseApp.showToast("Esta Hoja de Instrucción no existe o no tienes permmisos, inténtalo de nuevo.");
                                    }
                                }
                                Datos.close();
                            }

                            //Informacion de la Hoja de Instruccion
                            if (countResults == 8 && resultCount > 0) {
                                // Each row overwrites all header fields, so if several rows come
                                // back the last one is shown; nSheet is also replaced by the row's
                                // own number, which the operator and image rows below are tagged
                                // with.
                                ResultSet Datos = loComando.getResultSet();

                                while (Datos.next()) {
                                    nSheet = Datos.getInt("hoja");
                                    key = Datos.getString("clave");
                                    description = Datos.getString("descripcion").trim();
                                    client_name = Datos.getString("nombre_cliente").trim();
                                    number_part = Datos.getString("numero_parte").trim();
                                    contract = Datos.getInt("contrato");
                                    name_register = Datos.getString("nombre_registra");
                                    date_register = Datos.getString("fecha_registro");
                                    shared = Datos.getBoolean("compartida");
                                    require_calibrate = Datos.getBoolean("requiere_calibracion");
                                    pieces = Datos.getInt("piezas");
                                    equipment_tools = Datos.getString("equipo_herramienta");
                                    equipment_security = Datos.getString("equipo_seguridad");
                                    instructions = Datos.getString("instrucciones");
                                    authorized_by = Datos.getString("informacion_autorizacion");

                                }
                                Datos.close();
                            }

                            //Operadores para la Hoja de Instruccion
                            if (countResults == 9 && resultCount > 0) {
                                OperatorsSheets operatorsSheets;
                                ResultSet Datos = loComando.getResultSet();
                                // Clearing first keeps a repeated load from appending a second
                                // copy of the operators.
                                if (operatorsList != null) {
                                    operatorsList.clear();
                                }

                                while (Datos.next()) {
                                    operatorsSheets = new OperatorsSheets();
                                    operatorsSheets.setHoja(nSheet);
                                    operatorsSheets.setNombre_operador(Datos.getString("nombre_operador"));
                                    operatorsSheets.setCapacitado(Datos.getBoolean("capacitado"));
                                    operatorsSheets.setSupervisor_capacito(Datos.getInt("supervisor_capacito"));
                                    operatorsSheets.setNombre_supervisor_capacito(Datos.getString("nombre_supervisor_capacito"));
                                    operatorsSheets.setFecha_capacitacion(Datos.getString("fecha_capacitacion"));

                                    operatorsList.add(operatorsSheets);
                                    baseApp.showLog(Datos.getString("nombre_operador") + " operador cargado");
                                }
                                Datos.close();
                            }

                            //Fotos para la Hoja de Instrucción
                            if (countResults == 10 && resultCount > 0) {
                                ImagesSheets imagesSheets;
                                ResultSet Datos = loComando.getResultSet();
                                // imagesList order becomes the page and thumbnail order; each
                                // row's ubicacion_URL is what zoomBigImage loads, and its
                                // instrucciones is the text onPageSelected shows.
                                if (imagesList != null) {
                                    imagesList.clear();
                                }

                                while (Datos.next()) {
                                    imagesSheets = new ImagesSheets();
                                    imagesSheets.setHoja(nSheet);
                                    imagesSheets.setDetalle(0);
                                    imagesSheets.setUbicacion_URL(Datos.getString("ubicacion_URL"));
                                    imagesSheets.setInstrucciones(Datos.getString("instrucciones"));
                                    imagesSheets.setImagen_descargada(true);
                                    imagesList.add(imagesSheets);
                                    baseApp.showLog("Una imagen cargada");
                                }
                                Datos.close();

                            }

                        } else {
                            // Under JDBC, execute or getMoreResults returning false together with
                            // an update count of -1 means no results remain, which is the loop's
                            // only exit.
                            if (loComando.getUpdateCount() == -1) {
                                break;
                            }
                            baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                        }
                        // Both result sets and update counts advance the index, so the numbering
                        // above counts every result the procedure produces.
                        countResults++;
                        isResult = loComando.getMoreResults();
                    } while (true);


                } catch (Exception ex) {
                    baseApp.showToast("Error al buscar la información de una Hoja de Instrucción : " + ex);
                    baseApp.showAlert("Error", "Reporta el error: " + ex);
                }

                // Hides the loader once the statement is done; the post below repeats the check.
                runOnUiThread(() -> {
                    if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                        barLoading.dismiss();
                        layoutLoading.setVisibility(View.GONE);
                        layoutSheet.setVisibility(View.VISIBLE);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            baseApp.showToast("Ocurrió el error inesperado" + e);
        }
        baseApp.close_SP(loComando);
        // Runs whether the query succeeded, failed or had no connection. When nothing was loaded
        // and the connection check still passes, initRecyclerViewImages finds imagesList empty and
        // closes the screen.
        runOnUiThread(() -> {
            if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                barLoading.dismiss();
                layoutLoading.setVisibility(View.GONE);
                layoutSheet.setVisibility(View.VISIBLE);
            }

            setInfo();
            initRecyclerViewImages();
        });
    }

    /**
     * Runs on the main thread, posted by backgroundProcessOffline, and reads through the
     * activity's Realm instance. listOperators and listImages stay tied to that instance until
     * onDestroy closes it; assigning listImages also switches the pager, border and zoom code to
     * the Realm source.
     */
    public void loadInstructionSheetOffline() {
        try {
            baseApp.showLog("Descargando información de la Hoja de Instrucción de forma offline...");

            // Only the first row with this hoja is used.
            RealmResults<Sheets> SheetsRows = realm.where(Sheets.class).equalTo("hoja", nSheet).findAll();
            if (SheetsRows.size() > 0) { //Si hay resultados hace esto
                key = SheetsRows.get(0).getClave();
                description = SheetsRows.get(0).getDescripcion().trim();
                client_name = SheetsRows.get(0).getNombre_cliente().trim();
                number_part = SheetsRows.get(0).getNumero_parte().trim();
                name_part = SheetsRows.get(0).getNombre_parte();
                contract = SheetsRows.get(0).getContrato();
                name_register = SheetsRows.get(0).getNombre_registra();
                date_register = SheetsRows.get(0).getFecha_registro();
                shared = SheetsRows.get(0).isCompartida();
                require_calibrate = SheetsRows.get(0).isRequiere_calibracion();
                pieces = SheetsRows.get(0).getPiezas();
                equipment_tools = SheetsRows.get(0).getEquipo_herramientas();
                equipment_security = SheetsRows.get(0).getEquipo_seguridad();
                instructions = SheetsRows.get(0).getInstrucciones();
                authorized_by = SheetsRows.get(0).getInformacion_autorizacion();

                listOperators = realm.where(OperatorsSheets.class).equalTo("hoja", nSheet).findAll();
                listImages = realm.where(ImagesSheets.class).equalTo("hoja", nSheet).findAll();


                setInfo();
                initRecyclerViewImages();
            } else {
                // No local copy of the sheet means nothing to draw, so the screen closes.
                finish();
                baseApp.showToast("Esta parte no tiene Hoja de Instrucción, inténtalo de nuevo.");
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al cargar una Hoja de Instrucción de forma Offline: " + ex);
        }
    }

    /**
     * Runs on the worker thread from backgroundProcess, with nPart and nUser as the two
     * parameters. Index 0 carries the count of sheets available for the part; index 1 carries the
     * sheet rows, and the last row's hoja becomes nSheet before a new instance is started for it.
     */
    public void checkSheetsPartOnline() {
        baseApp.showLog("Consulta Partes de Hoja de Instrucción de forma online...");

        int countResults = 0; //El resultado que viene del SP
        int resultCount = 0;
        PreparedStatement loComando = null;
        ConnectionClass connectionClass = new ConnectionClass(getApplicationContext());
        try (Connection con = connectionClass.ConnectionMDS()) {

            if (con != null) {

                loComando = baseApp.execute_SP("EXECUTE TS.dbo.Trae_Hojas_Parte_Android ?, ?");

                try {

                    loComando.setInt(1, nPart);
                    loComando.setInt(2, nUser);
                    boolean isResult = loComando.execute();

                    // The list showBottomSheets uses online is emptied before any result is read.
                    if (sheetsList != null) {
                        sheetsList.clear();
                    }
                    do {
                        if (isResult) {

                            if (countResults == 0) {
                                ResultSet Datos = loComando.getResultSet();

                                while (Datos.next()) {
                                    resultCount = Datos.getInt("total");

                                    // A count of 0 finishes the screen; the index 1 block needs
                                    // resultCount > 0, so no redirect follows.
                                    if (resultCount == 0) {
                                        finish();
                                        baseApp.showToast("Esta parte no tiene ninguna Hoja de Instrucción activa o disponibles para ti.");
                                    }
                                }
                                Datos.close();
                            }

                            //Obtener el número de Hoja de Instrucción
                            if (countResults == 1 && resultCount > 0) {
                                ResultSet Datos = loComando.getResultSet();

                                while (Datos.next()) {
                                    // If rows for sheets 21 and 34 arrive in that order, nSheet
                                    // ends as 34, the sheet opened next.
                                    nSheet = Datos.getInt("hoja");
                                }
                                Datos.close();
                                // finish() and the start of a new screen are posted from inside the
                                // result loop; this instance loads no sheet of its own.
                                runOnUiThread(() -> {
                                    finish();
                                    functionsapp.goSheetInstructionsActivity(nContract, nSheet);
                                });
                            }


                        } else {
                            if (loComando.getUpdateCount() == -1) {
                                break;
                            }
                            baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                        }
                        countResults++;
                        isResult = loComando.getMoreResults();
                    } while (true);


                } catch (Exception ex) {
                    baseApp.showToast("Error al buscar la información de una Hoja de Instrucción");
                    baseApp.showAlert("Error", "Reporta el error: " + ex);
                }

                runOnUiThread(() -> {
                    if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                        barLoading.dismiss();
                        layoutLoading.setVisibility(View.GONE);
                        layoutSheet.setVisibility(View.VISIBLE);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            baseApp.showToast("Ocurrió el error inesperado" + e);
        }
        baseApp.close_SP(loComando);

        // Makes sure the loader is gone even when the connection failed before the inner post was
        // reached.
        runOnUiThread(() -> {
            if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                barLoading.dismiss();
                layoutLoading.setVisibility(View.GONE);
                layoutSheet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Copies the header fields into the views and builds the operators list; it must run after one
     * of the loads has filled those fields.
     */
    public void setInfo() {
        try {
            String requireCalibrate = "";
            // The flag is shown as Sí when true and No when false.
            if (require_calibrate) {
                requireCalibrate = "Sí";
            } else if (!require_calibrate){
                requireCalibrate = "No";
            } else {
                requireCalibrate = "??";
            }
            //OBJETOS GENERALES
            txtViewInfoArticle.setText("Clave" + "\n" + key);
            txtViewClient.setText("Cliente: " + client_name);


            // A shared sheet applies to any part of the client, so the client name stands in for a
            // single part number.
            if (shared) {
                txtViewNumberPart.setText("No. de Parte: " + "Para cualquier número de " + client_name);
            } else {
                txtViewNumberPart.setText("No. de Parte: " + number_part);
            }

            txtViewNamePart.setText("Descripción: " + description);
            txtViewInstructions.setText(instructions);

            txtViewAuthorizedBy.setText(authorized_by);
            txtViewElaboratedBy.setText(name_register);
            // date_register is parsed by convertDate, then formatted again without its time part
            // by convertDateStringWOTime.
            txtViewDateElaboration.setText(baseApp.convertDateStringWOTime(baseApp.convertDate(date_register)));
            txtViewEquipmentTools.setText(equipment_tools);
            txtViewEquipmentSecurity.setText(equipment_security);
            txtViewPieces.setText("No. de piezas por revisión: " + pieces);
            txtViewRequireCalibration.setText("Se requiere calibración: " + requireCalibrate);

            GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
            recyclerOperators.setLayoutManager(mGridLayoutManagerDetails);
            recyclerOperators.setItemAnimator(new DefaultItemAnimator());

            AdapterOperators adapterOperators;
            // Chosen by the connection check now, not by which load ran: operatorsList is filled
            // by the online load and listOperators by the offline one.
            if (functionsapp.isOnlineConnection()) {
                adapterOperators = new AdapterOperators(this, operatorsList);
            } else {
                adapterOperators = new AdapterOperators(this, listOperators);
            }
            recyclerOperators.setAdapter(adapterOperators);
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al actualizar la información, repórtalo: " + ex);
        }
    }

    /**
     * Null is shown as empty text, so the explanation of the previous page never stays under a
     * page that has none.
     */
    public void setExplicationPart(String text) {
        try {
            if (text != null) {
                txtViewExplication.setText(text);
            } else {
                txtViewExplication.setText("");
            }

        } catch (Exception e) {
            baseApp.showToast("Ocurrió un error al mostrar la explicación de la parte.");
        }

    }

    /**
     * The thumbnail strip and the pager are built on the same list, so a position means the same
     * image in both; onPageSelected, borderImage, changeBigImage and zoomBigImage all rely on
     * that. A sheet without images closes the screen.
     */
    private void initRecyclerViewImages() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView = findViewById(R.id.recyclerCarouselPhotos);
            recyclerView.setLayoutManager(layoutManager);
            // As in setInfo, the branch follows the current connection check; imagesList belongs
            // to the online load and listImages to the offline one.
            if (functionsapp.isOnlineConnection()) {
                if (imagesList.size() > 0) {
                    adapterImages = new AdapterImages(this, imagesList);
                    adapterViewPager = new AdapterViewPager(this, imagesList);
                } else {
                    baseApp.showToast("Esta Hoja de Instrucción no tiene imagenes cargadas.");
                    finish();
                }
            } else {
                if (listImages.size() > 0) {
                    adapterImages = new AdapterImages(this, listImages);
                    adapterViewPager = new AdapterViewPager(this, listImages);
                } else {
                    baseApp.showToast("Esta Hoja de Instrucción no tiene imagenes cargadas.");
                    finish();
                }
            }
            recyclerView.setAdapter(adapterImages);
            viewPager.setAdapter(adapterViewPager);

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al iniciar las imágenes: " + ex);
        }
    }

    /**
     * Clears the highlight on every bound thumbnail so that only the one chosen by borderImage
     * keeps a border.
     */
    public void deleteBordersImages() {
        try {
            AdapterImages.ViewHolder holder;
            ImageView imgBorder;
            int sizeElements;
            // The count follows the same null test on listImages that selects the image list
            // elsewhere.
            if (listImages == null) {
                sizeElements = imagesList.size();
            } else {
                sizeElements = listImages.size();
            }
            for (int i = 0; i < sizeElements; i++) {
                // getViewByPosition is called for every index. An item that was never bound has no
                // holder and is skipped.
                holder = ((AdapterImages) recyclerView.getAdapter()).getViewByPosition(i);
                if (holder != null) {
                    imgBorder = holder.itemView.findViewById(R.id.image_view);
                    // Removing the background drops the border drawable that borderImage sets.
                    imgBorder.setBackground(null);
                }
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al borrar los bordes de las imágenes: " + ex);
        }
    }

    /**
     * Clears every border first, then gives the thumbnail at position the border drawable and a
     * single 1300 ms flash. When that thumbnail has no bound holder, nothing is highlighted.
     */
    public void borderImage(int position) {
        try {
            deleteBordersImages();
            AdapterImages.ViewHolder holder = ((AdapterImages) recyclerView.getAdapter()).getViewByPosition(position);
            if (holder != null) {
                ImageView imgBorder = holder.itemView.findViewById(R.id.image_view);
                imgBorder.setBackground(getResources().getDrawable(R.drawable.border_image, null));
                YoYo.with(Techniques.Flash).duration(1300).repeat(0).playOn(imgBorder);
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error : " + ex);
        }
    }

    /**
     * Setting the current item makes the pager call onPageSelected when the page actually changes,
     * which updates the explanation, the border and the strip scroll; picking the page already
     * shown only replays the fade.
     */
    public void changeBigImage(int position) {
        viewPager.setCurrentItem(position);
        YoYo.with(Techniques.FadeIn).duration(1300).repeat(0).playOn(findViewById(R.id.view_pager));
    }

    /**
     * Opens a dialog with the image at position. Online data is loaded from its URL, offline data
     * from its local file, with the no_image drawable when that file is absent.
     */
    public void zoomBigImage(int position) {
        try {
            alert = new AlertDialog.Builder(this).create();
            popupDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_zoom_image, null);
            imgZoom = popupDialogView.findViewById(R.id.imgZoom);

            if (listImages == null) {
                String imgURL = imagesList.get(position).getUbicacion_URL();
                Glide.with(this).load(imgURL).into(imgZoom);
            } else {
                String pathFile = listImages.get(position).getUbicacion_local();
                if (baseApp.verifyFileExist(pathFile)) {
                    Glide.with(this).load(new File(pathFile)).into(imgZoom);
                } else {
                    //Si no encuentra la imagen pone un "Sin imagen"
                    imgZoom.setImageResource(R.drawable.no_image);
                }
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al hacer Zoom a la imagen, inténtalo de nuevo");
            Log.e("Error", "Error al mostrar la imagen con Zoom, errro: " + ex);
        }

        // The dialog is shown after the try block, so it opens even if loading the image threw;
        // the image view is then left as inflated.
        alert.setView(popupDialogView);
        alert.show();

    }

    /**
     * Runs on a worker thread through backgroundProcess. Sends sheet, supervisor, operator number
     * and password to the stored procedure and shows each returned respuesta in an alert; only the
     * exact success text also marks the operator as trained in Realm.
     */
    public void confirmCapacitation() {
        PreparedStatement loComando = null;
        // The confirmation runs on its own thread, which updates Realm through its own instance.
        try (Realm realm = Realm.getDefaultInstance()) {
            loComando = baseApp.execute_SP("EXECUTE TS.dbo.Confirma_Capacitacion_HI ?, ?, ?, ?");
            // execute_SP can hand back null; that is only logged and nothing is sent.
            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Confirma_Capacitacion_HI");
            } else {
                try {
                    loComando.setInt(1, nSheet); //No. de hoja
                    loComando.setInt(2, nUser); //Supervisor
                    // Integer.valueOf throws NumberFormatException for input such as "12a" or an
                    // empty field; the catch below reports it and the procedure is not run.
                    loComando.setInt(3, Integer.valueOf(userCapacitation)); //Operador a capacitar
                    loComando.setString(4, passwordCapacitation);

                    ResultSet Datos = loComando.executeQuery();
                    while (Datos.next()) {
                        if (!Datos.getString("respuesta").equals("")) {
                            baseApp.showAlert("Capacitación de Hoja de Instrucción", Datos.getString("respuesta"));
                            if (Datos.getString("respuesta").equals("Capacitación confirmada con éxito")) {
                                // Example: with operator input "1045" on sheet 7, every stored
                                // OperatorsSheets row with hoja 7 and operador 1045 gets
                                // capacitado true, this supervisor as trainer, the stored name and
                                // the current date, each row in its own transaction.
                                RealmResults<OperatorsSheets> operators = realm.where(OperatorsSheets.class).equalTo("hoja", nSheet).equalTo("operador", Integer.valueOf(userCapacitation)).findAll();
                                if (operators.size() > 0) {
                                    for (OperatorsSheets operatorsSheets :  operators) {
                                        realm.beginTransaction();
                                        operatorsSheets.setCapacitado(true);
                                        operatorsSheets.setSupervisor_capacito(nUser);
                                        operatorsSheets.setNombre_supervisor_capacito(spClass.strGetSP("name"));
                                        operatorsSheets.setFecha_capacitacion(baseApp.getCurrentDateFormated());
                                        realm.commitTransaction();
                                    }
                                }

                            }
                        } else {
                            baseApp.showAlert("Error", "Ocurrió un error, inténtalo de nuevo");
                        }


                        // View calls must run on the main thread, so the inputs are cleared
                        // through runOnUiThread; this happens once per returned row.
                        runOnUiThread(() -> {
                            editTxtUser.setText("");
                            editTxtPassword.setText("");
                        });

                    }
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Confirma_Capacitacion_HI, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                    baseApp.showAlert("Error", "Ocurrió el error: " + ex);
                }
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
        baseApp.close_SP(loComando);
    }

    //Parte de los hilos para consultas y descargas
    public void backgroundProcess(final String process, String typeLoad) {
        //Asigna el msj a la barLoad
        switch (typeLoad) {
            // typeLoad picks the indicator: "bar" shows a modal progress dialog, "layout" swaps
            // layoutLoading in for the sheet, "progress" shows nothing, and any other value
            // returns before any work is scheduled.
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show();
                break;
            case "progress":
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
                layoutSheet.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        // About 1000 ms later the work runs on its own thread, so the JDBC calls do not block the
        // UI; the views are updated on the main thread. The delay lets the loading view appear first.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                () -> new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(() -> {
                                YoYo.with(Techniques.Flash).duration(1000).repeat(0).playOn(findViewById(R.id.txtViewSearching));
                            });

                            // The server reachability check comes first, then the device's online
                            // state. For the sheet load either failure closes the screen, since
                            // there would be nothing to show; for the other processes an error
                            // dialog appears and the screen stays.
                            if (!baseApp.verifyServerConnection()) {
                                if (process.equals("loadInstructionSheetOnline")) {
                                    baseApp.showToast("Ocurrió un error de conexión a Internet.");
                                    finish();
                                } else {
                                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                                }
                            } else if (baseApp.isOnline(SheetInstructionsActivity.this)) {
                                switch (process) {
                                    case "loadInstructionSheetOnline":
                                        loadInstructionSheetOnline();
                                        break;
                                    case "checkSheetsPartOnline":
                                        checkSheetsPartOnline();
                                        break;
                                    case "confirmCapacitation":
                                        confirmCapacitation();
                                        break;
                                    // An unknown process name returns from run before the final
                                    // post, so the loading indicator stays up.
                                    default:
                                        return;
                                }
                            } else {
                                if (process.equals("loadInstructionSheetOnline")) {
                                    baseApp.showToast("Ocurrió un error de conexión a Internet.");
                                    finish();
                                } else {
                                    baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                                }
                            }
                        } catch (Exception ex) {
                            baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
                        }
                        // Hides the indicator after any outcome; the called methods may already
                        // have done so, and the visibility test makes the repeat harmless.
                        runOnUiThread(() -> {
                            if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                                barLoading.dismiss();
                                layoutLoading.setVisibility(View.GONE);
                                layoutSheet.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }).start(), 1000);
    }

    /**
     * Same indicator handling as backgroundProcess, but the Runnable runs on the main thread after
     * about 1000 ms instead of starting a thread, so Realm is read through the activity's instance
     * and views are touched directly.
     */
    public void backgroundProcessOffline(final String process, String typeLoad) {
        //Asigna el msj a la barLoad
        switch (typeLoad) {
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show();
                break;
            case "progress":
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
                layoutSheet.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        try {
                            YoYo.with(Techniques.Flash).duration(1000).repeat(0).playOn(findViewById(R.id.txtViewSearching));

                            switch (process) {
                                case "loadInstructionSheetOffline":
                                    loadInstructionSheetOffline();
                                    break;
                                // As in backgroundProcess, any name other than
                                // loadInstructionSheetOffline returns before the indicator is
                                // hidden.
                                default:
                                    return;
                            }
                        } catch (Exception ex) {
                            baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
                        }
                        if (barLoading.isShowing() || layoutLoading.getVisibility() == View.VISIBLE) {
                            barLoading.dismiss();
                            layoutLoading.setVisibility(View.GONE);
                            layoutSheet.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Closing the main-thread Realm invalidates listOperators, listImages and any other
        // results read through it, so nothing may touch them after this point.
        realm.close();
        super.onDestroy();
    }
}
