/*
 * Shows a home screen list of locally stored articles, topped by an auto-rotating three-image
 * banner and a user card, all built once and cached in rootView. Pulling the list posts a sync
 * request with code 11. onReceiveData stores the reply through SvrMain and then reloads the list
 * from ArticleDao, and onEvent reloads it on article-change events. A daemon Timer started in
 * onResume posts banner page changes to the main thread through handler, and onPause or onDestroy
 * cancel it. currentPage is shared between that timer task and the pager's page-change listener.
 */
package com.jaltetor.actArticleShow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaltetor.actMain.MainTabActivity;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;
import app.user.AppPrefs;
import app.user.ShareHelper;
import app.user.UserStore;

import data.ArticleQuery;

import dao.Article;
import dao.ArticleDao;

import app.model.UserInfo;

import net.dalveria.basAct.BaseFragment;
import net.dalveria.svrBxmm.SvrMain;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HTTP replies come back through onReceiveData, keyed by the request code passed to
 * HttpRequest.post, and app events arrive through onEvent.
 */
public class ArticleShowFragment extends BaseFragment implements ResponseListener {

    /**
     * Set in onCreateView to the fragment whose view was last built, so it stays null until a view
     * exists.
     */
    public static ArticleShowFragment instance;
    LinearLayout userCardLayout;
    LinearLayout bannerLayout;
    PullToRefreshListView articleList;
    ArticleListAdapter adapter;
    Activity activity;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the banner, user card and adapter from being inflated
        // and bound twice, so the steps below run at most once per fragment object.
        if (rootView != null) {
            return rootView;
        }
        pageName = "actAppHomeFragment";

