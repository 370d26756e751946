package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells a listener when its size changes, and when that change is the soft
 * keyboard showing (height shrinking by more than a quarter) or hiding.
 */
public class SizeListenerRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);

		/** bShow: the keyboard came up; childHeight: the height left for the layout. */
		void onKeyBoardEvent(boolean bShow, int childHeight);
	}

	private OnSizeChangedListener listener;

	public SizeListenerRelativeLayout(Context context) {
		super(context);
	}

	public SizeListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null) {
			return;
		}
		listener.onSizeChanged(w, h, oldw, oldh);
		if (oldh > 0 && w == oldw) {
			if (oldh - h > oldh / 4) {
				listener.onKeyBoardEvent(true, h);
			} else if (h - oldh > h / 4) {
				listener.onKeyBoardEvent(false, h);
			}
		}
	}
}
