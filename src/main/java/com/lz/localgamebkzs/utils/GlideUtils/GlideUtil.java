/*
 * Loads an image url into an ImageView cropped to a circle, with the default head drawable shown
 * while loading and on failure. A load is skipped when either argument is null, and when the
 * context is an Activity that is finishing or, on API 17 and up, destroyed.
 */
package com.lz.localgamebkzs.utils.GlideUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lz.localgamebkzs.R;

/**
 * 图片加载（Glide）
 */
public class GlideUtil {

    /**
     * 加载圆形图片（头像），加载中与失败时显示默认头像
     */
    public static void loadCircleBitmap(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 页面已关闭时 Glide 会抛异常，直接放弃
            if (activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        // 传 Drawable 而非资源 id：资源 id 会让 Glide 去找 appcompat 的 ContextThemeWrapper，本项目没有 appcompat
        Drawable headDef = context.getResources().getDrawable(R.mipmap.head_def);
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(headDef)
                .error(headDef);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
