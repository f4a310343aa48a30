/*
 * Exposes two public string constants, AK and SK, for other classes to read.
 */
package com.valritia.productions.gardenworld.maas.config;

public class BaiduConifg {
	public static final String AK = "YOUR_BAIDU_ACCESS_KEY";
	public static final String SK = "YOUR_BAIDU_SECRET_KEY";
}
