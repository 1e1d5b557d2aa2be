package com.jalritec.admanager.ad.config;

import com.jalritec.admanager.ad.constants.AdSource;

import java.util.List;

/**
 * One ad source's settings, filled by Gson from the JSON that AdManager.init gets.
 */
public class AdConfig {
    public AdSource adSource;
    public String appId;
    public String placementId;
    public String appSignature;
    public List<String> placementList;
}
