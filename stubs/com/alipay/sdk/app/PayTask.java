/*
 * Billing stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (no registry serves that SDK).
 * Our own code, written from the app's calls only: new PayTask(Activity), payV2(orderInfo, showLoading).
 * It never takes money and answers UNPAID: resultStatus "6001" (cancelled by the user). Only a
 * test's own call to setNextResultForTest may make the next payV2 answer another status ("9000" =
 * paid); nothing in the app, no setting, start option or date does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** for tests only: the status the next payV2 call answers with (once) */
    public static synchronized void setNextResultForTest(String status) {
        nextResultForTest = status;
    }

    private static synchronized String takeNextResult() {
        String status = nextResultForTest;
        nextResultForTest = null;
        return status;
    }

    /**
     * Blocks like the real call (callers run it off the main thread) and answers a map with
     * resultStatus, result and memo. No payment UI is shown, so showLoading has no effect.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeNextResult();
        if (status == null) {
            status = "6001";
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", status);
        answer.put("result", "9000".equals(status) ? "" + orderInfo : "");
        answer.put("memo", "6001".equals(status) ? "用户取消支付" : "");
        return answer;
    }
}
