/*
 * Paging request made of a page number and rows per page; SqlQuery starts both at 0.
 */
package com.valritia.productions.gardenworld.maas.common.io.input;

public class SqlPager {
	// 指定查询页
	public int PAGENUM;

	// 指定查询页的行数
	public int ROWCOUNT;
}
