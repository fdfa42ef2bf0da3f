/* Stand-in for Google Mobile Ads (not served by the registries here): there is no ad server. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner: a plain grey strip of the ad size, which reports each load to its listener.
 */
public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xff808080);
    }

    /**
     * The ad unit ID is ignored in this stub; the real SDK needs it set before loadAd.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInAdServer.answer(() -> {
            if (listener != null) listener.onAdLoaded();
        }, error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
