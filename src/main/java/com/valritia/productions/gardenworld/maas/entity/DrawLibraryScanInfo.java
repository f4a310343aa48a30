/*
 * Holds the book details returned for a scanned code: code, title, cover image and publisher. All
 * are strings without checks, and unset fields stay null.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 扫码得到的绘本信息
 */
public class DrawLibraryScanInfo {

	private String code;// 图书编码
	private String name;// 书名
	private String img;// 封面图片
	private String publishers;// 出版社

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPublishers() {
		return publishers;
	}

	public void setPublishers(String publishers) {
		this.publishers = publishers;
	}
}
