/*
 * Holds one class borrowing entry, either a request or a loan. It carries the book's cover, name,
 * level and summary, the borrower, the ids linking title and copy, the loan time and the list of
 * inner pages. It is Serializable, so the whole entry, pages included, can be passed between
 * components.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级借阅申请/在借图书信息
 */
public class DrawLibraryDetailOtherInfo implements Serializable {

	private String img;// 封面图片
	private String name;// 书名
	private String membername;// 借阅人
	private String memberid;// 借阅人id
	/**
	 * Defaults to 0 when unset, which is neither 1 (requesting) nor 2 (borrowed).
	 */
	private int state;// 状态(1申请中,2借阅中)
	private String level;// 图书等级
	private String titleid;// 书目id
	private String borrowid;// 借阅图书id
	private String note;// 简介
	/**
	 * Kept as text and not parsed here.
	 */
	private String borrowtime;// 借阅时间
	/**
	 * Serializing the entry writes this list as well, so the list and its elements must be
	 * serializable or writing fails.
	 */
	private List<DrawLibraryDetailOtherPalInfo> resource;// 绘本内页

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTitleid() {
		return titleid;
	}

	public void setTitleid(String titleid) {
		this.titleid = titleid;
	}

	public String getBorrowid() {
		return borrowid;
	}

	public void setBorrowid(String borrowid) {
		this.borrowid = borrowid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getBorrowtime() {
		return borrowtime;
	}

	public void setBorrowtime(String borrowtime) {
		this.borrowtime = borrowtime;
	}

	public List<DrawLibraryDetailOtherPalInfo> getResource() {
		return resource;
	}

	public void setResource(List<DrawLibraryDetailOtherPalInfo> resource) {
		this.resource = resource;
	}
}
