/*
 * Read-only question holder with getters only, so its values can arrive only through
 * reflection-based parsing such as Gson's.
 */
package com.lz.localgamebkzs.bean;

import java.util.List;

/**
 * 题目 (选择题与填空题共用), 服务端 queryXuanZeNext / queryTianKongNext / queryXuanZeJs 返回的数据
 */
public class TiMuBean {
    //0 有题目, 100 已全部通关, 其它为错误
    private int status;
    //关卡
    private String lv;
    //题干
    private String timu;
    //选择题的四个选项
    private String optiona;
    private String optionb;
    private String optionc;
    private String optiond;
    //答案: 选择题为 A-D, 填空题为答案文字
    private String answer;
    //填空题的干扰字 (URL 编码)
    private String grx;
    //填空题预先填好的答案下标
    private List<Integer> fills;

    /**
     * An int field left unset stays 0, which is the same value that means "has a question".
     */
    public int getStatus() {
        return status;
    }

    public String getLv() {
        return lv;
    }

    public String getTimu() {
        return timu;
    }

    public String getOptiona() {
        return optiona;
    }

    public String getOptionb() {
        return optionb;
    }

    public String getOptionc() {
        return optionc;
    }

    public String getOptiond() {
        return optiond;
    }

    public String getAnswer() {
        return answer;
    }

    public String getGrx() {
        return grx;
    }

    /**
     * Null if the response has no fills array, so callers must check before iterating.
     */
    public List<Integer> getFills() {
        return fills;
    }
}
