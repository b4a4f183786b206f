/*
 * Used as a pager for zoomable photos: touch interception is left to ViewPager, but an
 * IllegalArgumentException thrown there is treated as "not intercepted" instead of reaching the
 * caller.
 */
package com.mimevex.dv2.view.file.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable photos: ignores the IllegalArgumentException that a pinch can raise in
 * onInterceptTouchEvent.
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child view, so the pinch that raised the
            // exception goes on to the photo instead of ending in a crash.
            return false;
        }
    }
}
