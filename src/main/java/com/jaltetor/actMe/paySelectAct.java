/*
 * Lets the user choose a VIP product from the catalog and pay for it through the Alipay SDK.
 * onCreate shows the optional expiry notice, the user header and the days left. It then maps up to
 * eight option rows to ProductCatalog products and selects the first. Row taps go through
 * selectOption, which stores selectedIndex and redraws the price, description and highlight. The
 * pay button posts a "pay" request for packages[selectedIndex]. The returned sign is paid on a
 * worker thread, and the result map comes back through handler to onPayResult on the main thread.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.DateFormatter;
import app.user.UserStore;

import product.PayProduct;
import product.ProductCatalog;

import java.util.Date;
import java.util.Map;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

public class paySelectAct extends BaseActivity implements View.OnClickListener, ResponseListener {
    RelativeLayout[] optionLayouts;
    PayProduct[] packages;

    TextView amountYsView;
    TextView amountView;
    TextView oldPriceView;
    TextView descView;

    int selectedIndex = 0;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_pay_select_act);

        // When the caller passes isNote true, a notice that VIP membership has expired is shown
        // first. Both of its buttons only dismiss it.
        boolean isNote = getIntent().getBooleanExtra("isNote", false);
        if (isNote) {
            final TagInputDialog dialog = new TagInputDialog(this);

            dialog.showWithButtons(3, "", "确定", "提示", "您的VIP会员已经过期，请付费后才能使用此功能！",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
        }

        ((TextView) findViewById(R.id.me_myname)).setText(UserStore.getUName());
        UserStore.loadHeadImage((ImageView) findViewById(R.id.headImg), true);

        Date endDate = UserStore.getPeriodOfUse();

        // An end date whose year is before 2016 is treated as VIP never having been bought, so no
        // day count is shown.
        int beginYear = new DateFormatter(endDate).getYear();

        TextView txtTitle = (TextView) findViewById(R.id.txt_userTime);
        TextView txtValue = (TextView) findViewById(R.id.txt_useTimeDayNum);
        TextView txtUnit = (TextView) findViewById(R.id.txt_useTimeUnit);
        if (beginYear < 2016) {
            txtTitle.setText("您尚未购买VIP会员！");

            txtValue.setVisibility(View.INVISIBLE);
            txtUnit.setVisibility(View.INVISIBLE);
        } else {

            Date toDayDate = new Date();
            // Counts whole days left, truncated toward zero by integer division, and shows the
            // count plus one. An end 36 hours ahead gives left 1 and shows 2. An end 12 hours in
            // the past gives 0, not a negative number, so it still shows 1.
            long left = (endDate.getTime() - toDayDate.getTime()) / (3600 * 24 * 1000);

            // Only an end date at least one full day in the past makes left negative and shows the
            // expired text.
            if (left < 0) {
                txtTitle.setText("您的VIP会员已过期！");

                txtValue.setVisibility(View.INVISIBLE);
                txtUnit.setVisibility(View.INVISIBLE);
            } else
                txtValue.setText("" + (left + 1));
        }

        View btn = findViewById(R.id.btnPay);
        btn.setOnClickListener(this);

        // Built on the main thread in onCreate, so onPayResult runs there and can show toasts
        // although payV2 returns on a worker thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onPayResult(msg);
            }
        };

        amountView = (TextView) findViewById(R.id.txt_amount);
        amountYsView = (TextView) findViewById(R.id.txt_amount_ys);
        oldPriceView = (TextView) findViewById(R.id.txt_oldPrice);
        descView = (TextView) findViewById(R.id.txt_desc);

        // Row ids and title ids are parallel arrays: index i of each belongs to the same option,
        // and onClick maps rl_payN to index N.
        int[] res = new int[]{R.id.rl_pay0, R.id.rl_pay1, R.id.rl_pay2,
                R.id.rl_pay3, R.id.rl_pay4, R.id.rl_pay5, R.id.rl_pay6,
                R.id.rl_pay7};
        int[] txtRes = new int[]{R.id.txtTitle, R.id.txtTitle1, R.id.txtTitle2,
                R.id.txtTitle3, R.id.txtTitle4, R.id.txtTitle5, R.id.txtTitle6,
                R.id.txtTitle7};

        optionLayouts = new RelativeLayout[res.length];
        optionTextViews = new TextView[res.length];
        try {

        for (int i = 0; i < res.length; i++) {
            optionLayouts[i] = (RelativeLayout) findViewById(res[i]);
            optionLayouts[i].setOnClickListener(this);

            optionTextViews[i] = (TextView) findViewById(txtRes[i]);
        }

        packages = ProductCatalog.getProducts();
        // m is the number of options shown, the smaller of the catalog size and 8. For example, 5
        // products fill rows 0 to 4 and hide rows 5 to 7.
        int m=packages.length;
        if(m>res.length)
            m=res.length;
        for (int i = 0; i < m; i++) {
            PayProduct item=packages[i];
            optionTextViews[i].setText(item.name);
        }
        // Hidden rows are GONE, so they take no space and receive no taps. This keeps the indices
        // that reach selectOption within the catalog.
        for(int i=m;i<res.length;i++){
            optionLayouts[i].setVisibility(View.GONE);
        }
        // Selecting index 0 draws the first product's price when the screen opens. With an empty
        // catalog it shows the retry toast and requests a reload instead.
        selectOption(0);
        }catch (Exception ex){
            ex.toString();
        }
    }
    /*
    打开日志记录
     */

    public void showLog(View view) {
        Intent intent = new Intent(this, payLogAct.class);
        // payType 1 makes payLogAct show the purchase records title (购买记录) and request that type.
        intent.putExtra("payType", 1);
        startActivity(intent);
    }

    @Override
    public void onReceiveData(int reqType, SafeJsonObject result, int msgCode, String caption, String msg) {

        // The pay button id is the request type of the "pay" request posted in onClick.
        if (reqType == R.id.btnPay) {
            if (msgCode == 1) {
                final String sign = result.getStringOrEmpty("sign");
                // The payment call runs on its own thread. Only its result map crosses back to the
                // main thread, as msg.obj with what set to 1.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(paySelectAct.this);
                        // 调用支付接口，获取支付结果
                        Map<String, String> map = alipay.payV2(sign, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else
                Toast.makeText(this, "支付失败：" + caption, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int res = view.getId();

        if (res == R.id.rl_pay0) {
            selectOption(0);
        } else if (res == R.id.rl_pay1) {
            selectOption(1);
        } else if (res == R.id.rl_pay2) {
            selectOption(2);
        } else if (res == R.id.rl_pay3) {
            selectOption(3);
        } else if (res == R.id.rl_pay4) {
            selectOption(4);
        } else if (res == R.id.rl_pay5) {
            selectOption(5);
        } else if (res == R.id.rl_pay6) {
            selectOption(6);
        } else if(res == R.id.rl_pay7) {
            selectOption(7);
        } else if (res == R.id.btnPay) {
            // Covers an empty catalog, where selectOption stored an index but drew nothing, and
            // any stored index past the catalog's end.
            if (packages.length < 1 || selectedIndex >= packages.length) {
                Toast.makeText(this, "请关闭界面后重试！", Toast.LENGTH_LONG).show();
                return;
            }

            SafeJsonObject jobj = new SafeJsonObject();
            // Only the product id identifies the purchase: payAmount is always "0" and type is
            // always "buy1". For example, a product with id 12 sends prdID "12".
            jobj.putString("payAmount", "0");
            jobj.putString("type", "buy1");
            jobj.putString("prdID", "" + packages[selectedIndex].id);

            HttpRequest.post(this, this, 2, R.id.btnPay, "pay", jobj, "获取支付信息！");

        }
    }

    /**
     * Title views of the option rows, parallel to optionLayouts and filled in onCreate.
     */
    TextView[] optionTextViews;

    /**
     * Stores the index first. With an empty catalog it shows a toast and requests a "load_all" reload
     * instead of indexing.
     */
    void selectOption(int selectedIndex) {
        this.selectedIndex = selectedIndex;

        if (packages.length == 0) {
            Toast.makeText(this, "请关闭界面后重试！", Toast.LENGTH_LONG).show();
            SvrMain.requestLoad(this, "load_all");
            return;
        }
        PayProduct prd = packages[this.selectedIndex];
        String desc=prd.description;
        descView.setText(prd.name + "说明：" + desc);
        // Equal prices hide the savings and old-price texts. Otherwise, for example, originalPrice
        // 30 and price 20 show 省￥10, 原价￥30 and 活动价￥20.
        if (prd.originalPrice == prd.price) {
            amountYsView.setVisibility(View.INVISIBLE);
            oldPriceView.setVisibility(View.GONE);
            amountView.setText("￥" + prd.price);
        } else {
            amountYsView.setText("省￥" + (prd.originalPrice - prd.price));
            amountYsView.setVisibility(View.VISIBLE);
            oldPriceView.setVisibility(View.VISIBLE);
            oldPriceView.setText("原价￥" + prd.originalPrice);

            amountView.setText("活动价￥" + prd.price);
        }
        // Clears every row, hidden ones included, and then highlights the chosen one, so exactly
        // one row shows the selected background.
        for(int i=0;i<optionLayouts.length;i++)
            optionLayouts[i].setBackgroundResource(R.drawable.sel_no_select);

        optionLayouts[selectedIndex].setBackgroundResource(R.drawable.sel_select);
    }

    public void onPayResult(Message msg) {
        // The cast relies on the worker thread putting the payV2 map in msg.obj. The status is
        // turned into text with "" + before it is compared with equals.
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

        payResult.getResult();
        String resultInfo = "" + payResult.getResultStatus();
        // Only "9000" requests a "load_userInfo" reload. "6001" gets its own short toast; any other
        // status gets the generic failure toast.
        if (resultInfo.equals("9000")) {
            SvrMain.requestLoad(this, "load_userInfo");
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
        } else if (resultInfo.equals("6001")) {
            Toast.makeText(this, "支付取消!", Toast.LENGTH_SHORT).show();
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            Toast.makeText(this, "支付失败!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
