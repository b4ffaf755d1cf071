/*
 * Edits the user's card: name, description, and whether the card is closed. It also uploads a head
 * image and a WeChat QR code picture. Picking an image goes through SelectPicActivity, and
 * onActivityResult uploads the returned photo_path. onReceiveData dispatches each server reply by
 * request id, updates UserStore and sends change events. The back key and back button both go
 * through confirmExit, which compares the form with the stored UserInfo and offers to save. After
 * registerMsgReceiver, onEvent handles "WXQRCode", the same name this screen sends after a QR
 * upload.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.ImageLoader2;
import app.user.Tips;
import app.user.UserStore;

import app.model.UserInfo;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.uiUtil.TagInputDialog;
import net.dalveria.uiUtil.ToastUtil;

import net.dalveria.wbzy.R;

public class userEditCardAct extends basBasWebViewAct implements View.OnClickListener, ResponseListener {
    ImageView headImg;
    EditText nameEdit, descEdit;
    LinearLayout chatButton;
    ImageView qrCodeImg;
    SegmentedGroup closeCardGroup;

    @Override
    public int getLayoutId() {
        return R.layout.user_edit_card_act;
    }

    /**
     * The request id of saveCard's post, under which onReceiveData handles the save result.
     */
    public static final int REQUEST_SAVE_CARD = 101;
    /**
     * Each of these ids serves as both the startActivityForResult request code and the HttpRequest
     * id, so onActivityResult and onReceiveData match on the same values; the three are distinct.
     */
    public static final int REQUEST_HEAD_IMG = 116;
    public static final int REQUEST_WEIXIN_QRCODE = 118;

    @Override
    public void markLoaded() {
        initHeadImg();

        nameEdit = (EditText) findViewById(R.id.txtUName);
        descEdit = (EditText) findViewById(R.id.txtUDesc);
        chatButton = (LinearLayout) findViewById(R.id.btnChat);
        findViewById(R.id.llPhone).setOnClickListener(this);
        qrCodeImg = (ImageView) findViewById(R.id.imgWXQrcode);
        chatButton.setOnClickListener(this);
        closeCardGroup = (SegmentedGroup) findViewById(R.id.segCloseCard);
        // A stored value of 1 selects the closed option; any other value selects open.
        if (UserStore.getCloseCard() == 1)
            closeCardGroup.check(R.id.rdoCloseCard);
        else
            closeCardGroup.check(R.id.rdoOpenCard);
        // An indicator above 0 means a QR code was uploaded. The image is only ever switched to
        // the done state, never back.
        if(AppPrefs.getIntOr("WXQRCodeInd",0)>0){
            qrCodeImg.setImageResource(R.drawable.me_pick_weixin_qrcode_ok);
        }
        registerMsgReceiver();
        UserInfo info = UserStore.getBasicUserInfo();
        nameEdit.setText(info.uName);
        // The description is trimmed here and also trimmed in confirmExit's comparison, so an
        // untouched field does not count as changed.
        descEdit.setText(info.desc.trim());
    }

    @Override
    public void onEvent(String name, String data, int flag) {
        switch (name) {
            case "WXQRCode":
                if(AppPrefs.getIntOr("WXQRCodeInd",0)>0){
                    qrCodeImg.setImageResource(R.drawable.me_pick_weixin_qrcode_ok);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnChat) {
            // Picks an image for the QR code under request code 118; the toast is shown near the
            // button while the picker opens.
            Intent intent = new Intent(getActivity(), SelectPicActivity.class);
            intent.putExtra("openSel", 2);
            intent.putExtra("crop", false);
            startActivityForResult(intent, REQUEST_WEIXIN_QRCODE);
            ToastUtil.showNearView(getActivity(), view, "您需要先到微信把微信二维码保存到相册！");
        } else if (id == R.id.llPhone) {
            ToastUtil.showNearView(getActivity(), view, "电话是您注册的手机，无需修改！");
        }
    }

    public void save(View v) {
        saveCard();
    }

    void saveCard() {
        String name = nameEdit.getText().toString();
        String desc = descEdit.getText().toString();
        String info = "";

        // Messages build up in info and any text blocks the save. Now only the name is checked:
        // "A" has length 1, so the tip shows and no request is sent.
        if(name.length()<2){
            info +="请填写姓名，至少两个字!\r\n";
        }
        if (info.length() > 0) {
            Tips.show(info, this);
            return;
        }

        SafeJsonObject req = new SafeJsonObject();

        req.putString("name0", name);
        req.putString("desc", desc);
        RadioButton rdo = (RadioButton) findViewById(R.id.rdoCloseCard);
        // 1 when the closed option is checked, else 0, the same encoding confirmExit compares with
        // UserStore.getCloseCard().
        int closeCard = 0;
        if (rdo.isChecked())
            closeCard = 1;
        req.putInt("closeCard", closeCard);
        // Sent with the token type; the reply arrives in onReceiveData under REQUEST_SAVE_CARD.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, REQUEST_SAVE_CARD, "editUCard", req, "正在保存！");
    }

    void initHeadImg() {
        headImg = (ImageView) findViewById(R.id.headImg);
        String headurl = UserStore.getHeadUrl();
        ImageLoader2.load(headImg, headurl, R.drawable.icon_people_edit);
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(userEditCardAct.this, SelectPicActivity.class);
                startActivityForResult(intent, REQUEST_HEAD_IMG);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is handled, and data must then carry "photo_path". The single
        // path is wrapped in a list because postFiles takes a list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_HEAD_IMG) {
            String path = data.getStringExtra("photo_path");

            List<String> photoList = new ArrayList<String>();
            photoList.add(path);

            HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, REQUEST_HEAD_IMG, "setHeadImg", photoList, "正在上传头像");
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_WEIXIN_QRCODE) {
            String path = data.getStringExtra("photo_path");

            List<String> photoList = new ArrayList<String>();
            photoList.add(path);
            HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, REQUEST_WEIXIN_QRCODE, "setWeiXinQRCode", photoList, "正在上传");
        }
    }

    @Override
    public void onReceiveData(int requestId, SafeJsonObject result, int code, String msg, String ext) {
        switch (requestId) {
            case REQUEST_HEAD_IMG:
                if (code == 1) {
                    // This local shadows the headImg field, so the view is reached as
                    // this.headImg. The URL is rebuilt from UserStore after the new id is stored,
                    // so the image shows the new head.
                    int headImg = result.getIntOr("headImg", 0);
                    UserStore.setHeadImg(headImg);
                    String headurl = UserStore.getHeadUrl();
                    ImageLoader2.load(this.headImg, headurl, R.drawable.icon_people_edit);
                    Tips.show("修改成功！", this);
                    notifyChange("onChg_head", "", 0);
                } else {
                    Tips.show(msg, this);
                }
                break;
            case REQUEST_SAVE_CARD:
                if (code == 1) {
                    // The reply is stored in UserStore before the two change events go out, so
                    // listeners read the new values. finish() closes the screen only on success;
                    // on failure the message shows and the form stays.
                    UserStore.saveAll(result);
                    notifyChange("onChg_uInfo", "", 0);
                    notifyChange("onChg_userSet", "", 0);
                    Tips.show("保存成功！", this);
                    finish();
                } else
                    Tips.show(msg, this);
                break;
            case REQUEST_WEIXIN_QRCODE:
                if(code==1) {
                    // Storing the indicator before sending "WXQRCode" lets onEvent, here or on
                    // other screens, read the new value from prefs.
                    UserStore.setWxQrCodeInd(result.getIntOr("WXQRCodeInd",0));
                    UserStore.getWxQrUrl();
                    Tips.show("修改成功！", this);
                    notifyChange("WXQRCode", "", 0);
                }else
                    Tips.show(msg, this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back(View v) {
        confirmExit();
    }

    void confirmExit() {
        UserInfo ui = UserStore.getBasicUserInfo();
        RadioButton rdo = (RadioButton) findViewById(R.id.rdoCloseCard);
        int cardClosed = 0;
        if (rdo.isChecked())
            cardClosed = 1;
        // The screen finishes at once only if all three match the stored values. Example: stored
        // description "abc" and field "abc " are not equal, so the save prompt appears.
        if (cardClosed == UserStore.getCloseCard() && nameEdit.getText().toString().equals(ui.uName) && descEdit.getText().toString().equals(ui.desc.trim()))
            finish();
        else {
            final TagInputDialog dialog = new TagInputDialog(getActivity());
            // The first listener saves; saveCard may stop on validation, leaving the screen open.
            // The second listener discards the edits and finishes.
            dialog.showWithButtons(1, "取消", "是", "提示", "信息已修改，是否保存？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saveCard();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }
}
