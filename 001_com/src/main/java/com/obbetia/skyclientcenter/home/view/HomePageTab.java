/*
 * Tab strip for the home page. It inflates a row of tab labels, a cursor view that slides under
 * the selected tab, and a search entry. After setViewPager the strip registers itself as the
 * pager's page-change listener: onPageScrolled moves the cursor in proportion to the scroll, and
 * onPageSelected selects the tab, records curTabPos and logs the tab text. Tapping a tab only
 * reports its index (0 to 2) to the TabOnclickListener, and the search area opens
 * NewSearchActivity. onMeasure derives the tabWidth and leftMargin values that the cursor math
 * depends on.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

public class HomePageTab extends RelativeLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private View rootView;
	/**
	 * This field is static, so every instance shares it. Each initView overwrites it with the
	 * child count of the tab container it inflated.
	 */
	private static int tabCount = 3; // 总共的分类数量

	private TabOnclickListener tabListener = null;
	/**
	 * tabWidth, containerWidth and leftMargin are filled in onMeasure and stay 0 until the first
	 * measure pass.
	 */
	private int tabWidth = 0; // tab宽度
	private int containerWidth = 0; // 标签容器的宽度
	private int leftMargin = 0; // 标签容器的左侧margin

	/**
	 * Only onPageSelected updates this. setCurTab and tab clicks leave it unchanged.
	 */
	private int curTabPos = 0; // 当前的tab的位置

	ViewPager viewPager;

	private Context context;

	/**
	 * 所有的标签
	 */
	LinearLayout tabLayout;

	/**
	 * 跟随标签滑动的游标
	 */
	View cursorView;

	public HomePageTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public HomePageTab(Context context) {
		this(context, null);
	}

	public HomePageTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		// The layout is inflated without attaching and added with addView further down, so it gets
		// this layout's parameters.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_home_tab,
				this, false);
		tabLayout = (LinearLayout) (rootView.findViewById(R.id.layoutTab));
		tabCount = tabLayout.getChildCount();
		cursorView = rootView.findViewById(R.id.vCursor);
		View recomendTV = rootView
				.findViewById(R.id.tvRecommend);
		recomendTV.setOnClickListener(HomePageTab.this);
		View resourceTV = rootView.findViewById(R.id.tvResource);
		resourceTV.setOnClickListener(HomePageTab.this);

		View appTV = rootView.findViewById(R.id.tvApps);
		appTV.setOnClickListener(HomePageTab.this);

		View searchLayout = rootView
				.findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(HomePageTab.this);

		addView(rootView);
		// Measuring has not run yet, so tabWidth and leftMargin are 0 and the cursor's translation
		// is 0 until a page scroll or selection calls updateCursor again.
		setCurTab(0);
		ClickAgent.clickHomeFragment(context, getTabText(0));

	}

	/*
	 * 根据position获取tab的文字
	 */
	public String getTabText(int position) {
		String text = "Error";
		// Returns "Error" when the container is absent or its child count no longer equals the
		// shared tabCount.
		if (tabLayout == null || tabLayout.getChildCount() != tabCount) {
			return text;
		}
		if (position < 0) {
			position = 0;
		}
		// With 3 tabs, position 3 becomes 3 and getChildAt returns null, so the text stays
		// "Error". Position 5 is mapped to 3 with the same result.
		if (position > tabCount) {
			position = 3;
		}
		TextView tab = (TextView) tabLayout.getChildAt(position);
		if (tab != null) {
			text = tab.getText().toString();
		}
		return text;

	}

	/**
	 * 
	 * 各个标签点击事件
	 */
	public void setTabOnclickListener(TabOnclickListener tabListener) {
		this.tabListener = tabListener;
	}

	/**
	 * @description: 通知观察者标签点击动作
	 */
	private void notifyTabClick(int position) {
		if (null != tabListener) {
			tabListener.onTabClick(position);
		}
	}

	/**
	 * @description: 清空所有标签的选中状态
	 * 
	 *               void
	 */
	private void clearSelected() {
		// The loop stops at the first missing child instead of skipping it.
		for (int i = 0; i < tabCount; i++) {
			// 清空选中状态
			View tab = tabLayout.getChildAt(i);
			if (tab == null) {
				break;
			}
			tab.setSelected(false);
		}
	}

	public int getTabWidth() {
		// This recomputes from the last measured container width, so it returns 0 before the first
		// measure pass.
		tabWidth = containerWidth / tabCount;

		return tabWidth;
	}

	/**
	 * @description: 更新游标
	 * @param position
	 *            当前position
	 * @param positionOffset
	 *            偏移量
	 *            <p>
	 *            在ViewPager滚动的时候，需要对游标做同样的滚动效果
	 *            <p>
	 *            (tabWidth*position:超过一个viewpager后的动画距离) +
	 *            (positionOffset*tabWidth :当前viewpager内的动画效果距离)
	 *            <p>
	 *            leftMargin为游标左侧的坐标偏移量
	 */
	public void updateCursor(int position, float positionOffset) {
		// Whole pages scrolled plus the fraction of the current page, shifted by the container's
		// margin. For example, tabWidth 360, position 1, positionOffset 0.5 and leftMargin 20 give
		// 360 + 180 + 20 = 560.
		int offset = (int) (tabWidth * position + tabWidth * positionOffset)
				+ leftMargin;

		cursorView.setTranslationX(offset);

	}

	/**
	 * @description: 设置当前的tab
	 * @param position
	 *            需要选中的tab位置
	 * 
	 *            void
	 */
	public void setCurTab(int position) {
		// Out-of-range positions are clamped: 5 with 3 tabs becomes 2, and -1 becomes 0. Neither
		// the listener nor the pager is told of the change.
		if (position >= tabCount) {
			position = tabCount - 1;
		}
		if (position < 0) {
			position = 0;
		}
		View tab = tabLayout.getChildAt(position);
		if (tab == null) {
			return;
		}
		clearSelected();
		tab.setSelected(true); // 选中状态
		updateCursor(position, 0);
	}

	public int getCurTabPos() {
		return curTabPos;
	}

	// 设置当前viewpager
	public void setViewPager(ViewPager viewPager) {
		// Binding the same pager again is a no-op. Otherwise the old pager loses this listener
		// first, so if the new pager has no adapter the old one is already detached when the
		// exception is thrown.
		if (this.viewPager == viewPager) {
			return;
		}
		if (this.viewPager != null) {
			// Clear the old view pager's listener
			this.viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) null);
		}
		final PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		this.viewPager = viewPager;
		this.viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the spec sizes as its own size, whatever the mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// 调整好容器中各个子view后，再调整cursor

		// 先测量container的宽度
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		LayoutParams containerLP = (android.widget.RelativeLayout.LayoutParams) tabLayout
				.getLayoutParams();
		leftMargin = containerLP.leftMargin;

		containerWidth = tabLayout.getMeasuredWidth();
		// Integer division: a 1000 px container with 3 tabs gives 333 px per tab.
		tabWidth = containerWidth / tabCount;

		// 再给游标定宽
		LayoutParams cursorLp = (LayoutParams) cursorView.getLayoutParams();
		// The cursor is exactly one tab wide.
		cursorLp.width = tabWidth;

		cursorView.setLayoutParams(cursorLp);
		// RelativeLayout's own measure runs last, so it sees the new cursor width and replaces the
		// measured size set above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public static interface TabOnclickListener {
		void onTabClick(int position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * @description: 处理游标的跟随移动
	 * @param position
	 *            当前viewpager的索引值
	 * @param positionOffset
	 *            偏移量
	 * @param positionOffsetPixels
	 *            偏移的像素数 (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
	 *      float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The cursor follows the finger during a drag, not only when a page settles.
		updateCursor(position, positionOffset);
	}

	/**
	 * @description: 滑动到了当前viewpager，设置当前tab
	 * @param position
	 *            (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		curTabPos = position;
		setCurTab(position);
		ClickAgent.clickHomeFragment(context, getTabText(position));
	}

	@Override
	public void onClick(View v) {
		// Tab taps only notify the listener. Selection, the cursor and the logging come from
		// onPageSelected once the bound pager actually changes page.
		switch (v.getId()) {

		case R.id.rl_search:

			context.startActivity(new Intent(context, NewSearchActivity.class));
			
			ClickAgent.clickHomeSearch(context);


			break;

		case R.id.tvRecommend: 
			
			notifyTabClick(0);
			break;
		case R.id.tvResource: 
			
			notifyTabClick(1);

			break;
		case R.id.tvApps: 
			
			notifyTabClick(2);

			break;

		default:
			break;
		}

	}

}
