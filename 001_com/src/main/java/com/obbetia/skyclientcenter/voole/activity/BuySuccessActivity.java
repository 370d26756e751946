/*
 * Shows a purchase confirmation built from a positional string array passed in the "args" extra.
 * onCreate reads the arguments, fills the views, and reports the order on a background thread
 * through PayHttp.cbOrderStat. Pressing back finishes the other activities from getActivities,
 * sends a "voole_buy_success" broadcast, then finishes this one.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.TaskActivity;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

public class BuySuccessActivity extends TaskActivity {

	private String payName = "";
	private String price;
	private String stopTimeText;
	private String orderId = "";
	private String deviceNo = "";
	private String startDate = "";
	private String endDate = "";
	private String userId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.act_buy_successs);
		initTitleBar();
		// Must run before bindViews and sendOrderStat, which both read the fields it fills.
		readArgs();
		bindViews();
		initPlaceholder();
		sendOrderStat();
	}

	private void sendOrderStat() {
		// The order is reported on its own thread, and the call's result is not used.
		new Thread() {
			@Override
			public void run() {
				super.run();
				PayHttp.cbOrderStat(price, orderId, deviceNo, startDate, endDate, userId);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		for (Activity activity : getActivities()) {
			// Skips activities that are already finishing and this activity, which
			// super.onBackPressed finishes.
			if (!activity.isFinishing() && activity != this) {
				activity.finish();
			}
		}
		sendBroadcast(new Intent("voole_buy_success"));
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	public static void start(Activity context, String... args) {
		Intent intent = new Intent(context, BuySuccessActivity.class);
		// The varargs arrive as a String[] and are stored as a string-array extra.
		intent.putExtra("args", args);
		CommonUtils.startActivityWithAnim(context, intent);
	}

	private void readArgs() {
		Intent intent = getIntent();
		String[] args = intent.getStringArrayExtra("args");
		// Expected positions: 0 payment name, 1 price, 2 stop-time text, 4 order id, 5 device
		// number, 6 start date, 7 end date, 8 user id. Index 3 is not read, so the array needs at
		// least nine entries.
		payName = args[0];
		price = args[1];
		stopTimeText = args[2];
		orderId = args[4];
		deviceNo = args[5];
		startDate = args[6];
		endDate = args[7];
		userId = args[8];
	}

	private void initTitleBar() {
		ImageView backView = (ImageView) getTBLeftItem();
		backView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((ImageView) getTBRightItem()).setVisibility(View.GONE);
		((TextView) getTBMiddleText()).setText("购买成功");
	}

	private void initPlaceholder() {

	}

	private TextView payNameView, deviceNameView, bindDeviceView, stopTimeView;

	private void bindViews() {
		payNameView = (TextView) findViewById(R.id.payName);
		deviceNameView = (TextView) findViewById(R.id.deviceName);
		bindDeviceView = (TextView) findViewById(R.id.bindDevice);
		stopTimeView = (TextView) findViewById(R.id.stopTime);

		payNameView.setText(payName);
		// The view named deviceName shows the price with the 元 suffix. The bound device name goes
		// into bindDeviceView instead.
		deviceNameView.setText(price + "元");
		bindDeviceView.setText(SKYDeviceController.sharedDevicesController().getDeviceName());
		stopTimeView.setText(stopTimeText);
	}

}
