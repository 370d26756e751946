/*
 * A RelativeLayout that slides in its child with id right when the user swipes leftward, and
 * slides it back out when hideRight is called. Every touch event goes through onTouchEvent, which
 * swaps the press and normal backgrounds and calls showRight on a leftward move past the touch
 * slop. It then hands the event to a GestureDetector, whose fling callback can also call showRight
 * and whose single-tap callback notifies the listener. The flag rightShown changes only when an
 * animation ends, so it trails the right view's visibility; RightSlipListView reads it through
 * isRightShown and closes the view through hideRight.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.R;

public class RightSlip extends RelativeLayout {
	private View rootLayout = this;
	private Context context;
	/**
	 * Zero means no resource: the press and normal backgrounds are applied only when nonzero, so
	 * by default the background is left alone.
	 */
	private int normalBackground = 0;
	private int pressBackground = 0;
	private float downX;
	private float downY;
	/**
	 * Touch slop in pixels, used as the minimum leftward travel that counts as a swipe.
	 */
	private int touchSlop;
	private OnRightShow listener;
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			notifySingleTapUp();
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A leftward fling faster than 100 px/s, or a net leftward travel beyond the slop,
			// reveals the right view; for example, with down at x=300, up at x=280 and a slop of
			// 16, 280-300=-20 is below -16.
			if (velocityX < -100 || e2.getX() - e1.getX() < -touchSlop) {
				showRight();
			}
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	/**
	 * Becomes true only when the slide-in animation ends and false only when the slide-out
	 * animation ends.
	 */
	private boolean rightShown = false;
	/**
	 * Arbitrary object the caller attaches to this row and reads back; this class never uses it.
	 */
	private Object tagObject;

	public RightSlip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RightSlip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RightSlip(Context context) {
		super(context);
		init();
	}
	
	public void setTagObject(Object obj){
		tagObject = obj;
	}
	
	public Object getTagObject(){
		return tagObject;
	}
	
	public void setOnRightShowListener(OnRightShow l){
		listener = l;
	}
	
	/**
	 * Uses the context's scaled touch slop, falls back to the static ViewConfiguration value when
	 * there is no context, and then builds the gesture detector around the listener above.
	 */
	private void init(){
		context = getContext();
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
		} else {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
		}
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * Both values are drawable resource ids, because they are passed to setBackgroundResource.
	 */
	public void setPressColor(int normalBackground, int pressBackground) {
		this.normalBackground = normalBackground;
		this.pressBackground = pressBackground;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			if (pressBackground != 0) {
				rootLayout.setBackgroundResource(pressBackground);
			}
			// While the right view is shown, a down event is consumed here and never reaches the
			// gesture detector.
			if (rightShown == true) {
				return true;
			}
		} else if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			if (normalBackground != 0) {
				rootLayout.setBackgroundResource(normalBackground);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Example: with downX=200, moveX=180 and a slop of 16, 180-200=-20 is below -16, so
			// the right view is revealed.
			float moveX = event.getX();
			// A move past the slop calls showRight only while the right view is not yet visible,
			// so the listener is notified and the in-animation started once.
			if (moveX - downX < -touchSlop
					&& getRightView().getVisibility() != View.VISIBLE) {
				showRight();
			}
		}
		gestureDetector.onTouchEvent(event);
		// Always returns true, so this view keeps receiving the rest of each gesture it sees.
		return true;
	}

	public View getRightView() {
		// findViewById returns null when the layout has no child with id right, and show and hide
		// would then fail.
		return findViewById(R.id.right);
	}

	public boolean isRightShown() {
		return rightShown;
	}

	/**
	 * The view is set to GONE and rightShown is cleared only in onAnimationEnd, so isRightShown
	 * stays true while the slide-out runs.
	 */
	public void hideRight() {
		final View rightView = getRightView();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.from_right_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rightView.setVisibility(View.GONE);
				rightShown = false;
			}
		});
		rightView.startAnimation(animation);
	}
	
	private void notifySingleTapUp(){
		if (listener != null) {
			listener.onSingleTapUp(this);
		}
	}

	/**
	 * The listener is told first; the right view then becomes VISIBLE at once, which stops the
	 * move check in onTouchEvent from firing again, while rightShown waits for the slide-in to
	 * finish.
	 */
	public void showRight() {
		if (listener != null) {
			listener.rightShow(this);
		}
		final View rightView = getRightView();
		rightView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.from_right_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rightShown = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rightView.startAnimation(animation);
	}

	public interface OnRightShow {
		void rightShow(RightSlip view);
		void onSingleTapUp(RightSlip view);

	}
}
