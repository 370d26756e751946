package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;

/**
 * The "log in to sync" strip over the history and collection lists: a tip (R.id.text_tip) and a
 * login button (R.id.click_login) that the screens fill and wire.
 */
public class NoLoginView extends LinearLayout {

	public NoLoginView(Context context) {
		super(context);
		init(context);
	}

	public NoLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_no_login, this, true);
	}

	/** A view inside the strip. */
	public View findChildView(int id) {
		return findViewById(id);
	}
}
