/*
 * Robolectric tests of SheetInstructionsActivity, which always gets contract 700 and either a
 * sheet (nSheet) or a part (nPart). Online tests read the server seeded by TsTestBase. Offline
 * tests first put Sheets, OperatorsSheets and ImagesSheets rows into Realm through storeSheet and
 * copyToRealm. Opening by part is checked through the next started activity and its nSheet extra.
 * Training runs through confirm, which fills the supervisor's dialog. Its outcome is read from the
 * Realm object the test stored and from the server database through trainedInH2.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Sheets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import io.realm.Realm;

public class SheetInstructionsActivityTest extends TsTestBase {

    private SheetInstructionsActivity open(String key, int value) {
        SheetInstructionsActivity sheet = start(SheetInstructionsActivity.class,
                new Intent().putExtra("nContract", 700).putExtra(key, value));
        idle();
        return sheet;
    }

    /**
     * getChildAt counts the views the RecyclerView has laid out, not adapter positions, so only
     * rows already on screen can be reached this way.
     */
    private static View row(SheetInstructionsActivity sheet, int recycler, int position) {
        return ((RecyclerView) sheet.findViewById(recycler)).getChildAt(position);
    }

    private static ImageView photo(SheetInstructionsActivity sheet, int position) {
        return row(sheet, R.id.recyclerCarouselPhotos, position).findViewById(R.id.image_view);
    }

    /**
     * Each stored sheet belongs to contract 700 and part 71, which ties it to open("nPart", 71).
     * The name and client end in a space, and the assertions expect them shown without it.
     */
    private static void storeSheet(int sheet, String key, String date) {
        Realm.getDefaultInstance().copyToRealm(new Sheets(sheet, 700, 71, key, "Hoja cinco ", "Cliente Alfa ",
                "Sara Supervisora", "NP-71", "Soporte", date, false, true, 40, "Lima", "Guantes",
                "Limar las orillas", "Autorizó Rita"));
    }

    /**
     * Reads the training flag for sheet 5 and operator 20 straight from the server's database, so
     * the check does not depend on the app's own view of it.
     */
    private boolean trainedInH2() throws Exception {
        try (PreparedStatement ps = server.db().prepareStatement(
                "SELECT capacitado FROM hojas_operadores WHERE hoja = ? AND operador = ?")) {
            ps.setInt(1, 5);
            ps.setInt(2, 20);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getBoolean(1);
            }
        }
    }

    /** Opens sheet 5 online as the supervisor and sends the training dialog with these values. */
    private SheetInstructionsActivity confirm(String operator, String password) {
        // User 10 with the supervisor flag, online, is the session for which the training button
        // is used.
        session(10, true, "on");
        SheetInstructionsActivity sheet = open("nSheet", 5);
        sheet.findViewById(R.id.iBtnCapacitation).performClick();
        // The dialog view is taken from the activity's field, because the popup is not reached
        // through the activity's own view tree.
        View dialog = sheet.popupDialogView;
        ((EditText) dialog.findViewById(R.id.editTxtUser)).setText(operator);
        ((EditText) dialog.findViewById(R.id.editTxtPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        // idle waits for the check that the login button starts off the main thread and for the
        // alert it posts back.
        idle();
        return sheet;
    }

    private static String latestAlert() {
        // Reads the message of the most recent AlertDialog, which is where the training outcome or
        // error is reported.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void onlineSheetShowsHeaderOperatorsAndPhotosThatCanBeSelectedZoomedAndFlipped() throws Exception {
        session(20, false, "on");
        SheetInstructionsActivity sheet = open("nSheet", 5);

        assertEquals("Clave\nHI-5", sheet.txtViewInfoArticle.getText().toString());
        assertEquals("Cliente: Cliente Alfa", sheet.txtViewClient.getText().toString());
        assertEquals("No. de Parte: NP-71", sheet.txtViewNumberPart.getText().toString());
        assertEquals("Descripción: Hoja cinco", sheet.txtViewNamePart.getText().toString());
        assertEquals("05/02/2024", sheet.txtViewDateElaboration.getText().toString());
        assertEquals("Se requiere calibración: Sí", sheet.txtViewRequireCalibration.getText().toString());
        // The training button is hidden for user 20, who is not a supervisor, unlike the
        // supervisor session used by confirm.
        assertEquals(View.GONE, sheet.iBtnCapacitation.getVisibility());
        assertServerLeftAlone();

        TextView operator = row(sheet, R.id.recyclerOperators, 0).findViewById(R.id.txtName);
        assertEquals("Omar Operador", operator.getText().toString());
        // An untrained operator's name is drawn in holo_red_light. The trained case in the offline
        // test is drawn in green.
        assertEquals(ContextCompat.getColor(sheet, android.R.color.holo_red_light), operator.getCurrentTextColor());
        operator.performClick();
        assertEquals("Omar Operador no ha sido capacitado(a)", ShadowToast.getTextOfLatestToast());

        assertEquals(2, sheet.viewPager.getAdapter().getCount());
        assertEquals("Sujetar por la base", sheet.txtViewExplication.getText().toString());
        // Photos load on other threads and post back to the main looper, so the test polls until
        // the first one has a drawable.
        waitFor(() -> photo(sheet, 0).getDrawable() != null);
        assertTrue(photo(sheet, 0).getDrawable() instanceof BitmapDrawable);
        // Clicking the second carousel photo moves the pager to page 1 and shows that page's
        // explanation.
        photo(sheet, 1).performClick();
        idle();
        assertEquals(1, sheet.viewPager.getCurrentItem());
        assertEquals("Limar en un sentido", sheet.txtViewExplication.getText().toString());
        // Only the selected photo carries a background, so the mark moves from photo 0 to photo 1.
        assertNull(photo(sheet, 0).getBackground());
        assertNotNull(photo(sheet, 1).getBackground());

        photo(sheet, 0).performLongClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        ImageView zoomed = zoom.findViewById(R.id.imgZoom);
        waitFor(() -> zoomed.getDrawable() != null);
        assertTrue(zoom.isShowing());
        assertTrue(zoomed.getDrawable() instanceof BitmapDrawable);
        // Closing the zoom while the server is out of reach keeps the sheet on screen.
        sp.strSetSP("server_password", "otra");
        zoom.dismiss();
        idle();
        assertFalse(sheet.isFinishing());

        // Flip swaps the visible info layout for the hidden one. A second flip restores it.
        sheet.iBtnFlip.performClick();
        assertEquals(View.GONE, sheet.layoutInfo.getVisibility());
        assertEquals(View.VISIBLE, sheet.layoutInfoHide.getVisibility());
        sheet.iBtnFlip.performClick();
        assertEquals(View.VISIBLE, sheet.layoutInfo.getVisibility());

        // The mode turns offline after the online load: the pager still shows the loaded photos.
        sp.strSetSP("typeConnection", "off");
        sheet.viewPager.setCurrentItem(1);
        assertEquals("Limar en un sentido", sheet.txtViewExplication.getText().toString());
    }

    @Test
    public void swipingToAPhotoOutsideTheStripShowsNoError() {
        storeSheet(5, "HI-5", "2024-02-05 08:00:00.0");
        Realm realm = Realm.getDefaultInstance();
        realm.copyToRealm(new OperatorsSheets(5, 20, "Omar Operador", false, 0, null, null));
        // Twelve photos whose paths do not exist, more than the carousel lays out at once.
        for (int photo = 1; photo <= 12; photo++) {
            realm.copyToRealm(new ImagesSheets(5, photo, "", "/no/existe.png", "Paso " + photo, true, false));
        }
        session(20, false, "off");
        SheetInstructionsActivity sheet = open("nSheet", 5);
        // Page 11 is the twelfth photo, with no carousel row on screen to mark. The explanation
        // still follows and no error toast appears.
        sheet.viewPager.setCurrentItem(11);
        idle();
        assertEquals("Paso 12", sheet.txtViewExplication.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineSheetComesFromRealmAndAPartOpensItsNewestStoredSheet() throws Exception {
        // Both sheets belong to part 71. Sheet 9 has the later date (2024-03-05 against
        // 2024-02-05), so opening part 71 offline below goes to sheet 9.
        storeSheet(5, "HI-5", "2024-02-05 08:00:00.0");
        storeSheet(9, "HI-9", "2024-03-05 08:00:00.0");
        Realm realm = Realm.getDefaultInstance();
        // A trained operator with a supervisor name and date, which become the text of the toast
        // checked below.
        realm.copyToRealm(new OperatorsSheets(5, 20, "Omar Operador", true, 10, "Sara Supervisora", "2024-02-06 09:00:00"));
        // A real image file, resolved against the working directory, loads as a bitmap. The
        // missing path of photo 2 falls back to R.drawable.no_image.
        realm.copyToRealm(new ImagesSheets(5, 1, "", new File("stubs/tsserver/images/det1.png").getAbsolutePath(),
                "Sujetar por la base", true, true));
        realm.copyToRealm(new ImagesSheets(5, 2, "", "/no/existe.png", "Limar en un sentido", true, false));
        session(20, false, "off");
        sp.strSetSP("server_password", "otra"); // offline: the server is out of reach
        SheetInstructionsActivity sheet = open("nSheet", 5);

        assertEquals("Cliente: Cliente Alfa", sheet.txtViewClient.getText().toString());
        assertEquals("Descripción: Hoja cinco", sheet.txtViewNamePart.getText().toString());
        TextView operator = row(sheet, R.id.recyclerOperators, 0).findViewById(R.id.txtName);
        // A trained operator's name is drawn in green.
        assertEquals(ContextCompat.getColor(sheet, R.color.green), operator.getCurrentTextColor());
        operator.performClick();
        assertEquals("Omar Operador fue capacitado(a) por Sara Supervisora el 2024-02-06 09:00:00",
                ShadowToast.getTextOfLatestToast());
        waitFor(() -> photo(sheet, 0).getDrawable() != null);
        assertTrue(photo(sheet, 0).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.no_image, shadowOf(photo(sheet, 1).getDrawable()).getCreatedFromResId());

        // Zooming and closing the zoom keeps the sheet on screen.
        photo(sheet, 1).performLongClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        // The zoom shows the same no_image fallback for the missing file.
        assertEquals(R.drawable.no_image, shadowOf(((ImageView) zoom.findViewById(R.id.imgZoom)).getDrawable()).getCreatedFromResId());
        zoom.dismiss();
        idle();
        assertFalse(sheet.isFinishing());
        assertEquals("Cliente: Cliente Alfa", sheet.txtViewClient.getText().toString());

        // Opening by part does not show a sheet itself: it starts this screen again with the
        // chosen sheet and finishes.
        SheetInstructionsActivity byPart = open("nPart", 71);
        Intent next = shadowOf(byPart).getNextStartedActivity();
        assertEquals(9, next.getIntExtra("nSheet", 0));
        assertTrue(byPart.isFinishing());
    }

    @Test
    public void onlinePartRestartsWithItsSheetOrSaysItHasNone() throws Exception {
        session(20, false, "on");
        SheetInstructionsActivity byPart = open("nPart", 71);
        Intent next = shadowOf(byPart).getNextStartedActivity();
        // Online, part 71 resolves to sheet 5 for user 20, started as this same activity class.
        assertEquals(SheetInstructionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("nSheet", 0));
        assertTrue(byPart.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        session(21, false, "on"); // 21 operates no sheet of part 71
        byPart = open("nPart", 71);
        // With no sheet for the user, nothing is started and the screen finishes with an
        // explanation toast.
        assertNull(shadowOf(byPart).getNextStartedActivity());
        assertTrue(byPart.isFinishing());
        assertEquals("Esta parte no tiene ninguna Hoja de Instrucción activa o disponibles para ti.",
                ShadowToast.getTextOfLatestToast());
        assertServerLeftAlone();
    }

    @Test
    public void offlineUserWhoIsNotAnOperatorOfTheSheetIsRefused() {
        storeSheet(5, "HI-5", "2024-02-05 08:00:00.0");
        Realm.getDefaultInstance().copyToRealm(new OperatorsSheets(5, 20, "Omar Operador", false, 0, null, null));
        session(21, false, "off");
        // Started without idle because the refusal takes effect during setup itself: the screen is
        // already finishing when start returns.
        SheetInstructionsActivity sheet = start(SheetInstructionsActivity.class,
                new Intent().putExtra("nContract", 700).putExtra("nSheet", 5));
        assertTrue(sheet.isFinishing());
        assertEquals("No tienes autorización para ver esta Hoja de Instrucción.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supervisorConfirmsTrainingAndTheOperatorIsMarkedTrained() throws Exception {
        // copyToRealm keeps this very instance as the stored row, so the app's updates to it are
        // visible through stored.
        OperatorsSheets stored = Realm.getDefaultInstance().copyToRealm(
                new OperatorsSheets(5, 20, "Omar Operador", false, 0, null, null));
        SheetInstructionsActivity sheet = confirm("20", "op");
        assertServerLeftAlone();

        // The confirmation prompt names the sheet by its key, HI-5.
        assertEquals("Confirma la capacitación de la Hoja HI-5", sheet.txtViewTextConfirm.getText().toString());
        assertEquals("Capacitación confirmada con éxito", latestAlert());
        assertTrue(stored.isCapacitado());
        // The supervisor's number and name come from session(10, ...), which stores the name
        // "Usuario 10".
        assertEquals(10, stored.getSupervisor_capacito());
        assertEquals("Usuario 10", stored.getNombre_supervisor_capacito());
        // Training is also written to the server's hojas_operadores row, not only to Realm.
        assertTrue(trainedInH2());
    }

    @Test
    public void trainingWithANonNumericOperatorOrAWrongPasswordMarksNothing() throws Exception {
        OperatorsSheets stored = Realm.getDefaultInstance().copyToRealm(
                new OperatorsSheets(5, 20, "Omar Operador", false, 0, null, null));
        // An operator field that is not a number reaches the alert as the text of a
        // NumberFormatException.
        confirm("veinte", "op");
        assertTrue(latestAlert().startsWith("Ocurrió el error: java.lang.NumberFormatException"));

        // A numeric operator with the wrong password gets a message naming that operator.
        confirm("20", "mala");
        assertEquals("La contraseña del operador 20 es incorrecta.", latestAlert());
        // After both failed attempts, neither the Realm row nor the server row is marked trained.
        assertFalse(stored.isCapacitado());
        assertFalse(trainedInH2());
    }
}
