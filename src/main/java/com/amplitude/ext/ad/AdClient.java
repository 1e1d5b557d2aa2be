package com.amplitude.ext.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amplitude_AD client for Adsdk tracking and uploading
 */
public class AdClient {
    public static final String TAG = "Amplitude_AD";

    protected static AdClient instance = new AdClient();

    private final static AmplitudeLog logger = AmplitudeLog.getLogger();

    protected Context context;

    private String mApiUrl;

    private InfoRequestListener mInfoRequestListener;

    private boolean offline = false;
    private String adDeviceInfo = null;
    private String adClientInfo = null;
    private String psDevInfo = null;

    // data for upload control
    private long adEventUploadPeriodMillis = LbeConstants.AD_EVENT_UPLOAD_PERIOD_MILLIS;
    private int adEventUploadCountThreshold = LbeConstants.AD_EVENT_UPLOAD_THRESHOLD;

    protected LbeDatabaseHelper dbHelper;

    /**
     * -1 means no event id has been recorded yet.
     */
    long lastEventId = -1;

    WorkerThread adLogThread = new WorkerThread("adLogThread");
    WorkerThread adHttpThread = new WorkerThread("adHttpThread");

    /**
     * True while a delayed upload is queued on adLogThread.
     */
    private AtomicBoolean updateAdScheduled = new AtomicBoolean(false);
    /**
     * True from the moment a batch is read until its upload result has been handled.
     */
    AtomicBoolean uploadingAdRecords = new AtomicBoolean(false);
    private AdUploadListener adUploadListener;
    private String contentType;
    private String methodtype;

    private String accept;
    /**
     * Zero or negative sends the body without zipAndEncrypt.
     */
    private double secretKey = 0;

    /**
     * Instantiates a new Amplitude client.
     */
    public AdClient() {
        adLogThread.start();
        adHttpThread.start();
    }

    /**
     * Returns a singleton Amplitude client that can be used to log events.
     *
     * @return the Amplitude client
     */
    public static AdClient getInstance() {
        return instance;
    }

    /**
     * Gets ad event upload period millis.
     *
     * @return the ad event upload period millis
     */
    public long getAdEventUploadPeriodMillis() {
        return adEventUploadPeriodMillis;
    }

    // ---------- Amplitude_AD client initial ----------//
    public synchronized AdClient initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * Initialize af client.
     *
     * @param context the context
     * @param apiUrl  the api url
     * @return the af client
     */
    public synchronized AdClient initialize(Context context, String apiUrl) {
        // Without a context the client stays uninitialized, and contextSet rejects every later log
        // or upload call.
        if (context == null) {
            logger.e(TAG, "Argument context cannot be null in initialize()");
            return this;
        }
        this.mApiUrl = apiUrl;
        // Keeps the application context, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        dbHelper = LbeDatabaseHelper.getDatabaseHelper(this.context);

        final AdClient client = this;
        runOnAdLogThread(new Runnable() {
            @Override
            public void run() {
                // Queued on the log thread, so events queued after initialize see the restored id.
                // The delayed upload sends rows still stored from earlier runs.
                lastEventId = getLongvalue(LbeConstants.PREFKEY_LAST_AD_EVENT_ID, -1);
                // for reupload ad events
                client.updateAdServerLater(adEventUploadPeriodMillis, false);
            }
        });

        return this;
    }

    /**
     * Gets long value by key.
     *
     * @param key          key
     * @param defaultValue default value
     * @return the result value
     */
    private long getLongvalue(String key, long defaultValue) {
        Long longValue = dbHelper.getLongValue(key);
        return longValue == null ? defaultValue : longValue;
    }

    /**
     * Set client to offline mode.
     *
     * @param offline the offline
     * @return af client
     */
    //------ Amplitude_AD client online -------//
    public AdClient setOffline(boolean offline) {
        this.offline = offline;

        // when going online, send pending events
        // everything gets handled by the logThread so it's thread safe
        if (!offline) {
            // Queues an upload with expireLimit true on the log thread.
            uploadAdEvents(true);
        }

        return this;
    }

