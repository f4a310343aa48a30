/*
 * Holds one child from a class list for leave handling. It is Serializable, so it can be passed
 * whole between components.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 班级幼儿(请假用)
 */
public class ChildInfo implements Serializable {

	private String child_id;// 幼儿id
	private String child_name;// 幼儿姓名
	private String child_img;// 头像
	/**
	 * A text flag: "1" means already on leave and "0" not; an unset value is null and matches
	 * neither.
	 */
	private String leave;// 是否已请假(1是0否)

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

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}
}
