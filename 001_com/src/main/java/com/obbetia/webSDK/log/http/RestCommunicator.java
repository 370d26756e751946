/*
 * Sends log data to a remote log service over HTTP and always returns a RestCallResult rather than
 * throwing. syncCallFunc appends the slot path to the base path chosen at construction and hands
 * the POST to a new SHttpClient, turning failures into status codes.
 */
package com.obbetia.webSDK.log.http;

import com.obbetia.webSDK.webservice.HttpException;
import com.obbetia.webSDK.webservice.RestCallResult;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * rest调用基类
 *
 */
public class RestCommunicator {
	protected String hostName = "log.vendor.example:40025/logaccesshttp/rest/logpack/";
	protected String requestMethod = HttpMethod.POST.toString();

	
	public RestCommunicator(){
	}
	
	public RestCommunicator(SubmitMethod method){
		// ERROR switches to the error-report base path; any other value keeps the log-pack path
		// the field already holds.
		if( !method.equals(SubmitMethod.ERROR) )
			hostName = "log.vendor.example:40025/logaccesshttp/rest/logpack/";
		else
			hostName = "log.vendor.example:40025/logaccesshttp/rest/errorinfo/";
	}

	enum HttpMethod{
		POST,
		GET,
	}
	
	enum SubmitMethod{
		ERROR,
		LOG,
	}
	
	/**
	 * 调用操作
	 *
	 */
	public RestCallResult syncCallFunc(String slotPath,
			List<RestClient.CallParam> callParams) {
		String responseString;
		RestCallResult result = null;
		SHttpClient restClient = new SHttpClient();
		try {
			// requestMethod is POST unless a subclass changes it; any other method falls to the
			// 405 branch.
			switch (HttpMethod.valueOf(requestMethod.toUpperCase())) {
			case POST:
				responseString = restClient.sendPostRequest(hostName
						+ slotPath, callParams);
				result = new RestCallResult(responseString);
				break;
				
			default:
				result = new RestCallResult(405,
						"Method Not Allowed : "
						+ requestMethod
						+ "' is not supported.");
						break;
			}
		} catch (HttpException e) {
			System.out
			.println("HttpException :: " + e.statusCode + " -- "
					+ e.reasonPhrase);
			if (e.statusCode != 404)
				System.out.println(e.message);

			result = new RestCallResult(e.statusCode, e.reasonPhrase);
		} catch (SocketTimeoutException e) { // 处理网络请求超时异常
			e.printStackTrace();
			// 600 and 700 lie outside the HTTP range and mark a timeout or any other failure,
			// while HttpException keeps the server's own status.
			result = new RestCallResult(600, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			result = new RestCallResult(700, e.getMessage());
		}
		return result;
	}

}
