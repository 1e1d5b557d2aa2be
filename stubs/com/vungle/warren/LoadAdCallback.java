package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's load callback (ad services are not rebuilt).
 */
public interface LoadAdCallback {
    void onAdLoad(String placementReferenceId);

    void onError(String placementReferenceId, Throwable throwable);
}
