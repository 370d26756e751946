/*
 * Binds a list of Segment objects to single-TextView cells. Each cell shows what
 * Utils.extractDigits returns for the segment title, and its background and text colour follow the
 * segment's selected flag. Selection is read from the beans on every bind, so after changing flags
 * the owner refreshes by calling notifyDataSetChanged or setSegments again with the same list.
 */
package com.obbetia.skyclientcenter.voole.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.bean.Segment;
import com.obbetia.skyclientcenter.monitor.Utils;

import java.util.List;

public class VooleMediaDetailAdapter extends BaseAdapter {

	private Context context;
	private List<Segment> segments;

	@Override
	public int getCount() {
		// The list stays null until setSegments gets a non-null list, so nothing is shown before
		// then and getItem is never reached.
		return segments == null ? 0 : segments.size();
	}

	public VooleMediaDetailAdapter(Context context) {
		this.context = context;
	}

	public void setSegments(List<Segment> segments) {
		// A null argument is ignored: the previous list stays in place and no refresh happens.
		if (segments != null) {
			this.segments = segments;
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return segments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView segmentView = null;
		// The TextView is stored as the row's tag, so a recycled row skips findViewById.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.segment_text, null);
			segmentView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(segmentView);
		} else {
			segmentView = (TextView) convertView.getTag();
		}

		Segment segment = (Segment) getItem(position);
		segmentView.setText(Utils.extractDigits(segment.getSegment_title()));

		// Both branches set the background and the colour, so a recycled cell never keeps another
		// segment's selected look.
		if (segment.isSelect()) {
			segmentView.setBackgroundResource(R.drawable.voole_sagemt_btn_press);
			segmentView.setTextColor(Color.WHITE);
		} else {
			segmentView.setBackgroundResource(R.drawable.voole_sagemt_btn);
			segmentView.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}
}
