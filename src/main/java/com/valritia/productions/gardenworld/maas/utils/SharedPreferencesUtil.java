/*
 * Wraps one private preferences file named "maas" with typed get and set overloads for strings and
 * booleans.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取(键名见 config.SharedPreferencesConstants)
 */
public class SharedPreferencesUtil {

	private static final String NAME = "maas";
	private final SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		// Every instance opens the same file, so a value written through one instance is visible
		// through any other.
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		// If the key holds a boolean, getString throws ClassCastException.
		return sp.getString(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit() writes synchronously and blocks until the file is saved.
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
