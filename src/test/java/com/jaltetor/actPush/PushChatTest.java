package com.jaltetor.actPush;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import data.DbHelper;
import model.ArticleLink;
import model.UserCusDao;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class PushChatTest extends CusTest {

    /** A pushed article message as the push receiver would keep it (the test's input). */
    private static void message(long peer, int type, String title, long linkId) {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues v = new ContentValues();
        v.put("rsUID", peer);
        v.put("type0", type);
        v.put("time0", "2026-12-15 10:00:00");
        v.put("title0", title);
        v.put("pic0", "upFile/a.jpg");
        v.put("kind", 1);
        v.put("url", "10001");
        v.put("linkId", linkId);
        db.insert(ArticleLink.getTable().tableName, v);
        db.close();
    }

    private static String text(ListView lv, int pos) {
        return ((TextView) row(lv, pos).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    @Test
    public void chatListsMessagesWithPeerOpensArticleAndEditsCustomer() throws Exception {
        Store.Account a = loginAs("13800000001", "Agent Li");
        long id = store.addCustomer(a, new JSONObject().put("name", "张三").put("tel", "13900000001")
                .put("uid", 20001).put("headImg", 1)).getLong("id");
        Context ctx = tab(startApp(), 2).getContext();
        await(() -> UserCusDao.find(ctx, id) != null);
        message(20001, 1, "我的文章", 501);
        message(20001, 0, "张三看过", 502);
        message(999, 1, "别人的", 503);

        Intent in = new Intent().putExtra("cusID", id).putExtra("UID", 20001L).putExtra("userName", "张三");
        PushChatAct chat = Robolectric.buildActivity(PushChatAct.class, in).setup().get();
        assertEquals("张三", ((TextView) chat.findViewById(R.id.txt_titleBarTitle)).getText().toString());
        ListView lv = (ListView) chat.findViewById(R.id.listVideo);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("我的文章", text(lv, 0));
        assertEquals(1, lv.getAdapter().getItemViewType(0));
        assertEquals("张三看过", text(lv, 1));
        assertEquals(0, lv.getAdapter().getItemViewType(1));

        lv.performItemClick(row(lv, 1), 1, 1);
        assertEquals(server.getBaseUrl() + "p/InfoShow.aspx?u=10001&id=502", nextStarted().getStringExtra("url"));

        message(20001, 0, "新消息", 504);
        BaseActivity.notifyChange(ctx, "getPushArticle", "", 0);
        idleFor(10);
        assertEquals("新消息", text(lv, 2));

        chat.findViewById(R.id.savebtn).performClick();
        UserCusAddAct edit = open(UserCusAddAct.class);
        assertEquals(id, edit.cusId);
        ((EditText) edit.findViewById(R.id.txt_CusName)).setText("张小三");
        edit.save(edit.findViewById(R.id.txt_CusName));
        await(() -> edit.isFinishing());
        idleFor(10);
        assertEquals("张小三", ((TextView) chat.findViewById(R.id.txt_titleBarTitle)).getText().toString());

        FirendListAct host = Robolectric.buildActivity(FirendListAct.class).setup().get();
        PushChatFragment f = new PushChatFragment();
        Bundle args = new Bundle();
        args.putLong("UID", 20001);
        f.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitNow();
        ListView fl = (ListView) f.getView().findViewById(R.id.listVideo);
        assertEquals(3, fl.getAdapter().getCount());
        assertEquals(View.GONE, f.getView().findViewById(R.id.savebtn).getVisibility());
    }
}
