/*
 * Holds one class-circle post as used in a feed: sender details, text, time, attached images,
 * audio and video, likes, comments, and local flags for authorship and for posts not yet saved.
 * Everything goes through plain getters and setters with no checks, so lists stay null until they
 * are set. Serializing a post also writes its lists and the comments in them, so those must be
 * serializable.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 班级圈说说
 */
public class FriendCircleEntity implements Serializable {

	private String exchangeId;// 说说id
	private String sender;// 发送人
	private String name;// 发送人昵称
	private String childname;// 发送人的孩子
	private String headUrl;// 头像
	private String type;// 发送人类型
	private String content;// 内容
	private Date date;// 发送时间
	private boolean myself;// 是否自己发的
	/**
	 * Declared as ArrayList rather than List, so callers must supply that concrete type.
	 */
	private ArrayList<String> imageUrls;// 图片地址
	private List<HashMap<String, String>> audios;// 音频(audioPath)
	private String videoUrl;// 视频地址
	private String indexVideo;// 视频缩略图
	private List<HashMap<String, String>> draImgs;// 草稿图片(path)
	/**
	 * Defaults to false, the not-liked state, until it is set.
	 */
	private boolean agree;// 自己是否已点赞
	private List<String> agreeShow;// 点赞人
	private List<FriendCircleCommentEntity> listComment;// 评论
	/**
	 * Defaults to false, so a post counts as saved unless this is set explicitly.
	 */
	private boolean newInfoAndNotSave;// 刚发布还未保存到服务器

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isMyself() {
		return myself;
	}

	public void setMyself(boolean myself) {
		this.myself = myself;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<HashMap<String, String>> getAudios() {
		return audios;
	}

	public void setAudios(List<HashMap<String, String>> audios) {
		this.audios = audios;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIndexVideo() {
		return indexVideo;
	}

	public void setIndexVideo(String indexVideo) {
		this.indexVideo = indexVideo;
	}

	public List<HashMap<String, String>> getDraImgs() {
		return draImgs;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public List<String> getAgreeShow() {
		return agreeShow;
	}

	public void setAgreeShow(List<String> agreeShow) {
		this.agreeShow = agreeShow;
	}

	public List<FriendCircleCommentEntity> getListComment() {
		return listComment;
	}

	public void setListComment(List<FriendCircleCommentEntity> listComment) {
		this.listComment = listComment;
	}

	public boolean isNewInfoAndNotSave() {
		return newInfoAndNotSave;
	}

	public void setNewInfoAndNotSave(boolean newInfoAndNotSave) {
		this.newInfoAndNotSave = newInfoAndNotSave;
	}

	/** 评论列表(同listComment) */
	public List<FriendCircleCommentEntity> getComments() {
		// Returns the same list object as getListComment, so changes made through either one are
		// seen by both; it is null when no comment list was set.
		return listComment;
	}
}
