/*
 * Holds one comment or reply under a class-circle post. parentid and receiver identify what a
 * reply answers, and exchangeid ties it to the post. It is Serializable, so it can travel inside a
 * serialized post's comment list.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 班级圈评论
 */
public class FriendCircleCommentEntity implements Serializable {

	private String id;// 评论id
	private String parentid;// 回复的评论id
	private String exchangeid;// 说说id
	private String context;// 内容
	private String sender;// 评论人
	private String sendername;// 评论人姓名
	/**
	 * An int whose values are not defined here; a sender type that was never set reads 0.
	 */
	private int sendertype;// 评论人类型
	private String receiver;// 被回复人
	private String receivername;// 被回复人姓名
	/**
	 * String codes "1" and "2", compared as text.
	 */
	private String type;// 1评论,2回复
	/**
	 * The setter keeps the Date object itself, not a copy.
	 */
	private Date sendtime;// 时间
	/**
	 * An int that defaults to 0, so a comment is not marked for highlighting unless set to 1.
	 */
	private int index;// 1为需要突出显示的评论

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setExchangeid(String exchangeid) {
		this.exchangeid = exchangeid;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public void setSendertype(int sendertype) {
		this.sendertype = sendertype;
	}

	public String getReceiver() {
		return receiver;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSendtime(Date sendtime) {
		this.sendtime = sendtime;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
