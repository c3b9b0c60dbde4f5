package com.zallalio.hojasinstruccionts.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallalio.hojasinstruccionts.application.SPClass;
import com.zallalio.hojasinstruccionts.models.Contracts;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;
import com.zallalio.hojasinstruccionts.models.Parts;
import com.zallalio.hojasinstruccionts.models.Plants;
import com.zallalio.hojasinstruccionts.models.Sheets;
import com.zallalio.hojasinstruccionts.models.StatusContracts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import tsserver.TsServer;

/**
 * Starts the TS server stand-in with the tests' seed, points the app's settings at it and empties
 * the Realm stand-in before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TsTestBase {
    TsServer server;
    Context context;
    SPClass sp;

    @Before
    public void startServer() throws Exception {
        server = TsServer.start(0, 0, "src/test/resources/seed.sql", "ts", "clave", "2.0");
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sp = new SPClass(context);
        sp.strSetSP("server_ip", "127.0.0.1");
        sp.strSetSP("server_port", "" + server.getTdsPort());
        sp.strSetSP("server_db", "TS");
        sp.strSetSP("server_user", "ts");
        sp.strSetSP("server_password", "clave");
        sp.strSetSP("api_url", "http://127.0.0.1:" + server.getHttpPort() + "/");
        Realm realm = Realm.getDefaultInstance();
        for (Class<? extends io.realm.RealmObject> c : new Class[]{Plants.class, Contracts.class, StatusContracts.class,
                Parts.class, Sheets.class, OperatorsSheets.class, ImagesSheets.class}) {
            realm.delete(c);
        }
        // AsyncTasks run their background part at once; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a session as the login does, in the given connection mode ("on" or "off"). */
    void session(int user, boolean supervisor, String typeConnection) {
        sp.intSetSP("user", user);
        sp.strSetSP("name", "Usuario " + user);
        sp.boolSetSP("isSupervisor", supervisor);
        sp.strSetSP("typeConnection", typeConnection);
    }

    <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs what the main looper has due within the next seconds (the screens wait 1000 ms). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits for work on other threads (Retrofit) whose answer is posted to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
