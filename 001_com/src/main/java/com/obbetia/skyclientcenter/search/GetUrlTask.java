/*
 * Resolves a playable address for a search result in the background and opens it. A loading dialog
 * covers the request. Afterwards the result is routed by site: for "voole" the string is parsed as
 * JSON and the mid inside actionParams opens a media detail screen. For any other site the string
 * is used as a URL and loaded in a web screen, titled by the resolved source name. An empty result
 * only closes the dialog.
 */
package com.obbetia.skyclientcenter.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.base.http.SearchHttp;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlTask extends AsyncTask<String, Void, String> {
	private String id;
	private String site;
	public Activity activity;

	LoadingWidget mLoadingWidget;

	public GetUrlTask(Activity activity, String id, String site) {
		this.id = id;
		this.site = site;
		this.activity = activity;
		// Created here so the dialog exists before onPreExecute shows it.
		mLoadingWidget = new LoadingWidget(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mLoadingWidget.showDialog();

	}

	@Override
	protected String doInBackground(String... params) {
		return SearchHttp.getSearchReusltUrl(id, site);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mLoadingWidget.dismissDialog();
		if (!TextUtils.isEmpty(result)) {
			if ("voole".equals(site)) {
				// A missing actionParams object or malformed JSON is only logged, so nothing
				// opens.
				try {
					JSONObject object = new JSONObject(result);
					String mid = object.getJSONObject("actionParams").optString(
							"mid");
					VooleMediaDetailActivity
							.launch(activity, mid, "", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Intent intent = new Intent(activity, WebActivity.class);
				String rsName = CommonUtil.resolveSourceName(activity, result,
						activity.getString(R.string.search));
				intent.putExtra("rsName", rsName);
				intent.putExtra("url", result);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_right_in,
						R.anim.activity_left_out);
			}
		}
	}
}
