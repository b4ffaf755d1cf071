package com.jaltetor.actPush;

import android.os.Bundle;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseFragmentActivity;

public class FirendPickCat extends BaseFragmentActivity  {

	FriendListFragment pickFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.firend_pick_act);

        pickFragment = new FriendListFragment();
        // The "" prefix turns a missing extra into the text "null" rather than a null reference.
        pickFragment.action = ""  + getIntent().getStringExtra("pickForWhat");
        // Any other extras reach the fragment as its arguments.
        pickFragment.setArguments(getIntent().getExtras());
        // replace: after a recreation the restored copy, which lost its action, gives way to this one
        getSupportFragmentManager()
			    .beginTransaction()
			    .replace(R.id.container, pickFragment)
			    .commitAllowingStateLoss();
	}
	
	
}
