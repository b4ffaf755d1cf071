/*
 * Lets the user pick articles from a category-filtered list for one of three purposes chosen by
 * the "ForWhat" extra: building a customer home page (the default), returning a recommendation
 * list, or choosing an article for an ad insert. onCreate queries up to 100 articles into an
 * ArticleListAdapter, runs the mode's setup, and builds the category tabs. Only after that does
 * the created flag let later queries filter by the chosen tab. Tab clicks and the "onChg_Article"
 * and "onChg_SelArtTypes" events requery or rebuild. Saving either returns checked ids to the
 * caller or posts them to the server for the current customer, who is picked through FirendPickCat
 * with request code 102.
 */
package com.jaltetor.actPush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actArticle.actArticleChannel;
import com.jaltetor.actArticleEdit.ArticleListAdapter;
import com.jaltetor.actArticleEdit.addArticleAct;
import com.jaltetor.actExpert.Category2;

import category.ArticleTypeGroup;
import category.ArticleTypeItem;

import data.ArticleQuery;

import dao.Article;
import dao.ArticleDao;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import model.UserCusDao;
import model.UserCusEntity;
import model.UserCusInfo;

import net.dalveria.wbzy.R;

import app.user.UserStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;

public class actSelectArticle extends BaseActivity implements View.OnClickListener {
	ListView listView;
	ArticleListAdapter articleAdapter;
	View cusSelectView;
	/**
	 * One of "forSelReArt", "forSelCusHomeArt" or "forInsertAD"; both onCreate and saveClick
	 * switch on it.
	 */
	String forWhat;
	ArrayList<ArticleTypeGroup> groups;
	/**
	 * Null, or a category whose itemId is 0, means queryArticles adds no category condition.
	 */
	Category2 selectedCategory = null;
	TextView selectedTypeView = null;
	/**
	 * Stays false during onCreate so the first query ignores selectedCategory.
	 */
	boolean created = false;
	LinearLayout typeContainer = null;
	TextView cusNameText = null;
	// 创建客户主页相关
	long cusId = 0;
	/**
	 * Comma-joined ids built by createCusHome and read back in its response callback to save
	 * locally.
	 */
	String articleIds;
	// 类别
	View selectedTypeTab = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_select_article);
		this.registerMsgReceiver();
		cusSelectView = this.findViewById(R.id.view_cus_sel);
		cusNameText = (TextView) findViewById(R.id.txt_cus);
		listView = (ListView) this.findViewById(R.id.listArticle);
		Article[] articles = queryArticles();
		this.articleAdapter = new ArticleListAdapter(getActivity(), articles, null);
		articleAdapter.displayMode = 3;
		forWhat = this.getIntent().getStringExtra("ForWhat");
		if (forWhat == null || forWhat.length() < 1)
			forWhat = "forSelCusHomeArt";
		switch (forWhat) {
		case "forSelReArt":
			setupRecommend();
			break;
		case "forSelCusHomeArt":
			setupCusSelect();
			break;
		case "forInsertAD":
			setupInsertAd();
			break;
		}
		this.listView.setAdapter(this.articleAdapter);
		setupTypeTabs();
		created = true;
	}

	/**
	 * Makes the customer row open the picker and preloads the customer from the "cusID" and
	 * "cusName" extras; a missing id gives 0.
	 */
	void setupCusSelect() {
		cusSelectView.setOnClickListener(this);
		String cusName = this.getIntent().getStringExtra("cusName");
		cusName = cusName == null ? "" : cusName;
		showCustomer(this.getIntent().getLongExtra("cusID", 0), cusName);
	}

	void setupInsertAd() {
		((TextView) findViewById(R.id.txt_titleBarTitle)).setText("请选择文章");
		((Button) findViewById(R.id.savebtn)).setVisibility(View.GONE);
		findViewById(R.id.ll_view_cus_sel).setVisibility(View.GONE);
		// In this mode a tap opens addArticleAct with the article id and the "ArtADID" extra as ad
		// id, then closes this screen.
		this.articleAdapter.itemClickListener = new ArticleListAdapter.ItemClickListener() {
			@Override
			public void onArticleClick(Activity activity, Article article) {
				long arid = getIntent().getLongExtra("ArtADID", 0);
				Intent it=new Intent(getActivity(),addArticleAct.class);
				it.putExtra("isInsertAD", 1);
				it.putExtra("artID", article.id);
				it.putExtra("adID", arid);
				getActivity().startActivity(it);
				getActivity().finish();
			}
		};
		articleAdapter.checkedIds.clear();
	}

	void setupRecommend() {
		((TextView) findViewById(R.id.txt_titleBarTitle)).setText("请选择推荐文章");
		((Button) findViewById(R.id.savebtn)).setText("确定");
		findViewById(R.id.ll_view_cus_sel).setVisibility(View.GONE);
		// prepare ids;
		String artIDS = this.getIntent().getStringExtra("artIDS");
		// "artIDS" is a comma list. Unparsable pieces are dropped by the catch, and duplicates are
		// ignored: "12,abc,12,7" gives keys 12 and 7. Values are 0 because only keys are read.
		articleAdapter.checkedIds.clear();
		if (artIDS != null && artIDS.length() > 0) {
			String[] ids = artIDS.split(",");
			for (int i = 0; i < ids.length; i++) {
				try {
					long id = Long.parseLong(ids[i]);
					if (articleAdapter.checkedIds.containsKey(id) == false)
						articleAdapter.checkedIds.put(id, 0);
				} catch (Exception e) {
				}
			}
		}
	}

	void setupTypeTabs() {
		((Button) findViewById(R.id.btnTypeAdd))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								actArticleChannel.class);
						startActivity(it);
					}
				});

		// Dims the previously selected tab and highlights the clicked one. typeName keeps the name
		// so a rebuild in setupTypeTabs restores the highlight, then articles are requeried for
		// the new category.
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Category2 ati = (Category2) v.getTag();
				if (selectedTypeTab != null) {
					TextView txtTitle = (TextView) selectedTypeTab
							.findViewById(R.id.txtTitle);
					selectedTypeTab.findViewById(R.id.viewLine)
							.setVisibility(View.INVISIBLE);
					txtTitle.setTextColor(Color.parseColor("#888888"));
				}
				selectedTypeTab = v;
				TextView txtTitle = (TextView) selectedTypeTab.findViewById(R.id.txtTitle);
				selectedTypeTab.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
				txtTitle.setTextColor(Color.parseColor("#333333"));
				typeName = ati.name;

				selectedCategory = ati;
				refreshArticles();
			}
		};
		List<Category2> list = Category2.loadSelectedCategories();
		Category2 firstTab = new Category2("new", 0, "最新", 0);
		// A fixed first tab is prepended before the saved categories.
		list.add(0, firstTab);

		LinearLayout llArtTypeH = (LinearLayout) findViewById(R.id.llArtTypeH);
		// Cleared first because "onChg_SelArtTypes" calls this again and tabs would otherwise be
		// duplicated.
		llArtTypeH.removeAllViews();

		for (int i = 0; i < list.size(); i++) {
			Category2 ati = list.get(i);
			View tab = LayoutInflater.from(getActivity()).inflate(
					R.layout.act_article_type_item, null);
			tab.setOnClickListener(tabClick);
			tab.setTag(ati);
			TextView txtTitle = (TextView) tab.findViewById(R.id.txtTitle);
			txtTitle.setText(ati.name);
			View viewLine = tab.findViewById(R.id.viewLine);
			// The tab whose name equals typeName is drawn selected and becomes selectedTypeTab.
			if (ati.name.equals(typeName)) {
				selectedTypeTab = tab;
				txtTitle.setTextColor(Color.parseColor("#333333"));
				viewLine.setVisibility(View.VISIBLE);
			} else {
				viewLine.setVisibility(View.INVISIBLE);
				txtTitle.setTextColor(Color.parseColor("#888888"));
			}
			// 添加按钮
			llArtTypeH.addView(tab);
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	public void saveClick(View v) {
		// There is no case for "forInsertAD", whose save button is hidden in setupInsertAd.
		switch (forWhat) {
		case "forSelReArt":
			saveRecommend();
			break;
		case "forSelCusHomeArt":
			createCusHome();
			break;
		}
	}

	void saveRecommend() {
		// 保存选择的文章id
		Long[] ids = articleAdapter.checkedIds.keySet().toArray(new Long[0]);
		long[] arr = new long[ids.length];
		for (int i = 0; i < arr.length; i++)
			arr[i] = ids[i];
		Intent it = new Intent();
		it.putExtra("artArr", arr);
		setResult(RESULT_OK, it);
		finish();
	}

	void createCusHome() {
		// Without a customer, the dialog's button opens the picker with request code 102, which
		// onActivityResult handles.
		if (cusId == 0) {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("请选择客户")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it=new Intent(getActivity(),FirendPickCat.class);
							it.putExtra("pickForWhat", "getCus");
							getActivity().startActivityForResult(it, 102);
							dialog.dismiss();
						}
					}).show();
			return;
		}
		SafeJsonArray jsa = new SafeJsonArray();
		articleIds = "";
		// Merges checkedIds with selectedIds, skipping ids already checked, so each id appears
		// once in both articleIds and jsa. Checked {5,9} and selected {9,3} give three ids, in map
		// iteration order.
		Iterator<Long> it = articleAdapter.checkedIds.keySet().iterator();
		while (it.hasNext()) {
			long tmp = it.next();
			if (articleIds.length() > 0)
				articleIds += ",";
			articleIds += tmp;
			jsa.put(tmp);
		}

		it = articleAdapter.selectedIds.keySet().iterator();
		while (it.hasNext()) {
			long tmp = it.next();
			if (articleAdapter.checkedIds.containsKey(tmp))
				continue;
			if (articleIds.length() > 0)
				articleIds += ",";
			articleIds += tmp;
			jsa.put(tmp);
		}

		// At least two distinct article ids are required before anything is sent.
		if (jsa.length() < 2) {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("您至少要选择2篇文章！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return;
		}

		SafeJsonObject jso = new SafeJsonObject();

		jso.putLong("cusID", cusId);
		jso.putArray("ids", jsa);
		// Posts cusID and ids as "createCusHome"; errorCode 1 is success. On success it saves
		// articleIds for the customer through UserCusDao.update, opens the customer page URL built
		// from the user id and cusId, and finishes; otherwise it toasts errorMsg.
		HttpRequest.post(this.getActivity(), new ResponseListener() {
			@Override
			public void onReceiveData(int userdata_i, SafeJsonObject userdata,
					int errorCode, String errorMsg, String rawData) {
				if (errorCode == 1) {

					UserCusInfo uci = new UserCusInfo();
					uci.cusId = cusId;
					uci.articleIds = articleIds;
					UserCusDao.update(getActivity(), uci);
					ActivityHelper.openUrl(getActivity(),
							"P/UserMain2.aspx?u=" + UserStore.getUid() + "&c="
									+ cusId, true, true);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), "定制失败：" + errorMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
		}, HttpRequest.TYPE_TOKEN, 0, "createCusHome", jso, "正在生成，请稍后！");
	}

	@Override
	public void onEvent(String name, String value, int flags) {
		// "onChg_Article" requeries with the current category; "onChg_SelArtTypes" rebuilds the
		// tab strip.
		switch (name) {
		case "onChg_Article": {
			refreshArticles();
		}
			break;
		case "onChg_SelArtTypes":
			setupTypeTabs();
			break;
		}
	}

	void buildTypeGroups() {
		groups = new ArrayList<ArticleTypeGroup>();
		// Builds four groups in section order 2, 3, 4, 0, copying each category's fields into an
		// ArticleTypeItem that points back to its group.
		int[] sections = { 2, 3, 4, 0 };
		for (int i = 0; i < sections.length; i++) {
			ArticleTypeGroup ag = new ArticleTypeGroup();
			groups.add(ag);
			List<Category2> catArr2 = Category2.getCategoriesBySection(sections[i]);
			for (int z = 0; z < catArr2.size(); z++) {
				Category2 cat2 = catArr2.get(z);
				ArticleTypeItem ati = new ArticleTypeItem();
				ati.name = cat2.name;
				ati.itemId = cat2.itemId;
				ati.section = cat2.section;
				ati.type = cat2.type;
				ati.group = ag;
				ag.items.add(ati);
			}
		}
	}

	/**
	 * Same select-and-requery pattern as the tabs, but marks the button itself through its
	 * background drawable and text color.
	 */
	View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArticleTypeItem ati = (ArticleTypeItem) v.getTag();

			if (selectedTypeView != null) {
				selectedTypeView
						.setBackgroundResource(R.drawable.ins_video_btn);
				selectedTypeView.setTextColor(Color.parseColor("#222222"));
			}

			selectedCategory = ati;
			selectedTypeView = (TextView) v;
			selectedTypeView
					.setBackgroundResource(R.drawable.ins_video_btn_sel);
			selectedTypeView.setTextColor(Color.parseColor("#ff9600"));
			refreshArticles();
		}
	};

	void buildTypeButtons() {
		typeContainer = (LinearLayout) this.findViewById(R.id.llArtType);
		for (int i = 0; i < groups.size(); i++) {
			View tv = LayoutInflater.from(getActivity()).inflate(
					R.layout.act_ins_video_list_type, null);

			// Each group gets one inflated row of four buttons. Missing slots are made INVISIBLE
			// so spacing holds, and items past the fourth are not shown.
			int[] ids = { R.id.btnTitle1, R.id.btnTitle2,
					R.id.btnTitle3, R.id.btnTitle4 };
			ArticleTypeGroup atg = groups.get(i);
			for (int index = 0; index < ids.length; index++) {
				TextView button = (TextView) tv.findViewById(ids[index]);
				if (index < atg.items.size()) {
					ArticleTypeItem ati = atg.items.get(index);
					button.setText(ati.name);
					// The row view is stored under tag_first, while the plain tag holds the item
					// read by typeClickListener.
					button.setTag(R.id.tag_first, tv);
					button.setTag(ati);
					button.setOnClickListener(typeClickListener);
					if (ati.selected) {
						button.setBackgroundResource(R.drawable.ins_video_btn_sel);
						button.setTextColor(Color.parseColor("#ff9600"));
					}
				} else {
					button.setVisibility(View.INVISIBLE);
				}
			}
			// 添加按钮
			typeContainer.addView(tv);
		}
	}

	String typeName = "最新";

	Article[] queryArticles() {
		Article[] articles;
		if (this.created) {
			// Always limits to articleCategory<5. After creation, a category with nonzero itemId
			// appends " and <type>=<itemId>". Results are capped at 100 and ordered by sort01
			// descending.
			ArticleQuery q = new ArticleQuery("articleCategory<5", true);
			if (selectedCategory != null && selectedCategory.itemId != 0) {
				if (q.where.length() > 0)
					q.where += " and ";
				q.where += " " + selectedCategory.type + "="
						+ selectedCategory.itemId;
			}
			if (q.where.length() < 1)
				q = null;
			articles = ArticleDao.query(getActivity(), q, 100, "sort01 desc");
		} else {
			ArticleQuery q = new ArticleQuery("articleCategory<5", true);
			articles = ArticleDao.query(getActivity(), q, 100, "sort01 desc");
		}
		return articles;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_cus_sel) {
			Intent it = new Intent(getActivity(), FirendPickCat.class);
			it.putExtra("pickForWhat", "getCus");
			getActivity().startActivityForResult(it, 102);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results from the customer picker count; a cancel leaves the current customer
		// unchanged. The adapter is redrawn because showCustomer replaced selectedIds.
		if (resultCode == RESULT_OK && requestCode == 102) {
			String cusName = data.getStringExtra("cusName");
			showCustomer(data.getLongExtra("cusID", 0), cusName);
			articleAdapter.notifyDataSetChanged();
		}
	}

	void showCustomer(long cusId, String cusName) {
		// Replaces selectedIds with the customer's stored comma list, skipping unparsable pieces;
		// an unknown customer leaves it empty. cusId is stored even when 0.
		UserCusEntity ue = UserCusDao.find(getActivity(), cusId);
		articleAdapter.selectedIds.clear();
		if (ue != null && ue.articleIds.length() > 0) {
			String[] ids = ue.articleIds.split(",");
			for (int i = 0; i < ids.length; i++) {
				try {
					long id = Long.parseLong(ids[i]);
					if (articleAdapter.selectedIds.containsKey(id) == false)
						articleAdapter.selectedIds.put(id, 0);
				} catch (Exception e) {
				}
			}
		}
		cusNameText.setText("客户：" + cusName);
		this.cusId = cusId;
	}

	void refreshArticles() {
		// Requeries with the current selectedCategory and hands the result to the adapter along
		// with that category.
		Article[] articles = this.queryArticles();
		this.articleAdapter.setArticles(articles, selectedCategory);
	}
}
