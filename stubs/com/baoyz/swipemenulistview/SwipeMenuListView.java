// Stand-in for SwipeMenuListView (com.baoyz, not served here): only the members the POS calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows carry a swipe menu. The swipe gesture itself is not drawn here: a run opens a row's menu
 * and taps one of its items through {@link #clickMenuItem(int, int)}, which builds the row's menu with the creator
 * (for the row's view type) and passes the tap to the listener.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        // The direction is only stored and returned in this stub; in the library it sets which way
        // a row is swiped to open its menu.
        this.swipeDirection = direction;
    }

    public int getSwipeDirection() {
        return swipeDirection;
    }

    /** Builds the swipe menu of the row at position, as the creator lays it out for the row's view type. */
    public SwipeMenu openMenu(int position) {
        ListAdapter adapter = getAdapter();
        int viewType = adapter == null ? 0 : adapter.getItemViewType(position);
        SwipeMenu menu = new SwipeMenu(getContext(), viewType);
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    /** Taps item index of the row's swipe menu; returns true when the listener keeps the menu open. */
    public boolean clickMenuItem(int position, int index) {
        SwipeMenu menu = openMenu(position);
        if (onMenuItemClickListener == null || index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        return onMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
