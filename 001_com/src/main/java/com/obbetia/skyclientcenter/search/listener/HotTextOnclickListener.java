/*
 * Handles a tap on a hot-search term. The view must be a TextView, whose text opens the result
 * page. The keyboard is then hidden, and the click is reported to ClickAgent and LogSubmitUtil
 * under the "热门搜索" label.
 */
package com.obbetia.skyclientcenter.search.listener;

import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

public class HotTextOnclickListener implements View.OnClickListener {
	private NewSearchActivity activity;
	
	public HotTextOnclickListener(NewSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TextView text = (TextView)v;
		activity.openResultPage(text.getText().toString());
		activity.hideSoftKeyboard();	
		
		//友盟统计
		ClickAgent.clickHotSearch(activity, text.getText().toString());
		LogSubmitUtil.submitVideoSearchHit("热门搜索", text.getText().toString());
	}
}
