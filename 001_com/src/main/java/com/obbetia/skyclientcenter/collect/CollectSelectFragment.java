/*
 * Fragment form of the collect list: it inflates its own root view and takes its Context from it.
 * It then runs the same two-stage load, reading local collects from the database first. When that
 * task completes, it starts the online fetch, a merge by title, a local write-back and an upload
 * of local-only entries. The webs field is the state both tasks share. A content observer on the
 * collect table is registered in onCreateView and removed in onDestroy.
 */
package com.obbetia.skyclientcenter.collect;

import android.app.Fragment;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CollectSelectFragment extends Fragment {

	private Context context;
    private ListView listView;
	private CollectSelectAdapter adapter;
	private List<Web> webs;
	private ImageView noHistoryTip;
	private View loadingView;
	private View rootView;
	private ContentObserver collectObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collect_select, container,false);
		loadingView = rootView.findViewById(R.id.layoutLoading);
		// This context serves every database, resolver and user lookup below, including those made
		// on background threads.
		context = rootView.getContext();
		initViews();
		// initViews must come before loading, since the task callbacks use adapter and
		// noHistoryTip.
		loadCollectWebs();
		registerCollectObserver();
		return rootView;
	}

	private void registerCollectObserver(){
		// Built on a Handler of the main thread, so callbacks arrive there; both of them only log.
		collectObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				super.onChange(selfChange, uri);
				DebugLog.log("selfChange:" + selfChange + "\t uri:" + uri);
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				DebugLog.log("selfChange:" + selfChange);
			}
		};
		context.getContentResolver().registerContentObserver(DataBaseHelper.VideoCollect.contentUri, false, collectObserver);
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.list);
		noHistoryTip = (ImageView)rootView.findViewById(R.id.noHisTip);
		
		// This list is handed to the adapter as its initial data; the local task then assigns a
		// new list to the field.
		webs = new ArrayList<Web>();
		adapter = new CollectSelectAdapter(context, webs);
		listView.setAdapter(adapter);
	}

	public void loadCollectWebs() {
		// Below API 11 only execute() exists. From API 11 on, a new cached pool per call keeps the
		// task off the default serial executor.
		if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			new GetCollectWebAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			new GetCollectWebAsyncTask().execute();
		}
	}

	public void loadOnlineCollectWebs(){
		if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			new GetOnlineCollectWeb().executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			new GetOnlineCollectWeb().execute();
		}
	}

	private class GetCollectWebAsyncTask extends AsyncTask<Void, Void, List<Web>>{

		protected List<Web> loadLocalWebs(Void... params) {
			// On the background thread, the field now takes the local collects used by the online
			// merge.
			webs = WebCollectUtil.getLocalCollects(context);
			return webs;
		}

		@Override
		protected void onPostExecute(List<Web> history) {
			loadingView.setVisibility(View.GONE);
			showResult(history);
			// The online load starts only here, so it always sees the local result in webs.
			loadOnlineCollectWebs();

			super.onPostExecute(history);
		}

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected List<Web> doInBackground(Void... arg0) {
			return loadLocalWebs(arg0);
		}

		protected void showResult(List<Web> result){
			loadingView.setVisibility(View.GONE);
			if(result != null && result.size()>0){
				noHistoryTip.setVisibility(View.GONE);
				adapter.setWebs(result);
			}else{
				noHistoryTip.setVisibility(View.VISIBLE);
			}
		}
	}

	private class GetOnlineCollectWeb extends AsyncTask<Void, Void, List<Web>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view is shown only when nothing local is on screen.
			if(webs.isEmpty()) {
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected List<Web> doInBackground(Void... params) {
			return fetchOnlineWebs(params);
		}

		@Override
		protected void onPostExecute(List<Web> result) {
			showResult(result);
		}

		protected List<Web> fetchOnlineWebs(Void... params){

			List<Web> result = new ArrayList<Web>();
			List<Web> webList = new ArrayList<Web>();
			SkyUserDomain userDomain = SkyUserDomain.getInstance(context);
			// Fetches all online collects for the openId, from offset 0 with Integer.MAX_VALUE as
			// the count.
			List<Web> onlineWebs = WebCollectUtil.getOnlineCollects(context.getApplicationContext(), userDomain.openId, 0, Integer.MAX_VALUE);

			saveWebs(onlineWebs);

			// There are three cases. No online data shows the local list and uploads every local
			// entry; no local data shows the online list and uploads nothing; otherwise the two
			// lists are merged.
			if(onlineWebs == null || onlineWebs.isEmpty()) {
				result = webs;
				webList = webs;
			}else{
				if(!webs.isEmpty()) {

					// merge online collects into the local ones
					result.addAll(webs);

					for(int i=0; i<onlineWebs.size(); i++){
						Web web = onlineWebs.get(i);
						boolean hasWeb = false;
						for(int j=0; j<webs.size(); j++){
							Web localWeb = webs.get(j);
							// An online entry whose title equals local entry j gives its URL to
							// result.get(j), the same object as webs.get(j). Online entries with
							// no match are appended after the local ones.
							if(localWeb.getTitle().equals(web.getTitle())){
								result.get(j).setUrl(web.getUrl());
								hasWeb = true;
								break;
							}
						}
						if(!hasWeb){
							result.add(web);
						}
					}

					for (int i = 0; i < result.size(); i++) {
						// Every merged entry is written back to the database on the worker thread.
						WebCollectUtil.updateCollect(context, result.get(i));
					}

					// local collects missing online are uploaded
					for(int i=0; i<webs.size(); i++){
						Web web = webs.get(i);
						boolean hasWeb = false;
						for(int j=0; j<onlineWebs.size(); j++){
							Web onlineWeb = onlineWebs.get(j);
							if(web.getTitle().equals(onlineWeb.getTitle())){
				        		hasWeb = true;
				        		break;
				        	}
						}
						// A local entry with no online title match is queued for upload.
						if(!hasWeb){
				        	webList.add(web);
				        }
					}
				}else{
					result = onlineWebs;
				}
			}

			// The upload runs on its own thread, so the result is returned without waiting for it.
			uploadWebs(webList);

			return result;
		}

		protected void showResult(List<Web> result){
			super.onPostExecute(result);
			loadingView.setVisibility(View.GONE);
			if(result != null && result.size()>0){
				noHistoryTip.setVisibility(View.GONE);
				adapter.setWebs(result);
			}else{
				noHistoryTip.setVisibility(View.VISIBLE);
			}

		}
	}

	private void uploadWebs(final List<Web> webList){

		if(webList != null && !webList.isEmpty()) {
			new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < webList.size(); i++) {
						// One addCollect call is made per entry, with the openId read again for
						// each.
						WebCollectUtil.addCollect(context, SkyUserDomain.getInstance(context).openId, webList.get(i));
					}
				}
			}).start();
		}
	}

	private void saveWebs(final List<Web> webList){

		if(webList != null && !webList.isEmpty()) {
			new Thread() {
				public void run() {
					try {
						for (Web web : webList) {
							// An exception stops saving the remaining entries; it is printed and
							// not rethrown.
							WebCollectUtil.saveCollect(context, web);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}


	@Override
	public void onDestroy(){
		// The null check and reset keep a repeated onDestroy from unregistering the same observer
		// twice.
		if (collectObserver != null) {
			context.getContentResolver().unregisterContentObserver(collectObserver);
			collectObserver = null;
		}
		super.onDestroy();
	}

}
