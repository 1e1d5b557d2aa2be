package com.unity3d.ads;

/**
 * Stand-in for the Unity Ads SDK's listener (ad services are not rebuilt): the callbacks
 * UnityAdWrapper takes.
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message);
}
