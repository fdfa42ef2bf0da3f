/* Stand-in for Google Mobile Ads (not served by the registries here): there is no ad server. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
