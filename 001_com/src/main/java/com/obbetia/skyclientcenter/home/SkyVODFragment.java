/*
 * Shows a paged grid of videos for one category, narrowed by subcategory, area and year, fetched
 * from a remote list service. requestData starts a GetDataTask that builds its query from the
 * fragment's filter fields and nCurPage. On completion the task replaces or extends the shared
 * data list, then handleFinishRequest redraws the adapter and the empty-result image. Pulling from
 * the grid's end moves to the next page, and a failed load moves the page back. setSearchParams
 * only stores filters and resets the page, so a later requestData is what fetches with them.
 */
package com.obbetia.skyclientcenter.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.BaseHttp;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.bean.SkyVodDataBean;
import com.obbetia.skyclientcenter.home.bean.SkyVodListBean;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SkyVODFragment extends Fragment {

	/**
	 * Sent as pageSize with every request.
	 */
	private static final int VIDEO_COUNT_OF_PAGE = 30;//一页中的视频个数

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gvList;// 搜索结果显示列表
	private View mView;
	private Context mContext;
	private View mLoadingView;
	private SkyVideoAdapter mAdapter;

	private ImageView ivNoSearchResult;

	/**
	 * When this message arrives, the handler shows a "loading finished" toast and clears
	 * isLoading.
	 */
	private static final int MESSAGE_NO_DATA = 1;
	private int categoryId = 0;
	/**
	 * Means "all": any filter equal to it is stored as an empty string, so the request sends an
	 * empty filter.
	 */
	private static final String DEFAULT_VALUE = "全部";
	private List<SkyVodDataBean> data = new ArrayList<SkyVodDataBean>();
	/**
	 * 1-based. A result for page 1 replaces the list, while any higher page appends to it.
	 */
	private int nCurPage = 1;// 当前的页数
	private SKYDeviceController mDeviceController;
	private String categoryName = "";

	/**
	 * 搜索条件
	 */
	private String subCategory = "";// 分类
	private String area = "";// 地区
	private String year = "";// 年代

	/**
	 * Set by requestData and cleared by onPostExecute. While it is true, onResume starts no second
	 * request and the empty-result image stays hidden.
	 */
	private boolean isLoading = false;// 加载数据标志，不能频繁加载
	/**
	 * Set by setSearchParams and cleared by clearSearchParams. clearSearchDataAndRequest does
	 * nothing unless it is set.
	 */
	private boolean hasSearchingData = false;

	/**
	 * 底部分类过来
	 */
	public static SkyVODFragment getInstance(String name, String subCategory) {
		// The "name" and "subCategory" keys are read back by initViewData when the view is
		// created.
		SkyVODFragment f = new SkyVODFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("subCategory", subCategory);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NO_DATA:
				Toast.makeText(mContext, "资源加载完毕", Toast.LENGTH_SHORT).show();
				isLoading = false;
				break;
			default:
				break;
			}
		}
	};

	private void initViewData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			categoryName = bundle.getString("name");
			String value = bundle.getString("subCategory");
			// The subCategory argument must be present and non-null, or equals throws.
			if (value.equals(DEFAULT_VALUE)) {
				value = "";
			}
			subCategory = value;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is built, so nothing is inflated or requested here.
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.fragment_voole_vod_ptr, container, false);
		mContext = mView.getContext();
		mDeviceController = SKYDeviceController.sharedDevicesController();
		mAdapter = new SkyVideoAdapter();
		initViewData();
		initView();

		// Loads page 1 on first creation unless filters were already set. In that case onResume
		// sees the empty list and issues the request.
		if (data.size() <= 0 && !hasSearchingData) {
			requestData();
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first creation onCreateView has already set isLoading, so this check keeps the two
		// calls from fetching the same page twice.
		if (!isLoading && data.size() <= 0) {
			requestData();
		}
		refreshNoSearchResultPic();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops the loaded items. A recreated view therefore starts again from an empty list.
		data.clear();
		mLoadingView.setVisibility(View.INVISIBLE);
		super.onDestroy();
	}

	/**
	 * The image shows only for an empty list with no request running. Pulling is then disabled;
	 * otherwise pull-from-end stays enabled for paging.
	 */
	private void refreshNoSearchResultPic() {
		if (ivNoSearchResult != null) {
			if (data.size() == 0 && !isLoading) {
				ivNoSearchResult.setVisibility(View.VISIBLE);
				mPullRefreshGridView.setMode(Mode.DISABLED);
			} else {
				ivNoSearchResult.setVisibility(View.GONE);
				mPullRefreshGridView.setMode(Mode.PULL_FROM_END);
			}
		}
	}

	/**
	 * Stores the values only; it neither resets the page nor requests data.
	 */
	public void setCalegoryName(String name, String subCategory) {
		this.categoryName = name;
		this.subCategory = (subCategory.equals(DEFAULT_VALUE)) ? "" : subCategory;
	}

	/**
	 * 设置要筛选的类别
	 * 
	 * @param subCategory
	 *            类型
	 * @param area
	 *            地区
	 * @param year
	 *            年代
	 */
	public void setSearchParams(String subCategory, String area, String year) {
		// Restarts paging so the next result replaces the current list. All three arguments must
		// be non-null.
		nCurPage = 1;
		hasSearchingData = true;
		this.subCategory = subCategory.equals(DEFAULT_VALUE) ? "" : subCategory;
		this.area = area.equals(DEFAULT_VALUE) ? "" : area;
		this.year = year.equals(DEFAULT_VALUE) ? "" : year;
	}

	/**
	 * Leaves subCategory as it is and resets only area and year.
	 */
	private void clearSearchParams() {
		hasSearchingData = false;
		area = "";
		year = "";
	}

	public void requestData() {
		// The full-screen spinner shows only for page 1; later pages use the pull footer instead.
		if (nCurPage == 1) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		isLoading = true;
		// isLoading is already true here, so this hides the empty image and sets pull-from-end
		// mode.
		refreshNoSearchResultPic();
		// Each call gets its own new cached thread pool, so requests run in parallel rather than
		// on AsyncTask's default serial executor.
		if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataTask().executeOnExecutor(
					Executors.newCachedThreadPool(), new Integer[0]);
		} else {
			new GetDataTask().execute(new Integer[0]);
		}
	}

	///////////////////////////////
	// callback of request data //
	///////////////////////////////
	private void handleFinishRequest() {
		refreshNoSearchResultPic();
		mAdapter.notifyDataSetChanged();
	}

	public boolean hasSearchData() {
		return hasSearchingData;
	}

	/**
	 * Acts only when filters are active: it drops area and year, empties the list, returns to page
	 * 1 and fetches.
	 */
	public void clearSearchDataAndRequest() {
		if (hasSearchingData) {
			clearSearchParams();
			clearData();
			requestData();
		}
	}

	/**
	 * Does not notify the adapter; the grid updates at the next handleFinishRequest.
	 */
	public void clearData() {
		data.clear();
		nCurPage = 1;
	}

	///////////////////////////////
	// private member functions //
	///////////////////////////////

	private void initView() {
		ivNoSearchResult = (ImageView) mView
				.findViewById(R.id.ivNoSearchResult);
		mLoadingView = mView.findViewById(R.id.layoutLoading);
		mPullRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.gvList);
		// (false, true) selects the footer layout only. The empty labels leave just the animated
		// drawable visible.
		ILoadingLayout endingLabel = mPullRefreshGridView
				.getLoadingLayoutProxy(false, true);
		endingLabel.setLoadingDrawable(getResources()
				.getDrawable(R.anim.loading_3));
		endingLabel.setReleaseLabel("");
		endingLabel.setPullLabel("");

		gvList = mPullRefreshGridView.getRefreshableView();
		gvList.setAdapter(mAdapter);
		// Launches the detail screen for the tapped cell. Poster taps are consumed by the
		// adapter's touch listener, which opens the same screen.
		gvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				SkyVodDataBean objInfo = (SkyVodDataBean) parent
						.getItemAtPosition(pos);
				SkyVODDetailActivity.lauchActivity(getActivity(), objInfo.getVideoId(), objInfo.getVideoName());
			}
		});
		mPullRefreshGridView
				.setOnPullEventListener(new OnPullEventListener<GridView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<GridView> refreshView,
							State state, Mode direction) {
						// Starts the refresh as soon as the pull threshold is crossed, without
						// waiting for release.
						if (state == State.PULL_TO_REFRESH) {
							mPullRefreshGridView.setRefreshing();
						}
					}
				});
		mPullRefreshGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {
					// Never triggered here, since the mode is only ever PULL_FROM_END or DISABLED.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Advances before fetching. onPostExecute undoes this if the load fails.
						nCurPage++;
						requestData();
					}
				});
	}

	private class GetDataTask extends AsyncTask<Integer, Void, String> {
		private String url = "http://video.service.example/c/getVideoListByFilterId";

		@Override
		protected String doInBackground(Integer... params) {
			Map<String, String> param = new HashMap<String, String>();
			// Filter values are URL-encoded as UTF-8 before they go into the query map.
			try {
				param.put("categoryName",
						URLEncoder.encode(SkyVODFragment.this.categoryName,
								"utf-8"));
				param.put("subCategory",
						URLEncoder.encode(SkyVODFragment.this.subCategory,
								"utf-8"));
				param.put("area",
						URLEncoder.encode(SkyVODFragment.this.area, "utf-8"));
				param.put("year",
						URLEncoder.encode(SkyVODFragment.this.year, "utf-8"));
				param.put("pageNum", "" + nCurPage);
				param.put("pageSize", "" + VIDEO_COUNT_OF_PAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The raw response text is passed to onPostExecute on the UI thread.
			return BaseHttp.get(url, param);
		}

		@Override
		protected void onPostExecute(String result) {
			// Becomes true only when the response parses and its result code is 1. A parse error
			// or missing response lands in the catch.
			boolean loaded = false;
			try {
				SkyVodListBean dataList = JSON.parseObject(result,
						SkyVodListBean.class);
				int code = dataList.getResult();
				if (code == 1) {
					// Page 1 discards old items, so a new search or reload never mixes with
					// earlier results.
					if (nCurPage == 1) {
						data.clear();
					}
					data.addAll(dataList.getData());
					loaded = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: a pull moves to page 3 and the load fails, so nCurPage returns to 2 and the
			// next pull asks for 3 again. Page 1 never drops lower.
			if (!loaded && nCurPage > 1) {
				nCurPage--;
			}
			// Ends the footer animation so the user can pull again.
			mPullRefreshGridView.onRefreshComplete();
			isLoading = false;
			mLoadingView.setVisibility(View.INVISIBLE);
			handleFinishRequest();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class SkyVideoAdapter extends BaseAdapter {
		private ImageLoader imageLoader;// 异步加载视频图片
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public SkyVideoAdapter() {
			InitConfig();
		}

		private void InitConfig() {
			imageLoader = ImageLoader.getInstance();
			// The same drawable serves while loading, for an empty URI and on failure. RGB_565
			// uses 2 bytes per pixel, half of ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.home_pic)// 加载图片时的图片
					.showImageForEmptyUri(R.drawable.home_pic)// 没有图片资源时的图片
					.showImageOnFail(R.drawable.home_pic)// 加载失败时的图片
					.cacheInMemory(true)// 是否打开缓存
					.cacheInMemory(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SkyVodDataBean getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated without a parent, so the grid supplies the layout parameters.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_voole_vod_video, null);
			}

			// The holder is cached in the view's tag, so recycled cells skip the findViewById
			// lookups.
			ItemHold itemHold = (ItemHold) convertView.getTag();
			if (itemHold == null) {
				itemHold = new ItemHold();
				itemHold.ivVideoPic = (ImageView) convertView
						.findViewById(R.id.ivVideoPic);
				itemHold.ivFreeTag = (ImageView) convertView
						.findViewById(R.id.ivFreeTag);
				itemHold.tvVideoName = (TextView) convertView
						.findViewById(R.id.tvVideoName);
				convertView.setTag(itemHold);
			}

			SkyVodDataBean itemInfo = data.get(position);
			itemHold.tvVideoName.setText(itemInfo.getVideoName());

			// 横版海报显示有的太宽，高度有的太矮
			LayoutParams layoutParams = itemHold.ivVideoPic.getLayoutParams();
			// Splits the grid width into three columns and gives each a 3:4 portrait height.
			// Example: width 720 gives 720/3=240, then 240*4/3=320. Before layout the width is 0,
			// so the height is 0.
			layoutParams.height = gvList.getWidth() / 3 * 4 / 3;
			itemHold.ivVideoPic.setLayoutParams(layoutParams);

			// Re-tagged on every bind, so the touch listener finds the item for this cell even
			// after recycling.
			itemHold.ivVideoPic.setTag(position);
			itemHold.ivVideoPic.setOnTouchListener(mOnTouchListener);

			if (itemInfo.isIsfree()) {
				itemHold.ivFreeTag.setVisibility(View.VISIBLE);
			} else {
				itemHold.ivFreeTag.setVisibility(View.INVISIBLE);
			}

			imageLoader.displayImage(itemInfo.getPosterUrl(),
					itemHold.ivVideoPic, options, animateFirstListener);
			return convertView;
		}

		private OnTouchListener mOnTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// Reads the position stored by getView.
				final int pos = (Integer) v.getTag();
				// Dims the poster while pressed. Returning true keeps the rest of the gesture
				// coming to this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						v.setAlpha((float) 0.4);
					}
					// consume the press so the release is delivered here
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {//离开
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						v.setAlpha((float) 1);
					}
					SkyVodDataBean itemInfo = getItem(pos);
					SkyVODDetailActivity.lauchActivity((Activity)mContext, itemInfo.getVideoId(), itemInfo.getVideoName());
					LogSubmitUtil.submitCategoryPageHit(categoryName, subCategory,itemInfo.getVideoId() + "",
							itemInfo.getVideoName(), itemInfo.getPosterUrl());
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						v.setAlpha((float) 1);
					}
				}
				// Events other than the press are not consumed.
				return false;
			}
		};

		/**
		 * Caches the three child views of one cell.
		 */
		public class ItemHold {
			public ImageView ivVideoPic;
			public ImageView ivFreeTag;
			public TextView tvVideoName;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every adapter for the life of the process. It grows by one
		 * entry per distinct URI, and nothing here clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Only a URI's first appearance fades in, over 500 ms; later binds of it show
					// at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Redraws the grid from the current list without fetching.
	 */
	public void refreshAdapter() {
		mAdapter.notifyDataSetChanged();
	}
}
