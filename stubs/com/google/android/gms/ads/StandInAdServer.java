/* Stand-in for Google Mobile Ads (not served by the registries here): there is no ad server. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Answers every ad load on the main thread, as the SDK does. It has no ads: each load fails with
 * errorCode (no network). Only a test's own call sets fill, to see what a loaded ad does.
 */
public final class StandInAdServer {
    public static volatile boolean fill = false;
    public static volatile int errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
    /** How many full-screen ads were shown. */
    public static volatile int shown = 0;

    private StandInAdServer() {
    }

    public static void answer(Runnable loaded, java.util.function.Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError(errorCode, "No ad to show."));
            }
        });
    }

    /** A full-screen ad: shown, its reward (if any) earned, then dismissed. */
    public static void show(FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            shown++;
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem() {
                public int getAmount() {
                    return 1;
                }

                public String getType() {
                    return "reward";
                }
            });
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
