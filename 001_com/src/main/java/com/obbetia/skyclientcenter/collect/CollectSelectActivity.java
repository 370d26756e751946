/*
 * Shows the user's collected web entries in a list, loading them in two chained background stages.
 * onCreate builds the views, then a local task reads stored collects and shows them. When that
 * task completes it starts an online task, which fetches the account's collects and merges them
 * with the local list by title. The online task writes the merge back locally and uploads
 * local-only entries on a separate thread. The webs field is the state both tasks share: the local
 * task replaces it, and the online task reads it as the local side of the merge. A content
 * observer on the collect table is held from onCreate to onDestroy.
 */
package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CollectSelectActivity extends NewMobileActivity {

	private Context context;
    private ListView listView;
	private CollectSelectAdapter adapter;
	private List<Web> webs;
	private ImageView noHistoryTip;
	private View loadingView;
	private ContentObserver collectObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContent(R.layout.history_select);
		loadingView = findViewById(R.id.layoutLoading);
		context = this;
		// initTitleBar and initViews run before loadCollectWebs because the task callbacks use
		// adapter, noHistoryTip and loadingView, which would otherwise still be null.
		initTitleBar();
		initViews();
		loadCollectWebs();
		registerCollectObserver();
	}

	private void registerCollectObserver(){
		// The Handler is created on the main thread here, so onChange runs on the main thread.
		// With notifyForDescendants false, only changes reported on this exact URI arrive, and
		// both callbacks only log.
		getContentResolver().registerContentObserver(DataBaseHelper.VideoCollect.contentUri, false, collectObserver = new ContentObserver(new Handler()) {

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
		});
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		noHistoryTip = (ImageView)findViewById(R.id.noHisTip);
		
		// The adapter keeps this same list object, so until the first load it is both the field
		// and the adapter's data; the local task later assigns a different list to the field.
		webs = new ArrayList<Web>();
		adapter = new CollectSelectAdapter(context, webs);
		listView.setAdapter(adapter);
	}

	private void initTitleBar() {
		ImageView btn = (ImageView) getTBLeftItem();
		btn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titleView = (TextView) getTBMiddleText();
		titleView.setText(getResources().getString(R.string.collect));
	}


	public void loadCollectWebs() {
		// executeOnExecutor exists only from API 11. Each call makes a new cached pool, so this
		// task never waits behind other AsyncTasks on the default serial executor.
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
			// Runs on the background thread and reassigns the shared field, which the online task
			// later merges against.
			webs = WebCollectUtil.getLocalCollects(CollectSelectActivity.this);
			return webs;
		}

		@Override
		protected void onPostExecute(List<Web> history) {
			loadingView.setVisibility(View.GONE);
			showResult(history);
			// Chaining here means the online fetch starts only after the local list is on screen
			// and webs holds the local result.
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
			// On null or empty input only the tip is shown; the adapter keeps whatever list it
			// already had.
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
			// The spinner appears only when no local collects exist, so a filled list stays
			// visible while the network fetch runs.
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
			SkyUserDomain userDomain = SkyUserDomain.getInstance(CollectSelectActivity.this);
			// Requests every online collect for the signed-in openId, using offset 0 and
			// Integer.MAX_VALUE as the count.
			List<Web> onlineWebs = WebCollectUtil.getOnlineCollects(getApplicationContext(), userDomain.openId, 0, Integer.MAX_VALUE);

			// Saving runs on its own thread and is not awaited before the merge below.
			saveWebs(onlineWebs);

			// With no online data, the local list is both the result and the upload set, so every
			// local entry is uploaded.
			if(onlineWebs == null || onlineWebs.isEmpty()) {
				result = webs;
				webList = webs;
			}else{
				if(!webs.isEmpty()) {

					// merge online collects into the local ones
					result.addAll(webs);

					// Titles are the match key. Example: local [A, B] and online [B2, C], where B2
					// has B's title, give result [A, B with B2's URL, C]. result.get(j) works
					// because result's first webs.size() entries are the local entries in order.
					// They are the same objects, so webs sees the URL change too.
					for(int i=0; i<onlineWebs.size(); i++){
						Web web = onlineWebs.get(i);
						boolean hasWeb = false;
						for(int j=0; j<webs.size(); j++){
							Web localWeb = webs.get(j);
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
						// Every merged entry, local and online-only, is written back to the
						// database on this background thread.
						WebCollectUtil.updateCollect(CollectSelectActivity.this, result.get(i));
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
						// Continuing the example, A has no online title match, so webList ends as
						// [A].
						if(!hasWeb){
				        	webList.add(web);
				        }
					}
				}else{
					// With no local data, the online list is shown as is and webList stays empty,
					// so nothing is uploaded.
					result = onlineWebs;
				}
			}

			// The upload happens on a new thread, so the returned result does not wait for it.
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
						// Each entry is added separately under the current openId, which is looked
						// up again for each call.
						WebCollectUtil.addCollect(CollectSelectActivity.this, SkyUserDomain.getInstance(CollectSelectActivity.this).openId, webList.get(i));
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
							WebCollectUtil.saveCollect(CollectSelectActivity.this, web);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the finishing activity leaves with these
		// animations.
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	@Override
	public void onDestroy(){
		// Balances the registration made in onCreate.
		getContentResolver().unregisterContentObserver(collectObserver);
		super.onDestroy();
	}

}
