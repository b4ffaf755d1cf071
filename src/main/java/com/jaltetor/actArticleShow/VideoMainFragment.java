/*
 * Builds the video home screen: a banner carousel that auto-advances every two seconds, a list of
 * videos read from the local article database, and a pull-to-refresh that asks the server for a
 * full sync. Server replies arrive in onReceiveData keyed by request id (11 for the refresh sync,
 * 1 for a saved article list, 2 for a delete), and each branch writes to the local database before
 * redrawing the list with loadVideoList. The banner timer is created in onResume and cancelled in
 * onPause and onDestroy, and it touches views only through the main-thread handler. The isMgr flag
 * read from the arguments is forwarded to every screen the fragment opens.
 */
package com.jaltetor.actArticleShow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jaltetor.actArticleEdit.ArticleListHelper;
import com.jaltetor.actExpert.Category2;
import com.jaltetor.actExpert.insExperInfoListAct;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import dao.Article;
import dao.ArticleDao;

import data.ArticleQuery;
import data.DbHelper;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.basAct.BaseFragment;
import net.dalveria.svrBxmm.SvrMain;

public class VideoMainFragment extends BaseFragment implements View.OnClickListener, ResponseListener {

	/**
	 * Captured in onCreateView; the click listeners and server callbacks use it as their context,
	 * so they rely on onCreateView having run first.
	 */
	Activity activity;
	View rootView;
	PullToRefreshScrollView refreshLayout;
	Button typeSelectButton;
	/**
	 * Overwritten in onCreateView: true only when the arguments carry isMgr=true, otherwise false.
	 */
	boolean isMgr = true;

	/**
	 * Filled by loadCategories in step with categories, so index i of one list is the article
	 * group for index i of the other.
	 */
	List<Article[]> articleGroups;
	List<Category2> categories;
	/**
	 * Maps a category name to its section header view so that onTypeClick can scroll to it; only
	 * sections after the first are added.
	 */
	HashMap<String, View> titleViews = new HashMap<String, View>();
	/**
	 * Counts the colour flips of the type button hint; even values paint red and odd values paint
	 * white.
	 */
	int colorTick = 0;
	/**
	 * Set by the caller before the view is created; when true, the root view's padding is cleared.
	 */
	public boolean zeroPadding = false;

	// Video MainFragment
	public static VideoMainFragment instance = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once per fragment instance; later calls reuse it, along with the
		// listeners and the banner already set up.
		if (rootView != null)
			return rootView;
		pageName = "insVideoMainFragment";
		rootView = inflater.inflate(R.layout.ins_video_main_act, null);
		if (zeroPadding)
			rootView.setPadding(0, 0, 0, 0);
		activity = this.getActivity();

		LinearLayout llPicSwitch = (LinearLayout) rootView.findViewById(R.id.ll_picswitch);
		// Above 320 px the banner keeps a 720:243 width-to-height ratio; for example, a width of
		// 1080 gives (int)(1080 / 720 * 243) = 364.
		double sWidth = AppPrefs.getScreenWidth(getActivity());
		if (sWidth > 320) {
			int height = (int) (sWidth / 720 * 243);
			llPicSwitch.setLayoutParams(new LinearLayout.LayoutParams((int) sWidth, height));
		}

		Bundle arg = this.getArguments();
		if (arg != null) {
			isMgr = arg.getBoolean("isMgr", false);
		} else {
			isMgr = false;
		}

		// Only a non-manager instance is published through the static field, and onDestroy clears
		// it only if it still points at this instance.
		if (!isMgr) {
			instance = this;
		}

		refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.PullToRefreshScrollView1);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				SafeJsonObject json = new SafeJsonObject();
				json.putString("class", "video");
				// The 11 here is the request id that onReceiveData matches. That branch calls
				// refreshLayout.onRefreshComplete() and passes the result to SvrMain.onSyncDone.
				HttpRequest.post(getActivity(), VideoMainFragment.this, HttpRequest.TYPE_TOKEN, 11, "getAllInfo", json, null);
			}
		});

		// The order matters: setupBanner and loadVideoList both read rootView and activity, which
		// must already be set.
		registerMsgReceiver();
		setupBanner();
		loadVideoList();

		View searchView = rootView.findViewById(R.id.txtSearch);
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), insVideoSearchAct.class);
				intent.putExtra("isMgr", isMgr);
				startActivity(intent);
			}
		});
		// Wired last, although onResume's colour flashing reads this field; onResume runs after
		// onCreateView.
		typeSelectButton = (Button) rootView.findViewById(R.id.btnShowSelType);
		typeSelectButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btnShowSelType) {
			Intent intent = new Intent(getActivity(), ArticleTypeMainAct.class);
			intent.putExtra("isMgr", isMgr);
			startActivity(intent);
		}
	}

	/**
	 * Every list row carries its Article as the view tag, and this listener opens that article.
	 */
	View.OnClickListener articleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Article article = (Article) v.getTag();
			ArticleListHelper.openArticle(activity, article, true);
		}
	};

	/**
	 * Rebuilds the list from the local database only and does not touch the network; the query is
	 * for articleCategory 106, ordered by sort01 descending, with a limit of 10 passed to
	 * ArticleDao.
	 */
	void loadVideoList() {
		ArticleQuery query = new ArticleQuery("articleCategory" + "=" + 106, true);
		Article[] infos = ArticleDao.query(getActivity(), query, 10, " sort01 desc");

		LinearLayout videoList = (LinearLayout) rootView.findViewById(R.id.videoList);
		videoList.removeAllViews();
		// When nothing is stored yet, a single loading view stands in for the rows until a sync or
		// a change event triggers a reload.
		if (infos == null || infos.length < 1) {
			videoList.addView(ArticleListHelper.createLoadingView(activity));
			return;
		}
		for (int j = 0; j < infos.length; j++) {
			Article info = infos[j];
			View convertView = ArticleListHelper.createItemView(info, activity, 1, "isRecommend", 1);
			// The first row hides its divider line, so the list starts without a separator.
			if (j == 0)
				convertView.findViewById(R.id.viewLine).setVisibility(View.GONE);
			videoList.addView(convertView);
			convertView.setOnClickListener(articleClickListener);
		}
	}

	/**
	 * Collects up to three articles per category, starting with a recommended pseudo-category
	 * inserted at index 0, and skips any article already taken by an earlier category.
	 */
	void loadCategories() {
		articleGroups = new ArrayList<Article[]>();
		categories = new ArrayList<Category2>();

		List<Category2> cateList = Category2.getDefaultCategories();
		cateList.add(0, new Category2("isRecommend", 1, "推荐", -1));
		DbHelper dbHelper = new DbHelper(activity);
		dbHelper.open();
		// Keyed by article id across all categories, so an article appears only under the first
		// category that returns it.
		Hashtable<Long, Article> table = new Hashtable<Long, Article>();

		for (int i = 0; i < cateList.size(); i++) {
			Category2 category = cateList.get(i);
			// The filter is built as "type=itemId", for example "isRecommend=1" for the inserted
			// entry.
			ArticleQuery articleQuery = new ArticleQuery(category.type + "=" + category.itemId, true);
			Article[] infos = ArticleDao.query(dbHelper, articleQuery, category.getSortOrder(true));
			if (infos == null || infos.length < 1)
				continue;

			List<Article> list = new ArrayList<Article>();
			int counter = 0;
			for (int j = 0; j < infos.length; j++) {
				Article info = infos[j];
				if (table.containsKey(info.id))
					continue;
				table.put(info.id, info);
				list.add(info);
				if (++counter >= 3)
					break;
			}
			// Categories that end up with no new articles are dropped from both lists, which keeps
			// the two lists aligned.
			if (list.size() > 0) {

				articleGroups.add(list.toArray(new Article[0]));
				categories.add(category);
			}
		}
		dbHelper.close();
	}

	/**
	 * Replaces the video list with category sections: the first section gets a header with no
	 * title or more button, and each later section gets a named header whose button opens the full
	 * list for that category.
	 */
	void buildCategorySections() {
		loadCategories();

		LinearLayout videoList = (LinearLayout) rootView.findViewById(R.id.videoList);
		videoList.removeAllViews();
		int counter = 0;
		for (int i = 0; i < categories.size(); i++) {
			Category2 category = categories.get(i);
			Article[] infos = articleGroups.get(i);
			if (infos == null || infos.length < 1)
				continue;
			if (i == 0) {
				View titleView = LayoutInflater.from(activity).inflate(R.layout.ins_video_main_act_title0, null);
				videoList.addView(titleView);
			} else {
				View titleView = LayoutInflater.from(activity).inflate(R.layout.ins_video_main_act_title1, null);
				((TextView) titleView.findViewById(R.id.txtTitle1)).setText(category.name);
				titleViews.put(category.name, titleView);
				videoList.addView(titleView);

				Button btnMore = (Button) titleView.findViewById(R.id.btnShowMore);
				btnMore.setTag(category);
				btnMore.setOnClickListener(categoryMoreListener);
			}
			// at most three items per category
			for (int j = 0; j < infos.length; j++) {
				Article info = infos[j];

				// loadCategories already caps each group at three, so this check only matters if
				// that cap is raised.
				if (j > 2)
					break;
				counter++;
				View convertView = ArticleListHelper.createItemView(info, activity, 1, category.type, category.itemId);
				if (j == 0)
					convertView.findViewById(R.id.viewLine).setVisibility(View.GONE);
				videoList.addView(convertView);
				convertView.setOnClickListener(articleClickListener);
			}
		}
		// Counts the rows actually added; if no category produced any, the loading view is shown
		// instead.
		if (counter == 0) {
			videoList.addView(ArticleListHelper.createLoadingView(activity));
		}
	}

	/**
	 * An article change broadcast, including the one this fragment sends after a delete, reloads
	 * the list; getPushArticle is accepted but does nothing.
	 */
	@Override
	public void onEvent(String eventID, String eventMsg, int subID) {
		switch (eventID) {
		case "onChg_Article":
			loadVideoList();
			break;
		case "getPushArticle":
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the delete button whose request is in flight; its Article tag is read when reply 2
	 * arrives.
	 */
	Button pendingDeleteButton;

	@Override
	public void onReceiveData(final int requestID, SafeJsonObject result, int recordCount, String errInfo, String errDesc) {
		switch (requestID) {
		// The refresh spinner is stopped for any reply, but the sync result is applied only when
		// recordCount is 1.
		case 11:
			refreshLayout.onRefreshComplete();
			if (recordCount == 1) {
				SvrMain.onSyncDone(activity, result, true);
			}
			break;
		case 1:
			if (recordCount == 1) {
				SvrMain.saveArticleInfoList(activity, result);
				loadVideoList();
			}
			break;
		// On success the article is removed from the local database, the list is rebuilt and the
		// change is broadcast; the success toast is shown even when no button was recorded.
		case 2:
			if (recordCount == 1) {
				if (pendingDeleteButton != null) {
					Article article = (Article) pendingDeleteButton.getTag();
					DbHelper dbHelper = new DbHelper(activity);
					dbHelper.open();
					ArticleDao.delete(dbHelper, article.id);
					dbHelper.close();
					loadVideoList();
					BaseActivity.notifyChange(activity, "onChg_Article", "", 0);
				}

				Toast.makeText(activity, "操作成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "操作失败！", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Only sends the request; the local row is deleted later, in the id 2 branch of onReceiveData,
	 * after the server confirms.
	 */
	public void onDelInfoClick(View view) {
		Article article = (Article) view.getTag();
		pendingDeleteButton = (Button) view;
		SafeJsonObject json = new SafeJsonObject();
		json.putLong("ID", article.id);
		HttpRequest.post(activity, this, HttpRequest.TYPE_TOKEN, 2, "delInfoArticle", json, null);
	}

	public void onEditInfoClick(View view) {
		Article article = (Article) view.getTag();
		ArticleListHelper.openEditor(activity, article.id);
	}

	public void onHideClick(View view) {
		rootView.findViewById(R.id.llSelType).setVisibility(View.GONE);
	}

	public void onSelClick(View view) {
		rootView.findViewById(R.id.llSelType).setVisibility(View.GONE);
	}

	/**
	 * Expects a RelativeLayout whose second child holds the category name, and scrolls to the
	 * matching section header 120 px below its top; names with no header do nothing.
	 */
	public void onTypeClick(View view) {
		rootView.findViewById(R.id.llSelType).setVisibility(View.GONE);
		RelativeLayout ll = (RelativeLayout) view;
		View tv = ll.getChildAt(1);
		if (tv instanceof TextView) {
			String typeName = ((TextView) tv).getText().toString();
			View titleView = titleViews.get(typeName);
			if (titleView != null) {
				ScrollView scrollView = (ScrollView) refreshLayout.getRefreshableView();
				scrollView.smoothScrollTo(0, titleView.getTop() + 120);
			}
		}
	}

	/**
	 * Reads the Category2 from the tag of the more button and passes its itemId as "type" and its
	 * type as "category" to the list screen.
	 */
	View.OnClickListener categoryMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, insExperInfoListAct.class);
			intent.putExtra("isMgr", isMgr);
			Category2 category = (Category2) v.getTag();
			intent.putExtra("type", category.itemId);
			intent.putExtra("category", category.type);
			activity.startActivity(intent);
		}
	};
	ViewPager pager;
	/**
	 * Index of the banner shown; it is updated by onPageSelected and by the timer task.
	 */
	int currentPage;
	/**
	 * Created on the main thread with the fragment, so the runnables it runs can safely touch
	 * views.
	 */
	Handler handler = new Handler();
	ImageView dot1, dot2, dot3, dot4, dot5;
	Timer timer;

	/**
	 * Serves a fixed list of prebuilt page views; instantiateItem returns the view itself, which
	 * is why isViewFromObject compares by identity.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		List<View> pList;

		public ImagePagerAdapter(List<View> imagePageList) {
			pList = imagePageList;
		}

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pList.get(position));
			return pList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Builds three full-size image pages from local drawables and hides the fourth and fifth dots,
	 * so the indicator matches the page count.
	 */
	private void setupBanner() {
		pager = (ViewPager) rootView.findViewById(R.id.myPager);
		List<View> imagePageList = new ArrayList<View>();
		int[] localbanners = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };
		for (int i = 0; i < localbanners.length; i++) {
			ImageView item = new ImageView(activity);
			item.setScaleType(ImageView.ScaleType.FIT_XY);
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			item.setImageResource(localbanners[i]);
			imagePageList.add(item);
		}
		dot1 = (ImageView) rootView.findViewById(R.id.img1);
		dot2 = (ImageView) rootView.findViewById(R.id.img2);
		dot3 = (ImageView) rootView.findViewById(R.id.img3);
		dot4 = (ImageView) rootView.findViewById(R.id.img4);
		dot5 = (ImageView) rootView.findViewById(R.id.img5);
		dot4.setVisibility(View.GONE);
		dot5.setVisibility(View.GONE);
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(imagePageList);
		pager.setAdapter(imagePagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Keeping currentPage in sync here means a manual swipe also moves the point the
				// auto-advance continues from.
				currentPage = position;
				setDotSelected(dot1, dot2, dot3, dot4, dot5, position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.v("1", "2");
			}
		});
	}

	/**
	 * All five dots are first reset to dark, then the one at index is lit; an index outside 0 to 4
	 * leaves every dot dark.
	 */
	void setDotSelected(ImageView dot1, ImageView dot2, ImageView dot3, ImageView dot4, ImageView dot5, int index) {
		dot1.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot2.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot3.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot4.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot5.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		switch (index) {
		case 0: {
			dot1.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
			break;
		}
		case 1: {
			dot2.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
			break;
		}
		case 2: {
			dot3.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
			break;
		}
		case 3: {
			dot4.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
			break;
		}
		case 4: {
			dot5.setImageDrawable(getResources().getDrawable(R.drawable.dot_white));
			break;
		}
		}
	}

	@Override
	public void onPause() {
		// 取消轮询器
		if (timer != null) {
			// Nulling the timer lets onResume create a new one, because a cancelled Timer cannot
			// accept new tasks.
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timer == null) {
			// A daemon timer thread; its task never touches views directly but posts to the
			// main-thread handler.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							setDotSelected(dot1, dot2, dot3, dot4, dot5, currentPage);
							// Moves to the next page (onPageSelected then sets currentPage to it).
							// The wrap at 3 matches the three banners, giving the order 0, 1, 2, 0.
							pager.setCurrentItem(++currentPage % 3);
							if (currentPage >= 3)
								currentPage = 0;
						}
					});
				}
			};

			// The first advance comes two seconds after resume, and then one every two seconds.
			timer.schedule(task, 2000, 2000);
		}

		// ////////////////// for tips
		int typeColorCount = AppPrefs.getIntOr("isShowTypeColorCount", 0);
		// Flashes the type button on the first seven resumes, as counted in preferences: ten flips
		// 300 ms apart (0 to 2700 ms), alternating red and white from red, so the last flip,
		// number 9, leaves it white.
		if (typeColorCount < 7) {
			colorTick = 0;
			AppPrefs.putInt("isShowTypeColorCount", typeColorCount + 1);
			for (int i = 0; i < 10; i++) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int color = colorTick % 2 == 0 ? Color.RED : Color.WHITE;
						colorTick++;
						typeSelectButton.setTextColor(color);
					}
				}, i * 300);
			}
		}

	}

	@Override
	public void onDestroy() {
		// 取消轮询器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Only clears the shared reference if it still points here, so a newer instance that took
		// over is left in place.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * Returning false leaves every key event unconsumed.
	 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

}
