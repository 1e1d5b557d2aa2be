/*
 * Runs AmplitudeClientExt under Robolectric and checks its recording of a user_active_activity
 * event on activity creation, the interval and on/off settings for it, and uploads to an injected
 * URL. Each client writes to its own named database, which the count helper reads directly, and
 * the tests poll with await until the expected rows appear or vanish. A local HTTP server
 * answering success stands for the upload endpoint.
 */
package com.amplitude.ext;

import static com.lansatix.knockblocks.TestSupport.await;
import static com.lansatix.knockblocks.TestSupport.getField;
import static com.lansatix.knockblocks.TestSupport.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AmplitudeClientExtTest {
    private static final String API_KEY = "test-api-key";
    private Application application;

    @Before
    public void setUp() throws Exception {
        // Static Configuration state is cleared so settings persisted by one test do not leak into
        // the next.
        resetStatics(Configuration.class);
        application = RuntimeEnvironment.getApplication();
    }

    /**
     * A distinct database name per client keeps each client's rows apart, so counts never mix
     * between clients.
     */
    private AmplitudeClientExt newClient(String dbName) {
        AmplitudeClientExt client = AmplitudeExt.newAmplitudeExt();
        client.initialize(application, API_KEY, "user-1");
        client.injectDbHelper(dbName);
        return client;
    }

    /** Events of that type that the SDK stored in the named database. */
    private int count(String dbName, String eventType) throws Exception {
        int count = 0;
        // Opened read-only; until the client has created the file or the events table the open or
        // query fails, and the catch turns that into a count of 0 so await simply polls again.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(application.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor cursor = db.rawQuery("SELECT event FROM events", null)) {
            while (cursor.moveToNext()) {
                // Each row stores the whole event as JSON; only its event_type field is compared.
                if (new JSONObject(cursor.getString(0)).getString("event_type").equals(eventType)) {
                    count++;
                }
            }
        } catch (SQLiteException notYetCreated) {
            return 0;
        }
        return count;
    }

    @Test
    public void activityCreationLogsUserActiveOncePerIntervalAndSettingsPersist() throws Exception {
        AmplitudeClientExt client = newClient("first");
        // setup drives the activity through its creation, which the client's lifecycle callbacks
        // turn into one user_active_activity.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> count("first", "user_active_activity") == 1);
        Robolectric.buildActivity(Activity.class).setup();
        // The marker is logged after the second activity; once it is stored, a second
        // user_active_activity written before it would also be visible, so the count of 1 below
        // shows it was skipped within the interval.
        client.logEvent("marker");
        await(() -> count("first", "marker") == 1);
        assertEquals(1, count("first", "user_active_activity"));

        // A negative interval is refused, while 0 below is accepted.
        assertThrows(IllegalArgumentException.class, () -> client.setRecordActiveInterval(-1));
        client.setRecordActiveInterval(0);
        client.setEnableRecordActive(false);
        AmplitudeClientExt disabled = newClient("disabled");
        // The disabled setting is read by a client created afterwards: it does not register
        // lifecycle callbacks at all.
        assertFalse(((AtomicBoolean) getField(disabled, "hasRegisterLifecycle")).get());

        // re-enabled, a later client takes the persisted interval 0: it logs again at once
        client.setEnableRecordActive(true);
        newClient("later");
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> count("later", "user_active_activity") == 1);
    }

    @Test
    public void injectedUrlAndDatabaseReceiveTheEvents() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back from getAddress when building the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The client is expected to treat this 200 answer as success and delete the uploaded
            // rows, which the second await checks.
            byte[] answer = "success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            AmplitudeClientExt client = newClient("injected");
            // injectUrl must come before the upload so the request goes to the local server.
            client.injectUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            client.logEvent("level_done");
            await(() -> count("injected", "level_done") == 1);
            client.uploadEvents();
            await(() -> bodies.size() == 1 && count("injected", "level_done") == 0);
            // Bodies are kept as UTF-8 text, so a plain contains finds the event name in the
            // uploaded payload.
            assertEquals(1, bodies.stream().filter(body -> body.contains("level_done")).count());
        } finally {
            server.stop(0);
        }
    }
}
