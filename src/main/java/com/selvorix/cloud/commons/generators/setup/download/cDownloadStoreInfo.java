/*
 * Keeps the local single-row store table (t0_Empresa) in step with the cloud store data for the
 * selected store. A full download fetches every store of the selected company, then inserts only
 * those whose id matches the selected store. Tracker-driven sync fetches one store by id for
 * Insert or Edit, or clears the table for Delete. Each write also downloads the logo, stores its
 * bytes in the row, deletes the temporary file and resets the printer-initialized flag. Turning a
 * store into row values also writes two client config entries, so every insert updates those too.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetStoreInfo;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetStoresInfo;
import com.selvorix.cloud.commons.structs.setup.cStoreInfo;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTicket;

public class cDownloadStoreInfo extends cDownloadSkeleton  {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_STOREINFO";

    @Override
    public void createDataConnection() {
        // The connection reads every row of the store table and is opened writable so that the
        // download rows can be inserted through it.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Empresa");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("t0_Empresa");
    }

    /**
     * Maps store fields to the table's column names. It also writes the receipt print format and
     * business model to the CLNT config. A zero value is replaced by a default, so a store sent
     * with format 0 is saved as FORMATO "6" and business model 0 as MODELO "4". Any other value is
     * stored unchanged as text.
     */
    public static ContentValues toContentValues(cStoreInfo storeInfo) {
        ContentValues aux = new ContentValues();
        aux.put("NombreComercial",storeInfo.iName);
        aux.put("NombreFiscal",storeInfo.fiscalName);
        aux.put("NIF",storeInfo.nif);
        aux.put("Direccion",storeInfo.address);
        aux.put("Poblacion",storeInfo.city);
        aux.put("CPostal",storeInfo.zip);
        aux.put("Provincia",storeInfo.state);
        aux.put("CabeceraLibre",storeInfo.header);
        aux.put("UsaCabeceraLibre",storeInfo.freeHeader);
        aux.put("PieLibre",storeInfo.footer);
        aux.put("Telefono",storeInfo.phone);
        aux.put("Fax",storeInfo.fax);
        aux.put("Email",storeInfo.email);
        aux.put("Urbanizacion",storeInfo.urbanization);
        aux.put("Distrito",storeInfo.district);
        aux.put("IdLocal",storeInfo.idLocal);

        int numero = storeInfo.receiptPrintFormat;
        if (numero==0) numero=6;
        fpConfigData.setConfig("CLNT","FORMATO", String.valueOf(numero));

        numero = storeInfo.businessModel;
        if (numero==0) numero=4;
        fpConfigData.setConfig("CLNT","MODELO", String.valueOf(numero));

        return aux;
    }

    public static void addRow(fpGenericDataSource genericData, cStoreInfo storeInfo) {
        ContentValues values = toContentValues(storeInfo);
        String fileName = null;
        String theImageName = null;
        // The logo is used only when a URL is present. The URL is mapped to a local image name,
        // the file is downloaded, and its bytes are read through the limited reader into the
        // Imagen column. With no URL the column is set to null rather than left out.
        if (pBasics.isNotNullAndEmpty(storeInfo.url)) {
            theImageName = pImageDir.getImageForUrl(storeInfo.url);
            fileName = pDownloader.LargeDownloadFromUrl(storeInfo.url,theImageName,null,0,false);
            values.put("Imagen", pImage.getBytesFromFileLimited(fileName));
        }
        else {
            values.putNull("Imagen");
        }
        genericData.insert("t0_Empresa",values);

        // The downloaded file is removed only after the insert, since its bytes have already been
        // copied into the row values.
        if (pBasics.isNotNullAndEmpty(fileName)) FileDeleter.deleteFile(fileName);

        // The printer-initialized flag is cleared after every store write, so the printer setup
        // runs again with the new store data.
        cTicket.setPrinterInitialized(false);
    }

    public static void deleteRow(fpGenericDataSource genericData) {
        // Passes an empty condition and an empty argument list, with no filter by store.
        genericData.delete("t0_Empresa","", new String[]{});
    }

    /**
     * Builds the same values and logo as addRow, then replaces the data by deleting the rows and
     * inserting the new one, rather than updating in place.
     */
    public static void modifyRow(fpGenericDataSource genericData, cStoreInfo storeInfo) {
        ContentValues values = toContentValues(storeInfo);
        String fileName = null;
        String theImageName = null;
        if (pBasics.isNotNullAndEmpty(storeInfo.url)) {
            theImageName = pImageDir.getImageForUrl(storeInfo.url);
            fileName = pDownloader.LargeDownloadFromUrl(storeInfo.url,theImageName,null,0,false);
            values.put("Imagen", pImage.getBytesFromFileLimited(fileName));
        }
        else {
            values.putNull("Imagen");
        }
        deleteRow(genericData);
        genericData.insert("t0_Empresa",values);

        if (pBasics.isNotNullAndEmpty(fileName)) FileDeleter.deleteFile(fileName);

        cTicket.setPrinterInitialized(false);
    }

    /**
     * Walks the array recursively from index from, inserting each entry whose idStore equals the
     * selected store; the recursion depth grows with the array length. With three stores and a
     * match at index 1, one row is inserted and the call with from=3 reports success. With no
     * match, nothing is inserted and success is still reported. Duplicate matches insert one row
     * each.
     */
    public final void addSelectedStoreRowsFrom(cStoreInfo[] storesInfo,int from,final IProcessDataCallback completed) {
        if (storesInfo.length<=from) {
            if (completed!=null) completed.completed(true);
            return;
        }
        if (pBasics.isEquals(storesInfo[from].idStore,cCloudCommon.getSelectedStore())) {
            addRow(genericData,storesInfo[from]);
        }
        addSelectedStoreRowsFrom(storesInfo,from+1,completed);
    }
    @Override
    public void processData(final IProcessDataCallback completed) {
        // Requests every store of the selected company. A successful response with a null result
        // counts as done with nothing to insert, and any other status reports failure.
        cRestfulGetStoresInfo process = new cRestfulGetStoresInfo(cCloudCommon.getSelectedCompany());
        process.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requestInput, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (result!=null) {
                        addSelectedStoreRowsFrom((cStoreInfo[])result,0,completed);
                    } else if (completed!=null) completed.completed(true);

                } else {
                    if (completed!=null) completed.completed(false);
                }
            }

            @Override
            public void onStep(String step) {

            }
        });
        process.run();
    }

    /**
     * Static entry point that runs the recursive insert on the given instance's connection.
     */
    public static void addSelectedStoreRows(cDownloadStoreInfo d,cStoreInfo[] storesInfo,int from,final IProcessDataCallback completed) {
        d.addSelectedStoreRowsFrom(storesInfo,from,completed);
    }

    /**
     * Applies one sync tracker entry on a temporary connection that is created and destroyed
     * around each write. A null tracker reports success at once.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback completed) {
        fpGenericDataSource tempGenericData;
        if (tracker!=null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    // Insert and Edit both fetch the store by tracker.idData. The kind is checked
                    // again in the callback to choose the write.
                    cRestfulGetStoreInfo process = new cRestfulGetStoreInfo(tracker.idData);
                    process.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object requestInput, cRestfulBase.RequestResultStatus status, Object result) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource tempGenericData = cDownloadSkeleton.createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Insert clears the table before adding, so a repeated
                                        // insert still leaves only one row.
                                        deleteRow(tempGenericData);
                                        addRow(tempGenericData,(cStoreInfo)result);
                                        break;
                                    case Edit:
                                        modifyRow(tempGenericData,(cStoreInfo)result);
                                        break;
                                }
                                cDownloadSkeleton.destroyTemporalDataConnection(tempGenericData);
                                if (completed!=null) completed.completed(true);
                            } else {
                                if (completed!=null) completed.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    });
                    process.run();
                    break;
                case Delete:
                    // Delete needs no request: it clears the table and reports success
                    // synchronously.
                    tempGenericData = cDownloadSkeleton.createTemporalDataConnection();
                    deleteRow(tempGenericData);
                    cDownloadSkeleton.destroyTemporalDataConnection(tempGenericData);
                    if (completed!=null) completed.completed(true);
                    break;
            }
        } else {
            if (completed!=null) completed.completed(true);
        }
    }
}
