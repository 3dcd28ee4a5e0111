// Stand-in for the Chartboost SDK's error types.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        /**
         * The SDK defines many more impression errors.
         */
        NO_AD_FOUND
    }
}
