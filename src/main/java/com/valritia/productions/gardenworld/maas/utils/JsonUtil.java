/*
 * Thin static wrappers over FastJson that serialize objects and parse JSON into a Map or a given
 * class.
 */
package com.valritia.productions.gardenworld.maas.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Json工具类(FastJson)
 */
public class JsonUtil {

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String jsonStr) {
		// Passing the raw Map.class needs an unchecked cast to the typed Map, hence the
		// suppression.
		return JSON.parseObject(jsonStr, Map.class);
	}

	public static <T> T parseObject(String jsonStr, Class<T> cls) {
		return JSON.parseObject(jsonStr, cls);
	}
}
