package com.jaltetor.actPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import model.UserCusDao;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class ContactImportTest extends CusTest {

    @Test
    public void importsChosenPhoneContactsAndMarksImportedOnes() throws Exception {
        Store.Account a = loginAs("13800000001", "Agent Li");
        customer(a, "张三", "13900000001", 1);
        FakeContacts.install(new String[]{"张三", "+86 139-0000-0001"}, new String[]{"王五", "139 0000 0005"},
                new String[]{"Zoe", "13900000006"}, new String[]{"赵六", "12345"});
        View tab = tab(startApp(), 2);
        ListView cusList = (ListView) tab.findViewById(R.id.listVideo);
        await(() -> rows(cusList).contains("张三"));

        tab.findViewById(R.id.btnImportContact).performClick();
        CusImportFirendAct imp = open(CusImportFirendAct.class);
        ListView lv = (ListView) imp.findViewById(R.id.listVideo);
        await(() -> lv.getAdapter() != null);
        assertEquals(Arrays.asList("w", "王五", "z", "张三", "Zoe"), rows(lv));
        View done = row(lv, 3);
        assertEquals(View.VISIBLE, done.findViewById(R.id.txtImported).getVisibility());
        assertNull(done.getTag());

        // nothing chosen: the server's refusal is shown
        imp.findViewById(R.id.savebtn).performClick();
        await(() -> ShadowToast.showedToast("导入失败：没有选择要导入的客户"));
        assertFalse(imp.isFinishing());

        clickRow(lv, "王五");
        clickRow(lv, "Zoe");
        imp.onBackClick(null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您已经选择客户，是否导入！",
                ((TextView) ask.getWindow().findViewById(R.id.alert_message)).getText().toString());
        ask.getWindow().findViewById(R.id.alert_add).performClick();
        await(() -> imp.isFinishing());
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.list(Store.CUSTOMERS).size());
        assertEquals(3, UserCusDao.query(imp, null, null).length);
        await(() -> rows(cusList).equals(Arrays.asList("w", "王五", "z", "张三", "Zoe")));
    }
}
