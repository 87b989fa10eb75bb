package com.lz.lzadutis.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * @Description: 看门狗(超时任务). 构造时即在主线程开始计时, 到时且未被取消则回调一次 onTimeOut.
 * 使用方式: 收到回调时先 checkTimeout(), 已超时则丢弃该回调, 未超时则 cancelDog() 取消计时.
 */
public class DogUtil {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IOnTimeout mIOnTimeout;
    private volatile boolean mBooleanIsTimeout;//是否已经超时
    private volatile boolean mBooleanIsCancel;//是否已经取消

    private final Runnable mRunnableTimeout = new Runnable() {
        @Override
        public void run() {
            if (mBooleanIsCancel || mBooleanIsTimeout) {
                return;
            }
            mBooleanIsTimeout = true;
            IOnTimeout iOnTimeout = mIOnTimeout;
            mIOnTimeout = null;//只回调一次
            if (iOnTimeout != null) {
                iOnTimeout.onTimeOut();
            }
        }
    };

    /**
     * @param ms         超时时长(毫秒)
     * @param iOnTimeout 超时回调(主线程)
     */
    public DogUtil(int ms, IOnTimeout iOnTimeout) {
        mIOnTimeout = iOnTimeout;
        mHandler.postDelayed(mRunnableTimeout, Math.max(0, ms));
    }

    /**
     * @return true 已经超时(超时回调已发出)
     */
    public boolean checkTimeout() {
        return mBooleanIsTimeout;
    }

    /**
     * 取消任务: 之后不会再超时. 已超时的任务取消无效(checkTimeout 仍为 true)
     */
    public void cancelDog() {
        mHandler.removeCallbacks(mRunnableTimeout);
        if (!mBooleanIsTimeout) {
            mBooleanIsCancel = true;
            mIOnTimeout = null;
        }
    }

    public interface IOnTimeout {
        void onTimeOut();
    }
}
