package com.obbetia.skyclientcenter.collect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.EPG.ChannelCollectListView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;

/**
 * The collections as a screen of their own: hosts CollectFragment, and below it the collected live
 * channels, whose rows push to the TV and remove a channel.
 */
public class CollectActivity extends Activity {

	private ChannelCollectListView channelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.fragmentContent);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		View channels = getLayoutInflater().inflate(R.layout.list_activity, root, false);
		root.addView(channels, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (savedInstanceState == null) {
			new CollectFragment().enter(getFragmentManager(), R.id.fragmentContent);
		}
		channelList = new ChannelCollectListView(this, channels);
	}

	@Override
	protected void onDestroy() {
		channelList.unregister();
		super.onDestroy();
	}

	/** Tells the user that an item of the list went to the TV. */
	public void showHasPushed() {
		ToastUtil.showPushToast(this);
	}
}
