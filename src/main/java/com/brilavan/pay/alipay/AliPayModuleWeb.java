/*
 * Starts a web-based payment and gets the page URL for it. The PayParams overload unpacks its
 * fields into the longer overload. That overload runs an AsyncTask that shows a localized progress
 * dialog, builds a query string of device and order fields, Base64-encodes and then URL-encodes
 * it, and fetches a payment page URL with an HTTP GET. On a non-empty response it parks the
 * callback in H5PayParam and launches H5PayActivity with the URL and the returned id, which
 * reports the final result. An empty or null response is reported to the callback as a failure
 * right here.
 */
package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executors;

public class AliPayModuleWeb extends AliPayModuleBase{


    private static final String TAG="AliPayWeb";

    /**
     * No setup is needed, so initialization always reports success.
     */
    @Override
    public boolean init() {
        return true;
    }


    /**
     * Caller must pass a non-null PayParams, since every field is read from it before anything
     * else runs.
     */
    @Override
    public void pay(Activity act, PayParams p, AliPayCallback cb) {
        pay(act, p.getPayId(), p.getPayPrice(), p.getPayName(), p.getPayDesc(), p.getTradeId(), p.getUserdata(), cb);
    }

    /**
     * executeOnExecutor needs API 11, hence the annotation. Each call gets its own new cached
     * thread pool, so the request never waits behind other AsyncTasks on the default serial
     * executor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pay(final Activity activity, final int productId, final int price, final String productName, final String productDesc,
                    String outTradeNo, final String userdata, final AliPayCallback aliPayCallback) {

            new AsyncTask<Void, Void, String>() {
                private ProgressDialog mProgressDialog = null;

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The language is matched case-insensitively, and any locale other than
                    // Chinese gets the English dialog text.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                        mProgressDialog = ProgressDialog.show(activity, "提示",
                                "正在支付...");
                    } else {
                        mProgressDialog = ProgressDialog.show(activity, "Tips",
                                "Waiting for Pay...");
                    }
                }

                @Override
                protected void onPostExecute(String data) {
                    // The dialog is dismissed before either branch, so it closes on both success
                    // and failure.
                    if (null != mProgressDialog)
                        mProgressDialog.dismiss();
                    // isEmpty covers null, which doInBackground returns when encoding fails, so
                    // that case also ends in onPayFail.
                    if (TextUtils.isEmpty(data)) {
                        aliPayCallback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    } else {
                        Intent intent = new Intent(activity, H5PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", data);
                        // A callback object cannot be put in a Bundle, so it is stored in
                        // H5PayParam under a new integer id and only the id travels. H5PayActivity
                        // looks the callback up by that id and removes it.
                        bundle.putInt("paramId", H5PayParam.nextParam(aliPayCallback));
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Fields are joined as key=value pairs with '&' and appended as-is, so the
                    // whole string is encoded afterwards as one unit.
                    String value = "package=" + Utils.get_package_name();
                    value += "&appid=" + Utils.get_appid();
                    value += "&pid=" + Utils.get_prjid();
                    value += "&lsn=" + Utils.get_lsn();
                    value += "&androidid=" + Utils.get_androidid();
                    value += "&imsi=" + Utils.get_imsi();
                    value += "&chlid=" + Utils.get_mmid();
                    value += "&userdata=" + userdata;
                    value += "&payType=aliwap";
                    value += "&payGoodsId=" + productId;
                    value += "&payPrice=" + price;
                    value += "&paySubject=" + productName;
                    value += "&payBody=" + productDesc;
                    // These custom-scheme URLs are what H5PayActivity's WebViewClient intercepts
                    // to detect a payment result or a quit.
                    value += "&return_url=vigame://h5payresult";
                    value += "&show_url=vigame://h5quit";

                    // Base64 output can contain '+', '/' and '=', which would be changed in a
                    // query string, so it is URL-encoded next.
                    value = Base64Util.encode(value);

                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch branch
                        // is effectively unreachable. If it were taken, the null return would
                        // become a failure in onPostExecute.
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }

                    value = "https://pay.example:8998/alisign?value=" + value;

                    HttpClient httpClient = new HttpClient();
                    // The response body itself is used as the URL that H5PayActivity will load.
                    String result = httpClient.get(value).getBody();
                    return result;
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
    }

}
