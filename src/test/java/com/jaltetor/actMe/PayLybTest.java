package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.user.UserStore;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class PayLybTest extends PaySupport {

    @Test
    public void coinPackagesFromPayForOtherScreenPricedByServer() throws Exception {
        Store.Account a = login(store.createAccount("13800000041", "secret", "Agent Sun"));
        payForOtherAct from = Robolectric.buildActivity(payForOtherAct.class).setup().get();
        from.findViewById(R.id.btnGoToPayLYB).performClick();
        final payLYBSelectAct act = open(payLYBSelectAct.class);
        assertEquals("0", text(act, R.id.txt_useTimeDayNum));

        act.findViewById(R.id.rl_payType4).performClick();
        assertEquals("￥35000", text(act, R.id.txt_amount));
        String t = toastAfter(() -> act.findViewById(R.id.btnPay).performClick());
        assertTrue(t, t.startsWith("支付失败：resultStatus=6001"));
        assertEquals(0, a.profile.optInt("myHLYcoins"));

        act.findViewById(R.id.rl_payType3).performClick();
        PayTask.setNextResultForTest("9000");
        assertEquals("支付成功", toastAfter(() -> act.findViewById(R.id.btnPay).performClick()));
        assertEquals(50000, a.profile.optInt("myHLYcoins"));
        runServices();
        waitUntil(() -> UserStore.getHlyCoins() == 50000);

        // coin records (payType 2): package 4 was ordered as package 4
        act.showLog(null);
        payLogAct log = open(payLogAct.class);
        assertEquals("购买鲤鱼币记录", text(log, R.id.txt_titleBarTitle));
        final ListView lv = (ListView) log.findViewById(R.id.listVideo);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("购买鲤鱼币50000个|付款金额20000元;购买鲤鱼币100000个（未支付）|付款金额35000元", rows(lv));
    }
}
