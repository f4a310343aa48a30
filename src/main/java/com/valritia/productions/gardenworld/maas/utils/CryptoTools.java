/*
 * Turns a password string into a hex digest and throws if MD5 or UTF-8 support is unavailable.
 */
package com.valritia.productions.gardenworld.maas.utils;

import java.security.MessageDigest;

/**
 * 密码加密。
 * <p>算法：MD5(密码的 UTF-8 字节)，结果为32位小写十六进制字符串。
 * 登录(SESSION_LOGIN 的 password)与修改密码(oldpass/newpass)都以此形式上送，服务端按同样方式比对。
 */
public class CryptoTools {

	public static String encode(String data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff keeps bytes unsigned, so -1 prints as "ff", and %02x pads 5 to
			// "05".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
