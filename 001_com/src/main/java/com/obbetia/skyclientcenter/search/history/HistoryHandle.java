/*
 * Keeps the recent search terms shown in NewSearchActivity's history grid and handles taps on the
 * suggestion list. The terms live in one in-memory list that is also handed to the grid's adapter.
 * They are saved in the "SP" preferences as a ";"-joined string under a key chosen by the
 * activity's current search type, so film, list and user searches each keep separate history. The
 * constructor loads the stored list, and addHistory, refreshHistory and the clear button change it
 * in place.
 */
package com.obbetia.skyclientcenter.search.history;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.bean.SearchFilmlistBean;
import com.obbetia.skyclientcenter.home.bean.SearchUserBean;
import com.obbetia.skyclientcenter.search.adapter.NewSearchHistoryAdapter;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.torberel.view.SkyPullListview;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class HistoryHandle {
	private GridView gridView;
    private SkyPullListview pullListView;
    private ListView listView;
    private RelativeLayout historyLayout;
    /**
     * Newest term first, at most 20 entries; the adapter gets this same object, so it is changed
     * in place and never reassigned.
     */
    private ArrayList<String> history = new ArrayList<String>();
    @SuppressWarnings("unused")
	private ArrayList<String> historyCopy = new ArrayList<String>();
    @SuppressWarnings("unused")
	private ArrayList<String> historyBackup = new ArrayList<String>();
    private SharedPreferences preferences;
    private NewSearchHistoryAdapter historyAdapter;
    
    private NewSearchActivity activity;
    

	public HistoryHandle(NewSearchActivity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("SP", Activity.MODE_PRIVATE);
		
		// initViews must run before bindListeners, which uses listView, and preferences must be
		// set before loadHistory reads them.
		initViews();
		
		bindListeners();
		loadHistory();
	}
	
	private void bindListeners() {
		activity.findViewById(R.id.tv_clear_history).setOnClickListener(
				new DeleteAllOnClickListerner());
		listView.setOnItemClickListener(new SearchListOnItemClickListener());
	}

	private void initViews() {
		gridView = (GridView) activity.findViewById(R.id.grid);		
		pullListView = (SkyPullListview) activity.findViewById(R.id.search_mind_list);

		listView = pullListView.getListView();
        historyLayout = (RelativeLayout) activity.findViewById(R.id.layout_search_history);
        
        historyAdapter = new NewSearchHistoryAdapter(activity, history, historyLayout);
        gridView.setAdapter(historyAdapter);	
	}
	
	/**
	 * Re-reads the stored string for the current search type, so a call after the type changes
	 * switches the grid to that type's history.
	 */
	public void refreshHistory(){
		loadHistory();
		historyAdapter.notifyDataSetChanged();
	}
	
	public void addHistory(String text) {
		// An existing copy is removed first, so the term moves to the front instead of appearing
		// twice; for example, [a, b, c] plus "b" gives [b, a, c], saved as "b;a;c".
		if (history.contains(text))
			history.remove(text);
		
		history.add(0, text);
		
		// 容量超过20，则从尾部去掉几个
		while(history.size()>20)
		{
			history.remove(20);
		}
		
		// 保存到配置文件中
		StringBuffer joinedHistory = new StringBuffer();
		for (int i = 0; i < history.size(); i++) {
			if (i != 0)
				joinedHistory.append(";");
			joinedHistory.append(history.get(i));
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		// For a search type not listed here nothing is written, though the in-memory list has
		// already changed.
		switch (activity.getSearchType()) {
		case SEARCH_FILM:
			editor.putString("search_history", joinedHistory.toString()).commit();
			break;
		case SEARCH_LIST:
			editor.putString("search_history_LIST", joinedHistory.toString()).commit();
			break;
		case SEARCH_USER:
			editor.putString("search_history_user", joinedHistory.toString()).commit();
			break;
		}
		

	}
	
	/**
	 * The list is cleared first, so an absent or empty stored value leaves it empty; split drops
	 * trailing empty pieces, so "a;b;" loads as [a, b].
	 */
	private void loadHistory() {
		history.clear();
		String orderList = "";
		switch (activity.getSearchType()) {
		case SEARCH_FILM:
			orderList = preferences.getString("search_history", "");
			break;
		case SEARCH_LIST:
			orderList = preferences.getString("search_history_LIST", "");
			break;
		case SEARCH_USER:
			orderList = preferences.getString("search_history_user", "");
			break;
		}
		
		if (!TextUtils.isEmpty(orderList)) {
			String[] temp = orderList.split(";");
			for (int i = 0; i < temp.length; i++) {
				history.add(temp[i]);
			}
		}
	}
	
	/**
	 * Stores an empty string rather than removing the key; loadHistory treats the two the same
	 * way.
	 */
	private void clearHistory() {
		history.clear();
		SharedPreferences.Editor editor = preferences.edit();
		switch (activity.getSearchType()) {
		case SEARCH_FILM:
			editor.putString("search_history", "").commit();
 			break;
		case SEARCH_LIST:
			editor.putString("search_history_LIST", "").commit();
 			break;
		case SEARCH_USER:
			editor.putString("search_history_user", "").commit();
 			break;
		}
		

	}	
	
    private class DeleteAllOnClickListerner implements
	View.OnClickListener {

@Override
public void onClick(View v) {
    // 删除所有历史记录
	if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
		new clearSearchText().executeOnExecutor(Executors.newCachedThreadPool());
	} else {
		new clearSearchText().execute();
	}
	
	ClickAgent.clearSearchHistory(activity);
}

}

private class clearSearchText extends
	AsyncTask<Void, Integer, Void> {

@Override
protected Void doInBackground(Void... params) {
	clearHistory();
	return null;
}

@Override
protected void onPostExecute(Void result) {
	onClearFinished(result);
}

protected void onClearFinished(Void result) {
	historyAdapter.notifyDataSetChanged();
}
	}
    
    private class SearchListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
        		long id) {
        	// Rows hold a different item type for each search type: a String keyword for films, a
        	// SearchFilmlistBean for lists and a SearchUserBean for users, so each cast must match
        	// what the current type put in the list.
        	switch (activity.getSearchType()) {
        	case SEARCH_FILM:
        		// 点击联想的关键字的搜索事件
            	String word = (String) parent.getItemAtPosition(position);
            	activity.openResultPage(word);
        		break;
        	case SEARCH_LIST:
        		SearchFilmlistBean songlist = (SearchFilmlistBean) parent.getItemAtPosition(position);
        		VideoListDetailActivity.start(activity, songlist.getYingdanId());
        		break;
        	case SEARCH_USER:
        		SearchUserBean user = (SearchUserBean) parent.getItemAtPosition(position);
        		// Passes the tapped user's id and the logged-in user's id, each turned into a
        		// string.
        		PersonalMainPageActivity.start(activity, user.getUserId()+"", SkyUserDomain
        				.getInstance(activity).user_id
        				+ "");

        		break;
        	}

        }
    }
	
}
