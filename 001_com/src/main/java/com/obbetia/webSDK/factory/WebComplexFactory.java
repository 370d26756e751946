/*
 * Keeps one factory per entry-point string in a static map and builds objects by reflection. Each
 * new object gets the entry point followed by "/Framework/tvos/" as its first constructor
 * argument, and any extra arguments come after it. The class-name variants resolve the class with
 * Class.forName and delegate to the Class variants.
 */
package com.obbetia.webSDK.factory;

import com.obbetia.webSDK.utils.EntryPointEnum;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class WebComplexFactory {
	private static String _urlpath = "/Framework/tvos/";
	private static HashMap<String, WebComplexFactory> _instances = new HashMap<String, WebComplexFactory>();
	private String _entrypoint = null;

	private WebComplexFactory(String entrypoint) {
		_entrypoint = entrypoint;
	}

	public static WebComplexFactory getInstance(String entrypoint) {
		// Equal entry-point strings share one instance, which the first call creates.
		if (!_instances.containsKey(entrypoint))
			_instances.put(entrypoint, new WebComplexFactory(entrypoint));
		return _instances.get(entrypoint);
	}

	public static WebComplexFactory getInstance(EntryPointEnum epe) {
		return getInstance(epe.entryPoint());
	}

	public Object getClassInstance(String class_name) {
		Object object = null;
		try {
			object = getClassInstance(Class.forName(class_name));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Needs a public constructor taking a single String; any failure is printed and null is
	 * returned.
	 */
	public <T> T getClassInstance(Class<T> class_name) {
		T object = null;
		try {
			Constructor<T> constructor = class_name
					.getConstructor(new Class[] { String.class });
			object = constructor
					.newInstance(new Object[] { _entrypoint + _urlpath });
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return object;
	}

	/**
	 * Unlike the Class variant below, this one catches every failure and returns null.
	 */
	public Object getClassInstance(String class_name, Object... params) {
		try {
			Class classHandle = Class.forName(class_name);
			return getClassInstance(classHandle, params);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e0) {
			e0.printStackTrace();
		}
		return null;
	}

	public <T> T getClassInstance(Class<T> class_name, Object... params)
			throws Exception {
		// Parameter types are the arguments' exact runtime classes, so a constructor declared with
		// a supertype or primitive parameter is not matched. A null argument throws
		// NullPointerException here.
		Class<?>[] argsClass = new Class[params.length + 1];
		argsClass[0] = String.class;

		Object[] objs = new Object[params.length + 1];
		objs[0] = _entrypoint + _urlpath;
		int i = 1;
		for (Object param : params) {
			argsClass[i] = param.getClass();
			objs[i] = param;
			i++;
		}

		Constructor<T> constructor = class_name.getConstructor(argsClass);
		return constructor.newInstance(objs);
	}

}
