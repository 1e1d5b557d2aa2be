/*
 * Bridges the Unity Ads SDK to AbsAdWrapper. init registers this object as the SDK listener, and
 * the callbacks forward ready, start and finish events to adListener only for the configured
 * placementId. A finish maps ERROR to an error, SKIPPED to a close and COMPLETED to a reward.
 * isReady, getPlacementState and showReward all query the SDK for that same placement.
 */
package com.jalritec.admanager.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalritec.admanager.ad.base.AbsAdWrapper;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.config.AdConfig;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

public class UnityAdWrapper extends AbsAdWrapper implements IUnityAdsListener {
    public static final String LOG_TAG = "UnityAdWrapper";

    public UnityAdWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        super(adListener, context, adConfig);
    }

    @Override
    public void init(Activity activity) {
        // isInitialized is SDK-wide, so once the SDK is initialized a later call does nothing,
        // even from another instance.
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || UnityAds.isInitialized()) {
            return;
        }
        // The last argument turns test mode off.
        UnityAds.initialize(activity, adConfig.appId, this, false);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Log.d(LOG_TAG, "onUnityAdsReady placementId:" + placementId);
        // TextUtils.equals tolerates null ids, and events for any other placement are dropped.
        if (adListener != null && TextUtils.equals(placementId, adConfig.placementId)) {
            adListener.onAdLoaded(this, placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.d(LOG_TAG, "onUnityAdsStart placementId:" + placementId);
        if (adListener != null && TextUtils.equals(placementId, adConfig.placementId)) {
            adListener.onAdStart(this, placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        Log.d(LOG_TAG, "onUnityAdsFinish finishState:" + finishState + ", placementId:" + placementId);
        switch (finishState) {
            case ERROR:
                if (adListener != null && TextUtils.equals(placementId, adConfig.placementId)) {
                    adListener.onAdError(this, placementId, "ERROR");
                }
                break;
            case SKIPPED:
                if (adListener != null && TextUtils.equals(placementId, adConfig.placementId)) {
                    adListener.onAdClose(this, placementId);
                }
                break;
            case COMPLETED:
                if (adListener != null && TextUtils.equals(placementId, adConfig.placementId)) {
                    adListener.onAdRewarded(this, placementId);
                }
                break;
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        Log.d(LOG_TAG, "onUnityAdsError unityAdsError:" + unityAdsError + ", message:" + message);
        // Unlike the other callbacks, SDK errors are not filtered by placement; they are reported
        // under the configured id with the SDK message.
        if (adListener != null) {
            adListener.onAdError(this, adConfig.placementId, message);
        }
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady(adConfig.placementId);
    }

    @Override
    public String getPlacementState() {
        // The state string is the SDK placement state's toString.
        return UnityAdsImplementation.getPlacementState(adConfig.placementId).toString();
    }

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        // Throws before super.showReward, so the base method runs only for a ready placement.
        if (!isReady()) {
            throw new IllegalStateException("placement is not ready!");
        }
        super.showReward(activity);
        UnityAds.show(activity, adConfig.placementId);
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }
}
