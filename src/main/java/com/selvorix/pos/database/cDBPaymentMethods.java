/*
 * Looks up the Tipo column of a payment method in tm_MediosPago by its Codigo on the "main" data
 * source, returning an empty string when no row matches.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;

public class cDBPaymentMethods {

    public static String getTipoMedio(String code) {

        String tipo = "";

        fpGenericDataSource config = DataSourceFactory.createDataSource(null, "main");
        advCursor cPagos = QueryCursorLoader.loadCursor("SELECT * FROM tm_MediosPago where Codigo ='", code, "'",config);
        // The value is read from the cursor's current row as loadCursor leaves it. If no row
        // matches, the default empty string is returned, and the cursor and data source are closed
        // on both paths.
        if (cPagos.getCount() > 0 ) {
            tipo = cPagos.getString(cPagos.getColumnIndex("Tipo"));
        }
        DataSourceCloser.close(cPagos, config);

        return tipo;

    }
}
