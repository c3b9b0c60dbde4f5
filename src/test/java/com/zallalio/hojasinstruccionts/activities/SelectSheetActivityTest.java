/*
 * Tests SelectSheetActivity's search by contract number, both online and offline, and the bottom
 * sheet of instruction sheets it opens. search types into the contract field, sends Enter and runs
 * pending work. row and shows are static so that SearchContractActivityTest can reuse them. The
 * tests cover displaying a contract, opening SheetInstructionsActivity with two taps, empty,
 * non-numeric and unknown input, and an offline search over data loaded through the menu.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.hojasinstruccionts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SelectSheetActivityTest extends TsTestBase {

    /** Types a contract number and presses Enter, as the user does; the search runs 1000 ms later. */
    private static void search(SelectSheetActivity screen, String contract) {
        screen.editTxtContract.setText(contract);
        screen.editTxtContract.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // idle must run the delayed search before the caller reads any field.
        idle();
    }

    /** Lays the bottom sheet's list out so its rows exist, and returns row i. */
    static View row(RecyclerView list, int i) {
        // EXACTLY specs give the list a fixed 1080x1920 size, so it lays out as many rows as fit.
        // An index i beyond the rows laid out gets null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /** True when a visible TextView under root shows text (e.g. a Snackbar's message). */
    static boolean shows(View root, String text) {
        // contentEquals compares the characters of any CharSequence, spanned text included.
        // isShown also requires every ancestor to be visible and attached to a window.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return true;
        }
        // A depth-first walk that returns at the first match. For a view that is not a ViewGroup,
        // the loop condition fails at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlineContractShowsItsDataAndItsSheetsOpenOnTheSecondTap() throws Exception {
        session(20, false, "on");
        SelectSheetActivity screen = start(SelectSheetActivity.class, new Intent());
        search(screen, "700");

        assertEquals("Cliente Alfa", screen.txtNameClient.getText().toString());
        assertEquals("Planta Uno", screen.txtPlant.getText().toString());
        assertEquals("03/02/2024 Abierto", screen.txtDateStatus.getText().toString());
        assertEquals(View.VISIBLE, screen.layoutInfoContract.getVisibility());
        assertEquals(View.GONE, screen.layoutLoading.getVisibility());

        screen.imgBtnNext.performClick();
        idle();
        assertTrue(screen.menuBottomSheet.isShowing());
        assertEquals(1, screen.recyclerParts.getAdapter().getItemCount());
        View sheet = row(screen.recyclerParts, 0);
        assertEquals("HI-5", ((TextView) sheet.findViewById(R.id.txtViewSheet)).getText().toString());
        assertEquals("No de parte: NP-71", ((TextView) sheet.findViewById(R.id.txtViewNumberPart)).getText().toString());

        // The first tap paints the row green (0xff367524) and starts nothing. The second tap
        // starts SheetInstructionsActivity with contract 700 and sheet 5, and closes the bottom
        // sheet.
        sheet.performClick();
        assertEquals(0xff367524, ((ColorDrawable) sheet.getBackground()).getColor());
        assertNull(shadowOf(screen).getNextStartedActivity());

        sheet.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SheetInstructionsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(700, opened.getIntExtra("nContract", 0));
        assertEquals(5, opened.getIntExtra("nSheet", 0));
        assertFalse(screen.menuBottomSheet.isShowing());
        assertServerLeftAlone();
    }

    @Test
    public void onlineEmptyNonNumericAndUnknownContracts() throws Exception {
        session(10, true, "on");
        SelectSheetActivity screen = start(SelectSheetActivity.class, new Intent());
        // Contract 700 is shown first, so the empty search that follows has data on screen to
        // clear.
        search(screen, "700");

        search(screen, "");
        assertEquals("Busca un contrato antes de ver algo aquí...", screen.txtNameClient.getText().toString());
        assertEquals(View.GONE, screen.layoutInfoContract.getVisibility());
        assertEquals(View.GONE, screen.imgBtnNext.getVisibility());

        // "7o0" contains a letter o. Online, this gives an error toast, hides the loading view and
        // re-enables the field.
        search(screen, "7o0");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió el error"));
        assertEquals(View.GONE, screen.layoutLoading.getVisibility());
        assertTrue(screen.editTxtContract.isEnabled());

        search(screen, "999");
        assertEquals("No se encontró el contrato seleccionado.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.layoutInfoContract.getVisibility());
        assertEquals(View.VISIBLE, screen.layoutNotInfo.getVisibility());
        assertServerLeftAlone();
    }

    @Test
    public void offlineSearchReadsTheDownloadedDataAndRefusesBadNumbers() {
        session(10, true, "off");
        MenuActivity menu = start(MenuActivity.class, new Intent());
        menu.findViewById(R.id.layoutGoInstructionSheets).performClick();
        // The intent the menu sends is kept and used for both starts below.
        Intent toSheets = shadowOf(menu).getNextStartedActivity();

        // Nothing downloaded yet: back to the menu.
        SelectSheetActivity empty = start(SelectSheetActivity.class, toSheets);
        assertEquals(MenuActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Primero descarga los datos antes de intentar ver una Hoja de Instrucción.", ShadowToast.getTextOfLatestToast());

        menu.loadAllData();
        // With the mode off and the server password changed, the search can only read what
        // loadAllData stored.
        sp.strSetSP("server_password", "otra");
        SelectSheetActivity screen = start(SelectSheetActivity.class, toSheets);
        search(screen, "800");
        assertEquals("Cliente Beta", screen.txtNameClient.getText().toString());
        assertEquals("Planta Dos", screen.txtPlant.getText().toString());
        assertTrue(screen.txtDateStatus.getText().toString().endsWith(" Cerrado"));
        assertEquals(View.VISIBLE, screen.layoutInfoContract.getVisibility());

        screen.imgBtnNext.performClick();
        idle();
        assertEquals(1, screen.recyclerParts.getAdapter().getItemCount());
        assertEquals("HI-6", ((TextView) row(screen.recyclerParts, 0).findViewById(R.id.txtViewSheet)).getText().toString());
        // The bottom sheet is closed before the next search reuses the screen.
        screen.closeMenuBottom();

        search(screen, "999");
        assertEquals(View.GONE, screen.layoutInfoContract.getVisibility());
        // Offline, an unknown contract is reported in a visible text view, not in a toast.
        assertTrue(shows(screen.getWindow().getDecorView(), "No se encontró el contrato buscado"));

        // Offline, an empty number is parsed anyway. The NumberFormatException ends up in a toast,
        // where online the empty search instead reset the screen.
        search(screen, "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió un error: java.lang.NumberFormatException"));
        assertEquals(View.GONE, screen.layoutLoading.getVisibility());
    }
}
