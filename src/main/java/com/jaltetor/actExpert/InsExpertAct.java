package com.jaltetor.actExpert;

import android.os.Bundle;

import net.dalveria.basAct.BaseFragmentActivity;

import net.dalveria.wbzy.R;

public class InsExpertAct extends BaseFragmentActivity {

    ExpertInfoFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_expert_main_act_new);

        fragment = new ExpertInfoFragment();
        // Keeps the fragment's own title bar; the intent extras pass through unchanged as its
        // arguments.
        fragment.hideTitleBar = false;
        fragment.setArguments(getIntent().getExtras());
        // replace: after a recreation the restored copy, which lost hideTitleBar, gives way to this one
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
