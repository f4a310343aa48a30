/*
 * Picks a SimpleDateFormat pattern for the enum value and formats the date in the default locale
 * and time zone.
 */
package com.valritia.productions.gardenworld.maas.utils;

import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants.DateFormatEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatUtil {

	public static String formatDate(Date date, DateFormatEnum format) {
		String pattern;
		switch (format) {
		case FORMAT_DATE_FULLDATE:
			pattern = "yyyy-MM-dd";
			break;
		case FORMAT_TIME:
			pattern = "HH:mm:ss";
			break;
		case CHINA_TIME:
			pattern = "yyyy年MM月dd日 HH:mm";
			break;
		// Any other enum value gets the full date and time, seconds included.
		default:
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		// A fresh formatter on each call means no formatter state is shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
