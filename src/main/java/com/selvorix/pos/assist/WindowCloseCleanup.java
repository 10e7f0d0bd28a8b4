/*
 * Window-close counterpart of DialogDismissCleanup: when the new-puesto card's window closes it
 * removes the after-insert listener from the puestos data source and moves that source's cursor
 * back to its first row; the boolean argument is not used.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;

public class WindowCloseCleanup implements fpGenericData.OnWindowCloseListener {

    public final NewElementListener listener;
    public final fpGenericDataSource.OnAfterInsert insertListener;

    public WindowCloseCleanup(NewElementListener listener, fpGenericDataSource.OnAfterInsert insertListener) {
        this.listener = listener;
        this.insertListener = insertListener;
    }

    @Override
    public void listener(boolean b) {
        listener.owner.getDataSourceById("puestos").removeOnAfterInsert(insertListener);
        listener.owner.getDataSourceById("puestos").getCursor().moveToFirst();
    }
}
