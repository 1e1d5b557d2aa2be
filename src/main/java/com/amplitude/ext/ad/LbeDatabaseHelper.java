/*
 * Stores ad events and small settings in a SQLite database file named "lbe_events", through one
 * shared helper returned by getDatabaseHelper. Settings live in two key/value tables, one for text
 * and one for integers. Events live in a table whose rows keep the event JSON plus its category,
 * expire flag and timestamp. Each synchronized read or write method opens the database itself and
 * closes the helper in its finally block, so no connection stays open between calls. Events go in
 * through addAdEvent and come back in id order from getAdEvents, tagged with their row id. They
 * are removed by passing the last seen id to removeAdEvents.
 */
package com.amplitude.ext.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LbeDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "Amplitude_LBE_DatabaseHelper";
    private static final AmplitudeLog logger = AmplitudeLog.getLogger();
    static LbeDatabaseHelper instance;
    /**
     * Path of the database file, used by delete to remove it after a failed write.
     */
    private File file;

    /**
     * Synchronized so concurrent first calls still create a single helper, built from the
     * application context rather than the caller's.
     */
    static synchronized LbeDatabaseHelper getDatabaseHelper(Context context) {
        if (instance == null) {
            instance = new LbeDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    // private to prevent direct instantiation
    // make call to static method "getDatabaseHelper()" instead
    private LbeDatabaseHelper(Context context) {
        super(context, "lbe_events", null, 1);
        file = context.getDatabasePath("lbe_events");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS store (key TEXT PRIMARY KEY NOT NULL, value TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS long_store (key TEXT PRIMARY KEY NOT NULL, value INTEGER);");

        // The UNIQUE constraint on timeStamp means a new event with the same timestamp as a stored
        // one replaces it. The replacement row gets a new id.
        String create = "CREATE TABLE IF NOT EXISTS %s (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "event TEXT,"+
                "category TEXT,"+
                "expire BOOLEAN,"+
                "timeStamp INTEGER,"+
                "UNIQUE (timeStamp) ON CONFLICT REPLACE)";
        db.execSQL(String.format(create, LbeConstants.AD_EVENTS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version drop rebuilds the tables; an upgrade leaves them as they are.
        if (oldVersion > newVersion) {
            logger.e(TAG, "onUpgrade() with invalid oldVersion and newVersion");
            resetDatabase(db);
            return;
        }
    }

    /**
     * Drops all three tables and recreates them empty through onCreate.
     */
    private void resetDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS store");
        db.execSQL("DROP TABLE IF EXISTS long_store");

        db.execSQL("DROP TABLE IF EXISTS " + LbeConstants.AD_EVENTS);

        onCreate(db);
    }

    /**
     * A null value removes the key, so the return value is then the count of deleted rows instead
     * of a row id.
     */
    synchronized long insertOrReplaceKeyValue(String key, String value) {
        if (value == null) {
            return deleteKeyFromTable("store", key);
        } else {
            return insertOrReplaceKeyValueToTable("store", key, value);
        }
    }

    synchronized long insertOrReplaceKeyLongValue(String key, Long value) {
        if (value == null) {
            return deleteKeyFromTable("long_store", key);
        } else {
            return insertOrReplaceKeyValueToTable("long_store", key, value);
        }
    }

    synchronized long insertOrReplaceKeyValueToTable(String tableName, String key, Object value) {
        long result = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", key);
            // Long values go into the INTEGER column; any other value is cast to String.
            if (value instanceof Long) {
                contentValues.put("value", (Long) value);
            } else {
                contentValues.put("value", (String) value);
            }
            // CONFLICT_REPLACE overwrites an existing row with the same key, since key is the
            // primary key.
            result = db.insertWithOnConflict(tableName, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (result == -1) {
                logger.w(TAG, "Insert failed");
            }
            return result;
        } catch (SQLiteException e) {
            logger.e(TAG, "insertOrReplaceKeyValue failed", e);
            // A write error is treated as a damaged file: the database is deleted so the next open
            // recreates it through onCreate, and -1 is returned.
            delete();
        } finally {
            close();
        }
        return result;
    }

    synchronized long deleteKeyFromTable(String tableName, String key) {
        long result = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete(tableName, "key=?", new String[]{key});
            return result;
        } catch (SQLiteException e) {
            logger.e(TAG, "deleteKeyFromTable failed", e);
        } finally {
            close();
        }
        return result;
    }

    synchronized String getValue(String key) {
        return (String) getValueFromTable("store", key);
    }

    synchronized Long getLongValue(String key) {
        return (Long) getValueFromTable("long_store", key);
    }

    /**
     * Returns null when the key is missing or the read fails. The store table is read as text and
     * long_store as a long, matching how each was written.
     */
    private synchronized Object getValueFromTable(String tableName, String key) {
        Object value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(tableName, new String[]{"key", "value"}, "key = ?",
                    new String[]{key}, null, null, null, null);
            // Only the first row is read; key is a primary key, so there is at most one.
            while (cursor.moveToFirst()) {
                value = tableName.equals("store") ? cursor.getString(1) : cursor.getLong(1);
                break;
            }
        } catch (Throwable throwable) {
            logger.e(TAG, "getValue failed", throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return value;
    }

    /**
     * Closes the helper before removing the file so no open connection still points at it.
     */
    private void delete() {
        try {
            close();
            file.delete();
        } catch (SecurityException e) {
            logger.e(TAG, "delete failed", e);
        }
    }

    /** add adEvent Functions*/
    synchronized long addAdEventToTable(String category, long timeStamp, String adEvent, boolean expire) {
        long result = -1;
        String tableName = LbeConstants.AD_EVENTS;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("event", adEvent);
            // SQLite stores the boolean as 1 or 0, which the "expire != 0" filters below test.
            contentValues.put(LbeConstants.AD_EXPIRE, expire);
            contentValues.put(LbeConstants.AD_CATEGORY, category);
            contentValues.put(LbeConstants.AD_TIME_STAMP, timeStamp);
            // replace lets a row with a timeStamp already in use overwrite the older row instead
            // of failing.
            result = db.replace(tableName, null, contentValues);
            if (result == -1) {
                logger.w(TAG,
                        String.format("Insert into %s failed",tableName));
            }
            return result;

        } catch (SQLiteException exception) {
            logger.e(TAG,
                    String.format("addEvent to %s failed", tableName), exception);

            delete(); // Delete the database file if db unrecoverable
        } finally {
            close();
        }
        return result;
    }

    synchronized List<JSONObject> getAdEvents(long upToId, int limit, boolean expireLimit) throws JSONException {
        List<JSONObject> events = new LinkedList<JSONObject>();
        String tableName = LbeConstants.AD_EVENTS;
        Cursor cursor = null;
        try {
            String[] columns = {"id", "event", "category"};
            String selection = null;
            // A negative upToId puts no bound on ids and a negative limit returns all rows. With
            // expireLimit set, only rows with expire set are kept.
            if (upToId >= 0) {
                // For upToId 10 with expireLimit set, the filter becomes "id <= 10 and expire !=0
                // ".
                selection = "id <= " + upToId;
                if (expireLimit) {
                    selection = "id <= " + upToId + " and expire !=0 ";
                }
            } else {
                if (expireLimit) {
                    selection = "expire !=0 ";
                }
            }
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(tableName, columns, selection,
                    null, null, null, "id ASC", (limit >= 0) ? "" + limit : null);
            String category = null;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                String event = cursor.getString(cursor.getColumnIndex("event"));
                category = cursor.getString(cursor.getColumnIndex("category"));

                // Stored text that is not valid JSON throws JSONException out of this method; the
                // finally block still closes the cursor.
                JSONObject jsonEvent = new JSONObject(event);
                // The row id and category overwrite any keys of the same name already in the
                // event.
                jsonEvent.put(LbeConstants.EVENT_ID, id);
                jsonEvent.put(LbeConstants.AD_CATEGORY, category);
                events.add(jsonEvent);
            }
        } catch (SQLiteException | NullPointerException exception) {
            logger.e(TAG,
                    String.format("getEvents from %s failed", tableName), exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return events;
    }

    /**
     * Counts all event rows, or only those with expire set; returns 0 if the query fails.
     */
    synchronized long getValidAdEventCount(boolean expireLimit) {
        long result = 0;
        String tableName = LbeConstants.AD_EVENTS;
        SQLiteStatement statement = null;
        try {
            String queryStatement = "";
            if (expireLimit) {
                queryStatement = "SELECT COUNT(*) FROM " + tableName + " where expire != 0 ";
            } else {
                queryStatement = "SELECT COUNT(*) FROM " + tableName;
            }
            statement = getReadableDatabase().compileStatement(queryStatement);
            result = statement.simpleQueryForLong();
        } catch (SQLiteException | NullPointerException exception) {
            logger.e(TAG,
                    String.format("getNumberRows for %s failed", tableName), exception);
        } finally {
            if (statement != null) {
                statement.close();
            }
            close();
        }
        return result;
    }

    synchronized long getMaxAdCategoryCount(boolean expireLimit) {
        long result = 0;
        SQLiteStatement statement = null;
        try {
            String queryStatement = "";
            if(expireLimit) {
                // With expireLimit set, this is the size of the largest category among expiring rows.
                // Otherwise it is the total row count over all categories.
                queryStatement = "SELECT COUNT(category) FROM " + LbeConstants.AD_EVENTS + " where expire !=0 GROUP BY category ORDER BY count ( category ) DESC limit 1";
            } else {

                queryStatement = "SELECT COUNT(*) FROM " + LbeConstants.AD_EVENTS;
            }
            statement = getReadableDatabase().compileStatement(queryStatement);
            // simpleQueryForLong throws SQLiteDoneException, a subclass of SQLiteException, when
            // the grouped query finds no expiring rows, so that case ends as 0.
            result = statement.simpleQueryForLong();
        } catch (SQLiteException | NullPointerException exception) {
            // no rows or unreadable database: report 0
        } finally {
            if (statement != null) {
                statement.close();
            }
            close();
        }
        return result;
    }

    /**
     * Deletes every event with an id up to upToId, or with expireLimit only those with expire set.
     * Failures are logged and the rows stay.
     */
    synchronized void removeAdEvents(long upToId, boolean expireLimit) {
        String tableName = LbeConstants.AD_EVENTS;
        String whereClause = "id <= " + upToId;
        try {
            if(expireLimit) {
                whereClause = "id <= " + upToId + " and expire !=0 ";
            }
            SQLiteDatabase db = getWritableDatabase();
            db.delete(tableName, whereClause, null);
        } catch (SQLiteException e) {
            logger.e(TAG,
                    String.format("removeEvents from %s failed", tableName), e);
        } finally {
            close();
        }
    }

    /**
     * Parses the JSON text, defaults category to "adRecords" and expire to true, and stores the
     * re-serialized object. Malformed JSON or any other exception yields -1.
     */
    public long addAdEvent(String eventString) {
        long result = -1;
        try {
            JSONObject object = new JSONObject(eventString);
            String category = object.optString(LbeConstants.AD_CATEGORY,"adRecords");
            long timeStamp = getTimeStamp(object);
            boolean expire = object.optBoolean(LbeConstants.AD_EXPIRE, true);
            result = addAdEventToTable(category, timeStamp, object.toString(), expire);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing, zero or negative timeStamp falls back to the current time; for example -5 becomes
     * System.currentTimeMillis().
     */
    private long getTimeStamp(JSONObject object){
        if (object==null){
            return System.currentTimeMillis();
        }
        long timeStamp = object.optLong(LbeConstants.AD_TIME_STAMP,System.currentTimeMillis());
        if (timeStamp<=0){
            timeStamp = System.currentTimeMillis();
        }
        return timeStamp;
    }
}
