/*
 * Runs the libGDX game inside an Android activity and lays a banner ad view over the bottom of the
 * game view. It passes platform events back to the game. Ad load results are posted to the game
 * thread, and permission results with request code 0 go to AndroidShare. The game's
 * afterAdConsentGiven is handed to ConsentManager to run once consent is obtained. The analytics
 * tracker is created on first request.
 */
package com.jalrabex.malowanki;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrabex.malowanki.game.WypasioneMalowanki;

/**
 * The activity Android starts: the game view with the banner over its bottom edge, hidden until
 * the game asks for it. The game renders once ad consent is given.
 */
public class AndroidLauncher extends AndroidApplication {
	/**
	 * The banner starts invisible; the tests show that share.showBanner makes it visible.
	 */
	AdView adView;
	/**
	 * Package-private, so tests in the same package read share, game and adView directly.
	 */
	AndroidShare share;
	WypasioneMalowanki game;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = new AndroidShare(this);
		game = new WypasioneMalowanki(share);
		// initializeForView returns the view instead of setting it as content, so it can share a
		// layout with the banner.
		View gameView = initializeForView(game, new AndroidApplicationConfiguration());

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setVisibility(View.INVISIBLE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The banner's height in pixels for this activity's screen density, so the game
				// knows how much of the bottom it covers.
				adChecked(true, AdSize.BANNER.getHeightInPixels(AndroidLauncher.this));
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				// A failed load reports no banner with a height of 0.
				adChecked(false, 0);
			}
		});

		// The game view is added first, so the banner drawn after it overlaps its bottom edge,
		// centred horizontally.
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(gameView);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, adParams);
		setContentView(layout);

		ConsentManager.getInstance().ensureConsentGiven(this, new ConsentManager.OnceRunnable(game::afterAdConsentGiven));
	}

	/**
	 * AdListener callbacks arrive on Android's main thread; posting moves the game call onto the
	 * game's thread.
	 */
	private void adChecked(boolean loaded, int bannerHeight) {
		Gdx.app.postRunnable(() -> game.adChecked(loaded, bannerHeight));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Android can deliver an empty grantResults, so only a non-empty result is forwarded, and
		// only its first entry.
		if (requestCode == 0 && grantResults.length > 0) {
			share.onSDPermissionResult(grantResults[0]);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create a single tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		}
		return tracker;
	}
}
