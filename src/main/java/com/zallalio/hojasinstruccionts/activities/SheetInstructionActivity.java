/*
 * Shows one instruction sheet: its header fields, the list of operators and an image carousel that
 * stays in step with a full-size pager and an explanation text. With a connection, a stored
 * procedure is run on a worker thread that starts 1000 ms after the loading layout is shown; its
 * result sets fill imagesList and operatorsList. Without one, Realm is queried on the main thread
 * after the same delay; this fills listOperators and listImages. Both paths end in setInfo and
 * initRecyclerViewImages. Whether listImages is null then tells the page listener, the border code
 * and the zoom dialog which image list to index.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * The adapters call back into changeBigImage, zoomBigImage and borderImage by position, so every
 * position used here must be an index into the same list the adapters were built from.
 */
public class SheetInstructionActivity extends AppCompatActivity {

    /**
     * These helpers are created as field initializers, with the activity as context, before
     * onCreate runs.
     */
    SPClass spClass = new SPClass ( SheetInstructionActivity.this );
    BaseApp baseApp = new BaseApp ( SheetInstructionActivity.this );
    FunctionsApp functionsapp = new FunctionsApp ( SheetInstructionActivity.this );
    AlertDialog alert;
    private Realm realm;
    /**
     * Only the online loader fills these two lists, while listOperators and listImages below are
     * assigned only by the offline loader and stay null otherwise.
     */
    ArrayList<OperatorsSheets> operatorsList = new ArrayList<> ();
    ArrayList<ImagesSheets> imagesList = new ArrayList<> ();
    private View popupDialogView;
    String client_name,number_part,name_part,name_register,date_register,equipment_tools,equipment_security,instructions;
    /**
     * This fixed text is written unchanged into txtViewInfoArticle by setInfo.
     */
    private String info_article = "CLAVE \nMJC15XX";
    boolean require_calibrate;
    /**
     * nSheet starts as the intent extra, and the online loader overwrites it with the "hoja"
     * column. nUser is the id that gets compared with operator ids.
     */
    int contract,pieces,nPart = 0,nUser,nSheet;
    RecyclerView recyclerView;
    RealmResults<OperatorsSheets> listOperators;
    RealmResults<ImagesSheets> listImages;
    PhotoView imgBigPhoto;
    ImageView imgZoom,iBtnFlip;
    ViewPager viewPager;
    TextView txtViewClient,txtViewNumberPart,txtViewNamePart,txtViewInstructions,txtViewExplication,txtViewInfoArticle,txtViewElaboratedBy,txtViewDateElaboration,
    txtViewEquipmentTools,txtViewEquipmentSecurity,txtViewPieces,txtViewRequireCalibration;
    RecyclerView recyclerOperators;
    LinearLayout layoutLoading,layoutInfo,layoutInfoHide;
    RelativeLayout layoutSheet;
    ProgressDialog barLoading;
    AdapterViewPager adapterViewPager;
    AdapterImages adapterImages;
    /**
     * Reset and then set by the online loader while it reads the operators result set; the offline
     * path does not use it.
     */
    boolean user_authorized_online = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_sheet_instructions );
        getSupportActionBar ().hide ();
        imgBigPhoto = findViewById ( R.id.imgBigPhoto );
        viewPager = findViewById ( R.id.view_pager );
        //initialize ui elements
        txtViewClient = findViewById ( R.id.txtViewClient );
        txtViewNumberPart = findViewById ( R.id.txtViewNumberPart );
        txtViewNamePart = findViewById ( R.id.txtViewNamePart );
        txtViewInstructions = findViewById ( R.id.txtViewInstructions );
        txtViewExplication = findViewById ( R.id.txtViewExplication );
        txtViewInfoArticle = findViewById ( R.id.txtViewInfoArticle );
        txtViewElaboratedBy = findViewById ( R.id.txtViewElaboratedBy );
        txtViewDateElaboration = findViewById ( R.id.txtViewDateElaboration );
        txtViewEquipmentTools = findViewById ( R.id.txtViewEquipmentTools );
        txtViewEquipmentSecurity = findViewById ( R.id.txtViewEquipmentSecurity );
        txtViewPieces = findViewById ( R.id.txtViewPieces );
        txtViewRequireCalibration = findViewById ( R.id.txtViewRequireCalibration );
        recyclerOperators = findViewById ( R.id.recyclerOperators );
        layoutLoading = findViewById ( R.id.layoutLoading );
        layoutSheet = findViewById ( R.id.layoutSheet );
        layoutInfo = findViewById ( R.id.layoutInfo );
        layoutInfoHide = findViewById ( R.id.layoutInfoHide );
        iBtnFlip = findViewById ( R.id.iBtnFlip );
        //Initialize loading bars
        layoutLoading.setVisibility ( View.GONE );
        layoutSheet.setVisibility ( View.VISIBLE );
        //get user's settings and args
        nUser = spClass.intGetSP ( "user" );
        // Only the offline branch treats a value of 0 as a missing sheet; the online branch sends
        // it to the server as it is.
        nSheet = getIntent ().getExtras ().getInt ( "nSheet" );
        //initialize loading modal
        barLoading = new ProgressDialog ( SheetInstructionActivity.this );
        //action of viewPager
        viewPager.addOnPageChangeListener ( new ViewPager.OnPageChangeListener ( ) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The page index is used against the same list the adapters were built from:
                // listImages after an offline load, else imagesList, whatever the connection mode
                // is now.
                if (listImages == null) {
                    setExplicationPart(imagesList.get(position).getInstrucciones());
                }else {
                    setExplicationPart(listImages.get(position).getInstrucciones());
                }
                // recyclerView is assigned only in initRecyclerViewImages, which also gives the
                // pager its adapter, so pages can be selected only after that field exists.
                borderImage(position);
                // Scrolling the carousel brings the highlighted thumbnail into view when the user
                // swipes the big image past the visible thumbnails.
                recyclerView.getLayoutManager().scrollToPosition(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        } );
        //load data online if is connected to the internet
        if(functionsapp.isOnlineConnection ()){
            // The work runs on a new thread 1000 ms after the loading layout is shown, so this
            // call returns before any data arrives.
            backgroundProcess("loadInstructionSheetOnline", "layout");
        }else {
            //verify if sheet exists
            if(nSheet == 0){
                baseApp.showToast( "No se pudo cargar la Hoja de Instrucción." );
                finish ();
            }else {
                // The offline load is also delayed by 1000 ms, but it runs on the main looper
                // rather than on a separate thread.
                backgroundProcessOffline("loadInstructionSheetOffline", "layout");
            }
        }
        //if user is not online validate if operator is authorized to see this sheet
        if(!functionsapp.isOnlineConnection()){
            if(!functionsapp.isSheetOperatorAuthorized(nSheet, nUser)){
                finish ();
                baseApp.showToast( "No tienes autorización para ver esta Hoja de Instrucción." );
            }else {
                baseApp.showLog ( "Si está autorizado" );
            }
        }
        //initialize flip logic
        layoutInfo.setVisibility ( View.VISIBLE );
        layoutInfoHide.setVisibility ( View.GONE );
        iBtnFlip.setImageResource ( R.drawable.icobig_clock );
        iBtnFlip.setOnClickListener ( view -> {
            flipLayoutInfo ();
        } );
    }

    //this method helps to flip/rotate the view
    public void flipLayoutInfo(){
        try {
            // Flip the main container view
            if (layoutInfo.getVisibility() == View.VISIBLE) {
                layoutInfo.setVisibility(View.GONE);
                layoutInfoHide.setVisibility(View.VISIBLE);
                iBtnFlip.setImageResource ( R.drawable.icobig_digital );
            } else {
                layoutInfo.setVisibility(View.VISIBLE);
                layoutInfoHide.setVisibility(View.GONE);
                iBtnFlip.setImageResource ( R.drawable.icobig_clock );
            }
        }catch (Exception ex){
            baseApp.showAlert ( "Error","Ocurrió el error: " + ex );
        }
    }

    /**
     * Runs on its own thread, started by backgroundProcess, so the database work does not block
     * the UI; the views are updated on the main thread.
     */
    public void loadInstructionSheetOnline(){
        baseApp.showLog ( "Descargando información de la Hoja de Instrucción de forma online..." );
        // countResults is the position of the current result in the procedure's output.
        // resultCount keeps the "total" from the first result set and decides whether the later
        // sets are read.
        int countResults = 0, resultCount = 0;
        PreparedStatement PP = null;
        // try-with-resources closes the connection at the end. A null connection skips every
        // query, but the final UI block still runs setInfo with whatever the fields hold.
        ConnectionClass connectionClass = new ConnectionClass ( getApplicationContext () );
        try (Connection con = connectionClass.ConnectionMDS ()) {
            if(con != null)
            {
                // The statement has one placeholder, which is bound to nSheet just below.
                PP = baseApp.execute_SP ( "EXECUTE TS.dbo.Trae_Hoja_Instruccion_Android ?" );
                try {
                    PP.setInt ( 1,nSheet );
                    // Per JDBC, execute returns true when the first result is a result set.
                    // getMoreResults then moves to each next result until an update count of -1
                    // marks the end.
                    boolean isResultSet = PP.execute();
                    // Loop through the available result sets.
                    while (true) {
                        // If the result is a resultset
                        if (isResultSet) {
                            // Count the resultset
                            // Verify if sheet exists
                            if (countResults == 0) {
                                ResultSet Datos = PP.getResultSet();
                                while (Datos.next()) {
                                    resultCount = Datos.getInt("total");
                                    if(resultCount==0){
                                        finish ();
                                        baseApp.showToast( "Esta Hoja de Instrucción no existe, inténtalo de nuevo." );
                                    }
                                }
                                Datos.close ();
                            }
                            // Index 1 holds the sheet's header row. If there are several rows,
                            // each one overwrites the fields, so the last row wins.
                            if (countResults == 1) {
                                if (resultCount > 0) {
                                    ResultSet Datos = PP.getResultSet ( );
                                    while (Datos.next ( )) {
                                        // The id returned by the server replaces the intent value
                                        // and is stamped on every operator and image built below.
                                        nSheet = Datos.getInt("hoja");
                                        client_name = Datos.getString("nombre_cliente");
                                        number_part = Datos.getString("numero_parte");
                                        name_part = Datos.getString("nombre_parte");
                                        contract = Datos.getInt("contrato");
                                        name_register = Datos.getString("nombre_registra");
                                        date_register = Datos.getString("fecha_registro");
                                        require_calibrate = Datos.getBoolean("requiere_calibracion");
                                        pieces = Datos.getInt("piezas");
                                        equipment_tools = Datos.getString("equipo_herramienta");
                                        equipment_security = Datos.getString("equipo_seguridad");
                                        instructions = Datos.getString("instrucciones");
                                    }
                                    Datos.close ( );
                                }
                            }
                            if (countResults == 2) {
                                if (resultCount > 0) {
                                    ResultSet Datos = PP.getResultSet ( );
                                    // Clearing the list and resetting the flag before scanning
                                    // keeps a repeated load from adding operators twice or
                                    // carrying over an earlier authorization.
                                    if (operatorsList != null) {
                                        operatorsList.clear ( );
                                    }
                                    user_authorized_online = false;
                                    while (Datos.next ( )) {
                                        OperatorsSheets operatorsSheets = new OperatorsSheets();
                                        operatorsSheets.setHoja(nSheet);
                                        operatorsSheets.setNombre_operador(Datos.getString("nombre_operador"));
                                        operatorsList.add(operatorsSheets);
                                        baseApp.showLog (Datos.getString("nombre_operador") + " operador cargado");
                                        // One matching row is enough. For example, with nUser 15
                                        // and rows for operators 7 and 15, the flag becomes true
                                        // on the second row and stays true.
                                        if (nUser == Datos.getInt( "operador" )) {
                                            user_authorized_online = true;
                                            baseApp.showLog ( "user: " + nUser + ", operador: " + Datos.getInt("operador") );
                                        }
                                    }
                                    // No operator row matched nUser, so the user is sent out of
                                    // the sheet.
                                    if (!user_authorized_online) {
                                        finish ();
                                        baseApp.showToast( "No tienes autorización para ver esta Hoja de Instrucción." );
                                    }
                                    Datos.close ( );
                                }
                            }
                            if (countResults == 3) {
                                if (resultCount > 0) {
                                    ResultSet Datos = PP.getResultSet ( );
                                    while (Datos.next ( )) {
                                        ImagesSheets imagesSheets = new ImagesSheets();
                                        imagesSheets.setHoja(nSheet);
                                        // Each image built from a server row gets detalle 0 and
                                        // imagen_descargada true, and its URL and caption come
                                        // straight from the row.
                                        imagesSheets.setDetalle(0);
                                        imagesSheets.setUbicacion_URL(Datos.getString("ubicacion_URL"));
                                        imagesSheets.setInstrucciones(Datos.getString("instrucciones"));
                                        imagesSheets.setImagen_descargada(true);
                                        imagesList.add(imagesSheets);
                                        baseApp.showLog ("Una imagen cargada");
                                    }
                                    Datos.close ( );
                                }
                            }
                        } else {
                            // Handles situations that doesn't return a resultset.
                            if (PP.getUpdateCount() == -1) {
                                break;
                            }
                            // Log the update count.
                            baseApp.showLog ( "Result {} is just a count: {}" + countResults + ", " + PP.getUpdateCount() );
                        }
                        // The counter also advances for plain update counts. An update count sent
                        // before the data sets would therefore shift every index checked above.
                        countResults++;
                        isResultSet = PP.getMoreResults();
                    }
                }catch (Exception ex){
                    baseApp.showToast( "Error al buscar la información de una Hoja de Instrucción" );
                    baseApp.showAlert ( "Error", "Reporta el error: " + ex );
                }
                //quit loading when data came from server
                runOnUiThread ( ( ) -> {
                    if (barLoading.isShowing () || layoutLoading.getVisibility ()==View.VISIBLE) {
                        barLoading.dismiss ( );
                        layoutLoading.setVisibility ( View.GONE );
                        layoutSheet.setVisibility ( View.VISIBLE );
                    }
                } );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            baseApp.showToast("Ocurrió el error inesperado" + e);
        }
        // This is reached after both success and failure. PP is still null here when no connection
        // was opened.
        baseApp.close_SP ( PP );
        // setInfo and initRecyclerViewImages touch views, so they are posted to the UI thread, and
        // they run even when the load failed or finish was already called.
        runOnUiThread ( ( ) -> {
            //quit loading when data came from server
            if (barLoading.isShowing () || layoutLoading.getVisibility ()==View.VISIBLE) {
                barLoading.dismiss ( );
                layoutLoading.setVisibility ( View.GONE );
                layoutSheet.setVisibility ( View.VISIBLE );
            }

            //load sheet information
            setInfo ();
            //initialize of Recycler images
            initRecyclerViewImages();
        } );
    }

    /**
     * Called on the main thread by backgroundProcessOffline. The Realm instance is kept in a field
     * and closed only in onDestroy, because the RealmResults it returns are live and the adapters
     * go on reading them.
     */
    public void loadInstructionSheetOffline(){
        try {
            baseApp.showLog ( "Descargando información de la Hoja de Instrucción de forma offline..." );
            //setup realm
            realm = Realm.getDefaultInstance ( );
            // All sheets with this id are fetched, but only the first row is read.
            RealmResults<Sheets> sheetsRows = realm.where ( Sheets.class ).equalTo ( "hoja",nSheet ).findAll ( );
            if (sheetsRows.size() > 0) {
                client_name = sheetsRows.get ( 0 ).getNombre_cliente ( );
                number_part = sheetsRows.get ( 0 ).getNumero_parte ( );
                name_part = sheetsRows.get ( 0 ).getNombre_parte ( );
                contract = sheetsRows.get ( 0 ).getContrato ( );
                name_register = sheetsRows.get ( 0 ).getNombre_registra ( );
                date_register = sheetsRows.get ( 0 ).getFecha_registro ( );
                require_calibrate = sheetsRows.get ( 0 ).isRequiere_calibracion ( );
                pieces = sheetsRows.get ( 0 ).getPiezas ( );
                equipment_tools = sheetsRows.get ( 0 ).getEquipo_herramientas ( );
                equipment_security = sheetsRows.get ( 0 ).getEquipo_seguridad ( );
                instructions = sheetsRows.get ( 0 ).getInstrucciones ( );
                //get information of operators and images
                listOperators = realm.where ( OperatorsSheets.class ).equalTo ( "hoja",nSheet ).findAll ( );
                listImages = realm.where ( ImagesSheets.class ).equalTo ( "hoja",nSheet ).findAll ( );
                //load sheet information
                setInfo ();
                //initialize of Recycler images
                initRecyclerViewImages();
            }else{
                // No local copy of the sheet exists, so the activity is closed with a toast.
                finish ();
                baseApp.showToast ("Esta parte no tiene Hoja de Instrucción, inténtalo de nuevo.");
            }
        }catch (Exception ex){
            baseApp.showToast ("Ocurrió un error al cargar una Hoja de Instrucción de forma Offline: " + ex);
        }
    }

    //loads information of the sheet to text views
    public void setInfo(){
        try {
            // The flag is shown to the user as "Sí" or "No".
            String requireCalibrate;
            if (require_calibrate) {
                requireCalibrate = "Sí";
            }else if(!require_calibrate){
                requireCalibrate = "No";
            }else{
                requireCalibrate = "??";
            }
            txtViewClient.setText ( "Cliente: " + client_name );
            txtViewNumberPart.setText ( "No. de Parte: " + number_part );
            txtViewNamePart.setText ( "Descripción: " + name_part );
            txtViewInstructions.setText ( instructions );
            txtViewInfoArticle.setText ( info_article );
            txtViewElaboratedBy.setText ( name_register );
            // The stored date goes through two baseApp conversions. An exception from either is
            // caught below and shown as an alert, and the remaining fields are then left unset.
            txtViewDateElaboration.setText ( baseApp.convertDateStringWOTime ( baseApp.convertDate(date_register) ) );
            txtViewEquipmentTools.setText ( equipment_tools );
            txtViewEquipmentSecurity.setText ( equipment_security );
            txtViewPieces.setText ( "No. de piezas por revisión: " + pieces );
            txtViewRequireCalibration.setText ( "Se requiere calibración: " + requireCalibrate );
            //setup adapter details of the sheet
            GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager ( this,1 );
            recyclerOperators.setLayoutManager ( mGridLayoutManagerDetails );
            recyclerOperators.setItemAnimator ( new DefaultItemAnimator ( ) );
            AdapterOperators adapterOperators;
            // The list is picked by the connection state at the time of this call: operatorsList
            // is filled by the online loader, listOperators by the offline one.
            if (functionsapp.isOnlineConnection ()) {
                adapterOperators = new AdapterOperators(this,operatorsList);
            }else {
                adapterOperators = new AdapterOperators(this,listOperators);
            }
            recyclerOperators.setAdapter (adapterOperators);
        }catch (Exception ex){
            baseApp.showAlert ( "Error","Ocurrió un error al actualizar la información, repórtalo: " + ex );
        }
    }

    //shows the explanation of the selected image
    public void setExplicationPart(String instructions) {
        try {
            // A null caption clears the text, so the explanation of the previously shown image
            // does not stay on screen.
            if (instructions != null) {
                txtViewExplication.setText(instructions);
            }else txtViewExplication.setText("");
        }catch (Exception e){
            baseApp.showToast ("Ocurrió un error al mostrar la explicación de la parte.");
        }
    }

    //setup recycler view of images
    private void initRecyclerViewImages(){
        try {
            // A horizontal linear manager turns recyclerCarouselPhotos into a one-row thumbnail
            // strip.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView = findViewById(R.id.recyclerCarouselPhotos);
            recyclerView.setLayoutManager(layoutManager);
            // Both adapters are built from one list, so carousel index i and pager page i always
            // refer to the same image, which the page listener and borderImage depend on.
            if (functionsapp.isOnlineConnection ()) {
                if (imagesList.size() > 0) {
                    adapterImages = new AdapterImages(SheetInstructionActivity.this, imagesList);
                    adapterViewPager = new AdapterViewPager(SheetInstructionActivity.this, imagesList);
                }else {
                    // A sheet with no images is closed. The adapters keep their earlier values,
                    // which are null on a first load, and are still set below.
                    baseApp.showToast( "Esta Hoja de Instrucción no tiene imagenes cargadas." );
                    finish ();
                }
            }else {
                if (listImages.size() > 0) {
                    adapterImages = new AdapterImages(SheetInstructionActivity.this, listImages);
                    adapterViewPager = new AdapterViewPager(SheetInstructionActivity.this, listImages);
                }else {
                    baseApp.showToast( "Esta Hoja de Instrucción no tiene imagenes cargadas." );
                    finish ();
                }
            }
            // Setting the pager adapter here is what lets onPageSelected fire, and it runs after
            // recyclerView has been assigned.
            recyclerView.setAdapter ( adapterImages );
            //load adapter of images of viewpager
            viewPager.setAdapter ( adapterViewPager );
        }catch (Exception ex){
            baseApp.showToast ( "Ocurrió un error al iniciar las imágenes: " + ex );
        }
    }

    //delete borders of images in recyclerview
    public void deleteBordersImages(){
        try {
            // The count comes from listImages when the offline load ran and from imagesList
            // otherwise, as in the page listener.
            int sizeElements;
            if (listImages == null) {
                sizeElements = imagesList.size ();
            }else {
                sizeElements = listImages.size ();
            }
            // Only holders that have been bound come back non-null, so off-screen items are
            // skipped; they are rebound later by the adapter.
            for (int i = 0; i < sizeElements; i++) {
                //get the view holder at position i, none if it was never bound
                AdapterImages.ViewHolder hold = ((AdapterImages) recyclerView.getAdapter ( )).getViewByPosition ( i );
                if (hold != null) {
                    //search the object
                    ImageView imgBorder = hold.itemView.findViewById ( R.id.image_view );
                    //remove the border
                    imgBorder.setBackground ( null );
                }
            }
        }catch (Exception ex){
            baseApp.showToast ( "Ocurrió un error al borrar los bordes de las imágenes: " + ex );
        }
    }

    //border the image clicked - recyclerview listener
    public void borderImage(int position) {
        // All borders are cleared first, so at most one bound thumbnail keeps the highlight after
        // each call.
        try {
            //delete all borders of the images
            deleteBordersImages();
            //get the view holder at the given position
            AdapterImages.ViewHolder hold = ((AdapterImages) recyclerView.getAdapter ( )).getViewByPosition ( position );
            if (hold != null) {
                //search the object
                ImageView imgBorder = hold.itemView.findViewById ( R.id.image_view );
                //set the border
                imgBorder.setBackground ( getResources ().getDrawable(R.drawable.border_image,null) );
                //make an animation of the border image
                YoYo.with ( Techniques.Flash )
                        .duration ( 1300 )
                        .repeat ( 0 )
                        .playOn ( imgBorder );
            }
        }catch (Exception ex){
            baseApp.showToast ( "Ocurrió un error : " + ex );
        }
    }

    //change the big image of the imageAdapter of images
    public void changeBigImage(int position){
        // When the page actually changes, ViewPager calls onPageSelected, which updates the
        // caption, border and carousel scroll. Selecting the page that is already shown triggers
        // only the fade below.
        viewPager.setCurrentItem ( position );
        //animation of the big image
        YoYo.with ( Techniques.FadeIn )
                .duration ( 1300 )
                .repeat ( 0 )
                .playOn ( findViewById ( R.id.view_pager ) );
    }

    //zoom the big image
    public void zoomBigImage(int position){
        try {
            //create and show the image with zoom
            alert = new AlertDialog.Builder ( SheetInstructionActivity.this ).create ( );
            popupDialogView = LayoutInflater.from ( SheetInstructionActivity.this ).inflate ( R.layout.dialog_zoom_image,null );
            imgZoom = popupDialogView.findViewById ( R.id.imgZoom );
            // The URL is taken from whichever list was loaded, using the same null test on
            // listImages as the other methods.
            if (listImages == null) {
                Picasso.with(SheetInstructionActivity.this).load(imagesList.get(position).getUbicacion_URL()).fit().into(imgZoom);
            }else {
                Picasso.with(SheetInstructionActivity.this).load(listImages.get(position).getUbicacion_URL()).fit().into(imgZoom);
            }
        }catch (Exception ex){
            baseApp.showToast ( "Ocurrió un error al hacer Zoom a la imagen, inténtalo de nuevo" );
            Log.e("Error","Error al mostrar la imagen con Zoom, errro: " + ex);
        }
        // The dialog is shown even if loading the image threw an exception, in which case imgZoom
        // may be left without a picture.
        alert.setView ( popupDialogView );
        alert.show ();
    }

     /**processes to load data from server online*/
     public void backgroundProcess(String process, String typeLoad){
         // typeLoad picks the indicator: "bar" shows a non-cancelable progress dialog, "progress"
         // shows nothing and "layout" swaps the loading and sheet layouts. Any other value returns
         // before any work is scheduled.
         switch (typeLoad){
             case "bar":
                 barLoading.setMessage("Espera unos momentos...");
                 barLoading.setCancelable(false);
                 barLoading.show ();
                 break;
             case "progress":
                 break;
             case "layout":
                 layoutLoading.setVisibility(View.VISIBLE);
                 layoutSheet.setVisibility ( View.GONE );
                 break;
             default:
                 return;
         }
         // The handler is bound to the main looper, so the delayed runnable starts on the UI
         // thread and only then creates the worker thread.
         Handler handler = new Handler( Looper.getMainLooper( ) );
         // The work starts 1000 ms later on its own thread, so the loading indicator can draw
         // first and the load does not block the UI thread.
         handler.postDelayed( ( ) -> new Thread( ( ) -> {
             try{
                 //show message in the screen then process will start
                 runOnUiThread ( ( ) -> {
                     YoYo.with ( Techniques.Flash )
                             .duration ( 1000 )
                             .repeat ( 0 )
                             .playOn ( findViewById ( R.id.txtViewDateElaboration ) );
                 } );
                 switch (typeLoad){
                     case "bar":
                         break;
                     case "progress":
                         break;
                     case "layout":
                         break;
                 }
                 // Two checks run in order: first that the server is reachable, then that the
                 // device is online. Each one shows its own dialog when it fails.
                 if (baseApp.verifyServerConnection ()) {
                     if (BaseApp.isOnline(this)) {
                         switch (process) {
                             // Only this process name is dispatched; any other name returns from
                             // the worker thread at once.
                             case "loadInstructionSheetOnline":
                                 loadInstructionSheetOnline ( );
                                 break;
                             default:
                                 return;
                         }
                     }else {
                         baseApp.showAlertDialog ( "error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true );
                     }
                 }else {
                     baseApp.showAlertDialog("error","Error","No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                 }
             }catch (Exception ex){
                 baseApp.showAlert ( "Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex );
             }
             //quit loading when data came from server
             runOnUiThread ( ( ) -> {
                 if (barLoading.isShowing () || layoutLoading.getVisibility ()==View.VISIBLE) {
                     barLoading.dismiss ( );
                     layoutLoading.setVisibility ( View.GONE );
                     layoutSheet.setVisibility ( View.VISIBLE );
                 }
             } );
         } ).start ( ), 1000 );
     }


    /**processes to load data offline*/
    public void backgroundProcessOffline(String process, String typeLoad){
        // The typeLoad values work the same as in backgroundProcess, and an unknown value again
        // schedules nothing.
        switch (typeLoad){
            case "bar":
                barLoading.setMessage("Espera unos momentos...");
                barLoading.setCancelable(false);
                barLoading.show ();
                break;
            case "progress":
                break;
            case "layout":
                layoutLoading.setVisibility(View.VISIBLE);
                layoutSheet.setVisibility ( View.GONE );
                break;
            default:
                return;
        }
        Handler handler = new Handler( Looper.getMainLooper( ) );
        // Unlike the online path, no thread is created: the runnable runs on the main thread 1000
        // ms later, so the Realm instance opened by the loader belongs to the main thread and
        // views can be changed directly.
        handler.postDelayed( ( ) -> {
            try{
                //show message in the screen then process will start
                YoYo.with ( Techniques.Flash )
                        .duration ( 1000 )
                        .repeat ( 0 )
                        .playOn ( findViewById ( R.id.txtViewDateElaboration ) );
                switch (typeLoad){
                    case "bar":
                        break;
                    case "progress":
                        break;
                    case "layout":
                        break;
                }
                switch (process){
                    case "loadInstructionSheetOffline":
                        // loadInstructionSheetOffline catches its own exceptions, so the catch
                        // below sees only failures from the animation or dispatch.
                        loadInstructionSheetOffline ();
                        break;
                    default:
                        return;
                }
            }catch (Exception ex){
                baseApp.showAlert ( "Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex );
            }
            //quit loading when data was loaded
            if (barLoading.isShowing () || layoutLoading.getVisibility ()==View.VISIBLE) {
                barLoading.dismiss ( );
                layoutLoading.setVisibility ( View.GONE );
                layoutSheet.setVisibility ( View.VISIBLE );
            }
        }, 1000 );
    }

    @Override
    protected void onDestroy() {
        // realm is opened only by the offline loader, so it is null after an online load. Closing
        // it releases the instance and invalidates listOperators and listImages, which is why this
        // happens only when the activity is destroyed.
        if (realm != null) {
            realm.close ( );
        }
        super.onDestroy ( );
    }

}
