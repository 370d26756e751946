package com.obbetia.skyclientcenter.crop;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that tells listeners when it is destroyed, so that background jobs started for it
 * (CropUtil.startBackgroundJob) can drop their progress dialog.
 */
public abstract class MonitoredActivity extends Activity {

	public interface LifeCycleListener {
		void onActivityDestroyed(MonitoredActivity activity);
	}

	private final List<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

	public void addLifeCycleListener(LifeCycleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
			listener.onActivityDestroyed(this);
		}
	}
}
