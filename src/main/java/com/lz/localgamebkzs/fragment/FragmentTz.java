/*
 * Challenge page with four entries, each keyed by view id to a mode string. def_tz fills the
 * id-to-mode map and attaches the click listener. onPageViewClick finds the tapped id in the map,
 * and goto_DaTiActivity runs the unlock flow before launching DaTiActivity with that mode.
 * resumeLockStatus repaints each entry's status icon from LockUtil, both whenever the page becomes
 * visible and after an unlock. initView must store root_view and fill the map before the other
 * methods use them.
 */
package com.lz.localgamebkzs.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.activity.DaTiActivity;
import com.lz.localgamebkzs.bean.LockPointBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IUnlockSuccess;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.LockUtil;
import com.lz.localgamebkzs.view.MyScrollViewWithListener;

import java.util.HashMap;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FragmentTz extends BaseLazyFragment {
    /**
     * Kept from initView so that later map-driven lookups can find each entry's view.
     */
    protected View root_view;
    private CustClickListener mClickListener= new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    @Override
    protected void onPageVisible() {
        resumeLockStatus();
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_tz;
    }

    @Override
    protected void initView(View view) {
        root_view=view;
        final View viewMineTitleBg=view.findViewById(R.id.viewTitleBg);
        final MyScrollViewWithListener scrollView = view.findViewById(R.id.scrollview);
        final int maxH = scaleSize(30);
        scrollView.setOnScrollListener(new MyScrollViewWithListener.OnScrollListener(){
            @Override
            public void onScroll(int scrollY) {
                if (scrollY <= 0) {
                    viewMineTitleBg.setAlpha(0);
                } else {
                    if (scrollY >= maxH) {
                        viewMineTitleBg.setAlpha(1.0f);
                    } else {
                        float alpha = scrollY*1.0f/maxH;
                        viewMineTitleBg.setAlpha(alpha);
                    }
                }
            }
        });
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        def_tz();
    }
    protected void def_tz(){
        // The map is replaced with a fresh one, then every key gets the shared listener, so the
        // map decides which views react to taps.
        fl_index_tz=new HashMap<>();
        fl_index_tz.put(R.id.fl_tz_zm,"zm");
        fl_index_tz.put(R.id.fl_tz_gs,"gs");
        fl_index_tz.put(R.id.fl_tz_yd,"yd");
        fl_index_tz.put(R.id.fl_tz_jk,"jk");
        for (Map.Entry<Integer, String> entry : fl_index_tz.entrySet()) {
            root_view.findViewById(entry.getKey()).setOnClickListener(mClickListener);
        }
    }
    /**
     * Maps entry view id to mode string. Clicks, icon repainting and the unlock key all read from
     * this map.
     */
    private HashMap<Integer, String> fl_index_tz=new HashMap<>();

    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {
            return;
        }
        int id=v.getId();
        // Linear scan over the four entries that stops at the first id match; taps on ids not in
        // the map do nothing.
        for (Map.Entry<Integer, String> entry : fl_index_tz.entrySet()) {
            if(entry.getKey().equals(id)){
                goto_DaTiActivity(v,entry.getKey(),entry.getValue());
                break;
            }
        }
    }
    protected void goto_DaTiActivity(View v,final Integer viewId,final String mtype){
        // The lock state is read once, at tap time, and passed to LockUtil for the unlock prompt.
        LockPointBean lockPointBean= LockUtil.checkUnLockStatus(mtype);
        // Launches the quiz for this mode. For mode "zm" the extras are mtype "zm", gk_scene
        // "tl_zm" and ts_scene "ts_zm".
        final Runnable intoRunnable=new Runnable() {
            @Override
            public void run() {
                Intent mIntent=new Intent(mActivity,DaTiActivity.class);
                mIntent.putExtra("mtype",mtype);

                mIntent.putExtra("gk_scene","tl_"+mtype);
                mIntent.putExtra("ts_scene","ts_"+mtype);

                startActivity(mIntent);
            }
        };
        LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), lockPointBean, true, new IUnlockSuccess() {
            @Override
            public void onSuccess(int resultAction) {
                // Actions 0, 1 and 4 unlock and enter at once. Actions 2, 3 and 5 defer both steps
                // to a runnable that the activity holds until a VIP purchase, and that runnable
                // first hides and empties the float frame. Any other action does nothing.
                switch (resultAction){
                    case 0:
                    case 1:
                    case 4:
                        SharedPreferencesUtil.getInstance(mActivity).setUnLock(mtype,true);
                        resumeLockStatus();
                        intoRunnable.run();
                        break;
                    case 2:
                    case 3:
                    case 5:
                        mActivity.setmRunnableAfterBuyVip(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.getmFrameFloat().setVisibility(View.GONE);
                                mActivity.getmFrameFloat().removeAllViews();
                                SharedPreferencesUtil.getInstance(mActivity).setUnLock(mtype,true);
                                resumeLockStatus();
                                intoRunnable.run();
                            }
                        });
                        break;
                }
            }
        });
    }
    private void resumeLockStatus(){
        for (Map.Entry<Integer, String> entry : fl_index_tz.entrySet()) {
            LockPointBean lockPointBean= LockUtil.checkUnLockStatus(entry.getValue());
            LinearLayout ll_root= root_view.findViewById(entry.getKey());
            // Assumes each entry's root is a LinearLayout whose fourth child is the status
            // ImageView; another layout order would throw ClassCastException or
            // NullPointerException here.
            ImageView iv=(ImageView) ll_root.getChildAt(3);
            if(lockPointBean.getLocktype()==LockUtil.LOCK_AD){
                iv.setImageResource(R.mipmap.icon_ksp);
            }
            if(lockPointBean.getLocktype()==LockUtil.LOCK_VIP){
                iv.setImageResource(R.mipmap.index_vip);
            }
            // This runs last, so it decides the final icon: unlocked entries show the arrow and
            // all others show the VIP icon.
            if(lockPointBean.isUnlock()==true){
                iv.setImageResource(R.mipmap.tz_jt);
            }else{
                iv.setImageResource(R.mipmap.index_vip);
            }
        }

    }
}
