/*
 * Lays out a horizontally scrolling row of text tabs built from a MenuAdapter, and fills a
 * separate content layout with the adapter's view for the selected tab. bind must run first: it
 * stores the content layout and adapter, then populateTabs builds one tab per item and selects the
 * current index. A tap updates the tab's highlight and the content visibility, calls the item's
 * own click handler, then replaces the content and scrolls the tab towards the centre. Tab size
 * comes from fields set in onMeasure and read by each tab's own onMeasure.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

/**
 * 顶端提示按钮，选中后对应该按钮的内容会显示在下方的内容区
 */
public class TabIndicator extends HorizontalScrollView {
    private static final CharSequence EMPTY_TEXT = "";

    private Runnable scrollRunnable;
    private LinearLayout tabContainer;
    private LinearLayout contentLayout;
    private int tabWidth;
    private int tabHeight;
    /**
     * Index of the tab whose view fills the content layout; it is kept across populateTabs calls
     * and clamped when the item count shrinks.
     */
    private int selectedIndex;
    private MenuAdapter adapter;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(getResources().getColor(R.color.tab_bg));
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        // The first pass sets the measured size. Tab size is then computed and the view is
        // measured again at screen width and tabHeight, so the tabs are measured with the new
        // values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        computeTabWidth(widthMode);
        int width = CommonUtil.getScreenWidth(getContext());
        tabHeight = (int) getContext().getResources().getDimension(R.dimen.value_50_dp);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
    }

    private int computeTabWidth(int widthMode) {
        final int screenWidth = CommonUtil.getScreenWidth(getContext());
        final int tabCount = tabContainer.getChildCount();

        // 当tab个数在1以内或者该控件的长度不是明确计算出来的时候，直接用全屏宽度
        if (tabCount <= 1 || (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST)) {
            tabWidth = screenWidth;
        } else {
            // With five or more tabs, each gets 22% of the screen and the row scrolls, e.g. 1080px
            // gives 237px; with two to four tabs the screen is split evenly, e.g. 3 tabs give
            // 360px each.
            if (tabCount > 4) {
                tabWidth = (int) (screenWidth * 0.22f);
            } else {
                tabWidth = screenWidth / tabCount;
            }
        }

        return tabWidth;
    }

    private void scrollToTab(int position) {
        final View tabView = tabContainer.getChildAt(position);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Centres the tab: with tab left 948, tab width 237 and view width 1080, scrollX
                // is 948 - 421 = 527.
                int scrollX = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollX, 0);
                // Cleared once run, so onAttachedToWindow reposts only a scroll that has not
                // happened yet.
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            // The runnable is kept, so a scroll cancelled by detaching is posted again on
            // reattachment.
            removeCallbacks(scrollRunnable);
        }
    }

    /* 添加一个tab，将内容与自身绑定 */
    private void addTab(int position) {
        TabView tabView = new TabView(getContext());
        tabView.position = position;
        tabView.setFocusable(true);
        tabView.setText(adapter.getTitle(position));
        // 保存一份自身的数据
        tabView.setTag(adapter.getItem(position));
        tabView.setOnClickListener(tabClickListener);
        // These weighted layout params are overridden by TabView.onMeasure, which forces every tab
        // to tabWidth by tabHeight.
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    // 清空重新填充tab列表
    public void populateTabs() {
        tabContainer.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i);
        }

        // Clamps the index to the last tab when the item count shrinks, e.g. index 4 with 3 items
        // becomes 2.
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = adapter.getCount() - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    // 将内容区布局绑定，将适配器设置
    public void bind(LinearLayout layout, MenuAdapter adapter) {
        contentLayout = layout;
        // The content layout is stored before the adapter check. Both must be set before
        // populateTabs, since setCurrentItem throws without the layout.
        if (adapter == null) {
            throw new IllegalStateException(" does not have adapter instance.");
        }
        this.adapter = adapter;
        populateTabs();
    }

    // 将内容区和标题高亮状态调整成要展示的样子
    private void setCurrentItem(int position) {
        if (contentLayout == null) {
            throw new IllegalStateException("content has not been bound.");
        }
        contentLayout.removeAllViews();
        // The adapter is asked for a fresh view each time, with no view to reuse and no parent.
        contentLayout.addView(adapter.getView(position, null, null));

        selectedIndex = position;
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == position);
            // This sets the View selected flag, which is separate from the TabView selected field
            // changed by setSelectedState.
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(position);
            }
        }
    }

    // 将上一次选中的和当前选中的标题状态调整
    private void setTabViewSelected(int oldIndex, int newIndex) {
        if (oldIndex != newIndex) {
            TabView newView = (TabView) tabContainer.getChildAt(newIndex);
            ((TabView) tabContainer.getChildAt(oldIndex)).setSelectedState(false);
            newView.setSelectedState(true);
        } else {
            // Tapping the already selected tab flips its state, so a second tap hides the content
            // layout while setCurrentItem still refills it.
            TabView view = ((TabView) tabContainer.getChildAt(oldIndex));
            view.setSelectedState(!view.isSelectedState());
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TabView tab = (TabView) v;
            final int oldSelected = selectedIndex;
            final int newSelected = tab.getPosition();
            // The order is: highlight and visibility first, then the item's own click, then the
            // content is replaced and the tab is scrolled into view.
            setTabViewSelected(oldSelected, newSelected);
            SubItem item = (SubItem) v.getTag();
            if (item != null) {
                item.performClick(v);
            }
            setCurrentItem(newSelected);
        }
    };


    private class TabView extends TextView {
        private int position;
        private boolean selected;

        public TabView(Context context) {
            super(context, null);
            setTextColor(Color.WHITE);
            setTextSize(12);
            setGravity(Gravity.CENTER);
            setBackgroundColor(0x00000000);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
        }

        public int getPosition() {
            return position;
        }

        public boolean isSelectedState() {
            return selected;
        }

        /**
         * Shows or hides the shared content layout. The background changes only when the tab's
         * item is enabled, so a disabled item keeps its current colour.
         */
        public void setSelectedState(boolean isSelected) {
            selected = isSelected;
            if (isSelected) {
                contentLayout.setVisibility(View.VISIBLE);
                SubItem curItem = (SubItem) getTag();
                if (curItem != null && curItem.isEnabled()) {
                    this.setBackgroundColor(getResources().getColor(R.color.button_selected_bg));
                }
            } else {
                contentLayout.setVisibility(View.GONE);
                SubItem curItem = (SubItem) getTag();
                if (curItem != null && curItem.isEnabled()) {
                    this.setBackgroundColor(0x00000000);
                }
            }
        }
    }
}
