/*
 * Map that holds a single sort rule under the fixed keys FN and DIR, so each instance describes
 * one field and one direction.
 */
package com.valritia.productions.gardenworld.maas.common.io.input;

import java.util.HashMap;

public class SqlSort extends HashMap<String, String> {

	private static final long serialVersionUID = 176576999960315982L;

	public SqlSort() {
	}

	public SqlSort(String field, String direction) {
		this.put(field, direction);
	}

	@Override
	public String put(String field, String direction) {
		super.put("FN", field);
		super.put("DIR", direction);
		return null;
	}
	
	public void put(String field) {
		super.put("FN",field);
		super.put("DIR","asc");
	}

	public String getField() {
		return super.get("FN");
	}
	
	public String getDirection() {
		return super.get("DIR");
	}
}
