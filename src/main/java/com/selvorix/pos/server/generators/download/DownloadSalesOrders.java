/*
 * Mirrors the server's sales orders into tm_SalesOrders and stores their names as SORD
 * translations. A full download first fetches only the list of order codes. It then requests each
 * order in turn, shows the code being fetched in the progress dialog, and inserts the result
 * through genericData. Because the orders arrive through a chain of request callbacks, the
 * completed field and completeOnce make sure the caller hears the outcome at most once per
 * instance. processTracker handles single tracked changes, replacing the row for both inserts and
 * edits.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSalesOrder;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSalesOrdersList;
import com.selvorix.pos.commons.syncro.structs.SaleOrder;
import com.selvorix.pos.commons.syncro.structs.SaleOrderCode;

import java.util.Map;

public class DownloadSalesOrders extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SALESORDERS";

    /**
     * Becomes true once any outcome has gone through completeOnce; from then on this instance
     * reports nothing more.
     */
    public boolean completed;

    public DownloadSalesOrders(){
        super();
        completed = false;
    }

    @Override
    public void createDataConnection() {
        // Binds genericData to the main database in writable mode, and downloadOrdersFrom inserts
        // each fetched order through it.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_SalesOrders order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_SalesOrders");
        // The SORD translation clear is called with a null code next to the whole-table delete.
        cTranslations.clearTranslationsForClassCode("SORD", null);
    }

    /**
     * Copies the order's fields straight into the columns; Nombre takes only dName, while
     * nameMulti is stored by saveTranslations.
     */
    public static ContentValues toContentValues(SaleOrder elem) {
        ContentValues aux = new ContentValues();
        aux.put("Codigo", elem.code);
        aux.put("SalesOrderId", elem.id);
        aux.put("Nombre", elem.dName);
        aux.put("Estado", elem.status);
        aux.put("Kind", elem.kind);
        aux.put("Data", elem.data);

        return aux;
    }

    /**
     * Inserts without a duplicate check, then stores the name translations under the order code.
     */
    public static void addRow(fpGenericDataSource dataSource, SaleOrder elem) {
        dataSource.insert("tm_SalesOrders", toContentValues(elem));
        saveTranslations(elem);
    }

    /**
     * Only the table row is removed by this method; SORD translations are not touched here.
     */
    public static void deleteRow(fpGenericDataSource dataSource, String Code) {
        dataSource.delete("tm_SalesOrders", "Codigo=?", new String[]{Code});
    }

    /**
     * Unlike the other download kinds, Insert and Edit both delete and re-add the row. An edit
     * therefore also creates the row when its code was not stored locally.
     */
    public static void processTracker(Tracker tracker, IProcessDataCallback aCallBack) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetSalesOrder getSalesOrder = new RestfulServerGetSalesOrder(tracker.getCode());
                    getSalesOrder.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onStep(String aDescription) {
                        }

                        @Override
                        public void onFinished(Object aOption, RequestResultStatus aStatus, Object aResult) {
                            if (aStatus == RequestResultStatus.Successful) {

                                switch (tracker.getKindValue()) {
                                    case Insert:
                                    case Edit:
                                        // A short-lived connection is used because this static
                                        // path has no genericData instance.
                                        fpGenericDataSource dataSource = createTemporalDataConnection();
                                        deleteRow(dataSource, tracker.getCode());
                                        addRow(dataSource, (SaleOrder) aResult);
                                        destroyTemporalDataConnection(dataSource);
                                        break;
                                }

                                if (aCallBack != null)
                                    aCallBack.completed(true);
                            } else {
                                if (aCallBack != null)
                                    aCallBack.completed(false);
                            }
                        }
                    });

                    getSalesOrder.run();
                    break;
                case Delete:
                    // Delete needs no server data, so it runs locally and reports true at once.
                    fpGenericDataSource dataSource = createTemporalDataConnection();

                    deleteRow(dataSource, tracker.getCode());

                    destroyTemporalDataConnection(dataSource);

                    if (aCallBack != null)
                        aCallBack.completed(true);

                    break;
            }
        } else {
            if (aCallBack != null)
                aCallBack.completed(true);
        }
    }

    public static void modifyRow(fpGenericDataSource dataSource, SaleOrder elem, String Code) {
        dataSource.modify("tm_SalesOrders", toContentValues(elem), "Codigo=?", new String[]{Code});
        saveTranslations(elem);
    }

    @Override
    public void processData(IProcessDataCallback aCallBack) {
        RestfulServerGetSalesOrdersList getSalesOrdersList = new RestfulServerGetSalesOrdersList();
        getSalesOrdersList.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String aDescription) {
            }

            @Override
            public void onFinished(Object aOption, RequestResultStatus aStatus, Object aResult) {
                if (aStatus == RequestResultStatus.Successful) {
                    if (aResult != null) {
                        if (((SaleOrderCode[])aResult).length != 0) {
                            downloadOrdersFrom((SaleOrderCode[])aResult, 0, aCallBack);
                        } else {
                            if (aCallBack != null)
                                aCallBack.completed(true);
                        }
                    } else {
                        if (aCallBack != null)
                            aCallBack.completed(true);
                    }
                } else {
                    if (aCallBack != null)
                        aCallBack.completed(false);
                }
            }
        });
        getSalesOrdersList.run();
    }

    /**
     * Fetches the order at aIndex. On success, it starts the request for the next code before
     * inserting the current order, and after the insert at the last index it reports true. A
     * failed request reports false and starts no further request. For example, with 3 codes,
     * success at index 0 starts index 1 and then inserts order 0. Index 2 is the last, so its
     * insert is followed by the true report.
     */
    public final void downloadOrdersFrom(final SaleOrderCode aResult[], final int aIndex, final IProcessDataCallback aCallback) {
        // An index past the end returns without calling aCallback; processData never starts the
        // chain with an empty array.
        if (aResult.length <= aIndex)
            return;

        // TranslatedMessageAppender builds the text from dialogSubCaption and the " (" separator,
        // then the code and a closing parenthesis are added, so the dialog names the order being
        // fetched.
        StringBuilder builder = new StringBuilder();
        TranslatedMessageAppender.append(psCommon.INSTANCE, dialogSubCaption, builder, " (");
        ProgressDialogCustomized.setSubCaption(builder.append(aResult[aIndex].code).append(")").toString());

        RestfulServerGetSalesOrder getSalesOrder = new RestfulServerGetSalesOrder(aResult[aIndex].code);
        getSalesOrder.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String aDescription) {
            }

            @Override
            public void onFinished(Object aOption, RequestResultStatus aStatus, Object aOrder) {
                if (aStatus == RequestResultStatus.Successful) {
                    if (aResult.length > aIndex + 1) {
                        downloadOrdersFrom(aResult, aIndex + 1, aCallback);
                    }
                    addRow(genericData, (SaleOrder) aOrder);
                    if (aResult.length <= aIndex + 1) {
                        // Only the last index reports success. Because completeOnce ignores repeat
                        // calls, a false already reported by a failed request is not replaced by
                        // this true.
                        notifyCompletion(DownloadSalesOrders.this, aCallback,true);
                    }
                } else {
                    notifyCompletion(DownloadSalesOrders.this, aCallback, false);
                }
            }
        });

        getSalesOrder.run();
    }

    /**
     * Routes every report through the instance's completeOnce, so the completed guard applies to
     * all of them.
     */
    private static void notifyCompletion(DownloadSalesOrders instance, IProcessDataCallback callback, boolean result) {
        instance.completeOnce(callback, result);
    }

    // Reports the result to the callback only the first time.
    private void completeOnce(IProcessDataCallback aCallback, boolean result) {
        if (!completed && aCallback != null) {
            aCallback.completed(result);
        }
        // The flag is set even when aCallback is null, so a later call with a non-null callback
        // still reports nothing.
        completed = true;
    }

    /**
     * For each ISO key in nameMulti, psCommon gives a language number, which cTranslations maps to
     * a storage position. Keys that map to -1 are skipped, and the rest store the name under SORD
     * and the order code.
     */
    public static void saveTranslations(SaleOrder elem) {
        cTranslations.GetLanguageIsoFromCode(0);
        for(Map.Entry<String,String> mapEntry: elem.nameMulti.entrySet()) {
            String translatedText = mapEntry.getValue();

            String w_iso = mapEntry.getKey();
            int iLang = psCommon.INSTANCE.getLanguageForIso(w_iso);
            int langPosition = cTranslations.GetLanguageAllFromIso(iLang);
            if (langPosition != -1) {
                cTranslations.SetTranslationForClassCode("SORD", elem.code, langPosition, translatedText);
            }
        }
    }
}
