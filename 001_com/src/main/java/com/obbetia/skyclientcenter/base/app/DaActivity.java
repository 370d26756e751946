package com.obbetia.skyclientcenter.base.app;

import android.app.Activity;
import android.view.KeyEvent;

import com.obbetia.skyclientcenter.monitor.VolumeManager;

/**
 * Base of the app's plain screens. While a TV is connected, the phone's volume keys drive its volume.
 */
public class DaActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return VolumeManager.handleVolumeKey(this, keyCode) || super.onKeyDown(keyCode, event);
	}
}
