/*
 * ViewPager whose swipe paging can be switched off with setNoScroll(true); programmatic
 * setCurrentItem still changes the page.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description: 自定义不可横向滚动的ViewPager
 */

public class NoScrollViewPager extends ViewPager {
    /**
     * False by default, so the pager behaves as a plain ViewPager until this is set.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // When noScroll is true, super is not called and false is returned, here and in
        // onTouchEvent, so the pager neither intercepts child touches nor handles drags.
        return !noScroll && super.onInterceptTouchEvent(arg0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public void setNoScroll(boolean noScroll) {
        // Read on every touch event, so it can be toggled at any time.
        this.noScroll = noScroll;
    }
}
