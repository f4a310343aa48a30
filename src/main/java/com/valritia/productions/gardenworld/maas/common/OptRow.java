/*
 * Pairs a changed BindItem with its status name for submission. A null item or a Normal status
 * leaves OT and RD null.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.HashMap;

/**
 * 提交参数编码类
 */
public class OptRow {

    public String OT;
    public HashMap<String,Object> RD;

    public OptRow(BindItem item){
        if(item != null && item.getStatus() != StatusType.Normal) {
            this.OT = item.getStatus().toString();
            this.RD = item;
        }
    }
}
