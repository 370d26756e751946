/*
 * Wraps a ViewPager it creates itself and forwards the adapter and page setters to it.
 * onInterceptTouchEvent decides once per gesture whether to claim it. On the first page a
 * mainly-rightward drag claims the gesture and fires onLeftSide. On the last page a
 * mainly-leftward drag claims it and fires onRightSide. Any other first movement leaves the
 * gesture to the pager.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 包裹ViewPager，在第一页向右滑或最后一页向左滑时拦截事件并回调OnSideListener
 */

public class MyViewPager extends LinearLayout
{
	private ViewPager mViewPager;
	private Context mContext;

	public interface OnSideListener
	{
		public abstract void onLeftSide();

		public abstract void onRightSide();
	}

	private OnSideListener mOnSideListener;

	public void setOnSideListener(OnSideListener listener)
	{
		mOnSideListener = listener;
	}

	public MyViewPager(Context context)
	{
		super(context);
		init(context);
	}

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		mViewPager = new ViewPager(mContext);
		addView(mViewPager);
	}

	private float xDown = 0;
	private float yDown = 0;
	/**
	 * Together with isNotIntercep, this records the gesture's decision. Both are reset on
	 * ACTION_DOWN, and once either is set, later moves skip the test.
	 */
	boolean isIntercep = false;
	boolean isNotIntercep = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
			isIntercep = false;
			isNotIntercep = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isNotIntercep && !isIntercep)
			{
				// The first-page test comes before the last-page one, so a one-page pager can only
				// report onLeftSide.
				if (mViewPager.getCurrentItem() == 0 && getScrollX() == 0)
				{// 最左侧处理
					if (ev.getX() > xDown
							&& Math.abs(ev.getX() - xDown) > Math.abs(ev.getY()
									- yDown))// 动作为向右滑
					{
						isIntercep = true;
						if (mOnSideListener != null)
						{
							mOnSideListener.onLeftSide();
						}
					}
					else if (ev.getX() == xDown && ev.getY() == yDown)
					{
						// A move with no displacement leaves the decision to the next move event.
						break;
					}
					else
					{
						isNotIntercep = true;
					}
				}
				else if (mViewPager.getCurrentItem() == (mViewPager
						.getAdapter() == null
						|| mViewPager.getAdapter().getCount() <= 0 ? 0
						: mViewPager.getAdapter().getCount() - 1)
						&& getScrollX() == 0)
				{// 最右侧处理
					// A missing or empty adapter makes the last index 0 in this test.
					if (ev.getX() < xDown
							&& Math.abs(ev.getX() - xDown) > Math.abs(ev.getY()
									- yDown))// 动作为向左滑
					{
						isIntercep = true;
						if (mOnSideListener != null)
						{
							mOnSideListener.onRightSide();
						}
					}
					else if (ev.getX() == xDown && ev.getY() == yDown)
					{
						break;
					}
					else
					{
						isNotIntercep = true;
					}
				}
			}
			break;
		default:
			break;
		}
		// Returns true from the deciding move onward, so the rest of the gesture is taken from the
		// pager.
		return isIntercep;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Intercepted events are not consumed here.
		return false;
	}

	public void setCurrentItem(int i)
	{
		mViewPager.setCurrentItem(i);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		mViewPager.setOnPageChangeListener(listener);
	}

	public void setAdapter(PagerAdapter adapter)
	{
		mViewPager.setAdapter(adapter);
	}
}
