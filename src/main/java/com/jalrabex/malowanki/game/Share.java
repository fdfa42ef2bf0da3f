/*
 * Platform services that the shared game code calls without knowing the platform, from sharing and
 * saving images to ads, purchases, rating and links. Results that arrive later come back through
 * Callback or RewardedAdListener.
 */
package com.jalrabex.malowanki.game;

import com.jalrabex.malowanki.game.utils.RewardedAdListener;

public interface Share {
    boolean isNetworkAvailable();

    void shareOther(MyPixmap pixmap, String fileName, String description, Callback callback);

    void shareLink(String link);

    void sendScreenInfo(String message);

    void buyNoAds();

    void rateGame();

    void showBanner();

    void gameAdLink();

    void gameAdLink(String link);

    void loadAd();

    void showUnlockNewsletterDialog(Callback callback);

    boolean unlockedNewsletter();

    void showNewsletterPage();

    void showRewardedAd(Share.RewardedAdType type, RewardedAdListener listener);

    void showAd(Callback callback);

    void showPrivacyPolicies(String policyName);

    /**
     * SavingManager reads the callback's first argument as success|directory, success|gallery, or
     * any other value meaning failure.
     */
    void saveFile(MyPixmap pixmap, Callback callback, String subfolder, String fileName);

    enum RewardedAdType {
        STAMP,
        IMAGE
    }
}
