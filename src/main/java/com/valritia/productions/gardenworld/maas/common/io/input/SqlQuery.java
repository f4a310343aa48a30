/*
 * Describes one query as public fields for table, columns, conditions, sort order and paging,
 * filled through the setters and serialized by toJsonString through JsonUtil. addOrder and addCond
 * replace the stored object rather than merging with it.
 */
package com.valritia.productions.gardenworld.maas.common.io.input;

import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

/*配置排序列表信息
 [
  {"FN":"CREATEDATE","DIR":"ASC"},
  {"FN":"ORDCODE","DIR":"DESC"}
  ] 
FN       
指定排序字段
DIR        
搜索顺序
---------------------*/

public class SqlQuery {

	//指定表名
	public String RN;
	  
    //查询字段列表，为空返回所有字段
    public String COl;
	
    //查询条件
    public SqlConds RC_CONDS;
    
	//指定排序字段
	public SqlSorts ORD;
	
	//指定查询页
	public SqlPager PAGE;
	
	public SqlQuery() {
		// PAGE is created here so that setPager can write into it without a null check.
		PAGE=new SqlPager();
		PAGE.PAGENUM=0;
		PAGE.ROWCOUNT=0;
	}
	
	public void setTable(String tableName)
	{
		this.RN=tableName;
	}
	
	//排序规则对象集合
	public void addOrder(SqlSorts sqlOrders)
	{
		this.ORD=sqlOrders;
	}
	
	//添加查询条件集合
	public void addCond(SqlConds sqlConds)
	{
		this.RC_CONDS=sqlConds;
	}
	
	public void addColumn(String colNames)
	{
		// Example: addColumn("A") then addColumn("B") gives "A,B". A null or empty name is skipped
		// once columns exist, while an empty COl takes the argument as given.
		if(this.COl==null||this.COl.equals(""))
		{
			this.COl=colNames;
		}
		else
		{
			if(colNames!=null&&!colNames.equals(""))
			{
				this.COl=String.format("%s,%s", this.COl,colNames);
			}
		}
	}
	
	//设置分页
	public void setPager(int pageNum,int rowCount)
	{
		this.PAGE.PAGENUM=pageNum;
		this.PAGE.ROWCOUNT=rowCount;
	}
	
   /**
    * 获取当前实例的json格式的字符串
    * @return 当前实例的json格式的字符串
    */
   public String toJsonString()
   {
	   String jsonStr = JsonUtil.toJSONString(this);
       return jsonStr;
   }
}
