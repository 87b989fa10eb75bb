/*
 * Runs a fill-in-the-blank puzzle: a row of question cells holds one cell per character of the
 * answer, and a shuffled grid of tiles holds the answer's characters plus extra distractor
 * characters. The one-argument setDaAnList clears the previous level, builds both grids and wires
 * their click handlers. Tapping a tile copies its letter into the selected cell and links the two;
 * tapping a filled cell sends the letter back to its tile. Once every cell holds a letter, the
 * entries are compared with the answer and the result goes to IGotoNextTimu, or a wrong answer is
 * reset after a delay through the Handler from setmHandler. A separate button reveals the answer
 * text, spending a TiLiUtil point or first playing an ad, and every handler shares
 * mTopGridSelected and mBooleanCanClick.
 */
package com.lz.localgamebkzs.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Vertical LinearLayout holding the inflated view_tkt layout, with per-level cell state and
 * inflated cell views kept for reuse on later levels.
 */
public class TktView extends LinearLayout{

    /**
     * A used tile's letter sits in a question cell, and the tile itself shows no text until that
     * cell gives the letter back.
     */
    public final static int  grid_answer_status_used = 1;
    public final static int  grid_answer_status_unused = 0;

    /**
     * Question cell states: def marks a prefilled cell that taps and resets never touch, null is
     * empty, filled holds a tile letter, and selected is the cell the next tile tap writes into.
     */
    public final static int  grid_queation_status_def = -1;
    public final static int  grid_queation_status_null = 0;
    public final static int  grid_queation_status_filled = 1;
    public final static int  grid_queation_status_selected = 2;


    //当前显示的view
    protected View viewTmContent;
    //题干文字，答案文字
    protected TextView tv_wenti,tv_anser_txt;
    //底部答案格子容器
    private FrameLayout fl_bottom_grid_container;
    //顶部问题格子容器
    private LinearLayout ll_question_container;
    //答案区域
    private FrameLayout fl_show_answer_btn,fl_show_answer_content,fl_answer_btn_content;
    private ImageView iv_daan_close;
    private ImageView mImageShowAnswerAdIcon;
    //答对、答错的图标
    protected ImageView iv_anser_ok,iv_anser_wrong;

    //底部格子集合
    private List<View> mListAllRecyclerBottomGrids = new ArrayList<>();
    /**
     * These per-level wrapper lists are rebuilt by setDaAnList and emptied by clearLevel, while
     * the mListAll lists keep every inflated view so later levels reuse them by index.
     */
    private List<AnswerGrids> mListCurrentLevelBottomGrids = new ArrayList<>();
    //顶部格子集合
    private List<View> mListAllRecyclerTopGrids = new ArrayList<>();//总问题格子
    private List<QuestionGrid> mListCurrentLevelTopGrids = new ArrayList<>();//当前问题格子
    //当前选中的 顶部问题格子
    private QuestionGrid mTopGridSelected;
    //底部格子容器宽度
    private int fl_bottom_grid_Width;
    /**
     * Used for the staggered success animation and the delayed reset, so it must be set through
     * setmHandler before a player completes an answer.
     */
    private Handler mHandler;
    //底部可选的文字
    private ArrayList<String> data_daan = new ArrayList<>();
    // 一行放下几个格子
    private int viewgrid_count_byonelie = 6;
    /**
     * When true, a wrong answer is cleared after 2000 ms and play goes on; when false, Failed is
     * reported and clicks stay locked.
     */
    private boolean resumeLevelWhenWrong = true;
    private boolean mBooleanIsShowAnSerBtn = true;
    /**
     * May stay null, in which case Success and Failed are not reported.
     */
    private IGotoNextTimu gotoNextTimu;

    public TktView(Context context) {
        this(context,null);
    }

