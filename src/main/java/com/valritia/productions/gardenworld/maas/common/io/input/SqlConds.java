/*
 * Builds a tree of query conditions in which each group holds a join operator and a list mixing
 * single field conditions (SqlCond) and nested groups. A group is filled from a JSON string parsed
 * by JsonUtil.toMap, from an already-parsed map, or through add calls. convert walks the map and
 * recurses into nested groups. The three field-condition add overloads turn a null or empty
 * operator into "and", while the two overloads that append a ready-made object leave the operator
 * as it is.
 */
package com.valritia.productions.gardenworld.maas.common.io.input;

import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*查询条件组定义
{
"RC_OPT":"and",
"RC_CONDS":
[
  {"FN":"计划项目名称","LC_OPT":"like","VAL":"政务大厅"},
  {"FN":"计划启动日期","LC_OPT":">=","VAL":"2015-01-01"},
  {
   "RC_OPT":"or",
   "RC_CONDS":
   [
     {"FN":"计划启动日期","LC_OPT":"like","VAL":"2015-10-01"},
     {"FN":"计划启动日期","LC_OPT":"like","VAL":"2015-11-30"},
     {
       "RC_OPT":"and",
       "RC_CONDS":[
         {"FN":"计划启动日期","LC_OPT":"like","VAL":"2015-12-30"},
         {"FN":"计划启动日期","LC_OPT":"like","VAL":"2016-01-01"}
       ]
     }
   ]
  }
  ]
  }
RC_OPT       
逻辑运算符
And（并且）Or（或者）
RC_CONDS 
查询条件数组组
---------------------*/
public class SqlConds {

	// RC列合并逻辑运算符
	// and:且运算符or:或运算符
	public String RC_OPT;

	// 查询条件
	public ArrayList<Object> RC_CONDS;

	public SqlConds() {
		RC_OPT="";
		RC_CONDS = new ArrayList<Object>();
	}

	public SqlConds(String RC_OPT, String FN, Object VAL) {
		this.RC_OPT = RC_OPT;
		RC_CONDS = new ArrayList<Object>();
		add(FN, VAL);
	}

	public SqlConds(String RC_OPT, String FN, String LC_OPT, Object VAL) {
		this.RC_OPT = RC_OPT;
		RC_CONDS = new ArrayList<Object>();
		add(FN, LC_OPT, VAL);
	}
	
	public SqlConds(String jsonStr) {
		RC_OPT="";
		RC_CONDS = new ArrayList<Object>();
		Map<String,Object> obj=JsonUtil.toMap(jsonStr);
		if(obj!=null)
		{
		    // Passing this makes convert fill the instance being constructed instead of a separate
		    // one.
		    convert(obj,this);
		}
    }
	
	public SqlConds(Object obj) {
		RC_OPT="";
		RC_CONDS = new ArrayList<Object>();
		if(obj!=null)
		{
		    convert(obj,this);
		}
    }
	
	public void convert(Object obj,SqlConds sqlConds) {
		if (sqlConds == null)
		{
			sqlConds = new SqlConds();
		}
		// The cast needs obj, and each RC_CONDS element below, to be a HashMap; any other Map type
		// throws ClassCastException.
		HashMap<String,Object> dicObj=(HashMap<String,Object>)obj;
		//folume object
		if(dicObj.containsKey("RC_OPT"))
		{
			sqlConds.RC_OPT=dicObj.get("RC_OPT").toString();
		}
		//folume condition
		if(dicObj.containsKey("RC_CONDS"))
		{
			// A null or empty-text RC_CONDS ends conversion, keeping any RC_OPT already read.
			if(dicObj.get("RC_CONDS") == null || dicObj.get("RC_CONDS").toString().equals(""))
			{
				return;
			}
			//object
			ArrayList<Object> listObj=(ArrayList<Object>)dicObj.get("RC_CONDS");
			for(Object subObj:listObj)
			{
				HashMap<String,Object> subDicObj=(HashMap<String,Object>)subObj;
				// Checks run from the most specific key set down, so {"FN":"a","VAL":1} falls to
				// the third branch and gets operator "="; an element matching no branch, such as a
				// group with a third key, is dropped silently.
				if(subDicObj.containsKey("FN")&&subDicObj.containsKey("VAL")&&subDicObj.containsKey("LC_OPT")&&subDicObj.containsKey("DATATYPE"))
				{
					sqlConds.add(subDicObj.get("FN").toString(),subDicObj.get("LC_OPT").toString(),subDicObj.get("VAL"),subDicObj.get("DATATYPE").toString());
				}
				else if(subDicObj.containsKey("FN")&&subDicObj.containsKey("VAL")&&subDicObj.containsKey("LC_OPT"))
				{
					sqlConds.add(subDicObj.get("FN").toString(),subDicObj.get("LC_OPT").toString(),subDicObj.get("VAL"));
				}
				else if(subDicObj.containsKey("FN")&&subDicObj.containsKey("VAL"))
				{
					sqlConds.add(subDicObj.get("FN").toString(),subDicObj.get("VAL"));
				}
				else if(subDicObj.size()==2&&subDicObj.containsKey("RC_OPT")&&subDicObj.containsKey("RC_CONDS"))
				{
					//从新定义子查询条件组
					SqlConds subSqlConds=new SqlConds();
					//添加子节点
					sqlConds.add(subSqlConds);
					// The child is already in the list before recursion fills it, so nested order
					// matches the JSON order.
					convert(subObj,subSqlConds);
				}
			}
		}
	}

	// 指定查询值
	public void add(String FN, String LC_OPT, Object VAL, String DATATYPE) {
		// init
		if (RC_OPT == null || RC_OPT.equals("")) {
			// A group parsed without RC_OPT gets "and" here on its first field condition.
			RC_OPT = "and";
		}
		if (RC_CONDS == null) {
			RC_CONDS = new ArrayList<Object>();
		}
		SqlCond logic = new SqlCond(FN, LC_OPT, VAL, DATATYPE);
		RC_CONDS.add(logic);
	}

	// 指定查询值
	public void add(String FN, String LC_OPT, Object VAL) {
		// init
		if (RC_OPT == null || RC_OPT.equals("")) {
			RC_OPT = "and";
		}
		if (RC_CONDS == null) {
			RC_CONDS = new ArrayList<Object>();
		}
		SqlCond logic = new SqlCond(FN, LC_OPT, VAL);
		RC_CONDS.add(logic);
	}

	// 指定查询值
	public void add(String FN, Object VAL) {
		// init
		if (RC_OPT == null || RC_OPT.equals("")) {
			RC_OPT = "and";
		}
		if (RC_CONDS == null) {
			RC_CONDS = new ArrayList<Object>();
		}
		SqlCond logic = new SqlCond(FN, VAL);
		RC_CONDS.add(logic);
	}

	/**
	 * Unlike the field overloads, this relies on RC_CONDS being non-null and leaves RC_OPT
	 * untouched.
	 */
	public void add(SqlConds sqlConds) {
		RC_CONDS.add(sqlConds);
	}

	public void add(SqlCond sqlCond) {
		RC_CONDS.add(sqlCond);
	}
}
