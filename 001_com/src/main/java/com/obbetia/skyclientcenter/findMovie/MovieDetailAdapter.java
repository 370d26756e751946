/*
 * Pager adapter with exactly two pages: position 0 is the detail page bound to MDInfo, and
 * position 1 is the episode page bound to MDSeries. Both parts are built in the constructor and
 * share one MDSeries, so the detail page's buttons see the episodes the series page loads. Each
 * page is inflated and bound once, then cached. destroyItem only detaches the view, so a page that
 * comes back is re-added with its state intact.
 */
package com.obbetia.skyclientcenter.findMovie;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.skyclientcenter.R;
import com.obbetia.webSDK.webservice.resource.Media;

public class MovieDetailAdapter  extends PagerAdapter {
    private Context context;
    private View detailPage, seriesPage;
    private MDInfo detailPart;
    private MDSeries seriesPart;
    public MovieDetailAdapter(Context context, Media media){
        this.context = context;
        // Built first because MDInfo takes this MDSeries as the source of its episode list.
        seriesPart = new MDSeries(context, media);
        detailPart = new MDInfo(context, media,seriesPart);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View ret = null;
        switch(position){
            case 0:
                // Binding happens only on the first creation. Later calls re-add the cached view,
                // which destroyItem had removed.
                if (detailPage == null){
                    detailPage = LayoutInflater.from(context).inflate(R.layout.ss_movie_detail, null);
                    detailPart.bindViews(detailPage);
                }
                ret = detailPage;
                break;
            case 1:
                // The episode load starts only when this page is first instantiated, through
                // initView.
                if (seriesPage == null) {
                    seriesPage = LayoutInflater.from(context).inflate(R.layout.ss_movie_series, null);
                    seriesPart.initView(seriesPage);
                }
                ret = seriesPage;
                break;
        }
        ((ViewPager)container).addView(ret);
        return ret;
    }

    /**
     * Only the detail part is released.
     */
    public void release(){
        detailPart.release();
    }
}
