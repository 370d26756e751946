package com.obbetia.skyclientcenter.base.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.obbetia.skyclientcenter.monitor.VolumeManager;

/**
 * Base of the app's screens that hold support fragments. While a TV is connected, the phone's volume
 * keys drive its volume.
 */
public class DaFragmentActivity extends FragmentActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return VolumeManager.handleVolumeKey(this, keyCode) || super.onKeyDown(keyCode, event);
	}
}
