/*
 * Feeds a grid of image thumbnails, loading each picture from its item URL through Universal Image
 * Loader. Each URL goes through HostConfig.url before loading. The loader shows a placeholder
 * while fetching and a default image on failure. Each newly inflated cell's progress ring gets a
 * listener that hides the ring and shows a push toast when its animation ends. The selected
 * position is only stored and returned for callers; getView doesn't read it.
 */
package com.obbetia.skyclientcenter.router.view;

import com.obbetia.config.HostConfig;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.router.utils.FileItem;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
	private int selectedPosition;
	private int itemLayoutId;
	
	private Context context;
	private ArrayList<FileItem> items;
	LayoutInflater inflater;
	private GridView gridView = null;
	private int unusedIndex;
	private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
	
	public ImageGridAdapter(Context context, int itemLayoutId, ArrayList<FileItem> items, GridView gridView) {
		this.unusedIndex = 0;
		this.context = context;
		this.items = items;
		this.itemLayoutId = itemLayoutId;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
		
		imageLoader = ImageLoader.getInstance();
        // Memory caching avoids refetching when cells scroll back into view. RGB_565 uses 2 bytes
        // per pixel instead of 4, halving bitmap memory at the cost of alpha. The EXIF setting
        // lets rotated photos display upright.
        displayOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.bg_pic_white)
			.showImageOnFail(R.drawable.local_image_default)
			.cacheInMemory(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public FileItem getFileItem(int index) {
		return items.get(index);
	}
	
	@Override
	public Object getItem(int position) {
		return getFileItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileItem item = items.get(position);
		
		if (convertView == null) {
			
			// Inflating against the parent with attachToRoot false gives the cell the grid's
			// layout params without adding it to the grid here.
			convertView = inflater.inflate(itemLayoutId, parent, false);
			final CircleProgress cp = (CircleProgress) ViewHolder.get(convertView, R.id.vCircle);
			// The listener is attached only when a cell is first inflated, so a recycled cell
			// keeps that one. It refers to that cell's progress view, not to a position.
			cp.setCartoonListener(new CircleProgress.CartoonListerner() {
				
				@Override
				public void onCartoonEnd() {
					cp.setVisibility(View.GONE);
					ToastUtil.showPushToast(context);
				}
			});
		}
		
		ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.ivImage);
		// Re-tagging with the URL on every bind marks which image the recycled view is now meant
		// to show.
		imageView.setTag(item.getUrl());
		
		// Runs on every bind, including recycled views, so the cell is pointed at the current
		// item's URL.
		imageLoader.displayImage(HostConfig.url(item.getUrl()), imageView, displayOptions);
		
		
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
