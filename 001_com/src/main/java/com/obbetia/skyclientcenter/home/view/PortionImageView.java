/*
 * ImageView whose height is its measured width times a ratio set through setScale; the spec's
 * height and the drawable's size are ignored.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PortionImageView extends ImageView {
    public PortionImageView(Context context) {
        this(context, null);
    }

    public PortionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * The scale is 0 until setScale is called, so the view measures zero pixels tall until then.
     */
    private float scale;

    public void setScale(float scale){
    	this.scale = scale;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int X = MeasureSpec.getSize(widthMeasureSpec);
    	setMeasuredDimension(X, (int) (X * scale));
    }
}
