/*
 * Accumulates nested condition groups and single conditions, then merges them into one SqlConds
 * joined by rc_opt, which defaults to and. Callers fill it through addSqlConds, addSqlCond and the
 * add overloads, may set the operator, and call ToSqlConds last. The lists are never cleared, so a
 * later ToSqlConds call includes everything added before.
 */
package com.valritia.productions.gardenworld.maas.common.io.input;

import java.util.ArrayList;

/*
 *查询条件组扩展处理
 * 
 */
public class SqlCondUtil {
	private ArrayList<SqlConds> SqlCondsList = new ArrayList<SqlConds>();
	private ArrayList<SqlCond> SqlCondList = new ArrayList<SqlCond>();
	private String rc_opt = "and";
	
	// and:且运算符or:或运算符
	public void setRcOpt(String RC_OPT)
	{
		rc_opt = RC_OPT;
	}

	public void addSqlConds(SqlConds sqlConds)
	{
		if (sqlConds == null)
		{
			return;
		}
		// A group without an operator or without RC_CONDS is dropped silently, the same as null.
		if (sqlConds.RC_OPT == null || sqlConds.RC_OPT.equals(""))
		{
			return;
		}
		if (sqlConds.RC_CONDS == null)
		{
			return;
		}
		SqlCondsList.add(sqlConds);
	}
    
	public void addSqlCond(SqlCond SqlCond)
	{
		if (SqlCond == null)
		{
			return;
		}
		SqlCondList.add(SqlCond);
	}
		
	// 指定查询值
    public void add(String FN, Object VAL) {
    	// Shorthand for an equality condition.
    	add(FN,"=",VAL);
    }

	// 逻辑运算符
	// 小于、大于、小于等于、大于等于、不等于、等于、类似
	// =,<,>,!=,<=,>=,like , =like , !like , start with , not start with,end with , not end with , contains,not contains,in,not in
    public void add(String FN, String LC_OPT, Object VAL) {
    	SqlCond sqlCond=new SqlCond(FN,LC_OPT,VAL);
    	SqlCondList.add(sqlCond);
    }
    
    public void add(String FN, String LC_OPT, Object VAL,String DATATYPE) {
    	SqlCond sqlCond=new SqlCond(FN,LC_OPT,VAL,DATATYPE);
    	SqlCondList.add(sqlCond);
    }

	public SqlConds ToSqlConds() {
		// 将多个筛选规则过滤器编译成表达式
		SqlConds sqlConds = null;
		// A lone group with no single conditions is returned as is, keeping its own operator and
		// ignoring rc_opt. Example: two add calls and no groups give a new group with operator and
		// holding both conditions; groups are placed before single conditions.
		if (SqlCondList.size() <= 0 && SqlCondsList.size() == 1) {
			sqlConds = SqlCondsList.get(0);
		} else if (SqlCondList.size() > 0 || SqlCondsList.size() > 0) {
			sqlConds = new SqlConds();
			sqlConds.RC_OPT = rc_opt;
			for (SqlConds item : SqlCondsList) {
				sqlConds.add(item);
			}
			for (SqlCond item : SqlCondList) {
				sqlConds.add(item);
			}
		} else {
			// With nothing added, the result is a new empty SqlConds, never null.
			sqlConds = new SqlConds();
		}
		return sqlConds;
	}
}
