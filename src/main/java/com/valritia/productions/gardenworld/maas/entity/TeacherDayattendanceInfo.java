/*
 * Pairs one card swipe time with its photo address, both kept as strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 教师当日刷卡记录
 */
public class TeacherDayattendanceInfo {

	private String date;// 刷卡时间
	private String img;// 刷卡照片

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
