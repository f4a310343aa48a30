package com.valritia.productions.gardenworld.maas.ui.activity;

/**
 * 查看菜品大图：与 ShowImageViewOne 相同(index, lsUrl)
 */
public class ShowImageViewTwo extends ShowImageViewOne {
}
