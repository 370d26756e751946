/*
 * Turns a horizontal drag into a slide-to-unlock gesture by scrolling this layout's own content
 * and animating it to a rest position with a bouncing ScrollerCompat. Touch handling in
 * onTouchEvent starts an animation through animateScroll, and computeScroll advances it frame by
 * frame. Once the scroll distance reaches the view width, computeScroll sends message 1 to the
 * handler, or finishes the activity when no handler is set. The width and height used as
 * thresholds come from onSizeChanged.
 */
package com.obbetia.skyclientcenter.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.util.DebugLog;

public class ScreenLockLayer extends RelativeLayout {

	private float downX;
	private float currentX;
	private float deltaX;

	private int width, height;

	private ScrollerCompat scroller;

	private Activity activity;

	private Handler handler;

	/**
	 * Guards against sending the unlock more than once per animation; animateScroll clears it
	 * before each new animation.
	 */
	private boolean unlockSent;

	public ScreenLockLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScreenLockLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScreenLockLayer(Context context) {
		super(context);
		init();
	}

	private void init() {
		scroller = ScrollerCompat.create(getContext(), new BounceInterpolator());
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Content scrolled a full width to the left means the layer has slid off the screen,
			// so the unlock fires.
			if (!unlockSent && Math.abs(scroller.getCurrX()) >= width) {
				unlockSent = true;
				// message 1 asks the handler to finish the lock screen
				if (handler != null)
					handler.sendEmptyMessage(1);
				else
					getActivity().finish();
			}
			postInvalidate();
		} else {
			DebugLog.debug("currX:" + scroller.getCurrX());
			// Repeats the check after the scroller finishes, so a final position that lands
			// exactly on the width still unlocks.
			if (!unlockSent && Math.abs(scroller.getCurrX()) >= width) {
				unlockSent = true;
				if (handler != null)
					handler.sendEmptyMessage(1);
				else
					getActivity().finish();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true here, without calling super, keeps this view receiving the MOVE and
			// UP events of the gesture.
			return ret;
		case MotionEvent.ACTION_UP:
			currentX = event.getX();
			// A negative delta means the finger moved right; the content then scrolls to a
			// negative X so it follows the finger.
			deltaX = downX - currentX;
			if (deltaX < 0) {
				// The threshold uses integer division of the height: with a height of 1000, a
				// rightward drag shorter than 200 px springs back over 1200 ms, and a longer one
				// slides off over 1000 ms.
				if (Math.abs(deltaX) < height / 5) {
					animateScroll(getScrollX(), -getScrollX(), 1200);
				} else {
					animateScroll(getScrollX(), -1 * width, 1000);
				}
			} else {
				animateScroll(getScrollX(), -getScrollX(), 1200);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			deltaX = downX - currentX;
			DebugLog.debug(String.format("mDelX:%f\tgetScrollX:%d", deltaX,
					getScrollX()));
			// only follow the finger while sliding to the right
			if (!((deltaX + getScrollX()) > 0)) {
				scrollTo((int)deltaX, 0);
			}
			break;
		default:
			break;
		}
		if(ret)
			ret = super.onTouchEvent(event);
		return ret;
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;

	}

	private void animateScroll(int startX, int endX, int duration) {
		unlockSent = false;
		// startScroll takes its third argument as a distance, so passing -getScrollX() returns to
		// 0, and passing -width moves one full width further left from the current position.
		scroller.startScroll(startX, 0, endX, 0, duration);
		postInvalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
