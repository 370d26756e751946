package com.obbetia.skyclientcenter.history;

import android.content.Context;

/**
 * Timer that MainActivity starts with its services and stops in onDestroy. Nothing in the tree
 * shows what it did on each tick (the history ads, HistoryAdv, are loaded by HistoryActivity
 * itself), so only its start/stop life cycle is here and it schedules no work.
 */
public class HistoryAdvTimer {

	private Context context;
	private boolean running;

	public HistoryAdvTimer(Context context) {
		this.context = context;
	}

	public void start() {
		running = true;
	}

	public void destory() {
		running = false;
	}
}
