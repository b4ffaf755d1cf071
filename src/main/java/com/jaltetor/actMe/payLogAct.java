/*
 * Shows a list of payment records whose kind is chosen by the payType intent extra. onCreate binds
 * an adapter over the logs array, sets the title for payType 1 or 2, and posts a "getPayLog"
 * request that carries that value as type. onReceiveData, for request type 1, swaps in the
 * returned list and redraws the adapter, or reports a failure or an empty result in txt_Msg.
 * paySelectAct opens it with payType 1 and payLYBSelectAct with payType 2.
 */
package com.jaltetor.actMe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.DateFormatter;

import dao.PayLog;

import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class payLogAct extends BaseActivity implements ResponseListener
{
    PayLogAdapter adapter;
    /**
     * An empty array rather than null, so getCount is 0 and no rows are drawn until data arrives.
     */
    PayLog[] logs=new PayLog[0];

    ListView listView;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_log_act);

        listView=(ListView)findViewById(R.id.listVideo);
        handler=new Handler();

        adapter=new PayLogAdapter();
        listView.setAdapter(adapter);

        TextView txt=(TextView)findViewById(R.id.txt_titleBarTitle);
        // Defaults to 1 when the extra is missing. Values other than 1 and 2 leave the layout's
        // own title text but are still sent as type.
        int payType=getIntent().getIntExtra("payType",1);
        SafeJsonObject para=new SafeJsonObject();
        switch(payType){
            case 1:txt.setText("购买记录");break;
            case 2:txt.setText("购买鲤鱼币记录");break;
        }
        para.putInt("type", payType);
        // The 1 here is the reqType that onReceiveData waits for.
        HttpRequest.post(this, this, 2, 1, "getPayLog", para, "加载中！");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    /**
     * Reads the activity's logs field on every call, so assigning a new array and calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    public class PayLogAdapter extends BaseAdapter {
        Context context = payLogAct.this;

        @Override
        public int getCount() {
            return logs.length;
        }

        @Override
        public Object getItem(int arg0) {
            return logs[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View view, ViewGroup arg2) {
            // Rows are recycled: a new view is inflated only when none is passed in, and all three
            // texts are reset for each position so no stale values remain.
            if (view == null) {
                view = LayoutInflater.from(payLogAct.this).inflate(R.layout.pay_log_item, null);
            }
            PayLog item = logs[arg0];
            view.setTag(item);

            TextView txtTitle = (TextView) view.findViewById(R.id.textTitle);
            TextView txtTime = (TextView) view.findViewById(R.id.textTime);
            TextView txtDesc = (TextView) view.findViewById(R.id.textDesc);

            txtTime.setText(DateFormatter.format(item.time));
            txtDesc.setText("付款金额" + item.amount);
            txtTitle.setText(item.title);

            return view;
        }

        public void refresh() {

        }
    }

    @Override
    public void onReceiveData(int reqType, SafeJsonObject result, int msgCode, String caption, String msg) {
        if(reqType==1){
            TextView txtMsg=(TextView)findViewById(R.id.txt_Msg);
            if(msgCode!=1){
                Toast.makeText(this,caption,Toast.LENGTH_LONG).show();
                txtMsg.setText("加载失败！");
                return;
            }
            txtMsg.setVisibility(View.GONE);
            PayLog[] payLogs=(PayLog[])result.getEntities("list",new PayLog());
            if(payLogs==null ||payLogs.length<1){
                txtMsg.setVisibility(View.VISIBLE);
                txtMsg.setText("无记录！");
                return;
            }
            // Assign the array before notifying, so the ListView rebinds from the new data.
            logs=payLogs;
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder for one log entry whose natural order is ascending amount. compareTo casts its
     * argument, so mixing in objects of other types throws ClassCastException.
     */
    public class PayLogEntry implements Comparable {
        public PayLogEntry(){

        }
        public int id;
        public String name;
        public long time;
        public String timeText;
        public int amount;
        public String note;
        public long stamp;
        public boolean enabled;
        public PayLogEntry(int id,String name,long time,String timeText,int amount,boolean enabled){
            this.id=id;
            this.name=name;
            this.time=time;
            this.timeText=timeText;
            this.amount=amount;
            this.enabled=enabled;
        }

        @Override
        public int compareTo(Object another) {
                return compareByAmount((PayLogEntry)another);
        }
        /**
         * Returns only 1, 0 or -1, e.g. amounts 2 and 7 give -1.
         */
        public int compareByAmount(PayLogEntry another){

            if(amount>another.amount){
                return 1;
            }else if(amount==another.amount){
                return 0;
            }else{
                return -1;
            }
        }
    }

}
