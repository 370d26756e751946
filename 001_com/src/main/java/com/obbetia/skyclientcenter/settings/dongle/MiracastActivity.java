/*
 * Screen with a back icon, a title and a start button; each tap calls setMiracast on
 * SKYSystemManager and shows a toast. The manager lives from onCreate to onDestroy.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;

/**
 * Switches the dongle to Miracast (screen mirroring), opened from the dongle settings.
 */
public class MiracastActivity extends NewMobileActivity {

	private SKYSystemManager mSystemManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.miracast);
		mSystemManager = new SKYSystemManager();
		// The title bar's left item gets a back icon with a pressed look, and the right item is
		// hidden.
		ImageView left = (ImageView) getTBLeftItem();
		left.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		getTBRightItem().setVisibility(View.GONE);
		((TextView) getTBMiddleText()).setText(R.string.miracast_title);
		findViewById(R.id.miracast_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap sends again; nothing blocks repeated taps.
				mSystemManager.setMiracast();
				ToastUtil.showToast(MiracastActivity.this, getString(R.string.miracast_sent));
			}
		});
	}

	@Override
	public void onDestroy() {
		// destory is called before super.onDestroy, while the activity is still in place.
		mSystemManager.destory();
		super.onDestroy();
	}
}
