package com.jaltetor.actMe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.http.SafeJsonObject;
import app.user.UserStore;
import com.alipay.sdk.app.PayTask;
import stubserver.Store;
import testutil.ServerTest;

/** The payment tests' common steps: accounts, the app's started screens and services, the pay pages. */
public abstract class PaySupport extends ServerTest {
    static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void unpaidByDefault() {
        PayTask.setNextResultForTest(null);
        ShadowToast.reset();
    }

    /** A registered account whose VIP ran out two days ago. */
    protected Store.Account expired(String tel, String name) throws Exception {
        Store.Account a = store.createAccount(tel, "secret", name);
        a.periodOfUse = new Date(System.currentTimeMillis() - 2 * DAY);
        return a;
    }

    /** The account logged in on the app, as the login fun leaves it (token and login key). */
    protected Store.Account login(Store.Account a) throws Exception {
        store.newLoginKey(a);
        UserStore.saveAll(new SafeJsonObject(store.profile(a, store.newToken(a)).toString()));
        return a;
    }

    protected static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    protected static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastUrl(Activity act) {
        return shadowOf((android.webkit.WebView) act.findViewById(net.dalveria.wbzy.R.id.webView_for_bas)).getLastLoadedUrl();
    }

    protected static void type(Activity act, int id, String s) {
        ((EditText) act.findViewById(id)).setText(s);
    }

    /** Row texts of a record list: "title|amount text". */
    protected static String rows(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            b.append(i == 0 ? "" : ";").append(((TextView) v.findViewById(net.dalveria.wbzy.R.id.textTitle)).getText())
                    .append('|').append(((TextView) v.findViewById(net.dalveria.wbzy.R.id.textDesc)).getText());
        }
        return b.toString();
    }

    /** A pay page (its full URL) as the app's WebView gets it (cookie token), GET or POST of a form. */
    protected static String page(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", "token=" + UserStore.getToken());
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /** The order string the page hands to the app: syJsCmd.onJSCmd('pay', order, ...), or null. */
    protected static String payOrder(String html) {
        Matcher m = Pattern.compile("syJsCmd\\.onJSCmd\\('pay','([^']*)'").matcher(html);
        return m.find() ? m.group(1) : null;
    }
}
