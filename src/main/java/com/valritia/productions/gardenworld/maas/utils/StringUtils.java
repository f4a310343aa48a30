package com.valritia.productions.gardenworld.maas.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null 或 "" 为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
