package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.data.database.fpGenericDataSource;

/**
 Cuenta el número de filas devueltas por una consulta en una fuente de datos.
 @param fpgds La fuente de datos en la que se ejecutará la consulta.
 @param activateDataConnection Valor que se pasa a activateDataConnection de la fuente de datos.
 @return El número de filas devueltas por la consulta.
 */

public final class RowCounter {

    /**
     * Returns the row count of the cursor of the source's current query.
     */
    public static int countRows(fpGenericDataSource fpgds, Boolean activateDataConnection) {
        // The cursor is read only after the data connection is activated with the given flag.
        fpgds.activateDataConnection(activateDataConnection);
        return fpgds.getCursor().getCount();
    }

}
