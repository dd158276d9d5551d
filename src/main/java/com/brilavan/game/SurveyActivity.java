/*
 * Loads a survey page from the "url" intent extra in a JavaScript-enabled WebView and detects
 * completion. After each page finishes loading, injected JavaScript checks the text of the
 * survey's result element and passes a boolean to the "java_obj" bridge. The bridge stores that
 * boolean in surveyCompleted and reports it to the SurveyManager singleton. On pause, if
 * completion was never reported as true, false is reported, so the manager's callback can fire
 * more than once per visit. A missing url shows a language-dependent toast and finishes the
 * activity.
 */
package com.brilavan.game;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.integrate.game.manager.R;

public class SurveyActivity extends AppCompatActivity {

    private String tag = "SurveyActivity";
    private String url;
    private WebView webView;
    /**
     * Written by the bridge on a WebView thread and read in onPause. It is reset after setup and
     * only becomes true when the page reports the submitted text.
     */
    private boolean surveyCompleted = false;

    /**
     * Instances are exposed to page scripts under the name "java_obj". Only methods annotated with
     * JavascriptInterface are callable from JavaScript.
     */
    public final class InJavaScriptLocalObj {
        public InJavaScriptLocalObj() {
        }

        @JavascriptInterface
        public void showDescription(String result) {
            LogUtil.i(tag, " 已经完成问卷调查链接： " + url + "   返回值： " + result);
            // The injected script passes a JavaScript boolean, which arrives as the string "true"
            // or "false". Any other text counts as not completed.
            if (result.equals("true")) {
                surveyCompleted = true;
            } else {
                surveyCompleted = false;
            }
            SurveyManager.getInstance().surveyAdClickExposure(surveyCompleted);
        }
    }

    private void bindViews() {
        this.webView = findViewById(R.id.game_webview_survey);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDisplayZoomControls(false);
        // JavaScript must be on for both the injected completion check and the java_obj bridge.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.requestFocus();
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS survey page load HTTP resources instead of having them blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
        // With no url nothing is loaded, and the activity closes after a toast in Chinese or
        // English, depending on the configured locale language.
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        } else if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
            Toast.makeText(this, "地址不存在", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "the URL doesn't exist ", Toast.LENGTH_SHORT).show();
            finish();
        }
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load. If no element has both classes, indexing [0] yields
                // undefined and reading innerText throws in the page, so showDescription is not
                // called for that page.
                view.loadUrl("javascript:window.java_obj.showDescription(document.getElementsByClassName('description check__point-state')[0].innerText==='您的答卷已经提交，感谢您的参与！');");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView, so links in the survey never
                // leave the activity.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        bindViews();
        // The url must be read before setupWebView, which decides between loading it and
        // finishing.
        this.url = getIntent().getStringExtra("url");
        setupWebView();
        this.surveyCompleted = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the survey without a true completion reports false each time the activity
        // pauses.
        if (!this.surveyCompleted) {
            SurveyManager.getInstance().surveyAdClickExposure(false);
        }
    }
}
