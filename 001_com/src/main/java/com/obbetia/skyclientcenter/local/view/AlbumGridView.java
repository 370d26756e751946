/*
 * A grid that paints earlier children over later ones and can be set to swallow touches.
 */
package com.obbetia.skyclientcenter.local.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class AlbumGridView extends GridView {

	 boolean touchable;
	
	 public AlbumGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchable = true;
		setChildrenDrawingOrderEnabled(true);
	}
	 
	 @Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// With 5 children, drawing step 0 paints child 4.
		return childCount - i -1;
	}
	 
	 @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	 
	 public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	 
	 @Override
		public boolean onTouchEvent(MotionEvent ev) {
			// When touchable is false, both methods return true without calling super, so the grid
			// claims every event and does nothing with it.
			return !touchable || super.onTouchEvent(ev);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return !touchable || super.onInterceptTouchEvent(ev);
		}

}
