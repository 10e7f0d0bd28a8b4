/*
 * Long-click listener that forwards each long click to pCloudTasksActivity's static delete
 * handler, passing the held activity and the clicked view.
 */
package com.selvorix.pos.cloud;

import android.view.View;

public final class CloudTasksLongClickListener implements View.OnLongClickListener {

    public final pCloudTasksActivity activity;

    public CloudTasksLongClickListener(pCloudTasksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        pCloudTasksActivity.handleLongClickDelete(activity, view);
        // Returning true marks the long click as consumed.
        return true;
    }
}
