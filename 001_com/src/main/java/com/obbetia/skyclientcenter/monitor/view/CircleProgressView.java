/*
 * Square ring gauge that shows how much of a duration has played, with a fixed label above the
 * remaining time in its centre. setProgress stores elapsed and total, recomputes the sweep angle
 * and the time text, and invalidates. onMeasure places the arc and both text lines from the
 * smaller measured side, and onDraw paints the played arc clockwise from twelve o'clock with the
 * rest of the ring in the remainder colour. Colours and stroke width come from attributes in the
 * three-argument constructor, or from the defaults, and are copied into the paints once in init.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;

/**
 * 圆环进度窗口
 * @function 剩余的描边部分为背景描边进度条分为已经播放的部分
 * @function 中间部分为显示的文字信息
 */
public class CircleProgressView extends View {

	/**
	 * 帮助类，包含要显示字符串的一些参数
	 */
	private class TextCenter {
		public float centerX;
		public float baselineY;
	}

	private int strokeWidth = 16; // default stroke width

	// default color for views' stroke
	// inactive left part color and label text color
	private int remainderColor = 0xFF2C2C2C; // 2C2C2C
	private int progressColor = 0xFF3EAF5A; // 3EAF5A
	private int labelColor = 0xFFBEBEBE; // BEBEBE
	private int timeColor = 0xFFFFFFFF; // FFFFFFFF

	private final TextCenter labelCenter = new TextCenter(); // 提示文字
	private final TextCenter timeCenter = new TextCenter(); // 时间

	// 画图工具
	private final RectF arcBounds = new RectF();
	private final Matrix transform = new Matrix();

	private final Paint remainderPaint = new Paint();
	private final Paint progressPaint = new Paint();
	private final Paint labelPaint = new Paint();
	private final Paint timePaint = new Paint();

	// 展示文字
	private String labelText = "剩余时长";
	private String timeText = "00:00";

	// 当前播放的时间
	private int elapsed = 0;
	// 视频总时长
	private int total = 0;
	// 进度条所在角度
	private float sweepAngle = 0;
	private float lastAngle = 0f;
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public CircleProgressView(Context context) {
		super(context);
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性集合
	 * @param defStyle
	 *            样式属性
	 */
	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by index 0 to 4 of the CircleImageView styleable: stroke width, then
		// the remainder, progress, label and time colours; each falls back to its field default.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, 0);
		// 获取属性
		strokeWidth = array.getDimensionPixelSize(0, 16);
		remainderColor = array.getColor(1, 0xFF2C2C2C);
		progressColor = array.getColor(2, 0xFF3EAF5A);
		labelColor = array.getColor(3, 0xFFBEBEBE);
		timeColor = array.getColor(4, 0xFFFFFFFF);
		array.recycle();
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性集合
	 */
	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化
	 */
	private void init() {
		initPaints();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		remainderPaint.setStyle(Paint.Style.STROKE);
		remainderPaint.setAntiAlias(true);
		remainderPaint.setColor(remainderColor);
		remainderPaint.setStrokeWidth(strokeWidth);

		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setStrokeWidth(strokeWidth);

		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 17, getResources()
						.getDisplayMetrics()));
		labelPaint.setTextAlign(Paint.Align.CENTER);

		timePaint.setStyle(Paint.Style.FILL);
		timePaint.setAntiAlias(true);
		timePaint.setColor(timeColor);
		timePaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 35, getResources()
						.getDisplayMetrics()));
		timePaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置setRect位置参数
	 * 
	 * @param size
	 * 
	 */
	private void setRect(int size) {
		// left stroke bounds
		arcBounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, size
				- strokeWidth / 2,
				size - strokeWidth / 2);

		// labelCenter positions
		labelCenter.centerX = size / 2;
		// The arc bounds above are inset by half the stroke so the stroke stays inside the square;
		// size 300 with stroke 16 gives bounds from 8 to 292. The label baseline sits half the
		// label's font height below a point 64 dp from the top, whatever the size.
		Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
		float fontHeight = (fontMetrics.descent - fontMetrics.ascent);
		labelCenter.baselineY = fontHeight / 2
				+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

		timeCenter.centerX = size / 2;
		Paint.FontMetrics timeFontMetrics = timePaint.getFontMetrics();
		float timeHeight = (timeFontMetrics.descent - timeFontMetrics.ascent);
		// The time baseline is half the time text's height below the vertical centre, so the large
		// time string sits just under the middle of the ring.
		timeCenter.baselineY = timeHeight / 2 + size / 2;

	}
	
	//初始化数据
	public void setProgress(int elapsed, int total) {
		this.elapsed = elapsed;
		this.total = total;
		updateProgress();
		invalidate();// 重绘view
	}
	/**
	 * 更新数据
	 */
	private void updateProgress() {
		// When elapsed reaches or passes total, including total 0, the ring is full and the time
		// reads zero, which also avoids dividing by zero. Elapsed 30 of total 120 gives a 90
		// degree sweep and formats the remaining 90.
		if (this.elapsed < this.total) {
			this.sweepAngle = 360.0f * (float)this.elapsed / (float) total;
			timeText = UtilClass.formatDuration(total - elapsed, false, false);
		} else {
			this.sweepAngle = 360.0f;
			timeText = UtilClass.formatDuration(0L, false, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		Log.d("circle", "w = " + w + "\t h = " + h);
		// Arc and text positions use the smaller side so that the ring stays circular.
		int size = Math.min(w, h);
		setRect(size);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The remainder arc starts where the progress arc ends and covers the rest, so together
		// they always form one full ring. With a 90 degree sweep, progress runs from twelve to
		// three o'clock and the remainder from three back round to twelve.
		Log.d("circle","onDraw angle = " + sweepAngle);
		// draw left part
		canvas.drawArc(arcBounds, -90.0f + sweepAngle, 360.0f - sweepAngle,
				false, remainderPaint);
		// draw right part
		canvas.drawArc(arcBounds, -90.0f, sweepAngle, false, progressPaint);
		// draw label text
		canvas.drawText(labelText, labelCenter.centerX, labelCenter.baselineY,
				labelPaint);
		canvas.drawText(timeText, timeCenter.centerX, timeCenter.baselineY,
				timePaint);
	}
}
