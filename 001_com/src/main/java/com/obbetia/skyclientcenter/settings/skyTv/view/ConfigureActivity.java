/*
 * Shows a list of configuration entries read once from the device. onCreate builds the list and
 * adapter, then querySystemInfo is sent. The reply is parsed with fastjson into SkyInfoGetAbout,
 * and its otherConfig text is Base64-decoded into a JSON array of Configure items that replace the
 * adapter's list. An empty reply or an empty otherConfig leaves the list as it was, and a parse
 * failure is only printed.
 */
package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skysdk.Base64;

import java.util.List;

public class ConfigureActivity extends NewMobileActivity {
	
	private ListView listview;
	private ConfigureAdapter adapter;
	private SKYSystemManager mSystemManager;
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContent(R.layout.act_configure);
		initTitleBar();
		initView();
		// Created after initView, because the reply handler writes into adapter.
		mSystemManager = new SKYSystemManager();
		getSettingData();
	}

	private void getSettingData() {
		SRTAPIManagerBase.OnQueryListener listener = new SRTAPIManagerBase.OnQueryListener() {

			@Override
			public void onReceive(String code, String json) {
				if(!TextUtils.isEmpty(json)){
					ConfigureAdapter.SkyInfoGetAbout about = JSON.parseObject(json, ConfigureAdapter.SkyInfoGetAbout.class);
					if (about != null && !TextUtils.isEmpty(about.getOtherConfig())) {
						String str = about.getOtherConfig();
						// The configuration list arrives as Base64-encoded JSON
						byte[] decode = Base64.decode(str);
						try {
							// new String(decode) uses the platform default charset; any exception
							// here is caught, so a bad payload leaves the previous list shown.
							List<ConfigureAdapter.Configure> parseArray = JSON.parseArray(new String(decode), ConfigureAdapter.Configure.class);
							adapter.setList(parseArray);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		mSystemManager.querySystemInfo(listener);
	}

	private String getChina(String chinaStr) {
		return chinaStr;
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.list);
		adapter = new ConfigureAdapter(this);
		listview.setAdapter(adapter);
	}
	
	 @Override
	 public void onDestroy() {
		 // Releases the system manager before the normal teardown.
		 mSystemManager.destory();
	 	super.onDestroy();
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
		centerTv.setText("配置信息");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the left-in / right-out pair so going back looks like the reverse of the forward
		// slide.
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}
}
