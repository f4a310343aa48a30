/*
 * Holds one chat message between a teacher and a parent, with both avatars so either side can be
 * drawn. tag tells which side sent it.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.Date;

/**
 * 聊天记录
 */
public class ChatHomeEntity {

	private String id;// 记录id
	/**
	 * An int, so a message whose tag was never set reads 0, the teacher value.
	 */
	private int tag;// 0老师发送,1家长发送
	private String empId;// 老师id
	private String parentId;// 家长id
	/**
	 * The setter stores the Date object itself, so later changes to that object are seen here.
	 */
	private Date time;// 时间
	private String content;// 内容
	private String empHead;// 老师头像
	private String parentHead;// 家长头像

	public void setId(String id) {
		this.id = id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmpHead() {
		return empHead;
	}

	public void setEmpHead(String empHead) {
		this.empHead = empHead;
	}

	public String getParentHead() {
		return parentHead;
	}

	public void setParentHead(String parentHead) {
		this.parentHead = parentHead;
	}
}
