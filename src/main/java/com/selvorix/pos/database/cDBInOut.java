/*
 * Records and reads clock-in and clock-out events for users in the tm_presence table, keyed by
 * user code. The readers each query one user's rows newest first by Fecha_Evento and use the first
 * row, or the first Num rows. AddInOut appends a row stamped with the current time and then calls
 * cXReport.RecreateWinWout. Every method opens its own data source on the "main" connection and
 * closes and destroys it before returning, so no connection state is kept between calls.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cXReport;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Date;

public class cDBInOut {

    /**
     * Returns the Tipo_Evento of the user's newest presence row, or "O" when the user has no rows.
     */
    public static String GetLastInOut (String codigo) {
        String retorno = "O";
        fpGenericDataSource source = new fpGenericDataSource(null);

        // The code is placed into the SQL with each single quote doubled, so a code such as O'Neil
        // becomes 'O''Neil'. A null code becomes the text "null" through String.valueOf.
        source.setQuery("SELECT * FROM tm_presence where Codigo_Usuario = '"+String.valueOf(codigo).replace("'", "''")+"' ORDER BY Fecha_Evento DESC");
        source.setConnectionId("main");
        source.activateDataConnection();

        source.getCursor().moveToFirst();

        if (source.getCursor().getCount()>0)
            retorno = source.getCursor().getString("Tipo_Evento");
        source.closeDataConnection();
        source.destroy();

        return retorno;
    }

    /**
     * Removes every presence row of one user. The code is passed as a bound argument, so it needs
     * no quote escaping.
     */
    public static void DeletePresenceForUser(String codigo) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);

        source.delete("tm_presence","Codigo_Usuario = ?",new String[] {codigo});

        source.closeDataConnection();
        source.destroy();
    }

    /**
     * permanentUsers selects users with TipoAcceso 'N' and temporalUsers selects users with
     * TipoAcceso 'T', and each selected user's presence is cleared. Passing both flags as false
     * does nothing.
     */
    public static void DeletePresence(boolean permanentUsers,boolean temporalUsers) {

        if (permanentUsers) {
            fpGenericDataSource source = new fpGenericDataSource(null);

            source.setQuery("SELECT * FROM ts_Usuarios where TipoAcceso = 'N'");
            source.setConnectionId("main");
            source.activateDataConnection();

            source.getCursor().moveToFirst();
            if (source.getCursor().getCount()>0)
                while (!CursorEndChecker.isCursorAtEnd(source)) {
                    String codigo = source.getCursor().getString("Codigo");
                    DeletePresenceForUser(codigo);
                    source.getCursor().moveToNext();
                }
            source.closeDataConnection();
            source.destroy();
        }
        if (temporalUsers) {
            fpGenericDataSource source = new fpGenericDataSource(null);

            source.setQuery("SELECT * FROM ts_Usuarios where TipoAcceso = 'T'");
            source.setConnectionId("main");
            source.activateDataConnection();

            source.getCursor().moveToFirst();
            if (source.getCursor().getCount()>0)
                while (!CursorEndChecker.isCursorAtEnd(source)) {
                    String codigo = source.getCursor().getString("Codigo");
                    DeletePresenceForUser(codigo);
                    source.getCursor().moveToNext();
                }
            source.closeDataConnection();
            source.destroy();
        }
    }

    public static String GetLastInOutDateTime (String codigo) {
        return GetLastInOutDateTime(codigo,false);
    }

    /**
     * On wide screens, or when always8Inch is true, the date and time of the newest event are
     * joined with " @ " on one line. Otherwise they are split by a newline. Any parsing or
     * formatting failure is swallowed and "N/A" is returned, the same result as when the user has
     * no rows.
     */
    public static String GetLastInOutDateTime (String codigo, boolean always8Inch) {
        String retorno = "N/A";

        fpGenericDataSource source = new fpGenericDataSource(null);
        String temp = "N/A";

        source.setQuery("SELECT * FROM tm_presence where Codigo_Usuario = '"+String.valueOf(codigo).replace("'", "''")+"' ORDER BY Fecha_Evento DESC");
        source.setConnectionId("main");
        source.activateDataConnection();

        source.getCursor().moveToFirst();

        if (source.getCursor().getCount()>0) {
            try {
                temp=source.getCursor().getString("Fecha_Evento");
                if ((pBasics.isPlus8Inch())||(always8Inch))
                    retorno = pBasics.getStringFromDate(pBasics.getDateFromField(temp)) + " @ " + pBasics.getStringFromTime(pBasics.getDateFromField(temp));
                else
                    retorno = pBasics.getStringFromDate(pBasics.getDateFromField(temp)) + "\n" + pBasics.getStringFromTime(pBasics.getDateFromField(temp));
            } catch (Exception e) {};
        }
        source.closeDataConnection();
        source.destroy();

        return retorno;
    }

    /**
     * Collects up to Num of the user's newest presence rows as ContentValues, newest first. No
     * rows, or a Num of zero or less, gives an empty array.
     */
    public static ContentValues[] GetLastInOutDateTime (int Num, String codigo) {

        ArrayList <ContentValues> res = new ArrayList<ContentValues>();

        fpGenericDataSource source = new fpGenericDataSource(null);

        source.setQuery("SELECT * FROM tm_presence where Codigo_Usuario = '"+String.valueOf(codigo).replace("'", "''")+"' ORDER BY Fecha_Evento DESC");
        source.setConnectionId("main");
        source.activateDataConnection();

        source.getCursor().moveToFirst();

        if (source.getCursor().getCount()>0) {

            source.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(source)) {
                // The loop exits as soon as Num records are held. For example, Num 3 with ten
                // stored rows yields three entries.
                if (res.size()<Num) {
                    RecordCollector.collectRecord(source,res);
                } else
                    break;
            }
        }

        source.closeDataConnection();
        source.destroy();

        return res.toArray(new ContentValues[res.size()]);
    }

    /**
     * Formats a stored date field as date, " @ ", time, the same one-line form
     * GetLastInOutDateTime uses on wide screens.
     */
    public static String GetFormattedDate(String fullDate) {
        return pBasics.getStringFromDate(pBasics.getDateFromField(fullDate)) + " @ " + pBasics.getStringFromTime(pBasics.getDateFromField(fullDate));
    }

    /**
     * Writes one presence event for the user, stamped with the current time, and always returns
     * true.
     */
    public static boolean AddInOut (String codigo, String tipo) {
        fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");
        ContentValues values = ContentValuesHelper.createContentValues("Codigo_Usuario", codigo);
        values.put("Fecha_Evento", cCommon.getFieldFromDate(new Date()));
        values.put("Tipo_Evento", tipo);
        ds.insert("tm_Presence", values);
        ds.closeDataConnection();
        ds.destroy();

        cXReport.RecreateWinWout();

        return true;
    }

}
