/*
 * Holds one attribute's field name, display name, category and a comma-separated enum string, and
 * turns that string into KeyMap pairs on demand; clone is the shallow Object.clone copy.
 */
package com.obbetia.webSDK.webservice.mediaFactory.model;

import com.obbetia.webSDK.webservice.base.KeyMap;

import java.util.ArrayList;

/**
 * 属性表.
 * 
 */
public class AttributeEnums implements Cloneable {

	/**
	 * 枚举类型
	 * 
	 */
	public enum EnumsType{
		filter, // 筛选字段
		filter_recommend, // 筛选推荐字段
		sort, // 排序字段
		relation; // 强关联字段 需要关联查询
	}
	
	
	public enum IDType{
		category,
		source;
	}
	
	
	/**
	 * 枚举的字段，对应MediaFactory中的普通inforrmation字段名称
	 */
	public String attribute;
	
	/**
	 * 枚举的字段名称，客户端展示用
	 */
	public String attribute_name;
	
	/**
	 * 中间分类
	 */
	public String category_id;
	
	/**
	 * 枚举性字段，对应的枚举值
	 * 
	 */
	public String enums;
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/*
	 * 如果这个值 是枚举值则转为 keymap数组
	 */
	public ArrayList<KeyMap> getEnums() {
		if(enums != null && enums.length() > 0)
		{
			// Each comma-separated item becomes one KeyMap, in order.
			String[] strs = enums.split(",");
			ArrayList<KeyMap> list = new ArrayList<KeyMap>();
			for (String value : strs) {
				// The -1 limit keeps a trailing empty part, so "a:" gives key "a" with value "".
				// "1:Action,2" yields {1,Action} and {2,2}; in "a:b:c" only "a" and "b" are used.
				String[] enumsType = value.split(":", -1);
				if(enumsType != null && enumsType.length > 0)
				{
					KeyMap m = new KeyMap();
					if(enumsType.length > 1)
					{
						m.key = enumsType[0];
						m.value = enumsType[1];
					}else
						m.key = m.value = enumsType[0];
					
					list.add(m);
				}
			}
			
			return list;
		}
		// A null or empty enums string gives null rather than an empty list.
		return null;
	}
	
}
