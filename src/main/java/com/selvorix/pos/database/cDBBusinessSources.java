/*
 * Looks up a business source's Codigo by its BusinessSourceId in tm_BusinessSources, returning an
 * empty string when no row matches.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;

public class cDBBusinessSources {

    public static String getBusinessSourceCodeById(String pBusinessSourceId) {

        String rContent = "";

        fpGenericDataSource pDatasource = DataSourceFactory.createDataSource(null, "main");
        // The id has its single quotes doubled before being placed between the quotes, so an id
        // such as a'b is searched as 'a''b'.
        advCursor pCursor = QueryCursorLoader.loadCursor("SELECT * FROM tm_BusinessSources where BusinessSourceId ='", quoteLiteral(pBusinessSourceId), "'", pDatasource);

        if (pCursor.getCount() > 0) {
            int nIndexCodigo = pCursor.getColumnIndex("Codigo");
            rContent = pCursor.getString(nIndexCodigo);
        }
        // Cursor and data source are closed on both paths, whether or not a row was found.
        DataSourceCloser.close(pCursor, pDatasource);

        return rContent;
    }

    private static String quoteLiteral(String pValue) {
        return pValue == null ? null : pValue.replace("'", "''");
    }
}
