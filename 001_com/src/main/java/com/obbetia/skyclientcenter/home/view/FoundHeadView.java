/*
 * Header with three tappable rows. The channel row and the push-ranking row each open a fragment
 * into R.id.fragmentContent, and the web row starts WebActivity. Each tap also records a named
 * click event. ViewUtil gives every row a 0.4 alpha press effect. The constructor's context must
 * be an Activity, since the listener casts it to reach the FragmentManager.
 */
package com.obbetia.skyclientcenter.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.TopList.TopListFragment;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.home.fragment.ChanelFragment;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.web.WebActivity;

public class FoundHeadView extends FrameLayout{


	Context context;
	View headView;

	public FoundHeadView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews(){
		// Inflated with a null parent, so the layout params on the XML root are not applied and
		// addView uses FrameLayout defaults.
		headView = LayoutInflater.from(context).inflate(R.layout.view_found_head, null);
		addView(headView);
		headView.findViewById(R.id.rl_channel).setOnClickListener(clickListener);
		ViewUtil.addAlphaEffect(headView.findViewById(R.id.rl_channel), 0.4f);
		headView.findViewById(R.id.rl_push).setOnClickListener(clickListener);
		ViewUtil.addAlphaEffect(headView.findViewById(R.id.rl_push), 0.4f);
		headView.findViewById(R.id.rl_web).setOnClickListener(clickListener);
		ViewUtil.addAlphaEffect(headView.findViewById(R.id.rl_web), 0.4f);
	}

	/**
	 * One listener serves all three rows and dispatches on the view id. The fragment cases require
	 * the hosting Activity's layout to contain R.id.fragmentContent.
	 */
	private OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.rl_channel:
					new ChanelFragment().enter(((Activity) context).getFragmentManager(), R.id.fragmentContent);
					ClickAgent.clickPageItemFound("频道");
					break;
				case R.id.rl_push:
					new TopListFragment().enter(((Activity) context).getFragmentManager(), R.id.fragmentContent);
					ClickAgent.clickPageItemFound("推送排行榜");
					break;
				case R.id.rl_web:
					Intent intent = new Intent(context, WebActivity.class);
					context.startActivity(intent);
					ClickAgent.clickPageItemFound("视频站点");
					break;
			}
		}
	};
}
