/*
 * Downloads the currency list from the server into the local tm_Divisas table and keeps single
 * currencies in step with server change trackers. processData fetches every currency in one
 * request and inserts them in array order through addRowsFrom, using the instance's own
 * connection. processTracker works on a short-lived connection: for inserts and edits it fetches
 * one currency again by code, and for deletes it removes it locally. Both paths map a Currency to
 * columns through toContentValues. Adding or modifying a currency flagged as default also stores
 * its code as the client's configured currency. Results go to the optional IProcessDataCallback as
 * true or false.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCurrencies;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCurrency;
import com.selvorix.pos.commons.syncro.structs.Currency;

public class DownloadCurrencies extends DownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_CURRENCIES";

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);

        genericData.setConnectionId("main");
        // Read-write connection on the main database, with rows ordered by Codigo, the column that
        // every delete and modify here matches on.
        genericData.setQuery("SELECT * FROM tm_Divisas order by Codigo");

        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Removes the rows whose Codigo equals code; the code is passed as a bound parameter, not
     * placed into the SQL text.
     */
    public static void deleteRow(fpGenericDataSource ds, String code) {
        ds.delete("tm_Divisas", "Codigo=?", new String[]{code});
    }

    /**
     * Maps each Currency field onto its tm_Divisas column, so inserts and modifies write the same
     * set of columns.
     */
    public static ContentValues toContentValues(Currency currency) {
        ContentValues values = new ContentValues();

        values.put(
                "Codigo",
                currency.code
        );
        values.put(
                "CurrencyId",
                currency.id
        );
        values.put(
                "Nombre",
                currency.cName
        );
        values.put(
                "Estado",
                currency.status
        );
        values.put(
                "CurrencyCode",
                currency.iso
        );
        values.put(
                "Derecha",
                currency.right
        );
        values.put(
                "Simbolo",
                currency.symbol
        );
        values.put(
                "Conversion",
                currency.conversion
        );
        values.put(
                "Decimales",
                currency.decimals
        );

        // The image arrives as Base64 text and is stored as raw bytes; when there is no image, the
        // Imagen column is left out of the values entirely rather than set to null.
        if (currency.image != null) {
            values.put(
                    "Imagen",
                    Base64.decode(
                            currency.image,
                            Base64.DEFAULT
                    )
            );
        }

        return values;
    }

    public static void addRow(fpGenericDataSource ds, Currency currency) {
        ds.insert(
                "tm_Divisas",
                toContentValues(currency)
        );

        // A currency marked as default becomes the client's configured currency under CLNT/DIVISA;
        // if several are flagged, the last one written wins.
        if (currency.isDefault) {
            fpConfigData.setConfig(
                    "CLNT",
                    "DIVISA",
                    currency.code
            );
        }
    }

    public static void modifyRow(fpGenericDataSource ds, Currency currency, String code) {
        ds.modify(
                "tm_Divisas",
                toContentValues(currency),
                "Codigo=?",
                new String[]{code}
        );

        // Same default-currency rule as in addRow, applied after the modify.
        if (currency.isDefault) {
            fpConfigData.setConfig(
                    "CLNT",
                    "DIVISA",
                    currency.code
            );
        }
    }

    /**
     * Static entry point that lets code holding only the instance resume the insert loop at
     * currentItem.
     */
    public static void addRowsFromIndex(DownloadCurrencies downloadCurrencies, Currency[] currencies, int currentItem, IProcessDataCallback completion) {
        downloadCurrencies.addRowsFrom(currencies, currentItem, completion);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_Divisas");
    }

    @Override
    public void processData(final IProcessDataCallback completion) {
        RestfulServerGetCurrencies request = new RestfulServerGetCurrencies();
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    // A successful response with no payload counts as success with nothing to
                    // insert.
                    if (data != null) {
                        // Inserts start at index 0; completion fires from addRowsFrom once the
                        // last currency is written.
                        addRowsFrom((Currency[]) data, 0, completion);
                    } else {
                        if (completion != null) {
                            completion.completed(true);
                        }
                    }
                } else {
                    if (completion != null) {
                        completion.completed(false);
                    }
                }
            }
        });
        request.run();
    }

    /**
     * Recursively inserts currencies[initialItem] and then the rest, adding one row per call.
     * Three currencies take four calls; the last call finds the index past the end and reports
     * success. An empty array reports success at once.
     */
    public final void addRowsFrom(Currency[] currencies, int initialItem, IProcessDataCallback completion) {
        if (currencies.length <= initialItem) {
            if (completion != null) {
                completion.completed(true);
            }

            return;
        }

        addRow(genericData, currencies[initialItem]);
        addRowsFrom(currencies, initialItem + 1, completion);
    }

    public static void processTracker(final Tracker tracker, final IProcessDataCallback completion) {
        // A null tracker means there is nothing to sync and is reported as success.
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // Insert and Edit are handled alike: the current server copy is fetched by the
                    // tracker's code.
                    RestfulServerGetCurrency request = new RestfulServerGetCurrency(tracker.getCode());
                    request.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }

                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                    case Edit:
                                        // Deleting before adding turns both kinds into a replace.
                                        // An insert for a code that already exists locally does
                                        // not leave two rows, and an edit writes every column
                                        // fresh.
                                        fpGenericDataSource ds = createTemporalDataConnection();
                                        deleteRow(ds, tracker.getCode());
                                        addRow(ds, (Currency) data);
                                        destroyTemporalDataConnection(ds);
                                        break;
                                }

                                if (completion != null) {
                                    completion.completed(true);
                                }
                            } else {
                                if (completion != null) {
                                    completion.completed(false);
                                }
                            }
                        }
                    });
                    request.run();
                    break;
                case Delete:
                    // Deletion needs no server call, so completion is reported synchronously.
                    fpGenericDataSource ds = createTemporalDataConnection();
                    deleteRow(ds, tracker.getCode());
                    destroyTemporalDataConnection(ds);

                    if (completion != null) {
                        completion.completed(true);
                    }
                    break;
            }
        } else {
            if (completion != null) {
                completion.completed(true);
            }
        }
    }
}
