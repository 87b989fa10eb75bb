/*
 * Runs a timed quiz: the player picks a question category from a drop-down, then starts a round,
 * either by spending stamina for the scene or, when none is left, by watching a rewarded ad or
 * buying VIP. Starting a round resets the counters and posts the chosen category key to fetch a
 * batch of questions. Questions are handed one at a time to JsXztView, which reports back through
 * IGotoJSNextTimu: Success and Failed count the answer and advance, and JieSuan shows the result
 * panel. When a batch runs out, another is fetched and numbering continues. All delayed steps
 * share one main-looper handler, which finish() empties.
 */
package com.lz.localgamebkzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.bean.TiMuBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IGotoJSNextTimu;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.JsonUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamebkzs.utils.TiLiUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.localgamebkzs.view.JsXztView;
import com.lz.localgamebkzs.view.SelectOptionView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 极速答题
 */
public class JSDATIActivity extends BaseActivity implements IGotoJSNextTimu {
    /**
     * Runs every delayed step here and in mJsXztView, so removing its callbacks in finish() also
     * drops any pending question advance or panel switch.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout ll_other_content, ll_finish_level, fl_level, ll_xuanze_mtype, ll_select_mtype, ll_meitili, ll_youtili;
    private TextView tv_dadui, tv_dacuo;
    private JsXztView mJsXztView;
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            JSDATIActivity.this.onPageViewClick(v);
        }
    };
    /**
     * One single-entry map per category, mapping its code to its label, in the order they appear
     * in the category string.
     */
    private List<Map<String, String>> listmTypeMaps;
    /**
     * The chosen category; its key is sent as mtype. While it is null, getAllLevelData sends no
     * request.
     */
    private SelectOptionView nowitem_selectOption;
    /**
     * Blocks a second rewarded ad from starting while one is playing; both the success and failure
     * callbacks clear it.
     */
    private boolean isShowAd;
    private String msGkScene;
    private FrameLayout mFrameFloat;
    /**
     * True until the countdown has been started for the current round; reStartLevel sets it and
     * gotoNextLevelData consumes it.
     */
    private boolean mBoolCanJishi = true;
    private Runnable mRunnableAfterBuyVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_dati);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // Pending handler callbacks are dropped so none touch views after the activity is closed.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_about_us));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        findViewById(R.id.ll_select_input).setOnClickListener(mClickListener);
        // Scene key used for the stamina checks and ad uploads; when it is empty or missing,
        // gotoNextLevelData shows no questions.
        msGkScene = getIntent().getStringExtra("gk_scene");
        ll_youtili = findViewById(R.id.ll_youtili);
        ll_meitili = findViewById(R.id.ll_meitili);
        tv_dadui = findViewById(R.id.tv_dadui);
        tv_dacuo = findViewById(R.id.tv_dacuo);
        mJsXztView = findViewById(R.id.view_jsxzt);
        mJsXztView.setGotoJSNextTimu(this);
        mJsXztView.setmHandler(mHandler);
        TextView tv_djs_time = mJsXztView.findViewById(R.id.tv_djs_time);
        // Shows the full round length before any countdown starts.
        tv_djs_time.setText(JsXztView.mLongTotalSeconds + "’");
        ll_other_content = findViewById(R.id.ll_other_content);
        ll_finish_level = findViewById(R.id.ll_finish_level);
        ll_xuanze_mtype = findViewById(R.id.ll_xuanze_mtype);
        ll_select_mtype = findViewById(R.id.ll_select_mtype);
        fl_level = findViewById(R.id.fl_level);
        mFrameFloat = findViewById(R.id.fl_float);
        InitGk();
    }

    private void onPageViewClick(View v) {
        // Repeated clicks that mAntiShake.check flags are ignored.
        if (mAntiShake.check(v)) return;
        int vId = v.getId();
        if (vId == R.id.iv_back || vId == R.id.tv_gotoindex) {
            // During a round, back returns to the category screen instead of closing; otherwise
            // the activity finishes and the later id checks match nothing.
            if (mJsXztView.getVisibility() == View.VISIBLE) {
                reStartBack();
                return;
            } else finish();
        }
        if (vId == R.id.fl_more_chance) more_chance_click();
        if (vId == R.id.ll_czvip) vip_click();
        if (vId == R.id.ll_zlyl) zlyl_click();
        // Toggles the category drop-down and flips its arrow icon to match.
        if (vId == R.id.ll_select_input) {
            ImageView iv_btn_updown = findViewById(R.id.iv_btn_updown);
            if (ll_select_mtype.getVisibility() == View.VISIBLE) {
                ll_select_mtype.setVisibility(View.GONE);
                iv_btn_updown.setImageResource(R.mipmap.jsdt_btn_down);
            } else {
                ll_select_mtype.setVisibility(View.VISIBLE);
                iv_btn_updown.setImageResource(R.mipmap.jsdt_btn_up);
            }
        }
    }

    /**
     * Builds the category options and shows the start screen. With stamina, the start button is
     * live and the ad and VIP entries are made unclickable; without stamina, the reverse.
     */
    protected void InitGk() {
        SetSelectOption_Mtype();
        fl_level.setVisibility(View.GONE);
        mJsXztView.setVisibility(View.GONE);
        ll_other_content.setVisibility(View.VISIBLE);
        ll_finish_level.setVisibility(View.GONE);
        ll_xuanze_mtype.setVisibility(View.VISIBLE);
        ll_select_mtype.setVisibility(View.GONE);
        if (TiLiUtil.hasTili(this, msGkScene)) {
            ll_youtili.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_btn_zlyl)).setText("开始挑战");
            findViewById(R.id.ll_zlyl).setOnClickListener(mClickListener);
            findViewById(R.id.fl_more_chance).setClickable(false);
            findViewById(R.id.ll_czvip).setClickable(false);
        } else {
            ll_meitili.setVisibility(View.VISIBLE);
            ll_youtili.setVisibility(View.GONE);
            findViewById(R.id.fl_more_chance).setOnClickListener(mClickListener);
            findViewById(R.id.ll_czvip).setOnClickListener(mClickListener);
            findViewById(R.id.ll_zlyl).setClickable(false);
        }
    }

    //选择题型
    protected void SetSelectOption_Mtype() {
        final TextView tv_xzjg_txt = findViewById(R.id.tv_xzjg_txt);
        // The label already shown in tv_xzjg_txt decides which option starts selected.
        final String smtype = tv_xzjg_txt.getText().toString();
        LinearLayout llSelectMtypeAll = findViewById(R.id.ll_select_mtypeAll);
        listmTypeMaps = new ArrayList<>();
        // Entries are split on ';' and each is trimmed before splitting on ':', so " hx:化学"
        // becomes key "hx" with label "化学", and "yy:音乐 " becomes "yy" and "音乐".
        String stmp = "bk:知识问答;ls:历史;cs:常识;wx:文学;zr:自然;wl:物理; hx:化学; tw:天文;  yy:音乐 ;  gs:古诗 ; yd:运动常识 ;jk:健康知识";
        String[] sRelations = stmp.split(";");
        for (String item : sRelations) {
            item = item.trim();
            if (!item.contains(":")) {
                // An entry without a colon ends the whole method before any option view is added.
                return;
            }
            String[] strs = item.split(":");
            String key = strs[0];
            String value = strs[1];
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            listmTypeMaps.add(map);
        }
        // Each map holds exactly one entry, so one SelectOptionView is added per category.
        for (Map<String, String> map : listmTypeMaps) {
            Set<Map.Entry<String, String>> oSet = map.entrySet();
            for (Map.Entry<String, String> itemEntry : oSet) {
                SelectOptionView selectOption = new SelectOptionView(this, itemEntry);
                selectOption.setmOnSelectOptionChanged(new SelectOptionView.IOnSelectOptionChanged() {
                    @Override
                    public void changeSelected(boolean bl) {
                        if (nowitem_selectOption != null) {
                            nowitem_selectOption.changeSelected(false);
                        }
                        nowitem_selectOption = selectOption;
                        nowitem_selectOption.changeSelected(true);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ll_select_mtype.setVisibility(View.GONE);
                                ImageView iv_btn_updown = findViewById(R.id.iv_btn_updown);
                                iv_btn_updown.setImageResource(R.mipmap.jsdt_btn_down);
                                tv_xzjg_txt.setText(nowitem_selectOption.getSelectData().getValue());
                            }
                        }, 300);
                    }

                });
                llSelectMtypeAll.addView(selectOption);
                // Preselects the option whose label matches the current text, without going
                // through the change listener.
                if (itemEntry.getValue().equals(smtype)) {
                    nowitem_selectOption = selectOption;
                    selectOption.changeSelected(true);
                }
            }
        }
    }

    /**
     * Plays a rewarded ad. On success, the float layer is cleared, stamina for the scene is
     * cleared and then cut, and a new round starts.
     */
    protected void more_chance_click() {
        if (isShowAd) return;
        isShowAd = true;
        AdPlayUtil.getInstance(this).playJlAd(this, new AdPlayUtil.AdPlayStatus() {
            @Override
            public void playSuccess(AdSuccessBean bean) {
                mFrameFloat.setVisibility(View.GONE);
                mFrameFloat.removeAllViews();
                TiLiUtil.clearTili(JSDATIActivity.this, msGkScene);
                TiLiUtil.cutTili(JSDATIActivity.this, msGkScene);
                reStartLevel();
                isShowAd = false;
                // The round restarts even without a bean; only the ad-action upload needs it.
                if (bean == null) return;
                GameActionUpLoadUtil.submitAdAction(JSDATIActivity.this, msGkScene, bean.getType(), bean.getCodeid(), bean.getClickCnt());
            }

            @Override
            public void playShow(AdShowBean bean) {
            }

            @Override
            public void playFailed(AdErrorBean bean) {
                isShowAd = false;
                // No toast when the error code equals ERROR_CODE_NOT_FINISH; the guard flag is
                // cleared in every failure case.
                if (bean == null || bean.getErrorCode() == AdPlayUtil.ERROR_CODE_NOT_FINISH) return;
                ToastUtils.showShortToast("广告加载失败");
            }
        });
    }

    /**
     * Stores the restart action before opening the VIP page, so onActivityResult can run it once
     * payment succeeds.
     */
    protected void vip_click() {
        setmRunnableAfterBuyVip(new Runnable() {
            @Override
            public void run() {
                mFrameFloat.setVisibility(View.GONE);
                mFrameFloat.removeAllViews();
                reStartLevel();
            }
        });
        ClickBean clickBean = new ClickBean();
        clickBean.setMethod("czVip");
        ClickUtil.click(this, clickBean);
    }

    /**
     * Used only from the stamina branch: cuts stamina for the scene, then starts a round.
     */
    protected void zlyl_click() {
        TiLiUtil.cutTili(this, msGkScene);
        reStartLevel();
    }

    /**
     * Index of the shown question in the current batch, -1 before the first. nextLevel is the
     * on-screen question number, which keeps counting across batches until reStartLevel resets it.
     */
    private int nextLevelIndex = -1;
    private int nextLevel = 0;

    /**
     * Advances to the next question, or fetches a new batch once the current one is used up. With
     * a batch of 10, after the tenth answer the index becomes 10 and a fetch starts while the
     * number stays at 10. When the batch arrives, the index is 0 and the number becomes 11.
     */
    private void gotoNextLevelData() {
        // Nothing happens without a scene or a loaded batch; a round's first question comes from
        // getAllLevelData's success callback.
        if (TextUtils.isEmpty(msGkScene) || mListTiMuBean == null || mListTiMuBean.size() <= 0) return;
        nextLevelIndex++;
        if (nextLevelIndex >= mListTiMuBean.size()) {
            getAllLevelData();
            return;
        }
        nextLevel++;
        TiMuBean nextLevelData = mListTiMuBean.get(nextLevelIndex);
        if (!TextUtils.isEmpty("" + nextLevel)) ((TextView) findViewById(R.id.tv_tlevel)).setText("" + nextLevel);
        mJsXztView.setLevelData(nextLevelData);
        // The countdown starts only on the first question shown after reStartLevel.
        if (mBoolCanJishi) {
            mBoolCanJishi = false;
            mJsXztView.startJiShi();
        }
    }

    /**
     * Set while a batch request is in flight, so overlapping calls from reStartLevel and
     * gotoNextLevelData send only one request.
     */
    private boolean mBooleanIsGetLevelData;

    private void getAllLevelData() {
        if (mBooleanIsGetLevelData) return;
        // Without a selected category no request is sent and the round shows no questions.
        if (nowitem_selectOption == null) return;
        String key = nowitem_selectOption.getSelectData().getKey();
        // Reset before the request so the next gotoNextLevelData starts at index 0 of the new
        // batch.
        nextLevelIndex = -1;
        mBooleanIsGetLevelData = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryXuanZeJs");
        params.put("mtype", key);
        String url = "https://app.quizhost.example//miniapp/bkzs/bkzs.ashx";
        HttpUtil.getInstance().postFormRequest(this, url, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Cleared first, so an empty, item-less or unreadable answer does not block the
                // next fetch.
                mBooleanIsGetLevelData = false;
                if (TextUtils.isEmpty(result)) return;
                JSONObject response = new JSONObject(result);
                int status = JsonUtil.getIntInJson(response, "status", -1);
                if (status == 0) {
                    //获取数据
                    JSONArray jsonArrayInJson = JsonUtil.getJSONArrayInJson(response, "items");
                    if (jsonArrayInJson == null || jsonArrayInJson.length() <= 0) return;
                    // Replaces the previous batch entirely, then shows its first question.
                    mListTiMuBean = mGson.fromJson(jsonArrayInJson.toString(), new TypeToken<List<TiMuBean>>() {
                    }.getType());
                    gotoNextLevelData();
                } else {
                    // Any non-zero status goes to the shared error handler and no question is
                    // shown.
                    RequestFailStausUtil.handlerRequestErrorStatus(JSDATIActivity.this, result);
                }
                // Reached after a loaded batch or a non-zero status, but not after the early
                // returns; it stops later advances from restarting the countdown.
                mBoolCanJishi = false;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleanIsGetLevelData = false;
                // The old batch and index are kept, so the round stays on its last question.
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    /**
     * Answer counts for the current round; reStartLevel resets them, and the result and back
     * screens display them.
     */
    private int answerOk = 0;
    private int answerErro = 0;

    @Override
    public void JieSuan() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_other_content.setVisibility(View.VISIBLE);
                ll_finish_level.setVisibility(View.VISIBLE);
                ll_xuanze_mtype.setVisibility(View.GONE);
                ll_select_mtype.setVisibility(View.GONE);
                fl_level.setVisibility(View.GONE);
                mJsXztView.setVisibility(View.GONE);
                tv_dadui.setText("" + answerOk);
                tv_dacuo.setText("" + answerErro);
                if (TiLiUtil.hasTili(JSDATIActivity.this, msGkScene)) {
                    ll_youtili.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_btn_zlyl)).setText("再来一轮");
                    findViewById(R.id.ll_zlyl).setOnClickListener(mClickListener);
                    ll_meitili.setVisibility(View.GONE);
                    findViewById(R.id.fl_more_chance).setClickable(false);
                    findViewById(R.id.ll_czvip).setClickable(false);
                } else {
                    ll_meitili.setVisibility(View.VISIBLE);
                    ll_youtili.setVisibility(View.GONE);
                    findViewById(R.id.fl_more_chance).setOnClickListener(mClickListener);
                    findViewById(R.id.ll_czvip).setOnClickListener(mClickListener);
                    findViewById(R.id.ll_zlyl).setClickable(false);
                }
            }
        }, 200);
    }

    /**
     * Leaves an active round: stops the countdown and returns to the category screen. The counts
     * and the question batch are kept; the next reStartLevel resets the counts and requests a
     * fresh batch.
     */
    protected void reStartBack() {
        ll_other_content.setVisibility(View.VISIBLE);
        ll_finish_level.setVisibility(View.GONE);
        ll_xuanze_mtype.setVisibility(View.VISIBLE);
        ll_select_mtype.setVisibility(View.GONE);
        fl_level.setVisibility(View.GONE);
        mJsXztView.cancleJiShi();
        mJsXztView.setVisibility(View.GONE);
        tv_dadui.setText("" + answerOk);
        tv_dacuo.setText("" + answerErro);
        if (TiLiUtil.hasTili(this, msGkScene)) {
            ll_youtili.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_btn_zlyl)).setText("开始挑战");
            findViewById(R.id.ll_zlyl).setOnClickListener(mClickListener);
            ll_meitili.setVisibility(View.GONE);
            findViewById(R.id.fl_more_chance).setClickable(false);
            findViewById(R.id.ll_czvip).setClickable(false);
        } else {
            ll_meitili.setVisibility(View.VISIBLE);
            ll_youtili.setVisibility(View.GONE);
            findViewById(R.id.fl_more_chance).setOnClickListener(mClickListener);
            findViewById(R.id.ll_czvip).setOnClickListener(mClickListener);
            findViewById(R.id.ll_zlyl).setClickable(false);
        }
    }

    /**
     * Resets counters, question number and the countdown flag, clears and shows the quiz view,
     * then fetches a batch. The first question appears only after the response arrives.
     */
    protected void reStartLevel() {
        mBoolCanJishi = true;
        answerErro = 0;
        answerOk = 0;
        nextLevel = 0;
        ll_other_content.setVisibility(View.GONE);
        ll_finish_level.setVisibility(View.GONE);
        ll_xuanze_mtype.setVisibility(View.GONE);
        ll_select_mtype.setVisibility(View.GONE);
        fl_level.setVisibility(View.VISIBLE);
        mJsXztView.clearLevel();
        mJsXztView.setVisibility(View.VISIBLE);
        tv_dadui.setText("" + answerErro);
        tv_dacuo.setText("" + answerOk);
        TextView tv_djs_time = mJsXztView.findViewById(R.id.tv_djs_time);
        tv_djs_time.setText(JsXztView.mLongTotalSeconds + "’");
        getAllLevelData();
    }

    @Override
    public void Failed() {
        // Counts a wrong answer and moves on after 500 ms, giving the view time to show the result
        // first.
        answerErro++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoNextLevelData();
            }
        }, 500);
    }

    @Override
    public void Success() {
        // Same as Failed but counts a correct answer.
        answerOk++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoNextLevelData();
            }
        }, 500);
    }

    /**
     * The current question batch; each successful fetch replaces it, and nothing else clears it.
     */
    private List<TiMuBean> mListTiMuBean;
    private boolean mBoolIsReStartLevel;

    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data, even a successful VIP return runs nothing.
        if (data == null) return;
        // Acts only for the VIP page's request with RESULT_OK and a true "paysuccess" extra. The
        // stored runnable runs once and is then cleared.
        if (ClickUtil.REQUEST_CODE_CZVIP == requestCode && RESULT_OK == resultCode) {
            if (data.getBooleanExtra("paysuccess", false)) {
                if (mJsXztView != null) mJsXztView.checkTsAdIcon();
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
