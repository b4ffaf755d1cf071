/*
 * Handles the Baidu push service callbacks for the app. On bind, a new channel id is posted to the
 * server as setPushKey, and it is cached in AppPrefs only after the server accepts it. Each
 * arriving notification increments the static notifyCount and pushes it to both the
 * MainTabActivity badge and the launcher badge through ShortcutBadger; a buy type also triggers a
 * user info reload through SvrMain. A clicked notification's url is made absolute against the base
 * URL when needed and opened in basBasWebViewAct after MainTabActivity.selectMeTab. Listing tags
 * deletes any tag the user store does not expect, and most callbacks log their arguments.
 */
package com.jaltetor.BaiDuPush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.jaltetor.actMain.MainTabActivity;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import app.user.UserStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.svrBxmm.SvrMain;

import org.json.JSONException;
import org.json.JSONObject;

public class SYPushMessageReceiver extends PushMessageReceiver {
    /**
     * Counts notifications arrived since the last resetNotifyCount call. It is static, so the
     * count carries across receiver instances and feeds both the in-app badge and the launcher
     * badge.
     */
    static int notifyCount =0;
    public static void resetNotifyCount(){
        notifyCount =0;
    }
    public static int getNotifyCount(){

        return notifyCount;
    }
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(logTag, responseString);

        // Holds the channel id most recently confirmed by the server. It is written only inside
        // the response callback below, and channelId must be non-null because the check calls
        // length() on it.
        String savedChannelId = AppPrefs.getString("pushChannelId");

        // 仅在推送通道变化时上报给服务器
        if (channelId.length() > 0 && !channelId.equals(savedChannelId)) {
            // The request body carries the new channel id under pushKey, together with the system
            // type from AppPrefs.
            SafeJsonObject p = new SafeJsonObject();
            p.putString("pushKey", channelId);
            p.putString("SystemType", AppPrefs.getSystemType());

            HttpRequest.post(context, new ResponseListener() {
                        @Override
                        public void onReceiveData(int dataType, SafeJsonObject p0, int resultState, String resultMsg, String op) {
                            // The id is stored only when the server reports resultState 1. A
                            // failed upload therefore leaves the old value in place, and the next
                            // bind with this channel id posts it again.
                            if (resultState == 1) {
                                AppPrefs.putString("pushChannelId", channelId);
                            }

                        }

                    }

                    , HttpRequest.TYPE_TOKEN, 0,
                    "setPushKey",
                    p
                    ,
                    null);
        }

        if (errorCode == 0) {
            Log.d(logTag, "绑定成功");
        }
        appendLog(context, responseString);
    }

    /**
     * 接收透传消息
     *
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(logTag, messageString);

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // A malformed custom content string is caught here and only printed as a stack
                // trace; the log line is still passed to appendLog afterwards.
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appendLog(context, messageString);
    }

    /**
     * Tag used by every Log call in this receiver; it is the simple class name.
     */
    public static final String logTag =SYPushMessageReceiver.class.getSimpleName();

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(logTag, notifyString);

        // The counter is bumped before both badges are updated, so the in-app badge and the
        // launcher badge receive the same value.
        notifyCount++;
        MainTabActivity.setBadgeCount(notifyCount);
        ShortcutBadger.applyCount(context, notifyCount);
        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            SafeJsonObject j=SafeJsonObject.parse(customContentString);
            String type=j.getStringOrEmpty("type");
            // Concatenating with an empty string turns a null into the text "null", so toLowerCase
            // cannot throw; that text matches no case below.
            type=""+type;
            type=type.toLowerCase();
            // Only buy has an action, which asks SvrMain to reload user info; article, video and
            // any other type do nothing.
            switch (type){
                case "buy":
                    SvrMain.requestLoad(context,"load_userInfo");
                    break;
                case "article":
                    break;
                case "video":
                    break;
            }

        }

    }

    /**
     * 接收通知点击的函数。
     *
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(logTag, notifyString);

        if (!TextUtils.isEmpty(customContentString)) {
            SafeJsonObject j=SafeJsonObject.parse(customContentString);
            String type=j.getStringOrEmpty("type");
            type=""+type;
            type=type.toLowerCase();
            String url=j.getStringOrEmpty("url");
            url=""+url;
            if (url.toLowerCase().indexOf("http")==-1){
                url=HttpRequest.getBaseUrl()+url;
            }
            switch (type){
                case "buy":

                    break;
                case "article":
                    break;
                case "video":
                    break;
            }
            if(url.length()>0){
                MainTabActivity.selectMeTab();
                // The intent is built on the context held by AppPrefs rather than the receiver's
                // context. Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK, which is added below.
                Context c=AppPrefs.getContext();
                Intent intent=new Intent(c, basBasWebViewAct.class);
                intent.putExtra("share",false);
                intent.putExtra("url",url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(logTag, responseString);

        appendLog(context, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;

        Log.d(logTag, responseString);

        appendLog(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {

        // removeAll edits the list the push SDK passed in, leaving only tags that are not in
        // UserStore.getPushTags(). Those extra tags are deleted from the push service, and the log
        // below lists just them.
        tags.removeAll(UserStore.getPushTags());

        if (tags.size() > 0) {
            PushManager.delTags(context, tags);
        }

        String responseString = "onListTags errorCode=" + errorCode
                + " tags=" + tags;
        Log.d(logTag, responseString);

        appendLog(context, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(logTag, responseString);

        if (errorCode == 0) {
            Log.d(logTag, "解绑成功");
        }

        appendLog(context, responseString);
    }

    private void appendLog(Context context, String text) {

        Log.d(logTag, "updateContent");
        String logText = "";

        if (!"".equals(logText)) {
            logText += "\n";
        }

        // The time of day is formatted with dashes, e.g. 14-05-09, followed by a colon and the
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        logText += sdf.format(new Date()) + ": ";
        logText += text;

    }

}
