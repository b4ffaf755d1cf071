/*
 * Vertically scrolling list of fixed-height rows drawn by an ItemPainter inside the bounds given
 * to layout. init must run first: it sets the painter, row height and ScrollCallback, and scales
 * padding by screen density. Drags shift scrollOffset and are clamped on release, while taps pick
 * a row through pickIndex and report it to the ItemClickListener. Each visible change asks the
 * callback to refresh.
 */
package net.dalveria.basCtrl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import net.dalveria.basCtrlI.ItemClickListener;
import net.dalveria.basCtrlI.ItemPainter;
import net.dalveria.basCtrlI.ScrollCallback;
import net.dalveria.basCtrlI.ScrollableView;

public class ItemWheel implements ScrollableView {
	protected int scrollOffset;
	ScrollCallback listener;
	int paddingX = 15;
	int paddingY = 15;
	int left, top, right, bottom;
	int itemHeight;
	ItemPainter painter;
	int itemCount;
	
	public int getContentWidth() {
		return right-left;
	}

	public int getContentHeight() {
		return bottom-top;
	}

	boolean needsLayout = false;

	public void layout(boolean changed, int left, int top, int right, int bottom) {
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
	}

	int pressedIndex = -1;
	ItemClickListener touchCallback = null;

	float density = 1;

	public void init(int index,int itemHeight,ItemPainter painter,ItemClickListener clickListener,ScrollCallback listener,Context context) {
		this.context=context;
		this.listener = listener;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float screenDensity = dm.density;
		 if (screenDensity > 1) {
			 density = screenDensity;
			 // The int fields keep the truncated product: 15 at density 1.5 gives 22.
			 paddingX*=screenDensity;
			 paddingY*=screenDensity;
		 }
		touchCallback = clickListener;
		itemCount = 10;
		this.itemHeight = itemHeight;
		this.painter = painter;
	}

	Context context;

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// updateScrollRange sets needsLayout, so the scroll range is computed once, on the first
		// draw.
		if (!needsLayout) {
			updateScrollRange();
		}
		int px = paddingX;
		int py = paddingY+top;
		int x1 = px+left;
		int x2 = getContentWidth() - px+left;
		for (int i = 0; i < itemCount; i++) {
			// Row i starts at top + paddingY + i*itemHeight, shifted by scrollOffset, which is
			// zero or negative after a release.
			int y = py + itemHeight * i;
			y += scrollOffset;
			painter.drawItem(canvas, false, i, x1, y, x2, y + itemHeight);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downY = (int)event.getY();
			downOffset = scrollOffset;
			break;
		case MotionEvent.ACTION_UP:
			int y = (int) event.getY() - downY;
			// A release more than 10 raw pixels from the press point is a scroll: the offset is
			// downOffset plus the drag, clamped at both ends. Example: a height of 300 and
			// maxScroll of 430 give a lowest offset of -130, so a drag to -200 becomes -130. The
			// zero clamp comes last, so content shorter than the view stays at 0.
			if ((y < -10) || (y > 10)) {
				pressedIndex = -1;
				int x = downOffset + y;
				int h = getContentHeight();
				int min = -x + h;
				if (min > maxScroll) {
					x = -maxScroll + h;
				}
				if (x > 0) {
					x = 0;
				}
				setScrollOffset(x);
				listener.refresh(this);
				return true;
			}
			break;
			case MotionEvent.ACTION_MOVE:
				y = (int) event.getY() - downY;
				float temp = y;
				// While moving, the offset follows the finger unclamped; smaller moves fall
				// through to row tracking.
				if ((temp < -10 * density) || (temp > 10 * density)) {
				pressedIndex = -1;
					if ((temp < -3 * density) || (temp > 3 * density)) {
						setScrollOffset(downOffset + y);
						listener.refresh(this);
					}
					return true;
				}
			}
			int i = pickIndex(event);
			if (i == -1) {
				if (pressedIndex != -1) {
					pressedIndex = i;
					listener.refresh(this);
					return true;
				}
				return true;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pressedIndex = i;
				listener.refresh(this);
				return true;
			case MotionEvent.ACTION_UP:
				if ((pressedIndex != -1) && (touchCallback != null)) {
					// A click needs an up within the drag threshold while a row is pressed.
					this.touchCallback.onItemClick(pressedIndex, -1, null);
				}
				pressedIndex = -1;
				listener.refresh(this);
				return true;

			case MotionEvent.ACTION_MOVE:
				if (pressedIndex == i) {
					return true;
				}
				pressedIndex = i;
				listener.refresh(this);
				break;
			}
			return true;
		}

		public int pickIndex(MotionEvent event) {
			int i = (int) event.getX();
			if ((i < paddingX) || (i > getContentWidth() - paddingX)) {
				return -1;
			}
			// y becomes a content coordinate; both tests use raw event values, unadjusted for left
			// and top. Example: paddingY 15, itemHeight 40, scrollOffset -100 and a touch at 150
			// give (250-15)/40 = row 5.
			i = (int) event.getY() - scrollOffset;
			if ((i < paddingY) || (i + scrollOffset > getContentHeight() - paddingY)) {
				return -1;
			}
			i = (i - paddingY) / itemHeight;
			if (i >= itemCount) {
				return -1;
			}
			return i;
		}

		int maxScroll = 100;
		int downY = -1;
		int downOffset = -1;

		public void updateScrollRange() {
			needsLayout = true;
			int c = itemCount;
			int h = itemHeight;
			// Total content height: 10 rows of 40 with paddingY 15 give 430.
			maxScroll = h * c + paddingY +paddingY;
	}
}
