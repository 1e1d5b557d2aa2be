/*
 * Extends the analytics client with a "user_active_activity" event that is logged at most once per
 * interval when an activity is created. The enable flag, interval and last log time live in
 * Configuration preferences; initialize loads them and registers lifecycle callbacks, which call
 * onEnterForeground and then tryRecordUserActive. The inject methods use ReflectUtils to replace
 * inherited url and dbHelper fields and log failures instead of throwing.
 */
package com.amplitude.ext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amplitude.api.AmplitudeClient;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AmplitudeClientExt extends AmplitudeClient {

    /**
     * Milliseconds of the last logged active event; it stays 0 until loaded or first logged, so
     * the first check after a fresh install passes.
     */
    private long lastRecordActiveTime = 0;
    private boolean enableRecordActive = true;
    private AtomicBoolean hasRegisterLifecycle = new AtomicBoolean(false);
    /**
     * Eight hours, i.e. 28,800,000 ms.
     */
    private long DEFAULT_RECORD_INTERVAL_TIME = TimeUnit.HOURS.toMillis(8);
    private long recordActiveInterval = DEFAULT_RECORD_INTERVAL_TIME;

    public AmplitudeClientExt() {
        super();
    }

    @Override
    public synchronized AmplitudeClient initialize(final Context context, final String apiKey, final String userId) {
        AmplitudeClient amplitudeClient = super.initialize(context, apiKey, userId);
        initExtraInfo(context, apiKey);
        return amplitudeClient;
    }

    private void initExtraInfo(Context context, String apiKey) {
        if (context == null || TextUtils.isEmpty(apiKey)) {
            return;
        }
        // Lifecycle callbacks can only be registered on an Application, so any other context skips
        // the feature.
        if (!(context instanceof Application)) {
            return;
        }

        enableRecordActive = Configuration.getInstance(context).getBoolean("enable_record_active_activity", true);
        if (enableRecordActive) {
            // getAndSet lets registration happen once even if initialize runs again.
            if (!hasRegisterLifecycle.getAndSet(true)) {
                ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lastRecordActiveTime = Configuration.getInstance(context).getLong("last_record_active_time", 0);
            recordActiveInterval = Configuration.getInstance(context).getLong("record_active_interval", DEFAULT_RECORD_INTERVAL_TIME);
        }
    }


    public void injectUrl(String host) {
        try {
            // findField returns the nearest declaration of "url", searching up from this class,
            // already made accessible.
            Field urlField = ReflectUtils.findField(this, "url");
            urlField.set(this, host);
            Log.d("AmpExt", "setUrl success");
        } catch (Exception e) {
            Log.e("AmpExt", Log.getStackTraceString(e));
        }
    }

    public void injectDbHelper(String dbName) {
        try {
            Field dbHelperField = ReflectUtils.findField(this, "dbHelper");
            Object dbHelper = dbHelperField.get(this);
            // Builds a fresh helper of the same runtime class through its Context constructor; a
            // null dbHelper makes getClass throw, and the catch logs it.
            Constructor constructor = dbHelper.getClass().getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            Object dbHelperNew = constructor.newInstance(context);
            Field nameField = ReflectUtils.findField(dbHelperNew, "mName");
            nameField.set(dbHelperNew, dbName);
            Log.d("AmpExt", "database set success");

            Field fileField = ReflectUtils.findField(dbHelperNew, "file");
            fileField.set(dbHelperNew, new File(dbName));
            // The new helper is swapped in only after both fields are set, so a failure above
            // leaves the old helper in use.
            dbHelperField.set(this, dbHelperNew);
            Log.d("AmpExt", "injectDbHelper success");
        } catch (Exception e) {
            Log.e("AmpExt", Log.getStackTraceString(e));
        }
    }

    public void setEnableRecordActive(boolean enable) {
        this.enableRecordActive = enable;
        // Persisted so the next initialize reads it back; registered callbacks stay in place and
        // just check this flag.
        Configuration.getInstance(context).putBoolean("enable_record_active_activity", this.enableRecordActive);
    }

    public void setRecordActiveInterval(long recordActiveInterval) {
        // Zero is allowed and makes any change in time trigger the event.
        if (recordActiveInterval < 0) {
            throw new IllegalArgumentException("invalid record active interval");
        }
        this.recordActiveInterval = recordActiveInterval;
        Configuration.getInstance(context).putLong("record_active_interval", this.recordActiveInterval);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only activity creation triggers the check, not start or resume.
            onEnterForeground(System.currentTimeMillis());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public void onEnterForeground(long now) {
        tryRecordUserActive(now);
    }

    private void tryRecordUserActive(long now) {
        // Math.abs also fires when the clock moved backward. With the 8-hour default, a last time
        // of 1,000 and now of 28,801,001 differ by 28,800,001 ms, which exceeds 28,800,000, so the
        // event is logged.
        if (enableRecordActive && now > 0 && Math.abs(now - lastRecordActiveTime) > recordActiveInterval) {
            logEvent("user_active_activity");
            // Stores the current clock rather than the passed now, and persists it so the interval
            // spans restarts.
            lastRecordActiveTime = System.currentTimeMillis();
            Configuration.getInstance(context).putLong("last_record_active_time", lastRecordActiveTime);
        }
    }

}
