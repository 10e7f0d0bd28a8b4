/*
 * Adds nothing to SwipeRefreshLayout. The two constructors let it be created in code or inflated
 * from layout XML, where attrs carries the attributes.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container of the task lists.
 */
public class cSwipeRefresh extends SwipeRefreshLayout {

    public cSwipeRefresh(Context context) {
        super(context);
    }

    public cSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
