/*
 * Shows the details of one purchase order. The order id arrives as the "orderid" intent extra.
 * GetDetail shows a LoadingWidget dialog, fetches the order with PayHttp.GetUserOrderDetail on a
 * background thread, then hides the dialog and fills the text views. If the fetch returns null,
 * the views keep their layout defaults.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.bean.BuyRecordDetailBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

public class BuyRecordDetail extends NewMobileActivity {

	private TextView nameView, moneyView, orderIdView, deviceNoView, startDateView, endDateView, voolUidView, macView,
			payNameView;

	private String orderId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContent(R.layout.activity_buy_record_detail);
		initTitleBar();
		// Must run before loadDetail, because the task is executed with the orderId read here.
		loadOrderId();
		bindViews();
		loadDetail();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void start(Activity context, String orderId) {
		Intent intent = new Intent(context, BuyRecordDetail.class);
		// The extra key must match the one read in loadOrderId.
		intent.putExtra("orderid", orderId);
		CommonUtils.startActivityWithAnim(context, intent);
	}

	private void loadOrderId() {
		orderId = getIntent().getStringExtra("orderid");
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

		((TextView) getTBMiddleText()).setText("购买记录");
	}

	private void bindViews() {
		nameView = (TextView) findViewById(R.id.name);
		moneyView = (TextView) findViewById(R.id.money);

		// Layout ids value1 to value7 map in order to order id, device number, start date, end
		// date, user id, MAC and payment name.
		orderIdView = (TextView) findViewById(R.id.value1);
		deviceNoView = (TextView) findViewById(R.id.value2);
		startDateView = (TextView) findViewById(R.id.value3);
		endDateView = (TextView) findViewById(R.id.value4);
		voolUidView = (TextView) findViewById(R.id.value5);
		macView = (TextView) findViewById(R.id.value6);
		payNameView = (TextView) findViewById(R.id.value7);
	}

	private void loadDetail() {
		new GetDetail().execute(orderId);
	}

	// arg0为orderid
	private class GetDetail extends AsyncTask<String, Void, BuyRecordDetailBean> {
		/**
		 * A new LoadingWidget is made for each task instance, tied to this activity.
		 */
		LoadingWidget loadingWidget = new LoadingWidget(BuyRecordDetail.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingWidget.showDialog();
		}

		@Override
		protected BuyRecordDetailBean doInBackground(String... arg0) {
			BuyRecordDetailBean result = PayHttp.GetUserOrderDetail(arg0[0]);

			return result;
		}

		@Override
		protected void onPostExecute(BuyRecordDetailBean result) {
			super.onPostExecute(result);

			// The dialog is hidden before the null check, so it also goes away when nothing was
			// loaded.
			loadingWidget.hideDialog();

			
			if (result != null) {
				nameView.setText(result.getOrder_name());
				// The total fee is shown with the 元 (yuan) suffix appended.
				moneyView.setText(result.getTotalfee() + "元");

				orderIdView.setText(result.getOrderid());
				deviceNoView.setText(result.getDevice_no());
				startDateView.setText(result.getStart_date());
				endDateView.setText(result.getEnd_date());
				voolUidView.setText(result.getVoole_uid());
				macView.setText(result.getMac());
				payNameView.setText(result.getPay_name());
			}
		}

	}
}
