/*
 * Shows one part's instruction sheet: header data, the operators listed for it, and a carousel of
 * thumbnails tied to a pager of large images, each with its own explanation text. onCreate reads
 * the part number from the intent and picks a path. Online, a stored procedure is read on a worker
 * thread. Offline, the local Realm store is read on the main thread. Both loads start one second
 * later, behind a loading layout, and fill the shared fields, after which setInfo and
 * initRecyclerViewImages bind them to views. The pager listener, deleteBordersImages and
 * zoomBigImage pick their list by whether listImages was set (offline load) or left null (online
 * lists).
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.chrisbanes.photoview.PhotoView;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.adapters.AdapterImages;
import com.zallalio.hojasinstruccionts.adapters.AdapterOperators;
import com.zallalio.hojasinstruccionts.adapters.AdapterViewPager;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.ConnectionClass;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Sheets;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class VisualHelpsActivity extends AppCompatActivity {
    RecyclerView recyclerView, recyclerOperators;
    PhotoView imgBigPhoto;
    ViewPager viewPager;
    LinearLayout layoutInfo, layoutInfoHide, layoutLoading;
    ProgressDialog barLoading;
    TextView txtViewClient, txtViewNumberPart, txtViewNamePart, txtViewInstructions, txtViewExplication, txtViewInfoArticle, txtViewElaboratedBy,
            txtViewDateElaboration, txtViewEquipmentTools, txtViewEquipmentSecurity, txtViewPieces, txtViewRequireCalibration;
    RelativeLayout layoutsheet;
    ImageView iBtnFlip;
    /**
     * These helpers are built with this activity while it is being constructed, before onCreate
     * runs.
     */
    SPClass spClass = new SPClass(this);
    BaseApp baseApp = new BaseApp(this);
    AdapterViewPager adapterViewPager;
    AdapterImages adapterImages;
    FunctionsApp functionsapp = new FunctionsApp(this);
    /**
     * Filled only by loadInstructionsheetOnline; the adapters use these lists when the device is
     * online.
     */
    ArrayList<OperatorsSheets> operatorsList = new ArrayList<>();
    ArrayList<ImagesSheets> imagesList = new ArrayList<>();

    /**
     * Filled only by loadInstructionsheetOffline. listImages stays null after an online load, and
     * the pager listener, deleteBordersImages and zoomBigImage use that to choose between the two
     * lists.
     */
    RealmResults<OperatorsSheets> listOperators;
    RealmResults<ImagesSheets> listImages;
    private View popupDialogView;
    AlertDialog alert;
    /**
     * Opened in loadInstructionsheetOffline and closed in onDestroy. It stays open while the
     * activity lives because listOperators and listImages are Realm results handed to the
     * adapters.
     */
    private Realm realm;
    private String info_article = "CLAVE \n" + "MJC15XX";

    /**
     * Part number from the intent extras; 0 means no part was chosen, and onCreate finishes on it.
     */
    int nPart = 0;
    String instructions, client_name, number_part, name_part, name_register, date_register,
            equipment_tools, equipment_security;
    ImageView imgZoom;
    /**
     * sheet is the sheet id. Offline it comes from getLastSheetPart before loading; online it is
     * set from the header row on the worker thread. It is the key for the Realm queries and is
     * copied into each operator and image built online.
     */
    int sheet, contract, pieces;
    int nUser;
    /**
     * Displayed by setInfo as "Sí" or "No".
     */
    boolean require_calibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_instructions);
        getSupportActionBar().hide();

        imgBigPhoto = findViewById(R.id.imgBigPhoto);
        viewPager=findViewById(R.id.view_pager);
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
        recyclerOperators = findViewById(R.id.recyclerOperators);
        
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutsheet = findViewById(R.id.layoutSheet);
        layoutInfo = findViewById(R.id.layoutInfo);
        layoutInfoHide = findViewById(R.id.layoutInfoHide);
        iBtnFlip = findViewById(R.id.iBtnFlip);
        
        // Start with the sheet visible; backgroundProcess and backgroundProcessOffline swap to the
        // loading layout until the load ends.
        layoutLoading.setVisibility(View.GONE);
        layoutsheet.setVisibility(View.VISIBLE);
        // User number read through SPClass under the key "user". It is used only by the offline
        // authorization check below.
        nUser = spClass.intGetSP("user");
        
        barLoading = new ProgressDialog(this);
        // Keeps the explanation text, the thumbnail border and the carousel scroll in step with
        // the page the user lands on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Indexes the list that was loaded: the Realm results after an offline load, else
                // the online list, whatever the connection mode is now.
                if (listImages == null) {
                    setExplicationPart(imagesList.get(position).getInstrucciones());
                }else {
                    setExplicationPart(listImages.get(position).getInstrucciones());
                }
                // recyclerView is only looked up in initRecyclerViewImages. That method also gives
                // the pager its adapter, so pages can only be selected after it has run.
                borderImage(position);
                recyclerView.getLayoutManager().scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });

        //Validamos el bundle con los datos
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is missing, so a missing extra and an explicit 0 both
            // finish. finish() only asks for the activity to close; the rest of onCreate still
            // runs.
            nPart = getIntent().getExtras().getInt("nPart");
            if (nPart == 0) {
                finish();
                baseApp.showToast("No se seleccionó correctamente la parte.");
                baseApp.showLog("No se seleccionó correctamente la parte");
            }
        }

        // Online, the sheet id, header, operators and images all come from the server in one
        // stored-procedure call, made on a worker thread.
        if (functionsapp.isOnlineConnection()) {
            backgroundProcess("loadInstructionsheetOnline", "layout");
        }else {
            // Offline, the sheet is found from local data first; 0 means this part has no stored
            // sheet.
            sheet = functionsapp.getLastSheetPart(nPart);
            if (sheet == 0) {
                baseApp.showToast("Esta parte no tiene Hoja de Instrucción, inténtalo de nuevo.");
                finish();
            } else {
                backgroundProcessOffline("loadInstructionsheetOffline", "layout");
            }
        }

        // This authorization check runs only in offline mode, against the sheet id found above and
        // the user read from SPClass.
        if (!functionsapp.isOnlineConnection()) {
            if (!functionsapp.isSheetOperatorAuthorized(sheet, nUser)) {
                finish();
                baseApp.showToast("No tienes autorización para ver esta Hoja de Instrucción");
            }else {
                baseApp.showLog("Si está autorizado");
            }
        }

        // The info panel starts visible with the clock icon; flipLayoutInfo swaps to the other
        // panel and icon.
        layoutInfo.setVisibility(View.VISIBLE);
        layoutInfoHide.setVisibility(View.GONE);
        iBtnFlip.setImageResource(R.drawable.icobig_clock);
        iBtnFlip.setOnClickListener(view -> {
            flipLayoutInfo();
        });
    }

    /**
     * Toggles which of the two info panels is visible and sets the button icon to match. Any
     * exception is reported in an alert rather than thrown.
     */
    public void flipLayoutInfo() {
        try {
            if (layoutInfo.getVisibility() == View.VISIBLE) {
                layoutInfo.setVisibility(View.GONE);
                layoutInfoHide.setVisibility(View.VISIBLE);
                iBtnFlip.setImageResource(R.drawable.icobig_digital);

            }else {
                layoutInfo.setVisibility(View.VISIBLE);
                layoutInfoHide.setVisibility(View.GONE);
                iBtnFlip.setImageResource(R.drawable.icobig_clock);
            }
        }catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió el error: " + ex);
        }
    }

    /**
     * Runs on the worker thread started by backgroundProcess. It walks the procedure's results in
     * order, with lnResultado counting them: 0 is a count in column "total", 1 the sheet header, 2
     * the operators and 3 the images. Results 1 to 3 are read only when that count is above zero.
     * Example: total 1 gives index 0 → loReultado 1, then the header, operators and image lists
     * are filled in turn.
     */
    public void loadInstructionsheetOnline() {
        baseApp.showLog("Descargando información de la Hoja de Instrucción de forma online...");
        PreparedStatement loComando = null;
        ConnectionClass connectionClass = new ConnectionClass(getApplicationContext());
        // try-with-resources closes the connection on every exit. A null connection skips the
        // query, but the statement close and the final UI update below still run.
        try (Connection connection = connectionClass.ConnectionMDS()) {
            boolean llResultado;
            ResultSet Datos_Fuertes1;
            String Query = "";

            if (connection != null) {
                // The part number is the procedure's only parameter, bound at index 1 below.
                Query="EXECUTE TS.dbo.Trae_Hoja_Instruccion ?";
                loComando = baseApp.execute_SP(Query);
                int lnResultado = 0;

                try {
                    loComando.setInt(1, nPart);
                    llResultado = loComando.execute();
                    // Holds the "total" of result 0. It stays 0 if that result has no rows, so
                    // results 1 to 3 are skipped.
                    int loReultado=0;
                    while (true) {
                        if (llResultado) {
                            // With several rows, each row is checked and loReultado ends with the
                            // last row's value.
                            if (lnResultado == 0) {
                                Datos_Fuertes1 = loComando.getResultSet();
                                //Recorro los resultados
                                while (Datos_Fuertes1.next()) {
                                    loReultado=Datos_Fuertes1.getInt("total");
                                    if (loReultado==0) {
                                        finish();
                                        baseApp.showToast("Esta parte no tiene Hoja de Instrucción, inténtalo de nuevo.");
                                    }
                                }
                                Datos_Fuertes1.close();
                            }
                            
                            // If the header result has more than one row, the fields end up
                            // holding the last row's values.
                            if (lnResultado == 1 && loReultado > 0) {
                                //Traigo la información de la hoja.
                                Datos_Fuertes1 = loComando.getResultSet();
                                //Recorro los resultados
                                while (Datos_Fuertes1.next()) {
                                    sheet = Datos_Fuertes1.getInt("hoja");
                                    client_name = Datos_Fuertes1.getString("nombre_cliente");
                                    number_part = Datos_Fuertes1.getString("numero_parte");
                                    name_part = Datos_Fuertes1.getString("nombre_parte");
                                    contract = Datos_Fuertes1.getInt("contrato");
                                    name_register = Datos_Fuertes1.getString("nombre_registra");
                                    date_register = Datos_Fuertes1.getString("fecha_registro");
                                    require_calibrate = Datos_Fuertes1.getBoolean("requiere_calibracion");
                                    pieces = Datos_Fuertes1.getInt("piezas");
                                    equipment_tools = Datos_Fuertes1.getString("equipo_herramienta");
                                    equipment_security = Datos_Fuertes1.getString("equipo_seguridad");
                                    instructions = Datos_Fuertes1.getString("instrucciones");
                                }

                                Datos_Fuertes1.close();
                            }

                            if (lnResultado == 2 && loReultado > 0) {
                                //Traigo la información de los operadores
                                Datos_Fuertes1 = loComando.getResultSet();
                                // Cleared before filling so that loading again replaces the
                                // operators instead of appending to them.
                                if (operatorsList != null) {
                                    operatorsList.clear();
                                }
                                //Recorro los resultados
                                while (Datos_Fuertes1.next()) {
                                    OperatorsSheets operatorssheets = new OperatorsSheets();
                                    // Operators and images get the sheet id read from result 1, so
                                    // result 1 must come before them.
                                    operatorssheets.setHoja(sheet);
                                    operatorssheets.setNombre_operador(Datos_Fuertes1.getString("nombre_operador"));
                                   operatorsList.add(operatorssheets);//Cargo a la lista los operadores.
                                    baseApp.showLog(Datos_Fuertes1.getString("nombre_operador") + " operador cargado");
                                }

                                Datos_Fuertes1.close();
                            }

                            if (lnResultado == 3 && loReultado > 0) {
                                //Traigo la información de las imagenes
                                Datos_Fuertes1 = loComando.getResultSet();
                                //Recorro los resultados
                                while (Datos_Fuertes1.next()) {
                                    // Each image row becomes an ImagesSheets object. Its
                                    // instructions feed setExplicationPart when the page is
                                    // selected, and its URL feeds the adapters and zoomBigImage.
                                    ImagesSheets imagessheets = new ImagesSheets();
                                    imagessheets.setHoja(sheet);
                                    imagessheets.setDetalle(0);
                                    imagessheets.setUbicacion_URL(Datos_Fuertes1.getString("ubicacion_URL"));
                                    imagessheets.setInstrucciones(Datos_Fuertes1.getString("instrucciones"));
                                    imagessheets.setImagen_descargada(true);//Marco que las Imagenes se descargaron correctamente.
                                    imagesList.add(imagessheets);//Cargo a la lista las imagenes.
                                    baseApp.showLog("Una imagen cargada");
                                }

                                Datos_Fuertes1.close();
                            }
                        } else {
                            // By the JDBC rule, a false result plus an update count of -1 means
                            // the results are exhausted. Any other update count still advances
                            // lnResultado, so a count returned before the result sets would shift
                            // every index above.
                            if (loComando.getUpdateCount() == -1) {
                                //no more results
                                break;
                            }
                            baseApp.showLog("Result {} is just a count: {}" +lnResultado + ", " + loComando.getUpdateCount());
                        }
                        lnResultado++;
                        llResultado = loComando.getMoreResults();
                    }
                }catch (Exception ex) {
                    baseApp.showToast("Error al buscar la información de una Hoja de Instrucción");
                    baseApp.showAlert("Error", "Reporta el error: " + ex );
                }

                // Views may only be touched on the main thread, so the loading layout is hidden
                // through runOnUiThread.
                runOnUiThread(() -> {
                    if (barLoading.isShowing() ||layoutLoading.getVisibility() == View.VISIBLE) {
                        barLoading.dismiss();
                        layoutLoading.setVisibility(View.GONE);
                        layoutsheet.setVisibility(View.VISIBLE);
                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
            baseApp.showToast("Ocurrió el error inesperado" + e);
        }
        // Called whether or not the query succeeded; loComando is still null if the connection
        // failed.
        baseApp.close_SP(loComando);

        // setInfo and initRecyclerViewImages touch views, so they are posted to the main thread.
        // They run even when the load failed, using whatever the fields hold.
        runOnUiThread(() -> {
            if (barLoading.isShowing() ||layoutLoading.getVisibility() == View.VISIBLE) {
                barLoading.dismiss();
                layoutLoading.setVisibility(View.GONE);
                layoutsheet.setVisibility(View.VISIBLE);
            }
            setInfo();
            initRecyclerViewImages();
        });
    }

    /**
     * Called on the main thread from the delayed handler in backgroundProcessOffline. Realm
     * instances are tied to the thread that opened them, so the results stay usable by the
     * adapters on that thread.
     */
    public void loadInstructionsheetOffline() {
        try {
            baseApp.showLog("Descargando información de la Hoja de Instrucción de forma offline...");
            realm = Realm.getDefaultInstance();

            // Only the first matching Sheets row is used; an empty result finishes the activity.
            RealmResults<Sheets> sheetsRows = realm.where(Sheets.class)
                    .equalTo("hoja", sheet).findAll();

            if (sheetsRows.size() > 0) {
                client_name= sheetsRows.get(0).getNombre_cliente();
                number_part = sheetsRows.get(0).getNumero_parte();
                name_part = sheetsRows.get(0).getNombre_parte();
                contract = sheetsRows.get(0).getContrato();
                name_register = sheetsRows.get(0).getNombre_registra();
                date_register = sheetsRows.get(0).getFecha_registro();
                require_calibrate = sheetsRows.get(0).isRequiere_calibracion();
                pieces = sheetsRows.get(0).getPiezas();
                equipment_tools = sheetsRows.get(0).getEquipo_herramientas();
                equipment_security = sheetsRows.get(0).getEquipo_seguridad();
                instructions = sheetsRows.get(0).getInstrucciones();
                
                // Operators and images are queried by the same sheet id as the header; listImages
                // becomes non-null here even when it holds no rows.
                listOperators = realm.where(OperatorsSheets.class)
                        .equalTo("hoja", sheet).findAll();
                
                listImages = realm.where(ImagesSheets.class)
                        .equalTo("hoja", sheet).findAll();
                // Bound directly because this already runs on the main thread.
                setInfo();
                initRecyclerViewImages();
            }else {
                finish();
                baseApp.showToast("Esta parte no tiene Hoja de Instrucción, inténtalo de nuevo.");
            }

        }catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al cargar una Hoja de Instrucción de forma Offline: " + ex);
        }
    }

    /**
     * Writes the loaded fields into the text views and builds the operators list. The operator
     * source is chosen by the connection state at the time of the call, not by which loader filled
     * the data.
     */
    public void setInfo() {
        try {
            String requireCalibrate = "";

            if (require_calibrate == true) {
                requireCalibrate = "Sí";
            }else if (require_calibrate == false) {
                requireCalibrate = "No";
            }else {
                requireCalibrate = "??";
            }

            txtViewClient.setText("Cliente: " + client_name);
            txtViewNumberPart.setText("No. de Parte: " + number_part);
            txtViewNamePart.setText("Descripción: " + name_part);
            txtViewInstructions.setText(instructions);
            txtViewInfoArticle.setText(info_article);
            txtViewElaboratedBy.setText(name_register);
            // The stored date string goes through two BaseApp helpers, convertDate and
            // convertDateStringWOTime, before display.
            txtViewDateElaboration.setText(baseApp.convertDateStringWOTime(baseApp.convertDate(date_register)));
            txtViewEquipmentTools.setText(equipment_tools);
            txtViewEquipmentSecurity.setText(equipment_security);
            txtViewPieces.setText("No. de piezas por revisión: " + pieces);
            txtViewRequireCalibration.setText("Se requiere calibración: " + requireCalibrate);
            
            // A one-column grid, so operators appear as a vertical list.
            GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
            recyclerOperators.setLayoutManager(mGridLayoutManagerDetails);
            recyclerOperators.setItemAnimator(new DefaultItemAnimator());
            AdapterOperators adapterOperators;
            if (functionsapp.isOnlineConnection()) {
                adapterOperators = new AdapterOperators(this, operatorsList);
            }else {
                adapterOperators = new AdapterOperators(this, listOperators);
            }
            recyclerOperators.setAdapter(adapterOperators);

        }catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al actualizar la información, repórtalo: " + ex);
        }
    }

    /**
     * A null explanation clears the text view instead of leaving the previous page's text.
     */
    public void setExplicationPart(String text) {
        try {
            if (text != null) {
                txtViewExplication.setText(text);
            }else {
                txtViewExplication.setText("");
            }

        }catch (Exception e) {
            baseApp.showToast("Ocurrió un error al mostrar la explicación de la parte.");
        }
    }

    /**
     * Binds the image list to both the thumbnail carousel and the pager. An empty list shows a
     * toast and finishes the activity. The source list is chosen by the current connection state,
     * as in setInfo.
     */
    private void initRecyclerViewImages() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            // The carousel is first looked up here, so recyclerView is null until this runs;
            // borderImage and the page listener depend on it.
            recyclerView = findViewById(R.id.recyclerCarouselPhotos);
            recyclerView.setLayoutManager(layoutManager);

            if (functionsapp.isOnlineConnection()) {
                if (imagesList.size() > 0) {
                    // Both adapters get the same list, so a thumbnail position and a pager page
                    // refer to the same image.
                    adapterImages = new AdapterImages(this, imagesList);
                    adapterViewPager = new AdapterViewPager(this,imagesList);
                }else {
                    baseApp.showToast("Esta Hoja de Instrucción no tiene imagenes cargadas.");
                    finish();
                }
            }else {
                if (listImages.size() > 0) {
                    adapterImages = new AdapterImages(this, listImages);
                    adapterViewPager = new AdapterViewPager(this, listImages);
                }else {
                    baseApp.showToast("Esta Hoja de Instrucción no tiene imagenes cargadas.");
                    finish();
                }
            }

            // Thumbnails are horizontal, from the layout manager built above.
            recyclerView.setAdapter(adapterImages);
            viewPager.setAdapter(adapterViewPager);
        }catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al iniciar las imágenes: " + ex);
        }
    }

    /**
     * Clears the highlight on every bound thumbnail before one is marked. The count comes from the
     * list that was loaded.
     */
    public void deleteBordersImages() {
        try {
            int sizeElements = 0;
            if (listImages == null) {
                sizeElements = imagesList.size();
            }else {
                sizeElements = listImages.size();
            }

            for (int i = 0; i < sizeElements; i++) {
                // Only positions whose holder getViewByPosition returns are cleared; a null holder
                // is skipped.
                AdapterImages.ViewHolder holder = ((AdapterImages)recyclerView.getAdapter()).getViewByPosition(i);
                if (holder != null) {
                    ImageView imgBorder = holder.itemView.findViewById(R.id.image_view);
                    // A null background removes the border drawable set by borderImage.
                    imgBorder.setBackground(null);
                }
            }
        }catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al borrar los bordes de las imágenes: " + ex);
        }
    }

    /**
     * Clears every border, then puts the border drawable on the thumbnail at this position and
     * flashes it once for 1300 ms. If that position has no holder, nothing is highlighted.
     */
    public void borderImage(int position) {
        try {
            deleteBordersImages();
            AdapterImages.ViewHolder holder = ((AdapterImages)recyclerView.getAdapter()).getViewByPosition(position);
            //get view in inside rv item

            if (holder != null) {
                ImageView imgBorder = holder.itemView.findViewById(R.id.image_view);
                // Resources.getDrawable with a null theme loads the drawable without theme
                // attributes.
                Drawable d = getResources().getDrawable(R.drawable.border_image, null);
                imgBorder.setBackground(d);

                YoYo.with(Techniques.Flash)
                        .duration(1300)
                        .repeat(0)
                        .playOn(imgBorder);
            }
        }catch (Exception ex) {
            baseApp.showToast("Ocurrió un error : " + ex);
        }
    }


    /**
     * Moves the pager to the given position and plays a 1300 ms fade-in on the pager view. The
     * page listener then updates the text and the border.
     */
    public void changeBigImage(int position) {
        viewPager.setCurrentItem(position);

        YoYo.with(Techniques.FadeIn)
                .duration(1300)
                .repeat(0)
                .playOn(findViewById(R.id.view_pager));
    }

    /**
     * Builds the zoom dialog and loads the image at this position from the list that was loaded.
     * The dialog is shown even if loading fails, as long as it was created.
     */
    public void zoomBigImage(int position) {
        try {

            alert = new AlertDialog.Builder(this).create();
            // Inflated with no parent because the dialog provides the container through setView.
            popupDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_zoom_image, null);
            imgZoom = popupDialogView.findViewById(R.id.imgZoom);

            // Same list choice as the page listener, so the position indexes the list that was
            // loaded.
            if (listImages == null) {
                Picasso.with(this)
                        .load(imagesList.get(position).getUbicacion_URL())
                        .fit()
                        .into(imgZoom);
            }else {
                Picasso.with(this)
                        .load(listImages.get(position).getUbicacion_URL())
                        .fit()
                        .into(imgZoom);
            }
        }catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al hacer Zoom a la imagen, inténtalo de nuevo");
            Log.e("Error", "Error al mostrar la imagen con Zoom, errro: " + ex);
        }
        // Runs outside the try, so the dialog is shown even when loading the picture threw.
        alert.setView(popupDialogView);
        alert.show();
    }
    /**
     * typeLoad picks the loading indicator: "bar" shows a modal progress dialog, "progress" shows
     * none, and "layout" hides the sheet behind the loading layout. Any other value returns at
     * once and starts no work. onCreate calls this with "loadInstructionsheetOnline" and "layout".
     */
    public void backgroundProcess(String process, String typeLoad) {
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
                layoutsheet.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        Handler handlerListPending = new Handler(Looper.getMainLooper());
        // The work starts 1000 ms later on its own thread, which lets the loading layout appear
        // first; the views are updated on the main thread.
        handlerListPending.postDelayed(() -> new Thread(() -> {
            try {

                // The worker thread cannot animate views, so the date flash is posted to the main
                // thread.
                runOnUiThread(() -> {
                    YoYo.with(Techniques.Flash)
                            .duration(1000)
                            .repeat(0)
                            .playOn(findViewById(R.id.txtViewDateElaboration));
                });

                switch (typeLoad) {
                    case "layout":
                        break;
                }

                // The load runs only when the BaseApp server check and the network check both
                // pass; otherwise an error dialog is shown and the indicator is cleared below.
                if (baseApp.verifyServerConnection()) {
                    if (BaseApp.isOnline(this)) {
                        switch (process) {
                            // Only "loadInstructionsheetOnline" is handled here.
                            case "loadInstructionsheetOnline": loadInstructionsheetOnline(); break;
                            default: return;
                        }
                    }else {
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }

                }else {
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);

                }


            }catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            // Restores the sheet view after the thread's work, whether it succeeded or not. It
            // only acts if the progress dialog or the loading layout is still showing.
            runOnUiThread(() -> {
                if (barLoading.isShowing() ||layoutLoading.getVisibility() == View.VISIBLE) {
                    barLoading.dismiss();
                    layoutLoading.setVisibility(View.GONE);
                    layoutsheet.setVisibility(View.VISIBLE);
                }
            });
        }).start(), 1000);
    }

    /**
     * Same indicator choice as backgroundProcess, but the delayed block runs on the main thread
     * itself with no worker thread. The Realm reads in loadInstructionsheetOffline happen on the
     * same thread that later uses the results.
     */
    public void backgroundProcessOffline(String process, String typeLoad) {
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
                layoutsheet.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        Handler handlerListPending = new Handler(Looper.getMainLooper());
        handlerListPending.postDelayed(() -> {
            try {

                // No runOnUiThread is needed here because the handler posts to the main looper.
                YoYo.with(Techniques.Flash)
                        .duration(1000)
                        .repeat(0)
                        .playOn(findViewById(R.id.txtViewDateElaboration));

                switch (process) {
                    // Only "loadInstructionsheetOffline" is handled here.
                    case "loadInstructionsheetOffline": loadInstructionsheetOffline(); break;
                    default: return;
                }

            }catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            // Runs right after the offline load on the same thread, so the loading layout is
            // hidden once the views are bound.
            if (barLoading.isShowing() ||layoutLoading.getVisibility() == View.VISIBLE) {
                barLoading.dismiss();
                layoutLoading.setVisibility(View.GONE);
                layoutsheet.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // realm is only set by the offline load, so it is null after an online load and nothing is
        // closed.
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }
}
