/*
 * Fills a hot-recommendation row with the item's video name and loads its poster into the image
 * view using the shared film image options. The item list, context and imgLoader come from
 * BaseAdapterE.
 */
package com.obbetia.skyclientcenter.base.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.BaseAdapterE;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.Search;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

public class HotTipAdapter extends BaseAdapterE<Search.GetHotRecommendData> {

	public HotTipAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView is inflated once; a recycled row is reused, and both of its fields
		// are overwritten below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.hot_tip_item, null);
		}

		Search.GetHotRecommendData item = getItem(position);

		ImageView img = ViewHolder.get(convertView, R.id.img);

		TextView txt = ViewHolder.get(convertView, R.id.txt);
		txt.setText(item.videoName);

		imgLoader.displayImage(item.posterUrl, img, ImageOptionUtils.filmOptions);
		return convertView;
	}
}
