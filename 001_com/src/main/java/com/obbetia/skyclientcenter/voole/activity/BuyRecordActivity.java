/*
 * Lists the signed-in user's purchase orders. onCreate builds the title bar and views, then
 * loadRecords runs GetBuyRecordTask. That task shows the loading image, fetches orders for the
 * user's openId off the UI thread, then shows either the list or the empty image. Tapping a row
 * opens BuyRecordDetail for that order id and records a click event. Returning with RESULT_OK for
 * request code 1213 reloads the list.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.bean.BuyRecordDetailBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.skyclientcenter.voole.adapter.BuyRecordAdapter;

import java.util.List;

public class BuyRecordActivity extends NewMobileActivity {

	public BuyRecordActivity() {
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContent(R.layout.act_buy_record);
		initTitleBar();
		initPlaceholder();
		initViews();
		setItemClickListener();

		// Runs only after initViews, because the task's callbacks touch listView, emptyView and
		// loadingView.
		loadRecords();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the reverse slide animation applies to this
		// activity's finish.
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the result is RESULT_OK and matches this screen's own request code.
		if (resultCode == RESULT_OK && this.requestCode == requestCode) {
			loadRecords();
		}
	}

	private ListView listView;
	private BuyRecordAdapter adapter;
	private ImageView emptyView;
	private ImageView loadingView;
	private final int requestCode = 1213;

	

	public static void start(Activity context) {
		Intent intent = new Intent(context, BuyRecordActivity.class);
		CommonUtils.startActivityWithAnim(context, intent);
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    // The cast relies on BuyRecordAdapter returning BuyRecordDetailBean items.
			    BuyRecordDetailBean t = (BuyRecordDetailBean) parent.getItemAtPosition(position);
			    BuyRecordDetail.start(BuyRecordActivity.this, t.getOrderid());
			    ClickAgent.clickBuyRecordDetail();
			}
		});

	}

	private void initViews() {
		emptyView = (ImageView) findViewById(R.id.empty);
		loadingView = (ImageView) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.list);
		adapter = new BuyRecordAdapter(this);

		listView.setAdapter(adapter);

		// Starts in the loading state: only the loading image is visible until the task finishes.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void initPlaceholder() {
	}

	private void loadRecords() {
		new GetBuyRecordTask().execute();
	}

	private class GetBuyRecordTask extends
			AsyncTask<Void, Void, List<BuyRecordDetailBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<BuyRecordDetailBean> doInBackground(Void... arg0) {
			// Runs off the UI thread. The openId is read from the SkyUserDomain singleton at fetch
			// time.
			List<BuyRecordDetailBean> result = PayHttp.GetUserOrder(SkyUserDomain.getInstance(BuyRecordActivity.this)
					.openId);
			
			return result;
		}

		@Override
		protected void onPostExecute(List<BuyRecordDetailBean> result) {
			super.onPostExecute(result);

			loadingView.setVisibility(View.GONE);

			
			// A null result and an empty list both end in the empty-state image.
			if (result == null || result.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				// Replaces the adapter's contents rather than appending, so a reload does not
				// duplicate rows.
				adapter.getList().clear();
				adapter.getList().addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

	}
}
