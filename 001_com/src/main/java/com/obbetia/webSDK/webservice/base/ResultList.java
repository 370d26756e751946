/*
 * Paged reply holder; getObjects returns the items, converting them when they are not already of
 * the class named by className.
 */
package com.obbetia.webSDK.webservice.base;

import com.obbetia.webSDK.utils.SkyJSONUtil;

import java.util.List;

public class ResultList<T> {
	
	public int total;
	
	public int pagesize;
	
	public int page;
	
	public int flag = 0;
	
	public String className;
	
	public List<T> result;
	
	public String background;
	
	@SuppressWarnings("unchecked")
	public List<T> getObjects() throws ClassNotFoundException
	{
		
		if (result != null && result.size() > 0)
		{
			// A null className skips conversion. Otherwise the list's text is reparsed as a JSON
			// array of that class and kept in result, so later calls return it directly; an empty
			// or null list gives null.
			if(result.get(0).getClass().getName().equals(className) || className == null)
			{
				return result;
			}
			else
			{
				result = (List<T>) SkyJSONUtil.getInstance().parseArray(result.toString(), Class.forName(className));
				return result;
			}
			
		} 
		else
		{
			return null;
		}
		
	}
	
}
