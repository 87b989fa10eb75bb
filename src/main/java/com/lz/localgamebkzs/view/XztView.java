/*
 * Shows one multiple-choice question with up to four option slots and a reveal-answer panel. A
 * caller passes a TiMuBean to setLevelData, which resets every slot through clearLevel and then
 * fills it. The first option tap is judged against the stored answer, restyled, and reported to
 * the IGotoNextTimu listener. The reveal button spends a hint point through TiLiUtil when one is
 * left, and otherwise plays a rewarded ad first. checkTsAdIcon keeps the ad icon in step with the
 * point count, and anserBtnClick reads that icon's visibility to choose a path; the scene set by
 * setTsScene goes to every TiLiUtil call.
 */
package com.lz.localgamebkzs.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.bean.TiMuBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IGotoNextTimu;
import com.lz.localgamebkzs.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamebkzs.utils.LitteGameUtils.SoundPoolUtil;
import com.lz.localgamebkzs.utils.ScreenUtils;
import com.lz.localgamebkzs.utils.TiLiUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.util.HashMap;

/**
 * 选择题
 */
public class XztView extends LinearLayout {

    protected TextView tv_wenti;
    /**
     * Root of the inflated layout, used for every option-slot lookup by id.
     */
    protected View viewTmContent;
    private ImageView mImageShowAnswerAdIcon;
    private ImageView iv_daan_close;
    private FrameLayout fl_show_answer_btn;
    private FrameLayout fl_show_answer_content;
    private FrameLayout fl_answer_btn_content;
    private FrameLayout select_fl_option;
    private TextView tv_anser_txt;
    private IGotoNextTimu gotoNextTimu;
    /**
     * Receives clicks from the two answer-panel controls and from each visible option frame, and
     * hands them all to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * Parallel to fl_option_tv_idlist: index i names an option frame and the TextView inside it,
     * so both arrays must keep the same order and length.
     */
    private int[] fl_option_idlist;
    private int[] fl_option_tv_idlist;
    /**
     * Option letter to option text; replaced with a new map on every clearLevel.
     */
    private HashMap<String, String> fl_option_daan = new HashMap<>();
    private String true_anser;
    /**
     * Slot index of the correct option, or -1 when the answer letter matched no non-empty option,
     * in which case every pick is judged wrong.
     */
    private int da_istrue = -1;
    private String scene;
    /**
     * Set by the first option tap and cleared only by setLevelData, so one question takes exactly
     * one judged answer.
     */
    private boolean mBoolChekSelectFloption;
    /**
     * Gates the reveal button; true after setLevelData, false once a reveal starts, and true again
     * only when an ad fails.
     */
    private boolean mBooleanAnserBtnCanClick;

    private boolean mBooleanIsShowAnSerBtn = true; // 是否显示 触屏查看按钮

    public XztView(Context context) {
        this(context, null);
    }

    public XztView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so initView runs exactly once however the view is
     * created.
     */
    public XztView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        setOrientation(VERTICAL);
        View view = View.inflate(getContext(), R.layout.view_xzt, null);
        addView(view);
        viewTmContent = view;
        tv_wenti = view.findViewById(R.id.tv_wenti);
        tv_anser_txt = view.findViewById(R.id.tv_answer_content);
        fl_option_idlist = new int[]{
                R.id.fl_optiona_content,
                R.id.fl_optionb_content,
                R.id.fl_optionc_content,
                R.id.fl_optiond_content
        };
        fl_option_tv_idlist = new int[]{
                R.id.tv_optiona_content,
                R.id.tv_optionb_content,
                R.id.tv_optionc_content,
                R.id.tv_optiond_content,
        };

