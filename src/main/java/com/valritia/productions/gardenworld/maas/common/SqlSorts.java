/*
 * Builds an ordered list of sort entries, each a SqlSort holding one field and its direction,
 * "asc" or "desc". Every add overload and addAsc/addDesc ends in add(field, direction), and
 * toJsonString serializes the whole list.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 排序列表
 */
public class SqlSorts extends ArrayList<SqlSort>{


    /**
     * 添加排序
     * @param jsonStrSorts Json字符串排序
     */
    public void add(String jsonStrSorts){
        // The JSON text is parsed into a HashMap, so entries are appended in hash order, not the
        // order written; a null or empty map adds nothing.
        @SuppressWarnings("unchecked")
		HashMap<String, String> sorts = JsonUtil.parseObject(jsonStrSorts, HashMap.class);
        if (sorts != null && sorts.size() > 0) {
            Iterator<Map.Entry<String, String>> it = sorts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                this.add(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * 开始添加搜索字段排序
     * @param field 排序字段
     * @param direction 排序顺序
     *                  asc:升序
     *                  desc:降序
     */
    public void add(String field,String direction){
        SqlSort sqlsort = new SqlSort();
        // Each call builds a new SqlSort for one field, so every field becomes a separate list
        // element.
        sqlsort.put(field, direction);
        add(sqlsort);
    }


    /**
     * 以降序开始添加搜索字段
     * @param fieldName 字段名
     */
    public void addDesc(String fieldName){
        add(fieldName,"desc");
    }


    /**
     * 以升序开始添加搜索字段
     * @param fieldName 字段名
     */
    public void addAsc(String fieldName){
        add(fieldName,"asc");
    }


    /**
     * 开始添加搜索字段排序
     * @param fieldName 字段名
     * @param ifAsc 升序为真
     */
    public void add(String fieldName,boolean ifAsc){
		if (ifAsc) {
			add(fieldName,"asc");
		} else {
			add(fieldName,"desc");
		}
    }
    
    
    public String toJsonString() {
		String jsonStr = JsonUtil.toJSONString(this);
		return jsonStr;
	}
}
