/*
 * Form to add or edit a customer: a positive "cusID" extra switches to edit mode, with name and
 * phone filled in from the extras. save checks the input, posts "editHLYCus", and on success
 * replaces the local record with the one the server returns. It then broadcasts "onChg_HLYCus",
 * which the list screen answers by reloading, and closes.
 */
package com.jaltetor.actHLYCus;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import model.CusDao;
import model.CusEntity;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.ToastUtil;

import net.dalveria.wbzy.R;

public class HLYCusAddAct extends BaseActivity {
    EditText nameBox, telBox;
    long cusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hly_cus_add_act);
        nameBox = (EditText) findViewById(R.id.txt_CusName);
        telBox = (EditText) findViewById(R.id.txt_CusTel);

        // 0, the default, means a new customer.
        cusId = getIntent().getLongExtra("cusID", 0);
        if (cusId > 0) {
            nameBox.setText(getIntent().getStringExtra("cusName"));
            telBox.setText(getIntent().getStringExtra("cusTel"));

            TextView txtTitlebarTitle = (TextView) findViewById(R.id.txt_titleBarTitle);
            txtTitlebarTitle.setText("修改客户");
        }
    }

    @Override
    public void back(View view) {
       finish();
    }

    public void save(View view) {
        String name = nameBox.getText().toString();
        String tel = telBox.getText().toString();

        String s = "";
        // All problems are collected into one message: the untrimmed name needs at least 2
        // characters, and the trimmed phone exactly 11 characters, with no digit check.
        if (name.length()<2) s+="请填写姓名，至少两个字!\r\n";
        tel = tel.trim();
        if (tel.length()!=11) s+="请输入11位手机号!\r\n";

        if (s.length()>0) {
            ToastUtil.showNearView(getActivity(), view, s);
            return;
        }

        SafeJsonObject jParam = new SafeJsonObject();
        // The id is sent only in edit mode.
        if (cusId>0) jParam.putLong("id", cusId);
        jParam.putString("name", name);
        jParam.putString("tel", tel);
        HttpRequest.post(this, new ResponseListener() {
            @Override
            public void onReceiveData(int classId, SafeJsonObject jResult, int retCode, String retMsg, String infoMsg) {
                if (retCode==1) {
                    CusEntity cus = new CusEntity();
                    jResult.fillEntity("cus", cus);
                    // Only a returned customer with a positive id is stored (delete, then save)
                    // and closes the screen; otherwise the form stays open.
                    if (cus.id>0) {
                        CusDao.delete(getActivity(), cus.id);
                        CusDao.save(getActivity(), cus, true);

                        BaseActivity.notifyChange(getActivity(), "onChg_HLYCus", "", 0);

                        getActivity().finish();
                    }
                } else {
                    ToastUtil.showNearView(getActivity(), view, retMsg);
                }
            }
        }, HttpRequest.TYPE_TOKEN, 0, "editHLYCus", jParam, "正在保存！");
    }
}
