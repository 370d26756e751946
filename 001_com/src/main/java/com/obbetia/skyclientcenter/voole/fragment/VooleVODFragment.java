/*
 * Pages through a VOD catalogue in a pull-to-refresh grid, 30 items per request, for a subcategory
 * or a search query, and opens VooleMediaDetailActivity for a tapped item. loadMedia runs the HTTP
 * call on a new thread and posts the result to handler. On the UI thread, the handler replaces the
 * list for page 0 or appends for later pages, then clears the loading flag and redraws. Pulling up
 * from the grid's end raises pageIndex and loads the next page. startSearch and reloadIfSearching
 * only change query and paging fields. Each request carries the device IP and an MD5 value read
 * from MonitorCache.
 */
package com.obbetia.skyclientcenter.voole.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.MediaPalyHttp;
import com.obbetia.skyclientcenter.base.http.bean.ListMediaPalyBean;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VooleVODFragment extends Fragment {

	private View rootView;
	private GridView gridView;
	private ImageView emptyView;
	private View loadingView;
	private PullToRefreshGridView pullToRefreshGrid;

	private LiveVideoAdapter adapter;

	private Context context;
	private SKYDeviceController deviceController;
	/**
	 * Used only for logging clicks; subCategoryId is the one sent in requests. setCategory should
	 * run before onCreateView, which may start the first load.
	 */
	private String categoryId = "";
	private String subCategoryId="";
	private List<MediaPalyBean> mediaList = new ArrayList<MediaPalyBean>();
	/**
	 * Zero-based page sent with each request; page 0 also tells the handler to replace the list
	 * instead of appending.
	 */
	private int pageIndex = 0;
	private String genre = "";
	private String region = "";
	private String keyword = "";
	private String year = "";
	private String sortOrder = "";
	/**
	 * True from loadMedia until the handler takes a what-0 message. It stops onResume from
	 * starting a second request and keeps the empty image hidden meanwhile.
	 */
	private boolean loading = false;
	/**
	 * While true, onCreateView skips the default category load.
	 */
	private boolean searching = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_voole_vod_ptr, container, false);
		context = rootView.getContext();
		deviceController = SKYDeviceController.sharedDevicesController();
		adapter = new LiveVideoAdapter();

		initViews();

		// The first load starts when the view is built with no items, unless a search is pending.
		if (mediaList.size() <= 0 && !searching) {
			loadMedia();
		}
		return rootView;
	}

	/**
	 * Fragment resume になる時に再表示チェックする。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on return when no request is running and nothing is listed, for example after an
		// empty response.
		if (!loading && mediaList.size() <= 0) {
			loadMedia();
		}
		updateEmptyView();
		adapter.notifyDataSetChanged();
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
		// Empties the list so this instance starts with a fresh load if its view is built again.
		mediaList.clear();
		if(loadingView != null){
			loadingView.setVisibility(View.INVISIBLE);
		}
		super.onDestroy();
	}

	private void updateEmptyView() {
		// emptyView is null until initViews runs, so earlier calls do nothing.
		if (emptyView != null) {
			// Example: a request that ends with no items gives size 0 and loading false, so the
			// image shows and pulling is disabled; with items, pulling from the end is enabled for
			// paging.
			if (mediaList.size() == 0 && !loading) {
				emptyView.setVisibility(View.VISIBLE);
				pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				emptyView.setVisibility(View.GONE);
				pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}

	public void setCategory(String categoryId, String subCategoryId) {
		this.categoryId = categoryId;
		this.subCategoryId = subCategoryId;
	}

	/**
	 * Stores the query and resets pageIndex only. The old items stay until loadMedia's page-0
	 * result replaces them.
	 */
	public void startSearch(String text, String sortOrder, String year) {
		searching = true;
		pageIndex = 0;
		this.keyword = text;
		this.sortOrder = sortOrder;
		this.year = year;
	}

	private void resetSearch() {
		searching = false;
		this.keyword = "";
		this.sortOrder = "";
		this.year = "";
	}

	public void loadMedia() {
		// The full loading layout shows only for a first page; later pages rely on the pull
		// footer.
		if (pageIndex == 0 && loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		loading = true;
		// With loading now true, this hides the empty image for the length of the request.
		updateEmptyView();
		Runnable runnable = new Runnable() {
			public void run() {
				// The MD5 value is looked up in MonitorCache using the MAC string as its key.
				String deviceMac = MonitorCache.getString("KEY_DEVICE_MAC");
				String md5Value = MonitorCache.getString(deviceMac);
				// pageIndex is read once, so the page sent and the page reported back in arg1 are
				// the same even if pageIndex changes mid-request.
				int page = pageIndex;
				ListMediaPalyBean list = MediaPalyHttp.getMediaPalyList(deviceController.getDeviceIp(), md5Value,
						subCategoryId, year, sortOrder, keyword, page, 30);
				if (list != null && list.getResult() != null) {
					LogUtil.log("dvlee", "add data count = " + list.getResult().size());
					// arg1 carries the page number and obj the item list.
					handler.sendMessage(handler.obtainMessage(0, page, 0, list.getResult()));
				} else {
					// A null response or result arrives with obj null; the handler then ends the
					// loading state and keeps the current items.
					handler.sendEmptyMessage(0);
				}
			}
		};

		new Thread(runnable).start();
	}

	private void refreshList() {
		updateEmptyView();
		adapter.notifyDataSetChanged();
	}

	public boolean isSearching() {
		return searching;
	}
	/**
	 * 検索中なら検索条件をクリアしてカテゴリのVOD一覧に戻る
	 */
	public void reloadIfSearching() {
		if (searching) {
			resetSearch();
			resetPaging();
			loadMedia();
		}
	}
	/**
	 * ロード済データをクリアして、ページ番号を初期化する
	 */
	public void resetPaging() {
		// Neither resets the loading flag nor starts a fetch.
		mediaList.clear();
		pageIndex = 0;
	}

	private void initViews() {
		emptyView = (ImageView) rootView.findViewById(R.id.ivNoSearchResult);
		loadingView = rootView.findViewById(R.id.layoutLoading);
		pullToRefreshGrid = (PullToRefreshGridView) rootView.findViewById(R.id.gvList);
		// Configures the end (bottom) loading layout: an animated drawable with empty pull and
		// release labels.
		ILoadingLayout endLabels = pullToRefreshGrid.getLoadingLayoutProxy(false, true);
		endLabels.setLoadingDrawable(getResources().getDrawable(R.anim.loading_4));
		endLabels.setReleaseLabel("");
		endLabels.setPullLabel("");

		gridView = pullToRefreshGrid.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaPalyBean bean = adapter.getBean(position);
				VooleMediaDetailActivity.launch(getActivity(), bean.getV_id(), bean.getTitle(), bean.getPrice());
				LogSubmitUtil.submitCategoryPageHit(categoryId, keyword, bean.getId(), bean.getTitle(), "");

			}
		});

		pullToRefreshGrid.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<GridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Refreshing starts as soon as the pull reaches PULL_TO_REFRESH, without waiting
				// for release.
				if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
					pullToRefreshGrid.setRefreshing();
				}
			}
		});
		pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page number advances before the request and is not rolled back when the
				// response is empty.
				pageIndex++;
				loadMedia();
			}

			// Left empty; the mode is only ever set to PULL_FROM_END or DISABLED.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class LiveVideoAdapter extends BaseAdapter {

		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;
		private ImageLoadingListener loadingListener = new AnimateFirstDisplayListener();

		public LiveVideoAdapter() {
			initLoader();
		}

		private void initLoader() {
			imageLoader = ImageLoader.getInstance();
			// A white placeholder covers loading, empty URI and failure; RGB_565 uses two bytes
			// per pixel.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white)
					.showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return mediaList.size();
		}

		@Override
		public Object getItem(int position) {
			return getBean(position);
		}

		/**
		 * Used by the click listener; grid positions line up with mediaList indexes because no
		 * headers are added.
		 */
		public MediaPalyBean getBean(int position) {
			return mediaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Both grow from the picture view's measured width, which is 0 before the first layout
		 * pass, and are applied to every cell.
		 */
		private int maxWidth = 0, maxHeight = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			if (rootView == null) {
				rootView = LayoutInflater.from(context).inflate(R.layout.item_voole_vod_video, null);
			}

			ItemHold itemHold = (ItemHold) rootView.getTag();
			if (itemHold == null) {
				itemHold = new ItemHold();
				itemHold.picView = (ImageView) rootView.findViewById(R.id.ivVideoPic);
				itemHold.freeTagView = (ImageView) rootView.findViewById(R.id.ivFreeTag);
				itemHold.nameView = (TextView) rootView.findViewById(R.id.tvVideoName);
				rootView.setTag(itemHold);
			}
			maxWidth = Math.max(maxWidth, itemHold.picView.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, itemHold.picView.getMeasuredWidth());

			ViewUtil.setViewSize(itemHold.picView, maxWidth, maxHeight);

			MediaPalyBean bean = mediaList.get(position);
			itemHold.nameView.setText(bean.getTitle());

			ViewGroup.LayoutParams params = itemHold.picView.getLayoutParams();
			// Height is one third of the grid width times 4/3, with integer division; a 720 px
			// grid gives 720/3 = 240, then 240*4/3 = 320 px.
			params.height = (gridView.getWidth() / 3) * 4 / 3;
			itemHold.picView.setLayoutParams(params);
			// The position goes on the image view; the row view's own tag still holds the
			// ItemHold.
			itemHold.picView.setTag(position);

			// A price of 0 marks an item as free and shows the badge.
			if (bean.getPrice() == 0) {
				itemHold.freeTagView.setVisibility(View.VISIBLE);
			} else {
				itemHold.freeTagView.setVisibility(View.INVISIBLE);
			}
			imageLoader.displayImage(bean.getThumb(), itemHold.picView, displayOptions, loadingListener);

			return rootView;
		}

		public class ItemHold {
			public ImageView picView;
			public ImageView freeTagView;
			public TextView nameView;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Same rule as the live list: shared, synchronized and never cleared, so each thumbnail
		 * URI fades in at most once per process.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the fragment; handleMessage runs there, while loadMedia's worker threads only send
	 * messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					// Example: page 0 with 30 items leaves 30 in the list; a following page 1 with
					// 12 items makes 42.
					if (msg.arg1 == 0) {
						mediaList.clear();
					}
					mediaList.addAll((List<MediaPalyBean>) msg.obj);
				}
				// The pull footer is closed whether or not data arrived, so a failed page does not
				// leave the grid stuck refreshing.
				pullToRefreshGrid.onRefreshComplete();
				loading = false;
				loadingView.setVisibility(View.INVISIBLE);
				refreshList();
				break;
			case 1:
				Toast.makeText(context, "资源加载完毕", Toast.LENGTH_SHORT).show();
				loading = false;
				break;
			default:
				break;
			}
		};
	};

}
