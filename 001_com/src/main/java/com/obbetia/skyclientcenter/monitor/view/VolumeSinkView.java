/*
 * Draws a vertical volume meter on a transparent surface: a translucent background bar, a filled
 * part proportional to the volume, and the volume value as digit images above the bar. Sizes and
 * paints are set once at construction, and onMeasure places the bar rectangle around the view's
 * center, shifted down by topOffset. When the surface is created, a render loop on a pooled thread
 * redraws the whole frame about every 30 ms until the surface is destroyed or a newer loop
 * replaces it. setVolume only stores a clamped value, which the next frame picks up.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VolumeSinkView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int MIN_VOLUME = 0;
	private static final int MAX_VOLUME = 100;

	/**
	 * Index i holds the drawable for digit i, so drawDigits looks up each bitmap directly by digit
	 * value.
	 */
	private int[] digitIds = { R.drawable.number_0, R.drawable.number_1,
			R.drawable.number_2, R.drawable.number_3, R.drawable.number_4,
			R.drawable.number_5, R.drawable.number_6, R.drawable.number_7,
			R.drawable.number_8, R.drawable.number_9 };
	private static int barWidthDp = 0; // 音量条的宽度
	private static int barHeightDp = 0; // 音量条的高度
	private static int barColor = 0; // 音量条颜色
	private static int maskColor = 0; // 进度条背景色
	private static int topOffset = 0; // 中心点的偏移量

	private int centerX = 0;
	private int centerY = 0;

	private int barWidth = 0;
	private int barHeight = 0;
	private Rect barRect; // 音量条所在的矩形

	private int digitWidth = 0; // 数字宽度
	private int digitHeight = 0; // 数字高度
	private int digitGap = 0; // 数字与进度条的距离

	private int volume = 0;

	/**
	 * Both fields are volatile because the render thread reads them while surface callbacks on the
	 * UI thread write them.
	 */
	private volatile boolean running = false;
	/**
	 * A render loop keeps going only while it is the current task, so a new task made in
	 * surfaceCreated makes any older loop exit on its next check.
	 */
	private volatile UITask currentTask; // 当前的绘制任务
	private Paint clearPaint = new Paint(); // 清除画布的画笔
	private Paint fillPaint = new Paint(); // 填充画笔

	private ExecutorService executor = Executors.newCachedThreadPool();

	public VolumeSinkView(Context context) {
		this(context, null);
	}

	public VolumeSinkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VolumeSinkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * 将surfaceview设为透明
	 */
	private void initView() {
		// Putting the surface on top with a translucent format lets the pixels cleared each frame
		// show the views underneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		initValues();
	}

	/**
	 * 初始化各个参数值
	 */
	private void initValues() {
		barWidthDp = CommonUtil.dpToPx(getContext(), 34);
		barHeightDp = CommonUtil.dpToPx(getContext(), 260);
		barColor = getResources().getColor(R.color.common_bg_flag);
		maskColor = Color.argb(0x38, 0, 0, 0);
		topOffset = CommonUtil.dpToPx(getContext(), 30);
		// These dp sizes are overwritten just below by the pixel size of number_0, which is then
		// used to place every digit.
		digitWidth = CommonUtil.dpToPx(getContext(), 13);
		digitHeight = CommonUtil.dpToPx(getContext(), 26);
		digitGap = CommonUtil.dpToPx(getContext(), 24);
		Bitmap digit = BitmapFactory.decodeResource(getResources(),
				R.drawable.number_0);
		digitHeight = digit.getHeight();
		digitWidth = digit.getWidth();
		// recycle bitmap to save memory
		digit.recycle();
		barWidth = barWidthDp;
		barHeight = barHeightDp;

		// init clear paint
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setColor(0x00000000);

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		// running is set before the task starts so the loop condition holds on its first check.
		running = true;
		currentTask = new UITask();
		executor.execute(currentTask);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The render loop sees this on its next pass and exits; a null canvas from lockCanvas also
		// ends the loop.
		running = false;
	}

	/**
	 * clear the canvas
	 * 
	 * @param canvas
	 */
	private void clearCanvas(Canvas canvas) {
		canvas.drawPaint(clearPaint);
		canvas.drawColor(0x00000000);
	}

	/**
	 * 画进度条
	 * 
	 * @param canvas
	 */
	private void drawVolumeBar(Canvas canvas) {
		// draw volumeBar background
		fillPaint.setColor(maskColor);
		canvas.drawRect(barRect, fillPaint);

		// One percent of the bar height; the fill rises from the bottom. Example: bar 260 px tall
		// with top 100 and volume 40 gives scale 2.6, fillTop = 2.6*60+100 = 256, so the bottom
		// 104 px are filled.
		float scaleHeight = (barRect.height()) / 100f;
		int fillTop = (int) (scaleHeight * (MAX_VOLUME - getVolume()) + barRect.top);
		Rect volumeBar = new Rect(barRect.left, fillTop, barRect.right,
				barRect.bottom);

		fillPaint.setColor(barColor);
		canvas.drawRect(volumeBar, fillPaint);
	}

	/**
	 * 画音量的数字大小
	 * 
	 * @param canvas
	 */
	private void drawDigits(Canvas canvas) {
		// setVolume keeps volume in 0..100, so hundred is only 0 or 1 and each index into digitIds
		// stays in 0..9.
		int one = volume % 10;
		int ten = (volume / 10) % 10;
		int hundred = volume / 100;

		Bitmap digitBitmap;
		int topY;

		DebugLog.debug("" + hundred + ten + one);
		if (hundred != 0) {
			// The number sits digitGap above the top of the bar.
			topY = barRect.top - digitGap - digitHeight;
			// Three digits are centered on centerX: with digitWidth 20 and centerX 100, hundreds
			// start at 70, tens at 90 and ones at 110.
			int digitXten = centerX - digitWidth / 2;
			int digitXhundred = (int) (centerX - 1.5f * digitWidth);
			int digitXone = (int) (centerX + 0.5f * digitWidth);

			digitBitmap = BitmapFactory.decodeResource(getResources(),
					digitIds[hundred]);
			canvas.drawBitmap(digitBitmap, digitXhundred, topY, fillPaint);

			digitBitmap = BitmapFactory.decodeResource(getResources(),
					digitIds[ten]);
			canvas.drawBitmap(digitBitmap, digitXten, topY, fillPaint);

			digitBitmap = BitmapFactory.decodeResource(getResources(),
					digitIds[one]);
			canvas.drawBitmap(digitBitmap, digitXone, topY, fillPaint);
		} else if (ten != 0) {
			topY = barRect.top - digitGap - digitHeight;
			int digitXten = centerX - digitWidth;
			int digitXone = centerX;

			digitBitmap = BitmapFactory.decodeResource(getResources(),
					digitIds[ten]);
			canvas.drawBitmap(digitBitmap, digitXten, topY, fillPaint);

			digitBitmap = BitmapFactory.decodeResource(getResources(),
					digitIds[one]);
			canvas.drawBitmap(digitBitmap, digitXone, topY, fillPaint);
		} else {
			topY = barRect.top - digitGap - digitHeight;
			int digitXone = centerX - digitWidth / 2;
			digitBitmap = BitmapFactory.decodeResource(getResources(),
					digitIds[one]);
			canvas.drawBitmap(digitBitmap, digitXone, topY, fillPaint);
		}
	}

	// surfaceview页面更新任务
	class UITask implements Runnable {

		@Override
		public void run() {
			// Ends when the surface is destroyed or when surfaceCreated has installed a newer
			// task.
			while (running && currentTask == this) {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null) {
					// The frame is cleared first, then the bar, then the digits on top; each
					// lockCanvas is paired with unlockCanvasAndPost, which shows the frame.
					clearCanvas(canvas);
					drawVolumeBar(canvas);
					drawDigits(canvas);
					getHolder().unlockCanvasAndPost(canvas);
				} else {
					DebugLog.error("canvas is null!");
					break;
				}
				try {
					// Caps drawing at about 33 frames per second; an interruption is only logged
					// and the loop goes on.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// barRect is rebuilt on every measure pass from the spec sizes, and the render loop draws
		// from it.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		centerX = width / 2;
		// Moving the bar down by topOffset leaves space above it, where drawDigits places the
		// number.
		centerY = height / 2 + topOffset;
		DebugLog.debug("center:" + centerX + "," + centerY + "  sw:" + width
				+ "  sh:" + height);
		
		barRect = new Rect();
		barRect.left = centerX - barWidth / 2;
		barRect.top = centerY - barHeight / 2;
		barRect.right = centerX + barWidth / 2;
		barRect.bottom = centerY + barHeight / 2;
	}
	
	public int getVolume() {
		return volume;
	}

	/**
	 * Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100.
	 */
	public void setVolume(int volume) {
		if (volume < MIN_VOLUME)
			volume = MIN_VOLUME;
		else if (volume > MAX_VOLUME)
			volume = MAX_VOLUME;
		this.volume = volume;
	}
	
	
}
