package com.valritia.productions.gardenworld.maas.common;

import java.util.HashMap;

/**
 * 排序实体
 */
public class SqlSort extends HashMap<String, String> {

	private static final long serialVersionUID = 176576999960315982L;
	
	public SqlSort(){
		super();
	}
	

	public SqlSort(String field,String direction){
		this.put(field, direction);
	}
	
	
	/**
     * 设置排序字段
     * @param field 排序字段
     * @param direction 排序顺序
     *                  asc:升序
     *                  desc:降序
     */
    public String put(String field,String direction){
    	super.put("FN", field);
    	super.put("DIR", direction);
    	return null;
    }
    
    
    /**
     * 设置排序字段
     * @param field 排序字段
     *
     */
    public void put(String field){
    	super.put("FN", field);
    	super.put("DIR", "asc");
    }
	
    
    /**
     * 获取排序字段
     * @return 排序字段
     *
     */
    public String getField(){
    	return super.get("FN");
    }
    
    
    /**
     * 获取排序顺序
     * @return 排序顺序
     */
    public String getDirection(){
    	return super.get("DIR");
    }
}
