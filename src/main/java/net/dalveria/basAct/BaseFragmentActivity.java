package net.dalveria.basAct;

import android.support.v4.app.FragmentActivity;

/** Base of the screens that hold a fragment. */
public class BaseFragmentActivity extends FragmentActivity {
}
