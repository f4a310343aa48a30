/*
 * Pairs an image address with its downloaded bytes and the row id from the local table.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 已下载图片(本地数据库DownloadImg表)
 */
public class DownLoadImageEntity {

	/**
	 * An Integer, so unlike an int it can be null.
	 */
	private Integer id;// _id
	private String path;// 图片地址
	/**
	 * The setter keeps the array it is given, not a copy.
	 */
	private byte[] resource;// 图片数据

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getResource() {
		return resource;
	}

	public void setResource(byte[] resource) {
		this.resource = resource;
	}
}
