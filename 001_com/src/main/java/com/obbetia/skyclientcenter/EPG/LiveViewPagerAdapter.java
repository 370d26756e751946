/*
 * Supplies the eight pages of the live screen's pager, one per tab. Each page is built lazily on
 * its first request, and both its inflated view and its list controller are cached so later
 * requests reuse them. Page 0 is an all-channels list; pages 1–7 are ChannelTypeListView
 * instances, each given its own category string. The activity calls refreshTabList to reload the
 * visible page, setAllListProgram to scroll page 0, and refreshCollectList on destroy. Each of
 * these calls is a no-op for a page whose controller does not exist yet.
 */
package com.obbetia.skyclientcenter.EPG;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.skyclientcenter.R;
import com.obbetia.webSDK.webservice.resource.EpgProgram;

public class LiveViewPagerAdapter extends PagerAdapter{

    private View allView;
    private View dramaView;
    private View movieView;
    private View varietyView;
    private View sportsView;
    private View newsView;
    private View travelView;
    private View kidsView;
    private  Context context;

    private LiveActivity.RefeshListerner refreshListener;

    /**
     * Each controller stays null until instantiateItem first builds its page, and the null checks
     * in the public methods depend on that.
     */
    ChannelAllListView allListView;
    ChannelTypeListView dramaListView;
    ChannelTypeListView movieListView;
    ChannelTypeListView varietyListView;
    ChannelTypeListView sportsListView;
    ChannelTypeListView newsListView;
    ChannelTypeListView travelListView;
    ChannelTypeListView kidsListView;
    ChannelCollectListView collectListView;
    /**
     * Pages are numbered 0–7, matching the eight cases in instantiateItem and refreshTabList and
     * the activity's eight tabs.
     */
    private final int pageCount=8;

    public LiveViewPagerAdapter(Context context,LiveActivity.RefeshListerner refreshListener) {
        super();
        this.context = context;
        this.refreshListener = refreshListener;
    }
    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Each page serves as its own key, because instantiateItem returns the View itself.
        return v==obj;
    }

    /**
     * The view is only detached from the pager. The cached view and its controller are kept, so
     * the page can be added again without inflating or reloading.
     */
    @Override
    public void destroyItem(View v, int position, Object object) {
        ((ViewPager)v).removeView((View)object);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    /**
     * Example: the first request for position 2 inflates list_activity and creates movieListView
     * with its category string. A later request after destroyItem re-adds the same movieView.
     */
    @Override
    public Object instantiateItem(View v, int position) {
        View view=null;
        switch (position) {
            case 0:
                if (allView==null) {
                    // Inflated without a parent; the page is attached to the pager only by the
                    // addView call below.
                    allView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    allListView = new ChannelAllListView(context,allView,refreshListener);
                }
                view = allView;
                break;
            case 1:
                if (dramaView == null) {
                    dramaView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    dramaListView = new ChannelTypeListView(context,dramaView,"电视剧",refreshListener);
                }
                view = dramaView;
                break;
            case 2:
                if (movieView==null) {
                    movieView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    movieListView = new ChannelTypeListView(context,movieView,"电影",refreshListener);
                }
                view = movieView;
                break;
            case 3:
                if (varietyView==null) {
                    varietyView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    varietyListView = new ChannelTypeListView(context,varietyView,"综艺",refreshListener);
                }
                view = varietyView;
                break;
            case 4:

                if (sportsView==null) {
                    sportsView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    sportsListView = new ChannelTypeListView(context,sportsView,"体育",refreshListener);
                }
                view = sportsView;
                break;
            case 5:

                if (newsView==null) {
                    newsView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    newsListView = new ChannelTypeListView(context,newsView,"新闻",refreshListener);
                }
                view = newsView;
                break;
            case 6:

                if (travelView==null) {
                    travelView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    travelListView = new ChannelTypeListView(context,travelView,"旅游",refreshListener);
                }
                view = travelView;
                break;
            case 7:

                if (kidsView==null) {
                    kidsView = LayoutInflater.from(context).inflate(R.layout.list_activity, null);
                    kidsListView = new ChannelTypeListView(context,kidsView,"少儿",refreshListener);
                }
                view = kidsView;
                break;
        }
        ((ViewPager)v).addView(view);

        return view;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    /**
     * No pager state is saved, and restoreState ignores what it is given, so a recreated adapter
     * builds its pages from scratch.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    public void refreshCollectList(){
        if (collectListView!=null)
            collectListView.reloadChannels();
    }

    /**
     * currentItem is the pager index. Page 0 reloads through reloadChannels and pages 1–7 through
     * reload; a page whose controller is not built is skipped.
     */
    public void refreshTabList(int currentItem) {
        switch (currentItem){
            case 0:
                if (allListView!=null){
                    allListView.reloadChannels();
                }
                break;
            case 1:
                if (dramaListView!=null){
                    dramaListView.reload();
                }
                break;
            case 2:
                if (movieListView!=null){
                    movieListView.reload();
                }
                break;
            case 3:
                if (varietyListView!=null){
                    varietyListView.reload();
                }
                break;
            case 4:
                if (sportsListView!=null){
                    sportsListView.reload();
                }
                break;
            case 5:
                if (newsListView!=null){
                    newsListView.reload();
                }
                break;
            case 6:
                if (travelListView!=null){
                    travelListView.reload();
                }
                break;
            case 7:
                if (kidsListView!=null){
                    kidsListView.reload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only takes effect once page 0 has been instantiated; before that the program is dropped.
     */
    public void setAllListProgram(EpgProgram program){
        if (allListView!=null)
            allListView.scrollToProgram(program);
    }

}
