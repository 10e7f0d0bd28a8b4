/*
 * Downloads suppliers page by page into tm_Proveedores without first asking for a count.
 * processData requests page 0 with a SupplierPageRequestCallback. A non-empty page goes to
 * processPage, which inserts its rows one by one, and SupplierPageCompletedCallback then requests
 * the next page. Paging stops when the server returns null or an empty page, and processTracker
 * applies single-record changes.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSupplier;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSuppliers;
import com.selvorix.pos.commons.syncro.structs.Supplier;

public class DownloadSuppliers extends DownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SUPPLIERS";
    /**
     * Completion for the page currently being inserted. processPage sets it, and insertRows calls
     * it once the index passes the last row.
     */
    public IProcessDataCallback callback;

    public void clearAllData() {
        doDeleteTable("tm_Proveedores");
    }

    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Proveedores order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Has no prerequisites, so it reports success at once.
     */
    public void meetRequirements(IProcessDataCallback callback) {
        if (callback != null) callback.completed(true);
    }

    public final void requestPage(int page,final IProcessDataCallback callback) {
        RestfulServerGetSuppliers request_suppliers_list = new RestfulServerGetSuppliers(page);
        request_suppliers_list.setRequestCallback(new SupplierPageRequestCallback(this,callback,page));
        request_suppliers_list.run();
    }

    /**
     * The caller's callback travels through the page callbacks and fires only when paging ends or
     * a step fails.
     */
    public void processData(final IProcessDataCallback callback) {
        requestPage(0,callback);
    }

    public final void processPage(Supplier[] data,int index,final IProcessDataCallback callback) {
        this.callback=callback;
        insertRows(data,index);
    }

    /**
     * Inserts recursively, one call per row, without a transaction. For three suppliers it calls
     * itself with index 0, 1, 2 and 3, and the call with 3 fires the completion; recursion depth
     * therefore equals the page length.
     */
    public final void insertRows(Supplier[] data,int index) {
        if (data.length<=index) {
            if (callback != null) callback.completed(true);
            return;
        }
        addRow(genericData, data[index]);
        insertRows(data, index+1);
    }

    public static void requestPageOf(DownloadSuppliers me,int page,final IProcessDataCallback callback) {me.requestPage(page,callback);}
    public static void processPageOf(DownloadSuppliers me,Supplier[] data,int index,final IProcessDataCallback callback) {me.processPage(data,index,callback);}

    public static void addRow(fpGenericDataSource genericData,Supplier supplier) {
        genericData.insert("tm_Proveedores", toContentValues(supplier));
    }

    public static void deleteRow(fpGenericDataSource genericData,String code) {
        genericData.delete("tm_Proveedores", "Codigo=?", new String[]{code});
    }

    public static void modifyRow(fpGenericDataSource genericData,Supplier supplier, String updateCode) {
        ContentValues values = toContentValues(supplier);
        genericData.modify("tm_Proveedores", values, "Codigo=?", new String[]{updateCode});
    }

    /**
     * Copies each supplier field into its tm_Proveedores column as it is, with no null or format
     * handling.
     */
    public static ContentValues toContentValues(Supplier supplier) {
        ContentValues values = new ContentValues();
        values.put("Codigo", supplier.code);
        values.put("SupplierId", supplier.id);
        values.put("Nombre", supplier.sName);
        values.put("Estado", supplier.status);
        values.put("Direccion", supplier.address);
        values.put("Poblacion", supplier.city);
        values.put("CPostal", supplier.zip);
        values.put("Provincia", supplier.state);
        values.put("NIF", supplier.cardID);
        values.put("Email", supplier.email);
        values.put("Telefono", supplier.phone);
        values.put("TipoImpuesto", supplier.taxKind);
        values.put("Tarifa", supplier.idRate);
        values.put("Descuento", supplier.discount);
        return values;
    }

    /**
     * Works on a temporary connection without a transaction. Insert and Edit both delete the row
     * under the tracker's code and insert the fetched record, so an edit that changes the code
     * still replaces the old row. Delete removes the row without a request, and a null tracker
     * reports success.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetSupplier getSupplierDepartment = new RestfulServerGetSupplier(tracker.getCode());
                    getSupplierDepartment.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                    case Edit:
                                        fpGenericDataSource genericData = DownloadSkeleton.createTemporalDataConnection();
                                        DownloadSuppliers.deleteRow(genericData, tracker.getCode());
                                        DownloadSuppliers.addRow(genericData, (Supplier) data);
                                        DownloadSkeleton.destroyTemporalDataConnection(genericData);
                                        break;
                                }
                                if (callback!=null) callback.completed(true);
                            } else {
                                if (callback!=null) callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String message) {

                        }
                    });
                    getSupplierDepartment.run();
                    break;
                case Delete:
                    fpGenericDataSource genericData = DownloadSkeleton.createTemporalDataConnection();
                    DownloadSuppliers.deleteRow(genericData, tracker.getCode());
                    DownloadSkeleton.destroyTemporalDataConnection(genericData);
                    if (callback!=null) callback.completed(true);
                    break;
            }
        } else {
            if (callback!=null) callback.completed(true);
            return;

        }
    }

}
