/*
 * Lets the user type the password for a Wi-Fi network picked on the previous screen and asks the
 * dongle to join it. onCreate builds the views and the loading dialog, gets the managers, then
 * reads the "ssid" extra. A join click with a non-empty password calls connectWifi. That sets
 * `connecting` and sends setDongleWifi, whose replies reach queryListener. Whichever arrives
 * first, a query reply or a device-deactive callback, clears `connecting`, closes the dialog, and
 * shows either a failure toast or the success layout. After success, NewDeleverActivity opens 2000
 * ms later.
 */
package com.obbetia.skyclientcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.base.listener.DeviceDeSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewEnterWifiActivity extends Activity implements View.OnClickListener {
	TextView wifiSelectView;
	TextView skipView;
	TextView wifiNameView;
	EditText passwordView;
	RelativeLayout joinWifiLayout;
	RelativeLayout mainLayout;
	RelativeLayout successLayout;
	ImageView deleteButton;
	private String ssid;

	private SKYSystemManager systemManager;

	private SKYDeviceController deviceController;   //设备管理对象

	private Dialog loadingDialog;
	private ImageView loadingView;
	private ImageView statusImage;
	private TextView statusText;

	private AnimationDrawable loadingAnimation;
	/**
	 * Set only by connectWifi and cleared by the first completion callback to see it true. Each
	 * callback checks it first, so one attempt gives at most one dialog dismiss and one
	 * navigation, and later or unrelated callbacks are ignored.
	 */
	private boolean connecting = false;

	private Handler handler;

    /**
     * Codes for showResultToast; its switch handles only these two values and any other value
     * shows nothing.
     */
    private final int resultSucceed = 0;
    private final int resultFailed = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_enter_password);
		// Order matters: initViews creates the loading dialog that connectWifi and onDestroy use,
		// and loadIntentData creates the handler that the success callbacks post to.
		initViews();
		initManagers();
		loadIntentData();
	}

	private void loadIntentData() {
		// Put by NewSelectWifiActivity when a list item is clicked; this is the network name
		// passed to setDongleWifi.
		ssid = getIntent().getStringExtra("ssid");
		wifiNameView.setText(ssid);

		handler = new Handler();
	}

	private void initManagers() {
		systemManager = new SKYSystemManager();

		deviceController = SKYDeviceController.sharedDevicesController();
		// The controller is shared, so this registration is paired with
		// unregisterControllerListener in onDestroy.
		deviceController.registerControllerListener(deviceListener);
	}

	private void initViews() {
		wifiSelectView = (TextView) findViewById(R.id.wifi_seclet);
		wifiSelectView.setOnClickListener(this);

		skipView = (TextView) findViewById(R.id.skip_new);
		skipView.setOnClickListener(this);

		deleteButton = (ImageView) findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);

		passwordView = (EditText) findViewById(R.id.password);

		wifiNameView = (TextView) findViewById(R.id.tv_wifi_name);

		joinWifiLayout = (RelativeLayout) findViewById(R.id.join_wifi);
		joinWifiLayout.setOnClickListener(this);

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		successLayout = (RelativeLayout) findViewById(R.id.success_iv);

		ViewUtil.addAlphaEffect(skipView);
		ViewUtil.addAlphaEffect(joinWifiLayout);
		ViewUtil.addAlphaEffect(wifiSelectView);

		passwordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only ever shows the button; emptying the field by typing leaves it visible, and
				// only the delete click hides it again.
				if (s.length() > 0) {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		initLoadingDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		deviceController.unregisterControllerListener(deviceListener);
		systemManager.destory();
		// Drops any pending 2000 ms runnable, so a destroyed activity does not start
		// NewDeleverActivity afterwards.
		handler.removeCallbacksAndMessages(null);
		loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_new:
			Intent intent2 = new Intent(this, HomeActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
			finish();
			break;

		case R.id.wifi_seclet:
			Intent intent1 = new Intent(this, NewSelectWifiActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
			finish();

			break;
		case R.id.delete:
			// Clearing fires onTextChanged with length 0, which never hides the button, so it is
			// hidden explicitly on the next line.
			passwordView.getEditableText().clear();
			deleteButton.setVisibility(View.GONE);
			break;

		case R.id.join_wifi:

			String passwordStr = passwordView.getText().toString();


			// An empty password never starts an attempt, so `connecting` stays false and no dialog
			// opens.
			if (!TextUtils.isEmpty(passwordStr)) {

				connectWifi(ssid, passwordStr);
			} else {
				ToastUtil.showToast(this, "请输入密码");
			}

			break;
		}
	}

	private void initLoadingDialog() {
		loadingDialog = new Dialog(this, R.style.loading_dialog);
		View view = View.inflate(this, R.layout.tips_dialog, null);
		loadingDialog.setContentView(view);

		loadingView = (ImageView) view.findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);

		statusImage = (ImageView) view.findViewById(R.id.status_image);
		statusText = (TextView) view.findViewById(R.id.status_text);
		/* 进度条 */
		loadingAnimation = (AnimationDrawable) loadingView.getDrawable();

		// The spinner stays stopped and hidden until connectWifi starts it. The cast requires the
		// drawable of R.id.loading to be an AnimationDrawable.
		loadingAnimation.stop();
	}

	private void connectWifi(String ssid, String password) {
		// Set before the request goes out so that a callback arriving at any point afterwards is
		// accepted.
		connecting = true;
		loadingDialog.show();
		loadingAnimation.start();
		loadingView.setVisibility(View.VISIBLE);
		statusImage.setVisibility(View.GONE);

		statusText.setText(R.string.mofify_now);
		systemManager.setDongleWifi(ssid, password, "single", true, 2400,
				queryListener);
	}

    private void showResultToast(int msgIndex) {
        switch (msgIndex) {
            case resultSucceed: {
                ToastUtil.showToast(this, R.string.set_success);
            }
            break;
            case resultFailed: {
                ToastUtil.showToast(this, R.string.set_failed_other);
            }
            break;
        }
    }

	private SRTAPIManagerBase.OnQueryListener queryListener = new SRTAPIManagerBase.OnQueryListener() {
		@Override
		public void onReceive(String funcKey, String rawJsonResult) {
			// This reply is compared as a plain string, not JSON. Anything except exactly
			// "succeed", including null, ends with the failure toast.
			if ("SKY_INFO_CONNECTAP_STATE".equals(funcKey)) {
				if (connecting) {
					connecting = false;
					loadingDialog.dismiss();
					if ("succeed".equals(rawJsonResult)) {
						successLayout.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.GONE);
						// The success layout stays up for 2000 ms before NewDeleverActivity
						// replaces this activity.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(
										NewEnterWifiActivity.this,
										NewDeleverActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_fade_in,
										R.anim.activity_fade_out);
								finish();
							}
						}, 2000);
					} else {
						showResultToast(resultFailed);
					}
				}
			} else if ("SKY_INFO_GET_CONNECTINFO".equals(funcKey)) {
				if (connecting) {
					connecting = false;
					loadingDialog.dismiss();

					JSONObject json = null;
					// If parsing fails, json stays null. The dialog is then already closed and
					// `connecting` cleared, but no toast or layout change follows, so the user is
					// back on the form.
					try {
						json = new JSONObject(rawJsonResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (json != null) {

						// optString yields "" for a missing key, so only the exact value
						// "disconnected" fails. For example, {"connectState":"connecting"} or {}
						// both count as success.
						String state = json.optString("connectState");

						Log.e("hq", "state state"+state);
						if("disconnected".equals(state)){

							showResultToast(resultFailed);
						} else {
							successLayout.setVisibility(View.VISIBLE);
							mainLayout.setVisibility(View.GONE);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											NewEnterWifiActivity.this,
											NewDeleverActivity.class);
									startActivity(intent);
									overridePendingTransition(
											R.anim.activity_fade_in,
											R.anim.activity_fade_out);
									finish();
								}
							}, 2000);
						}

					}
				}
			}
		}
	};

	/**
	 * Reacts only while an attempt is pending. The dongle drops off when it joins the new network,
	 * so a link loss (note false) counts as well as a local disconnect.
	 */
	private DeviceDeSKYDeviceListener deviceListener = new DeviceDeSKYDeviceListener() {
		@Override
		public void onDeviceDeActive(Device device, boolean active) {
			// The active argument is not read. While an attempt is pending, every deactive
			// callback is treated as success.
			if (!connecting) {
				return;
			}
			connecting = false;
			loadingDialog.dismiss();
			successLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(NewEnterWifiActivity.this,
							NewDeleverActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_fade_in,
							R.anim.activity_fade_out);
					finish();
				}
			}, 2000);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first key event (repeat count 0), so holding Back fires once. Back
		// opens HomeActivity instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent2 = new Intent(this, HomeActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.activity_fade_in,
					R.anim.activity_fade_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
