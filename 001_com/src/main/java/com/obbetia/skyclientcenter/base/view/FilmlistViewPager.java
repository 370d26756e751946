/*
 * Wraps any pager adapter with one extra page at each end so paging loops: page 0 mirrors the last
 * real item and the final page mirrors the first. When scrolling settles on either extra page, the
 * pager jumps without animation to the matching real page. The inner page-change listener records
 * the selected position for that jump and forwards every callback to the caller's listener.
 * Measuring sizes the pager to its tallest child.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyclientcenter.home.fragment.FirstFragment;

public class FilmlistViewPager extends ViewPager {
	private InnerPagerAdapter adapter;
	private FirstFragment firstFragment;

	public FilmlistViewPager(Context context) {
		super(context);	
	 // Passing null still installs the inner wrapper, which the looping jump needs even with no
	 // outside listener.
	 setOnPageChangeListener((OnPageChangeListener) null);
	}

	public void setFirstFragment(FirstFragment firstFragment) {
		this.firstFragment = firstFragment;
	}

	public FilmlistViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener((OnPageChangeListener) null);
	}
	
	@Override
	public void setAdapter(PagerAdapter pagerAdapter) {
		adapter = new InnerPagerAdapter(pagerAdapter);
		super.setAdapter(adapter);
		// Starts on page 1, the first real item, not its mirrored copy.
		setCurrentItem(1);
	}
	
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new InnerOnPageChangeListener(listener));
	}

	private class InnerOnPageChangeListener implements OnPageChangeListener {
		private OnPageChangeListener listener;
		private int position;

		public InnerOnPageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			if(listener != null) {
				listener.onPageScrollStateChanged(state);
			}
			// Jump from the extra edge pages back to the real ones for endless paging
			if(state == SCROLL_STATE_IDLE) {
				if(position == adapter.getCount() - 1) {
					// E.g. with 3 real items the count is 5: settling on page 4 (a copy of item 0)
					// jumps to page 1, and settling on page 0 (a copy of item 2) jumps to page 3.
					setCurrentItem(1, false);
				}else if(position == 0){
					setCurrentItem(adapter.getCount() - 2, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if(listener != null) {
				listener.onPageScrolled(arg0, arg1, arg2);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			// setFirstFragment must be called before any page change or touch, since the fragment
			// is used here without a null check.
			firstFragment.setPullToRefreshEnabled(false);
			this.position = arg0;
			if(listener != null) {
				listener.onPageSelected(arg0);
			}
		}
	}
	
	private class InnerPagerAdapter extends PagerAdapter{
		private PagerAdapter wrapped;

		public InnerPagerAdapter(PagerAdapter wrapped) {
			this.wrapped = wrapped;
			// Forwards changes in the wrapped adapter, so this adapter's count and the pager
			// refresh too.
			this.wrapped.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			// An empty wrapped adapter gives no pages at all, rather than two mirror pages.
			return wrapped.getCount() == 0 ? 0 : wrapped.getCount() + 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return wrapped.isViewFromObject(arg0, arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position 0 shows the last item, the final position shows the first item
			int newPosition = (position == 0) ? (wrapped.getCount() - 1) : ((position == wrapped.getCount() + 1) ? 0 : (position - 1));
			return wrapped.instantiateItem(container, newPosition);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			wrapped.destroyItem(container, position, object);
		}
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {  
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			firstFragment.setPullToRefreshEnabled(true);
		case MotionEvent.ACTION_MOVE:
			firstFragment.setPullToRefreshEnabled(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			firstFragment.setPullToRefreshEnabled(false);
			firstFragment.setPullToRefreshEnabled(false);
			break;
		}
		return super.onInterceptTouchEvent(ev);
	} 
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured with unbounded height so it reports its natural height; the
			// tallest then fixes the pager's exact height.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if(h > height) height = h;
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
