/*
 * Thin static wrappers over fastjson; most parse helpers swallow exceptions and return null or an
 * empty list, while toMap lets them propagate.
 */
package com.valritia.productions.gardenworld.maas.common;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/***
 * FastJson
* <p>TitleName: JsonUtil</p>  
 
* <p>Description: Json工具类</p>  
 
*
 */
public class JsonUtil {

	public static String toJSONString(Object object) {
		String jsonString = JSON.toJSONString(object);
		return jsonString;
	}

	public static Map<String, Object> toMap(String jsonStr) {
		Map<String, Object> hash = JSON.parseObject(jsonStr, Map.class);
		return hash;
	}

	public static Object toObject(String jsonStr) {
		Object t = null;

		try {
			t = JSON.parseObject(jsonStr);
		} catch (Exception ex) {

		}

		return t;
	}

	public static BindList toBindList(String jsonStr) {
		BindList bindList = new BindList();

		try {

			// Copying through BindList.get turns each parsed map into a BindItem; a null parse
			// result fails on size and leaves the list empty.
			BindList t = JSON.parseObject(jsonStr, BindList.class);

			for (int i = 0; i < t.size(); i++) {
				bindList.add(t.get(i));
			}
		} catch (Exception ex) {

		}

		return bindList;
	}

	/***
	 * 
	 * @param jsonStr
	 *            jsonStr
	 * @param cls
	 *            转换的目标类型
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseObject(String jsonStr, Class<T> cls) {
		T t = null;

		try {
			t = JSON.parseObject(jsonStr, cls);

			// Same copy step as toBindList; if parsing fails the method returns null, and if only
			// the copy fails it returns the raw parse result.
			if (cls == BindList.class) {
				BindList t1 = (BindList) t;
				BindList bindList = new BindList();

				for (int i = 0; i < t1.size(); i++) {
					bindList.add(t1.get(i));
				}
				t = (T) bindList;
			}
		} catch (Exception ex) {

		}

		return t;
	}
}
