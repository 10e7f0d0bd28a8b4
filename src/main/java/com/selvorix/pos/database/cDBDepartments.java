/*
 * Looks up the Nombre column of the tm_Familias row with the given code, and returns an empty
 * string when no row matches.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;

public class cDBDepartments {
    public static String GetFamiliaName(String depCode) {
        String toret = "";

        fpGenericDataSource dso = DataSourceFactory.createDataSource(null,"main");
        // Quotes are doubled so the code cannot break out of the SQL literal
        String escapedCode = (depCode == null) ? null : depCode.replace("'", "''");
        dso.setQuery("SELECT * from tm_Familias where Codigo = '" + escapedCode + "'");
        dso.activateDataConnection();
        advCursor _dt = (advCursor) dso.getCursor().getCursor();
        // Only the first matching row is read.
        if (_dt.getCount()>0) {
            _dt.moveToFirst();
            int index = _dt.getColumnIndex("Nombre");
            toret = _dt.getString(index);
        }
        // Closes the cursor and the data source together in one call.
        DataSourceCloser.close(_dt,dso);

        return toret;
    }

}
