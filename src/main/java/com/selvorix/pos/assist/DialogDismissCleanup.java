/*
 * When the new-puesto card's dialog is dismissed, removes the after-insert listener from the
 * puestos data source so later inserts there no longer reach the floor plan design, and puts that
 * source's cursor back on its first row.
 */
package com.selvorix.pos.assist;

import android.content.DialogInterface;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;

public class DialogDismissCleanup implements fpGenericData.OnDialogDismissListener {

    public final NewElementListener listener;
    public final fpGenericDataSource.OnAfterInsert insertListener;

    public DialogDismissCleanup(NewElementListener listener, fpGenericDataSource.OnAfterInsert insertListener) {
        this.listener = listener;
        this.insertListener = insertListener;
    }

    @Override
    public void dialogDismissed(DialogInterface dialogInterface) {
        listener.owner.getDataSourceById("puestos").removeOnAfterInsert(insertListener);
        listener.owner.getDataSourceById("puestos").getCursor().moveToFirst();
    }
}