        mImageShowAnswerAdIcon = view.findViewById(R.id.iv_show_answer_ad_icon);
        iv_daan_close = view.findViewById(R.id.iv_daan_close);
        // Option frames get this listener later in setLevelData, so these two controls plus the
        // visible options are the only sources of clicks.
        iv_daan_close.setOnClickListener(mClickListener);
        fl_show_answer_btn = view.findViewById(R.id.fl_show_answer_btn);
        fl_show_answer_btn.setOnClickListener(mClickListener);
        fl_show_answer_content = view.findViewById(R.id.fl_show_answer_content);
        fl_answer_btn_content = view.findViewById(R.id.fl_answer_btn_content);

    }

    /**
     * Dispatches by view id: any id that is not one of the two panel controls is taken to be an
     * option frame.
     */
    private void onPageViewClick(View v) {

        int id = v.getId();
        if (id == R.id.fl_show_answer_btn) {
            anserBtnClick();
        } else if (id == R.id.iv_daan_close) {
            // Closing the panel shows the button again, but mBooleanAnserBtnCanClick stays false,
            // so the button does nothing until the next setLevelData.
            checkTsAdIcon();
            fl_answer_btn_content.setVisibility(View.VISIBLE);
            fl_show_answer_content.setVisibility(View.GONE);
        } else {
            checkSelectFloption(v, id);
        }
    }

    public void setGotoNextTimu(IGotoNextTimu nextTimu) {
        this.gotoNextTimu = nextTimu;
    }

    /**
     * Precondition: the four option getters and getAnswer must return non-null strings, since
     * isEmpty and equals are called on them.
     */
    public void setLevelData(TiMuBean timu) {
        clearLevel();
        fl_option_daan.put("A", timu.getOptiona());
        fl_option_daan.put("B", timu.getOptionb());
        fl_option_daan.put("C", timu.getOptionc());
        fl_option_daan.put("D", timu.getOptiond());
        true_anser = timu.getAnswer();
        tv_anser_txt.setText(true_anser);
        tv_wenti.setText(timu.getTimu());
        int i = 0;
        // Slot i takes the i-th key in the map's iteration order, and da_istrue records that same
        // slot index, so the correct answer stays tied to the slot that displays it.
        for (String key : fl_option_daan.keySet()) {
            if (i <= fl_option_idlist.length - 1) {
                FrameLayout fl_option = viewTmContent.findViewById(fl_option_idlist[i]);
                TextView tv_option = viewTmContent.findViewById(fl_option_tv_idlist[i]);
                String value = fl_option_daan.get(key);
                // An empty option hides its slot, but i still advances, so later keys keep their
                // own slots.
                if (!value.isEmpty()) {
                    fl_option.setVisibility(VISIBLE);
                    fl_option.setOnClickListener(mClickListener);
                    tv_option.setText(value);
                    // The text stays hidden until the posted check below has picked its final
                    // size, so the size change is not seen.
                    tv_option.setVisibility(INVISIBLE);
                    // 文字超过一行时缩小字号
                    tv_option.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after layout, when getLayout reflects the text at the 17dp size
                            // set in clearLevel: wrapped text drops to 15dp, and single-line text
                            // stays at 17dp.
                            if (tv_option.getLayout().getLineCount() > 1) {
                                tv_option.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 15));
                            } else {
                                tv_option.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 17));
                            }
                            tv_option.setVisibility(VISIBLE);
                        }
                    });

                    // true_anser is compared against option letters, not option text; for example,
                    // answer "C" in slot 2 sets da_istrue to 2.
                    if (true_anser.equals(key)) {
                        da_istrue = i;
                    }
                } else {
                    fl_option.setVisibility(GONE);
                }
                i++;
            }

        }
        // Unlocks option taps and the reveal button for the new question; select_fl_option is
        // cleared so no earlier slot is restyled.
        mBoolChekSelectFloption = false;
        mBooleanAnserBtnCanClick = true;
        select_fl_option = null;
        checkTsAdIcon();
    }

    /**
     * Returns all four slots to the neutral state: hidden, unclickable, text cleared, neutral
     * background, and the marker icon hidden.
     */
    private void clearLevel() {
        fl_answer_btn_content.setVisibility(View.VISIBLE);
        fl_show_answer_content.setVisibility(View.GONE);
        fl_option_daan = new HashMap<>();
        true_anser = "";
        da_istrue = -1;
        for (int i = 0; i < fl_option_idlist.length; i++) {
            FrameLayout fl_option = viewTmContent.findViewById(fl_option_idlist[i]);
            TextView tv_option = viewTmContent.findViewById(fl_option_tv_idlist[i]);
            tv_option.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 17));
            fl_option.setVisibility(GONE);
            fl_option.setOnClickListener(null);
            tv_option.setText("");
            // Each option frame is expected to hold its right/wrong marker ImageView as its first
            // child.
            ImageView iv = (ImageView) fl_option.getChildAt(0);
            GradientDrawable bgdrawable = new GradientDrawable();
            bgdrawable.setColor(Color.parseColor("#f7f6f2"));//填充颜色
            bgdrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 2));//圆角角度
            bgdrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 1), Color.parseColor("#ffffff"));
            fl_option.setBackground(bgdrawable);
            iv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Judges the tapped slot by matching its id against fl_option_idlist and comparing the matched
     * index with da_istrue.
     */
    private void checkSelectFloption(View vv, int id) {
        if (mBoolChekSelectFloption) {
            return;
        }
        // The flag is set before any work, so repeated taps on this or another option are ignored
        // until setLevelData runs.
        mBoolChekSelectFloption = true;
        for (int i = 0; i < fl_option_idlist.length; i++) {
            if (fl_option_idlist[i] == id) {
                // Restores a previously picked slot to the neutral look before marking the new
                // one.
                if (select_fl_option != null) {
                    GradientDrawable bgdrawable = new GradientDrawable();
                    bgdrawable.setColor(Color.parseColor("#f7f6f2"));//填充颜色
                    bgdrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 2));//圆角角度
                    bgdrawable.setStroke(ScreenUtils.getFitScreenSizePx2Px(getContext(), 1), Color.parseColor("#ffffff"));
                    select_fl_option.setBackground(bgdrawable);
                    ImageView iv = (ImageView) select_fl_option.getChildAt(0);
                    iv.setVisibility(INVISIBLE);
                }
                // vv is the tapped frame, and findViewById on a view whose own id matches returns
                // that view itself.
                select_fl_option = vv.findViewById(id);
                ImageView iv = (ImageView) select_fl_option.getChildAt(0);
                GradientDrawable bgdrawable = new GradientDrawable();
                // Correct pick: green-tinted background, tick icon, success sound, then Success on
                // the listener.
                if (da_istrue == i) {
                    bgdrawable.setColor(Color.parseColor("#d3e4e8"));
                    bgdrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 2));
                    bgdrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 1), Color.parseColor("#9db6b6"));
                    iv.setImageResource(R.mipmap.play_icon_right);
                    iv.setVisibility(View.VISIBLE);
                    SoundPoolUtil.getInstance().playFillOk(getContext());
                    if (gotoNextTimu != null) {
                        gotoNextTimu.Success();
                    }
                } else {
                    // Wrong pick: orange-tinted background, cross icon, error sound, then Failed
                    // on the listener.
                    bgdrawable.setColor(Color.parseColor("#fff1e5"));
                    bgdrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 2));
                    bgdrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(getContext(), 1), Color.parseColor("#f5bea2"));
                    iv.setImageResource(R.mipmap.play_icon_wrong);
                    iv.setVisibility(View.VISIBLE);
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    if (gotoNextTimu != null) {
                        gotoNextTimu.Failed();
                    }
                }
                select_fl_option.setBackground(bgdrawable);
            }
        }

    }

    public void setTsScene(String scene) {
        this.scene = scene;
    }

    /**
     * Precondition: the view's context must be an Activity, because the ad path casts getContext()
     * to Activity.
     */
    protected void anserBtnClick() {
        if (mBooleanAnserBtnCanClick) {
            // Locked until the next question; only a failed ad unlocks it, so a second tap neither
            // spends another point nor starts another ad.
            mBooleanAnserBtnCanClick = false;
            if (mImageShowAnswerAdIcon != null) {
                // An invisible icon means checkTsAdIcon found a point left, so the answer is shown
                // at once at the cost of one point.
                if (mImageShowAnswerAdIcon.getVisibility() != VISIBLE) {
                    TiLiUtil.cutTili(getContext(), scene);
                    checkTsAdIcon();
                    fl_answer_btn_content.setVisibility(View.GONE);
                    fl_show_answer_content.setVisibility(View.VISIBLE);
                    mBooleanAnserBtnCanClick = false;
                } else {
                    // No point is left, so a rewarded ad must finish before the answer is shown.
                    AdPlayUtil.getInstance(getContext()).playJlAd((Activity) getContext(), new AdPlayUtil.AdPlayStatus() {
                        @Override
                        public void playSuccess(AdSuccessBean bean) {
                            // Clears the scene's points and then spends one, so after a successful
                            // ad the icon refresh reflects the emptied count.
                            TiLiUtil.clearTili(getContext(), scene);
                            TiLiUtil.cutTili(getContext(), scene);
                            checkTsAdIcon();
                            fl_answer_btn_content.setVisibility(View.GONE);
                            fl_show_answer_content.setVisibility(View.VISIBLE);
                            mBooleanAnserBtnCanClick = false;
                            if (bean != null) {
                                // Reports the completed ad under the "ts" action with the ad's
                                // type, code id and click count.
                                GameActionUpLoadUtil.submitAdAction(getContext(), "ts", bean.getType(), bean.getCodeid(), bean.getClickCnt());
                            }
                        }

                        @Override
                        public void playFailed(AdErrorBean bean) {
                            // Reopens the button so the player can retry the ad.
                            mBooleanAnserBtnCanClick = true;
                            // A failure with ERROR_CODE_NOT_FINISH gets no toast; any other
                            // failure with a non-null bean shows the load-failed message.
                            if (bean != null && bean.getErrorCode() != AdPlayUtil.ERROR_CODE_NOT_FINISH) {
                                ToastUtils.showShortToast("广告加载失败");
                            }
                        }

                        @Override
                        public void playShow(AdShowBean bean) {

                        }
                    });
                }
            }
        }
    }
    /**
     * Shows the ad icon when TiLiUtil reports no point for the scene and hides it when one
     * remains; it does nothing when the ad icon flag is off or the icon view is missing.
     */
    public void checkTsAdIcon() {
        if (!mBooleanIsShowAnSerBtn) {
            return;
        }
        if (mImageShowAnswerAdIcon == null) {
            return;
        }
        if (TiLiUtil.hasTili(getContext(), scene)) {
            mImageShowAnswerAdIcon.setVisibility(INVISIBLE);
        } else {
            mImageShowAnswerAdIcon.setVisibility(View.VISIBLE);
        }
    }
}
