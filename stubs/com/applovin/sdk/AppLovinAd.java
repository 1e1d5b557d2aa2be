package com.applovin.sdk;

/**
 * Stand-in for a loaded AppLovin ad (ad services are not rebuilt); the wrapper reads nothing from
 * it.
 */
public interface AppLovinAd {
}
