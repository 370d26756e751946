/*
 * Turns a stream of touch events into a single exit signal: a fast rightward drag fires onExit at
 * most once per gesture. Travel is measured from the press in screen coordinates, and the velocity
 * tracker lives from the first event until up or cancel.
 */
package com.obbetia.torberel.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public abstract class ExitDetector {
	private float downX;
	private float lastX;
	private VelocityTracker velocityTracker;
	private boolean exited;

	public boolean handleTouch(MotionEvent ev){
		trackMovement(ev);
		final int action=ev.getAction();
		int dx=0;
		boolean go=false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX=ev.getRawX();
			exited=false;
			// Claims the gesture only when the press is within 100px of the view's left edge;
			// returning false otherwise means the view gets no later events of that gesture.
			if (ev.getX()<100) {
				go=true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			lastX=ev.getRawX();
			dx=(int) (lastX-downX);
			int velocity=computeVelocity();
			// Needs more than 20px of rightward travel and more than 1000px/s of horizontal speed
			// in either direction, since computeVelocity returns the absolute value; the exited
			// flag stops later moves from firing again.
			if (dx>20 && velocity>1000) {
				if (!exited) {
					exited=true;
					onExit();
				}
				go=true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			resetTracker();
			break;
		}
		return go;
	}
	
	private void trackMovement(MotionEvent ev) {
		if (null==velocityTracker) {
			velocityTracker=VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}
	
	private void resetTracker(){
		velocityTracker.recycle();
		velocityTracker=null;
	}
	
	private int computeVelocity(){
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}
	
	/**
	 * 检测到退出，回调此方法
	 */
	public abstract void onExit();
}
