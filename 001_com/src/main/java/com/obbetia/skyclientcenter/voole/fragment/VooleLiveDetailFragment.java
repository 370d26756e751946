/*
 * Shows a channel's program schedule as rows of time, name and status, and highlights the first
 * row in green when its status text is non-empty. The host passes data through setPrograms or
 * clearPrograms, either before or after onCreateView. The adapter reads the fragment's programs
 * field directly, so swapping the list and notifying is enough to redraw. The empty image appears
 * only once setPrograms has run and the list is empty, so it stays hidden while data is pending.
 */
package com.obbetia.skyclientcenter.voole.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.bean.Program;

import java.util.ArrayList;
import java.util.List;

public class VooleLiveDetailFragment extends Fragment {

	private Context context;
	private View rootView;
	private ListView listView;
	private ImageView emptyView;

	private LiveVideoAdapter adapter;
	/**
	 * Set only by setPrograms, to tell "not loaded yet" apart from "loaded but empty".
	 */
	private boolean loaded = false;
	private List<Program> programs = new ArrayList<Program>();
	ColorStateList greenColor, grayColor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built and the view fields below stay unset.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_voole_live, container, false);
		context = rootView.getContext();
		adapter = new LiveVideoAdapter();

		Resources res = context.getResources();
		greenColor = res.getColorStateList(R.color.green);
		grayColor = res.getColorStateList(R.color.color_CC);

		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		// Re-applies the empty state in case setPrograms ran before the views existed, when its
		// adapter check skipped the update.
		updateEmptyView();
		super.onResume();
	}

	/**
	 * The list is kept by reference, so later changes by the caller show up at the next notify.
	 */
	public void setPrograms(List<Program> programs) {
		this.programs = programs;
		loaded = true;

		// Before onCreateView the adapter is null; the data is only stored and is drawn once the
		// list view is built.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}
	public void clearPrograms() {
		// Clears the held list in place, which empties the caller's list when one came through
		// setPrograms; loaded is unchanged, so after an earlier load the empty image shows.
		programs.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	private void updateEmptyView() {
		// Example: size 0 and loaded false hides the image; size 0 and loaded true shows it.
		if (programs.size() == 0 && loaded) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		emptyView = (ImageView) rootView.findViewById(R.id.ivNoProgram);
		listView = (ListView) rootView.findViewById(R.id.lvList);
		listView.setAdapter(adapter);
		
	}

	private class LiveVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rootView = convertView;
			if (rootView == null) {
				rootView = LayoutInflater.from(context).inflate(R.layout.item_voole_live_detial_video, null);
			}

			// The holder is created once per inflated row and reused from the tag when the row is
			// recycled.
			ItemHold itemHold = (ItemHold) rootView.getTag();
			if (itemHold == null) {
				itemHold = new ItemHold();
				itemHold.timeView = (TextView) rootView.findViewById(R.id.tvProgremTime);
				itemHold.nameView = (TextView) rootView.findViewById(R.id.tvProgremName);
				itemHold.statusView = (TextView) rootView.findViewById(R.id.tvProgremStatus);
				rootView.setTag(itemHold);
			}

			Program program = programs.get(position);
			itemHold.timeView.setText(program.getTime());
			itemHold.nameView.setText(program.getProgramName());
			itemHold.statusView.setText(program.getIsPlaying());
			
			// Only position 0 can turn green, and only when getIsPlaying is not "". Every other
			// row is set back to gray, so recycled views lose an earlier highlight.
			if (position == 0 && program.getIsPlaying().equals("")==false) {
				itemHold.statusView.setTextColor(greenColor);
				itemHold.timeView.setTextColor(greenColor);
				itemHold.nameView.setTextColor(greenColor);
			} else {
				itemHold.statusView.setTextColor(grayColor);
				itemHold.timeView.setTextColor(grayColor);
				itemHold.nameView.setTextColor(grayColor);
			}
			return rootView;
		}

	}

	public class ItemHold {
		public TextView timeView;
		public TextView nameView;
		public TextView statusView;
	}
}
