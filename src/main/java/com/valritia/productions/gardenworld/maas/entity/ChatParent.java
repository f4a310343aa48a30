/*
 * Describes one parent who can be chatted with: identity, display names, avatar, sex, child name
 * and unread count, all held as strings without checks.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 可聊天的家长
 */
public class ChatParent {

	private String accId;// 账号id
	private String name;// 姓名
	private String nickname;// 昵称
	private String img;// 头像
	/**
	 * Stored as text, so compare it with "MALE" or "FEMALE" as strings.
	 */
	private String sex;// 性别(MALE/FEMALE)
	private String appnum;// 通道号
	private String childName;// 孩子姓名
	/**
	 * A string, so it must be parsed before any numeric use; "3" stands for three unread messages.
	 */
	private String count;// 未读数

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAppnum() {
		return appnum;
	}

	public void setAppnum(String appnum) {
		this.appnum = appnum;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
