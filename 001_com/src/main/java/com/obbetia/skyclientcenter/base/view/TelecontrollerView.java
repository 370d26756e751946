/*
 * A full-screen touch pad that turns finger gestures into remote-control input through
 * SKYRCManager. It has two modes, chosen by setNormalMode or setAirMouseMode. In the default mode
 * a tap sends the center key, and a swipe sends one arrow key picked from the vector between the
 * down point and the lift point; MonitorDirectionView animates each of these. In air-mouse mode,
 * touch positions are scaled onto a 1920x1080 target and sent as absolute touch moves or as
 * relative mouse moves, a quick tap becomes a mouse click, and a still hold triggers the AirMouse
 * long-press callback. The long-press check runs on a short-lived background thread that shares
 * volatile flags with the touch handler and reports back through a Handler.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.def.ObbetiaKeyMap.ObbetiaKey;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.monitor.view.MonitorDirectionView;

import java.util.ArrayList;

/**
 * Gesture state lives in fields so that successive MotionEvents of one touch can be compared; most
 * of it is reset on each ACTION_DOWN.
 */
public class TelecontrollerView extends FrameLayout {
    private Context context;
    private SKYRCManager skyrcManager;
    private int measuredWidth;
    private int measuredHeight;
    private int referenceWidth;
    private int referenceHeight;

    private final int stateIdle = 0;
    private final int stateBusy = 1;

    /**
     * Selects the branch in onTouchEvent: stateIdle for key gestures, stateBusy for the air mouse.
     * It starts as stateIdle.
     */
    private int mode = 0;
    private AirMouse airMouse;
    private class point{
        public float posX;
        public float posY;
    }

    private final long tapDelay = 100;
    private final int moveThreshold = 100;
    private final int repeatDelay = 600;

    /**
     * Squared so it can be compared against squared distances without a square root; a slop of 8
     * px gives 64.
     */
    private int touchSlopSquared;

    private ArrayList<point> touchPoints = new ArrayList<point>();
    private boolean tracking = false;
    private boolean moved = false;
    /**
     * Cleared once a drag passes the slop; together with moved, it decides on ACTION_UP whether an
     * arrow key is sent.
     */
    private boolean tapPending = true;
    private float downRawX;
    private float downRawY;
    private float currentRawX;
    private float currentRawY;
    private boolean swiping = false;
    private boolean scrolling = false;
    private float centerX;
    private float centerY;
    private boolean centerSent = false;
    private boolean repeating = false;
    private long startTime = 0;
    private int holdTimeout = 150;
    private final int dirLeft = 0;
    private final int dirRight = 1;
    private final int dirUp = 2;
    private final int dirDown = 3;
    private final int dirNone = 4;
    /**
     * Reset to dirNone after every lift, so a swipe whose lift point is its own down point sends
     * no key.
     */
    private int direction = dirNone;
    private float prevRawX;
    private float prevRawY;
    private VelocityTracker velocityTracker;

//for mouse
    private float lastScaledX = 0;
    /**
     * Together with lastScaledX, holds the last scaled position seen in air-mouse mode. Every
     * event updates both, including the down, so the first ACTION_MOVE delta is measured from the
     * down point.
     */
    private float lastScaledY = 0;
    private int gestureX = 0;
    private int gestureY = 0;
    private VelocityTracker touchTracker = null;
    /**
     * Set true on ACTION_DOWN and false when a second finger lands. While true, moves are relative
     * mouse moves and a short touch is a click; while false, absolute touch positions are
     * forwarded.
     */
    private boolean multiTouch = false;
    private volatile boolean longPressed = false;
    /**
     * False from the down until the finger moves fast or far enough; only while it is false can a
     * 600 ms hold become a long press.
     */
    private volatile boolean clickAllowed = true;
    private boolean hasGyro = true;
    /**
     * Set only when a gyroscope exists, so without one the long press never fires.
     */
    private volatile boolean airMouseActive = false;
    /**
     * Bumped on every air-mouse down. A long-press thread acts only if the value it captured still
     * matches, so a sleeper left over from an earlier touch does nothing.
     */
    private volatile int longPressGesture = 0;
    private final int longPressDelay = 600;
    /**
     * Counts move events in the current gesture; fewer than 8 at lift counts as a click.
     */
    private int moveCount = 0;
    private float mouseSensitivity = 1.0f;

