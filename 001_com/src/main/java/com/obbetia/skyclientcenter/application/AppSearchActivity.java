/*
 * Lets the user search TV apps by keyword and page through the results in a pull-to-refresh list.
 * A search starts from the right button of the search pan, either when it is clicked or when it
 * gains focus, and runs a SearchTask that resets paging. Pulling up at the end of the list runs a
 * load-more task for the stored keyword. Both kinds of task share the activity's keyword,
 * pageindex and count fields, and a result is applied only if those still match what the task
 * captured. Between onCreate and onDestroy the adapter is registered with AppManager and refreshed
 * by a status broadcast.
 */
package com.obbetia.skyclientcenter.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.adapter.AppSearchResultAdapter;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.SeachResultBean;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.RightButtonView;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

public class AppSearchActivity extends Activity implements View.OnClickListener {

	private ImageView searchDelete;
	private EditText searchEdit;
	/**
	 * Next page to request, counted from 1; a new search resets it to 1, and each applied non-null
	 * result advances it by one.
	 */
	private int pageindex = 1;
	/**
	 * Page size sent with every request and also used to decide whether later pages still hold
	 * rows.
	 */
	private final int PAGECOUNT = 20;
	/**
	 * Total hit count reported by the first page of the current search; it is 0 until that page
	 * arrives.
	 */
	public int count;
	/**
	 * Keyword of the latest search; load-more reuses it, and results for any other keyword are
	 * dropped.
	 */
	public String keyword;
	private AppSearchResultAdapter adapter;
	public PullToRefreshListView mPullRefreshScrollView;
	private ListView listView;
	private RightButtonView searchPan;
	private View right;
	/**
	 * Refreshes the adapter's per-app status when the list-status broadcast arrives; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_udata_app_list_status".equals(intent
					.getAction())) {
				adapter.updataStatus();
			}
		}
	};

	/**
	 * Needs listView from initPullDown, so onCreate must call it afterwards; it also creates the
	 * adapter that initEvent later registers with AppManager.
	 */
	private void initView() {
		listView.setSelector(R.drawable.list_item_bg);
		listView.setDivider(new ColorDrawable(0xFFEAEAEA));
		listView.setDividerHeight(CommonUtil.dpToPx(this, 0.5f));
		adapter = new AppSearchResultAdapter(this, listView);
		listView.setAdapter(adapter);
		initSearchPan();
	}

	private void initSearchPan() {
		searchPan = (RightButtonView) findViewById(R.id.search_pan);
		initRightSearchPan();
		initLeftSearchPan();
	}

	/**
	 * The right view is created here because initEvent attaches a focus listener to it later.
	 */
	private void initRightSearchPan() {
		right = View.inflate(this, R.layout.right_search_pan, null);
		((TextView) right.findViewById(R.id.tv_search)).setText(getResources()
				.getString(R.string.search));
		searchPan.setRightButton(right);

		right.setOnClickListener(new SearchOnClickListener());
	}

