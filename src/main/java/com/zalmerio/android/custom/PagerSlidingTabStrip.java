/*
 * Horizontally scrolling tab row bound to a ViewPager. setViewPager builds one text tab per
 * adapter page and registers a page listener that moves the indicator, keeps the current tab
 * centred, and forwards each callback to the listener from setOnPageChangeListener. moveIndicator
 * writes currentPosition and currentOffset, and onDraw reads them, so the colour and height
 * setters only need a redraw.
 */
package com.zalmerio.android.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page title, a tap selects that page, and an indicator
 * under the current tab follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private Paint paint = new Paint();
	private int currentPosition;
	private float currentOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Raw pixels, not scaled by screen density.
	 */
	private int indicatorHeight = 8;
	private int indicatorColor = 0xFF9B0004;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF000000;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the strip's width when the tabs are narrow, so their
		// equal weights share the spare space.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the dividers and indicator are painted there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// The listener is added rather than set, so other listeners on the pager keep working; the
		// delegate still sees each callback after the strip has reacted.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				moveIndicator(position, offset);
				if (delegateListener != null) delegateListener.onPageScrolled(position, offset, offsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// A jump without scrolling gives no onPageScrolled, so the indicator moves here.
				if (scrollState == ViewPager.SCROLL_STATE_IDLE) moveIndicator(position, 0f);
				if (delegateListener != null) delegateListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Kept so onPageSelected can tell a jump (idle) from a swipe, which already moves
				// the indicator through onPageScrolled.
				scrollState = state;
				if (delegateListener != null) delegateListener.onPageScrollStateChanged(state);
			}
		});

		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setTextColor(textColor);
			final int page = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		// Only the position is taken. The indicator sits under this tab at the next draw, but the
		// strip is not scrolled to it until the pager reports a move.
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegateListener = listener;
	}

	/** Takes a colour resource id; a plain colour value is used as it is. */
	public void setTextColor(int color) {
		try {
			textColor = getResources().getColor(color);
		} catch (Resources.NotFoundException e) {
			textColor = color;
		}
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
		}
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	/**
	 * offset is the fraction of the way toward the next page. The scroll centres the shifted tab:
	 * tab left 300, width 100, offset 0.5 and strip width 500 give 300 + 50 - 200 = 150.
	 */
	private void moveIndicator(int position, float offset) {
		currentPosition = position;
		currentOffset = offset;
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			scrollTo(tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) return;
		int height = getHeight();

		paint.setColor(dividerColor);
		for (int i = 0; i < count - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			// One-pixel dividers to the right of every tab but the last, covering the middle half
			// of the height.
			canvas.drawRect(x, height / 4, x + 1, height * 3 / 4, paint);
		}

		// Clamped so a position past the last tab still picks a real one.
		View tab = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		// While swiping, both edges slide toward the next tab. With the current tab at 0 to 100,
		// the next at 100 to 250 and offset 0.4, left is 40 and right is 160.
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}
}
