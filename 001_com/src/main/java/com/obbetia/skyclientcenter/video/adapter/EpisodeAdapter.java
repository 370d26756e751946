/*
 * Shows one list row per episode of a MediaRes and colours the selected row. A click stores the
 * new index in the MediaRes, redraws the highlight and broadcasts the position. The row count is
 * read once at construction, so later changes to the MediaRes's items do not change how many rows
 * are shown.
 */
package com.obbetia.skyclientcenter.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.video.player.model.MediaRes;

public class EpisodeAdapter extends BaseAdapter {

	/**
	 * Position drawn in color_E; every other row uses color_B. It starts from the MediaRes's
	 * current index.
	 */
	private int selected = -1;
	private Context context = null;
	private int count = 0;
	private MediaRes mediaRes = null;

	public EpisodeAdapter(Context context, MediaRes res) {
		this.context = context;
		// Fixed snapshot of the item count that getCount returns.
		this.count = res.getCount();
		this.mediaRes = res;
		this.selected = res.getIndex();

		Log.i("vdev", "EpisodeAdapter    "+( mediaRes == null ? "mRes == null" : "mRes != null" ) );
	}

	public void setSelectedIndex(int index) {
		selected = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {

		// Gives the 1-based episode number, so position 0 yields 1.
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder holder = null;

		// The inflated layout's root is used directly as the TextView, and its holder is kept in
		// the view's tag so a recycled view skips the cast.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.video_episode, null);
			holder = new ViewHolder();
			holder.textView = (TextView) view;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		int selectColor = position == selected ? context.getResources()
				.getColor(R.color.color_E) : context.getResources().getColor(
				R.color.color_B);

		holder.textView.setTextColor(selectColor);
		holder.textView.setText(mediaRes.getTitle(position));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Log.i("vdev", "EpisodeAdapter : " + position);
				Intent intent = new Intent("com.obbetia.skyvideo.playnewitem");
				intent.putExtra("item", position);
				// The shared MediaRes and the highlight are updated before the broadcast goes out.
				// The intent carries the 0-based position under "item".
				mediaRes.setIndex(position);
				setSelectedIndex(position);
				context.sendBroadcast(intent);
			}
		});

		return view;
	}

	private static final class ViewHolder {

		TextView textView = null;
	}
}
