/*
 * Holds one audio item: a file reference, its order number and the id of the resource it belongs
 * to.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 音频信息
 */
public class DrawLibraryDetailOtherPalInfo implements Serializable {


	/*"file": "素材",
			"orderno": 9,
			"resourceid": "childhart_detail 的id"*/
    private String file;
    /**
     * An int, so an item whose order was never set reads 0, below any real position such as the
     * sample's 9.
     */
    private int orderno;
    private String resourceid;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getOrderno() {
        return orderno;
    }

    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }

    public String getResourceid() {
        return resourceid;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    @Override
    public String toString() {
        return "DrawLibraryDetailOtherPalInfo [file=" + file + ", orderno=" + orderno + ", resourceid=" + resourceid
                + "]";
    }


}
