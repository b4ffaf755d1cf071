/*
 * Hosts a VideoMainFragment in the container view and forwards its click handlers to it. On a
 * first start the fragment gets the intent's extras as arguments. When the activity is recreated,
 * the fragment manager's instance is reused instead of adding a second one.
 */
package com.jaltetor.actArticleShow;

import android.os.Bundle;
import android.view.View;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseFragmentActivity;

public class InsVideoMainActNew extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ins_video_main_act_new);
		// Recreated (e.g. after a rotation): the fragment manager has put the fragment back, with its arguments.
		fragVideo = (VideoMainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragVideo != null) {
			// Set again because a plain field is not kept when the fragment is recreated.
			fragVideo.zeroPadding = true;
			return;
		}
		fragVideo = new VideoMainFragment();
		fragVideo.zeroPadding = true;
		fragVideo.setArguments(this.getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragVideo).commitAllowingStateLoss();
	}

	VideoMainFragment fragVideo;

	public void onTypeClick(View v) {
		fragVideo.onTypeClick(v);
	}

	public void onHideClick(View v) {
		fragVideo.onHideClick(v);
	}

	public void onSelClick(View v) {
		fragVideo.onSelClick(v);
	}

	public void onDelInfoClick(View v) {
		fragVideo.onDelInfoClick(v);
	}

	public void onEditInfoClick(View v) {
		fragVideo.onEditInfoClick(v);
	}	
}
