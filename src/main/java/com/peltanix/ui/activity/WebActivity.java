/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by pageType, which
 * getParams reads from the "FLAG" extra. pageType sets both the title text and the page address,
 * and the device language picks a Chinese or English version of the page. A progress dialog is
 * shown whenever a page starts loading. It is hidden when the page finishes or when an SSL error
 * cancels the load.
 */
package com.peltanix.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peltanix.ui.view.CamProgressDialog;

import io.zendavel.joylite.R;

import java.util.Locale;

/**
 * 隐私政策/用户协议页面
 */
public class WebActivity extends BaseActivity {

    //页面类型0:隐私政策,1:用户协议
    private int pageType = 0;

    private WebView webView;

    private CamProgressDialog progressDialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        // The title depends on pageType, so it matches the FLAG extra only if getParams has
        // already run.
        title.setText(getString(pageType == 1 ?
                R.string.camera_setting_user_agreement_title : R.string.camera_setting_privacy_policy_title));
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // FLAG is cast to Integer; 1 selects the user agreement and every other value selects the
        // privacy policy.
        pageType = (Integer) bundle.get("FLAG");
    }

    @Override
    public void initAction() {
        progressDialog =  CamProgressDialog.createProgressDialog(this , 0 , getString(R.string.list_refreshingtext) , null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs on every page start, including navigations inside the WebView, so the
                // dialog can appear again after it was hidden.
                progressDialog.showProgress(10000L, 65570);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The dialog is hidden here directly, and handler.cancel() stops the load instead
                // of continuing past the certificate error.
                dismissProgressDialog();
                handler.cancel();
            }
        });
        WebSettings settings = webView.getSettings();
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // Single-column layout, combined with overview mode and the wide viewport, fits the page
        // to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 大视图模式
        settings.setUseWideViewPort(true);
        // 缩放操作 support zoom
        settings.setBuiltInZoomControls(true);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // Only the language code chooses the variant: "zh" loads the Chinese document and any
        // other language loads the English one.
        if (pageType == 1) {
            String urlUser = "zh".equals(language) ? "https://docs.vendor.example:30011/apis/v1/doc/Brand/UserManual/v2/zh/index.html":
                    "https://docs.vendor.example:30011/apis/v1/doc/Brand/UserManual/v2/en/index.html";
            webView.loadUrl(urlUser);
        }else {
            String urlLicense = "zh".equals(language) ? "https://docs.vendor.example:30011/apis/v1/doc/AppHome/en/privacy_cn.htm" :
                    "https://docs.vendor.example:30011/apis/v1/doc/AppHome/en/privacy.htm";
            webView.loadUrl(urlLicense);
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.img_title_back:
                finish();
                break;
        }
    }

    private void dismissProgressDialog(){
        // CamProgressDialog is held here as a ProgressDialog, which provides isShowing;
        // hideProgress is called only while the dialog is visible.
        ProgressDialog dialog = progressDialog;
        if(null != dialog && dialog.isShowing()){
            progressDialog.hideProgress();
        }
    }
}
