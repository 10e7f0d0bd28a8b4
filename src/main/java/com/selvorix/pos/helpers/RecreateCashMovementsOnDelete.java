/*
 * After a delete in a generic data source it is registered on, rebuilds the X report's cash
 * movements; the deleted row's cursor and values are ignored.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.commons.persistence.cXReport;

public final class RecreateCashMovementsOnDelete implements fpGenericDataSource.OnAfterDelete {
    public RecreateCashMovementsOnDelete() {
    }

    @Override
    public final void onAfterDelete(pCursor cursor, ContentValues values) {
        cXReport.RecreateMovimientosCaja();
    }
}
