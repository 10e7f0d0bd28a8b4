/*
 * Timer task for one press: when it fires it flags the plan to suppress clicks and, unless the
 * plan is dragging or has long-click disabled, posts the long-click to the main looper.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public class LongClickTask extends TimerTask {
    public final float downX;
    public final float downY;
    public final dPlan plan;

    public LongClickTask(dPlan plan, float downX, float downY) {
        this.plan = plan;
        this.downX = downX;
        this.downY = downY;
    }

    @Override
    public void run() {
        // This is set before the checks, so clicks are suppressed even when no long-click gets
        // posted.
        dPlan.setSuppressClick(plan, true);

        if (!plan.isDragging && plan.longClickEnabled) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new LongClickRunnable(this));
        }
    }
}
