/*
 * Runs the app's main tabbed screen. On creation it drops duplicate launcher starts, shows the
 * start view once per process and sends users who are not logged in to login; only then does it
 * build four fragment tabs and, when push is enabled, start push with the user's tags. Static
 * fields let other code select a tab or set the unread badge through the one live instance, and
 * pendingTab holds a choice until the next resume. Each full resume checks for a newer app build,
 * applies any pending tab and schedules a data reload. A broadcast receiver lets other components
 * close this screen or force a return to login, and back must be pressed twice within about three
 * seconds to leave.
 */
package com.jaltetor.actMain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.jaltetor.BaiDuPush.SYPushMessageReceiver;
import com.jaltetor.actArticleEdit.ArticleEditFragment;
import com.jaltetor.actArticleShow.VideoMainFragment;
import com.jaltetor.actLogin.Act_ShowStartView;
import com.jaltetor.actMe.MeInfoFragment;
import com.jaltetor.actPush.FriendListFragment;
import com.jaltetor.app.DownloadAPKService;

import app.user.UserStore;
import app.user.AppPrefs;

import analytics.Analytics;

import net.dalveria.wbzy.R;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.basAct.SYFragmentTabHost;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.ProgressAlertDialog;
import net.dalveria.uiUtil.TagInputDialog;

public class MainTabActivity extends FragmentActivity {

