package com.lz.localgamebkzs.interfac;

/**
 * 闯关答题：题目视图把作答结果告诉页面
 */
public interface IGotoNextTimu {
    /**
     * 点击了填空格子
     */
    void onGridClick();

    /**
     * 答对
     */
    void Success();

    /**
     * 答错
     */
    void Failed();
}
