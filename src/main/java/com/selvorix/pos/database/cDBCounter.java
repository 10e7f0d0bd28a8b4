/*
 * Counts rows of tables on the "main" connection. countRows and countRowsWhere each build a SELECT
 * count(*) query on a fresh data source, read the single value from the first row, then close and
 * destroy that data source. The named getters only pass fixed table names to them.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericDataSource;

public class cDBCounter {
    public static int countRows(String tableName) {
        fpGenericDataSource _dso = new fpGenericDataSource(null);
        _dso.setSilenced(true);
        _dso.setConnectionId("main");
        _dso.setQuery("SELECT count(*) FROM " + tableName);
        _dso.activateDataConnection();
        pCursor c = _dso.getCursor();
        int toret = 0;
        // The count stays 0 when there is no cursor, no row, or the value is SQL NULL.
        if ((c!=null) && (_dso.getCursor().getCount()>0)) {
            _dso.getCursor().moveToFirst();
            if (!_dso.getCursor().getCursor().isNull(0))
                toret = _dso.getCursor().getCursor().getInt(0);
        }
        // The connection is closed before the data source is destroyed, so nothing stays open
        // between calls.
        _dso.closeDataConnection();
        _dso.destroy();
        return toret;
    }
    public static int countRowsWhere(String tableName, String where) {
        fpGenericDataSource _dso = new fpGenericDataSource(null);
        _dso.setSilenced(true);
        _dso.setConnectionId("main");
        // The condition is appended as given. For example, ("tm_Tarifas", "Tipo = '1'") gives
        // SELECT count(*) FROM tm_Tarifas WHERE Tipo = '1'.
        _dso.setQuery("SELECT count(*) FROM " + tableName+ " WHERE "+where);
        _dso.activateDataConnection();
        pCursor c = _dso.getCursor();
        int toret = 0;
        if ((c!=null) && (_dso.getCursor().getCount()>0)) {
            _dso.getCursor().moveToFirst();
            if (!_dso.getCursor().getCursor().isNull(0))
                toret = _dso.getCursor().getCursor().getInt(0);
        }
        _dso.closeDataConnection();
        _dso.destroy();
        return toret;
    }
    public static int getCustomersCount() {
        return countRows("tm_Clientes");
    }
    public static int getFamiliesCount() {
        return countRows("tm_Familias");
    }
    public static int getProductsCount() {
        return countRows("tm_Articulos");
    }
    public static int getSalesLevelsCount() {
        return countRowsWhere("tm_Tarifas","Tipo = '1'");
    }
    public static int getUsersCount() {
        return countRows("ts_Usuarios");
    }
}
