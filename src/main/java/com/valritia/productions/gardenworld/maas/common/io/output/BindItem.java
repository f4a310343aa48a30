/*
 * A string-keyed map that can be filled from a JSON object string and tracks whether it has been
 * edited. The status starts as Normal, and the first put or remove moves it to Modify. A status
 * set by setStatus to any other value is left alone by later edits.
 */
package com.valritia.productions.gardenworld.maas.common.io.output;

import com.valritia.productions.gardenworld.maas.common.io.StatusType;
import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class BindItem extends HashMap<String, Object> {
	private static final long serialVersionUID = -944741892674060700L;
	private StatusType status;

	public BindItem() {
		status = StatusType.Normal;
	}

	public BindItem(String jsonStr) {
		Map<String, Object> map = JsonUtil.parseObject(jsonStr, Map.class);
		this.putAll(map);
		// The status is set after putAll, so entries loaded from JSON count as unchanged.
		status = StatusType.Normal;
	}

	public StatusType getStatus() {
		return status;
	}

	public void setStatus(StatusType value) {
		status = value;
	}

	@Override
	public Object put(String key, Object value) {
		// Any call flips Normal to Modify, even one that stores an equal value.
		if (status == StatusType.Normal) {
			status = StatusType.Modify;
		}
		return super.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		if (status == StatusType.Normal) {
			status = StatusType.Modify;
		}
		return super.remove(key);
	}

	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}
}
