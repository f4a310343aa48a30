/*
 * Ordered list of SqlSort rules built from field and direction pairs, from a boolean where true
 * means asc, or from a JSON object, and serialized by toJsonString.
 */
package com.valritia.productions.gardenworld.maas.common.io.input;

import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SqlSorts extends ArrayList<SqlSort> {

	public SqlSorts() {
	}
	
	public void add(String jsonStr) {
		// Each key of the JSON object becomes a field and its value the direction. HashMap
		// iteration order, not the order in the text, decides the resulting sort order.
		HashMap<String,String> sorts = JsonUtil.parseObject(jsonStr, HashMap.class);
		if(sorts != null && sorts.size() > 0) {
		   for(Map.Entry<String,String> item : sorts.entrySet()) {
			  this.add(item.getKey(), item.getValue());
		   }
		}
	}

	public void add(String field, String direction) {
		SqlSort sort = new SqlSort();
		sort.put(field, direction);
		this.add(sort);
	}
	
	public void addDesc(String field) {
		this.add(field, "desc");
	}
	
	public void addAsc(String field) {
		this.add(field, "asc");
	}
	
	public void add(String field, boolean direction) {
		if(direction) {
			this.add(field, "asc");
		} else {
			this.add(field, "desc");
		}
	}
	
	public String toJsonString()
	   {
		   String jsonStr = JsonUtil.toJSONString(this);
	       return jsonStr;
	   }
}
