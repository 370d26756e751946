/*
 * A tab strip for a ViewPager. It inflates a row for tab text views plus a cursor view, builds one
 * tab per title in setTitles, and keeps the selected tab and the cursor position in step with both
 * taps and page scrolls. onMeasure derives the per-tab width from the tab row width and the tab
 * count and sizes the cursor to match. moveCursor then places the cursor at the row's left margin
 * plus index and fraction times the tab width. Tapping a tab selects it, moves the cursor,
 * switches the ViewPager page if one is attached, and notifies the TabOnclickListener.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPageTabBar extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private Context context;
	private View tabBarView;
	LinearLayout tabLayout;
	View cursor;
	ViewPager viewPager;
	private List<String> tabTitles;
	/**
	 * Held per instance. It starts at 3 and is overwritten by setTitles.
	 */
	private int tabCount = 3;
	private TabOnclickListener tabClickListener = null;
	private int tabPadding = 0;
	private int tabWidth = 0;
	private int tabLayoutWidth = 0;
	private int tabLeftMargin = 0;
	
	public ViewPageTabBar(Context context) {
		this(context,null);
	}

	public ViewPageTabBar(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public ViewPageTabBar(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		tabTitles = new ArrayList<String>();
		initView();
	}
	
	private void initView(){
		tabBarView = LayoutInflater.from(context).inflate(R.layout.viewpage_tabbar, this, false);
		tabLayout = (LinearLayout) tabBarView.findViewById(R.id.layoutTab);
		cursor = tabBarView.findViewById(R.id.vCursor);
		addView(tabBarView);
		
		// If tabLayout has no children yet, getChildAt returns null here and nothing is selected.
		setCurTab(0);
		
	}

	
	public void setTitles(List<String> tabs){
		// Old tab views are removed from tabLayout before the new tabs are added.
		tabLayout.removeAllViews();
		tabTitles.clear();
		tabTitles.addAll(tabs);
		// tabCount follows the new list size; an empty list makes it 0, which onMeasure skips.
		tabCount = tabs.size();
		populateTabs();
	}
	
	
	
	private void populateTabs(){
		int index = 0;
		for(String tab : tabTitles){
			TextView tabView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_viewpage_tabbar, tabLayout, false);
			tabView.setText(tab);
			// The tag stores the tab's position, which the click listener reads back as its index.
			tabView.setTag(index);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer cur = (Integer) v.getTag();
					// A missing tag falls back to the first tab.
					final int index = cur != null ? cur.intValue() : 0;
					clearSelection();
					v.setSelected(true);
					// The cursor position uses the tabWidth from the last onMeasure.
					moveCursor(index, 0);
					selectTab(index);
				}
			});
			tabLayout.addView(tabView);
			index++;
		}
		
		// After a rebuild, the first tab is selected and the cursor is moved to it.
		setCurTab(0);
	}
	
	public void setOnTabClickListener(TabOnclickListener listener){
		this.tabClickListener = listener;
	}
	
	public interface TabOnclickListener{
		void onTabClick(int index);
	}
	
	private void selectTab(int index){
		if(viewPager!=null&&index<=tabCount){
			viewPager.setCurrentItem(index);
		}
		if(tabClickListener!=null){
			tabClickListener.onTabClick(index);
		}
	}
	
	private void clearSelection(){
		// The loop stops at the first missing child, so a tabCount larger than the number of child
		// views is tolerated.
		for (int i = 0; i < tabCount; i++) {
			final View child = tabLayout.getChildAt(i);
			if(child==null){
				break;
			}
			child.setSelected(false);
		}
	}
	
	public int getTabWidth(){
		// Integer division: a 1000 px row with 3 tabs gives a width of 333.
		tabWidth = tabLayoutWidth/tabCount;
		return tabWidth;
	}
	
	public void moveCursor(int from,float offset){
		// Example: with tabWidth 300, from 1 and offset 0.5, scroll is 450; with a left margin of
		// 20 the cursor lands at x 470.
		int scroll = (int) (tabWidth*from + tabWidth*offset);
		int x = tabLeftMargin + scroll;
		// translationX moves the cursor without a relayout; older APIs fall back to changing
		// leftMargin, which does trigger one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cursor.setTranslationX(x);
		} else {
			RelativeLayout.LayoutParams lp = (LayoutParams) cursor.getLayoutParams();
			lp.leftMargin = x;
			cursor.setLayoutParams(lp);
		}
	}
	
	public void setCurTab(int index){
		// Clamped into range: with tabCount 4, index 7 becomes 3, and a negative index becomes 0.
		if(index>=tabCount){
			index = tabCount-1;
		}
		if(index<0){
			index = 0;
		}
		View tabView = tabLayout.getChildAt(index);
		if(tabView!=null){
			clearSelection();
			tabView.setSelected(true);
			moveCursor(index,0);
		}
		
	}
	
	public void setViewPager(ViewPager viewPager){
		// Passing the current pager again does nothing; otherwise the old pager's listener is
		// cleared before the new pager is checked and attached.
		if(this.viewPager!=viewPager){
			if(this.viewPager!=null){
				this.viewPager.setOnPageChangeListener(null);//清除监听
			}
			
			if(viewPager.getAdapter()==null){
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
			
			this.viewPager = viewPager;
			this.viewPager.setOnPageChangeListener(this);
			this.invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		
		// Skipped when there are no tabs, so the width division below never divides by zero.
		if(tabCount!=0){
			LayoutParams param = (LayoutParams) tabLayout.getLayoutParams();
			tabLeftMargin = param.leftMargin;
			
			// getWidth reports the last layout pass, not this measure, so on the very first
			// measure it is 0 and the cursor width stays 0 until a later pass.
			tabLayoutWidth = tabLayout.getWidth();
			
			tabWidth = tabLayoutWidth/tabCount;
			
			LayoutParams lp = (LayoutParams) cursor.getLayoutParams();
			lp.width = tabWidth;
			cursor.setLayoutParams(lp);
		}
		
		// Called after the cursor params are updated, so the children are measured with the new
		// cursor width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The position plus the fractional offset lets the cursor follow a drag smoothly between
		// tabs.
		moveCursor(position,positionOffset);
		
	}

	@Override
	public void onPageSelected(int position) {
		// Goes through setCurTab, so an out-of-range page index is clamped before a tab is
		// selected.
		setCurTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		switch (index) {
		default:
			break;
		}
	}
}
