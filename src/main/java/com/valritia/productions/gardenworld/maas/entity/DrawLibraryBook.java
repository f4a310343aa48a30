/*
 * Describes one book in a child's borrowing list as eleven string fields, each with a plain getter
 * and setter, and a toString that prints all eleven. DrawLibraryChildInfo keeps a list of these in
 * its book field. Because every value is a String, counts and times included, callers parse before
 * comparing or adding.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 故事书下的书本信息
 */
public class DrawLibraryBook implements Serializable {

    /**
     * Stock is held as text, so booknum must go through Integer.parseInt before arithmetic; a null
     * means it was never filled in.
     */
    private String booknum;//"图书库存",
    private String borrowid;//"当前借阅或可借阅图书ID",
    private String borrownum;//"当前借阅或可借阅图书编号",
    /**
     * Borrow and return times are millisecond timestamps kept as strings; parse both with
     * Long.parseLong before comparing, since as text "9" sorts after "10".
     */
    private String borrowtime;//"借阅时间,时间戳ms",
    private String level;//"图书等级",
    private String returndebit;
    private String returntime;//"归还时间,时间戳ms",
    /**
     * The enable flag is text, so compare it with "1" or "0" as strings; state.equals(1) is always
     * false.
     */
    private String state;//"当前状态",图书状态(1启动,0禁用)
    private String titleid;//"关联" + childhart_title + "的ID",
    private String titleimg;//"封面图片",
    private String titlename;//"书名"

    public String getBooknum() {
        return booknum;
    }

    public void setBooknum(String booknum) {
        this.booknum = booknum;
    }

    public String getBorrowid() {
        return borrowid;
    }

    public void setBorrowid(String borrowid) {
        this.borrowid = borrowid;
    }

    public String getBorrownum() {
        return borrownum;
    }

    public void setBorrownum(String borrownum) {
        this.borrownum = borrownum;
    }

    public String getBorrowtime() {
        return borrowtime;
    }

    public void setBorrowtime(String borrowtime) {
        this.borrowtime = borrowtime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getReturndebit() {
        return returndebit;
    }

    public void setReturndebit(String returndebit) {
        this.returndebit = returndebit;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitleid() {
        return titleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    @Override
    public String toString() {
        return "DrawLibraryBook [booknum=" + booknum + ", borrowid=" + borrowid + ", borrownum=" + borrownum
                + ", borrowtime=" + borrowtime + ", level=" + level + ", returndebit=" + returndebit + ", returntime="
                + returntime + ", state=" + state + ", titleid=" + titleid + ", titleimg=" + titleimg + ", titlename="
                + titlename + "]";
    }


}
