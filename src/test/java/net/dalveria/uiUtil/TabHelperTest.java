package net.dalveria.uiUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabHelperTest {
    private static View tab(TabHost host, int i) {
        return shadowOf(shadowOf(host).getSpecByTag("tab" + i)).getIndicatorAsView();
    }

    private static int icon(TabHost host, int i) {
        return ((ColorDrawable) ((ImageView) tab(host, i).findViewById(android.R.id.icon)).getDrawable()).getColor();
    }

    private static int label(TabHost host, int i) {
        return ((TextView) tab(host, i).findViewById(android.R.id.text1)).getCurrentTextColor();
    }

    @Test
    public void iconTabsSwapIconsAndColoursWhenSwitched() {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        TabHost host = activity.getTabHost();
        TabHelper helper = new TabHelper();
        helper.init(activity, host, android.R.layout.activity_list_item, android.R.id.icon, android.R.id.text1);
        // normal icon black, selected icon white
        helper.addTab("首页", android.R.color.black, android.R.color.white, Activity.class);
        helper.addTab("我", android.R.color.black, android.R.color.white, TabActivity.class);

        assertEquals(TabActivity.class.getName(),
                shadowOf(shadowOf(host).getSpecByTag("tab1")).getContentAsIntent().getComponent().getClassName());
        assertEquals("我", ((TextView) tab(host, 1).findViewById(android.R.id.text1)).getText());
        assertEquals(Color.WHITE, icon(host, 0));
        assertEquals(Color.BLACK, icon(host, 1));
        assertEquals(Color.parseColor("#cccccc"), label(host, 1));

        host.setCurrentTab(1);
        assertEquals(Color.WHITE, icon(host, 1));
        assertEquals(Color.parseColor("#8adafc"), label(host, 1));
        assertEquals(Color.BLACK, icon(host, 0));
        assertEquals(Color.parseColor("#cccccc"), label(host, 0));
    }
}
