/*
 * Robolectric tests of SheetInstructionActivity, opened by sheet number through the nSheet extra
 * under the session that TsTestBase.session stores. session comes before each open, so every
 * screen is built for that user and connection mode. Online cases read the server seeded in
 * TsTestBase. Offline cases read the Realm rows that SelectPartActivityTest.storeContract700
 * stores. Accepted sheets are checked through their header texts, operator list and photo pager,
 * and refusals through a finishing screen and a toast.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallalio.hojasinstruccionts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SheetInstructionActivity, started by intent with extra nSheet. */
public class SheetInstructionActivityTest extends TsTestBase {

    /**
     * Builds the activity through setup, then idle() runs queued main-looper work and waits for
     * background loading, so callers see the screen already filled.
     */
    private SheetInstructionActivity open(int sheet) {
        SheetInstructionActivity screen = start(SheetInstructionActivity.class, new Intent().putExtra("nSheet", sheet));
        idle();
        return screen;
    }

    private static String text(SheetInstructionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sheetByNumberShowsHeaderOperatorsAndPhotosOnlineAndFromRealm() throws Exception {
        // User 20 is an accepted operator of sheet 5, while user 21 is refused for the same sheet
        // in the next test.
        session(20, false, "on");
        SheetInstructionActivity screen = open(5);
        assertEquals("Cliente: Cliente Alfa", text(screen, R.id.txtViewClient));
        assertEquals("Descripción: Soporte", text(screen, R.id.txtViewNamePart));
        assertEquals("Se requiere calibración: Sí", text(screen, R.id.txtViewRequireCalibration));
        assertEquals("05/02/2024", text(screen, R.id.txtViewDateElaboration));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerOperators)).getAdapter().getItemCount());
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(screen.isFinishing());
        // Every server connection opened during the online load must have been opened off the main
        // thread and closed.
        assertServerLeftAlone();

        // The mode turns offline after the online load: the pager still shows the loaded photos.
        sp.strSetSP("typeConnection", "off");
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        assertEquals("Limar en un sentido", text(screen, R.id.txtViewExplication));
        assertEquals(0, ShadowToast.shownToastCount());

        // Stores the Realm rows that the offline opening of sheet 9 below reads.
        SelectPartActivityTest.storeContract700();
        session(20, false, "off");
        screen = open(9);
        assertEquals("No. de piezas por revisión: 9", text(screen, R.id.txtViewPieces));
        assertEquals("Hoja 9", text(screen, R.id.txtViewInstructions));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unknownSheetsAndUsersWhoAreNotItsOperatorsAreRefused() {
        // Four refusals in turn: user 21 on sheet 5 online, the unknown sheet 99 online, sheet 0
        // offline, and user 21 on sheet 9 offline; each leaves the screen finishing.
        session(21, false, "on");
        SheetInstructionActivity screen = open(5);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("No tienes autorización para ver esta Hoja de Instrucción."));

        session(20, false, "on");
        screen = open(99);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("Esta Hoja de Instrucción no existe, inténtalo de nuevo."));

        SelectPartActivityTest.storeContract700();
        session(20, false, "off");
        screen = open(0);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("No se pudo cargar la Hoja de Instrucción."));

        session(21, false, "off");
        screen = open(9);
        assertTrue(screen.isFinishing());
        // The latest toast is checked because showedToast would already match the identical
        // message shown at the start of this test.
        assertEquals("No tienes autorización para ver esta Hoja de Instrucción.", ShadowToast.getTextOfLatestToast());
    }
}
