package net.dalveria.basCtrlI;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * An item drawn by a host view in the rectangle left, top, right, bottom, which may take touches.
 */
public abstract class ItemBase implements DrawableItem {
	protected ViewHost host;
	protected ItemCallback callback;
	protected ItemClickListener clickListener;
	protected int left, top, right, bottom;

	public ItemBase(ViewHost host, ItemCallback callback, ItemClickListener clickListener, int left, int top,
			int right, int bottom) {
		this.host = host;
		this.callback = callback;
		this.clickListener = clickListener;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	/** draws the item in one of its states: by default its rectangle filled with the colour value */
	public void drawState(Canvas canvas, int value) {
		Paint p = new Paint();
		p.setColor(value);
		canvas.drawRect(left, top, right, bottom, p);
	}

	/** true when the item took the touch */
	public abstract boolean onTouchEvent(MotionEvent e);
}
