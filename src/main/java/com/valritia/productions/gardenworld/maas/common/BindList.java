/*
 * Holds JSON-parsed rows and hands each out as a BindItem: get wraps plain map elements into a
 * fresh BindItem marked Normal, and toString serializes the list back to JSON.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.Map;

public class BindList extends ArrayList<BindItem> {
	private static final long serialVersionUID = -5456308575485069130L;

	@SuppressWarnings("unchecked")
	@Override
	public BindItem get(int location) {
		Object obj = super.get(location);
		Map<String, Object> map = (Map<String, Object>) obj;
		BindItem item = null;

		if (map instanceof BindItem) {
			item = (BindItem) map;
		} else {
			// A new copy is made on each call, so edits to it are not stored in the list.
			item = new BindItem();
			item.putAll(map);
			item.setStatus(StatusType.Normal);
		}

		return item;
	}

	public String toJsonString() {
		String jsonStr = JsonUtil.toJSONString(this);
		return jsonStr;
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
