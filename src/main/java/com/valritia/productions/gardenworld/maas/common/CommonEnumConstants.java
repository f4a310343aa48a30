/*
 * Two enums of date format choices; only the first adds a Chinese time format.
 */
package com.valritia.productions.gardenworld.maas.common;

public class CommonEnumConstants {

	public enum DateFormatEnum {
		FORMAT_DATE_FULLTIME,
		FORMAT_DATE_FULLDATE,
		FORMAT_TIME,
		/* 中文 */
		CHINA_TIME
	}

	public enum DateFormatEnum2 {
		FORMAT_DATE_FULLTIME,
		FORMAT_DATE_FULLDATE,
		FORMAT_TIME
	}
}
