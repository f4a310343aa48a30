/*
 * Pairs an image url and a file path with a checked flag; the constructor sets all three public
 * fields.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class ImgCheckModel {

    public String url = null;
    public String absolutePath = null;
    public boolean isChecked = false;

    public ImgCheckModel(String url, String path, boolean status) {
        this.url = url;
        isChecked = status;
        absolutePath = path;
    }

}
