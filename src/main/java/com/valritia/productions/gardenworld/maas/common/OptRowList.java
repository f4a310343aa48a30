/*
 * List of OptRow entries; it adds nothing to ArrayList except a fixed serialVersionUID.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;

/**
 * 提交参数编码类
 */
public class OptRowList extends ArrayList<OptRow> {
    private static final long serialVersionUID = -8950364194226914273L;

    public OptRowList(){
        super();

    }

}
