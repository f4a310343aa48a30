/*
 * Converts strings to and from Base64 over their UTF-8 bytes; encode emits one unbroken line.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * WebService数据内容的Base64编解码(UTF-8)
 */
public class Base64Util {

	public static String encode(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
