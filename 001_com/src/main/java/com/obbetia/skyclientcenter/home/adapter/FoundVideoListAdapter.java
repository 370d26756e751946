/*
 * Binds video album beans into UserVideoAlbumItem cells and loads each cover through the shared
 * Universal Image Loader singleton. setAlbums copies the caller's beans into the adapter's own
 * list, and getView reads that list by position to set the like count, title, tag type and cover.
 * Covers with an http, https or file URL load asynchronously behind a white placeholder, and any
 * other value gets a flat color plus a no-cover hint. One static listener fades an image in only
 * the first time its URL finishes loading in the process.
 */
package com.obbetia.skyclientcenter.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.UserVideoAlbumBean;
import com.obbetia.skyclientcenter.home.view.UserVideoAlbumItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FoundVideoListAdapter extends BaseAdapter
{
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private Context context;
	/**
	 * Owned by the adapter: setAlbums replaces its contents rather than the reference, so later
	 * edits to the caller's list are not seen here.
	 */
	private List<UserVideoAlbumBean> albums = new ArrayList<UserVideoAlbumBean>();
	/**
	 * Shared by every row; its list of displayed URLs is static, so it is also shared by every
	 * adapter instance.
	 */
	private AnimateFirstDisplayListener animateListener = new AnimateFirstDisplayListener();

	@Override
	public Object getItem(int i)
	{
		return getAlbum(i);
	}

	public FoundVideoListAdapter(Context context)
	{
		super();
		this.context = context;
		initImageLoader();
	}

	private void initImageLoader()
	{
		// The same white placeholder covers loading, empty URI and failure. RGB_565 stores 2 bytes
		// per pixel instead of the 4 of ARGB_8888, halving cached bitmap memory.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white)
				.showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setAlbums(List<UserVideoAlbumBean> albums)
	{
		// Clearing first means a null argument leaves the list empty when addAll throws. The
		// method does not call notifyDataSetChanged, so the view only redraws when that is called.
		this.albums.clear();
		this.albums.addAll(albums);
	}

	@Override
	public int getCount()
	{
		return albums.size();
	}

	public UserVideoAlbumBean getAlbum(int i)
	{
		return albums.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		if (view == null)
			view = new UserVideoAlbumItem(context);
		UserVideoAlbumBean albumBean = getAlbum(i);
		UserVideoAlbumItem userVideoAlbumItem = (UserVideoAlbumItem) view;
		userVideoAlbumItem.setLike(albumBean.getCountLike());
		userVideoAlbumItem.setTitle(albumBean.getTitle());
		// Even positions (0, 2, 4…) get a left content margin and odd positions a right one.
		if (i % 2 == 0)
		{
			userVideoAlbumItem.setContentMarginLeft();
		} else
		{
			userVideoAlbumItem.setContentMarginRight();
		}
		userVideoAlbumItem.setTagType(albumBean.getYingdanStatus());
		// 判断是否有图片 如果有图片、没有图片分别设置
		if (albumBean.getPicUrl().contains("http://") || albumBean.getPicUrl().contains("https://"))
		{
			imageLoader.displayImage(albumBean.getPicUrl(), userVideoAlbumItem.getPicture(), displayOptions, animateListener);
			userVideoAlbumItem.hideNoCoverTips();
		} else if (albumBean.getPicUrl().contains("file://"))
		{
			imageLoader.displayImage(albumBean.getPicUrl(), userVideoAlbumItem.getPicture(), displayOptions, animateListener);
			userVideoAlbumItem.hideNoCoverTips();
		} else
		{
			// The picture is reset explicitly because a recycled cell may still show the previous
			// album's cover.
			userVideoAlbumItem.getPicture().setImageDrawable(new ColorDrawable(0xffd4d4d4));
			userVideoAlbumItem.showNoCoverTips();
		}
		return view;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Grows by one entry for each distinct URL loaded and is never cleared; contains is a
		 * linear scan.
		 */
		static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A null bitmap is skipped, so its URL is not recorded and a later successful load
			// still fades in.
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedUrls.contains(imageUri);
				if (firstDisplay)
				{
					// 500 ms fade; the URL is recorded afterwards, so later rebinds of the same
					// cover appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedUrls.add(imageUri);
				}
			}
		}
	}

}
