/*
 * Lets the user top up their balance through Alipay or pay for another person given by name and
 * phone. Each button checks its input and posts to the server with the button id as the request
 * id, so onReceiveData can tell the replies apart. A pay reply carries a signed order string that
 * goes to the Alipay SDK off the main thread. The SDK result returns through payHandler to
 * handlePayResult, and any success reloads user info through SvrMain.
 */
package com.jaltetor.actMe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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

      public class agentPayAct extends BaseActivity implements View.OnClickListener, ResponseListener{
      
		
		/**
		 * Created in onCreate on the main thread, so results sent from the payment thread are
		 * handled where toasts can be shown.
		 */
		private Handler payHandler;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.me_agent_pay_act);		
			String sMoney=""+UserStore.getBalance();
			String sHlyb=""+ UserStore.getHlyCoins();
			TextView txtTime=(TextView)findViewById(R.id.txtPeriodOfUse);
			txtTime.setText("充值金额："+sMoney+";鲤鱼币:"+sHlyb);
			findViewById(R.id.btnPay).setOnClickListener(this);
			findViewById(R.id.btnPayForOther).setOnClickListener(this);

			payHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					handlePayResult(msg);
				}
			};
		}
		 @Override
		 public void onReceiveData(int reqId,SafeJsonObject resp,int resultCode,String message,String user){
				if(reqId==R.id.btnPay){ 
				    if (resultCode==1){ 
				    	 // The signed order string from the server is passed unchanged to payV2.
				    	 final String sign=resp.getStringOrEmpty("sign");
				    	 Runnable payRunnable = new Runnable() {  
							   
				               @Override  
				               public void run() {  
				                   PayTask aliPay = new PayTask(agentPayAct.this);  
				                   Map<String, String> result = aliPay.payV2(sign, true);  
				                     
				                   Message msg = new Message();  
				                   // what is set to 1, but handleMessage passes every message to
				                   // handlePayResult whatever its what value.
				                   msg.what = 1;  
				                   msg.obj = result;  
				                   payHandler.sendMessage(msg);  
				               }  
				           };  
				         // 必须异步调用  
				           Thread payThread = new Thread(payRunnable);  
				           payThread.start(); 
				    }else{ 
				    	Toast.makeText(this, "支付失败："+message, Toast.LENGTH_SHORT).show(); 
				    } 
				}
				else if(reqId==R.id.btnPayForOther)
				{
					   if (resultCode==1)
					   {
						   Toast.makeText(this, "代人付款成功！", Toast.LENGTH_SHORT).show();
						   // Success reloads user info the same way a successful Alipay top-up
						   // does.
						   SvrMain.requestLoad(this, "load_userInfo");
					   }
					   else 
					   { 
					    	Toast.makeText(this, "代人付款失败："+message, Toast.LENGTH_SHORT).show(); 
					   } 
				}
			} 
			@Override
			public void onClick(View v) {
				int id=v.getId();
				if(id==R.id.btnPay){ 
					EditText txt=(EditText)findViewById(R.id.edit_amount);
					int payAmount=0;
					try{
						// Empty or non-numeric input throws, clears the field and leaves payAmount
						// at 0, which the minimum check below then rejects.
						payAmount=	Integer.parseInt(txt.getText().toString());
					}
					catch(Exception e){	 
						txt.setText("");
					}
					// Amounts below 100 stop here; for example 99 shows the minimum toast and
					// nothing is sent.
					if (payAmount<100)
					{
						Toast.makeText(this, "一次至少充值100元", Toast.LENGTH_LONG).show(); 
						return;
					}
					SafeJsonObject data=new SafeJsonObject();
					data.putString("payAmount", ""+payAmount);
					HttpRequest.post(this, this, 2, R.id.btnPay, "pay", data, "获取支付信息！");
				}
				else if(id==R.id.btnPayForOther)
				{
					EditText txtName=(EditText)findViewById(R.id.edit_name);
					EditText txtTel=(EditText)findViewById(R.id.edit_Tel0);
					String tel=txtTel.getText().toString().trim();
					String name=txtName.getText().toString().trim();
					// Only the length is checked after trimming, so any 11 characters pass this
					// test.
					if (tel.length()!=11)
					{
						Toast.makeText(this, "手机号必须为11位数字！", Toast.LENGTH_LONG).show(); 
						return ; 
					}
					if (name.length()<1)
					{
						Toast.makeText(this, "请填写姓名！", Toast.LENGTH_LONG).show(); 
						return ; 
					}
					SafeJsonObject data=new SafeJsonObject();
					data.putString("tel", tel);
					data.putString("name", name);
					HttpRequest.post(this, this, 2, R.id.btnPayForOther, "payForOther", data, "获取支付信息！");
				}
			}
			public void handlePayResult(Message msg){
				// msg.obj holds the Map that payV2 returned on the payment thread.
				PayResult result = new PayResult((Map<String, String>) msg.obj);  
		        result.parse();  
		        String resultStatus = result.getResultStatus();  
		        // Concatenating with an empty string turns a null status into the text null, so
		        // the equals call cannot throw.
		        String statusCode=""+resultStatus;
		        // 9000表示支付成功
		        if (statusCode.equals("9000")){  
		            SvrMain.requestLoad(this, "load_userInfo");
		        	Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show(); 
		        }else{  
		        	Toast.makeText(this, "支付失败"+result.toString(), Toast.LENGTH_SHORT).show(); 
		        }  
			}
		 
			@Override
		protected void onResume() {
			super.onResume();
		 
		}
}
