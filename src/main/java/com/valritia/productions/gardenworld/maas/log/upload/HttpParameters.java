/*
 * Ordered key/value form parameters kept in two parallel lists, where index i of mKeys pairs with
 * index i of mValues. add appends to both lists, so duplicate keys are kept; getValue returns the
 * value of the first matching key, or null when the key is absent.
 */
package com.valritia.productions.gardenworld.maas.log.upload;

import java.util.ArrayList;

/**
 * 日志上传时附带的表单参数(按加入顺序)
 */
public class HttpParameters {

	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<Object> mValues = new ArrayList<Object>();

	public void add(String key, Object value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public Object getValue(String key) {
		int index = mKeys.indexOf(key);
		return index >= 0 ? mValues.get(index) : null;
	}
}
