/*
 * Transparent overlay surface that plays short feedback animations: a circle that grows and fades
 * at a tap point, and an arrow that slides in one of four directions. startClick and
 * startDirection hand a ClickTask or DirectionTask to a cached thread pool, but only while the
 * surface exists, as tracked by surfaceCreated and surfaceDestroyed. Each task draws frames
 * straight to the surface for duration milliseconds and clears it before every frame; its last
 * frame is fully transparent. onMeasure supplies the centre point that the arrow positions are
 * based on.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obbetia.skyclientcenter.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 监控页点击和方向提示窗口
 */
public class MonitorDirectionView extends SurfaceView implements
		SurfaceHolder.Callback {
	public enum Direction {
		LEFT, RIGHT, UP, DOWN
	}

	/**
	 * Length of each animation in milliseconds, shared by both task types.
	 */
	private int duration = 200;
	private float viewWidth;
	private float viewHeight;
	private float centerX;
	private float centerY;
	private float sideWidth;
	private float sideHeight;
	private float clickDiameter;// 圆直径

	private static int highlightColor;
	private Paint clearPaint = new Paint();// 擦除背景用
	private Paint drawPaint = new Paint();// 绘制用
	private ExecutorService executor = Executors.newCachedThreadPool();// 线程池

	private Bitmap directionBitmap;

	private boolean surfaceReady;

	// 构造函数
	public MonitorDirectionView(Context context) {
		this(context, null);
	}

	public MonitorDirectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonitorDirectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// 初始化默认方法
	private void init() {
		// Drawing above the window with a translucent format lets the animations show over other
		// content while cleared pixels stay see-through.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		initResources();
	}

	private void initResources() {
		sideWidth = dpToPx(getContext(), 106);
		sideHeight = dpToPx(getContext(), 68);
		clickDiameter = dpToPx(getContext(), 10);

		// The arrow artwork points right; DirectionTask rotates it for the other three directions.
		directionBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.monitor_direction_right);
		highlightColor = Color.parseColor("#FF3EAF5A");

		drawPaint.setAntiAlias(true);
		drawPaint.setStyle(Paint.Style.FILL);
		drawPaint.setDither(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setColor(Color.TRANSPARENT);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("surfaceCreated", "surfaceCreated");
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("surfaceDestroyed", "surfaceDestroyed");
		surfaceReady = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
		centerX = viewWidth / 2f;
		centerY = viewHeight / 2f;
	}

	public void startClick(int x, int y) {
		if (surfaceReady) {
			executor.execute(new ClickTask(x, y));
		}
	}

	public void startDirection(Direction direction) {
		if (surfaceReady) {
			executor.execute(new DirectionTask(direction));
		}
	}

	class ClickTask implements Runnable {
		private int x, y;
		private RectF bounds;
		private long startTime;

		public ClickTask(int x, int y) {
			this.x = x;
			this.y = y;

			bounds = new RectF();
			bounds.set(x - clickDiameter / 2f, y - clickDiameter / 2f, x
					+ clickDiameter / 2f, y + clickDiameter / 2f);
		}

		@Override
		public void run() {
			float percent;
			startTime = System.currentTimeMillis();
			long runtime;
			do {
				runtime = System.currentTimeMillis() - startTime;
				percent = (float) runtime / duration;

				// lockCanvas can return null, for example when the surface is not valid; that
				// frame is skipped, and the loop keeps timing until duration has passed.
				Canvas canvas = getHolder().lockCanvas();
				if (canvas == null) {
					Log.d("ClickTask", " canvas == null");
				} else {
					// Clamping to 1 makes the final frame draw at alpha 0, which leaves the
					// surface empty when the task ends.
					if (runtime >= duration) {
						percent = 1f;
					}
					clearCanvas(canvas);
					// Radius grows from one to four diameters. At percent 0.5 with a 10 dp
					// diameter, radius is 25 dp and alpha (int) ((1-0.5)*255) = 127.
					float radius = clickDiameter * (percent * 3 + 1);
					drawCircleFrame(canvas, x, y, radius,
							(int) ((1 - percent) * 255));
					getHolder().unlockCanvasAndPost(canvas);
				}
			} while (runtime < duration);
			Log.d("ClickTask", " end !!!");
		}
	}

	// 开启直线方向线程
	class DirectionTask implements Runnable {
		private long startTime;
		private Direction direction;

		public DirectionTask(Direction direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			float percent;
			startTime = System.currentTimeMillis();
			float startX, startY;
			// Every direction slides the arrow by the width of the unrotated bitmap, whatever its
			// rotation.
			float distance = directionBitmap.getWidth();
			Bitmap bitmap;
			Matrix matrix = new Matrix();
			// Start points put the arrow on the side opposite its direction, with one edge on the
			// centre line, so it crosses the centre as it moves. RIGHT starts at centerX minus the
			// width and ends with its left edge at centerX. Once rotated for UP or DOWN, the
			// bitmap is as wide as the original is high, hence the horizontal offset of height/2.
			switch (direction) {
			case LEFT:
				matrix.setRotate(180, directionBitmap.getWidth() / 2,
						directionBitmap.getHeight() / 2);
				startX = centerX;
				startY = centerY - directionBitmap.getHeight() / 2;
				break;
			case UP:
				matrix.setRotate(270, directionBitmap.getWidth() / 2,
						directionBitmap.getHeight() / 2);
				startX = centerX - directionBitmap.getHeight() / 2;
				startY = centerY;
				break;
			case DOWN:
				matrix.setRotate(90, directionBitmap.getWidth() / 2,
						directionBitmap.getHeight() / 2);
				startX = centerX - directionBitmap.getHeight() / 2;
				startY = centerY - directionBitmap.getWidth();
				break;
			case RIGHT:
				startX = centerX - directionBitmap.getWidth();
				startY = centerY - directionBitmap.getHeight() / 2;
				break;
			default:
				startX = 0;
				startY = 0;
				break;
			}

			// The rotated arrow is built once per task, before the frame loop, by applying the
			// rotation matrix while copying the bitmap.
			bitmap = Bitmap.createBitmap(directionBitmap, 0, 0,
					directionBitmap.getWidth(), directionBitmap.getHeight(),
					matrix, true);
			float x = 0;
			float y = 0;
			long runtime;
			do {
				runtime = System.currentTimeMillis() - startTime;
				percent = (float) runtime / duration;
				Canvas canvas = getHolder().lockCanvas();
				if (canvas == null) {
					Log.d("ClickTask", " canvas == null");
				} else {
					if (runtime >= duration) {
						percent = 1f;
					}
					switch (direction) {
					case LEFT:
						x = startX - distance * percent;
						y = startY;
						break;
					case UP:
						x = startX;
						y = startY - distance * percent;
						break;
					case DOWN:
						x = startX;
						y = startY + distance * percent;
						break;
					case RIGHT:
						x = startX + distance * percent;
						y = startY;
						break;
					default:
						x = 0;
						y = 0;
						break;
					}
					clearCanvas(canvas);
					drawFrameBitmap(canvas, bitmap, x, y,
							(int) ((1 - percent) * 255));
					getHolder().unlockCanvasAndPost(canvas);
				}
			} while (runtime < duration);
			Log.d("DirectionTask", " end !!!");
		}
	}

	private void drawFrameBitmap(Canvas canvas, Bitmap bitmap, float x, float y,
			int alpha) {
		drawPaint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, x, y, drawPaint);
	}

	private void clearCanvas(Canvas canvas) {
		// The CLEAR transfer mode wipes every pixel to transparent, so nothing from an earlier
		// frame shows through.
		canvas.drawPaint(clearPaint);
		canvas.drawColor(Color.TRANSPARENT);
	}

	private void drawCircleFrame(Canvas canvas, float x, float y,
			float radius, int alpha) {
		drawPaint.setColor(highlightColor);
		drawPaint.setAlpha(alpha);
		canvas.drawCircle(x, y, radius, drawPaint);
	}

	/**
	 * Adds 0.5 for rounding but returns the unrounded float; at density 2, 106 dp becomes 212.5.
	 */
	public static float dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return dp * scale + 0.5f;
	}
}
