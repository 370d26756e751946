/*
 * Builds a horizontally centred strip holding one image that plays a loaded animation as soon as
 * the view is created. The same Animation object is reused: making the view visible restarts it
 * from the beginning and hiding it clears it, so the animation only runs while the view is
 * visible.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;

/**
 * 文件名称      PushAnimView.java
 * 摘	要：投屏动画
 */
public class PushAnimView extends LinearLayout{
    private ImageView imageView;
    private Animation animation;

    public PushAnimView(Context context) {
        super(context);
        initView();
    }

    public PushAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PushAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.push_img);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Converts 16dp to pixels with the screen density, so at density 2.0 the image is 32px
        // wide and stretches to the view's full height.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(px, LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);

        // Loaded once per view and shared by every later restart.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_img_anim);
        imageView.startAnimation(animation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Clearing before starting makes a repeated VISIBLE call restart the animation instead of
        // leaving it mid-run.
        if (visibility == VISIBLE) {
            imageView.clearAnimation();
            imageView.startAnimation(animation);
        } else {
            imageView.clearAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
