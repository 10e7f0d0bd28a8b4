/*
 * Looks up one business source in tm_BusinessSources on the main connection by its
 * BusinessSourceId. It copies the Codigo and Nombre columns into a small holder object. The cursor
 * and data source are closed before returning.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;

public class cPersistBusinessSources {

    public static class BusinessSource {
        public String BusinessSourceId;
        public String Code;
        public String Name;
    }



    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    /**
     * Never returns null. When no row matches, it returns a holder whose fields are all null,
     * including BusinessSourceId.
     */
    public static BusinessSource getBusinessSourceById (String customerId) {
        fpGenericDataSource aDataSource= DataSourceFactory.createDataSource(null,"main");
        // The query is built from a prefix, the escaped id and the closing quote, so a quote
        // inside the id cannot end the literal.
        advCursor aCursor= QueryCursorLoader.loadCursor("SELECT * FROM tm_BusinessSources where BusinessSourceId ='", escapeSql(customerId), "'", aDataSource);
        cPersistBusinessSources.BusinessSource toRet=new BusinessSource();

        if (aCursor.getCount()>0) {
            toRet.BusinessSourceId=customerId;
            // Reads the current cursor row without an explicit move, relying on loadCursor to
            // leave it positioned on the first match.
            toRet.Code = aCursor.getString(aCursor.getColumnIndex("Codigo"));
            toRet.Name = aCursor.getString(aCursor.getColumnIndex("Nombre"));
        }
        DataSourceCloser.close(aCursor,aDataSource);

        return toRet;
    }

}
