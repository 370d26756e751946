/*
 * checkUpgrade sends a device-info query through the given system manager. The reply arrives in a
 * callback, is moved to the UI thread and passed to showResult. showResult reads the status from
 * the JSON and either opens the update dialog with the description or shows a toast.
 */
package com.obbetia.skyclientcenter.base.manager;

import android.app.Activity;

import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the connected TV for its upgrade data; when a new system is ready ("STATUS_FINISH") it offers
 * the update dialog, otherwise it says there is nothing to install.
 */
public class UpgradeManager {

	private final Activity activity;
	private final SKYSystemManager systemManager;

	public UpgradeManager(Activity activity, SKYSystemManager systemManager) {
		this.activity = activity;
		this.systemManager = systemManager;
	}

	public void checkUpgrade() {
		systemManager.queryDeviceInfo(new SRTAPIManagerBase.OnQueryListener() {
			@Override
			public void onReceive(String cmd, final String data) {
				// Posting to the UI thread lets the dialog and toast be shown whatever thread
				// delivers the reply.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult(data);
					}
				});
			}
		});
	}

	private void showResult(String data) {
		// Empty defaults mean that a reply which is not JSON, or has no status, falls through to
		// the up-to-date toast instead of failing.
		String status = "";
		String description = "";
		try {
			JSONObject object = new JSONObject(data);
			status = object.optString("status");
			description = object.optString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the exact status STATUS_FINISH opens the dialog; any other status, empty included,
		// reads as already up to date.
		if ("STATUS_FINISH".equals(status)) {
			DialogUtil.showUpdateDialog(activity, systemManager, description, null);
		} else {
			ToastUtil.show(activity, "电视系统已是最新版本");
		}
	}
}
