package com.obbetia.skyclientcenter.adv;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.base.http.AdvHttp;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.util.List;

/**
 * Loads the ad of a place ("banner", "side", "home") from the ad service into an ImageView; a tap
 * opens its page in AdvWebActivity. It tells the screens whether there is an ad with the
 * BOTTOM_AD_VISIABLE / BOTTOM_AD_GONE broadcasts.
 */
public class AdvLoader {
	private static AdvLoader instance;

	public static synchronized AdvLoader getInstance() {
		if (instance == null) {
			instance = new AdvLoader();
		}
		return instance;
	}

	public void loadAdv(final Context context, final ImageView imageView, final String key) {
		new AsyncTask<Void, Void, List<AdvHttp.AdvBean>>() {
			@Override
			protected List<AdvHttp.AdvBean> doInBackground(Void... params) {
				return AdvHttp.getAdv(key);
			}

			@Override
			protected void onPostExecute(List<AdvHttp.AdvBean> list) {
				if (list == null || list.isEmpty() || TextUtils.isEmpty(list.get(0).getImg())) {
					SkyBroadcast.send(context, SkyBroadcast.SkyAction.BOTTOM_AD_GONE);
					return;
				}
				final AdvHttp.AdvBean bean = list.get(0);
				ImageLoader.getInstance().displayImage(bean.getImg(), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(bean.getUrl())) {
							AdvWebActivity.start(context, bean.getUrl(), "");
						}
					}
				});
				SkyBroadcast.send(context, SkyBroadcast.SkyAction.BOTTOM_AD_VISIABLE);
			}
		}.execute();
	}
}
