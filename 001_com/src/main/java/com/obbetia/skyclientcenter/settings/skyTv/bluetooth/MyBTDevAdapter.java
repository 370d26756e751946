/*
 * Binds BTBean items to RightSlip rows and forwards their slip events to a listener set through
 * setOnRightShow, ignoring the events until one is set. getView never inflates, so the recycled
 * view must already be a RightSlip. Its right view is tagged with the item so that handlers can
 * find the bean.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyclientcenter.base.app.BaseAdapterE;
import com.obbetia.skyclientcenter.base.view.RightSlip;

public class MyBTDevAdapter extends BaseAdapterE<BTBean>{
	
	public MyBTDevAdapter(Context paramContext) {
		super(paramContext);
	}

	private RightSlip.OnRightShow myOnRightShow;
	
	private RightSlip.OnRightShow defineOnRightShow = new RightSlip.OnRightShow() {

		@Override
		public void rightShow(RightSlip paramRightSlip) {
			if(myOnRightShow!=null)
				myOnRightShow.rightShow(paramRightSlip);
		}

		@Override
		public void onSingleTapUp(RightSlip paramRightSlip) {
			if(myOnRightShow!=null)
				myOnRightShow.onSingleTapUp(paramRightSlip);
		}
	};

	@Override
	public int getCount() {
		// Always 10, whatever items the base adapter holds.
		return 10;
	}
	
	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		RightSlip rs = (RightSlip) paramView;
		BTBean item = getItem(paramInt);
		rs.setOnRightShowListener(defineOnRightShow);
		rs.getRightView().setTag(item);
		return paramView;
	}

	public void setOnRightShow(RightSlip.OnRightShow myOnRightShow) {
		this.myOnRightShow = myOnRightShow;
	}
	
}
