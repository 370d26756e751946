/*
 * Draws a fading trail of touch points, plus an optional marker at a set centre. moveTo appends a
 * timestamped point and redraws. onDraw shrinks each point's filled circle from radius 60 to 0
 * over 200 ms and joins it to the previous live circle with tangent strokes. It also drops expired
 * points. startMove clears the trail and adds its first point. stopMove starts a background loop
 * that keeps posting INVALIDATE to the handler until the trail is empty, so the fade finishes
 * after input stops.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obbetia.skyclientcenter.R;

import java.util.ArrayList;

public class MonitorView extends View {
	/**
	 * Points are appended in moveTo, so the oldest is first; the UI thread and the stopMove thread
	 * both read this list.
	 */
	private ArrayList<point> pointList=new ArrayList<point>();
	private final Paint paint;
	private final Paint centerPaint;
	// 闪光时间
	private final long LIGHT_TIME = 200;
	// 初始半径
	private final int radius = 60;
	// 中心点半径
	private final int centerRadius = 20;
	// 最大透明度
	private final int MaxAlpha = 0xff;

	private float centerX;
	private float centerY;
	private boolean isHasCenter = false;

	public static final int INVALIDATE = 1;
	/**
	 * Set only by stopMove and cleared by startMove; the background loop runs while this is true.
	 */
	private boolean isRunSelf = false;

	public MonitorView(Context context) {
		super(context);
		centerX = 0;
		centerY = 0;
		pointList.removeAll(pointList);
		paint = new Paint();
		paint.setColor(0xFF5BAA39);

		centerPaint = new Paint();
		// The centre marker's colour comes from the app resource R.color.color_C, while trail
		// circles use a fixed green.
		centerPaint.setColor(this.getResources().getColor(R.color.color_C));
	}

	public void startMove(float x, float y) {
		// Clearing the flag before resetting the list makes a loop still running from an earlier
		// stopMove exit.
		isRunSelf = false;
		pointList.removeAll(pointList);
		moveTo(x, y);
	}

	public void stopMove() {
		isRunSelf = true;
		new Thread(stopRunnable).start();
	}

	/**
	 * 移动时绘制的点
	 */
	private class point {
		public float x;
		public float y;
		public long time;

		public point(float tempx, float tempy) {
			this.x = tempx;
			this.y = tempy;
			// onDraw measures each point's age against this creation time to size its circle.
			this.time = System.currentTimeMillis();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 中心位置绘制
		if (isHasCenter) 
		{

			centerPaint.setAlpha(MaxAlpha);
			centerPaint.setStyle(Style.FILL);
			canvas.drawCircle(centerX, centerY, 1, centerPaint);
			// The marker is stacked filled circles of radius 0 to 20 whose alpha is 255 -
			// 255*i*i/400. For example, i=10 gives 192 and i=20 gives 0, so the middle is
			// overdrawn most and looks opaque.
			for (int i = 0; i <= centerRadius; i++) {
				centerPaint.setAlpha(MaxAlpha - MaxAlpha * i * i
						/ (centerRadius * centerRadius));
				canvas.drawCircle(centerX, centerY, i, centerPaint);
			}
		}
		//如果列表不为空
		if (pointList.size() > 0) 
		{
			float last_x = 0;
			float last_y = 0;
			float last_r = 0;
			float d = 0;
			//绘制闪动中的圆
			long time = System.currentTimeMillis();
			for (int i = 0; i < pointList.size(); i++) 
			{
				float x1, y1, x2, y2;
				long exsitTime = time - pointList.get(i).time;
				// The radius falls linearly in long arithmetic: (200 - age)*60/200. An age of 50
				// ms gives 45, and an age of 197 ms already gives 0, so the point is removed.
				int width = (int) ((LIGHT_TIME - exsitTime) * radius / LIGHT_TIME);
				// 未超过指定时间 则绘制、否则删除
				if (width > 0) {
					paint.setAlpha(MaxAlpha);
					paint.setStyle(Style.FILL);
					canvas.drawCircle(pointList.get(i).x, pointList.get(i).y,
							width, paint);

					boolean connectFlag = false;
					int r1 = width;
					// Holds the radius of the last circle drawn in this pass; it is 0 for the
					// first live point, so that point gets no connector.
					int r2 = (int) last_r;
					int diffRadius = 0;
					// 共切线与连心线夹角的余弦、正弦
					float k = 0, sin = 0;
					// 旋转到水平状态所用的余弦、正弦及共切点坐标
					float cos2 = 0, sin2 = 0;
					float center_x = 0, center_y = 0;
					// 上一点、当前点到共切点的距离
					float rs_2 = 0, sumD = 0;
					// 当有多个圆时 使用渐变的方式连接两个圆
					if (r2 > 0) {
						
						x1 = pointList.get(i).x;
						y1 = pointList.get(i).y;
						x2 = last_x;
						y2 = last_y;
						d = (float) Math.sqrt(Math.pow(x1 - x2, 2)
								+ Math.pow(y1 - y2, 2));
						diffRadius = r1 > r2 ? r1 - r2 : r2 - r1;
						// A common external tangent exists only if the centre distance exceeds the
						// radius difference; otherwise one circle lies inside the other.
						if (d > (diffRadius)) {
							// 表明两圆有共切线
							connectFlag = true;
							// For d=50, r1=45 and r2=15, the difference is 30, so k=0.6 and
							// sin=sqrt(2500-900)/50=0.8.
							k = diffRadius / d;
							sin = (float) Math.sqrt(Math.pow(d, 2)
									- Math.pow((float) diffRadius, 2))
									/ d;
							// Tangents are drawn only when the current circle is larger than the
							// previous one.
							if (r1 <= r2) {
								connectFlag = false;
							} else {
								// Similar triangles give r2/rs_2 = r1/(rs_2+d), placing the point
								// where the tangents meet behind the previous circle. The example
								// gives 50*15/30=25 and sumD=75.
								rs_2 = 1 * d * r2 / (r1 - r2);
								sumD = rs_2 + d;

								// 绘制前需要旋转到水平状态
								float k2;
								k2 = (x1 - x2) / d;
								sin2 = (y2 - y1) / d;
								// The meeting point lies rs_2 beyond the previous centre, on the
								// side away from the current centre.
								center_x = x2 - (x1 - x2) * (rs_2) / d;
								center_y = y2 - (y1 - y2) * (rs_2) / d;
								// Maps a frame whose x axis runs from the meeting point through
								// both centres into screen coordinates. Local (rs_2,0) lands on
								// the previous centre and (sumD,0) on the current one.
								cos2 = (x1 - x2) / d;
								sin2 = (y2 - y1) / d;
							}
						} else {
							// 表示一圆包含另一圆 不绘制连接线
							connectFlag = false;
						}
					}
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(1f);
					// For every j up to the radius, it draws both tangent segments for a
					// scaled-down pair of circles: the current one at radius j and the previous at
					// j*r2/r1. The stacked 1px strokes fill the band between the tangents.
					for (int j = 0; j <= width; j++) 
					{
						if (connectFlag) 
						{
							float r2_T = j * 1f * r2 / r1;
							float x1_1_T = rs_2 - r2_T * k;
							float y1_1_T = 0 - r2_T * sin;
							float x1_2_T = sumD - j * k;
							float y1_2_T = 0 - j * sin;
							float x1_1_t, x1_2_t, x2_1_t, x2_2_t;
							float y1_1_t, y1_2_t, y2_1_t, y2_2_t;
							x1_1_t = x1_1_T * cos2 + y1_1_T * sin2 + center_x;
							y1_1_t = -1 * x1_1_T * sin2 + y1_1_T * cos2
									+ center_y;
							x1_2_t = x1_2_T * cos2 + y1_2_T * sin2 + center_x;
							y1_2_t = -1 * x1_2_T * sin2 + y1_2_T * cos2
									+ center_y;
							// The x values are reused and y is negated to get the mirror tangent
							// on the other side of the centre line.
							y1_1_T = r2_T * sin;
							y1_2_T = j * sin;
							x2_1_t = x1_1_T * cos2 + y1_1_T * sin2 + center_x;
							y2_1_t = -1 * x1_1_T * sin2 + y1_1_T * cos2
									+ center_y;
							x2_2_t = x1_2_T * cos2 + y1_2_T * sin2 + center_x;
							y2_2_t = -1 * x1_2_T * sin2 + y1_2_T * cos2
									+ center_y;
							canvas.drawLine(x1_1_t, y1_1_t, x1_2_t, y1_2_t,
									paint);
							canvas.drawLine(x2_1_t, y2_1_t, x2_2_t, y2_2_t,
									paint);
						}
					}
					// Updated only for drawn circles, so a connector always links two circles that
					// are still live.
					last_x = pointList.get(i).x;
					last_y = pointList.get(i).y;
					last_r = width;
				} else {
					// The decrement keeps the index on the element that shifted into this slot.
					pointList.remove(i--);
				}

			}
		} else {
			// With no points, only a transparent fill is drawn.
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	public void moveTo(float x, float y) {
		pointList.add(new point(x, y));
		invalidate();
	}

	/**
	 * 创建中心绘制标记
	 * 
	 * @param x
	 * @param y
	 */
	public void creatCenter(float x, float y) {
		// Sets state without invalidating; the marker appears on the next draw.
		this.centerX = x;
		this.centerY = y;
		isHasCenter = true;
	}

	/**
	 * 清除中心标记
	 */
	public void clearCenter() {
		isHasCenter = false;
		centerX = 0;
		centerY = 0;
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the view.
	 */
	private Handler invalidateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INVALIDATE:
				invalidate();
				break;
			}
		}

	};

	private Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			// Posts only when no INVALIDATE is pending, so the queue holds at most one redraw
			// request at a time.
			while (isRunSelf && pointList.size() > 0) {
				if (!invalidateHandler.hasMessages(INVALIDATE)) {
					invalidateHandler.sendEmptyMessage(INVALIDATE);
				}
			}
		}
	};
}
