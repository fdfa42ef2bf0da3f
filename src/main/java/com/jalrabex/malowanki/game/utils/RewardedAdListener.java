/*
 * Callbacks for a rewarded ad's loading, load failure, reward and closing.
 */
package com.jalrabex.malowanki.game.utils;

public interface RewardedAdListener {

    void onAdStartedLoading();

    void onAdFailedToLoad(int errorCode, boolean shouldRetry);

    void onRewarded();

    void onAdClosed();
}
