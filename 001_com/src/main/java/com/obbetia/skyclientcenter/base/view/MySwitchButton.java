/*
 * An on/off switch built from three stacked children: the open background, a slider aligned to
 * that background's right edge, and a top overlay image. A tap toggles the state and a horizontal
 * fling sets it by direction, both only while touch is enabled; each change plays 300 ms translate
 * animations and tells the listener. The offsets come from measured widths, so the first global
 * layout applies the stored state instantly, and setChecked only animates after that.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.R;


public class MySwitchButton extends RelativeLayout {
    private ImageView slider;
    private LinearLayout openBackground;

    private boolean checked = true;
    private OnCheckedChangeListener checkedListener;
    private boolean laidOut = false;
    private boolean touchEnabled = true;

    private GestureDetector gestureDetector;
    /**
     * Only the open background gets this listener; returning true keeps the rest of the gesture
     * coming to the detector after the down event.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    gestureDetector.onTouchEvent(event);
	    return true;
	}
    };
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
	    if (touchEnabled) {
		if (checked) {
		    animateOff(false);
		} else {
		    animateOn(false);
		}
	    }
	    return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent event0, MotionEvent event1,
		float distanceX, float distanceY) {
	    return false;
	}

	@Override
	public void onLongPress(MotionEvent evnet) {
	}

	@Override
	public boolean onFling(MotionEvent event0, MotionEvent event1,
		float velocityX, float velocityY) {
	    if (touchEnabled) {
		// A rightward fling turns the switch on and a leftward one turns it off; a fling that
		// already matches the state, or has no x movement, does nothing.
		if (event1.getX() - event0.getX() > 0) {
		    if (!checked) {
			animateOn(false);
		    }
		} else if (event1.getX() - event0.getX() < 0) {
		    if (checked) {
			animateOff(false);
		    }
		}
	    }
	    return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
	    return false;
	}
    };

    public MySwitchButton(Context context) {
	super(context);
	init();
    }

    public MySwitchButton(Context context, AttributeSet attrs, int style) {
	super(context, attrs, style);
	init();
    }

    public MySwitchButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public void setEnTouch(boolean enTouch) {
	touchEnabled = enTouch;
    }

    /**
     * Jumps to the state with zero-length animations and never calls the listener; the offsets
     * come from the current widths, so it needs a finished layout to place the views correctly.
     */
    public void setCheckedQuiet(boolean check) {
	if (check) {
	    showOnInstant();
	} else {
	    showOffInstant();
	}
    }

    public void setChecked(boolean check) {
	// With touch disabled this does nothing. Before the first layout it only stores the value,
	// which the layout listener then shows; afterwards it animates with action true, so the
	// listener is not called.
	if (touchEnabled) {
	    if (laidOut) {
		if (this.checked != check) {
		    if (this.checked) {
			animateOff(true);
		    } else {
			animateOn(true);
		    }
		    this.checked = check;
		}
	    } else {
		this.checked = check;
	    }
	}
    }

    public boolean isChecked() {
	return checked;
    }

    public void setOnCheckedChangeListener(
	    OnCheckedChangeListener checkedChangeListener) {
	checkedListener = checkedChangeListener;
    }

    private void init() {
	gestureDetector = new GestureDetector(getContext(), gestureListener);

	setBackgroundResource(R.drawable.close_bg);

	openBackground = new LinearLayout(getContext());
	openBackground.setBackgroundResource(R.drawable.open_bg);
	// The fixed id lets the slider's ALIGN_RIGHT rule refer to the background.
	openBackground.setId(100);
	openBackground.setOnTouchListener(touchListener);
	addView(openBackground);

	slider = new ImageView(getContext());
	slider.setImageResource(R.drawable.open_pic);
	slider.setId(101);
	LayoutParams layoutParams = new LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	layoutParams.addRule(ALIGN_RIGHT, openBackground.getId());

	slider.setPadding(2, 0, 2, 0);
	addView(slider, layoutParams);

	ImageView topImage = new ImageView(getContext());
	topImage.setImageResource(R.drawable.switch_top);
	addView(topImage);

	// Apply the initial state once the sizes are known
	getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {
			// The laidOut flag limits this to one run, although the listener stays registered and
			// fires on every layout.
			if (!laidOut) {
			    laidOut = true;
			    if (!checked) {
				setCheckedQuiet(false);
			    } else {
				setCheckedQuiet(true);
			    }
			}
		    }
		});
    }

    private void animateOn(boolean action) {
	// The slider moves from minus the width difference back to 0, and the background starts 60
	// pixels further left; e.g. a 120-wide background and a 40-wide slider start at -80 and -140.
	TranslateAnimation animationL = new TranslateAnimation(
		(openBackground.getWidth() - slider.getWidth()) * -1, 0, 0, 0);
	TranslateAnimation animationR = new TranslateAnimation(
		(openBackground.getWidth() - slider.getWidth() + 60) * -1,
		0, 0, 0);

	animationL.setDuration(300);
	animationL.setFillAfter(true);

	animationR.setDuration(300);
	animationR.setFillAfter(true);

	openBackground.startAnimation(animationR);
	slider.startAnimation(animationL);

	checked = true;
	// Animations started by setChecked pass true and skip the listener; gesture-driven ones pass
	// false and report the change.
	if (action != true && checkedListener != null) {
	    checkedListener.checkedChange(this, checked);
	}
    }

    private void animateOff(boolean action) {
	// Mirrors animateOn, moving from 0 out to the same off offsets, -140 and -80 in that example.
	TranslateAnimation animationL = new TranslateAnimation(0,
		-(openBackground.getWidth() - slider.getWidth() + 60), 0, 0);
	TranslateAnimation animationR = new TranslateAnimation(0,
		-(openBackground.getWidth() - slider.getWidth()), 0, 0);

	animationR.setDuration(300);
	animationR.setFillAfter(true);

	animationL.setDuration(300);
	animationL.setFillAfter(true);

	openBackground.startAnimation(animationL);
	slider.startAnimation(animationR);

	checked = false;
	if (action != true && checkedListener != null) {
	    checkedListener.checkedChange(this, checked);
	}
    }

    private void showOnInstant() {
	TranslateAnimation animationL = new TranslateAnimation(
		(openBackground.getWidth() - slider.getWidth()) * -1, 0, 0, 0);
	TranslateAnimation animationR = new TranslateAnimation(
		(openBackground.getWidth() - slider.getWidth() + 60) * -1,
		0, 0, 0);

	// Zero duration with fill-after pins the views at the end position at once.
	animationL.setDuration(0);
	animationL.setFillAfter(true);

	animationR.setDuration(0);
	animationR.setFillAfter(true);

	openBackground.startAnimation(animationR);
	slider.startAnimation(animationL);
	checked = true;
    }

    private void showOffInstant() {
	// Start and end offsets are equal, so this only places the views at the off position.
	TranslateAnimation animationL = new TranslateAnimation(
		-(openBackground.getWidth() - slider.getWidth() + 60),
		-(openBackground.getWidth() - slider.getWidth() + 60), 0, 0);
	TranslateAnimation animationR = new TranslateAnimation(
		-(openBackground.getWidth() - slider.getWidth()),
		-(openBackground.getWidth() - slider.getWidth()), 0, 0);

	animationR.setDuration(0);
	animationR.setFillAfter(true);

	animationL.setDuration(0);
	animationL.setFillAfter(true);

	openBackground.startAnimation(animationL);
	slider.startAnimation(animationR);
	checked = false;
    }

    public interface OnCheckedChangeListener {
	public abstract void checkedChange(View v, boolean on);
    }
}
