package net.dalveria.basCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import net.dalveria.wbzy.R;
import testutil.ServerTest;

/** CheckBoxSample, ClearEditText and HorizontalListView as the screens' layouts and code use them */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkBoxChangesAtOnceOrAnimated() {
        View row = LayoutInflater.from(activity).inflate(R.layout.hly_cus_import_item, null);
        CheckBoxSample box = (CheckBoxSample) row.findViewById(R.id.checkCus);
        box.setChecked(true, false);
        assertTrue(box.isChecked());
        assertEquals(1f, box.fill, 0);

        box.setChecked(false);
        assertFalse(box.isChecked());
        assertEquals(1f, box.fill, 0);
        ServerTest.idleFor(300);
        assertEquals(0f, box.fill, 0);
    }

    @Test
    public void clearButtonShowsWithTextAndEmptiesTheBox() {
        View page = LayoutInflater.from(activity).inflate(R.layout.act_article_edit_fragment, null);
        activity.setContentView(page);
        ClearEditText box = (ClearEditText) page.findViewById(R.id.boxSearch);
        box.requestFocus();
        assertNull(box.getCompoundDrawables()[2]);
        box.setText("保险");
        assertNotNull(box.getCompoundDrawables()[2]);
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);

        // a tap on the text keeps it; a tap on the button at the right end empties it
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("保险", box.getText().toString());
        float x = box.getWidth() - box.getPaddingRight() - 2;
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", box.getText().toString());
        assertNull(box.getCompoundDrawables()[2]);
    }

    @Test
    public void horizontalListShowsTheAdaptersViewsAndFollowsChanges() {
        HorizontalListView list = new HorizontalListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("寿险", "车险")));
        list.setAdapter(adapter);
        assertEquals(2, list.row.getChildCount());
        assertEquals("车险", ((TextView) list.row.getChildAt(1)).getText());
        adapter.add("意外险");
        assertEquals(3, list.row.getChildCount());
        assertEquals("意外险", ((TextView) list.row.getChildAt(2)).getText());
    }
}
