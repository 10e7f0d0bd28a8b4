/*
 * Moves a FloatingActionButton in step with an AppBarLayout inside a CoordinatorLayout. Because
 * layoutDependsOn marks the app bar as a dependency, the layout calls onDependentViewChanged each
 * time the bar moves, and the button shifts by a share of its height plus bottom margin.
 */
package com.selvorix.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.selvorix.components.core.CommonFunctions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public int toolbarHeight;

    public ScrollingFABBehavior(Context context, AttributeSet attrs){
        super(context, attrs);
        // The toolbar height is read once here and used as the divisor for every later move.
        this.toolbarHeight = CommonFunctions.getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child,
                                   View dependency) {
        if(dependency instanceof AppBarLayout){
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child,
                                          View dependency){
        if(dependency instanceof  AppBarLayout){
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            float distanceToScroll = child.getHeight() + fabBottomMargin;
            // Example: toolbar height 56 and bar Y -28 give ratio -0.5; a 56 px button with a 16
            // px margin has distance 72, so the translation is +36 px downward.
            float ratio = dependency.getY() / this.toolbarHeight;
            float translationY = -distanceToScroll * ratio;
            child.setTranslationY(translationY);
        }
        // Reports a change on every call, so the layout redraws the button.
        return true;
    }
}
