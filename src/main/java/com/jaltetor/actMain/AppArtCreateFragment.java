/*
 * Builds a screen with shortcuts for writing articles and editing user settings, an auto-scrolling
 * three-picture banner, and a list of category-106 articles fetched through ArticleDao.
 * onCreateView inflates the layout once and sets up the banner, the shortcut clicks, the check
 * marks and the article list; later calls return the same view. The check marks are read from
 * UserStore and redrawn when the settings-change event arrives. The banner's page listener and a
 * timer started in onResume share currentPage, and the timer is cancelled in onPause and
 * onDestroy.
 */
package com.jaltetor.actMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.actArtMaterial.actArticleADList;
import com.jaltetor.actArticleEdit.ArticleListHelper;
import com.jaltetor.actArticleEdit.addArticleAct;
import com.jaltetor.actMe.userEditCardAct;
import com.jaltetor.actMe.userEditHomeAct;
import com.jaltetor.actMe.userLeaveMsgSetAct;
import com.jaltetor.actMe.userReadMeArtAct;

import data.ArticleQuery;

import dao.Article;
import dao.ArticleDao;

import app.http.HttpRequest;

import app.user.AppPrefs;
import app.user.ImageLoader2;
import app.user.UserStore;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dalveria.basAct.BaseFragment;
import net.dalveria.basCtrl.HorizontalListView;