    /**
     * Upload ad events.
     *
     * @param expireLimit the expire limit
     */
    public void uploadAdEvents(final boolean expireLimit) {
        if (!contextSet("uploadAdEvents()")) {
            return;
        }

        adLogThread.post(new Runnable() {
            @Override
            public void run() {
                updateAdServer(expireLimit);
            }
        });
    }

    /**
     * Basic log event.
     *
     * @param eventType the eventType
     */
    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    /**
     * Log event.
     *
     * @param eventType  the eventType
     * @param properties the properties
     */
    public void logEvent(String eventType, JSONObject properties) {
        logEvent(eventType, properties, false);
    }

    /**
     * Log event.
     *
     * @param eventType  the eventType
     * @param properties the properties
     * @param outOfSession whether the event is out of an Amplitude session
     */
    public void logEvent(String eventType, JSONObject properties, boolean outOfSession) {
        logEvent(eventType, properties, null, outOfSession);
    }

    /**
     * Log event async.
     *
     * @param eventType     the eventType
     * @param properties    the properties
     * @param apiProperties the apiProperties
     */
    public void logEvent(String eventType, JSONObject properties, JSONObject apiProperties) {
        logEvent(eventType, properties, apiProperties, false);
    }

    /**
     * Log event.
     *
     * @param eventType     the eventType
     * @param properties    the properties
     * @param apiProperties the apiProperties
     * @param outOfSession whether the event is out of an Amplitude session
     */
    public void logEvent(String eventType, JSONObject properties, JSONObject apiProperties, boolean outOfSession) {
        if (validateLogEvent(eventType)) {
            logEventAsync(eventType, properties, null, null, apiProperties, getCurrentTimeMillis(), outOfSession);
        }
    }

    /**
     * Basic log event.
     *
     * @param eventType the eventType
     */
    public void logEventSync(String eventType) {
        logEventSync(eventType, null);
    }

    /**
     * Log event.
     *
     * @param eventType  the eventType
     * @param properties the properties
     */
    public void logEventSync(String eventType, JSONObject properties) {
        logEventSync(eventType, properties, false);
    }

    /**
     * Log event.
     *
     * @param eventType  the eventType
     * @param properties the properties
     * @param outOfSession whether the event is out of an Amplitude session
     */
    public void logEventSync(String eventType, JSONObject properties, boolean outOfSession) {
        logEventSync(eventType, properties, null, outOfSession);
    }

    /**
     * Log event synchronously.
     *
     * @param eventType     the eventType
     * @param properties    the properties
     * @param apiProperties the apiProperties
     */
    public void logEventSync(String eventType, JSONObject properties, JSONObject apiProperties) {
        logEventSync(eventType, properties, apiProperties, false);
    }

    /**
     * Log event synchronously.
     *
     * @param eventType     the eventType
     * @param properties    the properties
     * @param apiProperties the apiProperties
     * @param outOfSession whether the event is out of an Amplitude session
     */
    public void logEventSync(String eventType, JSONObject properties, JSONObject apiProperties, boolean outOfSession) {
        if (validateLogEvent(eventType)) {
            logEvent(eventType, properties, null, null, apiProperties, getCurrentTimeMillis(), outOfSession);
        }
    }

