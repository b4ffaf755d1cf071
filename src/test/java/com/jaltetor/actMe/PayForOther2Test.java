package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import stubserver.Store;

public class PayForOther2Test extends PaySupport {

    @Test
    public void payForHlyCustomerOnWebPage() throws Exception {
        Store.Account a = login(expired("13800000021", "Agent Wang"));
        Store.Account b = expired("13700000021", "Ms Qian");
        Date before = a.periodOfUse;
        long cusID = store.addHlyCustomer(a, new JSONObject().put("name", "Ms Qian").put("tel", b.tel)).getLong("id");
        // as the HLY customer list opens it
        Intent it = new Intent(RuntimeEnvironment.getApplication(), payForOther2Act.class).putExtra("cusID", cusID);
        final payForOther2Act act = Robolectric.buildActivity(payForOther2Act.class, it).setup().get();
        String url = lastUrl(act);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/wx/PayForOther.aspx?t=") && url.endsWith("&cusID=" + cusID));

        final String order = payOrder(page(url, "tel=13700000021&name=Ms+Qian&prdID=1"));
        assertEquals("支付取消!", toastAfter(() -> act.onJsCommand("pay", order, "", "", "")));
        assertTrue(b.periodOfUse.getTime() < System.currentTimeMillis());
        PayTask.setNextResultForTest("9000");
        assertEquals("支付成功", toastAfter(() -> act.onJsCommand("pay", order, "", "", "")));
        assertTrue(b.periodOfUse.getTime() > System.currentTimeMillis() + 30 * DAY);
        assertEquals(before, a.periodOfUse);

        act.showLog(null);
        Intent log = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "wx/BuyRecord.aspx?type=2", log.getStringExtra("url"));
    }
}
