package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.dalveria.basWebView.basBasWebViewAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.http.HttpRequest;
import app.user.AppPrefs;
import net.dalveria.wbzy.R;

public class ProfileEditTest extends MeSupport {

    String headFile(int n) {
        return "upFile/UHeader/" + me.uid / 1000 + "/" + me.uid + "_" + n + ".jpg";
    }

    @Test
    public void headPictureFromMeTabGoesToServer() throws Exception {
        View v = meTab();
        pickPicture(tabs, v.findViewById(R.id.my_headImg));
        assertEquals("修改成功！", toast());
        assertEquals(1, AppPrefs.getInt("headImg"));
        assertEquals(1, me.profile.getInt("headImg"));
        assertNotNull(store.getFile(headFile(1)));
    }

    @Test
    public void editInfoWithAreaShowsOnMeTabAndAtServer() throws Exception {
        View v = meTab();
        v.findViewById(R.id.btnEditMyInfo).performClick();
        userEditInfoAct act = open(userEditInfoAct.class);
        assertEquals("Agent Zhou", text(act, R.id.edit_myName));
        pickPicture(act, act.findViewById(R.id.headImg));
        assertEquals("修改成功！", toast());
        assertNotNull(store.getFile(headFile(1)));

        type(act, R.id.edit_myName, "Zhou Min");
        type(act, R.id.edit_myCo, "Ping An Life");
        type(act, R.id.edit_MyDesc, "Ten years of family cover");
        type(act, R.id.edit_honour2, "MDRT 2023");
        act.findViewById(R.id.edit_myArea).performClick();
        Intent ask = shadowOf(act).peekNextStartedActivityForResult().intent;
        AreaChooseAct area = Robolectric.buildActivity(AreaChooseAct.class, ask).setup().get();
        ListView list = (ListView) area.findViewById(R.id.listArea);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        assertTrue(area.isFinishing());
        shadowOf(act).receiveResult(ask, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("河北-唐山市", text(act, R.id.edit_myArea));

        act.save(null);
        waitUntil(act::isFinishing);
        assertEquals("Zhou Min", me.profile.getString("uName"));
        assertEquals("Ping An Life", me.profile.getString("coName"));
        assertEquals("唐山市", me.profile.getString("city"));
        assertEquals("[\"\",\"MDRT 2023\",\"\",\"\",\"\"]", me.profile.getString("myHonor"));
        waitUntil(() -> text(v, R.id.me_myname).equals("Zhou Min"));

        v.findViewById(R.id.btnEditMyInfo).performClick();
        userEditInfoAct again = open(userEditInfoAct.class);
        assertEquals("河北-唐山市", text(again, R.id.edit_myArea));
        assertEquals("Ping An Life", text(again, R.id.edit_myCo));
        assertEquals("MDRT 2023", text(again, R.id.edit_honour2));
    }

    @Test
    public void editInfoRefusesShortNameAndNoCompany() throws Exception {
        meTab().findViewById(R.id.btnEditMyInfo).performClick();
        userEditInfoAct act = open(userEditInfoAct.class);
        type(act, R.id.edit_myName, "Z");
        act.save(null);
        assertEquals("请填写姓名，至少两个字!\r\n请填写正确的公司名称或简称!\r\n", toast());
        idleFor(300);
        assertFalse(act.isFinishing());
        assertEquals("Agent Zhou", me.profile.getString("uName"));
    }

    @Test
    public void cardFromHomeTabUploadsQrAndSavesAfterBackQuestion() throws Exception {
        homeTab().findViewById(R.id.rl_user_card).performClick();
        userEditCardAct card = open(userEditCardAct.class);
        assertEquals(HttpRequest.getBaseUrl() + "wx/ShowHelp.aspx?type=userCard", lastUrl(card));
        pickPicture(card, card.findViewById(R.id.btnChat));
        assertEquals("修改成功！", toast());
        assertEquals(1, AppPrefs.getInt("WXQRCodeInd"));
        assertNotNull(store.getFile("upFile/UHeader/" + me.uid / 1000 + "/wx" + me.uid + "_1.jpg"));

        card.back(null);
        assertTrue(card.isFinishing());

        homeTab().findViewById(R.id.rl_user_card).performClick();
        card = open(userEditCardAct.class);
        type(card, R.id.txtUName, "Zhou Card");
        card.findViewById(R.id.rdoCloseCard).performClick();
        card.back(null);
        assertFalse(card.isFinishing());
        answer(true);
        waitUntil(card::isFinishing);
        assertEquals("Zhou Card", me.profile.getString("uName"));
        assertEquals(1, me.profile.getInt("closeCard"));
        assertEquals(1, AppPrefs.getInt("closeCard"));
    }

    @Test
    public void homePageSavesHonoursAndOpensThePage() throws Exception {
        homeTab().findViewById(R.id.rl_art_user_home).performClick();
        userEditHomeAct act = open(userEditHomeAct.class);
        type(act, R.id.edit_honour1, "Best service award");
        act.findViewById(R.id.rdoOpenHome).performClick();
        act.saveAndShow(null);
        waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent shown = nextStarted();
        assertEquals(basBasWebViewAct.class.getName(), shown.getComponent().getClassName());
        String url = HttpRequest.getBaseUrl() + "P/UserMain1.aspx?u=" + me.uid;
        assertEquals(url, shown.getStringExtra("url"));
        assertEquals(1, me.profile.getInt("openHomePage"));
        assertTrue(me.profile.getString("myHonor").contains("Best service award"));

        act.back(null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void videoAndQrCodeFromEditInfo() throws Exception {
        meTab().findViewById(R.id.btnEditMyInfo).performClick();
        userEditInfoAct info = open(userEditInfoAct.class);
        info.findViewById(R.id.editVideo).performClick();
        userEditVideoAct video = open(userEditVideoAct.class);
        ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cb.setPrimaryClip(ClipData.newPlainText("url", "https://v.qq.com/x/page/b0136et5ztz.html"));
        video.onPaste(null);
        waitUntil(() -> video.playView != null);
        video.save(null);
        waitUntil(video::isFinishing);
        String saved = me.profile.getString("videoUrl");
        assertTrue(saved, saved.contains("b0136et5ztz"));
        assertEquals(saved, AppPrefs.getString("videoUrl"));
        waitUntil(() -> text(info, R.id.editVideo).equals("已上传，点击修改！"));

        info.findViewById(R.id.editmyWXQrCode).performClick();
        userEditWeiXinQRCodeAct qr = open(userEditWeiXinQRCodeAct.class);
        Intent pick = pickPicture(qr, qr.findViewById(R.id.imgWeiXinQRCode));
        assertEquals(2, pick.getIntExtra("openSel", 0));
        assertEquals("修改成功！", toast());
        assertEquals(1, me.profile.getInt("WXQRCodeInd"));
        waitUntil(() -> text(info, R.id.editmyWXQrCode).equals("已上传，点击修改！"));
    }

    @Test
    public void videoPasteOfUnknownPageShowsServerMessage() throws Exception {
        meTab().findViewById(R.id.btnEditMyInfo).performClick();
        open(userEditInfoAct.class).findViewById(R.id.editVideo).performClick();
        userEditVideoAct video = open(userEditVideoAct.class);
        video.onPaste(null);
        assertEquals("剪贴板没有内容！", toast());
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("url", "https://example.com/news"));
        video.onPaste(null);
        assertTrue(toast().length() > 0);
        assertEquals(null, video.playView);
        video.save(null);
        assertEquals("请先复制，粘贴视频网址", toast());
    }
}
