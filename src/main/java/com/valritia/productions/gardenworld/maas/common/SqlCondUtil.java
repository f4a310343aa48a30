package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;

/**
 * Sql条件工具类
 */
public class SqlCondUtil {

	
	private ArrayList<SqlConds> SqlCondsList = new ArrayList<SqlConds>();
	private ArrayList<SqlCond> SqlCondList = new ArrayList<SqlCond>();
	private String rc_opt = "and";
	

    /**
     * @param RC_OPT and:与 or:或
     */
	public void setRcOpt(String RC_OPT) {
		this.rc_opt = RC_OPT;
	}


    /**
     * @param SqlConds 条件组
     */
	public void addSqlConds(SqlConds SqlConds) {
		if (SqlConds !=null && SqlConds.RC_OPT != null && SqlConds.RC_OPT.equals("") == false && SqlConds.RC_CONDS != null) {
			SqlCondsList.add(SqlConds);
		}
	}
	
	
	/**
     * @param SqlCond 单个条件
     */
	public void addSqlCond(SqlCond SqlCond) {
		if (SqlCond != null) {
			SqlCondList.add(SqlCond);
		}	
	}
	
	
	/**
     * @param FN 字段
     * @param VAL 值
     */
	public void add(String FN,Object VAL){
		this.add(FN, "=", VAL);
	}

	
	/**
     * @param FN 字段
     * @param CP 比较
     * @param VAL 值
     */
	public void add(String FN,String CP, Object VAL){
		SqlCond SqlCond = new SqlCond(FN, CP, VAL);
		SqlCondList.add(SqlCond);
	}


    /**
     * @param FN 字段
     * @param CP 比较
     * @param VAL 值
     */
	public void add(String FN,String CP, Object VAL, String DATATYPE){
		SqlCond SqlCond = new SqlCond(FN, CP, VAL, DATATYPE);
		SqlCondList.add(SqlCond);
	}

    /**
     * @return SqlConds
     */
	public SqlConds ToSqlConds() {
		SqlConds sqlConds;
		if (SqlCondList.size() <= 0 && SqlCondsList.size() == 1) {
			sqlConds = SqlCondsList.get(0);
		}else if(SqlCondList.size() <= 0 && SqlCondsList.size() <= 0) {
			sqlConds = new SqlConds();
		}else {
			sqlConds = new SqlConds();
			sqlConds.RC_OPT = rc_opt;
			for (SqlConds isc : SqlCondsList) {
				sqlConds.add(isc);
			}
			
			for(SqlCond isc : SqlCondList) {
				sqlConds.add(isc);
			}
			
		}

		return sqlConds;
	}
	
	
}
