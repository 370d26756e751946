/*
 * Shows the apps that have updates in a list and lets the user open an app's detail screen or
 * update all of them at once. The rows come from the static list field, which this class reads but
 * never fills. initData hands that list to the adapter at start and again whenever the update
 * broadcast arrives. The adapter listens to AppManager from initEvent until onDestroy, and the
 * title bar's right text requests a download for every entry.
 */
package com.obbetia.skyclientcenter.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.application.adapter.AppUpdateListAdapter;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.home.bean.AppUpdateInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateActivity extends NewMobileActivity{

	private ListView listView;
	
	/**
	 * Static, so every instance shares it; whatever it holds at onCreate and at each broadcast is
	 * what the screen shows.
	 */
	public static List<AppUpdateInfoBean> list = new ArrayList<AppUpdateInfoBean>();
	private AppUpdateListAdapter updateAdaper;
	private BottomButtonBar mBottomBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContent(R.layout.activity_app_update);
    	mBottomBar = (BottomButtonBar)findViewById(R.id.vBottomBar);
		initTitleBar();
		initView();
		initEvent();
		initData();
		initBroadCast();
	}
	
	/**
	 * Re-reads the static list on the update action; it is registered in initBroadCast and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(StringUtils.updateUpdateActivityAction.equals(intent.getAction())){
				initData();
			}
		}

	};

	private void initBroadCast() {
		 IntentFilter filter = new IntentFilter();  
		 filter.addAction(StringUtils.updateUpdateActivityAction);
		 registerReceiver(receiver, filter);
	}


	/**
	 * Runs after initView because the adapter and listView must already exist here.
	 */
	private void initEvent() {
		AppManager.getInstance().addSkyAppListener(updateAdaper);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppUpdateInfoBean appBean = (AppUpdateInfoBean) parent.getItemAtPosition(position);
				AppDetailActivity.lauchActivity(AppUpdateActivity.this, appBean.getAppid() + "",
						appBean.getPackagename(), appBean.getMainActivity(), appBean.getAppname());
			}
		});
	}

	private void initData(){
		updateAdaper.setData(list, false);
	}
	
	private void initView() {
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setSelector(R.drawable.list_item_bg);
		listView.setDivider(new ColorDrawable(0xFFEAEAEA));
		listView.setDividerHeight(CommonUtil.dpToPx(this, 0.5f));
		listView.setFooterDividersEnabled(true);
		
		updateAdaper = new AppUpdateListAdapter(this, listView);
		// The loading state is set before the adapter is attached; initData then supplies the list
		// during onCreate.
		updateAdaper.showLoading();
		listView.setAdapter(updateAdaper);
	}
	
	private void initTitleBar() {
		ImageView leftImage = (ImageView)this.getTBLeftItem();
		leftImage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,R.drawable.titlebar_icon_back));
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUpdateActivity.this.onBackPressed();
			}
		});

		this.setTBRightViewType(NewMobileActivity.RightViewType.TEXTVIEW);
		TextView rightText = (TextView)this.getTBRightItem();
		rightText.setText("全部更新");
		ViewUtil.addAlphaEffect(rightText);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Requests a download for each entry in list order, passing the appid as a string;
				// an empty list does nothing.
				for(int i=0;i<list.size();i++){
					AppUpdateInfoBean bean = list.get(i);
					AppManager.getInstance().downloadSkyApp("" + bean.getAppid());
				}
			}
		});
		
		TextView middleText = (TextView)this.getTBMiddleText();
		middleText.setText("更新");

	}
	
	@Override
	public void onDestroy() {
		// Tears down in reverse of setup; the bottom bar is released after super.onDestroy, and
		// only if onCreate found it.
		unregisterReceiver(receiver );
		AppManager.getInstance().removeSkyAppListener(updateAdaper);

		super.onDestroy();
		if (mBottomBar != null)
	    {
	        mBottomBar.release();
	    }
	}

}
