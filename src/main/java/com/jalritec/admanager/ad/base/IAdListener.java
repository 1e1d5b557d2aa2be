/*
 * Callbacks a wrapper fires for an ad's start, load, close, reward and error, each with the
 * wrapper and its tag.
 */
package com.jalritec.admanager.ad.base;

public interface IAdListener {
    void onAdStart(IAdWrapper adWrapper, String tag);

    void onAdLoaded(IAdWrapper adWrapper, String tag);

    void onAdClose(IAdWrapper adWrapper, String tag);

    void onAdRewarded(IAdWrapper adWrapper, String tag);

    void onAdError(IAdWrapper adWrapper, String tag, String errorMsg);
}
