/*
 * Collects feedback text and submits it. A TextWatcher keeps a length counter and tints the submit
 * button by whether the trimmed text is empty. The submit tap hides the keyboard, rejects blank
 * input and posts addFeedback with the URL-encoded text, and a status 0 reply closes the screen.
 * finish is overridden, so any close through finish also hides the keyboard.
 */
package com.lz.localgamebkzs.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.JsonUtil;
import com.lz.localgamebkzs.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamebkzs.utils.ToastUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

public class FanKuiActivity extends BaseActivity {
    /**
     * mTextUpload is the submit button; mTextLength shows the character count.
     */
    private TextView mTextUpload, mTextLength;

    private EditText mEditText;
    /**
     * Fetched lazily on first use, by either the submit tap or finish.
     */
    private InputMethodManager mInputManager;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);

        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_fankui));
        StatusBarUtils.setStatusBarFontColor(this, true);
        initView();
    }

    private void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(mClickListener);

        mTextUpload = findViewById(R.id.tv_upload);
        mTextUpload.setOnClickListener(mClickListener);

        // The button background must be a GradientDrawable in the layout, or this cast throws; it
        // starts with the inactive tint that afterTextChanged also uses for blank text.
        GradientDrawable drawable = (GradientDrawable) mTextUpload.getBackground();
        drawable.setColor(Color.parseColor("#8897AD"));
        mTextUpload.setBackground(drawable);

        mTextLength = findViewById(R.id.tv_text_length);
        mTextLength.setText("0");

        mEditText = findViewById(R.id.et_fankui);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, spaces included, while the tint uses trimmed
                // text: "  a " shows 4 with the active tint, and "   " shows 3 with the inactive
                // tint.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    mTextLength.setText("0");
                } else {
                    mTextLength.setText(text.length() + "");
                }
                String trimmedText = text.trim();
                // The same drawable object is recolored and set back on each change.
                GradientDrawable drawable = (GradientDrawable) mTextUpload.getBackground();
                if (TextUtils.isEmpty(trimmedText)) {
                    drawable.setColor(Color.parseColor("#8897AD"));
                } else {
                    drawable.setColor(Color.parseColor("#234575"));
                }
                mTextUpload.setBackground(drawable);
            }
        });
    }

    private void onPageViewClick(View v) {
        if (mAntiShake.check(v))
            return;
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
            return;
        }
        if (id == R.id.tv_upload) {
            if (mEditText == null)
                return;
            if (mInputManager == null)
                mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard hides before validation, so it is gone whether or not the text is sent.
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            String content = mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShortToast("意见和建议不能为空");
            } else {
                startUploadSugestion(content);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mInputManager == null)
            mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * In-flight guard; both callbacks clear it, so a failed send allows another tap, and the
     * failure itself shows no message.
     */
    private boolean mBooleanIsUpload;

    private void startUploadSugestion(String content) {
        // Repeats the caller's blank check, so a direct call with empty text also just toasts.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast("意见和建议不能为空");
            return;
        }
        if (mBooleanIsUpload)
            return;

        mBooleanIsUpload = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addFeedback");
        // The trimmed text is sent; the one-argument URLEncoder.encode uses the platform default
        // charset.
        params.put("content", URLEncoder.encode(content));

        HttpUtil.getInstance().postFormRequest(this, "https://app.quizhost.example//miniapp/com/feedback.ashx", params, "", new HttpUtil.DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleanIsUpload = false;
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                mBooleanIsUpload = false;
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                // Any non-empty msg is URL-decoded and shown whatever the status, and a missing
                // status reads as -1; only status 0 also closes the screen.
                String msg = JsonUtil.getStringInJson(jsonObject, "msg", "");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(URLDecoder.decode(msg));
                }
                if (status == 0) {
                    finish();
                }
            }
        });
    }


}
