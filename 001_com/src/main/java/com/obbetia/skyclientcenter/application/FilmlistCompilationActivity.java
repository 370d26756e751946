/*
 * Lists the entries of one collection, chosen by the collectionId and title intent extras, in a
 * pull-to-refresh list. Pulling down reloads from page 1 and pulling up loads the next page.
 * requestData sends the page request through TVPHttp with the refresh flag attached.
 * onTVPHttpResponse hands the body to handleFilmlistCompilData, which parses it, advances the page
 * counter and either replaces or extends the data list the adapter shows. The TVPHttp instance is
 * created in onCreate and destroyed in onDestroy.
 */
package com.obbetia.skyclientcenter.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.adapter.FilmlistCompilationAdapter;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.home.bean.HomePageModuleDataBean;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FilmlistCompilationActivity extends Activity implements
		View.OnClickListener, TVPHttpResponseHandler {

	private int collectionId;
	private ImageView ivBack;
	private PullToRefreshListView filmList;
	private TextView tvFilmlistTitle;

	private View vLoading;

	private List<ModuleModel> data = new ArrayList<ModuleModel>();

	private TVPHttp tvpHttp;

	private FilmlistCompilationAdapter adapter;

	private static final int COUNT_OF_REQUEST = 10;
	/**
	 * Next page to request, counted from 1. It advances only when a page arrives with items, so
	 * after page 1 loads it holds 2 and the next pull-up fetches page 2.
	 */
	private int requestPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filmlist_compliation_activity);

		tvpHttp = TVPHttp.create(this);
		initView();
		initEvent();
		initBroadCast();
		initData();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		filmList = (PullToRefreshListView) findViewById(R.id.film_list_compliation);
		adapter = new FilmlistCompilationAdapter(this, data);
		filmList.setAdapter(adapter);
		tvFilmlistTitle = (TextView) findViewById(R.id.tv_filmlist_title);
		tvFilmlistTitle.setText(getIntent().getStringExtra("title"));

		vLoading = findViewById(R.id.layoutLoading);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilmlistCompilationActivity.this.onBackPressed();
				FilmlistCompilationActivity.this.overridePendingTransition(
						R.anim.activty_left_in, R.anim.activity_right_out);
			}
		});

		// BOTH enables the header (refresh) and footer (load more) gestures; the two
		// loading-layout proxies set the labels for each end separately.
		filmList.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = filmList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("刷新中...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = filmList.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
		filmList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestPage = 1;
				requestData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestData(false);
			}

		});

	}

	private void initBroadCast() {

	}

	private void initEvent() {

	}

	@Override
	public void onDestroy() {
		tvpHttp.destroy();
		super.onDestroy();
	}

	private void initData() {
		// Falls back to -1 when the extra is absent, and that value is still sent as the
		// collectionId parameter.
		collectionId = getIntent().getIntExtra("collectionId", -1);
		requestData(true);
	}

	private void requestData(boolean isRefresh) {
		if (isRefresh) {
			requestPage = 1;
		}
		// Example: the first load sends pageNum=1 and pageSize=10 along with the collectionId.
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair(
				"collectionId", collectionId + ""), new BasicNameValuePair(
				"pageNum", requestPage + ""), new BasicNameValuePair(
				"pageSize", COUNT_OF_REQUEST + ""));
		// The third argument carries isRefresh, so the response handler can tell a reload from a
		// load-more.
		tvpHttp.send(TVPUrls.FILM_LIST_COMPILATION, params, isRefresh);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTVPHttpResponse(TVPUrls type, String data, Object ext) {
		if (type == TVPUrls.FILM_LIST_COMPILATION) {
			handleFilmlistCompilData(data, ext);
		}
		// The loading view is hidden after any response, whatever its type.
		vLoading.setVisibility(View.GONE);
	}

	private void handleFilmlistCompilData(String data, Object ext) {
		// The cast expects ext to be the Boolean passed to send. A reload clears the old items
		// before adding the new ones, while a load-more appends them.
		boolean isRefresh = (Boolean) ext;
		List<ModuleModel> list = getDataByString(data);
		// An empty page leaves requestPage unchanged, so the next pull-up asks for the same page
		// again.
		if (list.size() > 0) {
			if (requestPage == 1) {
			}
			requestPage++;
			if (isRefresh)
				this.data.clear();
			this.data.addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			LogUtil.log("dvlee", "no data can be loaded");
		}
		// Runs on both branches so the pull gesture's spinner stops even when no data came back.
		filmList.onRefreshComplete();
	}

	private List<ModuleModel> getDataByString(String data) {
		// Returns an empty list when data is null, when parsing throws, or when the result code is
		// not 1.
		List<ModuleModel> result = new ArrayList<ModuleModel>();
		if (null != data) {

			try {
				HomePageModuleDataBean bean = JSON.parseObject(data,
						HomePageModuleDataBean.class);
				if (bean.getResult() == 1) {
					result = bean.getData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onTVPHttpError(TVPUrls type, String errCode, String msg) {
		if (type == TVPUrls.FILM_LIST_COMPILATION) {
			// Stops the refresh spinner on failure; requestPage is unchanged, so the same page is
			// requested again next time.
			filmList.onRefreshComplete();
		}
		vLoading.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

}
