/*
 * A ViewPager whose swiping can be turned off: while noScroll is true, both touch handlers report
 * every event as unhandled, so the user cannot drag between pages. scrollTo and both
 * setCurrentItem overloads pass straight to the base class, so pages can still be changed from
 * code.
 */
package com.kernal.smartvision.hz.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Public, so it can be set directly as well as through setNoScroll; false, the default, keeps
     * normal paging.
     */
    public boolean noScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept and touch must both return false, so that neither this pager nor its
        // children's gestures trigger a page drag.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }
}
