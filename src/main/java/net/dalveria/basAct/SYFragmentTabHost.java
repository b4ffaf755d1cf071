package net.dalveria.basAct;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The main screen's tab host (layout activity_main_tab). It is the support library's FragmentTabHost:
 * setup(Context, FragmentManager, containerId), newTabSpec(tag).setIndicator(View),
 * addTab(spec, fragmentClass, args), setOnTabChangedListener, get/setCurrentTab.
 * Each tab's fragment is created once and kept: a tab change detaches the old fragment and attaches
 * the kept one again, so the fragments' cached rootView is shown again and their onPause/onResume run
 * when their tab is left or shown (MeInfoFragment clears the badge, FriendListFragment reloads there).
 */
public class SYFragmentTabHost extends FragmentTabHost {

    public SYFragmentTabHost(Context context) {
        super(context);
    }

    public SYFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
