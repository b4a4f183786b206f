/*
 * A ViewPager whose public enabled flag gates both touch handling and touch interception.
 */
package com.mimevex.dv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is turned off by setting enabled to false.
 */
public class MSlideViewPager extends ViewPager {
    public boolean enabled = true;

    public MSlideViewPager(Context context) {
        super(context);
    }

    public MSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When enabled is false, this returns false without calling ViewPager, so the pager
        // neither takes the touch nor starts a swipe. The flag is read on every event.
        return enabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled && super.onInterceptTouchEvent(ev);
    }
}
