/*
 * Pressable item on an ItemBase that draws through drawState with either its normal or its pressed
 * value. It asks its ViewHost to redraw whenever the press state flips. A down inside the bounds
 * presses the item and consumes the event; up and cancel clear the press.
 */
package net.dalveria.basCtrl;

import android.graphics.Canvas;
import android.view.MotionEvent;

import net.dalveria.basCtrlI.ItemBase;
import net.dalveria.basCtrlI.ItemCallback;
import net.dalveria.basCtrlI.ItemClickListener;
import net.dalveria.basCtrlI.ViewHost;

public class TouchableItem extends ItemBase{
	int normalValue;
	int pressedValue;
	boolean pressed;
	
	public TouchableItem(ViewHost host, ItemCallback callback, ItemClickListener itemClickListener, int left, int top, int right, int bottom)
	{
		super(host, callback, itemClickListener, left, top, right, bottom);
	}

	public void setValues(int value, int pressed)
	{
		normalValue = value;
		pressedValue = pressed;
	}
	public void notifyRefresh()
	{
		host.redraw(this);
	}
	
	@Override
	public  void onDraw(Canvas canvas) {
		if (pressed)
			drawState(canvas, pressedValue);
		else
			drawState(canvas, normalValue);
	};

	@Override
	public  boolean onTouchEvent(MotionEvent e) {
		int x = (int)e.getX();
		int y = (int)e.getY();
		switch(e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (contains(x, y))
			{
				boolean oldPressed = pressed;
				pressed = true;
				// Redraw only on a real change, so a repeated down on a pressed item triggers no
				// redraw.
				if (!oldPressed)
					notifyRefresh();
				return true;
			}
			return false;
		// Cancel clears the press like up but never clicks. The click fires only on an up after a
		// press, with the release point inside, so clickListener must be non-null.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			boolean hadPressed = pressed;
			pressed = false;
			if (hadPressed)
			{
				notifyRefresh();
				if (e.getAction() == MotionEvent.ACTION_UP && contains(x, y))
					clickListener.onClick(this);
			}
		}
		// Only a down inside the bounds returns true; releases are never reported as consumed.
		return false;
	};
	
	public int index;
	public Object tag;
}
