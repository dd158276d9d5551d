/*
 * Runs Alipay payments from inside the app. pay chooses a one-off or a cycle (recurring) payment
 * depending on whether the params map holds payCycleType. Each flow shows a progress dialog,
 * fetches signed payment data from the server with an HTTP GET, and passes that data to the Alipay
 * SDK's PayTask.payV2 on a worker thread. The SDK's resultStatus is then mapped to an
 * AliPayCallback method on the UI thread. Cycle outcomes are also reported as pay_subs events
 * through trackCycylePay.
 */
package com.brilavan.pay.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.TJManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayModuleApp extends AliPayModuleBase {

    private static final String TAG = "pay-ali";

    @Override
    public boolean init() {
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pay(final Activity act, final PayParams params, final AliPayCallback cb) {
        // A null params returns without calling any callback, so the caller gets no result.
        if (params == null) {
            return;
        }
        String payCycleType = "";
        if (null != params.getMap()) {
            payCycleType = params.getMap().get("payCycleType");
        }
        LogUtil.d(TAG, "payCycleType = " + payCycleType);
        // A missing map or an empty payCycleType selects the one-off flow. Any other value is sent
        // as the cycle "type" and used as the tracking payname.
        if (TextUtils.isEmpty(payCycleType)) {
            normalPayInternal(act, params, cb);
        } else {
            String agreementId = "";
            String signScene = "";
            // 周期扣款需要参数agreementId、signScene
            if (null != params.getMap()) {
                agreementId = params.getMap().get("agreementId");
            }
            if (null != params.getMap()) {
                signScene = params.getMap().get("signScene");
            }
            // When no agreementId is passed, the device's Android id is used instead. Only if that
            // is empty too does the payment fail at once, tracked with status "2".
            if (TextUtils.isEmpty(agreementId)) {
                // 未传agreementId时使用androidId
                LogUtil.d(TAG, "payCycleType reset by androidid");
                agreementId = Utils.get_androidid();
            }
            if (TextUtils.isEmpty(agreementId)) {
                trackCycylePay(params, payCycleType, "2");
                cb.onPayFail("支付失败，商户签约标识不能为空");
            } else {
                // 内部完成周期扣款逻辑
                cyclePayInternal(act, params, agreementId, signScene, payCycleType, cb);
            }
        }

    }


    /**
     * 应用内完成周期扣款：先请求服务端周期扣款接口获取支付数据，再调用支付宝支付
     */
    private void cyclePayInternal(final Activity act, final PayParams params,
                                  final String agreementId,
                                  final String signScene,
                                  final String payCycleType,
                                  final AliPayCallback cb) {
        // doInBackground builds a CycleQueryResult and onPostExecute consumes it on the UI thread.
        // The dialog is created in onPreExecute and dismissed before any callback runs.
        new AsyncTask<Void, Void, CycleQueryResult>() {
            ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dialog text is Chinese only when the language is zh; every other locale gets
                // English.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    dialog = ProgressDialog.show(act, "提示", "正在支付...");
                } else {
                    //英文语言环境，将中文改成英文
                    dialog = ProgressDialog.show(act, "Tips", "Waiting for Pay...");
                }
            }

            @Override
            protected void onPostExecute(CycleQueryResult status) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null result reaches here only after a non-200 or 200 code that still left no
                // return.
                if (null == status) {
                    LogUtil.d(TAG, "query result is null");
                    trackCycylePay(params, payCycleType, "2");
                    cb.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }

                // Error results built with only a message and code carry no map, so they fall to
                // the final else and report the generic failure text.
                Map<String, String> rawResult = status.getResult();
                if (rawResult != null) {
                    String resultStatus = null;
                    // Only resultStatus decides the outcome. 9000 reports success and tracks "1",
                    // 6001 reports cancel and tracks "3". Any other value, including a missing
                    // key, fails and tracks "2".
                    for (String key : rawResult.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = rawResult.get(key);
                        } else if (TextUtils.equals(key, "result") || TextUtils.equals(key, "memo")) {
                            String resultInfo = rawResult.get(key);
                        }
                    }
                    LogUtil.d(TAG, "cyclepay result code = " + resultStatus);
                    if ("9000".equals(resultStatus)) {
                        trackCycylePay(params, payCycleType, "1");
                        cb.onPaySuccess("支付成功");
                    } else if ("6001".equals(resultStatus)) {
                        trackCycylePay(params, payCycleType, "3");
                        cb.onPayCancel("支付取消");
                    } else {
                        trackCycylePay(params, payCycleType, "2");
                        cb.onPayFail("支付失败");
                    }
                } else {
                    LogUtil.d(TAG, "query rawresult result is null");
                    trackCycylePay(params, payCycleType, "2");
                    cb.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                }
            }

            @Override
            protected CycleQueryResult doInBackground(Void... params2) {
                LogUtil.d(TAG, "begin reques pay key");
                // The request is signed JSON, Base64-encoded and then URL-encoded into a single
                // value query parameter.
                String hostURL = Utils.getHostUrl("p", "/alipay/cycle/v3/pay");
                // 首先定义基本参数
                String requestParams = generateCyclePayParams(params, agreementId, signScene, payCycleType);
                LogUtil.d(TAG, "requestParams json =" + requestParams);
                // base64自己编码
                String entryptRequestParams = Base64Util.encode(requestParams);
                try {
                    // URL encoding is needed because Base64 text can contain +, / and =, which a
                    // query string would otherwise alter.
                    entryptRequestParams = URLEncoder.encode(entryptRequestParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d(TAG, "reqeust params error = " + e.toString());
                    return new CycleQueryResult.Builder()
                            .setErroMsg("支付失败，编码转换异常").setCode(-1).build();
                }
                String paySignRequestUrl = hostURL + "?value=" + entryptRequestParams;
                LogUtil.d(TAG, "pay begin paySignRequestUrl =" + paySignRequestUrl);
                HttpClient httpClient = new HttpClient();
                String orderInfo = httpClient.get(paySignRequestUrl).getBody();
                LogUtil.d(TAG, "pay begin orderInfo =" + orderInfo);
                // An empty body yields an error result with code -1, which onPostExecute turns
                // into a failure with status "2".
                if (TextUtils.isEmpty(orderInfo)) {
                    return new CycleQueryResult.Builder()
                            .setErroMsg("支付失败，支付签名数据异常").setCode(-1).build();
                }
                JSONObject orderRespon = null;
                // 解析结果
                try {
                    orderRespon = new JSONObject(orderInfo);
                    LogUtil.d(TAG, "pay orderRespon = " + orderRespon);
                    int retCode = orderRespon.getInt("code");
                    // A code other than 200 returns the server's message as an error result. Code
                    // 200 passes the data string unchanged to the SDK.
                    if (retCode != 200) {
                        String message = orderRespon.getString("message");
                        return new CycleQueryResult.Builder().setErroMsg(message).setCode(-1).build();
                    } else if (retCode == 200) {
                        // 获取支付数据
                        String payData = orderRespon.getString("data");
                        // 支付宝纯钱包支付
                        PayTask alipay = new PayTask(act);
                        LogUtil.d(TAG, "pay payData = " + payData);
                        // 调用第三方支付
                        Map<String, String> result = alipay.payV2(payData, false);
                        return new CycleQueryResult.Builder()
                                .setCode(retCode)
                                .setResult(result).build();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code, message or data key ends here as an error
                    // result.
                    return new CycleQueryResult.Builder()
                            .setErroMsg("支付失败，支付签名数据解析异常").setCode(-1).build();
                }
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Builds the query URL on the calling thread, starts a background check of the agreement
     * state, and returns null at once; any outcome reaches the caller only through cb.
     */
    private Map<String, String> cyclePayQuery(final Activity act, final PayParams params,
                                              final String agreementId,
                                              String signScene,
                                              final String payCycleType,
                                              final AliPayCallback cb) {
        // 查询签约状态
        String hostURL = Utils.getHostUrl("p", "/alipay/cycle/v3/query");
        // 首先定义基本参数
        String requestParams = generateCycleQueryParams(agreementId, signScene);
        LogUtil.d(TAG, "cyclePayQuery params = " + requestParams);
        // base64自己编码
        String entryptRequestParams = Base64Util.encode(requestParams);
        try {
            // If encoding fails, the unencoded Base64 text is put into the URL.
            entryptRequestParams = URLEncoder.encode(entryptRequestParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.d(TAG, "cyclePayQuery error = " + e.toString());
        }
        final String paySignRequestUrl = hostURL + "?value=" + entryptRequestParams;
        LogUtil.d(TAG, "begin cyclePayQuery finalUrl = " + paySignRequestUrl);
        new AsyncTask<Void, Void, CycleQueryResult>() {
            ProgressDialog dialog = null;

            @Override
            protected void onCancelled() {
                super.onCancelled();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    dialog = ProgressDialog.show(act, "提示", "正在支付...");
                } else {
                    //英文语言环境，将中文改成英文
                    dialog = ProgressDialog.show(act, "Tips", "Waiting for Pay...");
                }
            }

            @Override
            protected void onPostExecute(CycleQueryResult status) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // No map is ever set on the results built in doInBackground below, so every path
                // here ends in onPayFail.
                if (null == status) {
                    cb.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }
                Map<String, String> rawResult = status.getResult();
                if (rawResult != null) {
                    String resultStatus = null;
                    for (String key : rawResult.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = rawResult.get(key);
                        } else if (TextUtils.equals(key, "result") || TextUtils.equals(key, "memo")) {
                            String resultInfo = rawResult.get(key);
                        }
                    }

                    // Only 9000 counts as success; unlike the pay flows, cancel is not told apart
                    // from failure.
                    if ("9000".equals(resultStatus)) {
                        cb.onPaySuccess("支付成功");
                    } else {
                        cb.onPayFail("支付失败");
                    }
                } else {
                    cb.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                }
            }

            @Override
            protected CycleQueryResult doInBackground(Void... params) {
                HttpClient httpClient = new HttpClient();
                String queryResult = httpClient.get(paySignRequestUrl).getBody();
                LogUtil.d(TAG, "queryResult = " + queryResult);
                // An empty body returns an error result. A non-200 code returns the server's
                // message. A parse failure returns its own message. An agreement that is not yet
                // expired returns an error saying the previous signing is still active. An expired
                // agreement falls through to null.
                if (!TextUtils.isEmpty(queryResult)) {
                    try {
                        JSONObject queryObject = new JSONObject(queryResult);
                        int retCode = queryObject.getInt("code");
                        if (retCode != 200) {
                            String message = queryObject.getString("message");
                            return new CycleQueryResult.Builder().setErroMsg(message).setCode(-1).build();
                        }
                        JSONObject queryDataObject = new JSONObject(queryObject.getString("data"));
                        // Reads is_expire and is_sign from a JSON object that the server sends as
                        // a string inside "data", which is why it is parsed a second time.
                        boolean is_expite = queryDataObject.getBoolean("is_expire");
                        boolean is_singned = queryDataObject.getBoolean("is_sign");
                        if (!is_expite) {
                            return new CycleQueryResult.Builder().setSign(is_singned).setExpire(is_expite).setCode(-1).setErroMsg("支付失败，上一次签约未过期，不能重复支付").build();
                        }
                    } catch (JSONException e) {
                        LogUtil.d(TAG, "query json parser error = " + e.toString());
                        return new CycleQueryResult.Builder().setErroMsg("支付失败，周期扣款查询数据解析异常").setCode(-1).build();
                    }
                    return null;
                }
                return new CycleQueryResult.Builder().setErroMsg("支付失败，周期扣款查询异常").setCode(-1).build();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
        return null;
    }

    /**
     * 生成周期扣款请求参数
     */
    private String generateCyclePayParams(PayParams params, String agreementId, String signScene, String payCycleType) {
        // 公共参数

        final String appName = Utils.get_appname();
        // Prefixes the app name unless the description already contains it. For example, app "Foo"
        // with description "VIP" gives "Foo-VIP", while "Foo VIP" stays as it is. A null
        // description stays null.
        String payDesc = params.getPayDesc();
        if (payDesc != null && !payDesc.contains(appName)) {
            payDesc = appName + "-" + payDesc;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", Utils.get_appid());
        // The millisecond timestamp makes each signed request distinct.
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("paySubject", payDesc);
        map.put("type", payCycleType);
        map.put("tradeId", params.getTradeId());
        map.put("userdata", params.getUserdata());
        map.put("pid", Utils.get_prjid());
        map.put("imei", Utils.get_dnid());
        map.put("chaid", Utils.getChannel());
        map.put("agreement_id", agreementId);
        // sign_scene is added only when non-empty, so an empty scene appears in neither the JSON
        // nor the signature.
        if (!TextUtils.isEmpty(signScene)) {
            map.put("sign_scene", signScene);
        }

        // The signature is computed before "sign" is added, so it covers exactly the other entries
        // of the map.
        String sign = map2sign(map);
        JSONObject payParams = new JSONObject(map);
        try {
            payParams.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payParams.toString();
    }

    // 生成周期扣款查询参数
    private String generateCycleQueryParams(String agreementId, String signScene) {
        // 公共参数
        Map<String, String> map = new HashMap<String, String>();
        // Uses the same signing scheme as generateCyclePayParams, over appid, timestamp,
        // agreement_id, imei and an optional sign_scene.
        map.put("appid", Utils.get_appid());
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("agreement_id", agreementId);
        map.put("imei", Utils.get_dnid());

        if (!TextUtils.isEmpty(signScene)) {
            map.put("sign_scene", signScene);
        }
        String sign = map2sign(map);
        JSONObject queryParams = new JSONObject(map);
        try {
            queryParams.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryParams.toString();
    }

    // 按key排序拼接非空参数，追加appkey后取MD5大写
    private String map2sign(Map<String, String> input) {
        StringBuffer sb = new StringBuffer();
        // The TreeMap sorts keys in ascending order so the server can rebuild the same string. For
        // example, {b=2, a=1, c=""} gives "a=1&b=2&key=" followed by the app key. The input map is
        // not modified.
        Map<String, String> map = new TreeMap<String, String>(input);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null or empty values are left out of both the string and the signature, and any
            // "sign" entry is skipped.
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                if ("sign".equals(entry.getKey())) {
                    continue;
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }
        }
        // The app key is always appended last, even when no other entry qualifies.
        sb.append("key=").append(Utils.get_appkey());
        // The MD5 digest from MD5Util is upper-cased before being returned as the sign value.
        return MD5Util.MD5Encode(sb.toString()).toUpperCase();
    }

    /**
     * 普通支付
     */
    private void normalPayInternal(final Activity act, final PayParams params, final AliPayCallback cb) {
        new AsyncTask<Void, Void, Map<String, String>>() {
            ProgressDialog dialog = null;

            @Override
            protected void onCancelled() {
                super.onCancelled();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    dialog = ProgressDialog.show(act, "提示", "正在支付...");
                } else {
                    //英文语言环境，将中文改成英文
                    dialog = ProgressDialog.show(act, "Tips", "Waiting for Pay...");
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null result covers an empty server body, a non-200 code and a JSON error
                // alike, and all three give the same failure message.
                if (result == null) {
                    cb.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }
                Map<String, String> rawResult = result;
                String resultStatus = null;
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result") || TextUtils.equals(key, "memo")) {
                        String resultInfo = rawResult.get(key);
                    }
                }
                LogUtil.d(TAG, "nomal result code = " + resultStatus);
                // Uses the same 9000/6001 mapping as the cycle flow, but sends no tracking events.
                if ("9000".equals(resultStatus)) {
                    cb.onPaySuccess("支付成功");
                } else if("6001".equals(resultStatus)) {
                    cb.onPayCancel("支付取消");
                } else{
                    cb.onPayFail("支付失败");
                }
            }

            @Override
            protected Map<String, String> doInBackground(Void... params2) {
                PayTask alipay;
                final String appName = Utils.get_appname();
                String payDesc = params.getPayDesc();
                if (payDesc != null && !payDesc.contains(appName)) {
                    payDesc = appName + "-" + payDesc;
                }

                HttpClient httpClient;
                // Unlike the cycle flow, this request sends payPrice and imei from get_imei and
                // carries no signature. Any JSON put error is only printed, and the request is
                // still sent.
                String hostURL = Utils.getHostUrl("p", "/alipay/v3/sign");
                // 首先定义基本参数
                JSONObject payParams = new JSONObject();
                try {
                    payParams.put("appid", Utils.get_appid());
                    payParams.put("timestamp", "" + System.currentTimeMillis());
                    payParams.put("payPrice", params.getPayPrice());
                    payParams.put("paySubject", payDesc);
                    payParams.put("tradeId", params.getTradeId());
                    payParams.put("userdata", params.getUserdata());
                    payParams.put("pid", Utils.get_prjid());
                    payParams.put("imei", Utils.get_imei());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "params json =" + payParams.toString());
                //自己编码
                String entryPayParams = Base64Util.encode(payParams.toString());
                try {
                    // If URL encoding fails, the unencoded Base64 text is sent.
                    entryPayParams = URLEncoder.encode(entryPayParams, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String paySignRequestUrl = hostURL + "?value=" + entryPayParams;
                httpClient = new HttpClient();
                String orderInfo = httpClient.get(paySignRequestUrl).getBody();
                JSONObject orderRespon = null;
                LogUtil.d(TAG, "pay begin orderInfo =" + orderInfo);
                Map<String, String> result = null;
                if (TextUtils.isEmpty(orderInfo)) {
                    return null;
                }
                // 解析结果
                try {
                    orderRespon = new JSONObject(orderInfo);
                    LogUtil.d(TAG, "pay orderRespon = " + orderRespon);
                    int retCode = orderRespon.getInt("code");
                    // Any code other than 200 leaves result null; the server's message is not read
                    // here.
                    if (retCode == 200) {
                        // 获取支付数据
                        String payData = orderRespon.getString("data");
                        alipay = new PayTask(act);
                        LogUtil.d(TAG, "pay payData = " + payData);
                        // 调用第三方支付
                        result = alipay.payV2(payData, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "pay result = " + result);
                return result;
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 周期扣款统计
     */
    private void trackCycylePay(final PayParams params, String payName, final String paymentStatus) {
        // Builds the pay_subs event. payname is the cycle type, and payment_status is "1" for
        // success, "2" for failure and "3" for cancel. A null params sends an empty order id and
        // amount. The currency is fixed to CNY, and the timestamp is taken when the event is sent,
        // not when the order was created.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("payname", payName);
        extra.put("order_id", params != null ? params.getTradeId() : "");
        extra.put("charge_money", params != null ? "" + params.getPayPrice() : "");
        extra.put("order_timestamp", "" + System.currentTimeMillis());
        extra.put("currency_type", "CNY");
        extra.put("payment_status", paymentStatus);
        LogUtil.d(TAG, "-track  pay_subs");
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "pay_subs", extra);
    }

}
