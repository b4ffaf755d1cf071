/*
 * Lets the user pick one of four coin packages and pay for it through the Alipay SDK. onCreate
 * fills in the user header and coin balance, wires the four option rows and the pay button to
 * onClick, and builds a Handler on the main thread. onClick records selectedType and redraws the
 * price texts and highlights. The pay button posts a "pay" request whose reqType is the button id.
 * onReceiveData then runs PayTask.payV2 with the returned sign on a new thread and passes the
 * result map through the handler to onPayResult, which shows a toast and may trigger a user info
 * reload.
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

import app.user.UserStore;

import java.util.Map;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.svrBxmm.SvrMain;

import net.dalveria.wbzy.R;

public class payLYBSelectAct extends BaseActivity implements View.OnClickListener,ResponseListener {
    RelativeLayout payType1Layout;
    RelativeLayout payType2Layout;
    RelativeLayout payType3Layout;
    RelativeLayout payType4Layout;

    TextView amountYsView;
    TextView amountView;

    /**
     * Starts at 1, so pressing pay before tapping any option requests the first package. Only the
     * values 1 to 4 are ever set.
     */
    int selectedType=1;

    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_pay_lyb_select_act);

        ((TextView)findViewById(R.id.me_myname)).setText(UserStore.getUName());
        UserStore.loadHeadImage((ImageView) findViewById(R.id.headImg), true);

        // Concatenating with an empty string turns the coin count into its decimal text for
        // txt_useTimeDayNum.
        String str=""+UserStore.getHlyCoins();
        TextView txtTitle=(TextView)findViewById(R.id.txt_userTime);
        TextView txtValue=(TextView)findViewById(R.id.txt_useTimeDayNum);
        TextView txtUnit=(TextView)findViewById(R.id.txt_useTimeUnit);

        txtValue.setText(str);

        View btn=findViewById(R.id.btnPay);
        btn.setOnClickListener(this);

        // Built in onCreate on the main thread, so handleMessage, and through it onPayResult, runs
        // there and can show toasts even though the payment call finishes on a worker thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onPayResult(msg);
            };
        };

        payType1Layout = (RelativeLayout) findViewById(R.id.rl_payType1);
        payType1Layout.setOnClickListener(this);

        payType2Layout = (RelativeLayout) findViewById(R.id.rl_payType2);
        payType2Layout.setOnClickListener(this);

        payType3Layout = (RelativeLayout) findViewById(R.id.rl_payType3);
        payType3Layout.setOnClickListener(this);

        payType4Layout = (RelativeLayout) findViewById(R.id.rl_payType4);
        payType4Layout.setOnClickListener(this);

        amountView = (TextView) findViewById(R.id.txt_amount);
        amountYsView = (TextView) findViewById(R.id.txt_amount_ys);
    }
    /*
    打开日志记录
     */

    public void showLog(View view){
        // Opens the shared payment log screen with payType 2. payLogAct titles that as the coin
        // purchase list (购买鲤鱼币记录) and sends it as the request type.
        Intent intent=new Intent(this,payLogAct.class);
        intent.putExtra("payType",2);
        startActivity(intent);
    }
    @Override
    public void onReceiveData(int reqType, SafeJsonObject result, int msgCode, String caption, String msg){

        // The request type is the pay button id, the same value passed in onClick, so any other
        // response is ignored here.
        if(reqType==R.id.btnPay){
            if(msgCode==1){
                final String sign=result.getStringOrEmpty("sign");
                // The payment call runs on its own thread and returns a result map. Only that map
                // crosses back to the main thread, as msg.obj with what set to 1.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(payLYBSelectAct.this);
                        // 调用支付接口，获取支付结果
                        Map<String, String> map=alipay.payV2(sign, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }else
                Toast.makeText(this,"支付失败："+caption,Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View view) {
        int res=view.getId();

        // Each branch sets selectedType, shows the fixed price and savings texts for that option,
        // and gives only the tapped row the selected background. The displayed amounts are never
        // sent; the server receives only the option number.
        if(res == R.id.rl_payType1){
            selectedType=1;
            amountView.setText("￥5000");
            amountYsView.setText("省5000元");

            payType1Layout.setBackgroundResource(R.drawable.sel_select);
            payType2Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType3Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType4Layout.setBackgroundResource(R.drawable.sel_no_select);

        }else if(res == R.id.rl_payType2) {
            selectedType=2;
            amountView.setText("￥9000");
            amountYsView.setText("省11000元");

            payType1Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType2Layout.setBackgroundResource(R.drawable.sel_select);
            payType3Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType4Layout.setBackgroundResource(R.drawable.sel_no_select);

        }else if(res == R.id.rl_payType3) {
            selectedType=3;
            amountView.setText("￥20000");
            amountYsView.setText("省30000元");

            payType1Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType2Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType3Layout.setBackgroundResource(R.drawable.sel_select);
            payType4Layout.setBackgroundResource(R.drawable.sel_no_select);
        }else if(res == R.id.rl_payType4) {
            selectedType=4;
            amountView.setText("￥35000");
            amountYsView.setText("省65000元");

            payType1Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType2Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType3Layout.setBackgroundResource(R.drawable.sel_no_select);
            payType4Layout.setBackgroundResource(R.drawable.sel_select);
        }else if(res == R.id.btnPay) {

            // The request body carries type LYB and the option number as a string, e.g. option 3
            // sends payType "3".
            SafeJsonObject jobj=new SafeJsonObject();
            jobj.putString("type","LYB");
            jobj.putString("payType",""+selectedType);

            // R.id.btnPay also serves as the request type, which onReceiveData matches before
            // starting the payment.
            HttpRequest.post(this,this, 2, R.id.btnPay, "pay", jobj, "获取支付信息！");

        }
    }
    /**
     * Wraps the map the worker thread sent, so the cast relies on msg.obj always holding the
     * Map<String, String> from payV2. The status becomes a string through "" + so that it can be
     * compared with equals.
     */
    public void onPayResult(Message msg){
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

        payResult.getResult();
        String resultInfo = "" + payResult.getResultStatus();
        // Only status "9000" requests a "load_userInfo" reload. Any other status, a cancel included,
        // shows the failure toast with the whole result.
        if (resultInfo.equals("9000")) {
            SvrMain.requestLoad(this, "load_userInfo");
            Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            Toast.makeText(this,"支付失败："+payResult.toString(),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

}
