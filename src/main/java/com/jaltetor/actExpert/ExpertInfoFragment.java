/*
 * Shows an expert's profile page, with a head image, a description and four buttons that each open
 * insExperInfoListAct for one articleCategory id. When the "isMgr" argument is true, tapping the
 * head image opens SelectPicActivity and the returned photo is uploaded. Tapping the description
 * opens a dialog whose text is posted to "setUserDesc". Server replies reach onReceiveData, which
 * hands them to the main thread, and onUploadResult then updates UserStore and calls notifyChange.
 * onEvent reacts to those change events by reloading the head image and description. pendingDesc
 * holds the typed description until the server confirms it.
 */
package com.jaltetor.actExpert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actMe.SelectPicActivity;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.UserStore;

import net.dalveria.wbzy.R;

import app.model.UserInfo;

import net.dalveria.basAct.BaseFragment;
import net.dalveria.uiUtil.TagInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家(agent)模块首页fragment
 */
public class ExpertInfoFragment extends BaseFragment implements OnClickListener, ResponseListener {
    Activity activity;
    View rootView;

    /**
     * When true, the title bar is hidden during onCreateView.
     */
    public boolean hideTitleBar = true;

    ImageView headImage; //头像
    TextView descText;    //描述text
    String pendingDesc; //等待保存的描述
    UserInfo profileData; //用户信息

    /**
     * Overwritten in onCreateView from the "isMgr" argument and false when no arguments are given;
     * it gates editing and the red frame styling.
     */
    boolean isManager = true;  //是否是这个专家的管理者

    Handler handler = new Handler();
    final int uploadTypeInfo = 3; //更新个人信息

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so on later calls the listeners and setup are not repeated.
        if (rootView != null) return rootView;
        pageName = "InsExpertFragment";
        rootView = inflater.inflate(R.layout.ins_expert_act, null);

        activity = getActivity();
        Bundle data = getArguments();
        if (data != null)
            isManager = data.getBoolean("isMgr", false);
        else
            isManager = false;
        if (!isManager) { //不是管理的，要修改标题
            TextView title = (TextView) rootView.findViewById(R.id.txt_titleBarTitle);
            title.setText("个人主页");
        }
        //有的隐藏标题
        if (hideTitleBar) {
            rootView.findViewById(R.id.rlTitle).setVisibility(View.GONE);
        }

        headImage = (ImageView) rootView.findViewById(R.id.my_headImg);
        Button myBtn = (Button) rootView.findViewById(R.id.btn_my);
        Button cusBtn = (Button) rootView.findViewById(R.id.btn_cus);
        Button prdBtn = (Button) rootView.findViewById(R.id.btn_prd);
        Button hrBtn = (Button) rootView.findViewById(R.id.btn_hr);

        myBtn.setOnClickListener(this);
        cusBtn.setOnClickListener(this);
        prdBtn.setOnClickListener(this);
        hrBtn.setOnClickListener(this);
        rootView.findViewById(R.id.backbtn).setOnClickListener(this);

        descText = (TextView) rootView.findViewById(R.id.txt_desc);
        if (isManager) { //用户的
            descText.setOnClickListener(this);

            // The red background with a 2px padding, and the red frames below, show the manager
            // which parts are editable.
            headImage.setBackgroundColor(Color.parseColor("#ff0000"));
            headImage.setPadding(2,2,2,2);
            descText.setBackgroundResource(R.drawable.shape_red_line);
            myBtn.setBackgroundResource(R.drawable.bas_red_kuang);
            cusBtn.setBackgroundResource(R.drawable.bas_red_kuang);
            prdBtn.setBackgroundResource(R.drawable.bas_red_kuang);
            hrBtn.setBackgroundResource(R.drawable.bas_red_kuang);
        }
        String desc = UserStore.getDescription();
        descText.setText(desc);

