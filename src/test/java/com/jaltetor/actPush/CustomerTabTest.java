package com.jaltetor.actPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import app.user.AppPrefs;
import app.user.DateFormatter;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class CustomerTabTest extends CusTest {

    @Test
    public void tabSyncsCustomersSortedByPinyinWithTypeFilterAndLetterSearch() throws Exception {
        Store.Account a = loginAs("13800000001", "Agent Li");
        customer(a, "张三", "13900000001", 1);
        customer(a, "李四", "13900000002", 2);
        customer(a, "Tom", "13900000003", 1);
        int dayBefore = new DateFormatter(new Date()).getDayIndex();
        View tab = tab(startApp(), 2);
        ListView lv = (ListView) tab.findViewById(R.id.listVideo);
        await(() -> rows(lv).size() == 6);
        assertEquals(Arrays.asList("l", "李四", "t", "Tom", "z", "张三"), rows(lv));
        int day = AppPrefs.getIntOr("lastLoadUserCusDay", -1); // (the load may have run either side of midnight)
        assertTrue(day == dayBefore || day == new DateFormatter(new Date()).getDayIndex());

        tab.findViewById(R.id.rdoTypeGroup).performClick();
        assertEquals(Arrays.asList("l", "李四"), rows(lv));
        tab.findViewById(R.id.rdoTypeCus).performClick();
        assertEquals(Arrays.asList("t", "Tom", "z", "张三"), rows(lv));
        tab.findViewById(R.id.rdoTypeAll).performClick();

        EditText box = (EditText) tab.findViewById(R.id.boxSearchKey);
        box.setText("zs");
        assertEquals(Arrays.asList("z", "张三"), rows(lv));
        box.setText("李");
        assertEquals(Arrays.asList("l", "李四"), rows(lv));
        box.setText("wu");
        assertEquals(1, rows(lv).size());
        assertEquals(1, lv.getAdapter().getItemViewType(0));
        tab.findViewById(R.id.btnCloseSearch).performClick();
        assertEquals(6, rows(lv).size());
    }
}
