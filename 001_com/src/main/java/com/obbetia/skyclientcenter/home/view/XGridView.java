package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Grid with a pull-down refresh header and a pull-up load-more footer. It listens to its own
 * scrolling and forwards those events to the caller's listener.
 */
public class XGridView extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener {

	/**
	 * -1 means no touch position is being tracked. It is reset when a gesture ends.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private OnScrollListener mScrollListener; // user's scroll listener

	// the interface to trigger refresh and load2 more.
	private IXListViewListener mListViewListener;

	// -- header view
	private XListViewHeader mHeaderView;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight; // header view's height
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false; // is refreashing.

	// -- footer view
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean footerAdded=false;

	// total list items, used to detect is at the bottom of listview.
	private int mTotalItemCount;

	// for mScroller, scroll back from header or footer.
	private int mScrollBack;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	private final static int SCROLL_DURATION = 400; // scroll back duration

	/**
	 * Finger travel is divided by this before it moves the header or footer. A 90 px drag changes
	 * the height by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // support iOS like pull
													// feature.
	boolean noMoreData=false;// 没有更多数据
	private boolean noPullDownEffect=false;
	public XGridView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout)mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView);

		// init footer view
		mFooterView = new XListViewFooter(context);

		// init header height
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Reads the header height once, after the first layout, then removes the
						// listener. Later height changes from pulling do not overwrite this
						// refresh threshold.
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Runs only on the first setAdapter call and before the adapter is set. Later calls skip
		// it.
		if(!footerAdded){
			footerAdded=true;
			addFooterView(mFooterView);
		}
        super.setAdapter(adapter);
	}
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) { // disable, hide the content
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any pending load, so a footer click can start a new one.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(0);
			// both "pull up" and "click" will invoke load2 more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * stop load2 more, reset footer view.
	 */
	public void onLoadComplete() {
		// Acts only while a load is running. The footer ends in state 3 after setNoMoreData,
		// otherwise in state 0.
		if (mPullLoading) {
			mPullLoading = false;
			if(noMoreData)
				mFooterView.setState(3);
			else
				mFooterView.setState(0);
		}
	}

	private void notifyXScroll() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// The visible height adds up the deltas. While refresh is enabled and not already running,
		// the state is 1 above the measured header height and 0 at or below it.
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(1);
			} else {
				mHeaderView.setState(0);
			}
		}
		// Keeps the grid at its first item while the header grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		//没有显示的情况下不滚动。刷新时如果还没完全显示header的情况下，不复位。
		if (height == 0 || (mPullRefreshing&&height<=mHeaderViewHeight)) // not visible.
			return;
		
		// While refreshing and pulled past the header, it settles at full header height; otherwise
		// it collapses to 0. For example, height 300 with header 120 scrolls by -180.
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// Footer pull is stored as its bottom margin. More than 50 raw pixels arms load-more
		// (state 1).
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if(!noMoreData){
				if (height > 50) { // height enough to invoke load2 more.
					
					mFooterView.setState(1);
				} else {
					
					mFooterView.setState(0);
				}
			}
			else{
				mFooterView.setState(3);
			}
		}
		mFooterView.setBottomMargin(height);

	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// With no more data, neither a pull nor a click calls onLoadMore2; only state 3 is shown.
		if(noMoreData){
			mFooterView.setState(3);
		}
		else{
			mPullLoading = true;
			mFooterView.setState(2);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore2();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gives a baseline even when this view never received the ACTION_DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			
			// The header branch wins when the first and last items are both visible.
			// noPullDownEffect blocks only the header, not the footer.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)&&(!noPullDownEffect)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				notifyXScroll();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Covers UP, CANCEL and every other action: release triggers refresh or load, then
			// springs back.
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mEnablePullRefresh
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(2);
					if (mListViewListener != null) {
						mListViewListener.onRefresh2();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load2 more.
				if (mEnablePullLoad
						&& mFooterView.getBottomMargin() > 50
						&& !mPullLoading) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches the grid, so normal scrolling and fling keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// mScrollBack picks whether the header or the footer follows the Scroller. postInvalidate
		// keeps this method running until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			notifyXScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the caller's listener, so this view stays registered with the parent class
		// and keeps receiving scroll events.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached for the last-item check in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}
	
	public void setNoMoreData(){
		// Stays set until resetNoMoreData. Until then, load-more shows state 3 instead of loading.
		noMoreData=true;
	}
	public void resetNoMoreData(){
		noMoreData=false;
	}
	public void setNoPullDownEffect(boolean disable){
		noPullDownEffect=disable;
	}
	
	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * implements this interface to get refresh/load2 more event.
	 */
	public interface IXListViewListener {
		public void onRefresh2();

		public void onLoadMore2();
	}
}
