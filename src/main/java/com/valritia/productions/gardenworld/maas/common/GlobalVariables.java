/*
 * Process-wide mutable statics: UI and message codes, the login flag and session id, and device
 * details that any code may set and read without synchronization.
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 
 * TitleName: GlobalVariables
 * <p>
 * Description: 静态变量(要注意更多应该放用户信息)
 * <p>
 * 
 */
public class GlobalVariables {

	public static final int DRAGGABLELISTVIEW = 1001;
	public static final int IMAGE_GRID_WITHD = 3;
	public static final int IMAGE_GRID_HEIGHT = 7;
	// 标题
	public static final int TITLE_RIGHT_IMAG_MESSAGE = 11;

	public static final int TITLE_RIGHT_IMAG = 13;

	/**
	 * Result codes for messages, counting up from one, with zero reserved for an error.
	 */
	public static final int MSG_RESOULT_ONE = 1;
	public static final int MSG_RESOULT_TWO = 2;
	public static final int MSG_RESOULT_THREE = 3;
	public static final int MSG_RESOULT_FOUR = 4;
	public static final int MSG_RESOULT_FIVE = 5;
	public static final int MSG_RESOULT_SIX = 6;
	public static final int MSG_RESOULT_SEVEN = 7;
	public static final int MSG_RESOULT_ERROR = 0;
	public static final int MSG_STARTACTIVITY = 8;
	public static final int MSG_STARTACTIVITY_CAMEIA = 9;
	// 对接口的HMAC截入秘钥
	public static final String SPANSTREND = "<HMAC_KEY>";

	// pss登录信息
	public static boolean isLogin = false;// 是否登录
	/**
	 * Written through setS_id and, having no getter, read directly from the field.
	 */
	public static String s_id;

	/**
	 * Same effect as assigning the public isLogin field directly.
	 */
	public static void setLogin(boolean isLogin) {
		GlobalVariables.isLogin = isLogin;
	}

	/**
	 * Like s_id, only a setter exists; readers use the field.
	 */
	public static String deviceId;
	// 操作系统版本
	public static String devos_ver;
	// 操作型号
	public static String device_model;
	// 软件版本信息
	public static String version_sdk;
	// 客户端ip地址
	public static String ip4;

	/**
	 * These accessors wrap public fields, so values may also be changed without going through
	 * them.
	 */
	public static String getDevos_ver() {
		return devos_ver;
	}

	public static void setDevos_ver(String devos_ver) {
		GlobalVariables.devos_ver = devos_ver;
	}

	public static String getDevice_model() {
		return device_model;
	}

	public static void setDevice_model(String device_model) {
		GlobalVariables.device_model = device_model;
	}

	public static String getVersion_sdk() {
		return version_sdk;
	}

	public static void setVersion_sdk(String version_sdk) {
		GlobalVariables.version_sdk = version_sdk;
	}

	public static String getIp4() {
		return ip4;
	}

	public static void setIp4(String ip4) {
		GlobalVariables.ip4 = ip4;
	}

	public static void setDeviceId(String deviceId) {
		GlobalVariables.deviceId = deviceId;
	}

	public static void setS_id(String s_id) {
		GlobalVariables.s_id = s_id;
	}

}
