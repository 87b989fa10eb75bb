/*
 * Shows one timed multiple-choice question with up to four options A to D, marks the picked option
 * right or wrong, and lets the player reveal the answer either by spending stamina or, when none
 * is left, by watching an ad. setLevelData loads a TiMuBean, fills the option slots and re-arms
 * clicks. The first option click locks further picks and reports Success or Failed to the
 * IGotoJSNextTimu listener. A Handler supplied by the caller drives a one-second tick that counts
 * down from 60 and calls JieSuan when time runs out. setmHandler must be called before startJiShi,
 * and cancleJiShi both stops the tick and blocks option clicks.
 */
package com.lz.localgamebkzs.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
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
import com.lz.localgamebkzs.interfac.IGotoJSNextTimu;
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
import java.util.Iterator;

/**
 * 计时选择题视图
 */
public class JsXztView extends LinearLayout {
    /**
     * Length of the countdown in seconds. The tick compares elapsed seconds against it, so the
     * round ends on the 60th tick, about 60 seconds after startJiShi.
     */
    public static final long mLongTotalSeconds=60l;//固定60秒倒计时
    private Handler mHandler;
    protected View viewTmContent;
    protected TextView tv_tlevel;
    protected TextView tv_wenti;//问题
    /**
     * Option texts keyed by letter. clearLevel replaces the map for every question, and the map's
     * iteration order decides which slot each letter lands in.
     */
    private HashMap<String, String> fl_option_daan=new HashMap<>();//选项内容 A B C D
    /**
     * Parallel to fl_option_tv_idlist: index i in both arrays is the same slot, and i is the value
     * that da_istrue and checkSelectFloption compare.
     */
    private int[] fl_option_idlist;//选项容器id
    private int[] fl_option_tv_idlist;//选项文字id
    private String scene;//游戏场景
    private String true_anser;//正确选项

    /**
     * Gates the answer button. It is cleared on tap, so a second tap while an ad loads does
     * nothing. setLevelData, the stamina path and both ad callbacks set it again.
     */
    private boolean mBooleanAnserBtnCanClick;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * When false, checkTsAdIcon returns early and leaves the ad icon as it is.
     */
    private boolean mBooleanIsShowAnSerBtn=true;//标记是否展示答案按钮
    /**
     * Slot index whose key matched the answer. It stays -1 if no letter matches, and then every
     * pick is scored wrong.
     */
    private int da_istrue=-1;//正确选项的下标

