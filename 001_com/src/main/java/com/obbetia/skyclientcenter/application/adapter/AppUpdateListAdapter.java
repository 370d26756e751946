/*
 * Lists apps that have updates, showing each app's name, new version, download size in MB and an
 * action button. setData replaces the list and asks AppManager for every package's status,
 * optionally with updateCache; each status result is stored on the matching row. Row icons come
 * from AppIconCache, looked up by package name. When an icon is missing, getView requests the
 * app's details over HTTP, and onTVPHttpResponse caches the returned icon URL and refreshes so the
 * next bind shows it.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.bean.AppStrings;
import com.obbetia.skyclientcenter.application.data.AppIconCache;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.app.AppDetailBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.home.bean.AppUpdateInfoBean;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateListAdapter extends AppBaseApdater<AppUpdateInfoBean> implements TVPHttpResponseHandler {
	private TVPHttp tvpHttp;

	public AppUpdateListAdapter(Context context, AbsListView listview) {
		super(context, listview);
		// Registers this adapter as the handler that receives the replies to the icon requests
		// sent from getView.
		tvpHttp = TVPHttp.create(this);
	}
	
	@Override
	public AppUpdateInfoBean getItem(String packageName) {
		// Linear scan by package name; an empty name or no match gives null, which the status
		// callback's catch then absorbs.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		for (int i = 0; i < getCount(); i++) {
			AppUpdateInfoBean data = getItem(i);
			if (packageName.equals(data.getPackagename())) {
				return data;
			}
		}
		return null;
	}

    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_appupdate_list, null);
		}

		ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.icon);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
		TextView versionName = (TextView) ViewHolder.get(convertView, R.id.update_version);
		TextView fileSize = (TextView) ViewHolder.get(convertView, R.id.update_filesize);
		AppBtn btn = (AppBtn) ViewHolder.get(convertView, R.id.btn);

		AppUpdateInfoBean data = getItem(position);
		
		name.setText(data.getAppname());
		versionName.setText(data.getVersionname());
		fileSize.setText(getStringToMB(data.getFilesize()));

		btn.displayStatus(
				new AppBtn.AppBtnBean(data.getPackagename(), data.getMainActivity(),
						data.getAppid() + "", data.getAppname()), data);
		String imgUrl = AppIconCache.getInstance().get(data.getPackagename());
		// Each bind of a row whose icon is still uncached sends another request, until a response
		// fills the cache.
		if (imgUrl == null) {
			// icon not cached yet: request it and show a grey placeholder meanwhile
			TVPHttpParams params = new TVPHttpParams("ctype", "detailsbypkname","packagename", data.getPackagename());
			tvpHttp.sendWithParams(TVPUrls.APP_ICONURL, params);
			Drawable drawable = BitmapGray.createPressedDrawableFromResource(context, R.drawable.app_default_pic);
			icon.setImageDrawable(drawable);
            
		} else {
			imgLoader.displayImage(imgUrl, icon, ImageOptionUtils.defaultImageOptions);
		}
		
		
		return convertView;
	}
	
	private String getStringToMB(String size){
		// filesize is a byte count held as text; dividing by 1024*1024 gives MiB. For example
		// "1000000" gives 0.95367..., rounded half-up to 0.95 and returned as "0.95MB", while
		// "5242880" gives "5.0MB" because doubleValue drops trailing zeros. A non-numeric string
		// throws NumberFormatException.
		double length = (Double.parseDouble(size))/(1024*1024);
		BigDecimal   bd   =   new   BigDecimal(length);
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB";
	}
	
	public void setData(List<AppUpdateInfoBean> list, boolean updateCache) {
		// Clearing first means each call replaces the whole list instead of appending.
		getList().clear();
		getList().addAll(list);
		notifyDataSetChanged();
		updataStatus(AppStrings.getUpdateList(list), updateCache);
	}
	
	public void updataStatus() {
		// Refreshes the current rows without updateCache, passing false to AppManager.
		updataStatus(AppStrings.getUpdateList(getList()), false);
	}
	
	public void updataStatus(List<String> packageList, boolean updateCache) {
		AppManager.getInstance().getAppListStatus(packageList, new SKYAppManager.GetAppStatusCallback() {
			@Override
			public void onAppStatusGot(AppMessage.Result.GetAppStatusResult result) {
				try {
					// A result for a package not in the list makes data null; the exception is
					// caught and that result is ignored.
					AppUpdateInfoBean data = getItem(result.appinfo.pkgName);
					data.setStatus(result);
					data.apkPath = result.appinfo.apkPath;
					data.progrss = result.progrss;
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, updateCache);
	}

	@Override
	public void onTVPHttpResponse(TVPUrls mUrl, String data, Object userContext) {
		if(TVPUrls.APP_ICONURL.equals(mUrl)){
			AppDetailBean appDetailBean = null;
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Expects an object with a "data" array and uses only its first element; a missing
				// or empty array throws inside the try, leaving appDetailBean null so nothing is
				// cached.
				JSONArray array = jsonObject.optJSONArray("data");
				
				appDetailBean = JSON.parseObject(array.getString(0), AppDetailBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (appDetailBean != null) {
				AppIconCache.getInstance().add(appDetailBean.getPackageName(), appDetailBean.getIconUrl());
				// Redraws the list so getView now finds the URL in the cache and loads the real
				// icon.
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Errors are ignored, so the grey image stays and the row sends another request on its next
	 * bind.
	 */
	@Override
	public void onTVPHttpError(TVPUrls mUrl, String reason, String data) {
		
	}
}
