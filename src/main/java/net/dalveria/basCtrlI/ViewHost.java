package net.dalveria.basCtrlI;

/**
 * The view that draws items; redraw shows an item's new state.
 */
public interface ViewHost {
	void redraw(DrawableItem item);
}
