/*
 * Keeps real-name status, birth date, masked account, monthly spending and the server's spending
 * limit in a private preferences file named ext-login, with the limit mirrored in mRechageNum.
 * certification checks input locally, calls the server in the background, and then on the main
 * thread stores the result, notifies queued account listeners and starts the play-time check.
 * isAdult and accountLevel read only stored values, so they report a minor until certification
 * succeeds.
 */
package com.brilavan.extensions.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.router.listener.channel.CsjAccountInfoCallback;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.extensions.login.bean.AccountLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证、消费统计和账号等级，结果保存在本地
 */
public class LoginUtils {
    private static final String TAG = "ext-login";
    private static LoginUtils instance;
    /**
     * Listeners that arrive before certification wait here. After a successful certification each
     * is called once with the account level and then dropped.
     */
    private final List<CsjAccountInfoCallback> accountInfoListeners = new ArrayList<>();

    /**
     * 接口返回的消费限额（分/月，-1为不限）
     */
    public int mRechageNum;

    public interface FeeCallback {
        void onFee(int monthTotal);
    }

    private LoginUtils() {
        // Restores the last limit the server returned, or -1 if none has been stored.
        mRechageNum = sp().getInt("limit", -1);
    }

    public static LoginUtils getInstance() {
        if (instance == null) {
            instance = new LoginUtils();
        }
        return instance;
    }

    private static SharedPreferences sp() {
        return CoreManager.getInstance().getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public boolean isCertified() {
        return sp().getBoolean("certified", false);
    }

    // 年龄由身份证出生日期(yyyyMMdd)和今天算出
    public boolean isAdult() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        // Dates are compared as yyyyMMdd integers. The same month and day 18 years later differ by
        // exactly 180000, and one day earlier in that month by 179999. With no stored birth the
        // default is today, so the difference is 0 and the user counts as a minor.
        return today - sp().getInt("birth", today) >= 180000;
    }

    private AccountLevel accountLevel() {
        AccountLevel level = new AccountLevel();
        level.setAccount(sp().getString("account", ""));
        level.setLevel(isAdult() ? "adult" : "minor");
        return level;
    }

    /**
     * 计算消费：累加到本月总额
     */
    public void eventFee(int price, FeeCallback callback) {
        Calendar now = Calendar.getInstance();
        // The month key is year*100 plus the 1-based month. When the stored key differs, the
        // running total restarts at 0 before price is added.
        int month = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
        int total = sp().getInt("feeMonth", 0) == month ? sp().getInt("feeTotal", 0) : 0;
        total += price;
        sp().edit().putInt("feeMonth", month).putInt("feeTotal", total).apply();
        LogUtil.d(TAG, "month fee = " + total + ", limit = " + mRechageNum);
        if (callback != null) {
            callback.onFee(total);
        }
    }

    public void certification(final String name, final String id, final CertificationResult callback) {
        // An empty name is reported without checking the ID; otherwise IdCardUtil's message, which
        // is empty on success, decides. Failures here reach the callback synchronously on the
        // calling thread.
        String error = TextUtils.isEmpty(name) ? "姓名不能为空" : IdCardUtil.IdentityCardVerification(id);
        if (!TextUtils.isEmpty(error)) {
            callback.onResult(false, error);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject params = new JSONObject();
                try {
                    params.put("appid", Utils.get_appid());
                    params.put("name", name);
                    params.put("idcard", id);
                    params.put("timestamp", "" + System.currentTimeMillis());
                    // The JSON is Base64-encoded and then URL-encoded so it can travel as the
                    // value query parameter.
                    String value = URLEncoder.encode(Base64Util.encode(params.toString()), "UTF-8");
                    return new HttpClient().get(Utils.getHostUrl("p", "/antiaddiction/v3/realname") + "?value=" + value).getBody();
                } catch (JSONException | UnsupportedEncodingException e) {
                    LogUtil.e(TAG, e.toString());
                    // An empty body makes the JSON parse in onPostExecute fail, and that path
                    // reports the generic failure message.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    if (response.getInt("code") != 200) {
                        callback.onResult(false, response.optString("message"));
                        return;
                    }
                    // The data field holds JSON as a string, so it is parsed a second time.
                    JSONObject data = new JSONObject(response.getString("data"));
                    mRechageNum = data.getInt("limit");
                    // Birth is the 7th to 14th characters as an int. The account keeps the first
                    // six and last four characters with eight asterisks between them, 18
                    // characters in all.
                    sp().edit().putBoolean("certified", true).putInt("birth", Integer.parseInt(id.substring(6, 14)))
                            .putInt("limit", mRechageNum)
                            .putString("account", id.substring(0, 6) + "********" + id.substring(14)).apply();
                } catch (JSONException e) {
                    callback.onResult(false, "认证失败，请稍后再试");
                    return;
                }
                for (CsjAccountInfoCallback listener : accountInfoListeners) {
                    listener.onAccountInfo(accountLevel());
                }
                accountInfoListeners.clear();
                callback.onResult(true, "认证成功");
                // This runs after the state is saved, so a certified minor outside the allowed
                // hours is blocked right away.
                NoLoginAntiAddictionExt.getInstance().checkPlayTime();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // 账号等级在实名认证后可知
    public void addAccountInfoListener(CsjAccountInfoCallback callback) {
        if (isCertified()) {
            callback.onAccountInfo(accountLevel());
        } else {
            accountInfoListeners.add(callback);
        }
    }
}
