/*
 * Switches on or off whether visitors can leave messages for the user, on a screen built on the
 * shared web-view base activity. markLoaded links the help text to a help page and sets the
 * segmented switch from UserStore.getOpenLeaveMsg. It then listens for changes and posts each one
 * to "openLeaveMsg"; only a successful reply updates UserStore and broadcasts "onChg_userSet".
 */
package com.jaltetor.actMe;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.UserStore;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basWebView.basBasWebViewAct;

import net.dalveria.wbzy.R;

public class userLeaveMsgSetAct extends basBasWebViewAct  {
    SegmentedGroup statusGroup;

    @Override
    public int getLayoutId() {
        return R.layout.user_leave_msg_act;
    }

    @Override
    public void markLoaded() {
        findViewById(R.id.txt_showHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = HttpRequest.getBaseUrl() + "wx/ShowHelp.aspx?type=userMsg";
                ActivityHelper.openUrl(getActivity(), url, true, true);
            }
        });
        statusGroup = (SegmentedGroup) findViewById(R.id.segCloseCard);
        int openLeaveMsg = UserStore.getOpenLeaveMsg();
        // Only the closed state is checked in code; any other stored value leaves the layout's
        // default selection.
        if (openLeaveMsg == 0) {
            RadioButton rd = (RadioButton) findViewById(R.id.rdoCloseMsg);
            rd.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so setting up the switch does not
        // send a request.
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final int isOpen;
                // Any checked id other than rdoOpenMsg counts as closed.
                if (checkedId == R.id.rdoOpenMsg) {
                    isOpen = 1;
                } else {
                    isOpen = 0;
                }
                SafeJsonObject param = new SafeJsonObject();
                param.putString("isOpen", isOpen + "");
                // The inline listener serves only this request, so request code 2 plays no part in
                // routing the reply.
                HttpRequest.post(getActivity(), new ResponseListener() {
                    @Override
                    public void onReceiveData(int reqCode, SafeJsonObject jsonObject, int ERROR_CODE, String ERROR_INFO, String response) {
                        if (ERROR_CODE == 1) {
                            // The local setting changes only after the server confirms the new
                            // value.
                            UserStore.setOpenLeaveMsg(isOpen);
                            notifyChange("onChg_userSet", "", 0);
                            Toast.makeText(getActivity(),
                                    "\u5df2\u4fdd\u5b58\uff01",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    "\u4fdd\u5b58\u5931\u8d25\uff01",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, HttpRequest.TYPE_TOKEN, 2, "openLeaveMsg", param,
                        "正在设置！");

            }
        });

    }


}
