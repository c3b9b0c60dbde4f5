package com.zallalio.hojasinstruccionts.activities;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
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

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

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
    /** The connections that the app opened to the server, with the thread that opened each. */
    static final Map<Connection, Thread> connections = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The jTDS driver, noting each connection that it gives the app. */
    public static class NotingDriver implements Driver {
        /**
         * Wraps its own jTDS instance, not one from DriverManager, so connect never reaches this
         * driver again.
         */
        private final Driver jtds = new net.sourceforge.jtds.jdbc.Driver();

        @Override
        public Connection connect(String url, Properties info) throws SQLException {
            Connection connection = jtds.connect(url, info);
            // Per JDBC, null means the URL is not for this driver; such calls are not recorded.
            if (connection != null) {
                connections.put(connection, Thread.currentThread());
            }
            return connection;
        }

        @Override
        public boolean acceptsURL(String url) throws SQLException {
            return jtds.acceptsURL(url);
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
            return jtds.getPropertyInfo(url, info);
        }

        @Override
        public int getMajorVersion() {
            return jtds.getMajorVersion();
        }

        @Override
        public int getMinorVersion() {
            return jtds.getMinorVersion();
        }

        @Override
        public boolean jdbcCompliant() {
            return jtds.jdbcCompliant();
        }

        @Override
        public Logger getParentLogger() {
            return null;
        }
    }

    @Before
    public void startServer() throws Exception {
        // The ports are read back from the server below rather than fixed here.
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
        // The local store lives for the whole process, so rows from an earlier test would leak
        // into this one.
        Realm realm = Realm.getDefaultInstance();
        for (Class<? extends io.realm.RealmObject> c : new Class[]{Plants.class, Contracts.class, StatusContracts.class,
                Parts.class, Sheets.class, OperatorsSheets.class, ImagesSheets.class}) {
            realm.delete(c);
        }
        NotingDriver noting = new NotingDriver();
        // Removes the jTDS driver and any earlier noting driver, so DriverManager hands out
        // connections only through this one and every connection is recorded.
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver instanceof net.sourceforge.jtds.jdbc.Driver || driver instanceof NotingDriver) {
                DriverManager.deregisterDriver(driver);
            }
        }
        DriverManager.registerDriver(noting);
        // Forgets connections from earlier tests.
        connections.clear();
    }

    /** The app asked the server on other threads than the main one, and closed what it opened. */
    static void assertServerLeftAlone() throws SQLException {
        Map<Connection, Thread> opened;
        // Iterating a synchronizedMap needs its lock; app threads may add connections meanwhile.
        synchronized (connections) {
            opened = new LinkedHashMap<>(connections);
        }
        for (Map.Entry<Connection, Thread> connection : opened.entrySet()) {
            assertNotEquals("consulta en el hilo principal", Looper.getMainLooper().getThread(), connection.getValue());
            assertTrue("conexión sin cerrar", connection.getKey().isClosed());
        }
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
        // setup() runs create, start and resume, and makes the activity visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Runs what the main looper has due within the next seconds (the screens wait 1000 ms), and
     * waits for the app's work on other threads (queries, AsyncTasks) and what they post back.
     */
    static void idle() {
        // Runs posts delayed up to 3 s, which covers the screens' 1000 ms waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each round gives threads 50 ms to start and waits up to 400 x 25 ms = 10 s for app work.
        // It then advances the main looper 1 s to deliver results. It stops after a round that saw
        // no work and an idle looper, or after 20 rounds.
        for (int round = 0; round < 20; round++) {
            LockSupport.parkNanos(50_000_000);
            boolean waited = false;
            for (int i = 0; i < 400 && appWorking(); i++) {
                waited = true;
                LockSupport.parkNanos(25_000_000);
            }
            if (!waited && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** True while a thread other than this one runs the app's code. */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The test thread is skipped: its own stack holds test classes from the app's package
            // and would always match.
            for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
                if (frame.getClassName().startsWith("com.zallalio.hojasinstruccionts.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for work on other threads (Retrofit) whose answer is posted to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 100 x 50 ms = 5 s; the assertion that follows then fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000);
            // Runs only what is due now, without moving the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
