/*
 * A Fragment that shows a grid of video albums under two tabs, one fetched with orderType "date"
 * (new) and one with "hot", above a header with a rotating notice line. On view creation it
 * renders JSON cached in SharedPreferences, then requests page 0 of both lists and the notices.
 * Every response arrives in onTVPHttpResponse, which routes by URL to a parse method. Both lists
 * are kept at all times; the adapter shows whichever one currentTab selects, and a parse refreshes
 * the adapter only for the shown list. A background thread posts to noticeHandler every 5 seconds
 * to advance the notice, and onDestroyView stops it.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.adv.NormalWebActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.UpMarqueeTextView;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.home.bean.NoticeBean;
import com.obbetia.skyclientcenter.home.bean.UserVideoAlbumBean;
import com.obbetia.skyclientcenter.home.view.FoundHeadView;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.SkyPullGridview;
import com.obbetia.torberel.view.TextButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页-->首页中发现页面
 */
public class FoundFragment extends Fragment implements IClickTab,TVPHttpResponseHandler{
	private Context context;
	private SkyPullGridview pullGridView;
	private View rootView;
	private GridView gridView;
	private TVPHttp http;
	private TextButton newButton;
	private TextButton hotButton;
	private SkyUserDomain userDomain;

	// 数据
	private List<UserVideoAlbumBean> hotList = new ArrayList<UserVideoAlbumBean>();
	private List<UserVideoAlbumBean> newList = new ArrayList<UserVideoAlbumBean>();
	private SharedPreferences preferences;
	private FoundVideoListAdapter videoAdapter;
	/**
	 * 0 selects the new tab and 1 the hot tab; onLoadMore and both parsers branch on it.
	 */
	private int currentTab = 0;
	/**
	 * Last page number appended for each tab. A page-0 request resets it, and only a non-empty
	 * appended page increments it. For example, after pages 0 and 1 of the new list, newPage is 1
	 * and load more asks for page 2.
	 */
	private int newPage = 0;
	private int hotPage = 0;
	private RelativeLayout hornLayout;
	private UpMarqueeTextView noticeView;
	//滚动的公告
	private List<NoticeBean> notices = new ArrayList<NoticeBean>();
	/**
	 * Index of the next notice to show. After notice k is shown it holds (k+1) modulo the list
	 * size. With 3 notices, showing notice 2 wraps it back to 0.
	 */
	private int noticeIndex = 0;
	private Thread noticeThread;

	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int size = notices.size();
			if(size > 0) {
				// Guards against an index past the end of the list before it is read.
				if(noticeIndex >= size) {
					noticeIndex = 0;
				}
				noticeView.reset();
				// Line breaks are stripped so the marquee gets a single line of text.
				String s = notices.get(noticeIndex).getContent().replaceAll("\r|\n","").trim();
				noticeIndex++;
				if(noticeIndex >= size) {
					noticeIndex = 0;
				}
				noticeView.showText(s);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is built, and the fields set by initViews stay null.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_home_foundnew, container,false);
		context = rootView.getContext();
		// The fragment itself receives both the responses and the errors.
		http = TVPHttp.create(this);
		userDomain = SkyUserDomain.getInstance(context);
		preferences = DSPAplication.getPreferences();
		initViews();
		initPullListener();
		// Cache is shown before any network reply, and requestNotices needs the header views built
		// by initViews.
		loadCache();
		requestNotices();
		return rootView;
	}

	private void loadCache() {
		String hotCach = preferences.getString("DATA_FOUND_HOT","");
		String newCach = preferences.getString("DATA_FOUND_NEW","");
		// Passing true makes the parser clear the list first, so cached data replaces rather than
		// appends. It also writes the same string back to the preferences. A missing or malformed
		// cache ends in the caught JSONException.
		parseHot(hotCach, true);
		parseNew(newCach, true);
		// Page-0 requests flagged true, so their replies replace the cached lists and update the
		// cache.
		requestHot(0, true);
		requestNew(0, true);
	}

	private void requestNotices() {
		http.send(TVPUrls.FOUND_NOTICED);
	}

	private void initViews() {
		// The inflated layout's root is the pull grid itself.
		pullGridView = (SkyPullGridview)rootView;
		gridView = pullGridView.getGridView();
		FoundHeadView foundHeadView = new FoundHeadView(getActivity());
		// Two header views are added in order: FoundHeadView first, then the tab and notice
		// header.
		pullGridView.addHeaderView(foundHeadView);
		View headview = LayoutInflater.from(context).inflate(
				R.layout.view_found_gridhead, null);
		newButton = (TextButton) headview.findViewById(R.id.btnNew);
		hotButton = (TextButton) headview.findViewById(R.id.btnHot);
		hornLayout = (RelativeLayout) headview.findViewById(R.id.rl_horn);
		ViewUtil.addAlphaEffect(hornLayout,0.4f);
		// The horn shares tabClickListener and is handled by its rl_horn case.
		hornLayout.setOnClickListener(tabClickListener);
		noticeView = (UpMarqueeTextView)headview.findViewById(R.id.tv_notices);

		hotButton.setSelected(false);
		// The new tab starts selected to match currentTab 0 and the adapter's initial newList.
		newButton.setSelected(true);
		newButton.setOnClickListener(tabClickListener);
		hotButton.setOnClickListener(tabClickListener);
		pullGridView.addHeaderView(headview);
		videoAdapter = new FoundVideoListAdapter(context);
		videoAdapter.setAlbums(newList);
		gridView.setAdapter(videoAdapter);
		gridView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			if (position < videoAdapter.getCount()) {
				VideoListDetailActivity.startFromFragment(context, FoundFragment.this, videoAdapter.getAlbum(position).getId());
			}
		}
	};

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			////////////////////////////////////////影单/影集
			case R.id.btnNew:
				newButton.setSelected(true);
				hotButton.setSelected(false);
				// The adapter switches to the other list at once and shows its current contents.
				// The page-0 request then clears and refills that list when its reply arrives.
				videoAdapter.setAlbums(newList);
				videoAdapter.notifyDataSetChanged();
				currentTab = 0;
				requestNew(0, true);
				break;
			case R.id.btnHot:
				hotButton.setSelected(true);
				newButton.setSelected(false);
				videoAdapter.setAlbums(hotList);
				videoAdapter.notifyDataSetChanged();
				currentTab = 1;
				requestHot(0, true);
				break;
			case R.id.rl_horn:
				// 公告还未加载时没有可打开的内容
				if(notices.isEmpty()) {
					break;
				}
				String url ;
				String title;
				// noticeIndex points one past the notice on screen, so the shown notice is at
				// noticeIndex-1. When noticeIndex has wrapped to 0, the shown one is the last
				// notice.
				if(noticeIndex != 0) {
					url = notices.get(noticeIndex -1).getUrl();
					title = notices.get(noticeIndex -1).getContent();
				} else {
					url = notices.get(notices.size() - 1).getUrl();
					title = notices.get(notices.size() - 1).getContent();
				}
				NormalWebActivity.start(context,url,title);
				break;
			default:
				break;
			}
		}
	};


	private void initPullListener() {
		pullGridView.setPullListener(new SkyPullGridview.SkyPullListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 0 of both tabs. Load more fetches only the next
				// page of the current tab.
				requestHot(0, true);
				requestNew(0, true);
			}

			@Override
			public void onLoadMore() {
				if (currentTab == 1) {
					requestHot(hotPage + 1, false);
				} else if (currentTab == 0) {
					requestNew(newPage + 1, false);
				}
			}
		});
	}

	private void requestHot(int page, boolean isSaveCach) {
		// A first-page request resets the page counter before the reply arrives.
		if (page == 0) {
			hotPage = 0;
			pullGridView.stopLoadMore();
		}
		TVPHttpParams params = new TVPHttpParams();
		// The same user id is sent as both the login user and the other user.
		params.addPair("loginUserId", userDomain.user_id);
		params.addPair("otherUserId", userDomain.user_id);
		params.addPair("pageNumber", page);
		// Page size 30 matches the size < 30 end-of-data check in the parsers.
		params.addPair("pageSize", 30);
		params.addPair("type", 3);
		params.addPair("orderType", "hot");
		http.send(TVPUrls.VIDEOLIST_GET_HOT, params, isSaveCach);
	}

	private void requestNew(int page, boolean isSaveCach) {
		if (page == 0) {
			newPage = 0;
			pullGridView.stopLoadMore();
		}
		TVPHttpParams params = new TVPHttpParams();
		params.addPair("loginUserId", userDomain.user_id);
		params.addPair("otherUserId", userDomain.user_id);
		params.addPair("pageNumber", page);
		params.addPair("pageSize", 30);
		params.addPair("type", 3);
		params.addPair("orderType", "date");
		http.send(TVPUrls.VIDEOLIST_GET_NEW, params, isSaveCach);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Stopping first means no more notice messages reach the handler once the view is gone.
		stopNoticeTimer();
		super.onDestroyView();
	}

	@Override
	public void scrollToTop() {
		if (gridView != null) {
			gridView.setSelection(0);
		}
	}

	@Override
	public void refreshIfAtTop() {
		if (pullGridView != null && gridView.getFirstVisiblePosition() == 0) {
			pullGridView.refreshComplete();
		}
	}

	@Override
	public void onTVPHttpResponse(TVPUrls url, String result, Object tag) {
		pullGridView.autoRefresh();
		if (TVPUrls.VIDEOLIST_GET_HOT.equals(url)) {
			// The tag is cast to Boolean and used as the parser's isSaveCach flag. Notices ignore
			// the tag.
			parseHot(result, (Boolean) tag);
		} else if (TVPUrls.VIDEOLIST_GET_NEW.equals(url)) {
			parseNew(result, (Boolean) tag);
		} else if(TVPUrls.FOUND_NOTICED.equals(url)) {
			parseNotices(result);
		}
	}

	private void parseNotices(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			JSONArray array = dataObject.getJSONArray("notices");
			// Replaces the whole notice list. Showing the first notice and setting noticeIndex to
			// 1 keeps the handler's rotation in step.
			notices = JSON.parseArray(array.toString(),
					NoticeBean.class);
			if (notices.size() > 0) {
				noticeIndex = 0;
				noticeView.reset();
				String s = notices.get(noticeIndex).getContent().replaceAll("\r|\n","").trim();
				noticeView.showText(s);
				noticeIndex ++;
				// Restarts the timer, so a repeated notice reply does not leave two threads
				// posting.
				startNoticeTimer();
			} else {
				// With no notices the horn row is hidden. onTVPHttpError also hides it when the
				// notice request fails.
				hornLayout.setVisibility(View.GONE);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The background thread only posts messages. The view changes run in noticeHandler on the
	 * thread that created it. Each call stops the previous thread before starting another.
	 */
	private void startNoticeTimer(){
		stopNoticeTimer();
		noticeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						// Sleeps before posting, so the first rotation comes 5 seconds after
						// parseNotices shows the first notice.
						Thread.sleep(5000);
						noticeHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						// An interrupt during sleep ends the thread. An interrupt between sleeps
						// is caught by the loop condition.
						return;
					}
				}
			}
		});
		noticeThread.start();
	}

	private void stopNoticeTimer() {
		if (noticeThread != null) {
			noticeThread.interrupt();
			noticeThread = null;
		}
		// Also drops messages already queued, so no late rotation runs after stopping.
		noticeHandler.removeMessages(0);
	}

	private void parseHot(String result,boolean isSaveCach) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			int totalCount = dataObject.getInt("totalCount");
			JSONArray array = dataObject.getJSONArray("yingdanList");
			int size = array.length();
			// A first-page reply clears the list and stores the raw JSON. A load-more reply counts
			// the page and checks whether the end was reached.
			if (isSaveCach) {
				hotList.clear();
				preferences.edit().putString("DATA_FOUND_HOT",result).commit();
			} else {
				if (size > 0) {
					hotPage ++;
				}
				// Checks the list size before this page is appended. For example, with totalCount
				// 45, page 0 holds 30 items, and a load-more reply of 15 items is under 30, so
				// stopRefresh runs.
				if (size < 30|| hotList.size() >= totalCount) {
					pullGridView.stopRefresh();
				}
			}
			// Each array element maps to one album bean. A missing field throws and is handled by
			// the catch below.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				UserVideoAlbumBean bean = new UserVideoAlbumBean();
				bean.setTitle(obj.getString("title"));
				bean.setPicUrl(obj.getString("postMinUrl"));
				bean.setId(obj.getInt("yingdan_id")); // 影单ID
				bean.setCountLike(obj.getInt("likeCount")); // 点赞量
				bean.setCountComment(obj.getInt("commentCount")); // 评论数量
				hotList.add(bean);
			}
			// Only the visible tab's list is pushed to the adapter. The other list waits until its
			// tab is clicked.
			if (1 == currentTab) {
				videoAdapter.setAlbums(hotList);
				videoAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pullGridView.autoRefresh();
			pullGridView.stopRefresh();
		}
		// Runs after both success and parse failure, so the pull view is reset either way.
		pullGridView.autoRefresh();
		pullGridView.resetFooter();

	}

	/**
	 * Same steps as parseHot, applied to newList, newPage, the DATA_FOUND_NEW key and currentTab
	 * 0.
	 */
	private void parseNew(String result,boolean isSaveCach) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			int totalCount = dataObject.getInt("totalCount");
			JSONArray array = dataObject.getJSONArray("yingdanList");
			int size = array.length();
			if (isSaveCach) {
				newList.clear();
				preferences.edit().putString("DATA_FOUND_NEW",result).commit();
			} else {
				if(size > 0){
					newPage ++;
				}
				if (size < 30|| newList.size() >= totalCount) {
					pullGridView.stopRefresh();
				}
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				UserVideoAlbumBean bean = new UserVideoAlbumBean();
				bean.setTitle(obj.getString("title"));
				bean.setPicUrl(obj.getString("postMinUrl"));
				bean.setId(obj.getInt("yingdan_id")); // 影单ID
				bean.setCountLike(obj.getInt("likeCount")); // 点赞量
				bean.setCountComment(obj.getInt("commentCount")); // 评论数量
				newList.add(bean);
			}
			if (0 == currentTab) {
				videoAdapter.setAlbums(newList);
				videoAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pullGridView.autoRefresh();
			pullGridView.stopRefresh();
		}
		pullGridView.autoRefresh();
		pullGridView.resetFooter();


	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onTVPHttpError(TVPUrls url, String message, String error) {
		// Any failed request resets the pull view's refresh and footer state.
		pullGridView.stopRefresh();
		pullGridView.resetFooter();
		pullGridView.autoRefresh();
		if(TVPUrls.FOUND_NOTICED.equals(url)) {
			hornLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
