/*
 * Runs one level screen. It reads gk_scene, ts_scene and mtype from the launching Intent, takes
 * one TiLiUtil unit, fetches the next question and passes it to XztView or TktView, whichever
 * mtype selects. Those views answer through IGotoNextTimu: Failed replays the same question after
 * a delay, and Success reports the level to the server and then, if TiLiUtil allows, fetches the
 * next question. When TiLiUtil refuses, a float offers an ad or the czVip click, and either route
 * resumes the pending step. One boolean guard per server call keeps it from overlapping itself.
 */
package com.lz.localgamebkzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.bean.TiMuBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IGotoNextTimu;
import com.lz.localgamebkzs.interfac.IOnBtnClick;
import com.lz.localgamebkzs.interfac.IReportULevelSuccess;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.FloatShowUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.JsonUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamebkzs.utils.TiLiUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.localgamebkzs.view.TktView;
import com.lz.localgamebkzs.view.XztView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

public class DaTiActivity extends BaseActivity implements IGotoNextTimu {
    /**
     * A main-looper handler, so the delayed replays and next-level checks run on the UI thread; it
     * is also passed to TktView.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds whatever the last next-level response parsed into, whatever its status;
     * reportUserLevel sends its lv and reStartTZ redisplays it, and both return at once while it
     * is null.
     */
    private TiMuBean mCurrentTiMuBean;

