package com.zallalio.hojasinstruccionts.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the app: session, connection mode, sync data and server settings.
 * Unset strings read as "ND", unset numbers as 0 and unset flags as false.
 */
public class SPClass {
    private final Context context;

    //Activities create it before they are attached, so the preferences are opened on each use
    public SPClass(Context context) {
        this.context = context;
    }

    private SharedPreferences sharedPreferences() {
        // Every instance opens the same private file, so all screens share one set of values.
        return context.getSharedPreferences("HojasInstruccionTS", Context.MODE_PRIVATE);
    }

    public String strGetSP(String key) {
        // A stored "ND" cannot be told apart from an unset key.
        return sharedPreferences().getString(key, "ND");
    }

    public void strSetSP(String key, String value) {
        // apply() updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        sharedPreferences().edit().putString(key, value).apply();
    }

    public int intGetSP(String key) {
        // 0 doubles as "unset"; the session check relies on it.
        return sharedPreferences().getInt(key, 0);
    }

    public void intSetSP(String key, int value) {
        sharedPreferences().edit().putInt(key, value).apply();
    }

    public boolean boolGetSP(String key) {
        return sharedPreferences().getBoolean(key, false);
    }

    public void boolSetSP(String key, boolean value) {
        sharedPreferences().edit().putBoolean(key, value).apply();
    }
}
