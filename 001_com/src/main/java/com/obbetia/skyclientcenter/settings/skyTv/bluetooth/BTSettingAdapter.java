/*
 * Backs a swipe-menu Bluetooth settings list with two sections: bonded or connected devices in
 * hisList and discovered devices in doList. Rows run as an optional history header, then hisList,
 * then doList, whose first entry is usually a title bean that carries the search spinner. Scan and
 * pairing callbacks feed addSearchDev, setBoundState, setConnectSuccess, setDisconnected and
 * setIgnored, while taps and swipes call back into the BTSettingActivity that must be the context.
 * Every list change has to be followed by notifyDataSetChanged, because that call recomputes the
 * header count that getCount, getItem and getItemViewType depend on.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.view.RightSlip;

import java.util.ArrayList;
import java.util.List;

public class BTSettingAdapter extends BaseAdapter{

	/**
	 * View type ids span 0 to 4, which matches getViewTypeCount of 5, since ListView needs each
	 * type to be below that count.
	 */
	private static final int TYPE_DO = 1;
	private static final int TYPE_HIS = 0;
	private static final int TYPE_CONNECT_SUCCESS = 3;
	private static final int TYPE_HISTITLE = 2;
	private static final int TYPE_DOTITLE = 4;
	private List<BTBean> hisList;
	private List<BTBean> doList;
	private Context context;
	/**
	 * Device whose connection is in progress; rows whose name matches it show the spinner. It is
	 * set on tap and cleared by setConnectSuccess, setDisconnected or a non-bonded setBoundState.
	 */
	private BTBean connectIngBean;
	private final int NONE = 0;
	private final int HISTITLE=1;
	private final int DOTITLE=2;
	/**
	 * Header rows ahead of hisList: 1 when hisList has entries, else 0. Only notifyDataSetChanged
	 * updates it.
	 */
	private int titleCount=NONE;
	private RightSlip.OnRightShow myOnRightShow;
	
	public BTSettingAdapter(Context context, SwipeMenuListView paramSwipeMenuListView) {
		this.context = context;
		hisList = new ArrayList<BTBean>();
		doList = new ArrayList<BTBean>();
		paramSwipeMenuListView.setMenuCreator(creator);
		paramSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
					int paramInt, long paramLong) {
				// List positions are one above adapter rows, so position 0 is skipped and position
				// n is looked up as row n-1. Tapping a history or discovered device starts a
				// connect and marks it in progress; tapping a connected one disconnects it.
				if(paramInt>=1){
					int itemViewType = getItemViewType(paramInt-1);
					Log.i("bt","paramInt=="+paramInt);
					BTBean bean = (BTBean) getItem(paramInt-1);
					switch (itemViewType) {
					case TYPE_HIS:
						((BTSettingActivity) context).connectHis(bean);
						connectIngBean = bean;
						notifyDataSetChanged();
						break;
					case TYPE_DO:
						((BTSettingActivity) context).connectDo(bean);
						connectIngBean = bean;
						notifyDataSetChanged();
						break;
					case TYPE_CONNECT_SUCCESS:
						((BTSettingActivity) context).disConnectDev(bean);
						notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		});

		paramSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {

            	// Index 0 is the only swipe button; it ignores the device in the activity and
            	// removes it from hisList at once.
            	BTBean bean = (BTBean) getItem(position);
                switch (index)
                {
                case 0:
                	
                	((BTSettingActivity)context).ignoreDev(bean);
                	hisList.remove(bean);
                	notifyDataSetChanged();
                    break;
                default:
                    break;
                }
                return false;
            }
        });
	}
	
	/**
	 * The library asks for a menu per view type, and only history rows get the ignore item.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {
		
		@Override
		public void create(SwipeMenu paramSwipeMenu) {
			switch (paramSwipeMenu.getViewType())
			{
			case TYPE_HIS:
				crateMenu(paramSwipeMenu);
			default:
				break;
			}
		}
		
	};
	
	private void crateMenu(SwipeMenu paramSwipeMenu){
			SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(243, 81, 79)));
			deleteItem.setWidth(CommonUtil.dpToPx(context, 80.0F));
			deleteItem.setTitle("忽略");
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setTitleSize(13);
			paramSwipeMenu.addMenuItem(deleteItem);
	}
	
	/**
	 * Replaces hisList with the supported devices of the given list; a null list leaves it
	 * unchanged.
	 */
	public void setHisList(List<BTBean> paramHisList){
		if(paramHisList!=null){
			hisList.clear();
			hisList.addAll(getSupportDev(paramHisList));
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// titleCount must be refreshed before super notifies the list, which then calls getCount
		// and getItem with the new header count.
		if(!hisList.isEmpty()){
			titleCount=HISTITLE;
		}else{
			titleCount=NONE;
		}
		super.notifyDataSetChanged();
	}
	/**
	 * Splits a full device list: connected devices go to the front of history, other bonded ones
	 * follow, and unbonded ones go to the discovered list, with duplicates dropped by name except
	 * for connected ones. For example, [A bonded, B connected, C unbonded] gives hisList [B, A]
	 * and doList [title, C].
	 */
	public void setList(List<BTBean> paramList){
		if(paramList!=null){
			List<BTBean> his = new ArrayList<BTBean>();
			// This local shadows the field; setDoList copies it into the field.
			List<BTBean> doList = new ArrayList<BTBean>();
			for (BTBean btBean : paramList) {
				if(btBean.getConnectState()==2){
					his.add(0, btBean);
				}else if(btBean.getBondState()==BluetoothDevice.BOND_BONDED){
					// A bonded device of type 0 is relabeled as type 1 so that getSupportDev keeps
					// it.
					if(btBean.getDevType()==0)
						btBean.setDevType(1);
					
					if(!BtUtil.isContains(his, btBean)){
						his.add(btBean);
					}
					
				}else{
					if(!BtUtil.isContains(doList, btBean)){
						doList.add(btBean);
					}
				}
				// Both setters run inside the loop and rebuild the adapter's lists after each
				// device, so an empty paramList leaves the current lists as they were.
				setDoList(doList);
				setHisList(his);
			}
		}
	}
	/**
	 * Puts a non-loading title bean first, then the supported devices; the title is added even
	 * when no device passes the filter.
	 */
	public void setDoList(List<BTBean> paramList){
		if(paramList!=null){
			
			doList.clear();
			doList.add(new BTBean(BTBean.ItemFlag.DOTITLE));
			doList.addAll(getSupportDev(paramList));
			notifyDataSetChanged();
		}
	}
	
	public void addSearchDev(BTBean paramDev){
		// Only named devices of the supported types 1 to 4 are placed.
		if(paramDev==null||(TextUtils.isEmpty(paramDev.getDevName())))
			return ;
		int devType = paramDev.getDevType();
		if((devType!=1&&devType!=2&&devType!=3)&&devType!=4)
			return;
		int bondState = paramDev.getBondState();
		
		// A connected device is moved to index 1, just after the title, or to index 0 when doList
		// is empty, and the bond switch is skipped, so a bonded one is not put back in hisList.
		if(paramDev.getConnectState()==2){
			int containsOfIndext = BtUtil.isContainsOfIndext(doList, paramDev);
			int containsOfIndext2 = BtUtil.isContainsOfIndext(hisList, paramDev);
			if(containsOfIndext!=-1){
				doList.remove(containsOfIndext);
				notifyDataSetChanged();
			}
			if(containsOfIndext2!=-1){
				hisList.remove(containsOfIndext2);
				notifyDataSetChanged();
			}
			doList.add(Math.min(1, doList.size()), paramDev);
			notifyDataSetChanged();
			return;
		}
		
		
		// Duplicates are found by name. A bonded device goes to the end of hisList, while bonding
		// or unbonded ones go to the end of doList, after any title.
		switch (bondState) {
		case BluetoothDevice.BOND_BONDED:
			
			if(!BtUtil.isContains(hisList, paramDev)){
				hisList.add(paramDev);
				notifyDataSetChanged();
			}
			
			break;
		case BluetoothDevice.BOND_BONDING:
		case BluetoothDevice.BOND_NONE:
			if(!BtUtil.isContains(doList, paramDev)){
				doList.add(paramDev);
				notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	public void addSearchDevList(List<BTBean> btBeans){
		if(btBeans!=null){
			for (BTBean btBean : btBeans) {
				addSearchDev(btBean);
			}
		}
	}
	
	//过滤支持的设备类型
	public List<BTBean> getSupportDev(List<BTBean> btBeans){
		// Keeps devices of types 1 to 4, the types loadIcon has icons for, in their original
		// order; null or empty input gives a new empty list.
		List<BTBean> rst = new ArrayList<BTBean>();
		if(btBeans!=null){
			if(btBeans.isEmpty()){
				return rst;
			}
			for (BTBean btBean : btBeans) {
				int devType = btBean.getDevType();
				if(devType==1||devType==4||devType==3||devType==2)
					rst.add(btBean);
			}
		}
		return rst;
	}
	
	/**
	 * Both sections are emptied, the discovered title included, so getCount drops to 0.
	 */
	public void clearData(){
		doList.clear();
		notifyDataSetChanged();
		hisList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// ListView hands back a recycled view only for the same type, which keeps each builder's
		// layout matched.
		switch (getItemViewType(paramInt)) {
		case TYPE_HIS:
			paramView = getHisView(paramInt,paramView,paramViewGroup);
			break;
		case TYPE_DO:
			paramView = getDoView(paramInt,paramView,paramViewGroup);
			break;
		case TYPE_CONNECT_SUCCESS:
			paramView = getConSuccessView(paramInt,paramView,paramViewGroup);
			break;
		case TYPE_HISTITLE:
			paramView = getHisTitleView(paramInt,paramView,paramViewGroup);
			break;
		case TYPE_DOTITLE:
			paramView = getDoTitleView(paramInt,paramView,paramViewGroup);
			break;
		default:
			break;
		}
		return paramView;
		
	}
	
	private View getDoTitleView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if(paramView==null){
			paramView = LayoutInflater.from(context).inflate(R.layout.item_bt_dotitle, null);
		}
		// The title bean's loading flag, set by startSearch and cleared by endSearch, decides
		// whether the spinner shows.
		BTBean bTBean = (BTBean) getItem(paramInt);
		ImageView loadImg = ViewHolder.get(paramView, R.id.loadImg);
		if(bTBean.isLoading()){
			loadImg.setVisibility(View.VISIBLE);
			BtViewUtil.setLoading(context, loadImg);
		}else{
			loadImg.setVisibility(View.GONE);
		}
		
		return paramView;
	}
	/**
	 * Connected rows from either list reuse the device layout with the state text hidden and a
	 * success image in place of the spinner.
	 */
	private View getConSuccessView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if(paramView==null){
			paramView = LayoutInflater.from(context).inflate(R.layout.item_my_bt_dev, null);
		}
		TextView viewById = ViewHolder.get(paramView, R.id.myDeviceName);
		BTBean bean = (BTBean) getItem(paramInt);
		viewById.setText(bean.getDevName());
		ImageView icon = ViewHolder.get(paramView, R.id.icon);
		ImageView loadImg = ViewHolder.get(paramView, R.id.loadImg);
		TextView state = ViewHolder.get(paramView, R.id.state);
		loadIcon(icon,bean.getDevType());
		state.setVisibility(View.GONE);
		loadImg.setImageResource(R.drawable.device_success_ico);
		return paramView;
	}
	private View getHisTitleView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if(paramView==null){
			paramView = LayoutInflater.from(context).inflate(R.layout.item_bt_his_title, null);
		}
		return paramView;
	}
	private View getHisView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if(paramView==null){
			paramView = LayoutInflater.from(context).inflate(R.layout.item_my_bt_dev, null);
		}
		TextView viewById = ViewHolder.get(paramView, R.id.myDeviceName);
		BTBean bean = (BTBean) getItem(paramInt);
		viewById.setText(bean.getDevName());
		ImageView icon = ViewHolder.get(paramView, R.id.icon);
		ImageView loadImg = ViewHolder.get(paramView, R.id.loadImg);
		TextView state = ViewHolder.get(paramView, R.id.state);
		// The in-progress match is by name only, so any row with that name shows the spinner.
		if(connectIngBean!=null&&(bean.getDevName().equals(connectIngBean.getDevName()))){//ing连接
			state.setVisibility(View.GONE);
			loadImg.setVisibility(View.VISIBLE);
			BtViewUtil.setLoading(context, loadImg);
		}else{
			loadImg.setVisibility(View.GONE);
			state.setVisibility(View.VISIBLE);
			loadIcon(icon,bean.getDevType());
		}
		return paramView;
	}
	private View getDoView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if(paramView==null){
			paramView = LayoutInflater.from(context).inflate(R.layout.item_bt, null);
		}
		BTBean bean = (BTBean) getItem(paramInt);
		ImageView icon = ViewHolder.get(paramView, R.id.icon);
		ImageView loadImg = ViewHolder.get(paramView, R.id.loadImg);
		loadIcon(icon,bean.getDevType());
		if(connectIngBean!=null&&(bean.getDevName().equals(connectIngBean.getDevName()))){//ing连接
			loadImg.setVisibility(View.VISIBLE);
			BtViewUtil.setLoading(context, loadImg);
		}else{
			loadImg.setVisibility(View.GONE);
		}
		TextView viewById = ViewHolder.get(paramView, R.id.text);
		viewById.setText(bean.getDevName());
		return paramView;
	}

	@Override
	public int getCount() {
		// For example, titleCount 1, a hisList of 2 and a doList of 3 (title plus 2 devices) give
		// 6 rows.
		return titleCount + hisList.size() + doList.size();
	}

	@Override
	public Object getItem(int paramInt) {
		// The position is shifted past the header, then past hisList. With the sizes above,
		// position 2 gives i=1 and hisList[1], and position 3 gives j=0, which is the doList
		// title. Position 0 with a header would give i=-1, so the header row must be caught before
		// this is called.
		int i =paramInt-titleCount;
		int j = i - hisList.size();
		if (j < 0)
			return hisList.get(i);
		return doList.get(j);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public int getItemViewType(int paramInt) {
		int rst = 0;
		// The header is checked first so that getItem is not reached for it. The connect state is
		// checked before list membership, so a connected bean in either list is drawn as
		// TYPE_CONNECT_SUCCESS.
		if(!hisList.isEmpty()&&paramInt==0){
			return TYPE_HISTITLE;
		}else{
			BTBean bean = (BTBean) getItem(paramInt);
			if(bean!=null&&bean.getConnectState()==2){
				rst=TYPE_CONNECT_SUCCESS;
			}else{
				int size = paramInt-titleCount;
				if(size<(hisList.size()))
					rst = TYPE_HIS;
				else{
					if(bean.getFlag()==BTBean.ItemFlag.DOTITLE)
						rst = TYPE_DOTITLE;
					else
						rst = TYPE_DO;
				}
			}
			
		}
		return rst;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	
	/**
	 * Maps types 1 to 4 to the sound, earphone, keyboard and mouse icons; for any other type the
	 * ImageView keeps its current image.
	 */
	private void loadIcon(ImageView icon,int type){
		int res = 0;
		switch (type) {
		case 1:
			res = R.drawable.sound_icon;
			break;
		case 2:
			res = R.drawable.earphone_icon;
			break;
		case 3:
			res = R.drawable.keyboard_icon;
			break;
		case 4:
			res = R.drawable.mouse_icon;
			break;
		default:
			break;
		}
		
		if(res!=0){
			icon.setImageResource(res);
		}
	}

	public void setConnectIngBean(BTBean connectIngBean) {
		this.connectIngBean = connectIngBean;
		notifyDataSetChanged();
	}
	
	public void updateBean(BTBean paramBean){
		
	}
	//连接中断或失败 更新手机bt信息
	public void setDisconnected(BTBean paramBean){
		
		// Clears the in-progress mark when it is this device, then swaps the same-named history
		// entry for the new bean, so the row type is recomputed from the new connect state.
		if(paramBean==null||(TextUtils.isEmpty(paramBean.getDevName())))
			return;
		if(paramBean.equals(connectIngBean)){
			setConnectIngBean(null);
		}
		if(!hisList.isEmpty()){
			int containsOfIndext = BtUtil.isContainsOfIndext(hisList, paramBean);
			if(containsOfIndext!=-1){
				hisList.set(containsOfIndext, paramBean);
				notifyDataSetChanged();
			}
		}
	}
	//删除一个配对
	public void setIgnored(BTBean paramBean){
		// Drops the history entry with the same name; nothing happens when none matches.
		if(paramBean==null||(TextUtils.isEmpty(paramBean.getDevName())))
			return;
		if(hisList.isEmpty())
			return;
		int containsOfIndext = BtUtil.isContainsOfIndext(hisList, paramBean);
		if(containsOfIndext!=-1){
			hisList.remove(containsOfIndext);
			notifyDataSetChanged();
		}
	}
	//删除前可配对列表 添加到历史列表中
	public void setBoundState(BTBean paramBean){
		if(paramBean==null||(TextUtils.isEmpty(paramBean.getDevName())))
			return;
		// A newly bonded device moves to the end of hisList only if it was in the discovered list.
		// Any other bond state just clears the in-progress mark for this device.
		if(paramBean.getBondState()==BluetoothDevice.BOND_BONDED){
			
			int containsOfIndext = BtUtil.isContainsOfIndext(doList, paramBean);
			if(containsOfIndext!=-1){
				doList.remove(containsOfIndext);
				notifyDataSetChanged();
				hisList.add(paramBean);
				notifyDataSetChanged();
			}
		}else if(paramBean.equals(connectIngBean)){
			setConnectIngBean(null);
		}
	}
	//历史列表中 排第一个
	public void setConnectSuccess(String devName,int devType){
		// The in-progress mark is cleared even when devName is empty.
		setConnectIngBean(null);
		if(TextUtils.isEmpty(devName))
			return;
		// History entries must match both name and type, while discovered entries below match by
		// name only. The match is marked connected (state 2) and moved to hisList index 0, which
		// is list position 1 under the header.
		for (int i= 0; i < hisList.size(); i++) {
			BTBean btBean = hisList.get(i);
			if(devName.equals(btBean.getDevName())&&devType==btBean.getDevType()){
				btBean.setConnectState(2);
				hisList.remove(btBean);
				notifyDataSetChanged();
				hisList.add(0,btBean);
				notifyDataSetChanged();
				return;
			}
		}
		for (int i= 0; i < doList.size(); i++) {
			BTBean btBean = doList.get(i);
			if(devName.equals(btBean.getDevName())){
				btBean.setConnectState(2);
				doList.remove(btBean);
				notifyDataSetChanged();
				hisList.add(0,btBean);
				notifyDataSetChanged();
				return;
			}
		}
	}
	
	public void startSearch(){
		if(doList.size()>0&&doList.get(0).getFlag()==BTBean.ItemFlag.DOTITLE){
			// Index 0 is replaced only when it is the title. A loading title shows the animated image in
			// getDoTitleView.
			doList.set(0, new BTBean(BTBean.ItemFlag.DOTITLE,true));
		}else{
			doList.add(0, new BTBean(BTBean.ItemFlag.DOTITLE,true));
		}
		notifyDataSetChanged();
	}
	public void endSearch(){
		// If only the title remains, the whole section is removed instead of showing an empty
		// titled list. Devices without a title in front get one.
		if(!doList.isEmpty()&&doList.get(0).getFlag()!=BTBean.ItemFlag.DOTITLE){
			doList.add(0, new BTBean(BTBean.ItemFlag.DOTITLE,false));
		}else if(doList.size()>1){
			doList.set(0, new BTBean(BTBean.ItemFlag.DOTITLE,false));
		}else{
			doList.clear();
		}
		notifyDataSetChanged();
	}

	public void setOnRightShow(RightSlip.OnRightShow myOnRightShow) {
		this.myOnRightShow = myOnRightShow;
	}

}
