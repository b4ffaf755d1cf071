/*
 * Hosts a FriendListFragment in the container and passes the starting intent's extras to it as
 * arguments.
 */
package com.jaltetor.actPush;

import android.os.Bundle;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseFragmentActivity;

public class FirendListAct extends BaseFragmentActivity  {

	FriendListFragment listFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.firend_list_act);

        listFragment = new FriendListFragment();
        // With no extras, getExtras() gives null, and the fragment gets no arguments.
        listFragment.setArguments(getIntent().getExtras());
        // replace: after a recreation the restored copy gives way to this one
        getSupportFragmentManager()
			    .beginTransaction()
			    .replace(R.id.container, listFragment)
			    .commitAllowingStateLoss();
	}
	
	
}
