/*
 * Hosts one body view that the user drags downward and then animates either back to rest or down
 * past the full screen height. The body's offset is damped, so it moves quadratically less than
 * the finger. onTouchEvent records finger travel in mScrollY and applies the damped offset. On
 * release, fling speed or drag distance picks closeHeight or hideHeight, which start a Scroller
 * run that computeScroll steps each frame. When a closeHeight run ends, the IUpDownView listener's
 * closeView is called. Interception is enabled from outside through setInterceptTouchEvent.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;

/**
 * upDown view
 */
public class UpDownView extends FrameLayout {

	private View mBody;

	private View mTittle;

	private View mBottom;

	private int mScreenHeight;

	/**
	 * A third of the screen height, set in init; a slow release pulled farther than this closes
	 * the view, and showHeight animates to exactly this offset.
	 */
	private int mScrollThreshold;

	private IUpDownView mIUpDownView;

	private Scroller mScroller;

	/**
	 * Finger travel for the current drag, negative when pulled down and clamped to at most 0;
	 * computeScroll re-derives it from the animated offset so a new drag continues smoothly.
	 */
	private int mScrollY = 0;

	/**
	 * Offset actually applied to the body, always -mScrollY² / mScreenHeight, so it never scrolls
	 * upward past rest.
	 */
	private int mViewScrollY = 0;

	/**
	 * Fling speed in pixels per second, matching computeCurrentVelocity(1000), beyond which
	 * release direction alone decides the outcome.
	 */
	private final int SNAP_VELOCITY = 3000;

	private final int scrollLeftSpace = 20;

	private final int TOP_STATE = 0;

	private final int HAHF_STATE = 1;

	private final int ALL_STATE = 2;

	private int state = 0;

	private final int TITTLE_HEIGHT = 86;

	private final int BOTTOM_HEIGHT = 86;

	private boolean isNeedIntercept = false;

	private boolean firstIntercept = false;

	private boolean pulledPastThreshold = false;

	/**
	 * Set while a Scroller run is in progress so the end-of-animation branch in computeScroll runs
	 * once per run, not on every idle frame.
	 */
	boolean isComputeScroll = false;

	// velocity tracker
	private VelocityTracker mVelocityTracker;

	private float oldX;
	private float oldY;

	public UpDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UpDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UpDownView(Context context) {
		super(context);
		init(context);
	}

	public void setIUpDownView(IUpDownView iUpDownView) {
		mIUpDownView = iUpDownView;
	}

	private void init(Context context) {
		mScroller = new Scroller(getContext());
		mScreenHeight = CommonUtil.getScreenHeight(context);
		mScrollThreshold = mScreenHeight / 3;

	}

	/**
	 * Drops any earlier children so the body is the only child, and makes its background
	 * transparent so whatever lies behind shows through as it slides down.
	 */
	public void setBody(View view) {
		removeAllViews();
		mBody = view;
		mBody.setBackgroundColor(0x00000000);
		addView(mBody);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears interception, so setInterceptTouchEvent must be called again
			// during each gesture to take it over.
			isNeedIntercept = false;
			firstIntercept = false;
			pulledPastThreshold = false;
			break;
		}
		// In the half state this view takes every gesture; otherwise children get events until
		// interception is switched on.
		switch (state) {
		case HAHF_STATE:
			return true;
		default:
			if (isNeedIntercept) {
				if (!firstIntercept) {
					// replay the gesture start so the drag begins from here
					ev.setAction(MotionEvent.ACTION_DOWN);
					onTouchEvent(ev);
					firstIntercept = true;
				}
				return true;
			} else {
				return super.onInterceptTouchEvent(ev);
			}

		}
	}

	public void setInterceptTouchEvent(MotionEvent ev, boolean isIntercept) {
		this.isNeedIntercept = isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		VelocityTracker velocityTracker = mVelocityTracker;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			oldX = event.getX();
			oldY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX() - oldX;
			float moveY = event.getY() - oldY;

			// Moving the finger down makes moveY positive and mScrollY more negative; e.g. with a
			// 1800 px screen, 300 px of travel gives mScrollY -300 and a body offset of 300 * -300
			// / 1800 = -50.
			mScrollY -= (int) moveY;
			mViewScrollY = 0;

			// Pushing up past the rest position is clamped so the body stays at 0 instead of
			// scrolling its content upward.
			if (mScrollY > 0) {
				mViewScrollY = mScrollY = 0;

			} else if (mScrollY > -mScrollThreshold) {
				if (!pulledPastThreshold) {
					mViewScrollY = -mScrollY * mScrollY / mScreenHeight;
				} else {
					pulledPastThreshold = true;
					mViewScrollY = -mScrollY * mScrollY / mScreenHeight;
				}
			} else {
				pulledPastThreshold = true;
				mViewScrollY = -mScrollY * mScrollY / mScreenHeight;
			}

			if (mBody != null) {
				// Negative scroll values move the body's content downward inside its own bounds.
				mBody.scrollTo(0, mViewScrollY);
			}
			oldX = event.getX();
			oldY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			int initialVelocity = (int) velocityTracker.getYVelocity();
			// Positive Y velocity means a downward fling, which closes; a fast upward one returns
			// to the top.
			if (initialVelocity > SNAP_VELOCITY) {
				closeHeight();
			} else if (initialVelocity < -SNAP_VELOCITY) {
				hideHeight();
			} else {
				// For a slow release only the distance matters: beyond the threshold it closes,
				// anything shorter springs back to rest.
				if (mScrollY < -mScrollThreshold) {
					closeHeight();
				} else if (mScrollY < -10) {
					hideHeight();
				} else {
					hideHeight();
				}
			}

			// Clearing readies the tracker for the next gesture, which reuses the same instance.
			velocityTracker.clear();
			mVelocityTracker.clear();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		return true;
	}

	public void closeHeight() {
		// Targets an offset of minus the screen height; e.g. from -200 on a 1800 px screen dy is
		// -1600.
		int dy = -(mScreenHeight + mViewScrollY);
		// Duration in milliseconds equals the distance in pixels, so every animation runs at one
		// pixel per millisecond.
		mScroller.startScroll(0, mViewScrollY, 0, dy, Math.abs(dy));
		invalidate();
		state = ALL_STATE;

	}

	public void showHeight() {
		int dy = -mScrollThreshold - mViewScrollY;
		mScroller.startScroll(0, mViewScrollY, 0, dy, Math.abs(dy));
		invalidate();
		state = HAHF_STATE;

	}

	public void hideHeight() {
		int dy = 0 - mViewScrollY;
		mScroller.startScroll(0, mViewScrollY, 0, dy, Math.abs(dy));
		invalidate();
		state = TOP_STATE;

	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			isComputeScroll = true;
			mViewScrollY = mScroller.getCurrY();
			// Inverts the damping formula: an offset of -50 on a 1800 px screen gives -sqrt(50 *
			// 1800) = -300.
			mScrollY = -(int) Math.sqrt(-(double) mViewScrollY * mScreenHeight);
			if (mBody != null) {
				mBody.scrollTo(0, mViewScrollY);
			}
			postInvalidate();
		} else {
			if (isComputeScroll) {
				if (mIUpDownView != null) {
					switch (state) {

					case ALL_STATE:
						// Only the full-close animation notifies the listener; returning to the
						// top or half state ends silently.
						mIUpDownView.closeView();
						break;
					case HAHF_STATE:
						break;
					case TOP_STATE:
						break;

					default:
						break;
					}
				}
				isComputeScroll = false;
			}
			super.computeScroll();
		}

	}

	public interface IUpDownView {
		public void closeView();
	}

}
