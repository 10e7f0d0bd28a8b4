// Stand-in for SwipeMenuListView (com.baoyz, not served here): only the members the POS calls.
package com.baoyz.swipemenulistview;

/** Fills the swipe menu of a row. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
