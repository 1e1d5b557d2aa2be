package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's play callback (ad services are not rebuilt).
 */
public interface PlayAdCallback {
    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onError(String placementReferenceId, Throwable throwable);
}