    public TktView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The two shorter constructors chain into this one, so initView runs once for every
     * construction path.
     */
    public TktView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Lets children draw outside this layout's bounds, for example while the ZoomIn and Shake
        // animations play on cells.
        setClipChildren(false);
        setOrientation(VERTICAL);
        // Inflated without a root, then added as this view's child; the findViewById calls below
        // all search inside it.
        viewTmContent = View.inflate(getContext(), R.layout.view_tkt, null);
        this.addView(viewTmContent);
        tv_wenti = viewTmContent.findViewById(R.id.tv_wenti);
        tv_anser_txt = viewTmContent.findViewById(R.id.tv_answer_content);
        fl_bottom_grid_container = viewTmContent.findViewById(R.id.fl_bottom_grid_container);
        ll_question_container = viewTmContent.findViewById(R.id.ll_question_container);
        mImageShowAnswerAdIcon = viewTmContent.findViewById(R.id.iv_show_answer_ad_icon);

        iv_daan_close = viewTmContent.findViewById(R.id.iv_daan_close);
        iv_daan_close.setOnClickListener(mClickListener);

        fl_show_answer_btn = viewTmContent.findViewById(R.id.fl_show_answer_btn);
        fl_show_answer_btn.setOnClickListener(mClickListener);
        fl_show_answer_content = viewTmContent.findViewById(R.id.fl_show_answer_content);
        fl_answer_btn_content = viewTmContent.findViewById(R.id.fl_answer_btn_content);

