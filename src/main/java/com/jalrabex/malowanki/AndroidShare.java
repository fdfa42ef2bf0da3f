/*
 * Connects the game's Share interface to Android: it saves a painted image to the gallery or a
 * picture folder, sends an image or text through the system chooser, opens store and web pages,
 * and shows banner, interstitial and rewarded ads. Banner and interstitial work is posted as
 * messages to a Handler on the thread that built this object, with arg1 choosing the action. The
 * single callback field is shared state: showAd, saveFile and shareOther overwrite it, and
 * runCallback and onSDPermissionResult call whatever was stored last. An interstitial is preloaded
 * in the constructor and loaded again after each one is dismissed or fails to show.
 */
package com.jalrabex.malowanki;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.utils.RewardedAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;

public class AndroidShare implements Share {
	/**
	 * With no Looper argument, the Handler binds to the Looper of the thread that constructs
	 * AndroidShare, and every message below runs there. Code 2 loads the banner, 3 shows an
	 * interstitial and 4 reveals the banner.
	 */
	@SuppressLint("HandlerLeak")
	private final android.os.Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			if (msg.arg1 == 2) {
				AdRequest adRequest = new AdRequest.Builder().build();
				launcher.adView.loadAd(adRequest);
			}
			// If no interstitial has loaded yet, the stored callback runs at once so the game can
			// continue without an ad.
			if (msg.arg1 == 3) {
				InterstitialAd ad = interstitialAd.get();
				if (ad != null) {
					ad.show(launcher);
				} else {
					runCallback();
				}
			} else if (msg.arg1 == 4) {
				launcher.adView.setVisibility(View.VISIBLE);
			}
		}
	};
	private static final String PREFS_NAME = "WYPASIONE_PREFS";
	/**
	 * This holds the System.nanoTime() value of the last interstitial attempt and starts at 0.
	 * showAd compares against it to space ads apart.
	 */
	private long adsTime = 0;
	AndroidLauncher launcher;
	com.jalrabex.malowanki.game.Callback callback;
	/**
	 * This holds the loaded interstitial, or null while one is loading or after it was used. The
	 * load callback writes it and the handler thread reads it.
	 */
	AtomicReference<InterstitialAd> interstitialAd;
	ConnectivityManager connectivityManager;

	AndroidShare(AndroidLauncher launcher) {
		this.launcher = launcher;

		interstitialAd = new AtomicReference<>();
		requestNewInterstitial();

		connectivityManager = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);

		tracker = launcher.getDefaultTracker();
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise it starts the system
	 * request with code 0 and returns false, and the caller must wait; onSDPermissionResult passes
	 * the answer to the stored callback.
	 */
	private boolean requestExternalStoragePermission() {
		if (ContextCompat.checkSelfPermission(launcher, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			ActivityCompat.requestPermissions(launcher, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			return false;
		}
	}

	/**
	 * Writes the PNG to share2.png in the app's private files directory and exposes it through the
	 * FileProvider authority as a content URI. It then opens the chooser. cb gets true once the
	 * chooser starts, or false on any exception, including missing external storage.
	 */
	private void shareOtherHelper(MyPixmap image, String fileName, String shareTitle, com.jalrabex.malowanki.game.Callback cb) {
		try {
			if (!Gdx.files.isExternalStorageAvailable()) {
				throw new Exception("Storage unavailable");
			}
			// An old share2.png is removed first, so each share writes a new file under the same
			// name.
			File file = new File(launcher.getFilesDir(), "share2.png");
			if (file.exists()) file.delete();
			PixmapIO.writePNG(new FileHandle(file), image.getPixmap());

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(launcher.getApplicationContext(), "com.jalrabex.malowanki.fileProvider", file));
			share.setType("image/png");

			launcher.startActivity(Intent.createChooser(share, shareTitle));
			sendScreenInfo("Image shared (other)");
			cb.call(true);
		} catch (Exception e) {
			e.printStackTrace();
			cb.call(false);
		}
	}

	@Override
	public void shareOther(MyPixmap image, String fileName, String shareTitle, com.jalrabex.malowanki.game.Callback cb) {
		// The stored callback becomes a no-op, so a later runCallback or permission result does
		// nothing for this share.
		callback = new com.jalrabex.malowanki.game.Callback() {
			@Override
			public void call(Object... p) {

			}
		};
		shareOtherHelper(image, fileName, shareTitle, cb);
	}

	@Override
	public void shareLink(String message) {
		// The store link is appended after a space to the caller's message, and the result is sent
		// as plain text.
		ShareCompat.IntentBuilder.from(launcher).setType("text/plain").setChooserTitle("Splash Coloring Game")
				.setText(message + " https://play.google.com/store/apps/details?id=com.jalrabex" + ".malowanki").startChooser();
	}

	/**
	 * Writes the PNG to local share.png, then creates a MediaStore image row named "IMG_" plus the
	 * current milliseconds and copies the bytes into it. cb gets "success|gallery" or "error".
	 * saveFile uses this path only on Q and above, where no storage permission is requested.
	 */
	private void saveFileHelperAndroidQ(MyPixmap image, com.jalrabex.malowanki.game.Callback cb) {
		try {
			FileHandle file = Gdx.files.local("share.png");
			if (file.exists()) {
				file.delete();
			}
			PixmapIO.writePNG(file, image.getPixmap());

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// RELATIVE_PATH exists only from Q on, so older releases skip it and the image
				// goes to the default images location.
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
			}

			ContentResolver resolver = launcher.getContentResolver();

			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert returns null when no row can be created. The IOException routes that case
			// into the catch, which reports "error".
			if (uri == null) {
				throw new IOException("Failed to create new MediaStore record.");
			}

			// Try-with-resources closes both streams even if a write fails. The loop copies 1 KB
			// chunks until read returns -1 at end of file.
			try (OutputStream stream = resolver.openOutputStream(uri); InputStream inputStream = new FileInputStream(file.file())) {
				final byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) > 0) {
					stream.write(buffer, 0, len);
				}
			}

			cb.call("success|gallery");
		} catch (Exception e) {
			e.printStackTrace();
			cb.call("error");
		}
	}

	/**
	 * Saves into Pictures/dirName under the first numbered name not yet used. cb gets
	 * "success|directory", or "error" if storage is missing, the folder can't be created or the
	 * write fails.
	 */
	private void saveFileHelper(MyPixmap image, com.jalrabex.malowanki.game.Callback cb, String dirName, String fileName) {
		try {
			if (!Gdx.files.isExternalStorageAvailable()) {
				throw new Exception("No external storage");
			}
			File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
			FileHandle file = Gdx.files.absolute(myDir.getPath());
			if (myDir.exists() || myDir.mkdirs()) {
				// Example: if the folder holds drawing1.png and drawing2.png and fileName is
				// "drawing", the loop below tests 1 and 2 and stops at i = 3, so the file is
				// drawing3.png.
				ArrayList<String> names = new ArrayList<>();
				for (FileHandle existingFile : file.list()) {
					names.add(existingFile.name());
				}
				// first free index for the file name
				int i;
				for (i = 1; names.contains(fileName + i + ".png"); i += 1) ;

				File outFile = new File(myDir.getPath() + File.separator + fileName + i + ".png");
				PixmapIO.writePNG(Gdx.files.absolute(outFile.getAbsolutePath()), image.getPixmap());
				// Success is reported as soon as the PNG is written. The media scan that follows
				// only registers the file so gallery apps list it, and its listener does nothing.
				cb.call("success|directory");
				MediaScannerConnection.scanFile(launcher.getApplicationContext(), new String[] {outFile.getAbsolutePath()}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} else {
				throw new Exception("dir dont exist");
			}
		} catch (Exception se) {
			se.printStackTrace();
			cb.call("error");
		}
	}

	@Override
	public void saveFile(final MyPixmap image, final com.jalrabex.malowanki.game.Callback cb, final String dirName, final String fileName) {
		// This stored callback waits for the permission answer. It receives false when the
		// permission was denied and reports "error". Otherwise it runs the save again on the game
		// thread.
		callback = new com.jalrabex.malowanki.game.Callback() {
			@Override
			public void call(final Object... p) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (p[0].equals(false)) {
							cb.call("error");
						} else {
							saveFileHelper(image, cb, dirName, fileName);
						}
					}
				});
			}
		};

		// On Q and above the image goes to the gallery under a timestamp name, so dirName and
		// fileName play no part there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			saveFileHelperAndroidQ(image, cb);
		} else {
			// When the permission is missing, nothing is saved now. The save resumes only when the
			// stored callback gets the permission result.
			if (requestExternalStoragePermission()) {
				saveFileHelper(image, cb, dirName, fileName);
			}
		}
	}

	@Override
	public void showAd(com.jalrabex.malowanki.game.Callback callback) {
		// The callback is stored so runCallback, either here or after the interstitial closes, can
		// resume the game.
		this.callback = callback;

		// The resource value in seconds becomes nanoseconds. For example, 60 gives 60,000,000,000.
		// The long literal makes the product a long, so it does not overflow an int.
		long adsInterval = launcher.getResources().getInteger(R.integer.seconds_between_ads) * 1000000000L;

		long time = System.nanoTime();
		// Inside the interval no ad is attempted and the game resumes at once. Otherwise the time
		// is recorded even if no interstitial has loaded, and code 3 goes to the handler.
		if (time - adsTime < adsInterval) {
			runCallback();
		} else {
			adsTime = time;
			Message msg = handler.obtainMessage();
			msg.arg1 = 3;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void showBanner() {
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	@Override
	public boolean isNetworkAvailable() {
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// unavailable.
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void requestNewInterstitial() {
		// After an ad is dismissed or fails to show, the slot is cleared, the next ad starts
		// loading and the game resumes through the stored callback.
		requestNewInterstitial(interstitialAd::set,() -> {
			interstitialAd.set(null);
			requestNewInterstitial();
			runCallback();
		});
	}

	private void requestNewInterstitial(Consumer<InterstitialAd> onAdLoaded, Runnable onAdCloseOrFailToStart) {
		// The slot is cleared before loading, so the handler never shows a used ad while the next
		// one loads.
		interstitialAd.set(null);
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(launcher.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				onAdLoaded.accept(interstitialAd);
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdClicked() {
						super.onAdClicked();
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						super.onAdDismissedFullScreenContent();
						onAdCloseOrFailToStart.run();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						super.onAdFailedToShowFullScreenContent(adError);
						onAdCloseOrFailToStart.run();
					}

					@Override
					public void onAdImpression() {
						super.onAdImpression();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						super.onAdShowedFullScreenContent();
					}
				});
			}

			// A load failure leaves the slot null, and nothing retries here. showAd then falls
			// back to runCallback until another load is requested.
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			}
		});
	}

	/**
	 * The stored callback is posted to the game thread with no arguments.
	 */
	public void runCallback() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.call();
			}
		});
	}

	@Override
	public void sendScreenInfo(String name) {
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void loadAd() {
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		msg.sendToTarget();
	}

	@Override
	public void rateGame() {
		// The market: scheme opens the store app directly. If no activity handles it, the catch
		// opens the same page as a web URL.
		Uri uri = Uri.parse("market://details?id=" + launcher.getPackageName());
		Intent rate = new Intent(Intent.ACTION_VIEW, uri);

		rate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			launcher.startActivity(rate);
		} catch (ActivityNotFoundException e) {
			launcher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google" + ".com/store/apps/details?id=" + launcher.getPackageName())));
		}
	}

	@Override
	public void gameAdLink() {
		gameAdLink("https://play.google.com/store/apps/details?id=com.jalrabex.pizza");
	}

	@Override
	public void gameAdLink(String url) {
		Uri uri = Uri.parse(url.replace("https://play.google.com/store/apps/", "market://"));
		Intent rate = new Intent(Intent.ACTION_VIEW, uri);

		rate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			launcher.startActivity(rate);
		} catch (ActivityNotFoundException e) {
			launcher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void showUnlockNewsletterDialog(final com.jalrabex.malowanki.game.Callback cb) {
		// The dialog and its EditText are built inside runOnUiThread, so views are created on the
		// UI thread whatever thread calls this.
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText txtUrl = new EditText(launcher);
				txtUrl.setHint(launcher.getString(R.string.newsletter_dialog_hint));

				new AlertDialog.Builder(launcher, R.style.AppCompatAlertDialogStyle).setTitle(launcher.getString(R.string.newsletter_dialog_title)).setView(txtUrl)
						.setPositiveButton(launcher.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								String url = txtUrl.getText().toString();
								// The code is checked on the UI thread, and only the boolean
								// result is posted to the game thread. Cancel closes the dialog
								// without calling cb.
								boolean result = unlockNewsletter(url);
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										cb.call(result);
									}
								});
							}
						}).setNegativeButton(launcher.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
			}
		});
	}

	/**
	 * Compares the input with "unlock_code" from the bundled config.json. On a match it stores the
	 * unlocked flag permanently. Any exception, such as a missing file or key, leaves the result
	 * false.
	 */
	private boolean unlockNewsletter(String input) {
		boolean result = false;

		JSONObject obj;
		try {
			obj = new JSONObject(Gdx.files.internal("config.json").readString());

			String code = obj.getString("unlock_code");

			// Only leading and trailing spaces are trimmed, not tabs or newlines. For example, "
			// abc " becomes "abc", and the comparison is case-sensitive.
			input = input.replaceAll("^ +", "").replaceAll(" +$", "");
			if (input.equals(code)) {
				result = true;
				Preferences preferences = Gdx.app.getPreferences("malowanka-preferences");
				preferences.putBoolean("unlockedNewsletter", true);
				preferences.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean unlockedNewsletter() {
		return Gdx.app.getPreferences("malowanka-preferences").getBoolean("unlockedNewsletter", false);
	}

	@Override
	public void showNewsletterPage() {
		Intent intent = new Intent(launcher, WebViewActivity.class);
		launcher.startActivity(intent);
	}

	@Override
	public void showPrivacyPolicies(String language) {
		Intent intent = new Intent(launcher, PrivacyPolicyActivity.class);
		intent.putExtra("language", language);
		launcher.startActivity(intent);
	}

	Tracker tracker;

	/**
	 * The stored callback gets a single Boolean. With saveFile's callback, true starts the save
	 * and false reports "error".
	 */
	public void onSDPermissionResult(int result) {
		callback.call(result == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void buyNoAds() {
	}

	@Override
	public void showRewardedAd(RewardedAdType rewardedAdType, RewardedAdListener listener) {
		// The listener learns on the game thread that loading started. The load itself starts on
		// the UI thread, and the ad is shown as soon as it loads.
		Gdx.app.postRunnable(listener::onAdStartedLoading);
		launcher.runOnUiThread(() -> RewardedAd.load(launcher.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
				rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						Gdx.app.postRunnable(listener::onAdClosed);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						Gdx.app.postRunnable(() -> listener.onAdFailedToLoad(adError.getCode(), false));
					}
				});
				// Each listener event, including the reward, is posted back to the game thread.
				rewardedAd.show(launcher, rewardItem -> Gdx.app.postRunnable(listener::onRewarded));
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Without a network the scene only shows its inline error; any other failure
				// offers the free reward.
				int code = loadAdError.getCode();
				Gdx.app.postRunnable(() -> listener.onAdFailedToLoad(code, code == AdRequest.ERROR_CODE_NETWORK_ERROR));
			}
		}));
	}
}
