/*
 * Holds three fragments in a ViewPager and keeps the bottom menu in sync whether the page changes
 * by a tap (selectPage) or by a swipe (onPageSelected). Fragments reach shared pieces through its
 * accessors: the float overlay, the callback slots and the app config strings. versionCheck
 * fetches the config once per instance and may show an update dialog. onActivityResult sends a
 * successful recharge to the pending runnable and a deleted account to the attached FragmentMine.
 */
package com.lz.localgamebkzs.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.fragment.FragmentIndex;
import com.lz.localgamebkzs.fragment.FragmentMine;
import com.lz.localgamebkzs.fragment.FragmentTz;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IOnPaySuccess;
import com.lz.localgamebkzs.interfac.IOnWxLoginOrBind;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.JsonUtil;
import com.lz.localgamebkzs.utils.StatusBarUtil.StatusBarUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * 首页：三个页面（首页、挑战、我的）放在 ViewPager 里，底部菜单切换；
 * 全屏浮层 fl_float 盖在最上面，供各种弹窗使用。
 */
public class IndexActivity extends BaseActivity {

    /**
     * These values are ViewPager positions and also indexes into mTextMenus, so their order must
     * match the order of mListFragments.
     */
    public static final int MENU_INDEX = 0;
    public static final int MENU_TZ = 1;
    public static final int MENU_MINE = 2;

    /**
     * 账号页面（AccountActivity，注销账号）的请求码
     */
    public static final int REQUEST_CODE_ACCOUNT = 0;

    /**
     * Endpoint for the getAppConfig request sent by versionCheck.
     */
    private static final String URL_APP_CONFIG = "https://app.example//miniapp/com/appconfig.ashx";

    /**
     * Parsed once when the class loads. updateMenu applies the first color to the selected menu
     * and the second to all others.
     */
    private static final int COLOR_MENU_SELECT = Color.parseColor("#4A7BF7");
    private static final int COLOR_MENU_NORMAL = Color.parseColor("#999999");

    private ViewPager mViewPager;
    private FrameLayout mFrameFloat;
    private TextView[] mTextMenus;
    /**
     * Filled in initView in MENU_ order and read by the pager adapter.
     */
    private final List<Fragment> mListFragments = new ArrayList<>();
    /**
     * Written both by selectPage and by the swipe listener, so getCurrentMenu follows either path.
     */
    private int mIntCurrentMenu = MENU_INDEX;

    /**
     * 买完VIP之后要做的事（只执行一次）
     */
    private Runnable mRunnableAfterBuyVip;
    /**
     * Callback slot that this activity only stores; other code sets and reads it through the
     * accessors below.
     */
    private IOnPaySuccess iOnPaySuccess;
    private IOnWxLoginOrBind iOnWxLoginOrBind;

    /**
     * 应用配置（getAppConfig）：是否显示支付二次确认、分享信息
     */
    private String mStringShow_pay_confirm;
    /**
     * Null until versionCheck gets status 0, and "" if that response has no "shareinfo" key. The
     * same holds for mStringShow_pay_confirm.
     */
    private String mStringShareInfo;
    /**
     * 本次运行是否还可以请求应用配置（只请求一次）
     */
    private boolean mBooleanCanVercheck = true;
    /**
     * Kept so an older dialog can be replaced and so that onDestroy can dismiss it.
     */
    private AlertDialog mVersionDialog;

