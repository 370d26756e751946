/*
 * Shows a grid of episodes for a video. Tapping an episode marks it selected and pushes its URL
 * through PushUtil, and tapping the final cell opens the stored url in WebActivity. Episode data
 * and selection state live in the SegmentAdapter, to which this view forwards its setters; it
 * keeps only the url and media id used when a cell is tapped. Its height is chosen from the item
 * count so the grid shows at most three rows.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;
import com.obbetia.skyclientcenter.monitor.adapter.SegmentAdapter;
import com.obbetia.skyclientcenter.util.PushUtil;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.List;

/**
 * 文件名称      SegmentView.java
 * 摘	要：用户分集选择视图
 */
public class SegmentView extends FrameLayout {
    int spacing;

    GridView gridView;
    Context context;
    SegmentAdapter adapter;
    String url;
    int itemHeight;
    /**
     * Stays -1 until setMediaId is called and is sent to the push call as text, e.g. 12 becomes
     * "12".
     */
    int mediaId = -1;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        itemHeight = CommonUtil.dpToPx(context, 45);
        gridView = new GridView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        spacing = UtilClass.dpToPx(context, 10);
        // The same spacing is used as the outer margin and as the gap between cells, which is what
        // the height sums in onMeasure count.
        layoutParams.setMargins(spacing, spacing, spacing, spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setSelector(R.color.transparent);
        addView(gridView, layoutParams);

        adapter = new SegmentAdapter(context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's final position is treated as the web-page cell, so with 6 items
                // position 5 opens the page and positions 0 to 4 are episodes.
                if (position + 1 == adapter.getCount()) {
                    // 最后一个位置表示去网页查看
                    openWebPage(url);
                } else {
                    adapter.selectEpisode(position);
                    // 推送选集
                    SkyVodDetailEpisode episode = adapter.getEpisode(position);
                    if (episode != null) {
                        String pushUrl = episode.getEpisodeEpisodeUrl();
                        String rsName = CommonUtil.getSourceName(context, pushUrl);
                        // The media id and episode index are both passed as strings; the source
                        // name is looked up from the episode's own URL.
                        PushUtil.getInstance(context).pushOnline("", episode.getVideoName(), 0l, pushUrl, rsName, mediaId+"", episode.getEpisodeIndex()+"");
                    }
                }
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
        adapter.setSelectedUrl(url);
    }

    public void setMediaId(int id) {
        mediaId = id;
    }

    public void setCurEpisode(int index) {
        adapter.setSelectedIndex(index);
    }

    public void setNumColumns(int numCols) {
        gridView.setNumColumns(numCols);
    }

    public int getCount() {
        return adapter.getCount();
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void setEpisodes(List<SkyVodDetailEpisode> episodes) {
        adapter.setEpisodes(episodes);
    }

    public void clearEpisodes() {
        adapter.clearEpisodes();
    }

    /**
     * 在网页中打开选集链接
     */
    public void openWebPage(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", "DongleMonitor");
        intent.putExtra("rsName",
                CommonUtil.resolveSourceName(context, url, context.getString(R.string.search)));
        context.startActivity(intent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (adapter == null) {
            return;
        }

        // Fixes the height to one, two or three rows of itemHeight plus spacing above, between and
        // below; e.g. 5 items gives itemHeight*2 + spacing*3, which is 45dp*2 + 10dp*3 = 120dp.
        // The row count follows these thresholds, not the column count set by setNumColumns.
        int count = adapter.getCount();
        if (count <= 3) {
            setMeasuredDimension(width, itemHeight + spacing * 2);
        } else if (count > 3 && count <= 7) {
            setMeasuredDimension(width, itemHeight * 2 + spacing * 3);
        } else if (count >7){
            setMeasuredDimension(width, itemHeight * 3 + spacing * 4);
        }
    }
}
