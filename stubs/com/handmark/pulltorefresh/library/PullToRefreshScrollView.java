// Stand-in for the PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshScrollView: a
// PullToRefreshBase wrapping a ScrollView; the layout's children go into that ScrollView. Own code, written
// from the app's call sites.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
