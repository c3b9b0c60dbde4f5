/*
 * Tests ChangeConnectionActivity and AboutActivity against the base class's test server. The
 * settings fields start from sp, save writes them back, and the download fetches connection data
 * from the API asynchronously, so waitFor polls the UI. Back from the settings opens the login or
 * the menu depending on whether a session is stored. The about screen shows the installed version
 * and the last sync date and error count from sp, then the last published version from the API.
 * The last test stops the server and checks the fallback texts and a URL with no scheme.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.hojasinstruccionts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The server settings (ChangeConnectionActivity) and the about screen (AboutActivity). */
public class SettingsAndAboutTest extends TsTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowSaveAndDownloadTheConnectionData() throws Exception {
        String api = sp.strGetSP("api_url");
        ChangeConnectionActivity settings = start(ChangeConnectionActivity.class, new Intent());
        assertEquals("127.0.0.1", text(settings, R.id.editTxtServer));
        assertEquals(api, text(settings, R.id.editTxtUrlApi));

        ((EditText) settings.findViewById(R.id.editTxtServer)).setText("10.0.0.9");
        ((EditText) settings.findViewById(R.id.editTxtPasswordDB)).setText("otra");
        settings.findViewById(R.id.btnSaveConnection).performClick();
        assertEquals("10.0.0.9", sp.strGetSP("server_ip"));
        assertEquals("otra", sp.strGetSP("server_password"));
        // No port was typed, yet after saving server_port equals the test server's TDS port.
        assertEquals("" + server.getTdsPort(), sp.strGetSP("server_port"));

        settings.findViewById(R.id.btnDownloadConnection).performClick();
        waitFor(() -> text(settings, R.id.editTxtServer).equals("127.0.0.1"));
        assertEquals("127.0.0.1", text(settings, R.id.editTxtServer));
        assertEquals("clave", text(settings, R.id.editTxtPasswordDB));
        assertEquals("TS", text(settings, R.id.editTxtDatabase));
        // Downloaded values fill only the fields. sp keeps "otra" until save is pressed again.
        assertEquals("otra", sp.strGetSP("server_password"));
        settings.findViewById(R.id.btnSaveConnection).performClick();
        assertEquals("clave", sp.strGetSP("server_password"));

        // With no session stored, back opens the login. After session(20, false, "on"), back opens
        // the menu.
        settings.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        session(20, false, "on");
        ChangeConnectionActivity withSession = start(ChangeConnectionActivity.class, new Intent());
        withSession.onBackPressed();
        assertEquals(MenuActivity.class.getName(), shadowOf(withSession).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsBothVersionsAndTheLastSync() throws Exception {
        sp.strSetSP("date_last_sync", "2024-07-01 10:00:00");
        sp.intSetSP("errors_last_sync", 2);
        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("Versión instalada: 1.0", text(about, R.id.txtVersion));
        assertEquals("Última descarga de datos: 2024-07-01 10:00:00", text(about, R.id.txtDateLastSync));
        assertEquals("Errores en la última descarga: 2", text(about, R.id.txtErrorsLastSync));
        // The last version text ends with "consultando..." while the API is queried, so the test
        // polls until that ending changes.
        waitFor(() -> !text(about, R.id.txtLastVersion).endsWith("consultando..."));
        assertEquals("Última versión publicada: 2.0", text(about, R.id.txtLastVersion));
    }

    @Test
    public void unreachableOrInvalidApiLeavesFieldsAndVersionUnknown() throws Exception {
        // With the server stopped and no sync stored, the sync date reads "sin descargar" and the
        // last version "no disponible".
        server.stop();
        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("Última descarga de datos: sin descargar", text(about, R.id.txtDateLastSync));
        waitFor(() -> !text(about, R.id.txtLastVersion).endsWith("consultando..."));
        assertEquals("Última versión publicada: no disponible", text(about, R.id.txtLastVersion));

        ChangeConnectionActivity settings = start(ChangeConnectionActivity.class, new Intent());
        settings.findViewById(R.id.btnDownloadConnection).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se pudieron descargar los datos de conexión"));

        ((EditText) settings.findViewById(R.id.editTxtUrlApi)).setText("sin esquema");
        settings.findViewById(R.id.btnDownloadConnection).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("La URL de la API no es válida"));
        assertEquals("127.0.0.1", text(settings, R.id.editTxtServer));
    }
}
