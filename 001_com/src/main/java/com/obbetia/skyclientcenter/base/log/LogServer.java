/*
 * Asks a log server over HTTP POST for a service address and returns the response body as text;
 * LogPackImpl splits that text on ":" into a host and a port. getInstance hands out a single
 * lazily created LogServer. sendRequest builds form fields from a LogServerParams, posts them
 * UTF-8 encoded, and returns the body only on status 200. Any other status and any exception both
 * yield null. The client's connection manager is shut down after every call.
 */
package com.obbetia.skyclientcenter.base.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.obbetia.config.HostConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LogServer {
	private static LogServer instance = null;
	
	private LogServer() {
		
	}
	
	public static LogServer getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new LogServer();
		}
		
		return instance;
	}
	
	public String sendRequest(LogServerParams params) {
		String serverIP = null;
		
		// The endpoint is passed through HostConfig.url before use.
		HttpPost httpPost = new HttpPost(HostConfig.url("http://logserver.example:50026"));
		
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("cmd", String.valueOf(params.getCmd())));
		paramsList.add(new BasicNameValuePair("token", params.getToken()));
		paramsList.add(new BasicNameValuePair("svctype", params.getSvcType()));
		// Each request takes a fresh number from the counter shared by all LogServerParams
		// instances.
		paramsList.add(new BasicNameValuePair("seqno", String.valueOf(params.nextSeqNo())));
		paramsList.add(new BasicNameValuePair("deviceid", params.getDeviceId()));
		paramsList.add(new BasicNameValuePair("ver", params.getVersion()));
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				serverIP = EntityUtils.toString(httpEntity);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			// Placed in finally so the client is released whether the request succeeded, failed or
			// threw.
			httpClient.getConnectionManager().shutdown();
		}
		
		return serverIP;
	}
}
