/*
 * A drawer container with a left panel sized as a fraction of the width and a full-size body, both
 * laid out at the origin. Opening the drawer scrolls the body's content to a negative x.
 * onInterceptTouchEvent claims a gesture when setIntercept was called, when a touch starts outside
 * the open panel, or when it starts near the left edge while closed. onTouchEvent then drags the
 * body and on release picks showLeft or hideLeft. Both start a Scroller animation that
 * computeScroll applies frame by frame, and both notify the listener.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;

public class SideslipView extends ViewGroup
{

	private View mBody;
	private View mLeft;
	/**
	 * Clamped to 0..1 by setLeftView; onMeasure multiplies it by the measured width, so 1080 * 0.8
	 * gives a 864px panel.
	 */
	private float mWidthWeight;
	private int mLeftWidth;
	private boolean isLeftShow = false;

	private Scroller mScroller;
	/**
	 * The body's horizontal scroll, kept between -mLeftWidth and 0; more negative reveals more of
	 * the left view.
	 */
	private int mScrollX = 0;
	private final int SNAP_VELOCITY = 200; // 判定为快速滑动的速度阈值
	/**
	 * Edge zone width for opening by touch; init replaces the value with 15dp.
	 */
	private int scrollLeftSpace = 20;
	private int scrollSpaceValue = 20;

	private VelocityTracker mVelocityTracker;

	/**
	 * isOutIntercept and isForbitIntercept are cleared on every ACTION_DOWN, so their setters must
	 * be called during the gesture they should affect.
	 */
	private boolean isOutIntercept = false;
	private boolean isForbitIntercept = false;

	private SideslipViewListener mListener;

	public SideslipView(Context context)
	{
		super(context);
		init(context);
	}

	public SideslipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SideslipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		mScroller = new Scroller(getContext());
		scrollLeftSpace = CommonUtil.dpToPx(context, 15);
		scrollSpaceValue = CommonUtil.dpToPx(context, 15);
	}

	public void setListener(SideslipViewListener lis)
	{
		mListener = lis;
	}

	public void setLeftView(View left, float widthWeight)
	{
		if (null != mLeft)
		{
			removeView(mLeft);
		}
		mLeft = left;
		// The MATCH_PARENT size is a placeholder; onMeasure overwrites width and height on each
		// pass.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mLeft, params);
		if (widthWeight < 0)
		{
			mWidthWeight = 0;
		}
		else if (widthWeight > 1)
		{
			mWidthWeight = 1;
		}
		else
		{
			mWidthWeight = widthWeight;
		}
	}

	public void setBodyView(View body)
	{
		if (null != mBody)
		{
			removeView(mBody);
		}
		mBody = body;
		addView(mBody);
	}

	public View getBodyView()
	{
		return mBody;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (mLeft != null && mLeft.getVisibility() == View.VISIBLE)
		{
			mLeftWidth = (int) (width * mWidthWeight);
			LayoutParams params = mLeft.getLayoutParams();
			params.width = mLeftWidth;
			params.height = height;
			mLeft.setLayoutParams(params);
			mLeft.measure(MeasureSpec.makeMeasureSpec(mLeftWidth,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST));
		}
		if (mBody != null && mBody.getVisibility() == View.VISIBLE)
		{
			LayoutParams params = mBody.getLayoutParams();
			params.width = width;
			params.height = height;
			mBody.setLayoutParams(params);
			mBody.measure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST));
		}
	}

	public void setIntercept()
	{
		isOutIntercept = true;
	}

	public void setForbitIntercept()
	{
		isForbitIntercept = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean interacept = false;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			isOutIntercept = false;
			isForbitIntercept = false;
			downX = ev.getX();
			downY = ev.getY();
			oldX = ev.getX();
			oldY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// Checks in order: forced interception, then the open-panel rule, then the closed edge
		// rule.
		if (isOutIntercept)
		{
			interacept = true;
		}
		else if (isLeftShow)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				float x = ev.getX();
				LayoutParams params = mLeft.getLayoutParams();
				// 按下位置在侧滑视图的右侧
				if (x > params.width)
				{
					interacept = true;
				}
				break;
			default:
				break;
			}
		}
		else
		{
			float x = ev.getX();
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// 按下位置距离左侧边界在scrollLeftSpace以内
				if (x < scrollLeftSpace)
				{
					interacept = true;
				}
				break;
			default:
				break;
			}
		}
		return interacept;
	}

	float downX = 0;
	float downY = 0;
	private float oldX;
	private float oldY;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
			{
				mScroller.abortAnimation();
			}
			oldX = event.getX();
			oldY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isForbitIntercept)
				return false;
			float deltaX = event.getX() - oldX;
			float deltaY = event.getY() - oldY;
			// A rightward finger move decreases the scroll. From -100 with a delta of +30 the
			// value becomes -130, then it is clamped to -mLeftWidth..0.
			mScrollX -= (int) deltaX;
			mScrollX = mScrollX < -mLeftWidth ? -mLeftWidth : mScrollX;
			mScrollX = mScrollX > 0 ? 0 : mScrollX;
			getContentView().scrollTo(mScrollX, 0);
			oldX = event.getX();
			oldY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per second and is compared against SNAP_VELOCITY of 200.
			velocityTracker.computeCurrentVelocity(1000);
			int xVel = (int) velocityTracker.getXVelocity();
			if (xVel > SNAP_VELOCITY)
			{
				showLeft();
			}
			else if (xVel < -SNAP_VELOCITY)
			{
				hideLeft();
			}
			else
			{ // 非快速滑动时，左侧未展示且滑出左侧视图宽度的1/3以上才展示左侧视图
				// A slow release always closes an open panel. A closed panel opens only if dragged
				// past a third of its width, for example beyond 288px for an 864px panel.
				if (isLeftShow)
				{
					hideLeft();
				}
				else
				{
					// Reading the left view's params here means a left view must be set before a
					// body drag can be released.
					LayoutParams params = mLeft.getLayoutParams();
					if (-mScrollX > params.width / 3)
					{
						showLeft();
					}
					else
					{
						hideLeft();
					}
				}
			}
			velocityTracker.clear();
			mVelocityTracker.clear();
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
			int arg4)
	{
		if (mLeft != null && mLeft.getVisibility() == View.VISIBLE)
		{
			LayoutParams params = mLeft.getLayoutParams();
			// Both children share the origin; only the body's scroll offset reveals the left view.
			mLeft.layout(0, 0, params.width, params.height);
		}
		if (mBody != null && mBody.getVisibility() == View.VISIBLE)
		{
			LayoutParams params = mBody.getLayoutParams();
			mBody.layout(0, 0, params.width, params.height);
		}
	}

	public boolean isLeftShow()
	{
		return isLeftShow;
	}

	public void showLeft()
	{
		// Vibrates only on a transition from closed to open.
		if (!isLeftShow)
			VibratorUtil.getInstance(getContext()).vibrateIfEnabled();
		// The animation runs from the current scroll to minus the left view's laid-out width. Its
		// duration in ms equals the distance, so going from -300 to -864 moves -564 over 564 ms.
		int delta = -getLeftView().getWidth() - mScrollX;
		mScroller.startScroll(mScrollX, 0, delta, 0, Math.abs(delta));
		isLeftShow = true;
		if (mListener != null)
			mListener.onShowLeft();

		invalidate();
	}

	public void hideLeft()
	{
		// The listener is notified when the closing animation starts, not when it ends.
		int delta = 0 - mScrollX;
		mScroller.startScroll(mScrollX, 0, delta, 0, Math.abs(delta));
		isLeftShow = false;
		if (mListener != null)
			mListener.onShowContent();
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			// Keeping mScrollX equal to the animated value lets a drag that interrupts the
			// animation continue from the shown position.
			mScrollX = mScroller.getCurrX();
			getContentView().scrollTo(mScrollX, 0);
			postInvalidate();
		}
		else
		{
			super.computeScroll();
		}
	}

	public View getLeftView()
	{
		return mLeft;
	}

	public View getContentView()
	{
		return mBody;
	}

	public interface SideslipViewListener
	{
		public void onShowLeft();

		public void onShowContent();
	}
}
