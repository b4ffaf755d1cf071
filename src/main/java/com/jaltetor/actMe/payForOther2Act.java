/*
 * Web-view screen that loads a server page for paying on someone else's behalf. When the page
 * sends a "pay" command, the Alipay SDK runs on a background thread and hands its result map to a
 * Handler. handlePayMessage turns that result into a toast. On success it also refreshes user info
 * and reloads the page.
 */
package com.jaltetor.actMe;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import app.http.HttpRequest;
import app.http.ResponseListener;

import java.util.Date;
import java.util.Map;

import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

public class payForOther2Act extends basBasWebViewAct implements View.OnClickListener, ResponseListener {

	@Override
	public int getLayoutId() {
		return R.layout.me_pay_for_other2_act;
	}

	@Override
	public String getUrlFromIntent() {
		// A missing cusID extra gives 0 and leaves the parameter off. t is the current time in
		// milliseconds, which makes each URL distinct, e.g.
		// "...PayForOther.aspx?t=<millis>&cusID=42".
		long cusID = getIntent().getLongExtra("cusID", 0);

		String baseUrl = HttpRequest.getBaseUrl()+"/wx/PayForOther.aspx?t="+new Date().getTime();

		if (cusID != 0) {
			baseUrl += "&cusID=" + cusID;
		}

		return baseUrl;
	}

	@Override
	public void markLoaded() {

		// The expiry notice is shown only when the caller set isNote. The handler is created here,
		// on the UI thread, so handlePayMessage runs on that thread.
		boolean isNote = getIntent().getBooleanExtra("isNote", false);
		if (isNote) {
			final TagInputDialog dialog = new TagInputDialog(this);

			dialog.showWithButtons(3, "", "确定", "提示", "您的VIP会员已经过期，请付费后才能使用此功能！", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				handlePayMessage(msg);
			}
		};

	}

	public void showLog(View v) {
		Context context = getActivity();
		net.dalveria.basAct.ActivityHelper.openUrl(context, HttpRequest.getBaseUrl() + "wx/BuyRecord.aspx?type=2", true, false);

	}

	@Override
	public void onJsCommand(String cmd, final String orderInfo, String orderID, String price, String orderType) {

		// Commands are matched without regard to case, and "pay" is the only one acted on.
		cmd = cmd.toLowerCase();
		switch (cmd) {

		case "pay":
			Runnable payRunnable = new Runnable() {
				public void run() {
					// payV2 blocks until the payment flow ends, which is why it runs on its own
					// thread. The result map is posted to handler under SDK_PAY_FLAG.
					PayTask alipay = new PayTask(payForOther2Act.this);
					Map<String, String> result = alipay.payV2(orderInfo, true);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();

			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	private static final int SDK_PAY_FLAG = 1;

	private Handler handler;

	public void handlePayMessage(Message msg) {
		@SuppressWarnings("unchecked")
		PayResult payResult = new PayResult((Map<String, String>) msg.obj);
		@SuppressWarnings("unused")
		String resultInfo = payResult.getResult();
		String resultStatus = "" + payResult.getResultStatus();

		// As the toasts show, status 9000 is success and 6001 is a cancel. Any other status,
		// including a missing one, is reported as failure.
		if (resultStatus.equals("9000")) {
			SvrMain.requestLoad(this, "load_userInfo");
			// Reloading through getUrlFromIntent builds a new t value, so the page is fetched
			// again and not served from cache.
			super.loadUrl(getUrlFromIntent());
			Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
		} else if (resultStatus.equals("6001")) {
			Toast.makeText(this, "支付取消!", Toast.LENGTH_SHORT).show();
		} else {

			Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();

		}
	}

}
