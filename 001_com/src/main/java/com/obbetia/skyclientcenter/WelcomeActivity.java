/*
 * Splash screen that picks a launch path from stored preferences. getStartMode reads the
 * "NEED_SKIP_NEW" flag, the stored welcome-image URL and the last time that image was shown. From
 * these, onCreate routes to the guide, straight to HomeActivity, or to a 3-second display of the
 * image before HomeActivity. The guide path clears the first-run flag, and the image path records
 * its show time, which feeds the next launch's decision.
 */
package com.obbetia.skyclientcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.home.HomeActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WelcomeActivity extends Activity {

	private ImageView welcomeImage;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();

	/**
	 * The URL list is static and shared by all listener instances for the life of the process. The
	 * 800 ms fade runs only the first time each URI is shown; later loads of the same URI appear
	 * without it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImageUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImageUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 800);
					displayedImageUrls.add(imageUri);
				}
			}
		}
	}

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("SP", MODE_PRIVATE);

		// The first-run and straight-to-home modes navigate without inflating a layout. Only the
		// ad modes set welcome_layout.
		START_MODE mode = getStartMode();
		if (mode == START_MODE.START_FIRST_TIME) {
			goToGuide();
		} else if (mode == START_MODE.START_APP) {
			goToHome();
		} else {
			setContentView(R.layout.welcome_layout);
			initVersionAndImage();
			switch (mode) {
			case SHOW_TVP_AD:
				initImageLoader();
				showTvpAd();
				break;
			case SHOW_THIRDPARTY_AD:
				showThirdpartyAd();
				break;
			default:
				goToHome();
				break;
			}
		}
	}

	private START_MODE getStartMode() {
		// Checks run in order: first run, then whether an image URL is stored, then how recently
		// it was shown. isThirdPartyAdEnabled returns false, so every third-party branch resolves
		// to START_APP.
		if (isFirstTime()) {
			return START_MODE.START_FIRST_TIME;
		} else {
			if (!hasTvpAdUrl()) {
				if (isThirdPartyAdEnabled()) {
					return START_MODE.SHOW_THIRDPARTY_AD;
				} else {
					return START_MODE.START_APP;
				}
			} else {
				long currTimeMillis = System.currentTimeMillis();

				long lastShowTvpAd_ms = prefs.getLong("LAST_SHOW_TVP_AD", 0);

				// Integer division truncates, so 7 h 59 min gives 7 and the image is not shown
				// again yet.
				int hours_afterLast = (int) ((currTimeMillis - lastShowTvpAd_ms) / 1000 / 60 / 60);

				// Example: if it was shown today at 09:00, a launch at 15:00 (6 h) starts the app
				// directly, while a launch at 17:30 (8 h) shows it again. A showing on an earlier
				// day always shows it again.
				if (DateUtils.isToday(lastShowTvpAd_ms)) {
					if (lastShowTvpAd_ms == 0 || hours_afterLast >= 8) {
						return START_MODE.SHOW_TVP_AD;
					} else {
						if (isThirdPartyAdEnabled()) {
							return START_MODE.SHOW_THIRDPARTY_AD;
						} else {
							return START_MODE.START_APP;
						}
					}
				} else {
					// A stored 0 (never shown) is not today, so it reaches this branch and the
					// image is shown.
					return START_MODE.SHOW_TVP_AD;
				}
			}
		}
	}

	static enum START_MODE {
		START_FIRST_TIME, START_APP, SHOW_TVP_AD, SHOW_THIRDPARTY_AD
	}

	private boolean isFirstTime() {
		// Defaults to true, so a missing key means first launch; goToGuide writes false.
		return prefs.getBoolean("NEED_SKIP_NEW", true);
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		// Cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initVersionAndImage() {
		TextView versionView = (TextView) findViewById(R.id.version);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = pi.versionName;
			versionView.setText("v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version label keeps whatever the layout gives it.
			e.printStackTrace();
		}

		welcomeImage = (ImageView) findViewById(R.id.welcome_image);
	}

	private boolean isThirdPartyAdEnabled() {
		return false;
	}

	private void showThirdpartyAd() {
		Log.i("xm", "showThirdpartyAd() splashAD");
		ViewGroup container = (ViewGroup) this.findViewById(R.id.layoutContent);
	}

	@Override
	public void onBackPressed() {
	}

	private void showTvpAd() {

		String tvpUrl = prefs.getString("KEY_WELCOME_IMAGE_URL", "");

		imageLoader.displayImage(tvpUrl,
				welcomeImage, displayOptions, imageLoadingListener);

		long currTimeMillis = System.currentTimeMillis();
		// The time is stored when display starts, not when the image finishes loading. The next
		// launch measures its 8 hours from here.
		prefs.edit().putLong("LAST_SHOW_TVP_AD", currTimeMillis).commit();

		// Always 3000 ms, whether or not the image has loaded.
		welcomeImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				goToHome();
			}
		}, 3000);

	}

	private boolean hasTvpAdUrl() {
		String tvpUrl = prefs.getString("KEY_WELCOME_IMAGE_URL", "");
		Log.i("xm", "isOurAdExist get " + tvpUrl);
		boolean result = !(TextUtils.isEmpty(tvpUrl));
		if (result) {
			Log.i("xm", "has tvp ad");
		} else {
			Log.i("xm", "no tvp ad");
		}

		return result;
	}

	private void goToHome() {
		Intent intent2 = new Intent(this, HomeActivity.class);
		intent2.setAction("android.intent.action.MAIN");
		startActivity(intent2);
		finish();
	}

	public void goToGuide() {
		SharedPreferences.Editor edit = prefs.edit();
		// Written before leaving so the guide is shown only once; commit writes synchronously.
		edit.putBoolean("NEED_SKIP_NEW", false);
		edit.commit();

		Intent intent2 = new Intent(this, NewGuideActivity.class);
		startActivity(intent2);
		finish();

		overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
