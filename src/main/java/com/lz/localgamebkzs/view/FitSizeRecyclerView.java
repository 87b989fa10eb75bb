/*
 * Measures with an AT_MOST height spec so the list grows to the full height of all its items, for
 * use inside a scroll container.
 */
package com.lz.localgamebkzs.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 按全部内容的高度测量的 RecyclerView, 用在 ScrollView 里
 */
public class FitSizeRecyclerView extends RecyclerView {

    public FitSizeRecyclerView(Context context) {
        super(context);
    }

    public FitSizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSizeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        //高度不设上限, 列表展开显示全部条目
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The incoming height spec is discarded. Integer.MAX_VALUE >> 2 is used because a spec's
        // top two bits hold the mode, so the size must fit in the remaining 30 bits.
        super.onMeasure(widthSpec, expandSpec);
    }
}
