/*
 * Shared helpers built around one Context: navigation methods that start another screen, and small
 * lookups against the default Realm database and a stored preference. Every navigation method
 * casts the stored context to Activity for finish or overridePendingTransition, so it must be
 * built with an Activity. Some helpers finish the caller, so Back does not return to it; the
 * others leave it on the back stack. Each Realm lookup opens its own default instance and closes
 * it in finally. Most failures are shown as a BaseApp toast and turned into 0 or false, so callers
 * cannot tell an error from an empty result.
 */
package com.zallalio.hojasinstruccionts.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zallalio.hojasinstruccionts.activities.AboutActivity;
import com.zallalio.hojasinstruccionts.activities.ChangeConnectionActivity;
import com.zallalio.hojasinstruccionts.activities.LoginActivity;
import com.zallalio.hojasinstruccionts.activities.MenuActivity;
import com.zallalio.hojasinstruccionts.activities.SearchContractActivity;
import com.zallalio.hojasinstruccionts.activities.SelectSheetActivity;
import com.zallalio.hojasinstruccionts.activities.SheetInstructionsActivity;
import com.zallalio.hojasinstruccionts.activities.VisualHelpsActivity;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Sheets;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class FunctionsApp extends Application {
    /**
     * Screen that launches every intent here; it is cast to Activity, so a non-Activity context
     * throws ClassCastException at the first finish or transition call.
     */
    private final Context context;

    //Constructor
    public FunctionsApp(Context context) {
        this.context = context;
    }

    //Implementación para ir hacia la actividad Login
    public void goLoginActivity() {
        // Finishing right after startActivity removes the caller from the back stack, so Back from
        // the login screen does not return here.
        Intent iLoginActivity = new Intent(context, LoginActivity.class);
        context.startActivity(iLoginActivity);
        ((Activity) context).finish();
    }

    public void goMenuActivity() {
        Intent iMenuActivity = new Intent(context, MenuActivity.class);
        context.startActivity(iMenuActivity);
        ((Activity) context).finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public void goChangeConnection() {
        // FLAG_ACTIVITY_NO_ANIMATION drops the new screen's entry animation, and
        // overridePendingTransition(0, 0) right after startActivity drops the default transition,
        // so the switch looks instant.
        Intent iChangeConnectionActivity = new Intent(context, ChangeConnectionActivity.class);
        iChangeConnectionActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iChangeConnectionActivity);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    public void goAboutActivity() {
        Intent iAboutActivity = new Intent(context, AboutActivity.class);
        iAboutActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iAboutActivity);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    public void goSelectSheetActivity() {
        Intent iSelectSheetActivity = new Intent(context, SelectSheetActivity.class);
        iSelectSheetActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iSelectSheetActivity);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    /**
     * The contract id travels as the int extra "nContract"; the receiving screen must read that
     * same key.
     */
    public void goSelectSheetActivity(int contract) {
        Intent iSelectSheetActivity = new Intent(context, SelectSheetActivity.class);
        iSelectSheetActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iSelectSheetActivity.putExtra("nContract", contract);
        context.startActivity(iSelectSheetActivity);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    /**
     * Unlike the helpers above, this one does not finish the caller, so Back from the search
     * screen returns to it.
     */
    public void goSearchContractActivity() {
        Intent iSearchContractActivity = new Intent(context, SearchContractActivity.class);
        iSearchContractActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iSearchContractActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Both ids are passed as int extras "nContract" and "nSheet"; the caller stays on the back
     * stack.
     */
    public void goSheetInstructionsActivity(int contract, int sheet) {
        Intent iSheetInstructionsActivity = new Intent(context, SheetInstructionsActivity.class);
        iSheetInstructionsActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iSheetInstructionsActivity.putExtra("nContract", contract);
        iSheetInstructionsActivity.putExtra("nSheet", sheet);
        context.startActivity(iSheetInstructionsActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * The part id is passed as the int extra "nPart"; the caller is not finished.
     */
    public void goVisualHelpsActivity(int part) {
        Intent iVisualHelpsActivity = new Intent(context, VisualHelpsActivity.class);
        iVisualHelpsActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iVisualHelpsActivity.putExtra("nPart", part);
        context.startActivity(iVisualHelpsActivity);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    //Función para obtener el número de la última hoja de una parte
    public int getLastSheetPart(int part) {
        // Sorting by hoja descending puts the highest sheet number first, so element 0 is the last
        // sheet; for a part with sheets 3, 7 and 5 it returns 7. No rows or any error both give 0.
        BaseApp baseApp = new BaseApp(context);
        Realm realm = null;
        try {
            // Realm.init must run before getDefaultInstance; calling it here lets this lookup work
            // even if nothing else has initialized Realm yet.
            Realm.init(context);
            realm = Realm.getDefaultInstance();
            RealmResults<Sheets> sheetsRows = realm.where(Sheets.class).equalTo("parte",part).sort("hoja", Sort.DESCENDING).findAll();
            if (sheetsRows.size() > 0) {
                return sheetsRows.get(0).getHoja();
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al buscar la última Hoja de una Parte: " + ex);
        } finally {
            if (realm != null) {
                // The return expression is evaluated before finally runs, so closing the instance
                // here does not invalidate the int already read.
                realm.close();
            }
        }
        return 0;
    }

    //Función para contar las hojas por parte
    public int countSheetsInstruction(int part) {
        BaseApp baseApp = new BaseApp(context);
        Realm realm = null;
        try {
            // This lookup does not call Realm.init, so it relies on an earlier initialization;
            // otherwise getDefaultInstance throws, the catch shows a toast, and the result is 0.
            realm = Realm.getDefaultInstance();
            RealmResults<Sheets> sheetsRows = realm.where(Sheets.class).equalTo("parte",part).sort("hoja", Sort.DESCENDING).findAll();
            // An empty part falls through to the final return 0, the same value an error produces;
            // the sort has no effect on the count.
            if (sheetsRows.size() > 0) {
                return sheetsRows.size();
            }
        }catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al contar las Hojas de una Parte: " + ex);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return 0;
    }

    //Función para determinar si los contratos están cargados
    public int countContractsLoaded() {
        BaseApp baseApp = new BaseApp(context);
        // The instance is opened outside the try, so a failure to open reaches the caller instead
        // of the toast, and realm is never null in finally.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<Contracts> contractsCount = realm.where(Contracts.class).findAll();
            // Counts every stored Contracts row without any filter; 0 means none are stored, and
            // finally still closes the instance after the return value is taken.
            return contractsCount.size();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
            return 0;
        } finally {
            realm.close();
        }
    }

    //Función para evaluar si el operador está autorizado en una hoja de instrucción
    public boolean isSheetOperatorAuthorized(int sheet, int operator) {
        BaseApp baseApp = new BaseApp(context);
        // Initialization runs before the try, so an exception here is not caught by this method.
        Realm.init(context);
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // Both filters must match on the same row; one or more matching rows, duplicates
            // included, count as authorized.
            RealmResults<OperatorsSheets> operatorsSheets = realm.where(OperatorsSheets.class).equalTo("hoja", sheet).equalTo("operador", operator).findAll();
            if (operatorsSheets.size() > 0) {
                baseApp.showLog("" + operatorsSheets.size());
                return true;
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error al verificar si un operador está autorizado " + ex);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        // Reached when no row matches or when the query failed.
        return false;
    }

    //Función para conocer si la conexión es en línea
    public boolean isOnlineConnection() {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        try {
            // Only the exact value "on" gives true; "off", "ND", any other value, and any
            // exception all give false. If the stored value is null, equals throws and the catch
            // also returns false.
            String typeConnection = spClass.strGetSP("typeConnection");
            if(typeConnection.equals("on")) {
                return true;
            } else if(typeConnection.equals("off") || typeConnection.equals("ND")) {
                return false;
            }
        } catch (Exception e) {
            baseApp.showToast("Ocurrió un error");
            return false;
        }
        return false;
    }
}
