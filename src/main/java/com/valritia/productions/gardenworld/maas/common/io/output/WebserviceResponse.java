/*
 * Carries a service reply whose payload is a Base64-encoded JSON string under DATA_CONTENT, tagged
 * with a DATA_TYPE value. The getters decode and parse that string again on every call instead of
 * caching a result. The typed getter also turns an EXCEPTION-tagged payload into a thrown
 * Exception.
 */
package com.valritia.productions.gardenworld.maas.common.io.output;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.utils.Base64Util;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class WebserviceResponse implements Serializable{
	private static final long serialVersionUID = -4313107994226457678L;
	@JSONField(name="DATA_CONTENT")
	private String dataContent;
	@JSONField(name="DATA_TYPE")
	protected GenericIoDataType dataType;
	private Object concreteDataObject;
	public void setConcreteDataObject(Object concreteDataObject) {
		this.concreteDataObject = concreteDataObject;
	}
	
	public GenericIoDataType getDataType() {
		return dataType;
	}
	
	public void setDataType(GenericIoDataType responseType) {
		this.dataType = responseType;
	}
	
	public Object getConcreteDataObject() {
		Object dataObject = null;
		// When StringUtils.isEmpty reports the payload empty, nothing is decoded and the result is
		// null.
		if (StringUtils.isEmpty(dataContent)) {
			concreteDataObject = null;
		} else {
			String content = Base64Util.decode(dataContent);
			// fastjson's JSON.parse returns a generic value, such as a JSONObject or JSONArray,
			// depending on the decoded text.
			dataObject = JSON.parse(content);
		}
		return dataObject;
	}
	
	public <T> T getConcreteDataObject(Class<T> cls) throws Exception {
		Object dataObject = null;
		if (StringUtils.isEmpty(dataContent)) {
			concreteDataObject = null;
		} else {
			String content = Base64Util.decode(dataContent);
			if (GenericIoDataType.EXCEPTION == dataType) {
				// For an EXCEPTION reply the decoded JSON is read as a map. Its MESSAGE entry, or
				// an empty string if absent, becomes the message of the thrown Exception, so no
				// object is returned in that case.
				Map<String, String> dataMap = JSON.parseObject(content, Map.class);
				String message = "";
				if (dataMap.containsKey("MESSAGE")) {
					message = dataMap.get("MESSAGE");
				}
				throw new Exception(message);
			} else {
				// Any other type binds the JSON to cls, and the cast at the return is unchecked.
				dataObject = JSON.parseObject(content, cls);
			}
		}
		return (T)dataObject;
	}
	
	public String getDataContent() {
		return dataContent;
	}
	
	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
	
}
