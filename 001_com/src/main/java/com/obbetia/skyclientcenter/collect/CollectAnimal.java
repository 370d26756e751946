/*
 * Each start call builds a center-anchored scale animation and runs the callback from its end
 * listener, or right away when there is no view.
 */
package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The short "pop" of a collect icon: it swells and shrinks back, then the given action runs.
 */
public class CollectAnimal {

	private final View view;

	public CollectAnimal(Context context, View view) {
		this.view = view;
	}

	public void start(final Runnable onEnd) {
		ScaleAnimation animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		// One reverse repeat brings the icon back: 150 ms up to 1.4 times, then 150 ms back to
		// 1.0, so onEnd runs about 300 ms after start.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				if (onEnd != null) {
					onEnd.run();
				}
			}
		});
		if (view == null) {
			if (onEnd != null) {
				onEnd.run();
			}
			return;
		}
		view.startAnimation(animation);
	}
}
