/*
 * Inflates item_filmlist_compilation only when there is no view to reuse, then fills title,
 * subtitle and cover from the ModuleModel at the position. Each row's click listener sends that
 * model's yingdan id as text in the "modelId" extra to FilmlistDetailActivity.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.FilmlistDetailActivity;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;

import java.util.List;

/**
 * The film lists of a compilation: cover, title and subtitle; a tap opens the list's detail.
 * Shows the caller's list itself, so changes show after notifyDataSetChanged.
 */
public class FilmlistCompilationAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The caller's list, kept as given; null counts as an empty list in getCount.
	 */
	private final List<ModuleModel> data;
	private final ImageLoader loader = ImageLoader.getInstance();

	public FilmlistCompilationAdapter(Context context, List<ModuleModel> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ModuleModel getItem(int position) {
		// Expects 0 <= position < getCount(); with a null list the count is 0, so no item is asked
		// for.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are reused; each call below overwrites both texts, the cover and the listener,
		// so nothing from the row the view showed before remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filmlist_compilation, parent, false);
		}
		final ModuleModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.tv_introduce)).setText(model.getSubTitle());
		// The cover loads asynchronously with the shared monitorOptions.
		loader.displayImage(model.getCoverImgUrl(), (ImageView) convertView.findViewById(R.id.imgCover),
				ImageOptionUtils.monitorOptions);
		// A new listener each call captures this row's model, replacing the one set for the view's
		// previous row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FilmlistDetailActivity.class);
				// String.valueOf turns the id into text, for example 42 gives "42".
				intent.putExtra("modelId", String.valueOf(model.getYingdan_id()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
