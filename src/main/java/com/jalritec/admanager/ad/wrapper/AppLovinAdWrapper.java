/*
 * Wraps an AppLovin incentivized interstitial behind AbsAdWrapper: init starts the SDK for
 * adConfig.appId and preloads the zone, with the wrapper itself as load listener. adReceived and
 * failedToReceiveAd report the preload's outcome as onAdLoaded or onAdError. showReward then plays
 * the ad with the wrapper as reward, playback and display listener, so playback start, a verified
 * reward and the ad's hiding arrive as onAdStart, onAdRewarded and onAdClose. The interstitial
 * field is the only state; it is set once init gets past its activity check, and readiness is read
 * from it on each call.
 */
package com.jalritec.admanager.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.jalritec.admanager.ad.base.AbsAdWrapper;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.config.AdConfig;

import java.util.Map;

/**
 * Adapts the AppLovin rewarded video of zone adConfig.placementId. Every event is reported under
 * adConfig.placementId; reward outcomes other than a verified reward are not forwarded.
 */
public class AppLovinAdWrapper extends AbsAdWrapper implements AppLovinAdLoadListener, AppLovinAdRewardListener,
        AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener {
    public static final String LOG_TAG = "AppLovinAdWrapper";
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    public AppLovinAdWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        super(adListener, context, adConfig);
    }

    @Override
    public void init(Activity activity) {
        // A null, destroyed or finishing activity leaves incentivizedInterstitial null, so isReady
        // reports false and showReward throws until a later init succeeds.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // adConfig.appId is handed to the SDK as its key; the settings and the instance are built
        // from the wrapper's context, not from the activity.
        AppLovinSdk sdk = AppLovinSdk.getInstance(adConfig.appId, new AppLovinSdkSettings(context), context);
        sdk.initializeSdk();
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(adConfig.placementId, sdk);
        // The preload's result comes back to this wrapper through adReceived or failedToReceiveAd.
        incentivizedInterstitial.preload(this);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        Log.d(LOG_TAG, "adReceived placementId:" + adConfig.placementId);
        if (adListener != null) {
            adListener.onAdLoaded(this, adConfig.placementId);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        Log.d(LOG_TAG, "failedToReceiveAd errorCode:" + errorCode);
        if (adListener != null) {
            // The integer code is passed on as its decimal text, so listeners see only a string.
            adListener.onAdError(this, adConfig.placementId, String.valueOf(errorCode));
        }
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        if (adListener != null) {
            adListener.onAdStart(this, adConfig.placementId);
        }
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
        if (adListener != null) {
            adListener.onAdRewarded(this, adConfig.placementId);
        }
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {

    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {

    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int errorCode) {

    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {

    }

    @Override
    public void adDisplayed(AppLovinAd ad) {

    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // adHidden is the one close signal forwarded; the empty playback-ended and display
        // callbacks add no events of their own.
        if (adListener != null) {
            adListener.onAdClose(this, adConfig.placementId);
        }
    }

    @Override
    public boolean isReady() {
        // False before init has created the interstitial, and afterwards until the SDK holds a
        // preloaded ad.
        return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    public String getPlacementState() {
        // Only two states: still loading and a failed load both read as no_fill.
        return isReady() ? "ready" : "no_fill";
    }

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        // The check runs before super.showReward, so a wrapper that is not ready throws without
        // the base class's step being run.
        if (!isReady()) {
            throw new IllegalStateException("placement is not ready!");
        }
        super.showReward(activity);
        // Passing this wrapper three times routes reward, playback and display callbacks of this
        // show to the methods above.
        incentivizedInterstitial.show(activity, this, this, this);
    }

    @Override
    public String getTag() {
        // The same string is used as the log tag; listeners can tell wrappers apart by it.
        return LOG_TAG;
    }
}
