package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import net.dalveria.svrBxmm.SvrMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import product.ProductCatalog;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class PayForOtherTest extends PaySupport {

    @Test
    public void vipForAnotherPaidWithCoinsAfterPhoneAndNameChecks() throws Exception {
        Store.Account a = store.createAccount("13800000051", "secret", "Agent Zhou");
        a.profile.put("myHLYcoins", 300);
        login(a);
        Store.Account b = expired("13700000051", "Mr Sun");
        SvrMain.requestLoad(RuntimeEnvironment.getApplication(), "load_all");
        runServices();
        waitUntil(() -> ProductCatalog.getProducts().length == 3);

        final payForOtherAct act = Robolectric.buildActivity(payForOtherAct.class).setup().get();
        assertEquals("300", text(act, R.id.txt_useTimeDayNum));
        assertEquals(View.GONE, act.findViewById(R.id.rl_payType4).getVisibility());
        assertEquals("VIP会员一年", text(act, R.id.txtTitle3));
        assertEquals("260", text(act, R.id.txtPrice3));
        act.findViewById(R.id.rl_payType3).performClick();
        assertEquals("260鲤鱼币", text(act, R.id.txt_amount));

        final Runnable pay = () -> act.findViewById(R.id.btnPayForOther).performClick();
        type(act, R.id.edit_Tel0, "1370000005");
        assertEquals("手机号必须为11位数字！", toastAfter(pay));
        type(act, R.id.edit_Tel0, b.tel);
        assertEquals("请填写姓名！", toastAfter(pay));
        type(act, R.id.edit_name, "Mr Sun");
        type(act, R.id.edit_Tel0, "13700000099");
        assertEquals("代人付款失败：手机号 13700000099 尚未注册", toastAfter(pay));
        type(act, R.id.edit_Tel0, b.tel);
        assertEquals("代人付款成功！", toastAfter(pay));
        assertTrue(b.periodOfUse.getTime() > System.currentTimeMillis() + 365 * DAY);
        assertEquals(40, a.profile.optInt("myHLYcoins"));

        payForOtherLogAct log = open(payForOtherLogAct.class);
        final ListView lv = (ListView) log.findViewById(R.id.listVideo);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("为Mr Sun（13700000051）开通VIP会员一年|付款金额260鲤鱼币", rows(lv));
        assertEquals("代人付款失败：鲤鱼币不足", toastAfter(pay));
    }
}
