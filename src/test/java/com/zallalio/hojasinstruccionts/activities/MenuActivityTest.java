/*
 * Tests MenuActivity's navigation tiles, its logout, its online/offline switch and its handling of
 * finished downloads. The navigation checks read the next started intent after each click. The
 * switch test runs three rounds of tapping the tile, reading the dialog, pressing a button, and
 * then comparing sp, the label, the icon and the toast. The download test installs the
 * DownloadsWithFileName shadow so that DownloadManager queries return a local file name column,
 * then broadcasts completion for two download ids.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.realm.Realm;

public class MenuActivityTest extends TsTestBase {

    /** Robolectric's DownloadManager has no local file name: it is the path of the destination, as on a device. */
    @Implements(DownloadManager.class)
    public static class DownloadsWithFileName extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor found = super.query(query);
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_FILENAME});
            while (found.moveToNext()) {
                cursor.addRow(new Object[]{Uri.parse(found.getString(found.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()});
            }
            return cursor;
        }
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue. Each call therefore checks
     * the intent started by the click just before it.
     */
    private static String startedClass(MenuActivity menu) {
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensSheetsSettingsAboutAndLogsOut() {
        session(10, true, "on");
        MenuActivity menu = start(MenuActivity.class, new Intent());

        menu.findViewById(R.id.layoutGoInstructionSheets).performClick();
        assertEquals(SelectSheetActivity.class.getName(), startedClass(menu));
        menu.findViewById(R.id.layoutSettingsServer).performClick();
        assertEquals(ChangeConnectionActivity.class.getName(), startedClass(menu));
        menu.findViewById(R.id.layoutAbout).performClick();
        assertEquals(AboutActivity.class.getName(), startedClass(menu));

        // Logout opens the login, finishes the menu, and resets user to 0 and isSupervisor to
        // false in sp.
        menu.findViewById(R.id.layoutLogout).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(menu));
        assertTrue(menu.isFinishing());
        assertEquals(0, sp.intGetSP("user"));
        assertFalse(sp.boolGetSP("isSupervisor"));
    }

    @Test
    public void connectionSwitchGoesFromUnsetToOnlineToOfflineThroughItsDialog() {
        // "ND" is stored as the connection type. The assertion below shows that starting the menu
        // turns it into "off".
        session(10, true, "ND");
        MenuActivity menu = start(MenuActivity.class, new Intent());
        TextView label = menu.findViewById(R.id.txtConnectionType);
        ImageView icon = menu.findViewById(R.id.imgBigConnectionType);
        assertEquals("off", sp.strGetSP("typeConnection"));

        // In round 0 the offer to go online is declined with the negative button, so the mode
        // stays Offline. Round 1 accepts that same offer, and round 2 accepts the offer to go
        // offline. The question asked always proposes the opposite of the current mode.
        String[] asked = {"¿Quieres cambiar a modo online?", "¿Quieres cambiar a modo online?", "¿Quieres cambiar a modo offline?"};
        int[] button = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE};
        String[] mode = {"Offline", "Online", "Offline"};
        for (int i = 0; i < 3; i++) {
            menu.findViewById(R.id.layoutConnectionType).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(asked[i], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(button[i]).performClick();
            idle();
            boolean online = mode[i].equals("Online");
            assertEquals(online ? "on" : "off", sp.strGetSP("typeConnection"));
            assertEquals("Modo conexión: \n" + mode[i], label.getText().toString());
            // The big icon must come from the globe drawable online and from the disabled globe
            // drawable offline.
            assertEquals(online ? R.drawable.icobig_globe : R.drawable.icobig_globe_disabled,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Round 0 expects no toast at all, because declining shows none and nothing earlier in
            // this test shows one.
            assertEquals(i == 0 ? null : "Tipo de conexión cambiado a " + mode[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(shadows = DownloadsWithFileName.class)
    public void finishedDownloadStoresItsPathOnItsDetail() {
        session(10, true, "on");
        // The image stored for detail 2 starts with an empty local location, which the menu's
        // download receiver is expected to fill in.
        ImagesSheets image = Realm.getDefaultInstance().copyToRealm(new ImagesSheets(5, 2, "http://x/det2.png", "", "Limar", true, false));
        MenuActivity menu = start(MenuActivity.class, new Intent());
        String path = "/storage/emulated/0/HojasInstruccionTS/.ImagesTS/2_imagesheetts_abc.png";
        DownloadManager downloads = menu.getSystemService(DownloadManager.class);
        // Two downloads share the same URL and destination. Only the second one's id goes into
        // menu.downloadID, so the first, other, must be ignored when it completes.
        long other = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://x/det2.png")).setDestinationUri(Uri.fromFile(new File(path))));
        menu.downloadID = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://x/det2.png")).setDestinationUri(Uri.fromFile(new File(path))));

        // Completion of other leaves ubicacion_local empty. Only the id equal to downloadID writes
        // the path read from the shadow's file name column.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other));
        idle();
        assertEquals("", image.getUbicacion_local());
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, menu.downloadID));
        idle();
        assertEquals(path, image.getUbicacion_local());
    }
}
