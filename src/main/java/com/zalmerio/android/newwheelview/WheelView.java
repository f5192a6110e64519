/*
 * Vertical picker wheel. Adapter rows are drawn around the middle, shifted by a pixel offset.
 * Drags and fling steps feed moveBy, which turns whole item heights of offset into item changes
 * and keeps the remainder. When a gesture or fling ends, finishScrolling snaps to the nearest row
 * and clears the offset. Item changes go through setCurrentItem, which clamps the index and tells
 * the changing listeners; scrolling listeners hear a start and a finish once per gesture.
 */
package com.zalmerio.android.newwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing visibleItems rows of its adapter; the middle row is the current item.
 * Dragging and flinging move it row by row; scrolling and changing listeners are told of each
 * step.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * Pixel shift of the rows from their rest position; after moveBy it stays under one item
	 * height. A positive value means the rows have moved down.
	 */
	private float offset;
	private boolean scrolling;
	private int lastScrollY;
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * Each step moves by how far the scroller has advanced since the last step. It reposts itself
	 * until the fling is over, then snaps.
	 */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			moveBy(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				post(this);
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF9B0004);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that a touch catches the wheel where it is.
				scroller.forceFinished(true);
				removeCallbacks(flingStep);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current y, so its negation is how far the
				// finger moved down.
				moveBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling starts at 0, and lastScrollY must match so that the first step moves
				// by the scroller's own position.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(flingStep);
				return true;
			}
		});
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Clamps the old index into the new range without telling changing listeners; an empty
		// adapter gives max(0, -1) = 0.
		currentItem = Math.max(0, Math.min(currentItem, getCount() - 1));
		offset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Jumps straight to the row; animated is accepted but not animated. */
	public void setCurrentItem(int index, boolean animated) {
		if (getCount() == 0) return;
		index = Math.max(0, Math.min(index, getCount() - 1));
		// Cleared even when the index stays the same, so this also cancels a partial shift.
		offset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (WheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		// Snaps to the nearer row. With rows 72 pixels high, an offset of 40 steps back one item,
		// while an offset of 30 stays.
		if (Math.abs(offset) > itemHeight / 2f) {
			setCurrentItem(currentItem - (offset > 0 ? 1 : -1));
		}
		offset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (WheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
		}
	}

	/** Moves the rows by dy pixels; a positive dy brings earlier items down into view. */
	private void moveBy(float dy) {
		if (getCount() == 0) return;
		offset += dy;
		// Truncates toward zero, so the steps and the remainder share a sign. With item 5 current,
		// rows 72 high and dy 160 from offset 0, this gives 2 steps, target 3 and remainder 16.
		int steps = (int) (offset / itemHeight);
		if (steps != 0) {
			int target = Math.max(0, Math.min(currentItem - steps, getCount() - 1));
			// Taken before setCurrentItem, because that call zeroes the offset.
			float rest = offset - steps * itemHeight;
			setCurrentItem(target);
			offset = rest;
		}
		// No shift past the first or last item, so the wheel cannot be dragged beyond its ends.
		if ((currentItem == 0 && offset > 0) || (currentItem == getCount() - 1 && offset < 0)) {
			offset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) return true;
		boolean handled = detector.onTouchEvent(event);
		int action = event.getAction();
		// While a fling runs, flingStep snaps when it stops; otherwise the release snaps here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			finishScrolling();
		}
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Defaults to a width of three item heights and a height of one item height per visible
		// row; 5 rows of 72 pixels give 360.
		int width = resolveSize(getSuggestedMinimumWidth() + itemHeight * 3, widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f + 2, linePaint);
		canvas.drawRect(0, center + itemHeight / 2f - 2, getWidth(), center + itemHeight / 2f, linePaint);
		// One extra row on each side fills the edges while the rows are shifted; with 5 visible
		// rows, indices -3 to 3 around the current one are drawn.
		int half = visibleItems / 2 + 1;
		// Ascent is negative, so subtracting this average lowers the baseline until the middle of
		// the text sits on the row's centre.
		float textShift = (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getCount()) continue;
			textPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, center + i * itemHeight + offset - textShift, textPaint);
		}
	}
}
