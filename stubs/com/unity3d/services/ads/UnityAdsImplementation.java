package com.unity3d.services.ads;

import com.unity3d.ads.UnityAds;

/**
 * Stand-in for the Unity Ads SDK's implementation class (ad services are not rebuilt): a
 * placement's state follows UnityAds.isReady.
 */
public class UnityAdsImplementation {

    public static UnityAds.PlacementState getPlacementState(String placementId) {
        return UnityAds.isReady(placementId) ? UnityAds.PlacementState.READY : UnityAds.PlacementState.NOT_AVAILABLE;
    }
}
