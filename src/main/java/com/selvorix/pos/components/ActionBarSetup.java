/*
 * Applies a bar kind, inner rectangle and parent view to an existing fpActionBar, then returns
 * pBasics.isLandscapeCashRegister, whose result does not depend on the arguments.
 */
package com.selvorix.pos.components;

import android.graphics.Rect;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.fpActionBar;

public final class ActionBarSetup {

    public static boolean configureActionBar(fpActionBar actionBar, fpActionBar.gsActionBarKindEnum kind,
                                             Rect insideRect, LinearLayout parentView) {
        actionBar.setActionBarKind(kind);
        actionBar.setInsideRect(insideRect);
        actionBar.setParentView(parentView);
        return pBasics.isLandscapeCashRegister();
    }
}
