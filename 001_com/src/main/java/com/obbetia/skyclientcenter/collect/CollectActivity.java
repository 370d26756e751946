package com.obbetia.skyclientcenter.collect;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;

/**
 * The collections as a screen of their own: hosts CollectFragment.
 */
public class CollectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.fragmentContent);
		setContentView(content);
		if (savedInstanceState == null) {
			new CollectFragment().enter(getFragmentManager(), R.id.fragmentContent);
		}
	}

	/** Tells the user that an item of the list went to the TV. */
	public void showHasPushed() {
		ToastUtil.showPushToast(this);
	}
}