    /**
     * Validate log event.
     *
     * @param eventType the eventType
     * @return the boolean
     */
    protected boolean validateLogEvent(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            logger.e(TAG, "Argument eventType cannot be null or blank in logEvent()");
            return false;
        }
        return contextSet("logEvent()");
    }

    /**
     * a runnable version of logEvent
     */
    protected void logEventAsync(final String eventType, JSONObject properties, final JSONObject apiProperties,
                                 JSONObject userProperties, JSONObject groups, final long timestamp,
                                 final boolean outOfSession) {

        final JSONObject copyEventProperties = (properties == null) ? properties
                : cloneJSONObject(properties);
        final JSONObject copyUserProperties = (userProperties == null) ? userProperties
                : cloneJSONObject(userProperties);
        final JSONObject copyGroups = (groups == null) ? groups
                : cloneJSONObject(groups);

        runOnAdLogThread(new Runnable() {
            @Override
            public void run() {
                logEvent(eventType, copyEventProperties, apiProperties,
                        copyUserProperties, copyGroups, timestamp, outOfSession);
            }
        });
    }

    /**
     * A copy that the caller's later changes don't reach; null if the object can't be copied.
     */
    private static JSONObject cloneJSONObject(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The actual logEvent implementation.
     *
     * @param eventType          the eventType
     * @param properties         the properties
     * @param apiProperties      the apiProperties
     * @param userProperties     the userProperties
     * @param groups             the groups
     * @param timestamp          the timestamp
     * @param outOfSession whether the event is out of an Amplitude session
     * @return the long
     */
    protected long logEvent(String eventType, JSONObject properties, JSONObject apiProperties,
                            JSONObject userProperties, JSONObject groups, final long timestamp,
                            final boolean outOfSession) {

        // skip calling validateLogEvent and runOnLogThread for uploadAdEvents
        JSONObject ad = new JSONObject();
        // An event without properties is saved from an empty object, like any other.
        properties = properties == null ? new JSONObject() : properties;
        // processAdExtraInfo rewrites properties in place. If it throws, the empty object above is
        // saved instead.
        try {
            processAdExtraInfo(properties);
            ad = properties;
        } catch (JSONException e) {
            logger.e(TAG, e.toString());
        }

        return saveEvent(eventType, ad);
    }

    protected long saveEvent(String eventType, JSONObject event) {
        // Keeps the larger of the stored id and the new row id, so the persisted last id never
        // moves backwards; stored 57 and a new row id of 42 keep 57.
        // Locked, because logEventSync saves on the caller's thread while the log thread saves too.
        synchronized (this) {
            lastEventId = Math.max(getLastAdEventId(), dbHelper.addAdEvent(event.toString()));
            setLastAdEventId(lastEventId);
        }

        long maxCount = dbHelper.getMaxAdCategoryCount(true);
        // Uploads at once only when the largest category count is an exact multiple of the
        // threshold. With 30, counts of 30, 60 and 90 upload now, while 31 or 59 wait for the
        // delayed upload. The second test keeps a count of 0 from matching.
        if (maxCount % adEventUploadCountThreshold == 0
                && maxCount >= adEventUploadCountThreshold) {
            // Clearing the flag first lets a later event schedule a fresh delayed upload, even
            // while an earlier delayed run is still queued.
            updateAdScheduled.set(false);
            // Runs on the calling thread, which is the log thread for async logging but the
            // caller's own thread for logEventSync.
            updateAdServer(true);
        } else {
            updateAdServerLater(adEventUploadPeriodMillis);
        }
        logger.i(TAG, "saveEvent:" + eventType + "\teventId:" + lastEventId + "\tevent:" + event.toString());

        return lastEventId;
    }

    /**
     * Truncate list of properties by character limits
     *
     * @param object the object
     * @return the json object
     */
    public JSONObject truncate(JSONObject object) {
        if (object == null) {
            return null;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = object.get(key);
                // don't truncate strings inside receipts
                if (key.equals("$receipt") || key.equals("$receiptSig")) {
                    object.put(key, value);
                } else if (value.getClass().equals(String.class)) {
                    value = truncate((String) value);
                    object.put(key, value);
                } else if (value.getClass().equals(JSONObject.class)) {
                    value = truncate((JSONObject) value);
                    object.put(key, value);
                } else if (value.getClass().equals(JSONArray.class)) {
                    value = truncate((JSONArray) value);
                    object.put(key, value);
                }
            } catch (JSONException e) {
                logger.e(TAG, e.toString());
            }
        }
        return object;
    }

    /**
     * Truncate array of properties by character limit
     *
     * @param array the array
     * @return the json array
     * @throws JSONException the json exception
     */
    public JSONArray truncate(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        for (int idx = 0; idx < array.length(); idx++) {
            Object value = array.get(idx);
            if (value.getClass().equals(String.class)) {
                value = truncate((String) value);
                array.put(idx, value);
            } else if (value.getClass().equals(JSONObject.class)) {
                value = truncate((JSONObject) value);
                array.put(idx, value);
            } else if (value.getClass().equals(JSONArray.class)) {
                value = truncate((JSONArray) value);
                array.put(idx, value);
            }
        }
        return array;
    }

    /**
     * Truncate string.
     *
     * @param value the value
     * @return the string
     */
    public String truncate(String value) {
        // Cuts strings to their first 1024 chars; a 1500-char value becomes 1024 chars long.
        return value.length() <= LbeConstants.MAX_STRING_LENGTH ? value : value.substring(
                0, LbeConstants.MAX_STRING_LENGTH);
    }


    /**
     * Replace with JSONNull.
     *
     * @param value the value
     * @return the object
     */
    protected Object replaceWithJSONNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Context set boolean.
     *
     * @param methodName the methodName
     * @return the boolean
     */
    protected synchronized boolean contextSet(String methodName) {
        if (context == null) {
            logger.e(TAG, "context cannot be null, set context with initialize() before calling "
                    + methodName);
            return false;
        }
        return true;
    }

    // --------- Curr time stamp ---------//

    /**
     * Gets current time millis.
     *
     * @return the current time millis
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    // --------- log ad events---------//

    /**
     * Log adsdk event
     *
     * @param category  AdEvent category ,such as impression/tap
     * @param eventData mnp custom event params.
     */
    public void logAdEvent(String category, JSONObject eventData) {
        try {
            logger.i(TAG, "logAdEvent:" + category + "\teventId:" + (eventData == null ? "null" : eventData.toString()));
            // using adsdk's category; without event data the event holds the category alone
            eventData = eventData == null ? new JSONObject() : eventData;
            eventData.put("category", TextUtils.isEmpty(category) ? "unKnown" : category);
            logEvent("adEvents", eventData, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------  log ad events---------//

    /**
     * Check ad client request info
     */
    private void checkRequestInfo() {
        // Only values that are still empty are requested, so a value once set is never replaced by
        // the listener. The setters ignore empty answers.
        if (mInfoRequestListener != null) {
            if (TextUtils.isEmpty(mApiUrl)) {
                setAdUploadUrl(mInfoRequestListener.onAdApiUrlRequest());
            }
            if (TextUtils.isEmpty(adDeviceInfo)) {
                setAdDeviceInfo(mInfoRequestListener.onAdDeviceInfoRequest());
            }
            if (TextUtils.isEmpty(adClientInfo)) {
                setAdClientInfo(mInfoRequestListener.onAdClientInfoRequest());
            }
            if (TextUtils.isEmpty(psDevInfo)) {
                setPsDeviceInfo(mInfoRequestListener.onPsDeviceInfoRequest());
            }
        }

    }

    /**
     * Process adLog extras info.
     *
     * @param eventData the event data
     * @throws JSONException the json exception
     */
    private void processAdExtraInfo(JSONObject eventData) throws JSONException {
        long timestamp = -1;
        try {
            // The field name comes from setTimeStampFieldAndExpire, and its value must be a
            // decimal string. A missing field, a non-string value or an unparsable one falls back
            // to the current time. Removing the field keeps it out of the event; the value is
            // written back under "timeStamp".
            timestamp = Long.parseLong((String) eventData.remove(getAdTimeStampField()));
        } catch (Exception e) {
            timestamp = System.currentTimeMillis();
        }
        // Defaults to true. Only a non-empty string is parsed, and parseBoolean turns anything but
        // "true" (ignoring case) into false.
        boolean expire = true;
        try {
            String expireString = (String) eventData.remove(getAdExpireField());
            if (!TextUtils.isEmpty(expireString)) {
                expire = Boolean.parseBoolean(expireString);
            }
        } catch (Exception e) {
            //ignore
        }

        String stepsString = null;
        try {
            // steps and clickPos arrive as JSON text and are stored as a nested array or object.
            // Malformed text throws JSONException out of this method.
            stepsString = (String) eventData.remove("steps");
        } catch (Exception e) {
            //ignore
        }
        if (!TextUtils.isEmpty(stepsString)) {
            eventData.put("steps", new JSONArray(stepsString));
        }

        String posString = null;
        try {
            posString = (String) eventData.remove("clickPos");
        } catch (Exception e) {
            //ignore
        }
        if (!TextUtils.isEmpty(posString)) {
            eventData.put("clickPos", new JSONObject(posString));
        }

        eventData.put("timeStamp", timestamp);
        eventData.put("expire", expire);
    }

    // ---------  upload ad events---------//

    /**
     * Sets ad event count threshod.
     *
     * @param adEventCountThreshod the ad event count threshod
     * @return the ad event count threshod
     */
    public AdClient setAdEventCountThreshod(int adEventCountThreshod) {
        // Zero or negative values are ignored and the previous threshold stays.
        if (adEventCountThreshod > 0) {
            adEventUploadCountThreshold = adEventCountThreshod;
        }
        return this;
    }

    /**
     * Sets ad event upload period millis.
     *
     * @param adEventUploadPeriodMillis the ad event upload period millis
     * @return the ad event upload period millis
     */
    public AdClient setAdEventUploadPeriodMillis(int adEventUploadPeriodMillis) {
        // Zero or negative values are ignored. The int parameter caps the period at about 24.8
        // days.
        if (adEventUploadPeriodMillis > 0) {
            this.adEventUploadPeriodMillis = adEventUploadPeriodMillis;
        }
        return this;
    }

    /**
     * Update ad server later.
     *
     * @param delayMillis the delay millis
     * @param expireLimit the expire limit
     */
    public void updateAdServerLater(long delayMillis, final boolean expireLimit) {
        // Only one delayed upload can be pending. While it waits, further calls return here and
        // their delay and expireLimit are dropped.
        if (updateAdScheduled.getAndSet(true)) {
            return;
        }

        adLogThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before uploading, so events saved during this upload can
                // schedule the next one.
                updateAdScheduled.set(false);
                updateAdServer(expireLimit);
            }
        }, delayMillis);
    }

    /**
     * Update ad server later.
     *
     * @param delayMillis the delay millis
     */
    private void updateAdServerLater(long delayMillis) {
        updateAdServerLater(delayMillis, true);
    }

    /**
     * Update ad server if conditions met(max # of events).
     *
     * @param expireLimit the expire limit
     */
    protected void updateAdServer(final boolean expireLimit) {
        // While offline nothing is read or sent. Events keep being stored until setOffline(false)
        // triggers an upload.
        if (offline) {
            return;
        }
        // At most one batch is in flight. This flag is set here and cleared on every exit of
        // doUploadAdEvents and on the JSON failure below. A call made while it is set returns
        // without reading anything.
        if (!uploadingAdRecords.getAndSet(true)) {
            checkRequestInfo();
            try {
                // Reads at most 100 rows per batch. Larger backlogs are drained by the follow-up
                // check after a successful upload.
                final Pair<Long, Map<String, JSONArray>> adEvents = getCategoryAdEvents(
                        dbHelper.getAdEvents(lastEventId, LbeConstants.EVENT_UPLOAD_MAX_BATCH_SIZE, expireLimit));
                // The request runs on adHttpThread, so the log thread keeps saving events while
                // the network call blocks.
                adHttpThread.post(new Runnable() {
                    @Override
                    public void run() {
                        doUploadAdEvents(adEvents, expireLimit);
                    }
                });
            } catch (JSONException e) {
                uploadingAdRecords.set(false);
                logger.e(TAG, e.toString());
            }
        }
    }

    /**
     * Gets category ad events.
     *
     * @param events the events
     * @return the category ad events
     * @throws JSONException the json exception
     */
    private Pair<Long, Map<String, JSONArray>> getCategoryAdEvents(List<JSONObject> events) throws JSONException {
        Map<String, JSONArray> categoryEvents = new HashMap<String, JSONArray>();
        // Stays -1 for a null or empty list, which doUploadAdEvents treats as nothing to send.
        long maxId = -1;
        if (events != null) {
            if (events.size() > 0) {
                for (JSONObject event : events) {
                    // remove unnecessary fields
                    maxId = Math.max(maxId, (Long) event.remove("event_id"));
                    String category = (String) event.remove("category");
                    if (!TextUtils.isEmpty(category)) {
                        JSONArray adEvents = categoryEvents.get(category);
                        if (adEvents == null) {
                            adEvents = new JSONArray();
                        }
                        adEvents.put(event);
                        categoryEvents.put(category, adEvents);
                    }
                }
            }
        }
        return new Pair<Long, Map<String, JSONArray>>(maxId, categoryEvents);
    }

    /**
     * Run the runnable on adLog thread. Run immediately if already on the adLog thread
     *
     * @param r the r
     */

    public void runOnAdLogThread(Runnable r) {
        // Running inline on the log thread keeps nested calls in order, instead of queuing them
        // behind the task that is already running.
        if (Thread.currentThread() != adLogThread) {
            adLogThread.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Sets last ad event id.
     *
     * @param lastEventId the last event id
     */

    //---------key value setter and getter-------//
    void setLastAdEventId(long lastEventId) {
        this.lastEventId = lastEventId;
        dbHelper.insertOrReplaceKeyLongValue(LbeConstants.PREFKEY_LAST_AD_EVENT_ID, lastEventId);
    }

    /**
     * Gets last ad event id.
     *
     * @return the last ad event id
     */
    long getLastAdEventId() {
        return getLongvalue(LbeConstants.PREFKEY_LAST_AD_EVENT_ID, -1);
    }

    /**
     * Sets ad time stamp field.
     *
     * @param tsField the ts field
     */
    void setAdTimeStampField(String tsField) {
        dbHelper.insertOrReplaceKeyValue(LbeConstants.PREF_KEY_AD_TIME_STAMP_FIELD, tsField);
    }

    /**
     * Gets ad time stamp field.
     *
     * @return the ad time stamp field
     */
    String getAdTimeStampField() {
        return dbHelper.getValue(LbeConstants.PREF_KEY_AD_TIME_STAMP_FIELD);
    }

    /**
     * Sets ad expire field.
     *
     * @param expire the expire
     */
    void setAdExpireField(String expire) {
        dbHelper.insertOrReplaceKeyValue(LbeConstants.PREF_KEY_AD_EXPIRE_FIELD, expire);
    }

    /**
     * Gets ad expire field.
     *
     * @return the ad expire field
     */
    String getAdExpireField() {
        return dbHelper.getValue(LbeConstants.PREF_KEY_AD_EXPIRE_FIELD);
    }


    /**
     * Upload ad events.
     *
     * @param adEvents    the ad events
     * @param expireLimit the expire limit
     */
    protected void doUploadAdEvents(Pair<Long, Map<String, JSONArray>> adEvents, final boolean expireLimit) {
        // Each early return must clear uploadingAdRecords, or no later upload could ever start.
        if (adEvents == null || adEvents.first < 0 || adEvents.second == null || adEvents.second.size() <= 0) {
            uploadingAdRecords.set(false);
            return;
        }

        boolean result = false;
        final long maxId = adEvents.first;

        // A registered listener replaces the built-in HTTP post completely. Device, client and
        // psDev info are not added to the map it receives.
        if (adUploadListener != null) {
            Pair<Integer, String> uploadResult = adUploadListener.handleAdUploadEvent(adEvents.second);
            // Only a first value of 200 counts as success. A null pair or any other code leaves
            // the rows stored.
            result = uploadResult != null && uploadResult.first == HttpURLConnection.HTTP_OK;
        } else {
            try {
                Map<String, JSONArray> categoryAdEvents = adEvents.second;
                JSONObject object = new JSONObject();
                for (String category : categoryAdEvents.keySet()) {
                    object.put(category, nullToJsonObject(categoryAdEvents.get(category)));
                }
                // Each info string must be JSON object text. A parse error lands in the catch
                // below, and the batch counts as failed.
                object.put("deviceInfo", adDeviceInfo == null ? new JSONObject() : new JSONObject(adDeviceInfo));
                object.put("clientInfo", adClientInfo == null ? new JSONObject() : new JSONObject(adClientInfo));
                object.put("psDevInfo", psDevInfo == null ? new JSONObject() : new JSONObject(psDevInfo));

                byte[] data = object.toString().getBytes("UTF-8");
                int responseStatus = execHttpPostRequest(mApiUrl, data);
                result = responseStatus == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }

        logger.i(TAG, "upload result:" + result + "\t" + maxId);

        if (result) {
            // Deletion and the follow-up check are queued on the log thread, so they run in order
            // with updateAdServer calls queued there.
            adLogThread.post(new Runnable() {
                @Override
                public void run() {
                    if (maxId >= 0) {
                        dbHelper.removeAdEvents(maxId, expireLimit);
                    }
                    // Cleared only after the rows up to maxId are removed, so the next batch
                    // cannot reread rows that were just uploaded.
                    uploadingAdRecords.set(false);

                    // Then check if we can upload again
                    long limit = dbHelper.getValidAdEventCount(expireLimit);
                    // Another upload is queued only when more than the threshold remain. With 30,
                    // 31 valid events left upload now, while 30 wait for the timer or the next
                    // save.
                    if (limit > adEventUploadCountThreshold) {
                        adLogThread.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAdServer(expireLimit);
                            }
                        });

                    }
                }
            });
        } else {
            // Rows stay in the database and nothing is rescheduled here. The next saved event,
            // setOffline(false) or uploadAdEvents starts another attempt.
            uploadingAdRecords.set(false);
        }
    }

    private Object nullToJsonObject(Object o) {
        return o == null ? new JSONObject() : o;
    }


    //---------http method -------//

    public void setRequestMethod(String methodtype) {
        this.methodtype = methodtype;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }


    /**
     * Send Data by Http post method.
     *
     * @param url   the url
     * @param body  the request body
     * @return http response code
     */
    public int execHttpPostRequest(String url, byte[] body) {
        // Returns -1 without opening a connection for an empty url or body.
        if (TextUtils.isEmpty(url) || body == null || body.length <= 0) {
            return -1;
        }
        try {
            URL httpUrl = new URL(url.trim());
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();

            // https connections get their socket factory from CAKeyStoreSingleton; plain http
            // keeps the platform default.
            if (TextUtils.equals("https", httpUrl.getProtocol())) {
                ((HttpsURLConnection)conn).setSSLSocketFactory(CAKeyStoreSingleton.getInstance(context).getSSLSocketFactory());
            }
            conn.setDoInput(true);
            // Allow Outputs
            conn.setDoOutput(true);
            // Don't use a cached copy.
            conn.setUseCaches(false);
            // Use a post method.
            conn.setRequestMethod(TextUtils.isEmpty(methodtype) ? "POST" : methodtype);
            conn.setRequestProperty("Content-Type", TextUtils.isEmpty(contentType) ? "UTF-8" : contentType);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            if (!TextUtils.isEmpty(accept)) {
                conn.setRequestProperty("Accept", accept);
            }
            conn.addRequestProperty("LBE-ClienTime", "" + System.currentTimeMillis());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);

            // encrypt and compress
            if (secretKey > 0) {
                conn.getOutputStream().write(ProtoUtils.zipAndEncrypt(body, secretKey));
            } else {
                conn.getOutputStream().write(zipBytes(body));
            }

            conn.getOutputStream().flush();
            conn.getOutputStream().close();
            conn.connect();
            // Send the POST(m) or GET(m) request
            int responseCode = conn.getResponseCode();
            // Only 200 is passed back. Any other status, a malformed url or an exception returns
            // -1.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return responseCode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null for empty input. Closing dos writes the final deflate block into baos, so
     * toByteArray must come after it. Closing a ByteArrayOutputStream has no effect, so the
     * earlier baos.close loses nothing.
     */
    private byte[] zipBytes(byte[] bodyBytes) throws IOException {
        if (bodyBytes == null || bodyBytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(baos);
        dos.write(bodyBytes);
        baos.close();
        dos.close();
        return baos.toByteArray();
    }

    /**
     * Init ad sub callback listener.
     *
     * @param listener the listener
     */
    public void setInfoRequestListener(InfoRequestListener listener) {
        mInfoRequestListener = listener;
    }

    /**
     * Set default ad upload url.
     *
     * @param url the url
     */
    public synchronized void setAdUploadUrl(String url) {
        // Empty urls are ignored, so an existing url can only be replaced by another non-empty
        // one.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, mApiUrl)) {
            mApiUrl = url;
        }
    }

    /**
     * Set default ad device info.
     *
     * @param deviceInfo the device info
     */
    public synchronized void setAdDeviceInfo(String deviceInfo) {
        if (!TextUtils.isEmpty(deviceInfo)) {
            adDeviceInfo = deviceInfo;
        }
    }

    /**
     * Set default ad client info.
     *
     * @param clientInfo the client info
     */
    public synchronized void setAdClientInfo(String clientInfo) {
        if (!TextUtils.isEmpty(clientInfo)) {
            adClientInfo = clientInfo;
        }
    }

    /**
     * Set default ad psdev info.
     *
     * @param psDevInfo the ps dev info
     */
    public synchronized void setPsDeviceInfo(String psDevInfo) {
        if (!TextUtils.isEmpty(psDevInfo)) {
            this.psDevInfo = psDevInfo;
        }
    }

    /**
     * Set ad Time stamp field name and expire field name
     *
     * @param timestampField the timestamp field name
     * @param expireField    expire field name
     */
    public void setTimeStampFieldAndExpire(String timestampField, String expireField) {
        if (!TextUtils.isEmpty(timestampField)) {
            setAdTimeStampField(timestampField);
        }

        if (!TextUtils.isEmpty(expireField)) {
            setAdExpireField(expireField);
        }

    }

    public double getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(double secretKey) {
        this.secretKey = secretKey;
    }

    public void setAdUploadListener(AdUploadListener adUploadListener) {
        this.adUploadListener = adUploadListener;
    }


    /**
     * A first value of 200 marks the batch as uploaded, and its rows are then removed. The second
     * value is never read.
     */
    public interface AdUploadListener {

        /**
         * Handles pull event from Lbe Ad event category.
         *
         * @param events the events
         * @return the pair
         */
        Pair<Integer, String> handleAdUploadEvent(Map<String, JSONArray> events);
    }

    /**
     * Each method is called before an upload, only while its value is still empty. A null or empty
     * answer leaves the value unset, so it is asked again next time.
     */
    public interface InfoRequestListener {

        /**
         * service on Lbe Ad deviceinfo request callback.
         *
         * @return the ad device info
         */
        //事件上报设备信息
        String onAdDeviceInfoRequest();

        /**
         * Service on Lbe Ad client info request callback.
         *
         * @return the ad client info
         */
        String onAdClientInfoRequest();

        /**
         * Service on Lbe Ad psdevinfo request callback.
         *
         * @return the ps dev info
         */
        String onPsDeviceInfoRequest();

        /**
         * Service on Lbe Ad apiurl request callback.
         *
         * @return the result url
         */
        String onAdApiUrlRequest();
    }

}
