package net.dalveria.basCtrlI;

import android.graphics.Canvas;

/**
 * Something a host view draws.
 */
public interface DrawableItem {
	void onDraw(Canvas canvas);
}
