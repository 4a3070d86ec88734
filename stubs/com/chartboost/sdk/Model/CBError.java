/* Stand-in for Chartboost's CBError: why an ad could not be loaded, or a click recorded. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    public enum CBClickError {
    }
}
