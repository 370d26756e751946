/*
 * Contract for a positioned image tip: set anchor, gravity and drawable, then show or dismiss.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.graphics.Point;

public interface IGuideTips {
	public void setPoint(Point point);
	public void setGravity(int gravity);
	public void setResId(int resId);
	public void show();
	public void dismiss();
}