public class AppArtCreateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept after the first inflate so onCreateView can return it again instead of rebuilding the
     * views.
     */
    View rootView;
    Activity activity;

    /**
     * Heights in dp of the title and source rows in an ArticleAdapter cell; they are multiplied by
     * density to get pixels.
     */
    int titleHeight;
    int sourceHeight;
    /**
     * Width in pixels of one ArticleAdapter cell, set in onCreateView; a cell's image is a square
     * of this width.
     */
    double itemWidth;
    double density;

    /**
     * Check marks beside the home, card, leave-message and read-article shortcuts, shown or hidden
     * by refreshCheckMarks.
     */
    ImageView homeCheck, cardCheck, leaveMsgCheck,readArtCheck;

    HorizontalListView hListView;

    TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view means setup has already run, so returning it keeps the listeners and
        // article rows from being set up twice.
        if (rootView != null) {
            return rootView;
        }

        pageName = "actAppArtCreateFragment";
        rootView = inflater.inflate(R.layout.main_app_art_create_fragment, null);
        // activity must be set before initBanner, which creates the banner ImageViews with it.
        activity = getActivity();
        registerMsgReceiver();
        // initBanner also sets bannerLayout, which the sizing below needs.
        initBanner();
        bindViews();
        loadArticles();

        double screenWidth = AppPrefs.getScreenWidth(getActivity());

        // Keep the banner at its 720x243 aspect ratio on wider screens
        if (screenWidth > 320) {
            // Example: a 1080-pixel width gives a height of 1080 / 720 * 243 = 364.5, cut to 364
            // pixels. At 320 or less, the layout's own size is kept.
            bannerLayout.setLayoutParams(
                    new LinearLayout.LayoutParams((int) screenWidth, (int) (screenWidth / 720.0 * 243.0)));
        }

        titleHeight = 44;
        sourceHeight = 20;
        density = AppPrefs.getDensity();
        // Two fifths of the width left after 30 dp. Example: width 1080 and density 3 give (1080 -
        // 90) / 5 * 2 = 396 pixels.
        itemWidth = (screenWidth - 30 * density) / 5 * 2;

        return rootView;
    }

    void bindViews() {
        rootView.findViewById(R.id.rl_AddMyArt).setOnClickListener(this);
        rootView.findViewById(R.id.rl_add_art_link).setOnClickListener(this);
        rootView.findViewById(R.id.rl_user_card).setOnClickListener(this);
        rootView.findViewById(R.id.rl_art_ad).setOnClickListener(this);
        rootView.findViewById(R.id.rl_art_user_order).setOnClickListener(this);
        rootView.findViewById(R.id.rl_art_user_home).setOnClickListener(this);
        rootView.findViewById(R.id.rl_read_art).setOnClickListener(this);
        cardCheck  = (ImageView) rootView.findViewById(R.id.imgChkCard);
        homeCheck  = (ImageView) rootView.findViewById(R.id.imgChkHome);
        leaveMsgCheck = (ImageView) rootView.findViewById(R.id.imgChkOrder);
        readArtCheck = (ImageView) rootView.findViewById(R.id.imgReadArt);
        // Needs the four check views found above; called before them, it would fail on null.
        refreshCheckMarks();
    }

    /**
     * Each mark is visible when its UserStore flag is 1. The card flag works the other way: its
     * mark shows when getCloseCard returns 0 and hides for any other value.
     */
    void refreshCheckMarks() {
        if (UserStore.getOpenHomePage() == 1) {
            homeCheck.setVisibility(View.VISIBLE);
        } else {
            homeCheck.setVisibility(View.GONE);
        }
        if (UserStore.getCloseCard() == 0) {
            cardCheck.setVisibility(View.VISIBLE);
        } else {
            cardCheck.setVisibility(View.GONE);
        }

        if (UserStore.getOpenLeaveMsg() == 1) {
            leaveMsgCheck.setVisibility(View.VISIBLE);
        } else {
            leaveMsgCheck.setVisibility(View.GONE);
        }

        if (UserStore.getOpenReadMe() == 1 ) {
            readArtCheck.setVisibility(View.VISIBLE);
        } else {
            readArtCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(String event, String data, int dat) {
        // Only onChg_userSet maps to type 1, which redraws the check marks; any other event leaves
        // 0 and does nothing.
        int msgType = 0;
        switch (event) {
            case "onChg_userSet":
                msgType = 1;
                break;
        }
        switch (msgType) {
            case 1:
                refreshCheckMarks();
                break;
        }
    }

    /**
     * Returning false leaves every key unhandled here.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id  = v.getId();
        // Both add-article rows open the same screen; the isAddMyAr = 1 extra is the only
        // difference between the two entries.
        if (id == R.id.rl_AddMyArt) {
            Intent intent = new Intent(getActivity(), addArticleAct.class);
            intent.putExtra("isAddMyAr", 1);
            getActivity().startActivity(intent);
        }
        else if (id == R.id.rl_add_art_link) {
            Intent intent = new Intent(getActivity(), addArticleAct.class);
            getActivity().startActivity(intent);
        }
        else if (id == R.id.rl_user_card) {
            Intent intent = new Intent(getActivity(), userEditCardAct.class);
            startActivity(intent);
        }
        else if (id == R.id.rl_art_ad) {
            Intent intent = new Intent(getActivity(), actArticleADList.class);
            intent.putExtra("eidtType", "ADList");
            startActivity(intent);
        }

        else if (id == R.id.rl_art_user_order) {
            // The leave-message and read-statistics screens both get a page URL built from the
            // server base plus a path, with share set to false.
            String url = HttpRequest.getBaseUrl()+"/APP/UserMsg.aspx";
            Intent intent = new Intent(getActivity(), userLeaveMsgSetAct.class);
            intent.putExtra("share", false);
            intent.putExtra("url",url);
            getActivity().startActivity(intent);
        }

        else if (id == R.id.rl_art_user_home) {
            Intent intent = new Intent(getActivity(), userEditHomeAct.class);
            startActivity(intent);
        }
        else if (id == R.id.rl_read_art) {
            String url = HttpRequest.getBaseUrl()+"/APP/ArtStat/ShareArtStat.aspx";
            Intent intent = new Intent(getActivity(), userReadMeArtAct.class);
            intent.putExtra("share", false);
            intent.putExtra("url",url);
            getActivity().startActivity(intent);
        }
    }

    void loadArticles() {
        emptyText = (TextView) rootView.findViewById(R.id.txtMsgOnDown);
        // Asks ArticleDao for articles whose articleCategory is 106, passing 6 and an order by
        // sort01, highest first; the same id goes to each row helper.
        int categoryId = 106;
        ArticleQuery query = new ArticleQuery(
                "articleCategory" + "=" + categoryId, true);
        Article[] pageDataItems = ArticleDao.query(
                getActivity(), query, 6, " sort01 desc");
        // Null and an empty array both show the empty-category message in place of the list.
        if (pageDataItems == null || pageDataItems.length < 1) {
            emptyText.setText("此分类下无文章！");
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            LinearLayout articleList =
                    (LinearLayout) rootView.findViewById(R.id.articleList);
            // Clearing first keeps rows from piling up if the list is loaded again.
            articleList.removeAllViews();
            for (int i = 0, endI = pageDataItems.length; i < endI; i++) {
                Article article = pageDataItems[i];
                View itemView = ArticleListHelper.createItemView(
                        article, getActivity(),1,
                        "articleCategory", categoryId);
                // The first row hides its divider so the list does not open with a line.
                if (i == 0) {
                    itemView.findViewById(R.id.viewLine).setVisibility(View.GONE);
                }
                articleList.addView(itemView);
                itemView.setTag(article);
            }
        }
    }

    LinearLayout bannerLayout;

    ViewPager bannerPager;
    /**
     * Index of the banner page in view. The page listener and the timer both write it, and the
     * timer reads it to pick the next page.
     */
    int currentPage;
    /**
     * Non-null only between onResume and the next onPause or onDestroy.
     */
    Timer autoScrollTimer;

    private void initBanner() {
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.picswitch);
        bannerPager = (ViewPager) bannerLayout.findViewById(R.id.myPager);
        final List<View> pagerItems = new ArrayList<View>();
        // Three pictures, so the pager has pages 0 to 2; the timer's modulo 3 depends on this
        // count.
        int[] pics = new int[] {
                R.drawable.banner1, R.drawable.banner2, R.drawable.banner3
        };
        for (int i = 0; i < pics.length; i++) {
            ImageView itemPic = new ImageView(activity);
            itemPic.setScaleType(ImageView.ScaleType.FIT_XY);
            itemPic.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            itemPic.setImageResource(pics[i]);
            pagerItems.add(itemPic);
        }

        dot1 = (ImageView) bannerLayout.findViewById(R.id.img1);
        dot2 = (ImageView) bannerLayout.findViewById(R.id.img2);
        dot3 = (ImageView) bannerLayout.findViewById(R.id.img3);
        dot4 = (ImageView) bannerLayout.findViewById(R.id.img4);
        dot5 = (ImageView) bannerLayout.findViewById(R.id.img5);
        // There are five dot views but only three pictures, so the last two dots are hidden.
        dot4.setVisibility(View.GONE);
        dot5.setVisibility(View.GONE);

        BannerPagerAdapter adapter = new BannerPagerAdapter(pagerItems);

        bannerPager.setAdapter(adapter);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.v("1", "2");
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Relights the dots for the page that the user or the timer moved to.
                showDot(dot1, dot2, dot3, dot4, dot5, position);
            }
        });
    }

    /**
     * Serves a fixed list of prebuilt views; pages are added to and removed from the pager but
     * never recreated.
     */
    public class BannerPagerAdapter extends PagerAdapter{

        List<View> views;

        public BannerPagerAdapter(List<View> views){
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }
    }

    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;
    ImageView dot5;

    /**
     * Dims all five dots, then lights the one at index; an index outside 0 to 4 leaves every dot
     * dark.
     */
    void showDot(ImageView dot1, ImageView dot2, ImageView dot3,
                 ImageView dot4, ImageView dot5, int index) {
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
        }
    }

    /**
     * Created with the fragment, so it posts to that thread's looper; the timer thread goes
     * through it to change views.
     */
    Handler handler = new Handler();

    @Override
    public void onPause() {
        // A cancelled Timer cannot be reused, so it is dropped and onResume builds a new one.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check stops a second timer from starting if onResume runs without a matching
        // onPause.
        if (autoScrollTimer == null) {
            // Advances the banner every two seconds, wrapping after the third page
            autoScrollTimer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: at currentPage 2 the dots show page 2, the pager goes to 3
                            // % 3 = 0, and the check below resets currentPage to 0.
                            showDot(dot1, dot2, dot3, dot4, dot5, currentPage);
                            // The pager moves to the page after the one shown, from 2 back to 0
                            // (three banner pictures); its page listener sets currentPage to it.
                            bannerPager.setCurrentItem(++currentPage % 3);
                            if (currentPage >= 3) {
                                currentPage = 0;
                            }
                        }
                    });
                }
            };
            // The first step comes two seconds after resume.
            autoScrollTimer.schedule(task, 2000, 2000);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels here as well, in case destroy is reached while the timer is still set.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs the same category-106 query as loadArticles when built, and lays out cells sized from
     * itemWidth, titleHeight, sourceHeight and density.
     */
    public class ArticleAdapter extends BaseAdapter {

        Article[] articles;

        public ArticleAdapter() {
            ArticleQuery query = new ArticleQuery(
                    "articleCategory" + "=106", true);
            Article[] pageDataItems = ArticleDao.query(
                    getActivity(),query, 6, " sort01 desc");
            articles = pageDataItems;
            // A null result becomes an empty array, so getCount returns 0 and no cells are drawn.
            if (pageDataItems == null) {
                articles = new Article[]{
                };
            }
        }

        @Override
        public int getCount() {
            return articles.length;
        }

        @Override
        public Object getItem(int position) {
            return articles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            // Reuses a recycled cell when one is given, and inflates act_item_simple only
            // otherwise.
            if (convertView == null) {
                itemView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.act_item_simple, null);
            } else {
                itemView = convertView;
            }
            Article article = articles[position];
            itemView.setTag(article);
            // The image path is appended to the server base URL before ImageLoader2 loads it into
            // the cell.
            String url = HttpRequest.getBaseUrl() + article.imagePath;
            ImageView videoImg1 = (ImageView) itemView.findViewById(R.id.videoImg1);
            ImageLoader2.load(videoImg1, url, 0);
            TextView txtTitle1 = (TextView) itemView.findViewById(R.id.txtTitle1);
            TextView txtSource = (TextView) itemView.findViewById(R.id.txtSource);
            txtTitle1.setText(article.title);

            // Example with itemWidth 396 and density 3: the cell is 396 wide and 396 + 64 * 3 =
            // 588 high, the image is a 396 square, and the title and source rows are 132 and 60
            // pixels high.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) itemWidth, (int) (itemWidth + (titleHeight + sourceHeight) * density)));

            videoImg1.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) itemWidth, (int) itemWidth));

            txtTitle1.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) itemWidth, (int) (titleHeight * density)));

            txtSource.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) itemWidth, (int) (sourceHeight * density)));

            return itemView;
        }
    }
}
