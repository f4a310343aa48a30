package com.valritia.productions.gardenworld.maas.common.io.input;

/*---------------------
查询条件定义
{"FN":"计划项目名称","LC_OPT":"like","VAL":"政务大厅"}
FN        
指定字段名称
LC_OPT   
逻辑运算符
Not, =,<,> not , like , start with , not start with,end with ,not end with ,contains,not contains,in , not in
VAL       
指定查询值
---------------------*/
public class SqlCond {

	// 指定字段名称
    public String FN;

    // 逻辑运算符
    // 小于、大于、小于等于、大于等于、不等于、等于、类似
    public String LC_OPT;

    // 指定查询值
    public Object VAL;

    //FIELD type
    public String DATATYPE; 

    public SqlCond(String fN, String lC_OPT, Object vAL) {
        this.FN = fN;
        this.LC_OPT = lC_OPT;
        this.VAL = vAL;
    }
    
    public SqlCond(String fN, String lC_OPT, Object vAL,String DATATYPE) {
        this.FN = fN;
        this.LC_OPT = lC_OPT;
        this.VAL = vAL;
        this.DATATYPE=DATATYPE;
    }

    public SqlCond(String fN, Object vAL) {
        this.FN = fN;
        this.LC_OPT = "=";
        this.VAL = vAL;
    }
}
