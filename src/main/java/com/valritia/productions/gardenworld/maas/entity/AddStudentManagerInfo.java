/*
 * Carries the main responsible person chosen when a student is added, as a Serializable bean of
 * six string fields. Each field has a getter and a setter, and toString prints all six. Nothing is
 * validated or converted, so each setter stores its argument as given, null included.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 新增学生时的主责任人信息实体类
 */
public class AddStudentManagerInfo implements Serializable {

    /*
	    "smp_tag": "是否是主要负责人 （1是0否）",
		"smp_expandvalue": "负责人扩展信息...",
		"smp_no": "主要负责人1的编号",
		"smp_name": "主要负责人1的姓名",
		"smp_id": "主要负责人1ID",
		"simplecate_id": "主要负责人1的图片ID"
     */
    private String smp_tag;//是否是主要负责人 （1是0否
    private String smp_expandvalue;//负责人扩展信息...
    private String smp_no;//主要负责人1的编号
    private String smp_name;//主要负责人1的姓名
    private String smp_id;//:"主要负责人1ID",
    private String simplecate_id;//:"主要负责人1的图片ID"

    /**
     * smp_tag is text, so the flag from the note is tested as a string: "1".equals(getSmp_tag())
     * is true for a main person and also copes with an unset null, where an int comparison would
     * not compile.
     */
    public String getSmp_tag() {
        return smp_tag;
    }

    public void setSmp_tag(String smp_tag) {
        this.smp_tag = smp_tag;
    }

    public String getSmp_expandvalue() {
        return smp_expandvalue;
    }

    public void setSmp_expandvalue(String smp_expandvalue) {
        this.smp_expandvalue = smp_expandvalue;
    }

    public String getSmp_no() {
        return smp_no;
    }

    public void setSmp_no(String smp_no) {
        this.smp_no = smp_no;
    }

    public String getSmp_name() {
        return smp_name;
    }

    public void setSmp_name(String smp_name) {
        this.smp_name = smp_name;
    }

    public String getSmp_id() {
        return smp_id;
    }

    public void setSmp_id(String smp_id) {
        this.smp_id = smp_id;
    }

    public String getSimplecate_id() {
        return simplecate_id;
    }

    public void setSimplecate_id(String simplecate_id) {
        this.simplecate_id = simplecate_id;
    }

    @Override
    public String toString() {
        return "AddStudentManagerInfo [smp_tag=" + smp_tag + ", smp_expandvalue=" + smp_expandvalue + ", smp_no="
                + smp_no + ", smp_name=" + smp_name + ", smp_id=" + smp_id + ", simplecate_id=" + simplecate_id
                + "]";
    }


}
