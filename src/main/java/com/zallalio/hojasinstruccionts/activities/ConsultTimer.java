package com.zallalio.hojasinstruccionts.activities;

import android.os.Handler;

class ConsultTimer implements Runnable {

    final SearchContractActivity activity;
    final Handler handler;

    ConsultTimer(SearchContractActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Counts elapsed seconds: it adds one per run and posts itself again every 1000 ms until
        // the handler's callbacks are removed. A timer replaced by a newer search stops here.
        if (activity.consultTimer != this) {
            return;
        }
        activity.seconds++;
        activity.baseApp.showLog("Seconds consult : " + activity.seconds);
        handler.postDelayed(this, 1000);
        activity.verifyDurationConsult();
    }
}
