/*
 * Names one notification attachment by type and file path; it is Serializable, so it can be passed
 * between components.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 通知的附件
 */
public class ToDoTaskMessageOtherInfo implements Serializable {

	private String type;// 类型(img图片,其他为音频)
	private String file;// 文件路径

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
