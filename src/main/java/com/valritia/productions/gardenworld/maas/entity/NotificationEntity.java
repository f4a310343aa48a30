/*
 * Holds one notification: its own id and main record id, title and content, the child it concerns,
 * sender and receiver, message type, send status, send time and attachments. The fields are plain
 * values with no checks between them.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.ArrayList;

/**
 * 通知消息
 */
public class NotificationEntity {

	private String id;// id
	private String mainId;// 主表id
	private String title;// 标题
	private String content;// 内容
	private String childId;// 幼儿id
	private String sender;// 发送人
	private String receiver;// 接收人
	private String receivername;// 接收人姓名
	private String imType;// 消息类型
	/**
	 * Text codes, so "0", "1" and "2" are compared as strings; the field is null when unset.
	 */
	private String sendSign;// 发送状态(0未发送,1发送中,2已发送)
	/**
	 * A long that defaults to 0 when unset; this class does not fix its unit.
	 */
	private long notificationDate;// 发送时间
	/**
	 * Declared as ArrayList; the setter keeps the list it is given, so later changes to that list
	 * show here.
	 */
	private ArrayList<String> res;// 附件

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceivername() {
		return receivername;
	}

	public void setReceivername(String receivername) {
		this.receivername = receivername;
	}

	public String getImType() {
		return imType;
	}

	public void setImType(String imType) {
		this.imType = imType;
	}

	public String getSendSign() {
		return sendSign;
	}

	public void setSendSign(String sendSign) {
		this.sendSign = sendSign;
	}

	public long getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(long notificationDate) {
		this.notificationDate = notificationDate;
	}

	public ArrayList<String> getRes() {
		return res;
	}

	public void setRes(ArrayList<String> res) {
		this.res = res;
	}
}
