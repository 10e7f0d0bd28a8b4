/*
 * Builds RelativeLayout parameters of the given size carrying one anchor-free rule, such as
 * CENTER_IN_PARENT, and returns them unattached.
 */
package com.selvorix.base.components.forms;

import android.widget.RelativeLayout;

public final class RelativeLayoutParamsFactory {

  public static RelativeLayout.LayoutParams createLayoutParams(int width, int height, int rule) {
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
    lp.addRule(rule);
    return lp;
  }
}
