/*
 * Gives each pending Bluetooth operation (connect, disconnect, unbond, bond) a 20-second timeout.
 * startTimeout records the device in that operation's slot and posts a check on a Handler bound to
 * the calling thread's looper. If the slot is still filled when the check runs, the listener is
 * told and the slot is cleared. updateBean clears a slot when the result arrives in time, which
 * suppresses the callback.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import android.os.Handler;

public class BtTimeManger {

	private final int time = 20*1000;
	public static interface BtListener{
		public void onDelayed(BTOpt opt);
	}
	
	/**
	 * There is one slot per operation type. A second startTimeout of the same type overwrites it,
	 * and the first timer to fire reports its own opt and empties the slot for both.
	 */
	private BTBean bondBean;
	private BTBean unbondBean;
	private BTBean connectBean;
	private BTBean disConnectBean;
	public void startTimeout(final BTOpt opt,final BtListener l){
		switch (opt.btenum) {
		case CONNECT:
			connectBean = opt.bean;
			break;
		case DISCONNECT:
			disConnectBean = opt.bean;
			break;
		case UNBOND:
			unbondBean = opt.bean;
			break;
		case BOND:
			bondBean = opt.bean;
			break;
		default:
			break;
		}
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				switch (opt.btenum) {
				case CONNECT:
					if(connectBean!=null){
						l.onDelayed(opt);
						connectBean=null;
					}
					break;
				case DISCONNECT:
					if(disConnectBean!=null){
						l.onDelayed(opt);
						disConnectBean=null;
					}
					break;
				case UNBOND:
					if(unbondBean!=null){
						l.onDelayed(opt);
						unbondBean=null;
					}
					break;
				case BOND:
					if(bondBean!=null){
						l.onDelayed(opt);
						bondBean=null;
					}
					break;
				default:
					break;
				}
			}
		}, time);
	}

	/**
	 * Clears only the first slot whose bean equals the given one, in the order bond, disconnect,
	 * unbond, connect. getBeanType checks in the same order and returns null when none matches.
	 */
	public void updateBean(BTBean bean) {
		if(bondBean!=null&&bondBean.equals(bean)){
			bondBean = null;
		}else if(disConnectBean!=null&&disConnectBean.equals(bean)){
			disConnectBean = null;
		}else if(unbondBean!=null&&unbondBean.equals(bean)){
			unbondBean = null;
		}else if(connectBean!=null&&connectBean.equals(bean)){
			connectBean = null;
		}
	}
	public BTOptenum getBeanType(BTBean bean){
		BTOptenum rst = null;
		if(bondBean!=null&&bondBean.equals(bean)){
			rst =  BTOptenum.BOND;
		}else if(disConnectBean!=null&&disConnectBean.equals(bean)){
			rst = BTOptenum.DISCONNECT;
		}else if(unbondBean!=null&&unbondBean.equals(bean)){
			rst = BTOptenum.UNBOND;
		}else if(connectBean!=null&&connectBean.equals(bean)){
			rst = BTOptenum.CONNECT;
		}
		
		return rst;
	}
	public enum BTOptenum{CONNECT,DISCONNECT,UNBOND,BOND};
	public static class BTOpt{
		
		public BTOpt(BTOptenum btenum,BTBean bean) {
			this.btenum = btenum;
			this.bean = bean;
		}
		BTOptenum btenum;
		BTBean bean;
		public BTOptenum getBtenum() {
			return btenum;
		}
		
	}
}
