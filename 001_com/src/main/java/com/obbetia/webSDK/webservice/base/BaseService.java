/*
 * Passes the entry point, namespace and controller on to RestClient; services such as OldSearch
 * extend it.
 */
package com.obbetia.webSDK.webservice.base;

import com.obbetia.webSDK.webservice.RestClient;

/**
 * 功能：服务基类，调用 entryPoint/index.php?_r=namespace/controller/action
 */
public class BaseService extends RestClient {

	public BaseService(String entryPoint, String namespace, String controller) {
		super(entryPoint, namespace, controller);
	}
}
