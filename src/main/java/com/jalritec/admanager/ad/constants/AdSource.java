/*
 * The six ad sources an AdConfig can name.
 */
package com.jalritec.admanager.ad.constants;

public enum AdSource {
    UNITY, VUNGLE, CHATBOOST, APPLOVIN, IRONSOURCE, MINTEGRAL
}
