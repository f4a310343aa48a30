/*
 * Describes one child's record: picture, ages, birthday, identifier, sex, number, name, opencard
 * and state, the date the child entered the class, and the gc_name and gc_id fields. Every value
 * is a plain string stored as given, so dates and ages get no parsing or format check here. All
 * fields start as null, and each has a matching getter and setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

public class TurnClassManagerInfo implements Serializable{
	/**
	 * 图片
	 */
	private String child_img;

	/**
	 * Ages and birthday are separate strings with nothing keeping them consistent, so setting one
	 * leaves the other unchanged.
	 */
	private String child_ages;
	private String child_birthday;
	private String child_id;
	/** 进入班级的时间 */
	private String mdate;
	private String child_sex;
	private String child_no;
	private String child_name;
	private String child_opencard;
	private String child_state;

	private String gc_name;
	private String gc_id;

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getChild_state() {
		return child_state;
	}

	public void setChild_state(String child_state) {
		this.child_state = child_state;
	}

	public String getChild_ages() {
		return child_ages;
	}

	public void setChild_ages(String child_ages) {
		this.child_ages = child_ages;
	}

	public String getChild_opencard() {
		return child_opencard;
	}

	public void setChild_opencard(String child_opencard) {
		this.child_opencard = child_opencard;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public String getChild_birthday() {
		return child_birthday;
	}

	public void setChild_birthday(String child_birthday) {
		this.child_birthday = child_birthday;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	/**
	 * Holds the time the child entered the class as text, with no format enforced.
	 */
	public String getMdate() {
		return mdate;
	}

	public void setMdate(String mdate) {
		this.mdate = mdate;
	}

	public String getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(String child_sex) {
		this.child_sex = child_sex;
	}

	public String getChild_no() {
		return child_no;
	}

	public void setChild_no(String child_no) {
		this.child_no = child_no;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	/**
	 * Omits child_img, so the picture never appears in the printed form.
	 */
	@Override
	public String toString() {
		return "TurnClassManagerInfo [gc_id=" + gc_id + ", child_state=" + child_state + ", child_ages=" + child_ages
				+ ", child_opencard=" + child_opencard + ", gc_name=" + gc_name + ", child_birthday=" + child_birthday
				+ ", child_id=" + child_id + ", child_name=" + child_name + ", mdate=" + mdate + ", child_sex="
				+ child_sex + ", child_no=" + child_no + "]";
	}

	/**
	 * The picture accessors sit after toString but read and write the same child_img field that is
	 * declared first in the class.
	 */
	public String getChild_img() {
		return child_img;
	}

	public void setChild_img(String child_img) {
		this.child_img = child_img;
	}

}
