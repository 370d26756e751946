/*
 * Lists keyword-search results, where each row shows the poster, name, actors, episode count,
 * score and first play source, with a popup for picking among several sources. Tapping a row opens
 * WebActivity at the first source's firstUrl. The empty view offers a button that opens
 * NewSearchActivity's pendingUrl. The constructor registers the adapter as the ListView's
 * item-click listener and builds the popup, so the context must be an Activity, and a
 * NewSearchActivity for the empty view's button.
 */
package com.obbetia.skyclientcenter.base.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.Search;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.search.SelectSourcePopuWindow;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.List;

public class SearchAdapter extends SkyBaseAdapter<Search.GetKeyWordData> implements
		AdapterView.OnItemClickListener {
	public final int viewTypeEmpty = -1;
	public final int viewTypeUnknown = 0;
	public final int viewTypeMedia = 1;
	public final int viewTypeExtra = 2;

	private SelectSourcePopuWindow selectSourcePopup;

	public SearchAdapter(Context context, ListView listView) {
		super(context, listView);
		listView.setOnItemClickListener(this);

		selectSourcePopup = new SelectSourcePopuWindow((Activity) context);
	}

	/**
	 * Returns the empty type only when the list has no items; every row of a non-empty list uses
	 * the media layout.
	 */
	@Override
	public int getItemViewType(int position) {
		if (getList().size() == 0)
			return viewTypeEmpty;
		return viewTypeMedia;
	}

	@Override
	public int getViewTypeCount() {
		// Two types: one for the no-result layout and one for the media layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The no-result layout inflates once and is reused as is; only the media branch binds
		// data.
		switch (getItemViewType(position)) {
		case viewTypeEmpty:
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				convertView = mInflater
						.inflate(R.layout.search_no_result, null);
			}
			break;
		case viewTypeMedia:
			final Search.GetKeyWordData bean = getItem(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.search_media_item,
						null);
			}
			ImageView channel_icon = ViewHolder.get(convertView,
					R.id.channel_icon);
			TextView media_name = ViewHolder.get(convertView, R.id.media_name);
			TextView media_segment = ViewHolder.get(convertView,
					R.id.media_segment);
			TextView media_actor = ViewHolder.get(convertView, R.id.media_actor);
			TextView media_num = ViewHolder.get(convertView, R.id.media_num);

			// 播放源视图
			ImageView iv_source = ViewHolder.get(convertView, R.id.iv_source);
			TextView tv_source = ViewHolder.get(convertView, R.id.tv_source);
			final LinearLayout sourceLayout = ViewHolder.get(convertView,
					R.id.sourceLayout);
			final ImageView iv_drag = ViewHolder.get(convertView,
					R.id.iv_drag);

			media_name.setText(bean.videoName);
			media_actor.setText(bean.actors);

			// Shows the total episode count in a template, e.g. totalEpisodes 24 gives 共24集.
			media_segment.setText("共" + bean.totalEpisodes + "集");
			imgLoader.displayImage(bean.posterUrl, channel_icon,
					ImageOptionUtils.filmOptions);

			final List<Search.GetKeyWordFrom> sources = bean.fromList;
			if (sources != null && !sources.isEmpty()) {
				Search.GetKeyWordFrom source = sources.get(0);
				tv_source.setText(source.fromName);
				imgLoader.displayImage(source.fromImageUrl, iv_source,
						ImageOptionUtils.defaultImageOptions);

				// The source picker is wired only when there are at least two sources. A single
				// source hides the drag arrow and clears the picker.
				if (sources.size() == 1) {
					iv_drag.setVisibility(View.GONE);
					sourceLayout.setOnClickListener(null);
					sourceLayout.setClickable(false);
				} else {
					iv_drag.setVisibility(View.VISIBLE);
					ViewUtil.addAlphaEffect(sourceLayout, 0.4f);
					sourceLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The captured final list means the popup shows the sources of the
							// item this row held when the listener was set.
							if (sources != null && !sources.isEmpty()) {
								showSourceList(sources);
							}
						}
					});
				}
			} else {
				// Clearing the text, icon and listener matters because convertView may be a
				// recycled row that showed another item's source.
				tv_source.setText("");
				imgLoader.displayImage(null, iv_source,
						ImageOptionUtils.defaultImageOptions);
				iv_drag.setVisibility(View.GONE);
				sourceLayout.setOnClickListener(null);
				sourceLayout.setClickable(false);
			}

			String score = bean.score;

			if (score == null || score.equals("")) {
				// An absent or empty score shows a no-rating label instead of a number.
				media_num.setText("暂无评分");
			} else {
				/** 只保留一位小数 **/
				int index = score.indexOf(".");
				// For example, 8.76 has '.' at index 1, so substring(0, 3) gives 8.7 and the label
				// 8.7分. A score of 9 has no dot and shows as 9分.
				if (index != -1) {
					index += 2;
					score = score.substring(0, index);
				}
				media_num.setText(score + "分");
			}

			break;
		}
		return convertView;
	}

	public void showSourceList(List<Search.GetKeyWordFrom> sources) {
		selectSourcePopup.showSearchResults(sources);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Any failure, such as a null or empty fromList, is caught and printed, so the tap
			// then does nothing.
			Search.GetKeyWordData bean = (Search.GetKeyWordData) parent
					.getItemAtPosition(position);
			Search.GetKeyWordFrom source = bean.fromList.get(0);
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("rsName", CommonUtil.resolveSourceName(context,
					source.firstUrl, context.getString(R.string.search)));
			intent.putExtra("url", source.firstUrl);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.activity_right_in, R.anim.activity_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View getEmptyView() {
		// The button is wired in a posted Runnable, which runs on the UI thread after this method
		// has returned the view.
		final View emptyView = LayoutInflater.from(context).inflate(
				R.layout.search_no_result, null);

		emptyView.post(new Runnable() {

			@Override
			public void run() {
				View solveBtn = emptyView.findViewById(R.id.solveBtn);
				ViewUtil.addAlphaEffect(solveBtn);
				solveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WebActivity.class);
						// pendingUrl is read at click time, not when the empty view is built, and
						// the cast needs the context to be a NewSearchActivity.
						intent.putExtra("url",
								((NewSearchActivity) context).pendingUrl);
						context.startActivity(intent);
					}
				});
			}
		});

		return emptyView;
	}
}
