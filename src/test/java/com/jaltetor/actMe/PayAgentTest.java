package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.user.UserStore;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class PayAgentTest extends PaySupport {

    @Test
    public void agentTopUpAtLeast100ThenPaysForAnotherFromBalance() throws Exception {
        Store.Account a = login(store.createAccount("13800000061", "secret", "Agent Wu"));
        Store.Account b = expired("13700000061", "Ms Zheng");
        final agentPayAct act = Robolectric.buildActivity(agentPayAct.class).setup().get();
        assertEquals("充值金额：0;鲤鱼币:0", text(act, R.id.txtPeriodOfUse));
        final Runnable pay = () -> act.findViewById(R.id.btnPay).performClick();
        final Runnable payForOther = () -> act.findViewById(R.id.btnPayForOther).performClick();

        type(act, R.id.edit_amount, "99");
        assertEquals("一次至少充值100元", toastAfter(pay));
        type(act, R.id.edit_amount, "500");
        assertTrue(toastAfter(pay).startsWith("支付失败resultStatus=6001"));
        type(act, R.id.edit_name, "Ms Zheng");
        type(act, R.id.edit_Tel0, b.tel);
        assertEquals("代人付款失败：余额不足", toastAfter(payForOther));

        PayTask.setNextResultForTest("9000");
        assertEquals("支付成功", toastAfter(pay));
        assertEquals(500, a.profile.optInt("myBalance"));
        runServices();
        waitUntil(() -> UserStore.getBalance() == 500);

        assertEquals("代人付款成功！", toastAfter(payForOther));
        assertEquals(470, a.profile.optInt("myBalance"));
        assertTrue(b.periodOfUse.getTime() > System.currentTimeMillis() + 30 * DAY);
    }
}
