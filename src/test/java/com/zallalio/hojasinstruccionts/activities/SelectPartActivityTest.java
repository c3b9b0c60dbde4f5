/*
 * Tests SelectPartActivity, which is started with an nContract extra, together with the
 * VisualHelpsActivity it opens for a part. searchContract starts the screen and lets its load run.
 * openFirstPart opens the parts dialog, checks its single row and taps it twice, and the intent
 * this returns starts VisualHelpsActivity. That screen's client, part number, date, operators and
 * pager pages are then checked. Online data come from the test server and offline data from
 * storeContract700; the last test covers unknown contracts and an offline start with no data.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Parts;
import com.zallalio.hojasinstruccionts.models.Plants;
import com.zallalio.hojasinstruccionts.models.Sheets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/** SelectPartActivity (started by intent) → AdapterParts → VisualHelpsActivity. */
public class SelectPartActivityTest extends TsTestBase {

    /**
     * The contract number travels as the nContract extra. idle lets the screen's load finish
     * before any field is read.
     */
    private SelectPartActivity searchContract(int contract) {
        SelectPartActivity select = start(SelectPartActivity.class, new Intent().putExtra("nContract", contract));
        idle();
        return select;
    }

    /** Clicks "next", then taps the first listed part twice; returns the intent that opens it. */
    private Intent openFirstPart(SelectPartActivity select, String expectedRow) {
        // The parts list lives in the latest dialog rather than in the activity's own layout, so
        // it is found through ShadowDialog.
        select.findViewById(R.id.imgBtnNext).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView parts = sheet.findViewById(R.id.recyclerParts);
        // measure(0, 0) is an UNSPECIFIED spec, and layout then gives the list 480x800. Without
        // this the RecyclerView has no child views and getChildAt(0) returns null.
        parts.measure(0, 0);
        parts.layout(0, 0, 480, 800);
        assertEquals(1, parts.getAdapter().getItemCount());
        View row = parts.getChildAt(0).findViewById(R.id.layoutPart);
        assertEquals(expectedRow, ((TextView) row.findViewById(R.id.txtViewPart)).getText().toString());
        // The first tap starts nothing and keeps the dialog open. The second tap closes the dialog
        // and starts the part's screen.
        row.performClick();
        assertNull(shadowOf(select).getNextStartedActivity());
        assertTrue(sheet.isShowing());
        row.performClick();
        assertFalse(sheet.isShowing());
        return shadowOf(select).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Lays out the operators list the same way so that its first row exists, then reads that row's
     * name.
     */
    private static String firstOperator(Activity activity) {
        RecyclerView operators = activity.findViewById(R.id.recyclerOperators);
        operators.measure(0, 0);
        operators.layout(0, 0, 480, 800);
        return ((TextView) operators.getChildAt(0).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void contractPartsOpenTheVisualHelpsOfTheTappedPart() throws Exception {
        session(20, false, "on");
        SelectPartActivity select = searchContract(700);
        assertEquals("Cliente Alfa", text(select, R.id.txtNameClient));
        assertEquals("Planta Uno", text(select, R.id.txtPlant));
        // The start date is shown as day/month/year, followed by the contract status.
        assertEquals("03/02/2024 Abierto", text(select, R.id.txtDateStatus));

        Intent open = openFirstPart(select, "Parte: 71");
        assertEquals(VisualHelpsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(71, open.getIntExtra("nPart", 0));

        VisualHelpsActivity helps = start(VisualHelpsActivity.class, open);
        idle();
        assertEquals("Cliente: Cliente Alfa", text(helps, R.id.txtViewClient));
        assertEquals("No. de Parte: NP-71", text(helps, R.id.txtViewNumberPart));
        assertEquals("05/02/2024", text(helps, R.id.txtViewDateElaboration));
        assertEquals("Omar Operador", firstOperator(helps));
        // The pager has two pages after the online load.
        assertEquals(2, ((ViewPager) helps.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(helps.isFinishing());

        // The mode turns offline after the online load: the pager still shows the loaded photos.
        sp.strSetSP("typeConnection", "off");
        ((ViewPager) helps.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        assertEquals("Limar en un sentido", text(helps, R.id.txtViewExplication));
        // After the switch to offline, changing page raised no toast and left the server
        // untouched.
        assertEquals(0, ShadowToast.shownToastCount());
        assertServerLeftAlone();
    }

    /** Stores contract 700 as the menu's download does: part 71 with sheets 5 and 9, part 72 without. */
    static void storeContract700() {
        // The number of each sheet also goes into its date and into a numeric field. The offline
        // test's "piezas por revisión: 9" therefore identifies sheet 9.
        Realm realm = Realm.getDefaultInstance();
        realm.copyToRealm(new Plants(1, "Planta Uno"));
        realm.copyToRealm(new Contracts(700, 1, "Cliente Alfa", "Rita Responsable", "Planta Uno", "2024-02-03 10:00:00.0", "Abierto", ""));
        realm.copyToRealm(new Parts(700, 71, "NP-71", "Soporte", "Rebaba", 0));
        realm.copyToRealm(new Parts(700, 72, "NP-72", "Tapa", "Golpe", 0));
        // Sheets 5 and 9 both belong to part 71 and each gets one image; part 72 gets no sheet.
        for (int sheet : new int[]{5, 9}) {
            realm.copyToRealm(new Sheets(sheet, 700, 71, "HI-" + sheet, "", "Cliente Alfa", "Sara Supervisora", "NP-71", "Soporte",
                    "2024-02-0" + sheet + " 08:00:00.0", false, true, sheet, "Lima", "Guantes", "Hoja " + sheet, ""));
            realm.copyToRealm(new ImagesSheets(sheet, sheet, "http://127.0.0.1/images/det1.png", "", "Sujetar", true, false));
        }
        // Operator 20 is listed on both sheets under different names. The name shown in the
        // operators list tells which sheet's operators were loaded.
        realm.copyToRealm(new OperatorsSheets(5, 20, "Omar Operador", false, 0, null, null));
        realm.copyToRealm(new OperatorsSheets(9, 20, "Operador 20", false, 0, null, null));
    }

    @Test
    public void offlinePartsComeFromRealmAndOpenTheLastStoredSheetOfThePartForItsOperators() {
        storeContract700();
        session(20, false, "off");
        SelectPartActivity select = searchContract(700);
        assertEquals("Planta Uno", text(select, R.id.txtPlant));
        Intent open = openFirstPart(select, "Parte: 71");

        VisualHelpsActivity helps = start(VisualHelpsActivity.class, open);
        idle();
        // Offline, the part opens the sheet stored last for it, number 9, and so its operator is
        // "Operador 20".
        assertEquals("No. de piezas por revisión: 9", text(helps, R.id.txtViewPieces));
        assertEquals("Operador 20", firstOperator(helps));
        assertFalse(helps.isFinishing());

        // User 21 appears on neither sheet, so VisualHelpsActivity refuses with a toast and
        // finishes.
        session(21, false, "off");
        helps = start(VisualHelpsActivity.class, open);
        assertEquals("No tienes autorización para ver esta Hoja de Instrucción", ShadowToast.getTextOfLatestToast());
        assertTrue(helps.isFinishing());
    }

    @Test
    public void unknownContractsAreNotFoundAndOfflineWithoutDataGoesToTheMenu() {
        session(20, false, "on");
        // Online, an unknown contract gives a toast and a placeholder client text, and the
        // contract info block is hidden.
        SelectPartActivity select = searchContract(999);
        assertEquals("No se encontró el contrato seleccionado.", ShadowToast.getTextOfLatestToast());
        assertEquals("No se encontró el contrato escrito", text(select, R.id.txtNameClient));
        assertEquals(View.GONE, select.findViewById(R.id.layoutInfoContract).getVisibility());

        session(20, false, "off");
        // Offline, with nothing stored and no contract extra, the screen sends the user to the
        // menu with a toast asking to download first.
        select = start(SelectPartActivity.class, new Intent());
        assertEquals("Primero descarga los datos antes de intentar ver una Hoja de Instrucción.", ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        storeContract700();
        // Once data are stored, an unknown contract offline shows "buscado" where the online case
        // showed "escrito".
        select = searchContract(999);
        assertEquals("No se encontró el contrato buscado", text(select, R.id.txtNameClient));
        assertEquals(View.GONE, select.findViewById(R.id.layoutInfoContract).getVisibility());
    }
}
