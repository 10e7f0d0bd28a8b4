/*
 * Downloads zones and their detail records into tm_Zonas and tm_PuestosConsumo and applies tracked
 * zone changes. A zone row is always written together with its details: addRow inserts both,
 * modifyRow updates the zone and rebuilds its details, and deleteRow removes both by zone code.
 * clearAllData first copies the current tm_PuestosConsumo rows into the static zoneDetailValues
 * list through a separate read-only connection, then empties both tables. processData fetches
 * every zone and inserts them through the genericData that createDataConnection opens, and
 * addZonesFrom then sets the CLNT ZONASPUESTOSSINO flag from whether any zone arrived.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetZone;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetZones;
import com.selvorix.pos.commons.syncro.structs.Zone;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class DownloadZones extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_ZONES";

    /**
     * Snapshot of the tm_PuestosConsumo rows taken by clearAllData just before that table is
     * emptied. It is static and replaced with a new list on each clearAllData call.
     */
    public static ArrayList<ContentValues> zoneDetailValues;

    public static ContentValues toContentValues(Zone zone) {
        ContentValues values = new ContentValues();
        values.put("Codigo", zone.code);
        values.put("ZoneId", zone.id);
        values.put("Nombre", zone.zName);
        values.put("Tarifa", zone.idRate);
        if (zone.isExternal)
            values.put("IsExternal", "A");
        else
            values.put("IsExternal", "I");

        return values;
    }

    /**
     * Inserts one tm_PuestosConsumo row per element of zone.details, each tagged with Zona_Codigo
     * set to zone.code so deleteRow and modifyRow can remove them by zone code. The inserts are
     * plain, so calling this twice for the same zone duplicates its details.
     */
    public static void insertDetails(fpGenericDataSource genericDataSource, Zone zone) {
        String zoneCode = zone.code;

        Iterator iterator = Arrays.asList(zone.details).iterator();

        while (iterator.hasNext()) {
            Zone.Detail zonedetail = (Zone.Detail) iterator.next();
            ContentValues values = ContentValuesHelper.createContentValues("Zona_Codigo", zoneCode);
            values.put("Codigo", zonedetail.codeDetail);
            values.put("Nombre", zonedetail.dName);
            values.put("Tipo", zonedetail.kind);
            values.put("Agrupable", zonedetail.groupable);

            // Only a color equal to the literal text "null" leaves the Color column out of the
            // row; any other value is put as given.
            if (pBasics.isEquals(zonedetail.color, "null")) {
                // nothing to do here
            } else {
            values.put("Color", zonedetail.color);
            }

            values.put("NumComensales", zonedetail.guests);
            values.put("WIDTH", zonedetail.width);
            values.put("HEIGHT", zonedetail.height);
            values.put("XPOS", zonedetail.xPos);
            values.put("YPOS", zonedetail.yPos);
            values.put("XRESIZE", zonedetail.xResize);
            values.put("YRESIZE", zonedetail.yResize);
            String imageCode = zonedetail.imageCode;
            values.put("Codigo_Grafico", imageCode);
            cCore core = cCore.INSTANCE;
            // The image bytes come from imageCode: cCore maps the code to a resource, loads that
            // table image, and pBasics converts the drawable into the bytes stored next to
            // Codigo_Grafico.
            values.put("Imagen", pBasics.getBytesFromDrawable(core.getTableImageById(core.getResourceFromTableImageId(imageCode), true)));
            genericDataSource.insert("tm_PuestosConsumo", values);
        }
    }

    /**
     * The zone row goes in first, then its details under the same zone code.
     */
    public static void addRow(fpGenericDataSource genericDataSource, Zone zone) {
        genericDataSource.insert("tm_Zonas", toContentValues(zone));
        insertDetails(genericDataSource, zone);
    }

    /**
     * Removes the zone and every detail row that carries its code; either table may have no match.
     */
    public static void deleteRow(fpGenericDataSource genericDataSource, String code) {
        genericDataSource.delete("tm_Zonas", "Codigo=?", new String[]{ code });
        genericDataSource.delete("tm_PuestosConsumo", "Zona_Codigo=?", new String[]{ code });
    }

    /**
     * Updates the zone row by code, then replaces its details wholesale, so a detail dropped on
     * the server also disappears locally. The new details are inserted under zone.code, which
     * matches code only when the zone keeps the same code.
     */
    public static void modifyRow(fpGenericDataSource genericDataSource, Zone zone, String code) {
        genericDataSource.modify("tm_Zonas", toContentValues(zone), "Codigo=?", new String[]{ code });

        genericDataSource.delete("tm_PuestosConsumo", "Zona_Codigo=?", new String[]{ code });
        insertDetails(genericDataSource, zone);
    }

    public static void continueAddingZones(DownloadZones downloadZones, Zone[] arrayZones, int index, IProcessDataCallback completionCallback) {
        downloadZones.addZonesFrom(arrayZones, index, completionCallback);
    }

    @Override
    public void createDataConnection() {
        // addZonesFrom writes through this writable genericData on the main connection, so it must
        // be set up before insertion starts.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Zonas order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // A fresh list is created on every call, so earlier snapshots are discarded even when the
        // table turns out to be empty.
        zoneDetailValues = new ArrayList();
        fpGenericDataSource genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_PuestosConsumo order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
        // A missing or empty cursor skips collection and leaves zoneDetailValues as an empty,
        // non-null list.
        if (genericData.getCursor() != null && genericData.getCursor().getCount() > 0) {
            genericData.getCursor().moveToFirst();

            while(!CursorEndChecker.isCursorAtEnd(genericData)) {
                RecordCollector.collectRecord(genericData, zoneDetailValues);
            }
        }
        // The read-only connection is closed and destroyed before the deletes, so the snapshot is
        // taken from the rows as they were.
        genericData.closeDataConnection();
        genericData.destroy();
        doDeleteTable("tm_Zonas");
        doDeleteTable("tm_PuestosConsumo");
    }

    @Override
    public void meetRequirements(IProcessDataCallback completionCallback) {
        if (completionCallback != null) {
            completionCallback.completed(true);
        }
    }

    /**
     * Inserts zones recursively from index, one call per element. At the end it sets
     * ZONASPUESTOSSINO from the whole array length, not from how many zones this call inserted.
     * For example, continuing at index 2 of a 3-zone array inserts one zone and still stores S. An
     * empty array stores N and completes true at once.
     */
    public final void addZonesFrom(Zone[] arrayZones, int index, IProcessDataCallback completionCallback) {
        if (arrayZones.length <= index) {
            if (arrayZones.length > 0) {
                fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "S");
            } else{
                fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "N");
            }
            if (completionCallback != null) {
                completionCallback.completed(true);
            }
            return;
        }
        addRow(genericData, arrayZones[index]);

        addZonesFrom(arrayZones, index + 1, completionCallback);
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        // On success the response is cast to Zone[] and inserted from index 0. A successful call
        // with a null response completes true without setting ZONASPUESTOSSINO. A failed request
        // completes false.
        new RestfulServerGetZones().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if (response != null) {
                        addZonesFrom((Zone[])response, 0, completionCallback);
                    } else {
                        if (completionCallback != null) {
                            completionCallback.completed(true);
                        }
                    }
                } else {
                    if (completionCallback != null) {
                        completionCallback.completed(false);
                    }
                }
            }

            @Override
            public void onStep(String step) {

            }
        }).run();
    }

    /**
     * Applies one tracked zone change. Insert and Edit fetch that zone by the tracker's code and
     * write it on a temporary connection that is destroyed before the callback. Delete removes the
     * zone and its details locally with no server call. A null tracker just completes true.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback completionCallback) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    new RestfulServerGetZone(tracker.getCode()).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object response) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource conn = createTemporalDataConnection();
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // Deleting the zone and its details first means an Insert
                                        // for a code that already exists replaces it instead of
                                        // duplicating rows.
                                        deleteRow(conn, tracker.getCode());
                                        addRow(conn, (Zone)response);
                                        break;
                                    case Edit:
                                        // Edit rewrites the zone row and rebuilds its details for
                                        // the tracker's code.
                                        modifyRow(conn, (Zone)response, tracker.getCode());
                                        break;
                                }
                                destroyTemporalDataConnection(conn);
                                if (completionCallback != null)
                                    completionCallback.completed(true);
                            } else {
                                if (completionCallback != null) {
                                    completionCallback.completed(false);
                                }
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    }).run();
                    break;
                case Delete:
                    // Removal needs no server data, so both tables are cleared for that code right
                    // away and success is reported.
                    fpGenericDataSource conn = createTemporalDataConnection();
                    deleteRow(conn, tracker.getCode());
                    destroyTemporalDataConnection(conn);
                    if (completionCallback != null) {
                        completionCallback.completed(true);
                    }
                    break;
            }
        } else {
            if (completionCallback != null) {
                completionCallback.completed(true);
            }
        }
    }
}
