package com.valritia.productions.gardenworld.maas.common;

/**
 * 数据表
 */
public class ReturnTable {
	/**
	 * 数据关系内容
	 */
	public BindList RDS;
	/**
	 * 数据关系名称
	 */
	public String RN;

}
