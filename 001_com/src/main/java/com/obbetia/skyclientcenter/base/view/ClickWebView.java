/*
 * WebView that reports single taps as fractions of its own size and drives a separate title view,
 * body view and bottom bar by scrolling their contents, animated on Honeycomb and later. The title
 * and bottom offsets live in mTittleScorllY and mBottomScorllY, which the animators update every
 * frame, so a later hide or show starts where the last one stopped. setTittle, setBodyView,
 * setBottom and setWebTitle must be called, after those views are laid out, before showPush,
 * hideTitle or showTitle use them. Taps reach the gesture detector only through onTouchEvent1.
 */
package com.obbetia.skyclientcenter.base.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.obbetia.skyclientcenter.base.utils.UtilClass;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClickWebView extends WebView {

    private OnSingleTapUpListener mOnSingleTapUpListener;
    private OnWebTouchListener mOnWebTouchListener;

    /**
     * Heights are read when the views are set; if that happens before layout, getHeight gives 0
     * and they stay 0.
     */
    private int mTittleHeight = 0;
    private int mBottomHeight = 0;

    /**
     * Title offset runs from 0 (shown) up to its height (scrolled out); bottom offset runs from 0
     * down to minus its height.
     */
    private int mTittleScorllY = 0;
    private int mBottomScorllY = 0;

    private boolean isCancel = false;


    public ClickWebView(Context context) {
        super(context);
        init();
    }

    public ClickWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClickWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener onSingleTapUpListener) {
        mOnSingleTapUpListener = onSingleTapUpListener;
    }

    public void setOnWebTouchListener(OnWebTouchListener onWebTouchListener) {
        mOnWebTouchListener = onWebTouchListener;
    }

    private void init() {
        // Runs in the constructor body, after field initializers, so myOnGestureListener is
        // already assigned.
        detector = new GestureDetector(getContext(), myOnGestureListener);
    }

    private GestureDetector.OnGestureListener myOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mOnSingleTapUpListener != null) {
                // x is divided by the view width; y is first shifted by the view's top in its
                // parent, then divided by its height, e.g. a tap at x=100 in a 400 px wide view
                // gives 0.25.
                mOnSingleTapUpListener.OnSingleTapUp(e.getX() / getWidth(), (e.getY() - getTop()) / getHeight());
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;

        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private GestureDetector detector;

    private View mTittle;
    private View mBody;
    private View mBottom;
    private View mWebTitle;

    public void setTittle(View tittle) {
        mTittle = tittle;
        mTittleHeight = mTittle.getHeight();
    }

    public void setBodyView(View body) {
        mBody = body;
    }

    public void setBottom(View bodyHeight) {
        mBottom = bodyHeight;
        mBottomHeight = mBottom.getHeight();
    }

    public void setWebTitle(View webTitle) {
        mWebTitle = webTitle;
    }

    public boolean onTouchEvent1(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                break;
            default:
                break;
        }
        // WebView handles the event first and its result is returned; the detector's result is
        // ignored, so the gesture listener's return values never change what this returns.
        boolean flag = super.onTouchEvent(event);
        detector.onTouchEvent(event);
        return flag;
    }

    public interface OnSingleTapUpListener {
        void OnSingleTapUp(float x, float y);
    }

    public interface OnTitleMoveListener {
        void OnMoveFinished();
    }

    public interface OnWebTouchListener {
        void OnKeyDown(float dy, float f);
    }

    private float oldY = 0;
    private float downY = 0;
    private int oldScollY = 0;

    public void showPush() {
        // Only acts when the title is scrolled past the web title's height: it clamps the title
        // there and scrolls the body by that offset less the stored title height, e.g. offset 120,
        // web title 48, title height 120 gives body scroll -72.
        if (mTittleScorllY > mWebTitle.getHeight()) {
            mTittleScorllY = mWebTitle.getHeight();
            mTittle.scrollTo(0, mTittleScorllY);
            mBody.scrollTo(0, mTittleScorllY - mTittleHeight);
        }

    }

    public void hideTitle() {
        if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // Starts from the current offset, so a call during or after an earlier animation
            // continues from where the views are.
            ValueAnimator lauchAnimator = ValueAnimator.ofInt(mTittleScorllY, mTittle.getHeight());
            lauchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (Integer) animation.getAnimatedValue();
                    mTittleScorllY = num;
                    mTittle.scrollTo(0, mTittleScorllY);
                    // The body trails the title by its measured height, so it stays just below the
                    // title's visible edge.
                    mBody.scrollTo(0, mTittleScorllY - mTittle.getMeasuredHeight());
                }
            });
            // Two milliseconds per remaining pixel: a 120 px title at offset 0 gives 240 ms; an
            // already hidden title gives 0.
            lauchAnimator.setDuration((mTittle.getHeight() - mTittleScorllY) * 2);

            // The bottom bar goes to a negative offset, moving its content down out of view, again
            // at 2 ms per pixel.
            final ValueAnimator bottomAnim = ValueAnimator.ofInt(mBottomScorllY, -mBottom.getHeight());
            bottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (Integer) animation.getAnimatedValue();
                    mBottomScorllY = num;
                    mBottom.scrollTo(0, mBottomScorllY);
                }
            });
            bottomAnim.setDuration((mBottom.getHeight() + mBottomScorllY) * 2);
            lauchAnimator.start();
            bottomAnim.start();

        } else {
            // Before Honeycomb the end positions are applied at once.
            mTittleScorllY = mTittle.getHeight();
            mTittle.scrollTo(0, mTittleScorllY);
            mBody.scrollTo(0, mTittleScorllY - mTittle.getMeasuredHeight());

            mBottomScorllY = -mBottom.getHeight();
            mBottom.scrollTo(0, mBottomScorllY);

        }
    }

    public void showTitle(final Runnable runnable) {
        if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator lauchAnimator = ValueAnimator.ofInt(mTittleScorllY, 0);
            lauchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (Integer) animation.getAnimatedValue();
                    mTittleScorllY = num;
                    mTittle.scrollTo(0, mTittleScorllY);
                    mBody.scrollTo(0, mTittleScorllY - mTittleHeight);
                    mBody.scrollTo(0, mTittleScorllY - mTittle.getMeasuredHeight());
                }
            });
            // Two milliseconds per pixel left to scroll back, e.g. offset 120 gives 240 ms.
            lauchAnimator.setDuration(mTittleScorllY * 2);

            final ValueAnimator bottomAnim = ValueAnimator.ofInt(mBottomScorllY, 0);
            bottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (Integer) animation.getAnimatedValue();
                    mBottomScorllY = num;
                    mBottom.scrollTo(0, mBottomScorllY);
                }
            });
            bottomAnim.setDuration(-mBottomScorllY * 2);
            lauchAnimator.start();
            bottomAnim.start();


            // The runnable runs right after the animators start, not when they end.
            if (runnable != null) runnable.run();

        } else {
            mTittleScorllY = 0;
            mTittle.scrollTo(0, 0);
            // A body scroll of minus the title's measured height puts its content just below the
            // fully shown title.
            mBody.scrollTo(0, -mTittle.getMeasuredHeight());

            mBottomScorllY = 0;
            mBottom.scrollTo(0, 0);

            if (runnable != null) runnable.run();
        }
    }
}
