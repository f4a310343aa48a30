/*
 * Holds a response body as JSON text and turns it into objects when asked. getConcreteDataObject
 * parses dataContent with fastjson on every call and overwrites concreteDataObject with the
 * result. This means a value given to setConcreteDataObject is replaced on the next read. Null or
 * empty content yields null.
 */
package com.valritia.productions.gardenworld.maas.common.io.output;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.Serializable;

public class PssGenericResponse implements Serializable{
	private static final long serialVersionUID = -3021968665619391877L;
	private String dataContent;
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
		// The result is rebuilt from dataContent on each call rather than read from the cached
		// field.
		Object retObject = null;
		if (StringUtils.isEmpty(dataContent)) {
			concreteDataObject = null;
		} else {
			retObject = JSON.parse(dataContent);
			concreteDataObject = retObject;
		}
		return retObject;
	}
	
	public String getDataContent() {
		return dataContent;
	}
	
	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
	
}
