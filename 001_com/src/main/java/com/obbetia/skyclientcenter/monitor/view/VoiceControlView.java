/*
 * Draws a volume meter on a transparent SurfaceView placed above the window: a speaker bitmap and
 * a column of 20 rounded bars. The bars are green from the bottom up to the current level and grey
 * above it. Each measure pass lays out the bars and the speaker from dimension resources and the
 * measured width. Creating the surface starts a loop on a pool thread that repaints about every 30
 * ms until surfaceDestroyed clears isRun. update turns a volume into a level, and a rising level
 * starts a one-second task that pulses one bar under the view's own monitor.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.obbetia.skyclientcenter.R;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用喇叭图标和20个小矩形显示音量
 */
public class VoiceControlView extends SurfaceView implements SurfaceHolder.Callback {
    private int width = 0;// view的宽高
    private int height = 0;
    private int volume = 0;// 音量，转为等级显示
    /**
     * Starts at 15, so the bottom 15 bars draw green until the first update call.
     */
    private int level = 15;// 当前等级
    private int oldLevel = 0;// 以前等级
    private Paint paintBg = new Paint();// 画笔
    private Paint paintGreen = new Paint();// 画笔
    private Paint paintGrey = new Paint();// 画笔
    private Paint paintBm = new Paint();// 音量图片画笔
    private Bitmap volume_0 = null;// 声音图片
    private Bitmap volume_1 = null;// 声音图片
    private Bitmap volume_2 = null;// 声音图片

    private volatile boolean isRun = false;
    private float volme_height;// 每个小声音矩阵的高度
    private float volume_widht;// 每个小声音矩阵的宽度
    private float volume_top;// 最左上角的volume矩阵top位置
    private float volume_left;// 最左上角的volume矩阵left位置