    private MonitorClickListener monitorClickListener;
    private TelecontrollerListener telecontrollerListener = null;
    private MonitorDirectionView directionView;
    private long downTime = 0;

    public void setTelecontrollerListener(TelecontrollerListener telecontrollerListener) {
        this.telecontrollerListener = telecontrollerListener;
    }

    public void setMonitorClickListener(MonitorClickListener monitorClickListener) {
        this.monitorClickListener = monitorClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each dimension is stored as both the measured and the reference size, so the centering
        // offset (measured - reference) / 2 used when scaling is zero and positions scale by the
        // full view size.
        measuredWidth = measureWidth(widthMeasureSpec);
        referenceWidth = measuredWidth;
        measuredHeight = measureHeight(heightMeasureSpec);
        referenceHeight = measuredHeight;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        switch (specMode){
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST width uses specSize, as height below does.
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = 0;
                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        switch (specMode){
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Every constructor calls this after setting the context field, which initPoints and the child
     * views read.
     */
    private void initViews(){
        initPoints();
        skyrcManager = new SKYRCManager();
        SensorManager sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Checked once here; the result gates airMouseActive in air-mouse mode.
        if(sensor == null) hasGyro = false;

        directionView = new MonitorDirectionView(context);
        addView(directionView);

        // Added after directionView, so FrameLayout draws this tiled plank background above it.
        View plankView = new View(context);
        BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.plank_1);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapDrawable.setDither(true);
        plankView.setBackgroundDrawable(bitmapDrawable);
        addView(plankView);

        // The static getTouchSlop is used only when there is no context; otherwise the
        // density-scaled value is used.
        int touchSlop = 0;
        if(context == null){
            touchSlop = ViewConfiguration.getTouchSlop();
        }else{
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            touchSlop = viewConfiguration.getScaledTouchSlop();
        }
        touchSlopSquared = touchSlop * touchSlop;
    }

    Point[] startPoints = new Point[2];
    Point[] endPoints = new Point[2];
    boolean pointsReady = false;

    public TelecontrollerView(Context context) {
        super(context);
        this.context = context;
        // Only this constructor sets fill-parent layout params; the attribute-set constructors
        // take their size from the layout.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        initViews();
    }

    public TelecontrollerView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TelecontrollerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    int iconSizePx = 0;

    public void initPoints(){
        startPoints[0] = new Point();
        startPoints[1] = new Point();
        endPoints[0] = new Point();
        endPoints[1] = new Point();

        iconSizePx = UtilClass.dpToPx(context, 24.0f);
    }

    boolean touchEnabled = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps receiving MOVE and UP for any gesture
        // that starts on it.
        switch (mode){
            case stateIdle:
                // Compares the unmasked action, so secondary-pointer actions are not handled in
                // this mode.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(monitorClickListener != null) monitorClickListener.onPress();
                        downTime = System.currentTimeMillis();
                        // The tracker is obtained once, then reused and cleared at the start of
                        // each gesture.
                        if(velocityTracker == null){
                            velocityTracker = VelocityTracker.obtain();
                        }else{
                            velocityTracker.clear();
                        }
                        velocityTracker.addMovement(event);

                        moved = false;
                        centerSent = false;
                        tapPending = true;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();

                        prevRawX = event.getRawX();
                        prevRawY = event.getRawY();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        // dX and dY are per-event steps; they are used only to stop key repeat
                        // when a single step exceeds the slop.
                        int dX = (int)(event.getRawX() - prevRawX);
                        int dY = (int)(event.getRawY() - prevRawY);
                        int delta = dX * dX + dY * dY;
                        if(repeating){
                            if(delta > touchSlopSquared){
                                repeating = false;
                            }
                        }else{
                            // Distance is measured from the down point, not per step, and once it
                            // passes the slop the touch counts as a swipe until lift. With a slop
                            // of 8, a finger at offset (5, 7) gives 74 > 64.
                            if(!moved && Math.pow(event.getRawX() - downRawX, 2) + Math.pow(event.getRawY() - downRawY, 2) > touchSlopSquared){
                                moved = true;
                                tapPending = false;
                            }
                            currentRawX = event.getRawX();
                            currentRawY = event.getRawY();
                        }
                        prevRawX = event.getRawX();
                        prevRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        prevRawX = event.getRawX();
                        prevRawY = event.getRawY();
                        velocityTracker.addMovement(event);
                        // A cancel that never moved sends nothing. A moved gesture sends one arrow
                        // key, chosen from the down point to the lift point, even when it ends in
                        // a cancel.
                        if(moved){
                            if(!tapPending){
                                updateDirection(event.getRawX(), event.getRawY());
                                sendDirectionKey();
                            }
                        }else if(event.getAction() == MotionEvent.ACTION_UP){
                            skyrcManager.inputSkyKeyCode(ObbetiaKey.SKY_KEY_CENTER);
                            directionView.startClick((int)event.getX(),(int)event.getY());

                        }
                        moved = false;
                        centerSent = false;
                        repeating = false;
                        direction = dirNone;
                        downTime = 0;

                        break;
                }
                break;
            case stateBusy:
                // Called for every event in this mode before the action is decoded, so setAirMouse
                // must have been called first.
                airMouse.onTouchStart();
                float scaledX[] = new float[event.getPointerCount()];
                float scaledY[] = new float[event.getPointerCount()];
                float deltaX = 0;
                float deltaY = 0;

                // map the touch position onto a 1920x1080 target screen
                for(int i = 0; i < event.getPointerCount(); i++) {
                    // Example: on a 1080 px wide view, x = 540 maps to 540 * 1920 / 1080 = 960.
                    // With several pointers, the loop leaves deltaX, deltaY and lastScaled taken
                    // from the last pointer.
                    scaledX[i] = ((event.getX(i) - (measuredWidth - referenceWidth) / 2) * 1920.0f / referenceWidth);
                    scaledY[i] = ((event.getY(i) - (measuredHeight - referenceHeight) / 2) * 1080.0f / referenceHeight);
                    deltaX = scaledX[i] - lastScaledX;
                    deltaY = scaledY[i] - lastScaledY;
                    lastScaledX = scaledX[i];
                    lastScaledY = scaledY[i];
                }

                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        moveCount = 0;
                        multiTouch = true;
                        longPressed = false;
                        clickAllowed = false;
                        if(velocityTracker == null){
                            velocityTracker = VelocityTracker.obtain();
                        }else{
                            velocityTracker.clear();
                        }
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        velocityTracker.addMovement(event);

                        // Starts a thread that checks, after longPressDelay, whether this same
                        // gesture is still a still press.
                        if(hasGyro) airMouseActive = true;
                        longPressGesture++;
                        new Thread(longPressTask).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("hq", "mouse ACTION_UP");
                        airMouseActive = false;
                        // A long press ends as a drag. Otherwise a single-finger gesture
                        // (multiTouch still true) with under 8 moves is a click, and after a
                        // second finger the lift positions are sent as a touch move.
                        if(!longPressed){
                            if(!multiTouch) skyrcManager.transmitTouchsMove(scaledX, scaledY, 1);
                            else{
                                if(moveCount < 8){
                                    skyrcManager.setMouseClick(ObbetiaKey.SKY_KEY_MOUSE_OK);
                                    directionView.startClick((int)event.getX(),(int)event.getY());
                                    lastScaledX = 0;
                                    lastScaledY = 0;
                                }
                            }
                        }else{
                            airMouse.onDragEnd();
                        }
                        longPressed = false;
                        clickAllowed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        velocityTracker.addMovement(event);

                        if(!longPressed){
                            // Raw screen distance from the down point is used here. Moving 30 px,
                            // or faster than 100 px/s, allows the click path and blocks the
                            // pending long press.
                            if(!clickAllowed && airMouseActive){
                                velocityTracker.computeCurrentVelocity(1000);
                                double speed = Math.sqrt(Math.pow(velocityTracker.getXVelocity(), 2) + Math.pow(velocityTracker.getYVelocity(), 2));
                                double distance = Math.sqrt(Math.pow(event.getRawX() - downRawX, 2) + Math.pow(event.getRawY() - downRawY, 2));
                                if(speed > 100 || distance > 25) clickAllowed = true;
                            }

                            float deltaX2 = (deltaX * deltaX);
                            float deltaY2 = (deltaY * deltaY);
                            float delta2 = deltaX2 + deltaY2;
                            moveCount ++;
                            if(!multiTouch) {
                                // Only the first pointer is forwarded; the event is skipped if
                                // pointer index 0 does not have id 0.
                                if(event.getPointerId(0) != 0) break;
                                float tempScaledX[] = new float[1];
                                float tempScaledY[] = new float[1];
                                // Recomputed for pointer 0 alone, because the loop above leaves
                                // values from the last pointer.
                                tempScaledX[0] = (event.getX(0) - (measuredWidth - referenceWidth) / 2) * 1920.0f / referenceWidth;
                                tempScaledY[0] = (event.getY(0) - (measuredHeight - referenceHeight) / 2) * 1080.0f / referenceHeight;
                               skyrcManager.transmitTouchsMove(tempScaledX, tempScaledY, 1);
                            }
                            else{
                                // A relative move in target-screen units, multiplied by
                                // mouseSensitivity, which is 1.0, so the deltas pass through
                                // unchanged.
                                skyrcManager.transmitMouseMove(deltaX * mouseSensitivity, deltaY * mouseSensitivity);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger stops air-mouse motion and switches to forwarding
                        // absolute positions until the next ACTION_DOWN.
                        airMouseActive = false;
                        multiTouch = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return true;
    }

    private final int msgCenter = 1;
    private final int msgLongPress = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * airMouse.onLongPress runs there rather than on the sleeping thread. It rechecks
     * airMouseActive because the finger may lift between posting and handling.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msgLongPress:
                    if(airMouseActive)
                        airMouse.onLongPress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Slopes use integer division, so an up or down key needs |dy| at least twice |dx|: offset
     * (30, 70) gives slope 2 and down, while (30, 50) gives 1 and right. If both offsets are zero,
     * direction is left unchanged.
     */
    private void updateDirection(float currentRawX, float currentRawY) {
        int offsetX = (int)(currentRawX - downRawX);
        int offsetY = (int)(currentRawY - downRawY);
        if (offsetX > 0) {
            int slope = offsetY / offsetX;
            if (slope > 1) {
                direction = dirDown;
            } else if (slope < -1) {
                direction = dirUp;
            } else {
                direction = dirRight;
            }
        } else if (offsetX < 0) {
            // With offsetX negative the sign flips: (-10, -25) gives slope 2, up. When offsetX is
            // 0, the sign of offsetY picks down or up.
            int slope = offsetY / offsetX;
            if (slope > 1) {
                direction = dirUp;
            } else if (slope < -1) {
                direction = dirDown;
            } else {
                direction = dirLeft;
            }
        } else if (offsetY > 0) {
            direction = dirDown;
        } else if (offsetY < 0) {
            direction = dirUp;
        }
    }

    /**
     * Sends the key for the current direction and starts the matching arrow animation; dirNone
     * sends nothing.
     */
    private void sendDirectionKey() {
        switch (direction) {
            case dirLeft:
                skyrcManager.inputSkyKeyCode(ObbetiaKey.SKY_KEY_LEFT);
                directionView.startDirection(MonitorDirectionView.Direction.LEFT);
                break;
            case dirRight:
                skyrcManager.inputSkyKeyCode(ObbetiaKey.SKY_KEY_RIGHT);
                directionView.startDirection(MonitorDirectionView.Direction.RIGHT);
                break;
            case dirUp:
                skyrcManager.inputSkyKeyCode(ObbetiaKey.SKY_KEY_UP);
                directionView.startDirection(MonitorDirectionView.Direction.UP);
                break;
            case dirDown:
                skyrcManager.inputSkyKeyCode(ObbetiaKey.SKY_KEY_DOWN);
                directionView.startDirection(MonitorDirectionView.Direction.DOWN);
                break;
            default:
                break;
        }
    }

    /**
     * Loops while tracking is set. Once the pointer passes moveThreshold (100 px) from the down
     * point, scrolling turns on. When the pointer comes back inside that radius, the centroid of
     * touchPoints is computed, msgCenter is posted and the drag is reset, which ends the loop.
     */
    private Runnable dragCheckTask = new Runnable() {
        public void run() {
            while (tracking){
                if(!scrolling) {
                    if(Math.pow((currentRawX - downRawX), 2) + Math.pow((currentRawY - downRawY), 2) > Math.pow(moveThreshold, 2)) {
                        scrolling = true;
                    }
                }else{
                    if (Math.pow((currentRawX - downRawX), 2) + Math.pow((currentRawY - downRawY), 2) < Math.pow(moveThreshold, 2)) {
                        centerX = 0;
                        centerY = 0;
                        for (int i = 0; i < touchPoints.size(); i++) {
                            centerX += touchPoints.get(i).posX;
                            centerY += touchPoints.get(i).posY;
                        }
                        // With an empty touchPoints list this float division yields NaN centers.
                        centerX /= touchPoints.size();
                        centerY /= touchPoints.size();
                        handler.sendEmptyMessage(msgCenter);
                        centerSent = true;
                        resetDrag();
                        break;
                    }
                }
            }
        }
    };

    private void resetDrag(){
        tracking = false;
        swiping = false;
        scrolling = false;
        // removeAll given the list itself empties it.
        touchPoints.removeAll(touchPoints);
    }

    /**
     * Resends the current arrow key every repeatDelay (600 ms) until repeating is cleared, which
     * happens on a large single step in onTouchEvent, on lift, or through stopRepeating.
     */
    private Runnable repeatTask = new Runnable() {
        public void run() {
            while (repeating) {
                sendDirectionKey();
                try {
                    Thread.sleep(repeatDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable longPressTask = new Runnable() {
        public void run() {
            // Captures the counter before sleeping, so a newer touch that bumped it turns this run
            // into a no-op.
            int gesture = longPressGesture;
            try {
                Thread.sleep(longPressDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A long press needs all three: the same gesture, no move yet large enough to allow a
            // click, and the finger still down on a device with a gyroscope.
            if(gesture == longPressGesture && !clickAllowed && airMouseActive){
                longPressed = true;
                handler.sendEmptyMessage(msgLongPress);
            }
        }
    };


    /**
     * Switching modes mid-gesture changes the branch that handles the rest of that gesture's
     * events.
     */
    public void setNormalMode(){
        mode = stateIdle;
    }

    public void setAirMouseMode(){
        mode = stateBusy;
    }

    public void setAirMouse(AirMouse airMouse) {
        this.airMouse = airMouse;
    }

    /**
     * repeatTask notices the cleared flag only after its current sleep ends.
     */
    public void stopRepeating() {
        repeating = false;
    }

    public interface MonitorClickListener{
        void onPress();
    }

    //遥控相关
    public interface TelecontrollerListener{

    }

    /**
     * Callbacks for air-mouse mode: onTouchStart on every event, onLongPress on the handler's
     * thread after a hold, and onDragEnd on lift after a long press.
     */
    public interface AirMouse{
        void onTouchStart();
        void onLongPress();
        void onDragEnd();
    }
}
