package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.os.AsyncTask;

import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;

/**
 * The collect button of one video page (address and title): reads whether it is collected and
 * toggles it, locally and in the user's server collections (WebCollectUtil). Each result goes to
 * the IsCollectCallBack on the main thread.
 */
public class CollectManger {

	public interface IsCollectCallBack {
		void onResult(boolean isCollect);
	}

	private final Context context;
	private final String url;
	private final String title;
	private IsCollectCallBack callBack;
	private boolean collected;

	public CollectManger(Context context, String url, String title) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.url = url;
		this.title = title;
	}

	public void setIsCollectCallBack(IsCollectCallBack callBack) {
		this.callBack = callBack;
		checkCollect(callBack);
	}

	/** Reads the page's state and reports it to callBack, which also gets later toggles. */
	public void checkCollect(IsCollectCallBack callBack) {
		this.callBack = callBack;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return WebCollectUtil.isCollected(context, url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				report(result);
			}
		}.execute();
	}

	/** Collects the page when it is not, removes it when it is. */
	public void toggleCollect() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				if (!WebCollectUtil.isCollected(context, url)) {
					Web web = new Web();
					web.setTitle(url);
					web.setName(title);
					web.setLink(CommonUtil.getSourceName(context, url));
					web.setIcon(CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
					WebCollectUtil.saveCollect(context, web);
					WebCollectUtil.addCollect(context, SkyUserDomain.getInstance(context).openId, web);
				} else {
					WebCollectUtil.removeCollect(context, url);
					WebCollectUtil.deleteCollect(context, url);
				}
				return WebCollectUtil.isCollected(context, url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				report(result);
			}
		}.execute();
	}

	private void report(boolean isCollect) {
		collected = isCollect;
		if (callBack != null) {
			callBack.onResult(isCollect);
		}
	}
}
