/*
 * Holds one announcement as plain strings: its id, image address and the function id it leads to.
 * Nothing is validated, and unset fields stay null.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 公告信息
 */
public class AnnounCementInfo {

	private String id;// 公告id
	private String funcId;// 跳转的功能id(1001-1014)
	private String img;// 公告图片地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
