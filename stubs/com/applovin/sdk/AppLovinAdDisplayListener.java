package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's display listener (ad services are not rebuilt).
 */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
