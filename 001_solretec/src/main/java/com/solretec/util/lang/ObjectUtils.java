/*
 * Creates objects by class name and indexes lists by a field read through reflection. Both map
 * builders resolve the field once with getField, which searches up the superclass chain, then read
 * each element's key with keyOf. The maps are LinkedHashMaps, so keys keep the order in which they
 * first appear in the list.
 */
package com.solretec.util.lang;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 对象工具
 */
public class ObjectUtils {

	/**
	 * 按类名创建实例 (调用无参构造方法)
	 */
	public static Object instanceClass(String className)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Needs an accessible no-argument constructor.
		return Class.forName(className).newInstance();
	}

	/**
	 * 把对象集合转成 Map: 键为各对象字段 keyName 的值 (字段可为 private, 可在父类中声明),
	 * 值为对象本身; 键相同时后者覆盖前者. list 为 null 时返回空 Map.
	 */
	public static <T> Map<String, T> createMapForListAndKey(List<T> list, String keyName, Class<T> clazz)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Map<String, T> map = new LinkedHashMap<String, T>();
		if (list != null) {
			// The field is looked up from clazz, not from each element's runtime class, so a field
			// declared only in a subclass is not found.
			Field field = getField(clazz, keyName);
			for (T obj : list) {
				// A null field value becomes a null key, which LinkedHashMap accepts. With keys a,
				// b, a the map holds a to the third element and b to the second, in that order.
				map.put(keyOf(field, obj), obj);
			}
		}
		return map;
	}

	/**
	 * 把对象集合按字段 keyName 的值分组: 值为该键下的对象列表 (保持原顺序). list 为 null 时返回空 Map.
	 */
	public static <T> Map<String, List<T>> createMapListForListAndKey(List<T> list, String keyName, Class<T> clazz)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Map<String, List<T>> map = new LinkedHashMap<String, List<T>>();
		if (list != null) {
			Field field = getField(clazz, keyName);
			for (T obj : list) {
				String key = keyOf(field, obj);
				List<T> values = map.get(key);
				if (values == null) {
					values = new ArrayList<T>();
					map.put(key, values);
				}
				values.add(obj);
			}
		}
		return map;
	}

	private static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// Makes private and protected fields readable by keyOf.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 继续查找父类
			}
		}
		throw new NoSuchFieldException(clazz.getName() + "." + name);
	}

	private static String keyOf(Field field, Object obj) throws IllegalAccessException {
		Object value = field.get(obj);
		// Keys are compared as strings, so field values 1 and "1" share one key.
		return value == null ? null : value.toString();
	}
}
