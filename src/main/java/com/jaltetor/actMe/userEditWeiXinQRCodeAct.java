/*
 * Shows the user's QR code image and replaces it. initQrImage loads the current image and makes a
 * tap open SelectPicActivity. onActivityResult uploads the chosen file to "setWeiXinQRCode", and
 * onReceiveData stores the returned "WXQRCodeInd" index, reloads the image and broadcasts
 * "WXQRCode" so the profile screen can change its label.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.ImageLoader2;
import app.user.Tips;
import app.user.UserStore;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class userEditWeiXinQRCodeAct extends BaseActivity implements ResponseListener {

    /**
     * Used both as the picker request code and as the upload request code within this activity.
     */
    public static final int REQUEST_PIC = 116;
    ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit_weixin_qrcode_act);
        initQrImage();
    }

    void initQrImage() {
        qrImage = (ImageView) findViewById(R.id.imgWeiXinQRCode);
        String qrUrl = UserStore.getWxQrUrl();
        // With an empty URL the view keeps the image the layout gives it.
        if (qrUrl.length() > 0) {
            ImageLoader2.load(qrImage, qrUrl, R.drawable.me_pick_weixin_qrcode);
        }
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(userEditWeiXinQRCodeAct.this,SelectPicActivity.class);
                // The picker is asked not to crop, so the whole image is uploaded.
                intent.putExtra("openSel",2);
                intent.putExtra("crop",false);
                startActivityForResult(intent, REQUEST_PIC);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick uploads nothing. Otherwise the single "photo_path" file is sent as a
        // one-item list.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PIC) {
                String picPath = data.getStringExtra("photo_path");
                List<String> fileNames = new ArrayList<String>();
                fileNames.add(picPath);
                HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE,
                        REQUEST_PIC, "setWeiXinQRCode", fileNames, "正在上传");
            }
        }

    }

    @Override
    public void onReceiveData(int reqCode, SafeJsonObject jsonObject, int ERROR_CODE, String ERROR_INFO, String response) {
        if (reqCode == REQUEST_PIC) {
            {
                if (ERROR_CODE == 1) {
                    // UserStore builds the image URL from the stored index, so the index must be
                    // saved before getWxQrUrl is read. A missing key stores 0.
                    UserStore.setWxQrCodeInd(jsonObject.getIntOr("WXQRCodeInd", 0));
                    String qrUrl = UserStore.getWxQrUrl();
                    ImageLoader2.load(qrImage, qrUrl, R.drawable.me_pick_weixin_qrcode);
                    Tips.show("修改成功！", this);
                    notifyChange("WXQRCode", "", 0);
                } else {
                    Tips.show(ERROR_INFO, this);
                }
            }
        }
    }

    public void onClick(View view) {

    }
}
