package com.jaltetor.actPush;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.basAct.SYFragmentTabHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

/** The customer screens' tests: the app started on its main tabs for a logged-in agent. */
public abstract class CusTest extends ServerTest {

    protected JSONObject customer(Store.Account a, String name, String tel, int cusType) throws Exception {
        return store.addCustomer(a, new JSONObject().put("name", name).put("tel", tel).put("cusType", cusType));
    }

    /** The main tabs as the app shows them after login and the splash, with the start-up load (load_all) done. */
    protected MainTabActivity startApp() throws Exception {
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        while (nextStarted() != null) {
            // the splash screen
        }
        MainTabActivity tabs = c.pause().resume().get();
        idleFor(1100);
        runServices();
        return tabs;
    }

    /** Switches to a tab (2 customers, 3 me) and returns its fragment's view. */
    protected View tab(MainTabActivity tabs, int index) throws Exception {
        ((SYFragmentTabHost) tabs.findViewById(R.id.myTabHost)).setCurrentTab(index);
        tabs.getSupportFragmentManager().executePendingTransactions();
        runServices();
        return tabs.getSupportFragmentManager().findFragmentByTag("" + index).getView();
    }

    /** waitUntil, with time for a busy machine. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 5 && !condition.call(); i++) {
            try {
                waitUntil(condition);
            } catch (AssertionError e) {
                // once more
            }
        }
        waitUntil(condition);
    }

    protected static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    /** Each row's first text: a name, a letter header, or "-" for an empty row. */
    protected static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<String>();
        int[] ids = {R.id.textTitle, R.id.textName, R.id.tv_name, R.id.tv_szm};
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            String s = "-";
            for (int id : ids) {
                View t = row(lv, i).findViewById(id);
                if (s.equals("-") && t != null) s = ((TextView) t).getText().toString();
            }
            out.add(s);
        }
        return out;
    }

    protected static void clickRow(ListView lv, String text) {
        int pos = rows(lv).indexOf(text);
        lv.performItemClick(row(lv, pos), pos, pos);
    }
}
