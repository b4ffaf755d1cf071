/*
 * Edits the signed-in user's profile: name, description, five honour lines and, for role type 1
 * only, company, area, video and QR code. onCreate fills the form from UserStore and AppPrefs, and
 * save checks the input and posts it to "editUInfo". Tapping the head image opens
 * SelectPicActivity, and onActivityResult uploads the chosen file to "setHeadImg". Both server
 * replies come back to onReceiveData and are told apart by request code. The province and city
 * fields are shared: onCreate sets them, the area picker result replaces them, and save sends
 * them.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResponseListener;
import app.http.HttpRequest;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.ImageLoader2;
import app.user.Tips;
import app.user.UserStore;

import app.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class userEditInfoAct extends BaseActivity  implements ResponseListener {

    EditText nameEdit, coNameEdit, descEdit;
    /**
     * Current area choice. It is changed only by the area picker result, so save sends the stored
     * values untouched unless the user picked a new area.
     */
    String province, city;
    ImageView headImage;
    TextView areaText, videoText, weiXinQrText;
    String coName;
    /**
     * Request codes passed to HttpRequest and startActivityForResult so replies can be routed.
     * REQUEST_HEAD_PIC serves both as the picker request and as the upload request.
     */
    public static final int REQUEST_SAVE_INFO = 101;
    public static final int REQUEST_HEAD_PIC = 116;
    public static final int REQUEST_COVER_PIC = 117;
    public static final int REQUEST_EXTRA_PIC = 118;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit_info_act);
        initHeadImage();
        areaText = (TextView) findViewById(R.id.edit_myArea);
        coNameEdit = (EditText) findViewById(R.id.edit_myCo);
        nameEdit = (EditText) findViewById(R.id.edit_myName);
        videoText = (TextView) findViewById(R.id.editVideo);
        weiXinQrText = (TextView) findViewById(R.id.editmyWXQrCode);
        descEdit = (EditText) findViewById(R.id.edit_MyDesc);

        // Role type decides which rows apply. Any value other than 1 hides the company, area,
        // video, QR code and honour rows together with their divider lines.
        int roleType = UserStore.getRoleType();
        if (roleType != 1) {
            // Company related rows only apply to role type 1
            findViewById(R.id.rl_area).setVisibility(View.GONE);
            findViewById(R.id.rl_coName).setVisibility(View.GONE);
            findViewById(R.id.line_area).setVisibility(View.GONE);
            findViewById(R.id.line_co).setVisibility(View.GONE);
            findViewById(R.id.line_myVideo).setVisibility(View.GONE);
            findViewById(R.id.rl_myVideo).setVisibility(View.GONE);
            findViewById(R.id.line_myWXQrCode).setVisibility(View.GONE);
            findViewById(R.id.rl_myWXQrCode).setVisibility(View.GONE);
            findViewById(R.id.line_honour).setVisibility(View.GONE);
            findViewById(R.id.rl_honour).setVisibility(View.GONE);

        } else {
            // Only role type 1 shows the video and QR rows, so only it registers for the change
            // messages that onEvent handles.
            registerMsgReceiver();
        }


        UserInfo userInfo = UserStore.getBasicUserInfo();
        province = "" + userInfo.province;
        city = "" + userInfo.city;
        coName = userInfo.coName;

        // The area label is shown only when both parts are non-empty; province "A" and city "B"
        // display as "A-B".
        if (province.length() > 0 && city.length() > 0) {
            areaText.setText(province + "-" + city);
        }
        // Honours are kept as a JSON array under "myHonor". The boxes are filled only when it
        // holds at least five entries: with four or fewer, all five boxes keep their layout text,
        // and entries after the fifth are ignored.
        SafeJsonArray honours = SafeJsonArray.parse(AppPrefs.getString("myHonor"));
        if (honours.length() >= 5) {
            int hs[] = {R.id.edit_honour1, R.id.edit_honour2, R.id.edit_honour3, R.id.edit_honour4, R.id.edit_honour5};
            for (int i = 0; i < hs.length; i++) {
                EditText edt = (EditText) findViewById(hs[i]);
                edt.setText(honours.getStringAt(i));
            }
        }
        String tmp = AppPrefs.getString("videoUrl");
        if (tmp.length() > 0) {
            videoText.setText("已上传，点击修改！");
        }
        // A positive "WXQRCode" index means a QR image was uploaded; a missing key reads as 0 and
        // leaves the label alone.
        int weiXin = AppPrefs.getIntOr("WXQRCodeInd", 0);
        if (weiXin > 0) {
            weiXinQrText.setText("已上传，点击修改！");
        }
        coNameEdit.setText(coName);
        nameEdit.setText(userInfo.uName);
        descEdit.setText(userInfo.desc);

    }

    @Override
    public void onEvent(String tag, String tag2, int paramCount) {
        // "MyVideo" and "WXQRCode" are the tags the video and QR editors broadcast after a
        // successful save. They re-read AppPrefs so the labels update when the user returns. Other
        // tags are ignored, and a label is never reset here.
        switch (tag) {
            case "MyVideo":
                if (AppPrefs.getString("videoUrl").length() > 0) {
                    videoText.setText("已上传，点击修改！");
                }
                break;
            case "WXQRCode":
                if (AppPrefs.getIntOr("WXQRCodeInd", 0) > 0) {
                    weiXinQrText.setText("已上传，点击修改！");
                }
                break;
        }

    }


    public void onClick(View view) {
        int id = view.getId();
        // The picker is seeded with the current area and answers under ActivityHelper.REQUEST_AREA
        // in onActivityResult.
        if (id == R.id.edit_myArea) {
            ActivityHelper.chooseArea(this, province, city);
        } else if (id == R.id.editVideo) {
            Intent intent = new Intent(this, userEditVideoAct.class);
            startActivity(intent);

        } else if (id == R.id.editmyWXQrCode) {
            Intent intent = new Intent(this, userEditWeiXinQRCodeAct.class);
            startActivity(intent);
        } else if (id == R.id.edit_myCo) {
        }
    }


    /**
     * All validation errors are collected into one message, one line each, so an empty name
     * together with a one-character company name shows two lines at once. A name must have at
     * least two characters. The company name is checked only for role type 1, which also sets
     * haveCo to 1.
     */
    public void save(View view) {
        String myName = nameEdit.getText().toString();
        String desc = descEdit.getText().toString();
        String errStr = "";
        int haveCo = 0;
        if (myName.length() < 2) {
            errStr += "请填写姓名，至少两个字!\r\n";
        }
        if (UserStore.getRoleType() == 1) {
            String myCo = coNameEdit.getText().toString();
            if (myCo.length() < 2) {
                errStr += "请填写正确的公司名称或简称!\r\n";
            }
            haveCo = 1;
        }
        if (desc.length() > 1) {
        } else {
        }

        if (errStr.length() > 0) {
            Tips.show(errStr, this);
            return;
        }

        // All five honour boxes and the company name are sent even when their rows are hidden;
        // haveCoInfo is 1 only for role type 1.
        SafeJsonObject param = new SafeJsonObject();
        int hs[] = {R.id.edit_honour1, R.id.edit_honour2, R.id.edit_honour3, R.id.edit_honour4, R.id.edit_honour5};
        for (int i = 0; i < hs.length; i++) {
            EditText edt = (EditText) findViewById(hs[i]);
            param.putString("honour" + (i + 1), edt.getText().toString());
        }
        param.putString("name0", myName);
        param.putString("CoName", coNameEdit.getText().toString());
        param.putString("desc", desc);
        param.putInt("haveCoInfo", haveCo);
        param.putString("province", province);
        param.putString("city", city);

        // The reply arrives in onReceiveData under REQUEST_SAVE_INFO and closes the screen on
        // success.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN,
                REQUEST_SAVE_INFO, "editUInfo", param, "正在保存！");

    }

    /**
     * Loads the current head image, with a placeholder drawable, and makes a tap open
     * SelectPicActivity for REQUEST_HEAD_PIC.
     */
    void initHeadImage() {
        headImage = (ImageView) findViewById(R.id.headImg);
        String strHead = UserStore.getHeadUrl();
        ImageLoader2.load(headImage, strHead,
                R.drawable.icon_people_edit);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(userEditInfoAct.this, SelectPicActivity.class);
                startActivityForResult(intent, REQUEST_HEAD_PIC);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick uploads nothing. Otherwise the single path from the "photo_path" extra
        // is wrapped in a list for postFiles.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_HEAD_PIC) {
                String picPath = data.getStringExtra("photo_path");
                List<String> fileNames = new ArrayList<String>();
                fileNames.add(picPath);
                HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE,
                        REQUEST_HEAD_PIC, "setHeadImg", fileNames, "正在上传头像");
            }
        }
        // The area picker answers with its own result code rather than RESULT_OK, so it is checked
        // outside the block above.
        if (requestCode == ActivityHelper.REQUEST_AREA && resultCode == ActivityHelper.RESULT_AREA) {
            areaText.setText(data.getStringExtra("chooseAddress"));
            province = data.getStringExtra("Province");
            city = data.getStringExtra("City");
        }
        // A 3000/3001 result carries a company name in the "data" extra, which replaces both the
        // field and the edit box.
        if (requestCode==3000 && resultCode==3001)
        {
            coName = data.getStringExtra("data");
            coNameEdit.setText(coName);
        }
    }

    @Override
    public void onReceiveData(int reqCode, SafeJsonObject jsonObject, int ERROR_CODE, String ERROR_INFO, String response) {
        // ERROR_CODE 1 means success. For the head upload, the server returns the new headImg
        // number; UserStore stores it and rebuilds the URL, and "onChg_head" tells other screens
        // to refresh.
        if (reqCode == REQUEST_HEAD_PIC) {
            if (ERROR_CODE == 1) {
                UserStore.setHeadImg(jsonObject.getIntOr("headImg", 0));
                String strHead = UserStore.getHeadUrl();
                ImageLoader2.load(headImage, strHead, R.drawable.icon_people_edit);
                Tips.show("修改成功！", this);
                notifyChange("onChg_head", "", 0);
            } else {
                Tips.show(ERROR_INFO, this);
            }
        } else if (reqCode == REQUEST_SAVE_INFO) {
            // On success the whole reply is stored through saveAll and "onChg_uInfo" is sent
            // before the screen finishes. On failure the screen stays open and shows the server's
            // message.
            if (ERROR_CODE == 1) {
                UserStore.saveAll(jsonObject);
                notifyChange("onChg_uInfo", "", 0);
                Tips.show("保存成功！",this);
                finish();
            } else {
                Tips.show(ERROR_INFO, this);
            }
        }
    }
}
