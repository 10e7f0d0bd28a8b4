/*
 * Keeps the global t0_Parametros table in step with region properties fetched from the server.
 * sync decides whether a quick pending-changes check is enough or a full download is needed, and
 * the full download goes through syncForced and RegionPropertiesCallback. writeProperties rebuilds
 * the table from a downloaded array. hasAnyParameters and hasRequiredParameters count rows on the
 * "glo" connection to tell whether the local table is usable. Each query opens its own data source
 * and closes and destroys it before returning.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetPendingRegionsProperties;
import com.selvorix.cloud.commons.restful.cRestfulGetRegionsProperties;
import com.selvorix.cloud.commons.structs.cPendingResult;
import com.selvorix.cloud.commons.structs.cRegionProperty;
import com.selvorix.pos.assist.CursorIntReader;

import java.util.Date;

public class cDBRegionsProperties {
    public static void replaceAllProperties(cRegionProperty[] properties) {
        writeProperties(properties);
    }


    /**
     * Returns true when t0_Parametros holds at least one row; the count stays 0 if the cursor is
     * null or empty.
     */
    public static boolean hasAnyParameters() {
        fpGenericDataSource dataAdapter = null;
        int counter = 0;
        dataAdapter = app.db.DataSourceFactory.createDataSource(null, "glo", "select count(*) from t0_Parametros");
        dataAdapter.activateDataConnection(true);
        if (dataAdapter.getCursor() != null && dataAdapter.getCursor().getCount() > 0) {
            counter = CursorIntReader.readFirstInt(dataAdapter,0);
        }
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;

        return (counter>0);
    }

    /**
     * Checks the keys Z_DELETESALES, REPRINT_TICKET, NIF, CHANGE_TICKET and ALWAYS_PRINT in that
     * order, each with its own count query, and returns false at the first key with no row. For
     * example, if NIF is missing, CHANGE_TICKET and ALWAYS_PRINT are never queried.
     */
    public static boolean hasRequiredParameters() {
        fpGenericDataSource dataAdapter = null;
        int counter = 0;
        dataAdapter = app.db.DataSourceFactory.createDataSource(null, "glo", "select count(*) from t0_Parametros where CLAVE = 'Z_DELETESALES'");
        dataAdapter.activateDataConnection(true);
        if (dataAdapter.getCursor() != null && dataAdapter.getCursor().getCount() > 0) {
            counter = CursorIntReader.readFirstInt(dataAdapter,0);
        }
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;
        // The connection for this query is already closed and destroyed, so returning early here
        // leaves nothing open.
        if (!(counter>0)) return false;

        dataAdapter = new fpGenericDataSource(null);
        dataAdapter.setConnectionId("glo");
        counter = 0;
        dataAdapter.setQuery("select count(*) from t0_Parametros where CLAVE = 'REPRINT_TICKET'");
        dataAdapter.activateDataConnection(true);
        if (dataAdapter.getCursor() != null && dataAdapter.getCursor().getCount() > 0) {
            counter = CursorIntReader.readFirstInt(dataAdapter,0);
        }
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;


        if (!(counter>0)) return false;

        dataAdapter = new fpGenericDataSource(null);
        dataAdapter.setConnectionId("glo");
        counter = 0;
        dataAdapter.setQuery("select count(*) from t0_Parametros where CLAVE = 'NIF'");
        dataAdapter.activateDataConnection(true);
        if (dataAdapter.getCursor() != null && dataAdapter.getCursor().getCount() > 0) {
            counter = CursorIntReader.readFirstInt(dataAdapter,0);
        }
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;


        if (!(counter>0)) return false;

        dataAdapter = new fpGenericDataSource(null);
        dataAdapter.setConnectionId("glo");
        counter = 0;
        dataAdapter.setQuery("select count(*) from t0_Parametros where CLAVE = 'CHANGE_TICKET'");
        dataAdapter.activateDataConnection(true);
        if (dataAdapter.getCursor() != null && dataAdapter.getCursor().getCount() > 0) {
            counter = CursorIntReader.readFirstInt(dataAdapter,0);
        }
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;


        if (!(counter>0)) return false;

        dataAdapter = new fpGenericDataSource(null);
        dataAdapter.setConnectionId("glo");
        counter = 0;
        dataAdapter.setQuery("select count(*) from t0_Parametros where CLAVE = 'ALWAYS_PRINT'");
        dataAdapter.activateDataConnection(true);
        if (dataAdapter.getCursor() != null && dataAdapter.getCursor().getCount() > 0) {
            counter = CursorIntReader.readFirstInt(dataAdapter,0);
        }
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;


        return (counter>0);
    }

    /**
     * Rebuilds t0_Parametros. A delete with an empty condition runs first, then one row per
     * property for region "*", plus one row per listed region. When properties is null, only the
     * delete runs.
     */
    public static void writeProperties(cRegionProperty[] properties) {
        fpGenericDataSource dataAdapter = null;
        dataAdapter = DataSourceFactory.createDataSource(null, "glo");
        dataAdapter.activateDataConnection(false);
        dataAdapter.delete("t0_Parametros","", null);
        dataAdapter.closeDataConnection();
        dataAdapter.destroy();
        dataAdapter = null;

        if (properties!=null) {
            dataAdapter = new fpGenericDataSource(null);
            dataAdapter.setConnectionId("glo");
            dataAdapter.setQuery("SELECT * from t0_Parametros");
            dataAdapter.activateDataConnection(false);

            ContentValues values;
            for (cRegionProperty property : properties) {
                values = null;
                // The "*" row stores the default: S when isDefault is set, otherwise N.
                values = ContentValuesHelper.createContentValues("REGION", "*");
                values.put("CLAVE", property.code);
                if (property.isDefault) values.put("VALOR", "S");
                else values.put("VALOR", "N");
                dataAdapter.insert("t0_Parametros", values);
                dataAdapter.refreshCursor();

                // Region rows hold the opposite of the default, so each listed region is an
                // exception to it. Example: code X, isDefault true and regions [A] give rows (*,
                // X, S) and (A, X, N).
                if (property.regions != null)
                    for (String itera : property.regions) {
                        values = null;
                        values = ContentValuesHelper.createContentValues("REGION", itera);
                        values.put("CLAVE", property.code);
                        if (!property.isDefault) values.put("VALOR", "S");
                        else values.put("VALOR", "N");
                        dataAdapter.insert("t0_Parametros", values);
                        dataAdapter.refreshCursor();
                    }
            }
            dataAdapter.closeDataConnection();
            dataAdapter.destroy();
            dataAdapter = null;
        }
    }

    /**
     * Runs a full download unless all of these hold: the last sync date is stored, the table has
     * rows, every required key exists and the caller did not force. When they all hold, it only
     * asks the server whether anything changed since that date.
     */
    public static void sync(boolean force, iSyncCallback callback) {
        final Date date = new Date();

        // The last sync date is kept in config section CAJA under LASTREGPROPERTIESSYNC. An empty
        // value sends sync straight to the full download.
        String returnedLastSyncDate_lp = fpConfigData.getConfig("CAJA","LASTREGPROPERTIESSYNC");
        if (pBasics.isNotNullAndEmpty(returnedLastSyncDate_lp)) {
            Date tempDate = pBasics.getDateFromField(returnedLastSyncDate_lp + "000000");
            if (tempDate != null) {
                // Milliseconds divided by 60000, then 60, then 24 give whole days. Example: a last
                // sync five days ago gives diff 5, which is above 4, so force becomes true and the
                // full download runs.
                long diff = (date.getTime() - tempDate.getTime()) / 60000 / 60 / 24;
                if (diff > 4) force = true;
            }
        }

        final boolean connected = !force && (pBasics.isNotNullAndEmpty(returnedLastSyncDate_lp)) && (hasAnyParameters()) && (hasRequiredParameters());


        if (!connected) {
            // Every fallback path here calls syncForced with false, so RegionPropertiesCallback
            // takes its dialog path.
            syncForced(false, date, callback);
            return;
        } else {
            cRestfulBase restClientController = new cRestfulGetPendingRegionsProperties(returnedLastSyncDate_lp);

            restClientController.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {
                }

                @Override
                public void onFinished(Object task, cRestfulBase.RequestResultStatus returnStatus, Object data) {
                    switch (returnStatus) {
                        case Error:
                            // A failed pending check falls back to the full download rather than
                            // ending the sync.
                            syncForced(false, date, callback);
                            break;
                        case Successful: {
                            cPendingResult pendingResultObject = (cPendingResult)data;
                            // When the server reports no update, the callback is told the sync
                            // finished and nothing is downloaded.
                            if (!pendingResultObject.isUpdated) {
                                if (callback != null) callback.finished();
                                return;
                            }
                            syncForced(false, date, callback);
                        }
                    }
                }
            });

            restClientController.run();
        }
    }

    /**
     * Starts the full properties download and leaves the reply to a RegionPropertiesCallback built
     * from the given flag, date and callback.
     */
    public static void syncForced(boolean forced, Date date, iSyncCallback callback) {
        cRestfulBase restClientController = new cRestfulGetRegionsProperties();

        restClientController.setRequestCallback(new RegionPropertiesCallback(forced, date, callback));

        restClientController.run();
    }

    /**
     * Callers may pass null; the code here checks for null before calling finished.
     */
    public interface iSyncCallback {
        void finished();
    }
}
