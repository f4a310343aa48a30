/*
 * Holds a tree of filter conditions: RC_OPT joins the entries of RC_CONDS, and each entry is
 * either a single SqlCond or a nested SqlConds group. Groups are built with the add overloads or
 * rebuilt from parsed maps by convert, which walks the RC_CONDS list and recurses into nested
 * groups. The overloads that take a field name fill in "and" when RC_OPT is still null or empty.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SQL条件集合
 */
public class SqlConds {
    /**
     * 条件集合关系 and:与 or:或
     */
	public String RC_OPT;
    /**
     * 条件集合
     */
	public ArrayList<Object> RC_CONDS;
	
	public SqlConds(){
		this.RC_OPT = "";
		this.RC_CONDS = new ArrayList<Object>();
	}
	
	public SqlConds(String RC_OPT,String FN,Object VAL){
		this.RC_OPT = RC_OPT;
		this.RC_CONDS = new ArrayList<Object>();
		this.add(FN,VAL);
	}


	public SqlConds(String RC_OPT,String FN,String CP,Object VAL){
		this.RC_OPT = RC_OPT;
		this.RC_CONDS = new ArrayList<Object>();
		this.add(FN,CP,VAL);
	}

	/**
	 * Parses the JSON text with JsonUtil.toMap and fills this group from it; when parsing yields
	 * null, the group stays empty with an empty RC_OPT.
	 */
	public SqlConds(String valueJson){
		this.RC_OPT = "";
		this.RC_CONDS = new ArrayList<Object>();
		Map<String,Object> obj =JsonUtil.toMap(valueJson);
		if (obj != null) {
			this.convert(obj,this);
		}
	}

	
	public SqlConds(Object obj){
		this.RC_OPT = "";
		this.RC_CONDS = new ArrayList<Object>();
		if (obj != null) {
			this.convert(obj,this);
		}
	}

	
	/**
	 * Copies RC_OPT from the map and turns each RC_CONDS element into a condition or a subgroup.
	 * Example: {RC_OPT:or, RC_CONDS:[{FN:a,VAL:1},{RC_OPT:and,RC_CONDS:[]}]} gives an or-group
	 * holding one condition built by add(FN, VAL) and one empty nested and-group.
	 */
	@SuppressWarnings("unchecked")
	public void convert(Object obj,SqlConds sqlConds){
        if (sqlConds == null) {
            sqlConds = new SqlConds();
        }

		// The argument must be a HashMap, and RC_CONDS an ArrayList of HashMaps; other types fail
		// with ClassCastException.
		HashMap<String, Object> dicObj = (HashMap<String, Object>) obj;

		if (dicObj.containsKey("RC_OPT")) {
            sqlConds.RC_OPT = dicObj.get("RC_OPT").toString();
		}

		if (dicObj.containsKey("RC_CONDS")) {
			// A null or empty-string RC_CONDS value is skipped, and the group's conditions stay
			// unchanged.
			if (dicObj.get("RC_CONDS") != null && dicObj.get("RC_CONDS").toString().equals("") == false) {
				ArrayList<Object> listObj = (ArrayList<Object>) (dicObj.get("RC_CONDS"));
				HashMap<String, Object> subDicObj;
				for (Object subObj : listObj) {
					subDicObj = (HashMap<String, Object>) subObj;
					// The checks run from most keys to fewest, so an entry carrying DATATYPE uses
					// the four-argument add. LC_OPT is passed as the comparison operator. Entries
					// that match no branch are dropped without error.
					if (subDicObj.containsKey("FN") && subDicObj.containsKey("VAL") && subDicObj.containsKey("LC_OPT") && subDicObj.containsKey("DATATYPE")) {
						sqlConds.add(subDicObj.get("FN").toString(), subDicObj.get("LC_OPT").toString(),subDicObj.get("VAL"),subDicObj.get("DATATYPE").toString());
					}else if (subDicObj.containsKey("FN") && subDicObj.containsKey("VAL") && subDicObj.containsKey("LC_OPT")) {
						sqlConds.add(subDicObj.get("FN").toString(), subDicObj.get("LC_OPT").toString(),subDicObj.get("VAL"));
					}else if (subDicObj.containsKey("FN") && subDicObj.containsKey("VAL")) {
						sqlConds.add(subDicObj.get("FN").toString(), subDicObj.get("VAL"));
					}else if (subDicObj.size() == 2 && subDicObj.containsKey("RC_OPT") && subDicObj.containsKey("RC_CONDS") ) {
						SqlConds subSqlConds = new SqlConds();
						sqlConds.add(subSqlConds);
						this.convert(subObj,subSqlConds);
					}
				}
			}
		}
	}
	
	
	/**
     * @param FN 字段
     * @param CP 逻辑操作
     * @param VAL 数值
     * @param DATATYPE 数据类型
     */
	public void add(String FN,String CP, Object VAL,String DATATYPE){
		if (this.RC_OPT == null || this.RC_OPT.equals("")) {
			this.RC_OPT = "and";
		}
		
		if (this.RC_CONDS == null) {
			this.RC_CONDS = new ArrayList<Object>();
		}
		SqlCond logic = new SqlCond(FN, CP, VAL,DATATYPE);
		this.RC_CONDS.add(logic);
	}


	/**
     * @param FN 字段
     * @param CP 逻辑操作
     * @param VAL 数值
     */
	public void add(String FN,String CP, Object VAL){
		if (this.RC_OPT == null || this.RC_OPT.equals("")) {
			this.RC_OPT = "and";
		}
		
		if (this.RC_CONDS == null) {
			this.RC_CONDS = new ArrayList<Object>();
		}
		SqlCond logic = new SqlCond(FN, CP, VAL);
		this.RC_CONDS.add(logic);
	}
	
	
	/**
     * @param FN 字段
     * @param VAL 数值
     * @see SqlCond
     */
	public void add(String FN, Object VAL){
		if (this.RC_OPT == null || this.RC_OPT.equals("")) {
			this.RC_OPT = "and";
		}
		
		if (this.RC_CONDS == null) {
			this.RC_CONDS = new ArrayList<Object>();
		}
		SqlCond logic = new SqlCond(FN, VAL);
		this.RC_CONDS.add(logic);
	}	
	
	
	/**
     * 新增sqlConds
     * @param sqlConds 条件集合
     */
	public void add(SqlConds sqlConds){
		// This overload and add(SqlCond) leave RC_OPT as it is, so a group built only through them
		// keeps an empty RC_OPT.
		this.RC_CONDS.add(sqlConds);
	}
	
	
	/**
     * 新增sqlCond
     * @param sqlCond  条件
     * @see SqlCond
     */
	public void add(SqlCond sqlCond) {
		this.RC_CONDS.add(sqlCond);
	}
	
	
}
