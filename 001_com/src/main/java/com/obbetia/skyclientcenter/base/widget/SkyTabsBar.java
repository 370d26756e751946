/*
 * Builds a horizontally scrolling strip of text tabs with a sliding cursor and a filter button.
 * setTabs inflates one TextView per title, tagged with its index. Clicking a tab selects it
 * through setCurTab, which moves the cursor and scrolls to keep it visible, and then reports the
 * index to the TabOnclickListener. The filter button reports through the same listener. tabCount,
 * tabWidth and scrollViewWidth are refreshed from the child views on each measure pass.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import java.util.ArrayList;
import java.util.List;

public class SkyTabsBar extends RelativeLayout implements View.OnClickListener {
	private View rootView;
	private Context context;
	HorizontalScrollView scrollView;
	LinearLayout tabsLayout;
	View cursorView;
	/** 筛选button */
	View filterButton;

	private List<String> tabTitles;
	private TabOnclickListener tabListener = null;
	/** tab数量 */
	private int tabCount = 0;
	/** 每个tab的宽度 */
	private int tabWidth = 0;
	/** 所有tab的总宽度 */
	private int totalWidth = 0;
	/** 滚动区域宽度 */
	private int scrollViewWidth = 0;

	public SkyTabsBar(Context context) {
		this(context, null);
	}

	public SkyTabsBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkyTabsBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		tabTitles = new ArrayList<String>();

		initViews();
	}

	/** 初始化视图 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.view_sky_tabs, this, false);
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsvTab);
		tabsLayout = (LinearLayout) rootView.findViewById(R.id.layoutTabs);
		cursorView = rootView.findViewById(R.id.vCursor);
		filterButton = rootView.findViewById(R.id.layoutFilterBtn);
		filterButton.setOnClickListener(this);

		addView(rootView);
	}

	/**
	 * 设置标签页
	 * 
	 * @param list
	 */
	public void setTabs(List<String> list) {
		tabTitles.clear();
		tabTitles.addAll(list);
		tabCount = list.size();
		
		// An empty list leaves the cursor and filter button as they were, since nothing here hides
		// them.
		if(tabCount>0){
			cursorView.setVisibility(View.VISIBLE);
			filterButton.setVisibility(View.VISIBLE);
		}

		addTabViews();
	}

	public void setOnTabClickListener(TabOnclickListener listener) {
		tabListener = listener;
	}

	/** 添加标签 */
	private void addTabViews() {
		tabsLayout.removeAllViews();
		int index = 0;
		for (String string : tabTitles) {
			TextView tv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.item_voole_tab, tabsLayout, false);
			tv.setText(string);
			// The tag is the tab's position and is read back on click, and a missing tag falls
			// back to 0.
			tv.setTag(index++);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer tag = (Integer) v.getTag();
					int position = tag != null ? tag : 0;
					setCurTab(position);
					notifyTabClick(position);
				}
			});
			tabsLayout.addView(tv);
		}
		// 默认选中第一个
		setCurTab(0);
	}

	/** 通知监听器 */
	private void notifyTabClick(int index) {
		if (tabListener != null) {
			tabListener.onTabClick(index);
		}
	}

	/** 清空选中状态 */
	private void clearSelection() {
		for (int index = 0; index < tabCount; index++) {
			View v = tabsLayout.getChildAt(index);
			if (v != null) {
				v.setSelected(false);
			} else {
				break;
			}
		}
	}

	/**
	 * 获取每个tab的显示宽度
	 * 
	 * @return
	 */
	public int getTabWidth() {
		if (0 == tabCount) {
			return 0;
		} else {
			// This is integer division, so 500 px across 3 tabs gives 166.
			tabWidth = totalWidth / tabCount;
			return tabWidth;
		}
	}

	/**
	 * 移动cursor到位置，并确保cursor可见
	 * 
	 * @param left
	 */
	public void moveCursor(int left) {
		// setTranslationX needs API 11, so older releases shift the cursor with a left margin
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cursorView.setTranslationX(left);
		} else {
			LayoutParams params = (LayoutParams) cursorView.getLayoutParams();
			params.leftMargin = left;
			cursorView.setLayoutParams(params);
		}
		
		// 如果当前cursor的x轴不可见，则滚动scrollView
		int[] location = new int[2];
		cursorView.getLocationOnScreen(location);
		// The cursor's screen x is compared with the scroll area width. For example, with tabWidth
		// 100, scrollViewWidth 480 and the cursor at x 450, 450+100 exceeds 480, so the strip
		// scrolls right by 170. A negative x scrolls left by one extra tab width.
		if (location[0] < 0) {
			scrollView.smoothScrollBy(location[0] - tabWidth, 0);
		} else if (location[0] + tabWidth > scrollViewWidth) {
			scrollView.smoothScrollBy(
					location[0] + tabWidth - scrollViewWidth + tabWidth, 0);
		}
	}

	/**
	 * 设置当前的tab
	 * 
	 * @param position
	 */
	public void setCurTab(int position) {
		// Positions past the end clamp to the last tab. With no tabs this gives -1, getChildAt
		// returns null and nothing changes.
		if (position >= tabCount) {
			position = tabCount - 1;
		}
		View v = tabsLayout.getChildAt(position);
		if (v != null) {
			clearSelection();
			v.setSelected(true);
			// The offset assumes equal-width tabs, so width 120 at position 3 moves the cursor to
			// 360. Before the first layout the width is 0, so the cursor stays at 0.
			moveCursor(v.getWidth() * position);
		}
	}

	/** 测量时更新标签数量及宽度 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));

		// These read sizes from the previous layout pass, so on the first measure they are 0 and
		// tabWidth stays 0 until a later pass.
		totalWidth = tabsLayout.getWidth();
		tabCount = tabsLayout.getChildCount();
		if (0 != tabCount) {
			tabWidth = totalWidth / tabCount;
		}
		scrollViewWidth = scrollView.getWidth();

		// The parent measure runs afterwards and measures the children, and RelativeLayout then
		// sets its own measured dimension over the one set above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 获取标签总数 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		tabCount = tabsLayout.getChildCount();
	}

	public interface TabOnclickListener {
		/** 单击标签 */
		public void onTabClick(int postion);

		/** 单击筛选按钮 */
		public void onFilterClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the filter button is routed here, because the tab views have their own listeners.
		case R.id.layoutFilterBtn:
			onFilterClick();
			break;

		default:
			break;
		}
	}

	/** 筛选点击 */
	private void onFilterClick() {
		if (tabListener != null) {
			tabListener.onFilterClick();
		}
	}
	
}
