package com.lz.lzadutis.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * @Description: 应用安装检查
 */
public class ApkFile {

    /**
     * 判断某个应用是否已安装
     *
     * @param context     Context
     * @param packageName 包名, 如微信 "com.tencent.mm"
     * @return true 已安装
     */
    public static boolean isAPKinstall(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
