/*
 * Crash log collection. init installs a process-wide uncaught-exception handler once; that handler
 * calls saveCrashLog to write a crash_<time>.log file with app version, device info and stack
 * trace into a fixed external-storage directory. It then hands the crash to the previous default
 * handler. upload later checks for files and connectivity and calls HttpManager.uploadFile on a
 * background thread. The static context and parameters set by init are shared by both paths, so
 * init must run before upload.
 */
package com.valritia.productions.gardenworld.maas.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.valritia.productions.gardenworld.maas.log.upload.HttpManager;
import com.valritia.productions.gardenworld.maas.log.upload.HttpParameters;
import com.valritia.productions.gardenworld.maas.log.utils.Constants;
import com.valritia.productions.gardenworld.maas.log.utils.LogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志收集：未捕获的异常写入 /sdcard/Dubugerror/maas/，upload时交给HttpManager上传
 */
public class LogCollector {

	private static final String TAG = "LogCollector";

	private static Context mContext;
	private static HttpParameters mParams;
	private static boolean isInit = false;

	public static void setDebugMode(boolean isDebug) {
		// Toggles the collector's debug flag and default log output together.
		Constants.DEBUG = isDebug;
		LogHelper.enableDefaultLog = isDebug;
	}

	/** 安装崩溃处理器，并记下上传参数 */
	public static void init(Context c, HttpParameters params) {
		// Context and parameters are refreshed on every call, even after the handler is installed,
		// so later uploads use the latest values.
		mContext = c;
		mParams = params;
		// Guards against chaining a second handler on top of the first on repeated init calls.
		if (isInit) {
			return;
		}
		// Captured before replacing, so crashes still reach the platform handler after the log is
		// written.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				saveCrashLog(ex);
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				} else {
					// With no previous handler the process is killed directly, so a crash never
					// leaves the app running.
					Process.killProcess(Process.myPid());
				}
			}
		});
		isInit = true;
	}

	/**
	 * 有日志文件且网络可用时在后台上传
	 * 
	 * @param isWifiOnly 只在Wifi下上传
	 */
	public static void upload(boolean isWifiOnly) {
		if (mContext == null) {
			LogHelper.d(TAG, "please call init() first");
			return;
		}
		// list() returns null when the directory is missing or unreadable; either that or an empty
		// list means nothing to send.
		String[] files = new File(logDir()).list();
		if (files == null || files.length == 0) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return;
		}
		// Mobile or other non-Wi-Fi connections are skipped only when isWifiOnly is set.
		if (isWifiOnly && info.getType() != ConnectivityManager.TYPE_WIFI) {
			return;
		}
		// The upload runs off the calling thread because it performs network I/O; the result is
		// only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = HttpManager.uploadFile(mParams);
				LogHelper.d(TAG, "upload log " + (ok ? "success" : "failed"));
			}
		}).start();
	}

	private static String logDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/Dubugerror/maas/";
	}

	/** 崩溃信息(时间、版本、设备、堆栈)写入日志目录 */
	private static void saveCrashLog(Throwable ex) {
		// The same second-resolution timestamp goes into both the header and the file name.
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		StringWriter stack = new StringWriter();
		ex.printStackTrace(new PrintWriter(stack));
		StringBuilder sb = new StringBuilder();
		sb.append("logTime:").append(time).append("\r\n");
		try {
			// If package info can't be read, the version lines are silently left out and the rest
			// of the log is still written.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("appVerName:").append(pi.versionName).append("\r\n");
			sb.append("appVerCode:").append(pi.versionCode).append("\r\n");
		} catch (Exception e) {
		}
		sb.append("OsVer:").append(Build.VERSION.RELEASE).append("\r\n");
		sb.append("vendor:").append(Build.MANUFACTURER).append("\r\n");
		sb.append("model:").append(Build.MODEL).append("\r\n");
		sb.append("exception:").append(ex.toString()).append("\r\n");
		sb.append("crashDump:{").append(stack.toString()).append("}\r\n");
		LogHelper.d(TAG, sb.toString());
		try {
			File dir = new File(logDir());
			// Creates the directory on first crash; mkdirs does nothing if it already exists.
			dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, "crash_" + time + ".log"));
			writer.write(sb.toString());
			writer.close();
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage());
		}
	}
}
