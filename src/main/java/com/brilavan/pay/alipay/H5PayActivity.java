package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class H5PayActivity extends Activity {

    /**
     * Sets the cookie for the URL before the view exists, then builds the whole layout in code.
     * onCreate passes an empty cookie string.
     */
    private WebView createWebView(String url, String cookies) {
        Context context = getApplicationContext();
        if (!TextUtils.isEmpty(url)) {
            // CookieSyncManager.createInstance must run before getInstance, which throws if no
            // instance was created.
            CookieSyncManager.createInstance(context).sync();
            CookieManager.getInstance().setCookie(url, cookies);
            CookieSyncManager.getInstance().sync();
        }

        LinearLayout layout = new LinearLayout(context);
        // The WebView is given weight 1 inside a vertical LinearLayout that fills the window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout, params);

        WebView webView = new WebView(context);
        params.weight = 1;
        webView.setVisibility(View.VISIBLE);
        layout.addView(webView, params);

        // set webview settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size 8 points above the WebView's default.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        webView.setVerticalScrollbarOverlay(true);
        // DOM storage is enabled directly on API 5 and later. If that call throws, reflection is
        // tried instead, and any further failure is ignored, so the page still loads without DOM
        // storage.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                webSettings.setDomStorageEnabled(true);
            }
        } catch (Throwable ignored) {
            try {
                Method method = webSettings.getClass().getMethod(
                        "setDomStorageEnabled", boolean.class);
                if (method != null) {
                    method.invoke(webSettings, true);
                }
            } catch (Throwable ex) {
            }
        }

        // Removes three JavaScript interfaces that some system WebViews register by default, so
        // page scripts cannot call them. A reflection fallback is used as above.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable ignored) {
            try {
                Method method = webView.getClass().getMethod("removeJavascriptInterface",
                        String.class);
                if (method != null) {
                    method.invoke(webView, "searchBoxJavaBridge_");
                    method.invoke(webView, "accessibility");
                    method.invoke(webView, "accessibilityTraversal");
                }
            } catch (Throwable ex) {
            }
        }

        // On KitKat and later, LOAD_NO_CACHE makes every load fetch from the network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.loadUrl(url);
        return webView;
    }

    // 1 = success, 2 = cancel, anything else = failure
    int payResult = 2;
    /**
     * The default cancel text matches the default payResult of 2, so closing before any result
     * link arrives reports a cancel.
     */
    String payReason = "支付取消";
    /**
     * Set once a callback has fired, so repeated finish() calls report nothing further.
     */
    boolean isPayReturn = false;

    /**
     * The activity finishes first and the result is reported afterwards. If mAliPayCallback is
     * null, for example when onCreate bailed out before the lookup, nothing is reported.
     */
    @Override
    public void finish() {
        super.finish();
        synchronized (this) {
            if (!isPayReturn) {
                if (mAliPayCallback != null) {
                    isPayReturn = true;
                    switch (payResult) {
                        case 1:
                            mAliPayCallback.onPaySuccess(payReason);
                            break;
                        case 2:
                            mAliPayCallback.onPayCancel(payReason);
                            break;
                        default:
                            mAliPayCallback.onPayFail(payReason);
                            break;
                    }
                }
            }
        }
    }

    /**
     * With page history, back only navigates after a load error has been seen; otherwise the press
     * is ignored. With no history, back closes the activity and reports the current payResult.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            if (mPayWebViewClient.mIsError) {
                mWebView.goBack();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    PayWebViewClient mPayWebViewClient;

    private class PayWebViewClient extends WebViewClient {
        boolean mIsError = false;
        Activity mActivity = null;
        Handler mHandler = null;

        PayWebViewClient() {
            mActivity = H5PayActivity.this;
            mHandler = new Handler(mActivity.getMainLooper());
        }

        /**
         * Posts the activity's finish to the UI thread, so it works from whichever thread a
         * WebViewClient callback runs on.
         */
        private void finish() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }


        /**
         * Scheduled 3000 ms after each page start, so the dialog closes even if onPageFinished is
         * slow or never arrives.
         */
        private Runnable mDismissDialogRunnable = new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        };

        /**
         * Clearing the field makes showDialog create a fresh dialog next time.
         */
        private void dismissDialog() {
            if(mWaitngDialog != null){
                mWaitngDialog.dismiss();
            }
            mWaitngDialog = null;
        }

        private void showDialog() {
            if (mWaitngDialog == null) {
                mWaitngDialog = new WaitngDialog(mActivity);
            }
            if (!mWaitngDialog.isShowing()) {
                mWaitngDialog.show();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(view, request.getUrl());
        }


        private boolean handleUri(WebView view, Uri uri) {
            String url = uri.toString();
            if(TextUtils.isEmpty(url)){
                return true;
            }
            // A "http" prefix already covers "https" URLs.
            if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            }
            if (url.startsWith("vigame://h5quit")) {
                payResult = 2;
                payReason = "支付退出";
                finish();
            }
            if (url.startsWith("vigame://h5payresult")) {
                if ("T".equals(uri.getQueryParameter("is_success"))) {
                    payResult = 1;
                    payReason = "支付成功";
                } else {
                    payResult = 0;
                    payReason = "支付失败";
                }
                finish();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the dialog when the page is done and cancels the pending three-second
            // fallback.
            dismissDialog();
            mHandler.removeCallbacks(mDismissDialogRunnable);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showDialog();
            mHandler.postDelayed(mDismissDialogRunnable, 3000);
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // mIsError is what allows back navigation in onBackPressed. This overload is only
            // invoked on API 23 and later.
            mIsError = true;
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of any page whose certificate fails validation.
            handler.cancel();
        }
    }

    /**
     * Each early return finishes the activity. Before the callback lookup, nothing is reported.
     * After it, an empty URL is reported as a cancel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = null;
        try {
            bundle = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }

        if (bundle == null) {
            finish();
            return;
        }

        String url = null;
        try {
            url = bundle.getString("url");
            int id = bundle.getInt("paramId");
            mAliPayCallback = H5PayParam.getAliPayCallbackParam(id);
            // The id is removed right after lookup. An activity recreated from the same intent
            // would therefore find no callback and report nothing.
            H5PayParam.removeParam(id);
        } catch (Exception e) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // requestWindowFeature must run before setContentView, which createWebView calls.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = createWebView(url, "");
        mPayWebViewClient = new PayWebViewClient();
        mWebView.setWebViewClient(mPayWebViewClient);
    }

    AliPayCallback mAliPayCallback;

    WebView mWebView;

    @Override
    protected void onDestroy() {
        // The pending runnable and the dialog are cleared before super.onDestroy, so neither
        // touches a destroyed activity.
        if (mPayWebViewClient != null) {
            mPayWebViewClient.mHandler.removeCallbacks(mPayWebViewClient.mDismissDialogRunnable);
            mPayWebViewClient.dismissDialog();
        }
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ignore) {
            }
            mWebView = null;
        }
    }

    WaitngDialog mWaitngDialog = null;
}
