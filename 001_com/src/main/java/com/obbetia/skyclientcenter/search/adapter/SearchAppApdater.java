/*
 * Adapts search-result entries to list rows: getView reuses the recycled row when there is one,
 * otherwise inflates item_search_app, then loads the entry's image into the icon through the
 * inherited imgLoader and sets the entry's name. getEmptyView builds a white, centred, grey text
 * row, 50 dp tall, saying that no matching app was found.
 */
package com.obbetia.skyclientcenter.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter;
import com.obbetia.skyclientcenter.base.http.bean.app.SeachResultBean;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

public class SearchAppApdater extends SkyBaseAdapter<SeachResultBean.SeachResultData>{

	public SearchAppApdater(Context context, ViewGroup rootView) {
		super(context, rootView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent means the root layout parameters of item_search_app are
			// not applied; later calls reuse the row through convertView.
			v = inflater.inflate(R.layout.item_search_app, null);
		}
		SeachResultBean.SeachResultData item = getItem(position);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		TextView name = (TextView) v.findViewById(R.id.text);
		
		imgLoader.displayImage(item.getLmg(), icon, ImageOptionUtils.defaultImageOptions);
		
		name.setText(item.getName());
		return v;
	}
	
	@Override
	protected View getEmptyView() {
		TextView result = new TextView(context);
		result.setText("未搜到相关应用");
		result.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				CommonUtil.dpToPx(context, 50));
		result.setBackgroundColor(Color.WHITE);
		result.setTextColor(0xff5d5d5d);
		// The size is in scaled pixels, so it follows the user's font-size setting.
		result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		result.setLayoutParams(params);
		return result;
	}
}
