/*
 * Lets the user choose one value for a TV-dongle setting from a list passed in by the caller, and
 * offers a switch that hides the list and sets the "shut down" value as the activity result.
 * Tapping a row sends a JSON request with config, type and value through
 * SKYSystemManager.queryDongleTVSetting, marks the row as loading and arms a 20-second timeout.
 * Either the query reply or a pushed device notification can settle the row: each reads the entry
 * for this config and clears isQuestStart. The fields isQuestStart and questSeq link each request
 * to its own timeout, and onDestroy cancels pending timeouts and unregisters the device listener.
 */
package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoDownActivity extends NewMobileActivity {

	/**
	 * Value that means the feature is off: it is removed from the picklist, the switch starts off
	 * when current equals it, and it becomes the result when the switch is turned off.
	 */
	private String shutDown;
	private ListView listview;
	private MySwitchButton switchBtn;
	private String config;
	private String type;
	private List<String> datas;
	private SKYDeviceController mSkyDeviceController;
	private SKYSystemManager mSkySystemManager;
	/**
	 * Milliseconds before an unanswered commit counts as failed: 20 * 1000 = 20000 ms.
	 */
	private int timeOut = 20 * 1000;
	/**
	 * True from commit until a reply or notification carries this config's entry, or until the
	 * timeout fires; the timeout reports failure only while it is still true.
	 */
	private boolean isQuestStart = false;
	/**
	 * Counts sent settings, so only the timeout of the latest one can report failure.
	 */
	private int questSeq = 0;
	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so
	 * timeout runnables run on the UI thread and may touch the adapter.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContent(R.layout.act_auto_suspend);
		// Order matters: initViewData fills tittle, current, shutDown and datas, which
		// initTitleBar and initView read; initView creates listview, switchBtn and adapter before
		// initEvent attaches listeners and before initDe can deliver replies that use adapter.
		initViewData();
		initTitleBar();
		initView();
		initEvent();
		initDe();
	}

	private void initDe() {
		mSkySystemManager = new SKYSystemManager();
		mSkyDeviceController = SKYDeviceController.sharedDevicesController();
		// Registered under the class object as key; onDestroy removes by the same key, so the two
		// calls must stay in step.
		mSkyDeviceController.addInfoListener(AutoDownActivity.class, infoListener);
	}

	@Override
	public void onDestroy() {
		// Dropping every pending callback first stops a late timeout from touching the adapter or
		// showing a toast after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		mSkySystemManager.destory();
		mSkyDeviceController.removeInfoListener(AutoDownActivity.class);
		super.onDestroy();
	}

	/**
	 * Packs the arguments into extras that initViewData reads back, with nowType stored as
	 * "current"; list must not be null because initViewData calls contains on it, and the result
	 * comes back to the caller under requestCode.
	 */
	public static void lauchActivity(Activity activity, String title,
			String nowType, String shutDown, String config, String type,
			ArrayList<String> list, int requestCode) {
		Intent intent = new Intent(activity, AutoDownActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("current", nowType);
		intent.putExtra("shutDown", shutDown);
		intent.putExtra("config", config);
		intent.putExtra("type", type);
		intent.putStringArrayListExtra("list", list);
		CommonUtils.startActivityForResultWithAnim(activity, intent, requestCode);
	}

	private String current;
	private String tittle;
	private StringPickerAdapter adapter;

	private void initViewData() {
		Intent intent = getIntent();
		tittle = intent.getStringExtra("title");
		current = intent.getStringExtra("current");
		shutDown = intent.getStringExtra("shutDown");
		config = intent.getStringExtra("config");
		type = intent.getStringExtra("type");
		datas = intent.getStringArrayListExtra("list");
		// The off value is shown by the switch, not as a row; e.g. list ["A","B","C"] with
		// shutDown "A" leaves rows ["B","C"]; remove drops only the first match.
		if (datas.contains(shutDown)) {
			datas.remove(shutDown);
		}
	}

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
		centerTv.setText(tittle);
	}

	private void initEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long arg3) {
				String data = (String) parent.getItemAtPosition(pos);
				commit(data);
			}
		});
		switchBtn.setOnCheckedChangeListener(new MySwitchButton.OnCheckedChangeListener() {

			@Override
			public void checkedChange(View view, boolean isChecked) {
				// Turning the switch on only shows the list and sends nothing; turning it off
				// hides the list, marks shutDown as current in the adapter and sets it as the
				// result, again without any request to the device.
				if (isChecked) {
					listview.setVisibility(View.VISIBLE);
				} else {
					listview.setVisibility(View.GONE);
					adapter.setCurrent(shutDown);
					Intent intent = new Intent();
					intent.putExtra("type", shutDown);
					setResult(Activity.RESULT_OK, intent);
				}
			}
		});
	}

	private void initView() {
		TextView textview = (TextView) findViewById(R.id.mute);
		textview.setText(tittle);
		listview = (ListView) findViewById(R.id.list);
		adapter = new StringPickerAdapter(this, current, datas);
		listview.setAdapter(adapter);
		switchBtn = (MySwitchButton) findViewById(R.id.swich);
		// The switch starts off when current is null, empty or equal to shutDown; shutDown must be
		// non-null here because equals is called on it.
		if (TextUtils.isEmpty(current) || shutDown.equals(current)) {
			switchBtn.setChecked(false);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			switchBtn.setChecked(true);
		}

	}

	/**
	 * If a put fails, the exception is only printed and the request still goes out with the keys
	 * already added.
	 */
	private void commit(String data) {
		JSONObject object = new JSONObject();
		try {
			object.put("config", config);
			object.put("type", type);
			object.put("value", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSkySystemManager.queryDongleTVSetting(object.toString(), listener);
		isQuestStart = true;
		// Each commit takes a new sequence number: commit A gets 1, and commit B five seconds
		// later gets 2; at 20 s A's runnable sees 1 != 2 and does nothing, and at 25 s B's
		// runnable reports failure only if no reply has cleared isQuestStart.
		final int seq = ++questSeq;
		adapter.setCurrentLoadng(data);
		// Without a reply before the timeout, the change counts as failed
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isQuestStart && seq == questSeq) {
					isQuestStart = false;
					// On timeout the empty string clears the adapter's selection before the
					// failure toast is shown.
					adapter.setCurrent("");
					ToastUtil.showToast(AutoDownActivity.this, "修改失败");
				}
			}
		}, timeOut);
	}

	/**
	 * Handles device pushes of type SKY_INFO_GET_DGTV_SETTING. It reads the object keyed by this
	 * activity's config and shows its "current" value; if that key is absent nothing changes and
	 * the request stays pending. The parameter type and the local current shadow the fields, and
	 * the field current is not updated.
	 */
	private SKYDeviceController.SKYInfoListener infoListener = new SKYDeviceController.SKYInfoListener() {

		@Override
		public void onReceiveNotifyInfo(String devid, String type, String json) {
			if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString()
					.equals(type)) {
				try {
					JSONObject object = new JSONObject(json);
					JSONObject conf = object.optJSONObject(config);
					if (conf != null) {
						String current = conf.optString("current");
						adapter.setCurrent(current);
						isQuestStart = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Reply to queryDongleTVSetting, parsed the same way as infoListener, so whichever arrives
	 * first settles the row; optString yields "" when "current" is missing, which clears the
	 * selection.
	 */
	private SRTAPIManagerBase.OnQueryListener listener = new SRTAPIManagerBase.OnQueryListener() {

		@Override
		public void onReceive(String code, String json) {
			if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString()
					.equals(code)) {
				try {
					JSONObject object = new JSONObject(json);
					JSONObject conf = object.optJSONObject(config);
					if (conf != null) {
						String current = conf.optString("current");
						adapter.setCurrent(current);
						isQuestStart = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
}
