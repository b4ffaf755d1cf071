package net.dalveria.uiUtil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dalveria.wbzy.R;

@RunWith(RobolectricTestRunner.class)
public class CornerListViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** a list of rows 50 px high, 300 x 400, that notes the selector it is given */
    static class Probe extends CornerListView {
        int selector;

        Probe(Activity a, int rows) {
            super(a);
            String[] items = new String[rows];
            java.util.Arrays.fill(items, "row");
            setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    v.setLayoutParams(new AbsListView.LayoutParams(300, 50));
                    return v;
                }
            });
            measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            layout(0, 0, 300, 400);
        }

        @Override
        public void setSelector(int resID) {
            selector = resID;
            super.setSelector(resID);
        }

        int pressAt(int y) {
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0);
            dispatchTouchEvent(down);
            MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, y, 0);
            dispatchTouchEvent(up);
            return selector;
        }
    }

    @Test
    public void pressedRowGetsTheSelectorOfItsPlace() {
        Probe list = new Probe(activity, 3);
        assertEquals(R.drawable.app_list_corner_round_top, list.pressAt(25));
        assertEquals(R.drawable.app_list_corner_shape, list.pressAt(75));
        assertEquals(R.drawable.app_list_corner_round_bottom, list.pressAt(125));
        // below the last row: the selector stays
        assertEquals(R.drawable.app_list_corner_round_bottom, list.pressAt(300));
        assertEquals(R.drawable.app_list_corner_round, new Probe(activity, 1).pressAt(25));
    }
}
