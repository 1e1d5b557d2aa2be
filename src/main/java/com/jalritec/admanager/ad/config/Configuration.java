package com.jalritec.admanager.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings of the ad manager, kept where the strategy given to initConfiguration
 * says, so they survive a restart.
 */
public class Configuration {
    private static Configuration instance;
    private final SharedPreferences sp;

    private Configuration(SharedPreferences sp) {
        this.sp = sp;
    }

    public static synchronized void initConfiguration(Context context, ConfigStrategyFactory.DefaultConfig config) {
        instance = new Configuration(config.getSharedPreferences(context));
    }

    public static synchronized Configuration getInstance() {
        return instance;
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public SharedPreferences.Editor edit() {
        return sp.edit();
    }
}