        registerMsgReceiver();
        // Runs after headImage is looked up, because it loads the picture into that view and
        // attaches the click handler to it.
        setupHeadClick();

        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        // Request code 1 matches the startActivityForResult call in setupHeadClick.
        if (requestCode == 1) {
            // The picker returns the chosen file path in the "photo_path" extra.
            final String photoPath = data.getStringExtra("photo_path");
            List<String> photoList = new ArrayList<>();
            photoList.add(photoPath);
            // onUploadResult treats the action R.id.headImg as the result of this upload.
            HttpRequest.postFiles(activity, this, uploadTypeInfo, R.id.headImg, "setHeadImg", photoList, "正在上传头像");
        }
    }

    void setupHeadClick() {
        profileData=UserStore.getUserInfo();
        boolean isAgent = UserStore.isAgent();
        UserStore.loadHeadImage(headImage, isAgent);

        headImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isManager) { //管理者才能操作
                    Intent intent = new Intent(activity, SelectPicActivity.class);
                    // The result comes back through onActivityResult with request code 1.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void onEvent(String spot, String val, int num) {
        switch (spot) {
            case "onChg_head":
                // The image is looked up again from rootView here, and loaded with false as the
                // second argument, unlike setupHeadClick, which passes UserStore.isAgent().
                ImageView headImage = (ImageView) rootView.findViewById(R.id.my_headImg);
                UserStore.loadHeadImage(headImage, false);
                break;
            case "onChg_uInfo":
                ImageView img = (ImageView) rootView.findViewById(R.id.my_headImg);
                UserStore.loadHeadImage(img, false);
                String desc = UserStore.getDesc();
                descText.setText(desc);
                break;
        }
    }

    /**
     * 在线程中执行的
     */
    @Override
    public void onReceiveData(int id, final SafeJsonObject data, final int typeId, final String errorDescription, final String data2) {
        // The callback's thread is not the UI thread, so the work is posted to the handler created
        // with the fragment, and views are touched only there.
        handler.post(new Runnable() { //主线程执行
            @Override
            public void run() {
                onUploadResult(id, data, typeId, errorDescription, data2);
            }
        });
    }

    /**
     * 处理上传结果
     */
    public void onUploadResult(int action, final SafeJsonObject data, int typeId, String errorDescription, String data2) {
        if (action == R.id.headImg) {//修改头像
            // A typeId of 1 means the request succeeded; the new head image number comes from
            // "headImg" in the response, or 0 if it is missing.
            if (typeId == 1) {
                UserStore.setHeadImg(data.getIntOr("headImg", 0));
                UserStore.loadHeadImage(headImage, false);
                notifyChange("onChg_head", "", 0);
            } else {
                Toast.makeText(activity, "修改失败", Toast.LENGTH_LONG).show();
            }
        }else if(action == uploadTypeInfo){//修改个人信息
            if (typeId == 1) {
                // The description is stored and shown only after success; on failure pendingDesc
                // is discarded and the old text stays.
                UserStore.setDesc(pendingDesc);
                descText.setText(pendingDesc);
                notifyChange("onChg_uInfo", "", 0);
            } else {
                Toast.makeText(activity, "修改失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Category2 c = null;
        if (id == R.id.backbtn) {//返回
            this.getActivity().finish();
        }else if (id == R.id.btn_my) {
            // Each list button maps to one articleCategory id (my 4, cus 1, prd 2, hr 3). Only
            // type and itemId are passed on, so the empty name and section -1 don't matter.
            c = new Category2("articleCategory", 4, "", -1);
        } else if (id == R.id.btn_cus) {
            c = new Category2("articleCategory", 1, "", -1);
        } else if (id == R.id.btn_prd) {
            c = new Category2("articleCategory", 2, "", -1);
        } else if (id == R.id.btn_hr) {
            c = new Category2("articleCategory", 3, "", -1);
        }else if (id == R.id.txt_desc) {//修改个人描述
            final TagInputDialog dialog = new TagInputDialog(activity);
            dialog.showWithButtons(2, "取消", "确认", "修改个人介绍",
                    "修改个人介绍", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String desc = dialog.getInput();
                            SafeJsonObject json = new SafeJsonObject();
                            json.putString("desc", desc);
                            pendingDesc = desc;
                            // Sends uploadTypeInfo as the action id, so onUploadResult handles the
                            // reply in its description branch.
                            HttpRequest.post(activity, ExpertInfoFragment.this, HttpRequest.TYPE_TOKEN, uploadTypeInfo, "setUserDesc", json, "正在保存");
                            dialog.dismiss();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            // The dialog starts with the current description, and input is limited to 45
            // characters.
            dialog.setInputText(UserStore.getBasicUserInfo().desc, "请输入个人简介");
            dialog.setMaxLength(45);
        }

        // c is set only by the four list buttons; the back button and the description leave it
        // null.
        if (c != null) {
            Intent intent = new Intent(activity, insExperInfoListAct.class);
            intent.putExtra("isMgr", isManager);
            intent.putExtra("type", c.itemId);
            intent.putExtra("category", c.type);
            startActivity(intent);
        }
    }
}
