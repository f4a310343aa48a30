/*
 * Resolves the path of the update APK under external storage and stores the directory and file in
 * static fields for other code to read.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.os.Environment;

import com.valritia.productions.gardenworld.maas.BaseApplication;

import java.io.File;

/**
 * 版本更新安装包文件
 */
public class FileUtil {

	public static File updateDir;
	public static File updateFile;

	/** 在 SD 卡下载目录中准备 name.apk */
	public static void createFile(String name) {
		updateDir = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir);
		updateFile = new File(updateDir, name + ".apk");
		// Only the directory is created here; the .apk file is not.
		updateDir.mkdirs();
	}
}
