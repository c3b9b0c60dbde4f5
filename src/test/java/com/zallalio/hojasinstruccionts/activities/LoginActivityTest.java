/*
 * Drives LoginActivity under Robolectric by typing into its user and password fields and clicking
 * the login button. It then checks what ends up in the preference helper sp, which activity is
 * started next, and which toast or alert is shown. One test first calls session to store a
 * session. Others change the server password in sp so that the server can no longer be reached.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.hojasinstruccionts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends TsTestBase {

    /**
     * Starts a fresh LoginActivity on each call, so text typed by an earlier call never carries
     * over. It returns the activity so that callers can inspect its next started intent and
     * whether it is finishing.
     */
    private LoginActivity typeAndLogin(String user, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.editTxtUser)).setText(user);
        ((EditText) login.findViewById(R.id.editTxtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMenu() {
        // Neither the name nor the supervisor flag checked below is typed here, so both come from
        // the login's lookup of user 10 with password "sup".
        LoginActivity login = typeAndLogin("10", "sup");

        assertEquals(10, sp.intGetSP("user"));
        assertEquals("Sara Supervisora", sp.strGetSP("name"));
        assertTrue(sp.boolGetSP("isSupervisor"));
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Once the menu is opened, the login finishes itself, so pressing back from the menu does
        // not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToTheMenuAndTheLinkOpensTheSettings() {
        session(20, false, "off");
        LoginActivity skipped = start(LoginActivity.class, new Intent());
        assertEquals(MenuActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        // Setting user to 0 is enough to make the next login stay open instead of skipping ahead.
        // Its settings link then starts ChangeConnectionActivity.
        sp.intSetSP("user", 0);
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.txtSettingsServer).performClick();
        assertEquals(ChangeConnectionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badInputWrongPasswordAndUnreachableServerStayOnTheLogin() {
        LoginActivity login = typeAndLogin("", "sup");
        assertEquals("Ingresa tu número de usuario y tu contraseña", ShadowToast.getTextOfLatestToast());

        login = typeAndLogin("diez", "sup");
        assertEquals("El usuario debe ser un número", ShadowToast.getTextOfLatestToast());

        // A wrong password only raises a toast: user stays 0 and no activity is queued.
        login = typeAndLogin("10", "mala");
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sp.intGetSP("user"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A different server password makes the connection fail. The result is the "No hay
        // conexión" alert rather than the wrong-credentials toast, and the screen stays open with
        // no user stored.
        sp.strSetSP("server_password", "otra");
        login = typeAndLogin("10", "sup");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("No hay conexión al Servidor"));
        assertFalse(login.isFinishing());
        assertEquals(0, sp.intGetSP("user"));
    }
}
