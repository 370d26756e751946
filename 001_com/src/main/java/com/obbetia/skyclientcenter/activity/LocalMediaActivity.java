/*
 * Shows three pages in a ViewPager, in the order video, picture and music, under three tab labels.
 * A cursor bar one third of the screen wide slides under the tabs as the pager scrolls. Tab views
 * and page layouts sit in parallel lists in that same order, so a list index equals the pager
 * position. Tab clicks, cursor movement, tab highlighting and the remote button's ClickAgent
 * report all depend on that match. The remote button opens the monitor and reports which page was
 * showing.
 */
package com.obbetia.skyclientcenter.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalMediaActivity extends NewMobileActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View titleCursor;
    private View videoTab,picTab,musicTab;
    /**
     * Indexed by pager position (0 video, 1 picture, 2 music); the order of adds in initViews must
     * match pageViews.
     */
    private List<View> tabViews=new ArrayList<View>();
    private List<LinearLayout> pageViews=new ArrayList<LinearLayout>();
    private ViewPager viewPager;
    /**
     * Set once in initViews to a third of the screen width; moveCursor multiplies it by the scroll
     * position.
     */
    private int cursorWidth=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.local_media_layout);

        TextView middle = (TextView) getTBMiddleText();
        middle.setText(R.string.local);

        initViews();
    }

    private void initViews() {
        titleCursor=findViewById(R.id.title_cursor);

        videoTab=findViewById(R.id.video);
        picTab=findViewById(R.id.pic);
        musicTab=findViewById(R.id.music);
        viewPager=(ViewPager)findViewById(R.id.view_pager);

        tabViews.add(videoTab);
        tabViews.add(picTab);
        tabViews.add(musicTab);

        videoTab.setOnClickListener(this);
        picTab.setOnClickListener(this);
        musicTab.setOnClickListener(this);

        int screenWidth= CommonUtil.getScreenWidth(this);

        ViewGroup.LayoutParams cursorLp= titleCursor.getLayoutParams();
        // Integer division: on a 1080-pixel screen each third is 360, so the cursor's resting
        // offsets are 0, 360 and 720.
        cursorLp.width=screenWidth/3;
        cursorWidth=screenWidth/3;
        titleCursor.setLayoutParams(cursorLp);

        setupPages();

        findViewById(R.id.remote_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The monitor is opened first, then the current page is reported.
                MonitorUtil.openMonitor(LocalMediaActivity.this);
                // With three pages the current item is always 0, 1 or 2, so one of the cases sets
                // it.
                ClickEnum.ClickRemote enumClickRemote = null;

                switch (viewPager.getCurrentItem()) {
                    case 0:
                        enumClickRemote = ClickEnum.ClickRemote.video;
                        break;
                    case 1:
                        enumClickRemote = ClickEnum.ClickRemote.photo;
                        break;
                    case 2:
                        enumClickRemote = ClickEnum.ClickRemote.music;
                        break;
                }
                ClickAgent.clickRemote(LocalMediaActivity.this, enumClickRemote);
            }
        });
    }

    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>(30);

    private void setupPages() {
        LayoutInflater inflater = getLayoutInflater();
        View videoLayout=inflater.inflate(R.layout.local_list_activity, null);
        View picLayout=inflater.inflate(R.layout.local_picture_view, null);
        // Video and music inflate the same layout separately, which gives two independent view
        // trees.
        View musicLayout=inflater.inflate(R.layout.local_list_activity, null);

        // Each inflated root must be a LinearLayout, or this cast throws ClassCastException.
        pageViews.add((LinearLayout)videoLayout);
        pageViews.add((LinearLayout)picLayout);
        pageViews.add((LinearLayout)musicLayout);

        CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of 3 is more than the two neighbours any page can have, so all three pages stay
        // attached once they are created.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The cursor follows the drag continuously here, which is why onPageSelected needs no work
        // of its own.
        moveCursor(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video:
                viewPager.setCurrentItem(0);
                break;
            case R.id.pic:
                viewPager.setCurrentItem(1);
                break;
            case R.id.music:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    private void moveCursor(int position, float positionOffset) {
        // Offset is (position + positionOffset) × cursorWidth. For example, with cursorWidth 360,
        // dragging halfway from video to picture (position 0, offset 0.5) gives 180.
        float dist=cursorWidth*position;
        dist+=cursorWidth*positionOffset;
        // Translation needs API 11. Older versions move the cursor by left margin instead, which
        // requires the cursor's parent to be a RelativeLayout.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            titleCursor.setTranslationX(dist);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleCursor.getLayoutParams();
            lp.leftMargin = (int) dist;
            titleCursor.setLayoutParams(lp);
        }

        // Highlights the left page of the pair being scrolled between, so halfway from video to
        // picture the video tab is still highlighted.
        highlightTab(position);
    }

    private void highlightTab(int position) {
        for (int i=0;i<tabViews.size();i++){
            // Each tab view must be a TextView for the casts below.
            if (position==i){
                ((TextView)tabViews.get(i)).setTextColor(getResources().getColor(R.color.color_AA));
            }else{
                ((TextView)tabViews.get(i)).setTextColor(Color.BLACK);
            }
        }
    }

    public void showToast() {
        ToastUtil.showPushToast(this);
    }

    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;

        CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages serve as their own item keys, so identity comparison matches a view to its
            // item.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the page's list index; an unknown object gives -1, which equals
            // POSITION_UNCHANGED.
            return pageViews.indexOf(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view for the position and ignores object, which is the same view
            // because instantiateItem returns it.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the pre-inflated page rather than building a new one, and returns that view
            // as the item key.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

}
