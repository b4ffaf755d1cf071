package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.dalveria.wbzy.R;

public class PayLogTest extends PaySupport {

    @Test
    public void recordsShowNoneThenLoadFailure() throws Exception {
        login(store.createAccount("13800000071", "secret", "Agent Feng"));
        final payForOtherLogAct none = Robolectric.buildActivity(payForOtherLogAct.class).setup().get();
        waitUntil(() -> "无记录！".equals(text(none, R.id.txt_Msg)));
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_Msg).getVisibility());

        server.stop();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), payLogAct.class).putExtra("payType", 2);
        final payLogAct failed = Robolectric.buildActivity(payLogAct.class, it).setup().get();
        waitUntil(() -> "加载失败！".equals(text(failed, R.id.txt_Msg)));
        assertEquals(0, ((android.widget.ListView) failed.findViewById(R.id.listVideo)).getAdapter().getCount());
    }
}
