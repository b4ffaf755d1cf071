package net.dalveria.basCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import testutil.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class TabListPagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TabListPager pager(List<BaseAdapter> adapters) {
        TabListPager pager = new TabListPager(activity, null);
        activity.setContentView(pager, new ViewGroup.LayoutParams(600, 800)); // the window's layout keeps 600 px
        pager.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 600, 800);
        pager.setListAdapters(adapters);
        return pager;
    }

    private static int titleColor(TabListPager pager, int tab) {
        return ((TextView) ((View) pager.tabViews.get(tab).getTag()).getTag()).getCurrentTextColor();
    }

    private static String title(TabListPager pager, int tab) {
        return ((TextView) ((View) pager.tabViews.get(tab).getTag()).getTag()).getText().toString();
    }

    @Test
    public void tabsAndPagesFollowEachOther() throws Exception {
        List<BaseAdapter> adapters = new ArrayList<>();
        for (String s : new String[] { "a", "b", "c" }) {
            adapters.add(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList(s + 1, s + 2)));
        }
        final TabListPager pager = pager(adapters);
        pager.setListTitles(Arrays.asList("全部", "新", "热"));
        ServerTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.tabViews.size() == 3;
            }
        });
        assertEquals(200, pager.tabViews.get(1).getLayoutParams().width);
        assertSame(adapters.get(1), pager.getPageView(1).getAdapter());
        int selected = pager.selectedColor;
        assertEquals(selected, titleColor(pager, 0));

        pager.tabViews.get(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, titleColor(pager, 2));
        assertEquals(Color.GRAY, titleColor(pager, 0));

        pager.viewPager.setCurrentItem(0);
        assertEquals(selected, titleColor(pager, 0));
        assertEquals(Color.GRAY, titleColor(pager, 2));

        // new titles replace the tabs
        pager.setListTitles(Arrays.asList("全部", "最新", "最热"));
        ServerTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "最热".equals(title(pager, pager.tabViews.size() - 1));
            }
        });
        assertEquals(3, pager.tabViews.size());
        assertEquals(3, pager.tabBar.getChildCount());
        assertEquals("最新", title(pager, 1));

        // fewer titles than pages: no tab bar
        TabListPager bare = pager(adapters);
        bare.setListTitles(Arrays.asList("全部", "新"));
        assertEquals(View.GONE, bare.tabBar.getVisibility());
    }
}
