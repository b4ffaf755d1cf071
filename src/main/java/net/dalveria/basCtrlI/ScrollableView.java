package net.dalveria.basCtrlI;

import android.graphics.Canvas;

/**
 * Content drawn by a host view, which scrolls it (ItemWheel).
 */
public interface ScrollableView {
	void onDraw(Canvas canvas);
}
