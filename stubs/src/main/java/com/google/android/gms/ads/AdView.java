// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads), which Maven Central does
// not serve: a banner view that stays empty. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad network here: the request fails with "no fill". */
	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
