/*
 * Writes the local point-of-sale database out as a SQL script file, running as an Android
 * AsyncTask. doInBackground picks a table list, points mFilename at the output path and calls
 * openFile. Then for each table doExportTable queries the rows, writes a DELETE statement and one
 * INSERT per row, each followed by a GO line. Every writer goes through the shared outputStream
 * field, so openFile has to run before an export and closeFile after it. The target platform
 * decides how values are written: android keeps cursor types and quotes strings plainly, while
 * windows uses N'' strings, reformatted dates, float stock columns and drops some columns.
 * Progress text goes to a dialog created in onPreExecute, and the result reaches the callback in
 * onPostExecute.
 */
package com.selvorix.pos.components;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Typed so that execute takes cBulkExportParams, progress updates carry a status String, and the
 * Boolean result reaches onPostExecute and then the callback.
 */
public class cBulkExport extends AsyncTask<cBulkExport.cBulkExportParams, String, Boolean> {
    /**
     * Chooses the table list doInBackground exports: demo writes the long list to two files,
     * programming writes the shorter list to one file.
     */
    public enum ExportKind {
        demo, programming;
    }

    /**
     * Controls value formatting and column filtering; android leaves every column and type as the
     * cursor reports it.
     */
    public enum ExportPlatform {
        android, windows;
    }

    /**
     * Input for one run; only the first element passed to execute is read. exportplatform is used
     * only by the programming kind, because demo always writes both platforms.
     */
    public static class cBulkExportParams {
        public String filename;
        public ExportKind exportkind;
        public ExportPlatform exportplatform;
    }

    /**
     * Called on the UI thread from onPostExecute with the overall export result.
     */
    public interface OnTaskCompleted { void TaskCompleted(Boolean result); }

    /**
     * Null by default; onPostExecute checks it before calling.
     */
    public OnTaskCompleted onTaskCompleted = null;
    public ProgressDialog progressDialog;
    public Context theContext;
    /**
     * Path of the file the next openFile call creates; doInBackground sets it before each
     * openFile.
     */
    public String mFilename;
    /**
     * Shared by every write method; while it is null they write nothing and return false.
     */
    public FileOutputStream outputStream;
    public cBulkExportParams params;

    public void setOnTaskCompleted(OnTaskCompleted taskCompleted) {
        this.onTaskCompleted = taskCompleted;
    }

    /**
     * Digit lookup for bytesToHex, indexed by a 4-bit value from 0 to 15.
     */
    protected char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Builds an uppercase hex string with a "0x" prefix: {0x1F} gives "0x1F", and an empty array
     * gives just "0x". The result is always 2 * bytes.length + 2 characters long.
     */
    public String HexStr_(byte[] bytes){
        char[] chars = new char[2 * bytes.length+2];
        int cuantos = 2;

        chars[0] = '0';
        chars[1] = 'x';


        for( int j = 0; j < bytes.length; j++ ) {

            // Masking with 0x0F after the shift drops the sign bits of a negative byte, so
            // (byte)0xF0 gives 15, not a negative value.
            int v1 = (bytes[j] >> 4) & 0x0F;
            // Nibbles 10 to 15 add 55 to land on 'A' to 'F' (10+55=65, 'A'); nibbles 0 to 9 add 48
            // to land on '0' to '9'.
            if( v1 > 9 )
                v1 += 55;
            else
                v1 += 48;

            chars[cuantos] = (char)v1;
            cuantos++;

            v1 = (byte)(bytes[j] & 0x0F);
            if( v1 > 9 )
                v1 += 55;
            else
                v1 += 48;

            chars[cuantos] = (char)v1;
            cuantos++;
        }

        return new String(chars);
    }

