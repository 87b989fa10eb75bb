/*
 * Shows one key-value option as a centered, rounded TextView that displays the entry's value and
 * swaps colors when selected. A click only notifies the registered listener with true; the view
 * does not restyle itself. The highlight changes only when someone calls changeSelected, on this
 * option and on the previous one.
 */
package com.lz.localgamebkzs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * 下拉列表中的一个选项 (如 "bk" -> "知识问答"), 显示 value, 选中时换成主色背景
 */
public class SelectOptionView extends TextView {
    /**
     * The whole entry is kept so callers can read the key behind the displayed value through
     * getSelectData.
     */
    private Map.Entry<String, String> mSelectData;
    private IOnSelectOptionChanged mOnSelectOptionChanged;

    public SelectOptionView(Context context, Map.Entry<String, String> selectData) {
        super(context);
        mSelectData = selectData;
        setText(selectData.getValue());
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Full width and 40dp tall, with 6dp of space above each option.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
        lp.topMargin = dp(6);
        setLayoutParams(lp);
        // Starts unselected so every option has a background before it is first shown.
        changeSelected(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点中即选中, 由外部取消上一个选项
                if (mOnSelectOptionChanged != null) {
                    // Without a registered listener a click changes nothing.
                    mOnSelectOptionChanged.changeSelected(true);
                }
            }
        });
    }

    public Map.Entry<String, String> getSelectData() {
        return mSelectData;
    }

    public void changeSelected(boolean selected) {
        // A new drawable is built on every call, so options never share background state.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4));
        if (selected) {
            bg.setColor(Color.parseColor("#4A7BF7"));
            setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.WHITE);
            bg.setStroke(dp(1), Color.parseColor("#E0E0E0"));
            setTextColor(Color.parseColor("#333333"));
        }
        setBackground(bg);
    }

    public void setmOnSelectOptionChanged(IOnSelectOptionChanged onSelectOptionChanged) {
        mOnSelectOptionChanged = onSelectOptionChanged;
    }

    /**
     * Truncates instead of rounding. For example, 1dp at density 2.75 gives 2px.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface IOnSelectOptionChanged {
        void changeSelected(boolean selected);
    }
}