        rootView = inflater.inflate(R.layout.main_app_home_act_fragment, null);
        activity = getActivity();
        // Banner and user card are inflated without a parent and handed to ArticleListAdapter
        // together with the articles.
        bannerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_app_home_act_pic_switch, null);
        userCardLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.app_home_user_card, null);
        // bindHeader looks up child views of userCardLayout, so it must run after that layout is
        // inflated.
        bindHeader();
        double w = AppPrefs.getScreenWidth(getActivity());
        // Keeps the banner at a 720:243 ratio: a 1080-pixel-wide screen gives 1080 / 720 * 243 =
        // 364.5, cast to 364. At 320 or below, the layout's own size stays.
        if (w > 320d) {
            bannerLayout.setLayoutParams(new LinearLayout.LayoutParams((int) w, (int) (w / 720 * 243)));
        }
        instance = this;
        articleList = (PullToRefreshListView) rootView.findViewById(R.id.listArticle);
        articleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener
                <ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for all info with class set to video under request code 11, and
                // onReceiveData ends the refresh for that code.
                SafeJsonObject sjo = new SafeJsonObject();
                sjo.putString("class", "video");
                HttpRequest.post(ArticleShowFragment.this.getActivity(), ArticleShowFragment.this, HttpRequest.TYPE_TOKEN, 11, "getAllInfo", sjo, null);
            }
        });
        registerMsgReceiver();
        // initBanner builds its ImageViews from activity, which is assigned above.
        initBanner();
        Article[] articles = loadArticles();
        adapter = new ArticleListAdapter(getActivity(), bannerLayout, userCardLayout, articles);
        articleList.setAdapter(adapter);
        return rootView;
    }

    /**
     * Filled by bindHeader and read later by the click listeners and share().
     */
    String qrCodeUrl, serviceUrl, shareTitle, shareUrl, userName, customerName, phone;

    void bindHeader() {
        ImageView myHead = (ImageView) userCardLayout.findViewById(R.id.my_headImg);
        // Role 0 shows the stored user's name, company and head image, and any other role shows
        // the app name and logo.
        if (UserStore.getRoleType() == 0) {
            userName = UserStore.getUName();
            // Names longer than four characters keep only the first four, so a six-character name
            // is cut to four.
            if (userName.length() > 4) {
                userName = userName.substring(0, 4);
            }
            UserInfo ui = UserStore.getUserInfo();
            // The chat button is hidden when no WeChat QR code is stored.
            if (UserStore.getWxQrUrlForRole().length() < 1) {
                userCardLayout.findViewById(R.id.btnChat).setVisibility(View.GONE);
            }
            customerName = ui.coName;
            phone = ui.tel;

            UserStore.loadHeadImage(myHead, false);
        } else {
            // qrCodeUrl, serviceUrl, shareTitle and shareUrl are assigned only in this branch.
            phone = "13000000000";
            userName = AppPrefs.getAppName();
            this.customerName = UserStore.getUName();

            qrCodeUrl = HttpRequest.getBaseUrl() + "APP/css/wx_qrcode.jpg";
            serviceUrl = HttpRequest.getBaseUrl() + "APP/APPService.aspx";
            shareTitle = "分享，帮客户带去保险！";
            shareUrl = AppPrefs.getAppName() + "微信公众号，点击添加";
            myHead.setImageResource(R.drawable.ic_app_logo);
        }
        userCardLayout.findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
                Toast.makeText(getActivity(), "马上“分享”到微信，长按添加！", Toast.LENGTH_LONG).show();
            }
        });
        userCardLayout.findViewById(R.id.btnPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone is read when the button is clicked, not when bound. ACTION_CALL dials at
                // once instead of opening the dialer, and it needs the call permission.
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                ArticleShowFragment.this.startActivity(intent);
            }
        });
        ((TextView) userCardLayout.findViewById(R.id.txtUName)).setText(userName);
        ((TextView) userCardLayout.findViewById(R.id.txtCusName)).setText(customerName);
    }

    /**
     * Passes the title, text, service page and QR image URL that bindHeader stored.
     */
    void share() {
        ShareHelper.share(getActivity(), shareTitle, shareUrl, serviceUrl, qrCodeUrl);
    }

    /**
     * Re-reads articles from storage and swaps them into the adapter. It relies on adapter having
     * been set in onCreateView.
     */
    void refreshArticles() {
        Article[] articles = loadArticles();
        adapter.setArticles(articles);
    }

    // 类别值为>=
    Article[] loadArticles() {
        // Queries with the condition articleCategory>=106 and order sort01 desc, passing 10 to
        // ArticleDao.query.
        ArticleQuery aq = new ArticleQuery("articleCategory" + ">=" + 106, true);
        return ArticleDao.query(getActivity(), aq, 10, " sort01 desc");
    }


    /**
     * bannerPager and the timer work on currentPage together: the timer advances it, and the page
     * listener overwrites it on each page change.
     */
    ViewPager bannerPager;
    Timer refreshTimer;
    int currentPage;

    /**
     * Five indicator dots, of which initBanner hides dot4 and dot5 so that three remain for three
     * images.
     */
    ImageView dot1, dot2, dot3, dot4, dot5;

    /**
     * Created with the fragment on the main thread, so runnables posted to it can touch views.
     */
    Handler handler = new Handler();

    /**
     * Resets all five dots to dark and then lights the one at index. An index outside 0 to 4
     * leaves every dot dark.
     */
    void updateDots(final ImageView dot1, final ImageView dot2, final ImageView dot3, final ImageView dot4, final ImageView dot5, int index) {
        dot1.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
        dot2.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
        dot3.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
        dot4.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
        dot5.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
        switch (index) {
            case 0:
                dot1.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
                break;
            case 1:
                dot2.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
                break;
            case 2:
                dot3.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
                break;
            case 3:
                dot4.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
                break;
            case 4:
                dot5.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops the rotation while the fragment is hidden. Setting the field to null lets onResume
        // build a fresh Timer, since a cancelled Timer cannot schedule again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selects tab 0 in MainTabActivity each time this fragment resumes.
        MainTabActivity.selectTab(0);
        // The null check stops a second timer from starting when onResume runs twice without an
        // onPause between.
        if (refreshTimer == null) {
            // The true flag makes the timer thread a daemon, so it does not keep the process
            // alive.
            refreshTimer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch views, so the work is posted to the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dots show currentPage before the move, and onPageSelected repaints
                            // them once the pager lands on its new page.
                            updateDots(dot1, dot2, dot3, dot4, dot5, currentPage);
                            // Advances to the next page (onPageSelected then sets currentPage to
                            // it). The counter wraps at 3 to match the three banner images, so
                            // pages go 0, 1, 2, 0 and so on, starting 2000 ms after resume.
                            bannerPager.setCurrentItem(++currentPage % 3);
                            if (currentPage >= 3) {
                                currentPage = 0;
                            }
                        }
                    });
                }
            };
            // Ticks repeat every 2000 ms until the timer is cancelled.
            refreshTimer.schedule(task, 2000, 2000);
        }
    }

    @Override
    public void onDestroy() {
        // Same cleanup as onPause, for a timer still live when the fragment is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(String actionType, String spKey, int intValue) {
        // onChg_Article reloads the list from storage, while getPushArticle and any other action
        // are ignored.
        switch (actionType) {
            case "onChg_Article":
                refreshArticles();
                break;
            case "getPushArticle":
                break;
            default:
                break;
        }
    }


    @Override
    public void onReceiveData(int requestCode, SafeJsonObject sjo, int netState, String errorInfo, String info) {
        switch (requestCode) {
            case 11:
                // The refresh ends whatever the net state is, so a failed request does not leave
                // the list stuck refreshing.
                articleList.onRefreshComplete();
                // netState 1 is the case that stores data. On other states the list keeps what it
                // showed.
                if (netState == 1) {
                    // Stores the sync result before reloading, so refreshArticles reads the new
                    // rows.
                    SvrMain.onSyncDone(activity, sjo, true);
                    refreshArticles();
                }
                break;
            case 1:
                if (netState == 1) {
                    // Code 1 saves an article list and then reloads the shown articles the same
                    // way.
                    SvrMain.saveArticleInfoList(activity, sjo);
                    refreshArticles();

                }
                break;
            default:
                break;

        }
    }


    /**
     * 初始化滚动条
     */
    private void initBanner() {
        // Builds one ImageView per banner drawable, stretched with FIT_XY to fill its page.
        bannerPager = (ViewPager) bannerLayout.findViewById(R.id.myPager);
        List<View> views = new ArrayList<View>();
        int[] imgRes = {R.drawable.banner1, R.drawable.banner2,
                R.drawable.banner3};
        for (int i = 0; i < imgRes.length; i++) {
            ImageView img = new ImageView(activity);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(lp);
            img.setImageResource(imgRes[i]);
            views.add(img);
        }

        dot1 = (ImageView) bannerLayout.findViewById(R.id.img1);
        dot2 = (ImageView) bannerLayout.findViewById(R.id.img2);
        dot3 = (ImageView) bannerLayout.findViewById(R.id.img3);
        dot4 = (ImageView) bannerLayout.findViewById(R.id.img4);
        dot5 = (ImageView) bannerLayout.findViewById(R.id.img5);
        // Three images need three dots, so the fourth and fifth are hidden.
        dot4.setVisibility(View.GONE);
        dot5.setVisibility(View.GONE);


        BannerAdapter adapter = new BannerAdapter(views);
        bannerPager.setAdapter(adapter);
        // Keeps currentPage in step with manual swipes, so the timer continues from the page the
        // user chose.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                updateDots(dot1, dot2, dot3, dot4, dot5, arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.v("1", "2");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });


    }

    /**
     * Returns false in every case, so no key event is consumed here.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Pages come from a fixed list of views, and each page's key object is the view itself, which
     * isViewFromObject compares by identity.
     */
    public class BannerAdapter extends PagerAdapter {
        List<View> views;

        public BannerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        /**
         * Adds the stored view for position to the pager and returns it as its key. destroyItem
         * removes that same view, so pages are reused rather than rebuilt.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

}
