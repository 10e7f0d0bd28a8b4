/*
 * Uploads local zones and their detail rows to the cloud, one zone for each processData call.
 * meetRequirements must run first: it fetches the company's price levels into the static
 * priceLevels table, which buildZone uses to turn each zone's Tarifa code into a price level id.
 * createDataConnection opens the zone query. processData then takes the row under its cursor,
 * builds a cZone whose details are read from tm_PuestosConsumo by zone code, and sends it with
 * cRestfulCreateZone, passing the outcome to the listener.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateZone;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cZone;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cUploadZones extends cUploadSkeleton {

    /**
     * Replaces the table that every instance shares; passing null makes every lookup return null.
     */
    public static void setPriceLevels(cPriceLevel[] levels) {
        priceLevels = levels;
    }

    /**
     * Static, so a table loaded by one instance's meetRequirements is seen by all instances.
     */
    public static cPriceLevel[] priceLevels = null;
    /**
     * Scans the table in order and returns the id of the first level whose code matches; returns
     * null when no table is loaded or nothing matches. With levels coded 1 and 2 and Tarifa 2, the
     * second level's id is returned.
     */
    private String findPriceLevelId(String priceLevelCode) {
        if (priceLevels == null) return null;
        for (cPriceLevel rPriceLevel : priceLevels) {
            if (pBasics.isEquals(rPriceLevel.code, priceLevelCode)) return rPriceLevel.id;
        }
        return null;
    }

    /**
     * Uses its own data source, separate from genericData, and closes and destroys it before
     * returning; returns an empty list when the zone has no rows.
     */
    private ArrayList<ContentValues> loadZoneDetails(String code) {
        final ArrayList<ContentValues> details = new ArrayList<>();
        final fpGenericDataSource genericDataDetails = DataSourceFactory.createDataSource(null, "main");
        // single quotes are doubled so the code cannot break out of the SQL literal
        final String escapedCode = code == null ? null : code.replace("'", "''");
        // For code O'B the query ends with Zona_Codigo = 'O''B' order by Codigo, so details come
        // in code order.
        QueryConfigurer.configureQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '", escapedCode, "' order by Codigo", genericDataDetails, true);
        if (RowCounter.countRows(genericDataDetails, false) > 0) {
            genericDataDetails.getCursor().moveToFirst();
            // The loop ends only when CursorEndChecker reports the end, so it relies on
            // collectRecord moving the cursor forward.
            while (!CursorEndChecker.isCursorAtEnd(genericDataDetails)) {
                RecordCollector.collectRecord(genericDataDetails, details);
            }
        }
        genericDataDetails.closeDataConnection();
        genericDataDetails.destroy();
        return details;
    }

    public static String dialogSubCaption = "CLOUD_UPLOADING_ZONES";

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // Read-only and ordered by Codigo, so zones are uploaded in code order.
        final String sql = "SELECT * FROM tm_Zonas order by Codigo";
        genericData.setQuery(sql);
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * A null record gives null, which processData reports as failure; company and store come from
     * the current selection, and isExternal is true only when IsExternal is A.
     */
    public final cZone buildZone(ContentValues record) {
        if (record == null) return null;
        final cZone zone = new cZone();
        zone.code = record.getAsString("Codigo");
        zone.idCompany = cCloudCommon.getSelectedCompany();
        zone.idStore = cCloudCommon.getSelectedStore();
        zone.zName = record.getAsString("Nombre");
        zone.isExternal = pBasics.isEquals("A", record.getAsString("IsExternal"));
        // Returns null unless meetRequirements or setPriceLevels has filled priceLevels.
        zone.idRate = findPriceLevelId(record.getAsString("Tarifa"));
        final ArrayList<cZone.Detail> zd = new ArrayList<>();
        final ArrayList<ContentValues> details = loadZoneDetails(zone.code);
        for (ContentValues rDetail : details) {
            final cZone.Detail detail = new cZone.Detail();
            detail.codeDetail = rDetail.getAsString("Codigo");
            detail.dName = rDetail.getAsString("Nombre");
            detail.kind = rDetail.getAsString("Tipo");
            detail.groupable = rDetail.getAsString("Agrupable");
            // Color is sent as the integer's decimal text, so 16711680 becomes "16711680", and it
            // stays unset when the column is null; a missing guest count becomes 1, and missing
            // sizes and positions become 0.0.
            if (rDetail.getAsInteger("Color") != null) detail.color = String.valueOf(rDetail.getAsInteger("Color"));
            if (rDetail.getAsInteger("NumComensales") != null) detail.guests = rDetail.getAsInteger("NumComensales");
            else detail.guests = 1;
            if (rDetail.getAsDouble("WIDTH") != null) detail.width = rDetail.getAsDouble("WIDTH");
            else detail.width = 0.0;
            if (rDetail.getAsDouble("HEIGHT") != null) detail.height = rDetail.getAsDouble("HEIGHT");
            else detail.height = 0.0;
            if (rDetail.getAsDouble("XPOS") != null) detail.xPos = rDetail.getAsDouble("XPOS");
            else detail.xPos = 0.0;
            if (rDetail.getAsDouble("YPOS") != null) detail.yPos = rDetail.getAsDouble("YPOS");
            else detail.yPos = 0.0;
            if (rDetail.getAsDouble("XRESIZE") != null) detail.xResize = rDetail.getAsDouble("XRESIZE");
            else detail.xResize = 0.0;
            if (rDetail.getAsDouble("YRESIZE") != null) detail.yResize = rDetail.getAsDouble("YRESIZE");
            else detail.yResize = 0.0;

            zd.add(detail);
        }
        // A zone with no detail rows gets an empty array, not null.
        zone.details = zd.toArray(new cZone.Detail[0]);
        return zone;
    }

    @Override
    public void meetRequirements(IProcessDataCallback listener) {
        cRestfulGetPriceLevels rGPL = new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany());
        rGPL.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String Status) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object elementResult) {
                // On success the levels are stored before the listener gets true; on failure
                // priceLevels keeps its previous value.
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    priceLevels = (cPriceLevel[]) elementResult;
                    if (listener != null) listener.completed(true);
                } else {
                    if (listener != null) listener.completed(false);
                }
            }
        });
        rGPL.run();
    }

    @Override
    public void processData(IProcessDataCallback listener) {
        // Reads whatever row genericData's cursor is on, so createDataConnection must have run and
        // the cursor must be positioned first.
        final ContentValues record = pBasics.getRecord(genericData.getCursor().getCursor());
        final cZone zone = buildZone(record);
        if (zone != null) {
            cRestfulCreateZone rZ = new cRestfulCreateZone(zone);
            rZ.setRequestCallback(new cRestfulBase.RequestCallback() {
                public void onStep(String Status) {}

                public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object elementResult) {
                    // True only for Successful; every other status is reported as false.
                    if (listener != null) listener.completed(result == cRestfulBase.RequestResultStatus.Successful);
                }
            });
            rZ.run();
        } else {
            if (listener != null) listener.completed(false);
        }
    }
}
