/*
 * Decodes Base64 into UTF-8 text; the MIME decoder ignores line breaks and other characters
 * outside the Base64 alphabet.
 */
package com.valritia.productions.gardenworld.maas.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 解码(UTF-8 文本)
 */
public class Base64Util {

	public static String decode(String str) {
		return new String(Base64.getMimeDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
