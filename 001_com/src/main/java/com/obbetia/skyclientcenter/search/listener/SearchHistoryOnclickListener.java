/*
 * Reruns a tapped history term for the activity's current search type and then hides the keyboard;
 * the view must be a TextView.
 */
package com.obbetia.skyclientcenter.search.listener;

import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.activity.NewSearchActivity;

public class SearchHistoryOnclickListener implements View.OnClickListener {
	private NewSearchActivity activity;
	
	public SearchHistoryOnclickListener(NewSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TextView textView = (TextView)v;
		String text = textView.getText().toString();
		 
		// Film terms go straight to the result page, while list and user terms go through
		// startSearch with "yingdan" or "user" as the kind.
		switch (activity.getSearchType()) {
		case SEARCH_FILM:
			activity.openResultPage(text);
			break;
		case SEARCH_LIST:
			activity.startSearch(text, "yingdan");
			break;
		case SEARCH_USER:
			activity.startSearch(text, "user");
			break;
		}
		
		activity.hideSoftKeyboard();	
	}
}
