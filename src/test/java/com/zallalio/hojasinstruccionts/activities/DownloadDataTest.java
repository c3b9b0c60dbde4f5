/*
 * Tests the menu's data download against a stub SQL Server and stub image files: the Realm rows
 * stored for plants, contracts, statuses, parts, sheets, operators and images, the image files
 * saved under external storage, and the sync date and error count in the preferences. Helpers
 * inherited from TsTestBase set the session, start activities and reach the stub database. Later
 * tests change the stub data between downloads to check failed images, removed rows and a failing
 * procedure.
 */
package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Parts;
import com.zallalio.hojasinstruccionts.models.Plants;
import com.zallalio.hojasinstruccionts.models.Sheets;
import com.zallalio.hojasinstruccionts.models.StatusContracts;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import io.realm.Realm;
import io.realm.RealmObject;

public class DownloadDataTest extends TsTestBase {

    /**
     * Returns only after idle(), so callers assert on what the click left behind.
     */
    private MenuActivity download() {
        MenuActivity menu = start(MenuActivity.class, new Intent());
        menu.findViewById(R.id.layoutDownloadData).performClick();
        idle();
        return menu;
    }

    /**
     * Rows are joined with "; " in Realm's result order, so each expected string fixes both
     * content and order; an empty table gives "".
     */
    private static <T extends RealmObject> String stored(Class<T> model, Function<T, String> row) {
        return Realm.getDefaultInstance().where(model).findAll().stream().map(row).collect(Collectors.joining("; "));
    }

    private static List<ImagesSheets> images() {
        return Realm.getDefaultInstance().where(ImagesSheets.class).findAll();
    }

    /**
     * Changes the stub server's data so the next download sees it.
     */
    private void serverUpdate(String sql, int value) throws Exception {
        try (PreparedStatement ps = server.db().prepareStatement(sql)) {
            ps.setInt(1, value);
            ps.executeUpdate();
        }
    }

    @Test
    public void downloadFillsRealmAndSavesTheImages() throws Exception {
        session(10, true, "on");
        MenuActivity menu = download();

        assertEquals("1 Planta Uno; 2 Planta Dos", stored(Plants.class, p -> p.getPlanta() + " " + p.getNombre_planta()));
        assertEquals("700 1 Cliente Alfa Planta Uno Abierto; 800 2 Cliente Beta Planta Dos Cerrado", stored(Contracts.class,
                c -> c.getContrato() + " " + c.getPlanta() + " " + c.getNombre_cliente() + " " + c.getNombre_planta() + " " + c.getEstado_actual()));
        assertEquals("1 Abierto; 2 Cerrado", stored(StatusContracts.class, s -> s.getStatus() + " " + s.getEstado_actual()));
        assertEquals("700 71 NP-71; 800 81 NP-81", stored(Parts.class, p -> p.getContrato() + " " + p.getParte() + " " + p.getNumero_parte()));
        assertEquals("5 700 71 HI-5; 6 800 81 HI-6", stored(Sheets.class, s -> s.getHoja() + " " + s.getContrato() + " " + s.getParte() + " " + s.getClave()));
        assertEquals("5 20 false; 6 21 true", stored(OperatorsSheets.class, o -> o.getHoja() + " " + o.getOperador() + " " + o.isCapacitado()));

        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HojasInstruccionTS/.ImagesTS/";
        // Three image rows are expected, and each must be downloaded, named under the folder and
        // byte-equal to its stub file.
        assertEquals(3, images().size());
        for (ImagesSheets image : images()) {
            assertTrue(image.isImagen_descargada());
            assertTrue(image.getUbicacion_local().startsWith(folder + image.getDetalle() + "_imagesheetts_"));
            // The file name after the URL's last '/' names the stub file the server served.
            String served = image.getUbicacion_URL().substring(image.getUbicacion_URL().lastIndexOf('/') + 1);
            assertArrayEquals(Files.readAllBytes(new File("stubs/tsserver/images/" + served).toPath()),
                    Files.readAllBytes(new File(image.getUbicacion_local()).toPath()));
        }
        // A finished download stores a date and no errors.
        assertFalse(sp.strGetSP("date_last_sync").equals("ND"));
        assertEquals(0, sp.intGetSP("errors_last_sync"));
        TextView snackbar = menu.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Datos descargados", snackbar.getText().toString());
        assertServerLeftAlone();
    }

