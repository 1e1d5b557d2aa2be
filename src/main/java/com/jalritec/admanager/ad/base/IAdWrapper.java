/*
 * Contract each ad network wrapper meets so AdManager can initialize it, choose it by tag or
 * source, and show a reward.
 */
package com.jalritec.admanager.ad.base;

import android.app.Activity;

import com.jalritec.admanager.ad.constants.AdSource;

public interface IAdWrapper {

    void init(Activity activity);

    void showReward(Activity activity) throws IllegalStateException;

    boolean isReady();

    String getTag();

    String getPlacementState();

    AdSource getAdSource();
}
