/*
 * A FitSizeRecyclerView that clips its drawing to a rounded rectangle whose four corner radii are
 * set through setRoundRadius. The radii sit in an eight-value array in the layout
 * Path.addRoundRect expects. onDraw rebuilds the path from the current scroll offset and view size
 * before letting the superclass draw.
 */
package com.lz.localgamebkzs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundRecyclerView extends FitSizeRecyclerView {
    //自定义边框路径
    private Path mPath = new Path();

    //自定义边框矩形
    private RectF mRectF = new RectF();

    /**
     * Two entries per corner, x then y, in the order top-left, top-right, bottom-right,
     * bottom-left. All zeros give square corners.
     */
    private float[] mRadiusArray = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    public RoundRecyclerView(Context context) {
        super(context,null);
    }

    public RoundRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    public RoundRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绘制控件边框圆角
     * @param roundRadius 边框圆角
     */
    public void setRoundRadius(float roundRadius) {
        // Negative radii become 0. For example, 12 sets all eight entries to 12.
        float newRadius = (roundRadius > 0) ? roundRadius : 0;
        setRoundRadius(newRadius, newRadius, newRadius, newRadius);
    }

    /**
     * 绘制控件边框圆角
     * @param roundRadiusTopLeft 左上角边框圆角
     * @param roundRadiusTopRight 右上角边框圆角
     * @param roundRadiusBottomRight 右下角边框圆角
     * @param roundRadiusBottomLeft 左下角边框圆角
     */
    public void setRoundRadius(float roundRadiusTopLeft, float roundRadiusTopRight, float roundRadiusBottomRight, float roundRadiusBottomLeft) {
        roundRadiusTopLeft = (roundRadiusTopLeft > 0) ? roundRadiusTopLeft : 0;
        mRadiusArray[0] = roundRadiusTopLeft;
        mRadiusArray[1] = roundRadiusTopLeft;
        roundRadiusTopRight = (roundRadiusTopRight > 0) ? roundRadiusTopRight : 0;
        mRadiusArray[2] = roundRadiusTopRight;
        mRadiusArray[3] = roundRadiusTopRight;
        roundRadiusBottomRight = (roundRadiusBottomRight > 0) ? roundRadiusBottomRight : 0;
        mRadiusArray[4] = roundRadiusBottomRight;
        mRadiusArray[5] = roundRadiusBottomRight;
        roundRadiusBottomLeft = (roundRadiusBottomLeft > 0) ? roundRadiusBottomLeft : 0;
        mRadiusArray[6] = roundRadiusBottomLeft;
        mRadiusArray[7] = roundRadiusBottomLeft;
        // Redraws so that onDraw clips with the new radii.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int scrollX = this.getScrollX();
        int scrollY = this.getScrollY();

        mPath.reset();
        // Offset by the scroll position so the clip follows the visible area. With scrollX 0,
        // scrollY 300, width 500 and height 800, the rectangle runs from (0,300) to (500,1100).
        mRectF.set(0, scrollY, scrollX + getWidth(), scrollY + getHeight());
        mPath.addRoundRect(mRectF, mRadiusArray, Path.Direction.CW);
        // Clipping before super.onDraw confines what the superclass draws here to the rounded
        // shape.
        canvas.clipPath(mPath);

        super.onDraw(canvas);
    }
}
