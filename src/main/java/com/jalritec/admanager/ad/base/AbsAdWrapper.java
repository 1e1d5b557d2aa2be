/*
 * Shared base for the network wrappers: it keeps the listener, context and config given at
 * construction, and takes its AdSource from that config, which AdManager uses to keep one wrapper
 * per source.
 */
package com.jalritec.admanager.ad.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalritec.admanager.ad.config.AdConfig;
import com.jalritec.admanager.ad.config.Configuration;
import com.jalritec.admanager.ad.constants.AdSource;

public abstract class AbsAdWrapper implements IAdWrapper {
    protected Context context;
    protected AdConfig adConfig;
    protected final IAdListener adListener;

    public AbsAdWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        this.adListener = adListener;
        this.context = context;
        this.adConfig = adConfig;
    }

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        // Writing an empty tag makes AdManager pick a wrapper afresh on its next getAdWrapper
        // call.
        Configuration.getInstance().setString("last_stashed_wrapper_tag", "");
        Log.d("zlei", "showReward");
    }

    @Override
    public AdSource getAdSource() {
        return adConfig.adSource;
    }
}
