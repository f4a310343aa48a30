/*
 * Holds one child offered for selection when borrowing a picture book: id, name, avatar and class
 * name. All are plain strings without checks, and unset fields stay null.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 幼儿信息(借阅绘本时选择)
 */
public class ChildDetailInfo {

	private String child_id;// 幼儿id
	private String child_name;// 幼儿姓名
	private String child_img;// 头像
	private String gc_name;// 班级名称

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_img() {
		return child_img;
	}

	public void setChild_img(String child_img) {
		this.child_img = child_img;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}
}
