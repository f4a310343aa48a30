/*
 * Describes one query condition as a field name, a logical operator, a value and a data type; the
 * shorter constructors leave DATATYPE null, and the two-argument one sets the operator to "=".
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 查询条件实体类
 */
public class SqlCond {

    /**
     * 字段
     */
    public String FN;
    /**
     * 逻辑操作
     */
	public String LC_OPT;

    /**
     * 值
     */
	public Object VAL;

    /**
     * 数据类型
     */
	public String DATATYPE;


    public SqlCond(String FN, String LC_OPT, Object VAL, String DATATYPE) {
        this.FN = FN;
        this.LC_OPT = LC_OPT;
        this.VAL = VAL;
        this.DATATYPE = DATATYPE;
    }


    public SqlCond(String FN, String LC_OPT, Object VAL) {
        this.FN = FN;
        this.LC_OPT = LC_OPT;
        this.VAL = VAL;
    }


    public SqlCond(String FN, Object VAL) {
        this.FN = FN;
        this.LC_OPT = "=";
        this.VAL = VAL;
    }

}
