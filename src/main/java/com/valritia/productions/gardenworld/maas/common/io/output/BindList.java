/*
 * Lets the list hold plain maps, for example ones produced by JSON parsing, and hands each element
 * back as a BindItem when read; toJsonString serializes the whole list through JsonUtil.
 */
package com.valritia.productions.gardenworld.maas.common.io.output;

import com.valritia.productions.gardenworld.maas.common.io.StatusType;
import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

public class BindList extends ArrayList<BindItem> {
	private static final long serialVersionUID = -5456308575485069130L;

	@Override
	public BindItem get(int index) {
		Map<String, Object> map = (Map<String, Object>) super.get(index);
		BindItem bindItem;
		// An element that is already a BindItem is returned as is. Any other map is copied into a
		// new BindItem marked Normal, and that copy is not stored back, so changes to it do not
		// reach the list.
		if (map instanceof BindItem) {
			bindItem = (BindItem) map;
		} else {
			bindItem = new BindItem();
			bindItem.putAll(map);
			bindItem.setStatus(StatusType.Normal);
		}
		return bindItem;
	}

	public String toJsonString() {
		String jsonStr = JsonUtil.toJSONString(this);
		return jsonStr;
	}

}
