/*
 * Listens for DownloadManager completion broadcasts and, when the finished download is the one
 * MenuActivity tracks, looks up that download's local file path and stores it on the matching
 * image detail.
 */
package com.zallalio.hojasinstruccionts.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for when the image download has completed
 */

class DownloadCompleteReceiver extends BroadcastReceiver {
    final MenuActivity menuActivity;

    DownloadCompleteReceiver(MenuActivity menuActivity) {
        super();
        this.menuActivity = menuActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A broadcast without the id extra yields 0, which matches only while downloadID is
            // still 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Other downloads carry other ids and are ignored here.
            if (menuActivity.downloadID == downloadId) {
                menuActivity.baseApp.showLog("Descarga completa, ruta: "+menuActivity.getDownloadPath(downloadId));

                menuActivity.updateLocalPathDetail(menuActivity.getDownloadPath(downloadId));
            }
        }
    }
}
