package net.dalveria.basCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basCtrlI.DrawableItem;
import net.dalveria.basCtrlI.ItemBase;
import net.dalveria.basCtrlI.ItemClickListener;
import net.dalveria.basCtrlI.ItemPainter;
import net.dalveria.basCtrlI.ScrollCallback;
import net.dalveria.basCtrlI.ScrollableView;
import net.dalveria.basCtrlI.ViewHost;

@RunWith(RobolectricTestRunner.class)
public class ItemWheelTest {
    final List<String> log = new ArrayList<>();

    final ItemClickListener clicks = new ItemClickListener() {
        @Override
        public void onItemClick(int index, int id, Object item) {
            log.add("row " + index);
        }

        @Override
        public void onClick(ItemBase item) {
            log.add("item");
        }
    };

    static MotionEvent touch(int action, int x, int y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** ten rows of 100 px in a 400 x 600 area, paddings 15 (density 1) */
    @Test
    public void wheelScrollsWithinItsRangeAndReportsTheTouchedRow() {
        final List<Integer> rowTops = new ArrayList<>();
        ItemWheel wheel = new ItemWheel();
        wheel.init(0, 100, new ItemPainter() {
            @Override
            public void drawItem(Canvas canvas, boolean pressed, int index, int x1, int y1, int x2, int y2) {
                rowTops.add(y1);
            }
        }, clicks, new ScrollCallback() {
            @Override
            public void refresh(ScrollableView view) {
                log.add("refresh");
            }
        }, RuntimeEnvironment.getApplication());
        wheel.layout(true, 0, 0, 400, 600);
        wheel.onDraw(new Canvas());
        assertEquals(10, rowTops.size());
        assertEquals(15 + 900, (int) rowTops.get(9));

        // tap on row 2
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 265));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 266));
        assertEquals("[refresh, row 2, refresh]", log.toString());
        // a finger drifting 3 px up before the release is still a tap
        log.clear();
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 265));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 262));
        assertEquals("[refresh, row 2, refresh]", log.toString());
        assertEquals(0, wheel.scrollOffset);

        // drag up 200 px, then fling far: the offset stops at 600 - 1030
        log.clear();
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        assertEquals(-200, wheel.scrollOffset);
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, -700));
        assertEquals(-430, wheel.scrollOffset);
        assertFalse(log.contains("row 2"));
        rowTops.clear();
        wheel.onDraw(new Canvas());
        assertEquals(15 - 430, (int) rowTops.get(0));

        // a tap now hits the scrolled-in last row; dragging down past the top snaps back to 0
        log.clear();
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 500));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 500));
        assertTrue(log.contains("row 9"));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 900));
        assertEquals(0, wheel.scrollOffset);
        // outside the padded width nothing is picked
        log.clear();
        wheel.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 100));
        wheel.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 100));
        assertTrue(log.isEmpty());
    }

    @Test
    public void touchableItemShowsPressAndClicksOnlyWhenReleasedInside() {
        final List<DrawableItem> redrawn = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        TouchableItem item = new TouchableItem(new ViewHost() {
            @Override
            public void redraw(DrawableItem d) {
                redrawn.add(d);
            }
        }, null, clicks, 10, 10, 110, 60) {
            @Override
            public void drawState(Canvas canvas, int value) {
                states.add(value);
            }
        };
        item.setValues(1, 2);
        assertFalse(item.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5)));
        assertTrue(item.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 30)));
        item.onDraw(new Canvas());
        item.onTouchEvent(touch(MotionEvent.ACTION_UP, 60, 40));
        item.onDraw(new Canvas());
        assertEquals("[2, 1]", states.toString());
        assertEquals(2, redrawn.size());
        assertEquals("[item]", log.toString());

        item.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 30));
        item.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 30));
        assertEquals(4, redrawn.size());
        assertEquals("[item]", log.toString());

        // a parent taking the gesture over the item only clears the press
        item.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 30));
        item.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 50, 30));
        assertEquals(6, redrawn.size());
        assertEquals("[item]", log.toString());
    }
}
