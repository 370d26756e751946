package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * A one-line text that shows each new text by sliding it in from below (the notice ticker).
 */
public class UpMarqueeTextView extends TextView {

	private static final long DURATION = 500;

	public UpMarqueeTextView(Context context) {
		super(context);
	}

	public UpMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Stops the running slide, so the next text starts from below. */
	public void reset() {
		clearAnimation();
	}

	/** Shows the text, sliding it in from below. */
	public void showText(String text) {
		setText(text);
		TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(DURATION);
		startAnimation(in);
	}
}
