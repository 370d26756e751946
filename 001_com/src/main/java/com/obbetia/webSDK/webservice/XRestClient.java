/*
 * Calls server actions routed as namespace/controller/action. Settings for the whole process
 * (channel, tvinfo, sdk version, session) live in static fields that every instance shares.
 * xcallFunc builds an ordered CallParam list, can add a timestamp, the appid and an MD5 signature
 * from getSignature, and passes the list to an XRestCommunicator. With no listener, the call runs
 * on the caller's thread and the result is decoded by toDecrypt when it is signed. After
 * setAsyncCallbackListener, each call runs as a CallTask on a ThreadPool worker, xcallFunc returns
 * without waiting, and the result reaches onCallbackInThread. finish destroys the pool.
 */
package com.obbetia.webSDK.webservice;

import com.obbetia.webSDK.thread.ITask;
import com.obbetia.webSDK.thread.ThreadPool;
import com.obbetia.webSDK.webservice.base.authorization.Verify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 服务客户端
 * 
 */
public class XRestClient {
    /**
     * Created by the constructor, with the address as entry point. Every call, sync or async, goes
     * through this communicator.
     */
    protected XRestCommunicator communicator = null;
    /**
     * Static: set once and shared by every XRestClient in the process.
     */
    protected static String gamecenter_channel="";
    protected static String channel="";
    protected static String session = "";
    protected static String tvinfo = "";
    protected static String sdkver = "";

    /**
     * namespace and controller form the first two segments of the _r route.
     */
    String namespace = "";
    String controller = "";

    protected IAsyncCallbackListener asyncCallBackListener = null;
    protected ThreadPool threadPoolManager = null;

    /**
     * Used only for signed calls: appid is added as a parameter, and authKey both starts the
     * signature input and is the key toDecrypt decodes with.
     */
    protected String appID = "";
    protected String authKey = "";

    /**
     * 获取应用ID
     * @return
     */
    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * 获取秘钥
     * @return
     */
    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    /**
     * 获取调用随参数
     * @return
     */
    public List<CallParam> getCallParams(String actionName,Map<String,String> params)
    {
    	// Without a session, no parameters are built and null is returned, so callers must check
    	// for null. Otherwise the list holds the optional _c, _t and _v, then _s, then the map's
    	// entries, with no _r and no signature.
    	if (this.getSession() == null || this.getSession().equals("")) {
            System.out.println("NoSession :: no session no communication, that's the rule");
            return null;
        }
    	List<CallParam> standbyParams = new ArrayList<>();
    	
    	
    	if (this.getChannel() != null && !this.getChannel().equals("")) {
            standbyParams.add(new CallParam("_c", XRestClient.this.getGamecenter_channel()));
        }
        if (this.getTvinfo() != null && !this.getTvinfo().equals("")) {
            standbyParams.add(new CallParam("_t",XRestClient.this. getTvinfo()));
        }
        if (this.getSdkver() != null && !this.getSdkver().equals("")) {
            standbyParams.add(new CallParam("_v", XRestClient.this.getSdkver()));
        }
        standbyParams.add(new CallParam("_s", this.getSession()));

        // Parameters follow the map's iteration order. getSignature sorts names itself, so the
        // signature does not depend on this order.
        Set<String> keySet = params.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext())
        {
            String key = it.next();
            String value = params.get(key);
            value = (value == null) ? "" : value;
            standbyParams.add(new CallParam(key, value));
        }
    	
