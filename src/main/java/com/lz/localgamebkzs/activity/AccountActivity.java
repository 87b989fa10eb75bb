/*
 * Sends one form POST to load the profile when the page opens and another, on tap, to delete the
 * account. Both go to the same endpoint and differ only by the "action" field. The profile
 * response is parsed into UserInfoBean, and its head URL and nickname are decoded before display.
 * The delete flow uses a boolean flag so that only one delete request is in flight at a time, and
 * it clears the flag on every outcome.
 */
package com.lz.localgamebkzs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.bean.UserInfoBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.utils.GlideUtils.GlideUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.JsonUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.localgamebkzs.utils.UnicodeUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 个人资料: 头像, 昵称, 注销账号. 注销成功后 setResult(RESULT_OK) 并关闭, 由 IndexActivity 清除本地登录状态
 */
public class AccountActivity extends BaseActivity {

    /**
     * Both getUserInfo and the delete request post here; the server tells them apart by the
     * "action" parameter.
     */
    private static final String URL_USER_INFO = "https://app.example//webservice/account/UserInfo.ashx";

    private ImageView iv_user_head;
    private TextView tv_nickname;

    /**
     * 注销请求进行中, 防止重复提交
     */
    private boolean mBooleanIsZhuxiao;

    /**
     * Dispatches by view id. Repeated taps on the delete button are stopped by mBooleanIsZhuxiao,
     * not by AntiShake.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_zhuxiao) {
                zhuxiao();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_nickname = findViewById(R.id.tv_nickname);
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        findViewById(R.id.tv_zhuxiao).setOnClickListener(mClickListener);
        getUserData();
    }

    /**
     * Asks for the profile and, on status 0, fills the avatar and nickname views. Fields that are
     * empty keep whatever the layout shows.
     */
    private void getUserData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        HttpUtil.getInstance().postFormRequest(this, URL_USER_INFO, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Skips the update when the body is empty or the page is closing, so nothing is
                // written to views of a finished activity.
                if (TextUtils.isEmpty(result) || isFinishing()) {
                    return;
                }
                UserInfoBean userInfoBean = mGson.fromJson(result, UserInfoBean.class);
                // Only status 0 updates the views; any other status is passed to
                // RequestFailStausUtil together with the raw body.
                if (userInfoBean.getStatus() == 0) {
                    String headurl = userInfoBean.getHeadurl();
                    if (!TextUtils.isEmpty(headurl)) {
                        // The head URL arrives URL-encoded and is decoded before GlideUtil loads
                        // it as a round image.
                        GlideUtil.loadCircleBitmap(AccountActivity.this, iv_user_head, URLDecoder.decode(headurl));
                    }
                    String nickname = userInfoBean.getNickname();
                    if (!TextUtils.isEmpty(nickname)) {
                        // Decoding runs in two steps: URL decoding first, then UnicodeUtil turns
                        // the escape sequences in the result into characters.
                        tv_nickname.setText(UnicodeUtil.unicodeToString(URLDecoder.decode(nickname)));
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(AccountActivity.this, result);
                }
            }

            // Network failures are ignored here, so the views keep their layout defaults.
            @Override
            public void requestFailure(Request request, IOException e) {
            }
        });
    }

    /**
     * 注销账号
     */
    private void zhuxiao() {
        // Returns while a delete request is pending, so a double tap sends only one request.
        if (mBooleanIsZhuxiao) {
            return;
        }
        // Set before the request starts, so any tap that arrives before the reply returns at the
        // guard above.
        mBooleanIsZhuxiao = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "zhuxiao");
        HttpUtil.getInstance().postFormRequest(this, URL_USER_INFO, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Cleared first on success so that a non-zero status still allows the user to
                // retry.
                mBooleanIsZhuxiao = false;
                // An empty body, or a body without "status", becomes -1, which goes to the error
                // branch.
                int status = TextUtils.isEmpty(result) ? -1 : JsonUtil.getIntInJson(new JSONObject(result), "status", -1);
                if (status == 0) {
                    ToastUtils.showShortToast(AccountActivity.this, "账号已注销");
                    // The result must be set before finish() so that the calling activity receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Non-zero statuses go to RequestFailStausUtil with the extra true argument,
                    // and the page stays open.
                    RequestFailStausUtil.handlerRequestErrorStatus(AccountActivity.this, result, true);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Also cleared on network failure, so the button works again after the toast.
                mBooleanIsZhuxiao = false;
                ToastUtils.showShortToast("请检查当前网络!");
            }
        });
    }
}
