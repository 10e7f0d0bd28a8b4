/*
 * Click listener that, on each click, asks the held new-store activity to confirm store creation
 * through confirmCreateStore.
 */
package com.selvorix.pos.cloud;

import android.view.View;

public final class NewStoreClickListener implements View.OnClickListener {

    public final pCompanyAndStorePageNewStoreActivity activity;

    public NewStoreClickListener(pCompanyAndStorePageNewStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmCreateStore();
    }
}
