/*
 * One class a teacher is assigned to, with the teacher's duty there. Id, name and duty are fixed
 * at construction; only the selection flag changes, and it starts false.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 教师所带班级
 */
public class GradeClassItem {

	private String gcId;// 班级id
	private String gcName;// 班级名称
	private String duty;// 职务
	private boolean selected;// 是否选中

	public GradeClassItem(String gcId, String gcName, String duty) {
		this.gcId = gcId;
		this.gcName = gcName;
		this.duty = duty;
	}

	public String getGcId() {
		return gcId;
	}

	public String getGcName() {
		return gcName;
	}

	public String getDuty() {
		return duty;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
