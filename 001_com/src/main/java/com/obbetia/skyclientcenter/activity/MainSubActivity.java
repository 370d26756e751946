package com.obbetia.skyclientcenter.activity;

import com.obbetia.skyclientcenter.MainActivity;
import com.obbetia.skyclientcenter.base.app.DaActivity;

/**
 * Base of the pages that run inside MainActivity's activity group.
 */
public class MainSubActivity extends DaActivity {

	/** The MainActivity group this page runs in, or null when started on its own. */
	public MainActivity getParentMain() {
		return getParent() instanceof MainActivity ? (MainActivity) getParent() : null;
	}

	/** Lets the group's side menu take the current gesture. */
	public void setIntercept() {
		MainActivity main = getParentMain();
		if (main != null) {
			main.setIntercept();
		}
	}
}
