/*
 * Shows a video-on-demand category screen: a tab bar over a ViewPager of SkyVODFragment pages,
 * plus a slide-down panel with up to five rows of filter radio buttons. onCreateView reads the
 * category id and name from the arguments, builds the views, then requests that category's filter
 * lists over TVPHttp. onTVPHttpResponse stores each list with a "全部" entry prepended, and the
 * first list becomes both the tab names and the pages. A page's position is also its index in the
 * first filter row, so selectedFilterIndexes[0] is set to the current page when a page is selected
 * or the panel opens. Applying filters passes the names chosen in the first three rows to one page
 * through IVODData, moves the pager to it, and logs the choice.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.http.bean.SubSortBean;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.base.widget.SkyTabsBar;
import com.obbetia.skyclientcenter.home.bean.VODCategory;
import com.obbetia.skyclientcenter.home.bean.VODCategoryList;
import com.obbetia.skyclientcenter.voole.PageAlphaTransformer;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SkyVODMainFragment extends TitleBarFragment implements
        TVPHttpResponseHandler {
    private LoadingWidget loadingWidget;

    private FragmentManager fragmentManager;

    private ViewPager viewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private Context context;
    private SkyTabsBar skyTabsBar;
    private TVPHttp tvpHttp;

    /**
     * detailSortLayout is the full-screen filter overlay, detailSortPanel the part that slides,
     * and emptyView the area outside it that closes the panel when tapped.
     */
    private View detailSortLayout, detailSortPanel, emptyView;

    /**
     * Row i of the filter panel is the scroll view and radio group at index i here, matched to
     * categoryLists.get(i).
     */
    private HorizontalScrollView[] categoryScrollViews = new HorizontalScrollView[5];
    private RadioGroup[] categoryRadioGroups = new RadioGroup[5];
    /**
     * Index of the checked button in each filter row; 0 is the "全部" entry prepended to every list
     * in onTVPHttpResponse, so zeroed entries mean no filter.
     */
    private int[] selectedFilterIndexes = new int[5];// 子类别筛选
    private TranslateAnimation slideInAnimation;
    private AlphaAnimation fadeInAnimation;

    /**
     * Written by pageChangeListener on each page selection and read when the filter panel opens.
     */
    private int currentPage = 0;// 当前选中tab
    private List<VODCategoryList> categoryLists = new ArrayList<>();
    /**
     * Filter list of the first row; it supplies the tab names and the pages, and the adapter is
     * repointed to it after the response.
     */
    private List<VODCategory> categories = new ArrayList<>();
    private List<SubSortBean> subSortBeans = new ArrayList<>();

    private int categoryId = 0;
    private String categoryName = "";
    private String selectedFilter1 = "全部";

    private String selectedFilter2 = "全部", selectedFilter3 = "全部";

    @Override
    protected void onCreateView(View parent) {
        // The activity's fragment manager, not a child manager, is kept so that onDestroy can
        // remove the page fragments the adapter added there.
        fragmentManager = ((FragmentActivity) getActivity())
                .getSupportFragmentManager();
        setContentView(R.layout.fragment_sky_vod_main);

        context = getActivity();
        tvpHttp = TVPHttp.create(this);
        // initViews must run first because it reads categoryName from the arguments, which
        // initTitleBar shows; loadCategories needs the loadingWidget it creates.
        initViews();
        initTitleBar();
        loadCategories();
    }

    private void initTitleBar() {
        ImageView btn = (ImageView) getTBRightItem();
        btn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
                context, R.drawable.home_search));
        btn.setOnClickListener(clickListener);
        TextView text = (TextView) getTBMiddleText();
        text.setText(categoryName);
    }

    private void initViews() {
        skyTabsBar = (SkyTabsBar) mView.findViewById(R.id.skyTabsBar);
        skyTabsBar.setOnTabClickListener(tabClickListener);

        Bundle extras = getArguments();
        // A missing CategoryId falls back to 99999, which is sent as is in loadCategories.
        categoryId = extras.getInt("CategoryId", 99999);
        categoryName = extras.getString("CategoryName");

        loadingWidget = new LoadingWidget(context);
        viewPager = (ViewPager) mView.findViewById(R.id.vpMainPager);
        viewPager.setPageMargin(20);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setPageTransformer(false, new PageAlphaTransformer());

        // The adapter shares the still-empty categories list; the response later swaps in the
        // parsed list through setCategories.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getActivity(),
                categories);
        viewPager.setAdapter(mSectionsPagerAdapter);

        detailSortLayout = mView.findViewById(R.id.layoutDetailSort);
        // Returning true consumes every touch on the overlay so it never reaches the pager
        // underneath.
        detailSortLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        emptyView = mView.findViewById(R.id.vEmpty);
        emptyView.setOnClickListener(clickListener);
        detailSortPanel = mView.findViewById(R.id.layoutDetailSortPan);
        categoryScrollViews[0] = (HorizontalScrollView) mView
                .findViewById(R.id.hsvCategory1);
        categoryScrollViews[1] = (HorizontalScrollView) mView
                .findViewById(R.id.hsvCategory2);
        categoryScrollViews[2] = (HorizontalScrollView) mView
                .findViewById(R.id.hsvCategory3);
        categoryScrollViews[3] = (HorizontalScrollView) mView
                .findViewById(R.id.hsvCategory4);
        categoryScrollViews[4] = (HorizontalScrollView) mView
                .findViewById(R.id.hsvCategory5);
        categoryRadioGroups[0] = (RadioGroup) mView.findViewById(R.id.rgCategory1);
        categoryRadioGroups[1] = (RadioGroup) mView.findViewById(R.id.rgCategory2);
        categoryRadioGroups[2] = (RadioGroup) mView.findViewById(R.id.rgCategory3);
        categoryRadioGroups[3] = (RadioGroup) mView.findViewById(R.id.rgCategory4);
        categoryRadioGroups[4] = (RadioGroup) mView.findViewById(R.id.rgCategory5);

        mView.findViewById(R.id.btnSortDone).setOnClickListener(clickListener);

        // Moves the panel from one full height of itself above its place down to its place in 200
        // ms, while the backdrop fades in over 400 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(200);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(400);
    }

    private void loadCategories() {
        loadingWidget.showDialog();
        // The reply arrives in onTVPHttpResponse or onTVPHttpError, and both dismiss the dialog
        // shown here.
        tvpHttp.sendWithParams(TVPUrls.SKYVOD_CATEGORY,
                new TVPHttpParams("categoryId", "" + categoryId));
    }

    private void showDetailSort() {
        // Buttons are rebuilt before the overlay is shown so they reflect the current
        // selectedFilterIndexes; the animations run only when the overlay was hidden, so a second
        // open does not replay them.
        categoryScrollViews[0].scrollTo(0, 0);
        populateFilters();
        if (!detailSortLayout.isShown()) {
            detailSortLayout.setVisibility(View.VISIBLE);
            detailSortPanel.startAnimation(slideInAnimation);
            emptyView.startAnimation(fadeInAnimation);
        }
    }

    private void hideDetailSort() {
        // Slides the panel up by its own measured height over 300 ms; the overlay is set to GONE
        // only when this ends, so the slide stays visible.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -detailSortPanel
                .getHeight());
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailSortLayout.setVisibility(View.GONE);
                // Rows are hidden again here and made visible in populateFilters, so only rows
                // that have a filter list show on the next open.
                if (categoryLists != null) {
                    int radioGroupCount = categoryLists.size();
                    for (int i = 0; i < radioGroupCount; i++) {
                        categoryScrollViews[i].setVisibility(View.GONE);
                    }
                }
            }
        });

        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        aa.setDuration(200);

        detailSortPanel.startAnimation(ta);
        emptyView.startAnimation(aa);
    }

    private void populateFilters() {
        // For each filter list, clears its row, inflates one radio button per filter and checks
        // the one at the stored index.
        if (categoryLists != null) {
            int radioGroupCount = categoryLists.size();
            for (int i = 0; i < radioGroupCount; i++) {
                categoryRadioGroups[i].removeAllViews();
                // The listener is removed before the buttons are added so that checking the stored
                // button below does not run the old listener; a fresh one is set after the loop.
                categoryRadioGroups[i].setOnCheckedChangeListener(null);
                categoryScrollViews[i].setVisibility(View.VISIBLE);
                List<VODCategory> subcategoriesFilters = categoryLists.get(i)
                        .getSubcategoryFilters();
                int j = 0;
                for (VODCategory subcategory : subcategoriesFilters) {
                    String text = subcategory.getFilterName();
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(
                            context).inflate(
                            R.layout.item_voole_detail_filter_radio,
                            categoryRadioGroups[i], false);
                    radioButton.setText(text);
                    // The tag records row and column, e.g. "1,3" for the fourth button of the
                    // second row, and the listener parses it back to set selectedFilterIndexes[1]
                    // = 3.
                    radioButton.setTag(i + "," + j);
                    categoryRadioGroups[i].addView(radioButton);
                    // Index 0 is "全部", so after a reset the first button of each row is checked.
                    if (j == selectedFilterIndexes[i]) {// 全部、或者已选择的值
                        radioButton.setChecked(true);
                    }
                    j++;

                }
                categoryRadioGroups[i]
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                                RadioButton rb = (RadioButton) radioGroup
                                        .findViewById(id);
                                if (rb != null) {
                                    String tag = (String) rb.getTag();
                                    String[] split = tag.split(",");
                                    if (!TextUtils.isEmpty(split[0])
                                            && !TextUtils.isEmpty(split[1])) {
                                        int group = Integer.valueOf(split[0]);
                                        int j = Integer.valueOf(split[1]);
                                        selectedFilterIndexes[group] = j;
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Creates one SkyVODFragment per category position and keeps it in fragmentCache, so
     * getFragment returns the same instance for getItem, applyFilters and page selection.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Public so that onDestroy can remove every cached page from the fragment manager.
         */
        public HashMap<Integer, SkyVODFragment> fragmentCache = new HashMap<Integer, SkyVODFragment>();

        List<VODCategory> categorieList;

        public SectionsPagerAdapter(Context context,
                                    List<VODCategory> categorieList) {
            super(((FragmentActivity) context).getSupportFragmentManager());
            this.categorieList = categorieList;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public void setCategories(List<VODCategory> categorieList) {
            this.categorieList = categorieList;
        }

        public SkyVODFragment getFragment(int position) {
            SkyVODFragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                // Writes the page's filter name to the outer selectedFilter1 as a side effect,
                // then builds the page for the screen's category name and that filter.
                selectedFilter1 = categorieList.get(position).getFilterName();
                fragment = SkyVODFragment.newInstance(categoryName, selectedFilter1);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return categorieList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are given because tab labels come from SkyTabsBar via updateTabs.
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when a back press only closed the filter overlay; otherwise it closes the
     * loading dialog and returns false so the caller handles back.
     */
    @Override
    public boolean onBackPress() {
        if (detailSortLayout.isShown()) {
            hideDetailSort();
            return true;
        } else {
            loadingWidget.dismissDialog();
        }
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSortDone:
                    hideDetailSort();
                    // Filters are applied only when there is at least one page; tapping the
                    // backdrop instead closes the panel but keeps the selected indexes for the
                    // next open.
                    if (categories.size() != 0)
                        applyFilters();
                    break;
                case R.id.vEmpty:
                    hideDetailSort();
                    break;
                case R.id.titlebar_right:
                    context.startActivity(new Intent(context,
                            NewSearchActivity.class));
                    break;
            }
        }
    };

    /**
     * The page to update is the one at the index chosen in the first row, e.g. picking the third
     * button there selects page 2 and its fragment.
     */
    private void applyFilters() {
        // Set for the whole method so that the onPageSelected raised by setCurrentItem below only
        // moves the tab and skips releasing the previous page.
        isSelectingTab = true;
        IVODData sf = mSectionsPagerAdapter
                .getFragment(selectedFilterIndexes[0]);

        if (sf != null) {
            sf.refreshData();
            if (categoryLists.size() <= 0) {
                isSelectingTab = false;
                return;
            }

            // Each name is looked up at the stored index in its row's list; rows two and three are
            // read only when they exist, otherwise selectedFilter2 and selectedFilter3 keep their
            // earlier values, and rows four and five are not read.
            int index1 = selectedFilterIndexes[0];
            List<VODCategory> filters1 = categoryLists.get(0)
                    .getSubcategoryFilters();
            selectedFilter1 = filters1.get(index1).getFilterName();

            if (categoryLists.size() > 1) {
                int index2 = selectedFilterIndexes[1];
                List<VODCategory> filters2 = categoryLists.get(1)
                        .getSubcategoryFilters();
                selectedFilter2 = filters2.get(index2).getFilterName();
            }
            if (categoryLists.size() > 2) {
                int index3 = selectedFilterIndexes[2];
                List<VODCategory> filters3 = categoryLists.get(2)
                        .getSubcategoryFilters();
                selectedFilter3 = filters3.get(index3).getFilterName();
            }

            // The three names go to the page after refreshData, and clearData is called after the
            // pager moves to it.
            sf.addData(selectedFilter1, selectedFilter2, selectedFilter3);
            viewPager.setCurrentItem(selectedFilterIndexes[0]);
            sf.clearData();

            LogSubmitUtil.submitVideoFilterHit(categoryName, selectedFilter1, selectedFilter2, selectedFilter3);

        }
        isSelectingTab = false;
    }

    private SkyTabsBar.TabOnclickListener tabClickListener = new SkyTabsBar.TabOnclickListener() {
        @Override
        public void onTabClick(int index) {
            // The tab's page is selected first and then every row index, the first one included,
            // is reset to 0, which is "全部".
            viewPager.setCurrentItem(index);
            resetFilterIndexes();
        }

        @Override
        public void onFilterClick() {
            // Opening the panel checks the current page's entry in the first row.
            selectedFilterIndexes[0] = currentPage;
            showDetailSort();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Positions known to this listener: the page that was selected before and the page
        // selected now.
        private int previousPage = 0;
        private int currentPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // The tab cursor follows the swipe, e.g. tab width 100, position 1 and offset 0.5 give
            // x = 150.
            @SuppressWarnings("deprecation")
            float x = skyTabsBar.getTabWidth() * position
                    + skyTabsBar.getTabWidth() * positionOffset;
            skyTabsBar.moveCursor((int) x);
        }

        @Override
        public void onPageSelected(int position) {
            previousPage = currentPage;
            currentPage = position;
            SkyVODMainFragment.this.currentPage = position;
            // Keeps the first filter row in step with the page, then asks that page to load if it
            // has nothing.
            selectedFilterIndexes[0] = currentPage;

            mSectionsPagerAdapter.getFragment(position).loadIfEmpty();

            if (isSelectingTab) {
                skyTabsBar.setCurTab(position);
            } else {
                // On a user swipe or tab click, a previous page still in range that is loading is
                // released and all filter indexes are reset, the one set above included.
                if (mSectionsPagerAdapter.getCount() > previousPage) {
                    IVODData previousFragment = mSectionsPagerAdapter
                            .getFragment(previousPage);
                    if (previousFragment != null
                            && previousFragment.isLoading()) {
                        resetFilterIndexes();
                        previousFragment.release();
                    }
                }
                skyTabsBar.setCurTab(position);
            }

        }

    };

    /**
     * Sets all five row indexes back to 0, the "全部" entry of each row.
     */
    private void resetFilterIndexes() {
        for (int i = 0; i < 5; i++) {
            selectedFilterIndexes[i] = 0;
        }
    }

    private void updateTabs() {
        if (categories != null) {
            List<String> names = new ArrayList<>();
            // Tab names are the filter names of the first row, "全部" included, in the same order as
            // the pages.
            for (VODCategory category : categories) {
                names.add(category.getFilterName());
            }
            skyTabsBar.setTabs(names);
        }
    }

    /**
     * True only while applyFilters runs; read in onPageSelected.
     */
    boolean isSelectingTab = false;
    int tabCursor = 0;

    @Override
    public void onDestroy() {
        if (tvpHttp != null)
            tvpHttp.destroy();
        // Page fragments were added to the activity's fragment manager, so they are removed here;
        // commitAllowingStateLoss lets the commit go through even after the activity's state was
        // saved.
        if (fragmentManager != null) {

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            for (SkyVODFragment vodfragment : mSectionsPagerAdapter.fragmentCache
                    .values()) {
                if (vodfragment != null) {
                    transaction.remove(vodfragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    public void onTVPHttpResponse(TVPUrls apiName, String result,
                                  Object networkExtra) {
        if (apiName == TVPUrls.SKYVOD_CATEGORY) {
            // An empty reply shows a network-error toast and leaves the pages and tabs unchanged.
            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(context, "网络有误，请重新获取");
                loadingWidget.dismissDialog();
                return;
            }
            try {
                JSONObject json = JSONObject.parseObject(result);
                // Only a result of 1 updates the data; any other value, or a parse exception,
                // skips to the fallback below with categories as before.
                if (json.getIntValue("result") == 1) {
                    JSONArray array = json.getJSONArray("data");
                    int count = array.size();
                    // Cleared before refilling, so a second response replaces the rows and does
                    // not add to them.
                    categoryLists.clear();
                    for (int i = 0; i < count; i++) {
                        VODCategoryList categoryList = array.getObject(i,
                                VODCategoryList.class);
                        // Each list gets a "全部" entry at index 0, which is why index 0 means no
                        // filter everywhere else.
                        categoryList.getSubcategoryFilters().add(0,
                                new VODCategory("全部", "全部"));
                        categoryLists.add(categoryList);
                        if (i == 0) {// 只需要第一个
                            // The first list object itself becomes categories, so the tabs and
                            // pages include its "全部" entry.
                            categories = categoryList.getSubcategoryFilters();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no filters at all, one page named after the category with an empty filter value
            // is added, and the tab bar is hidden.
            if (categories.size() == 0) {// 没有子分类时自己加一个
                VODCategory vodCategory = new VODCategory();
                vodCategory.setFilterName(categoryName);
                vodCategory.setFilterValue("");
                categories.add(vodCategory);
                skyTabsBar.setVisibility(View.GONE);
            }
            updateTabs();
            // The adapter is pointed at the current list before the notify, since categories may
            // now be a different list object than the one it was built with.
            mSectionsPagerAdapter.setCategories(categories);
            mSectionsPagerAdapter.notifyDataSetChanged();
            loadingWidget.dismissDialog();
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls urls, String result, String error) {
        // Only failures of the category request close the dialog and show the network-error toast.
        if (urls == TVPUrls.SKYVOD_CATEGORY) {
            ToastUtil.showToast(context, "网络有误，请重新获取");
            loadingWidget.dismissDialog();
        }
    }

}
