/*
 * Bundles one child's id, picture and name with the member id and the list of DrawLibraryBook
 * entries shown for borrowing. The getter and setter pass the list reference itself, so adding to
 * getBook() changes this object.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 故事书信息
 */
public class DrawLibraryChildInfo implements Serializable {

    /*
    "book":"借阅列表-不在借阅列表的图书如需借阅请点击图书链接查找",图书借阅列表,
    "childid":"String 孩子id",
    "childimg":"String 孩子头像",
    "childname":"String 孩子姓名",
    "memberid":"String 用户id"
     */


    private List<DrawLibraryBook> book;
    private String childid;
    private String childimg;
    private String childname;
    private String memberid;

    public List<DrawLibraryBook> getBook() {
        return book;
    }

    public void setBook(List<DrawLibraryBook> book) {
        this.book = book;
    }

    public String getChildid() {
        return childid;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public String getChildimg() {
        return childimg;
    }

    public void setChildimg(String childimg) {
        this.childimg = childimg;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    /**
     * Leaves the book list out of the printed text, so printing this object shows only the four
     * string fields; print getBook() to see the entries.
     */
    @Override
    public String toString() {
        return "DrawLibraryChildInfo [childid=" + childid + ", childimg=" + childimg + ", childname=" + childname
                + ", memberid=" + memberid + "]";
    }


}
