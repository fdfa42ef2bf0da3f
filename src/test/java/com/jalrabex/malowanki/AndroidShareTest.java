/*
 * Drives AndroidShare through a launcher started under Robolectric, covering picture saving and
 * sharing, interstitial, banner and rewarded ads, store links, the newsletter dialog and pages,
 * and analytics. Callbacks write into results, so each test can check outcomes and their order.
 * AndroidShare hands many results to the game thread, so tests call gameThread to idle the main
 * looper and then run the postRunnable queue by hand. StandInAdServer's static fields decide
 * whether ads fill and which error code a failure carries.
 */
package com.jalrabex.malowanki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdServer;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.utils.RewardedAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidShareTest {
    private AndroidLauncher launcher;
    private AndroidShare share;
    private final List<Object> results = new ArrayList<>();
    /**
     * Records the first argument, or "called" when there is none, so calls with and without
     * arguments are both counted.
     */
    private final Callback record = new Callback() {
        @Override
        public void call(Object... args) {
            results.add(args.length > 0 ? args[0] : "called");
        }
    };

    @Before
    public void start() {
        // The defaults are no fill and a network error. The fields are static, so they are reset
        // before and after every test to stop one test's changes reaching the next.
        StandInAdServer.fill = false;
        StandInAdServer.errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
        startLauncher();
    }

    @After
    public void stop() {
        StandInAdServer.fill = false;
        StandInAdServer.errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
    }

    private void startLauncher() {
        // setup() takes the activity through create, start and resume. gameThread then runs what
        // onCreate posted, such as the ad and consent results.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        share = launcher.share;
        gameThread();
    }

    /** Lets the main thread finish its work, then runs what was posted to the game thread. */
    private void gameThread() {
        // Main-thread work can post to the game thread, so it runs first.
        shadowOf(Looper.getMainLooper()).idle();
        // The queue that Gdx.app.postRunnable appends to.
        Array<Runnable> runnables = launcher.getRunnables();
        Array<Runnable> posted;
        // The queue is copied and cleared under its own lock, and the copy runs outside the lock.
        // Runnables that post further work therefore land in the queue for the next call, which is
        // why some tests call gameThread twice.
        synchronized (runnables) {
            posted = new Array<>(runnables);
            runnables.clear();
        }
        for (Runnable runnable : posted) runnable.run();
    }

    /**
     * Any content works; the tests only check that a non-empty file or insert results.
     */
    private MyPixmap picture() {
        MyPixmap pixmap = new MyPixmap(8, 8, Pixmap.Format.RGBA8888);
        pixmap.setColor(0xff0000ff);
        pixmap.fill();
        return pixmap;
    }

    @Test
    public void savesPictureThroughMediaStore() {
        // On the runner's SDK the picture is inserted through MediaStore. The callback gets
        // "success|gallery" and the first insert's relative_path is DCIM.
        share.saveFile(picture(), record, "Splash", "picture");
        assertEquals("success|gallery", results.get(0));
        assertEquals(Environment.DIRECTORY_DCIM, shadowOf(launcher.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("relative_path"));
    }

    @Test
    public void savesPictureInPicturesBelowQOnlyWithPermission() throws Exception {
        // SDK_INT is static, so the real value is restored in finally to keep the change from
        // leaking into later tests.
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be Android P, below Q, where saving goes to a file in Pictures and needs the
        // storage permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Splash");
            assertTrue(dir.mkdirs());
            // picture1.png already exists, so the expected save is picture2.png: the next free
            // number after the name.
            assertTrue(new File(dir, "picture1.png").createNewFile());
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            share.saveFile(picture(), record, "Splash", "picture");
            // While the permission request is pending nothing is reported. Its request code is 0,
            // the one AndroidLauncher forwards.
            assertTrue(results.isEmpty());
            assertEquals(0, shadowOf(launcher).getLastRequestedPermission().requestCode);
            // Simulates the user's answer. The launcher passes grantResults[0] to the share, and
            // the result reaches the callback only after gameThread.
            launcher.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            gameThread();
            assertEquals("error", results.get(0));
            // A denial writes no file.
            assertFalse(new File(dir, "picture2.png").exists());

            share.saveFile(picture(), record, "Splash", "picture");
            // The permission is granted in the shadow before the answer arrives, so the write that
            // follows can succeed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            launcher.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            gameThread();
            // The second result, at index 1, reports the directory save, and picture2.png now has
            // content.
            assertEquals("success|directory", results.get(1));
            assertTrue(new File(dir, "picture2.png").length() > 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void sharesPictureThroughFileProvider() {
        // shareOther reports true and starts a chooser. The chooser wraps an intent whose stream
        // is a content URI of the app's FileProvider authority, backed by share2.png in the files
        // directory.
        share.shareOther(picture(), "picture", "Share your picture", record);
        assertEquals(true, results.get(0));
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.jalrabex.malowanki.fileProvider", uri.getAuthority());
        assertTrue(new File(launcher.getFilesDir(), "share2.png").length() > 0);
    }

    @Test
    public void sharesLink() {
        // The text gets a space and the app's Play Store web link appended.
        share.shareLink("Colour with me!");
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Colour with me! https://play.google.com/store/apps/details?id=com.jalrabex.malowanki",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialKeepsItsIntervalAndResumesTheGame() {
        // start() already launched with no fill, so the launcher is started again with filling
        // ads.
        StandInAdServer.fill = true;
        startLauncher();
        int shown = StandInAdServer.shown;

        // The first call shows one interstitial and calls back once.
        share.showAd(record);
        gameThread();
        assertEquals(shown + 1, StandInAdServer.shown);
        assertEquals(1, results.size());

        // Called again at once, within the interval: no new ad is shown, but the callback still
        // fires so the game resumes.
        share.showAd(record);
        gameThread();
        assertEquals(shown + 1, StandInAdServer.shown);
        assertEquals(2, results.size());

        // The resource is in seconds and adsTime is compared with System.nanoTime, so it is
        // multiplied by 10^9; for example, 30 gives 30,000,000,000. Setting adsTime one nanosecond
        // further back than the interval makes the next call due.
        long interval = launcher.getResources().getInteger(R.integer.seconds_between_ads) * 1000000000L;
        ReflectionHelpers.setField(share, "adsTime", System.nanoTime() - interval - 1);
        share.showAd(record);
        gameThread();
        assertEquals(shown + 2, StandInAdServer.shown);
        // The callback for a shown ad arrives one round later, from work the previous round
        // posted.
        gameThread();
        assertEquals(3, results.size());
    }

    @Test
    public void gameResumesOnItsThreadWhenNoInterstitialLoaded() {
        // The test expects the callback only on the game thread: idling the main looper alone
        // leaves results empty.
        ReflectionHelpers.setField(share, "adsTime", 0L);
        share.showAd(record);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        gameThread();
        assertEquals(1, results.size());
    }

    @Test
    public void bannerShowsWhenAsked() {
        // The banner is invisible after start-up and becomes visible once the main looper runs
        // what showBanner posted.
        assertEquals(View.INVISIBLE, launcher.adView.getVisibility());
        share.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.adView.getVisibility());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        share.rateGame();
        assertEquals("market://details?id=com.jalrabex.malowanki",
                shadowOf(launcher).getNextStartedActivity().getData().toString());

        share.gameAdLink("https://play.google.com/store/apps/details?id=com.example.game");
        assertEquals("market://details?id=com.example.game", shadowOf(launcher).getNextStartedActivity().getData().toString());

        // With checkActivities on, an intent that nothing resolves cannot start. A browser is
        // registered for the http page only, so rateGame falls back to that page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.jalrabex.malowanki";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        share.rateGame();
        assertEquals(web, shadowOf(launcher).getNextStartedActivity().getData().toString());
    }

    /**
     * Opens the dialog, types the code into the first EditText found, presses the positive button,
     * and runs the game thread, where the answer is delivered.
     */
    private void enterNewsletterCode(String code) {
        share.showUnlockNewsletterDialog(record);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        gameThread();
    }

    /**
     * Depth-first search of the view tree; returns null when no EditText exists.
     */
    private EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void newsletterDialogRefusesWrongAndEmptyCodes() {
        // Both a wrong code and an empty one give false, and the newsletter stays locked.
        enterNewsletterCode("1234");
        enterNewsletterCode("");
        assertEquals(false, results.get(0));
        assertEquals(false, results.get(1));
        assertFalse(share.unlockedNewsletter());
    }

    @Test
    public void newsletterPageOpensAndItsExitLinkClosesIt() {
        // showNewsletterPage starts WebViewActivity, which is then built from that same intent.
        share.showNewsletterPage();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertExitLinkCloses(page, "file:///android_asset/newsletter.html");
    }

    @Test
    public void privacyPageShowsTheLanguageAndItsExitLinkClosesIt() {
        // The language code picks the privacy page file, here privacy_policy_de.html.
        share.showPrivacyPolicies("de");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertExitLinkCloses(page, "file:///android_asset/privacy_policy_de.html");
    }

    /**
     * Takes the WebView as the first child of the content view. It checks the loaded URL, and
     * checks that the asset is readable through Gdx.files.internal once the asset prefix is
     * stripped. It also checks that the exit link is consumed and finishes the activity.
     */
    private void assertExitLinkCloses(android.app.Activity page, String url) {
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(Gdx.files.internal(url.substring("file:///android_asset/".length())).readString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://exitactivity"));
        assertTrue(page.isFinishing());
    }

    /**
     * Each event is recorded as a string, so one list holds the order of loading, failures, reward
     * and closing.
     */
    private RewardedAdListener rewardedListener() {
        return new RewardedAdListener() {
            @Override
            public void onAdStartedLoading() {
                results.add("loading");
            }

            @Override
            public void onAdFailedToLoad(int errorCode, boolean shouldRetry) {
                results.add("failed " + errorCode + " " + shouldRetry);
            }

            @Override
            public void onRewarded() {
                results.add("rewarded");
            }

            @Override
            public void onAdClosed() {
                results.add("closed");
            }
        };
    }

    @Test
    public void rewardedAdFailuresTellWhetherToRetry() {
        // Every request first reports "loading". A network error (code 2) asks for a retry, while
        // no fill (code 3) does not.
        share.showRewardedAd(Share.RewardedAdType.IMAGE, rewardedListener());
        gameThread();
        StandInAdServer.errorCode = AdRequest.ERROR_CODE_NO_FILL;
        share.showRewardedAd(Share.RewardedAdType.IMAGE, rewardedListener());
        gameThread();
        assertEquals(List.of("loading", "failed 2 true", "loading", "failed 3 false"), results);
    }

    @Test
    public void rewardedAdEarnsTheRewardThenCloses() {
        StandInAdServer.fill = true;
        // With ads filling, the reward comes before the close. The second gameThread round runs
        // what the first one posted.
        share.showRewardedAd(Share.RewardedAdType.IMAGE, rewardedListener());
        gameThread();
        gameThread();
        assertEquals(List.of("loading", "rewarded", "closed"), results);
    }

    @Test
    public void screensAreReportedToAnalytics() {
        // The text is sent through the launcher's tracker as the screen name, the "&cd" field of
        // the first hit it sent.
        share.sendScreenInfo("Entering screen: Main menu");
        assertEquals("Entering screen: Main menu", launcher.getDefaultTracker().sent.get(0).get("&cd"));
    }
}
