/*
 * Adds nothing to PagerSlidingTabStrip; it passes its constructor arguments on, so it draws and
 * behaves like it.
 */
package com.zalmerio.android.custom;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStripK extends PagerSlidingTabStrip {

	public PagerSlidingTabStripK(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