    /**
     * Menu taps are not filtered by AntiShake; they all go to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_bg));
        StatusBarUtils.setStatusBarFontColor(this, true);
        initView();
    }

    private void initView() {
        // Overlay on top of the pages; onBackPressed hides and empties it.
        mFrameFloat = findViewById(R.id.fl_float);

        TextView menuIndex = findViewById(R.id.tv_menu_index);
        TextView menuTz = findViewById(R.id.tv_menu_tz);
        TextView menuMine = findViewById(R.id.tv_menu_mine);
        // The array order matches MENU_INDEX, MENU_TZ and MENU_MINE, so updateMenu can compare
        // each index with the menu value.
        mTextMenus = new TextView[]{menuIndex, menuTz, menuMine};
        for (TextView menu : mTextMenus) {
            menu.setOnClickListener(mClickListener);
        }

        // Cleared first so that running initView again would not add a second set of fragments.
        mListFragments.clear();
        mListFragments.add(new FragmentIndex());
        mListFragments.add(new FragmentTz());
        mListFragments.add(new FragmentMine());

        mViewPager = findViewById(R.id.vp_index);
        // 三个页面都保留，切换时不重建
        mViewPager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment with
        // that position's tag. After recreation it reuses restored fragments instead, which is why
        // findFragmentMine searches the manager.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mListFragments.get(position);
            }

            @Override
            public int getCount() {
                return mListFragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 左右滑动切换时同步底部菜单
                mIntCurrentMenu = position;
                updateMenu(position);
            }
        });
        // Highlights the first menu at start, because no page-selected event fires for the initial
        // item.
        updateMenu(MENU_INDEX);
    }

    /**
     * Maps each menu view id to its page; any other id is ignored.
     */
    private void onPageViewClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_menu_index) {
            selectPage(MENU_INDEX);
        } else if (id == R.id.tv_menu_tz) {
            selectPage(MENU_TZ);
        } else if (id == R.id.tv_menu_mine) {
            selectPage(MENU_MINE);
        }
    }

    /**
     * 切换到某个页面
     *
     * @param menu MENU_INDEX / MENU_TZ / MENU_MINE
     */
    public void selectPage(int menu) {
        // Rejects values outside 0..2 and calls made before initView. For example, selectPage(3)
        // changes nothing.
        if (menu < MENU_INDEX || menu > MENU_MINE || mViewPager == null) {
            return;
        }
        mIntCurrentMenu = menu;
        // Passing false switches without the scroll animation. If the page actually changes,
        // onPageSelected also fires and repeats the same menu update.
        mViewPager.setCurrentItem(menu, false);
        updateMenu(menu);
    }

    /**
     * 当前页面
     */
    public int getCurrentMenu() {
        return mIntCurrentMenu;
    }

    private void updateMenu(int menu) {
        // Exactly one menu is highlighted when menu is between 0 and 2; for any other value, all
        // three look unselected.
        for (int i = 0; i < mTextMenus.length; i++) {
            boolean selected = i == menu;
            mTextMenus[i].setTextColor(selected ? COLOR_MENU_SELECT : COLOR_MENU_NORMAL);
            mTextMenus[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // Also sets each view's selected state, so state-based resources in the layout can
            // react.
            mTextMenus[i].setSelected(selected);
        }
    }

    /**
     * Callers add their views to this container and show it. Back press hides it and removes them.
     */
    public FrameLayout getmFrameFloat() {
        return mFrameFloat;
    }

    /**
     * Replaces any runnable still waiting. onActivityResult runs the stored runnable at most once.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    public IOnPaySuccess getiOnPaySuccess() {
        return iOnPaySuccess;
    }

    public void setiOnPaySuccess(IOnPaySuccess iOnPaySuccess) {
        this.iOnPaySuccess = iOnPaySuccess;
    }

    public IOnWxLoginOrBind getiOnWxLoginOrBind() {
        return iOnWxLoginOrBind;
    }

    public void setiOnWxLoginOrBind(IOnWxLoginOrBind iOnWxLoginOrBind) {
        this.iOnWxLoginOrBind = iOnWxLoginOrBind;
    }

    public String getmStringShow_pay_confirm() {
        return mStringShow_pay_confirm;
    }

    public String getmStringShareInfo() {
        return mStringShareInfo;
    }

    /**
     * Turns false as soon as versionCheck starts, whatever the outcome of the request.
     */
    public boolean isCanVercheck() {
        return mBooleanCanVercheck;
    }

    /**
     * 请求应用配置（每次运行只请求一次）：保存支付二次确认开关与分享信息，
     * 服务器的版本号比本应用高时提示更新信息。
     */
    public void versionCheck() {
        // The flag is an instance field, so a recreated IndexActivity can request the config
        // again.
        if (!mBooleanCanVercheck) {
            return;
        }
        // Cleared before the request, so a failed or empty response is not retried during this
        // instance's life.
        mBooleanCanVercheck = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getAppConfig");
        HttpUtil.getInstance().postFormRequest(this, URL_APP_CONFIG, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                // Any status other than 0 leaves both config fields unchanged, which is null if no
                // earlier call succeeded.
                if (status != 0) {
                    return;
                }
                mStringShow_pay_confirm = JsonUtil.getStringInJson(jsonObject, "show_pay_confirm", "");
                mStringShareInfo = JsonUtil.getStringInJson(jsonObject, "shareinfo", "");

                // A missing versioncode reads as 0 and never exceeds the installed code. For
                // example, server 12 against installed 10 shows the dialog, while 10 against 10
                // does not.
                int versioncode = JsonUtil.getIntInJson(jsonObject, "versioncode", 0);
                if (versioncode > getAppVersionCode()) {
                    String versionmsg = JsonUtil.getStringInJson(jsonObject, "versionmsg", "");
                    showVersionDialog(decode(versionmsg));
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
            }
        });
    }

    /**
     * Returns 0 when the lookup fails, so any positive server version then counts as newer.
     */
    @SuppressWarnings("deprecation")
    private int getAppVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void showVersionDialog(String msg) {
        // Avoids attaching a dialog to a window that is closing.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "发现新版本，请更新到最新版本";
        }
        // Dismisses the old dialog before building the new one, so at most one update dialog is
        // visible.
        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        }
        mVersionDialog = new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage(msg)
                .setPositiveButton("知道了", null)
                .create();
        mVersionDialog.show();
    }

    /**
     * Null or empty input gives "". A decoding error returns the text unchanged, and otherwise
     * standard URL decoding applies, so "a+b" becomes "a b".
     */
    private static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both the recharge request code and RESULT_OK, plus the "paysuccess" extra set
        // to true. Without all three, the pending runnable stays in place.
        if (requestCode == ClickUtil.REQUEST_CODE_CZVIP && resultCode == RESULT_OK) {
            // 充值成功：执行一次等待中的操作
            if (data != null && data.getBooleanExtra("paysuccess", false)) {
                // Read and cleared before running, so the runnable executes once even if it stores
                // a new one.
                Runnable runnable = mRunnableAfterBuyVip;
                mRunnableAfterBuyVip = null;
                if (runnable != null) {
                    runnable.run();
                }
            }
        } else if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_OK) {
            // 账号已注销
            FragmentMine fragmentMine = findFragmentMine();
            if (fragmentMine != null) {
                fragmentMine.zhuxiao();
            }
        }
    }

    /**
     * 取当前挂在页面上的“我的”页面（页面重建后与 mListFragments 里的可能不是同一个）
     */
    private FragmentMine findFragmentMine() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only a fragment that is added and has a view counts. The first match in the
                // manager's list is returned.
                if (fragment instanceof FragmentMine && fragment.isAdded() && fragment.getView() != null) {
                    return (FragmentMine) fragment;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // 有浮层时先关闭浮层
        if (mFrameFloat != null && mFrameFloat.getVisibility() == View.VISIBLE) {
            // Removing the child views as well as hiding the overlay discards that content, so the
            // next use starts from an empty container.
            mFrameFloat.setVisibility(View.GONE);
            mFrameFloat.removeAllViews();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that the dialog's window does not outlive the
        // activity.
        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        }
        mVersionDialog = null;
        super.onDestroy();
    }
}
