/*
 * Stores an image in the Imagen column of each consumption point in tm_PuestosConsumo.
 * ConvertPuestos walks the rows sorted by Nombre and asks doPuestoConversion for new values based
 * on each row's Tipo and Codigo_Grafico. It then writes those values back to the row keyed by
 * Codigo. Only PTO rows get image bytes; all other rows get a null Imagen.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.cCore;

import app.db.CursorEndChecker;

public class cDBTables {

    public static void ConvertPuestos() {

        fpGenericDataSource dataSource = QueryDataSourceOpener.open(null, "main", "SELECT * FROM tm_PuestosConsumo order by Nombre");

        // A null cursor or an empty table skips the loop, but the connection is still closed and
        // destroyed below.
        if (dataSource.getCursor()!=null)
            if (dataSource.getCursor().getCount()>0) {
                dataSource.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                    ContentValues values = doPuestoConversion(dataSource.getCursor().getString("Tipo"),dataSource.getCursor().getString("Codigo_Grafico"));
                    if (values!=null)
                        if (values.size()>0) {
                            fpGenericDataSource dataAdapter = DataSourceFactory.createDataSource(null, "main");
                            // Each update opens its own data source on "main" while the reading
                            // cursor stays open on a separate one.
                            dataAdapter.modify("tm_PuestosConsumo",values,"Codigo=?",new String[] {dataSource.getCursor().getString("Codigo")} );
                        }
                    dataSource.getCursor().moveToNext();
                }
            }

        dataSource.closeDataConnection();
        dataSource.destroy();
    }

    /**
     * Always returns a non-null ContentValues with exactly one Imagen entry.
     */
    public static ContentValues doPuestoConversion(String tipo, String codigo) {
        String tableImage = "";
        ContentValues ret = new ContentValues();
        // For PTO rows, the graphic code picks the drawable name, and any code not listed falls
        // back to mesa01. Examples: ("PTO", "BARRA.02") gives barra02, and ("PTO", "XYZ") gives
        // mesa01.
        if (pBasics.isEquals("PTO",tipo)) {
            tableImage = "mesa01";
            if (pBasics.isEquals("BARRA.01", codigo)) tableImage = "barra01";
            if (pBasics.isEquals("BARRA.02", codigo)) tableImage = "barra02";
            if (pBasics.isEquals("BARRA.03", codigo)) tableImage = "barra03";
            if (pBasics.isEquals("MESA.01", codigo)) tableImage = "mesa01";
            if (pBasics.isEquals("MESA.02", codigo)) tableImage = "mesa02";
            if (pBasics.isEquals("MESA.03", codigo)) tableImage = "mesa03";
            if (pBasics.isEquals("MESA.04", codigo)) tableImage = "mesa04";
            if (pBasics.isEquals("MESA.05", codigo)) tableImage = "mesa05";
            if (pBasics.isEquals("MESA.06", codigo)) tableImage = "mesa06";
            if (pBasics.isEquals("MESA.07", codigo)) tableImage = "mesa07";
            if (pBasics.isEquals("MESA.08", codigo)) tableImage = "mesa08";
            if (pBasics.isEquals("MESA.09", codigo)) tableImage = "mesa09";
            if (pBasics.isEquals("MESA.99", codigo)) tableImage = "mesa99";
            if (pBasics.isEquals("COLUMNA.01", codigo)) tableImage = "columna01";
            if (pBasics.isEquals("COLUMNA.02", codigo)) tableImage = "columna02";
            if (pBasics.isEquals("PLANTA.01", codigo)) tableImage = "planta01";
            if (pBasics.isEquals("PLANTA.02", codigo)) tableImage = "planta02";
            if (pBasics.isEquals("PLANTA.03", codigo)) tableImage = "planta03";
            if (pBasics.isEquals("MOTO.01", codigo)) tableImage = "moto01";
            if (pBasics.isEquals("MOTO.02", codigo)) tableImage = "moto02";
            // The named table image is fetched from cCore and turned into bytes for the Imagen
            // blob.
            byte[] image = pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById(tableImage,true));
            ret.put("Imagen",image);

        } else {
            // Non-PTO rows get an explicit null, so the modify clears any image already stored.
            ret.putNull("Imagen");
        }

        return ret;

    }
}
