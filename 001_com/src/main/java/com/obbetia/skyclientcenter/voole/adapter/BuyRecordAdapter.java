/*
 * Fills each row of a purchase-record list with the record's device number, its total fee followed
 * by 元, and its order name. The records come from the base adapter's items.
 */
package com.obbetia.skyclientcenter.voole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.BaseAdapterE;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.BuyRecordDetailBean;

public class BuyRecordAdapter extends BaseAdapterE<BuyRecordDetailBean> {
	public BuyRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only a new row is inflated, so each view below
		// must be overwritten for every position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_buy_record, null);
		}
		TextView device = ViewHolder.get(convertView, R.id.device);
		TextView money = ViewHolder.get(convertView, R.id.money);
		TextView name = ViewHolder.get(convertView, R.id.name);
		BuyRecordDetailBean detailBean = getItem(position);
		device.setText(detailBean.getDevice_no());
		money.setText(detailBean.getTotalfee() + "元");
		name.setText(detailBean.getOrder_name());
		return convertView;
	}

}
