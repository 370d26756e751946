/*
 * Shows a screen that only sets up its title bar: the left item becomes a back button with a
 * pressed-state icon, the right item is hidden and the middle text is set. Leaving plays a
 * slide-out animation.
 */
package com.obbetia.skyclientcenter.nfc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;

public class BindNfcRecordActivity extends NewMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
	}

	/**
	 * Each title bar item is cast to a concrete type, so the base layout must supply ImageViews
	 * left and right and a TextView in the middle.
	 */
	private void initTitleBar() {
		 ImageView leftView = (ImageView) getTBLeftItem();
	     leftView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
	     leftView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                onBackPressed();
	            }
	        });
	  			
		((ImageView) getTBRightItem()).setVisibility(View.GONE);
		((TextView) getTBMiddleText()).setText("NFC绑定");
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in,R.anim.activity_right_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
