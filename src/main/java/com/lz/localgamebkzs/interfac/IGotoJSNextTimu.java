package com.lz.localgamebkzs.interfac;

/**
 * 竞速答题：题目视图把作答结果与倒计时结束告诉页面
 */
public interface IGotoJSNextTimu {
    /**
     * 答对
     */
    void Success();

    /**
     * 答错
     */
    void Failed();

    /**
     * 倒计时结束，结算本轮
     */
    void JieSuan();
}
