/*
 * Carries a response whose body is a JSON string in dataContent, tagged with a GenericIoDataType.
 * getConcreteDataObject parses that string with fastjson and also stores the result in
 * concreteDataObject. The stored object therefore matches the latest content only after that
 * getter has been called.
 */
package com.valritia.productions.gardenworld.maas.common.io;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.Serializable;

/**
 * pop统一封装返回格式
 */
public class PssGenericResponse implements Serializable {

	/**
	 * 序列化
	 */
    private final static long serialVersionUID =-3021968665619391877L;
    /**
     * 消息体(json字符串)
     */
    private String dataContent;
    /**
     *  dataType 返回类型
     */
    protected GenericIoDataType dataType;
    private Object concreteDataObject;
	public void setConcreteDataObject(Object concreteDataObject) {
		this.concreteDataObject = concreteDataObject;
	}
	/**
	 * @return 获取返回类型
	 */
	public GenericIoDataType getDataType() {
		return dataType;
	}
	/**
	 * @param responseType 设置返回类型
	 */
	public void setDataType(GenericIoDataType responseType) {
		this.dataType = responseType;
	}
	
	/**
	 * 将json字符串转换成对应对象
	 * @return 
	 */
	public Object getConcreteDataObject() {
		// Each call overwrites concreteDataObject, so a value given to setConcreteDataObject is
		// replaced by the parsed content, or by null when the content is empty.
		Object retObject = null;
		if(StringUtils.isEmpty(dataContent)){
			concreteDataObject = null;
		}else{
			retObject = JSON.parse(dataContent);
			this.concreteDataObject = retObject;
		}
		return retObject;
	}
	
	/**
	 * @return 消息体(json字符串)
	 */
	public String getDataContent() {
		return dataContent;
	}
	/**
	 * @param dataContent 设置消息体(json字符串)
	 */
	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}

}
