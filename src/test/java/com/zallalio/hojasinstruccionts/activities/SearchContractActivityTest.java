package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zallalio.hojasinstruccionts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchContractActivityTest extends TsTestBase {

    /** Downloads the data as the menu does and opens the search from the sheet screen's icon. */
    private SearchContractActivity openSearch() {
        start(MenuActivity.class, new Intent()).loadAllData();
        SelectSheetActivity sheets = start(SelectSheetActivity.class, new Intent());
        sheets.imgBtnSearch.performClick();
        return start(SearchContractActivity.class, shadowOf(sheets).getNextStartedActivity());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The search's ConsultTimer has stopped: nothing of it is queued and the seconds stay still. */
    private static void assertTimerStopped(SearchContractActivity search) {
        int seconds = search.seconds;
        idle();
        assertEquals(seconds, search.seconds);
        assertFalse(search.handler.hasCallbacks(search.consultTimer));
    }

    @Test
    public void onlineSearchListsTheContractsAndTheSecondTapOpensItsSheets() {
        session(10, true, "on");
        SearchContractActivity search = openSearch();
        assertEquals("Planta Dos", search.spinnerPlants.getAdapter().getItem(1));
        assertEquals("Cerrado", search.spinnerStatus.getAdapter().getItem(1));
        search.spinnerPlants.setSelection(1);
        search.spinnerStatus.setSelection(1);
        search.editTxtDateFrom.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/06/24", search.editTxtDateFrom.getText().toString());

        search.imgBtnNext.performClick();
        idle();
        assertEquals(View.GONE, search.layoutLoading.getVisibility());
        assertTimerStopped(search);
        assertTrue(search.menuBottomSheet.isShowing());
        assertEquals(1, search.recyclerContracts.getAdapter().getItemCount());
        View contract = SelectSheetActivityTest.row(search.recyclerContracts, 0);
        assertEquals("800", text(contract, R.id.txtContract));
        assertEquals("Cliente Beta", text(contract, R.id.txtClient));
        assertEquals("10/06/2024", text(contract, R.id.txtDateStart));
        assertEquals("Cerrado", text(contract, R.id.txtStatus));

        contract.performClick();
        assertEquals("Retrabajo de bridas", search.txtDescription.getText().toString());
        assertEquals(0xffd5d5d5, ((ColorDrawable) contract.getBackground()).getColor());

        contract.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(800, opened.getIntExtra("nContract", 0));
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
        sp.strSetSP("server_password", "otra");
        // Plant 1, "Abierto"; tapped twice before the first search runs.
        search.imgBtnNext.performClick();
        search.imgBtnNext.performClick();
        idle();
        assertEquals(1, search.recyclerContracts.getAdapter().getItemCount());
        assertEquals("700", text(SelectSheetActivityTest.row(search.recyclerContracts, 0), R.id.txtContract));
        assertTimerStopped(search);

        search.menuBottomSheet.dismiss();
        search.spinnerStatus.setSelection(1);
        search.imgBtnNext.performClick();
        idle();
        assertFalse(search.menuBottomSheet.isShowing());
        assertTrue(SelectSheetActivityTest.shows(search.getWindow().getDecorView(), "No se encontraron contratos"));
    }
}
