/*
 * Opens the address passed under EXTRA_URL in a WebView with JavaScript and DOM storage enabled.
 * Links stay inside the same view. The back key first walks back through the page history, and the
 * header shows page titles that do not look like addresses.
 */
package com.lz.localgamebkzs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.utils.StatusBarUtil.StatusBarUtils;

/**
 * 网页页面：显示 intent 里 "url" 的网页（用户协议、隐私政策等本地页面，或服务器页面）。
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra key that callers fill with the address. If it is missing or empty, nothing is
     * loaded.
     */
    public static final String EXTRA_URL = "url";

    private WebView mWebView;
    private TextView mTextTitle;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(android.R.color.white));
        StatusBarUtils.setStatusBarFontColor(this, true);

        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        mTextTitle = findViewById(R.id.tv_title);
        mWebView = findViewById(R.id.webview);

        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage (localStorage) are both on, for pages that rely on them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Wide viewport together with overview mode scales pages to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 链接在本页面内打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 页面自己的标题；没有标题时 WebView 会给出地址，不显示地址
                if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.startsWith("file:")) {
                    mTextTitle.setText(title);
                }
            }
        });

        // With no address, the WebView stays blank and the title keeps its layout text.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    private void onPageViewClick(View v) {
        // A click that mAntiShake.check flags as repeated is dropped before the id is examined.
        if (mAntiShake.check(v)) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 网页内有上一页时先返回上一页
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
