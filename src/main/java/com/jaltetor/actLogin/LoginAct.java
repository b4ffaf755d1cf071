package com.jaltetor.actLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;
import app.user.AppPrefs;
import app.user.UserStore;

import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;

/**
 * Login screen (opened by ActivityHelper.gotoLogin): phone and password go to the server's "login";
 * on success its answer (uid, token, loginKey, tel, ...) is stored by UserStore.saveAll and the main
 * tab screen is opened again.
 */
public class LoginAct extends BaseActivity implements ResponseListener {
    EditText telEdit;
    EditText pwdEdit;
    TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        telEdit = (EditText) findViewById(R.id.edt_login_tel);
        pwdEdit = (EditText) findViewById(R.id.edt_login_pwd);
        msgText = (TextView) findViewById(R.id.txt_login_msg);
        // logout keeps the phone number, so it is offered again
        telEdit.setText(UserStore.getTel());
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    void login() {
        String tel = telEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString();
        if (tel.length() < 1) {
            showMessage("请输入手机号！");
            return;
        }
        if (pwd.length() < 1) {
            showMessage("请输入密码！");
            return;
        }
        msgText.setText("");
        SafeJsonObject postData = new SafeJsonObject();
        postData.putString("tel", tel);
        postData.putString("pwd", pwd);
        postData.putString("SystemType", AppPrefs.getSystemType());
        HttpRequest.post(this, this, HttpRequest.TYPE_DEFAULT, R.id.btn_login, "login", postData, "正在登录...");
    }

    @Override
    public void onReceiveData(int requestId, SafeJsonObject data, int code, String message, String detail) {
        if (code == 1) {
            UserStore.saveAll(data);
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
        } else {
            if (message == null || message.length() < 1) message = "登录失败！";
            showMessage(message);
        }
    }

    void showMessage(String message) {
        msgText.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
