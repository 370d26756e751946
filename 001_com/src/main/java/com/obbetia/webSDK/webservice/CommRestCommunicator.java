/*
 * Works like RestCommunicator but appends the action name to the entry point path and sends
 * through CommHttpClient. Every failure is turned into a RestCallResult rather than thrown: HTTP
 * errors keep their status, timeouts get SocketTimeOutErrorCode and anything else gets
 * OtherErrorCode.
 */
package com.obbetia.webSDK.webservice;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

public class CommRestCommunicator extends RestCommunicator { // NO_UCD (use default)
	/**
	* 功能：构造函数
	* @param entryPoint 接口入口点地址
	*/ 
	public CommRestCommunicator(String entryPoint) {
		super(entryPoint);
	}	
			
	/**
	* 功能：调用服务端接口方法（同步、返回指定格式服务端运算结果）
	* @param actionName 接口名
	* @param params 接口名的入参名列表
	* @return 服务端运算结果
	*/ 
	@Override
	public RestCallResult syncCallFunc(String actionName , List<RestClient.CallParam> params) {
		RestCallResult result = null;
		
		CommHttpClient httpClient = new CommHttpClient();
		// Changes the shared entryPoint field itself; the endsWith check stops repeated calls from
		// adding more slashes.
		entryPoint += (entryPoint.endsWith("/") ? "" : "/");
		try{
			switch( HttpMethod.valueOf(requestMethod.toUpperCase()) ){
				case POST: {
					String serverResult = httpClient.sendPostRequest(entryPoint + actionName, params);
					result = new RestCallResult(serverResult);
				} break;
				case GET : {
					//GET 
					String actionPath = entryPoint + actionName;
					//GET 参数
					String getParam = "";
					String sParam = "";
					// params must not be null, because a null here is caught below as code 700.
					// Null entries are skipped; for example, name "q" with value "a b" adds
					// "q=a+b&".
					for(int i=0; i<params.size(); i++) {
						if(params.get(i) != null) {
							sParam = params.get(i).value == null ? "" : params.get(i).value.toString();
							getParam += params.get(i).name + "=" + URLEncoder.encode(sParam, "UTF-8") + "&";
						}
					}
					String serverResult = httpClient.sendGetRequest(actionPath, getParam);
					result = new RestCallResult(serverResult);
				} break;
				default:{
					result = new RestCallResult(405, "Method Not Allowed : " + requestMethod + "' is not supported.");
				} break;
			}
		}
		catch(HttpException e)
		{
			System.out.println("HttpException :: "+e.statusCode+" -- "+e.reasonPhrase);
			// A 404 prints only the status and reason, while any other status also prints the
			// exception's message.
			if( e.statusCode != 404) System.out.println(e.message);
			result = new RestCallResult(e.statusCode, e.reasonPhrase);
		}
		catch(SocketTimeoutException e)
		{
			e.printStackTrace();
			result = new RestCallResult(RestCallResult.SocketTimeOutErrorCode, e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = new RestCallResult(RestCallResult.OtherErrorCode, e.getMessage());
		}
		return result;
	}
}