	private void initLeftSearchPan() {
		View view = View.inflate(this, R.layout.left_search_pan, null);
		searchEdit = (EditText) view.findViewById(R.id.search_text);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.setHint("输入关键字搜索电视应用");
		searchPan.setContentView(view);
		// Touching the field focuses it and opens the right button; returning false lets the
		// EditText still process the touch itself.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				searchEdit.requestFocus();
				searchPan.openRight(false);
				return false;
			}
		});
		searchDelete = (ImageView) view.findViewById(R.id.cancel);
		// Stays hidden until the text watcher sees non-empty text.
		searchDelete.setVisibility(View.GONE);
	}

	/**
	 * The list stays hidden until the first task runs; PULL_FROM_END means only a pull-up at the
	 * bottom triggers initData, which loads the next page.
	 */
	private void initPullDown() {
		mPullRefreshScrollView = (PullToRefreshListView) findViewById(R.id.list);
		mPullRefreshScrollView.setVisibility(View.GONE);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开加载更多");
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}
				});
		// The inner ListView of the pull-to-refresh widget, which initView fills with the adapter.
		listView = (ListView) mPullRefreshScrollView.findViewById(android.R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_search);
		// Order matters: initPullDown finds listView, initView builds the adapter and the search
		// pan views, and initEvent then attaches listeners to both.
		initPullDown();
		initView();
		initEvent();
		initDe();
		initBroadCast();
	}

	private void initBroadCast() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_udata_app_list_status");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {

		// Undoes initBroadCast and the listener added in initEvent so neither the receiver nor the
		// adapter gets callbacks after destruction.
		unregisterReceiver(receiver);
		AppManager.getInstance().removeSkyAppListener(adapter);
		super.onDestroy();
	}

	/**
	 * An empty keyword only shows a toast. Otherwise it is stored as the current keyword before the
	 * task starts, so older in-flight responses no longer match it.
	 */
	private void startSearch() {
		String keyword = searchEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(this, "请输入关键字");
		} else {
			this.keyword = keyword;
			closeSoftInput();
			ClickAgent.searchKey(keyword);
			LogSubmitUtil.submitAppSearch(keyword);
			new SearchTask(SearchTask.TYPE_START_SEARCH, keyword).execute();
		}
	}

	/**
	 * 关闭输入法
	 */
	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

	}

	/**
	 * Called on pull-up; it does nothing before the first non-empty search, because keyword is
	 * still null then.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(keyword)) {
			new SearchTask(SearchTask.TYPE_LOAD_MORE, keyword).execute();
		}
	}

	private void initDe() {

	}

	private void initEvent() {
		findViewById(R.id.back).setOnClickListener(this);
		searchEdit.addTextChangedListener(new SearchTextChangeListener());
		// Gaining focus makes the search button focusable and opens it so focus can move there;
		// losing focus closes it.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean paramBoolean) {
				Log.i("AppSearchActivity", "paramBoolean=" + paramBoolean);
				if (paramBoolean) {
					right.setFocusableInTouchMode(true);
					searchPan.openRight(true);
				} else {
					searchPan.closeRight(true);
				}
			}

		});
		searchDelete.setOnClickListener(new DeleteButtonOnClickListener());
		// When focus reaches the search button, it clicks itself, which starts a search with the
		// current text.
		right.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					right.performClick();
				}
			}
		});
		AppManager.getInstance().addSkyAppListener(adapter);
		// Opens the detail screen for the tapped result, passing its id, package, main activity
		// and name.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeachResultBean.SeachResultData resultData = (SeachResultBean.SeachResultData) parent
						.getItemAtPosition(position);
				AppDetailActivity.lauchActivity(
						AppSearchActivity.this,
						resultData.getId(), resultData.getPackagename(),
						resultData.getMainActivity(), resultData.getName());

			}
		});
	}

	private void hideDeleteButton() {
		searchDelete.setVisibility(View.GONE);
	}

	private void showDeleteButton() {
		searchDelete.setVisibility(View.VISIBLE);
	}

	private class DeleteButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			clearEditText();
		}

	}

	private void clearEditText() {
		searchEdit.setText("");
		hideDeleteButton();
	}

	private class SearchOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startSearch();
		}
	}

	/**
	 * Shows the clear button while the field has text and hides it when the field is empty,
	 * including after clearEditText.
	 */
	private class SearchTextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s)) {
				hideDeleteButton();
			} else {
				showDeleteButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Fetches one page; type decides whether onPreExecute first clears the list and resets paging.
	 */
	private class SearchTask extends
			AsyncTask<String, Void, SeachResultBean> {

		private static final int TYPE_START_SEARCH = 0;
		private static final int TYPE_LOAD_MORE = 1;
		private int type;
		/**
		 * The keyword captured at creation and the page captured in onPreExecute let onPostExecute
		 * tell whether the activity has moved on.
		 */
		private String currentKeyword;
		private int page;

		public SearchTask(int type, String currentKeyword) {
			super();
			this.type = type;
			this.currentKeyword = currentKeyword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Makes the list visible the first time any task runs.
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			switch (type) {
			case TYPE_START_SEARCH:
				adapter.getList().clear();
				adapter.notifyDataSetChanged();
				adapter.showLoading();
				pageindex = 1;
				count = 0;
				break;
			case TYPE_LOAD_MORE:

				break;
			}
			// Captured on the main thread after any reset, so a new search always requests page 1.
			page = pageindex;

		}

		@Override
		protected SeachResultBean doInBackground(String... params) {
			// Requests the page captured on the main thread in onPreExecute.
			return AppHttp.getSearchResult(currentKeyword, page, PAGECOUNT);
		}

		@Override
		protected void onPostExecute(SeachResultBean result) {
			super.onPostExecute(result);

			// Stops the pull-up spinner even when the result is discarded below.
			if (mPullRefreshScrollView.getState() == PullToRefreshBase.State.REFRESHING) {
				mPullRefreshScrollView.onRefreshComplete();
			}
			// Stale results are ignored. For example, if a search for another word has started,
			// keyword differs; if another load-more has already moved pageindex from 2 to 3, a
			// page-2 result no longer matches.
			if (currentKeyword.equals(keyword) && page == pageindex) {
				if (result != null && result.getList() != null) {
					if (pageindex == 1) {
						count = result.getCount();
						adapter.setData(result.getList());
						adapter.notifyDataSetChanged();
					} else {
						// Later pages are applied only while the total exceeds the rows already
						// requested: with count 45 and pageindex 3, 45 > 40 so page 3 is shown;
						// with count 40 it is not.
						if (count > (pageindex - 1) * PAGECOUNT) {
							adapter.setData(result.getList());
							adapter.notifyDataSetChanged();
						}
					}
					// Advances even when a later page was not applied, so each further pull asks
					// for the next page.
					pageindex++;
				} else {
					// A null result or a null list leaves pageindex unchanged, so the next pull
					// retries the same page.
					adapter.notifyDataSetChanged();
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		}

	}
}
