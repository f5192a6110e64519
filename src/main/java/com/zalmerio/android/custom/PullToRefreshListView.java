/*
 * Pull-to-refresh on a ListView. A downward drag that starts at the top of the list, or reaches
 * it, pads the list down by half the drag. Letting go after at least threshold pixels calls
 * onRefresh once, and refreshing blocks further calls until onRefreshComplete.
 */
package com.zalmerio.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that calls its OnRefreshListener when pulled down from the top. The list is shifted
 * down while it is pulled; onRefreshComplete ends the refresh.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/**
	 * Y where the pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;
	private int pullDistance;
	private final int threshold;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 density-independent pixels, e.g. 120 pixels at density 2.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row must be visible and not
		// scrolled partly above the top edge.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Lets a drag that began mid-list become a pull once the list has scrolled back to the
			// top.
			if (startY < 0 && atTop()) startY = event.getY();
			if (startY >= 0 && atTop() && event.getY() > startY) {
				if (pullDistance == 0) {
					// The list lets go of the gesture, so releasing the pull is no row click.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				pullDistance = (int) (event.getY() - startY);
				// With a 150-pixel pull, the rows shift down 75.
				setPadding(getPaddingLeft(), pullDistance / 2, getPaddingRight(), getPaddingBottom());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = pullDistance;
			startY = -1;
			pullDistance = 0;
			if (pulled > 0) {
				setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
				// Only a real release counts; a cancelled gesture or a short pull (100 pixels
				// against 120) just snaps back. Returning true keeps the list from treating the
				// release as a click.
				if (pulled >= threshold && event.getAction() == MotionEvent.ACTION_UP && !refreshing && refreshListener != null) {
					refreshing = true;
					refreshListener.onRefresh();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
