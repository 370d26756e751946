/*
 * Implements a search screen with three modes: film, film list and user. In film mode, typing
 * loads suggestion titles in the background, and submitting hands the keyword to SearchFilter or
 * opens a web page. In list and user modes, submitting sends a paged request through TVPHttp, and
 * parsed JSON beans are appended to adapters shown in the pull list. The shared fields searchType,
 * pageNumber, keyword and userRefreshPending link each request to the handling of its reply. A
 * broadcast refetches the loaded user rows, hot searches load once at creation as colored tags,
 * and a rightward swipe closes the screen.
 */
package com.obbetia.skyclientcenter.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.data.HotTipAdapter;
import com.obbetia.skyclientcenter.base.data.SearchAdapter;
import com.obbetia.skyclientcenter.base.data.SearchFilmlistAdapter;
import com.obbetia.skyclientcenter.base.data.SearchHistoryPickAdapter;
import com.obbetia.skyclientcenter.base.data.SearchUsertAdapter;
import com.obbetia.skyclientcenter.base.http.Urls;
import com.obbetia.skyclientcenter.base.http.bean.Search;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.RightButtonView;
import com.obbetia.skyclientcenter.base.view.ScrollViewExtend;
import com.obbetia.skyclientcenter.home.bean.SearchFilmlistBean;
import com.obbetia.skyclientcenter.home.bean.SearchUserBean;
import com.obbetia.skyclientcenter.search.SearchFilter;
import com.obbetia.skyclientcenter.search.history.HistoryHandle;
import com.obbetia.skyclientcenter.search.listener.HotTextOnclickListener;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebUtils;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.SkyPullListview;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.search.OldSearch;
import com.obbetia.webSDK.webservice.search.SearchFirstcharsList;
import com.obbetia.webSDK.webservice.search.SearchObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewSearchActivity extends NewMobileActivity implements TVPHttpResponseHandler, SkyPullListview.SkyPullListener {
	/**
	 * Read before a suggestion task is created and again when it finishes; while it is true,
	 * typing starts no suggestion task and no suggestion list is shown.
	 */
	private boolean		resultsLoaded = false;
	
	private ProcessSearchEdit	 searchEdit;
	private ProcessSearchResult	 searchResult;
	private HistoryHandle		 historyHandle;     
	
	private ImageView	     cancelButton;
	
	private GridView		 hotGridView;
	private ListView		 resultListView;
	private ListView		 mindListView;
	private EditText		 searchEditText;

	private RelativeLayout	 historyLayout;
	private RelativeLayout	 noRelevantLayout;
	
	private TextView		 filmTab,listTab,userTab;
	private OldSearch<SearchObject>  oldSearch;

	/**
	 * Set by refreshReceiver just before it sends its request. handleSearchResponse and
	 * onTVPHttpError clear it, so a refresh reply replaces the user rows instead of being counted
	 * as a new page.
	 */
	private boolean userRefreshPending=false;
	 
    /**
     * Acts only in user mode when at least one user row is loaded. It requests page 0 with
     * pageSize equal to the current row count, so 30 rows loaded over two pages are fetched again
     * in one request. It reuses the keyword stored by the last requestSearch.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(searchType == SearchType.SEARCH_USER)
			{
				int size = userBeans.size();
				if(size>0)
				{
					userRefreshPending = true;
					TVPHttpParams params = new TVPHttpParams(
							new BasicNameValuePair("keyword", keyword),
							new BasicNameValuePair("userId", ""+userDomain.user_id),
							new BasicNameValuePair("type", "user"),
							new BasicNameValuePair("pageNumber","0"),
							new BasicNameValuePair("pageSize",""+(size)));
					http.sendWithParams(TVPUrls.SEARCH_USER_FILMLIST, params);
				}
			}
		}};
	 
	private SkyUserDomain userDomain;
	private String	      keyword;
	/**
	 * Background colors for the hot-search tags, taken in order through colorIndex and wrapping
	 * back to the first after the sixth.
	 */
	private int[]        hotColors = {R.color.hot_search_list_1, R.color.hot_search_list_2, R.color.hot_search_list_3,
			R.color.hot_search_list_4, R.color.hot_search_list_5, R.color.hot_search_list_6};
	private int 	      colorIndex=0;
			
	private ScrollViewExtend scrollView;
	private RelativeLayout   searchLayout;
	private ViewGroup		 hotContent;
	private View			 loadingView;
	
	private TVPHttp http;
	private SearchType		 searchType=SearchType.SEARCH_FILM;
	/**
	 * Number of non-empty pages received for the current list or user search, sent as the
	 * pageNumber parameter. It is reset to 0 by updateSearchTypeUi, startSearch and the IME go
	 * action, and is incremented only in handleSearchResponse.
	 */
	private int				pageNumber = 0;
	private List<SearchUserBean> userBeans;
	private List<SearchFilmlistBean> filmlistBeans;
	
	private SearchUsertAdapter userAdapter;
	private SearchFilmlistAdapter filmlistAdapter;
	
	private SkyPullListview  pullListView;
	/**
	 * Touch-down position, stored by dispatchTouchEvent to measure later moves against.
	 */
	int downX,downY;
	/**
	 * Replaced in initViews by the pixel size of 20dp.
	 */
	private int touchSlop=10;
	
	/**
	 * Raw keyword last passed to the web branch of openResultPage, sent as the url extra when the
	 * no-result button is tapped.
	 */
	public String pendingUrl;
	/**
	 * Cleared once a move drifts vertically past touchSlop, and set again on the next touch down.
	 */
	boolean horizontalSwipe=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userBeans = new ArrayList<SearchUserBean>();
		filmlistBeans = new ArrayList<SearchFilmlistBean>();
		
		setContent(R.layout.new_search_activity);
		getTitleBar().setVisibility(View.GONE);
		WebComplexFactory factory = WebComplexFactory.getInstance(Urls.search_url);
		ClickAgent.onSearchPageOpen();
		try {
			oldSearch = factory.getClassInstance(OldSearch.class,SearchObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		initHttp();
		resetView();
		updateSearchTypeUi();
		
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("SERACH_USER_REFRESH"));
	}
	
	/**
	 * Resets paging, tints the active tab and sets the matching hint. Film mode turns off both
	 * pull gestures; list and user modes turn on load-more, which is what calls onLoadMore for the
	 * next page.
	 */
	private void updateSearchTypeUi(){
		pageNumber=0;
		int defaultColor = getResources().getColor(R.color.search_default_color);
		int focusColor = getResources().getColor(R.color.search_color);
		switch (searchType) {
		case SEARCH_FILM:
			filmTab.setTextColor(focusColor);
			listTab.setTextColor(defaultColor);
			userTab.setTextColor(defaultColor);
			searchEditText.setHint(getResources().getString(R.string.search_hint));
			pullListView.setPullRefreshEnable(false);
			pullListView.setPullLoadEnable(false);
			break;
		case SEARCH_LIST:
			filmTab.setTextColor(defaultColor);
			listTab.setTextColor(focusColor);
			userTab.setTextColor(defaultColor);
			searchEditText.setHint(getResources().getString(R.string.search_list_hint));
			pullListView.setPullRefreshEnable(false);
			pullListView.setPullLoadEnable(true);
			break;
		case SEARCH_USER:
			filmTab.setTextColor(defaultColor);
			listTab.setTextColor(defaultColor);
			userTab.setTextColor(focusColor);
			searchEditText.setHint(getResources().getString(R.string.search_user_hint));
			pullListView.setPullRefreshEnable(false);
			pullListView.setPullLoadEnable(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The activity is the response handler, so replies arrive in onTVPHttpResponse or
	 * onTVPHttpError. The hot-search request goes out at once.
	 */
	private void initHttp(){
		http = TVPHttp.create(this);
		http.send(TVPUrls.SEARCH_HOT);
		userDomain=SkyUserDomain.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if(http != null){
			http.destroy();
		}
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * The ProcessSearchEdit constructor assigns searchEditText, which updateSearchTypeUi later
	 * sets hints on, so these views must be built first.
	 */
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(backClickListener);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		resultListView = (ListView) findViewById(R.id.search_result_channel);
		hotGridView = (GridView) findViewByChildId(R.id.hot_top_gv);
		hotContent = (ViewGroup) findViewById(R.id.hot_content);
		loadingView = findViewById(R.id.search_loading_type);
		scrollView = (ScrollViewExtend) findViewById(R.id.scroll);
		historyLayout = (RelativeLayout) findViewById(R.id.layout_search_history);
		
		pullListView = (SkyPullListview) findViewById(R.id.search_mind_list);
		pullListView.setPullListener(this);
		mindListView = pullListView.getListView();
		
		View headview = View.inflate(this, R.layout.search_list_head,null);
		// The header is added before bindListView sets the adapter, because ListView on older
		// platform releases accepts headers only before setAdapter.
		resultListView.addHeaderView(headview);
		
		historyHandle = new HistoryHandle(this); 
		searchEdit = new ProcessSearchEdit();
		searchResult = new ProcessSearchResult();
		// The result list gets a SearchAdapter, and the hot grid gets item clicks, a scroll
		// listener and the hot-tip adapter.
		searchResult.bindListView(resultListView);
		searchResult.bindGridView(hotGridView);
		
		userAdapter = new SearchUsertAdapter(this, userBeans);
		
		filmlistAdapter = new SearchFilmlistAdapter(this, filmlistBeans);
		
		View no_result_layout = findViewByChildId(R.id.no_search_result);
		View solveView = no_result_layout.findViewById(R.id.solveBtn);
		ViewUtil.addAlphaEffect(solveView);
		solveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSearchActivity.this,WebActivity.class);
				intent.putExtra("url", pendingUrl);
				startActivity(intent);
			}
		});
		// Scales the swipe threshold with screen density; at density 2 this gives 40px.
		touchSlop = CommonUtil.dpToPx(this, 20.0F);
		noRelevantLayout = (RelativeLayout) findViewById(R.id.no_relevant_search);

		filmTab = (TextView) findViewById(R.id.tv_searche_film);
		listTab = (TextView) findViewById(R.id.tv_searche_film_list);
		userTab = (TextView) findViewById(R.id.tv_searche_film_user);
		
		// Each tab sets the mode, updates paging and tint, then resetView shows the history area
		// and hides the result lists.
		filmTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = SearchType.SEARCH_FILM;
				updateSearchTypeUi();
				resetView();
			}
		});
		listTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchType = SearchType.SEARCH_LIST;
				updateSearchTypeUi();
				resetView();
			}
		});
		userTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchType = SearchType.SEARCH_USER;
				updateSearchTypeUi();
				resetView();
			}
		});
	}
	
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method service reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	private View.OnClickListener	 backClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				NewSearchActivity.this.onBackPressed();
				break;
			}
		}
	};

	/**
	 * Holds the result list adapter, the hot-tip grid adapter and a footer whose icon animation
	 * and text show whether more rows are loading.
	 */
	private class ProcessSearchResult{
		private List<Object> 	 items;
		
		private TextView		 loadingTips;

		private int				 lastVisibleIndex;
		private int				 loadedCount = 0;

		private View			 footView;

		private ImageView		 loadingIcon;

		private AnimationDrawable loadingAnimation;
		
		public SearchAdapter	  adapter;
		private HotTipAdapter	  hotTipAdapter;
		
		
		/**
		 * The icon in the footer layout must carry an AnimationDrawable, because it is cast here
		 * for start and stop.
		 */
		public ProcessSearchResult(){
			items = new ArrayList<Object>();
			hotTipAdapter = new HotTipAdapter(NewSearchActivity.this);
			footView = View.inflate(NewSearchActivity.this, R.layout.search_result_footview, null);
			loadingIcon = (ImageView) footView.findViewById(R.id.search_add_loading);
			loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
			loadingTips = (TextView) footView.findViewById(R.id.search_add_tips);
		}

		private void showLoading(){
			loadingIcon.setVisibility(View.VISIBLE);
			loadingTips.setText(R.string.searching_add);
			loadingAnimation.start();
		}

		public void hideLoading(){
			loadingIcon.setVisibility(View.GONE);
			loadingTips.setText(R.string.add_end);
			loadingAnimation.stop();
		}
		
		public void bindListView(ListView list){
			adapter = new SearchAdapter(NewSearchActivity.this, list);
			list.setAdapter(adapter);
		}
		
		/**
		 * Grid items are cast to Search.GetHotRecommendData, so the hot-tip adapter must supply
		 * that type; a tap opens the item's sourceUrl in WebActivity.
		 */
		public void bindGridView(GridView grid){
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Search.GetHotRecommendData hotNewData = (Search.GetHotRecommendData) parent.getItemAtPosition(position);
					Intent intent = new Intent(NewSearchActivity.this,WebActivity.class);
					intent.putExtra("url", hotNewData.sourceUrl);
					startActivity(intent);
				}
			});
			grid.setOnScrollListener(new OnResultListScroll());
			grid.setAdapter(hotTipAdapter);
		}
		private class OnResultListScroll implements AbsListView.OnScrollListener{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 3 and visibleItemCount 5, the last visible index is 3 + 5
				// - 1 = 7.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1 ;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only once scrolling stops with the last visible index equal to
				// items.size(). It shows loading when the icon is hidden and loadedCount is 10;
				// otherwise it shows the end text.
				if(lastVisibleIndex == items.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(loadingIcon.getVisibility() == View.GONE 
							&& loadedCount == 10){
						showLoading();
					}else{
						hideLoading();
					}
				}
			}
		}
	}

	/**
	 * Builds the search bar: the left pan holding the edit text and cancel button becomes the
	 * content of the RightButtonView, and the right pan becomes its right button.
	 */
	private class  ProcessSearchEdit{
		private RightButtonView panButton;
		private View			leftPanView;
		private View			rightPanView;

		private boolean			firstLayout  = true;
		
		public ProcessSearchEdit(){
			panButton = (RightButtonView) findViewById(R.id.search_pan);
			initRightPan();
			initLeftPan();

			// Layout passes fire this listener repeatedly; firstLayout limits it to the first
			// pass, which opens the right side without animation and gives the edit text focus.
			ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(firstLayout){
						panButton.openRight(false);
						searchEditText.setFocusable(true);
						searchEditText.requestFocus();
						firstLayout = false;
					}
				}
			};
			panButton.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
		
		private void initLeftPan(){
			leftPanView = View.inflate(NewSearchActivity.this, R.layout.left_search_pan,null);
			searchEditText = (EditText) leftPanView.findViewById(R.id.search_text);
			searchEditText.addTextChangedListener(new SearchTextChangeListener());
			searchEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					searchEditText.requestFocus();
					panButton.openRight(false);
					// Returning false lets the EditText still handle the touch itself, so the
					// cursor and keyboard behave normally.
					return false;
				}
			});

			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					boolean flag = false;
					switch (actionId) {
					case EditorInfo.IME_ACTION_GO:
						hideSoftKeyboard();
						searchEditText.clearFocus();
						panButton.closeRight(true);
						// The trimmed text only decides emptiness; the untrimmed text is what gets
						// dispatched and logged.
						String keyword = getKeyword().trim();
						if(TextUtils.isEmpty(keyword)){
							Toast.makeText(NewSearchActivity.this, R.string.please_input_keyword, Toast.LENGTH_SHORT).show();
						}else{
							// Starting from page 0 makes the first reply replace the old rows
							// instead of appending to them.
							pageNumber=0;
							dispatchSearch(getKeyword());
							ClickAgent.clickSearchContent(NewSearchActivity.this,getKeyword());
							LogSubmitUtil.submitResPageHit("\u641c\u7d22",getKeyword());
							LogSubmitUtil.submitVideoSearchHit("",getKeyword());
							LogSubmitUtil.submitOnlineSearch(getKeyword(),1,"");
						}
						flag = true;
						break;
					case EditorInfo.IME_ACTION_NEXT:
						flag = true;
					case EditorInfo.IME_ACTION_DONE:
						hideSoftKeyboard();
						searchEditText.clearFocus();
						flag = true;
						break;
					}
					return flag;
				}
				
			});
			panButton.setContentView(leftPanView);
			cancelButton = (ImageView) leftPanView.findViewById(R.id.cancel);
			cancelButton.setVisibility(View.GONE);
			cancelButton.setOnClickListener(new DeleteButtonOnClickListener());
		}
		
		private void initRightPan(){
			rightPanView = View.inflate(NewSearchActivity.this, R.layout.right_search_pan,null);
			panButton.setRightButton(rightPanView);

			// Tapping the right pan hides the keyboard, closes the pan and returns the screen to
			// its history view.
			rightPanView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftKeyboard();
					panButton.closeRight(true);
					searchEditText.clearFocus();
					resetSearchState();
				}
			});
		}
		
		public String		getKeyword(){
			return searchEditText.getText().toString();
		}
		
		private void       clearKeyword(){
			searchEditText.setText("");
			resetSearchState();
		}
		
		/**
		 * Hides the cancel button and the no-result layout, then shows history again through
		 * resetView.
		 */
		private void	   resetSearchState(){
			cancelButton.setVisibility(View.GONE);
			noRelevantLayout.setVisibility(View.GONE);
			resetView();
		}
		
		private void	   showCancelButton(){
			cancelButton.setVisibility(View.VISIBLE);
		}
		
		private class SearchTextChangeListener implements TextWatcher {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(TextUtils.isEmpty(s)){
					resetSearchState();
				}else{
					showCancelButton();
					if(searchType==SearchType.SEARCH_FILM)
						loadSuggestions(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {}
		}
		
		private class DeleteButtonOnClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				clearKeyword();
			}
		}
	}

	/**
	 * Calls getFirstchars with the keyword and the arguments 0 and 10 off the main thread. On
	 * completion it turns the returned titles into a new SearchHistoryPickAdapter on the pull list
	 * and shows the result view. A null result leaves the screen unchanged.
	 */
	private void loadSuggestions(final String keyword){
		if(!resultsLoaded){
			AsyncTask<String, Void, ResultList<SearchFirstcharsList>> old_task = new AsyncTask<String, Void, ResultList<SearchFirstcharsList>>() {
				@Override
				protected ResultList<SearchFirstcharsList> doInBackground(String... params) {
					return oldSearch.getFirstchars(keyword,0,10);
				}
				@Override
				protected void onPostExecute(ResultList<SearchFirstcharsList> result) {
					super.onPostExecute(result);
					List<String> history = new ArrayList<String>();
					if(result != null){
						List<SearchFirstcharsList> list = result.result;
						for(int i = 0 ; i < list.size() ; i ++){
							history.add(list.get(i).title);
						}
						SearchHistoryPickAdapter adapter = new SearchHistoryPickAdapter(NewSearchActivity.this, history, null);
						mindListView.setAdapter(adapter);
						if(!resultsLoaded){
							showResultView();
						}
					}
				}
			};
			// Suggestion tasks run one at a time on the shared serial executor, so results are
			// shown in the order the requests were made.
			if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
				old_task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			else old_task.execute();
		}
	}

	@Override
	public void onTVPHttpResponse(TVPUrls url, String response, Object object) {
		if(TVPUrls.SEARCH_HOT==url){
			showHotSearch(response);
		}else if(TVPUrls.SEARCH_USER_FILMLIST==url){
			handleSearchResponse(response);
		}
	}

	/**
	 * In user mode, a pending refresh replaces the rows only when the reply is non-empty and
	 * leaves paging alone. Otherwise, a non-empty reply advances pageNumber: page 1 replaces the
	 * rows and installs the adapter, and later pages append. For example, a first reply of 15
	 * users sets page 1 and calls stopRefresh, and a following reply of 7 is appended and sets
	 * page 2. An empty first page shows the empty view. The loading view is hidden in every mode.
	 */
	private void handleSearchResponse(String response) {
		List<SearchUserBean> userList;
		List<SearchFilmlistBean> list;
		if(searchType == SearchType.SEARCH_USER){
			if(userRefreshPending){
				userRefreshPending = false;
				userList = parseUserBeans(response);
				if(userList.size()>0){
					userBeans.clear();
					userBeans.addAll(userList);
					userAdapter.notifyDataSetChanged();
				}
			}else{
				userList = parseUserBeans(response);
				int size = userList.size();
				if(size>0){
					pageNumber++;
					if(pageNumber==1){
						userBeans.clear();
						userBeans.addAll(userList);
						mindListView.setAdapter(userAdapter);
						// Fewer than 15 rows, the page size requestSearch asks for, means the
						// first page was also the last.
						if(size<15) pullListView.stopLoadMore();
						else pullListView.stopRefresh();
					}else {
						userBeans.addAll(userList);
						userAdapter.notifyDataSetChanged();
					}
					
					pullListView.setVisibility(View.VISIBLE);
				}else {
					if(pageNumber==0) showEmptyView();
					else pullListView.stopLoadMore();
				}
				pullListView.completeLoadMore();
				pullListView.autoRefresh();
			}
		}else if(searchType == SearchType.SEARCH_LIST){
			list = parseFilmlistBeans(response);
			int size = list.size();
			if(size>0){
				pageNumber++;
				if(pageNumber==1){
					filmlistBeans.clear();
					filmlistBeans.addAll(list);
					mindListView.setAdapter(filmlistAdapter);
					if(size<15) pullListView.stopLoadMore();
					else pullListView.stopRefresh();
				}else {
					filmlistBeans.addAll(list);
					filmlistAdapter.notifyDataSetChanged();
				}
				pullListView.setVisibility(View.VISIBLE);
			}else {
				if(pageNumber==0) showEmptyView();
				else pullListView.stopLoadMore();
			}
			pullListView.completeLoadMore();
			pullListView.autoRefresh();
		}
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Reads data.yingdanList. A null response or any parse failure yields an empty list, which
	 * handleSearchResponse treats as no results.
	 */
	private List<SearchFilmlistBean> parseFilmlistBeans(String response) {
		List<SearchFilmlistBean> list = new ArrayList<SearchFilmlistBean>();
		if(response!=null){
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONObject("data").getJSONArray("yingdanList");
				list = JSON.parseArray(array.toString(), SearchFilmlistBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Same pattern as parseFilmlistBeans but reads data.users; failures likewise give an empty
	 * list.
	 */
	private List<SearchUserBean> parseUserBeans(String response){
		List<SearchUserBean> list = new ArrayList<SearchUserBean>();
		if(response!=null){
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONObject("data").getJSONArray("users");
				list = JSON.parseArray(array.toString(), SearchUserBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Parses the hot-search reply and keeps at most the first six entries. Tags are built only
	 * while hotContent has no children, so a repeated reply adds nothing. A parse failure, or a
	 * reply with missing fields, is caught and printed, and no tags are added.
	 */
	private void showHotSearch(String response) {
		Search.GetHotSearch data = null;
		try {
			data = com.alibaba.fastjson.JSONObject.parseObject(response, Search.GetHotSearch.class);
			final List<Search.GetHotSearchData> list = data.data;
			if(list == null || list.isEmpty())
				return;
			int size = list.size();
			
			if(size > 6)
				size = 6;
			final List<Search.GetHotSearchData> subList = list.subList(0, size);
			
			if(hotContent.getChildCount() <= 0){
				TextView tv = null;
				
				for(int i = 0; i < subList.size(); i ++){
					DebugLog.log(subList.get(i).videoName);
					tv = new TextView(this);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setText(subList.get(i).videoName);
					tv.setTextColor(Color.WHITE);
					// Each tag takes the color at colorIndex, wrapped by
					// CommonUtil.createPressedColorDrawable with the value 150.
					tv.setBackgroundDrawable(CommonUtil.createPressedColorDrawable(getResources().getColor(hotColors[colorIndex]), 150));
					tv.setClickable(true);
					tv.setOnClickListener(new HotTextOnclickListener(this));
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					int p = (int) getResources().getDimension(R.dimen.dp_10);
					tv.setPadding(p, p, p, p);
					// After index 5 the increment gives 6, and 6 % 6 is 0, so the seventh color
					// wraps back to the first. The index is kept across calls.
					colorIndex ++;
					if(colorIndex % hotColors.length == 0)
						colorIndex = 0;
					hotContent.addView(tv, lp);
				}
				
				Animation hotAnim = AnimationUtils.loadAnimation(this, R.anim.hot_search_list_anim);
				// A delay of 0.1 starts each child's animation a tenth of the animation's duration
				// after the previous one.
				LayoutAnimationController lac = new LayoutAnimationController(hotAnim, 0.1f);
				lac.setOrder(3);
				hotContent.setLayoutAnimation(lac);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTVPHttpError(TVPUrls url, String response, String msg) {
		// Errors on the hot-search request are ignored. A failed refresh keeps the rows already
		// shown. Any other failed result search ends loading and shows the empty view.
		if(TVPUrls.SEARCH_HOT!=url && TVPUrls.SEARCH_USER_FILMLIST==url){
			if(userRefreshPending){
				userRefreshPending = false;
				return;
			}
			pullListView.completeLoadMore();
			pullListView.autoRefresh();
			loadingView.setVisibility(View.GONE);
			showEmptyView();
		}
	}
	
	/**
	 * Film mode records history inside openResultPage. List and user modes show the loading view,
	 * request with type yingdan or user, and record the keyword here.
	 */
	private void dispatchSearch(String keyword){
		switch (searchType) {
		case SEARCH_FILM:
			openResultPage(keyword);
			break;
		case SEARCH_LIST:
			loadingView.setVisibility(View.VISIBLE);
			requestSearch(keyword, "yingdan");
			historyHandle.addHistory(keyword);
			break;
		case SEARCH_USER:
			loadingView.setVisibility(View.VISIBLE);
			requestSearch(keyword, "user");
			historyHandle.addHistory(keyword);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Public entry that restarts paging and shows the loading view. Unlike dispatchSearch, it
	 * records no history.
	 */
	public void startSearch(String keyword,String type){
		pageNumber=0;
		loadingView.setVisibility(View.VISIBLE);
		requestSearch(keyword, type);
	}
	
	/**
	 * Stores the keyword for onLoadMore and the refresh receiver, then asks for page pageNumber
	 * with 15 rows; pageNumber counts the pages already received, so it is the index of the next
	 * page.
	 */
	public void requestSearch(String keyword,String type){
		showResultView();
		this.keyword = keyword;
		TVPHttpParams params = new TVPHttpParams(
				new BasicNameValuePair("keyword", keyword),
				new BasicNameValuePair("userId", ""+userDomain.user_id),
				new BasicNameValuePair("type", type),
				new BasicNameValuePair("pageNumber",""+pageNumber),
				new BasicNameValuePair("pageSize","15"));
		http.sendWithParams(TVPUrls.SEARCH_USER_FILMLIST, params);
	}
	
	//搜索展示view
	private void showEmptyView(){
		scrollView.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		pullListView.setVisibility(View.GONE);
		noRelevantLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the history and no-result areas and shows the pull list that holds suggestions or
	 * paged results.
	 */
	private void showResultView(){
		scrollView.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		noRelevantLayout.setVisibility(View.GONE);
		pullListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Refreshes the history each time before showing the scroll area and hiding both result
	 * containers.
	 */
	private void resetView(){
		historyHandle.refreshHistory();
		scrollView.setVisibility(View.VISIBLE);	
		searchLayout.setVisibility(View.GONE);
		pullListView.setVisibility(View.GONE);
	}
	public void openResultPage(String keyword){
		// When SearchFilter.openSearchInput returns true, no web page is opened. History is
		// recorded in both cases.
		if(SearchFilter.openSearchInput(NewSearchActivity.this, keyword));
		else{
			// Stores the raw keyword, not the URL built from it, for the no-result button to
			// reuse.
			pendingUrl = keyword;
			Intent intent = new Intent(NewSearchActivity.this,WebActivity.class);
			intent.putExtra("url", WebUtils.toSokuSearchOrUrl(keyword));
			startActivity(intent);
		}
		historyHandle.addHistory(keyword);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			horizontalSwipe = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			final int diff_x = x - downX;
			final int diff_y = y - downY;
			if (Math.abs(diff_y) > touchSlop)
				horizontalSwipe = false;
			if (horizontalSwipe && diff_x > touchSlop) {
				finish();
				overridePendingTransition(R.anim.activty_left_in,R.anim.activity_right_out);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			break;
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}
	
	public SearchType  getSearchType(){
		return  searchType;
	}
	
	public enum SearchType{
		SEARCH_FILM,SEARCH_LIST,SEARCH_USER
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if(searchType==SearchType.SEARCH_LIST){
			requestSearch(keyword, "yingdan");
		}else if(searchType==SearchType.SEARCH_USER){
			requestSearch(keyword, "user");
		}
	}
}
