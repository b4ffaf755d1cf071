/*
 * A fragment that shows a carousel of three bundled banner images, rows that open user-setting and
 * article-material screens, check icons that mirror stored user settings, and the articles of
 * category 106. onCreateView builds everything once and caches the root view. A Timer started in
 * onResume posts a step to the handler every two seconds to advance the pager, and onPause and
 * onDestroy cancel it. onEvent re-reads the settings when a user-setting change arrives.
 * ArticleListAdapter sizes its cells from the width and density fields computed in onCreateView.
 */
package com.jaltetor.actMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.actArticleEdit.ArticleListHelper;
import com.jaltetor.actArtMaterial.actArticleADList;
import com.jaltetor.actMe.userEditHomeAct;
import com.jaltetor.actMe.userLeaveMsgSetAct;
import com.jaltetor.actMe.userReadMeArtAct;
import com.jaltetor.actPush.FirendListAct;

import data.ArticleQuery;

import dao.Article;
import dao.ArticleDao;

import net.dalveria.wbzy.R;

import config.App;

import app.user.AppPrefs;
import app.user.ImageLoader2;
import app.user.UserStore;

import net.dalveria.basAct.BaseFragment;
import net.dalveria.basCtrl.HorizontalListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomMadeFragment extends BaseFragment  implements View.OnClickListener    {

	View rootView;
	ImageView imgCardCheck,
			imgHomeCheck,
			imgLeaveMsgCheck,
			imgReadArtCheck;
	LinearLayout picSwitch;
	ViewPager pager;
	HorizontalListView horizontalList;
	Timer timer ; //图片自动切换计时器
	int currentPage;
	ImageView img1,img2,img3,img4,img5;
	Handler handler = new Handler();
	Activity	activity;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// Returning the cached view skips all setup below, so listeners, banners and the article
		// list are built only on the first call for this fragment instance.
		if(rootView != null){return rootView;}
		pageName ="actAppArtCreateFragment";

		rootView = inflater.inflate(R.layout.main_app_cus_made_fragment, null);
		activity =getActivity();
		picSwitch=(LinearLayout)rootView.findViewById(R.id.picswitch);

		// Order matters: loadBanners needs picSwitch from above, and the check icons bound in
		// bindClickListeners show the stored settings, then follow each setting change.
		registerMsgReceiver();
		loadBanners();
		bindClickListeners();
		updateCheckIcons();
		loadArticleList();
		// The banner keeps a 720:243 shape, applied only on screens wider than 320 px; for a width
		// of 1080 the height is 1080/720*243 = 364 px.
		double picWidth = AppPrefs.getScreenWidth(getActivity());
		if(picWidth>320){
			picSwitch.setLayoutParams(new LinearLayout.LayoutParams((int)picWidth,(int)(picWidth/720d*243)));
		}
		// Heights in dp, turned into pixels by multiplying with scale in
		// ArticleListAdapter.getView.
		titleHeight = 44;
		sourceHeight = 20;

		scale = AppPrefs.getDensity();

		// Two fifths of the width left after a 30 dp margin; for 1080 px at density 3 this is
		// (1080-90)/5*2 = 396 px.
		itemWidth = (picWidth - 30*scale)/5*2;

		return rootView;
	}

	/**
	 * Must run before updateCheckIcons, which uses the four icon views looked up here; this
	 * fragment is the click listener for all seven rows.
	 */
	void bindClickListeners(){
		rootView.findViewById(R.id.rl_AddMyArt).setOnClickListener(this);
		rootView.findViewById(R.id.rl_add_art_link).setOnClickListener(this);
		rootView.findViewById(R.id.rl_user_card).setOnClickListener(this);
		rootView.findViewById(R.id.rl_art_ad).setOnClickListener(this);
		rootView.findViewById(R.id.rl_art_user_order).setOnClickListener(this);
		rootView.findViewById(R.id.rl_art_user_home).setOnClickListener(this);
		rootView.findViewById(R.id.rl_read_art).setOnClickListener(this);
		imgCardCheck=(ImageView)rootView.findViewById(R.id.imgChkCard);
		imgHomeCheck=(ImageView)rootView.findViewById(R.id.imgChkHome);
		imgLeaveMsgCheck=(ImageView)rootView.findViewById(R.id.imgChkOrder);
		imgReadArtCheck=(ImageView)rootView.findViewById(R.id.imgReadArt);
	}
	/**
	 * The card icon is the inverse case: it shows when getCloseCard() is 0, while the other three
	 * show when their setting is 1.
	 */
	void updateCheckIcons(){
		if(UserStore.getOpenHomePage() == 1 ){
			imgHomeCheck.setVisibility(View.VISIBLE);
		}else{
			imgHomeCheck.setVisibility(View.GONE);
		}
		if(UserStore.getCloseCard() == 0 ){
			imgCardCheck.setVisibility(View.VISIBLE);
		}else{
			imgCardCheck.setVisibility(View.GONE);
		}
		if(UserStore.getOpenLeaveMsg() == 1 ){
			imgLeaveMsgCheck.setVisibility(View.VISIBLE);
		}else{
			imgLeaveMsgCheck.setVisibility(View.GONE);
		}
		if(UserStore.getOpenReadMe() == 1 ){
			imgReadArtCheck.setVisibility(View.VISIBLE);
		}else{
			imgReadArtCheck.setVisibility(View.GONE);
		}

	}

	/**
	 * 用户设置变化监听
	 */
	@Override
	public void onEvent(final String chgName,final String msgBox,int c) {
		// Only "onChg_userSet" is handled. Other names leave msgType at -1.
		int msgType = -1;
		switch(chgName){
			case "onChg_userSet":
				msgType = 0;
				break;
		}
		switch(msgType){
			case 0:
				// Re-reads UserStore, so the icons follow settings changed on other screens.
				updateCheckIcons();
				break;

		}

	}

	@Override
	public void onClick(final View v ) {
		// Dispatches on the tapped row's id; each handled branch opens its own activity.
		int id = v.getId();
		if (id == R.id.rl_AddMyArt) {

		} else if (id == R.id.rl_add_art_link) {
			startActivity(new Intent(activity,FirendListAct.class));

		} else if (id == R.id.rl_user_card) {

		} else if (id == R.id.rl_art_ad) {
			Intent intent = new Intent(getActivity(),actArticleADList.class);
			intent.putExtra("eidtType","ADList");
			startActivity(intent);

		} else if (id == R.id.rl_art_user_order) {
			   // The target page is the base URL plus a fixed path, passed with share=false to the
			   // message-setting screen.
			   String url = App.getBaseUrl()+"/APP/UserMsg.aspx";
			   Intent intent = new Intent(getActivity(), userLeaveMsgSetAct.class);
			   intent.putExtra("share",false);
			   intent.putExtra("url",url);
			   getActivity().startActivity( intent );

		} else if (id == R.id.rl_art_user_home) {
			startActivity(new Intent(getActivity(), userEditHomeAct.class));

		} else if (id == R.id.rl_read_art) {
			String url = App.getBaseUrl()+"/APP/ArtStat/ShareArtStat.aspx";
			Intent intent = new Intent(getActivity(),userReadMeArtAct.class);
			intent.putExtra("share",false);
			intent.putExtra("url",url);
			getActivity().startActivity(intent);
		}
	}

	void loadArticleList(){
		    // Looks up the hint view on every call so it can be shown for an empty result or
		    // hidden otherwise.
		    emptyHint = ((TextView) rootView.findViewById(R.id.txtMsgOnDown));
			ArticleQuery query = new ArticleQuery("articleCategory"+"="+106,true);
			Article[] arts = ArticleDao.query(getActivity(), query,6," sort01 desc");
			// A null or empty result shows the hint and returns before the list is cleared, so the
			// list keeps whatever it held.
			if(arts==null || arts.length<1){
				emptyHint.setText("此分类下无文章！");
				emptyHint.setVisibility(View.VISIBLE);
				return;
			}
		    emptyHint.setVisibility(View.GONE);
		int i = 0;
		LinearLayout aList = ((LinearLayout)rootView.findViewById(R.id.articleList));
		// Cleared first so a repeated call replaces the items instead of appending to them.
		aList.removeAllViews();
		for(Article a : arts){
			View itemView = ArticleListHelper.createItemView(a,getActivity(),1, "articleCategory" ,106);
			// The first item hides its divider, so lines appear only between items.
			if(i== 0){
				itemView.findViewById(R.id.viewLine).setVisibility(View.GONE);
			}
			i++;
			aList.addView(itemView);
			((View)itemView).setTag(a);

		}


	}
	TextView emptyHint;
	/**
	 * Pages come from three bundled drawables, so dots four and five are hidden; the page listener
	 * keeps currentPage and the dots in step with swipes as well as timer moves.
	 */
	private void loadBanners(){
		int[] launchPics = new int[]{R.drawable.banner1,R.drawable.banner2,R.drawable.banner3};
		pager=(ViewPager)picSwitch.findViewById(R.id.myPager);
		List<View> pages = new ArrayList<View>();
		for(int i=0,num=launchPics.length; i<num; i++){
			ImageView view=new ImageView(activity);
			view.setScaleType(ScaleType.FIT_XY);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			view.setImageResource(launchPics[i]);
			pages.add(view);
		}
		img1 = ((ImageView)picSwitch.findViewById(R.id.img1));
		img2 = ((ImageView)picSwitch.findViewById(R.id.img2));
		img3 = ((ImageView)picSwitch.findViewById(R.id.img3));
		img4 = ((ImageView)picSwitch.findViewById(R.id.img4));
		img5 = ((ImageView)picSwitch.findViewById(R.id.img5));
		img4.setVisibility(View.GONE);
		img5.setVisibility(View.GONE);

		BannerPagerAdapter adapter = new BannerPagerAdapter(pages);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageSelected(int arg0) {
				currentPage=arg0;
				selectDot(img1,img2,img3,img4,img5,arg0);

			}
			@Override public void onPageScrollStateChanged(int arg0) {
				android.util.Log.v("1","2");
			}
		});

	}
	/**
	 * Resets all five dots to dark, then whitens the one at position; a position outside 0–4
	 * leaves every dot dark.
	 */
	void selectDot(ImageView imgDot1,ImageView imgDot2,ImageView imgDot3,ImageView imgDot4,ImageView imgDot5,int position){
		imgDot1.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		imgDot2.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		imgDot3.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		imgDot4.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		imgDot5.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		switch (position) {
			case 0: imgDot1.setImageDrawable(getResources().getDrawable( R.drawable.dot_white));break;
			case 1: imgDot2.setImageDrawable(getResources().getDrawable( R.drawable.dot_white));break;
			case 2: imgDot3.setImageDrawable(getResources().getDrawable( R.drawable.dot_white));break;
			case 3: imgDot4.setImageDrawable(getResources().getDrawable( R.drawable.dot_white));break;

			case 4: imgDot5.setImageDrawable(getResources().getDrawable( R.drawable.dot_white));break;
		}
	}
	//===============图片轮播切换==================//
	@Override
	public void onPause(){
		// Cancelled and nulled so no ticks run while paused; a cancelled Timer cannot be scheduled
		// again, so onResume creates a fresh one.
		if(timer!=null){ timer.cancel(); timer=null;}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		MainTabActivity.setBadgeCount(0);
		// The null check keeps one timer per resume even if onResume runs twice.
		if(timer==null){
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					// The task runs on the Timer's own thread, so view changes are posted to
					// handler instead of touching the views there.
					handler.post(new Runnable(){
						public void run() {
							selectDot(img1,img2,img3,img4,img5,currentPage);
							// The pager moves to the page after the one shown, from 2 back to 0;
							// its onPageSelected sets currentPage to that page.
							pager.setCurrentItem(++currentPage % 3);
							// From page 2, ++currentPage gives 3, the pager goes to 3 % 3 = 0, and
							// this line brings currentPage back to 0.
							if(currentPage>=3){currentPage=0;}
						}
					});
				}
			};
			// First step after 2000 ms, then one every 2000 ms.
			timer.schedule(task,2000,2000);
		}
	}

	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// Returns false so no key event is consumed here.
		return false;
	}

	@Override
	public void onDestroy() {
		if(timer!=null){ timer.cancel(); timer=null;}
		super.onDestroy();
	}
	//=========================================//
	public class BannerPagerAdapter extends PagerAdapter{
		List<View> pages;
		public BannerPagerAdapter(List<View> pages) { this.pages = pages; }

		@Override public int getCount() {return pages.size();}
		@Override public boolean isViewFromObject(View arg0, Object arg1) {return arg0 == arg1;}
		@Override public void destroyItem(View container, int position, Object object) {((ViewPager)container).removeView(pages.get(position));}
		@Override public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages.get(position));
			return pages.get(position);
		}
	}
	//=========================================//
	public class ArticleListAdapter extends BaseAdapter {
		Article[] arts;

		public ArticleListAdapter(){
			ArticleQuery query = new ArticleQuery("articleCategory"+"="+106,true);
			arts = ArticleDao.query(CustomMadeFragment.this.getActivity(), query,6," sort01 desc");
			if(arts==null){ arts = new Article[]{}; }
		}

		@Override
		public int getCount() {
			return arts.length;
		}

		@Override
		public Object getItem(int position) {
			return arts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses convertView when given, inflating act_item_simple only for a new cell.
			if (convertView == null) {
				view = LayoutInflater.from(getActivity()).inflate( R.layout.act_item_simple, null);
			} else {
				view = convertView;
			}

			Article art = arts[position];
			view.setTag(art);
			String imgUrl = App.getBaseUrl()+art.imagePath;
			ImageView img = (ImageView)view.findViewById(R.id.videoImg1);
			ImageLoader2.load(img, imgUrl, 0);

			TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle1);
			TextView txtSource = (TextView)view.findViewById(R.id.txtSource);
			txtTitle.setText(art.title);
			// The cell is a square image plus title and source rows; with itemWidth 396 and scale
			// 3 its height is 396 + (44+20)*3 = 588 px.
			view.setLayoutParams(new LinearLayout.LayoutParams((int)itemWidth, (int)(itemWidth + (titleHeight+sourceHeight)*scale) ));
			img.setLayoutParams(new LinearLayout.LayoutParams((int)itemWidth, (int)(itemWidth)));
			txtTitle.setLayoutParams(new LinearLayout.LayoutParams((int)itemWidth, (int)(scale* (titleHeight))));
			txtSource.setLayoutParams(new LinearLayout.LayoutParams((int)itemWidth, (int)(scale* (sourceHeight))));
			return view;
		}
	}
	//=====================================================//
	int titleHeight;
	int sourceHeight;
	double scale;
	double itemWidth;
}
