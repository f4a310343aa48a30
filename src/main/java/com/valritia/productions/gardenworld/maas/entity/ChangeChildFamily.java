/*
 * Pairs one child id with one family id for the family-link request; ChangeChildFamilyInfo gathers
 * these pairs in its list, and both fields stay null until set.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 关联家庭接口 接口子实体
 */
public class ChangeChildFamily implements Serializable {

    /*
		 "child_id": "幼儿id",
				"fm_id": "家庭id:"
     */

    private String child_id;
    private String fm_id;

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getFm_id() {
        return fm_id;
    }

    public void setFm_id(String fm_id) {
        this.fm_id = fm_id;
    }

    @Override
    public String toString() {
        return "ChangeChildFamily [child_id=" + child_id + ", fm_id=" + fm_id + "]";
    }

}
