/*
 * Turns raw touches on a full-size panel into click and slide gestures for a listener. In
 * NORMAL_MODE a press reports its start point, and each move beyond a small radius from that point
 * reports a SLIDE with the step's direction and size. Release or cancel reports either a CLICK or
 * a final SLIDE with the total offset. The panel consumes every touch event in every mode, and the
 * other modes do nothing with them.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势操作面板
 */
public class TouchPanel extends FrameLayout implements View.OnTouchListener{
    private final String TAG = TouchPanel.class.getSimpleName();

    public static enum TouchMode {
        NORMAL_MODE,
        MOUSE_MODE,
        TV_MODE
    }

    public static enum TouchEvent {
        CLICK,
        SLIDE
    }

    public static enum TouchEventDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        ORIGIN
    }
    /**
     * Down point, previous point and total offset from the down point; all are reset on
     * ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float deltaX;
    private float deltaY;

    private Context context = null;
    private TouchMode mode = TouchMode.NORMAL_MODE;
    private OnTouchPanelListener touchListener = null;
    /**
     * Direction of the latest move step beyond the slop, reused as the direction of the closing
     * SLIDE.
     */
    private TouchEventDirection direction = TouchEventDirection.ORIGIN;
    /**
     * Squared distance limit, so a press stays a click while it ends within 20px of where it
     * began; comparing squares avoids a square root.
     */
    private int clickSlop = 20 * 20;

    public static interface OnTouchPanelListener {
        public void onSlide(TouchEvent event, TouchEventDirection direction, float x, float y);
        public void onTouchDown(float x, float y);
        public void onGesture(TouchEvent event, TouchEventDirection direction, float x, float y);
    }

    public TouchPanel(Context context) {
        super(context);
        init();
    }

    public TouchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTouchPanelListener(OnTouchPanelListener listener) {
        this.touchListener = listener;
    }

    private void init() {
        context = getContext();
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
        case NORMAL_MODE:
            handleTouch(event);
            break;
        case MOUSE_MODE:
            break;
        case TV_MODE:
            break;
        }
        return true;
    }

    private void handleTouch(MotionEvent e) {
        // getAction is not masked, so the extra pointer actions of a second finger match none of
        // these cases and are ignored.
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = e.getX();
            downY = lastY = e.getY();
            deltaX = 0;
            deltaY = 0;

            if (touchListener != null) {
                touchListener.onTouchDown(downX, downY);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Step offset since the previous event, taken as previous minus current, so moving the
            // finger left gives a positive x.
            float x = lastX - e.getX();
            float y = lastY - e.getY();
            deltaX = downX - e.getX();
            deltaY = downY - e.getY();

            if (!isWithinClickSlop(deltaX, deltaY, clickSlop)) {
                direction = calcDirection(x, y);
                if (touchListener != null) {
                    touchListener.onSlide(TouchEvent.SLIDE, direction, x, y);
                }
            }

            lastX = e.getX();
            lastY = e.getY();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // calculate swipe distance first
            deltaX = downX - e.getX();
            deltaY = downY - e.getY();

            // For example, an offset of (12, 16) gives 144 + 256 = 400, which is within 400 and
            // counts as a click, while (15, 15) gives 450 and is a slide.
            if (isWithinClickSlop(deltaX, deltaY, clickSlop)) {
                if (touchListener != null) {
                    touchListener.onGesture(TouchEvent.CLICK, TouchEventDirection.ORIGIN, deltaX, deltaY);
                }
            } else {
                if (touchListener != null) {
                    // Uses the direction from the last move beyond the slop, not one recomputed
                    // from the total offset.
                    touchListener.onGesture(TouchEvent.SLIDE, direction, deltaX, deltaY);
                }
            }
            break;
        }
    }

    private boolean isWithinClickSlop(float x, float y, int distance) {
        return x*x + y*y <= distance;
    }

    private TouchEventDirection calcDirection(float x, float y) {
        TouchEventDirection direction;

        // When |x| equals |y| the step counts as vertical. A positive x maps to LEFT and a
        // positive y maps to UP. The default branch cannot be reached.
        switch ((Math.abs(x) - Math.abs(y) > 0) ? 0 : 1) {
        case 0:
            direction = (x > 0) ? TouchEventDirection.LEFT : TouchEventDirection.RIGHT;
            break;
        case 1:
            direction = (y > 0) ? TouchEventDirection.UP : TouchEventDirection.DOWN;
            break;
        default:
            direction = TouchEventDirection.ORIGIN;
            Log.e(TAG, " calDirection get error direction");
        }

        return direction;
    }
}
