/*
 * Pays for another person. The user picks one of up to four products and enters that person's
 * phone number and name, then the screen posts a payForOther request. onCreate fills four fixed
 * slots from ProductCatalog, hides slots that are unused or priced below 1, and selects the first
 * one. selectPayType keeps selectedIndex and the highlighted slot in step, and the click handler
 * sends the product at selectedIndex. The reply comes back to onReceiveData tagged with the pay
 * button's id.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import product.PayProduct;
import product.ProductCatalog;

import app.user.UserStore;

import java.util.Map;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.svrBxmm.SvrMain;

import net.dalveria.wbzy.R;

public class payForOtherAct extends BaseActivity implements View.OnClickListener, ResponseListener {
	Button goLybButton;

	TextView amountView, amountYsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_pay_for_other_act);

		ImageView riv = (ImageView) this.findViewById(R.id.headImg);
		UserStore.loadHeadImage(riv, true);

		// The value shown in the day-number view is the coin balance from UserStore.getHlyCoins().
		String productName = "" + UserStore.getHlyCoins();
		TextView pName = (TextView) this.findViewById(R.id.txt_userTime);
		TextView pNum = (TextView) this.findViewById(R.id.txt_useTimeDayNum);
		TextView pDW = (TextView) this.findViewById(R.id.txt_useTimeUnit);

		pNum.setText(productName);

		this.findViewById(R.id.btnPayForOther).setOnClickListener(this);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				handlePayMessage(msg);
			}
		};

		goLybButton = (Button) this.findViewById(R.id.btnGoToPayLYB);
		goLybButton.setOnClickListener(this);

		amountView = (TextView) this.findViewById(R.id.txt_amount);
		amountYsView = (TextView) this.findViewById(R.id.txt_amount_ys);

		// These are four parallel id arrays; index i of each belongs to slot i. The loop below
		// relies on each array, and each view array, having exactly four entries.
		int payTypeIds[] = new int[] { R.id.rl_payType1, R.id.rl_payType2, R.id.rl_payType3, R.id.rl_payType4 };
		int titleIds[] = new int[] { R.id.txtTitle1, R.id.txtTitle2, R.id.txtTitle3, R.id.txtTitle4 };
		int descIds[] = new int[] { R.id.txtDesc1, R.id.txtDesc2, R.id.txtDesc3, R.id.txtDesc4 };
		int priceIds[] = new int[] { R.id.txtPrice1, R.id.txtPrice2, R.id.txtPrice3, R.id.txtPrice4 };

		for (int i = 0; i < 4; i++) {
			payTypeLayouts[i] = (RelativeLayout) this.findViewById(payTypeIds[i]);
			payTypeLayouts[i].setOnClickListener(this);

			titleViews[i] = (TextView) this.findViewById(titleIds[i]);
			priceViews[i] = (TextView) this.findViewById(priceIds[i]);
			descViews[i] = (TextView) this.findViewById(descIds[i]);

		}

		// Only the first four products get a slot. Six products leave the last two with no slot;
		// two products leave slots 2 and 3 to be hidden by the loop after this one.
		this.payTypes = ProductCatalog.getProducts();
		int size = this.payTypes.length;
		if (size > 4) {
			size = 4;
		}

		for (int i = 0; i < size; i++) {
			PayProduct product = this.payTypes[i];
			// A product priced below 1 hides its slot but keeps its index, so slot i still stands
			// for payTypes[i].
			if (product.price < 1) {
				payTypeLayouts[i].setVisibility(View.GONE);
				continue;
			} else {
				titleViews[i].setText(product.name);
				descViews[i].setText(product.description);
				priceViews[i].setText("" + product.price);
			}

		}

		for (int i = size; i < 4; i++) {

			payTypeLayouts[i].setVisibility(View.GONE);
		}

		selectPayType(0);

	}

	/**
	 * The index into payTypes of the chosen product. It is also the index of the highlighted slot,
	 * because slots and products match one to one.
	 */
	int selectedIndex = 0;

	/**
	 * When there are no products, it shows a retry hint and asks SvrMain to reload all data
	 * instead of indexing the empty array. Otherwise it shows the price with the coin unit and the
	 * description. It then resets every slot's background before highlighting the chosen one, so
	 * exactly one slot looks selected.
	 */
	void selectPayType(int index) {

		this.selectedIndex = index;

		if (this.payTypes.length == 0) {
			// 重新加心数据了。
			Toast.makeText(this, "请关闭界面后重试！", Toast.LENGTH_LONG).show();
			SvrMain.requestLoad(this, "load_all");
			return;
		}

		PayProduct product = this.payTypes[this.selectedIndex];

		amountView.setText(product.price + "鲤鱼币");
		amountYsView.setText(product.description);

		for (int i = 0; i < payTypeLayouts.length; i++) {
			payTypeLayouts[i].setBackgroundResource(R.drawable.sel_no_select);
		}
		payTypeLayouts[index].setBackgroundResource(R.drawable.sel_select);

	}

	/**
	 * Handles only the payForOther reply. A statue of 1 refreshes user info and opens the payment
	 * log screen; any other value shows a failure toast with the server's msg.
	 */
	@Override
	public void onReceiveData(int reqid, SafeJsonObject js, int statue, String msg, String key) {
		if (reqid == R.id.btnPayForOther) {
			if (statue == 1) {
				Toast.makeText(this, "代人付款成功！", Toast.LENGTH_SHORT).show();
				SvrMain.requestLoad(this, "load_userInfo");
				Intent intent = new Intent(this, payForOtherLogAct.class);
				startActivity(intent);

			} else {
				Toast.makeText(this, "代人付款失败：" + msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void showLog(View v) {
		Intent intent = new Intent(this, payForOtherLogAct.class);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A click on slot i selects product index i, matching the order of the id arrays in
		// onCreate.
		if (id == R.id.rl_payType1) {
			selectPayType(0);
			return;
		}
		if (id == R.id.rl_payType2) {
			selectPayType(1);
			return;
		}
		if (id == R.id.rl_payType3) {
			selectPayType(2);
			return;
		}
		if (id == R.id.rl_payType4) {
			selectPayType(3);
			return;
		}
		if (id == R.id.btnGoToPayLYB) {
			Intent intent = new Intent(this, payLYBSelectAct.class);
			startActivity(intent);

			return;

		}

		if (id == R.id.btnPayForOther) {
			EditText nameView = (EditText) this.findViewById(R.id.edit_name);
			EditText telView = (EditText) this.findViewById(R.id.edit_Tel0);
			String tel = telView.getText().toString().trim();
			String name = nameView.getText().toString().trim();

			// Only the trimmed length is checked. For example, " 13800000000 " trims to 11
			// characters and passes.
			if (tel.length() != 11) {
				Toast.makeText(this, "手机号必须为11位数字！", Toast.LENGTH_LONG).show();
				return;
			}
			if (name.length() < 1) {
				Toast.makeText(this, "请填写姓名！", Toast.LENGTH_LONG).show();
				return;
			}

			// no products loaded yet: show the retry hint instead of indexing an empty array
			if (payTypes.length == 0) {
				selectPayType(0);
				return;
			}

			// The request carries the phone, the name, a fixed type of 0 and the chosen product's
			// id as text.
			SafeJsonObject js = new SafeJsonObject();

			js.putString("tel", tel);
			js.putString("name", name);

			js.putInt("type", 0);
			js.putString("prdID", "" + payTypes[selectedIndex].id);

			// The button id doubles as the request code, so onReceiveData can pick out this reply.
			HttpRequest.post(this, this, 2, R.id.btnPayForOther, "payForOther", js, "代人付款中！");

		}

	}

	/**
	 * payTypes is filled in onCreate from ProductCatalog. The four slot arrays are fixed at four
	 * entries, the most products this screen can show.
	 */
	PayProduct[] payTypes;
	RelativeLayout payTypeLayouts[] = new RelativeLayout[4];

	TextView titleViews[] = new TextView[4];

	TextView descViews[] = new TextView[4];

	TextView priceViews[] = new TextView[4];

	private Handler handler;

	/**
	 * Maps the Alipay result the same way as the web-view pay screen: 9000 refreshes user info and
	 * reports success, 6001 reports a cancel, and anything else reports failure.
	 */
	public void handlePayMessage(Message msg) {
		@SuppressWarnings("unchecked")
		PayResult payResult = new PayResult((Map<String, String>) msg.obj);
		@SuppressWarnings("unused")
		String resultInfo = payResult.getResult();
		String resultStatus = "" + payResult.getResultStatus();

		if (resultStatus.equals("9000")) {
			SvrMain.requestLoad(this, "load_userInfo");
			Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
		} else if (resultStatus.equals("6001")) {
			Toast.makeText(this, "支付取消!", Toast.LENGTH_SHORT).show();
		} else {

			Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
