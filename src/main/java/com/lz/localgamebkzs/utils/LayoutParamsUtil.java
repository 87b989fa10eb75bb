/*
 * Changes a view's width and height, and optionally its margins, on the LayoutParams object it
 * already has, so the params type chosen by its parent is kept.
 */
package com.lz.localgamebkzs.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 修改控件的宽高与外边距
 */
public class LayoutParamsUtil {

    /**
     * @param view    控件（一般在 FrameLayout 里）
     * @param width   宽（px，或 MATCH_PARENT / WRAP_CONTENT）
     * @param height  高
     * @param margins {左, 上, 右, 下}（px），null 表示不改外边距
     */
    public static void setFrameLayoutParams(View view, int width, int height, int[] margins) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // New FrameLayout params are created only when the view has none yet, for example
            // before it is added to a parent.
            params = new FrameLayout.LayoutParams(width, height);
        }
        // 保留原有的 LayoutParams 类型（父布局的类型），只改宽高
        params.width = width;
        params.height = height;
        // Margins change only when the params support them. A shorter array leaves the rest alone:
        // {10, 20} sets left 10 and top 20 and keeps the right and bottom margins.
        if (margins != null && params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.leftMargin = margins.length > 0 ? margins[0] : marginParams.leftMargin;
            marginParams.topMargin = margins.length > 1 ? margins[1] : marginParams.topMargin;
            marginParams.rightMargin = margins.length > 2 ? margins[2] : marginParams.rightMargin;
            marginParams.bottomMargin = margins.length > 3 ? margins[3] : marginParams.bottomMargin;
        }
        // Setting the params again is what makes the view lay itself out with the new values.
        view.setLayoutParams(params);
    }
}
