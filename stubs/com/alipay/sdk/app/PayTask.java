/*
 * Billing stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (no registry serves that SDK).
 * Our own code, written from the app's calls only: new PayTask(Activity), payV2(orderInfo, showLoading).
 * It never takes money and answers UNPAID: resultStatus "6001" (cancelled by the user). Only a
 * test's own call to setNextResultForTest may make the next payV2 answer another status ("9000" =
 * paid); nothing in the app, no setting, start option or date does. Only then, as a payment provider
 * tells the merchant's server, it posts out_trade_no, trade_status=TRADE_SUCCESS and the sign of the
 * order string to the order's notify_url before it answers.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultForTest;

    public PayTask(Activity activity) {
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
        if ("9000".equals(status)) {
            notifyPaid(orderInfo);
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", status);
        answer.put("result", "9000".equals(status) ? "" + orderInfo : "");
        answer.put("memo", "6001".equals(status) ? "用户取消支付" : "");
        return answer;
    }

    /** Reports the order (key=value&... with URL-encoded values) as paid to its notify_url. */
    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        try {
            for (String pair : ("" + orderInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (order.get("notify_url") == null) {
                return;
            }
            byte[] body = ("out_trade_no=" + URLEncoder.encode("" + order.get("out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&sign=" + URLEncoder.encode("" + order.get("sign"), "UTF-8"))
                    .getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            // the merchant's server is not reachable: it learns of the payment later (not in this stand-in)
        }
    }
}
