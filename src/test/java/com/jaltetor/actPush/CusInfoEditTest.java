package com.jaltetor.actPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.user.UserStore;
import model.UserCusDao;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class CusInfoEditTest extends CusTest {

    /** What cusEdit.html's onBtnSave() sends (its XHR with the token header), and the server's reply. */
    private JSONObject postAsPage(JSONObject pkg) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
                + "Svr/SvrToken.ashx?fun=editUserCus&os=android").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", UserStore.getToken());
        OutputStream out = c.getOutputStream();
        out.write(pkg.toString().getBytes("UTF-8"));
        out.close();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void webFormFilledFromCustomerAndSaveReportedByThePage() throws Exception {
        Store.Account a = loginAs("13800000001", "Agent Li");
        long id = customer(a, "张三", "13900000001", 1).getLong("id");
        tab(startApp(), 2);
        await(() -> UserCusDao.find(RuntimeEnvironment.getApplication(), id) != null);

        CusInfoEditAct act = Robolectric.buildActivity(CusInfoEditAct.class, new Intent().putExtra("cusID", id))
                .setup().get();
        WebView wv = (WebView) act.findViewById(R.id.webView_for_bas);
        String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("var m_json = {\"ID\":\"" + id + "\",\"name\":\"张三\",\"tel\":\"13900000001\""));
        assertTrue(html.contains("var g_token = '" + UserStore.getToken() + "'"));
        assertTrue(html.contains("var g_baseUrl = \"" + server.getBaseUrl() + "\""));

        act.findViewById(R.id.savebtn).performClick();
        assertEquals("javascript:onBtnSave();", shadowOf(wv).getLastEvaluatedJavascript());
        assertFalse(act.findViewById(R.id.savebtn).isEnabled());

        JSONObject cus = new JSONObject().put("id", id).put("name", "张三丰").put("tel", "1390000009")
                .put("desc", "").put("cusType", 2);
        JSONObject refused = postAsPage(cus);
        assertEquals(0, refused.getInt("result_code"));
        act.onJsCommand("saveCusOnOK", refused.getString("message"), "", "", "");
        idleFor(10);
        assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(act.findViewById(R.id.savebtn).isEnabled());
        act.onJsCommand("saveCusErr", "网络错误！", "", "", "");
        idleFor(10);
        assertEquals("修改修改失败，网络错误！", ShadowToast.getTextOfLatestToast());

        JSONObject saved = postAsPage(cus.put("tel", "13900000009")).getJSONObject("cus");
        cus.remove("id");
        act.onJsCommand("saveCusOK", cus.toString(), "" + saved.getLong("id"), "", "");
        idleFor(10);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertEquals("13900000009", store.find(a, Store.CUSTOMERS, id).getString("tel"));
        assertEquals("张三丰", UserCusDao.find(act, id).name);
        assertEquals(2, UserCusDao.find(act, id).cusType);
    }
}
