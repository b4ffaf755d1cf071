package net.dalveria.uiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import net.dalveria.wbzy.R;

/**
 * Picks a list selector whose corners match the touched row, so the pressed highlight keeps the
 * list's rounded outline.
 */
public class CornerListView extends ListView {
	public CornerListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// -1 means the touch hit no row, and the selector is then left as it was. Only
			// ACTION_DOWN switches it, before the press is drawn.
			int index = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (index != -1) {
				if (index == 0) {
					// first item
					if (index == getAdapter().getCount() - 1) {
						setSelector(R.drawable.app_list_corner_round);
					} else {
						setSelector(R.drawable.app_list_corner_round_top);
					}
				} else {
					if (index == getAdapter().getCount() - 1) {
						// last item
						setSelector(R.drawable.app_list_corner_round_bottom);
					} else {
						// middle item
						setSelector(R.drawable.app_list_corner_shape);
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

}
