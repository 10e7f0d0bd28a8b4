/*
 * Downloads the selected company's zones into tm_Zonas and their seats into tm_PuestosConsumo,
 * keeping only zones whose store id equals the selected store. clearAllData snapshots the existing
 * seat rows into detailValues before emptying both tables, so insertDetails can give re-downloaded
 * seats their earlier position, size and graphic. meetRequirements loads the price levels that
 * toZoneValues needs to turn a rate id into a local code. processData fetches all zones, and
 * addZonesFrom inserts them one at a time through genericData, which createDataConnection opens.
 * processTracker applies one tracked change using cached price levels, and every path reports
 * through the callback.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetZone;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetZones;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cZone;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cDownloadZones extends cDownloadSkeleton {
    /**
     * Read by getPriceLevelCode; set by meetRequirements or copied from cDownloadCache. While it
     * is null, every zone's Tarifa is null.
     */
    public static cPriceLevel[] priceLevels = null;
    /**
     * Seat rows captured by clearAllData before the tables are emptied; processTracker sets it to
     * null so single changes use the cloud geometry.
     */
    public static ArrayList<ContentValues> detailValues = null;
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_ZONES";


    /**
     * Inserts the zone and its seats, sets ZONASPUESTOSSINO to "S", and records a Configuration
     * Edit tracker for that key change.
     */
    public static void addRow(fpGenericDataSource genericData, cZone zone) {
        genericData.insert("tm_Zonas", toZoneValues(zone));
        insertDetails(genericData, zone);
        fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    /**
     * Removes the zone and every seat whose zone code matches.
     */
    public static void deleteRow(fpGenericDataSource genericData, String code) {
        genericData.delete("tm_Zonas", "Codigo=?", new String[]{code});
        genericData.delete("tm_PuestosConsumo", "Zona_Codigo=?", new String[]{code});
    }

    public static void addZonesWithCallback(cDownloadZones downloader, cZone[] zones, int index, IProcessDataCallback callback) {
        downloader.addZonesFrom(zones, index, callback);
    }

    public static void setPriceLevels(cPriceLevel[] priceLevels) {
        cDownloadZones.priceLevels = priceLevels;
    }

    public static boolean isZoneForStore(cZone zone) {
        return isSelectedStoreZone(zone);
    }

    /**
     * Tarifa holds the local price level code, or null when the rate id is unknown; IsExternal is
     * "A" for external zones and "I" otherwise.
     */
    public static ContentValues toZoneValues(cZone zone) {
        ContentValues values = new ContentValues();
        values.put("Codigo", zone.code);
        values.put("Nombre", zone.zName);
        values.put("Tarifa", getPriceLevelCode(zone.idRate));
        values.put("ZoneId", zone.id);
        if (zone.isExternal) {
            values.put("IsExternal", "A");
        } else {
            values.put("IsExternal", "I");
        }
        return values;
    }

    // Resolves the local price level code from its cloud id
    private static String getPriceLevelCode(String id) {
        // The first level with an equal id wins; no match, or no loaded levels, gives null.
        if (cDownloadZones.priceLevels == null) return null;
        for (cPriceLevel priceLevel : cDownloadZones.priceLevels) {
            if (pBasics.isEquals(priceLevel.id, id)) return priceLevel.code;
        }
        return null;
    }

    // Inserts the zone's seats, keeping the geometry and graphic previously stored locally
    public static void insertDetails(fpGenericDataSource genericData, cZone zone) {
        String idZona = zone.code;
        for (cZone.Detail detail : zone.details) {
            // Seat rows carry zone.code, not the code passed to modifyRow.
            ContentValues itemValues = ContentValuesHelper.createContentValues("Zona_Codigo", idZona);
            itemValues.put("Codigo", detail.codeDetail);
            itemValues.put("Nombre", detail.dName);
            itemValues.put("Tipo", detail.kind);
            itemValues.put("Agrupable", detail.groupable);
            // A color is stored only when its text is non-empty and not the literal "null";
            // otherwise the Color column is left out of the row.
            if ((!pBasics.isEquals(detail.color, "null")) && (pBasics.isNotNullAndEmpty(detail.color))) {
                itemValues.put("Color", parseColor(detail.color));
            }
            itemValues.put("NumComensales", detail.guests);
            itemValues.put("WIDTH", detail.width);
            itemValues.put("HEIGHT", detail.height);
            itemValues.put("XPOS", detail.xPos);
            itemValues.put("YPOS", detail.yPos);
            itemValues.put("XRESIZE", detail.xResize);
            itemValues.put("YRESIZE", detail.yResize);

            // By default the graphic follows the seat kind, and the image bytes are built from
            // that graphic.
            String defaultResource = cCore.INSTANCE.getDefaultResourceFromTableKind(detail.kind);
            itemValues.put("Codigo_Grafico", defaultResource);
            itemValues.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById(cCore.INSTANCE.getResourceFromTableImageId(defaultResource),true)));
            // A saved seat matches on both seat code and zone code. Its six geometry values
            // replace the cloud ones, and its graphic and image replace the defaults only when the
            // saved graphic code is non-empty. For example, seat "4" of zone "2" saved at XPOS 150
            // is inserted at 150 whatever xPos the cloud sends. With several matches the last one
            // wins.
            if (detailValues != null) {
                for (ContentValues tmpValues : detailValues) {
                    if (tmpValues == null) continue;
                    if (pBasics.isEquals(detail.codeDetail, tmpValues.getAsString("Codigo")) &&
                        pBasics.isEquals(idZona, tmpValues.getAsString("Zona_Codigo"))) {
                        // take values from old
                        itemValues.put("WIDTH", tmpValues.getAsDouble("WIDTH"));
                        itemValues.put("HEIGHT", tmpValues.getAsDouble("HEIGHT"));
                        itemValues.put("XPOS", tmpValues.getAsDouble("XPOS"));
                        itemValues.put("YPOS", tmpValues.getAsDouble("YPOS"));
                        itemValues.put("XRESIZE", tmpValues.getAsDouble("XRESIZE"));
                        itemValues.put("YRESIZE", tmpValues.getAsDouble("YRESIZE"));
                        if (pBasics.isNotNullAndEmpty(tmpValues.getAsString("Codigo_Grafico"))) {
                            itemValues.put("Codigo_Grafico", tmpValues.getAsString("Codigo_Grafico"));
                            itemValues.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById(cCore.INSTANCE.getResourceFromTableImageId(tmpValues.getAsString("Codigo_Grafico")),true)));
                        }
                    }
                }
            }
            genericData.insert("tm_PuestosConsumo", itemValues);
        }
    }

    /**
     * A zone with no store id never counts as the selected store's; otherwise the two ids must be
     * equal.
     */
    public static boolean isSelectedStoreZone(cZone zone) {
        if (zone.idStore == null) return false;
        if (pBasics.isEquals(zone.idStore, cCloudCommon.getSelectedStore())) return true;
        return false;
    }

    /**
     * Updates the zone row found by the old code, deletes every seat under that code, and inserts
     * the new seats under zone.code. If the code changes from "2" to "3", the seats of "2" are
     * removed and reappear under "3".
     */
    public static void modifyRow(fpGenericDataSource genericData, cZone zone, String code) {
        genericData.modify("tm_Zonas", toZoneValues(zone), "Codigo=?", new String[]{code});
        genericData.delete("tm_PuestosConsumo", "Zona_Codigo=?", new String[]{code});
        insertDetails(genericData, zone);
        fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    @Override
    public void createDataConnection() {
        // Opened writable on the "main" connection; addZonesFrom inserts through this source, so
        // it must be open before processData runs.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Zonas order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    @Override
    public void clearAllData() { // Keeps the current seats so their layout survives the download
        // A new list on each call, so any earlier snapshot is dropped.
        detailValues = new ArrayList<ContentValues>();
        fpGenericDataSource dsPuestosConsumo = new fpGenericDataSource(null);
        dsPuestosConsumo.setConnectionId("main");
        dsPuestosConsumo.setQuery("SELECT * FROM tm_PuestosConsumo order by Codigo");
        dsPuestosConsumo.setIsReadOnly(true);
        dsPuestosConsumo.activateDataConnection(Boolean.FALSE);
        if (dsPuestosConsumo.getCursor() != null && dsPuestosConsumo.getCursor().getCount() > 0) {
            dsPuestosConsumo.getCursor().moveToFirst();
            // The loop ends only when the cursor reaches the end, so each collectRecord call has
            // to move it forward.
            while (!CursorEndChecker.isCursorAtEnd(dsPuestosConsumo)) {
                RecordCollector.collectRecord(dsPuestosConsumo, detailValues);
            }
        }
        dsPuestosConsumo.closeDataConnection();
        dsPuestosConsumo.destroy();

        // The tables are emptied only after the snapshot is taken; in the reverse order
        // detailValues would stay empty and every seat layout would be lost.
        doDeleteTable("tm_Zonas");
        doDeleteTable("tm_PuestosConsumo");
    }

    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        // Fetches price levels; success replaces priceLevels and reports true, failure keeps the
        // old array and reports false.
        cRestfulGetPriceLevels restfulGetPriceLevels = new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany());
        restfulGetPriceLevels.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String status) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    cDownloadZones.priceLevels = (cPriceLevel[])resultData;
                    if (callback != null) callback.completed(true);
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        }).run();
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        cRestfulGetZones restfulGetZones = new cRestfulGetZones(cCloudCommon.getSelectedCompany());
        restfulGetZones.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String status) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (resultData != null) {
                        cDownloadZones.this.addZonesFrom((cZone[])resultData, 0, callback);
                        return;
                    }
                    if (callback != null) callback.completed(true);
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        }).run();
    }

    /**
     * Handles one zone per nested call, starting at index 0, and skips zones of other stores. When
     * index reaches the array length, ZONASPUESTOSSINO is set from the number of zones received,
     * not the number inserted: 3 received gives "S", 0 gives "N". The callback runs once, at the
     * end.
     */
    public final void addZonesFrom(cZone[] zones, int index, IProcessDataCallback callback) {
        if (zones.length <= index) {
            if (zones.length > 0) {
                fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "S");
            } else {
                fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "N");
            }
            if (callback != null) callback.completed(true);
            return;
        }
        if (isSelectedStoreZone(zones[index])) {
            cDownloadZones.addRow(cDownloadZones.this.genericData, zones[index]);
        }
        addZonesFrom(zones, index + 1, callback);
    }

    /**
     * Applies one tracked change. Insert and Edit fetch the zone by its cloud id and change the
     * tables only when it belongs to the selected store, reporting true either way. Delete removes
     * the zone by code at once, and a null tracker completes with true.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    cDownloadZones.priceLevels = cDownloadCache.priceLevels;
                    // Clearing the snapshot makes insertDetails use the cloud geometry rather than
                    // rows left from an earlier full download.
                    cDownloadZones.detailValues = null;
                    new cRestfulGetZone(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String status) {

                        }

                        @Override
                        public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                cZone zone = (cZone) resultData;
                                if (isSelectedStoreZone(zone)) {
                                    // The temporary connection lives only for this change and is
                                    // destroyed before the callback.
                                    fpGenericDataSource customConnection = createTemporalDataConnection();
                                    switch (tracker.getKind()) {
                                        case Delete:
                                            break;
                                        case Edit:
                                            modifyRow(customConnection, zone, tracker.code);
                                            break;
                                        case Insert:
                                            // Deleting first stops a repeated insert of the same
                                            // code from leaving duplicate zone or seat rows.
                                            deleteRow(customConnection, tracker.code);
                                            addRow(customConnection, zone);
                                            break;
                                    }
                                    destroyTemporalDataConnection(customConnection);
                                }
                                if (callback != null) callback.completed(true);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    }).run();
                    break;
                case Delete:
                    fpGenericDataSource customConnection = createTemporalDataConnection();
                    deleteRow(customConnection, tracker.code);
                    destroyTemporalDataConnection(customConnection);
                    if (callback != null) callback.completed(true);
                    break;
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }

}
