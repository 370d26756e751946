/*
 * Shows websites as logo tiles, skipping the first two list entries, so adapter position p maps to
 * list index p + 2. Each logo is loaded by LocalFilePhotoLoader with home_pic as placeholder, and
 * tapping it opens WebActivity with the site's url and name. Logo height comes from the height
 * passed to the constructor.
 */
package com.obbetia.skyclientcenter.local.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.base.utils.LocalFilePhotoLoader;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.List;

public class AppAdapter extends BaseAdapter {
	private Context mContext;
	private List<WebSite> websites;
	private LocalFilePhotoLoader loader;
	private int height;

	public AppAdapter(Context context, List<WebSite> websites, int height) {
		this.mContext = context;
		this.websites = websites;
		this.height = height;
		loader = new LocalFilePhotoLoader(context, R.drawable.home_pic);
	}

	@Override
	public int getCount() {
		// Size minus two, clamped at zero: 5 entries give 3 rows showing indices 2 to 4, 1 entry
		// gives 0, and a null list gives 0.
		return websites == null ? 0 : Math.max(0, websites.size() - 2);
	}

	@Override
	public Object getItem(int position) {
		return websites.get(position + 2);
	}

	@Override
	public long getItemId(int position) {
		return position + 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built each call but replaced by the tagged one when a view is recycled.
		WebsiteHolder appHolder = new WebsiteHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			appHolder.appLog = (ImageView) convertView.findViewById(R.id.appLog);
			LinearLayout.LayoutParams paramsFrame = (LinearLayout.LayoutParams) appHolder.appLog.getLayoutParams();
			// The cast applies to the difference before halving, e.g. height 301 minus a 12.0
			// dimension gives 289, then 144; it is set only on inflation, so recycled views keep
			// it.
			paramsFrame.height = (int) (height - mContext.getResources().getDimension(R.dimen.length_12)) / 2;
			convertView.setTag(appHolder);
		} else {
			appHolder = (WebsiteHolder) convertView.getTag();
		}
		final WebSite appWebsite = websites.get(position + 2);
		// The listener is rebound on every call so a recycled view opens the site now at its
		// position.
		appHolder.appLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", appWebsite.url);
				intent.putExtra("rsName", appWebsite.name);
				mContext.startActivity(intent);
			}
		});
		loader.displayImage(appHolder.appLog, appWebsite.logo, true);
		return convertView;
	}

	class WebsiteHolder {
		/**
		 * app应用logo
		 */
		public ImageView appLog;

	}
}
