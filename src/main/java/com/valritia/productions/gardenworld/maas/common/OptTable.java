/*
 * Builds a named table of rows, where each bound item whose status is not Normal becomes an OptRow
 * in RDS. COL collects a comma-separated column list with no repeats.
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 提交参数编码类
 */
public class OptTable {

    public String RN;
    public String OP;
    public String COL;
    public OptRowList RDS;

    public OptTable(String name){
        this.RDS = new OptRowList();
        this.RN = name;
    }

    public OptTable(String name, String op, BindItem rds)
    {
        this.RDS = new OptRowList();
        this.RN = name;
        // Normal items are skipped, so RDS can stay empty.
        if(rds.getStatus() != StatusType.Normal) {
            this.addBindItem(op,rds);
        }
    }

    public OptTable(String name,String op, BindList rds){
        this.RDS = new OptRowList();
        this.RN = name;
        this.addBindList(op, rds);
    }
    public  void addBindList(String op,BindList rds){
        if(rds!=null){

            for (BindItem item :rds) {
                if(item.getStatus() != StatusType.Normal){
                    this.addBindItem(op, item);
                }
            }
        }
    }

    public void addBindItem(String op, BindItem rds){

        if(this.RDS == null){
            this.RDS = new OptRowList();
        }
        // OP is overwritten on each add, so the last operation passed applies to every row.
        OP = op;
        OptRow row = new OptRow(rds);
        this.RDS.add(row);
    }

    public void addCol(String col){
        if(COL != null && !COL.equals(""))
        {
            // The commas on both sides match only whole names. For example, COL "ab,c" with col
            // "b" becomes "ab,c,b".
            if (!("," + COL + ",").contains("," + col + ","))
            {
                this.COL = String.format("%s,%s",COL,col);
            }
        }
        else {
            this.COL = col;
        }

    }
}
