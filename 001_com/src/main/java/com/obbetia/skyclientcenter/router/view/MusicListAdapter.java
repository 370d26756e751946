/*
 * Lists music files, each row with a title, a hidden playback area and a push button that sends
 * the track to a big screen through PushUtil. Rows are reset on every bind because views are
 * recycled. The push listener is rebuilt each time, so it captures the row's current position and
 * item. The last pushed position is kept for callers to query.
 */
package com.obbetia.skyclientcenter.router.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {
	private Context context;
	private int type;
	private ArrayList<FileItem> items;
	LayoutInflater inflater;
	private ListView listView = null;
	private int unusedIndex;
	MediaPlayer mediaPlayer;
	private int clickedPosition;
	
	public MusicListAdapter(Context context, ArrayList<FileItem> items, ListView listView, int type) {
		this.unusedIndex = 0;
		this.context = context;
		this.type = type;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
		mediaPlayer = new MediaPlayer();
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
			convertView = View.inflate(context, R.layout.list_router_item_music, null);
		}
		
		TextView tvMusicName = (TextView) ViewHolder.get(convertView, R.id.title);
		View middle = ViewHolder.get(convertView, R.id.playLayout);
		TextView currentTime = (TextView) ViewHolder.get(convertView, R.id.current_time);
		TextView tvDuration = (TextView) ViewHolder.get(convertView, R.id.duration);
		ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.push_image);
		ViewHolder.get(convertView, R.id.duration);
		
		// Each bind restores the default color, hides the play area and shows zero elapsed time,
		// so state left on a recycled row does not carry over to another track.
		tvMusicName.setText(item.getName());
		tvMusicName.setTextColor(context.getResources().getColor(R.color.color_A));
		middle.setVisibility(View.GONE);
		currentTime.setText(CommonUtil.formatDuration(0L, false, false));
		imageView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.list_iconpush_up));
		// A new listener is needed on every bind because position and item are captured final
		// values. A listener set once on inflation would keep pushing the first track that row
		// held.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 记录点击推送的position */
				clickedPosition = position;
				/** 将音乐推送到大屏幕 */
				PushUtil.getInstance(context).pushLocalMusic(item.getName(), item.getUrl(), context);
			}
		});

		return convertView;
	}

	/**
	 * Returns the position of the most recent push tap, or 0 if none has happened yet.
	 */
	public int getClickedPosition() {
		return clickedPosition;
	}

}
