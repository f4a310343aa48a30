/*
 * Carries one child's full record for student management as a Serializable bean of twenty-nine
 * fields, each with a plain getter and setter. Its toString prints every field in declaration
 * order. No method validates, converts or copies, so a setter stores what it is given, null
 * included, and an unset reference field reads null. Numbers are split between types: child_ages,
 * child_opencard and invoice are ints that read 0 when unset, while account, cards and the time
 * fields are strings that need parsing before arithmetic.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

public class StudentManagerChild implements Serializable {

    /*"account": 0,
                    "card_id": "卡片编号id",
                    "cardmanager_id": "卡片负责人id",
                    "cards": 0,
                    "child_age": "13岁",
                    "child_ages": 2,
                    "child_birthday": "生日",
                    "child_firstname": "姓",
                    "child_hregister": "户口所在地",
                    "child_id": "id",
                    "child_idnumber": "身份证号",
                    "child_img": "学生头像地址",
                    "child_indate": "入园时间ms",
                    "child_name": "姓名",
                    "child_nation": "民族",
                    "child_nickname": "昵称",
                    "child_no": "学号",
                    "child_ohhregister": "xxx",
                    "child_opencard": 1,
                    "child_outdate": "离园时间ms",
                    "child_sex": "性别",
                    "child_state": "在读",
                    "corp": "园所标识",
                    "family_addr": "xxxxx",
                    "family_telephone": "家庭电话",
                    "gc_id": "班级编号id",
                    "gc_name": "xx班",
                    "invoice": 0,
                    "mdate": "xxxx"*/

    private String account;//	"account 学生账号"
    private String card_id;//	"card_id 卡片编号id"
    private String cardmanager_id;//	"cardmanager_id 卡片负责人id"
    /**
     * cards is text though the sample shows a bare 0, so a card count needs Integer.parseInt
     * before use, and it reads null, not 0, when unset.
     */
    private String cards;//	"cards 当前卡数量cards"
    /**
     * child_age carries display text such as 13岁, while child_ages below holds the number; nothing
     * here keeps the two in step, so setting one leaves the other unchanged.
     */
    private String child_age;//	"child_age 13岁"
    private int child_ages;//	"child_ages 年龄int"
    private String child_birthday;//	"child_birthday 生日"
    private String child_firstname;//	"child_firstname 姓"
    private String child_hregister;//	"child_hregister 户口所在地"
    private String child_id;//	"child_id id"
    private String child_idnumber;//	"child_idnumber 身份证号"
    private String child_img;//	"child_img 学生头像地址"
    /**
     * The entry time is a millisecond value held as a string; Long.parseLong turns it into a
     * number that can be compared with child_outdate once that is parsed too.
     */
    private String child_indate;//	"child_indate 入园时间ms"
    private String child_name;//	"child_name 姓名"
    private String child_nation;//	"child_nation 民族"
    private String child_nickname;//	"child_nickname 昵称"
    private String child_no;//	"child_no 学号"
    private String child_ohhregister;//	"child_ohhregister"
    /**
     * An int, so a record that never sets the card flag reads 0, which is neither value the note
     * names.
     */
    private int child_opencard;//	"child_opencard 卡是否启用(1是不启用，2是启用)"
    private String child_outdate;//	"child_outdate 离园时间ms"
    private String child_sex;//	"child_sex 性别"
    private String child_state;//	"child_state 在读"
    private String corp;//	"corp 园所标识"
    private String family_addr;//	"family_addr 家居地址"
    private String family_telephone;//	"family_telephone 家庭电话"
    /**
     * gc_id and gc_name describe the child's class but are set separately, so a change of class
     * must update both.
     */
    private String gc_id;//	"gc_id id"
    private String gc_name;//	"gc_name 大班"
    /**
     * A primitive int: an unset count and a real count of zero both read 0.
     */
    private int invoice;//	"invoice 影票数量"
    /**
     * The update stamp is text, so ordering records by it means parsing first; compared as
     * strings, a shorter number can sort after a longer one.
     */
    private String mdate;//	"mdate 更新时间戳"

    /**
     * account is kept as a String although the sample shows a bare 0, so callers parse it before
     * arithmetic and get null, not 0, when it was never set.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCardmanager_id() {
        return cardmanager_id;
    }

    public void setCardmanager_id(String cardmanager_id) {
        this.cardmanager_id = cardmanager_id;
    }

    public String getCards() {
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    public String getChild_age() {
        return child_age;
    }

    public void setChild_age(String child_age) {
        this.child_age = child_age;
    }

    /**
     * Returns the age as a number; 0 means either an unset record or a child listed as zero years
     * old.
     */
    public int getChild_ages() {
        return child_ages;
    }

    public void setChild_ages(int child_ages) {
        this.child_ages = child_ages;
    }

    public String getChild_birthday() {
        return child_birthday;
    }

    public void setChild_birthday(String child_birthday) {
        this.child_birthday = child_birthday;
    }

    public String getChild_firstname() {
        return child_firstname;
    }

    public void setChild_firstname(String child_firstname) {
        this.child_firstname = child_firstname;
    }

    public String getChild_hregister() {
        return child_hregister;
    }

    public void setChild_hregister(String child_hregister) {
        this.child_hregister = child_hregister;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_idnumber() {
        return child_idnumber;
    }

    public void setChild_idnumber(String child_idnumber) {
        this.child_idnumber = child_idnumber;
    }

    public String getChild_img() {
        return child_img;
    }

    public void setChild_img(String child_img) {
        this.child_img = child_img;
    }

    /**
     * Returns the raw string; to get a point in time, parse it as milliseconds and pass the result
     * to new java.util.Date(long).
     */
    public String getChild_indate() {
        return child_indate;
    }

    public void setChild_indate(String child_indate) {
        this.child_indate = child_indate;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_nation() {
        return child_nation;
    }

    public void setChild_nation(String child_nation) {
        this.child_nation = child_nation;
    }

    public String getChild_nickname() {
        return child_nickname;
    }

    public void setChild_nickname(String child_nickname) {
        this.child_nickname = child_nickname;
    }

    public String getChild_no() {
        return child_no;
    }

    public void setChild_no(String child_no) {
        this.child_no = child_no;
    }

    public String getChild_ohhregister() {
        return child_ohhregister;
    }

    public void setChild_ohhregister(String child_ohhregister) {
        this.child_ohhregister = child_ohhregister;
    }

    /**
     * Returns the stored int as is; callers decide what 0 means, since this class maps no value to
     * enabled or disabled.
     */
    public int getChild_opencard() {
        return child_opencard;
    }

    public void setChild_opencard(int child_opencard) {
        this.child_opencard = child_opencard;
    }

    /**
     * Returns the leave time string unparsed, or null if it was never set; it uses the same
     * millisecond form as child_indate.
     */
    public String getChild_outdate() {
        return child_outdate;
    }

    public void setChild_outdate(String child_outdate) {
        this.child_outdate = child_outdate;
    }

    public String getChild_sex() {
        return child_sex;
    }

    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }

    public String getChild_state() {
        return child_state;
    }

    public void setChild_state(String child_state) {
        this.child_state = child_state;
    }

    public String getCorp() {
        return corp;
    }

    public void setCorp(String corp) {
        this.corp = corp;
    }

    public String getFamily_addr() {
        return family_addr;
    }

    public void setFamily_addr(String family_addr) {
        this.family_addr = family_addr;
    }

    public String getFamily_telephone() {
        return family_telephone;
    }

    public void setFamily_telephone(String family_telephone) {
        this.family_telephone = family_telephone;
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

    /**
     * Returns the stored count; unlike cards, which is a String, this value needs no parsing.
     */
    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    /**
     * Joins every field into one line in declaration order; unset strings show as null and unset
     * ints as 0.
     */
    @Override
    public String toString() {
        return "StudentManagerChild [account=" + account + ", card_id=" + card_id + ", cardmanager_id=" + cardmanager_id
                + ", cards=" + cards + ", child_age=" + child_age + ", child_ages=" + child_ages + ", child_birthday="
                + child_birthday + ", child_firstname=" + child_firstname + ", child_hregister=" + child_hregister
                + ", child_id=" + child_id + ", child_idnumber=" + child_idnumber + ", child_img=" + child_img
                + ", child_indate=" + child_indate + ", child_name=" + child_name + ", child_nation=" + child_nation
                + ", child_nickname=" + child_nickname + ", child_no=" + child_no + ", child_ohhregister="
                + child_ohhregister + ", child_opencard=" + child_opencard + ", child_outdate=" + child_outdate
                + ", child_sex=" + child_sex + ", child_state=" + child_state + ", corp=" + corp + ", family_addr="
                + family_addr + ", family_telephone=" + family_telephone + ", gc_id=" + gc_id + ", gc_name=" + gc_name
                + ", invoice=" + invoice + ", mdate=" + mdate + "]";
    }

}
