package com.selvorix.base.components.forms;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the size of a list row; the list (a RecyclerView) turns the plain layout parameters into
 * its own when it lays the row out.
 */
public final class ViewLayoutHelper {

    private ViewLayoutHelper() {}

    /** Replaces any layout parameters the view already has. */
    public static void applyListLayoutParams(int width, int height, View view) {
        // Width and height are pixels or MATCH_PARENT / WRAP_CONTENT, as in any LayoutParams.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}
