/*
 * Horizontal tab strip tied to a ViewPager: it forwards the pager's page events to an optional
 * listener and keeps one tab at a time marked as selected in a LinearLayout of TabView children.
 * Measuring forces a fixed height from a dimension resource and computes maxTabWidth, which each
 * TabView reads to size itself exactly. Selecting a page updates selectedIndex, moves the pager,
 * flags the matching tab and posts a runnable that scrolls to centre it. That runnable is
 * re-posted on attach and removed on detach. setCurrentItem throws unless viewPager is set.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private static final CharSequence EMPTY_TITLE = "";

	/**
	 * Told after each change made by setTebViewSelected whether any tab is still selected.
	 */
	public interface OnSubMenuVisibilityListener {
		void onSubMenuVisibilityChanged(boolean visible);
	}


	private LinearLayout tabContainer;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private Runnable scrollRunnable;
	private OnSubMenuVisibilityListener subMenuListener;

	/**
	 * Width each TabView measures to, computed in onMeasure; tabHeight is the matching forced
	 * height.
	 */
	private int maxTabWidth;
	private int tabHeight;
	private int selectedIndex;

	protected TabPageIndicator() {
		super(null);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		setFillViewport(modeWidth == MeasureSpec.EXACTLY);
		int width;
		// A zero size, which an UNSPECIFIED spec can give, falls back to the screen width.
		if(MeasureSpec.getSize(widthMeasureSpec) == 0) {
			width = CommonUtil.getScreenWidth(getContext());
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = (int) (getContext().getResources().getDimension(R.dimen.value_50_dp));
		int itemCount = tabContainer.getChildCount();
		// Example: width 1000 with 3 tabs gives 333 each; with 6 tabs it gives 0.22 * 1000 = 220,
		// so the strip scrolls. One tab, or an UNSPECIFIED mode, takes the full width.
		if (itemCount > 1 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY || modeWidth == MeasureSpec.AT_MOST)) {
			if (itemCount > 4) {
				maxTabWidth = (int) (width * 0.22f);
			} else {
				maxTabWidth = width / itemCount;
			}
		} else {
			maxTabWidth = width;
		}
		Log.d("pager", "mMaxTabWidth = " + maxTabWidth);
		// Both specs are rewritten as EXACTLY, so the strip always takes the chosen width and the
		// resource height.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int oldWidth = getMeasuredWidth();
		tabHeight = height;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newWidth = getMeasuredWidth();

		// When an exact width changes between passes, reselecting the current tab centres it again
		// for the new size.
		if(modeWidth == MeasureSpec.EXACTLY) {
			if(oldWidth != newWidth) {
				setCurrentItem(selectedIndex);
			}
		}
	}



	private void scrollToTab(int tabIndex) {
		final View tab = tabContainer.getChildAt(tabIndex);
		// Drops any pending scroll so that only the newest target runs.
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}

		scrollRunnable = new Runnable() {
			@Override
			public void run() {
				// Centres the tab in the strip: with tab left 600, tab width 200 and strip width
				// 1000, it scrolls to 600 - 400 = 200. Sizes are read inside the posted runnable
				// so that layout has finished first.
				final int index = tab.getLeft() - (
						(TabPageIndicator.this.getWidth() - tab.getWidth()) / 2
				);
				smoothScrollTo(index, 0);
				// Clearing the field marks the scroll as done, so a later attach does not replay
				// it.
				scrollRunnable = null;
			}
		};

		post(scrollRunnable);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A scroll posted while the view was detached is posted again once it is attached.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			this.removeCallbacks(scrollRunnable);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

	}

	@Override
	public void onPageSelected(int position) {
		Log.d("select", "select = " + position);
		// Must run before setCurrentItem, which overwrites selectedIndex with the new position.
		setTebViewSelected(selectedIndex, position);
		setCurrentItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	public void setCurrentItem(int item)
	{
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}

		selectedIndex = item;
		viewPager.setCurrentItem(item);


		final int tabCount = tabContainer.getChildCount();
		// Every tab is flagged, so exactly one ends up selected when item is in range; an
		// out-of-range item leaves none selected and starts no scroll.
		for (int i = 0; i < tabCount; ++i) {
			final View child = tabContainer.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(item);
			}
		}

	}


	/**
	 * Tab cell whose size comes from its owning indicator and whose selected state shows only as
	 * its background colour.
	 */
	private class TabView extends TextView {
		TabPageIndicator indicator;

		protected TabView() {
			super(null);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The second measure replaces the first result with an exact size of maxTabWidth by
			// tabHeight.
			super.onMeasure(MeasureSpec.makeMeasureSpec(indicator.maxTabWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(indicator.tabHeight, MeasureSpec.EXACTLY));
		}

		@Override
		public void setSelected(boolean selected) {
			if(selected) {
				setBackgroundColor(Color.RED);
			} else  {
				setBackgroundColor(Color.GREEN);
			}
			super.setSelected(selected);
		}
	}


	private void setTebViewSelected(int preIndex, int selectedIndex)
	{
		Log.d("select", "select = " + selectedIndex + " \t pre = " + preIndex);

		// Different indices move the selection. The same index toggles that tab, so selecting it
		// again can leave no tab selected.
		if (preIndex != selectedIndex) {
			// Both indices must refer to TabView children, or the cast or the call fails.
			TabView cur = (TabView) tabContainer.getChildAt(selectedIndex);
			cur.setSelected(true);
			TabView pre = (TabView) tabContainer.getChildAt(preIndex);
			pre.setSelected(false);
		} else {
			TabView tabView = (TabView) tabContainer.getChildAt(selectedIndex);
			tabView.setSelected(!tabView.isSelected());
		}
		if(subMenuListener != null) {
			// Reports false, for example, after the current tab has been toggled off.
			subMenuListener.onSubMenuVisibilityChanged(hasSelectedTab());
		}

	}

	/**
	 * Returns true at the first selected tab and false if there are none.
	 */
	public boolean hasSelectedTab() {
		for (int i = 0; i < tabContainer.getChildCount(); ++i) {
			if(tabContainer.getChildAt(i).isSelected()) {
				return true;
			}
		}
		return false;
	}


}
