package com.jaltetor.actMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jaltetor.actLogin.Act_ShowStartView;
import com.jaltetor.actLogin.LoginAct;

import app.user.UserStore;
import net.dalveria.wbzy.R;
import testutil.ServerTest;

public class StartPathTest extends ServerTest {

    @Before
    public void firstStart() {
        MainTabActivity.startViewShown = false;
        MainTabActivity.instance = null;
    }

    private LoginAct reachLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        Activity first = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        Intent splash = nextStarted();
        assertEquals(Act_ShowStartView.class.getName(), splash.getComponent().getClassName());
        assertTrue(first.isFinishing());

        Robolectric.buildActivity(Act_ShowStartView.class, splash).setup();
        idleFor(300);
        Intent main = nextStarted();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

        Activity second = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        Intent login = nextStarted();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        assertTrue(second.isFinishing());
        return Robolectric.buildActivity(LoginAct.class, login).setup().get();
    }

    private static void login(Activity act, String tel, String pwd) {
        ((EditText) act.findViewById(R.id.edt_login_tel)).setText(tel);
        ((EditText) act.findViewById(R.id.edt_login_pwd)).setText(pwd);
        act.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherSplashLoginThenMainTabsWithHome() throws Exception {
        store.createAccount("13800000001", "secret", "Agent Li");
        LoginAct loginAct = reachLogin();

        login(loginAct, "13800000001", "secret");
        waitUntil(() -> loginAct.isFinishing());
        assertTrue(UserStore.getUid() != 0);
        Intent main = nextStarted();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        assertFalse(tabs.isFinishing());
        net.dalveria.basAct.SYFragmentTabHost host = tabs.findViewById(R.id.myTabHost);
        assertEquals(0, host.getCurrentTab());
        android.support.v4.app.Fragment home = tabs.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
        assertEquals(R.drawable.tab_add_active, icon(host, 0));
        assertEquals(R.drawable.tab_me_normal, icon(host, 3));
        host.setCurrentTab(3);
        assertEquals(R.drawable.tab_add_normal, icon(host, 0));
        assertEquals(R.drawable.tab_me_active, icon(host, 3));
    }

    /** the icon on a tab's indicator (under Robolectric the indicators hang on the host, not its TabWidget) */
    private static int icon(TabHost host, int tab) {
        View indicator = shadowOf(shadowOf(host).getSpecByTag("" + tab)).getIndicatorAsView();
        return shadowOf(((ImageView) indicator.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void refusedLoginStaysOnLoginScreen() throws Exception {
        store.createAccount("13800000002", "secret", "Agent Wang");
        LoginAct loginAct = reachLogin();
        TextView msg = (TextView) loginAct.findViewById(R.id.txt_login_msg);

        login(loginAct, "13800000002", "");
        assertEquals("请输入密码！", msg.getText().toString());

        login(loginAct, "13800000002", "wrong");
        waitUntil(() -> msg.getText().length() > 0);
        assertEquals("手机号或密码错误", msg.getText().toString());
        assertFalse(loginAct.isFinishing());
        assertNull(nextStarted());
        assertEquals(0, UserStore.getUid());
    }
}
