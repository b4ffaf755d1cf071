/*
 * Callback reporting a column's current value and popup value after a change.
 */
package net.dalveria.basCtrl;

public interface OnColumnChangeListener {
	public void onChanged(int columnIndex, int currentValue ,int popupValue);
}
