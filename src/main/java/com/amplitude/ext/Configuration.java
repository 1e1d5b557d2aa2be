/*
 * Wraps one SharedPreferences file as a lazily created process-wide singleton for long and boolean
 * settings. The first caller's application context is used and later contexts are ignored; writes
 * use apply, which updates memory at once and saves to disk asynchronously.
 */
package com.amplitude.ext;

import android.content.Context;
import android.content.SharedPreferences;

class Configuration {

    final String SP_NAME = "EVENTS_EXT_SP";
    private final SharedPreferences sp;
    private static Configuration instance;

    private Configuration(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static Configuration getInstance(Context context) {
        // Double-checked: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (Configuration.class) {
                if (instance == null) {
                    instance = new Configuration(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }


}
