/* Stand-in for the Android side's Share bridge (desktop start): there is no ad, store, browser or
 * newsletter server here. Pictures are written under the local data folder; links are printed. */
package com.jalrabex.malowanki.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.utils.RewardedAdListener;

/**
 * Answers the game's share calls on desktop: pictures become PNG files under the local data
 * folder, and links and pages are printed. Rewarded and full-screen ad requests and the newsletter
 * code prompt are answered through postRunnable, as if no ad loaded and the code was refused. The
 * network is reported as unavailable.
 */
public class DesktopShare implements Share {
    @Override
    public boolean isNetworkAvailable() {
        return false;
    }

    @Override
    public void shareOther(MyPixmap pixmap, String fileName, String description, Callback callback) {
        FileHandle file = Gdx.files.local("shared/" + fileName + ".png");
        PixmapIO.writePNG(file, pixmap.getPixmap());
        System.out.println("Share \"" + description + "\": " + file.file().getAbsolutePath());
        callback.call(true);
    }

    @Override
    public void shareLink(String link) {
        System.out.println("Share link: " + link + " https://play.google.com/store/apps/details?id=com.jalrabex.malowanki");
    }

    @Override
    public void sendScreenInfo(String message) {
        System.out.println("Screen: " + message);
    }

    @Override
    public void buyNoAds() {
    }

    @Override
    public void rateGame() {
        System.out.println("Rate: https://play.google.com/store/apps/details?id=com.jalrabex.malowanki");
    }

    @Override
    public void showBanner() {
    }

    @Override
    public void gameAdLink() {
        gameAdLink("https://play.google.com/store/apps/details?id=com.jalrabex.pizza");
    }

    @Override
    public void gameAdLink(String link) {
        System.out.println("Game link: " + link);
    }

    @Override
    public void loadAd() {
    }

    /** There is no key to check a code against, so every code is refused. */
    @Override
    public void showUnlockNewsletterDialog(Callback callback) {
        System.out.println("Newsletter code asked: refused");
        Gdx.app.postRunnable(() -> callback.call(false));
    }

    @Override
    public boolean unlockedNewsletter() {
        return Gdx.app.getPreferences("malowanka-preferences").getBoolean("unlockedNewsletter", false);
    }

    @Override
    public void showNewsletterPage() {
        System.out.println("Newsletter page: " + Gdx.files.internal("newsletter.html").file().getAbsolutePath());
    }

    /** No ad can load: the scene's own free-reward path runs. */
    @Override
    public void showRewardedAd(RewardedAdType type, RewardedAdListener listener) {
        listener.onAdStartedLoading();
        Gdx.app.postRunnable(() -> listener.onAdFailedToLoad(0, false));
    }

    /** No ad is shown: the game resumes at once. */
    @Override
    public void showAd(Callback callback) {
        Gdx.app.postRunnable(() -> callback.call());
    }

    @Override
    public void showPrivacyPolicies(String language) {
        System.out.println("Privacy page: " + Gdx.files.internal("privacy_policy_" + language + ".html").file().getAbsolutePath());
    }

    @Override
    public void saveFile(MyPixmap pixmap, Callback callback, String subfolder, String fileName) {
        FileHandle dir = Gdx.files.local("pictures/" + subfolder);
        int i = 1;
        while (dir.child(fileName + i + ".png").exists()) i++;
        PixmapIO.writePNG(dir.child(fileName + i + ".png"), pixmap.getPixmap());
        System.out.println("Saved picture: " + dir.child(fileName + i + ".png").file().getAbsolutePath());
        callback.call("success|directory");
    }
}
