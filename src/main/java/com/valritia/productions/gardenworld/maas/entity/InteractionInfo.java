/*
 * Holds one interaction entry: the receiver's id, name and picture, an entry number, and a points
 * total kept as an int. The field names repeat the keys in the sample block above.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 互动实体类
 */
public class InteractionInfo implements Serializable {


	/*"totalintergral":0,
			"no":"编号",
			"accimg":"地址",
			"accid":"接受人ID",
			"accname":"接受人姓名"*/

    private int totalintergral;
    private String no;
    private String accimg;
    private String accid;
    private String accname;

    /**
     * Returns 0 both when no total was set and when the total really is zero; the primitive int
     * has no null state.
     */
    public int getTotalintergral() {
        return totalintergral;
    }

    public void setTotalintergral(int totalintergral) {
        this.totalintergral = totalintergral;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getAccimg() {
        return accimg;
    }

    public void setAccimg(String accimg) {
        this.accimg = accimg;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getAccname() {
        return accname;
    }

    public void setAccname(String accname) {
        this.accname = accname;
    }

    /**
     * Prints all five fields on one line, with unset strings shown as null.
     */
    @Override
    public String toString() {
        return "InteractionInfo [totalintergral=" + totalintergral + ", no=" + no + ", accimg=" + accimg + ", accid="
                + accid + ", accname=" + accname + "]";
    }


}
