package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here).
 * payV2 answers unpaid (resultStatus 6001, user cancelled) unless a test's own call to
 * setNextResultStatus has set another answer for the next payment.
 */
public class PayTask {
    private static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = "6001";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "stand-in");
        return result;
    }
}
