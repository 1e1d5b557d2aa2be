package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's settings (ad services are not rebuilt); the wrapper sets none.
 */
public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }
}
