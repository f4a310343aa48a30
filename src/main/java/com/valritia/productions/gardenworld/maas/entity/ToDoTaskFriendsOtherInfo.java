/*
 * Describes one attachment of an exchanged message: a thumbnail image, the full-size original and
 * an identifier. Each is a string stored as given and read or written through getters and setters.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

public class ToDoTaskFriendsOtherInfo implements Serializable {
	/**
	 * 缩略图
	 */
	private String resouce_img;
	/**
	 * 原图
	 */
	private String resouce_url;
	/**
	 * ID
	 */
	private String resouce_id;

	public String getResouce_img() {
		return resouce_img;
	}

	public void setResouce_img(String resouce_img) {
		this.resouce_img = resouce_img;
	}

	public String getResouce_url() {
		return resouce_url;
	}

	public void setResouce_url(String resouce_url) {
		this.resouce_url = resouce_url;
	}

	public String getResouce_id() {
		return resouce_id;
	}

	public void setResouce_id(String resouce_id) {
		this.resouce_id = resouce_id;
	}

	/**
	 * Prints all three fields, and an unset field shows as null.
	 */
	@Override
	public String toString() {
		return "ToDoTaskFriendsOtherInfo [resouce_img=" + resouce_img + ", resouce_url=" + resouce_url + ", resouce_id="
				+ resouce_id + "]";
	}

}
