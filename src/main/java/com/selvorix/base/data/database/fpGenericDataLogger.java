/*
 * Records user actions as rows in ts_Logger. Each call starts its own thread, which opens a data
 * source, inserts one row, and closes and destroys that source. Callers never wait and get no
 * result.
 */
package com.selvorix.base.data.database;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;

import java.util.Date;

public class fpGenericDataLogger {

    /**
     * isTraining selects the "training" connection id, otherwise "main". InfoExtra is stored empty
     * and ValueExtra as 0.
     */
    public static void addActionLog(final String className,final String action, final String user, final boolean isTraining) {

            Thread t = new Thread() {
                public void run() {
                    try {
                        fpGenericDataSource dataSource = new fpGenericDataSource(null);
                        if (isTraining == false)
                            dataSource.setConnectionId("main");
                        else
                            dataSource.setConnectionId("training");
                        dataSource.activateDataConnection();

                        ContentValues cv = new ContentValues();
                        // The timestamp is taken when the thread runs, not when the caller made
                        // the request.
                        cv.put("Date", pBasics.getFieldFromDate(new Date()));
                        cv.put("Class", className);
                        cv.put("User", user);
                        cv.put("Action", action);
                        cv.put("InfoExtra", "");
                        cv.put("ValueExtra", 0);

                        dataSource.insert("ts_Logger", cv);

                        dataSource.closeDataConnection();
                        dataSource.destroy();
                    } catch (Exception ex) {

                        // Any failure, including in opening the connection, is only printed; the
                        // action is then not logged.
                        ex.printStackTrace();
                    }
                }
            };
            t.start();

    };
    /**
     * Same as the short overload, but stores the caller's infoExtra text and numeric value in the
     * two extra columns.
     */
    public static void addActionLog(final String className,final String action, final String user, final boolean isTraining, final String infoExtra,final double value) {

        Thread t = new Thread() {
            public void run() {
                try {
                    fpGenericDataSource dataSource = new fpGenericDataSource(null);
                    if (isTraining == false)
                        dataSource.setConnectionId("main");
                    else
                        dataSource.setConnectionId("training");
                    dataSource.activateDataConnection();

                    ContentValues cv = new ContentValues();
                    cv.put("Date", pBasics.getFieldFromDate(new Date()));
                    cv.put("Class", className);
                    cv.put("User", user);
                    cv.put("Action", action);
                    cv.put("InfoExtra", infoExtra);
                    cv.put("ValueExtra", value);

                    dataSource.insert("ts_Logger", cv);

                    dataSource.closeDataConnection();
                    dataSource.destroy();
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        };
        t.start();

    }
}
