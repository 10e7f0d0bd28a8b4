/*
 * Writes a copy of inserted values into the t1_Log table on a background thread. Each write uses
 * its own data source with id "log", which is activated, used once, closed and destroyed.
 */
package com.selvorix.base.data.database;

import android.content.ContentValues;

public class fpGenericDataLog {

    public fpGenericDataLog() {
    }

    public static class dataStruct {
        public String table;

    }

    /**
     * Both factory methods return a fresh, empty dataStruct.
     */
    public static dataStruct createDataStruct() {
        return new dataStruct();
    }

    /**
     * Returns as soon as the thread starts; a failed log write is only printed, never reported to
     * the caller.
     */
    public static void addInsertLog(final String table, final ContentValues value, boolean useNewThread) {

        Thread t = new Thread() {
            public void run() {
                try {
                    fpGenericDataSource dataSource = new fpGenericDataSource(null);
                    dataSource.setId("log");
                    dataSource.activateDataConnection();
                    dataStruct dataObject = fpGenericDataLog.createDataStruct();
                    dataSource.insert("t1_Log", value);
                    dataSource.closeDataConnection();
                    dataSource.destroy();
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        };
        t.start();

    }

    public static dataStruct createLogDataStruct(){
        return new dataStruct();
    }
}
