/*
 * Carries one home-school contact: name, picture, relationship and child name, plus the int
 * appnum.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 家校联系人
 */
public class HomeSchoolLinkManInfo implements Serializable {

    /**
     * appnum is a primitive int, so a record that never sets it reports 0 rather than null, and
     * that 0 cannot be told apart from a real zero.
     */
    private int appnum;
    private String childname;
    private String img;
    private String name;
    private String relationshipname;

    public int getAppnum() {
        return appnum;
    }

    public void setAppnum(int appnum) {
        this.appnum = appnum;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelationshipname() {
        return relationshipname;
    }

    public void setRelationshipname(String relationshipname) {
        this.relationshipname = relationshipname;
    }

    /**
     * Prints all five fields; strings that were never set appear as the word null.
     */
    @Override
    public String toString() {
        return "HomeSchoolLinkManInfo [appnum=" + appnum + ", childname=" + childname + ", img=" + img + ", name="
                + name + ", relationshipname=" + relationshipname + "]";
    }

}
