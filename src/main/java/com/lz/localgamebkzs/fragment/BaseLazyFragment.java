/*
 * Base for fragments that run onPageVisible only once the fragment is marked visible and its
 * activity has been created. Subclasses supply a layout resource and initView. onCreateView
 * inflates that layout once and reuses it. onViewCreated builds the shared Gson and AntiShake
 * helpers before calling initView. isPrepared is set in onActivityCreated and cleared in
 * onDestroyView, and lazyLoad checks it before calling onPageVisible.
 */
package com.lz.localgamebkzs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.utils.ScreenUtils;
import com.lz.localgamebkzs.utils.ShakeUtils.AntiShake;

public abstract class BaseLazyFragment extends Fragment {

    /**
     * Inflated on the first onCreateView only; later calls return this same view, so its child
     * views and listeners are kept.
     */
    View rootView;

    private boolean isPrepared;

    public Gson mGson;
    public IndexActivity mActivity;
    public AntiShake mAntiShake;


    protected abstract int onLayoutRes();

    /**
     * 初始化视图
     */
    protected abstract void initView(View view);

    /**
     * 页面可见时
     */
    protected abstract void onPageVisible();


    /**
     * Pagers can call this before the view exists. lazyLoad ignores such early calls because
     * isPrepared is still false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(onLayoutRes(), container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an IndexActivity, or this cast throws ClassCastException.
        mActivity = (IndexActivity) getActivity();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initView so that subclasses can use mGson and mAntiShake inside it.
        mGson = new Gson();
        mAntiShake = new AntiShake();
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //no super
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats a visible hint on every start. A page that was already shown gets onPageVisible
        // again on return, and the first visible hint is honoured now that isPrepared is set.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    private void lazyLoad() {
        if (!isPrepared) {
            return;
        }
        onPageVisible();
    }

    private void resetState() {
        isPrepared = false;
    }

    /**
     * Uses mActivity, so it needs onAttach to have run first.
     */
    public int scaleSize(float pf) {
        return ScreenUtils.getFitScreenSizeDp2Px(mActivity, pf);
    }

    public void setDrawable(View view, String bgcolor, float radius) {
        if (view == null) return;
        GradientDrawable drawable = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so callers
        // pass forms such as #RRGGBB.
        drawable.setColor(Color.parseColor(bgcolor));
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public void setDrawableWithStroke(View view, String bgcolor, float radius, String strokecolor, int stroke) {
        if (view == null) return;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(bgcolor));
        drawable.setCornerRadius(radius);
        // The stroke width is used as given in pixels, and its colour is parsed the same way as
        // the fill.
        drawable.setStroke(stroke, Color.parseColor(strokecolor));
        view.setBackground(drawable);
    }
}
