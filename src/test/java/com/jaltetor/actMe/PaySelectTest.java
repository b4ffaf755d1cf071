package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.user.UserStore;
import product.ProductCatalog;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class PaySelectTest extends PaySupport {

    @Test
    public void emptyCatalogueLoadsThenServerPricedOrderPaidAndListed() throws Exception {
        ProductCatalog.saveProducts(new JSONArray());
        Store.Account a = login(expired("13800000031", "Agent Zhao"));
        paySelectAct first = Robolectric.buildActivity(paySelectAct.class).setup().get();
        assertEquals("请关闭界面后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("您的VIP会员已过期！", text(first, R.id.txt_userTime));
        runServices();
        waitUntil(() -> ProductCatalog.getProducts().length == 3);

        final paySelectAct act = Robolectric.buildActivity(paySelectAct.class).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.rl_pay3).getVisibility());
        assertEquals("VIP会员一年", text(act, R.id.txtTitle2));
        act.findViewById(R.id.rl_pay2).performClick();
        assertEquals("活动价￥260", text(act, R.id.txt_amount));
        assertEquals("原价￥360", text(act, R.id.txt_oldPrice));
        assertEquals("省￥100", text(act, R.id.txt_amount_ys));

        assertEquals("支付取消!", toastAfter(() -> act.findViewById(R.id.btnPay).performClick()));
        assertTrue(a.periodOfUse.getTime() < System.currentTimeMillis());
        PayTask.setNextResultForTest("9000");
        assertEquals("支付成功", toastAfter(() -> act.findViewById(R.id.btnPay).performClick()));
        assertTrue(a.periodOfUse.getTime() > System.currentTimeMillis() + 365 * DAY);
        runServices();
        waitUntil(() -> UserStore.isPeriodValid());

        // the records (payType 1): both orders, newest first, with the server's price
        act.showLog(null);
        payLogAct log = open(payLogAct.class);
        assertEquals("购买记录", text(log, R.id.txt_titleBarTitle));
        final ListView lv = (ListView) log.findViewById(R.id.listVideo);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("VIP会员一年|付款金额260元;VIP会员一年（未支付）|付款金额260元", rows(lv));
    }
}
