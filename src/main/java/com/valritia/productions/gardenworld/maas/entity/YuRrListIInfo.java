/*
 * Plain holder for one parenting-news list entry: image, title, update time and read count, all
 * kept as strings and moved in and out only through the getter and setter pairs, with no checks or
 * conversion.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 育儿资讯列表项
 */
public class YuRrListIInfo {

	private String img;// 图片
	private String title;// 标题
	private String updateTime;// 更新时间,时间戳ms
	private String readnum;// 阅读数

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getReadnum() {
		return readnum;
	}

	public void setReadnum(String readnum) {
		this.readnum = readnum;
	}
}
