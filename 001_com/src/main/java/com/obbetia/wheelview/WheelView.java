/*
 * A vertical LinearLayout that rebuilds its children each time the adapter, the visible count or
 * the current item changes. rebuild asks the adapter for the rows starting at currentItem minus
 * half the visible count, giving each row equal weight. Taps and vertical drags both go through
 * turnTo, which wraps setCurrentItem in started and finished scroll callbacks. setCurrentItem
 * clamps the index and notifies change listeners only when the item really moves.
 */
package com.obbetia.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows visibleItems rows around the current item in the middle. Dragging moves
 * the current item by whole rows; tapping a row makes it current.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter adapter;
	private int currentItem;
	/**
	 * Five rows by default. An even count puts the current item below the middle: with 4 rows the
	 * wheel shows current-2 through current+1.
	 */
	private int visibleItems = 5;
	/**
	 * The Y of the last ACTION_DOWN, shared by the intercept and touch handlers to measure a drag.
	 */
	private float downY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Pulls currentItem back inside a shorter list: item 7 with 5 items becomes 4, and an
		// empty adapter gives 0. No change listener is told.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	/**
	 * The count is not checked; a count of 0 builds no rows.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so -3 becomes 0 and 12 with 10 items becomes 9; a drag
		// past the end stops at the last item.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// The rows are rebuilt before listeners run, so a listener that reads the view sees the
		// new rows.
		rebuild();
		// Iterating over a copy lets a listener add listeners during the callback without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void rebuild() {
		// Every row is thrown away and made again, and convertView is passed as null, so the
		// adapter builds fresh views.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int half = visibleItems / 2;
		// Row indexes may fall before 0 or past the last item. AbstractWheelTextAdapter returns
		// null for these, and a blank 1-pixel View then keeps the slot.
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			View row = adapter.getItem(i, null, this);
			if (row == null) {
				row = new View(getContext());
				row.setMinimumHeight(1);
			}
			// Copied into a final local so that each click listener keeps its own row index.
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					turnTo(index);
				}
			});
			// Height 0 with weight 1 shares the wheel's height equally among the rows.
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/**
	 * Taps on blank rows also land here, where setCurrentItem clamps the index. The scroll
	 * callbacks fire even when the item does not change.
	 */
	private void turnTo(int index) {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingStarted(this);
		}
		setCurrentItem(index);
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Takes the gesture away from the rows once the finger has moved more than 10 pixels
		// vertically, so short touches still reach a row's click listener.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Row height is the view's height divided by visibleItems, guarded against 0: 500 px
			// over 5 rows gives 100.
			int rowHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
			// Dragging up moves to later items. Down at 400 and up at 160 is 240 px, and 2.4
			// rounds to 2 rows.
			int rows = Math.round((downY - ev.getY()) / rowHeight);
			if (rows != 0) {
				turnTo(currentItem + rows);
			}
			return true;
		default:
			// Moves and other actions are consumed so that the UP ending the drag arrives here.
			return true;
		}
	}
}
