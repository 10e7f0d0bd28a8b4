// Stand-in for the AEVI flow SDK (com.telbelia.sdk, not served here): only the members the POS calls.
package com.telbelia.sdk.pos.flow.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.telbelia.sdk.pos.flow.model.PaymentFlowServiceInfo;

/** Answers a query with the service's info as JSON (column "info"), or no row when there is none. */
public abstract class BasePaymentFlowServiceInfoProvider extends ContentProvider {
    protected abstract PaymentFlowServiceInfo getPaymentFlowServiceInfo();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"info"});
        PaymentFlowServiceInfo info = getPaymentFlowServiceInfo();
        if (info != null) {
            cursor.addRow(new Object[]{info.toJson()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/json";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
