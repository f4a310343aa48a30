/*
 * Shares one set of fragment data through static fields, so every reader sees the latest write;
 * flag starts false.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 第一个fragment所有信息
 */
public class FragmentOneInfo {

    public static boolean flag = false;//true 是测试数据所需 false为正式接口所使用
    public static String audioRes;
    public static String content;
    public static List<String> res;
    public static String title;
}
