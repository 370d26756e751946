/*
 * Holds one attribute's enumeration data as received from the service. getEnums splits the
 * comma-separated enums string into key/value pairs, and returns null when that string is null or
 * empty.
 */
package com.obbetia.webSDK.webservice.resource;

import com.obbetia.webSDK.webservice.base.KeyMap;

import java.util.ArrayList;

public class AttributeEnums implements Cloneable{
	public enum EnumsType{
		filter,sort,relation
	}
	
	public enum IDType{
		category,source;
	}
	
	public String category_id;
	public String enums;
	public String attribute;
	public String attribute_name;
	
	public ArrayList<KeyMap> getEnums(){
		ArrayList<KeyMap> result = null;
		if(enums != null && enums.length() > 0){
			String[] enmuStrs = enums.split(",");
			result = new ArrayList<KeyMap>();
			for (String item : enmuStrs) {
				// The -1 limit keeps a trailing empty part, so "hd:" gives key "hd" and value "".
				// An item with no colon, such as "hd", is used as both key and value.
				String[] keys = item.split(":",-1);
				if(keys != null && keys.length > 0){
					KeyMap map = new KeyMap();
					if(keys.length > 1){
						map.key = keys[0];
						map.value = keys[1];
					}else {
						map.key = keys[0];
						map.value = keys[0];
					}
					result.add(map);
				}
			}
		}
		return result;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
