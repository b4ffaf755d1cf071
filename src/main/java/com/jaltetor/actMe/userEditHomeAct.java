/*
 * Edits the home page: five honour lines and an open/closed switch, with links to the video and QR
 * code screens. The stored baseline is the "myHonor" JSON array in AppPrefs plus
 * UserStore.getOpenHomePage(). hasChanges compares the form with that baseline. saveHonours
 * records a mode before posting, and onReceiveData uses it to decide whether to close the screen,
 * open the public page, or both. "MyVideo" and "WXQRCode" events update the two status labels once
 * uploads happen elsewhere.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.Tips;
import app.user.UserStore;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

public class userEditHomeAct extends basBasWebViewAct implements ResponseListener {

    int openHome;
    int saveMode; //1退出2保存3不退出
    TextView videoText, qrCodeText;
    SegmentedGroup homeGroup;

    @Override
    public int getLayoutId() {
        return R.layout.user_edit_home_act;
    }

    public static final int REQUEST_HOME = 101;

    @Override
    public void markLoaded() {
        videoText = (TextView) findViewById(R.id.editVideo);
        qrCodeText = (TextView) findViewById(R.id.editmyWXQrCode);

        homeGroup = (SegmentedGroup) findViewById(R.id.segOpenHome);
        // Only a stored 0 checks the closed option; otherwise the layout's default selection
        // stays.
        if (UserStore.getOpenHomePage() == 0)
            ((RadioButton) findViewById(R.id.rdoCloseHome)).setChecked(true);

        registerMsgReceiver();

        SafeJsonArray honour = SafeJsonArray.parse(AppPrefs.getString("myHonor"));
        // The array is used only when it has at least five entries, and only the first five fill
        // the fields; a shorter array leaves the fields as the layout sets them.
        if (honour.length() >= 5) {
            int[] editId = {R.id.edit_honour1, R.id.edit_honour2, R.id.edit_honour3, R.id.edit_honour4, R.id.edit_honour5};
            for (int i = 0; i < editId.length; i++) {
                EditText edt = (EditText) findViewById(editId[i]);
                edt.setText(honour.getStringAt(i));
            }
        }

        // A non-empty stored video URL switches the label to the uploaded state; the label is
        // never switched back.
        if (AppPrefs.getString("videoUrl").length() > 0) {
            videoText.setText("已上传，点击修改！");
        }

        if (AppPrefs.getIntOr("WXQRCodeInd",0) > 0) {
            qrCodeText.setText("已上传，点击修改！");
        }
    }

    @Override
    public void onEvent(String name, String data, int flag) {
        switch (name) {
            case "MyVideo":
                if (AppPrefs.getString("videoUrl").length() > 0) {
                    videoText.setText("已上传，点击修改！");
                }
                break;
            case "WXQRCode":
                if (AppPrefs.getIntOr("WXQRCodeInd",0) > 0) {
                    qrCodeText.setText("已上传，点击修改！");
                }
                break;
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editVideo) {
            Intent intent = new Intent(this, userEditVideoAct.class);
            startActivity(intent);
        } else if (id == R.id.editmyWXQrCode) {
            Intent intent = new Intent(this, userEditWeiXinQRCodeAct.class);
            startActivity(intent);
        } else if (id == R.id.edit_myCo) {
            // The edit_myCo view does nothing.
            return;
        }
    }

    public void saveHonours(int mode) {
        saveMode = mode;
        SafeJsonObject req = new SafeJsonObject();

        int[] editId = {R.id.edit_honour1, R.id.edit_honour2, R.id.edit_honour3, R.id.edit_honour4, R.id.edit_honour5};
        for (int i = 0; i < editId.length; i++) {
            EditText edt = (EditText) findViewById(editId[i]);
            // Keys are 1-based: field 0 is sent as "honour1", field 4 as "honour5".
            req.putString("honour" + (i + 1), edt.getText().toString());
        }

        RadioButton rdo = (RadioButton) findViewById(R.id.rdoOpenHome);
        openHome = 0;
        if (rdo.isChecked())
            openHome = 1;
        req.putInt("isOpenHome", openHome);
        // The reply is asynchronous, which is why saveMode is kept in a field for onReceiveData to
        // read.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, REQUEST_HOME, "editUHome", req, "正在保存！");
    }

    public void saveAndShow(View v) {
        // With no changes it opens the public page directly; otherwise mode 3 saves first and
        // opens the page only after the save succeeds.
        if (hasChanges())
            saveHonours(3);
        else
            ActivityHelper.openUrl(getActivity(), "P/UserMain1.aspx?u=" + UserStore.getUid(), true, true);
    }

    public void save(View v) {
        saveHonours(2);
    }

    @Override
    public void onReceiveData(int requestId, SafeJsonObject result, int code, String msg, String ext) {
        switch (requestId) {
            case REQUEST_HOME:
                if (code == 1) {
                    UserStore.saveAll(result);
                    notifyChange("onChg_userSet", "", 0);
                    Tips.show("保存成功！", this);
                    // Mode 1 comes from confirmExit, mode 2 from save, and mode 3 from
                    // saveAndShow; any other value only stores and shows the tip.
                    switch (saveMode) {
                        case 1:
                            finish();
                            break;
                        case 2:
                            // The relative page path plus the user id opens the user's public
                            // page.
                            ActivityHelper.openUrl(getActivity(), "P/UserMain1.aspx?u=" + UserStore.getUid(), true, true);
                            finish();
                            break;
                        case 3:
                            ActivityHelper.openUrl(getActivity(), "P/UserMain1.aspx?u=" + UserStore.getUid(), true, true);
                            break;
                    }

                } else
                    Tips.show(msg, this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    boolean hasChanges() {
        RadioButton rdo = (RadioButton) findViewById(R.id.rdoOpenHome);
        int openHome = rdo.isChecked() ? 1 : 0;
        SafeJsonArray honour = SafeJsonArray.parse(AppPrefs.getString("myHonor"));

        // ret starts true, so if the switch differs from the stored value the honours are not
        // checked. Example: stored 1 and the closed option checked gives 0 != 1, which returns
        // true.
        boolean ret = true;
        String[] honourTxt = {"", "", "", "", ""};
        // With fewer than five stored entries every baseline stays "", so any non-empty field
        // counts as a change.
        if (honour.length() >= 5) {
            for (int i = 0; i < 5; i++) {
                honourTxt[i] = honour.getStringAt(i);
            }
        }
        if (openHome == UserStore.getOpenHomePage()) {
            ret = false;
            int[] editId = {R.id.edit_honour1, R.id.edit_honour2, R.id.edit_honour3, R.id.edit_honour4, R.id.edit_honour5};
            for (int i = 0; i < 5; i++) {
                EditText edt = (EditText) findViewById(editId[i]);
                if (!honourTxt[i].equals(edt.getText().toString())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    void confirmExit() {
        if (hasChanges()) {
            final TagInputDialog dialog = new TagInputDialog(getActivity());
            dialog.showWithButtons(1, "取消", "是", "提示", "信息已修改，是否保存？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Mode 1 closes the screen only after a successful save; on failure the
                    // message shows and the screen stays open.
                    saveHonours(1);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
