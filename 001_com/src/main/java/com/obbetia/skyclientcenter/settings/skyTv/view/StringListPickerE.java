/*
 * Shows a list of string options for one TV setting, sends a change request to the device when one
 * is tapped, and waits for confirmation. lauchActivity passes the title, current value, config
 * key, type and option list as extras, and onCreate reads them before building the title bar and
 * adapter that depend on them. commit sends the request, marks the item as loading and arms a
 * 20-second timeout. A matching reply from either the query callback or the device notification
 * listener sets the adapter's current value and clears isQuestStart; otherwise the timeout resets
 * the selection and shows a failure toast. onDestroy unregisters the listener and cancels pending
 * timeouts.
 */
package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StringListPickerE extends NewMobileActivity {

	private ListView listView;
	private StringPickerAdapter adapter;
	private String tittle;
	private String current;
	private String config;
	private String type;
	private List<String> datas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.string_picker_activity);
		// initViewData must run first, because the title bar needs tittle and the adapter needs
		// current and datas.
		initViewData();
		initTitleBar();
		initView();
		initEvent();
		initDe();
	}

	private void initDe() {
		mSkySystemManager = new SKYSystemManager();
		mSkyDeviceController = SKYDeviceController.sharedDevicesController();
		// The listener is registered with the class as its key, and onDestroy removes it with the
		// same key.
		mSkyDeviceController.addInfoListener(StringListPickerE.class, infoListener);
	}

	private void initEvent() {
		listView.setOnItemClickListener(itemClick);

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		adapter = new StringPickerAdapter(this, current, datas);
		listView.setAdapter(adapter);
		// The handler is created on the main thread, so timeout runnables run there and can update
		// the adapter.
		handler = new Handler();
	}

	public static void lauchActivity(Activity context, String tittle, String current, String config, String type,
			ArrayList<String> data, int requestCode) {
		Intent intent = new Intent(context, StringListPickerE.class);
		intent.putExtra("title", tittle);
		intent.putExtra("current", current);
		intent.putExtra("config", config);
		intent.putExtra("type", type);
		intent.putStringArrayListExtra("list", data);

		CommonUtils.startActivityForResultWithAnim(context, intent, requestCode);
	}

	private void initViewData() {
		Intent intent = getIntent();
		tittle = intent.getStringExtra("title");
		current = intent.getStringExtra("current");
		config = intent.getStringExtra("config");
		type = intent.getStringExtra("type");
		datas = intent.getStringArrayListExtra("list");
	}

	private void initTitleBar() {
		ImageView left = (ImageView) getTBLeftItem();
		left.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StringListPickerE.this.onBackPressed();
			}
		});
		ImageView right = (ImageView) getTBRightItem();
		right.setVisibility(View.GONE);
		TextView textView = (TextView) getTBMiddleText();
		textView.setText(tittle);
	}

	private SKYSystemManager mSkySystemManager;
	private SKYDeviceController mSkyDeviceController;

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String item = (String) parent.getItemAtPosition(position);
			commit(item);
		}
	};

	private void commit(String item) {
		// Builds the request from the config and type launch extras plus the tapped value.
		JSONObject data = new JSONObject();
		try {
			data.put("config", config);
			data.put("type", type);
			data.put("value", item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSkySystemManager.queryDongleTVSetting(data.toString(), listener);
		isQuestStart = true;
		adapter.setCurrentLoadng(item);
		Runnable timeout = new Runnable() {

			@Override
			public void run() {
				if (isQuestStart) {
					isQuestStart = false;
					adapter.setCurrent("");
					ToastUtil.showToast(StringListPickerE.this, "修改失败");
				}
			}
		};
		// Cancels the previous tap's timer, so only the latest request can show the failure toast.
		if (oldRunable != null) {
			handler.removeCallbacks(oldRunable);
		}
		oldRunable = timeout;
		handler.postDelayed(timeout, timeOut);
	}

	private class Task {
		public String id = UUID.randomUUID().toString();
		public boolean hasData = false;

	}

	private SRTAPIManagerBase.OnQueryListener listener = new SRTAPIManagerBase.OnQueryListener() {

		@Override
		public void onReceive(String infoType, String msg) {
			if (SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString().equals(infoType)) {
				try {
					JSONObject obj = new JSONObject(msg);
					// Reads the object under the config key. For example, with config "source",
					// the message {"source":{"current":"HDMI1"}} marks HDMI1 as current. If the
					// key is missing, nothing changes and the timeout still fires.
					JSONObject data = obj.optJSONObject(config);
					if (data != null) {
						String nowPortName = data.optString("current");
						adapter.setCurrent(nowPortName);
						isQuestStart = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 20 * 1000 = 20000 ms, the delay that commit passes to postDelayed.
	 */
	private int timeOut = 20 * 1000;

	private SKYDeviceController.SKYInfoListener infoListener = new SKYDeviceController.SKYInfoListener() {
		@Override
		public void onReceiveNotifyInfo(String deviceId, String infoType, String msg) {
			// Uses the same parsing as the query callback, so a change the device reports on its
			// own also updates the list and ends any pending request.
			if (SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString().equals(infoType)) {
				try {
					JSONObject obj = new JSONObject(msg);
					JSONObject data = obj.optJSONObject(config);
					if (data != null) {
						String nowPortName = data.optString("current");
						adapter.setCurrent(nowPortName);
						isQuestStart = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * True from commit until a matching reply or the timeout. The timeout runnable reports failure
	 * only while this flag is still true.
	 */
	private boolean isQuestStart = false;
	private Handler handler;
	private Runnable oldRunable;

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSkyDeviceController.removeInfoListener(StringListPickerE.class);
		mSkySystemManager.destory();
		if (handler != null) {
			// A null token drops every pending timeout, so none can toast on a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