    @Test
    public void anImageThatCannotBeDownloadedStaysPendingAndTheOthersAreSaved() throws Exception {
        session(10, true, "on");
        // Detail 1 now points at an image that the stub does not serve.
        serverUpdate("UPDATE hojas_detalles SET ubicacion_url = REPLACE(ubicacion_url, 'det1.png', 'falta.png') WHERE detalle = ?", 1);
        download();

        // Only detail 1 stays pending; the other details are still downloaded.
        assertEquals("1 false Sujetar por la base; 2 true Limar en un sentido; 3 true Revisar la soldadura",
                stored(ImagesSheets.class, i -> i.getDetalle() + " " + i.isImagen_descargada() + " " + i.getInstrucciones()));
        // The failed image keeps an empty local path instead of a file.
        assertEquals("", images().get(0).getUbicacion_local());
        assertTrue(new File(images().get(2).getUbicacion_local()).exists());
    }

    @Test
    public void loadAllInstructionSheetsReplacesSheetsAndOperatorsWithTheUsersOnes() {
        session(21, false, "on");
        MenuActivity menu = start(MenuActivity.class, new Intent());
        Realm realm = Realm.getDefaultInstance();
        // A sheet already in Realm that the server does not list for user 21 must be gone after
        // loading.
        realm.copyToRealm(new Sheets(5, 700, 71, "HI-5", "", "", "", "", "", "", false, false, 0, "", "", "", ""));

        // Called directly, without the download click.
        menu.loadAllInstructionSheets();

        assertEquals("6 800 81 HI-6 Hoja seis", stored(Sheets.class, s -> s.getHoja() + " " + s.getContrato() + " " + s.getParte()
                + " " + s.getClave() + " " + s.getDescripcion()));
        assertEquals("6 21 Olga Operadora true Sara Supervisora", stored(OperatorsSheets.class, o -> o.getHoja() + " " + o.getOperador()
                + " " + o.getNombre_operador() + " " + o.isCapacitado() + " " + o.getNombre_supervisor_capacito()));
        assertEquals(0, menu.totalErrorsSync);
    }

    @Test
    public void unreachableServerStoresNothingAndASecondDownloadDropsWhatTheServerNoLongerHas() throws Exception {
        session(10, true, "on");
        // A wrong password makes the connection fail, so nothing may be stored and no sync date
        // set.
        sp.strSetSP("server_password", "otra");
        download();
        // The alert is the one LoginActivity-style code shows when execute_SP returns null.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No hay conexión al Servidor"));
        assertEquals("", stored(Contracts.class, c -> "" + c.getContrato()));
        assertEquals(0, images().size());
        assertEquals("ND", sp.strGetSP("date_last_sync"));

        sp.strSetSP("server_password", "clave");
        download();
        // The first two image files are captured before the server rows are removed, to check
        // which one survives.
        File kept = new File(images().get(0).getUbicacion_local());
        File dropped = new File(images().get(1).getUbicacion_local());
        // Removing contract 800 and detail 2 of sheet 5 must drop contract 800, sheet 6 and detail
        // 2 from Realm and delete detail 2's file, while detail 1 keeps its path.
        serverUpdate("DELETE FROM contratos WHERE contrato = ?", 800);
        serverUpdate("DELETE FROM hojas_detalles WHERE hoja = 5 AND detalle = ?", 2);
        download();

        assertEquals("700", stored(Contracts.class, c -> "" + c.getContrato()));
        assertEquals("5", stored(Sheets.class, s -> "" + s.getHoja()));
        assertEquals("5 1", stored(ImagesSheets.class, i -> i.getHoja() + " " + i.getDetalle()));
        assertEquals(kept.getPath(), images().get(0).getUbicacion_local());
        assertTrue(kept.exists());
        assertFalse(dropped.exists());

        // A procedure that fails keeps what the last download stored.
        try (Statement statement = server.db().createStatement()) {
            // Without this table the operators procedure fails, so the next download counts one
            // error and keeps the rows it had.
            statement.execute("DROP TABLE hojas_operadores");
        }
        download();
        assertEquals("700", stored(Contracts.class, c -> "" + c.getContrato()));
        assertEquals("5", stored(Sheets.class, s -> "" + s.getHoja()));
        assertEquals(1, sp.intGetSP("errors_last_sync"));
    }
}
