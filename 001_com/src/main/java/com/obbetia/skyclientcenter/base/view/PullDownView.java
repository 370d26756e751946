package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top (or by refresh()), and can load more rows
 * when scrolled to its end. The owner is told through OnPullDownListener and answers with
 * setRefreshComplete / setLoadMoreComplete.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final ListView listView;
	private OnPullDownListener listener;
	private boolean slip;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean loadMoreEnabled = true;
	private boolean autoLoad;
	private int autoLoadOffset;
	private final int touchSlop;
	private float downX;
	private float downY;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(0, padding, 0, padding);
		header.setText("正在刷新…");
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (autoLoad && total > 0 && first + visible >= total - autoLoadOffset) {
					loadMore();
				}
			}
		});
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** With slip on, sideways drags stay with the rows (for rows that slide open). */
	public void setSlip(boolean slip) {
		this.slip = slip;
	}

	public void setDivider(int height) {
		listView.setDividerHeight(height);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	/** Loads more by itself once the list shows its last rows (offset rows before the end). */
	public void setAutoLoad(boolean autoLoad, int offset) {
		this.autoLoad = autoLoad;
		this.autoLoadOffset = offset;
	}

	/** Shows the refresh header and asks the listener to refresh. */
	public void refresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** Ends the refresh; hasMore tells whether more rows can be loaded after it. */
	public void setRefreshComplete(boolean hasMore) {
		refreshing = false;
		header.setVisibility(GONE);
		loadMoreEnabled = hasMore;
	}

	/** Ends the loading of more rows; hasMore tells whether yet more can be loaded. */
	public void setLoadMoreComplete(boolean hasMore) {
		loadingMore = false;
		loadMoreEnabled = hasMore;
	}

	private void loadMore() {
		if (!loadMoreEnabled || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean listAtTop() {
		if (listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (dy > touchSlop && listAtTop() && (!slip || Math.abs(dy) > Math.abs(dx))) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - downY > touchSlop * 4) {
			refresh();
		}
		return true;
	}
}