    	return standbyParams;
    }
    
    /**
     * 调用方法
     * @param params
     * @return
     */
    public RestCallResult xcallFunc(String actionName, Map<String,String> params){
    	return xcallFunc(actionName, params, false);
    }
    
    public RestCallResult xcallFunc(String actionName, Map<String,String> params,boolean isEncrypt)
    {
        // Returns 800 without contacting the server when no session is set, here or on RestClient.
        if (this.getSession() == null || this.getSession().equals("")) {
            System.out.println("NoSession :: no session no communication, that's the rule");
            return new RestCallResult(800, "no session no communication, that's the rule");
        }
        // Order: _r, then _c, _t and _v when they are non-empty, then _s, the caller's entries,
        // and finally the signing fields. Example: action "login" with namespace "n" and
        // controller "c" gives _r=n/c/login.
        List<CallParam> standbyParams = new ArrayList<>();
        // the server routes by _r, as for RestClient
        standbyParams.add(new CallParam("_r", namespace + "/" + controller + "/" + actionName));
        if (this.getChannel() != null && !this.getChannel().equals("")) {
            standbyParams.add(new CallParam("_c", this.getChannel()));
        }
        if (this.getTvinfo() != null && !this.getTvinfo().equals("")) {
            standbyParams.add(new CallParam("_t", this.getTvinfo()));
        }
        if (this.getSdkver() != null && !this.getSdkver().equals("")) {
            standbyParams.add(new CallParam("_v", this.getSdkver()));
        }
        standbyParams.add(new CallParam("_s", this.getSession()));

        Set<String> keySet = params.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext())
        {
            String key = it.next();
            String value = params.get(key);
            // Null map values are sent as empty strings, and getSignature leaves empty values out
            // of the signature.
            value = (value == null) ? "" : value;
            standbyParams.add(new CallParam(key, value));
        }
        
        //生成签名Sig
        if(isEncrypt){
	        // Seconds since the epoch, by integer division: 123456789 ms becomes 123456.
	        long timestamp=System.currentTimeMillis()/1000;
	        standbyParams.add(new CallParam("timestamp",timestamp));
	        standbyParams.add(new CallParam("appid",this.appID));
	        // Signed after timestamp and appid are added, so both take part. sig is added last,
	        // and getSignature skips a sig name anyway.
	        String Sig = getSignature(this.authKey, standbyParams);
	        standbyParams.add(new CallParam("sig",Sig));
	    }
        // In async mode this is RestCallResult.NULL, and the real reply is decoded later in
        // CallTask.
        RestCallResult result = xcallFunc(actionName, standbyParams);
        //解密
        return isEncrypt?toDecrypt(result):result;
    }

    /**
     * 解密
     * @param result
     * @return
     */
    public RestCallResult toDecrypt(RestCallResult result){
        RestCallResult back;
        // An empty payload is not decoded. A result with NULL's error code becomes the shared
        // NULL; any other result, such as a communicator error, is returned as it is.
        if(result.getObject() == null || result.getObject().toString().equals(""))  
        {
            back = result.getErrorCode() == RestCallResult.NULL.getErrorCode() ? RestCallResult.NULL : result;
        } else {
            // Only the string form of the object is decoded, and the new result does not keep the
            // original error code.
            String decrypt_str = Verify.strCode(result.getObject().toString(),false,this.authKey);  //解码
            back = new RestCallResult(decrypt_str);
        }

        return back;
    }

    /**
     * 设置异步接口调用，必须设置后才会触发异步线程返回
     * @param callBack
     */
    public void setAsyncCallbackListener(IAsyncCallbackListener callBack){
        asyncCallBackListener = callBack;
        // A new pool is created on every call. From now on every xcallFunc runs asynchronously.
        threadPoolManager = new ThreadPool();
    }

    /**
     * address becomes the communicator's entry point. Requests use POST until setHttpMethod
     * changes that.
     */
    public XRestClient(String address,String namespace,String controller) {
        this.namespace = namespace;
        this.controller = controller;
        this.communicator = new XRestCommunicator(address);
    }

    /**
     * 调用方法
     * @param standbyParams
     * @return
     */
    private RestCallResult xcallFunc(String actionName,List<CallParam> standbyParams){
        RestCallResult result = null;
        // A null listener means synchronous: the caller's thread blocks on the HTTP request, and
        // any exception becomes error 700.
        if (asyncCallBackListener == null) {

            try {
                result = communicator.syncCallFunc(actionName,standbyParams);
            } catch (Exception e) {
                result = new RestCallResult(700,e.getMessage());
            }

        }
        else{
            asyncxcallFunc(actionName, standbyParams);
            // The caller gets NULL at once; the real result arrives later through the listener.
            result = RestCallResult.NULL;
        }

        return result;

    }

    /**
     * 调用异步接口
     * @param standbyParams
     */
    private void asyncxcallFunc(String actionName,List<CallParam> standbyParams){
        // Each call takes a worker from the pool and attaches the task to it before starting it.
        ThreadPool.WorkThread executor = threadPoolManager.getExecutor();
        executor.setTask(new CallTask(this, actionName,standbyParams));
        executor.startTask();

    }

    /**
     * 异步任务类
     */
    public class CallTask implements ITask{
        /**
         * The client whose listener and toDecrypt are used; xcallFunc passes the enclosing
         * instance here.
         */
        private XRestClient restClient = null;
        private String actionName = "";
        private List<CallParam> params = null;

        private CallTask(XRestClient restClient,String actionName,List<CallParam> params){
            this.restClient = restClient;
            this.actionName = actionName;
            this.params = params;
        }

        @Override
        public void execute() throws Exception {
            // Runs on the worker thread. syncCallFunc catches exceptions and turns them into
            // result codes, so normally only the listener call can throw out of execute.
            RestCallResult value = communicator.syncCallFunc(actionName,params);
            // The task gets no encrypt flag, so a parameter named sig marks the call as signed,
            // and the same decoding as in the sync path applies.
            if (isSigned(params)) {
                value = restClient.toDecrypt(value);
            }
            // The listener is read when the task runs, so the listener set at that moment is the
            // one called.
            restClient.asyncCallBackListener.onCallbackInThread(new CallResult(actionName, value));
        }

        private boolean isSigned(List<CallParam> params) {
            for (CallParam p : params) {
                if ("sig".equals(p.name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 销毁资源
     */
    public void finish(){
        // Does nothing if no listener was ever set, because only setAsyncCallbackListener creates
        // the pool.
        if (threadPoolManager != null) {
            threadPoolManager.destroy();
        }
    }

    /**
     * One request parameter. The value's toString() is what gets sent and signed. As a non-static
     * inner class, it needs an XRestClient instance to be created.
     */
    public class CallParam{

        public CallParam(String name,Object value){
            this.name = name;
            this.value = value;
        }

        public String name = "";
        public Object value = null;
    }

    /**
     * 异步调用回调接口
     *
     */
    public interface IAsyncCallbackListener{
        /**
         * 回调处理代码必须放回主线程中处理
         * @param result
         */
        public void onCallbackMainThread(CallResult result);

        /**
         * 在工作线程中回调
         * @param result
         */
        public void onCallbackInThread(CallResult result);
    }

    /**
     * 回调函数结果包装类
     */
    public class CallResult{
        public String actionName = "";
        public RestCallResult value = null;

        /**
         * 构造函数
         * @param value
         */
        public CallResult(String actionName,RestCallResult value){
            this.actionName = actionName;
            this.value = value;
        }

        /**
         * 返回错误码
         * @return
         */
        public int getErrorCode(){
            // A missing result reports 700, the same code used for calls that failed with an
            // exception.
            return value == null ? 700 : value.getErrorCode();
        }
        /**
         * 返回错误提示
         * @return
         */
        public String getErrorMessage(){
            return value == null ? "" : value.getErrorMessage();
        }
    }

    /**
     * 获取静态gamecenter渠道
     */
    public static String getGamecenter_channel() {
        return gamecenter_channel;
    }

    public static void setGamecenter_channel(String gamecenter_channel) {
        XRestClient.gamecenter_channel = gamecenter_channel;
    }


    /**
     * 设置session
     * @param session
     */
    static public void setSession(String session) {
        XRestClient.session = session;
    }

    /**
     * 获取session
     * @return
     */
    static public String getSession() {
        // the user's session is set once, on RestClient, at login
        return session == null || session.equals("") ? RestClient.getSession() : session;
    }

    /**
     * 获取enter渠道
     * @return
     */
    static public String getChannel() {
        return channel;
    }
    /**
     * 设置enter渠道
     */
    static public void setChannel(String channel) {
        XRestClient.channel = channel;
    }

    /**
     * 获取app信息
     * @return
     */
    static public String getTvinfo() {
        return tvinfo;
    }
    /**
     * 设置app信息
     */
    static public void setTvinfo(String tvinfo) {
        XRestClient.tvinfo = tvinfo;
    }

    /**
     * 获取版本信息
     * @return
     */
    static public String getSdkver() {
        return sdkver;
    }
    /**
     * 设置版本信息
     */
    static public void setSdkver(String sdkver) {
        XRestClient.sdkver = sdkver;
    }

    /**
     * Only POST and GET, in any letter case, are accepted; any other value is ignored and the
     * current method stays.
     */
    public void setHttpMethod(String method){
        this.communicator.setRequestMethod(method);
    }


    /**
     * Returns md5Hex of: authkey, then each non-empty name and value in sorted name order except
     * sig, then the timestamp once more. Example with authkey K and params _s=S, timestamp=100,
     * appid=A: the names sort as _s, appid, timestamp ('_' sorts before lowercase letters), giving
     * md5Hex("K_sSappidAtimestamp100100"). Without a timestamp parameter, it returns null.
     */
    public  static String getSignature(String authkey,List<CallParam> params) {
    	String signature="";
        TreeMap map = new TreeMap();
        String timestamp = "";
        for(int i=0;i<params.size();i++){
        	// With duplicate names, the last value wins. Values are converted with toString, so
        	// the long timestamp is signed as its decimal text.
        	map.put(params.get(i).name, params.get(i).value.toString());
        	timestamp=params.get(i).name.equals("timestamp")?params.get(i).value.toString():timestamp;
        }
        if(!timestamp.equals("")){
	        String keys = "";
	        // Once a timestamp has been found, the map holds at least that entry, so keys always
	        // starts with authkey here.
	        if(map.size()>0){
	            Iterator i = map.keySet().iterator();
	            keys=authkey;
	            while(i.hasNext()){
	                Object o = i.next();
	                //按键名排序拼接非空参数，sig本身不参与签名
	                if(!map.get(o).equals("")  && !o.equals("sig") ){
	            	   keys += o.toString() + map.get(o);
	                }
	            }
	        }
	        keys += timestamp;
	        signature=DigestUtils.md5Hex(keys);
	    }else{
	    	signature=null;
	    }
        
        return signature;
    }
    
}
