/*
 * Bottom bar that mirrors the playback state of a connected device and, when tapped, opens either
 * the remote control or the connection screen. The constructor inflates the layout, picks the
 * first style from the connection state, registers a connect/disconnect receiver and an info
 * listener, and queries play and resource data; release undoes those registrations. Query replies
 * and pushed notifications go through updatePlayData, updateResourceData, updateTimeData or the
 * seek branch, which fill the title, time texts and progress width and switch styles through
 * setBarStyle. The seek branch and updateTimeData share preTotalTime to trigger refreshData when
 * the total changes.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.deservice.SRTAPIManagerBase.OnQueryListener;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.utils.SkyBroadcast.SkyAction;

public class BottomButtonBar extends RelativeLayout implements View.OnClickListener{


    private Context context;
    private View rootView;
    private TextView disconnectText;
    private BarConnectText connectText;
    private TextView titleText;
    private ImageView playImage;
    private ImageView clickImage;
    private View progressView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Local pause flag: each tap of the play image flips it, and the isPausing field of play data
     * overwrites it.
     */
    private boolean paused;

    private SKYRCManager rcManager;
	/**
	 * Last total time seen; because it starts at 0, the first non-zero total reported triggers
	 * refreshData.
	 */
	private int preTotalTime;

	public BottomButtonBar(Context context) {
        this(context, null);
    }

    public BottomButtonBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_bottom_button_bar, this);
        disconnectText = (TextView) rootView.findViewById(R.id.disconnect_text);
        connectText = (BarConnectText) rootView.findViewById(R.id.connect_text);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        currentTimeText = (TextView) rootView.findViewById(R.id.current_time_text);
        totalTimeText = (TextView) rootView.findViewById(R.id.total_time_text);
        playImage = (ImageView) rootView.findViewById(R.id.play_image);
        clickImage = (ImageView) rootView.findViewById(R.id.click_image);
        clickImage.setOnClickListener(this);
        progressView = rootView.findViewById(R.id.progress_view);
        preTotalTime = 0;


        // The first style is 2 when a device is already connected and 1 otherwise.
        if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
            setBarStyle(2);
        } else {
            setBarStyle(1);
        }
        
        
        rcManager = SKYDeviceController.sharedDevicesController().getRCManager();
        
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Sends the toggle to the device and flips the icon at once without waiting for a
            	// reply: the play icon shows while paused, the pause icon otherwise.
            	rcManager.setPlayOrPause();
            	paused = !paused;
            	if(paused){
                    playImage.setImageResource(R.drawable.bottom_btn_play_up);
            		//暂停
            		ClickAgent.clickFunctionBottombar("暂停");
            	}else{
            		playImage.setImageResource(R.drawable.bottom_btn_pause_up);
            		ClickAgent.clickFunctionBottombar("播放");
            	}
            	
            }
        });


        // release unregisters this receiver; a bar that is never released keeps it registered.
        SkyBroadcast.register(context, skyReceiver, SkyAction.DEVICE_CONNECTED, SkyAction.DEVICE_DISCONNECTED);

		mediaManager = new SKYMediaManager();
        // Initial queries; their replies fill the bar in the same way later notifications do.
        mediaManager.queryPlayData(new OnQueryListener() {
			
			@Override
			public void onReceive(String cmd, String value) {
				Log.v("SYW","cmd1:"+cmd+"\n"+"value:"+value);
				updatePlayData(value);
				
			}
		});
        mediaManager.skyQueryCmd(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(), new  OnQueryListener() {
			
			@Override
			public void onReceive(String cmd, String value) {
				Log.v("SYW","cmd2:"+cmd+"\n"+"value:"+value);
				updateResourceData(value);
				
			}
		});
        Long timestamp = Long.valueOf(System.currentTimeMillis());
		// The key combines the class and the creation time in milliseconds; release removes the
		// listener under this same key.
		mlisterKey =  BottomButtonBar.class +timestamp.toString();
		Log.v("SYW","infoListerKey:"+mlisterKey );
		SKYDeviceController.sharedDevicesController().addInfoListener(mlisterKey ,infoListener);
	}
	private String mlisterKey;
	private BroadcastReceiver skyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // On connect the bar switches to style 2 and asks the media manager for resource
                // data; the info listener handles that attribute when it is pushed back.
                if (SkyAction.DEVICE_CONNECTED.toString().equals(action)) {
                    setBarStyle(2);
                    //连接
                    SKYDeviceController.sharedDevicesController().getMediaManager().queryResourceData();
                    
                } else if (SkyAction.DEVICE_DISCONNECTED.toString().equals(action)) {
                    setBarStyle(1);
                }
            }
        }
    };

	
	private SKYMediaManager mediaManager;
	
	/**
	 * Undoes the constructor's registrations: destroys the media manager, removes the info
	 * listener by its key and unregisters the broadcast receiver.
	 */
	public void release(){
		mediaManager.destory();
		Log.v("SYW","销毁监听:"+mlisterKey);
		SKYDeviceController.sharedDevicesController().removeInfoListener(mlisterKey);
		SkyBroadcast.unregister(context, skyReceiver);
	}

	
	/**
	 * Re-issues the play and resource queries. Unlike the constructor's callback, this one applies
	 * the play reply only when its command name is SKY_INFO_GET_PLAYDATA.
	 */
	public void refreshData(){
		Log.v("SYW","刷新数据");
		mediaManager.queryPlayData(new OnQueryListener() {	
			@Override
			public void onReceive(String cmd, String value) {
				Log.v("SYW","cmd:"+cmd+"\t"+"value:"+value);
				if(cmd.equals("SKY_INFO_GET_PLAYDATA")){
					updatePlayData(value);
				}
				
			}
		});
		mediaManager.skyQueryCmd(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(), new  OnQueryListener() {
			
			@Override
			public void onReceive(String cmd, String value) {
				Log.v("SYW","cmd3:"+cmd+"\n"+"value:"+value);
				updateResourceData(value);
				
			}
		});
	}
	
	
	private SKYDeviceController.SKYInfoListener infoListener = new SKYDeviceController.SKYInfoListener() {

			@Override
			public void onReceiveNotifyInfo(String cmd, String attr, String value) {
				Log.v("SYW","attribute:"+attr+" :"+value);
			
				if(SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString().equals(attr)){
					if(!TextUtils.isEmpty(value)){
						// The seek value has the form "current/total"; "30/120" gives curTime 30
						// and totalTime 120, and a value missing either part is ignored.
						String[] filters = value.split("/");
						int curTime = 0;
						int totalTime = 0;
						if(filters.length>1&&!TextUtils.isEmpty(filters[1])&&!TextUtils.isEmpty(filters[0])){
							try {
								curTime =Integer.parseInt(filters[0]) ;
								totalTime = Integer.parseInt(filters[1]);
							} catch (Exception e) {
								// An unparsable number drops the whole notification and leaves the
								// bar as it was.
								return ;
							}
							
							
							String current =  CommonUtil.formatSecondsHms(curTime);
							String total =  CommonUtil.formatSecondsHms(totalTime);
							
							//如果视频长度小于1小时,需要特殊处理
							if(totalTime<3600000){
								String[] cTime = current.split(":");
								String[] tTime = total.split(":");
								current = cTime[1]+":"+cTime[2];
								total = tTime[1]+":"+tTime[2];
							}
							
							currentTimeText.setText(current);
							totalTimeText.setText(" / "+total);
							// Any positive position while a device is connected switches the bar
							// to the playing style.
							if(curTime>0&&SKYDeviceController.sharedDevicesController().isDeviceConnected()){
								setBarStyle(3);
							}

							// A changed total is treated as new content: play and resource data
							// are re-queried, then the new total is stored.
							if(preTotalTime != Integer.parseInt(filters[1])){
								Log.v("SYW","1 监听到totalTime发生改变mPreTotalTime:"+preTotalTime+"  totalT:"+totalTime);
								refreshData();
								preTotalTime = Integer.parseInt(filters[1]);
							}
							// Guards against division by zero; 30/120 sets the bar to 0.25 of the
							// screen width.
							if(totalTime > 0){
								setProgressValue((float)curTime/totalTime);
							}
						}
					}
				}else if(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString().equals(attr)){
					updateResourceData(value);
				}else if(SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString().equals(attr)){
					updateTimeData(value);
				}else if(SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA
						.toString().equals(attr)){
					updatePlayData(value);
				}
				
				 
						

	}
	};

	/** The bar's remote icon, where pushed items fly to. */
	public View getMonitorIconView() {
		return clickImage;
	}

	/**
	 * Sets the progress view's width to value times the screen width; 0.25 on a 1080-pixel-wide
	 * screen gives 270 pixels.
	 */
	public void setProgressValue(float value) {
		int per = CommonUtil.getScreenWidth(context);
		RelativeLayout.LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
		lp.width = (int) (per*value);
		progressView.setLayoutParams(lp);
	}

	/**
	 * Parses play data. Types "0" and "1" show the playing style and fill the title, pause icon
	 * and times; any other type falls back to style 2. Exceptions while reading fields are
	 * swallowed, so whatever was already set stays.
	 */
	private void updatePlayData(String value) {
		if (!TextUtils.isEmpty(value)) {
			SRTUIData data = new SRTUIData(value);
			String type = data.getString("type");
			Log.v("SYW","type:"+type);
			if(type.equals("0")||type.equals("1")){  
				setBarStyle(3);
				// For dongle devices the resource data is also requested, and its reply sets the
				// title through updateResourceData.
				if (SKYDeviceController.sharedDevicesController()
						.isDeviceDongleOrDongleTV()) {
					
					mediaManager.skyQueryCmd(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(), new  OnQueryListener() {
						
						@Override
						public void onReceive(String cmd, String value) {
							Log.v("SYW","cmd3:"+cmd+"\n"+"value:"+value);
							updateResourceData(value);
							
						}
					});
				}
				
				try {
					String resourceName = data.getString("resourceName");
					if (!TextUtils.isEmpty(resourceName)) {
						titleText.setText(resourceName);
					}
					boolean isPausing = data.getBoolean("isPausing");
					if (isPausing) {
						Log.v("SYW", "暂停状态");
						playImage
								.setImageResource(R.drawable.bottom_btn_play_up);
					} else {
						Log.v("SYW", "没有暂停");
						playImage
								.setImageResource(R.drawable.bottom_btn_pause_up);
					}
					// Syncs the local flag with the device, so the next tap toggles from the
					// device's reported state.
					paused = isPausing;

					int curTime = data.getInt("curTime");
					int totalTime = data.getInt("totalTime");
					// Times are shown only when both values are positive; a zero position or total
					// leaves the previous texts in place.
					if (curTime>0&&totalTime>0) {
						String current = CommonUtil.formatSecondsHms(curTime);
						String total = CommonUtil.formatSecondsHms(totalTime);
						// 如果视频长度小于1小时,需要特殊处理
						if (totalTime < 3600000) {
							String[] cTime = current.split(":");
							String[] tTime = total.split(":");
							current = cTime[1] + ":" + cTime[2];
							total = tTime[1] + ":" + tTime[2];
						}
						currentTimeText.setText(current);
						totalTimeText.setText(" / " + total);
						setProgressValue((float) curTime / totalTime);
					}

				} catch (Exception e) {
				}
			}else{
				setBarStyle(2);
			}
		}
	}
	/**
	 * Sets the title from resourceName only when that name is non-empty, so an empty name keeps
	 * the previous title.
	 */
	private void updateResourceData(String value) {
		if (!TextUtils.isEmpty(value)) {
			SRTUIData data = new SRTUIData(value);
			try {
				String resourceName = data.getString("resourceName");
				if (!TextUtils.isEmpty(resourceName)) {
					titleText.setText(resourceName);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Handles pushed time data the same way as the seek branch, including the refresh on a changed
	 * total and the formatting of totals below 3600000.
	 */
	private void updateTimeData(String value) {
		if (!TextUtils.isEmpty(value)) {
			SRTUIData data = new SRTUIData(value);
			try {
				int curTime = data.getInt("curTime");
				int totalTime = data.getInt("totalTime");
				if (preTotalTime != totalTime) {
					Log.v("SYW", "监听到totalTime发生改变mPreTotalTime:" + preTotalTime
							+ "  totalT:" + totalTime);
					refreshData();
					preTotalTime = totalTime;
				}

				if (curTime>0&&totalTime>0) {
					String current = CommonUtil.formatSecondsHms(curTime);
					String total = CommonUtil.formatSecondsHms(totalTime);
					// 如果视频长度小于1小时,需要特殊处理
					if (totalTime < 3600000) {
						String[] cTime = current.split(":");
						String[] tTime = total.split(":");
						current = cTime[1] + ":" + cTime[2];
						total = tTime[1] + ":" + tTime[2];
					}
					currentTimeText.setText(current);
					totalTimeText.setText(" / " + total);
					setProgressValue((float) curTime / totalTime);
				}
			} catch (Exception e) {
			}

		}

	}
	
	

    /**
     * Styles: 1 is disconnected (only the disconnected text), 2 is connected and idle (connect
     * text only), 3 is playing (controls only), and 4 gives the same visibility as 2; any other
     * value changes nothing.
     */
    public void setBarStyle(int statusIndex) {
        switch (statusIndex) {
            /** 状态1,设备未连接,未连接文字显示,播放控件隐藏 */
            case 1:
                connectText.setVisibility(GONE);
                disconnectText.setVisibility(VISIBLE);
                setControlsVisible(false);
                break;
            /** 状态2,设备已连接,无视频播放时,连接文字按钮显示,播放控件隐藏*/
            case 2:
                disconnectText.setVisibility(GONE);
                connectText.setVisibility(VISIBLE);
                setControlsVisible(false);
                break;
            /** 状态3,设备已连接,有视频播放时,连接文字按钮隐藏,播放控件显示*/
            case 3:
                disconnectText.setVisibility(GONE);
                connectText.setVisibility(GONE);
                setControlsVisible(true);
                break;
            /** 状态4,连接文字按钮显示,播放控件隐藏*/
            case 4:
            	disconnectText.setVisibility(GONE);
                connectText.setVisibility(VISIBLE);
            	setControlsVisible(false);
            default:
                break;
        }
    }

    /**
     * Shows or hides the title, both time texts, the play image and the progress view together.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            titleText.setVisibility(VISIBLE);
            currentTimeText.setVisibility(VISIBLE);
            totalTimeText.setVisibility(VISIBLE);
            playImage.setVisibility(VISIBLE);
            progressView.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
            currentTimeText.setVisibility(GONE);
            totalTimeText.setVisibility(GONE);
            playImage.setVisibility(GONE);
            progressView.setVisibility(GONE);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_image:
			Log.v("SYW","点击整条bottom");
	        // When connected, opens the remote control view and records the clicks; when not
	        // connected, starts the connection screen.
	        if(SKYDeviceController.sharedDevicesController().isDeviceConnected()){
	        	MonitorUtil.openMonitor(context);
	        	ClickAgent.clickRemote(context, ClickEnum.ClickRemote.home);
	        	ClickAgent.clickFunctionBottombar("点击(打开遥控)");
	        }else{
	        	// Precondition: the bar's context must be an Activity, or this cast fails.
	        	Intent i = new Intent(context, ConnectActivity.class);
	        	((Activity)context).startActivity(i);
	        	
	        	ClickAgent.clickFunctionBottombar("点击(打开搜索)");
	        }
			break;
		}
	}
}
