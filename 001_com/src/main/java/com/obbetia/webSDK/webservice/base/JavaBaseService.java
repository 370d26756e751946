/*
 * REST client that refuses to call without a session. Otherwise it builds the function URL, adds
 * the session and the caller's parameters, optionally signs the request and sends it through the
 * inherited call path. The constructor installs a CommRestCommunicator for the entry point after
 * the superclass is built. Replies to signed calls pass through toDecrypt; unsigned ones are
 * returned as they are.
 */
package com.obbetia.webSDK.webservice.base;

import com.obbetia.webSDK.webservice.CommRestCommunicator;
import com.obbetia.webSDK.webservice.RestCallResult;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.authorization.Verify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JavaBaseService extends RestClient
{
	public JavaBaseService(String entryPoint, String namespace, String controller)
	{
		super(entryPoint, namespace, controller);
		communicator = new CommRestCommunicator(entryPoint);
	}
	
	@Override
	public RestCallResult callFunc( String function, Map<String, String> params )
	{
		// The two-argument form never signs.
		return callFunc(function,params,false);
	}
	/**
	 * call rest service function
	 */
	@Override
	public RestCallResult callFunc( String function, Map<String, String> params,boolean signatureenabled )
	{
		RestCallResult ret;
		// A null or empty session short-circuits with a local result carrying code 800, and no
		// request is sent.
		if ( RestClient.getSession() == null || RestClient.getSession().equals( "" ) )
		{
			System.out.println( "NoSession :: no session no communication, that's the rule" );
			ret = new RestCallResult( 800, "no session no communication, that's the rule" );
		}
		else
		{
			ret = rawCallFunc( function, params ,signatureenabled );
		}
		return ret;
	}
	protected RestCallResult rawCallFunc( String function, Map<String, String> params,boolean signatureenabled )
	{
		List<CallParam> paramList = new ArrayList<CallParam>();
		String funcUrl;
		//namespace为""代表跳过namespace
		//  =""            {controller}/{method}
		//  !=""           {namespace}/{controller}/{method}
		funcUrl = namespace.equals("") ? controller + "/" + function : namespace + "/" + controller + "/" + function;
		// The session goes first, under _s, ahead of the caller's parameters.
		paramList.add( new CallParam( "_s", RestClient.getSession() ) );
		String key;
		for ( Iterator<String> it = params.keySet().iterator(); it.hasNext(); )
		{
			key = it.next();
			String value = params.get( key );
			// Null values are sent as empty strings.
			if (value==null)
			{
				value = "";
			}
			paramList.add( new CallParam( key, value ) );
		}
		
		
		if(signatureenabled)
		{
			
			// Seconds since the epoch. timestamp and appid are added before signing, so the
			// signature covers them together with _s and every caller parameter; sig is appended
			// last, so it is not part of its own input.
			long t =   System.currentTimeMillis()/1000;
			paramList.add(new CallParam( "timestamp", t));	
			paramList.add(new CallParam( "appid", appID));	
			String sig = Verify.getSignature(authKey,paramList);	
			
			paramList.add(new CallParam( "sig", sig));					
		}
		RestCallResult ret = callFunc( funcUrl, paramList );
		if(signatureenabled)
		{
			return toDecrypt(ret);
		}
		else
		{
			return ret;
		}
		
	}
}
