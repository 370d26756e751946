/*
 * Shows a seven-day live program schedule for one channel: a row of seven tab labels above a
 * ViewPager of seven list fragments, one per day starting today. onCreate builds the views and
 * starts loadLiveInfo, which fetches a date-keyed map on a background thread and posts message 0
 * to the main-thread handler. The handler then runs fillDates to fill each fragment and tab label.
 * Tab clicks move the pager, and pager callbacks recolor the tabs and slide the cursor bar under
 * them. The setup order matters: the cursor view must exist before initTabs, and the fragments
 * must exist before loadLiveInfo clears them.
 */
package com.obbetia.skyclientcenter.voole;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.base.http.LiveHttp;
import com.obbetia.skyclientcenter.base.http.bean.LiveInfoBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.PushAnimalView;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.voole.fragment.VooleLiveDetailFragment;
import com.obbetia.skyclientcenter.voole.view.VooleDetailFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优朋直播列表
 *
 */
public class VooleLiveDetailActivity extends NewMobileFragmentActivity {
    /**
     * Alias for the activity, so the anonymous listeners and the handler can pass a Context
     * without `this` meaning the inner class.
     */
    private Context context = this;
    /**
     * Keyed by date text "yyyy-MM-dd". Each load replaces the whole map, and fillDates reads it.
     */
    private Map<String, LiveInfoBean> liveInfoMap = new HashMap<String, LiveInfoBean>();
    /**
     * Index 0 is today and index 6 is six days ahead. It matches tabTitles and the pager pages one
     * to one, and the loops over it use the literal 7.
     */
    private VooleLiveDetailFragment[] fragments = new VooleLiveDetailFragment[7];
    private ViewPager viewPager;
    private TextView[] tabTitles = new TextView[7];
    //tab选中，不选中颜色
    private ColorStateList[] tabColors = new ColorStateList[2];
    private LoadingWidget loadingWidget;
    //tab 底部滚动条
    private View cursorView;
    /**
     * Screen width divided by the tab count, set in setCursorWidth. It is both the cursor width
     * and the distance the cursor moves per page.
     */
    private int tabWidth;
    //节目名称
    public String programName;
    //节目id
    public String programId = "";
    //节目跳转url
    public String url;
    //是否是免费优朋节目
    public boolean isFree;
    //节目来源
    private String programUrl;
    //页适配器
    private SectionsPagerAdapter sectionsPagerAdapter;
    //添加到遥控器提示
    private PushAnimalView pushAnimalView;
    private BottomButtonBar bottomButtonBar;
    private SKYDeviceController deviceController;
    private String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Created during activity construction on the main thread, so messages sent from the loader
     * thread are handled on the UI thread. Code 0 means the schedule load finished; codes 10 and
     * 11 report a push result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The lists are filled before the loading widget is hidden, so the user never
                    // sees the cleared lists without the spinner.
                    fillDates();
                    loadingWidget.dismiss();
                    break;

                case 10:
                    loadingWidget.dismiss();
                    ToastUtil.showToast(context, R.string.push_success);
                    break;

