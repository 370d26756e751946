/*
 * Lists video files with a default thumbnail, a name, a formatted size and a push button that
 * sends the video to a big screen through PushUtil. The push listener is set once per inflated row
 * and reads the item from the button's tag. Each bind updates that tag, so a recycled row pushes
 * its current video.
 */
package com.obbetia.skyclientcenter.router.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private int type;
	private ArrayList<FileItem> items;
	LayoutInflater inflater;
	private ListView listView = null;
	private int unusedIndex;
	private int lastPosition;
	
	public VideoListAdapter(Context context, ArrayList<FileItem> items, ListView listView, int type) {
		this.unusedIndex = 0;
		this.context = context;
		this.type = type;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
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
			convertView = View.inflate(context, R.layout.item_router_video, null);
			
			/* 初始化推送点击事件 */
			final View push = ViewHolder.get(convertView, R.id.push);
			// Reading the item from the tag, rather than capturing it, keeps this single listener
			// correct after the row is recycled.
			push.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileItem fileItem = (FileItem) push.getTag();
					/** 直接将视频推送到大屏 */
					PushUtil.getInstance(context).pushLocalVideo(context, fileItem.getName(), fileItem.getUrl());
				}
			});
		}
		
		ImageView tvThumb = (ImageView) ViewHolder.get(convertView, R.id.thumb);
		tvThumb.setImageResource(R.drawable.local_video_default);
		TextView tvFilename = (TextView) ViewHolder.get(convertView, R.id.filename);
		TextView tvSize = (TextView) ViewHolder.get(convertView, R.id.size);
		View push = ViewHolder.get(convertView, R.id.push);
		// Must be refreshed on every bind, because the push listener above reads it.
		push.setTag(item);
		tvThumb.setTag(item.getUrl());
		
		tvFilename.setText(item.getName());
		long size = 0;
		try {
			// Keeps only the digits before the first dot, so "2048.75" parses to 2048. The dot is
			// escaped because split takes a regex. A null, empty or non-numeric size throws here
			// and leaves size at 0.
			size = Long.parseLong(item.getSize().split("\\.")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parsed value is multiplied by 1024 before formatting; for example, 2048 becomes
		// 2097152.
		tvSize.setText(CommonUtil.formatFileSize(size * 1024));

		return convertView;
	}

	public int getLastPosition() {
		return lastPosition;
	}
	
	
}
