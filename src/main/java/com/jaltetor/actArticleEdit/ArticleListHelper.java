/*
 * Builds and wires article list rows and finds related articles in the local store. bindItemView
 * fills a row from an Article and stores the Article as the row tag, which every click handler
 * later reads back. Manage mode adds delete, share and edit buttons; delete and sort go through
 * server requests whose responses update ArticleDao and broadcast an "onChg_Article" change.
 * findRelatedArticles turns an article's category pairs into local queries. The collect* methods
 * share one id-keyed Hashtable, so repeats are dropped, and they stop between queries once it
 * reaches maxCount. openArticle and openArticleLink build InfoShow page addresses on the server
 * base URL.
 */
package com.jaltetor.actArticleEdit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actExpert.Category2;
import com.wang.avi.AVLoadingIndicatorView;

import dao.Article;
import dao.ArticleDao;
import data.ArticleQuery;
import model.ArticleLink;
import net.dalveria.wbzy.R;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;
import app.user.AppPrefs;
import app.user.ImageLoader2;
import app.user.ShareHelper;
import app.user.UserStore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.TagInputDialog;

public class ArticleListHelper {
    // Display modes
    public static final int MODE_DEFAULT = 0;
    /**
     * MODE_READ and MODE_DEFAULT both end with every action button hidden. Their only difference
     * is whether opening an article closes the current screen.
     */
    public static final int MODE_READ = 1;
    public static final int MODE_MANAGE = 2;
    public static final int MODE_SELECT = 3;

    /**
     * The editor receives isEdit = 1 and the article id under "ID".
     */
    public static void openEditor(Context context, long articleId) {
        Intent intent = new Intent(context, addArticleAct.class);
        intent.putExtra("isEdit", 1);
        intent.putExtra("ID", articleId);
        context.startActivity(intent);
    }

