/*
 * Shows a full-width clickable bar with a centered icon and label that switches between an add
 * state and an added state. While busy, it hides that content and animates three pulsing dots
 * instead. A daemon Timer posts to redrawHandler every 30 ms, and the handler invalidates the
 * view. onDraw advances and paints the dots only while busy is set. The constructor starts the
 * timer, detaching cancels it, and the next attach starts it again.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PushButton extends RelativeLayout{

	private int rippleWidth, screenWidth;
	private int rippleHeight, screenHeight;
	/**
	 * Index of the dot whose radius is growing, while previousRipple is the dot shrinking back.
	 * Starting at 0 and 2 makes dot 0 grow first while the shrinking slot is already at zero.
	 */
	private int currentRipple = 0;
	private int previousRipple = 2;
	private float rippleThreshold;
	private float circleRadius;
	private Paint paint;
	private float rippleRadii[];
	private View rippleView;
	private View centerView;
	private boolean busy = false;
	private Context context;
	private PushButtonListener listener;
	private Timer timer;
	private int stateColor = Color.parseColor("#3eaf5a");
	
	public interface PushButtonListener {
		public void onPushed();
	}
	
	public PushButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, so without this the dots would never be painted.
		setWillNotDraw(false);
		this.context = context;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		
		initViews();
		
		startTimer();
	}
	
	/**
	 * 开启重绘定时器
	 */
	private void startTimer() {
		timer = new Timer(true);
		timerTask = new TimerTask() {

			@Override
			public void run() {
				redrawHandler.sendEmptyMessage(0);
			}
		};
		// The first redraw is posted at once and then every 30 ms, and the timer is a daemon so it
		// does not keep the process alive.
		timer.schedule(timerTask, 0, 30);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a timer, so this only restarts one after
		// onDetachedFromWindow cleared the field.
		if (timer == null) {
			startTimer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		redrawHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		screenWidth = CommonUtil.getScreenWidth(context);
		screenHeight = CommonUtil.getScreenHeight(context);
		rippleWidth = screenWidth;
		// This is half of 80 dp in pixels, for example 80 px at density 2.0, and the dots are
		// drawn at half this height.
		rippleHeight = (int)(getResources().getDisplayMetrics().density*80/2);
		circleRadius = CommonUtil.dpToPxFloat(context, 3.5f);
		rippleThreshold = CommonUtil.dpToPxFloat(context, 1.5f);
		rippleRadii = new float[3];
		rippleRadii[0] = 0;
		rippleRadii[1] = 0;
		rippleRadii[2] = 0;
		
		setBackgroundColor(Color.parseColor("#3eaf5a"));
		setOnClickListener(clickHandler);
		
		rippleView = new View(context);
		LayoutParams rippleParams = new LayoutParams(rippleWidth, rippleHeight);
		rippleView.setLayoutParams(rippleParams);
		addView(rippleView);
		
		centerView = LayoutInflater.from(context).inflate(R.layout.view_push_button, null);
		LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerParams.addRule(CENTER_IN_PARENT);
		centerView.setLayoutParams(centerParams);
		addView(centerView);
	}
	
	/**
	 * 设置按钮忙碌状态，隐藏内容并显示动画
	 */
	public void setBusy() {
		busy = true;
		centerView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 清除忙碌状态，恢复按钮可点击
	 */
	public void clearBusy() {
		busy = false;
		centerView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示添加图标
	 */
	public void showAddState() {
		ImageView icon = (ImageView)centerView.findViewById(R.id.post_video_button);
		icon.setImageResource(R.drawable.add_site);
		TextView text = (TextView)centerView.findViewById(R.id.post_video_tv);
		stateColor = Color.parseColor("#3eaf5a");
		setBackgroundColor(stateColor);
		text.setText("添加此视频");
	}
	
	/**
	 * 显示已添加图标
	 */
	public void showAddedState() {
		ImageView icon = (ImageView)centerView.findViewById(R.id.post_video_button);
		icon.setImageResource(R.drawable.added_icon);
		TextView text = (TextView)centerView.findViewById(R.id.post_video_tv);
		stateColor = Color.parseColor("#fab400");
		setBackgroundColor(stateColor);
		text.setText("已添加");
	}
	
	/**
	 * 按钮的监听器
	 */
	OnClickListener clickHandler = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks while busy are ignored, so onPushed cannot fire again until clearBusy is
			// called.
			if(listener != null && !busy) {
				listener.onPushed();
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// The pressed color is a fixed value, not derived from stateColor, so it looks the same in
		// both states.
		if(action == MotionEvent.ACTION_DOWN) {
			//按下，背景变为半透明
			setBackgroundColor(Color.parseColor("#663eaf5a"));
		} else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			//抬起/取消，恢复当前状态的背景色
			setBackgroundColor(stateColor);
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * 定时重绘
	 */
	private Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that created the handler, so the timer thread never
			// touches the view directly.
			invalidate();
		}
	};

	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			redrawHandler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Invalidation continues when idle, but the dots are only advanced and drawn while busy.
		if (busy) {
			drawRipples(canvas);
		}
	}

	private void drawRipples(Canvas canvas) {
		// Once the growing dot reaches the threshold, the dot still shrinking is zeroed and the
		// roles rotate. With a 3 px threshold, a dot grows 0.5 px per frame for 6 frames, about
		// 180 ms, then shrinks for 6 more while its neighbour grows.
		if (rippleRadii[currentRipple] >= rippleThreshold) {
			rippleRadii[previousRipple] = 0;
			advanceRipple();
		}
		for (int i = 0; i < 3; i++) {
			// The dots sit 19 dp apart around the horizontal center of rippleWidth, with index 0
			// on the left, 1 in the middle and 2 on the right.
			canvas.drawCircle(rippleWidth/ 2 + (i-1)*CommonUtil.dpToPx(context, 19), rippleHeight / 2, circleRadius+ rippleRadii[i], paint);
		}
		if (rippleRadii[currentRipple] < rippleThreshold){
			rippleRadii[currentRipple] += .5f;
		}
		if (rippleRadii[previousRipple] > 0){
			rippleRadii[previousRipple] -= .5f;
		}
	}

	private void advanceRipple() {
		previousRipple = currentRipple;
		if (currentRipple == 2) {
			currentRipple = 0;
		} else {
			currentRipple++;
		}
	}
}
