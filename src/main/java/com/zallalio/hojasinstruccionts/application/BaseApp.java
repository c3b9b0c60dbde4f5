/*
 * Collects helpers the activities share around one Context: messages and logging, prepared
 * statements on the SQL Server through ConnectionClass, session check and logout over SPClass,
 * keyboard, Realm setup, date parsing and formatting, random strings, and file and permission
 * checks. The message helpers hand their work to the main looper when called from another thread,
 * so queries on worker threads can report. Each statement from execute_SP owns a new connection
 * that the caller closes, with close_SP or getConnection().close().
 */
package com.zallalio.hojasinstruccionts.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import io.realm.Realm;

/**
 * Messages, session, connection and date helpers bound to one Context (an Activity for the
 * dialogs, the snackbar, the keyboard and logout).
 */
public class BaseApp {
    private static final String TAG = "HojasInstruccionTS";
    private final Context context;

    public BaseApp(Context context) {
        this.context = context;
    }

    //Las consultas corren en otro hilo; sus mensajes se muestran en el hilo principal
    private void onMainThread(Runnable show) {
        // On the main thread the message shows at once, keeping its order with the caller's other
        // steps; posting would defer it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public void showToast(String message) {
        onMainThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public void showLog(String message) {
        Log.d(TAG, message);
    }

    public void showAlert(String title, String message) {
        onMainThread(() -> new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Aceptar", null).show());
    }

    //El tipo "error" muestra el icono de alerta
    public void showAlertDialog(String type, String title, String message, boolean cancelable) {
        // The builder is made on the calling thread and only show() is handed to the main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton("Aceptar", null);
        if (type.equals("error")) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        onMainThread(builder::show);
    }

    public void showSnackBar(String message) {
        // The context must be an Activity; the snackbar anchors on its content root.
        onMainThread(() -> Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show());
    }

    //Prepara un procedimiento almacenado, o regresa null si no hay conexión
    public PreparedStatement execute_SP(String sql) {
        try {
            // Each call opens a new connection; there is no pooling or reuse between statements.
            Connection connection = new ConnectionClass(context).ConnectionMDS();
            if (connection == null) {
                return null;
            }
            return connection.prepareStatement(sql);
        } catch (Exception ex) {
            showLog("Error al preparar " + sql + ": " + ex);
            return null;
        }
    }

    //Cierra la conexión que execute_SP abrió para el procedimiento
    public void close_SP(PreparedStatement statement) {
        try {
            if (statement != null) {
                statement.getConnection().close();
            }
        } catch (Exception ex) {
            showLog("Error al cerrar la conexión: " + ex);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean verifyServerConnection() {
        // try-with-resources skips close() for a null resource, so an unreachable server gives
        // false without an exception.
        try (Connection connection = new ConnectionClass(context).ConnectionMDS()) {
            return connection != null;
        } catch (Exception ex) {
            // The catch also receives errors thrown while closing the connection, hence its
            // message.
            showLog("Error al cerrar la conexión: " + ex);
            return false;
        }
    }

    public boolean returnSessionVerify() {
        // logout stores 0 as the user, so any non-zero number counts as a session.
        return new SPClass(context).intGetSP("user") != 0;
    }

    public void logout() {
        SPClass spClass = new SPClass(context);
        spClass.intSetSP("user", 0);
        // "ND" is the same value an unset string reads as.
        spClass.strSetSP("name", "ND");
        spClass.boolSetSP("isSupervisor", false);
        new FunctionsApp(context).goLoginActivity();
    }

    public void closeKeyboard() {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setUpRealmConfig() {
        Realm.init(context);
    }

    //Fecha con hora tal como la envía el servidor, p. ej. "2024-01-15 10:30:15.0"
    public Date convertDate(String date) {
        // DateFormat.parse(String) stops once the pattern is matched, so the trailing ".0" of the
        // server's format is ignored.
        return parse(date, "yyyy-MM-dd HH:mm:ss");
    }

    public Date convertDateWOTime(String date) {
        // A string that also carries a time parses to midnight of that day, since the rest is
        // ignored.
        return parse(date, "yyyy-MM-dd");
    }

    private Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (Exception ex) {
            showLog("Fecha no válida: " + date);
            // Unparsable or null input returns null, which callers have to handle.
            return null;
        }
    }

    public String convertDateStringWOTime(Date date) {
        // A null date, such as a failed parse, formats as an empty string.
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    public String getCurrentDateFormated() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public String getRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is one of 62 picked by a new Random; a length of 0 gives "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public boolean verifyFileExist(String path) {
        // null or empty paths give false without touching the file system.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public boolean statusPermissionWriteExternalStorage() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
