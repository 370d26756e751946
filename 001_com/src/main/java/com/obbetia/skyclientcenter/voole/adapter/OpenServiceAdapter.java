/*
 * Shows a list of priced service options and tracks one chosen option through each Price's select
 * flag. selectItem clears every flag, sets one and redraws the list. getView then highlights that
 * row and shows its check image, and getSelectedPrice returns it.
 */
package com.obbetia.skyclientcenter.voole.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.BaseAdapterE;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.Price;

import java.util.List;

public class OpenServiceAdapter extends BaseAdapterE<Price> {
	public OpenServiceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_open_service, null);
		}
		Price price = getItem(position);
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView zk_price = ViewHolder.get(convertView, R.id.zk_price);
		ImageView selectImg = ViewHolder.get(convertView, R.id.selectImg);
		String t = price.getTitle() + "/";
		// A discount price above zero becomes the headline price and the list price moves to a
		// second line. For example, title Month with zkprice 15 and price 20 shows Month/, the 15
		// and 元, with 原价, the 20 and 元 below.
		if (price.getZkprice() > 0) {
			title.setText(t + price.getZkprice() + "元");
			zk_price.setVisibility(View.VISIBLE);
			zk_price.setText("原价" + price.getPrice() + "元");
		} else {
			zk_price.setVisibility(View.GONE);
			title.setText(t + price.getPrice() + "元");
		}
		if (price.isSelect()) {
			selectImg.setVisibility(View.VISIBLE);
			title.setTextColor(0xff3eaf5a);
		} else {
			selectImg.setVisibility(View.GONE);
			title.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}

	public Price getSelectedPrice() {
		List<Price> list = getList();
		for (Price p : list) {
			if (p.isSelect()) {
				return p;
			}
		}
		// Returns null when no option has been selected yet.
		return null;
	}

	public void selectItem(int i) {
		List<Price> list = getList();
		for (Price p : list) {
			p.setSelect(false);
		}
		// An index outside the list throws from List.get after all flags have already been
		// cleared.
		Price price = list.get(i);
		price.setSelect(true);
		notifyDataSetChanged();
	}

}
