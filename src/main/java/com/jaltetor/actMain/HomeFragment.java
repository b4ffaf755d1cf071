/*
 * A home fragment with rows that open article and user-setting screens, check icons mirroring
 * stored settings, and a carousel whose page count and image name come from UserStore and whose
 * images load from the server. onCreateView builds the view once, creates the banner click
 * listener, then fills icons and banners. onEvent refreshes the icons on "onChg_userSet" and
 * rebuilds the carousel on "onChg_uInfo"; loadBanners skips the rebuild when count and image name
 * are unchanged. A Timer from onResume advances the carousel every seven seconds, and onPause and
 * onDestroy cancel it.
 */
package com.jaltetor.actMain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.jaltetor.actArtMaterial.actArtTemplate;
import com.jaltetor.actArtMaterial.actArticleADList;
import com.jaltetor.actArticleEdit.addArticleAct;
import com.jaltetor.actArticleHot.hotArticleListAct;
import com.jaltetor.actMe.userEditCardAct;
import com.jaltetor.actMe.userEditHomeAct;
import com.jaltetor.actMe.userLeaveMsgSetAct;
import com.jaltetor.actMe.userReadMeArtAct;

import net.dalveria.wbzy.R;

import config.App;

import app.user.ImageLoader2;
import app.user.UserStore;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment  implements View.OnClickListener    {

	View rootView;
	ImageView imgCardCheck,
			imgHomeCheck,
			imgLeaveMsgCheck,
			imgReadArtCheck;
	LinearLayout picSwitch;
	ViewPager pager;
	/**
	 * Five dot views shared by loadBanners, selectDot and the timer step.
	 */
	ImageView[] pageDots; 	//轮播图小圆点
	Timer timer ; //图片自动切换计时器
	int currentPage = 0;
	/**
	 * Set by each loadBanners call; the timer wraps currentPage at this count.
	 */
	int pageCount=0;
	/**
	 * The count and image name used by the last build, compared in loadBanners to skip rebuilding
	 * the same carousel.
	 */
	int lastPageCount=0;
	String lastKey="";
	Handler handler = new Handler();

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// Later calls return the cached view and skip all setup.
		if(rootView != null){return rootView;}
		pageName ="actAppArtCreateFragment1";

		rootView = inflater.inflate(R.layout.act_app_art_create_fragment1, null);
		rootView.findViewById(R.id.rl_AddMyArt ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_add_link_art ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_hot_art ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_art_ad ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_user_card ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_art_user_order ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_art_user_home ).setOnClickListener(this);
		rootView.findViewById(R.id.rl_read_art ).setOnClickListener(this);

		imgCardCheck=(ImageView)rootView.findViewById(R.id.imgChkCard);
		imgHomeCheck=(ImageView)rootView.findViewById(R.id.imgChkHome);
		imgLeaveMsgCheck=(ImageView)rootView.findViewById(R.id.imgChkOrder);
		imgReadArtCheck=(ImageView)rootView.findViewById(R.id.imgReadArt);
		// Must exist before loadBanners, which attaches it to every page; banner pages are tagged
		// "AppAD1", "AppAD2" and so on, so tapping page 2 opens ShowHelp.aspx?type=AppAD2.
		itemClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Concatenation turns the tag into a string even when it is null.
				String type = v.getTag()+"";
				if(type.length()>0){
					String url = App.getBaseUrl()+"wx/ShowHelp.aspx?type="+type;

					ActivityHelper.openUrl(getActivity(),url,true,true);
				}

			}
		};
		// Runs after the four icon views are found above, since it sets their visibility.
		updateCheckIcons();

		registerMsgReceiver();
		loadBanners();
		return rootView;
	}
	/**
	 * The card icon shows when getCloseCard() is 0; the other three show when their setting is 1.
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
		// Only these two setting names trigger work; any other name leaves msgType at -1 and does
		// nothing.
		int msgType = -1;
		switch(chgName){
			case "onChg_userSet":
				msgType = 0;
				break;
			case "onChg_uInfo":
				msgType = 1;
				break;
		}
		switch(msgType){
			case 0:updateCheckIcons();break;
			case 1:loadBanners(); break;
		}

	}

	@Override
	public void onClick(final View v ) {
		// Each handled id opens one activity; some pass a "share" flag and a "url" help page as
		// extras.
		int id = v.getId();
		if (id == R.id.rl_AddMyArt) {
			Intent intent = new Intent(getActivity(),actArtTemplate.class);
			getActivity().startActivity(intent);

		} else if (id == R.id.rl_add_link_art) {
			Intent intent = new Intent(getActivity(),addArticleAct.class);
			getActivity().startActivity(intent);

		} else if (id == R.id.rl_hot_art) {
			Intent intent = new Intent(getActivity(),hotArticleListAct.class);
			intent.putExtra("share",false);
			startActivity(intent);

		} else if (id == R.id.rl_art_ad) {
			startActivity( new Intent(getActivity(),actArticleADList.class) );

		} else if (id == R.id.rl_user_card) {
			Intent intent = new Intent(getActivity(),userEditCardAct.class);
			String url = App.getBaseUrl()+"wx/ShowHelp.aspx?type=userCard";
			intent.putExtra("share",false);
			intent.putExtra("url",url);
			startActivity( intent );

		} else if (id == R.id.rl_art_user_order) {
			Intent intent = new Intent(getActivity(), userLeaveMsgSetAct.class);
			String url = App.getBaseUrl()+"/APP/UserMsg.aspx";
			intent.putExtra("share",false);
			intent.putExtra("url",url);
			getActivity().startActivity( intent );

		} else if (id == R.id.rl_art_user_home) {
			Intent intent = new Intent(getActivity(), userEditHomeAct.class);
			String url = App.getBaseUrl()+"wx/ShowHelp.aspx?type=userHome";
			// The home screen alone gets share=true; the other screens here get false.
			intent.putExtra("share",true);
			intent.putExtra("url",url);
			startActivity( intent );

		} else if (id == R.id.rl_read_art) {
			String url = App.getBaseUrl()+"/APP/ArtStat/ShareArtStat.aspx";
			Intent intent = new Intent(getActivity(),userReadMeArtAct.class);
			intent.putExtra("share",false);
			intent.putExtra("url",url);
			getActivity().startActivity(intent);
		}
	}
	/**轮播图点击事件**/
	View.OnClickListener itemClickListener;
	//生成轮播图列表
	private void loadBanners(){
		// Count and image name are read fresh each time, so an "onChg_uInfo" event picks up new
		// values.
		pageCount = UserStore.getSwitchPicCount();
		String key = UserStore.getSwitchPicName();
		// Unchanged count and name mean the current pages are still right, so nothing is rebuilt.
		if(lastPageCount==pageCount && key.equals(lastKey)){
			return;
		}
		lastPageCount = pageCount;
		lastKey = key;
		// The name is a pattern in which "@" stands for the page number; for a name such as
		// ban@.png, page 2 loads P/css/app/ban2.png under the base URL.
		String picPath = "P/css/app/"+key;

		picSwitch=(LinearLayout)rootView.findViewById(R.id.picswitch);
		pager = (ViewPager)picSwitch.findViewById(R.id.myPager);
		List<View> pages = new ArrayList<View>();
		pageDots = new ImageView[]{
			((ImageView)picSwitch.findViewById(R.id.img1)),
			((ImageView)picSwitch.findViewById(R.id.img2)),
			((ImageView)picSwitch.findViewById(R.id.img3)),
			((ImageView)picSwitch.findViewById(R.id.img4)),
			((ImageView)picSwitch.findViewById(R.id.img5)) };
		for (int i=0,num=pageCount; i<num; i++) {
			ImageView view=new ImageView(getActivity());
			view.setScaleType(ScaleType.FIT_XY);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			// img_empty is the placeholder passed to the loader for each page.
			ImageLoader2.load(view,App.getBaseUrl()+picPath.replace("@",""+(i+1)),R.drawable.img_empty);
			view.setTag("AppAD"+(i+1));
			view.setOnClickListener(itemClickListener);
			pages.add(view);
			pageDots[i].setVisibility(View.VISIBLE);
		}
		// Hides the dots past the page count; with 3 pages, dots four and five are hidden.
		for(int i= pageCount,num=5; i<num; i++){
			pageDots[i].setVisibility(View.GONE);
		}
		// Despite its name, this adapter's count is just the page list size, so paging stops at
		// the last image.
		ViewPagerInfiniteAdapter adapter = new ViewPagerInfiniteAdapter(pages);
		// A new adapter and listener replace the old ones on every rebuild.
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageSelected(int arg0) {
				currentPage=arg0;
				selectDot(pageDots[0],pageDots[1],pageDots[2],pageDots[3],pageDots[4],arg0);
			}
			@Override public void onPageScrollStateChanged(int arg0) {
				android.util.Log.v("1","2");
			}
		});

	}
	/** 页面滑动后 小mark显示 **/
	void selectDot(ImageView imgDot1,ImageView imgDot2,ImageView imgDot3,ImageView imgDot4,ImageView imgDot5,int position){
		imgDot1.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		imgDot2.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark));
		imgDot3.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark ));
		imgDot4.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark ));
		imgDot5.setImageDrawable(getResources().getDrawable( R.drawable.dot_dark ));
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
		// Cancelled and nulled so onResume makes a fresh Timer; a cancelled one cannot be
		// scheduled again.
		if(timer!=null){ timer.cancel(); timer=null;}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(timer==null){
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					// The task runs on the Timer thread, so the pager change is posted to handler.
					handler.post(new Runnable(){
						public void run() {
							// Highlights the page shown before the move; onPageSelected then
							// highlights the new one.
							selectDot(pageDots[0],pageDots[1],pageDots[2],pageDots[3],pageDots[4],currentPage);
							currentPage++;
							// With pageCount 3 and currentPage 2, the step gives 3, which wraps to
							// 0, and the pager returns to the first image.
							if(currentPage>=pageCount){
								currentPage=0;
							}
							pager.setCurrentItem(currentPage);
						}
					});
				}
			};
			// First step after 8000 ms, then one every 7000 ms.
			timer.schedule(task,8000,7000);
		}
	}

	@Override
	public void onDestroy() {
		if(timer!=null){ timer.cancel(); timer=null;}
		super.onDestroy();
	}
	//=========================================//
	public class ViewPagerInfiniteAdapter extends PagerAdapter{
		List<View> pages;
		public ViewPagerInfiniteAdapter(List<View> pages) { this.pages = pages; }

		@Override public int getCount() {return pages.size();}
		@Override public boolean isViewFromObject(View arg0, Object arg1) {return arg0 == arg1;}
		@Override public void destroyItem(View container, int position, Object object) {((ViewPager)container).removeView(pages.get(position));}
		@Override public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages.get(position));
			return pages.get(position);
		}
	}



}
