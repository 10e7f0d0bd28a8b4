/*
 * Keeps the local tm_BusinessSources table and the per-language names stored under class code BSRC
 * in step with the server. A full download, processData, fetches every business source over REST
 * and inserts them through insertFrom into genericData, the connection createDataConnection opens.
 * processTracker applies one tracked change: Insert and Edit refetch that record and replace the
 * local row on a short-lived connection, while Delete only removes the row. Results go to the
 * callback: true when work was applied or there was nothing to do, false when a server request did
 * not succeed.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetBusinessSource;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetBusinessSources;
import com.selvorix.pos.commons.syncro.structs.BusinessSource;

import java.util.Map;

public class DownloadBusinessSources extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_BUSINESSSOURCES";

    /**
     * Writes the row, then the translated names, which are keyed by source.code.
     */
    public static void addRow (fpGenericDataSource dataSource, BusinessSource source) {
        dataSource.insert("tm_BusinessSources", toContentValues(source));
        addTranslations(source);
    }
    /**
     * Matches on oldCode rather than source.code, so a record whose code changed is still found;
     * its translations are written under the new code.
     */
    public static void modifyRow (fpGenericDataSource dataSource, BusinessSource source, String oldCode) {
        dataSource.modify("tm_BusinessSources", toContentValues(source), "Codigo=?", new String[]{oldCode});
        addTranslations(source);
    }

    /**
     * Only the table row is removed; the BSRC translations are cleared only by clearAllData.
     */
    public static void deleteRow (fpGenericDataSource dataSource, String Code) {
        dataSource.delete("tm_BusinessSources", "Codigo=?", new String[]{Code});
    }

    /**
     * Writes through this downloader's genericData, starting at indexElement, and reports through
     * the same callback.
     */
    public static void insertAll (DownloadBusinessSources downloader, BusinessSource[] businesssources, int indexElement, IProcessDataCallback callback) {
        downloader.insertFrom(businesssources, indexElement, callback);
    }

    public static ContentValues toContentValues(BusinessSource source) {
        ContentValues values = new ContentValues();

        values.put("Codigo",source.code);
        values.put("Nombre",source.dName);
        values.put("BusinessSourceId",source.id);

        return values;
    }

    public static void addTranslations(BusinessSource source) {
        cTranslations.GetLanguageIsoFromCode(0);
        // Each map key goes through psCommon and then cTranslations to become a numeric language
        // id; each value is the name in that language, so a two-entry map gives two translation
        // writes. nameMulti must not be null, since entrySet is called on it directly.
        for (Map.Entry<String, String> entry : source.nameMulti.entrySet()) {
            int pId = cTranslations.GetLanguageFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
            cTranslations.SetTranslationForClassCode("BSRC", source.code, pId, entry.getValue());
        }
    }

    public static void processTracker (final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            // Traigo el valor del servidor
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // Insert and Edit both fetch the full record by the tracker's code; completion
                    // is reported from onFinished, not when processTracker returns.
                    new RestfulServerGetBusinessSource(tracker.getCode())
                            .setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                                    if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                        // Parseo el resultado
                                        BusinessSource element = (BusinessSource)returnValue;
                                        // Actualizo con el nuevo
                                        switch (tracker.getKindValue()) {
                                            case Insert:
                                            case Edit:
                                                // processTracker is static and has no genericData,
                                                // so it opens its own connection and closes it
                                                // afterwards. Deleting by the tracker's code before
                                                // inserting lets Insert and Edit share one path, so
                                                // a repeated Insert for the same code replaces the
                                                // row.
                                                fpGenericDataSource dataSource = createTemporalDataConnection();
                                                deleteRow(dataSource, tracker.getCode());
                                                addRow(dataSource, element);
                                                destroyTemporalDataConnection(dataSource);
                                                break;
                                        }
                                        // Devuelvo el callback
                                        if (callback != null) {
                                            callback.completed(true);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.completed(false);
                                        }
                                    }
                                }
                                @Override
                                public void onStep(String newStep) {

                                }
                            })
                            .run();
                    break;
                // A delete needs no server data, so the row is removed locally and success is
                // reported at once.
                case Delete:
                    // Destruir el registro
                    fpGenericDataSource dataSource = createTemporalDataConnection();
                    deleteRow(dataSource, tracker.getCode());
                    destroyTemporalDataConnection(dataSource);
                    // Devuelvo el callback
                    if (callback != null) {
                        callback.completed(true);
                    }
                    break;
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }
    @Override
    public void clearAllData() {
        // Empties the table and the translations under BSRC, the class code addTranslations
        // writes, so no names outlive their rows.
        doDeleteTable("tm_BusinessSources");
        cTranslations.clearTranslationsForClassCode("BSRC", null);
    }

    @Override
    public void createDataConnection() {
        // Writable connection on "main" over tm_BusinessSources ordered by Codigo; insertFrom
        // writes through it, so this must run before insertFrom or insertAll.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_BusinessSources order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Inserts items[indexItem], then recurses on the next index; once the index reaches
     * items.length it reports true. For three items from 0 it inserts indexes 0, 1 and 2 and
     * completes at 3; an empty array, or a start past the end, completes without inserting. Stack
     * depth grows with the item count.
     */
    public final void insertFrom (BusinessSource[] items, int indexItem, final IProcessDataCallback callback) {
        if (items.length <= indexItem) {
            if (callback != null) callback.completed(true);
        } else {
            addRow(genericData, items[indexItem]);
            insertFrom(items, indexItem + 1, callback);
        }
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        // Hacer la llamada al servidor
        new RestfulServerGetBusinessSources()
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                        if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            // Parseo el resultado
                            BusinessSource[] items = (BusinessSource[])returnValue;
                            // A successful reply with no array stores nothing and still reports
                            // true; only a failed request reports false.
                            if (items != null) {
                                // Guardo todos los registros
                                insertFrom(items, 0, callback);
                            } else {
                                // No actualizo nada
                                if (callback != null) {
                                    callback.completed(true);
                                }
                            }

                        } else {
                            if (callback != null) {
                                callback.completed(false);
                            }
                        }
                    }

                    @Override
                    public void onStep(String newStep) {

                    }
                })
                .run();
    }
}
