/*
 * Holds one pending item reporting a recalled message: its own id, the recalled item's id, the
 * function it belongs to, title, content, time and who recalled it.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 待办(撤回)消息
 */
public class ToDoTaskInfo {

	private String id;// 待办id
	private String itemid;// 消息id
	private String funcId;// 功能id(1001通知,1006班级圈)
	private String title;// 标题
	private String content;// 内容
	/**
	 * A boxed Long, so it can be null; unboxing a null value into a long throws
	 * NullPointerException.
	 */
	private Long sendtime;// 发送时间,时间戳ms
	private String sendername;// 撤回人

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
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

	public Long getSendtime() {
		return sendtime;
	}

	public void setSendtime(Long sendtime) {
		this.sendtime = sendtime;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
}
