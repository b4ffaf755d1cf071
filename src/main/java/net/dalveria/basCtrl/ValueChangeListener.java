/*
 * Callback reporting a value change as the old and new value.
 */
package net.dalveria.basCtrl;

public interface ValueChangeListener {
	public void onChanged(int oldValue, int newValue);
}
