/*
 * Sets a view's layout parameters to AbsListView ones of the given width and height, replacing
 * whatever it had.
 */
package com.selvorix.base.components.forms;

import android.view.View;
import android.widget.AbsListView;

public final class AbsListLayoutHelper {

  public static void applyListLayoutParams(int width, int height, View view) {
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
    view.setLayoutParams(lp);
  }
}