    /**
     * Routes every tap on the page through onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private LinearLayout ll_finish_level, fl_level;
    private FrameLayout mFrameFloat;
    private XztView mXztView;
    private TktView mTktView;
    /**
     * msGkScene keys the TiLiUtil calls and ad reports; msTsScene is only passed on to the two
     * views; mtype picks both the server action and the view that is shown.
     */
    private String msGkScene, mtype, msTsScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_da_ti);
        initView();
    }

    private void initView() {
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_about_us));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        findViewById(R.id.tv_gotoindex).setOnClickListener(mClickListener);
        findViewById(R.id.tv_restartlevel).setOnClickListener(mClickListener);

        msGkScene = getIntent().getStringExtra("gk_scene");
        msTsScene = getIntent().getStringExtra("ts_scene");

        mXztView = findViewById(R.id.view_xzt);
        mXztView.setGotoNextTimu(this);
        mXztView.setTsScene(msTsScene);
        mTktView = findViewById(R.id.view_tkt);
        mTktView.setmHandler(mHandler);
        mTktView.setResumeLevelWhenWrong(true);
        mTktView.setTsScene(msTsScene);
        mTktView.setGotoNextTimu(this);

        ll_finish_level = findViewById(R.id.ll_finish_level);
        fl_level = findViewById(R.id.fl_level);

        mFrameFloat = findViewById(R.id.fl_float);

        // getNextLevelData calls mtype.isEmpty(), so the launching Intent is expected to carry
        // mtype.
        mtype = getIntent().getStringExtra("mtype");

        // One unit is taken up front for the first question; later questions take theirs in
        // Success or reStartUserLevel.
        TiLiUtil.cutTili(this, msGkScene);

        getNextLevelData();
    }

    private void onPageViewClick(View v) {
        if (mAntiShake.check(v))
            return;
        int id = v.getId();
        // Back and go-to-index both just close the screen; restart goes through reStartUserLevel,
        // which may cost a TiLiUtil unit or open the float.
        if (id == R.id.iv_back || id == R.id.tv_gotoindex) {
            finish();
        }
        if (id == R.id.tv_restartlevel) {
            reStartUserLevel();
        }
    }


    /**
     * True while a next-level request is in flight, so a second call returns instead of sending a
     * duplicate; both callbacks clear it.
     */
    private boolean mBooleanIsGetNextLevelData;

    public void getNextLevelData() {
        if (mBooleanIsGetNextLevelData)
            return;
        if (mtype.isEmpty()) return;
        mBooleanIsGetNextLevelData = true;
        String action = "";
        // mtype matches when it occurs anywhere inside the string resource. Both checks run, so an
        // mtype found in both resources ends with queryTianKongNext, and one found in neither
        // sends the request with an empty action.
        if (getString(R.string.xzt_mtype).contains(mtype)) {
            action = "queryXuanZeNext";
        }
        if (getString(R.string.tkt_mtype).contains(mtype)) {
            action = "queryTianKongNext";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("mtype", mtype);

        HttpUtil.getInstance().postFormRequest(this, "https://app.quizhost.example//miniapp/bkzs/bkzs.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // The whole response replaces the previous question, even when its status is an
                // error.
                mCurrentTiMuBean = mGson.fromJson(result, TiMuBean.class);
                int status = mCurrentTiMuBean.getStatus();
                // Status 0 shows the level label and the question; 100 hides both views and shows
                // ll_finish_level in place of fl_level; any other code goes to
                // RequestFailStausUtil with the raw response.
                if (status == 0) {
                    String tLevel = mCurrentTiMuBean.getLv();
                    // An empty lv leaves the label showing the previous level's text.
                    if (!TextUtils.isEmpty(tLevel)) {
                        ((TextView) findViewById(R.id.tv_tlevel)).setText(tLevel);
                    }
                    reStartTZ(false);
                } else if (status == 100) {//通关
                    mTktView.setVisibility(View.GONE);
                    mXztView.setVisibility(View.GONE);
                    ll_finish_level.setVisibility(View.VISIBLE);
                    fl_level.setVisibility(View.INVISIBLE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(DaTiActivity.this, result);
                }
                mBooleanIsGetNextLevelData = false;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Clearing the guard lets a later call retry; nothing retries on its own.
                mBooleanIsGetNextLevelData = false;
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    /**
     * In-flight guard for the level report; both callbacks clear it.
     */
    private boolean mBooleaIsUplaodLevel;

    /**
     * Posts updateUserLevel with the current question's lv. Only a status 0 reply with a non-null
     * callback runs repostSuccess, which is how Success chains into the next question; any other
     * reply shows the URL-decoded msg, or the default text when msg is missing.
     */
    private void reportUserLevel(final IReportULevelSuccess repostSuccess) {
        if (mBooleaIsUplaodLevel)
            return;
        // Without a question there is no level to send, so the call returns before the guard is
        // set.
        if (mCurrentTiMuBean == null) return;
        mBooleaIsUplaodLevel = true;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "updateUserLevel");
        params.put("mtype", mtype);
        params.put("level", mCurrentTiMuBean.getLv());


        HttpUtil.getInstance().postFormRequest(this, "https://app.quizhost.example//miniapp/bkzs/bkzs.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                mBooleaIsUplaodLevel = false;
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                String msg = JsonUtil.getStringInJson(jsonObject, "msg", "其它异常");
                msg = URLDecoder.decode(msg);
                if (null != repostSuccess && status == 0) {
                    repostSuccess.Success();
                } else {
                    ToastUtils.showShortToast(msg);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleaIsUplaodLevel = false;
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }


    /**
     * Set only when the reset request is actually sent, so it does not block taps while the float
     * waits for a choice.
     */
    private boolean mBoolIsReStartLevel;

    /**
     * Posts resetUserLevel for mtype; on status 0 it swaps ll_finish_level back to fl_level and
     * fetches the next question. The request sits in a Runnable so the same step can run at once
     * when TiLiUtil allows, or later from the ad or czVip branch of the float.
     */
    protected void reStartUserLevel() {
        if (mBoolIsReStartLevel)
            return;
        final Runnable reStartRunnable = new Runnable() {
            @Override
            public void run() {
                mBoolIsReStartLevel = true;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "resetUserLevel");
                params.put("mtype", mtype);

                HttpUtil.getInstance().postFormRequest(DaTiActivity.this, "https://app.quizhost.example//miniapp/bkzs/bkzs.ashx", params, "", new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        mBoolIsReStartLevel = false;
                        JSONObject jsonObject = new JSONObject(result);
                        int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                        String msg = JsonUtil.getStringInJson(jsonObject, "msg", "其它异常");
                        msg = URLDecoder.decode(msg);
                        if (status == 0) {
                            ll_finish_level.setVisibility(View.GONE);
                            fl_level.setVisibility(View.VISIBLE);
                            getNextLevelData();
                        } else {
                            ToastUtils.showShortToast(msg);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        mBoolIsReStartLevel = false;
                        ToastUtils.showShortToast("网络异常，请检查当前网络");
                    }
                });//end Http
            }
        };

        // With a unit available, one is taken before the reset is sent.
        if (TiLiUtil.hasTili(this, msGkScene)) {
            TiLiUtil.cutTili(this, msGkScene);
            reStartRunnable.run();
        } else {
            FloatShowUtil.showNoTiliFloat(this, mFrameFloat, 1, new IOnBtnClick() {
                private boolean isShowAd;

                @Override
                public void onClick(Object... params) {
                    // The float reports the chosen button as params[0]: 0 plays an ad, 1 starts
                    // the czVip click, and any other value is ignored.
                    if (params == null || params.length <= 0)
                        return;
                    int pos = (int) params[0];
                    if (pos == 0) {//观看广告
                        // isShowAd belongs to this listener and blocks a second ad while one is
                        // loading or playing; both ad callbacks clear it.
                        if (isShowAd)
                            return;
                        isShowAd = true;
                        AdPlayUtil.getInstance(DaTiActivity.this).playJlAd(DaTiActivity.this, new AdPlayUtil.AdPlayStatus() {
                            @Override
                            public void playShow(AdShowBean adShowBean) {

                            }

                            @Override
                            public void playSuccess(AdSuccessBean adSuccessBean) {
                                mFrameFloat.setVisibility(View.GONE);
                                mFrameFloat.removeAllViews();
                                // clearTili runs before cutTili, so the unit for this restart is
                                // taken after it, as in the direct branch.
                                TiLiUtil.clearTili(DaTiActivity.this, msGkScene);
                                TiLiUtil.cutTili(DaTiActivity.this, msGkScene);
                                reStartRunnable.run();

                                isShowAd = false;
                                if (adSuccessBean != null) {
                                    // Reports the ad's type, code id and click count under
                                    // msGkScene after the reset has been started.
                                    GameActionUpLoadUtil.submitAdAction(DaTiActivity.this, msGkScene, adSuccessBean.getType(), adSuccessBean.getCodeid(), adSuccessBean.getClickCnt());
                                }
                            }

                            @Override
                            public void playFailed(AdErrorBean adErrorBean) {
                                isShowAd = false;
                                // A null error bean or ERROR_CODE_NOT_FINISH stays silent; any
                                // other error shows a load-failure toast and leaves the float
                                // open.
                                if (adErrorBean != null && adErrorBean.getErrorCode() != AdPlayUtil.ERROR_CODE_NOT_FINISH) {
                                    ToastUtils.showShortToast("广告加载失败");
                                }
                            }
                        });
                    } else if (pos == 1) {
                        // The runnable is stored before the click so onActivityResult can run it
                        // after a successful czVip result; this route takes no TiLiUtil unit
                        // before the reset.
                        setmRunnableAfterBuyVip(new Runnable() {
                            @Override
                            public void run() {
                                mFrameFloat.setVisibility(View.GONE);
                                mFrameFloat.removeAllViews();
                                reStartRunnable.run();
                            }
                        });
                        ClickBean clickBean = new ClickBean();
                        clickBean.setMethod("czVip");
                        ClickUtil.click(DaTiActivity.this, clickBean);
                    }

                }
            });
        }
    }

    /**
     * Shows mCurrentTiMuBean in the view mtype selects; XztView is checked first, so an mtype
     * matching both resources shows XztView. isSuccess true also hides and empties the float, and
     * both calls in this class pass false.
     */
    protected void reStartTZ(boolean isSuccess) {
        if (mCurrentTiMuBean == null)
            return;
        if (isSuccess) {
            mFrameFloat.setVisibility(View.GONE);
            mFrameFloat.removeAllViews();
        }
        if (getString(R.string.xzt_mtype).contains(mtype)) {
            mXztView.setVisibility(View.VISIBLE);
            mXztView.setLevelData(mCurrentTiMuBean);
            mTktView.setVisibility(View.GONE);
        } else if (getString(R.string.tkt_mtype).contains(mtype)) {
            mTktView.setVisibility(View.VISIBLE);
            mTktView.setDaAnList(mCurrentTiMuBean);
            mXztView.setVisibility(View.GONE);
        } else {
            mTktView.setVisibility(View.GONE);
            mXztView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGridClick() {

    }

    @Override
    public void Failed() {
        // After a wrong answer, waits 700 ms and redisplays the same question; no request is made
        // and no TiLiUtil unit is taken.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reStartTZ(false);
            }
        }, 700);
    }

    @Override
    public void Success() {
        // The report comes first; only after it succeeds, and 1500 ms later, is a unit taken and
        // the next question fetched. A failed report only toasts, and a report already in flight
        // makes this call do nothing.
        reportUserLevel(new IReportULevelSuccess() {
            @Override
            public void Success() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no unit left, the same ad and czVip float as in reStartUserLevel
                        // appears, but both routes here end in getNextLevelData rather than a
                        // reset.
                        if (TiLiUtil.hasTili(DaTiActivity.this, msGkScene)) {
                            TiLiUtil.cutTili(DaTiActivity.this, msGkScene);
                            getNextLevelData();
                        } else {
                            FloatShowUtil.showNoTiliFloat(DaTiActivity.this, mFrameFloat, 1, new IOnBtnClick() {
                                private boolean isShowAd;

                                @Override
                                public void onClick(Object... params) {
                                    if (params == null || params.length <= 0)
                                        return;
                                    int pos = (int) params[0];
                                    if (pos == 0) {//观看广告
                                        if (isShowAd)
                                            return;
                                        isShowAd = true;
                                        AdPlayUtil.getInstance(DaTiActivity.this).playJlAd(DaTiActivity.this, new AdPlayUtil.AdPlayStatus() {
                                            @Override
                                            public void playShow(AdShowBean adShowBean) {

                                            }

                                            @Override
                                            public void playSuccess(AdSuccessBean adSuccessBean) {
                                                mFrameFloat.setVisibility(View.GONE);
                                                mFrameFloat.removeAllViews();
                                                TiLiUtil.clearTili(DaTiActivity.this, msGkScene);
                                                TiLiUtil.cutTili(DaTiActivity.this, msGkScene);
                                                getNextLevelData();

                                                isShowAd = false;
                                                if (adSuccessBean != null) {
                                                    GameActionUpLoadUtil.submitAdAction(DaTiActivity.this, msGkScene, adSuccessBean.getType(), adSuccessBean.getCodeid(), adSuccessBean.getClickCnt());
                                                }
                                            }

                                            @Override
                                            public void playFailed(AdErrorBean adErrorBean) {
                                                isShowAd = false;
                                                if (adErrorBean != null && adErrorBean.getErrorCode() != AdPlayUtil.ERROR_CODE_NOT_FINISH) {
                                                    ToastUtils.showShortToast("广告加载失败");
                                                }
                                            }
                                        });
                                    } else if (pos == 1) {
                                        // As in reStartUserLevel, this runs only from
                                        // onActivityResult after a successful czVip result, and
                                        // takes no unit.
                                        setmRunnableAfterBuyVip(new Runnable() {
                                            @Override
                                            public void run() {
                                                mFrameFloat.setVisibility(View.GONE);
                                                mFrameFloat.removeAllViews();
                                                getNextLevelData();
                                            }
                                        });
                                        ClickBean clickBean = new ClickBean();
                                        clickBean.setMethod("czVip");
                                        ClickUtil.click(DaTiActivity.this, clickBean);
                                    }

                                }
                            });
                        }

                    }
                }, 1500);
            }
        });
    }

    /**
     * A single slot: each czVip tap overwrites it, and onActivityResult runs it at most once and
     * then clears it.
     */
    private Runnable mRunnableAfterBuyVip;

    public void setmRunnableAfterBuyVip(Runnable runnable) {
        mRunnableAfterBuyVip = runnable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result Intent the paysuccess flag cannot be read, so nothing runs and a stored
        // runnable waits for a later result.
        if (data == null)
            return;

        // Request code REQUEST_CODE_CZVIP, RESULT_OK and paysuccess true must all hold; then both
        // views refresh through checkTsAdIcon before the pending step runs.
        if (ClickUtil.REQUEST_CODE_CZVIP == requestCode && RESULT_OK == resultCode) {
            //充值成功
            if (data.getBooleanExtra("paysuccess", false)) {
                //更新提示
                if (mTktView != null) {
                    mTktView.checkTsAdIcon();
                }
                if (mXztView != null) {
                    mXztView.checkTsAdIcon();
                }

                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed posts (next level, reset, the stamina check after a right
        // answer), so none runs on the closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
