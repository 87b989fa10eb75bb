/*
 * Draws a circular check box sized to the smaller padded dimension and centered in the padded
 * area, and flips its state on each click. setChecked redraws only on a real change. onDraw
 * chooses between the filled circle with a tick and the plain ring based on mChecked.
 */
package com.lz.localgamebkzs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形勾选框: 选中时为蓝色实心圆加白色对勾, 未选中时为灰色圆环; 点击切换
 */
public class CheckBoxView extends View {

    private boolean mChecked;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();

    public CheckBoxView(Context context) {
        this(context, null);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets taps reach performClick, which does the toggling.
        setClickable(true);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        // 先切换, 再交给外部的点击监听
        setChecked(!mChecked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // Nothing is drawn before layout, or when padding uses up the whole view.
        if (size <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The stroke scales with size but never drops below 1px. For example, a size of 48px gives
        // a 4px stroke.
        float stroke = Math.max(1f, size / 12f);
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#4A7BF7"));
            canvas.drawCircle(cx, cy, size / 2f, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke * 1.5f);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.WHITE);
            mTickPath.reset();
            // Tick points are fractions of size measured from the center, so the mark scales with
            // the view. For size 48 it runs from (-10.6, 0) to (-2.4, 8.2) to (11.5, -6.7)
            // relative to the center.
            mTickPath.moveTo(cx - size * 0.22f, cy);
            mTickPath.lineTo(cx - size * 0.05f, cy + size * 0.17f);
            mTickPath.lineTo(cx + size * 0.24f, cy - size * 0.14f);
            canvas.drawPath(mTickPath, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.parseColor("#BBBBBB"));
            // The radius is reduced by half the stroke so the ring's outer edge stays inside the
            // view instead of being clipped.
            canvas.drawCircle(cx, cy, size / 2f - stroke / 2f, mPaint);
        }
    }
}
