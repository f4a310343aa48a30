package com.valritia.productions.gardenworld.maas.common;

/**
 * 分页实体
 */
public class SqlPager {
    /**
     * 页码
     */
	public int PAGENUM;
	/**
     * 行数
     */
	public int ROWCOUNT;
}