    /**
     * Uppercase hex with no prefix, used for blob literals: {0x0A, (byte)0xFF} gives "0AFF".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // & 0xFF turns the signed byte -1 into 255, so the unsigned shift below gives 15 for
            // the high nibble.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Puts prefix in front of the last path segment: "/sdcard/export.sql" with "android-" gives
     * "/sdcard/android-export.sql". With no slash, lastIndexOf returns -1 and the prefix goes
     * before the whole name, so "export.sql" becomes "android-export.sql".
     */
    public String addFileNamePrefix ( String fullfilename, String prefix ) {
        if ( pBasics.isNotNullAndEmpty(fullfilename) ) {
            int rposicion = fullfilename.lastIndexOf("/");
            if ( rposicion <= fullfilename.length() ) {
                StringBuilder builder = new StringBuilder();
                builder.append(fullfilename.substring(0,rposicion+1));
                builder.append(prefix);
                builder.append(fullfilename.substring(rposicion+1));
                return builder.toString();
            } else {
                return fullfilename.substring(0,rposicion+1) + prefix;
            }
        } else {
            // When pBasics.isNotNullAndEmpty rejects the name, the prefix alone becomes the file
            // name.
            return prefix;
        }
    }

    /**
     * Creates the file, or truncates it if it exists. A FileNotFoundException is only printed, and
     * in that case outputStream is not reassigned.
     */
    public void openFile () {
        if ( pBasics.isNotNullAndEmpty(mFilename) ) {
            try {
                outputStream = new FileOutputStream ( mFilename );
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Flushes and then closes, but leaves outputStream holding the closed stream rather than null.
     */
    public void closeFile () {
        if ( outputStream != null ) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a statement that empties the table before its INSERTs, so running the script replaces
     * the data instead of adding duplicate rows. Each statement ends with CRLF and a GO
     * batch-separator line, written in the platform default charset.
     */
    public boolean doGenerateDeleteLine( String tablename ) {
        String linea = "DELETE FROM [" + tablename + "]";
        // For t0_Configuracion only Clase = 'CLNT' rows are deleted, matching the filtered SELECT
        // in doExportTable, so only the rows the script re-inserts are removed.
        if ( pBasics.isEqualsIgnoreCase(tablename,"t0_Configuracion")) {
            linea = "DELETE FROM [" + tablename + "] where Clase = 'CLNT'";
        }
        if ( outputStream != null ) {
            try {
                outputStream.write(linea.getBytes());
                outputStream.write("\r\n".getBytes());
                outputStream.write("GO".getBytes());
                outputStream.write("\r\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        // Having no open stream counts as a failure.
        return false;
    }

    /**
     * Writes one statement such as INSERT INTO [tm_Unidades] ([Id],[Nombre]) values (3,N'Kg').
     * columnas must come from getColumnsCaptionString for the same row and target, so that names
     * and values line up by position.
     */
    public boolean doGenerateTextLine( String tablename, advCursor cursor, String columnas, ExportPlatform target ) {
        String linea = "INSERT INTO [" + tablename + "] (" + columnas + ") values (";
        linea += getColumnsValuesString(cursor,tablename,target);
        linea += ")";
        if ( outputStream != null ) {
            try {
                outputStream.write(linea.getBytes());
                outputStream.write("\r\n".getBytes());
                outputStream.write("GO".getBytes());
                outputStream.write("\r\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the type to format a value as, where kind is the type the cursor reports. Forcing
     * FLOAT makes getColumnsValuesString read the value with getDouble, so an integer 5 in
     * UVendidas is written as 5.0.
     */
    public int getColumnKind ( String columnname, String tablename, ExportPlatform exportPlatform, int kind ) {
        if ( exportPlatform == ExportPlatform.android ) return kind;

        // These stock columns are exported as floats for non-android targets
        if ( pBasics.isEqualsIgnoreCase("tm_Articulos",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("UVendidas",columnname) ) return Cursor.FIELD_TYPE_FLOAT;
            if ( pBasics.isEqualsIgnoreCase("StMax",columnname) ) return Cursor.FIELD_TYPE_FLOAT;
            if ( pBasics.isEqualsIgnoreCase("StMin",columnname) ) return Cursor.FIELD_TYPE_FLOAT;
        }
        return kind;
    }

    /**
     * Lists, per table, the string columns that hold dates. Only non-android targets consult it;
     * there such values go through the pBasics date helpers instead of being quoted as N'' text.
     * Names compare without regard to case.
     */
    public boolean IsDateField ( String tablename, String columnname) {
        if ( pBasics.isEqualsIgnoreCase("td_CabecerasDocumento",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaCreacion",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_CabecerasParte",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaApertura",columnname) ) return true;
            if ( pBasics.isEqualsIgnoreCase("FechaCierre",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_CabecerasTicket",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaCreacion",columnname) ) return true;
            if ( pBasics.isEqualsIgnoreCase("FechaCobro",columnname) ) return true;
            if ( pBasics.isEqualsIgnoreCase("FechaModificacion",columnname) ) return true;
            if ( pBasics.isEqualsIgnoreCase("Jornada",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_CobrosTicket",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaCreacion",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_LineasDocumento",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaCreacion",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_LineasParte",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaCreacion",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_LineasTicket",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaCreacion",columnname) ) return true;
            if ( pBasics.isEqualsIgnoreCase("FechaDescarte",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_PartesCaja",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("FechaApertura",columnname) ) return true;
            if ( pBasics.isEqualsIgnoreCase("FechaCierre",columnname) ) return true;
        }

        if ( pBasics.isEqualsIgnoreCase("td_StocksMovimientos",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("Fecha",columnname) ) return true;
        }

        return false;
    }

    /**
     * Returns false for columns left out of non-android exports. The caption and value builders
     * call it with the same arguments, so a dropped column disappears from the names and the
     * values together.
     */
    public boolean isColumnSuitable ( String columnname, String tablename, ExportPlatform exportPlatform ) {
        if ( exportPlatform == ExportPlatform.android ) return true;

        if ( pBasics.isEqualsIgnoreCase("td_CobrosTicket",tablename) ) {
            if (pBasics.isEqualsIgnoreCase("TransactionOrder", columnname)) return false;
            if (pBasics.isEqualsIgnoreCase("TransactionDateTime", columnname)) return false;
            if (pBasics.isEqualsIgnoreCase("TransactionSignature", columnname)) return false;
        }

        if ( pBasics.isEqualsIgnoreCase("tm_Articulos",tablename) ) {
            if ( pBasics.isEqualsIgnoreCase("AgeVerification",columnname) ) return false;
        }

        if ( pBasics.isEqualsIgnoreCase("tm_Clientes",tablename) ) {
            if (pBasics.isEqualsIgnoreCase("PrintTicket", columnname)) return false;
            if (pBasics.isEqualsIgnoreCase("SendEmail", columnname)) return false;
        }

        return true;
    }

    @SuppressLint("NewApi")
    public String getColumnsCaptionString( advCursor cursor, String tablename, ExportPlatform target ) {
        ContentValues vales = new ContentValues();

        if ( cursor.getCount() == 0 ) return "";
        if ( !(cursor.getPosition() >= 0)) return "";
        String valor = "";
        String corte = "";
        int i;

        // Null columns are skipped, so the list can differ from row to row. getColumnsValuesString
        // applies the same isPlus30, isNull and isColumnSuitable checks, which keeps both lists
        // the same length and order. When pBasics.isPlus30() is false nothing is appended and the
        // result is "".
        for (i = 0; i < cursor.getColumnCount(); i++) {
            if (pBasics.isPlus30()) {
                if (!cursor.isNull(i)) {
                    if ( isColumnSuitable(cursor.getColumnName(i),tablename,target) ) {
                        // Each of the four value types appends the same bracketed name; the isNull
                        // check above means FIELD_TYPE_NULL adds nothing.
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                corte = "[" + cursor.getColumnName(i) + "],";
                                valor += corte;
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                corte = "[" + cursor.getColumnName(i) + "],";
                                valor += corte;
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                corte = "[" + cursor.getColumnName(i) + "],";
                                valor += corte;
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                corte = "[" + cursor.getColumnName(i) + "],";
                                valor += corte;
                                break;
                        }
                    }
                }
            }
        }

        // Removes the trailing comma left by the last column; an empty list stays empty.
        if ( valor.length() > 0 )
            valor = valor.substring( 0,valor.length() - 1 );

        return valor;
    }

    @SuppressLint("NewApi")
    public String getColumnsValuesString( advCursor cursor, String tablename, ExportPlatform target ) {
        ContentValues vales = new ContentValues();

        if ( cursor.getCount() == 0 ) return "";
        if ( !(cursor.getPosition() >= 0)) return "";
        String valor = "";
        String corte = "";
        int i;

        for (i = 0; i < cursor.getColumnCount(); i++) {
            if (pBasics.isPlus30()) {
                if (!cursor.isNull(i)) {
                    if ( isColumnSuitable(cursor.getColumnName(i),tablename,target) ) {
                        // The type comes from getColumnKind rather than straight from the cursor,
                        // so the three tm_Articulos stock columns become FLOAT for non-android
                        // targets.
                        int tipo = getColumnKind ( cursor.getColumnName(i), tablename, target, cursor.getType(i) );
                        switch (tipo) {
                            case Cursor.FIELD_TYPE_NULL:
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                // getLong keeps every digit of values beyond the int range.
                                corte = cursor.getLong(i) + ",";
                                valor += corte;
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                // Uses Java's double-to-text form: 2.5 stays 2.5, a whole 5
                                // becomes 5.0, and magnitudes of 10^7 and above use E notation
                                // such as 1.0E7.
                                corte = cursor.getDouble(i) + ",";
                                valor += corte;
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                corte = "";
                                // Android targets get a plain single-quoted literal, passing -1 to
                                // NormalizeAndEnter for every string.
                                if ( target == ExportPlatform.android )
                                    corte += "'" + pBasics.NormalizeAndEnter(cursor.getString(i), -1) + "',";
                                else {
                                    // Non-date strings get the N prefix, the T-SQL form for
                                    // Unicode literals. Only the textococina column of
                                    // td_lineasticket passes 40 to NormalizeAndEnter; every other
                                    // column passes -1.
                                    if (!IsDateField(tablename, cursor.getColumnName(i)))
                                        corte += "N'" + pBasics.NormalizeAndEnter(cursor.getString(i), pBasics.isEqualsIgnoreCase("td_lineasticket",tablename)&&pBasics.isEqualsIgnoreCase("textococina",cursor.getColumnName(i))?40:-1) + "',";
                                    else {
                                        // Date columns are parsed with getDateFromField and
                                        // rewritten with getWindowsFieldFromDate, with no N
                                        // prefix; an empty value becomes the literal ''.
                                        String field = pBasics.NormalizeAndEnter(cursor.getString(i), -1);
                                        if (!pBasics.isNotNullAndEmpty(field)) field = "";
                                        else field = pBasics.getWindowsFieldFromDate(pBasics.getDateFromField(field));
                                        corte += "'" + field + "',";
                                    }
                                }
                                valor += corte;
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                // Blobs become hex binary literals: bytes {0x01, 0xAB} give
                                // 0x01AB.
                                corte = "0x" + bytesToHex(cursor.getBlob(i)) + ",";
                                valor += corte;
                                break;
                        }
                    }
                }
            }
        }

        if ( valor.length() > 0 )
            valor = valor.substring( 0,valor.length() - 1 );

        return valor;
    }

    /**
     * Convenience overload that passes true for generatetitles.
     */
    public boolean doExportTable( String tablename, ExportPlatform target ) {
        return doExportTable(tablename,target,true);
    }



    /**
     * Exports one table: a DELETE line, then one INSERT per row of the query. If any write fails
     * it returns false but still writes the remaining rows; any exception, such as a failing
     * query, also gives false.
     */
    public boolean doExportTable( String tablename, ExportPlatform target, boolean generatetitles ) {
        try {
            // Runs on the background thread; publishProgress hands the message to onProgressUpdate
            // on the UI thread.
            publishProgress(cCommon.getLanguageString(R.string.Generando) + " ... " + tablename);
            fpGenericDataSource pmData;
            // Each table gets its own data source on the "main" connection, closed and destroyed
            // once the rows are written.
            pmData = new fpGenericDataSource(null);
            pmData.setConnectionId("main");
            // Uses the same Clase = 'CLNT' filter as doGenerateDeleteLine, so the exported rows
            // match the rows the DELETE removes.
            if (pBasics.isEqualsIgnoreCase(tablename, "t0_Configuracion"))
                pmData.setQuery("SELECT * FROM " + tablename + " where Clase = 'CLNT'");
            else
                pmData.setQuery("SELECT * FROM " + tablename);
            pmData.activateDataConnection();
            boolean ok = true;

            // The device table is queried but never written to the export
            if ( !(pBasics.isEquals("t0_Dispositivos", tablename)) ) {
                if ( !doGenerateDeleteLine(tablename) ) ok = false;

                String columnas = "";
                // With zero rows the loop is skipped, and only the DELETE line is written for that
                // table.
                pmData.getCursor().moveToFirst();
                if (pmData.getCursor().getCount() > 0) {
                    while (!pmData.getCursor().getCursor().isAfterLast()) {
                        // Column list depends on which fields of the current row are not null
                        columnas = getColumnsCaptionString(pmData.getCursor().getCursor(),tablename,target);
                        if ( !doGenerateTextLine(tablename, pmData.getCursor().getCursor(), columnas, target ) ) ok = false;
                        // Advances until isAfterLast; each pass writes exactly one INSERT.
                        pmData.getCursor().moveToNext();
                    }
                }
            }
            pmData.closeDataConnection();
            pmData.destroy();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the full data set in a fixed table order. Every table is attempted even after a
     * failure, and retval ends false if any one fails. For windows, t0_Allergens, t0_IdiomasTextos
     * and tm_ArticulosInfoExtra are left out; t0_Dispositivos is called but writes nothing.
     */
    public boolean doExportDemo(ExportPlatform target) {
        Boolean retval = true;

        if ( target != ExportPlatform.windows ) {
            if (!doExportTable("t0_Allergens", target)) retval = false;
        }
        if ( !doExportTable("t0_Configuracion", target) ) retval = false;
        if ( !doExportTable("t0_Diferenciaciones", target) ) retval = false;
        if ( !doExportTable("t0_DiferenciacionesValores", target) ) retval = false;
        if ( !doExportTable("t0_Dispositivos", target) ) retval = false;
        if ( !doExportTable("t0_Empresa", target) ) retval = false;
        if ( target != ExportPlatform.windows ) {
            if (!doExportTable("t0_IdiomasTextos", target)) retval = false;
        }
        if ( !doExportTable("t0_Modificadores", target) ) retval = false;
        if ( !doExportTable("t0_ModificadoresValores", target) ) retval = false;
        if ( !doExportTable("t0_Packs", target) ) retval = false;
        if ( !doExportTable("t0_PacksValores", target) ) retval = false;
        if ( !doExportTable("t0_Propiedades", target) ) retval = false;
        if ( !doExportTable("t0_PropiedadesValores", target) ) retval = false;
        if ( !doExportTable("t0_Kiosk", target) ) retval = false;
        if ( !doExportTable("td_CabecerasDocumento", target) ) retval = false;
        if ( !doExportTable("td_CabecerasParte", target) ) retval = false;
        if ( !doExportTable("td_CabecerasTicket", target) ) retval = false;
        if ( !doExportTable("td_CobrosTicket", target) ) retval = false;
        if ( !doExportTable("td_DescuentosDocumento", target) ) retval = false;
        if ( !doExportTable("td_DescuentosTicket", target) ) retval = false;
        if ( !doExportTable("td_ImpuestosDocumento", target) ) retval = false;
        if ( !doExportTable("td_ImpuestosTicket", target) ) retval = false;
        if ( !doExportTable("td_InfoExtraTicket", target) ) retval = false;
        // Passing true here gives the same call as the two-argument form used for the other
        // tables.
        if ( !doExportTable("td_InformesZ", target, true) ) retval = false;
        if ( !doExportTable("td_LineasDocumento", target) ) retval = false;
        if ( !doExportTable("td_LineasDocumentoImpuestos", target) ) retval = false;
        if ( !doExportTable("td_LineasParte", target) ) retval = false;
        if ( !doExportTable("td_LineasTicket", target) ) retval = false;
        if ( !doExportTable("td_LineasTicketImpuestos", target) ) retval = false;
        if ( !doExportTable("td_LineasTicketModificadores", target) ) retval = false;
        if ( !doExportTable("td_MediosParte", target) ) retval = false;
        if ( !doExportTable("td_PartesCaja", target) ) retval = false;
        if ( !doExportTable("td_Stocks", target) ) retval = false;
        if ( !doExportTable("td_StocksMovimientos", target) ) retval = false;
        if ( !doExportTable("tm_Articulos", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosDiferenciaciones", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosModificadores", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosPacks", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosPropiedades", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosSuplementos", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosPad", target) ) retval = false;
        if ( target != ExportPlatform.windows ) {
            if (!doExportTable("tm_ArticulosInfoExtra", target)) retval = false;
        }
        if ( !doExportTable("tm_Clientes", target) ) retval = false;
        if ( !doExportTable("tm_BusinessSources", target) ) retval = false;
        if ( !doExportTable("tm_Descuentos", target) ) retval = false;
        if ( !doExportTable("tm_Divisas", target) ) retval = false;
        if ( !doExportTable("tm_Familias", target) ) retval = false;
        if ( !doExportTable("tm_FamiliasPad", target) ) retval = false;
        if ( !doExportTable("tm_FicheRepas", target) ) retval = false;
        if ( !doExportTable("tm_Groups", target) ) retval = false;
        if ( !doExportTable("tm_GruposProduccion", target) ) retval = false;
        if ( !doExportTable("tm_Impuestos", target) ) retval = false;
        if ( !doExportTable("tm_MediosPago", target) ) retval = false;
        if ( !doExportTable("tm_Presence", target) ) retval = false;
        if ( !doExportTable("tm_Proveedores", target) ) retval = false;
        if ( !doExportTable("tm_PuestosConsumo", target) ) retval = false;
        if ( !doExportTable("tm_SalesOrders", target) ) retval = false;
        if ( !doExportTable("tm_SubFamilias", target) ) retval = false;
        if ( !doExportTable("tm_Tarifas", target) ) retval = false;
        if ( !doExportTable("tm_TarifasArticulos", target) ) retval = false;
        if ( !doExportTable("tm_TiposTicket", target) ) retval = false;
        if ( !doExportTable("tm_TiposServicio", target) ) retval = false;
        if ( !doExportTable("tm_Unidades", target) ) retval = false;
        if ( !doExportTable("tm_Traducciones", target) ) retval = false;
        if ( !doExportTable("tm_TraduccionesPad", target) ) retval = false;
        if ( !doExportTable("tm_Orders", target) ) retval = false;
        if ( !doExportTable("tm_Monitors", target) ) retval = false;
        if ( !doExportTable("tm_Fees", target) ) retval = false;
        if ( !doExportTable("tm_Zonas", target) ) retval = false;

        if ( !doExportTable("ts_PermisosUsuario", target) ) retval = false;
        if ( !doExportTable("ts_Usuarios", target) ) retval = false;

        // Closes the stream itself; doInBackground calls closeFile again once this returns.
        closeFile ();
        return retval;
    }

    /**
     * Exports only the catalog and setup tables, the same list for any target. Like doExportDemo,
     * it attempts every table and returns false if any failed.
     */
    public boolean doExportProgramming(ExportPlatform target) {
        Boolean retval = true;

        if ( !doExportTable("t0_Configuracion", target) ) retval = false;
        if ( !doExportTable("t0_Diferenciaciones", target) ) retval = false;
        if ( !doExportTable("t0_DiferenciacionesValores", target) ) retval = false;
        if ( !doExportTable("t0_IdiomasTextos", target) ) retval = false;
        if ( !doExportTable("t0_Modificadores", target) ) retval = false;
        if ( !doExportTable("t0_ModificadoresValores", target) ) retval = false;
        if ( !doExportTable("t0_Packs", target) ) retval = false;
        if ( !doExportTable("t0_PacksValores", target) ) retval = false;
        if ( !doExportTable("t0_Propiedades", target) ) retval = false;
        if ( !doExportTable("t0_PropiedadesValores", target) ) retval = false;
        if ( !doExportTable("tm_Articulos", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosDiferenciaciones", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosModificadores", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosPacks", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosPropiedades", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosSuplementos", target) ) retval = false;
        if ( !doExportTable("tm_ArticulosPad", target) ) retval = false;
        if ( !doExportTable("tm_Clientes", target) ) retval = false;
        if ( !doExportTable("tm_Descuentos", target) ) retval = false;
        if ( !doExportTable("tm_Divisas", target) ) retval = false;
        if ( !doExportTable("tm_Familias", target) ) retval = false;
        if ( !doExportTable("tm_FicheRepas", target) ) retval = false;
        if ( !doExportTable("tm_GruposProduccion", target) ) retval = false;
        if ( !doExportTable("tm_Impuestos", target) ) retval = false;
        if ( !doExportTable("tm_MediosPago", target) ) retval = false;
        if ( !doExportTable("tm_Proveedores", target) ) retval = false;
        if ( !doExportTable("tm_Tarifas", target) ) retval = false;
        if ( !doExportTable("tm_TarifasArticulos", target) ) retval = false;
        if ( !doExportTable("tm_TiposTicket", target) ) retval = false;
        if ( !doExportTable("tm_Unidades", target) ) retval = false;
        if ( !doExportTable("tm_Traducciones", target) ) retval = false;

        closeFile ();
        return retval;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog exists before onProgressUpdate
     * and onPostExecute use it.
     */
    @Override
    public void onPreExecute() {
        this.progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("GENDIALOGMAINMESSAGE"), psCommon.currentPragma.indeterminateColor);
    }

    @Override
    public void onPostExecute(Boolean result) {
        progressDialog.cancel();
        if ( this.onTaskCompleted != null )
            this.onTaskCompleted.TaskCompleted(result);
    }

    @Override
    public Boolean doInBackground(cBulkExportParams...params) {
        // Only params[0] is read; if it is null the task returns false without writing anything.
        this.params = params[0];

        if ( this.params != null ) {
            switch (this.params.exportkind) {
                case demo:
                    // Demo ignores exportplatform and writes two files from the same name,
                    // prefixed android- and windows-, each opened, filled and closed in turn.
                    mFilename = addFileNamePrefix( this.params.filename,"android-");
                    openFile ();
                    boolean salida1 = doExportDemo(ExportPlatform.android);
                    closeFile();

                    mFilename = addFileNamePrefix( this.params.filename,"windows-");
                    openFile ();
                    boolean salida2 = doExportDemo(ExportPlatform.windows);
                    closeFile();
                    // Both exports have already run, so a failure in the android file does not
                    // stop the windows file; the result is true only when both succeed.
                    return salida1 && salida2;

                case programming:
                    // Programming writes a single file at the given name, for the chosen platform.
                    mFilename = this.params.filename;
                    openFile ();

                    // The result of doExportProgramming is the value returned below.
                    boolean salida = doExportProgramming(this.params.exportplatform);

                    closeFile();
                    return salida;
            }
        }

        return false;
    }

    @Override
    public void onProgressUpdate(String... text) {
        // Shows the latest status, for example the table currently being generated.
        progressDialog.setMessage(text[0]);
    }


}
