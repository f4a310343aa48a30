/*
 * Application base class that starts the RongIM client and a log collector at launch, records the
 * installed version, and serves as a process-wide key-value store for session and user data. Two
 * maps hold the data: a static map for session, organisation, nickname and push-token values, and
 * a per-instance map behind a lock for user profile, timing and class-selection values. Typed
 * getters and setters wrap both maps, and clearAll empties both together.
 */
package com.valritia.productions.gardenworld.maas;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.log.LogCollector;
import com.valritia.productions.gardenworld.maas.log.upload.HttpParameters;

import io.rong.imkit.RongIM;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 和实现类无关的定义，主要用于页面间传递参数
@SuppressWarnings({ "unused" })
public class BaseApplication extends Application {
	private final static String TAG = "BaseApplication";
	// 存放用静态成员方式存储的全局值
	private static Map<String, Object> globalStaticMap = new ConcurrentHashMap<String, Object>();
	// 相关常量定义
	private static final String USER_SESSION = "user_session";
	private static final String OU_ID = "ou_id";
	private static final String nk_name = "nk_name";
	private static final String C_ID = "c_id";// push 服务id

	// Filled from the package versionCode in onCreate; stays 0 if that lookup fails.
	public static int localVersion = 0;
	public static int serverVersion = 0;
	public static String url = "";
	public static String downloadDir = "gw_maas/";

	/*************************************************************** 公有成员 ****************************************************************/
	private static BaseApplication instance;
	
