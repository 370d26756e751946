/*
 * Wraps a payload of type T with a random UUID id, assigned in the constructor; toString
 * serializes the whole wrapper to JSON.
 */
package com.obbetia.deservice.api.data;

import com.alibaba.fastjson.JSON;

import java.util.UUID;

public class AppParams<T> {
	public String id;
	public T params;
	
	public AppParams(){
		this.id = UUID.randomUUID().toString();
	}
	
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
	
	public static class StartApp{
		public String pkgname;
		public String mainActivity;
	}
}
