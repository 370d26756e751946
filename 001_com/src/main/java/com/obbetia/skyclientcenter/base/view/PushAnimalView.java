/*
 * Flies a small bitmap from a point beside one view to another view along a cubic curve, then
 * hides itself and plays a success animation on the target. playAnimation gets screen-space
 * endpoints from animateBetweenViews and builds the animator in animatePath before starting it. On
 * each frame the evaluator returns the next point and records progress, onAnimationUpdate stores
 * the point, and onDraw paints the bitmap there.
 */
package com.obbetia.skyclientcenter.base.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

/**
 * 两个视图之间创建一条路径，实现动画
 * 
 */
public class PushAnimalView extends View implements ValueAnimator.AnimatorUpdateListener {

	// X Y 坐标
	private PointF currentPoint;
	Paint paint;
	ValueAnimator animator;

	private View targetView;
	private float progress = 0;
	private boolean animating = false;
	/**
	 * Decoded at construction and then replaced in the constructor by a 19 dp square copy, whose
	 * size sets the end offset.
	 */
	private Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.ic_push_play);
	private Animation successAnimation;

	public PushAnimalView(Context context) {
		super(context);

		bitmap = Bitmap.createScaledBitmap(bitmap,
				CommonUtil.dpToPx(context, 19),
				CommonUtil.dpToPx(context, 19), true);
		paint = new Paint();
		successAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.monitor_push_success);
	}

	/**
	 * 初始化起始点， 设置好动画时间， 监听器等信息
	 */
	public void animateBetweenViews(View startView, View target,
			long mDuration, int dp) {
		targetView = target;
		PointF startP;
		PointF endP;
		int[] startL = new int[2];
		int[] endL = new int[2];

		if (startView == null) {
			startP = new PointF(0, 0);
			animating = false;
		} else {
			startP = new PointF();
			startView.getLocationOnScreen(startL);
			// The start point is dp to the right of the start view's left edge, at its vertical
			// middle, in screen pixels.
			int startX = startL[0]
					+ CommonUtil.dpToPx(
							getContext(), dp);
			int startY = startL[1] + startView.getMeasuredHeight() / 2;
			startP.set(startX, startY);
			Log.i("wulang", "startx:" + startX + ";starty=" + startY);
		}

		if (target == null) {
			endP = new PointF(0, 0);
			animating = false;
		} else {
			endP = new PointF();
			target.getLocationOnScreen(endL);
			// Subtracting half the bitmap size centres the icon on the target's top-left screen
			// corner.
			endP.set(
					endL[0] - bitmap.getWidth() / 2,
					endL[1] - bitmap.getHeight() / 2);
		}
		animatePath(startP, endP, mDuration);
	}

	public void animatePath(PointF s, PointF e, long mDuration) {
		animator = ValueAnimator
				.ofObject(new XYEvaluator(), s, e);
		animator.setDuration(mDuration);
		animator.addUpdateListener(this);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				PushAnimalView.this.setVisibility(View.GONE);
				if (targetView != null) {
					targetView.startAnimation(successAnimation);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

	}

	public void playAnimation(View startView, View target, long duration) {
		// The fixed 98 dp shifts the start point right of the start view's left edge.
		startView.requestLayout();
		animateBetweenViews(startView, target, duration, 98);
		setVisibility(View.VISIBLE);
		animator.start();
	}

	// 用于产生轨迹的动画自定义Evaluator
	public class XYEvaluator implements TypeEvaluator {
		/**
		 * 重写evaluate方法
		 */
		@Override
		public Object evaluate(float fraction, Object startValue,
				Object endValue) {
			return calculateBezier(fraction, (PointF) startValue,
					(PointF) endValue);
		}

		/**
		 * 在evaluate中逐步计算出抛物线上面的XY坐标
		 */
		public PointF calculateBezier(float factor, PointF s, PointF e) {
			// 贝塞尔曲线的中心点，有了start、end、middle三个点，就可以绘制出一个圆弧了
			float t = factor;
			// Writes the progress field that onDraw reads to pick the alpha.
			progress = t;

			float o = 1 - t;
			PointF point = new PointF();
			PointF end = new PointF();
			end.x = e.x;
			end.y = e.y;
			PointF middle = new PointF();
			float s_x = s.x;
			float s_y = s.y;
			float e_x = e.x;
			float e_y = e.y;
			// With equal y values (e_y - s_y) is 0, so middle equals the start point. Otherwise
			// middle is the point on x = 0 equally far from start and end, because the trailing
			// term is multiplied by 0. Example: s (100, 200) and e (300, 0) give y = (10000 +
			// 40000 - 90000) / 400 = -100.
			if (s_y == e_y) {
				middle.set(s_x - (e_y - s_y) / 4, s_y + (e_y - s_y) / 2);
			} else {
				middle.set(0,
						((s_x * s_x + s_y * s_y - e_x * e_x - e_y * e_y) / (2 * (s_y - e_y)))
								+ (((e_x - s_x) / (s_y - e_y)) * 0));
			}

			// Cubic Bezier with control points s, middle, e, e, so t = 0 gives s and t = 1 gives
			// e. At t = 0.5 the weights are 0.125 on s, 0.375 on middle and 0.5 on e.
			point.x = o * o * o * s.x + 3 * o * o * t * middle.x + 3 * o * t * t
					* e.x + t * t * t * end.x;
			point.y = o * o * o * s.y + 3 * o * o * t * middle.y + 3 * o * t * t
					* e.y + t * t * t * end.y;
			return point;
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (currentPoint == null) {
			Log.i("wulang1", "currentF == null");

		} else {
			// 由于背景本有偏移量，所以对应的图片也要画上偏移量
			int[] location = new int[2];
			((ViewGroup) this.getParent()).getLocationOnScreen(location);
			Log.i("wulang1", "x:" + location[0] + ";y:" + location[1]);

			// currentPoint is in screen pixels, so the parent's screen origin is subtracted to
			// draw in parent coordinates.
			canvas.save();
			canvas.translate(currentPoint.x - location[0], currentPoint.y
					- location[1]);
			// Example: progress 0.8 gives alpha (1 - 0.8) * 4 * 255 = 204.
			if (progress > 0.75) {
				// The icon stays opaque until progress 0.75 and then fades linearly to 0 at 1.
				paint.setAlpha((int) ((1 - progress) * 4 * 255));
			} else {
				paint.setAlpha(255);
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.restore();
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		currentPoint = (PointF) valueAnimator.getAnimatedValue();
		invalidate();

	}

}
