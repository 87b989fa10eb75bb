/*
 * Shows a short toast from any thread, posting it to the main looper when called off the main
 * thread. Empty text is skipped.
 */
package com.lz.localgamebkzs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lz.localgamebkzs.App;

/**
 * 短提示；可在任意线程调用，总在主线程显示
 */
public class ToastUtils {

    /**
     * Bound to the main looper so posted runnables run on the UI thread, whatever thread the
     * caller is on.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showShortToast(String msg) {
        showShortToast(App.getInstance(), msg);
    }

    public static void showShortToast(Context context, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Prefers the application context so a posted toast holds no activity. It falls back to
        // App, then to the raw context, and returns if all of these are null.
        Context ctx = context != null ? context.getApplicationContext() : App.getInstance();
        if (ctx == null) {
            ctx = context;
        }
        if (ctx == null) {
            return;
        }
        final Context finalCtx = ctx;
        // On the main thread the toast is shown at once, without posting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(finalCtx, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(finalCtx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