        iv_anser_ok = viewTmContent.findViewById(R.id.iv_anser_ok);
        iv_anser_wrong = viewTmContent.findViewById(R.id.iv_anser_wrong);
    }

    /**
     * Shared by the close icon and the show-answer button; onPageViewClick picks the action by
     * view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private void onPageViewClick(View v) {
        int viewid = v.getId();
        if(viewid == R.id.fl_show_answer_btn){
            anserBtnClick();
        }else if(viewid == R.id.iv_daan_close){
            // The close icon hides the answer panel and shows the button row again, with the ad
            // icon refreshed first so the button reflects the current point count.
            checkTsAdIcon();
            fl_answer_btn_content.setVisibility(View.VISIBLE);
            fl_show_answer_content.setVisibility(View.GONE);
        }
    }

    /**
     * Read only when a wrong answer happens, so a change takes effect at the next wrong answer,
     * even mid-level.
     */
    public void setResumeLevelWhenWrong(boolean resumeLevelWhenWrong){
        this.resumeLevelWhenWrong = resumeLevelWhenWrong;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void setGotoNextTimu(IGotoNextTimu gotoNextTimu){
        this.gotoNextTimu = gotoNextTimu;
    }

    /**
     * clearLevel must run first: the two-argument overload appends to data_daan and re-adds
     * recycled views that must not still have a parent.
     */
    public void setDaAnList(TiMuBean data) {
        clearLevel();
        setDaAnList(data, ScreenUtils.getScreenWidth(getContext()));
    }
    /**
     * One lock shared by cell taps, tile taps and the delayed reset; it is false while a tap is
     * being handled, after a correct answer, and after a wrong answer until the reset runs.
     */
    private boolean mBooleanCanClick;
    /**
     * 顶部按答案生成问题格子，底部按答案文字加干扰字随机排列答案格子
     */
    public void setDaAnList(TiMuBean data, int parentWidth) {

        String str = data.getTimu();
        tv_wenti.setText(str);
        //初始化顶部问题格子
        String answerstr = data.getAnswer() + "";
        //预先填好、不用作答的格子下标

        List<Integer> disable = data.getFills();
        // Each answer character becomes one question cell and is also added to data_daan, so every
        // correct letter is offered as a tile, including letters of prefilled cells.
        if (!TextUtils.isEmpty(answerstr)) {
            tv_anser_txt.setText(answerstr);
            char[] chars = answerstr.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                data_daan.add(chars[i] + "");
                View grid;
                // Cell i reuses the i-th view inflated for an earlier level and inflates only when
                // this answer is longer than any before it.
                if (mListAllRecyclerTopGrids.size() > i) {
                    grid = mListAllRecyclerTopGrids.get(i);
                } else {
                    grid = View.inflate(getContext(), R.layout.view_tkt_anser_grid, null);
                    mListAllRecyclerTopGrids.add(grid);
                }
                TextView tv_grid = grid.findViewById(R.id.tv_grid);
                tv_grid.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 27));
                tv_grid.setBackgroundResource(R.mipmap.play_tkbg_answer);
                // Added before getLayoutParams is read, because a view inflated without a root
                // gets its layout params only when added to the container.
                ll_question_container.addView(grid);

                // Every cell except the last gets a 12-pixel right gap; the value is raw pixels,
                // not converted from dp.
                if (i != chars.length - 1) {
                    ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) grid.getLayoutParams();
                    mlp.rightMargin = 12;
                    grid.setLayoutParams(mlp);
                }
                QuestionGrid questionGrid = new QuestionGrid();
                questionGrid.setTrueAnswerString(chars[i] + "");

                // A prefilled index shows its letter at once and takes status def, so it is
                // skipped when choosing the cell to select and is never cleared by a reset.
                if (disable!=null&&disable.contains(i)) {
                    questionGrid.setStatus(grid_queation_status_def);
                    tv_grid.setText(chars[i] + "");
                }else {
                    questionGrid.setStatus(grid_queation_status_null);
                    tv_grid.setText("");
                }
                questionGrid.setView(grid);
                mListCurrentLevelTopGrids.add(questionGrid);
            }
        }
        //干扰文字
        String grx = data.getGrx();
        // Every distractor character becomes one more tile.
        if (!TextUtils.isEmpty(grx)) {
            //针对部分中文答案进行特殊处理
            grx = URLDecoder.decode(grx);
            //干扰字比答案长时，去掉末尾与预填格子数相同的字
            if(grx.length() > answerstr.length()){
                // Example: answer "ABCD" with fills [1] and distractors "WXYZQ": 5 > 4, so one
                // character is cut and "WXYZ" remains, giving 4 + 4 = 8 tiles.
                grx = grx.substring(0,grx.length() - (disable == null ? 0 : disable.size()));
            }
            char[] grxchars = grx.toCharArray();
            for (char grxchar : grxchars) {
                String s = grxchar + "";
                // Each character is passed through decode again on its own before being stored as
                // a tile letter.
                data_daan.add(URLDecoder.decode(s));
            }
        }
        //数据随机
        Collections.shuffle(data_daan);
        //底部格子容器宽度
        fl_bottom_grid_Width = parentWidth - getSize(60f);
        //格子间距
        float blank_w_tem = fl_bottom_grid_Width * (2 * (viewgrid_count_byonelie - 1) * 1.0f / (viewgrid_count_byonelie * 49 + 2 * (viewgrid_count_byonelie - 1)));
        // Example: with an inner width of 900, the gap total is 900 * 10 / 304 ≈ 29.6, so blank_w
        // = 29.6 / 5 → 5 and grid_w = (900 - 25) / 6 → 145.
        int blank_w = (int) (blank_w_tem / (viewgrid_count_byonelie - 1));
        int grid_w = (fl_bottom_grid_Width - blank_w * (viewgrid_count_byonelie - 1)) / viewgrid_count_byonelie;

        LinearLayout.LayoutParams flp = (LayoutParams) fl_bottom_grid_container.getLayoutParams();
        // Splits the pixels lost to integer rounding evenly between both sides and adds the outer
        // spacing; with the numbers above, (900 - 895) / 2 = 2.
        flp.leftMargin = flp.rightMargin = (fl_bottom_grid_Width - (viewgrid_count_byonelie * grid_w + (viewgrid_count_byonelie - 1) * blank_w)) / 2 + getSize(30f);
        fl_bottom_grid_container.setLayoutParams(flp);

        // Step between tile origins: one tile plus one gap across, and one tile plus 4 px down.
        int marginleft = blank_w + grid_w;
        int margintop = grid_w + 4;
        for (int i = 0; i < data_daan.size(); i++) {
            View grid;
            if (mListAllRecyclerBottomGrids.size() > i) {
                grid = mListAllRecyclerBottomGrids.get(i);
            } else {
                grid = View.inflate(getContext(), R.layout.view_tkt_anser_grid, null);
                mListAllRecyclerBottomGrids.add(grid);
            }
            fl_bottom_grid_container.addView(grid);

            int left,top;
            // Column is i mod 6 and row is i / 6; for example, i = 7 gives left = 1 * 150 and top
            // = 1 * 149 with the numbers above. The special cases at i = 0, i = 6 and the first
            // row give the same 0 the formula would.
            if (i != 0 && i != viewgrid_count_byonelie) {
                left = (i - (i / viewgrid_count_byonelie) * viewgrid_count_byonelie) * marginleft;
            }else{
                left = 0;
            }
            if (i <= viewgrid_count_byonelie - 1) {
                top = 0;
            }else{
                top = (i / viewgrid_count_byonelie) * margintop;
            }
            // The container supplies FrameLayout params at addView, so the cast holds, and each
            // tile is placed by its margins alone.
            FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) grid.getLayoutParams();
            flp1.width  = grid_w;
            flp1.height = grid_w;
            flp1.leftMargin = left;
            flp1.topMargin = top;
            grid.setLayoutParams(flp1);

            TextView tv_grid = grid.findViewById(R.id.tv_grid);
            tv_grid.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 24));
            tv_grid.setBackgroundResource(R.mipmap.play_tkbg_answer);
            tv_grid.setText(data_daan.get(i));

            //设置状态
            AnswerGrids answerGrids = new AnswerGrids();
            // Every tile starts unused and unlinked; a question cell holds the link once the
            // tile's letter moves into it.
            answerGrids.setStatus(grid_answer_status_unused);
            answerGrids.setViewGrid(grid);
            mListCurrentLevelBottomGrids.add(answerGrids);
        }
        //默认选中第一个未填充的 格子
        for (QuestionGrid questionGrid : mListCurrentLevelTopGrids) {
            if(questionGrid == null){
                continue;
            }
            int status = questionGrid.getStatus();
            View view = questionGrid.getView();
            // Selects the first empty cell from left to right, so play starts at the leftmost cell
            // that is not prefilled.
            if(status == grid_queation_status_null){
                mTopGridSelected = questionGrid;
                TextView tv_grid = view.findViewById(R.id.tv_grid);
                tv_grid.setBackgroundResource(R.mipmap.play_tkbg_inputing);
                mTopGridSelected.setStatus(grid_queation_status_selected);
                break;
            }
        }

        //遍历所有可点击的格子 的点击事件
        for (QuestionGrid questionGrid : mListCurrentLevelTopGrids) {
            if(questionGrid == null){
                continue;
            }
            View view = questionGrid.getView();
            LinearLayout ll_grid_container = view.findViewById(R.id.ll_grid_container);
            TextView tv_grid = view.findViewById(R.id.tv_grid);
            // A cell tap makes that cell the input target and sends any letter it held back to its
            // tile.
            ll_grid_container.setOnClickListener(new CustClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Ignores taps while another tap, the result check or the pending reset holds
                    // the lock.
                    if(!mBooleanCanClick) {
                        return;
                    }
                    mBooleanCanClick = false;
                    // 已选中或预填的格子不处理
                    int q_grid_status = questionGrid.getStatus();
                    // Tapping the current target or a prefilled cell changes nothing, so the lock
                    // is released again before returning.
                    if(q_grid_status == grid_queation_status_selected || q_grid_status == grid_queation_status_def){
                        mBooleanCanClick = true;
                        return;
                    }

                    //播放点击音效
                    SoundPoolUtil.getInstance().playSelGrid(getContext());

                    //取消之前选中格子的选中状态
                    if (mTopGridSelected != null) {
                        // The earlier target goes back to empty even if it held nothing, because
                        // only the tapped cell may be selected.
                        View selview = mTopGridSelected.getView();
                        TextView ttv_grid = selview.findViewById(R.id.tv_grid);
                        ttv_grid.setBackgroundResource(R.mipmap.play_tkbg_answer);
                        mTopGridSelected.setStatus(grid_queation_status_null);
                        mTopGridSelected = null;
                    }
                    //还原底部选项状态
                    AnswerGrids answerGrids = questionGrid.getAnswerGrids();
                    // A cell that got its letter from a tile gives it back, so that tile can be
                    // chosen again.
                    if(answerGrids != null){
                        View bottom_view = answerGrids.getViewGrid();
                        TextView bottom_grid = bottom_view.findViewById(R.id.tv_grid);
                        // The letter is copied from this cell before the cell is cleared below,
                        // because the tile's own text was emptied when it was used.
                        bottom_grid.setText(tv_grid.getText().toString());
                        bottom_grid.setBackgroundResource(R.mipmap.play_tkbg_answer);
                        answerGrids.setStatus(grid_answer_status_unused);
                        questionGrid.setAnswerGrids(null);
                    }
                    //清空文字 将被点击的问题格子  底层转化为输入状态
                    tv_grid.setText("");
                    tv_grid.setBackgroundResource(R.mipmap.play_tkbg_inputing);
                    questionGrid.setStatus(grid_queation_status_selected);
                    mTopGridSelected = questionGrid;

                    mBooleanCanClick = true;
                }
            });

        }
        //遍历所有可点击的答案格子 的点击事件
        for (final AnswerGrids answerGrids : mListCurrentLevelBottomGrids) {
            if(answerGrids == null){
                continue;
            }
            View view = answerGrids.getViewGrid();
            LinearLayout ll_grid_container = view.findViewById(R.id.ll_grid_container);
            TextView tv_grid = view.findViewById(R.id.tv_grid);
            // A tile tap writes its letter into the selected cell and then checks whether the
            // answer is complete.
            ll_grid_container.setOnClickListener(new CustClickListener() {
                @Override
                public void onViewClick(View v) {
                    // A tile already in use is ignored until a cell tap or a reset returns it.
                    if(answerGrids.getStatus() == grid_answer_status_used){
                        return;
                    }
                    // Without a target cell there is nowhere to write, so the tap does nothing.
                    if(mTopGridSelected == null || !mBooleanCanClick){
                        return;
                    }
                    mBooleanCanClick = false;
                    //执行一次赋值
                    View top_view = mTopGridSelected.getView();
                    TextView top_grid = top_view.findViewById(R.id.tv_grid);
                    top_grid.setText(tv_grid.getText().toString());
                    top_grid.setBackgroundResource(R.mipmap.play_tkbg_inputted);
                    mTopGridSelected.setStatus(grid_queation_status_filled);

                    //底部格子标记为已使用
                    tv_grid.setText("");
                    // The tile is shown empty with the used background, and its letter now lives
                    // only in the question cell.
                    tv_grid.setBackgroundResource(R.mipmap.play_tkbg_answered);
                    answerGrids.setStatus(grid_answer_status_used);
                    // The link lets a later cell tap or reset find this tile to return the letter.
                    mTopGridSelected.setAnswerGrids(answerGrids);


                    // Scan from the left: the first empty cell with status null becomes the new
                    // target and the check stops. Example: answer "ABC", fills [1], "A" just
                    // placed in cell 0, so cell 2 is empty and selected. After "C" is placed, all
                    // three cells match and the answer counts as correct.
                    boolean isRight = true;
                    boolean isFilleAll = true;
                    //检查所有单词是否 填充完毕 并且 检查是否正确
                    for (QuestionGrid j : mListCurrentLevelTopGrids) {
                        TextView tv_grid = j.getView().findViewById(R.id.tv_grid);
                        String s = tv_grid.getText().toString();
                        String trueAnswerString = j.getTrueAnswerString();

                        int q_grid_status = j.getStatus();

                        // An empty cell in any other state only marks the answer as incomplete.
                        if(TextUtils.isEmpty(s)){
                            if(q_grid_status == grid_queation_status_null){
                                //音效：请填空
                                SoundPoolUtil.getInstance().playFillChar(getContext());
                                tv_grid.setBackgroundResource(R.mipmap.play_tkbg_inputing);
                                j.setStatus(grid_queation_status_selected);
                                mTopGridSelected = j;
                                mBooleanCanClick = true;
                                return;
                            }else{
                                isFilleAll = false;
                            }
                        }else{
                            // Any letter that differs from its answer character makes the whole
                            // answer wrong.
                            if(!trueAnswerString.equals(s)){
                                isRight = false;
                            }
                            // Filled editable cells get the filled background again; prefilled
                            // cells keep theirs.
                            if(q_grid_status != grid_queation_status_def){
                                tv_grid.setBackgroundResource(R.mipmap.play_tkbg_inputted);
                                j.setStatus(grid_queation_status_filled);
                            }
                        }
                    }
                    //填充全部 并且答案正确
                    if(isRight && isFilleAll){
                        //播放格子输入正确音效
                        SoundPoolUtil.getInstance().playFillOk(getContext());
                        // Shows the correct-answer icon and hides the wrong one.
                        iv_anser_ok.setVisibility(View.VISIBLE);
                        iv_anser_wrong.setVisibility(View.INVISIBLE);
                        //从左到右依次显示正确背景
                        for (int j = 0; j < mListCurrentLevelTopGrids.size(); j++) {
                            final QuestionGrid tt = mListCurrentLevelTopGrids.get(j);
                            if(tt == null){
                                continue;
                            }
                            // Each cell turns to the correct background j * 100 ms after the tap,
                            // for example 0, 100 and 200 ms for three cells, so they light up left
                            // to right.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(tt != null){
                                        TextView tv_grid = tt.getView().findViewById(R.id.tv_grid);
                                        tv_grid.setBackgroundResource(R.mipmap.play_tkbg_right);
                                        YoYo.with(Techniques.ZoomIn)
                                                .duration(100)
                                                .playOn(tv_grid);
                                    }
                                }
                            },j * 100);
                        }
                        // Success is reported right away, without waiting for the animations;
                        // mBooleanCanClick stays false until the next setDaAnList.
                        if(gotoNextTimu != null){
                            gotoNextTimu.Success();
                        }
                        return;
                    }
                    //答错：所有格子显示错误背景并抖动
                    for (QuestionGrid j : mListCurrentLevelTopGrids) {
                        // Every cell, prefilled ones included, takes the wrong-answer background
                        // and shakes.
                        TextView tv_grid = j.getView().findViewById(R.id.tv_grid);
                        tv_grid.setBackgroundResource(R.mipmap.play_tkbg_wrong);
                        YoYo.with(Techniques.Shake)
                                .duration(100)
                                .playOn(tv_grid);
                    }
                    //播放答错音效
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    iv_anser_ok.setVisibility(View.INVISIBLE);
                    iv_anser_wrong.setVisibility(View.VISIBLE);
                    //延时重置本关，否则通知失败
                    if (resumeLevelWhenWrong) {
                        // After 2000 ms every editable cell is emptied and its tile returned, and
                        // the leftmost editable cell becomes the new target.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared so the loop below can pick the first editable cell as
                                // the new target.
                                mTopGridSelected = null;
                                //清空已填格子，并重新选中第一个可填格子
                                for (int j = 0; j < mListCurrentLevelTopGrids.size(); j++) {
                                    QuestionGrid tt = mListCurrentLevelTopGrids.get(j);
                                    if(tt == null){
                                        continue;
                                    }
                                    TextView tv_grid = tt.getView().findViewById(R.id.tv_grid);
                                    tv_grid.setBackgroundResource(R.mipmap.play_tkbg_answer);
                                    // Prefilled cells only get their normal background back; their
                                    // letter and status stay.
                                    if(tt.getStatus() != grid_queation_status_def){
                                        if(mTopGridSelected == null){
                                            tv_grid.setBackgroundResource(R.mipmap.play_tkbg_inputing);
                                            mTopGridSelected = tt;
                                            mTopGridSelected.setStatus(grid_queation_status_selected);
                                        }

                                        AnswerGrids usedAnswerGrids = tt.getAnswerGrids();
                                        if(usedAnswerGrids != null){
                                            View bottom_view = usedAnswerGrids.getViewGrid();
                                            TextView bottom_grid = bottom_view.findViewById(R.id.tv_grid);
                                            // The tile takes back the letter while the cell still
                                            // shows it, just before the cell text is cleared.
                                            bottom_grid.setText(tv_grid.getText().toString());
                                            bottom_grid.setBackgroundResource(R.mipmap.play_tkbg_answer);
                                            usedAnswerGrids.setStatus(grid_answer_status_unused);
                                            tt.setAnswerGrids(null);
                                        }
                                        tv_grid.setText("");
                                        // Only the newly chosen target stays selected; every other
                                        // editable cell goes back to empty.
                                        tt.setStatus(tt == mTopGridSelected ? grid_queation_status_selected : grid_queation_status_null);
                                    }
                                }
                                iv_anser_ok.setVisibility(View.INVISIBLE);
                                iv_anser_wrong.setVisibility(View.INVISIBLE);

                                // Clicks unlock only here, so taps during the 2000 ms delay are
                                // ignored.
                                mBooleanCanClick = true;
                            }
                        },2000);
                    }else{
                        // Without a reset, Failed is reported and mBooleanCanClick stays false
                        // until the next level.
                        if(gotoNextTimu != null){
                            gotoNextTimu.Failed();
                        }
                    }
                }
            });

        }
        // Both locks open only after both grids and all handlers exist, so no tap runs against a
        // half-built level.
        mBooleanAnserBtnCanClick = true;
        mBooleanCanClick = true;
        checkTsAdIcon();
    }

    /**
     * Hides the answer panel and both result icons, and detaches all cell views from their
     * containers, but keeps the mListAll lists so the views can be reused.
     */
    private void clearLevel(){
        fl_answer_btn_content.setVisibility(View.VISIBLE);
        fl_show_answer_content.setVisibility(View.GONE);

        // Clearing these drops the previous level's wrappers and the cell-to-tile links they hold.
        mListCurrentLevelBottomGrids.clear();
        mListCurrentLevelTopGrids.clear();
        fl_bottom_grid_container.removeAllViews();
        ll_question_container.removeAllViews();

        mBooleanCanClick = false;
        // A new list rather than clear(), so the tile letters start again from zero.
        data_daan = new ArrayList<>();

        iv_anser_ok.setVisibility(View.INVISIBLE);
        iv_anser_wrong.setVisibility(View.INVISIBLE);
    }

    private String scene;
    /**
     * The scene key is passed unchanged to every TiLiUtil call; until this runs, those calls
     * receive null.
     */
    public void setTsScene(String scene) {
        this.scene = scene;
    }

    private boolean mBooleanAnserBtnCanClick;
    /**
     * With the ad icon hidden, a point is spent and the answer shows at once; with it visible, a
     * rewarded ad must finish first.
     */
    protected void anserBtnClick() {
        if(!mBooleanAnserBtnCanClick){
            return;
        }
        // Locked until the next level; only a failed ad unlocks it, so a second tap neither spends
        // another point nor starts another ad.
        mBooleanAnserBtnCanClick = false;
        if(mImageShowAnswerAdIcon == null){
            return;
        }
        // checkTsAdIcon shows the icon only when TiLiUtil reports no point left, so its visibility
        // picks the path.
        int visibility = mImageShowAnswerAdIcon.getVisibility();
        if(visibility != View.VISIBLE){
            // Spends one point for this scene, then refreshes the icon so it reflects the new
            // count.
            TiLiUtil.cutTili(getContext(),scene);

            checkTsAdIcon();
            fl_answer_btn_content.setVisibility(View.GONE);
            fl_show_answer_content.setVisibility(View.VISIBLE);
            mBooleanAnserBtnCanClick = false;
        }else{
            // The cast requires this view's context to be an Activity; any other context throws
            // ClassCastException.
            AdPlayUtil.getInstance(getContext()).playJlAd((Activity)getContext(), new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playSuccess(AdSuccessBean adSuccessBean) {
                    // A finished ad clears the scene's points and then spends one, before showing
                    // the answer the same way as the point path.
                    TiLiUtil.clearTili(getContext(),scene);
                    TiLiUtil.cutTili(getContext(),scene);

                    checkTsAdIcon();
                    fl_answer_btn_content.setVisibility(View.GONE);
                    fl_show_answer_content.setVisibility(View.VISIBLE);
                    mBooleanAnserBtnCanClick = false;
                    if(adSuccessBean != null) {
                        // Reports the ad under the "ts" action with the type, code id and click
                        // count from the success bean, only when a bean was passed.
                        GameActionUpLoadUtil.submitAdAction(getContext(),"ts",adSuccessBean.getType(),adSuccessBean.getCodeid(),adSuccessBean.getClickCnt());
                    }
                }

                @Override
                public void playFailed(AdErrorBean adErrorBean) {
                    mBooleanAnserBtnCanClick = true;
                    // The button is unlocked for a retry, and a toast appears unless the error
                    // code is ERROR_CODE_NOT_FINISH or no error bean was given.
                    if(adErrorBean!= null && adErrorBean.getErrorCode() != AdPlayUtil.ERROR_CODE_NOT_FINISH){
                        ToastUtils.showShortToast("广告加载失败");
                    }
                }

                @Override
                public void playShow(AdShowBean adShowBean) {

                }
            });
        }
    }

    /**
     * Shows the ad icon when TiLiUtil reports no point for the scene and hides it otherwise,
     * keeping its layout space; anserBtnClick reads this visibility to pick its path.
     */
    public void checkTsAdIcon() {
        if(!mBooleanIsShowAnSerBtn){
            return;
        }
        if(mImageShowAnswerAdIcon == null){
            return;
        }
        if(!TiLiUtil.hasTili(getContext(),scene)){
            mImageShowAnswerAdIcon.setVisibility(View.VISIBLE);
        }else{
            mImageShowAnswerAdIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts a design size through ScreenUtils.getFitScreenSizeDp2Px, used for the grid's side
     * spacing.
     */
    private int getSize(float size){
        return ScreenUtils.getFitScreenSizeDp2Px(getContext(),size);
    }

    /**
     * Wraps one tile view with its used or unused status; a QuestionGrid links to it while holding
     * its letter.
     */
    public class AnswerGrids {
        private View viewGrid;
        private int status;

        public View getViewGrid() {
            return viewGrid;
        }

        public void setViewGrid(View viewGrid) {
            this.viewGrid = viewGrid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Wraps one question cell with its correct character, its state, and the tile its current
     * letter came from.
     */
    public class QuestionGrid {
        /**
         * Set when a tile fills this cell and cleared when the letter goes back, so it is null for
         * empty and prefilled cells.
         */
        private AnswerGrids answerGrids;
        private View view;
        private String trueAnswerString;
        //0默认   1填空    2选择状态   -1 无法改动
        private int status;

        public AnswerGrids getAnswerGrids() {
            return answerGrids;
        }

        public void setAnswerGrids(AnswerGrids answerGrids) {
            this.answerGrids = answerGrids;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public String getTrueAnswerString() {
            return trueAnswerString;
        }

        public void setTrueAnswerString(String trueAnswerString) {
            this.trueAnswerString = trueAnswerString;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
