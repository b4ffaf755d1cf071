package net.dalveria.basCtrlI;

import android.graphics.Canvas;

/**
 * Draws row index of a list into the rectangle (x1, y1)-(x2, y2).
 */
public interface ItemPainter {
	void drawItem(Canvas canvas, boolean pressed, int index, int x1, int y1, int x2, int y2);
}
