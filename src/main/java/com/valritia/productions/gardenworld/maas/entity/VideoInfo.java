/*
 * Describes one local video file by path, title, duration and size.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 本地视频
 */
public class VideoInfo {

	private String path;// 文件路径
	private String title;// 标题
	/**
	 * In milliseconds, so 90000 means 90 seconds; 0 when unset.
	 */
	private long duration;// 时长ms
	private long size;// 大小(字节)

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
