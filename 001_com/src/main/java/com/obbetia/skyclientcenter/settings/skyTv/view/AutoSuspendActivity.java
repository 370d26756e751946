/*
 * Works like AutoDownActivity's value picker and adds a rapid-or-depth standby choice. Tapping a
 * list row commits a JSON setting through SKYSystemManager with a 20-second timeout, and replies
 * or device notifications carrying this config's "current" value update the adapter. The switch
 * hides the list and sets shutDown as the result. The standby choice is only written to
 * preferences under "rapid_or_depth_standby" (true means depth) and shown by toggling two
 * check-mark images; this class sends it nowhere. The handler and the info listener are released
 * in onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoSuspendActivity extends NewMobileActivity implements
		View.OnClickListener {

	private String shutDown;
	private ListView listview;
	private MySwitchButton switchBtn;
	private String config;
	private String type;
	private List<String> datas;
	private SKYDeviceController mSkyDeviceController;
	private SKYSystemManager mSkySystemManager;
	/**
	 * 20 * 1000 = 20000 ms that a commit may wait for a reply before it is reported as failed.
	 */
	private int timeOut = 20 * 1000;
	/**
	 * Set by commit and cleared by either listener or by the timeout; a timeout that finds it
	 * false stays silent.
	 */
	private boolean isQuestStart = false;
	/**
	 * Counts commits, so a timeout acts only for the most recent one.
	 */
	private int questSeq = 0;
	private Handler handler = new Handler();
	/**
	 * Two tappable rows with one check mark each; exactly one of the two images is visible after
	 * initStandby, updateRapid or updatedepth runs.
	 */
	private RelativeLayout rapid_standby;
	private ImageView rapid_standby_selected;
	private RelativeLayout depth_standby;
	private ImageView depth_standby_selected;

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContent(R.layout.act_auto_suspend_e);
		initViewData();
		initTitleBar();
		initView();
		// initStandby must follow initView because it changes the check-mark images that initView
		// looks up; initEvent also needs the rows, list and switch found there.
		initStandby();
		initEvent();
		initDe();
	}

	private void initEvent() {
		// Both standby rows share this activity's onClick, which dispatches on view id.
		rapid_standby.setOnClickListener(this);
		depth_standby.setOnClickListener(this);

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
				// Checking the switch only reveals the list; unchecking hides it and sets shutDown
				// as current and as the result extra "type", without sending a request.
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
		rapid_standby = (RelativeLayout) findViewById(R.id.rapid_standby);
		rapid_standby_selected = (ImageView) findViewById(R.id.rapid_standby_selected);
		depth_standby = (RelativeLayout) findViewById(R.id.depth_standby);
		depth_standby_selected = (ImageView) findViewById(R.id.depth_standby_selected);

		TextView textview = (TextView) findViewById(R.id.mute);
		textview.setText(tittle);
		listview = (ListView) findViewById(R.id.list);
		adapter = new StringPickerAdapter(this, current, datas);
		listview.setAdapter(adapter);
		switchBtn = (MySwitchButton) findViewById(R.id.swich);
		// A null or empty current, or one equal to shutDown, starts with the switch off and the
		// list hidden; shutDown must not be null here.
		if (TextUtils.isEmpty(current) || shutDown.equals(current)) {
			switchBtn.setChecked(false);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			switchBtn.setChecked(true);
		}

	}

	private void initDe() {
		mSkySystemManager = new SKYSystemManager();
		mSkyDeviceController = SKYDeviceController.sharedDevicesController();
		// The listener is keyed by AutoDownActivity.class, and onDestroy removes that same key, so
		// both calls must change together.
		mSkyDeviceController.addInfoListener(AutoDownActivity.class, infoListener);
	}

	@Override
	public void onDestroy() {
		// Clearing the handler first keeps a pending timeout from running against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		mSkySystemManager.destory();
		mSkyDeviceController.removeInfoListener(AutoDownActivity.class);
		super.onDestroy();
	}

	/**
	 * Extras written here are read in initViewData; list must be non-null, and nowType arrives as
	 * "current".
	 */
	public static void lauchActivity(Activity activity, String title,
			String nowType, String shutDown, String config, String type,
			ArrayList<String> list, int requestCode) {
		Intent intent = new Intent(activity, AutoSuspendActivity.class);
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
		// Drops the first occurrence of shutDown from the rows, so the off state is chosen only
		// through the switch.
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

	private void commit(String data) {
		JSONObject object = new JSONObject();
		try {
			object.put("config", config);
			object.put("type", type);
			object.put("value", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent before the flag and sequence are set; replies are delivered through
		// listener, whose code must equal SKY_INFO_GET_DGTV_SETTING to be handled.
		mSkySystemManager.queryDongleTVSetting(object.toString(), listener);
		isQuestStart = true;
		// Pre-increment gives each commit a new number; a timeout from an earlier commit compares
		// unequal and returns without acting.
		final int seq = ++questSeq;
		adapter.setCurrentLoadng(data);
		// Without a reply before the timeout, the change counts as failed
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isQuestStart && seq == questSeq) {
					isQuestStart = false;
					// Clearing to "" removes the loading mark before the failure toast appears.
					adapter.setCurrent("");
					ToastUtil.showToast(AutoSuspendActivity.this, "修改失败");
				}
			}
		}, timeOut);
	}

	/**
	 * For notifications of type SKY_INFO_GET_DGTV_SETTING, reads the object under config and
	 * passes its "current" to the adapter; without that object the request remains pending until
	 * the timeout.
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
	 * Handles the direct reply with the same parsing as infoListener; a missing "current" becomes
	 * "" through optString and clears the selection.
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

	private void initStandby() {
		// Reads the stored choice: true shows the depth check mark, otherwise the rapid one.
		boolean isDepthStandby = PreferencesUtil
				.getInstance(this)
				.getBoolean("rapid_or_depth_standby");
		if (isDepthStandby) {
			rapid_standby_selected.setVisibility(View.GONE);
			depth_standby_selected.setVisibility(View.VISIBLE);
		} else {
			rapid_standby_selected.setVisibility(View.VISIBLE);
			depth_standby_selected.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores false (rapid) and shows only the rapid check mark.
	 */
	private void updateRapid() {
		PreferencesUtil
				.getInstance(AutoSuspendActivity.this)
				.putBoolean(
						"rapid_or_depth_standby", false);
		rapid_standby_selected.setVisibility(View.VISIBLE);
		depth_standby_selected.setVisibility(View.GONE);
	}

	/**
	 * Stores true (depth) and shows only the depth check mark.
	 */
	private void updatedepth() {
		PreferencesUtil
				.getInstance(AutoSuspendActivity.this)
				.putBoolean(
						"rapid_or_depth_standby", true);
		rapid_standby_selected.setVisibility(View.GONE);
		depth_standby_selected.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rapid_standby:
			updateRapid();
			break;
		case R.id.depth_standby:
			updatedepth();
			break;

		}

	}
}
