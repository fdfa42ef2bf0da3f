/* Stand-in for Google Mobile Ads (not served by the registries here): there is no ad server. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
