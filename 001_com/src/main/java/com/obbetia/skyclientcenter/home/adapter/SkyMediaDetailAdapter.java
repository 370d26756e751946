/*
 * Backs a set of episode buttons. Each cell shows the episode index; a selected episode gets a
 * pressed background with white text, and any other gets a normal background with dark grey text.
 * The episode list arrives later through setEpisodes, which redraws the view; until then the
 * adapter reports zero items.
 */
package com.obbetia.skyclientcenter.home.adapter;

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
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;

import java.util.List;

/**
 * 剧集选择适配器
 */
public class SkyMediaDetailAdapter extends BaseAdapter
{
    private List<SkyVodDetailEpisode> episodes;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getEpisode(i);
    }

    @Override
    public int getCount() {
        return episodes == null?0:episodes.size();
    }

    public SkyMediaDetailAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * A null argument is ignored, leaving the previous list and display unchanged. The list is
     * kept by reference, so a change to an episode's selection shows only after another
     * setEpisodes or notifyDataSetChanged call.
     */
    public void setEpisodes(List<SkyVodDetailEpisode> episodes)
    {
        if(episodes != null)
        {
            this.episodes = episodes;
            notifyDataSetChanged();
        }
    }

    public SkyVodDetailEpisode getEpisode(int position)
    {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        TextView text;
        // The TextView is cached in the row's tag so recycled rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.segment_text, null);
            text = (TextView) view.findViewById(R.id.text);
            view.setTag(text);
        } else {
            text = (TextView) view.getTag();
        }
        SkyVodDetailEpisode episode = getEpisode(i);
        // Concatenation with an empty string turns the index into its decimal text, so 3 becomes
        // "3".
        text.setText(""+episode.getEpisodeIndex());
        if(episode.isSelect()){
            text.setBackgroundResource(R.drawable.voole_sagemt_btn_press);
            text.setTextColor(Color.WHITE);
        }else {
            text.setBackgroundResource(R.drawable.voole_sagemt_btn);
            text.setTextColor(Color.DKGRAY);
        }
        return view;
    }
}
