// Stand-in for SlidingMenu (jfeinstein10): holds the content and a left menu laid over it that really shows and hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private View menu;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        boolean showing = isMenuShowing();
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.WHITE);
        }
        view.setVisibility(showing ? VISIBLE : GONE);
        addView(view, params);
    }

    /**
     * Shadow, fade degree and touch mode are all ignored here, so no swipe opens the menu as in
     * SlidingMenu; only showMenu or toggle does.
     */
    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
    }

    public void showContent() {
        if (menu != null) {
            menu.setVisibility(GONE);
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isMenuShowing() && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= menu.getRight()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
