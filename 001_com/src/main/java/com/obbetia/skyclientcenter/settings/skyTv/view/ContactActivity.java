/*
 * Contact page with three tappable rows dispatched by onClick on view id. One row opens a web
 * profile page with an ACTION_VIEW intent. One copies a fixed group number to the clipboard and
 * confirms with a toast. The third opens FeedbackActivity with a chat page address passed through
 * HostConfig.url. Back navigation plays a slide animation that mirrors the forward one.
 */
package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.FeedbackActivity;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;

public class ContactActivity extends NewMobileActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		initTitleBar();
		setContent(R.layout.act_contact);
		initEvent();
	}

	/**
	 * 初始化ActionBar上的TextView
	 */
	private void initTitleBar() {
		ImageView view = (ImageView) getTBLeftItem();
		view.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
				R.drawable.titlebar_icon_back));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ImageView rightiv = (ImageView) getTBRightItem();
		rightiv.setVisibility(View.GONE);
		TextView centerTv = (TextView) getTBMiddleText();
		centerTv.setText("联系我们");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse of the slide used in goFeedback.
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

	private void initEvent() {
		findViewById(R.id.layout_weibo).setOnClickListener(this);
		findViewById(R.id.layout_qq_group).setOnClickListener(this);
		findViewById(R.id.online_feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_weibo:
			goToWeibo();
			break;
		case R.id.layout_qq_group:
			// The android.text ClipboardManager's setText replaces the whole clipboard text.
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText("123456789");// 复制
			Toast.makeText(getApplicationContext(), "已复制", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.online_feedback:
			goFeedback();
			break;
		default:
			break;
		}
	}

	private void goFeedback() {
		Intent intent = new Intent(this,FeedbackActivity.class);
		// The address goes through HostConfig.url before FeedbackActivity receives it in the "url"
		// extra.
		intent.putExtra("url", HostConfig.url("http://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM"));
		startActivity(intent);
		// Right-in / left-out slide, the forward counterpart of onBackPressed's animation.
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	private void call(String num) {
		Uri uri = Uri.parse("tel:" + num);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	private void net() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://bbs.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Builds a view intent from the action string and a fixed address; if no installed app handles
	 * it, startActivity throws ActivityNotFoundException.
	 */
	private void goToWeibo() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://weibo.com/u/1234567890");
		intent.setData(content_url);
		startActivity(intent);
	}

}
