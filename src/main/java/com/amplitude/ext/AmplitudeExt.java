/*
 * Static factories; each call returns a separate, new AmplitudeClientExt or AdClient.
 */
package com.amplitude.ext;

import com.amplitude.ext.ad.AdClient;

public class AmplitudeExt {

    public static AmplitudeClientExt newAmplitudeExt() {
        return new AmplitudeClientExt();
    }

    public static AdClient newAdClient() {
        return new AdClient();
    }
}
