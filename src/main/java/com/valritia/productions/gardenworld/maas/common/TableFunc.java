/*
 * Maps a table name to a fixed function-ID string, building the lookup map on first use.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.HashMap;

public class TableFunc {
	private static HashMap<String, String> tableFunc = null;

	public static String get(String tableName) {
		String result;
		// A null or empty name gives an empty string, while an unknown name gives null from the
		// map.
		if (tableName == null || tableName.equals("")) {
			result = "";
		} else {
			if (tableFunc == null) {
				TableFunc.initData();
			}
			// Lowercasing makes the lookup case-insensitive; for example, "Child" finds "20401".
			result = tableFunc.get(tableName.toLowerCase());
		}
		return result;
	}

	private static final void initData() {
		if (tableFunc == null) {
			tableFunc = new HashMap<String, String>();
		}
		tableFunc.put("department", "20201"); // 部门表
		tableFunc.put("child", "20401"); // 学生表
		tableFunc.put("employee", "20202"); // 员工表
		tableFunc.put("classdef", "20404"); // 班级信息表
		
		tableFunc.put("cookbook", "20502"); // 食谱
		tableFunc.put("course", "21002"); // 课程信息
		tableFunc.put("employeeleaverecord", "20214"); // 请假记录
	}
}
