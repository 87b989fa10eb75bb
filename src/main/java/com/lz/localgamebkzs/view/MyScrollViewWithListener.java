/*
 * A ScrollView that passes its current vertical scroll offset to one registered listener every
 * time the scroll position changes.
 */
package com.lz.localgamebkzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 添加了scrollView滑动的监听类
 */
public class MyScrollViewWithListener extends ScrollView {

    private int scrollY;

    public MyScrollViewWithListener(Context context) {
        super(context);
    }

    public MyScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViewWithListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    private OnScrollListener onScrollListener;

    /**
     * Receives the vertical offset in pixels as returned by getScrollY.
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Read after the superclass has handled the change, so the listener gets the new offset.
        // With no listener set, the value is only stored.
        scrollY = getScrollY();
        if(onScrollListener != null){
            onScrollListener.onScroll(scrollY);
        }
    }

    public void setOnScrollListener(OnScrollListener listener){
        this.onScrollListener = listener;
    }


}
