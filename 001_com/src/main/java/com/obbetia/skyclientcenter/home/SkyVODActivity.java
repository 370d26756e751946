/*
 * Shows video-on-demand listings for one category id taken from the launching Intent. On create it
 * requests that category's filter groups; the response fills categoryLists, and the first group's
 * filters become both the tab titles and the pager's pages. Each page is a SkyVODFragment that the
 * adapter creates lazily and caches by position. A filter panel builds one radio row per group,
 * records each choice in selectedFilterIndexes, and on confirm applyFilters refreshes the fragment
 * for the first group's choice and jumps the pager to it. Tabs, pager and panel all share
 * currentPage and selectedFilterIndexes, and the applyingFilters flag tells the page listener that
 * a jump came from applyFilters.
 */
package com.obbetia.skyclientcenter.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.http.bean.SubSortBean;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.OneButtonGuide;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.base.widget.SkyTabsBar;
import com.obbetia.skyclientcenter.home.bean.VODCategory;
import com.obbetia.skyclientcenter.home.bean.VODCategoryList;
import com.obbetia.skyclientcenter.home.fragment.IVODData;
import com.obbetia.skyclientcenter.home.fragment.SkyVODFragment;
import com.obbetia.skyclientcenter.voole.PageAlphaTransformer;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity passes itself to TVPHttp.create, and its onTVPHttpResponse and onTVPHttpError
 * methods handle the result of the category request.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SkyVODActivity extends NewMobileFragmentActivity implements TVPHttpResponseHandler {

    private Context context = this;
    private TVPHttp httpClient;
    private BottomButtonBar bottomBar;
    private TranslateAnimation slideInAnimation;
    private AlphaAnimation fadeInAnimation;
    private LoadingWidget loadingWidget;

    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    private SkyTabsBar tabsBar;
    private View sortLayout, sortPanel, emptyView;
    /**
     * There are five fixed rows, one per filter group; buildFilterGroups and hideFilterPanel index
     * them by the group's position in categoryLists.
     */
    private HorizontalScrollView[] categoryScrollViews = new HorizontalScrollView[5];
    private RadioGroup[] categoryRadioGroups = new RadioGroup[5];
    private int screenWidth;
    /**
     * Holds the chosen filter index per group, parallel to categoryRadioGroups. Index 0 is the
     * "全部" entry inserted into every group, and slot 0 also mirrors the current pager page.
     */
    private int[] selectedFilterIndexes = new int[5];

    private int currentPage = 0;
    private List<VODCategoryList> categoryLists = new ArrayList<>();
    /**
     * Holds the first group's filters, one pager page and one tab per entry. It starts as the
     * empty list given to the adapter, and the response swaps the reference, so the adapter must
     * be told through setCategories.
     */
    private List<VODCategory> currentFilters = new ArrayList<>();
    private List<SubSortBean> subSortBeans = new ArrayList<>();

    private int categoryCount = 0;
    private int categoryId = 0;
    private String categoryName = "";

    /**
     * These are the names last applied for the first three groups. applyFilters sends them to the
     * fragment and to the log, and they keep their previous value when a group is absent.
     */
    private String selectedFilterOne = "全部";
    private String selectedFilterTwo = "全部";
    private String selectedFilterThree = "全部";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_sky_vod);
        bottomBar = (BottomButtonBar) findViewById(R.id.vBottomBar);
        httpClient = TVPHttp.create(this);
        // initViews must run before initTitleBar because it reads CategoryName, which the title
        // uses. It must also run before requestCategories, which needs the loadingWidget created
        // there.
        initViews();
        initTitleBar();
        requestCategories();
        showGuide();
    }

    private void showGuide() {
        // The back-gesture guide is considered only while the device controller is not idle, and
        // each key is shown at most once.
        if (!SKYDeviceController.sharedDevicesController().isIdle()) {
            if (!OneButtonGuide.isGuideShown(context, "GUIDE_VIEW_BACK")) {
                OneButtonGuide.newInstance(context, "GUIDE_VIEW_BACK", R.drawable.guide_view_back).show();
            }
        }
    }

    private void initViews() {
        tabsBar = (SkyTabsBar) findViewById(R.id.skyTabsBar);
        tabsBar.setOnTabClickListener(tabClickListener);
        // Falls back to 99999 when the extra is missing. That value is then sent as the categoryId
        // parameter.
        categoryId = getIntent().getIntExtra("CategoryId", 99999);
        categoryName = getIntent().getStringExtra("CategoryName");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        loadingWidget = new LoadingWidget(context);
        viewPager = (ViewPager) findViewById(R.id.vpPager);
        viewPager.setPageMargin(20);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setPageTransformer(false, new PageAlphaTransformer());

        // The adapter starts with the empty currentFilters list, so the pager has zero pages until
        // the response arrives.
        pagerAdapter = new SectionsPagerAdapter(this, currentFilters);
        viewPager.setAdapter(pagerAdapter);

        sortLayout = findViewById(R.id.layoutDetailSort);
        // Swallow touches so they do not reach the views below the filter panel
        sortLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        emptyView = findViewById(R.id.vEmpty);
        emptyView.setOnClickListener(clickListener);
        sortPanel = findViewById(R.id.layoutDetailSortPan);
        categoryScrollViews[0] = (HorizontalScrollView) findViewById(R.id.hsvCategory1);
        categoryScrollViews[1] = (HorizontalScrollView) findViewById(R.id.hsvCategory2);
        categoryScrollViews[2] = (HorizontalScrollView) findViewById(R.id.hsvCategory3);
        categoryScrollViews[3] = (HorizontalScrollView) findViewById(R.id.hsvCategory4);
        categoryScrollViews[4] = (HorizontalScrollView) findViewById(R.id.hsvCategory5);

        categoryRadioGroups[0] = (RadioGroup) findViewById(R.id.rgCategory1);
        categoryRadioGroups[1] = (RadioGroup) findViewById(R.id.rgCategory2);
        categoryRadioGroups[2] = (RadioGroup) findViewById(R.id.rgCategory3);
        categoryRadioGroups[3] = (RadioGroup) findViewById(R.id.rgCategory4);
        categoryRadioGroups[4] = (RadioGroup) findViewById(R.id.rgCategory5);
        findViewById(R.id.btnSortDone).setOnClickListener(clickListener);

        // Slides the panel down from one panel height above its resting place, over 200 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(200);
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(400);
    }

    private void initTitleBar() {
        ImageView tbLeft = (ImageView) getTBLeftItem();
        tbLeft.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.titlebar_icon_back));
        tbLeft.setOnClickListener(clickListener);

        ImageView tbRight = (ImageView) getTBRightItem();
        tbRight.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.home_search));
        tbRight.setOnClickListener(clickListener);

        ((TextView) getTBMiddleText()).setText(categoryName);
    }

    private void requestCategories() {
        loadingWidget.showDialog();
        httpClient.sendWithParams(TVPUrls.SKYVOD_CATEGORY, new TVPHttpParams("categoryId", "" + categoryId));
    }

    private void showFilterPanel() {
        categoryScrollViews[0].scrollTo(0, 0);
        buildFilterGroups();

        // Rows are rebuilt on every open, but the enter animation plays only when the panel was
        // hidden.
        if (!sortLayout.isShown()) {
            sortLayout.setVisibility(View.VISIBLE);
            sortPanel.startAnimation(slideInAnimation);
            emptyView.startAnimation(fadeInAnimation);
        }
    }

    private void hideFilterPanel() {
        // Moves the panel up by its current height over 300 ms. The layout is hidden only when the
        // animation ends, so the slide stays visible.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -sortPanel.getHeight());
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sortLayout.setVisibility(View.GONE);
                // Hides the rows used by the current groups so that the next showFilterPanel makes
                // exactly those rows visible again.
                if (categoryLists != null) {
                    int count = categoryLists.size();
                    for (int i = 0; i < count; i++) {
                        categoryScrollViews[i].setVisibility(View.GONE);
                    }
                }

            }
        });
        AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
        animation1.setDuration(200);

        sortPanel.startAnimation(animation);
        emptyView.startAnimation(animation1);
    }

    private void buildFilterGroups() {
        if (categoryLists != null) {
            int groupCount = categoryLists.size();
            for (int i = 0; i < groupCount; i++) {
                categoryRadioGroups[i].removeAllViews();
                // The old listener is removed first, so the setChecked calls made while rebuilding
                // cannot change selectedFilterIndexes through it.
                categoryRadioGroups[i].setOnCheckedChangeListener(null);
                categoryScrollViews[i].setVisibility(View.VISIBLE);
                int radioCount = 0;
                for (VODCategory category : categoryLists.get(i).getSubcategoryFilters()) {
                    String filterName = category.getFilterName();
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_voole_detail_filter_radio, categoryRadioGroups[i], false);
                    radioButton.setText(filterName);
                    // Tag holds "groupIndex,filterIndex"
                    radioButton.setTag(i + "," + radioCount);
                    categoryRadioGroups[i].addView(radioButton);

                    // Restores the previous choice for this group. If the stored index is past the
                    // new button count, no button is checked.
                    if (radioCount == selectedFilterIndexes[i]) {
                        radioButton.setChecked(true);
                    }
                    radioCount++;
                }


                // Parses the tag to record the choice. For example, tag "1,3" sets
                // selectedFilterIndexes[1] to 3; the choice takes effect only when Done calls
                // applyFilters.
                categoryRadioGroups[i].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        if (rb != null) {
                            String[] tags = ((String) rb.getTag()).split(",");
                            if (!TextUtils.isEmpty(tags[0]) && !TextUtils.isEmpty(tags[1])) {
                                int filterGroupIndex = Integer.valueOf(tags[0]);
                                int index = Integer.valueOf(tags[1]);
                                selectedFilterIndexes[filterGroupIndex] = index;
                            }
                        }
                    }
                });
            }
        }
    }

    private void updateTabs() {
        if (currentFilters != null) {
            // Builds one tab per first-group filter, in the same order as the pager pages, so tab
            // i and page i match.
            categoryCount = currentFilters.size();
            List<String> titles = new ArrayList<>();
            for (VODCategory category : currentFilters) {
                titles.add(category.getFilterName());
            }
            tabsBar.setTabs(titles);
        }
    }

    /**
     * The flag stays true while setCurrentItem runs, because ViewPager calls onPageSelected
     * synchronously; that branch then skips restoring the previous page's filter. The second and
     * third names keep their last values when fewer groups arrive.
     */
    private void applyFilters() {
        applyingFilters = true;
        // The first group's chosen index doubles as the page position because the pages are the
        // first group's filters. getFragment may create the fragment and overwrite
        // selectedFilterOne, which is reassigned just below.
        IVODData fragment = pagerAdapter.getFragment(selectedFilterIndexes[0]);
        if (fragment != null) {
            fragment.refreshData();
            // Example: with choices [2,1,0], the names become the third filter of group 0, the
            // second of group 1, and "全部" for group 2.
            selectedFilterOne = categoryLists.get(0).getSubcategoryFilters().get(selectedFilterIndexes[0]).getFilterName();
            if (categoryLists.size() >= 2) {
                selectedFilterTwo = categoryLists.get(1).getSubcategoryFilters().get(selectedFilterIndexes[1]).getFilterName();
            }
            if (categoryLists.size() >= 3) {
                selectedFilterThree = categoryLists.get(2).getSubcategoryFilters().get(selectedFilterIndexes[2]).getFilterName();
            }
            fragment.addData(selectedFilterOne, selectedFilterTwo, selectedFilterThree);
            // addData runs before the page switch and clearData after it, so loadIfEmpty in
            // onPageSelected is called between the two.
            viewPager.setCurrentItem(selectedFilterIndexes[0]);
            fragment.clearData();
            LogSubmitUtil.submitVideoFilterHit(categoryName, selectedFilterOne, selectedFilterTwo, selectedFilterThree);
        }
        applyingFilters = false;
    }

    /**
     * Setting all five slots to 0 selects "全部" in every row.
     */
    private void resetFilterSelection() {
        for (int i = 0; i < 5; i++) {
            selectedFilterIndexes[i] = 0;
        }
    }


    private SkyTabsBar.TabOnclickListener tabClickListener = new SkyTabsBar.TabOnclickListener() {
        @Override
        public void onTabClick(int position) {
            // setCurrentItem first sets slot 0 through onPageSelected, then the reset zeroes it
            // again. onFilterClick restores it from currentPage when the panel opens.
            viewPager.setCurrentItem(position);
            resetFilterSelection();
        }

        @Override
        public void onFilterClick() {
            // Preselects the current page's filter in the first row.
            selectedFilterIndexes[0] = currentPage;
            showFilterPanel();
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private int currentPosition = 0;
        private int prevPosition = 0;

        @Override
        public void onPageSelected(int position) {
            prevPosition = currentPosition;
            currentPosition = position;

            currentPage = position;
            selectedFilterIndexes[0] = currentPage;
            // Through getFragment, this may create the page's fragment on first visit.
            pagerAdapter.getFragment(position).loadIfEmpty();
            if (applyingFilters) {
                tabsBar.setCurTab(position);
            } else {
                // prevPosition can exceed the page count after a response replaces the categories,
                // so it is bounded before use.
                if (pagerAdapter.getCount() > prevPosition) {
                    IVODData fragment = pagerAdapter.getFragment(prevPosition);
                    // Leaving a page while it is still loading clears all filter choices and
                    // releases that fragment.
                    if (fragment != null && fragment.isLoading()) {
                        resetFilterSelection();
                        fragment.release();
                    }
                }
                tabsBar.setCurTab(position);
            }

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Moves the tab cursor in step with the swipe. For example, with a tab width of 120,
            // position 2 and offset 0.25, the cursor goes to 270.
            float where = tabsBar.getTabWidth() * position + tabsBar.getTabWidth() * positionOffset;
            tabsBar.moveCursor((int) where);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSortDone:
                    hideFilterPanel();
                    // Applying needs at least one first-group filter, since applyFilters reads
                    // categoryLists.get(0). Before any data arrives, the panel just closes.
                    if (currentFilters.size() != 0) {
                        applyFilters();
                    }
                    break;
                case R.id.vEmpty:
                    hideFilterPanel();
                    break;
                case R.id.titlebar_left:
                    onBackPressed();
                    break;
                case R.id.titlebar_right:
                    startActivity(new Intent(context, NewSearchActivity.class));
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first; only a second press leaves the activity.
        if (sortLayout.isShown()) {
            hideFilterPanel();
        } else {
            loadingWidget.dismiss();
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomBar != null) {
            bottomBar.release();
        }
        if (httpClient != null) {
            httpClient.destroy();
        }
    }

    /**
     * This flag is true only inside applyFilters, so onPageSelected skips releasing the previous
     * page when the jump came from there.
     */
    boolean applyingFilters = false;

    @Override
    public void onTVPHttpResponse(TVPUrls url, String response, Object userData) {
        if (url == TVPUrls.SKYVOD_CATEGORY) {
            // On an empty response, only the toast and dismissal happen; tabs and pages keep their
            // current state.
            if (TextUtils.isEmpty(response)) {
                ToastUtil.showToast(context, "网络有误，请重新获取");
                loadingWidget.dismissDialog();
            } else {
                try {
                    JSONObject root = JSONObject.parseObject(response);
                    // Only a result of 1 counts as success; any other value only shows the toast.
                    if (root.getIntValue("result") == 1) {
                        JSONArray array = root.getJSONArray("data");
                        int count = array.size();
                        // The list is cleared before refilling, so a repeated response replaces
                        // the groups rather than appending to them.
                        categoryLists.clear();
                        for (int i = 0; i < count; i++) {
                            VODCategoryList category = array.getObject(i, VODCategoryList.class);
                            // Every group gets a "全部" entry at index 0, which shifts the server's
                            // filters up by one. This is why index 0 means no filter throughout.
                            category.getSubcategoryFilters().add(0, new VODCategory("全部", "全部"));
                            categoryLists.add(category);
                            if (i == 0) {
                                // currentFilters shares group 0's list, including the inserted
                                // "全部", so the first page shows the unfiltered listing.
                                currentFilters = category.getSubcategoryFilters();
                            }
                        }
                    } else {
                        ToastUtil.showToast(context, "网络有误，请重新获取");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtil.showToast(context, "网络有误，请重新获取");
                }

                // This runs after success and after failure alike, rebuilding tabs and pages from
                // whatever currentFilters references at that moment.
                updateTabs();
                pagerAdapter.setCategories(currentFilters);
                pagerAdapter.notifyDataSetChanged();
                loadingWidget.dismissDialog();
            }
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls url, String reason, String errResponse) {
        if (url == TVPUrls.SKYVOD_CATEGORY) {
            ToastUtil.showToast(context, "网络有误，请重新获取");
            loadingWidget.dismissDialog();
        }
    }

    /**
     * Pages are keyed by position. Fragments stay in fragmentCache and, with destroyItem doing
     * nothing, are never detached, so each page keeps its state for the life of the activity.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        List<VODCategory> categories;
        public HashMap<Integer, SkyVODFragment> fragmentCache = new HashMap<Integer, SkyVODFragment>();

        @Override
        public Fragment getItem(int position) {
            // Delegating to getFragment makes the pager and the activity use the same cached
            // instances.
            return getFragment(position);
        }

        public SectionsPagerAdapter(Context ctx, List<VODCategory> categories) {
            // The context must be a FragmentActivity, because its support fragment manager backs
            // the pager.
            super(((FragmentActivity) ctx).getSupportFragmentManager());
            this.categories = categories;
        }

        public void setCategories(List<VODCategory> categories) {
            this.categories = categories;
        }

        /**
         * Creates at most one fragment per position. As a side effect, it sets the outer
         * selectedFilterOne to that page's filter name; for example, position 0 sets it to "全部".
         */
        public SkyVODFragment getFragment(int position) {
            SkyVODFragment fragmnet = fragmentCache.get(position);
            if (fragmnet == null) {
                selectedFilterOne = categories.get(position).getFilterName();
                fragmnet = SkyVODFragment.newInstance(categoryName, selectedFilterOne);
                fragmentCache.put(position, fragmnet);
            }
            return fragmnet;
        }

        @Override
        public int getCount() {
            // The count follows the current categories list, so it is 0 before the first
            // successful response.
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
