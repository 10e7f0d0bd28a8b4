/*
 * Mirrors monitor records from a RESTful server into the single table tm_Monitors, which has no
 * detail rows or translations. processData fetches the full list and inserts each entry through
 * addRowsFrom on the genericData connection opened by createDataConnection. processTracker applies
 * one tracked change on a temporary connection. Insert deletes and re-adds the row, Edit updates
 * it in place through modifyRow, and Delete removes it locally without a request. The callback
 * gets true on success or when there is nothing to do, and false when a request fails.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetMonitor;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetMonitors;
import com.selvorix.pos.commons.syncro.structs.Monitor;

public class DownloadMonitors extends DownloadSkeleton {
    /**
     * Language-string key for the progress dialog sub-caption shown while monitors download.
     */
    public static String dialogSubCaption="CLOUD_DOWNLOADING_MONITORS";

    public DownloadMonitors() {

    }

    @Override
    public void createDataConnection() {
        genericData=new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Monitors order by Code");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_Monitors");
    }

    /**
     * Inserts without checking for an existing row with the same code. processTracker's Insert
     * path deletes first for this reason.
     */
    public static void addRow(fpGenericDataSource source, Monitor data) {
        source.insert("tm_Monitors", toContentValues(data));
    }

    /**
     * Removes the row whose Codigo column matches code. No match removes nothing.
     */
    public static void deleteRow(fpGenericDataSource source, String code) {
        source.delete("tm_Monitors", "Codigo=?", new String[] { code });
    }

    public static void runAddRows(DownloadMonitors source, Monitor[] data, int position, IProcessDataCallback callback) {
        source.addRowsFrom(data, position, callback);
    }

    /**
     * Recursively inserts data[position] and moves to the next index. For 2 monitors from position
     * 0 it inserts indexes 0 and 1, and the call at position 2 reports true.
     */
    public final void addRowsFrom(Monitor[] data, int position, IProcessDataCallback callback) {
        if (data.length<=position) {
            if (callback!=null) callback.completed(true);
            return;
        }
        DownloadMonitors.addRow(this.genericData,data[position]);
        addRowsFrom(data,position+1, callback);
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        new RestfulServerGetMonitors()
                .setRequestCallback(
                        new cRestfulBase.RequestCallback() {
                            @Override
                            public void onStep(String step) {

                            }

                            @Override
                            public void onFinished(Object requestResponse, cRestfulBase.RequestResultStatus resultStatus, Object requestResponseEntity) {
                                if (resultStatus== cRestfulBase.RequestResultStatus.Successful) {
                                    if (requestResponseEntity!=null) {
                                        addRowsFrom((Monitor[])requestResponseEntity,0,callback);
                                    }
                                    else {
                                        if (callback!=null) callback.completed(true);
                                    }
                                }
                                else {
                                    if (callback!=null) callback.completed(false);
                                }
                            }
                        }
                )
                .run();
    }

    /**
     * Stores code, id, name and mode. modifyRow reuses this mapping for updates.
     */
    public static ContentValues toContentValues(Monitor data) {
        ContentValues values = new ContentValues();
        values.put ("Codigo",data.code);
        values.put ("MonitorId",data.id);
        values.put ("Nombre",data.name);
        values.put ("Modo",data.mode);
        return values;
    }

    /**
     * Overwrites the mapped columns of the row whose Codigo matches code and adds no new row.
     */
    public static void modifyRow(fpGenericDataSource source, Monitor data, String code) {
        source.modify("tm_Monitors", toContentValues(data), "Codigo=?", new String[]{ code });
    }

    /**
     * A null tracker counts as success. Only Insert and Edit go through the server, and their
     * callback fires after the request finishes.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    new RestfulServerGetMonitor(tracker.getCode())
                            .setRequestCallback(
                                    new cRestfulBase.RequestCallback() {
                                        @Override
                                        public void onStep(String step) {
                                        }
                                        @Override
                                        public void onFinished(Object requestResponse, cRestfulBase.RequestResultStatus resultStatus, Object requestResponseEntity) {
                                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                                // The temporary connection is opened for both kinds
                                                // and destroyed after the switch whichever branch
                                                // ran.
                                                fpGenericDataSource tempGeneric = DownloadMonitors.createTemporalDataConnection();
                                                switch (tracker.getKindValue()) {
                                                    case Insert:
                                                        // Deleting before adding keeps an Insert for a code
                                                        // that is already present from producing two rows.
                                                        DownloadMonitors.deleteRow(tempGeneric, tracker.getCode());
                                                        DownloadMonitors.addRow(tempGeneric, (Monitor) requestResponseEntity);
                                                        break;
                                                    case Edit:
                                                        // Edit updates the existing row rather than deleting
                                                        // and re-adding it, unlike the Insert branch.
                                                        DownloadMonitors.modifyRow(tempGeneric, (Monitor) requestResponseEntity, tracker.getCode());
                                                        break;
                                                }
                                                DownloadMonitors.destroyTemporalDataConnection(tempGeneric);
                                                if (callback!=null) callback.completed(true);
                                            } else {
                                                if (callback!=null) callback.completed(false);
                                            }
                                        }
                                    }
                            )
                            .run();
                    break;
                case Delete:
                    fpGenericDataSource tempGeneric = DownloadMonitors.createTemporalDataConnection();
                    DownloadMonitors.deleteRow(tempGeneric, tracker.getCode());
                    DownloadMonitors.destroyTemporalDataConnection(tempGeneric);

                    if (callback!=null) callback.completed(true);

                    break;
            }
        } else {
            if (callback!=null) callback.completed(true);
        }
    }
}
