package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource SDK's error (ad services are not rebuilt); the stand-in SDK never
 * fails to show, so it makes none.
 */
public class IronSourceError {
}
