/*
 * Keeps the local service-kind table tm_TiposServicio and its "TSER" name translations in step
 * with the server. A full download clears the table and translations in clearAllData, opens the
 * writable genericData in createDataConnection, and then has processData fetch every kind and
 * insert each one through addRowsFrom. Single changes arrive as trackers, which the static
 * processTracker handles on its own temporary connection. For inserts and edits it fetches one
 * kind by code, and for deletes it removes the row locally. Every row write is built by
 * toContentValues and followed by saveTranslations.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadCache;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadSkeleton;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetServiceKind;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetServiceKinds;
import com.selvorix.pos.commons.syncro.structs.ServiceKind;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;
import java.util.Map;

public class DownloadServiceKinds extends cDownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SERVICEKINDS";
    /**
     * Shared static state, refreshed from cDownloadCache.priceLevels each time an insert or edit
     * tracker is processed.
     */
    public static cPriceLevel[] priceLevels;


    /*
     * Modificar una fila en la tabla tm_TiposServicio
     */
    public static void modifyRow(fpGenericDataSource ds, ServiceKind t10, String oldId) {
        ContentValues cv;
        String[] id = new String[1];
        cv = toContentValues(t10);
        // The WHERE clause matches the previous code while the values carry t10.code, so an edit
        // can change the key; e.g. oldId "A1" with t10.code "B2" rewrites the A1 row so its Codigo
        // becomes B2.
        id[0] = oldId;
        ds.modify("tm_TiposServicio",cv,"Codigo=?",id);
        // Translations are written under the new code t10.code, not under oldId.
        saveTranslations(t10);
    }

    /*
     * Guardar las traducciones del nombre de los tipos de servicio
     */
    public static void saveTranslations(ServiceKind t10) {
        cTranslations.GetLanguageIsoFromCode(0);
        // nameMulti maps ISO language keys to names; when it is null no translation is written.
        LinkedTreeMap<String,String> row = t10.nameMulti;
        if (row != null) {
            Iterator itt = row.entrySet().iterator();
            while (itt.hasNext()) {
                Map.Entry pair = (Map.Entry) itt.next();
                // Each ISO key is resolved through psCommon and then to the internal language
                // code; -1 means the language is not known locally, and that entry is skipped.
                int langCode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso((String) pair.getKey()));
                // Stored under class "TSER" plus the kind's code, the same pair that deleteRow
                // removes.
                if (langCode != -1) cTranslations.SetTranslationForClassCode("TSER",t10.code,langCode,(String) pair.getValue());
            }
        }
    }

    /*
     * Borrar una fila en la tabla tm_TiposServicio
     */
    public static void deleteRow(fpGenericDataSource ds, String Codigo) {
        ds.delete("tm_TiposServicio","Codigo=?",new String[]{Codigo});
        // The code's translations are removed together with the row so none are left behind for a
        // deleted kind.
        cTranslations.clearTranslationsForClassCode("TSER",Codigo);
    }

    /*
     * Añadir una fila en la tabla tm_TiposServicio
     */
    public static void addRow(fpGenericDataSource ds, ServiceKind t10) {
        ContentValues cv = toContentValues(t10);
        ds.insert("tm_TiposServicio", cv);
        // Translations follow the insert and use the same code as the row.
        saveTranslations(t10);
    }

    /*
     * Método para convertir un objeto ServiceKind a su equivalente en ContentValues
     */
    public static ContentValues toContentValues(ServiceKind t10) {
        ContentValues row = new ContentValues();
        // Codigo is the key that modifyRow and deleteRow match on, while ServiceKindId holds the
        // server id.
        row.put("Codigo", t10.code);
        row.put("ServiceKindId", t10.id);
        LinkedTreeMap<String, String> tmpTrans = t10.nameMulti;
        if (tmpTrans != null) {
            // The Nombre column gets the value the lookup returns for language 0 from the map; all
            // languages still reach the translation store through saveTranslations.
            row.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE,tmpTrans));
        } else {
            // Without a name map the column is set to an empty string rather than being left out.
            row.put("Nombre", "");
        }
        row.put("Tipo",t10.kind);
        row.put("Estado",t10.status);
        row.put("Tarifa", t10.idRate);
        row.put("Ambito", t10.scope);

        // The image arrives as Base64 text and is stored as decoded bytes; when it is null the
        // Imagen key is omitted, and malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        if (t10.image != null)
            row.put("Imagen", Base64.decode(t10.image, Base64.DEFAULT));

        return row;
    }

    /*
     * Abrir una conexión temporal para descargar los datos.
     */
    public static fpGenericDataSource openTemporalConnection() {
        // The returned source is separate from genericData, and the caller must hand it to
        // closeTemporalConnection when done.
        return createTemporalDataConnection();
    }

    public static void closeTemporalConnection(fpGenericDataSource ds) {
        destroyTemporalDataConnection(ds);
    }

    /*
     * Procesar un tracker relativo a la tabla de tipos de servicio, con la finalidad de insertar,
     * editar o borrar una fila.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback completion) {

        // A null tracker counts as nothing to do and reports success.
        if (tracker == null) {
            if (completion != null)
                completion.completed(true);
            return;
        }

        switch (tracker.getKindValue()) {
            case Insert:
            case Edit:

                // Refreshes the shared price-level snapshot before the request is sent.
                priceLevels = cDownloadCache.priceLevels;

                // Requests only the service kind identified by the tracker's code.
                RestfulServerGetServiceKind representation = new RestfulServerGetServiceKind(tracker.getCode());

                representation.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object response, cRestfulBase.RequestResultStatus resultStatus, Object result) {

                        // The local write happens inside this callback, so completion fires only
                        // once the row is written or the request has failed.
                        if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {

                            fpGenericDataSource ds = openTemporalConnection();

                            switch (tracker.getKindValue()) {
                                case Insert:
                                    // Insert first deletes any row with the same code, so
                                    // replaying an insert replaces the row instead of duplicating
                                    // it.
                                    deleteRow(ds, tracker.getCode());
                                    addRow(ds, (ServiceKind) result);
                                    break;
                                case Edit:
                                    // Edit updates in place, using the tracker's code as the old
                                    // key.
                                    modifyRow(ds, (ServiceKind) result, tracker.getCode());
                                    break;
                            }

                            // The temporary connection is closed before completion is signalled.
                            closeTemporalConnection(ds);

                            if (completion != null)
                                completion.completed(true);
                        } else {

                            // A failed request reports false and leaves the local table untouched.
                            if (completion != null)
                                completion.completed(false);
                        }
                    }

                    @Override
                    public void onStep(String step) {

                    }
                });

                representation.run();

                break;

            case Delete:

                // Delete needs no server call: the row and its translations are removed locally
                // and success is reported at once.
                fpGenericDataSource ds = openTemporalConnection();

                deleteRow(ds, tracker.getCode());

                closeTemporalConnection(ds);

                if (completion != null)
                    completion.completed(true);

                break;
        }
    }


    @Override
    public void meetRequirements(IProcessDataCallback completion) {
        // Service kinds have no prerequisites, so the check passes immediately.
        if (completion != null)
            completion.completed(true);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_TiposServicio");
        // Clears the TSER translations along with the table, passing no specific code.
        cTranslations.clearTranslationsForClassCode("TSER", null);
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // The source is ordered by Codigo and left writable, since addRowsFrom inserts through it.
        genericData.setQuery("SELECT * FROM tm_TiposServicio order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(IProcessDataCallback completion) {
        RestfulServerGetServiceKinds download = new RestfulServerGetServiceKinds();

        download.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object response, cRestfulBase.RequestResultStatus resultStatus, Object result) {

                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {

                    // A successful but null result counts as an empty download and reports
                    // success; otherwise insertion starts at index 0.
                    if (result != null)
                        addRowsFrom((ServiceKind[]) result, 0, completion);
                    else if (completion != null)
                        completion.completed(true);
                } else {

                    if (completion != null)
                        completion.completed(false);
                }
            }

            @Override
            public void onStep(String step) {

            }
        });

        download.run();
    }


    /**
     * Inserts data[index] through genericData and recurses with index + 1, one call frame per
     * element; e.g. with 3 kinds, indexes 0, 1 and 2 are inserted and the call with index 3
     * completes with true. An empty array completes at once, and genericData must already be set
     * by createDataConnection.
     */
    public final void addRowsFrom(ServiceKind[] data, int index, IProcessDataCallback completion) {

        if (data.length <= index) {

            if (completion != null)
                completion.completed(true);

            return;
        }

        addRow(genericData, data[index]);

        addRowsFrom(data, index + 1, completion);
    }


    // Delegado estático de addRowsFrom
    public static void delegateAddRows(DownloadServiceKinds caller, ServiceKind[] data, int index, IProcessDataCallback completion) {
        // Static forwarder to the instance method with the same arguments.
        caller.addRowsFrom(data, index, completion);
    }
}