    /**
     * Runs both the drawing loop and every animation task, and each rise in level submits one more
     * task.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();
    private HashMap<Integer, VolumePosition> volumePositions = new HashMap<Integer, VolumePosition>();// 20个小矩阵

    private float hornTop = 0;
    private float hornLeft = 0;
    private float hornSize = 0;

    // 构造
    public VoiceControlView(Context context) {
        super(context);
        initUI();
    }

    // 构造
    public VoiceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    // 构造
    public VoiceControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    // 有关surfaceView的一些初始化
    private void initUI() {
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT); // 设置透明
        getHolder().addCallback(this);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        // mPaintErase is declared further down, but field initializers run before a constructor
        // body calls initUI, so it already exists here.
        paintBg.setColor(getResources().getColor(R.color.black_20_translate));
        paintGreen.setColor(getResources().getColor(R.color.green));
        paintGreen.setAntiAlias(true);
        paintGreen.setStyle(Paint.Style.FILL);
        paintGrey.setColor(getResources().getColor(R.color.grey));

        // 清除画布用的paint
        mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintErase.setColor(Color.TRANSPARENT);

        volume_0 = BitmapFactory.decodeResource(getResources(), R.drawable.volume_mute);// 声音图片
        volume_1 = BitmapFactory.decodeResource(getResources(), R.drawable.volume_middle);// 声音图片
        volume_2 = BitmapFactory.decodeResource(getResources(), R.drawable.volume_max);// 声音图片
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);// 获得宽度
        height = MeasureSpec.getSize(heightMeasureSpec);

        initPostion();
    }

    // 初始化volume位置，大小等
    private void initPostion() {
        volume_widht = getResources().getDimension(R.dimen.value_44_dp);// 每个小声音矩阵的宽度
        volme_height = getResources().getDimension(R.dimen.value_4_dp);// 每个小声音矩阵的高度
        // volume_top is reloaded on every pass because the loop below advances it. Each pass also
        // replaces all 20 map entries with new objects.
        volume_top = getResources().getDimension(R.dimen.value_154_dp);// 最左上角的volume矩阵top位置
        // With a view 720 px wide and bars 88 px wide (44 dp at density 2), every bar's left edge
        // is (720 - 88) / 2 = 316 px.
        volume_left = (width - volume_widht) / 2.f;// 最左上角的volume矩阵left位置

        float diff = getResources().getDimension(R.dimen.value_15_dp);// 两个矩阵之间的间距

        // 创建小矩阵并初始化位置及大小
        for (int i = 0; i < 20; i++) {
            // At density 2, with 8 px bars and 30 px gaps, bar 0 sits at 308 px, bar 1 at 346 px
            // and bar 19 at 308 + 19 × 38 = 1030 px.
            volume_top += 0 == i ? 0 : diff + volme_height;// 第一个矩阵top位置为volume_top值，以后的top为前一个矩阵bottom+间隔
            volumePositions.put(i, new VolumePosition(volume_top, volume_left));// 创建每个矩阵的位置并设值
            volumePositions.get(i).paint = paintGrey;
        }

        hornSize = getResources().getDimension(R.dimen.value_30_dp);
        hornTop = getResources().getDimension(R.dimen.value_102_dp);
        // The speaker is centered the same way and spans 102 dp to 132 dp from the top, above the
        // first bar at 154 dp.
        hornLeft = (width - hornSize) / 2.f;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {// 启动绘制线程
        // The flag must be set before the task is submitted, or the loop's first check would end
        // it at once.
        isRun = true;
        executorService.execute(new UITask());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {// 结束绘制线程
        isRun = false;
        // UITask holds this same monitor around each lock, draw and post, and it rechecks isRun
        // inside the monitor. So once this block is entered, no frame is in progress and none
        // starts afterwards.
        synchronized (this) {
            // 等待当前帧绘制结束
        }
    }

    public void update(int volume) {
        this.volume = volume;
        setLevel();
    }

    // 根据音量设置等级，等级升高时播放动画
    private void setLevel() {
        int oldLevel = level;
        // Volume 47 gives ceil(9.4) = 10, so keys 10 to 19 (the bottom 10 bars) turn green. Volume
        // 96 gives 20, which lights every bar.
        int l = (int) Math.ceil(volume / 5.f);
        if (l > 19) {
            level = 19;
        } else if (l < 0) {
            level = 0;
        }

        level = l;

        if (level != oldLevel) {
            if (level > oldLevel) {
                // Only the topmost newly lit bar pulses, even when the level jumps by several: a
                // rise from 6 to 10 animates key 20 - 10 = 10. A level above 20 matches no key,
                // and the task then does nothing.
                executorService.execute(new AnimationTask(volumePositions.get(20 - level)));
            }
        }
    }

    private int getLevel() {
        return level;
    }

    class UITask implements Runnable {
        @Override
        public void run() {
            while (isRun) {
                synchronized (VoiceControlView.this) {
                    if (!isRun) {
                        break;
                    }
                    // lockCanvas returns null while the surface is not ready. The loop then ends,
                    // and only a later surfaceCreated starts a new one.
                    Canvas canvas = getHolder().lockCanvas();// 获得画布
                    if (null == canvas) {
                        break;
                    }
                    // The canvas returned by lockCanvas may still hold an earlier frame, so it is
                    // cleared first. Otherwise a bar that shrank after a pulse would keep its
                    // larger outline.
                    erase(canvas);

                    drawBg(canvas);
                    drawHorn(canvas);
                    drawVolume(canvas);
                    getHolder().unlockCanvasAndPost(canvas);// 释放
                }

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    // 为响应声音增加动画
    class AnimationTask implements Runnable {
        VolumePosition volumePosition = null;
        float centerX;
        float centerY;
        private long startTime = 0;
        private boolean isGo = true;

        AnimationTask(VolumePosition volumePosition) {
            this.volumePosition = volumePosition;

            if (null != volumePosition) {
                centerX = (volumePosition.rectF.left + volumePosition.rectF.right) / 2.f;
                centerY = (volumePosition.rectF.top + volumePosition.rectF.bottom) / 2.f;
            }
        }

        @Override
        public void run() {
            if (null != volumePosition) {
                startTime = System.currentTimeMillis();
                long currentTime = 0;
                float reference = 1000.f;
                // Each pass sizes the bar from the elapsed milliseconds. The pass that first sees
                // 1000 ms or more still applies its size, and then the loop ends.
                while (isGo) {
                    currentTime = System.currentTimeMillis();
                    if (currentTime - startTime >= reference) {
                        isGo = false;
                    }
                    setAnimPostion(volumePosition, interpolator.getInterpolation(currentTime - startTime));
                }
            }
        }

        // 以矩阵中心为基准按比例缩放矩阵
        private void setAnimPostion(VolumePosition volumePosition, float factor) {
            // Sizes are scaled from the base bar size, not from the current rectangle. A factor of
            // 1.2 turns an 88 × 8 px bar into 105.6 × 9.6 px around the same center.
            float xDiff = volume_widht * factor / 2.f;
            float yDiff = volme_height * factor / 2.f;
            float left = centerX - xDiff;
            float top = centerY - yDiff;
            float right = centerX + xDiff;
            float bottom = centerY + yDiff;

            synchronized (VoiceControlView.this) {
                volumePosition.rectF.set(left, top, right, bottom);
            }
        }
    }

    // 清除画布用的paint
    Paint mPaintErase = new Paint();

    // 动画处理的interpolator。
    // 输入为动画开始后经过的毫秒数（0～1000），输出为在1附近按正弦变化的缩放比例
    Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // At 0 ms the result is 0.2 × sin(-π/6) + 1 = 0.9. It peaks at 1.2 near 571 ms and
            // returns to 1.0 at 1000 ms, so each pulse ends at the bar's normal size.
            return (float) (0.2 * Math.sin(input / 1000.f * 7.f * Math.PI / 6 - Math.PI / 6) + 1);
        }
    };

    private void drawBg(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);// 背景透明
    }

    // 画喇叭
    private void drawHorn(Canvas canvas) {
        // Volume 96 gives level 20 and the max bitmap, volume 95 gives level 19 and the middle
        // bitmap, and only level 0 shows the mute bitmap.
        if (0 == level) {
            canvas.drawBitmap(volume_0, hornLeft, hornTop, paintBm);// 画音量
        } else if (level > 19) {
            canvas.drawBitmap(volume_2, hornLeft, hornTop, paintBm);// 画音量
        } else {
            canvas.drawBitmap(volume_1, hornLeft, hornTop, paintBm);// 画音量
        }
    }

    // 画音量,20个小长方形并设置状态
    private void drawVolume(Canvas canvas) {
        for (int i = 0; i < volumePositions.size(); i++) {
            // With level 10, keys 0 to 9 draw grey and keys 10 to 19 draw green. A corner radius
            // of half the bar height rounds the ends fully.
            if (i < (20 - level)) {
                canvas.drawRoundRect(volumePositions.get(i).rectF, volme_height / 2.f, volme_height / 2.f, paintGrey);
            } else {
                canvas.drawRoundRect(volumePositions.get(i).rectF, volme_height / 2.f, volme_height / 2.f, paintGreen);
            }
        }
    }

    // 清除画布
    private void erase(Canvas canvas) {
        canvas.drawPaint(mPaintErase);
    }

    class VolumePosition {
        public float top = 0;
        public float left = 0;
        public RectF rectF = new RectF();
        public Paint paint;

        VolumePosition(float top, float left) {
            this.top = top;
            this.left = left;
            rectF.set(left, top, left + volume_widht, top + volme_height);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
