/*
 * Wraps the list of child-to-family pairs; the getter and setter pass the same list reference, so
 * edits made through it show here.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 关联家庭接口 接口实体
 */
public class ChangeChildFamilyInfo {

    private List<ChangeChildFamily> fm_maps;

    public List<ChangeChildFamily> getFm_maps() {
        return fm_maps;
    }

    public void setFm_maps(List<ChangeChildFamily> fm_maps) {
        this.fm_maps = fm_maps;
    }

    @Override
    public String toString() {
        return "ChangeChildFamilyInfo [fm_maps=" + fm_maps + "]";
    }

}
