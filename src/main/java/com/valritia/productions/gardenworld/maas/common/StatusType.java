package com.valritia.productions.gardenworld.maas.common;

/**
 * 数据操作状态
 */
public enum StatusType {
	/**
	 * 空状态
	 */
	Normal,
	/**
	 * 新增状态
	 */
	New,
	/**
	 * 修改状态
	 */
	Modify,
	/**
	 * 删除状态
	 */
	Delete
}
