/*
 * Binds resource categories to list rows that each show the category's poster through the shared
 * image loader singleton. The constructor keeps the caller's list, or an empty one when given
 * null. setCategories swaps the list, and callers then call notifyDataSetChanged, which also
 * refreshes deviceType from the device controller before the rows rebind. getView reuses or
 * inflates a row and starts an asynchronous poster load that reports to loadingListener.
 */
package com.obbetia.skyclientcenter.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter {
	private Context context;
	private List<ResourceCategoryBean> categories = new ArrayList<ResourceCategoryBean>();
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	String deviceType;

	public ResourceAdapter(Context ctx, List<ResourceCategoryBean> categories) {
		super();
		this.context = ctx;
		if (categories != null) {
			this.categories = categories;
		}
		initLoader();
	}

	private void initLoader() {
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, rotated per their EXIF data, and decoded as
		// RGB_565 at two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setCategories(List<ResourceCategoryBean> categories) {
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0..getCount()-1; getView and the fragment's click
	 * handler pass list positions here.
	 */
	public ResourceCategoryBean getCategory(int position) {
		return categories.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		deviceType = SKYDeviceController.sharedDevicesController()
				.getDeviceType();

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_resource, parent, false);
		}
		ResourceCategoryBean category = getCategory(position);
		ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);

		ivIcon.setTag(position);
		// loadingListener is set by a field initializer, so it is assigned before the constructor
		// body runs and is ready by the first getView.
		imageLoader.displayImage(category.getCategoryPoster(), ivIcon, displayOptions,
				loadingListener);
		return convertView;
	}

	// Fades in each image only the first time its URL is displayed
	private ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
		// The list lives as long as the adapter and is shared by all rows.
		final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				android.graphics.Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: a poster's first completion fades in over 500 ms and records its URL; a
				// later completion for the same URL, such as after scrolling back, shows without
				// fading.
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		};
	};
}
