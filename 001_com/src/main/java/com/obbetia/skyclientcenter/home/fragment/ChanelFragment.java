/*
 * Shows the category list on a title-bar fragment. The list is first filled from the last reply
 * stored in private preferences, then refreshed by an HTTP request whose successful reply is both
 * saved and shown. Tapping a row opens a VOD list fragment for that category, except for two
 * channel types, and every tap is recorded for analytics and the hit log.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.home.adapter.ResourceAdapter;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryList;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

public class ChanelFragment extends TitleBarFragment implements
		TVPHttpResponseHandler {
	View rootView;

	@Override
	protected void onCreateView(View rootView) {
		this.rootView = rootView;
		setContentView(R.layout.fragment_chanel);

		context = getActivity();
		((TextView) getTBMiddleText()).setText(R.string.voole_menu_1);
		preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
		http = TVPHttp.create(this);

		// Order matters: loadCachedData calls adapter.getCount, which needs the adapter built by
		// initListView, and requestChannelData needs http, which is assigned above.
		initListView();
		loadCachedData();
		requestChannelData();
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	TVPHttp http;
	private SharedPreferences preferences;
	Context context;
	private ListView listView;
	private ResourceAdapter adapter;

	private void requestChannelData() {
		// The reply comes back through onTVPHttpResponse, matched by the same TVPUrls value.
		if (http != null) {
			http.send(TVPUrls.HOME_CHANNEL_DATA);
		}
	}

	private void loadCachedData() {
		// The cache is read only while the list is empty, so it never overwrites rows that are
		// already shown.
		if (adapter.getCount() <= 0) {
			String data = preferences.getString(
					"DATA_RESOURCE_TYPE_LIST", "");
			showChannels(data);
		}
	}

	private void initListView() {
		listView = (ListView) rootView.findViewById(R.id.gvCategorylist);
		adapter = new ResourceAdapter(context, new ArrayList<ResourceCategoryBean>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ResourceCategoryBean category = adapter.getCategory(position);

			if (category != null) {

				// Voole channels do not open the VOD list
				ResourceCategoryBean.CHANNEL type = category.getChannel();
				if (type != ResourceCategoryBean.CHANNEL.VOOLE_LIVE
						&& type != ResourceCategoryBean.CHANNEL.VOOLE_VOD) {
					SkyVODMainFragment vodListFragment = new SkyVODMainFragment();

					Bundle bundle = new Bundle();
					bundle.putInt("CategoryId", category.getCategoryId());
					bundle.putString("CategoryName", category.getCategoryName());
					vodListFragment.setArguments(bundle);

					vodListFragment.enter(getActivity().getFragmentManager(),
							R.id.fragmentContent);
				}

				// Analytics and the hit log are recorded for every non-null category, including
				// the two channel types that open nothing.
				ClickAgent
						.clickPageItemFound(category.getCategoryName());

				LogSubmitUtil.submitResPageHit("分类", category.getCategoryName());
			}
		}
	};

	@Override
	public void onTVPHttpResponse(TVPUrls url, String response, Object addition) {
		if (url == TVPUrls.HOME_CHANNEL_DATA) {
			// Only a reply that parses with result 1 is cached and shown; commit() writes it
			// synchronously.
			ResourceCategoryList categoryList = null;
			try {
				categoryList = JSON.parseObject(response, ResourceCategoryList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: a reply with result 0, or one that fails to parse, returns here and leaves
			// both the cache and the current list untouched.
			if (categoryList == null || categoryList.getResult() != 1) {
				return;
			}
			preferences.edit()
					.putString("DATA_RESOURCE_TYPE_LIST", response)
					.commit();
			// showChannels parses the same text again; the cache holds the raw string, not the
			// parsed object.
			showChannels(response);
		}
	}

	@Override
	public void onTVPHttpError(TVPUrls url, String error, String addition) {

	}

	private void showChannels(String response) {
		List<ResourceCategoryBean> categorys = new ArrayList<ResourceCategoryBean>();

		// Any parse failure, including a null parse result, is caught and leaves categorys empty,
		// so the list is cleared; a result other than 1 clears it too.
		try {
			ResourceCategoryList categoryList = JSON.parseObject(response,
					ResourceCategoryList.class);
			if (categoryList.getResult() == 1) {
				categorys = categoryList.getData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.setCategories(categorys);
		adapter.notifyDataSetChanged();
	}
}
