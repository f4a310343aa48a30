/*
 * Typed ArrayList of ReturnTable items, adding only a fixed serialization version.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;

/**
 * 数据表列表
 */
public class ReturnTableList extends ArrayList<ReturnTable> {
	private static final long serialVersionUID = -7837684273341802238L;

}
