package com.lz.localgamebkzs.bean;

/**
 * 点击事件: method 为动作名 (如 "czVip", "WebView"), config 为该动作的 JSON 参数 (如 {"url": ...})
 */
public class ClickBean {
    private String method;
    private String config;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
