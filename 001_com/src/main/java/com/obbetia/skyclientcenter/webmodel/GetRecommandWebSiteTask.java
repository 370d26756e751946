/*
 * Fetches recommended websites on a worker thread, then filters them on the UI thread into the
 * static webSites list. After that it refreshes the grid's adapter and, once the grid has handled
 * the refresh, calls the listener if the adapter has items.
 */
package com.obbetia.skyclientcenter.webmodel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Resource;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.List;

public class GetRecommandWebSiteTask extends AsyncTask<Void, Void, List<WebSite>> {
	private static final String SOURCE_URL = "tvos.skysrt.com";
	
	/**
	 * Static, so every task instance shares it; each completed task clears it and fills it again.
	 */
	public static List<WebSite> webSites = new ArrayList<WebSite>();

	private Context mContext;
	private GridView mGridView;

	public GetRecommandWebSiteTask(Context context, GridView view) {
		this.mContext = context;
		this.mGridView = view;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<WebSite> doInBackground(Void... params) {
		// JSON filter that asks the service for category 10005.
		String condition = "{\"category\":\"10005\"}";
		List<WebSite> resultList = null;
		try {
			WebComplexFactory sdk = WebComplexFactory.getInstance(SOURCE_URL);
			Resource<WebSite> resource = sdk.getClassInstance(
					Resource.class, WebSite.class);
			ResultList<WebSite> result = resource.listSources(condition,
					UtilClass.getVersionName(mContext), 0, 30, "",
					new String[] { "" });
			if (result != null) {
				resultList = result.result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the call throws or the service returns no result object.
		return resultList;
	}

	@Override
	protected void onPostExecute(List<WebSite> result) {
		super.onPostExecute(webSites);

		// Cleared even when result is null, so a failed fetch leaves the list empty.
		if (webSites != null) {
			webSites.clear();
		}
		if (result != null) {
			int size = result.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					try {
						WebSite webSite = result.get(i);
						Log.d("Website", "name = " + webSite.name + "\t title = " + webSite.title + "\t url = " + webSite.url);
						String extend = webSite.extend;
						// An empty extend keeps the entry; "voole" keeps it unless the name is one
						// of the two listed; any other extend drops it. For example, extend
						// "voole" with name "频道" is dropped.
						if (TextUtils.isEmpty(extend)) {
							webSites.add(result.get(i));
						} else {
							if (extend.equals("voole")) {
								String name = webSite.name;
								// A null name throws here; the per-item catch skips that entry and
								// the loop goes on.
								if (!(name.equals("频道") || name.equals("优朋影视"))) {
									webSites.add(result.get(i));
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
		// Posting runs the count check after the adapter refresh already queued on the grid, so
		// getCount sees the new data.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				if (mGridView.getAdapter().getCount() > 0) {
					if (mListener != null) {
						mListener.hasData();
					}
				}
			}
		});
	}

	/**
	 * Must be set before the posted check runs; with no listener, nothing is notified.
	 */
	public void setDataListener(DataListener listener) {
		this.mListener = listener;
	}

	private DataListener mListener;

	public interface DataListener {
		void hasData();
	}
}
