/*
 * Robolectric tests for Alipay payments against BackendStub: app pay through AliPayLoader with the
 * result status queued on PayTask, cycle pay signed with the app key and tracked as pay_subs
 * events, and H5 pay through AliPayModuleWeb and H5PayActivity. Every result reaches one
 * AliPayCallback that appends kind:message to result, which is cleared before each payment. Orders
 * priced 0 are refused by the stub's order endpoints, which is how the tests reach the order-info
 * error.
 */
package com.brilavan.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.brilavan.GameHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.brilavan.GameHost;
import com.brilavan.backend.BackendStub;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.pay.manager.PayParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
    static final String APP_KEY = "a1b2c3d4e5f6";
    BackendStub backend;
    Activity activity;
    final StringBuilder result = new StringBuilder();
    final AliPayCallback callback = new AliPayCallback() {
        public void onPaySuccess(String msg) {
            result.append("success:").append(msg);
        }

        public void onPayFail(String msg) {
            result.append("fail:").append(msg);
        }

        public void onPayCancel(String msg) {
            result.append("cancel:").append(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub(8998, "10086", APP_KEY);
        activity = GameHost.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Clears result, requires AliPayLoader.init to succeed, pays and waits until the callback has
     * written.
     */
    String payAndWait(PayParams params) throws InterruptedException {
        result.setLength(0);
        assertTrue(AliPayLoader.init(activity));
        AliPayLoader.pay(activity, params, callback);
        idleUntil(() -> result.length() > 0);
        return result.toString();
    }

    /**
     * System.nanoTime in the trade id gives each order of a run its own id.
     */
    static PayParams order(int price) {
        PayParams params = new PayParams();
        params.setPayPrice(price);
        params.setPayDesc("100钻石");
        params.setTradeId("T" + System.nanoTime());
        params.setUserdata("u1");
        return params;
    }

    @Test
    public void appPayMapsResultStatus() throws Exception {
        PayTask.setNextResultStatus("9000");
        assertEquals("success:支付成功", payAndWait(order(600)));
        // No status is queued for this second payment and a cancel is expected, so a queued status
        // serves one payment only.
        assertEquals("cancel:支付取消", payAndWait(order(600)));
        PayTask.setNextResultStatus("4000");
        assertEquals("fail:支付失败", payAndWait(order(600)));
    }

    @Test
    public void appPayBackendErrorFails() throws Exception {
        PayTask.setNextResultStatus("9000");
        assertEquals("fail:支付失败，获取支付信息错误，请稍后再试！", payAndWait(order(0)));
    }

    /**
     * Waits until at least one pay_subs event has arrived, then returns the latest of them.
     */
    JSONObject lastSubsEvent() throws InterruptedException {
        idleUntil(() -> backend.events.stream().anyMatch(e -> "pay_subs".equals(e.optString("event"))));
        JSONObject last = null;
        for (JSONObject e : backend.events) {
            if ("pay_subs".equals(e.optString("event"))) {
                last = e;
            }
        }
        return last;
    }

    @Test
    public void cyclePaySignedAndTracked() throws Exception {
        PayParams params = order(1500);
        params.setUserdata(null);
        params.getMap().put("payCycleType", "month");
        params.getMap().put("agreementId", "AG-1");
        PayTask.setNextResultStatus("9000");
        assertEquals("success:支付成功", payAndWait(params));
        JSONObject event = lastSubsEvent();
        // A successful cycle payment is tracked with status 1 (the failing case below expects 2)
        // and the trade id as order_id.
        assertEquals("1", event.getString("payment_status"));
        assertEquals(params.getTradeId(), event.getString("order_id"));
    }

    @Test
    public void cyclePayWithWrongKeyOrNoAgreementFails() throws Exception {
        // The stub now checks MD5 signs against a different key, so a cycle request signed for the
        // earlier key fails there.
        backend.stop();
        backend = new BackendStub(8998, "10086", "another-key");
        PayParams params = order(1500);
        params.getMap().put("payCycleType", "month");
        PayTask.setNextResultStatus("9000");
        // Without an agreementId the order is refused with the missing-agreement message.
        assertEquals("fail:支付失败，商户签约标识不能为空", payAndWait(params));

        // Once the secure ANDROID_ID setting has a value, the same order must fail instead with
        // the generic order-info error and a pay_subs event with status 2.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        assertEquals("fail:支付失败，获取支付信息错误，请稍后再试！", payAndWait(params));
        assertEquals("2", lastSubsEvent().getString("payment_status"));
    }

    @Test
    public void h5PayResultsReachCallback() throws Exception {
        // Each case names a link on the stub's page: pay and fail lead to return_url with
        // is_success T or F, quit leads to show_url; the second entry is the callback text
        // expected.
        String[][] cases = {{"pay", "success:支付成功"}, {"fail", "fail:支付失败"}, {"quit", "cancel:支付退出"}};
        for (String[] c : cases) {
            result.setLength(0);
            new AliPayModuleWeb().pay(activity, 3, 600, "钻石", "100钻石", "T1", "u1", callback);
            Intent next = null;
            // The pay address comes from the backend, so this polls up to 500 rounds of 10 ms for
            // the H5PayActivity intent.
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(10);
            }
            String url = next.getStringExtra("url");
            assertTrue(url, url.startsWith("https://pay.example:8998/h5pay"));
            // Fetches the page directly and takes the href of the link whose text is the case
            // name.
            String page = new HttpClient().get(url).getBody();
            Matcher link = Pattern.compile("href=\"([^\"]+)\">" + c[0] + "<").matcher(page);
            assertTrue(page, link.find());
            ActivityController<H5PayActivity> controller = Robolectric.buildActivity(H5PayActivity.class, next).setup();
            H5PayActivity h5 = controller.get();
            // The WebViewClient is driven by hand, page start and then the chosen link as if
            // tapped; the waiting dialog held after page start must be closed once the activity is
            // destroyed.
            WebViewClient client = shadowOf(h5.mWebView).getWebViewClient();
            client.onPageStarted(h5.mWebView, url, null);
            WaitngDialog waiting = h5.mWaitngDialog;
            client.shouldOverrideUrlLoading(h5.mWebView, link.group(1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], result.toString());
            controller.destroy();
            assertFalse(waiting.isShowing());
        }
    }

    @Test
    public void h5PayWithoutPageAddressFails() throws Exception {
        // Price 0 makes the stub's address endpoint answer nothing, which must give the order-info
        // error.
        new AliPayModuleWeb().pay(activity, 3, 0, "钻石", "100钻石", "T1", "u1", callback);
        idleUntil(() -> result.length() > 0);
        assertEquals("fail:支付失败，获取支付信息错误，请稍后再试！", result.toString());

        result.setLength(0);
        // An activity started with an empty url and a callback registered through
        // H5PayParam.nextParam must finish at once and report a cancel.
        Intent empty = new Intent(activity, H5PayActivity.class).putExtra("url", "")
                .putExtra("paramId", H5PayParam.nextParam(callback));
        assertTrue(Robolectric.buildActivity(H5PayActivity.class, empty).setup().get().isFinishing());
        assertEquals("cancel:支付取消", result.toString());
    }
}
