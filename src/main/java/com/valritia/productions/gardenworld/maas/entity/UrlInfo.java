/*
 * Holds the base addresses of the image and video servers as strings; neither is checked or
 * normalized here.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 公共资源地址(图片服务器、视频服务器)
 */
public class UrlInfo {

	private String img;// 图片服务器地址
	private String uservideo;// 视频服务器地址

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUservideo() {
		return uservideo;
	}

	public void setUservideo(String uservideo) {
		this.uservideo = uservideo;
	}
}
