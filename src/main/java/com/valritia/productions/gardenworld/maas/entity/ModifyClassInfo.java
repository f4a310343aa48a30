/*
 * Carries the fields of a class-edit request as a Serializable bean of five strings and two int
 * flags. Each field has a plain getter and setter, and toString prints all seven. No method checks
 * or links the values, so nothing here ties gc_id to grade_id or class_id.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 修改班级实体类
 */
public class ModifyClassInfo implements Serializable {

    /*
		"grade_id": "当前所属年级的id",
				"gc_id": "是String 当前班级的id",
				"gc_name": "当前班级的名称",
				"gc_samename": "当前班级唯一标识，true为存在一样的班名，false为没有一样的班名",
				"class_id": "年级下移下一个年级ID",
				"gc_gradua": "是boolean 是否毕业",
				"gc_year": "班级年份"
     */

    private String grade_id	;//	"当前所属年级的id"
    private String gc_id	;//	"是String 当前班级的id"
    private String gc_name	;//	"当前班级的名称"
    /**
     * Stored as an int although the sample speaks of true and false, so a caller maps the flag to
     * numbers itself; gc_gradua below works the same way, and an object never given a value
     * reports 0 for either.
     */
    private int gc_samename	;//	"当前班级唯一标识，true为存在一样的班名，false为没有一样的班名"
    private String class_id	;//	"年级下移下一个年级ID"
    private int gc_gradua	;//	"是boolean 是否毕业"
    /**
     * The year is text, so arithmetic on it needs Integer.parseInt first.
     */
    private String gc_year	;//	"班级年份"

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    public int getGc_samename() {
        return gc_samename;
    }

    public void setGc_samename(int gc_samename) {
        this.gc_samename = gc_samename;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public int getGc_gradua() {
        return gc_gradua;
    }

    public void setGc_gradua(int gc_gradua) {
        this.gc_gradua = gc_gradua;
    }

    public String getGc_year() {
        return gc_year;
    }

    public void setGc_year(String gc_year) {
        this.gc_year = gc_year;
    }

    @Override
    public String toString() {
        return "ModifyClassInfo [grade_id=" + grade_id + ", gc_id=" + gc_id + ", gc_name=" + gc_name + ", gc_samename="
                + gc_samename + ", class_id=" + class_id + ", gc_gradua=" + gc_gradua + ", gc_year=" + gc_year + "]";
    }


}
