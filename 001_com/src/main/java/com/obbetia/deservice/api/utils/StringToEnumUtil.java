package com.obbetia.deservice.api.utils;

public class StringToEnumUtil {

	/** The constant of {@code type} named {@code name}, or null when there is none. */
	public static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
		if (name == null) {
			return null;
		}
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
