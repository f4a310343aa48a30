package com.valritia.productions.gardenworld.maas.config;

import android.os.Environment;

/**
 * 应用配置：服务器地址与本地存储目录
 */
public class Constants {

	/** 业务服务器(REST) */
	public static final String PSSHOST = "http://127.0.0.1:18086";
	/** 幼儿园服务器(WebService) */
	public static final String NKHOST = "http://127.0.0.1:18086";
	/** 静态资源服务器(下载) */
	public static final String RESHOST_APACHE = "http://127.0.0.1:18086";
	/** 资源上传服务器 */
	public static final String RESHOST_TOMCAT = "http://127.0.0.1:18086";

	/** 视频下载地址，登录后由公共资源接口更新 */
	public static String DOWNLOAD_VIDEO = RESHOST_APACHE + "/static/";

	/** 屏幕密度，由BaseActivity设置 */
	public static float SCREEN_DENSITY;

	/** 本地存储根目录 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/gw_maas/";
	/** 相机拍照保存目录(后接文件名) */
	public static final String CAMERAIMG = ROOT + "camera/";
	/** 压缩后图片目录(后接"/"+文件名) */
	public static final String COMPRESSIMG = ROOT + "compress";
	/** 缓存图片目录 */
	public static final String BASE_IMAGE_CACHE = ROOT + "cache/";
	/** 存储图片目录 */
	public static final String OTHERIMG = ROOT + "images/";
	/** 音频目录(后接文件名) */
	public static final String AUDIOPATH = ROOT + "audio/";
	/** 录像目录(后接"/record.mp4") */
	public static final String RECORDPATH = ROOT + "record";
}
