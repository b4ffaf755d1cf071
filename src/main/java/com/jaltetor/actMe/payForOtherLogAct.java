/*
 * Shows the pay-for-other records fetched from the server in one request. onCreate binds an
 * adapter over the logs array and posts a "getPayForOtherLog" request. onReceiveData, called with
 * request type 1, replaces logs and tells the adapter to redraw, or shows a failure or empty
 * message in txt_Msg. The adapter reads the shared logs array on every call, so the list shows
 * whichever array was assigned last.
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

import dao.PayForOtherLog;

import net.dalveria.basAct.BaseActivity;

import org.json.JSONObject;

import net.dalveria.wbzy.R;

public class payForOtherLogAct extends BaseActivity implements ResponseListener
{
    PayForOtherLogAdapter adapter;
    /**
     * Starts as an empty array rather than null, so getCount returns 0 and the list draws no rows
     * before the response arrives.
     */
    PayForOtherLog[] logs=new PayForOtherLog[0];

    ListView listView;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_for_other_log_act);

        listView=(ListView)findViewById(R.id.listVideo);
        handler=new Handler();

        adapter=new PayForOtherLogAdapter();
        listView.setAdapter(adapter);

        // The 1 passed here is the reqType that onReceiveData checks for. The (JSONObject) cast on
        // null picks the post overload that takes a JSONObject, since the call also accepts a
        // SafeJsonObject elsewhere.
        HttpRequest.post(this, this, 2, 1, "getPayForOtherLog", (JSONObject) null, "加载中！");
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
     * Holds no data of its own: every method reads the enclosing activity's logs field, so new
     * rows appear by replacing that array and calling notifyDataSetChanged.
     */
    public class PayForOtherLogAdapter extends BaseAdapter {
        Context context = payForOtherLogAct.this;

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
            // Inflates a row only when the ListView passes no recycled view. A recycled row keeps
            // its old texts until the three setText calls below overwrite them.
            if (view == null) {
                view = LayoutInflater.from(payForOtherLogAct.this).inflate(R.layout.pay_for_other_log_item, null);
            }
            PayForOtherLog item = logs[arg0];
            view.setTag(item);

            TextView txtTitle = (TextView) view.findViewById(R.id.textTitle);
            TextView txtTime = (TextView) view.findViewById(R.id.textTime);
            TextView txtDesc = (TextView) view.findViewById(R.id.textDesc);

            txtTime.setText(DateFormatter.format(item.time));
            // The amount is appended as is after the label 付款金额 (payment amount), e.g. amount 50
            // gives 付款金额50.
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
            PayForOtherLog[] payLogs=(PayForOtherLog[])result.getEntities("list",new PayForOtherLog());
            // A null or zero-length list shows 无记录 (no records) and keeps the previous logs array.
            if(payLogs==null ||payLogs.length<1){
                txtMsg.setVisibility(View.VISIBLE);
                txtMsg.setText("无记录！");
                return;
            }
            // Assigning the new array before notifyDataSetChanged makes the adapter read the new
            // rows when the ListView asks again.
            logs=payLogs;
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder for one log entry whose natural order is ascending amount. compareTo casts its
     * argument, so comparing it with anything other than a PayOtherLogEntry throws
     * ClassCastException.
     */
    public class PayOtherLogEntry implements Comparable {
        public PayOtherLogEntry(){

        }
        public int id;
        public String name;
        public long time;
        public String timeText;
        public int amount;
        public String note;
        public long stamp;
        public boolean enabled;
        public PayOtherLogEntry(int id,String name,long time,String timeText,int amount,boolean enabled){
            this.id=id;
            this.name=name;
            this.time=time;
            this.timeText=timeText;
            this.amount=amount;
            this.enabled=enabled;
        }

        @Override
        public int compareTo(Object another) {
                return compareByAmount((PayOtherLogEntry)another);
        }
        /**
         * Returns 1, 0 or -1 rather than a difference, e.g. amounts 5 and 3 give 1, and 3 and 3
         * give 0.
         */
        public int compareByAmount(PayOtherLogEntry another){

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
