/*
 * Plays four fixed short game sounds through one lazily created SoundPool. The first play call
 * builds the pool and starts loading every entry in SOUNDS, recording each resource id's sample id
 * in mSampleIds. Loading is asynchronous, so a play that returns 0 queues the sample in
 * mPendingSamples. The load-complete listener then plays a queued sample once, and only if it
 * loaded successfully.
 */
package com.lz.localgamebkzs.utils.LitteGameUtils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.lz.localgamebkzs.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 小游戏音效: 第一次播放时建好 SoundPool 并一次性加载 res/raw 中的全部音效
 */
public class SoundPoolUtil {
    private static final int[] SOUNDS = {R.raw.fill_ok, R.raw.fill_error, R.raw.sel_grid, R.raw.fill_char};
    private static SoundPoolUtil sInstance;

    private SoundPool mSoundPool;
    //资源 id -> SoundPool 的 sampleId
    private final SparseIntArray mSampleIds = new SparseIntArray();
    //还没加载完就要求播放的 sampleId, 加载完成后补播
    private final Set<Integer> mPendingSamples = new HashSet<>();

    private SoundPoolUtil() {
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized SoundPoolUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SoundPoolUtil();
        }
        return sInstance;
    }

    public void playFillOk(Context context) {
        play(context, R.raw.fill_ok);
    }

    public void playFillError(Context context) {
        play(context, R.raw.fill_error);
    }

    public void playSelGrid(Context context) {
        play(context, R.raw.sel_grid);
    }

    public void playFillChar(Context context) {
        play(context, R.raw.fill_char);
    }

    private void play(Context context, int rawId) {
        if (mSoundPool == null) {
            // The application context is passed so the long-lived pool does not keep the calling
            // activity.
            init(context.getApplicationContext());
        }
        // init loads all four ids in SOUNDS, so each play method finds its sample id here.
        int sampleId = mSampleIds.get(rawId);
        //返回 0 表示音效尚未加载完成
        if (mSoundPool.play(sampleId, 1f, 1f, 1, 0, 1f) == 0) {
            mPendingSamples.add(sampleId);
        }
    }

    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // At most four sounds play at once on either API path.
            mSoundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
        } else {
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // remove returns true only for samples that were requested before loading
                // finished. Sounds that load without a request are not played, and a failed load
                // (status other than 0) plays nothing.
                if (status == 0 && mPendingSamples.remove(sampleId)) {
                    soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
        for (int rawId : SOUNDS) {
            // Each load returns its sample id at once, before loading is done, which is why play
            // may find the sample not yet ready.
            mSampleIds.put(rawId, mSoundPool.load(context, rawId, 1));
        }
    }
}
