/*
 * Image view whose measured size is the parent's offered size scaled by a settable factor.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class AutoSizeImageView extends ImageView {
    /**
     * 放大倍数
     */
    private float mScale = 1f;

    public AutoSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoSizeImageView(Context context) {
        this(context, null);
    }

    public AutoSizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the factor; it takes effect at the next measure pass.
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the specs whatever their mode, and super.onMeasure is not called, so the
        // drawable never affects the size; e.g. 200x100 at scale 1.5 measures 300x150, with
        // fractions cut off by the int cast.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int tmpWidth = (int) (mScale * width);
        int tmpHeight = (int) (mScale * height);
        Log.i("devuser", "width " + width + ":" + tmpWidth + " " + "height " + height + ":" + tmpHeight);
        setMeasuredDimension(tmpWidth, tmpHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
