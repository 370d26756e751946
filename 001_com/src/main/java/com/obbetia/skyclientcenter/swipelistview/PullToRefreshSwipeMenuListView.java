/*
 * Builds a list whose rows each hide a strip of menu buttons beyond their right edge, with a thin
 * header and a tappable load-more footer. setAdapter wraps the caller's adapter in MenuAdapter,
 * whose getView places each adapter view inside a SwipeRow carrying buttons from the
 * SwipeMenuCreator. onTouchEvent finds the row under the finger, takes over a mostly horizontal
 * drag, scrolls that row's content and on release snaps it open or shut. The open row is kept in
 * openRow, and closeMenu shuts it. A footer tap or scrolling to the end calls onLoadMore, and no
 * further call comes until stopLoadMore.
 */
package com.obbetia.skyclientcenter.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-to-refresh header row, a "load more" footer, and rows that show a menu of
 * buttons (SwipeMenuCreator) when swiped to the left.
 *
 * Like the XListView it follows, the header is the list's first row: item clicks report positions
 * one past the adapter's, while menu clicks report the adapter position.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user asks for a refresh or for the next page. */
	public interface IXListViewListener {
		void onRefresh();

		/**
		 * Called only from startLoadMore, once per load: the loading flag blocks further calls
		 * until stopLoadMore or stopLoad clears it.
		 */
		void onLoadMore();
	}

	/** Told when a button of a row's swipe menu is tapped. */
	public interface OnMenuItemClickListener {
		/**
		 * position is the row's adapter position, menu is that row's SwipeMenu and index is the
		 * tapped button's place in it; the menu is already shut when this runs.
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * It is one pixel high and added from the constructors, so it takes list position 0 and moves
	 * every adapter row one list position down.
	 */
	private View header;
	private LinearLayout footer;
	private TextView footerText;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean loadMoreEnabled = true;
	/**
	 * True from startLoadMore until stopLoadMore, so the repeated scroll callbacks at the end of
	 * the list start only one load.
	 */
	private boolean loading;
	private boolean refreshing;

	private float downX, downY;
	private SwipeRow touchRow;
	private SwipeRow openRow;
	/**
	 * Set once a drag counts as horizontal; from then until the finger lifts, moves scroll the row
	 * instead of the list.
	 */
	private boolean swiping;
	private int touchSlop;

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setText("加载更多");
		footerText.setTextColor(0xff888888);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		footerText.setPadding(pad, pad, pad, pad);
		footer.addView(footerText);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list listens to its own scrolls; a caller's own setOnScrollListener would replace
		// this and stop loading on scroll.
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// An open row belongs to the old data, so it is shut first.
		closeMenu();
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
		updateFooter();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	public void enableLoadMore() {
		loadMoreEnabled = true;
		updateFooter();
	}

	public void disableLoadMore() {
		loadMoreEnabled = false;
		updateFooter();
	}

	public void showFooter() {
		enableLoadMore();
	}

	public void hideFooter() {
		disableLoadMore();
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("加载更多");
	}

	/** Ends both a refresh and a page load. */
	public void stopLoad() {
		stopRefresh();
		stopLoadMore();
	}

	private void updateFooter() {
		footerText.setVisibility(pullLoadEnable && loadMoreEnabled ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		if (loading || !pullLoadEnable || !loadMoreEnabled || listener == null) {
			return;
		}
		// Set before the callback, so a stopLoadMore made inside onLoadMore clears the flag and
		// restores the label.
		loading = true;
		footerText.setText("加载中…");
		listener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer coming into view asks for the next page, but only once the list overflows.
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && firstVisibleItem > 0) {
			// The counts include the header and footer. With 5 adapter rows the total is 7: first
			// visible 2 plus 5 visible reaches 7, so a load starts. If all 7 fit, first visible is
			// 0 and no load starts.
			startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Off any row this is INVALID_POSITION; getChildAt then gets a negative index and
			// returns null.
			int position = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			// A down outside the open row only shuts it and is kept from the list, so it can't
			// start a press or a click.
			if (openRow != null && openRow != touchRow) {
				closeMenu();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// With a slop of 24, a dx of -30 and dy of 10 starts a swipe; a dx of -30 and dy of 40
			// does not.
			if (!swiping && touchRow != null && touchRow.canSwipe()
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				// The list gets a cancel so it drops the press and any pending click or scroll
				// before the row takes over; the copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				// An open row starts from its full menu width. With a 200 px menu, an open row
				// dragged 50 right scrolls to 150, and a shut row dragged 80 left scrolls to 80.
				int base = touchRow == openRow ? touchRow.getMenuWidth() : 0;
				touchRow.scrollContent((int) (base - dx));
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// The row snaps at half the menu: with a 200 px menu, a scroll of 101 opens it and
				// a scroll of 100 shuts it.
				if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
					touchRow.scrollContent(touchRow.getMenuWidth());
					openRow = touchRow;
				} else {
					touchRow.scrollContent(0);
					if (openRow == touchRow) {
						openRow = null;
					}
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void closeMenu() {
		if (openRow != null) {
			openRow.scrollContent(0);
			openRow = null;
		}
	}

	/** A row: the adapter's view, with the menu buttons to its right, out of sight until swiped. */
	private class SwipeRow extends LinearLayout {
		private View content;
		private LinearLayout menuLayout;
		private SwipeMenu menu;
		private int position;

		SwipeRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(HORIZONTAL);
		}

		void bind(View content, int position) {
			// A reused open row that now shows another item is no longer open; its scroll is reset
			// further down.
			if (this == openRow && this.position != position) {
				openRow = null;
			}
			this.position = position;
			if (this.content != content) {
				removeAllViews();
				this.content = content;
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				int h = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
				content.setLayoutParams(new LinearLayout.LayoutParams(0, h));
				addView(content);
				addView(menuLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			// The menu is rebuilt on every bind, so a creator set after rows exist reaches them on
			// their next bind.
			buildMenu();
			if (this != openRow) {
				scrollTo(0, 0);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content takes the list's whole width; the menu lies beyond it.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			((LinearLayout.LayoutParams) content.getLayoutParams()).width = width;
			// The children lay out in the list width plus the menu width, but the row reports only
			// the list width. At 1080 px with a 360 px menu, the content spans 0 to 1080 and the
			// menu spans 1080 to 1440, shown by scrolling.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width + getMenuWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
			setMeasuredDimension(width, getMeasuredHeight());
		}

		private void buildMenu() {
			menuLayout.removeAllViews();
			menu = new SwipeMenu(getContext());
			if (menuCreator == null) {
				return;
			}
			menuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				com.baoyz.swipemenulistview.SwipeMenuItem item = menu.getMenuItem(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setBackgroundDrawable(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu is shut before the callback, so a listener that changes the
						// data finds no open row.
						closeMenu();
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
		}

		boolean canSwipe() {
			return menuCreator != null && menu.getMenuItems().size() > 0 && menuCreator.canSwipe(position);
		}

		int getMenuWidth() {
			int width = 0;
			for (com.baoyz.swipemenulistview.SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		void scrollContent(int x) {
			// The scroll is clamped to the menu: with a 360 px menu, -20 gives 0 and 500 gives
			// 360.
			scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
		}
	}

	/** Wraps the caller's adapter so that each row can carry a swipe menu. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					closeMenu();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Passing the inner types on keeps recycled rows apart by type, so the content handed
			// back as convertView suits the position.
			return inner.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			// A recycled SwipeRow hands its content back for reuse; otherwise the inner adapter
			// gets null and builds a new view.
			View content = inner.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new SwipeRow(getContext());
			}
			row.bind(content, position);
			return row;
		}
	}
}
