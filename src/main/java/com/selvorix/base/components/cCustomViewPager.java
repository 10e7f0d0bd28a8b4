package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the sales and document screens: the pages are changed by the program
 * (setCurrentItem), never by swiping.
 */
public class cCustomViewPager extends ViewPager {

    public cCustomViewPager(Context context) {
        super(context);
    }

    public cCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the page's own views.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed, so no swipe changes the page; setCurrentItem still does.
        return false;
    }
}
