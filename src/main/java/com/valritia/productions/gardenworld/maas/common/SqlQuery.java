package com.valritia.productions.gardenworld.maas.common;

/**
 * 查询实体
 */

public class SqlQuery {
    /**
     * 表名
     */
	public String RN;
    /**
     * 列名
     */
	public String COl;
    /**
     * 分页
     */
	public SqlPager PAGE;
    /**
     * 排序
     */
	public SqlSorts ORD;
    /***
     * 条件集合
     */
	public SqlConds RC_CONDS;
	
	public SqlQuery(){
		PAGE = new SqlPager();
		PAGE.PAGENUM = 0;
		PAGE.ROWCOUNT = 0;
	}
	
	
	/**
     * 设置表名
     * @param tableName 表名
     */
	public void setTable(String tableName){
		RN = tableName;
	}
	
	
	/**
     * 设置排序
     * @param sqlOrders 排序
     */
	public void addOrder(SqlSorts sqlOrders){
		ORD = sqlOrders;
	}
	
	
	/**
     * 设置查询条件
     * @param sqlConds 条件
     */
	public void addCond(SqlConds sqlConds){
		RC_CONDS = sqlConds;		
	}
	
	
	/**
     * 添加列名
     * @param colNames 列名
     */
	public void addColumn(String colNames){
		if (COl == null || COl.equals("")) {
			COl = colNames;
		}else if (colNames != null && !colNames.equals("")) {
			COl = String.format("%s,%s", COl,colNames);
		}
	}
	
	
	/**
     * 设置分页
     * @param pageNum 页码
     * @param rowCount 行数
     */
	public void setPager(int pageNum, int rowCount){
		PAGE.PAGENUM = pageNum;
		PAGE.ROWCOUNT = rowCount;
	}
	

	
	public String toJsonString() {
		String jsonStr = JsonUtil.toJSONString(this);
		return jsonStr;
	}
}
