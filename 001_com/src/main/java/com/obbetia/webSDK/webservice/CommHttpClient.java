package com.obbetia.webSDK.webservice;

import java.net.URI;

import com.obbetia.config.HostConfig;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CommHttpClient extends SHttpClient { // NO_UCD (use default)

	/**
	* 功能：封装发送 GET 请求方法
	* @param entryPoint 接口地址
	* @param url        查询参数
	* @return 接口调用结果
	* @throws Exception 
	*/
	@Override
	public String sendGetRequest(String entryPoint, String url) throws Exception
	{
		// The query text is split into name/value pairs by URLEncodedUtils and re-added by
		// URIBuilder, so "a=1&b=2" ends up as ?a=1&b=2 on the base URL; setParameters replaces any
		// query already there.
		URI uri = new URIBuilder(HostConfig.url("http://" + entryPoint)).setParameters(URLEncodedUtils.parse(url, Consts.UTF_8)).build();
		HttpClient client = new DefaultHttpClient();
		this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT); //超时设置
		HttpGet get = new HttpGet(uri);

		System.out.println(" ************** GET ******************");
		//查询参数含有会话信息，不写入日志
		System.out.println("URL :: "+entryPoint);
		try
		{
			HttpResponse response = client.execute(get);
			this.getResponse(response, response.getEntity()); //获取响应结果
		}
		catch(Exception e)
		{
			// The exception is rethrown unchanged, and the finally block still closes the client
			// on both success and failure.
			throw e;
		}
		finally
		{
			this.close(client); //关闭请求并关闭连接池
		}
		// The result is read from an instance field, so each call should use its own
		// CommHttpClient; CommRestCommunicator creates one per call.
		return this.responseContent; //返回接口调用结果
	}
	
	/**
	* 功能：封装发送 POST 请求方法
	* @param entryPoint 接口地址
	* @param list        接口参数列表
	* @return 接口调用结果
	* @throws Exception 
	*/
	@Override
	public String sendPostRequest(String entryPoint, List<RestClient.CallParam> list) throws Exception
	{
		// Ensures a trailing slash, so for example "host/api/login" becomes "host/api/login/".
		final String url = entryPoint + (entryPoint.endsWith("/") ? "" : "/");
		List nvps = new ArrayList();
		String sParam = "";
		if(list != null && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				// Null names or values become empty strings, and any other value is sent via
				// toString().
				nvps.add(new BasicNameValuePair(list.get(i).name == null ? "" : list.get(i).name, list.get(i).value == null ? "" : list.get(i).value.toString()));
				//参数值含有会话信息，日志中只记录参数名
				sParam += (list.get(i).name == null ? "" : list.get(i).name)+"=*";
			}
		}
		URI uri = new URIBuilder(HostConfig.url("http://" + url)).build();
		HttpClient client = new DefaultHttpClient();
		this.setTimeout(client, CONNECTION_TIMEOUT, SO_TIMEOUT);
		HttpPost post = new HttpPost(uri);

		System.out.println(" ************** POST ******************");
		System.out.println("URL :: "+uri.toString());
		// Only parameter names are logged, in the form "a=*b=*", with no separator between the
		// pairs.
		System.out.println("Param :: "+sParam);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		try
		{
			HttpResponse response = client.execute(post);
			this.getResponse(response, response.getEntity()); //获取响应结果
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			this.close(client); //关闭请求并关闭连接池
		}
		return this.responseContent; //返回接口调用结果
	}
}
