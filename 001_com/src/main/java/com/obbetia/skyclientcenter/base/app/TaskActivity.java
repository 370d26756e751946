package com.obbetia.skyclientcenter.base.app;

import android.app.Activity;
import android.os.Bundle;

import com.obbetia.skyclientcenter.activity.NewMobileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of a multi-step task (the purchase flow): every open step is listed, so that the last
 * step can finish the others.
 */
public abstract class TaskActivity extends NewMobileActivity {

	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	public void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/** The task's open steps, oldest first (a copy). */
	public List<Activity> getActivities() {
		return new ArrayList<Activity>(activities);
	}
}