                case 11:
                    loadingWidget.dismiss();
                    String errMsg = (String) msg.obj;
                    // A null or empty error text gives no toast, but the widget is still
                    // dismissed.
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtil.show(context, errMsg);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_voole_live_detial);
        deviceController = SKYDeviceController.sharedDevicesController();
        initViews();
    }

    private void initViews() {
        // Created first, because loadLiveInfo shows it and onDestroy dismisses it.
        loadingWidget = new LoadingWidget(context);

        ImageView leftImgView = (ImageView) getTBLeftItem();
        leftImgView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.titlebar_icon_back));
        leftImgView.setOnClickListener(clickListener);

        ImageView rightImgView = (ImageView) getTBRightItem();
        rightImgView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.titlebar_iconrefresh));
        rightImgView.setOnClickListener(clickListener);
        //默认隐藏右上角刷新按钮
        rightImgView.setVisibility(View.GONE);

        // Must be found before initTabs, because setCursorWidth sets this view's layout params.
        cursorView = findViewById(R.id.vCursor);
        viewPager = (ViewPager) findViewById(R.id.vpPager);
        initTabs();
        // Must run before loadLiveInfo, whose clearFragments calls into every entry of the
        // fragments array.
        initFragments();
        programName = getIntent().getStringExtra("PROGRAM_NAME");
        // A missing or empty extra falls back to the default title.
        if (programName == null || programName.length() <= 0) {
            programName = "优朋影视";
        }
        // Overwrites the "" default, so it is null when the extra is absent; that value is passed
        // as the channel id.
        programId = getIntent().getStringExtra("PROGRAM_ID");
        programUrl = getIntent().getStringExtra("PROGRAM_URL");
        url = getIntent().getStringExtra("URL");
        isFree = getIntent().getBooleanExtra("ISFREE", false);
        TextView tvTitle = (TextView) getTBMiddleText();
        tvTitle.setText(programName);
        loadLiveInfo(programId);
        bottomButtonBar = (BottomButtonBar) findViewById(R.id.vBottom);
        pushAnimalView = new PushAnimalView(this);
        ((ViewGroup) findViewById(R.id.container)).addView(pushAnimalView);
        // The banner fragment is declared in the layout under vBanner. Its push callback flies the
        // pushed view toward the bottom bar's monitor icon, with 1000 as the animation argument.
        VooleDetailFragment detailFragment = (VooleDetailFragment) getSupportFragmentManager().findFragmentById(R.id.vBanner);
        detailFragment.setPushMediaListener(new VooleDetailFragment.PushMediaListener() {
            @Override
            public void onPushClick(View pushView, boolean adjustScaleByApp) {
                // A null view plays no animation.
                if (pushView != null) {
                    if (adjustScaleByApp) {
                        pushAnimalView.playAnimation(pushView, bottomButtonBar.getMonitorIconView(), 1000);
                    } else {
                        pushAnimalView.playAnimation(pushView, bottomButtonBar.getMonitorIconView(), 1000);
                    }
                }
            }
        });
    }

    /**
     * Serves a fixed, prebuilt fragment list instead of creating pages on demand. getItem hands
     * back the same instances the activity keeps in its array, so setPrograms on the array reaches
     * the shown pages. The context must be a FragmentActivity, or the cast in the constructor
     * throws.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        List<Fragment> fragments;

        public SectionsPagerAdapter(Context context, List<Fragment> fragments) {
            super(((FragmentActivity) context).getSupportFragmentManager());
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles; the tabs are separate TextViews in the layout.
            return null;
        }
    }

    private void initTabs() {
        Resources res = getBaseContext().getResources();
        // Index 0 is the unselected color and index 1 the selected one, as used by selectTab.
        tabColors[0] = res.getColorStateList(R.color.color_CC);
        tabColors[1] = res.getColorStateList(R.color.green);
        setCursorWidth(7);
        tabTitles[0] = (TextView) findViewById(R.id.tvTab1);
        tabTitles[1] = (TextView) findViewById(R.id.tvTab2);
        tabTitles[2] = (TextView) findViewById(R.id.tvTab3);
        tabTitles[3] = (TextView) findViewById(R.id.tvTab4);
        tabTitles[4] = (TextView) findViewById(R.id.tvTab5);
        tabTitles[5] = (TextView) findViewById(R.id.tvTab6);
        tabTitles[6] = (TextView) findViewById(R.id.tvTab7);
        tabTitles[0].setOnClickListener(clickListener);
        tabTitles[1].setOnClickListener(clickListener);
        tabTitles[2].setOnClickListener(clickListener);
        tabTitles[3].setOnClickListener(clickListener);
        tabTitles[4].setOnClickListener(clickListener);
        tabTitles[5].setOnClickListener(clickListener);
        tabTitles[6].setOnClickListener(clickListener);
        // The first tab starts highlighted to match the pager's initial page 0.
        tabTitles[0].setTextColor(tabColors[1]);
    }

    /**
     * 加载直播节目单信息
     *
     * @param channelID
     */
    private void loadLiveInfo(final String channelID) {
        // The lists are emptied before the fetch, so a refresh never shows the previous channel's
        // programs while loading.
        clearFragments();
        loadingWidget.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceIP = deviceController.getDeviceIp();
                String mac = MonitorCache.getString("KEY_DEVICE_MAC");
                // The network call runs off the main thread. The map is stored in the field before
                // message 0 is sent, so fillDates reads the new map.
                liveInfoMap = LiveHttp.getLiveTvInfo(deviceIP, mac, channelID);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < 7; i++) {
            this.fragments[i] = new VooleLiveDetailFragment();
            fragments.add(this.fragments[i]);
        }
        sectionsPagerAdapter = new SectionsPagerAdapter(this, fragments);
        // The pager holds all seven pages from the start; initFragments only wires them, and data
        // arrives later through fillDates.
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 填充节目单
     */
    private void fillDates() {
        // For i from 0 to 6, day i is now plus i whole days. For i = 2 the offset is 2 *
        // 86,400,000 = 172,800,000 ms. The largest offset is 518,400,000, which fits in int
        // arithmetic. That day's formatted date is the map key.
        Date today = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 7; i++) {
            Date day = new Date(today.getTime() + i * 24 * 60 * 60 * 1000);
            String key = df.format(day);
            // A found day uses the server's programs and week label. A missing day gets an empty
            // list and a local weekday name.
            if (liveInfoMap.containsKey(key)) {
                LiveInfoBean infoBean = liveInfoMap.get(key);
                fragments[i].setPrograms(infoBean.getData());
                tabTitles[i].setText(infoBean.getWeek());
            } else {
                fragments[i].setPrograms(new ArrayList());
                // getDay returns 0 for Sunday through 6 for Saturday, in the local zone, which
                // matches the weekNames order.
                int index = day.getDay();
                tabTitles[i].setText(weekNames[index]);
            }
        }
    }

    private void clearFragments() {
        for (int i = 0; i < 7; i++) {
            fragments[i].clearPrograms();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The seven tab ids map to pages 0 to 6. The right title item
            // starts hidden, so refresh works only once something makes it visible.
            switch (v.getId()) {
                case R.id.titlebar_left:
                    onBackPressed();
                    break;

                case R.id.vBottom:
                    // With a connected device it opens the monitor and records the click;
                    // otherwise it sends the user to the connect screen.
                    if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
                        MonitorUtil.openMonitor(context);
                        ClickAgent.clickRemote(context, ClickEnum.ClickRemote.voole_channel_detail);
                    } else {
                        startActivity(new Intent(context, ConnectActivity.class));
                    }
                    break;

                case R.id.tvTab1:
                    viewPager.setCurrentItem(0);
                    break;

                case R.id.tvTab2:
                    viewPager.setCurrentItem(1);
                    break;

                case R.id.tvTab3:
                    viewPager.setCurrentItem(2);
                    break;

                case R.id.tvTab4:
                    viewPager.setCurrentItem(3);
                    break;

                case R.id.tvTab5:
                    viewPager.setCurrentItem(4);
                    break;

                case R.id.tvTab6:
                    viewPager.setCurrentItem(5);
                    break;

                case R.id.tvTab7:
                    viewPager.setCurrentItem(6);
                    break;

                case R.id.titlebar_right:
                    loadLiveInfo(programId);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 设置游标的宽度
     *
     * @param itemcount tab 个数
     */
    public void setCursorWidth(int itemcount) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获得屏幕的宽度
        int screenwidth = dm.widthPixels;
        // Integer division, e.g. 1080 px / 7 gives 154, with the 2 px remainder dropped.
        tabWidth = screenwidth / itemcount;
        findViewById(R.id.vTab);
        // The cursor is one tab wide and 3 px high. onPageScrolled later moves it horizontally.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                tabWidth, 3);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//设置该游标在父布局最底部
        cursorView.setLayoutParams(lp);
    }

    /**
     * Resets all seven labels to the unselected color, then highlights index, which comes from the
     * pager as 0 to 6.
     */
    private void selectTab(int index) {
        for (int i = 0; i < 7; i++) {
            tabTitles[i].setTextColor(tabColors[0]);
        }

        tabTitles[index].setTextColor(tabColors[1]);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The custom slide transition is applied after the activity finishes.
        super.overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    public void onDestroy() {
        // The loading widget is dismissed before teardown, in case a load is still showing it.
        loadingWidget.dismiss();
        super.onDestroy();
        // Guarded because the bar is assigned late in initViews.
        if (bottomButtonBar != null) {
            bottomButtonBar.release();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // position is the page on the left and positionOffset runs from 0 to 1. With tabWidth
            // 154, position 2 and offset 0.5: 308 + 77 = 385 px.
            float oriX = position * tabWidth;
            float targetX = oriX + tabWidth * positionOffset;
            // Newer platforms move the cursor by translation. Older ones fall back to the left
            // margin, truncated to whole pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cursorView.setTranslationX(targetX);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
                lp.leftMargin = (int) targetX;
                cursorView.setLayoutParams(lp);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
