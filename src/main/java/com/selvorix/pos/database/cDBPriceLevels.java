/*
 * Reads price-level data from the tm_Tarifas table on the "main" data source. Each method opens a
 * data source, runs one query, reads at most one value and closes the cursor and data source
 * through DataSourceCloser before returning. Missing rows yield an empty string or zero.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;

public class cDBPriceLevels {
    /**
     * Returns the Nombre of the price level with the given Codigo, or an empty string when none
     * matches.
     */
    public static String getNombreTarifa(String code) {

        String tipo = "";

        fpGenericDataSource config = DataSourceFactory.createDataSource(null, "main");
        advCursor cTarifas = QueryCursorLoader.loadCursor("SELECT * FROM tm_Tarifas where Codigo ='", code, "'",config);
        if (cTarifas.getCount() > 0 ) {
            tipo = cTarifas.getString(cTarifas.getColumnIndex("Nombre"));
        }
        DataSourceCloser.close(cTarifas, config);

        return tipo;

    }
    public static int getNumTarifas() {

        int total = 0;

        // COUNT(*) always yields one row, so this returns the number of price levels whose Estado
        // is 'A', and zero when there are none.
        fpGenericDataSource config = QueryDataSourceOpener.open(null, "main", "SELECT COUNT(*) FROM tm_Tarifas where Estado ='A'");
        advCursor cTarifas = config.getCursor().getCursor();
        cTarifas.moveToFirst();
        if (cTarifas.getCount() > 0 )
            total = cTarifas.getInt(0);

        DataSourceCloser.close(cTarifas, config);

        return total;

    }
    /**
     * Maps a PriceLevelId to its Codigo, returning an empty string when no row matches.
     */
    public static String getPriceLevelById(String priceLevelId) {
        String value = "";
        fpGenericDataSource config = DataSourceFactory.createDataSource(null, "main");
        advCursor cTarifas = QueryCursorLoader.loadCursor("SELECT * FROM tm_Tarifas where PriceLevelId ='",priceLevelId,"'",config);
        if (cTarifas.getCount() > 0 ) {
            value = cTarifas.getString(cTarifas.getColumnIndex("Codigo"));
        }
        DataSourceCloser.close(cTarifas, config);

        return value;
    }
}
