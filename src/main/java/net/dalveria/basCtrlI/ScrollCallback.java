package net.dalveria.basCtrlI;

/**
 * Told when scrollable content has changed and must be drawn again.
 */
public interface ScrollCallback {
	void refresh(ScrollableView view);
}
