package com.jalritec.admanager.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStrategyFactory {

    /**
     * Keeps the ad manager's settings in the app's own SharedPreferences file.
     */
    public static class DefaultConfig {
        private static final String SP_NAME = "ad_manager_config";

        SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }
}
