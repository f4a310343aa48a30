/*
 * Static helpers for toasts, lenient Map lookups, dp-to-pixel conversion and a click throttle
 * shared by the whole process.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

/**
 * 通用工具：提示、Map取值、尺寸换算、防重复点击
 */
public class CommonTools {

	/**
	 * This is shared by every caller of isFastDoubleClick, so a click on one screen can throttle a
	 * click on another.
	 */
	private static long lastClickTime;

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** 取Map中的值转为字符串，不存在时返回"" */
	public static String getStringByMap(Map<String, ?> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	/** 取Map中的值转为整数，不存在时返回0 */
	public static int getIntegerByMap(Map<String, ?> map, String key) {
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Other values are parsed from their text: "12" gives 12, while "1.5" or "" throws
		// NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
		// plus 0.5 is 5.0, so the result is 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 两次点击间隔小于800毫秒视为重复点击 */
	public static boolean isFastDoubleClick(Context context) {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 800) {
			return true;
		}
		// Only accepted clicks move the reference time. After a click at 0 ms, a tap at 500 ms is
		// rejected and a tap at 900 ms is accepted.
		lastClickTime = time;
		return false;
	}
}
