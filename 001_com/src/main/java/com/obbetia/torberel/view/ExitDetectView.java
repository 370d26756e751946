/*
 * Frame layout that closes its fragment when the user swipes right from the left edge. It takes
 * over the touch stream only for presses that start inside a narrow left strip, then passes every
 * later event to an ExitDetector, whose exit callback goes back through the navigation center
 * using the fragment's manager. setFragment must be called before a swipe can fire. It also
 * exposes its horizontal position as a fraction of the screen width.
 */
package com.obbetia.torberel.view;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;

public class ExitDetectView extends FrameLayout{
	Fragment fragment;
	/**
	 * Static, so each constructor's setupSizes call overwrites the one value shared by all
	 * instances with 10dp converted to pixels.
	 */
	private static int edgeWidth=16;
	private int screenWidth;
	private float fractionX;
	private Context context;

	private ExitDetector exitDetector=new ExitDetector() {
		@Override
		public void onExit() {
			TitleBarFragment.NavigateCenter.getInstance().goBack(fragment.getFragmentManager());
		}
	};
	
	public ExitDetectView(Context context) {
		super(context);
		this.context=context;
		setupSizes();
	}

	public ExitDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setupSizes();
	}


	public ExitDetectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		setupSizes();
	}
	
	private void setupSizes() {
		edgeWidth=CommonUtil.dpToPx(context, 10f);
		screenWidth=CommonUtil.getScreenWidth(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action=ev.getAction();
		boolean intercept=false;
		switch (action){
		case MotionEvent.ACTION_DOWN:
			// Only the initial press is tested; once it is intercepted, the rest of that gesture
			// is delivered to onTouchEvent instead of the children.
			if (ev.getX()<edgeWidth) {
				intercept=true;
			}
			break;
		}
		return intercept ? intercept : super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return exitDetector.handleTouch(event);
	}

	public void setFragment(Fragment fragment) {
		this.fragment=fragment;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Positions the view by a share of the screen width, e.g. 0.5 on a 1080px-wide screen sets x
	 * to 540.
	 */
	public void setFractionX(float fractionX) {
		this.fractionX=fractionX;
		setX(screenWidth*fractionX);
	}
	
	public float getFractionX() {
		return fractionX;
	}
}