	// Returns null until onCreate has run, because instance is only assigned there.
	public static BaseApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before instance is assigned, so getInstance still returns null during this call.
		RongIM.init(this);
		instance = this;		
		// On NameNotFoundException only the message is logged; localVersion and versionName keep
		// their previous values, which are 0 and "1.0.0" on first start.
		try {
			PackageInfo info = this.getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			localVersion = info.versionCode;
			// The versionName initialiser further down runs at construction, before onCreate, so
			// this assignment is not overwritten and is what getVersionName later returns.
			versionName=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		// The log collector is configured with a relative base URL and a key, and debug mode is
		// switched on before init is called.
		HttpParameters params = new HttpParameters();
		params.add("baseurl", "log/maas/");
		params.add("key", "maas_debug");
		LogCollector.setDebugMode(true);
		LogCollector.init(this.getApplicationContext(), params);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/****************************************************************** 版本信息 ******************************************************************/
	private String versionName = "1.0.0";// 当前应用当前版本

	public String getVersionName() {
		return this.versionName;
	}

	/**************************************************************** 静态全局数据 ******************************************************************/
	private static Object getStaticValue(String key) {
		// The null check never fires because the map is created at class load; a missing key
		// yields null.
		if (null != globalStaticMap && globalStaticMap.containsKey(key))
			return globalStaticMap.get(key);
		else
			return null;
	}

	// ConcurrentHashMap rejects null keys and values, so passing null here throws
	// NullPointerException; this applies to every static setter, including setToken(null).
	private static void setStaticValue(String key, Object value) {
		globalStaticMap.put(key, value);
	}

	// Maps a missing entry to the empty string, so getSessionId, getOuId and getNkName never
	// return null.
	private static String getStaticValueString(String key) {
		Object o = getStaticValue(key);
		if (null == o)
			return "";
		else
			return o.toString();
	}

	private static void setStaticValueString(String key, String value) {
		setStaticValue(key, value);
	}

	/** 用户登录后的sessionid */
	public static void setSessionId(String value) {
		setStaticValueString(USER_SESSION, value);
	}

	public static String getSessionId() {
		return getStaticValueString(USER_SESSION);
	}

	/** ou_id */
	public static void setOuId(String value) {
		setStaticValueString(OU_ID, value);
	}

	public static String getOuId() {
		String ouid = getStaticValueString(OU_ID);
		return ouid;
	}
	
	/** nk_name */
	public static void setNkName(String value) {
		setStaticValueString(nk_name, value);
	}

	public static String getNkName() {
		return getStaticValueString(nk_name).toString();
	}

	/**************************************************************** 用户信息提出来单独设置 ******************************************************************/
	// 常量定义
	private static final String USER_ID = "user_id";
	private static final String ACCOUNT_ID = "account_id";
	
	private static final String USER_HEADIMG = "user_headimg";
	private static final String USER_NICKNAME = "user_nickname";
	
	private static final String APPNUM = "appnum";
	private static final String ARRIVE_TIME = "arrive_time";
	private static final String LEAVE_TIME = "leave_time";
	private static final String UNIQUE_ID = "unique_id";
	private static final String USER_LEAVEL = "user_leavel";
	private static final String GRADECLASS = "user_gradeclass_list";
	private static final String CURGRADECLASS = "current_user_gradeclass";
	private static final String USER_NAME = "user_name";

	public void setUserId(String value) {
		setValue(USER_ID, value);
	}

	public String getUserId_2() {
		String str = getStringValue(USER_ID);
		return str.toString();
	}

	public void setUserName(String value) {
		setValue(USER_NAME, value);
	}

	public String getUserName() {
		String str = getStringValue(USER_NAME);
		return str.toString();
	}
	
	public void setUserNickName(String value) {
		setValue(USER_NICKNAME, value);
	}

	public String getUserNickName() {
		String str = getStringValue(USER_NICKNAME);
		return str.toString();
	}
	
	
	
	public void setUserHeadImg(String value) {
		setValue(USER_HEADIMG, value);
	}

	public String getUserHeadImg() {
		String str = getStringValue(USER_HEADIMG);
		return str.toString();
	}
	

	public void setAppNum(String value) {
		// The setter and getAppNum both use the literal key "APPNUM", so they pair with each other
		// rather than with the APPNUM constant.
		setValue("APPNUM", value);
	}

	public String getAppNum() {
		String str = getStringValue("APPNUM");
		return str.toString();
	}
	

	public void setArriveTime(String value) {
		setValue(ARRIVE_TIME, value);
	}

	public String getArriveTime() {
		String str = getStringValue(ARRIVE_TIME);
		return str.toString();
	}
	
	public void setLeaveTime(String value) {
		setValue(LEAVE_TIME, value);
	}

	public String getLeaveTime() {
		String str = getStringValue(LEAVE_TIME);
		return str.toString();
	}

    // Returns "" when unset, via getStringValue.
    public String  getUserLeavel(){
    return getStringValue(USER_LEAVEL);
    }

    public void setUserLeavel(String value){
    	setStringValue(USER_LEAVEL,value);
    }
	
	public void setAccountId(String value) {
		setValue(ACCOUNT_ID, value);
	}

	public String getAccountId() {
		String str = getStringValue(ACCOUNT_ID).toString();
		return str;
	}

	public void setUniqueId(String value) {
		setStringValue(UNIQUE_ID, value);
	}

	public String getUniqueId() {
		String ouid = getStringValue(UNIQUE_ID);
		return ouid;

	}

	/*************************************************************** 当前界面是否还在主界面 *******************************************************************/
	private Boolean isLogin = false;
	private Boolean isUpdate = false;

	// Boxed Boolean: after setIsLogin(null) this returns null, so callers that unbox it must check
	// first.
	public Boolean getIsLogin() {
		return isLogin;

	}
	
	public void setIsLogin(Boolean isLogin) {
		this.isLogin = isLogin;

	}
	
	public Boolean getIsUpdate() {
		return isUpdate;

	}
	
	public void setIsUpdate(Boolean isUpdate) {
		this.isUpdate = isUpdate;

	}
	/**************************************************************** 全局数据 ******************************************************************/
	// 数据定义
	private Object lockGlobalMap = new Object();
	// Every accessor locks lockGlobalMap, so the containsKey and get pair acts as one step; it is
	// still a ConcurrentHashMap, so null values throw NullPointerException on put.
	private Map<String, Object> globalMap = new ConcurrentHashMap<String, Object>();

	// 用于保存全局信息的函数--------------------------------------------------------
	private void setValue(String key, Object value) {
		synchronized (lockGlobalMap) {
			globalMap.put(key, value);
		}
	}

	// Returns null for a missing key; being public, it lets callers read any instance key
	// directly.
	public Object getValue(String key) {
		Object o;
		synchronized (lockGlobalMap) {
			if (globalMap.containsKey(key))
				o = globalMap.get(key);
			else
				o = null;
		}
		return o;
	}

	private void setStringValue(String key, String value) {
		synchronized (lockGlobalMap) {
			globalMap.put(key, value);
		}
	}

	// Returns "" for a missing key and otherwise the stored object's toString, so a list stored
	// under the key comes back as its string form.
	private String getStringValue(String key) {
		String s;
		synchronized (lockGlobalMap) {
			if (globalMap.containsKey(key))
				s = globalMap.get(key).toString();
			else
				s = "";
		}
		return s;
	}

	/**************************************************************** 多班级信息 ****************************************************************/
	public void setGradeClassList(List<GradeClassItem> list) {
		setValue(GRADECLASS, list);
	}

	public List<GradeClassItem> getGradeClassList() {
		// Unchecked cast of whatever is stored under the key; returns null until setGradeClassList
		// has been called.
		return (List<GradeClassItem>) getValue(GRADECLASS);
	}

	public void setGradeClass(GradeClassItem gradeClassItem) {
		setValue(CURGRADECLASS, gradeClassItem);
	}

	public GradeClassItem getGradeClass() {
		return (GradeClassItem) getValue(CURGRADECLASS);
	}

	/**************************************************************** push 信息 ****************************************************************/

	/** 获取E令牌 */

	public static String getToken() {
		// Unlike the other static getters, a missing token yields null rather than "".
		Object val = getStaticValue(C_ID);
		if (null == val)
			return null;
		else
			return (String) val.toString();
	}

	public final static void setToken(String tok) {
		setStaticValue(C_ID, tok);
	}

	/**************************************************************** 程序 退出 ****************************************************************/
	public void clearAll() {
		// Only the two maps are cleared; isLogin, isUpdate, versionName and the static version
		// fields keep their values. The static map belongs to the class, so session and token data
		// are wiped for the whole process.
		globalMap.clear();
		globalStaticMap.clear();
	}
}
