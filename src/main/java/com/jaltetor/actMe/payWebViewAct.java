/*
 * Shows a purchase page in a web view and runs the payments that the page asks for. The page URL
 * carries a fresh timestamp on each load. A "pay" command from the page runs PayTask.payV2 on a
 * new thread, and the result map is posted to the Handler that markLoaded creates. That Handler
 * calls handlePayResult, which reloads user info and the page on success. markLoaded must run
 * before any pay command, because the worker thread sends its message through that handler field.
 */
package com.jaltetor.actMe;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import app.http.HttpRequest;
import app.http.ResponseListener;

import java.util.Date;
import java.util.Map;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

public class payWebViewAct extends basBasWebViewAct implements View.OnClickListener, ResponseListener {
    @Override
    public int getLayoutId() {
        return R.layout.me_pay_web_view_act;
    }

    @Override
    public String getUrlFromIntent() {
        // getTime() gives milliseconds, so each call produces a different t value, and a reload
        // after payment fetches a new page instead of reusing an earlier one.
        return HttpRequest.getBaseUrl() + "/wx/BuyHLY.aspx?t=" + new Date().getTime();
    }

    @Override
    public void markLoaded() {
        // The caller sets "isNote" to ask for an expiry notice on top of the page; without the
        // extra it is false and no dialog shows. Both dialog buttons only dismiss it.
        boolean isNote =  getIntent().getBooleanExtra("isNote", false);
        if(isNote) {
            final TagInputDialog dialog = new TagInputDialog(this);
            dialog.showWithButtons(3, "", "确定", "提示", "您的VIP会员已经过期，请付费后才能使用此功能！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                    dialog.dismiss();
                }
        });
        }
        // Created without a Looper argument, the Handler binds to the looper of the thread running
        // markLoaded, so handlePayResult runs there and not on the pay thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handlePayResult(msg);
            }
        };
    }

    public void showLog(View v) {
        ActivityHelper.openUrl(getActivity(), HttpRequest.getBaseUrl() + "wx/BuyRecord.aspx", true, false);
    }

    @Override
    public void onJsCommand(final String cmd, final String orderInfo, String p1, String p2, String p3) {
        // Only "pay" is handled, matched case-insensitively, so "Pay" or "PAY" work too; any other
        // command is ignored. orderInfo is passed to payV2 unchanged.
        switch (cmd.toLowerCase()) {
            case "pay":
                // 必须异步调用
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2作为同步调用，单独开线程异步执行
                        PayTask alipay = new PayTask(payWebViewAct.this);
                        // payV2 blocks until the payment flow ends, which is why this runs on its
                        // own thread.
                        final Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        // handleMessage does not check what, so every message on this handler goes
                        // to handlePayResult.
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private Handler handler;

    /**
     * 支付结果
     */
    public void handlePayResult(Message msg) {
        // msg.obj must be the Map returned by payV2; the cast is unchecked.
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
        // Prefixing "" turns a null status into the text "null", so the equals checks below cannot
        // throw and fall through to the failure toast.
        String resultStatus = "" + payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (resultStatus.equals("9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            SvrMain.requestLoad(this, "load_userInfo");
            super.loadUrl(getUrlFromIntent());
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
        } else if (resultStatus.equals("6001")) {
            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
            Toast.makeText(this, "支付取消!", Toast.LENGTH_SHORT).show();
        } else {
            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
            Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
        }
    }
}
