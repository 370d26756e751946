/*
 * Lists the Wi-Fi networks the dongle can see and hands the chosen SSID to NewEnterWifiActivity.
 * Each onResume triggers a pull-to-refresh, whose listener asks SKYSystemManager for the AP list.
 * The reply goes through apListListener to handleWifiListResult. That method parses it, drops
 * SSIDs matched by AdaptateUtil, keeps the strongest entry per SSID, and moves the first state-0
 * entry to the top. It then refills apList in place for the adapter. Skip and Back both go to
 * HomeActivity.
 */
package com.obbetia.skyclientcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.base.data.DongleWifi;
import com.obbetia.skyclientcenter.base.data.DongleWifiAp;
import com.obbetia.skyclientcenter.base.data.NewFindWifiAdapter;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class NewSelectWifiActivity extends Activity {
	private TextView skipView;
	private PullToRefreshListView wifiListView;
	private NewFindWifiAdapter adapter;

	private SKYSystemManager systemManager;//wifi设置及管理

	private SKYDeviceController deviceController;  //连接和管理设备对象

	/**
	 * The same list object is given to the adapter. handleWifiListResult clears and refills it
	 * before notifyDataSetChanged, so it must not be replaced with a new list.
	 */
	private List<DongleWifiAp> apList = new ArrayList<DongleWifiAp>();

	private final int noneIndex = -1;
	private final int firstState = 0;
	private final int secondState = 1;
	private final int thirdState = 2;

	private final int firstMode = 0;
	private final int secondMode = 1;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DongleWifiAp ap = (DongleWifiAp) parent
					.getItemAtPosition(position);

			String ssid = ap.getSsid();
			Intent intent = new Intent(NewSelectWifiActivity.this,
					NewEnterWifiActivity.class);
			// NewEnterWifiActivity reads this "ssid" extra as the network to join.
			intent.putExtra("ssid", ssid);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);

			finish();
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			requestWifiList();
		}
	};

	private SRTAPIManagerBase.OnQueryListener apListListener = new SRTAPIManagerBase.OnQueryListener() {
		@Override
		public void onReceive(String funcKey, String rawJsonResult) {
			Log.i("ApList", "onReceive:cmd=cmd;value=" + rawJsonResult);
			handleWifiListResult(rawJsonResult);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_select_wifi);
		initViews();
		initManagers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After 200 ms, onRefreshComplete resets any stale refresh state. setRefreshing then shows
		// the header and, in this library, calls refreshListener, so every resume re-queries the
		// dongle.
		wifiListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				wifiListView.onRefreshComplete();
				wifiListView.setRefreshing();
			}
		}, 200);
	}

	private void initManagers() {
		systemManager = new SKYSystemManager();//Wifi连接和管理

		deviceController = SKYDeviceController.sharedDevicesController();
	}

	private void initViews() {
		wifiListView = (PullToRefreshListView) findViewById(R.id.pulldownview);
		skipView = (TextView) findViewById(R.id.skip_new);
		skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(NewSelectWifiActivity.this, HomeActivity.class);
				intent2.setAction("android.intent.action.MAIN");
                startActivity(intent2);
                overridePendingTransition(R.anim.activity_fade_in,
                        R.anim.activity_fade_out);
                finish();
            }
        });

		ViewUtil.addAlphaEffect(skipView);

		wifiListView.setScrollingWhileRefreshingEnabled(true);
		wifiListView.setOnRefreshListener(refreshListener);
		adapter = new NewFindWifiAdapter(this, apList);
		wifiListView.setAdapter(adapter);

		wifiListView.setOnItemClickListener(itemClickListener);

	}

	private void requestWifiList() {
		// The reply arrives in apListListener. handleWifiListResult calls onRefreshComplete, which
		// ends the spinner this refresh started.
		systemManager.queryWifiListInfo(apListListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		systemManager.destory();
	}

	private void handleWifiListResult(String rawJsonResult) {

		Log.d("aplist",""+ignoreNextResult);
		// When set, exactly one reply is discarded and the flag resets. In that case the spinner
		// is not stopped.
		if (ignoreNextResult) {
			ignoreNextResult = false;
			return;
		}

		DongleWifi dongleWifi = DongleWifi.parse(rawJsonResult);

		// Cleared before the null check, so an unparsable reply leaves an empty list and still
		// ends the refresh.
		apList.clear();

		if (dongleWifi != null) {
			List<DongleWifiAp> newList = dongleWifi.getApList();
			// Order matters: hidden SSIDs go first so duplicates are compared only among visible
			// ones, and the move to front runs last so index 0 is final.
			removeHiddenAps(newList);
			removeDuplicateAps(newList);
			moveConnectedApToFront(newList);
			if (newList != null) {
				apList.addAll(newList);
			}

			DongleWifiAp connectedAp = dongleWifi.getConnectedAp();
			if (connectedAp != null) {
				for (int i = 0; i < apList.size(); i++) {
					DongleWifiAp ap = apList.get(i);
					if (connectedAp.getSsid().equals(ap.getSsid())) {
						break;
					}
				}
			}

		}

		adapter.notifyDataSetChanged();

		wifiListView.onRefreshComplete();
	}

	/**
	 * Keeps APs for which isAdaptateSsid is false. It rebuilds the caller's list in place, because
	 * the caller keeps using the same reference.
	 */
	private void removeHiddenAps(List<DongleWifiAp> newList) {
		List<DongleWifiAp> temp = new ArrayList<DongleWifiAp>();
		if(newList != null) {
			for(int i = 0; i < newList.size(); i++) {
				DongleWifiAp ap = null;

				ap = newList.get(i);

				if(!AdaptateUtil.isAdaptateSsid(ap.getSsid()))  {
					temp.add(ap);
				}
			}
			newList.clear();
			newList.addAll(temp);
		}
	}

	/**
	 * Keeps one entry per SSID with the highest getLevel. Example: [A(-50), B(-60), A(-40)] at i=2
	 * matches j=0. Since -50 > -40 is false, index 0 is removed, giving [B(-60), A(-40)].
	 */
	private void removeDuplicateAps(List<DongleWifiAp> newList) {
		if(newList != null) {
			for(int i = 0; i < newList.size(); i++) {
				DongleWifiAp ap1 = null;
				DongleWifiAp ap2 = null;

				ap1 = newList.get(i);

				for(int j = 0; j < i; j++) {
					ap2 = newList.get(j);

					if(ap2.getSsid().equals(ap1.getSsid())) {
						// On equal levels the earlier entry is removed and the later one kept.
						if(ap2.getLevel() > ap1.getLevel()) {
							newList.remove(i);
							i--;
						} else {
							newList.remove(j);
							// Both removals shift the entries after them down one place, so i is
							// stepped back. The loop's i++ then lands on the entry that followed
							// ap1.
							i--;
						}
						break;
					}
				}
			}
		}
	}

	private void moveConnectedApToFront(List<DongleWifiAp> newList) {
		if(newList != null) {
			int len = newList.size();

			// Only the first entry with state 0 moves. The loop must stop after the move because
			// the indices have shifted.
			for(int i = 0; i < len; i++) {
				DongleWifiAp ap = newList.get(i);

				if(ap != null) {
					if(ap.getState() == 0) {
						ap = newList.remove(i);
						newList.add(0, ap);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Checked and reset in handleWifiListResult.
	 */
	private boolean ignoreNextResult = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to HomeActivity with the MAIN action, like the skip button, rather than to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setAction("android.intent.action.MAIN");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_fade_in,
					R.anim.activity_fade_out);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