    private long mLongJiShiSeconds;//倒计时计时时间
    /**
     * True means option clicks are ignored. The first pick and cancleJiShi set it, and only
     * setLevelData clears it.
     */
    private boolean mBoolChekSelectFloption;
    private TextView mTextTime;
    private FrameLayout fl_show_answer_btn;
    private FrameLayout fl_show_answer_content;
    private FrameLayout fl_answer_btn_content;
    private ImageView mImageShowAnswerAdIcon;
    //倒计时计时任务
    private Runnable mRunnableTime = new Runnable() {

        // Each run adds one elapsed second. With 60 total, the first tick leaves 59 remaining and
        // the label shows 59’. On the 60th tick remaining is 0, so the tick stops and JieSuan
        // fires instead of reposting.
        public void run() {
            // Bails out if no Handler was supplied, since reposting needs it.
            if (mHandler == null) {
                return;
            }
            mLongJiShiSeconds++;
            long sy_time = mLongTotalSeconds - mLongJiShiSeconds;// 剩余时间
            if (sy_time <= 0) {//倒计时结束
                cancleJiShi();
                if(gotoJSNextTimu!=null){
                    gotoJSNextTimu.JieSuan();
                }
            } else {//倒计时未结束
                if(mTextTime!=null){
                    mTextTime.setText(sy_time+"’");
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
    /**
     * Removing pending runs first keeps a repeated call from starting a second parallel tick. The
     * elapsed count is not reset here, only in cancleJiShi.
     */
    public void startJiShi(){
        if(mHandler!=null && mRunnableTime!=null){
            mHandler.removeCallbacks(mRunnableTime);
            mHandler.postDelayed(mRunnableTime,1000);
        }
    }
    /**
     * Resetting the count lets the next startJiShi begin again from 60. Setting the pick flag
     * stops option clicks until setLevelData re-arms them.
     */
    public void cancleJiShi(){
        mLongJiShiSeconds =0;
        mBoolChekSelectFloption=true;
        if(mHandler!=null && mRunnableTime!=null){
            mHandler.removeCallbacks(mRunnableTime);

        }
    }
    public JsXztView(Context context) {
        this(context, null);
    }

    public JsXztView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so initView runs for every way the view is built.
     */
    public JsXztView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView(){
        setClipChildren(false);
        setOrientation(LinearLayout.VERTICAL);
        
        // Inflated with no parent and then added, so the layout's root becomes this LinearLayout's
        // child; every findViewById below searches inside it.
        viewTmContent = View.inflate(getContext(), R.layout.view_jsxzt,null );
        addView(viewTmContent);
        mTextTime = viewTmContent.findViewById(R.id.tv_djs_time);
        tv_wenti = viewTmContent.findViewById(R.id.tv_wenti);
        tv_anser_txt = viewTmContent.findViewById(R.id.tv_answer_content);
        fl_option_idlist = new int[]{R.id.fl_optiona_content,R.id.fl_optionb_content,
                R.id.fl_optionc_content,R.id.fl_optiond_content};
        fl_option_tv_idlist =new int[]{R.id.tv_optiona_content,R.id.tv_optionb_content,
                R.id.tv_optionc_content,R.id.tv_optiond_content};
        // This icon's visibility doubles as state. checkTsAdIcon hides it while stamina is left,
        // and anserBtnClick reads it to choose between spending stamina and showing an ad.
        mImageShowAnswerAdIcon = viewTmContent.findViewById(R.id.iv_show_answer_ad_icon);

        fl_show_answer_btn = viewTmContent.findViewById(R.id.fl_show_answer_btn);

        // Only the answer button is wired here. Option slots get the listener in setLevelData and
        // lose it in clearLevel.
        fl_show_answer_btn.setOnClickListener(mClickListener);
        fl_show_answer_content = viewTmContent.findViewById(R.id.fl_show_answer_content);
        fl_answer_btn_content = viewTmContent.findViewById(R.id.fl_answer_btn_content);

    }

    /**
     * 点击事件
     * @param view
     */
    private void onPageViewClick(View view){
        // Any other view that reaches here is treated as an option slot, since only the slots and
        // the answer button carry this listener.
        if (view.getId() == R.id.fl_show_answer_btn) {
            anserBtnClick();
            return;
        }
        checkSelectFloption(view,view.getId());

    }

    /**
     * Scans the slot ids for the clicked one and compares its position i with da_istrue. For
     * example, if the answer key sat at index 2 and the third slot is tapped, that slot gets the
     * right-answer background and icon and Success is called; any other slot gets the wrong-answer
     * look and Failed is called.
     */
    private void checkSelectFloption(View parent,int intOption){
        if(mBoolChekSelectFloption){
            return;
        }
        // Locks before scoring, so only the first pick of a question counts.
        mBoolChekSelectFloption =true;
        for(int i=0;i<fl_option_idlist.length;i++){
            int intId =fl_option_idlist[i];
            if(intId==intOption){//被选中的,判断其结果
                //复位前一个，恢复默认值
                if(select_fl_option!=null){
                    // Restores a previously picked slot to the default background and hides its
                    // icon.
                    GradientDrawable drawableCt = new GradientDrawable();
                    drawableCt.setColor(Color.parseColor("#f7f6f2"));
                    drawableCt.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(),2));
                    drawableCt.setStroke(ScreenUtils.getFitScreenSizePx2Px(getContext(),1), Color.parseColor("#ffffff"));//第一个参数是控制颜色的宽度，第二个参数是控制颜色
                    select_fl_option.setBackground(drawableCt);
                    // Child 0 of each option frame is cast to ImageView, so the layout must keep
                    // the icon first.
                    ImageView ivCt = (ImageView) select_fl_option.getChildAt(0);
                    ivCt.setVisibility(View.INVISIBLE);
                }

                // parent is the clicked frame itself, and View.findViewById returns the view when
                // its own id matches, so this yields the tapped slot.
                FrameLayout fl_option = parent.findViewById(intId);
                select_fl_option =fl_option;
                ImageView iv = (ImageView) fl_option.getChildAt(0);

                GradientDrawable drawable = new GradientDrawable();
                if(da_istrue==i){//填写正确
                    drawable.setColor(Color.parseColor("#d3e4e8"));
                    drawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(),2));
                    drawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(getContext(),1), Color.parseColor("#9db6b6"));//第一个参数是控制颜色的宽度，第二个参数是控制颜色
                    iv.setImageResource(R.mipmap.play_icon_right);

                    iv.setVisibility(View.VISIBLE);
                    SoundPoolUtil.getInstance().playFillOk(getContext());
                    fl_option.setBackground(drawable);
                    if(gotoJSNextTimu!=null){
                        gotoJSNextTimu.Success();
                    }
                }else{//填写错误
                    drawable.setColor(Color.parseColor("#fff1e5"));
                    drawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(),2));
                    drawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(getContext(),1), Color.parseColor("#f5bea2"));//第一个参数是控制颜色的宽度，第二个参数是控制颜色
                    iv.setImageResource(R.mipmap.play_icon_wrong);
                    iv.setVisibility(View.VISIBLE);
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    fl_option.setBackground(drawable);
                    if(gotoJSNextTimu!=null){
                        gotoJSNextTimu.Failed();
                    }
                }
            }
        }
    }
    private FrameLayout select_fl_option;//被选中的选项容器
    private IGotoJSNextTimu gotoJSNextTimu;

    public void setGotoJSNextTimu(IGotoJSNextTimu gotoJSNextTimu) {
        this.gotoJSNextTimu = gotoJSNextTimu;
    }

    /**
     * 设置数据
     * @param timubean
     */
    public void setLevelData(TiMuBean timubean){
        // Starts from a cleared view, so every slot is hidden and unwired until its text is known.
        clearLevel();
        fl_option_daan.put("A",timubean.getOptiona());
        fl_option_daan.put("B",timubean.getOptionb());
        fl_option_daan.put("C",timubean.getOptionc());
        fl_option_daan.put("D",timubean.getOptiond());
        true_anser =timubean.getAnswer();
        // The answer label is filled now but stays hidden until the answer button reveals it.
        tv_anser_txt.setText(true_anser);
        String timu = timubean.getTimu();
        tv_wenti.setText(timu);
        //设置数据
        Iterator<String> it = fl_option_daan.keySet().iterator();
        // index counts keys in iteration order and selects the slot, so slot i shows whichever
        // letter the HashMap yields i-th.
        int index=0;
        while (it.hasNext()){
            String key=it.next();
            // Guards against more keys than slots. With four keys and four slots it does not
            // trigger.
            if(index>fl_option_idlist.length-1){
                continue;
            }
            FrameLayout fl_option = viewTmContent.findViewById(fl_option_idlist[index]);
            final TextView tvOption = viewTmContent.findViewById(fl_option_tv_idlist[index]);
            String value = fl_option_daan.get(key);
            // An empty option hides its slot but still uses up an index, so later letters keep
            // their positions.
            if(!value.isEmpty()){
                fl_option.setVisibility(View.VISIBLE);
                fl_option.setOnClickListener(mClickListener);
                tvOption.setText(value);
                //对大小进行设置
                tvOption.post(new Runnable() {
                    @Override
                    public void run() {
                        if(tvOption.getLayout().getLineCount()>1){
                            tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(),15));
                        }else{
                            tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(),17));
                        }
                    }
                });
                // The answer must equal a letter key such as A for any slot to be marked correct.
                if(true_anser.equals(key)){
                    da_istrue=index;
                }
            }else{
                fl_option.setVisibility(View.GONE);
            }
            index++;
        }
        // Re-arms option picks, forgets the previous selection and re-enables the answer button
        // for the new question.
        mBoolChekSelectFloption = false;
        select_fl_option =null;
        mBooleanAnserBtnCanClick=true;
        checkTsAdIcon();
    }
    /**
     * 清除之前的设置值
     */
    public void clearLevel(){
        // Puts the answer button back and hides the revealed answer. The pick flag is not touched
        // here; setLevelData resets it.
        fl_answer_btn_content.setVisibility(View.VISIBLE);
        fl_show_answer_content.setVisibility(View.GONE);
        fl_option_daan=new HashMap<>();
        true_anser="";
        da_istrue=-1;
        // Hides and unwires all four slots, so slots left over from a previous question cannot be
        // tapped. setLevelData makes the used ones visible again.
        for(int i=0;i<fl_option_idlist.length;i++){
            FrameLayout fl_option = viewTmContent.findViewById(fl_option_idlist[i]);
            TextView tvOption = viewTmContent.findViewById(fl_option_tv_idlist[i]);
            fl_option.setVisibility(View.GONE);
            fl_option.setOnClickListener(null);
            tvOption.setText("");
            ImageView ivIcon = (ImageView) fl_option.getChildAt(0);
            //恢复默认壳
            GradientDrawable drawable = new GradientDrawable();//创建drawable
            drawable.setColor(Color.parseColor("#f7f6f2"));
            drawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(getContext(),2));
            drawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(getContext(),1), Color.parseColor("#ffffff"));//第一个参数是控制颜色的宽度，第二个参数是控制颜色
            fl_option.setBackground(drawable);
            //隐藏对错图标
            ivIcon.setVisibility(View.INVISIBLE);
        }
    }



    private TextView tv_anser_txt;
    /**
     * 答案按钮点击事件
     */
    protected void anserBtnClick(){
        // Ignores taps while an earlier one is still being handled.
        if (!mBooleanAnserBtnCanClick) {
            return;
        }
        // 广告加载中再点不重复播放
        mBooleanAnserBtnCanClick = false;
        if (mImageShowAnswerAdIcon == null) {
            return;
        }
        // A hidden icon means stamina is left: cut stamina, refresh the icon for the new amount
        // and show the answer straight away.
        if (mImageShowAnswerAdIcon.getVisibility() != View.VISIBLE) {//有体力
            TiLiUtil.cutTili(getContext(), scene);
            checkTsAdIcon();
            //显示答案
            fl_answer_btn_content.setVisibility(View.GONE);
            fl_show_answer_content.setVisibility(View.VISIBLE);
            //答案可以点击
            mBooleanAnserBtnCanClick = true;
            return;
        }

        // Rewarded-ad path. The cast requires this view's context to be an Activity.
        AdPlayUtil.getInstance(getContext()).playJlAd((Activity) getContext(), new AdPlayUtil.AdPlayStatus() {
            @Override
            public void playSuccess(AdSuccessBean successBean) {//广告观看成功，显示答案
                // After a watched ad, stamina is cleared and then cut and the answer is shown. The
                // ad view is reported under the ts action with the bean's type, code id and click
                // count.
                TiLiUtil.clearTili(getContext(), scene);
                TiLiUtil.cutTili(getContext(), scene);
                checkTsAdIcon();
                //显示答案
                fl_answer_btn_content.setVisibility(View.GONE);
                fl_show_answer_content.setVisibility(View.VISIBLE);
                //答案可以点击
                mBooleanAnserBtnCanClick = true;
                if (successBean != null) {
                    GameActionUpLoadUtil.submitAdAction(getContext(), "ts",successBean.getType(),successBean.getCodeid(),successBean.getClickCnt());
                }
            }

            @Override
            public void playFailed(AdErrorBean errorBean) {
                // Re-enables the button on any failure so the player can retry. A null bean or
                // ERROR_CODE_NOT_FINISH ends silently; other errors show a toast.
                mBooleanAnserBtnCanClick = true;
                if (errorBean == null) {
                    return;
                }
                int int_error_code = errorBean.getErrorCode();
                if (int_error_code == AdPlayUtil.ERROR_CODE_NOT_FINISH) {
                    return;
                }
                ToastUtils.showShortToast("广告加载失败");
            }

            @Override
            public void playShow(AdShowBean adShowBean) {

            }
        });
    }

    /**
     * Sets the ad icon from TiLiUtil.hasTili: invisible while stamina remains, visible once it has
     * run out. That visibility later steers anserBtnClick.
     */
    public void checkTsAdIcon() {
        if (!mBooleanIsShowAnSerBtn) {
            return;
        }
        if (mImageShowAnswerAdIcon == null) {
            return;
        }
        if(TiLiUtil.hasTili(getContext(), scene)){
            mImageShowAnswerAdIcon.setVisibility(View.INVISIBLE);
        }else{
            mImageShowAnswerAdIcon.setVisibility(View.VISIBLE);
        }
    }
}
