/*
 * A RelativeLayout subclass that adds only a context-only constructor.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class PushButton extends RelativeLayout {

	public PushButton(Context context) {
		super(context);
	}

}
