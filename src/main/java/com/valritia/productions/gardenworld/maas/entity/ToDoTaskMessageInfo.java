/*
 * Carries one message with its title, content, sender name, type, state, deletion marker, counts
 * of readers and receivers, and a list of attached resources. Values are stored exactly as set,
 * with no checks. The numeric fields are primitives that start at zero, while the text fields and
 * the list start as null.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

public class ToDoTaskMessageInfo implements Serializable {
	/**
	 * 信息id
	 */
	private String mainid;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 发送时间
	 */
	private long sendtime;
	/**
	 * 读取数量
	 */
	private int readnum;
	/**
	 * 状态
	 */
	private int state;
	/**
	 * 类型
	 */
	private String imtype;
	/**
	 * 发送人
	 */
	private String sendname;
	/**
	 * 信息内容
	 */
	private String content;
	/**
	 * 其他附件
	 */
	private List<ToDoTaskMessageOtherInfo> resource;
	/**
	 * 是否删除
	 */
	private String isdel;
	/**
	 * 接收人数
	 */
	private int receivenum;

	public String getMainid() {
		return mainid;
	}

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Send time is a primitive long, so an unset message reports 0 rather than null.
	 */
	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * Nothing here keeps readnum at or below receivenum, and both hold whatever the caller sets.
	 */
	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImtype() {
		return imtype;
	}

	public void setImtype(String imtype) {
		this.imtype = imtype;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ToDoTaskMessageOtherInfo> getResource() {
		return resource;
	}

	public void setResource(List<ToDoTaskMessageOtherInfo> resource) {
		this.resource = resource;
	}

	/**
	 * The deletion marker is held as a free string, not a boolean, and no value is checked here.
	 */
	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public int getReceivenum() {
		return receivenum;
	}

	public void setReceivenum(int receivenum) {
		this.receivenum = receivenum;
	}

	/**
	 * Prints every field, and prints the resource list through each element's own toString, so
	 * unset fields and an unset list show as null.
	 */
	@Override
	public String toString() {
		return "ToDoTaskMessageInfo [mainid=" + mainid + ", title=" + title + ", sendtime=" + sendtime + ", readnum="
				+ readnum + ", state=" + state + ", imtype=" + imtype + ", sendname=" + sendname + ", content="
				+ content + ", resource=" + resource + ", isdel=" + isdel + ", receivenum=" + receivenum + "]";
	}

}
