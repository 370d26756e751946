/*
 * Shows film lists as rows of title and thumbnail. Thumbnails load through the shared Universal
 * Image Loader instance, using display options built once in the constructor.
 */
package com.obbetia.skyclientcenter.base.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.home.bean.SearchFilmlistBean;

import java.util.List;

/**
 * 搜索电影单adapter
 */
public class SearchFilmlistAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private List<SearchFilmlistBean> beanList;
	private Context context;

	public SearchFilmlistAdapter(Context context,
			List<SearchFilmlistBean> beanList) {
		this.context = context;
		this.beanList = beanList;

		initImageLoader();
	}

	private void initImageLoader() {
		// 初始化加载电影单列表的imageLoader
		imageLoader = ImageLoader.getInstance();

		// Loading, empty-URI and failed loads all show bg_pic_white. Images are cached in memory
		// and on disk, EXIF orientation is applied, and RGB_565 uses two bytes per pixel instead
		// of four.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return beanList == null ? 0 : beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchFilmlistBean bean = beanList.get(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_list, null);
		}

		ImageView iv_filmlist = ViewHolder.get(convertView, R.id.iv_filmlist);
		TextView tv_listname = ViewHolder.get(convertView, R.id.tv_listname);

		tv_listname.setText(bean.getTitle());
		// displayImage requires ImageLoader to have been initialised with a configuration. A
		// recycled row shows the loading placeholder until the new thumbnail arrives.
		imageLoader.displayImage(bean.getThumbUrl(), iv_filmlist, displayOptions);

		return convertView;
	}

}
