// Stand-in for the InMobi ads SDK (com.inmobi.ads), which no registry serves: a native ad that
// never loads. Only the members the app calls.
package com.inmobi.ads;

import java.util.Map;

public class InMobiNative {

	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdDismissed(InMobiNative ad);

		void onAdDisplayed(InMobiNative ad);

		void onUserLeftApplication(InMobiNative ad);
	}

	private final NativeAdListener listener;

	public InMobiNative(long placementId, NativeAdListener listener) {
		this.listener = listener;
	}

	/** No ad server here: every load fails with NO_FILL. */
	public void load() {
		if (listener != null) {
			listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
		}
	}

	public Object getAdContent() {
		return null;
	}

	public void reportAdClick(Map<String, String> params) {
	}

	public static void bind(android.view.View view, InMobiNative ad) {
	}

	public static void unbind(android.view.View view) {
	}
}
