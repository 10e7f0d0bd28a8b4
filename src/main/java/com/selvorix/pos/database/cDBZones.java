package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;

/**
 * Zone lookups in tm_Zonas on the "main" connection.
 */
public class cDBZones {

    /**
     * Obtiene el código de una zona a partir de su ID.
     *
     * @param id El ID de la zona.
     * @return El código de la zona.
     */
    public static String getZoneById(String id) {
        fpGenericDataSource dataAdapter= null;
        advCursor cursor = null;

        dataAdapter = DataSourceFactory.createDataSource(null, "main");
        // Single quotes in the ID are doubled because the ID is joined straight into the SQL text.
        cursor = QueryCursorLoader.loadCursor("SELECT * FROM tm_Zonas where ZoneId ='", id == null ? null : id.replace("'", "''"), "'", dataAdapter);

        String ret="";
        // Without a matching zone the method returns "".
        if (cursor.getCount()>0) {
            ret = cursor.getString(cursor.getColumnIndex("Codigo"));
        }

        // Cerrar el cursor y el adaptador de datos
        DataSourceCloser.close(cursor, dataAdapter);

        return ret;
    }
}
