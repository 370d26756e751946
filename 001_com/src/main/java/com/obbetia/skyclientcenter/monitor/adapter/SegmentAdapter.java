/*
 * List adapter for an episode picker: each row shows an episode number, and one trailing row reads
 * 更多. setEpisodes copies the given list and appends that entry, marked by episode index -1 and URL
 * "none". A row is shown selected when any of three independent checks match: the episode's own
 * select flag (set by selectEpisode or setSelectedUrl), its URL equalling the last URL passed to
 * setSelectedUrl, or its episode index equalling the value from setSelectedIndex.
 */
package com.obbetia.skyclientcenter.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;

import java.util.ArrayList;
import java.util.List;

/**
 * 选集adapter
 */
public class SegmentAdapter extends BaseAdapter {
	List<SkyVodDetailEpisode> episodes = new ArrayList<SkyVodDetailEpisode>();
	int selectedIndex = -1;

	@Override
	public Object getItem(int position) {
		return getEpisode(position);
	}

	public void setEpisodes(List<SkyVodDetailEpisode> episodes) {
		this.episodes.clear();
		this.episodes.addAll(episodes);

		SkyVodDetailEpisode addMore = new SkyVodDetailEpisode();
		addMore.setEpisodeIndex(-1);
		addMore.setEpisodeEpisodeUrl("none");
		this.episodes.add(addMore);
	}

	public void clearEpisodes() {
		episodes.clear();
	}

	Context context;

	public SegmentAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return episodes.size();
	}

	/**
	 * Returns null for a position past the end, which includes every position on the empty list
	 * left by clearEpisodes.
	 */
	public SkyVodDetailEpisode getEpisode(int pos) {
		return episodes.size() > pos ? episodes.get(pos) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String selectedUrl;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_monitor_segment, null);
		}
		SkyVodDetailEpisode episode = getEpisode(position);
		TextView tvSegment = (TextView) ViewHolder.get(convertView, R.id.tvSegment);
		if (episode.getEpisodeIndex() != -1) {
			tvSegment.setText(episode.getEpisodeIndex() + "");
		} else {
			tvSegment.setText("更多");
		}
		if (episode.isSelect()
				|| episode.getEpisodeEpisodeUrl().equals(selectedUrl)
				|| episode.getEpisodeIndex() == selectedIndex) {
			tvSegment.setSelected(true);
		} else {
			tvSegment.setSelected(false);
		}

		return convertView;
	}

	/**
	 * 设置选中动作
	 * 
	 * @param position
	 *            选中下标
	 */
	public void setSelectedIndex(int position) {
		// The value is compared with each episode's episode index, not with its row position;
		// passing 3 highlights the row whose label reads 3.
		this.selectedIndex = position;
		notifyDataSetChanged();
	}

	public void selectEpisode(int position) {
		if (episodes.size() > position) {
			for (SkyVodDetailEpisode episode : episodes) {
				episode.setSelect(false);
			}
			episodes.get(position).setSelect(true);
			notifyDataSetChanged();
		}
	}

	/**
	 * Flags every entry whose URL equals url but does not call notifyDataSetChanged, so rows
	 * change only on the list's next refresh.
	 */
	public void setSelectedUrl(String url) {
		selectedUrl = url;
		for (SkyVodDetailEpisode episode : episodes) {
			episode.setSelect(false);
			if (episode.getEpisodeEpisodeUrl().equals(selectedUrl)) {
				episode.setSelect(true);
			}
		}
	}
}
