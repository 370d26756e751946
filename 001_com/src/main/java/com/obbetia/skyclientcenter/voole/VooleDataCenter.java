/*
 * Process-wide cache of video category data fetched from the controlled device. loadBigSort and
 * loadSubSort each fetch over HTTP on a new thread, using the device IP and
 * HomeActivity.dongleMac, and store the result in bigSortList or subSortMap. They then post the
 * listener call through handler, which is bound to the Looper of the thread that first called
 * getInstance. Callers read the stored lists afterwards with the getters, and the listener's
 * string argument is always empty.
 */
package com.obbetia.skyclientcenter.voole;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.base.http.MediaPalyHttp;
import com.obbetia.skyclientcenter.base.http.bean.BigSortBean;
import com.obbetia.skyclientcenter.base.http.bean.SubSortBean;
import com.obbetia.skyclientcenter.home.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VooleDataCenter {
	private static VooleDataCenter instance = null;
	private Context context;
	private List<BigSortBean> bigSortList = new ArrayList<BigSortBean>();
	private Map<String,List<SubSortBean>> subSortMap = new HashMap<String,List<SubSortBean>>();
	// 设备控制类
	private SKYDeviceController deviceController = null;
	
	public static VooleDataCenter getInstance(Context context){
		if(instance == null){
			instance = new VooleDataCenter();
			instance.deviceController = SKYDeviceController.sharedDevicesController();
		}
		// The context is replaced on every call, so it belongs to the latest caller.
		instance.context = context;
		return instance;
	}
	
	
	/**
	 * 回调接口
	 */
	public interface OnVooleDataListener {
		public void onDataLoaded(String data);
	}
	
	/**
	 * 获取大分类
	 * @param listener
	 */
	public void loadBigSort(final OnVooleDataListener listener){
		(new Thread(new Runnable() {
			@Override
			public void run() {
				bigSortList = MediaPalyHttp.getBigSort(deviceController.getDeviceIp(), HomeActivity.dongleMac);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onDataLoaded("");
						}
					}
				});
			}
		})).start();
	}
	
	public List<BigSortBean> getBigSortList() {
		return bigSortList;
	}
	

	/**
	 * 获取子分类
	 */
	public void loadSubSort(final String sortId,final OnVooleDataListener listener){
		(new Thread(new Runnable() {
			@Override
			public void run() {
				List<SubSortBean> subSorts = MediaPalyHttp.getSubSort(deviceController.getDeviceIp(), HomeActivity.dongleMac, sortId);
				List<SubSortBean> newSubSorts = MediaPalyHttp.getNewSubSort(deviceController.getDeviceIp(), HomeActivity.dongleMac, sortId);
				// When the new-subsort request returns nothing, the map is left unchanged and the
				// listener is never called. Otherwise only the first new entry is used: it becomes
				// the sole entry if the regular list is empty, or its enum list replaces that of
				// the first regular entry.
				if(newSubSorts.size()!=0){
					if(subSorts.size()==0) {
						subSorts.add(newSubSorts.get(0));
					} else {
						subSorts.get(0).setEnumsList(newSubSorts.get(0).getEnumsList());
					}
					subSortMap.put(sortId, subSorts);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onDataLoaded("");
							}
						}
					});
				}
				
			}
		})).start();
	}
	
	public List<SubSortBean> getSubSortList(String sortId) {
		// Unknown ids yield a fresh empty list rather than null.
		return subSortMap.containsKey(sortId) ? subSortMap.get(sortId) : new ArrayList<SubSortBean>();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
}
