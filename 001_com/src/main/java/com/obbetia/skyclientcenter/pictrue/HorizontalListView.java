/*
 * Shows a horizontally paged carousel of adapter-supplied item views, one item centered per page,
 * with dragging, fling-to-page, animated snapping and an optional timed slide show. Only a window
 * of up to five children, the current item and two on each side, stays attached. onLayout recycles
 * views that leave this window into a queue and asks the adapter to fill new positions, keeping
 * children in position order from left to right. Page n sits at scroll offset n*(child width +
 * gap). Scrolling methods and flings update currentScreen and let the next layout reload the
 * window. Slide-show threads post page advances through a Handler, and their ids in slideRunning
 * start and stop them.
 */
package com.obbetia.skyclientcenter.pictrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Scroller;

import com.obbetia.skyclientcenter.R;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends ViewGroup {
	protected Scroller scroller;

	public boolean enabled = true;

	private Queue<View> recycledViews = new LinkedList<View>();

	protected HorizontalListAdapter adapter;

	protected int firstScreen;
	protected int screenBase; // 相对于adapter的screen

	private boolean dataChanged = false;
	private float lastTouchX;
	private float lastTouchY;

	private int currentScreen = 0;  
	/**
	 * -1 means no window is loaded, which makes onLayout rebuild all children around
	 * currentScreen.
	 */
	private int lastScreen = -1;
	private int scrollPosition = 0;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Default until onMeasure derives it from the view width.
	 */
	private int childHalfWidth = 192;	// 子项的宽度的一半
	private int childGap = 0;	// 相邻子项之间的间隔，动态获取
	private int viewWidth = 0;

	private OnScreenChangeListener screenChangeListener;// 监听切屏事件
	private OnScreenChangeListenerDataLoad screenChangeListenerDataLoad;// 数据
	
	private int extraOffset = 0;
	private VelocityTracker velocityTracker;

	// 放映相关
	private boolean pendingSlide = false;
	private boolean slideEnabled = false;
	private boolean autoPush = false;
	private View currentView;
	private Handler handler;
	private iViewListener listener = null;
	/**
	 * Maps a slide-run id to whether that run should keep going; each setSlide(true) adds a new
	 * id, so a quick stop and start leaves the old thread to exit while a new one runs.
	 */
	private SparseBooleanArray slideRunning = new SparseBooleanArray(); // 放映时用以控制线程的启停，实现快速连续启停

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}
	
	public void setViewListener(iViewListener l) {
		listener = l;
	}

	/**
	 * new Handler() binds to the looper of the calling thread, which is where slide-show page
	 * advances then run.
	 */
	private synchronized void reset() {
		firstScreen = 0;
		screenBase = 0;
		scroller = new Scroller(getContext());
		lastScreen = -1;
		currentView = null;
		handler = new Handler();
	}
	
	public int getChildWidth()
	{
		return childHalfWidth*2;
	}
	
	public int getChildHeight()
	{
		return getHeight();
	}
	
	public void setAdapter(HorizontalListAdapter adapter) {
		if (!(adapter instanceof HorizontalListAdapter))
			throw new IllegalArgumentException(
					"adapter is not a HorizontalListAdapter!!!");
		if (this.adapter != null)
			this.adapter.unregisterObserver(dataObserver);
		this.adapter = adapter;
		this.adapter.registerObserver(dataObserver);
		resetLayout();
	}

	/**
	 * onChanged only sets a flag, so the next onLayout reloads the window from the new data;
	 * onInvalidated drops all children at once.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {

		public void onChanged() {
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		public void onInvalidated() {
			resetLayout();
			invalidate();
			requestLayout();
		}

	};

	private synchronized void resetLayout() {
		reset();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		// Child width is 4/7 of the view and the gap 1/8. Example: width 700 gives childHalfWidth
		// 200, child width 400, gap 87, a page step of 487 and a height cap of 532.
		childHalfWidth = viewWidth*2/7;
		childGap = viewWidth/8;

		int preferredHeight = (int) (childHalfWidth * 2.66);
		int height = Math.min(getMeasuredHeight(), preferredHeight);

		setMeasuredDimension(viewWidth, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null)
			return;
		
		// reset sets lastScreen to -1, so the window is rebuilt below from the changed data.
		if (dataChanged) {
			int oldCurrentScreen = firstScreen;
			reset();
			removeAllViewsInLayout(); // 清除所有视图，准备重新加载
			screenBase = oldCurrentScreen;
			dataChanged = false;
		}

		// Views are reloaded only when the current item changed since the last layout. A one-item
		// move swaps one view, a two-item move swaps two, and any larger move rebuilds the window.
		if (lastScreen != currentScreen) {
			// The outgoing current item's rotation is reset before the window moves.
			if (currentView != null)
				stopPicture(currentView);
			if (lastScreen != -1 && Math.abs(currentScreen - lastScreen) <= 2) {
				if (currentScreen > lastScreen) {
					if (currentScreen - lastScreen == 1) {
						//去掉一个，增加一个
						recycleView(lastScreen - 2, false); 
						loadView(currentScreen + 2, true);
					} else {
						//去掉两个，增加两个
						recycleView(lastScreen - 2, false);
						recycleView(lastScreen - 1, false);
						loadView(currentScreen + 1, true);
						loadView(currentScreen + 2, true);
					}
				} else {
					if (lastScreen - currentScreen == 1) {
						//去掉一个，增加一个
						recycleView(lastScreen + 2, true);
						loadView(currentScreen - 2, false);
					} else {
						//去掉两个，增加两个
						recycleView(lastScreen + 2, true);
						recycleView(lastScreen + 1, true);
						loadView(currentScreen - 1, false);
						loadView(currentScreen - 2, false);
					}
				}
				
				// Child index of the current item: at page 0 the window starts with it, at page 1
				// one item comes before it, and otherwise two do.
				if (currentScreen == 0)
					currentView = getChildAt(0);
				else if (currentScreen == 1)
					currentView = getChildAt(1);
				else
					currentView = getChildAt(2);

				if (slideEnabled) {
					refreshPicture();
				} else if (autoPush) {
					refreshPicture();
				}

			} else {
				// 初始化设置
				View v;
				// A full rebuild puts every child in the recycle queue so the adapter can reuse
				// them.
				while (getChildCount() > 0) {
					v = getChildAt(0);
					if (v != null) {
						removeView(v);
						recycledViews.offer(v);
					}
				}

				if(currentScreen<0 || currentScreen>= adapter.getCount())
					currentScreen = 0;
				
				int start = currentScreen - 2;
				// Loads positions current-2 to current+2 in order, each appended at the end,
				// skipping any outside the adapter; loop index 2 is always the current item.
				for (int index = 0; index < 5; index++) {
					if (start >= 0 && start < adapter.getCount()) {
						v = loadView(start, true);
						if(index==2){
							currentView = v;
							if (slideEnabled) {
								refreshPicture();
							} else if (autoPush) {
								refreshPicture();
							}
						}	
					}
					start++;
				}
			}
			
			lastScreen = currentScreen;
			// Children are laid out at absolute positions, so scrolling alone decides which item
			// is centered.
			scrollPosition = currentScreen * (childHalfWidth * 2 + childGap);
			scrollTo(scrollPosition, 0);
		}
	}
	
	private void refreshPicture(){
		PictrueLayout pictrueLayout = (PictrueLayout) currentView.findViewById(R.id.pictrue_layout);
    	pictrueLayout.notifyPushed();
	}

	private void recycleView(int position, boolean head) {
		// Out-of-range positions are ignored, so callers near the ends need no checks; head
		// removes the rightmost child, otherwise the leftmost.
		if (position < 0 || position >= adapter.getCount())
			return;

		View recycledView;
		if (head)
			recycledView = getChildAt(getChildCount() - 1);
		else
			recycledView = getChildAt(0);

		if (recycledView != null) {
			removeView(recycledView);
			recycledViews.offer(recycledView);
		}

	}

	private View loadView(int position, boolean head) {
		// 没有可用position不做添加
		if (position < 0 || position >= adapter.getCount())
			return null;
		
		int childWidth = childHalfWidth * 2;
		View recycledView = recycledViews.poll();

		View child = adapter.getView(recycledView, position, this);
		// Example: width 700, childHalfWidth 200, gap 87, position 2 gives 350-200+487*2 = 1124;
		// at page 2's scroll of 974 it appears at 150, centered.
		int childLeft = viewWidth / 2 - childHalfWidth + (childGap + childWidth)
				* position;

		if (head)
			addView(child, -1);
		else
			addView(child, 0);

		child.measure(MeasureSpec.makeMeasureSpec(childWidth,
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.AT_MOST));
		child.layout(childLeft, 0, (childLeft + childWidth), getMeasuredHeight());

		return child;
	}

	public void snapToCurrentScreen() {
		int pageStep = (childHalfWidth * 2) + childGap;
		// Rounds the scroll offset to the nearest page: with step 487, scrollX 250 gives
		// (250+243)/487 = 1.
		int snapScreen = (getScrollX() + (pageStep / 2)) / pageStep;
		scrollToScreen(snapScreen);
	}

	public void scrollToScreen(int whichScreen) {
		// Clamped to valid pages; an empty adapter gives min -1, then max 0.
		whichScreen = Math.max(0, Math.min(whichScreen, adapter.getCount() - 1));
		if (getScrollX() != ((childHalfWidth * 2) + childGap) * whichScreen) {
			int delta = (((childHalfWidth * 2) + childGap) * whichScreen)
					- getScrollX();
			// The animation lasts 2 ms per pixel. currentScreen changes at once, so the next
			// layout reloads the window before the animation ends.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}

		currentScreen = whichScreen;
		requestLayout();
		invalidate();
	}
	

	/**
	 * Jumps without animation and without requesting layout; the window reloads at the next layout
	 * pass.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, adapter.getCount() - 1));
		currentScreen = whichScreen;
		scrollPosition = currentScreen * (childHalfWidth * 2 + childGap);
		scrollTo(scrollPosition, 0);
	}

	public int getCurScreen() {
		return currentScreen;
	}

	@Override
	public void computeScroll() {
		// Each frame moves the scroll to the scroller's position and asks for another frame until
		// the animation is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			scrollPosition = scroller.getCurrX();
			postInvalidate();
		}
	}

	private static final int INTERCEPT_INIT = -1;
	private static final int INTERCEPT_HORIZONTAL = 0;
	private static final int INTERCEPT_CENTER_AREA = 1;
	private int interceptMode = INTERCEPT_INIT;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		boolean intercept = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			interceptMode = INTERCEPT_INIT;
			lastTouchX = x;
			lastTouchY = y;
			scrollState = scroller.isFinished() ? OnScrollListener.SCROLL_STATE_IDLE
					: OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			break;
		case MotionEvent.ACTION_MOVE:
			// The first movement decides the gesture: mostly horizontal is intercepted; vertical
			// starting within the center item's span goes to the child; vertical elsewhere is
			// still intercepted. The mode holds until up or cancel.
			if (interceptMode == INTERCEPT_INIT) {
				if (x == lastTouchX && y == lastTouchY) {
					break;
				}
				if (Math.abs(x - lastTouchX) > Math.abs(y - lastTouchY)) {
					interceptMode = INTERCEPT_HORIZONTAL;
					intercept = true;
				} else if (lastTouchX > (viewWidth / 2 - childHalfWidth)
						&& lastTouchX < (viewWidth / 2 + childHalfWidth)) {
					interceptMode = INTERCEPT_CENTER_AREA;
				} else {
					interceptMode = INTERCEPT_HORIZONTAL;
					intercept = true;
				}
				
			} else {
				if (interceptMode == INTERCEPT_HORIZONTAL) {
					intercept = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			interceptMode = INTERCEPT_INIT;
			scrollState = OnScrollListener.SCROLL_STATE_IDLE;
			break;

		}

		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float x = ev.getX();
		@SuppressWarnings("unused")
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// dX is positive when the finger moves left, which scrolls toward higher pages.
			int dX = (int) (lastTouchX - x);
			lastTouchX = x;
			scrollPosition += dX;
			scrollBy(dX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is in pixels per second; above 200 either way turns one page if one exists
			// there, otherwise it snaps to the nearest page.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which goes back to the previous
			// page.
			if (velocityX > 200 && currentScreen > 0) {
				// Fling enough to move left
				if (screenChangeListener != null) {
					screenChangeListener.onScreenChanged(currentScreen - 1);
				}
				System.out.println("mCurScreen=" + (currentScreen - 1));
				scrollToScreen(currentScreen - 1);
			} else if(velocityX < -200 && currentScreen < adapter.getCount() - 1) {
				// Fling enough to move right
				if (screenChangeListener != null) {
					screenChangeListener.onScreenChanged(currentScreen + 1);
				}
				if (screenChangeListenerDataLoad != null) {
					screenChangeListenerDataLoad.onDataLoadScreen(currentScreen + 1);
				}
				scrollToScreen(currentScreen + 1);
			}else{
				snapToCurrentScreen();
			}
			// The tracker is released after each gesture, and a new one is obtained on the next
			// touch event.
			if (this.velocityTracker != null) {
				try {
					this.velocityTracker.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					this.velocityTracker = null;
				}
			}
			scrollState = OnScrollListener.SCROLL_STATE_IDLE;
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollState = OnScrollListener.SCROLL_STATE_IDLE;
			break;
		}

		return true;
	}

	/**
	 * Before the first layout this only stores the position; afterwards lastScreen -1 forces a
	 * full rebuild around it.
	 */
	public void setSelection(int position){
		if(lastScreen == -1)
			currentScreen = position;
		else{
			lastScreen = -1;
			currentView = null;
			currentScreen = position;
			requestLayout();
		}
	}

	private void stopPicture(View view) {
		PictrueLayout pictrueLayout = (PictrueLayout) view
				.findViewById(R.id.pictrue_layout);
		pictrueLayout.resetRotation();
	}

	/**
	 * Acts only when a current item exists, asking its picture layout to save its rotated bitmap.
	 */
	public void playPicture() {
		if (currentView != null) {
			pendingSlide = true;
			PictrueLayout pictrueLayout = (PictrueLayout) currentView
					.findViewById(R.id.pictrue_layout);
			pictrueLayout.saveRotatedBitmap();
		}
	}

	public void setSlide(boolean slide) {
		this.slideEnabled = slide;
		if (this.slideEnabled) {
			// The new id is one more than the largest key, so it never collides with a run still
			// winding down; keys {0, 1} give 2.
			int slideIndex = 0;
			synchronized (slideRunning) {
				if (slideRunning.size() > 0) {
					for (int i = 0; i < slideRunning.size(); i++) {
						if (slideIndex <= slideRunning.keyAt(i)) {
							slideIndex = slideRunning.keyAt(i) + 1;
						}
					}
				}

				slideRunning.put(slideIndex, true);
			}

			Thread mThread = new Thread(new SlideRunnable(slideIndex));
			mThread.start();
		} else {
			// Runs are only marked stopped here; each thread removes its own key when it exits.
			synchronized (slideRunning) {
				for (int i = 0; i < slideRunning.size(); i++) {
					slideRunning.put(slideRunning.keyAt(i), false);
				}
			}
		}
	}

	private boolean isSlideRunning(int slideId) {
		synchronized (slideRunning) {
			// get returns false for a missing key, so a deleted id reads as stopped.
			return slideRunning.get(slideId);
		}
	}

	public void setAutoPush(boolean autoPush) {
		this.autoPush = autoPush;
	}

	public boolean isSlideEnabled() {
		return this.slideEnabled;
	}

	public boolean isAutoPush() {
		return this.autoPush;
	}

	/**
	 * Every run is marked stopped, so running threads exit on their next check and remove their
	 * own keys.
	 */
	public void stopSlide() {
		this.slideEnabled = false;
		synchronized (slideRunning) {
			for (int i = 0; i < slideRunning.size(); i++) {
				slideRunning.put(slideRunning.keyAt(i), false);
			}
		}
	}

	/**
	 * 
	 * onDataLoadScreen execute when data loading
	 */
	public interface OnScreenChangeListenerDataLoad {   
		void onDataLoadScreen(int whichScreen);  
	}

	/**
	 * 
	 * onScreenChanged execute when screen is changed 
	 */
	public interface OnScreenChangeListener {   
		void onScreenChanged(int whichScreen);  
	}

	private class SlideRunnable implements Runnable {

		private final int slideId;

		public SlideRunnable(int slideId) {
			this.slideId = slideId;
		}

		@Override
		public void run() {
			// The first advance comes after about 1 s and later ones every 5 s; each advance runs
			// on the handler's thread.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			while (isSlideRunning(this.slideId)) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// At the last page this run marks itself stopped; if it is the only
						// remaining entry, the slide show is turned off and the listener told.
						int s = currentScreen + 1; 
						if (s < adapter.getCount()) {
							scrollToScreen(s);
						} else {
							boolean lastRun;
							synchronized (slideRunning) {
								slideRunning.put(slideId, false);
								// The count includes stopped entries not yet deleted, so lastRun
								// is true only when this run is the sole entry.
								lastRun = slideRunning.size() <= 1;
							}
							if (lastRun) {
								slideEnabled = false;
								
								if (listener != null) {
									listener.onSlideChanged(slideEnabled);
								}
							}
						}
					}
				});

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The key is removed after the loop so later ids and the lastRun count reflect only
			// live runs.
			synchronized (slideRunning) {
				slideRunning.delete(this.slideId);
			}
		}

	}

	public interface iViewListener {

		/**
		 * Invoked when the slide show state changes.
		 * 
		 */
		public void onSlideChanged(boolean slideEnabled);
	}

}
