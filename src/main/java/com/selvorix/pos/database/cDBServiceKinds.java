package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;

/**
 * Lookups in tm_TiposServicio on the "main" connection.
 */
public class cDBServiceKinds {
    /**
     * Verifica si ya existe un servicio con el código especificado.
     *
     * @param code El código del servicio a verificar.
     * @return true si ya existe un servicio con este código; false en caso contrario.
     */
    public static boolean getServiceKindByCodeExists(String code) {
        fpGenericDataSource dataAdapter = DataSourceFactory.createDataSource(null, "main");
        // Single quotes are doubled because the code is put straight into the SQL text.
        advCursor cursor = QueryCursorLoader.loadCursor("SELECT * FROM tm_TiposServicio where Codigo ='", code == null ? null : code.replace("'", "''"), "'", dataAdapter);

        boolean ret = false;
        if (cursor.getCount() > 0) ret = true;

        // Cerrar el cursor y el adaptador de datos
        DataSourceCloser.close(cursor, dataAdapter);

        return ret;
    }

    /**
     * Obtiene el código de un servicio a partir de su ID.
     *
     * @param id El ID del servicio.
     * @return El código del servicio.
     */
    public static String getServiceKindCodeById(String id) {
        fpGenericDataSource dataAdapter = DataSourceFactory.createDataSource(null, "main");
        advCursor cursor = QueryCursorLoader.loadCursor("SELECT * FROM tm_TiposServicio where ServiceKindId ='", id == null ? null : id.replace("'", "''"), "'", dataAdapter);

        String ret = "";
        if (cursor.getCount() > 0) {
            // If several rows match, the code comes from the current row of the cursor. Without a
            // match the result is "".
            ret = cursor.getString(cursor.getColumnIndex("Codigo"));
        }

        // Cerrar el cursor y el adaptador de datos
        DataSourceCloser.close(cursor, dataAdapter);

        return ret;
    }

    /**
     * Verifica si existen servicios activos.
     *
     * @return true si existen servicios activos; false en caso contrario.
     */
    public static boolean getServiceKindExists() {
        fpGenericDataSource dataSource = QueryDataSourceOpener.open(null, "main", "SELECT * FROM tm_TiposServicio where Estado ='A'");

        advCursor cursor = dataSource.getCursor().getCursor();
        // Only the row count matters here. Moving to the first row has no effect on the result.
        cursor.moveToFirst();
        boolean ret = cursor.getCount() > 0;

        // Cerrar el cursor y el adaptador de datos
        DataSourceCloser.close(cursor, dataSource);

        return ret;
    }

    /**
     * Obtiene el nombre de un servicio a partir de su ID.
     *
     * @param id El ID del servicio.
     * @return El nombre del servicio.
     */
    public static String getServiceKindNAmeById(String id) {
        fpGenericDataSource dataAdapter = DataSourceFactory.createDataSource(null, "main");
        advCursor cursor = QueryCursorLoader.loadCursor("SELECT * FROM tm_TiposServicio where ServiceKindId ='", id == null ? null : id.replace("'", "''"), "'", dataAdapter);

        String ret = "";
        if (cursor.getCount() > 0) {
            // Returns "" when no row has this ID.
            ret = cursor.getString(cursor.getColumnIndex("Nombre"));
        }

        // Cerrar el cursor y el adaptador de datos
        DataSourceCloser.close(cursor, dataAdapter);

        return ret;
    }

}
