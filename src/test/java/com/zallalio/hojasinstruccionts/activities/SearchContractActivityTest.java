/*
 * Tests SearchContractActivity, which filters contracts by plant, status and a date range and
 * lists the matches in a bottom sheet. openSearch reaches the screen as a user would: the menu
 * loads all data, the sheet screen's search icon is clicked, and the intent that click starts is
 * used. The tests cover the spinners, the date picker, the listed rows, the highlight on the first
 * tap and the second tap that opens SelectSheetActivity, both online and offline. They also check
 * that the consult timer stops after each search and that a recycled row does not keep the
 * highlight.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.Plants;
import com.zallalio.hojasinstruccionts.models.StatusContracts;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

public class SearchContractActivityTest extends TsTestBase {

    /** Downloads the data as the menu does and opens the search from the sheet screen's icon. */
    private SearchContractActivity openSearch() {
        // loadAllData runs on a started menu so that plants, statuses and contracts exist before
        // the search screen reads them. Without it, an offline start finishes at once, as the
        // offline test shows.
        start(MenuActivity.class, new Intent()).loadAllData();
        SelectSheetActivity sheets = start(SelectSheetActivity.class, new Intent());
        sheets.imgBtnSearch.performClick();
        // Starting the screen with the intent the sheet screen sent keeps any extras that intent
        // carries.
        return start(SearchContractActivity.class, shadowOf(sheets).getNextStartedActivity());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The search's ConsultTimer has stopped: nothing of it is queued and the seconds stay still. */
    private static void assertTimerStopped(SearchContractActivity search) {
        // Records seconds, runs pending work, and then requires the count to be unchanged and no
        // consultTimer callback left on handler. A timer that was still posting would advance
        // seconds during idle.
        int seconds = search.seconds;
        idle();
        assertEquals(seconds, search.seconds);
        assertFalse(search.handler.hasCallbacks(search.consultTimer));
    }

    @Test
    public void onlineSearchListsTheContractsAndTheSecondTapOpensItsSheets() throws Exception {
        session(10, true, "on");
        SearchContractActivity search = openSearch();
        assertEquals("Planta Dos", search.spinnerPlants.getAdapter().getItem(1));
        assertEquals("Cerrado", search.spinnerStatus.getAdapter().getItem(1));
        search.spinnerPlants.setSelection(1);
        search.spinnerStatus.setSelection(1);
        search.editTxtDateFrom.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (2024, 5, 1) is 1 June 2024, which the field
        // shows as "01/06/24".
        picker.updateDate(2024, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/06/24", search.editTxtDateFrom.getText().toString());

        // connections is emptied right before the search, so assertServerLeftAlone judges only
        // what happens from this point on.
        connections.clear();
        search.imgBtnNext.performClick();
        idle();
        assertServerLeftAlone();
        assertEquals(View.GONE, search.layoutLoading.getVisibility());
        assertTimerStopped(search);
        assertTrue(search.menuBottomSheet.isShowing());
        assertEquals(1, search.recyclerContracts.getAdapter().getItemCount());
        View contract = SelectSheetActivityTest.row(search.recyclerContracts, 0);
        assertEquals("800", text(contract, R.id.txtContract));
        assertEquals("Cliente Beta", text(contract, R.id.txtClient));
        assertEquals("10/06/2024", text(contract, R.id.txtDateStart));
        assertEquals("Cerrado", text(contract, R.id.txtStatus));

        // The first tap only selects the row: it shows the contract's description and paints the
        // row light grey (0xffd5d5d5). The second tap starts the sheet screen with nContract 800.
        contract.performClick();
        assertEquals("Retrabajo de bridas", search.txtDescription.getText().toString());
        assertEquals(0xffd5d5d5, ((ColorDrawable) contract.getBackground()).getColor());

        contract.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(800, opened.getIntExtra("nContract", 0));
        // Given only that intent, SelectSheetActivity fills in the contract number and the client
        // by itself.
        SelectSheetActivity sheets = start(SelectSheetActivity.class, opened);
        idle();
        assertEquals("800", sheets.editTxtContract.getText().toString());
        assertEquals("Cliente Beta", sheets.txtNameClient.getText().toString());
    }

    @Test
    public void offlineSearchNeedsDownloadedDataFiltersByPlantAndStatusAndItsTimerStops() {
        session(10, true, "off");
        SearchContractActivity empty = start(SearchContractActivity.class, new Intent());
        assertTrue(empty.isFinishing());
        assertTrue(ShadowToast.showedToast("No se encontraron Plantas para cargar."));

        SearchContractActivity search = openSearch();
        // The mode is off and the server password is changed, so this search can only use the
        // downloaded data.
        sp.strSetSP("server_password", "otra");
        // Plant 1, "Abierto": contract 700 started on 03/02/24, before the last 30 days.
        search.imgBtnNext.performClick();
        idle();
        // When nothing matches, the bottom sheet is never created and stays null; a "No se
        // encontraron contratos" message is shown instead.
        assertNull(search.menuBottomSheet);
        assertTrue(SelectSheetActivityTest.shows(search.getWindow().getDecorView(), "No se encontraron contratos"));
        search.editTxtDateFrom.setText("01/02/24");
        search.editTxtDateTo.setText("03/02/24");
        // Tapped twice before the first search runs.
        search.imgBtnNext.performClick();
        search.imgBtnNext.performClick();
        // Even after two taps exactly one contract is listed and the timer is stopped, so the
        // double tap leaves no second timer running.
        idle();
        assertEquals(1, search.recyclerContracts.getAdapter().getItemCount());
        assertEquals("700", text(SelectSheetActivityTest.row(search.recyclerContracts, 0), R.id.txtContract));
        assertTimerStopped(search);

        search.menuBottomSheet.dismiss();
        // Status entry 1 does not match contract 700's "Abierto". The existing sheet therefore
        // stays hidden and the no-contracts message appears again.
        search.spinnerStatus.setSelection(1);
        search.imgBtnNext.performClick();
        idle();
        assertFalse(search.menuBottomSheet.isShowing());
        assertTrue(SelectSheetActivityTest.shows(search.getWindow().getDecorView(), "No se encontraron contratos"));
    }

    @Test
    public void aRecycledContractRowDoesNotKeepTheHighlightOfTheTappedOne() {
        Realm realm = Realm.getDefaultInstance();
        realm.copyToRealm(new Plants(1, "Planta Uno"));
        realm.copyToRealm(new StatusContracts(1, "Abierto"));
        // Forty contracts in plant 1, all "Abierto" and started on 03/02/24, give the list more
        // rows than fit in row()'s 1920-pixel layout, so scrolling has to reuse row views.
        for (int i = 0; i < 40; i++) {
            realm.copyToRealm(new Contracts(700 + i, 1, "Cliente " + i, "Rita", "Planta Uno", "2024-02-03 10:00:00.0", "Abierto", "Contrato " + i));
        }
        session(10, true, "off");
        SearchContractActivity search = start(SearchContractActivity.class, new Intent());
        // Only the start date is set; the end date keeps whatever the screen defaults to.
        search.editTxtDateFrom.setText("01/02/24");
        search.imgBtnNext.performClick();
        idle();
        RecyclerView list = search.recyclerContracts;
        SelectSheetActivityTest.row(list, 0).performClick();
        assertEquals(0xffd5d5d5, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        // Scrolling far down reuses the highlighted first row's view. No row on screen may still
        // carry the light grey background.
        list.scrollBy(0, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotEquals(0xffd5d5d5, ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
        }
    }
}
