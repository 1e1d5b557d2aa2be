package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's errors (ad services are not rebuilt).
 */
public class CBError {

    public enum CBImpressionError {
        SESSION_NOT_STARTED
    }
}
