/*
 * Base for request models that turn themselves into a JSON condition string. toCondition either
 * delegates to SkyJSONUtil.compile or serializes with fastjson through two filters. Both filters
 * are fed by a reflective scan of fields marked with ContidionField: the property filter keeps
 * only those fields, and the name filter renames them to the annotation's name or to the
 * lowercased field name. GetFieldsByName reads one declared field by reflection.
 */
package com.obbetia.webSDK.webservice.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.obbetia.webSDK.utils.SkyJSONUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class BaseModel 
{
	public BaseModel() {
		
	}
	
	/**
	 * Searches only the fields declared on the runtime class, not inherited ones, and returns the
	 * first whose name matches exactly, or null when none does.
	 */
	public Object GetFieldsByName(String name) throws IllegalArgumentException, IllegalAccessException{
        Field[] fields=this.getClass().getDeclaredFields();
        for(Field f : fields){
            if(f.getName().equals(name)){
                return f.get(this);
            }
        }
        return null;
    }
	
	public String toCondition()
	{
		return toCondition(false);
	}
	
	
	public String toCondition(Boolean enableCompiledFeature)
	{
		if(enableCompiledFeature)
		{
			return SkyJSONUtil.getInstance().compile(this);
		}
		else
		{
			// 只序列化带 ContidionField 注解的字段
			String js = JSON.toJSONString(this, new SerializeFilter[] { new PropertyFilter()
			{
				// The scan always returns a list, possibly empty; with no annotated field every
				// property is rejected and the output is {}.
				ArrayList<String[]> condition = ContidionField();

				public boolean apply(Object source, String name, Object value)
				{
					if (condition != null)
					{

						Iterator<String[]> it = condition.iterator();
						while (it.hasNext())
						{
							// Matching is on the Java field name, before the name filter renames
							// it.
							if (name.equals(it.next()[0]))
								return true;
						}
						return false;
					}

					return true;
				}
			}, new NameFilter()
			{
				// 将字段名替换为注解中指定的名称
				ArrayList<String[]> conditionF = ContidionField();

				public String process(Object source, String name, Object value)
				{
					// Properties of nested objects keep their own names; only this model's
					// properties are renamed.
					if (source != BaseModel.this)
						return name;
					Iterator<String[]> it = conditionF.iterator();
					while (it.hasNext())
					{
						String[] str = it.next();

						// Each property key of this model is renamed once, by exact field name.
						if (name.equals(str[0]))
							return str[1];
					}
					return name;
				}
			} });
			
			return js;
		}
	}
	
	private ArrayList<String[]> ContidionField() 
	{
		ArrayList<String[]> s = new ArrayList<String[]>();
		
		for(Field field : this.getClass().getDeclaredFields())
		{
			ContidionField annotation = field.getAnnotation(ContidionField.class);
			
			
			if(annotation != null) 
			{
				if( annotation.name().length()>0)
				{
					s.add(new String[] {field.getName(),annotation.name()});
				}
				else
				{
					// Without an explicit name, the key is the lowercased field name, so
					// productTypeId becomes producttypeid.
					s.add( new String[] {field.getName(),field.getName().toLowerCase()});
				}
			}
		}
		
		return s;
	}
}
