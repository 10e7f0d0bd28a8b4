/*
 * Keeps the local tm_Descuentos table in step with discounts held on the server. A full download
 * in processData requests the discounts for the selected company and inserts them one at a time
 * inside one transaction on the inherited genericData connection, so createDataConnection has to
 * open that connection first. processTracker applies a single change record instead, on its own
 * short-lived connection: inserts and edits fetch one discount again and replace its row by code,
 * and deletes only remove the row. Both paths report their outcome through a completion callback,
 * which may be null.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscount;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroup;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;

public class cDownloadDiscounts extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_DISCOUNTS";

    public static cDepartmentGroup[] departmentGroups = null;

    public cDownloadDiscounts() {

    }

    /**
     * A null tracker means there is nothing to apply and is reported as success. The tracker's
     * code is the Codigo key of the local row, while idData identifies the discount requested from
     * the server.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback completion) {
        if (tracker != null) {
            cRestfulBase r;

            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    // Insert and Edit share one path: the discount is fetched from the server and
                    // written inside onFinished, so completion is reported from there rather than
                    // after r.run().
                    r = new cRestfulGetDiscount(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String stepName) {

                        }

                        @Override
                        public void onFinished(Object sender, cRestfulBase.RequestResultStatus requestStatus, Object data) {
                            if (requestStatus.equals(cRestfulBase.RequestResultStatus.Successful)) {
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        fpGenericDataSource genericData = createTemporalDataConnection();

                                        // Deleting before adding turns both inserts and edits into
                                        // a replace, so an edit cannot leave two rows with the
                                        // same Codigo; for a new code the delete matches nothing.
                                        deleteRow(genericData, tracker.code);
                                        addRow(genericData, (cDiscount) data);

                                        // The temporary connection is closed before completion is
                                        // reported.
                                        destroyTemporalDataConnection(genericData);
                                        break;
                                }

                                if (completion != null) completion.completed(true);
                            } else {
                                if (completion != null) completion.completed(false);
                            }
                        }
                    });

                    r.run();
                    break;

                // A delete needs no server call, so the row is removed locally and success is
                // reported straight away.
                case Delete:
                    fpGenericDataSource genericData = createTemporalDataConnection();

                    deleteRow(genericData, tracker.code);

                    destroyTemporalDataConnection(genericData);

                    if (completion != null) completion.completed(true);
                    break;
            }
        } else {
            if (completion != null) completion.completed(true);
        }
    }

    @Override
    public void createDataConnection() {
        // Opens the writable connection that insertDiscountsFrom writes through, so it must be
        // active before processData receives data.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery(getSelectSQL());
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    private static String getSelectSQL() {
        return "SELECT * FROM tm_Descuentos order by Codigo";
    }

    /**
     * Maps each cDiscount field to its tm_Descuentos column; code becomes Codigo, the key that
     * deleteRow and modifyRow match on.
     */
    public static ContentValues toContentValues(cDiscount discount) {
        ContentValues cv=new ContentValues();

        cv.put("Codigo", discount.code);
        cv.put("DiscountId", discount.id);
        cv.put("Nombre", discount.dName);
        cv.put("Tipo", discount.kind);
        cv.put("Porcentaje", discount.percent);
        cv.put("Importe", discount.amount);

        return cv;
    }

    public static void addRow(fpGenericDataSource dataConnection, cDiscount data) {
        dataConnection.insert("tm_Descuentos", toContentValues(data));
    }

    public static void deleteRow(fpGenericDataSource dataConnection, String id) {
        dataConnection.delete("tm_Descuentos", "Codigo=?", new String[]{ id });
    }

    public static void modifyRow(fpGenericDataSource dataConnection, cDiscount data, String id) {
        dataConnection.modify("tm_Descuentos", toContentValues(data), "Codigo=?", new String[]{ id });
    }

    @Override
    public void processData(final IProcessDataCallback completion) {
        cRestfulGetDiscounts r = new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany());
        r.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String stepName) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus requestStatus, Object data) {
                if (requestStatus.equals(cRestfulBase.RequestResultStatus.Successful)) {
                    // A successful reply with no data is reported as success without touching the
                    // table.
                    if (data != null) {
                        cDiscount[] itemArray = (cDiscount[]) data;

                        insertDiscountsFrom(itemArray, 0, completion);
                    } else {
                        if (completion != null) completion.completed(true);
                    }
                } else {
                    if (completion != null) completion.completed(false);
                }
            }
        });

        r.run();
    }

    // Inserts the rows recursively; the transaction opens at the first row and commits after the last
    public final void insertDiscountsFrom(final cDiscount[] destinationArray, final int index, final IProcessDataCallback completion) {
        // With three discounts, index 0 opens the transaction, indexes 0 to 2 add rows, and the
        // call with index 3 reaches this branch, commits and reports success once.
        if (destinationArray.length<=index) {
            genericData.commitTransaction();

            if (completion != null) completion.completed(true);

            return;
        }

        if (index==0) genericData.beginTransaction();

        cDiscount targetObject=destinationArray[index];

        addRow(genericData, targetObject);

        insertDiscountsFrom(destinationArray, index+1, completion);
    }

    @Override
    public void clearAllData() {
        // Clears tm_Descuentos through the inherited doDeleteTable helper, which removes rows
        // written by both processData and processTracker.
        doDeleteTable("tm_Descuentos");
    }
}
