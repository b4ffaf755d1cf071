package com.jaltetor.actPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import model.UserCusDao;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class UserCusAddTest extends CusTest {

    private static void fill(UserCusAddAct act, String name, String tel, String desc) {
        ((EditText) act.findViewById(R.id.txt_CusName)).setText(name);
        ((EditText) act.findViewById(R.id.txt_CusTel)).setText(tel);
        ((EditText) act.findViewById(R.id.txt_CusDesc)).setText(desc);
    }

    @Test
    public void addThenEditCustomerFromTheTab() throws Exception {
        Store.Account a = loginAs("13800000001", "Agent Li");
        customer(a, "张三", "13900000001", 1);
        View tab = tab(startApp(), 2);
        ListView lv = (ListView) tab.findViewById(R.id.listVideo);
        await(() -> rows(lv).contains("张三"));

        tab.findViewById(R.id.btnAddCus).performClick();
        UserCusAddAct add = open(UserCusAddAct.class);
        fill(add, "王", "1390000002", "");
        add.save(add.findViewById(R.id.txt_CusName));
        assertEquals("请填写姓名，至少两个字!\r\n请输入11位手机号!\r\n", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "13900000002", "老客户");
        add.save(add.findViewById(R.id.txt_CusName));
        await(() -> add.isFinishing());
        JSONObject stored = a.list(Store.CUSTOMERS).get(1);
        assertEquals("13900000002", stored.getString("tel"));
        assertEquals("老客户", UserCusDao.find(add, stored.getLong("id")).desc);
        await(() -> rows(lv).equals(Arrays.asList("w", "王五", "z", "张三")));

        clickRow(lv, "王五");
        UserCusAddAct edit = open(UserCusAddAct.class);
        assertEquals("修改客户", ((TextView) edit.findViewById(R.id.txt_titleBarTitle)).getText().toString());
        assertEquals("13900000002", ((EditText) edit.findViewById(R.id.txt_CusTel)).getText().toString());
        fill(edit, "王小五", "13900000002", "老客户");
        edit.save(edit.findViewById(R.id.txt_CusName));
        await(() -> edit.isFinishing());
        assertEquals(2, a.list(Store.CUSTOMERS).size());
        assertEquals("王小五", store.find(a, Store.CUSTOMERS, stored.getLong("id")).getString("name"));
        await(() -> rows(lv).contains("王小五"));

        // gone at the server meanwhile: the server's refusal is shown and the screen stays
        store.remove(a, Store.CUSTOMERS, stored.getLong("id"));
        clickRow(lv, "王小五");
        UserCusAddAct stale = open(UserCusAddAct.class);
        stale.save(stale.findViewById(R.id.txt_CusName));
        await(() -> ShadowToast.showedToast("客户不存在"));
        assertFalse(stale.isFinishing());
        assertTrue(UserCusDao.find(stale, stored.getLong("id")) != null);
    }
}
