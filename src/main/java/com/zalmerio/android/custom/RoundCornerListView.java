/*
 * Adds nothing to ListView; it only passes its constructor arguments on, so it behaves like one.
 */
package com.zalmerio.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RoundCornerListView extends ListView {

	public RoundCornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
