package net.dalveria.basCtrlI;

/**
 * Told when a drawn row (by index) or a drawn item is clicked.
 */
public interface ItemClickListener {
	/** row index of a list was clicked; id and item may be -1 and null when the list has none */
	void onItemClick(int index, int id, Object item);

	void onClick(ItemBase item);
}
