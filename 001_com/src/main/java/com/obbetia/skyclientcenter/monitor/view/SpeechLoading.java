/*
 * Draws a circular countdown on its own surface: a filled circle with a ring, a progress arc that
 * grows one degree per step from the top, and a text prompt. Once the surface is created, a worker
 * thread redraws the frame about every 56 ms until stop() is called or the arc reaches 360
 * degrees. It then draws a final frame with a second prompt, and it calls the timeout listener
 * only when the full circle was reached.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obbetia.skyclientcenter.R;

public class SpeechLoading extends SurfaceView
implements SurfaceHolder.Callback{
    private String tag = SpeechLoading.class.getSimpleName();
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint textPaint = new Paint();

    /**
     * Volatile so that a stop() call on another thread is seen by the worker loop at its next
     * check.
     */
    private volatile boolean stopped = false;
    private Rect outerBounds = new Rect();
    private Rect innerBounds = new Rect();
    private RectF arcBounds = new RectF();

    /**
     * These defaults are replaced by loadDimens during construction; all drawing uses centerPos as
     * both x and y of the circle centre.
     */
    private int centerPos = 110;
    private int radius = 90;
    private int strokeWidth = 20;
    /**
     * Counts the degrees drawn so far. Only the worker thread changes it, and it is never reset,
     * so a later worker continues from the current angle.
     */
    private int sweepAngle = 0;

    private OnTimeOutListener timeOutListener = null;

    public interface OnTimeOutListener {
        public void onTimeOut();
    }

    public SpeechLoading(Context context) {
        super(context);
        init();
    }

    public SpeechLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeechLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnTimeOutListener(OnTimeOutListener listener) {
        timeOutListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawInitial();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void init() {
        getHolder().addCallback(this);
        // Placing the surface above the window with a translucent format lets the undrawn corners
        // of the square show what lies beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        loadDimens();
        setupPaints();
        setupRects();
    }

    private void loadDimens() {
        centerPos = getResources().getDimensionPixelSize(R.dimen.dp_55);
        radius = getResources().getDimensionPixelSize(R.dimen.dp_45);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_10);
    }

    private void setupRects() {
        outerBounds.set(strokeWidth, strokeWidth, radius * 2 + strokeWidth, radius * 2 + strokeWidth);
        // The arc box runs from strokeWidth to centerPos + radius, so it is centred on the circle
        // exactly when centerPos equals radius + strokeWidth; e.g. 45 + 10 = 55 gives a box from
        // 10 to 100 around centre 55.
        arcBounds.set(strokeWidth, strokeWidth, centerPos + radius, centerPos + radius);
        innerBounds.set(strokeWidth, strokeWidth, centerPos + radius, centerPos + radius);
    }

    private void setupPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.speech_center));

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(getResources().getColor(R.color.speech_stroke));

        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getResources().getColor(R.color.speech_progress));

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.speech_text));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.speech_text_size));


    }


    private void drawInitial() {
        // Posts the locked canvas without drawing and starts a worker only if a canvas could be
        // obtained; each surface creation can start a new worker.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            getHolder().unlockCanvasAndPost(canvas);
            new Thread(new ProgressTask()).start();
        }
    }

    public void stop() {
        stopped = true;
    }

    class ProgressTask implements Runnable {
        @Override
        public void run() {
            // 360 steps with a 56 ms sleep make the full circle take a little over 20 seconds,
            // since each drawing also takes time.
            while (!stopped && sweepAngle < 360) {
                Canvas canvas = getHolder().lockCanvas();
                // If the surface is gone, the worker ends without a final frame or a timeout
                // callback.
                if (canvas == null) {
                    return;
                }
                canvas.drawCircle(centerPos, centerPos, radius, fillPaint);
                canvas.drawCircle(centerPos, centerPos, radius, strokePaint);
                canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint);
                canvas.drawText("请说话", centerPos, centerPos, textPaint);
                getHolder().unlockCanvasAndPost(canvas);
                try {
                    Thread.sleep(56L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sweepAngle++;
            }
            // After stop(), the final frame is drawn but the listener is not called.
            if (stopped) {
                Canvas canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawCircle(centerPos, centerPos, radius, fillPaint);
                    canvas.drawCircle(centerPos, centerPos, radius, strokePaint);
                    canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint);
                    canvas.drawText("开始识别", centerPos, centerPos, textPaint);
                    getHolder().unlockCanvasAndPost(canvas);
                }
            } else {
                Canvas canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawCircle(centerPos, centerPos, radius, fillPaint);
                    canvas.drawCircle(centerPos, centerPos, radius, strokePaint);
                    canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint);
                    canvas.drawText("开始识别", centerPos, centerPos, textPaint);
                    getHolder().unlockCanvasAndPost(canvas);

                    if (timeOutListener != null) {
                        // Called on the worker thread, and only if a final frame could be drawn,
                        // so any view work inside the listener has to be posted to the UI thread.
                        timeOutListener.onTimeOut();
                    }
                }
            }
        }
    }
}