    /**
     * The position argument is passed through unchanged as bindItemView's last parameter.
     */
    public static View createItemView(Article article, Activity activity, int mode, String relatedType, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.ins_video_main_act_item, null);
        return bindItemView(itemView, article, activity, mode, relatedType, position);
    }

    /**
     * Row views can be reused for other articles, so each handler reads its Article from a view
     * tag when clicked instead of using the article parameter.
     */
    public static View bindItemView(final View itemView, final Article article, final Activity activity,
                             final int mode, String relatedType, int position) {
        // Outside select mode a click opens the article
        if (mode != MODE_SELECT) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag == null || !(tag instanceof Article))
                        return;
                    Article item = (Article) tag;
                    // Manage and read modes close the current screen when opening the article.
                    // Default mode keeps it open.
                    boolean closeCurrent = (mode == MODE_MANAGE || mode == MODE_READ);
                    openArticle(activity, item, closeCurrent);
                }
            });
        }

        // Source
        TextView txtSource = itemView.findViewById(R.id.lit_item_source);
        if (txtSource != null) {
            if (article.source.length() > 0)
                txtSource.setText("来源：" + article.source);
            else
                txtSource.setText("");
        }

        // Video icon
        View videoIcon = itemView.findViewById(R.id.videoIcon);
        // The icon is hidden only when the URL is shorter than 5 characters and the flag is 0. For
        // example, an empty URL with flag 0 hides it, while an empty URL with flag 1 shows it.
        if (article.videoUrl.length() < 5 && article.videoFlag == 0) {
            videoIcon.setVisibility(View.GONE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
        }

        // The row tag must be set here because the row click handlers in both this class and the
        // adapter cast it back to Article.
        itemView.setTag(article);
        String m_imgUrl = HttpRequest.getBaseUrl() + article.imagePath;
        ImageLoader2.load((ImageView) itemView.findViewById(R.id.videoImg1), m_imgUrl, 0);

        TextView txt1 = itemView.findViewById(R.id.txtTitle1);
        TextView txt2 = itemView.findViewById(R.id.txtDesc1);
        txt1.setText(article.title);
        txt2.setText(article.description);

        switch (mode) {
            case MODE_MANAGE: {
                Button btnDel = itemView.findViewById(R.id.btn_del_item);
                btnDel.setTag(article);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TagInputDialog dialog = new TagInputDialog(activity);
                        // The two listeners are for the 取消 (cancel) button and the 确认 (confirm)
                        // button, in that order.
                        dialog.showWithButtons(1, "取消", "确认", "提示", "您确定要删除此文章吗？",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        dialog.dismiss();
                                        // v is the delete button, so this is the article tagged at
                                        // the last bind, not the one captured when the listener
                                        // was made.
                                        final Article article = (Article) v.getTag();
                                        ResponseListener listener = new ResponseListener() {
                                            @Override
                                            public void onReceiveData(int code2, SafeJsonObject data, int status,
                                                                      String msg, String resultText) {
                                                if (status == 1) {
                                                    // The local row removed is the id the server echoes
                                                    // in "infoID", not article.id. A missing field gives
                                                    // 0.
                                                    long id = data.getLongOr("infoID", 0L);
                                                    ArticleDao.delete(activity, id);
                                                    // After a local delete, this broadcast is sent with
                                                    // the "del" action.
                                                    BaseActivity.notifyChange(activity, "onChg_Article", "del", 0);
                                                    Toast.makeText(activity, "删除成功！", Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(activity, "删除失败！", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        };
                                        SafeJsonObject params = new SafeJsonObject();
                                        params.putLong("ID", article.id);
                                        HttpRequest.post(activity, listener, HttpRequest.TYPE_TOKEN, R.id.btn_del_item, "delInfoArticle", params, "正在删除");
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

                Button btnShare = itemView.findViewById(R.id.btn_share);
                btnShare.setTag(article);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Article item = (Article) v.getTag();
                        String m_baseUrl = HttpRequest.getBaseUrl();
                        // The share link uses the current user's uid from UserStore, whereas
                        // openArticle uses the article's own userId.
                        String url = m_baseUrl + "p/InfoShow.aspx?u=" + UserStore.getUid() + "&id=" + item.id;
                        String imgUrl = m_baseUrl + item.imagePath;
                        ShareHelper.share(activity, item.title, item.description, url, imgUrl);
                    }
                });

                Button btnEdit = itemView.findViewById(R.id.btn_edit_item);
                btnEdit.setTag(article);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Article entity = (Article) v.getTag();
                        openEditor(activity, entity.id);
                    }
                });

                // Hide sort buttons
                Button btnUp = itemView.findViewById(R.id.btn_up);
                Button btnDown = itemView.findViewById(R.id.btn_down);
                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                break;
            }
            // This case has no break, so execution continues into default and hides the buttons a
            // second time. The checkbox stays visible.
            case MODE_SELECT:
                hideActionButtons(itemView);
                View checkBox = itemView.findViewById(R.id.checkCus);
                checkBox.setVisibility(View.VISIBLE);
            default:
                hideActionButtons(itemView);
                break;
        }

        return itemView;
    }

    /**
     * All five action buttons are hidden, including the two sort buttons that manage mode hides on
     * its own.
     */
    static void hideActionButtons(View itemView) {
        itemView.findViewById(R.id.btn_share).setVisibility(View.GONE);
        itemView.findViewById(R.id.btn_edit_item).setVisibility(View.GONE);
        itemView.findViewById(R.id.btn_del_item).setVisibility(View.GONE);
        itemView.findViewById(R.id.btn_up).setVisibility(View.GONE);
        itemView.findViewById(R.id.btn_down).setVisibility(View.GONE);
    }

    /**
     * Both buttons share one response listener. Their tags must hold an ArticleRecord, which the
     * click handlers cast and read the category and article id from.
     */
    static void bindSortButtons(Button btnDown, Button btnUp, final Context context) {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onReceiveData(int code, SafeJsonObject data, int status,
                                      String msg, String resultText) {
                // On failure, the server's message is shown and the local store is left unchanged.
                if (status != 1) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                // Ids the server lists under delID_0 and delID_1 are removed locally. A value of 0
                // or below means nothing to remove.
                long id0 = data.getLongOr("delID_0", 0L);
                long id1 = data.getLongOr("delID_1", 0L);
                if (id0 > 0) ArticleDao.delete(context, id0);
                if (id1 > 0) ArticleDao.delete(context, id1);

                Article obj0 = new Article();
                data.fillEntity("obj0", obj0);
                Article obj1 = new Article();
                data.fillEntity("obj1", obj1);
                // Each returned object with a positive id replaces its local copy: the old row is
                // deleted, then the new one is saved.
                if (obj0.id > 0) {
                    ArticleDao.delete(context, obj0.id);
                    ArticleDao.save(context, obj0, true);
                }
                if (obj1.id > 0) {
                    ArticleDao.delete(context, obj1.id);
                    ArticleDao.save(context, obj1, true);
                }
                BaseActivity.notifyChange(context, "onChg_Article", "", 0);
            }
        };

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleRecord item = (ArticleRecord) v.getTag();
                SafeJsonObject params = new SafeJsonObject();
                params.putString("catName", item.catName);
                params.putInt("catType", item.catType);
                params.putLong("ID", item.articleId);
                // sortUp "0" is sent with request code 1 for the up button. The down button sends
                // "1" with code 2.
                params.putString("sortUp", "0");
                HttpRequest.post(context, listener, HttpRequest.TYPE_TOKEN, 1, "ArticleSort1", params, "正在处理！");
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleRecord item = (ArticleRecord) v.getTag();
                SafeJsonObject params = new SafeJsonObject();
                params.putString("catName", item.catName);
                params.putInt("catType", item.catType);
                params.putLong("ID", item.articleId);
                params.putString("sortUp", "1");
                HttpRequest.post(context, listener, HttpRequest.TYPE_TOKEN, 2, "ArticleSort1", params, "正在处理！");
            }
        });
    }

    public static View createCollectItemView(Article article, final Activity activity, View.OnClickListener reprintClick) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.info_article_list_act_item, null);

        Button btnReprint = itemView.findViewById(R.id.btn_reprint);
        // This looks for a local article whose rsID equals this article's id. If one exists, the
        // button is shown in its 已收藏 (collected) state and the local copy is displayed instead.
        Article[] articles = ArticleDao.query(activity, new ArticleQuery("rsID=" + article.id, true), "ID0");
        if (articles != null && articles.length > 0) {
            btnReprint.setBackgroundResource(R.drawable.bas_btn_reprint1);
            btnReprint.setText("已收藏");
            article = articles[0];
        } else {
            // The button gets the item view and the article as tags only when there is no local
            // copy. In the collected state it carries no tags.
            btnReprint.setTag(R.id.tag_view, itemView);
            btnReprint.setTag(article);
        }

        // Video icon
        View videoIcon = itemView.findViewById(R.id.videoIcon);
        if (article.videoUrl.length() < 5 && article.videoFlag == 0) {
            videoIcon.setVisibility(View.GONE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
        }

        TextView txtWriter = itemView.findViewById(R.id.txtWriter);
        txtWriter.setText("作者：" + article.source);

        // The item tag is the displayed article, which may be the local copy. That is the one
        // reprintClick will see.
        itemView.setTag(article);
        String m_imgUrl = HttpRequest.getBaseUrl() + article.imagePath;
        itemView.setOnClickListener(reprintClick);
        ImageLoader2.load((ImageView) itemView.findViewById(R.id.videoImg1), m_imgUrl, 0);

        TextView txt1 = itemView.findViewById(R.id.txtTitle1);
        TextView txt2 = itemView.findViewById(R.id.txtDesc1);
        txt1.setText(article.title);
        txt2.setText(article.description);

        return itemView;
    }

    public static View createLoadingView(Activity activity) {
        // A stored isLoadArticle of 1 returns the empty-list layout. Any other value, including
        // the default 0, returns the grey spinner.
        int arg = AppPrefs.getIntOr("isLoadArticle", 0);
        if (arg == 1) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            return inflater.inflate(R.layout.article_no_item, null);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View loadingView = inflater.inflate(R.layout.article_load_item, null);
        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) loadingView.findViewById(R.id.aviLoading);
        avLoadingIndicatorView.setIndicator("BallSpinFadeLoaderIndicator");
        avLoadingIndicatorView.setIndicatorColor(Color.parseColor("#aaaaaa"));
        return loadingView;
    }

    /**
     * Returns null rather than an empty array when the article has no category pairs. The result
     * can hold more than maxCount items, because every row from each query is added before the
     * size is checked. Hashtable.values gives no set order.
     */
    public static Article[] findRelatedArticles(Context context, Article article, int maxCount) {
        List<Pair<String, Integer>> pairList = Category2.allCategoryPairs(article);
        Hashtable<Long, Article> hashtable = new Hashtable<Long, Article>();

        switch (pairList.size()) {
            case 0:
                return null;
            case 1:
                collectRelatedSingle(context, pairList.get(0), hashtable, article.id, maxCount);
                break;
            case 2:
                collectRelatedPairs(context, pairList, hashtable, article.id, maxCount, true);
                break;
            default:
                // Three or more pairs go to collectRelated, which uses the first three for its
                // combined queries but runs single-pair queries on every pair.
                collectRelated(context, pairList, hashtable, article.id, maxCount);
                break;
        }

        // With fewer than 3 matches, adds the newest other local articles until the table holds 5.
        if (hashtable.size() < 3) {
            Article[] articles = ArticleDao.query(context, null, "ID0 desc");
            if (articles != null) {
                for (int i = 0; i < articles.length; i++) {
                    if (articles[i].id != article.id && !hashtable.containsKey(articles[i].id)) {
                        hashtable.put(articles[i].id, articles[i]);
                        // This top-up ignores maxCount. It stops early only when the store has
                        // fewer suitable rows.
                        if (hashtable.size() > 4) break;
                    }
                }
            }
        }
        return hashtable.values().toArray(new Article[0]);
    }

    static void collectRelated(Context context, List<Pair<String, Integer>> pairList, Hashtable<Long, Article> hashtable, long articleId, int maxCount) {
        // l1 pairs entries 0 and 1, l2 pairs 1 and 2, and l3 pairs 0 and 2. pl holds the order in
        // which these two-pair queries run.
        Object pl[] = new Object[3];
        List<Pair<String, Integer>> l1 = new ArrayList<Pair<String, Integer>>();
        List<Pair<String, Integer>> l2 = new ArrayList<Pair<String, Integer>>();
        List<Pair<String, Integer>> l3 = new ArrayList<Pair<String, Integer>>();
        l1.add(pairList.get(0));
        l1.add(pairList.get(1));
        l2.add(pairList.get(1));
        l2.add(pairList.get(2));
        l3.add(pairList.get(0));
        l3.add(pairList.get(2));
        Pair<String, Integer> p0;
        // nextInt can be negative, so the remainder ranges from -2 to 2. Case 0 matches residue 0
        // from either sign (about one third of the time). Case 1 matches only +1 (about one
        // sixth). The default takes -2, -1 and 2 (about one half).
        switch (new Random().nextInt() % 3) {
            case 0:
                pl[0] = l1;
                pl[1] = l2;
                pl[2] = l3;
                p0 = pairList.get(0);
                break;
            case 1:
                pl[0] = l2;
                pl[1] = l3;
                pl[2] = l1;
                p0 = pairList.get(1);
                break;
            default:
                pl[0] = l3;
                pl[1] = l2;
                pl[2] = l1;
                p0 = pairList.get(2);
                break;
        }

        // The chosen pair only decides the sort order. The first query below requires all three of
        // the first pairs to match and excludes the source article by ID0.
        String sort = Category2.sortField(p0.first, p0.second, true);
        Article[] articles = ArticleDao.query(context, new ArticleQuery("ID0<>" + articleId
                        + " and " + pairList.get(0).first + "=" + pairList.get(0).second
                        + " and " + pairList.get(1).first + " = " + pairList.get(1).second
                        + " and " + pairList.get(2).first + " = " + pairList.get(2).second,
                true), sort);
        if (articles != null) {
            for (int i = 0; i < articles.length; i++)
                if (!hashtable.containsKey(articles[i].id))
                    hashtable.put(articles[i].id, articles[i]);
        }
        if (hashtable.size() >= maxCount)
            return;

        // The two-pair queries run without their single-pair follow-ups. Singles are handled by
        // the loop at the end for every pair.
        collectRelatedPairs(context, (List<Pair<String, Integer>>) pl[0], hashtable, articleId, maxCount, false);
        if (hashtable.size() >= maxCount)
            return;
        collectRelatedPairs(context, (List<Pair<String, Integer>>) pl[1], hashtable, articleId, maxCount, false);
        if (hashtable.size() >= maxCount)
            return;
        collectRelatedPairs(context, (List<Pair<String, Integer>>) pl[2], hashtable, articleId, maxCount, false);
        if (hashtable.size() >= maxCount)
            return;

        for (int i = 0; i < pairList.size(); i++) {
            collectRelatedSingle(context, pairList.get(i), hashtable, articleId, maxCount);
            if (hashtable.size() >= maxCount)
                return;
        }
    }

    static void collectRelatedPairs(Context context, List<Pair<String, Integer>> pairList, Hashtable<Long, Article> hashtable, long articleId, int maxCount, boolean withSingles) {
        Pair<String, Integer> p0, p1;
        // An even nextInt gives 0 and an odd one gives 1 or -1, so each order is picked about half
        // the time. The order only changes which pair supplies the sort field.
        if (new Random().nextInt() % 2 == 0) {
            p0 = pairList.get(0);
            p1 = pairList.get(1);
        } else {
            p0 = pairList.get(1);
            p1 = pairList.get(0);
        }
        String sort = Category2.sortField(p0.first, p0.second, true);
        Article[] articles = ArticleDao.query(context, new ArticleQuery("ID0<>" + articleId
                        + " and " + p0.first + "=" + p0.second
                        + " and " + p1.first + " = " + p1.second,
                true), sort);
        if (articles != null) {
            for (int i = 0; i < articles.length; i++)
                if (!hashtable.containsKey(articles[i].id))
                    hashtable.put(articles[i].id, articles[i]);
        }
        if (hashtable.size() >= maxCount)
            return;

        // Only the two-pair path from findRelatedArticles passes true. It then widens the search
        // to each pair alone, in the same random order.
        if (withSingles) {
            collectRelatedSingle(context, p0, hashtable, articleId, maxCount);
            if (hashtable.size() >= maxCount)
                return;

            collectRelatedSingle(context, p1, hashtable, articleId, maxCount);
        }
    }

    /**
     * Every returned row not already in the table is added. The maxCount check is left to the
     * callers after this returns.
     */
    static void collectRelatedSingle(Context context, Pair<String, Integer> pair, Hashtable<Long, Article> hashtable, long articleId, int maxCount) {
        Article[] articles = ArticleDao.query(context, new ArticleQuery("ID0<>" + articleId
                        + " and " + pair.first + "=" + pair.second,
                true), Category2.sortField(pair.first, pair.second, true));
        if (articles != null) {
            for (int i = 0; i < articles.length; i++)
                if (!hashtable.containsKey(articles[i].id))
                    hashtable.put(articles[i].id, articles[i]);
        }
    }

    /**
     * Open the InfoShow web view for an article.
     */
    public static void openArticle(Context context, Article article, boolean closeCurrent) {
        // u carries the article's userId and id carries its id. ActivityHelper.openUrl gets true
        // plus the caller's closeCurrent flag.
        String url = HttpRequest.getBaseUrl() + "p/InfoShow.aspx?u=" + article.userId + "&id=" + article.id;
        ActivityHelper.openUrl(context, url, true, closeCurrent);
    }

    /**
     * Open the InfoShow web view for an article link.
     */
    public static void openArticleLink(Context context, ArticleLink item) {
        if (item == null) return;
        // For kind below 2, u is the link's url field. Otherwise u is the kind number itself; for
        // example, kind 3 gives "u=3". id is always linkId.
        String url = HttpRequest.getBaseUrl() + "p/InfoShow.aspx?u=" + (item.kind < 2 ? item.url : item.kind) + "&id=" + item.linkId;
        ActivityHelper.openUrl(context, url, true, true);
    }

}
