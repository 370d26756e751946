package com.obbetia.skyclientcenter.base.app;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lets a helper follow the life of the activity that registers it; each helper overrides the
 * calls it needs.
 */
public interface ActivityCallback {

	default void onCreate(Bundle bundle) {
	}

	/** Called by the activity once it has set up, with its saved state. */
	default void onDataReceived(Bundle params) {
	}

	default void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	default void onDestroy() {
	}
}
