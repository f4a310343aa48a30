/*
 * Carries a request envelope as public fields; version, production and model IDs default to 1,
 * DATA_TYPE defaults to "OBJECT", and every other string defaults to empty rather than null.
 */
package com.valritia.productions.gardenworld.maas.common;

public class RequestContext {

	public RequestContext() {

	}
	public int VERSION = 1;
	/**
	 * 产品线ID
	 */
	public int PRODUCTION_ID = 1;
	/**
	 * 模块ID
	 */
	public int MODEL_ID = 1;

	/**
	 * 数据类型
	 */
	public String DATA_TYPE = "OBJECT";
	/**
	 * 交互ID
	 */
	public String IO_ID ="";
	/**
	 * 用户ID
	 */
	public String OU_ID ="";
	/**
	 * 会话ID
	 */
	public String SESSION_ID ="";
	/**
	 * 功能ID
	 */
	public String F_ID ="";
	/**
	 * 数据内容
	 */
	public String DATA_CONTENT ="";

}
