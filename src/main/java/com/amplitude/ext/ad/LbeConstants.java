/*
 * Shared key names, limits and preference names for the ad event store.
 */
package com.amplitude.ext.ad;

/**
 * Holds constants related to the LBE extension.
 */
public class LbeConstants {

    public static final String AMP_REVENUE_RECEIPT = "$receipt";
    public static final String AMP_REVENUE_RECEIPT_SIG = "$receiptSig";
    public static final String CLIENT_INFO = "clientInfo";
    /**
     * AD_CATEGORY, AD_EXPIRE and AD_TIME_STAMP are both JSON keys read from an incoming event and
     * column names of the ad events table.
     */
    public static final String AD_CATEGORY = "category";
    public static final String AD_CATEGORY_UNKNOWN = "unKnown";
    public static final String DEVICE_INFO = "deviceInfo";
    /**
     * Key under which each event returned from the store carries its row id.
     */
    public static final String EVENT_ID = "event_id";

    public static final String PS_DEV_INFO = "psDevInfo";
    /**
     * Also the name of the SQLite table that holds the events.
     */
    public static final String AD_EVENTS = "adEvents";
    public static final String AD_EXPIRE = "expire";
    public static final String AD_TIME_STAMP = "timeStamp";

    public static final int MAX_STRING_LENGTH = 1024;
    public static final int EVENT_UPLOAD_MAX_BATCH_SIZE = 100;
    public static final long AD_EVENT_UPLOAD_PERIOD_MILLIS = 30 * 1000; // 30s
    public static final int AD_EVENT_UPLOAD_THRESHOLD = 30;

    public static final int AD_UPLOAD_RETRY_TIMES = 3;

    /**
     * Prefixes the preference keys below, giving for example "lbe_events.adExpire".
     */
    private static String PREFIX = "lbe_events";

    public static final String PREF_KEY_AD_TIME_STAMP_FIELD = PREFIX + ".adTimeStamp";
    public static final String PREF_KEY_AD_EXPIRE_FIELD = PREFIX + ".adExpire";
    public static final String PREFKEY_LAST_AD_EVENT_ID = PREFIX + ".lastAdEventId";

}
