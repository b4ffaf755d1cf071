/*
 * Shows up to 100 articles in a list, with a horizontal strip of channel tabs that filters it and
 * a search box that replaces it with title matches. onCreateView builds everything once and caches
 * rootView; it fills the adapter before setting loaded, so the first query ignores any selected
 * type. Tab clicks and type-button clicks store selectedType and call refreshList, which queries
 * again through queryArticles; a search instead queries by title and clears the tab highlight. The
 * events "onChg_Article" and "onChg_SelArtTypes" refresh the list or rebuild the tabs.
 * buildCategories must run before populateTypeViews, which reads the categories it fills.
 */
package com.jaltetor.actArticleEdit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.actArticle.actArticleChannel;
import com.jaltetor.actArticleShow.ArticleTypeMainAct;
import com.jaltetor.actExpert.Category2;

import dao.Article;
import dao.ArticleDao;

import data.ArticleQuery;
import data.DbHelper;

import net.dalveria.basAct.BaseFragment;
import net.dalveria.basCtrl.ClearEditText;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;

public class ArticleEditFragment extends BaseFragment implements OnClickListener {
    View rootView;
    ListView articleList;
    ArticleListAdapter articleAdapter;
    ClearEditText searchBox;
    ArrayList<category.ArticleTypeGroup> categories;
    Category2 selectedType = null;
    TextView selectedTypeView = null;
    boolean loaded = false;
    boolean isManager = true;
    LinearLayout typeContainer = null;
    View selectedChannelView = null;
    String currentTypeName = "最新";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the adapter, tabs and listeners, and stops
        // registerMsgReceiver from running a second time.
        if (rootView != null) return rootView;
        pageName = "insVideoMainFragment";
        rootView = inflater.inflate(R.layout.act_article_edit_fragment, null);
        registerMsgReceiver();
        searchBox = (ClearEditText) rootView.findViewById(R.id.boxSearch);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard sends no key event; a hardware Enter sends its down and up
                // events, and only the down one searches.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        searchArticles(v);
                    // Both the down and the up event are reported as handled, so the editor does
                    // no default action for either.
                    return true;
                }
                // Other actions, such as Done, keep the editor's default handling.
                return false;
            }
        });
        rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
        articleList = (ListView) rootView.findViewById(R.id.listArticle);
        // loaded is still false here, so this takes the unfiltered branch of queryArticles.
        Article[] articles = queryArticles();
        articleAdapter = new ArticleListAdapter(getActivity(), articles, null);
        articleList.setAdapter(articleAdapter);
        setupChannelTabs();
        // Set only after the first query, so later queries add the selectedType filter.
        loaded = true;
        return rootView;
    }

    void setupChannelTabs() {
        Button btnAdd = (Button) rootView.findViewById(R.id.btnTypeAdd);
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), actArticleChannel.class);
                startActivity(intent);
            }
        });
        // One listener is shared by every tab; it reads the Category2 stored as the tab's tag in
        // the loop below.
        OnClickListener onViewClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Category2 type = (Category2) v.getTag();
                // Clears the previous tab's highlight by hiding its underline and greying its
                // text.
                if (selectedChannelView != null) {
                    TextView txtTypeName = selectedChannelView.findViewById(R.id.txtTitle);
                    View viewLine = selectedChannelView.findViewById(R.id.viewLine);
                    viewLine.setVisibility(View.INVISIBLE);
                    txtTypeName.setTextColor(Color.parseColor("#888888"));
                }
                selectedChannelView = v;
                TextView txtTypeName = selectedChannelView.findViewById(R.id.txtTitle);
                View viewLine = selectedChannelView.findViewById(R.id.viewLine);
                viewLine.setVisibility(View.VISIBLE);
                txtTypeName.setTextColor(Color.parseColor("#333333"));

                // Clearing the box means the list shows the channel's articles rather than earlier
                // search results.
                searchBox.setText("");
                // The name is remembered so that a rebuild of the tabs can highlight this tab
                // again by matching names.
                currentTypeName = type.name;
                selectedType = type;
                refreshList();
            }
        };
        List<Category2> channelList = Category2.loadSelectedCategories();
        // Index 0 gets the "最新" pseudo-channel with itemId 0, which queryArticles treats as no
        // type filter, so that tab lists every article with articleCategory<5.
        channelList.add(0, new Category2("new", 0, "最新", 0));
        LinearLayout artTypeLayout = (LinearLayout) rootView.findViewById(R.id.llArtTypeH);
        // Removing the old tabs first keeps a rebuild after "onChg_SelArtTypes" from adding
        // duplicates.
        artTypeLayout.removeAllViews();

        for (int i = 0; i < channelList.size(); i++) {
            Category2 item = channelList.get(i);
            // 动态添加控件
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View viewItem = inflater.inflate(R.layout.act_article_type_item, null);
            viewItem.setOnClickListener(onViewClick);
            viewItem.setTag(item);
            TextView txtTypeName = viewItem.findViewById(R.id.txtTitle);
            txtTypeName.setText(item.name);
            View viewLine = viewItem.findViewById(R.id.viewLine);
            // Matching is by name, so the tab named by currentTypeName is highlighted and becomes
            // selectedChannelView.
            if (item.name.equals(currentTypeName)) {
                selectedChannelView = viewItem;
                txtTypeName.setTextColor(Color.parseColor("#333333"));
                viewLine.setVisibility(View.VISIBLE);
            } else {
                viewLine.setVisibility(View.INVISIBLE);
                txtTypeName.setTextColor(Color.parseColor("#888888"));
            }
            artTypeLayout.addView(viewItem);
        }
    }

    void searchArticles(View view) {
        String searchTxt = searchBox.getText().toString();
        // Empty text is ignored and the list stays as it is.
        if (searchTxt.length() < 1) return;
        // While results are shown, no tab is highlighted; selectedType itself is left unchanged.
        if (selectedChannelView != null) {
            TextView txtTypeName = selectedChannelView.findViewById(R.id.txtTitle);
            View viewLine = selectedChannelView.findViewById(R.id.viewLine);
            viewLine.setVisibility(View.INVISIBLE);
            txtTypeName.setTextColor(Color.parseColor("#888888"));
            selectedChannelView = null;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        ArticleQuery query = new ArticleQuery("articleCategory<5 and title0 like ?", true);
        // Spaces become wildcards: "red car" binds "%red%car%", matching titles that contain "red"
        // followed somewhere by "car". The text is bound as a parameter, not pasted into the SQL.
        query.addParam("%" + searchTxt.replace(" ", "%") + "%");
        // This method opens its own DbHelper and closes it once the query returns.
        DbHelper dbHelper = new DbHelper(getActivity());
        dbHelper.open();
        Article[] articles = ArticleDao.query(dbHelper, query, null);
        dbHelper.close();
        // Null is passed as the type, whereas refreshList passes selectedType.
        articleAdapter.setArticles(articles, null);
    }

    @Override
    public void onEvent(String key, String strVal, int vInt) {
        switch (key) {
            case "onChg_Article":
                refreshList();
                break;
            // There is no break here; the fall-through reaches default, which only breaks.
            case "onChg_SelArtTypes":
                setupChannelTabs();
            default:
                break;
        }
    }

    void buildCategories() {
        categories = new ArrayList<>();
        // One group per section, in the order 2, 3, 4, 0; a group is still added when its section
        // has no categories.
        int[] secs = {2, 3, 4, 0};
        for (int i = 0; i < secs.length; i++) {
            category.ArticleTypeGroup group = new category.ArticleTypeGroup();
            categories.add(group);
            List<Category2> cat2List = Category2.getCategoriesBySection(secs[i]);
            for (int j = 0; j < cat2List.size(); j++) {
                Category2 c2 = cat2List.get(j);
                // Each Category2 is copied into an item that also keeps a link back to its group.
                category.ArticleTypeItem item = new category.ArticleTypeItem();
                item.name = c2.name;
                item.itemId = c2.itemId;
                item.section = c2.section;
                item.type = c2.type;
                item.group = group;
                group.items.add(item);
            }
        }
    }

    void populateTypeViews() {
        typeContainer = (LinearLayout) rootView.findViewById(R.id.llArtType);
        for (int j = 0; j < categories.size(); j++) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View showCat = inflater.inflate(R.layout.act_ins_video_list_type, null);
            // Each row has four buttons, so a group's items past the fourth are not shown.
            int[] btnIds = {R.id.btnTitle1, R.id.btnTitle2, R.id.btnTitle3, R.id.btnTitle4};

            category.ArticleTypeGroup group = categories.get(j);
            for (int i = 0; i < btnIds.length; i++) {
                TextView btnType = (TextView) showCat.findViewById(btnIds[i]);
                if (i < group.items.size()) {
                    category.ArticleTypeItem item = group.items.get(i);
                    btnType.setText(item.name);
                    // The row view goes under tag_first while the default tag holds the item.
                    btnType.setTag(R.id.tag_first, showCat);
                    btnType.setTag(item);
                    btnType.setOnClickListener(typeClickListener);
                    if (item.selected) {
                        btnType.setBackgroundResource(R.drawable.ins_video_btn_sel);
                        btnType.setTextColor(Color.parseColor("#ff9600"));
                    }
                } else {
                    // Unused slots are made invisible rather than gone, so they still take up
                    // their space in the row.
                    btnType.setVisibility(View.INVISIBLE);
                }
            }
            typeContainer.addView(showCat);
        }
    }

    OnClickListener typeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            category.ArticleTypeItem item = (category.ArticleTypeItem) v.getTag();
            // Restores the normal background and dark text on the previously chosen button.
            if (selectedTypeView != null) {
                selectedTypeView.setBackgroundResource(R.drawable.ins_video_btn);
                selectedTypeView.setTextColor(Color.parseColor("#222222"));
            }
            // The clicked item becomes the filter that queryArticles applies.
            selectedType = item;
            selectedTypeView = (TextView) v;
            selectedTypeView.setBackgroundResource(R.drawable.ins_video_btn_sel);
            selectedTypeView.setTextColor(Color.parseColor("#ff9600"));
            searchBox.setText("");
            refreshList();
        }
    };

    Article[] queryArticles() {
        Article[] articles;
        if (loaded) {
            ArticleQuery query = new ArticleQuery("articleCategory<5", true);
            // An itemId of 0, as on the "最新" tab, adds no filter.
            if (selectedType != null && selectedType.itemId != 0) {
                if (query.where.length() > 0) query.where += " and ";
                // The column name in type and the id are concatenated into the clause: with type
                // "colA" and itemId 7, where becomes "articleCategory<5 and  colA=7".
                query.where += " " + selectedType.type + "=" + selectedType.itemId;
            }
            if (query.where.length() < 1) query = null;
            // Results are capped at 100 rows, sorted by sort01 descending.
            articles = ArticleDao.query(getActivity(), query, 100, "sort01 desc");
        } else {
            ArticleQuery query = new ArticleQuery("articleCategory<5", true);
            articles = ArticleDao.query(getActivity(), query, 100, "sort01 desc");
        }
        return articles;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSearch) {
            searchArticles(v);
        } else if (id == R.id.btnShowSelType) {
            Intent intent = new Intent(getActivity(), ArticleTypeMainAct.class);
            // The manager flag goes to the type screen under the key "isMgr".
            intent.putExtra("isMgr", isManager);
            startActivity(intent);
        }
    }

    void refreshList() {
        Article[] articles = queryArticles();
        // The adapter also receives the current type along with the new rows.
        articleAdapter.setArticles(articles, selectedType);
    }
}
