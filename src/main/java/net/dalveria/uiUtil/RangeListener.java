package net.dalveria.uiUtil;

/**
 * Callback that receives the new left and right bounds whenever a range changes.
 */
public interface RangeListener {
	public void onRangeChanged(int left,int right);
}
