/*
 * Told when a drag or fling on a WheelView starts and when it has settled on a row.
 */
package com.zalmerio.android.newwheelview;

public interface WheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
