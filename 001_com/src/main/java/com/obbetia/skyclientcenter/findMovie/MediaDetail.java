/*
 * Shows one media item as two swipeable pages, details and episodes, under a two-button tab bar.
 * The tab bar and the ViewPager keep each other in step. The media arrives as a JSON string in the
 * "media" extra. initToolbar parses it, so it must run before initPager hands the media to
 * MovieDetailAdapter. The adapter is released on back press and again on destroy.
 */
package com.obbetia.skyclientcenter.findMovie;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.webSDK.webservice.resource.Media;

public class MediaDetail extends NewMobileActivity {
    private Media media;
    private ViewPager viewPager;
    private MovieDetailAdapter pagerAdapter;
    private RadioGroup tabGroup;
    private int currentTab;
    /**
     * Tab index is the checked button's position in the group. The pager is moved only when that
     * index differs from currentTab, so a check caused by a swipe does not move it again.
     */
    private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            int current = radioGroup.indexOfChild(tabGroup.findViewById(id));
            if(current != currentTab){
                viewPager.setCurrentItem(current);
            }
            currentTab = current;
            // Only indices 0 and 1 change the underline images; any other index leaves both as
            // they are.
            ImageView img1 =(ImageView)findViewById(R.id.line1);
            ImageView img2 =(ImageView)findViewById(R.id.line2);
            switch (current){
                case 0:
                    img1.setBackgroundResource(R.color.titlebar);
                    img2.setBackgroundDrawable(null);
                    break;
                case 1:
                    img2.setBackgroundResource(R.color.titlebar);
                    img1.setBackgroundDrawable(null);
                    break;
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.find_movies_activity);
        // Order matters: initToolbar sets media, initTabs creates tabGroup, and initPager then
        // uses media and triggers tab updates that need tabGroup.
        initToolbar();
        initTabs();
        initPager();
    }

    @Override
    public void onDestroy() {
        // The null check matters because release can be reached twice, on back press and then on
        // destroy.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (pagerAdapter != null){
            pagerAdapter.release();
        }
        super.onBackPressed();
    }

    private void initToolbar(){
        String s = getIntent().getStringExtra("media");
        // Parsed with fastjson into the media field that initPager passes to MovieDetailAdapter.
        media = JSON.parseObject(s, Media.class);
        ImageView imageView = (ImageView) getTBLeftItem();
        imageView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getTBRightItem().setVisibility(View.GONE);
        TextView textView = (TextView) getTBMiddleText();
        textView.setText("影视详情");
    }

    private void initTabs(){
        tabGroup =(RadioGroup)findViewById(R.id.tabs);
        RadioButton RB1 =(RadioButton)tabGroup.findViewById(R.id.radio1);
        RB1.setText("详情");
        RadioButton RB2 =(RadioButton)tabGroup.findViewById(R.id.radio2);
        RB2.setText("剧集");
        tabGroup.setOnCheckedChangeListener(tabListener);
    }

    private void initPager(){
        viewPager =(ViewPager)findViewById(R.id.content);
        pagerAdapter = new MovieDetailAdapter(this, media);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Only page selection matters here; scrolling callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // currentTab is set before the button is checked. The tab listener then sees an equal
            // index and skips setCurrentItem, so selection does not loop back into the pager.
            currentTab = i;
            selectTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void selectTab(int index){
        // Checks the RadioButton whose child position equals the page index; that check fires
        // tabListener.
        RadioButton button = (RadioButton) tabGroup.getChildAt(index);
        button.setChecked(true);
    }
}
