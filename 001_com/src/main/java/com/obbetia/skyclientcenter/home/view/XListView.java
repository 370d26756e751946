/*
 * Turns a ListView into one with a pull-down refresh header and a pull-up load-more footer.
 * onTouchEvent converts finger travel into header height or footer bottom margin. On release, it
 * either starts a refresh or load-more through IXListViewListener, or lets mScroller animate the
 * view back, with computeScroll applying each frame. The list listens to its own scrolling to
 * learn the row count, and passes scroll events on to the listener given to setOnScrollListener.
 * The caller ends the work with stopRefresh, completeLoadMore or stopLoadMore, and noMoreData
 * holds load-more off until the next stopRefresh.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.obbetia.skyclientcenter.R;

/**
 * List with a pull-down refresh header and a pull-up load-more footer, the list form of XGridView.
 * It listens to its own scrolling and forwards those events to the caller's listener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no finger position is known yet; it is seeded on the first event and reset when a
	 * gesture ends.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean footerAdded = false;
	private boolean noMoreData = false;

	/**
	 * Row count from the last onScroll, used to tell whether the last row is on screen.
	 */
	private int mTotalItemCount;
	/**
	 * Which view the running mScroller animation drives, the header's height or the footer's
	 * margin.
	 */
	private int mScrollBack;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, that must be passed for a release to load more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger travel is divided by this, so a 90 px move changes the header or footer by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The super call registers the list itself; the overridden setOnScrollListener below only
		// stores the caller's listener, so this registration is never replaced.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		addHeaderView(mHeaderView);

		mFooterView = new XListViewFooter(context);

		// The header content's height is known only after layout, so it is read once and the
		// listener removes itself. Until then mHeaderViewHeight is 0, and any pulled height counts
		// as past full height.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; pulling still changes the header's height, but a release no
		// longer starts a refresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling also removes the footer's tap action; enabling clears any running load and
		// makes a tap on the footer start load-more.
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends a refresh and lets load-more run again, since a refresh starts from the first page. */
	public void stopRefresh() {
		noMoreData = false;
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		// The footer text is reset only when no load is running, so a running load keeps its
		// progress state.
		if (!mPullLoading) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** There is no more data: the footer says so, and load-more stays off until a refresh. */
	public void stopLoadMore() {
		noMoreData = true;
		mFooterView.setState(XListViewFooter.STATE_NO_MORE);
	}

	/** A load has finished; the footer goes back to its idle state. */
	public void completeLoadMore() {
		mPullLoading = false;
		// If stopLoadMore came first, the footer keeps its no-more text rather than going back to
		// normal.
		mFooterView.setState(noMoreData ? XListViewFooter.STATE_NO_MORE : XListViewFooter.STATE_NORMAL);
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// setVisiableHeight clamps below zero, so pushing up past closed leaves the height at 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		// Hint states change only while no refresh runs, so a running refresh keeps its text as
		// the header is dragged.
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row, so the growing header pushes the content down.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Nothing to animate when the header is closed, or when a refresh runs and the header is
		// not above full height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = 0;
		// While refreshing, the header springs back to its full height; otherwise it closes. For
		// example, with a 200 px header refreshing at 300 px, it scrolls from 300 by -100 to 200.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Invalidating leads to computeScroll, which steps the animation.
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The sum may go below zero; setBottomMargin ignores negatives, so the margin then stays
		// where it was.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (noMoreData) {
				mFooterView.setState(XListViewFooter.STATE_NO_MORE);
			} else if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// With no more data the listener is not called and the footer just repeats its no-more
		// text.
		if (noMoreData) {
			mFooterView.setState(XListViewFooter.STATE_NO_MORE);
			return;
		}
		// mPullLoading stops a release from starting another load until completeLoadMore or
		// setPullLoadEnable(true).
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN this view never received.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: the first row is visible and the header is already open or the finger
			// pulls down. Footer branch: the last row is visible and the footer is open or the
			// finger pushes up. The sign is flipped there, so an upward push grows the margin.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header is released above its full height. The
				// reset after it then snaps the header back to full height instead of closing it.
				if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
						&& !mPullLoading) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Events always reach ListView too, so normal scrolling works alongside the pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current y to the chosen view and posts another frame
		// until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Cached before forwarding so onTouchEvent can find the last row.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Also told when the header or footer springs back. */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/** Told to refresh or to load more. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
