/*
 * Settings screen with two actions. One logs out after a confirmation dialog; the other opens the
 * server's password-change web page through ActivityHelper.openUrl.
 */
package com.jaltetor.actMe;

import android.os.Bundle;
import android.view.View;

import com.baidu.android.pushservice.PushManager;

import app.http.HttpRequest;

import app.user.UserStore;

import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

public class meSysSetAct extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_sys_set_act);
		this.findViewById(R.id.btn_exitlogin).setOnClickListener(this);
		this.findViewById(R.id.rl_edit_pass).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_exitlogin) {
			final TagInputDialog dialog = new TagInputDialog(this);
			// Confirming notifies "exit", closes every activity and logs out. The push tags are
			// read before UserStore.logout(), and that list is then passed to PushManager.delTags
			// to remove those tags from the push service.
			dialog.showWithButtons(1, "取消", "确认", "提示", "您确定要退出当前账号吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					meSysSetAct.this.notifyChange("exit", "", 0);
					ActivityHelper.finishAll(meSysSetAct.this);
					dialog.dismiss();
					List<String> tagsList = UserStore.getPushTags();
					// 退出登陆并注销
					UserStore.logout();
					PushManager.delTags(meSysSetAct.this, tagsList);
					meSysSetAct.this.finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} else if (id == R.id.rl_edit_pass) {
			String url = HttpRequest.getBaseUrl() + "APP/APPEditPass.aspx";
			ActivityHelper.openUrl(getActivity(), url, true, false);
		}

	}

}
