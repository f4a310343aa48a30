/*
 * A serializable data holder for one guardian record linked to a student: contact details, app
 * login, the student's and class's names, a kindergarten id and three integer switches. It also
 * keeps a nested StudentManagerChild object. Each field is reached only through a plain getter and
 * setter pair, with no checks, defaults or conversions. The one piece of logic is toString, which
 * hides the password and leaves out the nested child object.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

public class StudentManagerFamily implements Serializable {
	/**
	 * Holds a reference to a separate child object next to the flat child_id and child_name
	 * copies. Nothing here keeps the two in step, and toString does not print this object.
	 */
	private StudentManagerChild child;
	/** app用户密码 */
	private String appPass;
	/** app用户账号 */
	private String app_user;
	/** 通道数 */
	private int appnum;
	/** 身份证号码 */
	private String cf_idnumber;
	/** 头像 */
	private String cf_img;
	/** 邮箱 */
	private String cf_mail;
	/** 微信 */
	private String cf_microInfo;
	/** 接收提醒短信类型 */
	private String cf_msgreceive;
	/** qq */
	private String cf_qq;
	/** 关系 */
	private String cf_relationship;
	/** 关系 */
	private String cf_relationship_name;
	/** 电话 */
	private String cf_telephone;
	/** 工作单位 */
	private String cf_unit;
	/** id，学生id */
	private String child_id;
	/** 学生姓名 */
	private String child_name;
	/** ct_id,幼儿园id */
	private String ct_id;
	/** id */
	private String fm_id;
	/** 家长姓名 */
	private String fm_name;
	/** 家长性别 */
	private String fm_sex;
	/** 班级名称 */
	private String gc_name;
	/** 是否收取短信 */
	private int issms;
	/**
	 * No meaning is attached here; it is only stored, returned and printed by toString.
	 */
	private String parentappuserstatename;
	/** 是否有视频监控 */
	private int video;

	public StudentManagerChild getChild() {
		return child;
	}

	/**
	 * Keeps the caller's own object, not a copy, so later changes made through either reference
	 * show up in both places.
	 */
	public void setChild(StudentManagerChild child) {
		this.child = child;
	}

	public String getAppPass() {
		return appPass;
	}

	/**
	 * Stores the value exactly as given. The only masking happens in toString, so getAppPass still
	 * returns the real text.
	 */
	public void setAppPass(String appPass) {
		this.appPass = appPass;
	}

	public String getApp_user() {
		return app_user;
	}

	public void setApp_user(String app_user) {
		this.app_user = app_user;
	}

	/**
	 * Java ints start at 0, so a record that was never set reads 0 here and cannot be told apart
	 * from an explicit zero. The same holds for issms and video.
	 */
	public int getAppnum() {
		return appnum;
	}

	public void setAppnum(int appnum) {
		this.appnum = appnum;
	}

	public String getCf_idnumber() {
		return cf_idnumber;
	}

	public void setCf_idnumber(String cf_idnumber) {
		this.cf_idnumber = cf_idnumber;
	}

	public String getCf_img() {
		return cf_img;
	}

	public void setCf_img(String cf_img) {
		this.cf_img = cf_img;
	}

	public String getCf_mail() {
		return cf_mail;
	}

	public void setCf_mail(String cf_mail) {
		this.cf_mail = cf_mail;
	}

	public String getCf_microInfo() {
		return cf_microInfo;
	}

	public void setCf_microInfo(String cf_microInfo) {
		this.cf_microInfo = cf_microInfo;
	}

	public String getCf_msgreceive() {
		return cf_msgreceive;
	}

	public void setCf_msgreceive(String cf_msgreceive) {
		this.cf_msgreceive = cf_msgreceive;
	}

	public String getCf_qq() {
		return cf_qq;
	}

	public void setCf_qq(String cf_qq) {
		this.cf_qq = cf_qq;
	}

	public String getCf_relationship() {
		return cf_relationship;
	}

	public void setCf_relationship(String cf_relationship) {
		this.cf_relationship = cf_relationship;
	}

	public String getCf_relationship_name() {
		return cf_relationship_name;
	}

	public void setCf_relationship_name(String cf_relationship_name) {
		this.cf_relationship_name = cf_relationship_name;
	}

	public String getCf_telephone() {
		return cf_telephone;
	}

	public void setCf_telephone(String cf_telephone) {
		this.cf_telephone = cf_telephone;
	}

	public String getCf_unit() {
		return cf_unit;
	}

	public void setCf_unit(String cf_unit) {
		this.cf_unit = cf_unit;
	}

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

	public String getCt_id() {
		return ct_id;
	}

	public void setCt_id(String ct_id) {
		this.ct_id = ct_id;
	}

	public String getFm_id() {
		return fm_id;
	}

	public void setFm_id(String fm_id) {
		this.fm_id = fm_id;
	}

	public String getFm_name() {
		return fm_name;
	}

	public void setFm_name(String fm_name) {
		this.fm_name = fm_name;
	}

	public String getFm_sex() {
		return fm_sex;
	}

	public void setFm_sex(String fm_sex) {
		this.fm_sex = fm_sex;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	/**
	 * Stored as a raw int with no range check, so any value, not only 0 or 1, is kept and printed
	 * as it stands.
	 */
	public int getIssms() {
		return issms;
	}

	public void setIssms(int issms) {
		this.issms = issms;
	}

	public String getParentappuserstatename() {
		return parentappuserstatename;
	}

	public void setParentappuserstatename(String parentappuserstatename) {
		this.parentappuserstatename = parentappuserstatename;
	}

	public int getVideo() {
		return video;
	}

	public void setVideo(int video) {
		this.video = video;
	}

	@Override
	public String toString() {
		// Writes fields in declaration order except child, which is left out. A null appPass
		// prints as "null" and any other value, even an empty string, prints as "******". For
		// example, "abc" shows as appPass=******, so the log reveals only whether a password is
		// set. The ints print as numbers, and every other string prints as it is, including null.
		return "StudentManagerFamily [appPass=" + (appPass == null ? null : "******") + ", app_user=" + app_user + ", appnum=" + appnum
				+ ", cf_idnumber=" + cf_idnumber + ", cf_img=" + cf_img + ", cf_mail=" + cf_mail + ", cf_microInfo="
				+ cf_microInfo + ", cf_msgreceive=" + cf_msgreceive + ", cf_qq=" + cf_qq + ", cf_relationship="
				+ cf_relationship + ", cf_relationship_name=" + cf_relationship_name + ", cf_telephone=" + cf_telephone
				+ ", cf_unit=" + cf_unit + ", child_id=" + child_id + ", child_name=" + child_name + ", ct_id=" + ct_id
				+ ", fm_id=" + fm_id + ", fm_name=" + fm_name + ", fm_sex=" + fm_sex + ", gc_name=" + gc_name
				+ ", issms=" + issms + ", parentappuserstatename=" + parentappuserstatename + ", video=" + video + "]";
	}

}
