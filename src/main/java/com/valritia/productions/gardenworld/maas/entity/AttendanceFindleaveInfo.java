/*
 * Carries one leave record as strings. Dates and the day count are kept as text, so any arithmetic
 * or ordering means parsing them first.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 幼儿请假记录
 */
public class AttendanceFindleaveInfo {

	private String leave_name;// 请假人
	private String leavedate;// 请假日期
	private String bgdate;// 开始日期
	private String enddate;// 结束日期
	/**
	 * A string such as "3"; it is not checked against bgdate and enddate here.
	 */
	private String daynum;// 请假天数
	private String cause;// 请假原因

	public String getLeave_name() {
		return leave_name;
	}

	public void setLeave_name(String leave_name) {
		this.leave_name = leave_name;
	}

	public String getLeavedate() {
		return leavedate;
	}

	public void setLeavedate(String leavedate) {
		this.leavedate = leavedate;
	}

	public String getBgdate() {
		return bgdate;
	}

	public void setBgdate(String bgdate) {
		this.bgdate = bgdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getDaynum() {
		return daynum;
	}

	public void setDaynum(String daynum) {
		this.daynum = daynum;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
}
