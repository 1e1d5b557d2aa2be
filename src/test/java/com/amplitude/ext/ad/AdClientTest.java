/*
 * Exercises AdClient against a local HTTP server: how logged events are stored (category,
 * timestamp, expire flag and string properties parsed into JSON), which triggers start an upload
 * (count threshold, explicit call, going back online, the upload period) and that stored rows
 * survive until an upload gets a 200. It also checks encryption with a numeric secret key and the
 * listeners that supply device, client and URL info or replace the HTTP post. Responses carry the
 * status held in the status field, and each raw request body is recorded for decoding.
 */
package com.amplitude.ext.ad;

import static com.lansatix.knockblocks.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.amplitude.ext.AmplitudeExt;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdClientTest {
    /**
     * Appended on the server's handler thread while the test thread polls, hence a concurrent
     * list.
     */
    private final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by the server's handler thread, so volatile makes a
     * change visible to the next request.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Context context;
    private AdClient client;

    @Before
    public void setUp() throws Exception {
        // Cleared before newAdClient runs, so the client does not pick up a helper left from an
        // earlier test.
        LbeDatabaseHelper.instance = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(exchange.getRequestBody().readAllBytes());
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        client = AmplitudeExt.newAdClient();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    private List<JSONObject> rows() throws Exception {
        return client.dbHelper.getAdEvents(-1, -1, false);
    }

    private JSONObject body(int index) throws Exception {
        // Unencrypted bodies are zipped JSON; the encrypted one is decoded with
        // ProtoUtils.decryptAndUnzip instead.
        return new JSONObject(new String(Zip.unzipBytes(bodies.get(index)), "UTF-8"));
    }

    /** Waits until the log thread has run everything queued before. */
    private void drainLogThread() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The countdown is queued behind earlier work on the log thread, so await returns only
        // after that work has run.
        client.runOnAdLogThread(latch::countDown);
        latch.await();
    }

    @Test
    public void storesEachEventWithCategoryTimeStampExpireAndParsedFields() throws Exception {
        // With a null URL nothing is sent, so this test checks storage alone.
        client.initialize(context, null);
        // ts names the property that holds the timestamp and exp the one that holds the expire
        // flag.
        client.setTimeStampFieldAndExpire("ts", "exp");
        // All values are strings: "1000" becomes the long timeStamp and is removed as a property,
        // "false" the boolean expire, and the bracketed and braced strings become a JSONArray and
        // a JSONObject.
        client.logAdEvent("impression", new JSONObject().put("ts", "1000").put("exp", "false")
                .put("steps", "[1,2]").put("clickPos", "{\"x\":3}"));
        // A category property overrides the default, so this row is stored as tap, not under the
        // event name click.
        client.logEvent("click", new JSONObject().put("ts", "2000").put("category", "tap"));
        // "TRUE" reads as true, so the flag parse ignores case; with no category property
        // logEventSync stores the row as adRecords.
        client.logEventSync("sync", new JSONObject().put("ts", "3000").put("exp", "TRUE"));
        client.logEvent("bare");
        client.logAdEvent("open", null);
        await(() -> rows().size() == 5);
        List<String> withoutProperties = new ArrayList<>();

        // logEventSync stores at once, so rows are told apart by their timeStamp
        for (JSONObject row : rows()) {
            // Dividing by 1000 sorts rows: timestamps 1000, 2000 and 3000 give cases 1 to 3, while
            // a current time in milliseconds lands in default.
            switch ((int) (row.getLong("timeStamp") / 1000)) {
                case 1:
                    assertEquals("impression", row.getString("category"));
                    assertEquals(1000, row.getLong("timeStamp"));
                    assertFalse(row.getBoolean("expire"));
                    assertFalse(row.has("ts"));
                    assertEquals(2, row.getJSONArray("steps").length());
                    assertEquals(3, row.getJSONObject("clickPos").getInt("x"));
                    break;
                case 2:
                    assertEquals("tap", row.getString("category"));
                    break;
                case 3:
                    assertTrue(row.getBoolean("expire"));
                    assertEquals("adRecords", row.getString("category"));
                    break;
                default:
                    // logged without properties: given or default category, current time
                    withoutProperties.add(row.getString("category"));
                    // Any current time in milliseconds exceeds 10^12, while the given timestamps
                    // are at most 3000.
                    assertTrue(row.getLong("timeStamp") > 1_000_000_000_000L);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("adRecords", "open")), new HashSet<>(withoutProperties));
    }

    @Test
    public void uploadsOnThresholdCallOnlineAndPeriodKeepingRowsUntil200() throws Exception {
        client.initialize(context, url());
        // With a threshold of 2, the second logged event starts an upload without an explicit
        // call.
        client.setAdEventCountThreshod(2);
        // A null expire field turns off expire parsing, so only the timestamp property is read.
        client.setTimeStampFieldAndExpire("ts", null);
        status = 500;
        client.logAdEvent("impression", new JSONObject().put("ts", "1"));
        client.logAdEvent("impression", new JSONObject().put("ts", "2"));
        // Waiting for uploadingAdRecords to clear makes sure the client has handled the 500 before
        // the rows are counted.
        await(() -> bodies.size() == 1 && !client.uploadingAdRecords.get());
        JSONObject sent = body(0);
        // Events are grouped by category, one JSON array per category name.
        assertEquals(2, sent.getJSONArray("impression").length());
        // With no device info set or requested, deviceInfo is sent as an empty object, and
        // clientInfo and psDevInfo are present too.
        assertEquals(0, sent.getJSONObject("deviceInfo").length());
        assertTrue(sent.has("clientInfo") && sent.has("psDevInfo"));
        // The 500 answer leaves both rows in place for a later attempt.
        assertEquals(2, rows().size());

        status = 200;
        // Called directly, the upload sends the two kept rows; the 200 answer deletes them.
        client.uploadAdEvents(true);
        await(() -> bodies.size() == 2 && rows().isEmpty());

        client.setOffline(true);
        client.logAdEvent("tap", new JSONObject().put("ts", "3"));
        client.uploadAdEvents(true);
        // Draining the log thread makes sure the offline upload request has been handled before
        // the body count is checked.
        drainLogThread();
        assertEquals(2, bodies.size());
        client.setOffline(false);
        // Going back online uploads the pending row without another call.
        await(() -> bodies.size() == 3 && rows().isEmpty());

        // the period's upload, encrypted with the secret key
        client.setSecretKey(2.5);
        client.logAdEvent("tap", new JSONObject().put("ts", "4"));
        await(() -> rows().size() == 1);
        // Moving Robolectric's clock one millisecond past the period makes the periodic upload due
        // without real waiting.
        ShadowSystemClock.advanceBy(Duration.ofMillis(client.getAdEventUploadPeriodMillis() + 1));
        await(() -> bodies.size() == 4 && rows().isEmpty());
        JSONObject decrypted = new JSONObject(new String(ProtoUtils.decryptAndUnzip(bodies.get(3), 2.5), "UTF-8"));
        // The timestamp property "4" comes back as the long 4 inside the tap array.
        assertEquals(4, decrypted.getJSONArray("tap").getJSONObject(0).getLong("timeStamp"));
    }

    @Test
    public void listenersFillEmptyInfoAndReplaceThePost() throws Exception {
        // Stays 0, since device info set on the client wins over the listener.
        AtomicInteger deviceInfoRequests = new AtomicInteger();
        AtomicInteger uploadCode = new AtomicInteger(500);
        List<Map<String, JSONArray>> handed = new CopyOnWriteArrayList<>();
        // The URL is left null here; uploads go to the one returned by onAdApiUrlRequest.
        client.initialize(context, null);
        client.setAdDeviceInfo("{\"d\":1}");
        client.setInfoRequestListener(new AdClient.InfoRequestListener() {
            @Override
            public String onAdDeviceInfoRequest() {
                deviceInfoRequests.incrementAndGet();
                return "{\"d\":2}";
            }

            @Override
            public String onAdClientInfoRequest() {
                return "{\"c\":1}";
            }

            @Override
            public String onPsDeviceInfoRequest() {
                // An empty string from the listener is sent as an empty psDevInfo object.
                return "";
            }

            @Override
            public String onAdApiUrlRequest() {
                return url();
            }
        });
        client.logAdEvent("impression", new JSONObject());
        await(() -> rows().size() == 1);
        client.uploadAdEvents(true);
        await(() -> bodies.size() == 1 && rows().isEmpty());
        JSONObject sent = body(0);
        assertEquals(1, sent.getJSONObject("deviceInfo").getInt("d"));
        assertEquals(1, sent.getJSONObject("clientInfo").getInt("c"));
        assertEquals(0, sent.getJSONObject("psDevInfo").length());
        assertEquals(0, deviceInfoRequests.get());

        // Once set, this listener receives the events grouped by category and returns the status
        // and message in place of an HTTP post; bodies stays at 1.
        client.setAdUploadListener(events -> {
            handed.add(events);
            return new Pair<>(uploadCode.get(), "");
        });
        client.setTimeStampFieldAndExpire("ts", "exp");
        client.logAdEvent("impression", new JSONObject().put("ts", "10"));
        client.logAdEvent("impression", new JSONObject().put("ts", "11").put("exp", "false"));
        await(() -> rows().size() == 2);
        // with the expire limit only expiring events go, and a refusal keeps them
        client.uploadAdEvents(true);
        await(() -> handed.size() == 1 && !client.uploadingAdRecords.get());
        assertEquals(1, handed.get(0).get("impression").length());
        // The listener's 500 keeps both rows, including the one it was handed.
        assertEquals(2, rows().size());
        uploadCode.set(200);
        // With false the expire limit is not applied, so both rows are handed over and the 200
        // deletes them.
        client.uploadAdEvents(false);
        await(() -> handed.size() == 2 && rows().isEmpty());
        assertEquals(2, handed.get(1).get("impression").length());
        assertEquals(1, bodies.size());
    }
}
