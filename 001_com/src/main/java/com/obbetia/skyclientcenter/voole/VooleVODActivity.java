/*
 * A Voole video-on-demand browsing screen. It loads the big categories through VooleDataCenter,
 * then builds a row of tab labels and one VooleVODFragment per category inside a ViewPager, with a
 * cursor view that follows page drags. A filter panel slides down from the top, showing
 * big-category radio buttons and sub-filter groups (type, area, year) built from the sub-sort data
 * of the selected big category. The chosen values live in the shared string fields categoryValue,
 * areaValue and yearValue, which tab clicks, big-category changes and page changes can clear. The
 * Done button pushes those values into the fragment at selectedBigSortIndex and reloads it.
 * populateTabs must run before any tab selection or initial-position restore, because it creates
 * the tab views, the fragments and the adapter those steps use.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.http.bean.BigSortBean;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.http.bean.SubSortBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.OneButtonGuide;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.voole.fragment.VooleVODFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Voole 影视点播页
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class VooleVODActivity extends NewMobileFragmentActivity
{
    /**
     * The activity itself, kept as a field so that anonymous listeners can inflate views, show
     * toasts and start activities with it.
     */
    private Context context = this;
    private VooleDataCenter dataCenter;
    private LoadingWidget loadingWidget;

    private BottomButtonBar bottomButtonBar;
    List<MediaPalyBean> mediaList = new ArrayList<MediaPalyBean>();
    private TextView[] tabTextViews = new TextView[3];
    /**
     * Index of the tab last highlighted by updateTabColors. The filter button copies it into
     * selectedBigSortIndex so the panel opens on the visible category.
     */
    private int currentTabIndex = 0;
    /**
     * One fragment per entry of bigSorts, in the same order. It is replaced in populateTabs, and
     * the adapter holds this same list object.
     */
    private List<VooleVODFragment> fragments = new ArrayList<VooleVODFragment>();
    private SectionsPagerAdapter sectionsAdapter;
    private ColorStateList[] tabTextColors = new  ColorStateList[2];	// 0:normal/1:highlight

    // widgets
    private ViewPager viewPager;
    private View cursorView;	// 标签指示线
    private LinearLayout tabLayout;
    private HorizontalScrollView tabScrollView;
    private View tabBarLayout; // tab栏
    private View filterButton; // 过滤按钮

    // 筛选视图
    private View detailSortLayout;
    private View detailSortPanel;
    private View emptyView;

    private HorizontalScrollView bigCategoryScroll;
    private HorizontalScrollView detailCategoryScroll;
    private HorizontalScrollView detailAreaScroll;
    private HorizontalScrollView detailYearScroll;

    private View bigCategoryView;
    private View detailCategoryView;
    private View detailAreaView;
    private View detailYearView;

    private RadioGroup bigCategoryGroup;
    private RadioGroup detailCategoryGroup;
    private RadioGroup detailAreaGroup;
    private RadioGroup detailYearGroup;

    private List<BigSortBean> bigSorts = new ArrayList<BigSortBean>();
    private List<SubSortBean> subSorts = new ArrayList<SubSortBean>();

    private TranslateAnimation slideInAnimation;
    private AlphaAnimation fadeInAnimation;

    /**
     * Set from bigSorts.size() in populateTabs. It is used to clamp the initial tab position
     * requested by the intent.
     */
    private int tabCount = 0;
    private int selectedBigSortIndex = 0;	// 当前选中/顶部栏点开的大分类索引
    private String categoryLabel = "";
    /**
     * Screen width in pixels, read in initViews and used to center the selected big-category
     * button in its scroll row.
     */
    private int screenWidth;

    // 筛选参数
    private String bigSortName = "";
    /**
     * Filter values; an empty string means no filter. categoryValue holds the part after ':' of an
     * option, while area and year hold the option text.
     */
    private String categoryValue = "";
    private String yearValue = "";
    private String areaValue = "";

    /** 初始分类位置 */
    private int initialCategoryPos = 99999;
    /** 加载状态 */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0: // 大类数据加载完毕
                populateTabs();
                loadingWidget.dismiss();
                break;
            case 1: // 小分类数据加载完毕
                showDetailSortPanel();
                loadingWidget.dismiss();
                break;
            case 2: // 节目加载完毕
                selectTab(currentTabIndex);
                break;
            default:
                break;
            }
        };
    };

    @Override public void onCreate(Bundle savedInstanceState)
    {
        // The order of steps matters: initViews creates loadingWidget and the views that
        // loadBigSorts and its callback use, and initColors fills tabTextColors before any tab can
        // be colored.
        super.onCreate(savedInstanceState);
        this.setContent(R.layout.activity_voole_vod);

        // 初始化数据类
        dataCenter = VooleDataCenter.getInstance(this);

        bottomButtonBar = (BottomButtonBar) findViewById(R.id.vBottomBar);

        // 初始化视图
        initViews();
        initColors();

        // 加载大分类数据
        loadBigSorts();

        // 显示引导提示
        showGuideIfNeeded();
    }

    /**
     * 显示返回引导
     */
    private void showGuideIfNeeded()
    {
        // The back-navigation guide is shown only when the device controller reports it is not
        // idle and the guide key has not been marked as shown.
        if (!SKYDeviceController.sharedDevicesController().isIdle() && !OneButtonGuide.isGuideShown(this, "GUIDE_VIEW_BACK"))
        {
            OneButtonGuide.newInstance(context, "GUIDE_VIEW_BACK", R.drawable.guide_view_back).show();
        }
    }

    /**
     * Width of the first tab and of the tab scroll view, cached on the first onPageScrolled call.
     * Zero means not measured yet.
     */
    private int tabWidth = 0;
    private int scrollViewWidth = 0;

    @SuppressWarnings("deprecation")
    private void initViews()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        loadingWidget = new LoadingWidget(context);
        cursorView = findViewById(R.id.vCursor);

        // 初始化viewpager
        viewPager = (ViewPager) findViewById(R.id.vpPager);
        // 20-pixel gap between ViewPager pages.
        viewPager.setPageMargin(20);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setPageTransformer(false, new PageAlphaTransformer());

        // 通过顶部更多按钮打开筛选面板
        tabBarLayout = findViewById(R.id.layoutTabBar);
        filterButton = findViewById(R.id.layoutFilterBtn);
        filterButton.setOnClickListener(clickListener);

        // 筛选面板
        detailSortLayout = findViewById(R.id.layoutDetailSort);
        // Returning true consumes every touch on the panel overlay, so taps never fall through to
        // the tabs or pager underneath.
        detailSortLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        // The empty area below the panel acts as a tap-to-dismiss zone.
        emptyView = findViewById(R.id.vEmpty);
        emptyView.setOnClickListener(clickListener);
        detailSortPanel = findViewById(R.id.layoutDetailSortPan);

        bigCategoryScroll = (HorizontalScrollView) findViewById(R.id.hsvBigCategory);
        detailCategoryScroll = (HorizontalScrollView) findViewById(R.id.hsvDetailCategory);
        detailAreaScroll = (HorizontalScrollView) findViewById(R.id.hsvDetailArea);
        detailYearScroll = (HorizontalScrollView) findViewById(R.id.hsvDetailYear);

        bigCategoryView = findViewById(R.id.layoutBigCategoryView);
        detailCategoryView = findViewById(R.id.layoutDetailCategoryView);
        detailAreaView = findViewById(R.id.layoutDetailAreaView);
        detailYearView = findViewById(R.id.layoutDetailYearView);

        bigCategoryGroup = (RadioGroup) findViewById(R.id.rgBigCategory);
        detailCategoryGroup = (RadioGroup) findViewById(R.id.rgDetailCategory);
        // The tags 1, 2 and 3 tell the shared sub-filter listener which of the category, area or
        // year values to write.
        detailCategoryGroup.setTag(1);
        detailAreaGroup = (RadioGroup) findViewById(R.id.rgDetailArea);
        detailAreaGroup.setTag(2);
        detailYearGroup = (RadioGroup) findViewById(R.id.rgDetailYear);
        detailYearGroup.setTag(3);

        findViewById(R.id.btnSortDone).setOnClickListener(clickListener);

        // 自定义导航
        ImageView titlebar_left = (ImageView) getTBLeftItem();
        titlebar_left.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.titlebar_icon_back));
        titlebar_left.setOnClickListener(clickListener);

        ImageView titlebar_right = (ImageView) getTBRightItem();
        titlebar_right.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.home_search));
        titlebar_right.setOnClickListener(clickListener);

        final TextView titlebar_middle = (TextView) getTBMiddleText();
        titlebar_middle.setText(R.string.voole_media_title);

        // 顶部标签栏
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsvTab);
        tabLayout = (LinearLayout) findViewById(R.id.layoutTab);

        // Slides the panel from one full panel height above its place down to its resting position
        // in 200 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(200);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(400);

        // 获取分类：posOfCatergory
        Intent intent = getIntent();
        // When the extra is absent, the 99999 marker is kept and no initial tab is restored.
        initialCategoryPos = intent.getIntExtra("posOfCatergory", 99999);
    }

    /**
     * 初始化颜色列表
     */
    private void initColors()
    {
        // Index 0 is the normal tab text color and index 1 the highlighted one; updateTabColors
        // picks between them.
        Resources resource = getBaseContext().getResources();
        tabTextColors[0] = resource.getColorStateList(R.color.color_CC);
        tabTextColors[1] = resource.getColorStateList(R.color.title_corsor);
    }

    /**
     * 加载大分类数据
     */
    private void loadBigSorts()
    {
        // The callback reads the list from the data center instead of parsing responseString. A
        // null or empty list shows a network error toast and builds no tabs.
        loadingWidget.show();
        dataCenter.loadBigSort(new VooleDataCenter.OnVooleDataListener()
        {

            @Override public void onDataLoaded(String responseString)
            {
                bigSorts = dataCenter.getBigSortList();
                if (bigSorts == null || bigSorts.size() <= 0)
                {
                    loadingWidget.dismiss();
                    ToastUtil.show(context, "网络有误，请重新获取");
                    return;
                }
                populateTabs();
                loadingWidget.dismiss();
            }
        });
    }

    /**
     * 打开筛选/显示小分类数据
     */
    private void openFilterPanel()
    {
        // Sub-sorts are cached per big-category id in the data center. A network load happens only
        // when the cached list is empty, and either path ends in showDetailSortPanel. If
        // selectedBigSortIndex is outside bigSorts, the method only logs.
        loadingWidget.show();
        hideSubFilters();
        if (bigSorts.size() > selectedBigSortIndex)
        {
            subSorts = dataCenter.getSubSortList(bigSorts.get(selectedBigSortIndex).getId());

            if (subSorts.size() <= 0)
            {
                dataCenter.loadSubSort(bigSorts.get(selectedBigSortIndex).getId(), new VooleDataCenter.OnVooleDataListener()
                {
                    @Override public void onDataLoaded(String responseString)
                    {
                        // selectedBigSortIndex is read again when the response arrives, so a
                        // category switch made during the load reads the list of the newer
                        // selection.
                        subSorts = dataCenter.getSubSortList(bigSorts.get(selectedBigSortIndex).getId());
                        showDetailSortPanel();
                        loadingWidget.dismiss();
                    }
                });
            }
            else
            {
                showDetailSortPanel();
                loadingWidget.dismiss();
            }
        }
        else
        {
            LogUtil.log("devlog", "voole big sort data error");
        }
    }

    private void hideSubFilters()
    {
        // All three sub-filter rows start hidden. populateDetailFilters re-shows only the rows
        // that have options, so a category with no year filter keeps that row hidden.
        detailCategoryView.setVisibility(View.GONE);
        detailAreaView.setVisibility(View.GONE);
        detailYearView.setVisibility(View.GONE);
    }

    private void showDetailSortPanel()
    {
        // Scroll positions are reset before the rebuild, so the relative scrollBy in
        // populateBigCategories starts from zero.
        bigCategoryScroll.scrollTo(0, 0);
        detailCategoryScroll.scrollTo(0, 0);
        detailAreaScroll.scrollTo(0, 0);
        detailYearScroll.scrollTo(0, 0);

        populateBigCategories(); // 加载大分类按钮
        populateDetailFilters(); // 加载小分类筛选（类型、地区、年份）

        // The slide and fade animations run only when the panel is opening. Switching big category
        // while the panel is open just refreshes its contents.
        if (!detailSortLayout.isShown())
        {
            detailSortLayout.setVisibility(View.VISIBLE);
            detailSortPanel.startAnimation(slideInAnimation);
            emptyView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * 隐藏筛选面板
     */
    private void hideFilterPanel()
    {
        // Slides up by the panel's current height. GONE is set only when the animation ends, so
        // the panel stays visible while it moves.
        TranslateAnimation slideOutAnimation = new TranslateAnimation(0, 0, 0, -detailSortPanel.getHeight());
        slideOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideOutAnimation.setDuration(300);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation)
            {
                detailSortLayout.setVisibility(View.GONE);
            }
        });
        detailSortPanel.startAnimation(slideOutAnimation);
    }

    /**
     * 加载大分类按钮
     */
    private void populateBigCategories()
    {
        // One radio button per big sort, tagged with its index. The button at selectedBigSortIndex
        // is checked while the buttons are built, before this call installs its own listener.
        bigCategoryGroup.removeAllViews();

        int i = 0;
        for (BigSortBean bigSort : bigSorts)
        {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_voole_detail_filter_big_category_radio, bigCategoryGroup, false);

            radioButton.setText(bigSort.getCategory_name());
            radioButton.setTag(i);
            if (i == 0) radioButton.setGravity(Gravity.LEFT);
            if (i == selectedBigSortIndex) radioButton.setChecked(true);
            bigCategoryGroup.addView(radioButton);
            ++i;
        }

        bigCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                if (null == checkedButton) return;

                // Changing the big category clears the old sub-filter groups and values, then
                // calls openFilterPanel again, which rebuilds the whole panel for the new
                // category. bigSortName is only used in the analytics string on Done.
                int position = (Integer) checkedButton.getTag();
                selectedBigSortIndex = position;
                detailCategoryGroup.removeAllViews();
                detailAreaGroup.removeAllViews();
                detailYearGroup.removeAllViews();
                loadingWidget.show();
                resetDetailFilterValues();
                openFilterPanel();

                bigSortName = checkedButton.getText().toString();
            }
        });

        // Scrolls so the selected button sits near the screen center: the first button's layout
        // width times (index + 1), minus half the screen. For example, width 200, index 3 and
        // screen 1080 give 800 - 540 = 260 pixels.
        View child1 = bigCategoryGroup.getChildAt(0);
        if (null != child1)
        {
            int width = child1.getLayoutParams().width;
            int val = (width * (selectedBigSortIndex + 1)) - (screenWidth / 2);
            bigCategoryScroll.scrollBy(val, 0);
        }
    }

    /**
     * 还原初始分类位置
     */
    private void restoreInitialPosition()
    {
        // Clamps the requested position to the last tab; for example, 7 with 5 tabs becomes 4. The
        // cursor is placed at position × cursor width; for example, 4 × 180 = 720.
        if (initialCategoryPos != 99999)
        {
            initialCategoryPos = initialCategoryPos >= tabCount ? tabCount - 1 : initialCategoryPos;
            selectTab(initialCategoryPos);

            final int width = cursorView.getLayoutParams().width;
            final int curPos = initialCategoryPos * width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                cursorView.setTranslationX(curPos);
            }
            else
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
                params.leftMargin = curPos;
                cursorView.setLayoutParams(params);
            }

            scrollTabIntoView();

            // Resetting to the marker stops later calls of populateTabs from reapplying the
            // intent's position.
            initialCategoryPos = 99999;
        }
    }

    /**
     * 调整滚动顶部栏
     */
    private void scrollTabIntoView()
    {
        // Takes the cursor center on screen and, when it lies right of the screen middle, scrolls
        // by the distance to the middle. For example, screen 1080, cursor left 900 and width 180
        // give x = 990, so the tabs scroll 450. A center exactly at the screen width matches
        // neither branch and scrolls 0.
        int[] loc = new int[2];
        cursorView.getLocationOnScreen(loc);
        int width = CommonUtil.getScreenWidth(this.context);
        int x = loc[0] + cursorView.getLayoutParams().width / 2;
        int val = 0;
        if (x > width / 2 && x < width)
            val = x - width / 2;
        else if (x > width)
            val = x - width / 2;
        final int fixValue = val;
        // Posted so the scroll runs from the view's message queue, after the current layout work.
        tabScrollView.post(new Runnable()
        {
            @Override public void run()
            {
                tabScrollView.scrollBy(fixValue, 0);
            }
        });
    }

    /**
     * 生成分类筛选(小分类)条件
     */
    private void populateDetailFilters()
    {
        View detailFilterView;
        RadioGroup detailFilterGroup;
        // i counts only sub-sorts with a recognised attribute. Sub-sorts with other attributes are
        // skipped without advancing it.
        int i = 0;
        for (SubSortBean subSort : subSorts)
        {
            String attribute = subSort.getAttribute();
            if (attribute.equals("subtype") || attribute.equals("category_id"))
            {
                detailFilterView = detailCategoryView;
                detailFilterGroup = detailCategoryGroup;
            }
            else if (attribute.equals("area"))
            {
                detailFilterView = detailAreaView;
                detailFilterGroup = detailAreaGroup;
            }
            else if (attribute.equals("year"))
            {
                detailFilterView = detailYearView;
                detailFilterGroup = detailYearGroup;
            }
            else
            {
                continue;
            }

            // The listener is detached while options are added, so the default and synced
            // setChecked calls do not overwrite the stored filter values.
            detailFilterGroup.removeAllViews();
            detailFilterGroup.setOnCheckedChangeListener(null);

            int k = 0;
            for (String item : subSort.getEnumsList())
            {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_voole_detail_filter_radio, detailFilterGroup, false);

                String name = "", value = "";
                // Options have the form "name:value" or a bare name. For example, "Action:12"
                // gives name "Action" and value "12", while "2010" gives name "2010" and value "".
                if (item.contains(":"))
                {
                    name = item.substring(0, item.indexOf(":"));
                    value = item.substring(item.indexOf(":") + 1);
                }
                else
                {
                    name = item;
                    value = "";
                }

                radioButton.setText(name);
                radioButton.setTag(value);
                detailFilterGroup.addView(radioButton);

                // The first option is checked by default. A later option matching the stored value
                // then takes the check, so the panel reopens showing the current filter.
                if (k == 0)
                {
                    radioButton.setChecked(true);
                }

                // 同步外界的过滤参数到分类面板
                if (i == 0)
                {
                    if (categoryValue.equals(value))
                    {
                        radioButton.setChecked(true);
                    }
                }
                else if (i == 1)
                {
                    if (areaValue.equals(item))
                    {
                        radioButton.setChecked(true);
                    }
                }
                else if (i == 2)
                {
                    if (yearValue.equals(item))
                    {
                        radioButton.setChecked(true);
                    }
                }
                ++k;
            }
            // A row becomes visible only if its sub-sort supplied at least one option.
            if (k > 0)
            {
                detailFilterView.setVisibility(View.VISIBLE);
            }

            detailFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                    if (null == checkedButton) return;

                    String name = checkedButton.getText().toString();
                    // "全部" (or "全部:") maps to an empty name, so choosing it clears the area or
                    // year filter. The category row stores the tag value instead, which is already
                    // "" for a bare option.
                    if (name.equals("全部") || name.equals("全部:")) name = "";

                    int type = (Integer) group.getTag();
                    if (type == 1)
                    {
                        String value = (String) checkedButton.getTag();
                        categoryValue = value;
                    }
                    else if (type == 2)
                    {
                        areaValue = name;
                    }
                    else if (type == 3)
                    {
                        yearValue = name;
                    }
                }
            });
            ++i;
        }
    }

    /**
     * 生成顶部标签
     */
    private void populateTabs()
    {
        tabLayout.removeAllViews();
        // tabCount drives the visibility of both the tab bar and the cursor, so an empty list
        // leaves the tab bar invisible.
        tabCount = bigSorts.size();

        // 顶部分类区域显示
        if (tabCount > 0)
        {
            tabBarLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            tabBarLayout.setVisibility(View.INVISIBLE);
        }

        fragments = new ArrayList<VooleVODFragment>(tabCount);
        int i = 0;
        for (BigSortBean bigSort : bigSorts)
        {
            final TextView tabView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_voole_tab, tabLayout, false);
            tabView.setText(bigSort.getCategory_name());
            tabView.setTag(i);
            tabView.setOnClickListener(new View.OnClickListener()
            {
                @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void onClick(View v)
                {
                    // Below Honeycomb the cursor is not moved here. It follows later
                    // onPageScrolled calls, which fall back to a left margin.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        cursorView.setTranslationX(tabView.getX());
                    }
                    int index = (Integer) v.getTag();
                    selectTab(index);
                    // A direct tab click discards any pending filter values.
                    resetDetailFilterValues();
                }
            });

            tabLayout.addView(tabView);

            // FragmentPagerAdapter reuses a fragment already held under its page tag, so that one is kept in the list.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            VooleVODFragment fragment = restored instanceof VooleVODFragment ? (VooleVODFragment) restored : new VooleVODFragment();
            fragment.setCategory(bigSort.getCategory_name(), bigSort.getId());
            fragments.add(fragment);
            ++i;
        }
        // A new adapter is set on every rebuild, pointing at the freshly built fragments list.
        sectionsAdapter = new SectionsPagerAdapter(this, fragments);
        viewPager.setAdapter(sectionsAdapter);

        if (tabCount > 0) cursorView.setVisibility(View.VISIBLE);

        // 还原初始分类位置
        restoreInitialPosition();
    }

    /**
     * 选中某个标签
     */
    private void selectTab(int i)
    {
        // setCurrentItem can also trigger onPageSelected, which recolors the tabs again for the
        // same index.
        updateTabColors(i);
        viewPager.setCurrentItem(i);
    }

    private void updateTabColors(int index)
    {
        currentTabIndex = index;

        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            TextView child = (TextView) tabLayout.getChildAt(i);
            if (i == index)
                child.setTextColor(tabTextColors[1]);
            else
                child.setTextColor(tabTextColors[0]);
        }
    }

    /**
     * 拖动ViewPager时更新顶部标签指示符
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // cur is the page being left and position the page now selected. Both start at 0.
        private int cur = 0;
        private int position = 0;

        @Override public void onPageSelected(final int position)
        {
            cur = this.position;
            this.position = position;

            // 重置选择过滤条件
            if (fragments.size() > cur)
            {
                VooleVODFragment fragment = fragments.get(cur);
                if (fragment != null && fragment.isSearching())
                {
                    resetDetailFilterValues();
                    fragment.reloadIfSearching();
                }
            }

            updateTabColors(position);
        }

        @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // The first tab's width stands in for every tab in the cursor math, and it is measured
            // lazily because the views have no size during onCreate.
            if (tabWidth == 0)
            {
                View child1 = tabLayout.getChildAt(0);
                if (null != child1)
                {
                    tabWidth = child1.getWidth();
                }
            }
            if (scrollViewWidth == 0)
            {
                scrollViewWidth = tabScrollView.getWidth();
            }

            // The cursor x is tabWidth × (position + offset). For example, tabWidth 180, position
            // 2 and offset 0.5 give 360 + 90 = 450.
            float sX = tabWidth * position;
            float eX = sX + tabWidth * positionOffset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                cursorView.setTranslationX(eX);
            }
            else
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
                params.leftMargin = (int) eX;
                cursorView.setLayoutParams(params);
            }

            // Keeps the cursor inside the visible tab strip. When it is off the left edge, the
            // strip scrolls left past it by one extra tab width. When its right edge passes the
            // strip width, the strip scrolls right by the overflow plus one tab width; for
            // example, 1000 + 180 - 1080 + 180 = 280.
            int[] loc = new int[2];
            cursorView.getLocationOnScreen(loc);
            if (loc[0] < 0)
            {
                tabScrollView.smoothScrollBy(loc[0] - tabWidth, 0);
            }
            else if (loc[0] + tabWidth > scrollViewWidth)
            {
                tabScrollView.smoothScrollBy(loc[0] + tabWidth - scrollViewWidth + tabWidth, 0);
            }
        }

        @Override public void onPageScrollStateChanged(int state) {}
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.layoutFilterBtn:
                // The panel opens on the category of the tab currently shown.
                selectedBigSortIndex = currentTabIndex;
                openFilterPanel();
                break;
            case R.id.titlebar_left:
                onBackPressed();
                break;
            case R.id.vEmpty:
                hideFilterPanel();
                break;
            case R.id.btnSortDone:
                // The panel hides first, then the filter is applied. The analytics event joins the
                // big sort name and the three values with underscores.
                hideFilterPanel();
                applyFilterAndRefresh();
                ClickAgent.clickVooleFilter(bigSortName + "_" + categoryValue + "_" + yearValue + "_" + areaValue);
                break;
            case R.id.vBottom:
                // Opens the remote monitor when a device is connected; otherwise it sends the user
                // to the connection screen.
                if (SKYDeviceController.sharedDevicesController().isDeviceConnected())
                {
                    MonitorUtil.openMonitor(VooleVODActivity.this);
                    ClickAgent.clickRemote(VooleVODActivity.this, ClickEnum.ClickRemote.voole_movie);
                }
                else
                {
                    startActivity(new Intent(VooleVODActivity.this, ConnectActivity.class));
                }
                break;
            case R.id.titlebar_right:
                context.startActivity(new Intent(context, NewSearchActivity.class));
                break;
            }
        }
    };

    /**
     * 筛选/过滤并刷新
     */
    private void applyFilterAndRefresh()
    {
        // Works on the fragment at selectedBigSortIndex, which can differ from the visible tab if
        // another big category was picked in the panel. Paging is reset before startSearch, and
        // that tab is then selected before loading.
        VooleVODFragment fragment = (VooleVODFragment) sectionsAdapter.getItem(selectedBigSortIndex);
        if (null != fragment)
        {
            fragment.resetPaging();
            fragment.startSearch(categoryValue, areaValue, yearValue);
            selectTab(selectedBigSortIndex);	// 筛选后定位到顶部分类
            fragment.loadMedia();
        }
        // Back to the first category after each apply. The filter button sets the index again from
        // the current tab before the next open.
        selectedBigSortIndex = 0;
    }

    /**
     * 重置筛选条件
     */
    private void resetDetailFilterValues()
    {
        categoryValue = "";
        areaValue = "";
        yearValue = "";
    }

    @Override public void onBackPressed()
    {
        // Back first closes an open filter panel; a second press leaves the activity.
        if (detailSortLayout.isShown())
        {
            hideFilterPanel();
        }
        else
        {
            // Dismisses the loading widget so it does not outlive the activity.
            loadingWidget.dismiss();
            super.onBackPressed();
        }
    }

    @Override public void finish()
    {
        super.finish();
        // Replaces the default exit transition with a slide-in from the left and a fade-out.
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_fade_out);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        if (null != bottomButtonBar)
        {
            // Releases the bottom bar's resources when the activity is destroyed.
            bottomButtonBar.release();
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the primary sections of the app.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The same list object the activity built. getItem returns its elements directly, so the
         * adapter and the fragments field always hand out the same fragment instances.
         */
        List<VooleVODFragment> fragmentList;

        public SectionsPagerAdapter(Context context, List<VooleVODFragment> fragments)
        {
            super(((FragmentActivity) context).getSupportFragmentManager());
            this.fragmentList = fragments;
        }

        @Override public Fragment getItem(int position)
        {
            return fragmentList.get(position);
        }

        @Override public int getCount()
        {
            return fragmentList.size();
        }

        @Override public CharSequence getPageTitle(int position)
        {
            // No page titles; the tab labels are separate TextViews in tabLayout.
            return null;
        }
    }
}
