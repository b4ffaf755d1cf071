package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.dalveria.basWebView.basBasWebViewAct;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import app.http.HttpRequest;
import app.user.AppPrefs;
import app.user.UserStore;
import net.dalveria.wbzy.R;

public class MeSettingsTest extends MeSupport {

    @Test
    public void leaveMessageAndReadMeSwitchesFromHomeTab() throws Exception {
        View home = homeTab();
        home.findViewById(R.id.rl_art_user_order).performClick();
        userLeaveMsgSetAct msg = open(userLeaveMsgSetAct.class);
        String msgPage = HttpRequest.getBaseUrl() + "/APP/UserMsg.aspx";
        assertEquals(msgPage, lastUrl(msg));
        msg.findViewById(R.id.rdoOpenMsg).performClick();
        assertEquals("已保存！", toast());
        assertEquals(1, me.profile.getInt("openLeaveMsg"));
        assertEquals(1, UserStore.getOpenLeaveMsg());

        home.findViewById(R.id.rl_read_art).performClick();
        userReadMeArtAct read = open(userReadMeArtAct.class);
        read.findViewById(R.id.rdoOpenMsg).performClick();
        assertEquals("已保存！", toast());
        assertEquals(1, me.profile.getInt("openReadMe"));
        read.findViewById(R.id.rdoCloseMsg).performClick();
        assertEquals("已保存！", toast());
        assertEquals(0, me.profile.getInt("openReadMe"));
        assertEquals(0, UserStore.getOpenReadMe());
    }

    @Test
    public void logoutAsksThenClearsSessionAndClosesScreens() throws Exception {
        meTab().findViewById(R.id.rl_sys_set).performClick();
        meSysSetAct set = open(meSysSetAct.class);
        set.findViewById(R.id.btn_exitlogin).performClick();
        answer(false);
        assertTrue(UserStore.isLoggedIn());
        assertFalse(set.isFinishing());

        set.findViewById(R.id.btn_exitlogin).performClick();
        answer(true);
        idleFor(10);
        assertTrue(set.isFinishing());
        assertTrue(tabs.isFinishing());
        assertFalse(UserStore.isLoggedIn());
        assertEquals("", UserStore.getToken());
        assertEquals("13800000077", UserStore.getTel());
    }

    @Test
    public void changePasswordPage() throws Exception {
        meTab().findViewById(R.id.rl_sys_set).performClick();
        open(meSysSetAct.class).findViewById(R.id.rl_edit_pass).performClick();
        Intent web = nextStarted();
        assertEquals(basBasWebViewAct.class.getName(), web.getComponent().getClassName());
        assertEquals(HttpRequest.getBaseUrl() + "APP/APPEditPass.aspx", web.getStringExtra("url"));
    }

    meAuthAct fillAuthForm() {
        meAuthAct act = Robolectric.buildActivity(meAuthAct.class).setup().get();
        type(act, R.id.edit_myCo, "Ping An Life");
        type(act, R.id.edit_idCard, "110101199001011234");
        type(act, R.id.edit_duty, "Team lead");
        type(act, R.id.edit_workYear, "6");
        type(act, R.id.edit_mgrOfStaff, "12");
        type(act, R.id.edit_allStaffNum, "80");
        type(act, R.id.edit_add0, "88 Jianguo Road");
        act.findViewById(R.id.edit_myArea).performClick();
        Intent ask = shadowOf(act).peekNextStartedActivityForResult().intent;
        AreaChooseAct area = Robolectric.buildActivity(AreaChooseAct.class, ask).setup().get();
        ListView list = (ListView) area.findViewById(R.id.listArea);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        shadowOf(act).receiveResult(ask, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        return act;
    }

    @Test
    public void verificationUploadsThreeImagesAndSubmits() throws Exception {
        meAuthAct act = fillAuthForm();
        assertEquals("Agent Zhou", text(act, R.id.edit_myName));
        int[] slots = {R.id.me_imgIDCard0, R.id.me_imgIDCard1, R.id.me_img_ZYZ};
        for (int i = 0; i < 3; i++) {
            Intent pick = pickPicture(act, act.findViewById(slots[i]));
            assertEquals(i < 2 ? 1200 : 900, pick.getIntExtra("width", 0));
            assertEquals("上传成功！", toast());
            assertTrue(store.getFile(UserStore.getAuthImg(i)) != null);
        }
        act.save(null);
        waitUntil(act::isFinishing);
        JSONObject sent = me.profile.getJSONObject("auth");
        assertEquals("Agent Zhou", sent.getString("name0"));
        assertEquals("北京市", sent.getString("city"));
        assertEquals(UserStore.getAuthImg(2), sent.getString("imgZYZ"));
        assertEquals(10, me.profile.getInt("authStatus"));
        assertEquals(10, AppPrefs.getInt("a_authStatus"));
    }

    @Test
    public void verificationWithEmptyNameIsRefused() throws Exception {
        meAuthAct act = fillAuthForm();
        type(act, R.id.edit_myName, "");
        act.save(null);
        assertEquals("请填写姓名，至少两个字!\r\n", toast());
        idleFor(300);
        assertFalse(act.isFinishing());
        assertFalse(me.profile.has("auth"));

        type(act, R.id.edit_myName, "Zhou Min");
        type(act, R.id.edit_add0, "Rd");
        type(act, R.id.edit_workYear, "");
        act.save(null);
        assertEquals("请填写从业年限!\r\n请填写职场地址!\r\n", toast());
    }
}
