/*
 * Carries one server reply: either the raw reply text with code 200 and an empty message, or an
 * error code and message with no text. Each to* converter returns a fixed default (empty string,
 * 0, false or null) when the text is null or empty, and otherwise parses it through SkyJSONUtil.
 * toDate, toList, toResultList and toObject parse the output of toString rather than the raw text.
 */
package com.obbetia.webSDK.webservice;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class RestCallResult { // NO_UCD (use default)
	/**
	 * These local codes sit beside real HTTP statuses, which the communicators also store in
	 * errorCode when they catch an HttpException.
	 */
	public static final int NoSessionErrorCode = 800;//没有Session错误
	public static final int OtherErrorCode = 700;//其他类型错误
	public static final int SocketTimeOutErrorCode = 600;//Socket通讯超时错误
	
	/**
	* 功能：常量。空运算结果
	*/
	static RestCallResult NULL = new RestCallResult() {};
	/**
	 * The code starts at 200, so both results built from reply text and the NULL constant count as
	 * success; RestClient returns NULL for async calls and compares against its code in toDecrypt.
	 */
	private int errorCode = 200;//错误代码(200:正常，其它:错误)
	private String errorMessage = "";//错误信息
	private Object nodeObject;//运算结果(JSON字符串)
	
	/**
	* 功能：默认构造函数（创建空运算结果）
	*/
	protected RestCallResult() {
	}
	
	/**
	* 功能：构造函数（创建运算结果）
	* @param errCode   错误代码
	* @param errMsg    错误信息
	*/	
	public RestCallResult(int errCode, String errMsg){
		errorCode = errCode;
		errorMessage = errMsg;
	}

	/**
	* 功能：构造函数（创建运算结果）
	* @param nObject   运算结果(JSON字符串)
	*/	
	public RestCallResult(Object nObject){
		nodeObject = nObject;
	}
	
	/**
	* 功能：获取错误代码
	*/	
	public int getErrorCode(){
		return this.errorCode;
	}
	
	/**
	* 功能：获取错误信息
	*/	
	public String getErrorMessage(){
		return this.errorMessage;
	}
	
	/**
	* 功能：获取运算结果(JSON字符串)
	*/	
	public Object getObject(){
		return nodeObject;
	}
	
	/**
	* 功能：将运算结果解析为字符串
	*/	
	public String toString() {
		String result = "";
		
		if(nodeObject != null && !nodeObject.toString().equals("")){
			try
			{
				// Any parse failure is printed and leaves an empty string, which toDate then
				// treats as having no value.
				result = SkyJSONUtil.getInstance().parseObject(nodeObject.toString(), String.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public int toInt() {
		int result = 0;
		if(nodeObject != null && !nodeObject.toString().equals("")) {
			// Unlike toString, this method lets parse errors propagate to the caller.
			result = SkyJSONUtil.getInstance().parseObject(nodeObject.toString(), int.class);
		}
		return result;
	}
	
	public float toFloat() {
		float result = 0;
		if(nodeObject != null && !nodeObject.toString().equals("")) {
			result = SkyJSONUtil.getInstance().parseObject(nodeObject.toString(), float.class);
		}
		return result;
	}
	
	public boolean toBoolean() {
		boolean result = false;
		if(nodeObject != null && !nodeObject.toString().equals("")) {
			String tempResult = nodeObject.toString();			
			//int
			Pattern pIntLen = Pattern.compile("[0-9]*");
			// Digit-only text is read as a number, so "0" gives false and "3" gives true; a digit
			// string beyond int range throws NumberFormatException. Text such as "-1" or "true"
			// goes to the JSON parser instead.
			if(pIntLen.matcher(tempResult).matches()){
				result = Integer.parseInt(tempResult) > 0;
			}
			else{
				result = SkyJSONUtil.getInstance().parseObject(tempResult, boolean.class);
			}
		}
		return result;
	}
	
	public Date toDate() {
		// Tries date with time first and then date only; a failed parse yields null, so the method
		// returns null when neither pattern fits.
		Date result = toDate("yyyy-MM-dd HH:mm:ss");
		if(result == null) {
			result = toDate("yyyy-MM-dd");
		}
		return result;
	}
	
	public Date toDate(String format) {
		Date result = null;
		String tempResult = this.toString();
		if(!tempResult.equals("")) {
			// A new SimpleDateFormat is built on each call, because that class keeps parse state
			// and must not be shared across threads.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			try {
				result = sdf.parse(tempResult);
			} catch(ParseException pe) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	* 功能：格式化为指定调用结果类型
	*/	
	public <T> List<T> toList(Class<T> t) throws Exception {
		List<T> result = null;
		if(nodeObject != null && !nodeObject.toString().equals("")) {
			String tResult = this.toString();
			result = SkyJSONUtil.getInstance().parseArray(tResult, t);
		}
		return result;
	}
	
	/**
	* 功能：格式化泛型为指定调用结果类型
	*/	
	public <T> ResultList<T> toResultList(Class<T> t) throws Exception {
		ResultList<T> result = null;
		if(nodeObject != null && !nodeObject.toString().equals("")) {
			String tResult = this.toString();
			// Passing t to TypeReference fills in the element type at runtime, which the erased T
			// cannot supply on its own.
			result = SkyJSONUtil.getInstance().parseObject(tResult, new TypeReference<ResultList<T>>(t){});
		}
		return result;
	}
	
	/**
	* 功能：格式化为指定调用结果类型
	*/	
	public <T> T toObject(Class<T> t) throws Exception {
		T result = null;
		if(nodeObject != null && !nodeObject.toString().equals("")) {
			String tObjectResult = this.toString();
			// Strips one outer pair of brackets so that a one-element array such as [{"a":1}]
			// parses as the object {"a":1}.
			if(tObjectResult.startsWith("[") && tObjectResult.endsWith("]"))
				tObjectResult = tObjectResult.substring(1, tObjectResult.length() - 1);
			result = SkyJSONUtil.getInstance().parseObject(tObjectResult, t);
		}
		return result;
	}
}
