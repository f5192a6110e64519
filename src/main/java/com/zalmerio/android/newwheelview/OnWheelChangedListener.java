/*
 * Callback that WheelView makes when its current item changes, with the old and new index.
 */
package com.zalmerio.android.newwheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
