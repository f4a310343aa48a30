package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

public class ToDoTaskFriendsInfo implements Serializable {
	/**
	 * 信息内容
	 */
	private String exchange_content;
	/**
	 * 时间
	 */
	private Long exchange_sendtime;
	/**
	 * 头像
	 */
	private String exchange_imghead;
	/**
	 * 账号（ID）
	 */
	private String exchange_sender;
	/**
	 * 昵称
	 */
	private String exchange_nickname;
	/**
	 * 是否是自己发的
	 */
	private boolean exchange_isMyself;
	/**
	 * ID
	 */
	private String exchange_id;
	/**
	 * 其他附件
	 */
	private List<ToDoTaskFriendsOtherInfo> circle_resource;

	public String getExchange_content() {
		return exchange_content;
	}

	public void setExchange_content(String exchange_content) {
		this.exchange_content = exchange_content;
	}

	/**
	 * Send time is a boxed Long, so it stays null until set, and a caller that unboxes an unset
	 * value to long gets a NullPointerException.
	 */
	public Long getExchange_sendtime() {
		return exchange_sendtime;
	}

	public void setExchange_sendtime(Long exchange_sendtime) {
		this.exchange_sendtime = exchange_sendtime;
	}

	public String getExchange_imghead() {
		return exchange_imghead;
	}

	public void setExchange_imghead(String exchange_imghead) {
		this.exchange_imghead = exchange_imghead;
	}

	public String getExchange_sender() {
		return exchange_sender;
	}

	public void setExchange_sender(String exchange_sender) {
		this.exchange_sender = exchange_sender;
	}

	public String getExchange_nickname() {
		return exchange_nickname;
	}

	public void setExchange_nickname(String exchange_nickname) {
		this.exchange_nickname = exchange_nickname;
	}

	/**
	 * Defaults to false when never set, since the field is a primitive boolean.
	 */
	public boolean isExchange_isMyself() {
		return exchange_isMyself;
	}

	public void setExchange_isMyself(boolean exchange_isMyself) {
		this.exchange_isMyself = exchange_isMyself;
	}

	/**
	 * Returns the stored list itself, or null if none was set.
	 */
	public List<ToDoTaskFriendsOtherInfo> getCircle_resource() {
		return circle_resource;
	}

	public void setCircle_resource(List<ToDoTaskFriendsOtherInfo> circle_resource) {
		this.circle_resource = circle_resource;
	}

	public String getExchange_id() {
		return exchange_id;
	}

	public void setExchange_id(String exchange_id) {
		this.exchange_id = exchange_id;
	}

	/**
	 * Leaves out content, send time and attachments, so printed output shows only the avatar,
	 * sender, nickname, flag and identifier.
	 */
	@Override
	public String toString() {
		return "ToDoTaskFriendsInfo [exchange_imghead=" + exchange_imghead + ", exchange_sender=" + exchange_sender
				+ ", exchange_nickname=" + exchange_nickname + ", exchange_isMyself=" + exchange_isMyself
				+ ", exchange_id=" + exchange_id + "]";
	}

}
