package com.jaltetor.actHLYCus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.jaltetor.actMe.payForOther2Act;
import com.jaltetor.actPush.CusTest;
import com.jaltetor.actPush.FakeContacts;

import java.util.Arrays;

import model.CusDao;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class HLYCusTest extends CusTest {
    Store.Account a;

    /** The HLY customer list, opened from the "me" tab with the customers the start-up load brought. */
    private HLYCusAct openList() throws Exception {
        a = loginAs("13800000001", "Agent Li");
        store.addHlyCustomer(a, new JSONObject().put("name", "张三").put("tel", "13900000001"));
        store.addHlyCustomer(a, new JSONObject().put("name", "李四").put("tel", "13900000002"));
        View me = tab(startApp(), 3);
        await(() -> CusDao.query(me.getContext(), null, null).length == 2);
        me.findViewById(R.id.rl_UserHLYCus).performClick();
        return open(HLYCusAct.class);
    }

    private static void fill(HLYCusAddAct act, String name, String tel) {
        ((EditText) act.findViewById(R.id.txt_CusName)).setText(name);
        ((EditText) act.findViewById(R.id.txt_CusTel)).setText(tel);
    }

    @Test
    public void addSearchEditPayAndDeleteHlyCustomers() throws Exception {
        HLYCusAct list = openList();
        ListView lv = (ListView) list.findViewById(R.id.listVideo);
        assertEquals(Arrays.asList("l", "李四", "z", "张三"), rows(lv));

        list.findViewById(R.id.btnAddCus).performClick();
        HLYCusAddAct add = open(HLYCusAddAct.class);
        fill(add, "王五", "1390000005");
        add.save(add.findViewById(R.id.txt_CusTel));
        assertEquals("请输入11位手机号!\r\n", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "13900000005");
        add.save(add.findViewById(R.id.txt_CusTel));
        await(() -> add.isFinishing());
        await(() -> rows(lv).contains("王五"));
        assertEquals(3, a.list(Store.HLY_CUSTOMERS).size());

        ((EditText) list.findViewById(R.id.boxSearchKey)).setText("王");
        assertEquals(Arrays.asList("w", "王五"), rows(lv));
        clickRow(lv, "王五");
        HLYCusAddAct edit = open(HLYCusAddAct.class);
        assertEquals("修改客户", ((TextView) edit.findViewById(R.id.txt_titleBarTitle)).getText().toString());
        fill(edit, "王小五", "13900000005");
        edit.save(edit.findViewById(R.id.txt_CusTel));
        await(() -> edit.isFinishing());
        assertEquals("王小五", a.list(Store.HLY_CUSTOMERS).get(2).getString("name"));
        list.findViewById(R.id.btnCloseSearch).performClick();
        await(() -> rows(lv).equals(Arrays.asList("l", "李四", "w", "王小五", "z", "张三")));

        row(lv, 1).findViewById(R.id.btnPay).performClick();
        Intent pay = nextStarted();
        assertEquals(payForOther2Act.class.getName(), pay.getComponent().getClassName());
        long liSi = pay.getLongExtra("cusID", 0);
        assertEquals("李四", store.find(a, Store.HLY_CUSTOMERS, liSi).getString("name"));

        row(lv, 5).findViewById(R.id.btnDelCus).performClick();
        await(() -> ShadowToast.showedToast("删除成功"));
        assertEquals(Arrays.asList("l", "李四", "w", "王小五"), rows(lv));
        assertEquals(2, a.list(Store.HLY_CUSTOMERS).size());

        store.remove(a, Store.HLY_CUSTOMERS, liSi);
        row(lv, 1).findViewById(R.id.btnDelCus).performClick();
        await(() -> ShadowToast.showedToast("删除失败：客户不存在"));
        assertEquals(Arrays.asList("l", "李四", "w", "王小五"), rows(lv));
    }

    @Test
    public void importsChosenContactsAsHlyCustomers() throws Exception {
        FakeContacts.install(new String[]{"张三", "139-0000-0001"}, new String[]{"王五", "+8613900000005"},
                new String[]{"Zoe", "13900000006"});
        HLYCusAct list = openList();
        list.findViewById(R.id.btnImportContact).performClick();
        HLYCusImportAct imp = open(HLYCusImportAct.class);
        ListView lv = (ListView) imp.findViewById(R.id.listVideo);
        await(() -> lv.getAdapter() != null);
        assertEquals(Arrays.asList("w", "王五", "z", "张三", "Zoe"), rows(lv));
        assertNull(row(lv, 3).getTag());
        assertEquals(View.VISIBLE, row(lv, 3).findViewById(R.id.txtImported).getVisibility());

        clickRow(lv, "王五");
        imp.findViewById(R.id.savebtn).performClick();
        await(() -> imp.isFinishing());
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.list(Store.HLY_CUSTOMERS).size());
        assertEquals(3, CusDao.query(imp, null, null).length);
        assertFalse(list.isFinishing());
    }
}
