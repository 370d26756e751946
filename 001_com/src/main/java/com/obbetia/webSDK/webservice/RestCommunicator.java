/*
 * Sends a parameter list to one fixed entry point through SHttpClient and wraps the reply or
 * failure in a RestCallResult. The HTTP method defaults to POST and can be switched only to GET.
 * POST sends the list as a form to the entry point itself, while GET encodes it into a query on
 * index.php under that entry point. Exceptions are never thrown to the caller: HTTP errors keep
 * their status, timeouts become 600 and anything else becomes 700.
 */
package com.obbetia.webSDK.webservice;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

public class RestCommunicator { // NO_UCD (use default)

	/**
	 * 功能：服务端入口点
	 */
	protected String entryPoint;

	/**
	 * 功能：发送请求的 HTTP 方式
	 */
	protected String requestMethod;

	/**
	 * 功能：默认构造函数
	 * 
	 * @param entryPoint
	 *            入口点
	 */
	public RestCommunicator(String entryPoint) {
		this.entryPoint = entryPoint;
		this.requestMethod = (HttpMethod.POST).toString();
	}

	/**
	 * 功能：设置发送请求的 HTTP 方式，默认 POST，不支持的方式将被忽略
	 * 
	 * @param askRequestMethod
	 *            HTTP 方式
	 */
	public void setRequestMethod(String askRequestMethod) {
		// The check is case-insensitive: "get" is stored as "GET", while an unsupported value such
		// as "PUT" leaves the current method in place; a null argument throws
		// NullPointerException.
		String method = askRequestMethod.toUpperCase();
		if (method.equals((HttpMethod.POST).toString()) || method.equals((HttpMethod.GET).toString()))
			this.requestMethod = method;
	}

	/**
	 * 功能：调用服务端接口方法（同步、返回指定格式服务端运算结果）
	 * 
	 * @param actionName
	 *            接口名
	 * @param params
	 *            接口名的入参名列表
	 * @return 服务端运算结果
	 */
	public RestCallResult syncCallFunc(String actionName, List<RestClient.CallParam> params) {
		RestCallResult result = null;

		SHttpClient httpClient = new SHttpClient();
		try {
			switch (HttpMethod.valueOf(requestMethod.toUpperCase())) {
			// The action name is not part of the address here; the route travels inside params.
			case POST: {
				// POST
				String serverResult = httpClient.sendPostRequest(entryPoint, params);
				result = new RestCallResult(serverResult);
				break;
			}
			// For example, "host/api" becomes "host/api/index.php?", and "host/api/" gets
			// "index.php?" without a second slash.
			case GET: {
				// GET
				String actionPath = entryPoint + (entryPoint.endsWith("/") ? "index.php?" : "/index.php?");
				// GET 参数
				String getParam = "";
				String sParam = "";
				for (int i = 0; i < params.size(); i++) {
					if (params.get(i) != null) {
						sParam = params.get(i).value == null ? "" : params.get(i).value.toString();
						// Values are URL-encoded as UTF-8 and each pair ends with "&", so "_r"
						// with value "a/b" gives "_r=a%2Fb&".
						getParam += params.get(i).name + "=" + URLEncoder.encode(sParam, "UTF-8") + "&";
					}
				}
				String serverResult = httpClient.sendGetRequest(actionPath, getParam);
				result = new RestCallResult(serverResult);
			}
				break;
			default: {
				result = new RestCallResult(405, "Method Not Allowed : " + requestMethod
						+ "' is not supported.");
			}
			}
		} catch (HttpException e) {
			System.out.println("HttpException :: " + e.statusCode + " -- " + e.reasonPhrase);
			// A 404 prints only the status and reason.
			if (e.statusCode != 404)
				System.out.println(e.message);
			result = new RestCallResult(e.statusCode, e.reasonPhrase);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = new RestCallResult(RestCallResult.SocketTimeOutErrorCode, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			result = new RestCallResult(RestCallResult.OtherErrorCode, e.getMessage());
		}
		return result;
	}

	/**
	 * 功能：枚举
	 */
	enum HttpMethod {
		POST, GET
	}

}
