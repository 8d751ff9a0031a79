package com.talvelio.api.lling.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

	/** A public field, declared or inherited. */
	public static Object getFieldValue(Object obj, String name) throws IllegalAccessException,
			NoSuchFieldException {
		return obj.getClass().getField(name).get(obj);
	}

	/** A field declared by the object's own class, private ones included. */
	public static Object getDeclaredFieldValue(Object obj, String name) throws IllegalAccessException,
			NoSuchFieldException {
		Field field = obj.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(obj);
	}

	/** Sets the enum field fieldName of obj to its constant named value. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setEnumField(Object obj, String value, String fieldName)
			throws IllegalAccessException, NoSuchFieldException {
		Field field = obj.getClass().getField(fieldName);
		field.set(obj, Enum.valueOf((Class<Enum>) field.getType(), value));
	}
}
