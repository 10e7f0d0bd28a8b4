/*
 * Downloads the selected company's currencies into tm_Divisas, including an image for each
 * currency. processData fetches the full list and addRows inserts each entry through addRow, while
 * processTracker applies single changes with a temporary connection. The image comes from a
 * downloaded thumbnail, a generated color image, or null. A currency flagged as default is written
 * to the CLNT/DIVISA setting, and defaultCurrencyChanged is then called.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetCurrencies;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetCurrency;
import com.selvorix.cloud.commons.structs.setup.cCurrency;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;

public class cDownloadCurrencies extends cDownloadSkeleton {
    public static String dialogSubCaption       = "CLOUD_DOWNLOADING_CURRENCIES";

    /**
     * Imagen is chosen in this order: a non-empty thumbnail URL is downloaded and read as bytes;
     * otherwise a non-empty color is rendered with getImageFromColor; otherwise the column is set
     * to null. The thumbnail wins even when a color is also present.
     */
    public static void addRow(fpGenericDataSource genericData, cCurrency currency) {
        ContentValues values;

        String defImage = null;
        byte[] image = null;

        values = toContentValues(currency);

        if( pBasics.isNotNullAndEmpty(currency.thumbnail)) {
            String file = null;

            file = pImageDir.getImageForUrl(currency.thumbnail);
            // The download goes to the path that pImageDir derives from the URL. The returned path
            // is kept so the file can be removed once its bytes are stored.
            defImage = pDownloader.LargeDownloadFromUrl(currency.thumbnail, file, null, 0, false);
            image = pImage.getBytesFromFileLimited(defImage);

            values.put("Imagen",            image);
        } else
        if( pBasics.isNotNullAndEmpty(currency.color)) {
            image = getImageFromColor( (int)parseColor(currency.color) );
            values.put("Imagen",            image);
        } else {
            values.putNull("Imagen");
        }


        genericData.insert( "tm_Divisas", values );

        // The file is deleted only after the insert, since its bytes were already read into the
        // row values.
        if (pBasics.isNotNullAndEmpty(defImage))
            FileDeleter.deleteFile(defImage);

        // When several currencies in one list are flagged default, each overwrites DIVISA, so the
        // last one processed wins. For example, flags on entries 1 and 3 leave entry 3's code in
        // the setting.
        if (currency.isDefault) {
            fpConfigData.setConfig("CLNT", "DIVISA", currency.code);
            psCommon.INSTANCE.defaultCurrencyChanged();
        }
    }

    /**
     * Only the currency row is removed. DIVISA is not changed even if it holds this code.
     */
    public static void deleteRow(fpGenericDataSource genericData, String id) {
        genericData.delete( "tm_Divisas", "Codigo=?", new String[]{ id });
    }

    /**
     * Static bridge to the instance addRows, which needs createDataConnection to have run on
     * genericThis.
     */
    public static void addRowsFrom(cDownloadCurrencies genericThis, cCurrency[] currencyList, int index, IProcessDataCallback onFinishCallback) {
        genericThis.addRows(currencyList, index, onFinishCallback);
    }

    /**
     * Every column except Imagen is copied directly from the struct. addRow and modifyRow add the
     * image afterwards.
     */
    public static ContentValues toContentValues(cCurrency currency) {
        ContentValues values = new ContentValues();

        values.put("Codigo",                currency.code);
        values.put("Nombre",                currency.cName);
        values.put("Estado",                currency.status);
        values.put("CurrencyId",            currency.id);
        values.put("CurrencyCode",          currency.iso);
        values.put("Derecha",               currency.right);
        values.put("Simbolo",               currency.symbol);
        values.put("Conversion",            currency.conversion);
        values.put("Decimales",             currency.decimals);

        return values;
    }

    /**
     * Builds the same values and image as addRow, but updates the row matched by id instead of
     * inserting one. modifyRow is not called from processTracker, whose Edit path deletes and
     * re-adds the row.
     */
    public static void modifyRow(fpGenericDataSource genericData, cCurrency currency, String id) {
        ContentValues values;

        String defImage = null;
        byte[] image = null;

        values = toContentValues(currency);

        if( pBasics.isNotNullAndEmpty(currency.thumbnail)) {
            String file = null;

            file = pImageDir.getImageForUrl(currency.thumbnail);
            defImage = pDownloader.LargeDownloadFromUrl(currency.thumbnail, file, null, 0, false);
            image = pImage.getBytesFromFileLimited(defImage);

            values.put("Imagen",            image);
        } else
        if( pBasics.isNotNullAndEmpty(currency.color)) {
            image = getImageFromColor( (int)parseColor(currency.color) );
            values.put("Imagen",            image);
        } else {
            values.putNull("Imagen");
        }

        genericData.modify( "tm_Divisas", values, "Codigo=?", new String[]{id} );
        if (pBasics.isNotNullAndEmpty(defImage))
            FileDeleter.deleteFile(defImage);
        // As in addRow, a default currency updates DIVISA and triggers defaultCurrencyChanged
        // after the row is written.
        if (currency.isDefault) {
            fpConfigData.setConfig("CLNT", "DIVISA", currency.code);
            psCommon.INSTANCE.defaultCurrencyChanged();
        }
    }

    public static void processTracker(final cTracker tracker,final IProcessDataCallback onFinishCallback) {
        // A null tracker means there is nothing to apply and is reported as success.
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    // The record is fetched by tracker.idData, while the local row is removed by
                    // tracker.code.
                    cRestfulGetCurrency cmd = new cRestfulGetCurrency(tracker.idData);
                    cmd.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String currentStep) {}

                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object resultObject) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        cCurrency currency = (cCurrency)resultObject;
                                        fpGenericDataSource genericData = createTemporalDataConnection();
                                        // Borramos antes para la insercion / modificacion en edit
                                        deleteRow(genericData, tracker.code);
                                        // addRow downloads the thumbnail again on every Insert or
                                        // Edit, because the delete just before this call also
                                        // removed the stored image.
                                        addRow(genericData, currency);
                                        destroyTemporalDataConnection(genericData);
                                        break;
                                }
                                if (onFinishCallback != null) onFinishCallback.completed(true);
                            } else {
                                if (onFinishCallback != null) onFinishCallback.completed(false);
                            }
                        }
                    });
                    cmd.run();
                    break;
                case Delete:
                    // Delete removes the row without any request, then reports success.
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData, tracker.code);
                    destroyTemporalDataConnection(genericData);
                    if (onFinishCallback != null) onFinishCallback.completed(true);
                    break;
            }
        } else
            if (onFinishCallback != null) onFinishCallback.completed(true);
    }

    public cDownloadCurrencies() {
        super();
    }

    @Override
    public void clearAllData() {
        // Only the table is emptied, and the DIVISA setting keeps its value.
        doDeleteTable("tm_Divisas");
    }

    @Override
    public void createDataConnection() {
        // This sets the inherited genericData used by addRows, on the writable "main" connection.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Divisas order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Each recursive call inserts one currency, including a possible image download, before moving
     * on. The call with index equal to the length reports true.
     */
    public final void addRows(cCurrency[] currencyList, int index, IProcessDataCallback onFinishCallback) {
        if (currencyList.length <= index) {
            if (onFinishCallback != null) onFinishCallback.completed(true);
            return;
        }
        addRow(genericData, currencyList[index]);
        addRows(currencyList, index + 1, onFinishCallback );
    }

    @Override
    public void processData(final IProcessDataCallback onFinishCallback) {
        cRestfulGetCurrencies cmd = new cRestfulGetCurrencies(cCloudCommon.getSelectedCompany() );
        cmd.setRequestCallback( new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String currentStep) {}

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object resultObject) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    // A null body counts as an empty download, and a non-null one must be a
                    // cCurrency array.
                    if( resultObject != null ) {
                        addRows(((cCurrency[]) resultObject), 0, onFinishCallback);
                    } else {
                        if( onFinishCallback != null ) onFinishCallback.completed(true);
                    }
                } else {
                    if( onFinishCallback != null ) onFinishCallback.completed(false);
                }
            }
        });
        cmd.run();
    }

}
