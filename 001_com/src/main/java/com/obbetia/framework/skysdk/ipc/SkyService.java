/*
 * Base class for services. On creation it registers itself with `SkyContext` as the
 * command-connector listener and registers its name with `SkyApplication`, then installs the crash
 * handler before `super.onCreate`. `onDestroy` unregisters the name, and subclasses supply
 * `onCmdConnectorInit`.
 */
package com.obbetia.framework.skysdk.ipc;

import android.app.Service;

import com.obbetia.framework.skysdk.android.SkySystemUtil;
import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;

/**
 * 服务类，SkyService中会自动构建ipc的cmd连接，可以通过继承onCmdConnectorInit方法来可以处理sdk中的其他服务。
 */
public abstract class SkyService extends Service implements SkyApplication.SkyCmdConnectorListener{
    @Override
    public void onCreate() {
        SkyContext.setCmdConnectorListener(this);
        SkyApplication.getInstance().registerServiceName(this);
        
        new TCLogCrashHandler().active(this);
        super.onCreate();
    	
    }

    @Override
    public void onDestroy() {
        SkyApplication.getInstance().unRegisterServiceName(this);
        super.onDestroy();
    }

    @Override
    public String getCmdClassName() {
        // Returns the runtime subclass name, not `SkyService`.
        return this.getClass().getName();
    }
    
    //判断是否是release版本
  	private boolean isRelaseMode(){
  		return  SkySystemUtil.getUncaughtExceptionFlag();
  	}
    

    public abstract void onCmdConnectorInit();
}
