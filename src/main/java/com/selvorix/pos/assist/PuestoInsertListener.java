/*
 * After-insert listener that does not touch the design inside the data source's insert callback.
 * It posts a DeferredInsertTask with the inserted values to a Handler on the calling thread's
 * Looper, so the design is updated only after that callback has returned.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.os.Handler;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericDataSource;

public class PuestoInsertListener implements fpGenericDataSource.OnAfterInsert {

    public final NewElementListener listener;
    public final String code;
    public final float scale;

    public PuestoInsertListener(NewElementListener listener, String code, float scale) {
        this.listener = listener;
        this.code = code;
        this.scale = scale;
    }

    @Override
    public void onAfterInsert(pCursor pCursor, ContentValues contentValues) {
        Handler handler = new Handler();
        handler.post(new DeferredInsertTask(this, contentValues));
    }
}
