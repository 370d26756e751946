/*
 * Loading indicator made of three colored dots, drawn according to a state set from outside. In
 * FALL the dots drop in one after another as progress rises. In LOADING they sit at 24dp and pulse
 * in turn. In RISE a single dot splits into three once progress passes 70, and READY draws
 * nothing. onDraw invalidates on every pass, so frames keep coming while the view is shown, and
 * the LOADING pulse advances once per frame.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;

/**
 * 由3个彩色小点组成的加载动画
 * 
 */
public class PointsLoadingView extends View {

	public enum State {
		READY, FALL, LOADING, RISE
	}

	private float viewWidth;
	private float viewHeight;
	private float progress = 0;
	/**
	 * 绘制点的间隔
	 */
	private float dotSpacing;
	/**
	 * 小点半径
	 */
	private float dotRadius;
	/**
	 * 跳动时半径增大的幅度
	 */
	private float bounceHeight;
	/**
	 * 当前跳动的点
	 */
	private int currentDot = 0;
	private int previousDot = 2;

	private Paint[] dotPaints;
	/**
	 * Extra radius added to each dot in LOADING; only the current dot's entry is nonzero at any
	 * time.
	 */
	private float[] dotOffsets;
	private State state = State.READY;
	/**
	 * Sine angle of the current dot's pulse, running from 0 up to pi.
	 */
	private float phase = 0;
	private Context context;

	public PointsLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PointsLoadingView(Context context) {
		this(context, null);
	}

	public PointsLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}


	private void initPaints(Context context) {
		this.context = context;
		dotPaints = new Paint[3];
		dotPaints[0] = new Paint();
		dotPaints[0].setColor(Color.argb(255, 255, 131, 48));
		dotPaints[1] = new Paint();
		dotPaints[1].setColor(Color.argb(255, 79, 204, 119));
		dotPaints[2] = new Paint();
		dotPaints[2].setColor(Color.argb(255, 68, 215, 217));
		dotOffsets = new float[3];
		dotOffsets[0] = 0;
		dotOffsets[1] = 0;
		dotOffsets[2] = 0;
		dotRadius = CommonUtil.dpToPx(this.context, 3.5f);
		dotSpacing = CommonUtil.dpToPx(this.context, 10f);
		bounceHeight = CommonUtil.dpToPx(this.context, 1.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state != State.READY) {
			if (state == State.FALL) {
				drawFall(canvas);
			} else if (state == State.LOADING) {
				drawLoading(canvas);
			} else if (state == State.RISE) {
				drawRise(canvas);
			}
		}
		invalidate();
	}


	/**
	 * 下坠状态绘制
	 * 
	 * @param canvas
	 */
	private void drawFall(Canvas canvas) {
		float x = viewWidth / 2;
		for (int i = 0; i < 3; i++) {
			// Each dot uses progress lowered by 10 per index, so dot 0 starts falling at progress
			// 30, dot 1 at 40 and dot 2 at 50; i - 1 places the dots left of, on and right of the
			// center, and computeDotX supplies the vertical position.
			canvas.drawCircle(x + (i - 1) * CommonUtil.dpToPx(context, dotSpacing / 2), computeDotX(progress - i * 10), dotRadius, dotPaints[i]);
		}
	}

	/**
	 * 加载中的动画
	 * 
	 * @param canvas
	 */
	private void drawLoading(Canvas canvas) {
		float x = viewWidth / 2;
		for (int i = 0; i < 3; i++) {
			canvas.drawCircle(x + (i - 1) * CommonUtil.dpToPx(context, dotSpacing / 2), CommonUtil.dpToPx(context, 24f), dotRadius + dotOffsets[i], dotPaints[i]);
		}
		// At 0.1 per frame a pulse lasts about 32 frames; then its offset is zeroed and the next
		// dot takes over, wrapping from 2 back to 0.
		if (phase >= (Math.PI)) {
			dotOffsets[currentDot] = 0;
			phase = 0;
			advanceDot();
		} else {
			dotOffsets[currentDot] = (float) Math.sin(phase) * bounceHeight;
			phase += 0.1;
		}
	}

	/**
	 * 上升状态绘制
	 * 
	 * @param canvas
	 */
	private void drawRise(Canvas canvas) {
		float x = viewWidth / 2;
		if (progress > 70) {
			for (int i = 0; i < 3; i++) {
				// The gap between dots grows with progress beyond 70, e.g. progress 90 spreads
				// neighbors 10dp apart.
				canvas.drawCircle(x + (i - 1) * CommonUtil.dpToPx(context, (progress - 70) / 2), CommonUtil.dpToPx(context, 24f), dotRadius, dotPaints[i]);
			}
		} else {
			canvas.drawCircle(x, CommonUtil.dpToPx(context, 24f), dotRadius, dotPaints[1]);
		}
	}

	private void advanceDot() {
		previousDot = currentDot;
		if (currentDot == 2) {
			currentDot = 0;
		} else {
			currentDot += 1;
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            0-100，超过100按100处理
	 */
	public void setProgress(int progress) {
		// Only the upper bound is enforced; negative values are stored as given.
		this.progress = progress > 100 ? 100 : progress;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 *            see{@link State}
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * 根据进度计算小点坐标
	 * 
	 * @param progress
	 * @return
	 */
	private float computeDotX(float progress) {
		//进度不超过30时小点位于视图上方不可见，之后先下落，再回弹，最后停在24dp处
		float fraction = (progress - 30) / 30;
		fraction = fraction >= 1 ? 1 : fraction;
		fraction = fraction < 0 ? 0 : fraction;
		float movex = fraction * 80;
		// Progress 45 gives fraction 0.5, movex 40 and 20dp. The dot falls to 28dp at movex 56,
		// rises back to 20dp at 72, and settles at 24dp at movex 80, which is reached once
		// progress is 60 or more.
		if (movex > 0 && movex < 56) {
			return CommonUtil.dpToPx(context, movex / 2);
		} else if (movex >= 56 && movex < 72) {
			return CommonUtil.dpToPx(context, (56 - (movex - 56)) / 2);
		} else if (movex >= 72) {
			return CommonUtil.dpToPx(context, (movex + 40 - 72) / 2);
		} else if (movex >= 80) {
			return CommonUtil.dpToPx(context, 24F);
		}
		// Reached when movex is 0, i.e. progress at or below 30; the circle's center sits two
		// radii above the top edge, out of view.
		return -dotRadius * 2;
	}
}
