/*
 * Lays out a content view and a button side by side and reveals the button by shrinking the
 * content width by offset. onMeasure writes the measured sizes into each child's layout params,
 * and onLayout reads them to place the button right after the content. openRight and closeRight
 * either set offset at once or animate it through the scroller, which computeScroll reads back
 * into offset.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class RightButtonView extends ViewGroup{

	private Context context;
	//右侧按钮宽度
	private int buttonWidth;
	//偏移量
	private int offset = 0;
	//滚动器
	private Scroller scroller;
	//坐侧内容，右侧按钮
	private View contentView,rightButton;

	public RightButtonView(Context context) {
		super(context);
		init(context);
	}

	public RightButtonView(Context context, AttributeSet attrs){
		super(context, attrs);
        init(context);
    }

    public RightButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
     }
	
	private void init(Context context) {
		this.context = context;
		scroller = new Scroller(this.context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// A zero measured height becomes 10000 so the AT_MOST specs below let children take their
		// own height.
		h = (h == 0) ? 10000 : h;
		int mh = 0;
		if(rightButton != null) {
			rightButton.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			// buttonWidth comes from the latest measure pass, so it is 0 before the first one.
			buttonWidth = rightButton.getMeasuredWidth();
			LayoutParams lp = rightButton.getLayoutParams();
			if(lp == null) {
				lp = new LayoutParams(buttonWidth, rightButton.getMeasuredHeight());
			} else {
				lp.width = buttonWidth;
				lp.height = rightButton.getMeasuredHeight();
			}
			rightButton.setLayoutParams(lp);
			mh = (mh < lp.height) ? lp.height : mh;
		}
		
		if(contentView != null) {
			int mw = w - offset;
			contentView.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			
			LayoutParams lp = contentView.getLayoutParams();
			if(lp == null) {
				lp = new LayoutParams(mw, contentView.getMeasuredHeight());
			} else {
				lp.width = mw;
				lp.height = contentView.getMeasuredHeight();
			}
			contentView.setLayoutParams(lp);
			mh = (mh < lp.height) ? lp.height : mh;
		}	
		this.setMeasuredDimension(w, mh);
	}

	@Override
	protected void onLayout(boolean arg0, int l, int t, int r, int b) {
		int m = 0;
		int h = this.getMeasuredHeight();
		if(contentView != null) {
			LayoutParams lp = contentView.getLayoutParams();
			m = lp.width;
			// Children are centred vertically: height 100 and child 60 give top 20, bottom 80.
			contentView.layout(0, (h - lp.height) / 2, lp.width, lp.height / 2 + h / 2);
		}
		if(rightButton != null){
			LayoutParams lp = rightButton.getLayoutParams();
			// The button starts at w - offset. With offset 0 it lies past the right edge; with
			// width 400 and offset 80 the content covers 0-320 and the button 320-400.
			rightButton.layout(m, (h - lp.height) / 2, 
					m + lp.width, 
					lp.height / 2 + h / 2);
		}
	}
	
	/**
	 * 打开右侧
	 */
	public void openRight(boolean animate) {
		if(animate) {
			// Scrolls x from 0 to buttonWidth over buttonWidth milliseconds, e.g. 80 px in 80 ms.
			// postInvalidate leads to a draw that calls computeScroll.
			scroller.startScroll(0, 0, buttonWidth, 0, buttonWidth);
			postInvalidate();
		} else {
			offset = buttonWidth;
			requestLayout();
		}
	}
	
	/**
	 * 关闭右侧
	 */
	public void closeRight(boolean animate) {
		if(animate) {
			scroller.startScroll(buttonWidth, 0, - buttonWidth, 0, buttonWidth);
			postInvalidate();
		} else {
			offset = 0;
			requestLayout();
		}
	}
	
	public void computeScroll() {
		if(scroller.computeScrollOffset()) {
			// Each step copies the scroller's x into offset and remeasures the content at the new
			// width.
			offset = scroller.getCurrX();
			requestLayout();
		}
	}
	
	/**
	 * 设置主布局内容
	 */
	public void setContentView(View view) {
		if(contentView != null) {
			this.removeView(contentView);
		}
		contentView = view;
		this.addView(contentView);
		requestLayout();
	}
	
	/**
	 * 设置右侧按钮
	 */
	public void setRightButton(View view) {
		if(rightButton != null) {
			this.removeView(rightButton);
		}
		rightButton = view;
		this.addView(rightButton);
		requestLayout();
	}
}
