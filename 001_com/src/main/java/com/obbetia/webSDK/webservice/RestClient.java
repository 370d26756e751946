/*
 * Turns a named server action and a parameter map into a call. It refuses to send without a
 * session, adds the route "_r" and the session "_s", optionally signs the list, and hands it to
 * RestCommunicator. With no listener the call runs synchronously and returns its result. After
 * setAsyncCallbackListener, each call runs on a ThreadPool worker, returns RestCallResult.NULL at
 * once and reports later through onCallbackInThread. Signed replies have their text decoded with
 * authKey, either in callFunc or inside CallTask, and finish stops the pool's threads.
 */
package com.obbetia.webSDK.webservice;

import com.obbetia.webSDK.thread.ITask;
import com.obbetia.webSDK.thread.ThreadPool;
import com.obbetia.webSDK.webservice.base.authorization.Verify;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RestClient {
	
	/**
	 * 功能：访问令牌
	 */
	protected static String session = "";
	
	/**
	 * 功能：服务端模块命名空间
	 */
	protected String namespace = "";
	
	/**
	 * 功能：服务端控制器
	 */
	protected String controller = "";
	
	/**
	 * 功能：与服务器进行的通信
	 */
	protected RestCommunicator communicator = null;

	/**
	 * 功能：异步调用回调接口
	 */
	protected IAsyncCallbackListener asyncCallBackListener = null;
	
	/**
	 * 功能：线程池
	 */
	protected ThreadPool threadPoolManager = null;

	/** 功能：appID */
	protected String appID = "";
	/** 功能：接口密钥 */
	protected String authKey = "";
	/**
	 * 功能：初始化
	 * 
	 * @param entryPoint
	 *            接口入口地址
	 * @param namespace
	 *            模块名称
	 * @param controller
	 *            控制器名称
	 */
	public RestClient(String entryPoint, String namespace, String controller) {
		this.namespace = namespace;
		this.controller = controller;
		// The base RestCommunicator posts to the entry point itself, so the action is identified
		// only by the "_r" parameter.
		communicator = new RestCommunicator(entryPoint);
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	/**
	 * 功能：服务器端调用方法（同步方式）
	 * 
	 * @param logUrl
	 *            接口名
	 * @param params
	 *            接口输入参数
	 * @return RestCallResult 调用结果 errorCode = 200 － 正常 其他数字 － 错误
	 */
	public RestCallResult callFunc(String logUrl, Map<String, String> params) {
		return callFunc(logUrl, params, false);
	}
	
	/**
	 * 功能：服务器端调用方法（同步方式）
	 * 
	 * @param logUrl
	 *            接口名
	 * @param params
	 *            接口输入参数
	 * @param isNeedEncrypt 
	 *            不加密（false）加密（true）
	 * @return RestCallResult 调用结果 errorCode = 200 － 正常 其他数字 － 错误
	 */
	public RestCallResult callFunc(String logUrl, Map<String, String> params, boolean isNeedEncrypt) {
		RestCallResult result;
		// session is static, so one value is shared by every RestClient; while it is null or
		// empty, every call returns code 800 and nothing is sent.
		if (getSession() == null || getSession().equals("")) {
			System.out.println("NoSession :: no session no communication, that's the rule");
			result = new RestCallResult(RestCallResult.NoSessionErrorCode, "no session no communication, that's the rule");
		} else {
			List<CallParam> callParams = new ArrayList<CallParam>();
			callParams.add(new CallParam("_r", namespace + "/" + controller  + "/" + logUrl));			
			callParams.add(new CallParam("_s", getSession()));
			String sParam = "";
			// params must not be null, and a null value is sent as an empty string. The map's
			// iteration order decides the parameter order after "_r" and "_s".
			for (String key : params.keySet()) {
				sParam = params.get(key);
				if (sParam == null)
					sParam = "";
				callParams.add(new CallParam(key, sParam));
			}
			if (isNeedEncrypt) {
				// Unix time in seconds.
				long timestamp = System.currentTimeMillis() / 1000;
				callParams.add(new CallParam("timestamp", timestamp));
				callParams.add(new CallParam("appid", appID));
				// timestamp and appid are added to the list before the signature is computed from
				// it, and "sig" goes last; CallTask later looks for "sig" to decide whether to
				// decode.
				String sig = Verify.getSignature(authKey, callParams);
				callParams.add(new CallParam("sig", sig));
			}
			result = callFunc(logUrl, callParams);
			// In async mode the result here is RestCallResult.NULL, which toDecrypt returns
			// unchanged.
			if (isNeedEncrypt)
				result = toDecrypt(result);
		}
		return result;
	}
	
	/**
	 * 功能：解密
	 * 
	 * @param result
	 *            调用结果集
	 * @return RestCallResult 解密后调用结果集
	 */
	public RestCallResult toDecrypt(RestCallResult result) {
		RestCallResult nResult = null;
		if (result.getObject() == null || result.getObject().toString().equals("")) {
			// Empty replies pass through: the shared NULL is returned when the code is 200, and
			// otherwise the error result itself, so for example a code-800 result comes back
			// unchanged.
			nResult = result.getErrorCode() == RestCallResult.NULL.getErrorCode() ? RestCallResult.NULL : result;
		} else {
			String nResultStr = Verify.strCode(result.getObject().toString(), false, authKey);
			// The decoded text becomes a new result with code 200.
			nResult = new RestCallResult(nResultStr);
		}
		return nResult;
	}

	/**
	 * 功能：设置异步调用用户回调接口
	 * 
	 * @param listener
	 */
	public void setAsyncCallbackListener(IAsyncCallbackListener listener) {
		this.asyncCallBackListener = listener;
		// From this point every call on this client goes through the pool, which starts three
		// worker threads immediately.
		this.threadPoolManager = new ThreadPool();
	}

	/**
	 * 功能：服务器端调用方法，错误异常以 RestCallResult.ErrorCode 的方式进行回传
	 * 
	 * @param actionName
	 *            接口名
	 * @param params
	 *            接口输入参数
	 * @return RestCallResult 接口返回值（异步调用时为空运算结果）
	 */
	protected RestCallResult callFunc(String actionName, List<CallParam> params) {
		RestCallResult result;
		if (asyncCallBackListener == null) {
			try {
				result = communicator.syncCallFunc(actionName, params);
			} catch (Exception e) {
				// Any exception from the communicator becomes code 700.
				result = new RestCallResult(RestCallResult.OtherErrorCode, e.getMessage());
			}
		} else {
			asyncCallFunc(actionName, params);
			result = RestCallResult.NULL;
		}
		return result;
	}

	/**
	 * 功能：服务器端调用方法（异步方式，结果通过回调接口返回）
	 * 
	 * @param actionName
	 *            接口名
	 * @param params
	 *            接口输入参数
	 */
	private void asyncCallFunc(String actionName, List<CallParam> params) {
		// This call blocks while ten workers are busy, and it can return null after the pool is
		// destroyed (see ThreadPool.getExecutor).
		ThreadPool.WorkThread workThread = threadPoolManager.getExecutor();
		workThread.setTask(new CallTask(this, actionName, params));
		workThread.startTask();
	}

	public void finish() {
		// Does nothing if no listener was ever set, since the pool is created only in
		// setAsyncCallbackListener.
		if (threadPoolManager != null)
			threadPoolManager.destroy();
	}

	/**
	 * 功能：设置 Session 值
	 * 
	 * @param askSession
	 */
	public static void setSession(String askSession) {
		RestClient.session = askSession;
	}

	/**
	 * 功能：获取 Session 值
	 * 
	 * @return String session 值
	 */
	public static String getSession() {
		return RestClient.session;
	}

	/**
	 * 功能：设置接口调用的 HTTP 方法，默认 POST。 Rest 接口框架支持 GET、POST 两种方式调用服务端。
	 * 
	 * @param askHttpMethod 发送请求的 HTTP 方式
	 */
	public void setHttpMethod(String askHttpMethod) {
		communicator.setRequestMethod(askHttpMethod);
	}

	/**
	 * 功能：访问服务端参数
	 */
	public class CallParam {
		/**
		 * 功能：参数及值
		 */
		public String name = "";
		public Object value = null;

		/**
		 * 功能：构造函数（初始化参数及值）
		 */
		public CallParam(String n, Object v) {
			this.name = n;
			this.value = v;
		}
	}

	/**
	 * 功能：结果集
	 */
	public class CallResult {
		/**
		 * 功能：接口及运算结果
		 */
		public String actionName = "";
		public RestCallResult value = null;

		/**
		 * 功能：构造函数（初始化接口及运算结果）
		 */
		public CallResult(String n, RestCallResult v) {
			this.actionName = n;
			this.value = v;
		}

		/**
		 * @功能：获取异常码
		 */
		public int getErrorCode() {
			// A missing result reports code 700.
			return (value == null ? RestCallResult.OtherErrorCode : value.getErrorCode());
		}

		/**
		 * @功能：获取异常信息
		 */
		public String getErrorMessage() {
			return (value == null ? "" : value.getErrorMessage());
		}
	}

	/**
	 * 功能：异步调用回调接口
	 */
	public interface IAsyncCallbackListener {
		/**
		 * 功能：回调函数（在线程池中运行）
		 * 
		 * @param resu
		 */
		public void onCallbackInThread(CallResult resu);

		/**
		 * 功能：回调函数（在 UI 线程中运行）
		 * 
		 * @param resu
		 */
		public void onCallbackMainThread(CallResult resu);
	}

	/**
	 * 功能：内部类（用于线程处理）
	 */
	public class CallTask implements ITask {
		private RestClient restClient = null;
		private String actionName = "";
		private List<CallParam> params = null;

		private CallTask(RestClient client, String n, List<CallParam> ps) {
			this.restClient = client;
			this.actionName = n;
			this.params = ps;
		}

		@Override
		public void execute() throws Exception {
			// Uses the enclosing client's communicator. Any exception leaves execute and is
			// printed by the worker thread, so the listener is not called in that case.
			RestCallResult value = communicator.syncCallFunc(actionName, params);
			if (isSigned(params))
				value = restClient.toDecrypt(value);
			restClient.asyncCallBackListener.onCallbackInThread(new CallResult(actionName, value));
		}

		/**
		 * Decides on decoding from the presence of a "sig" parameter, which is the same marker
		 * callFunc adds when isNeedEncrypt is true.
		 */
		private boolean isSigned(List<CallParam> ps) {
			for (CallParam p : ps) {
				if ("sig".equals(p.name))
					return true;
			}
			return false;
		}
	}
}
