/*
 * Shows an introduction as a five-page ViewPager with five indicator dots, then opens
 * MainTabActivity. onCreate sets the layout, starts MainTabActivity at once and finishes this
 * activity 100 ms later. initViews builds the pages, wires the last page's button, and links the
 * page-change listener to the dots. It also starts a timer whose task advances the pages. The
 * timer task and the listener both write currentPage, and onDestroy cancels the timer.
 */
package com.jaltetor.actLogin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dalveria.basAct.BaseActivity;

public class Act_Login_Introduce extends BaseActivity {
	ViewPager pager;
	Handler handler=new Handler();
	
	ImageView dot1, dot2, dot3,dot4,dot5;
	int currentPage;

	Timer timer=null;
	/**
	 * Runs on the timer's own thread, so all view work is posted to handler. currentPage++ passes
	 * the current value to setCurrentItem and then increments it. goToMain runs once the counter
	 * reaches 4. Because the page-change listener also assigns currentPage, a manual swipe changes
	 * where the next tick continues.
	 */
	TimerTask slideTask =new TimerTask(){
		@Override
		public void run() {
			handler.post(new Runnable(){
				@Override
				public void run() {	
					updateDots(dot1, dot2, dot3, dot4,dot5,currentPage);
					pager.setCurrentItem(currentPage++);
					if(currentPage>=4){
						goToMain();
					}
				}});
		}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
	    super.onCreate ( savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  	  
	    setContentView(R.layout.login_introdus);
	    // The main screen starts before this one is shown. The delayed finish takes this activity
	    // off the back stack, so back from the main screen does not return here.
	    startActivity(new Intent(Act_Login_Introduce.this, MainTabActivity.class));
	    new Handler().postDelayed(new Runnable(){		
			@Override
			public void run() {
				Act_Login_Introduce.this.finish();
			}		
		},100);	    
	}
	
	private void initViews(){	
		pager = (ViewPager) findViewById(R.id.myPager);
		// Page order here is the order the adapter serves and the order the dots are indexed, from
		// 0 to 4.
		List<View> pagerViews=new ArrayList<View>();
		pagerViews.add(getLayoutInflater().inflate(R.layout.login_introdus_layout1, null));
		pagerViews.add(getLayoutInflater().inflate(R.layout.login_introdus_layout2, null));
		pagerViews.add(getLayoutInflater().inflate(R.layout.login_introdus_layout3, null));
		pagerViews.add(getLayoutInflater().inflate(R.layout.login_introdus_layout4, null));
		
		View layout5=getLayoutInflater().inflate(R.layout.login_introdus_layout5, null);
		pagerViews.add(layout5);
		// The button on the last page skips straight to the main screen without waiting for the
		// timer.
		Button btn=(Button)layout5.findViewById(R.id.button1);
				
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goToMain();	
			}});
		
		dot1 = (ImageView) findViewById(R.id.img1);
		dot2 = (ImageView) findViewById(R.id.img2);
		dot3 = (ImageView) findViewById(R.id.img3);
		dot4 = (ImageView) findViewById(R.id.img4);
		dot5 = (ImageView) findViewById(R.id.img5);
		
		IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(pagerViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int currentNum) {				
				// Keeps the timer's counter in step with the page the user swiped to.
				currentPage=currentNum;
				updateDots(dot1, dot2, dot3, dot4,dot5,currentNum);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("1", "2");
			}
		});
		
		// Timer(true) makes a daemon thread that does not keep the process alive. The first tick
		// comes after 2 s and then every 2 s. A TimerTask can be scheduled only once, so this may
		// run at most once per activity instance.
		timer=new Timer(true);
		timer.schedule(slideTask, 2000, 2000);
	}
	
	void goToMain(){
		startActivity(new Intent(Act_Login_Introduce.this, MainTabActivity.class));
		finish();
	}
	
	/**
	 * Resets all five dots to dark, then lights the one for currentNum. For index 4 it lights the
	 * fifth dot and then hides the whole row. Any value outside 0..4 leaves every dot dark.
	 */
	void updateDots(ImageView dot1, ImageView dot2, ImageView dot3, ImageView dot4, ImageView dot5,int currentNum ){
		dot1.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot2.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot3.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot4.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		dot5.setImageDrawable(getResources().getDrawable(R.drawable.dot_dark));
		switch (currentNum) {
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
			
			dot1.setVisibility(View.INVISIBLE);
			dot2.setVisibility(View.INVISIBLE);
			dot3.setVisibility(View.INVISIBLE);
			dot4.setVisibility(View.INVISIBLE);			
			dot5.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from posting work to a destroyed activity. The null check
		// covers a timer that was never created.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}

	/**
	 * Serves a fixed list of prebuilt page views. Each view is its own key object, which
	 * isViewFromObject checks by identity.
	 */
	public class IntroPagerAdapter extends PagerAdapter{

		List<View> pages;
		public IntroPagerAdapter(List<View> _pages){
			pages = _pages;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override 
		public int getCount() { 
			return pages.size(); 
		}
		
		/**
		 * Pages are removed and re-added by position but never rebuilt, so a page keeps its state
		 * when scrolled back into view.
		 */
		@Override 
		public void destroyItem(View arg0, int arg1, Object arg2) { 
			((ViewPager) arg0).removeView(pages.get(arg1)); 
		}
		
		@Override 
		public Object instantiateItem(View arg0, int arg1) { 
			((ViewPager) arg0).addView(pages.get(arg1)); 
			return pages.get(arg1); 
		}
	}
}
