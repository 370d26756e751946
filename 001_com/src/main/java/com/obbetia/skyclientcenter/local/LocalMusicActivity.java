/*
 * Hosts the local audio fragment under a title bar with a back icon and a bottom button bar.
 * Activity results are forwarded to the fragment when one is set, and the bar is released on
 * destroy.
 */
package com.obbetia.skyclientcenter.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.local.fragment.LocalAudioFragment;

public class LocalMusicActivity extends NewMobileFragmentActivity {

	private TextView titleText;
	private ImageView backIcon;
	private LocalAudioFragment audioFragment;
	private BottomButtonBar bottomBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_music);

		backIcon = (ImageView) getTBLeftItem();
		backIcon.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				this, R.drawable.titlebar_icon_back));

		titleText = (TextView) getTBMiddleText();
		titleText.setText(getString(R.string.local_audio));
		bottomBar = (BottomButtonBar) findViewById(R.id.bottom_bar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide transition after the default back handling closes the screen.
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results reach the fragment only when audioFragment is set; the superclass still receives
		// them afterwards.
		if (audioFragment != null) {
			audioFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the fragment reports audio playing, volume keys return false here instead of going
		// to the superclass; every other key, and volume keys while nothing plays, take the normal
		// path.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (audioFragment != null) {
				if (audioFragment.isAudioPlaying())
					return false;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bottomBar!=null){
			bottomBar.release();
		}
	}
}