    /**
     * The live tab screen, set in onCreate only after the login checks pass and any earlier
     * instance is finished; onDestroy clears it only while it still points at that activity.
     */
    static MainTabActivity instance;
    /**
     * Tab index to switch to on the next full resume; -1 means no switch is pending.
     */
    static int pendingTab = -1;
    /**
     * Static, so the start view appears once per process rather than on every creation of this
     * activity.
     */
    static boolean startViewShown = false;
    /**
     * Back presses since the last reset; shared by every caller of handleBackKey.
     */
    static int backPressCount = 0;
    ImageView[] tabIcons;
    TextView[] tabTitles;
    int selectedColor;
    int normalColor;
    View mainLayout;
    int mode;
    ProgressAlertDialog progressDialog;
    private SYFragmentTabHost tabHost;
    private LayoutInflater inflater;
    boolean receiverRegistered = false;
    BroadcastReceiver uiReceiver = null;
    /**
     * The index here is also the tab's tag string and its position in every parallel array below,
     * so all of these arrays must keep the same length and order.
     */
    private Class[] tabClasses = {HomeFragment.class,
            ArticleEditFragment.class,
            FriendListFragment.class,
            MeInfoFragment.class};
    private Bundle[] tabArgs = {null, null, null, null};
    private int[] activeIcons = {R.drawable.tab_add_active,
            R.drawable.tab_exp_active,
            R.drawable.tab_cus_active,
            R.drawable.tab_me_active};
    private int[] normalIcons = {R.drawable.tab_add_normal,
            R.drawable.tab_exp_normal,
            R.drawable.tab_cus_normal,
            R.drawable.tab_me_normal};
    private String[] tabNames = {"创建文章", "我的文章", "客户", "我"};
    /**
     * Unread count label; createTabIndicator sets it only for the tab at index 3.
     */
    TextView msgCountView = null;
    Handler handler = new Handler();
    int currentTab = 0;
    /**
     * Set whenever onCreate starts another screen, finishes this one or finishes an older
     * instance, so that the next onResume returns early without the update check, tab switch or
     * reload.
     */
    boolean skipResume = false;
    /**
     * When this instance last requested a reload; it spaces the lighter reloads at least an hour
     * apart.
     */
    Date lastLoadTime = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main_tab);
        mode = UserStore.getRoleType();
        // Zeroing the stored reload time makes the first full resume see more than a day elapsed
        // (now − 0 > 86,400,000 ms), so it requests the full "load_all".
        AppPrefs.setLong("reLoadDataTM", 0);
        // A launcher start that lands on a task which already has activities below it finishes
        // this copy, so the user returns to the existing screen instead of getting a second main
        // screen stacked on top.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                skipResume = true;
                finish();
                return;
            }
        }


        applyStatusBarColor();
        boolean isLogin = UserStore.isLoggedIn();

        // On the first creation in the process the start view opens. Logged-in users get the
        // "isFromMain" extra, and this screen stays underneath it; otherwise this screen finishes
        // and the start view takes over.
        if (!startViewShown) {
            startViewShown = true;
            Intent i = new Intent(this, Act_ShowStartView.class);
            if (isLogin)
                i.putExtra("isFromMain", true);
            startActivity(i);
            skipResume = true;
            if (!isLogin) {
                finish();
                return;
            }

        }

        String uid = "" + UserStore.getUid();
        Analytics.onEvent(uid);
        // Reached on later creations of this screen when no user is logged in.
        if (!isLogin) {
            ActivityHelper.gotoLogin(this);
            skipResume = true;
            finish();
            return;
        }
        // Only one tab screen is kept: the older one is finished, and any exception from doing so
        // is ignored.
        if (instance != null) {
            try {
                skipResume = true;
                instance.finish();
            } catch (Exception e) {
            }
        }
        instance = this;
        // The colours must be set before initTabHost, because createTabIndicator reads them for
        // the initial tab.
        selectedColor = Color.parseColor("#42bd56");
        normalColor = Color.parseColor("#999999");


        initTabHost();


        // Push is started with the application context, and then the user's tags are sent and
        // listed.
        if (AppPrefs.pushEnabled) {
            PushManager.startWork(
                    getApplicationContext(),
                    0,
                    AppPrefs.getPushApiKey()
            );
            List<String> tags = UserStore.getPushTags();
            PushManager.setTags(getApplicationContext(), tags);
            PushManager.listTags(getApplicationContext());
        }

        // Registered once per activity and unregistered in onDestroy.
        registerUiReceiver();

    }

    /**
     * On API 21 and above the window draws its own system bar background so that the status bar
     * colour takes effect; any failure is printed and ignored.
     */
    public void applyStatusBarColor() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#3c3d41"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * requestWindowFeature has to run before setContentView, or Android throws.
     */
    void enableTranslucentStatus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Each tab gets its index as its tag string, which the change listener parses back. Tab 0 is
     * built in the selected style because it is the tab shown first.
     */
    private void initTabHost() {
        inflater = LayoutInflater.from(this);
        tabIcons = new ImageView[tabClasses.length];
        tabTitles = new TextView[tabClasses.length];
        tabHost = (SYFragmentTabHost) findViewById(R.id.myTabHost);
        mainLayout = findViewById(R.id.ll_main);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        int tabCount = tabClasses.length;
        for (int i = 0; i < tabCount; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("" + i).setIndicator(createTabIndicator(i, i == 0));
            tabHost.addTab(tabSpec, tabClasses[i], tabArgs[i]);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabid) {
                // For example, tag "2" gives index 2: every title and icon is reset to the normal
                // style, and then only tab 2 is highlighted.
                int index = Integer.parseInt(tabid);
                currentTab = index;
                for (int i = 0; i < tabIcons.length; i++) {
                    tabTitles[i].setTextColor(normalColor);
                    tabIcons[i].setImageResource(normalIcons[i]);
                }
                tabTitles[index].setTextColor(selectedColor);
                tabIcons[index].setImageResource(activeIcons[index]);
            }
        });
    }

    /**
     * Inflates one tab item and picks the active or normal icon and colour. It stores the views at
     * the tab's index so the change listener can restyle them, so the tabIcons and tabTitles
     * arrays must be allocated first.
     */
    private View createTabIndicator(int index, boolean selected) {
        View view = inflater.inflate(R.layout.activity_main_tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(tabNames[index]);
        int textcolor;
        int iconID;
        if (selected) {
            textcolor = selectedColor;
            iconID = activeIcons[index];
        } else {
            textcolor = normalColor;
            iconID = normalIcons[index];
        }
        if (index == 3) msgCountView = (TextView) view.findViewById(R.id.txtMsgCount);
        imageView.setImageResource(iconID);
        textView.setTextColor(textcolor);
        tabIcons[index] = imageView;
        tabTitles[index] = textView;
        return view;
    }

    /**
     * Forwards the click to VideoMainFragment.instance when one exists; otherwise the click is
     * dropped.
     */
    public void onDelInfoClick(View v) {
        if (VideoMainFragment.instance != null)
            VideoMainFragment.instance.onDelInfoClick(v);
    }

    public void onEditInfoClick(View v) {
        if (VideoMainFragment.instance != null)
            VideoMainFragment.instance.onEditInfoClick(v);
    }

    public void onHideClick(View v) {
        if (VideoMainFragment.instance != null)
            VideoMainFragment.instance.onHideClick(v);
    }

    public void onSelClick(View v) {
        if (VideoMainFragment.instance != null)
            VideoMainFragment.instance.onSelClick(v);
    }

    public void onTypeClick(View v) {
        if (VideoMainFragment.instance != null)
            VideoMainFragment.instance.onTypeClick(v);
    }


    /**
     * These only record the tab; the switch happens on the next full onResume.
     */
    public static void selectFirstTab() {
        pendingTab = 0;
    }

    public static void selectSecondTab() {
        pendingTab = 1;
    }

    public static void selectMeTab() {
        pendingTab = 3;
    }

    /** switches at once while the tab screen can change fragments, else on its next resume */
    public static void selectTab(int index) {
        if (instance != null && instance.tabHost != null
                && !instance.getSupportFragmentManager().isStateSaved()) {
            instance.tabHost.setCurrentTab(index);
        } else {
            pendingTab = index;
        }
    }

    /**
     * Posts to the main thread through handler, so callers on other threads can use it. A count of
     * 0 hides the label, resets the notification count and removes the launcher badge; a count of
     * 5 shows "5" on the label and badge.
     */
    void showBadgeCount(final int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    if (msgCountView != null) msgCountView.setVisibility(View.GONE);
                    SYPushMessageReceiver.resetNotifyCount();
                    ShortcutBadger.removeCount(MainTabActivity.this);
                } else {
                    if (msgCountView != null) {
                        msgCountView.setText("" + count);
                        msgCountView.setVisibility(View.VISIBLE);
                    }
                    ShortcutBadger.applyCount(MainTabActivity.this, count);
                }
            }
        }, 1);
    }

    /**
     * With no live instance the call throws NullPointerException, which is caught, so the count is
     * silently dropped.
     */
    public static void setBadgeCount(int count) {
        try {
            instance.showBadgeCount(count);
        } catch (Exception e) {
        }
    }


    /**
     * The flag keeps a second call from registering another receiver. Passing
     * BaseActivity.PERMISSION_UI means only senders holding that permission can deliver
     * "com.jaltetor.ui" broadcasts here.
     */
    public void registerUiReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.jaltetor.ui");
            uiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //接受传过来的数据
                    String module = intent.getStringExtra("module");
                    String MsgType = intent.getStringExtra("MsgType");
                    // Missing string extras arrive as null, and a missing "Data" arrives as 0.
                    int Data = intent.getIntExtra("Data", 0);
                    handleUiMessage(module, MsgType, Data);
                }
            };
            //注册监听
            registerReceiver(uiReceiver, myIntentFilter, BaseActivity.PERMISSION_UI, null);
        }
    }

    /**
     * Only the "exit" and "msg_GoToLogin" modules are acted on; any other module value falls
     * through and nothing happens.
     */
    public void handleUiMessage(String module, String MsgType, int Data) {
        switch (module) {
            case "exit":
                finish();
                break;
            case "msg_GoToLogin":
                ActivityHelper.gotoLogin(this);
                Toast.makeText(this, "您需要重新登录", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check matters because an older instance finished from a newer onCreate is
        // destroyed after the newer one has set instance; clearing it unconditionally would lose
        // the live screen.
        if (instance != null && (instance == this)) instance = null;
        // A receiver that was never registered is not unregistered, since Android throws on
        // unregistering an unknown receiver.
        if (receiverRegistered && uiReceiver != null) unregisterReceiver(uiReceiver);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first tab VideoMainFragment sees keys first; if it consumes one, the back-press
        // handling below is skipped.
        if (VideoMainFragment.instance != null) {
            if (tabHost.getCurrentTab() == 0) {
                if (VideoMainFragment.instance.onKeyEvent(keyCode, event))
                    return true;
            }
        }
        if (handleBackKey(this, keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
            return;
        }
        checkAppUpdate();
        Analytics.onResume(this);
        // Applies a tab chosen through selectFirstTab and the like while this screen was not in
        // front.
        if (pendingTab != -1) {
            instance.tabHost.setCurrentTab(pendingTab);
            pendingTab = -1;
        }

        //按天刷新数据
        long ltm = AppPrefs.getLongOr("reLoadDataTM", 0);
        Date now = new Date();
        // 24 × 3600 × 1000 = 86,400,000 ms. If the stored time is older than that, the full load
        // is posted one second later.
        if ((now.getTime() - ltm) > 24 * 3600 * 1000L) {
            lastLoadTime = new Date();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SvrMain.requestLoad(MainTabActivity.this, "load_all");

                }
            }, 1000);
        } else {
            // Otherwise "load_important" with id 1 is requested, but only if this instance has
            // never loaded or its last load was over 3,600,000 ms ago.
            if (lastLoadTime == null || (now.getTime() - lastLoadTime.getTime()) > 3600 * 1000L) {
                lastLoadTime = new Date();
                SvrMain.requestLoadById(this, "load_important", 1L);
            }
        }
    }

    /**
     * Time the update dialog was last shown; it limits prompts to one per hour per instance.
     */
    Date lastUpdatePromptTime = null;

    /**
     * Compares the installed version code with the stored "apkVer". For example, installed 10 and
     * stored 11 prompts the user unless a prompt was shown within the last hour; equal or lower
     * versions do nothing.
     */
    public void checkAppUpdate() {
        //更新
        int installedVer = AppPrefs.getVersionCode(this);
        int ver = AppPrefs.getInt("apkVer");

        if (ver > installedVer) {
            Date now = new Date();
            if (lastUpdatePromptTime == null || (now.getTime() - lastUpdatePromptTime.getTime()) >= 3600 * 1000L) {
                lastUpdatePromptTime = now;
            } else return;

            // The first listener starts the download and its progress dialog; the second only
            // dismisses the prompt.
            final TagInputDialog dialog = new TagInputDialog(this);
            dialog.showWithButtons(1, "暂不更新", "更新", "提示", "软件有新版本，请更新！", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The progress dialog must exist before polling starts, because each poll
                    // updates or dismisses it.
                    progressDialog = new ProgressAlertDialog(MainTabActivity.this);
                    progressDialog.createWithProgress("软件更新中", null, null);
                    progressDialog.setProgress(0);
                    String url = AppPrefs.getString("apkUrl");
                    //调用服务下载
                    DownloadAPKService.startDownload(MainTabActivity.this, ver, url);
                    startDownloadPolling();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The null check keeps a second timer from starting. Every 2 s the timer thread posts a read
     * of DownloadAPKService.downloadProgress to the main thread. A value of -1 stops polling and
     * shows a failure toast, values below 100 update the bar, and 100 stops polling and opens the
     * package installer.
     */
    void startDownloadPolling() {
        if (downloadTimer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int percent = DownloadAPKService.downloadProgress;
                            if (percent == -1) {
                                downloadTimer.cancel();
                                downloadTimer = null;
                                progressDialog.dismiss();
                                Toast.makeText(MainTabActivity.this, "下载失败！", Toast.LENGTH_LONG).show();
                            }
                            if (percent < 100)
                                progressDialog.setProgress(percent);
                            if (percent == 100) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                downloadTimer.cancel();
                                downloadTimer = null;
                                int verCode = AppPrefs.getInt("apkVer");
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The downloaded file's path is stored per version; for example,
                                // apkVer 11 reads "apk_path_11".
                                String fname = AppPrefs.getString("apk_path_" + verCode);
                                String type = "application/vnd.android.package-archive";
                                i.setDataAndType(Uri.fromFile(new File(fname)), type);
                                startActivity(i);
                            }
                        }
                    }, 1);
                }
            };
            // A daemon timer, so its thread does not keep the process alive on its own.
            downloadTimer = new Timer(true);
            downloadTimer.schedule(task, 2000, 2000);//delay为long类型：从定时器安排到指定的时间的延迟数. period：为long类型：重复执行的周期时间.
        }
    }

    Timer downloadTimer = null;

    /**
     * The first back press shows a toast, returns true to consume it, and starts a thread that
     * resets the counter after 3 s. For example, a press at 0 s makes the count 1; a press at 1 s
     * makes it 2 and returns false, so the activity handles back normally. Other keys are never
     * consumed.
     */
    public static boolean handleBackKey(final Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            if (backPressCount == 2)
                return false;
            Toast.makeText(activity, "再按一次退出" + AppPrefs.getAppName(),
                    Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        backPressCount = 0;
                    } catch (Exception e) {
                    }
                }
            }).start();
            return true;
        }
        return false;
    }
}
