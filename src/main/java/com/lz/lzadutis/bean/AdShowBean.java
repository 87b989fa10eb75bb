/*
 * Holds the slot id of an ad that has just been shown. AdPlayUtil builds one for each onAdShow it
 * forwards to playShow.
 */
package com.lz.lzadutis.bean;

/**
 * @Description: 广告展示信息
 */
public class AdShowBean {
    private String codeid;//代码位

    public AdShowBean() {
    }

    public AdShowBean(String codeid) {
        this.codeid = codeid;
    }

    public String getCodeid() {
        return codeid;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }
}
