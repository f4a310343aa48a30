/*
 * Wraps a service response whose dataContent is Base64-encoded JSON and whose dataType says what
 * it holds. Each of the four payload getters decodes the content with Base64Util and parses it
 * with fastjson. The typed getters first check dataType; for EXCEPTION they throw an Exception
 * carrying the payload's MESSAGE value instead of returning data. Empty content makes each payload
 * getter return null and clears concreteDataObject.
 */
package com.valritia.productions.gardenworld.maas.common.io;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WebserviceResponse implements Serializable {

	private final static long serialVersionUID = -4313107994226457678L;
	/**
	 * JSONField renames these two properties to DATA_CONTENT and DATA_TYPE in fastjson's JSON
	 * form.
	 */
	@JSONField(name = "DATA_CONTENT")
	private String dataContent;
	@JSONField(name = "DATA_TYPE")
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
		Object o = null;
		// Unlike the typed getters, this one does not check dataType, so an exception payload
		// comes back as parsed data. The parsed value is returned but not stored in
		// concreteDataObject.
		if(StringUtils.isEmpty(dataContent)){
			concreteDataObject = null;
		}else{
			String content = Base64Util.decode(dataContent);
			o =  JSON.parse(content);
		}
		return o;
	}

	public <T> T getConcreteDataObject(Class<T> cls) throws Exception{
		Object o = null;
		if (StringUtils.isEmpty(dataContent)) {
			concreteDataObject = null;
		} else {
			String content = Base64Util.decode(dataContent);
			// Example: with dataType EXCEPTION and decoded content {"MESSAGE":"timeout"}, this
			// throws Exception("timeout"); without a MESSAGE key the message is empty.
			if (GenericIoDataType.EXCEPTION == dataType) {
				Map<String, String> dataMap = JSON.parseObject(content, Map.class);
				String s = dataMap.containsKey(ExceptionConstants.MESSAGE) ? dataMap
						.get(ExceptionConstants.MESSAGE) : "";
				throw new Exception(s);
			}else{
				o = JSON.parseObject(content,cls);
			}
		}
		return (T)o;
	}
	/**
	 * Returns the decoded text itself without parsing, after the same exception check.
	 */
	public String getConcreteOtherDataObject() throws Exception {
		String content = null;
		if (StringUtils.isEmpty(dataContent)) {
			concreteDataObject = null;
		} else {
			content = Base64Util.decode(dataContent);
			if (GenericIoDataType.EXCEPTION == dataType) {
				Map<String, String> dataMap = JSON.parseObject(content,
						Map.class);
				String s = dataMap.containsKey(ExceptionConstants.MESSAGE) ? dataMap
						.get(ExceptionConstants.MESSAGE) : "";
				throw new Exception(s);
			}
		}
		return content;
	}
	public <T> List<T> getConcreteArrayDataObject(Class<T> cls) throws Exception {
		List list = null;
		if (StringUtils.isEmpty(dataContent)) {
			concreteDataObject = null;
		} else {
			String content = Base64Util.decode(dataContent);
			if (GenericIoDataType.EXCEPTION == dataType) {
				Map<String, String> dataMap = JSON.parseObject(content,
						Map.class);
				String s = dataMap.containsKey(ExceptionConstants.MESSAGE) ? dataMap
						.get(ExceptionConstants.MESSAGE) : "";
				throw new Exception(s);
			} else {
				// The decoded content must be a JSON array whose elements fastjson maps to cls.
				list = JSON.parseArray(content, cls);
			}
		}
		return list;
	}
	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}

}
