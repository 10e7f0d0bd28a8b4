/*
 * Builds sales reports from the ticket tables and keeps and ships the day closings. Report
 * generation turns a kind, a date range and closing codes into one SQL condition, then runs a
 * series of grouped queries through a shared cursor helper, each filling one section of a ZData.
 * Closing a day finds the next Codigo_Z, builds that day's Z report, marks the day's open tickets
 * with the code and stores the report as JSON. That stored JSON is read back for a single closed
 * report and for queueing closings to the cloud. Whether new sales may be entered depends on
 * whether a stored closing already reaches today.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.cZDataWithNotification;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The Z report (closing of a sales day) and the X report (the sales not closed yet): their data
 * (ZData) built from the tickets of td_CabecerasTicket with their payments, taxes and lines, the
 * closings kept in td_InformesZ (Codigo_Z, the dates it covers, the generated data as JSON) with
 * the tickets marked with their ReportZ, and the sending of the closings to the cloud.
 */
public class cZReport {

    /**
     * X: the sales not closed yet; Z: a closing being made; ClosedZ: a closing already made;
     * ZNormal: all the sales of a range of dates, closed or not.
     */
    public enum ZKIND {
        /**
         * X and Z take the same branch in ticketScope: both cover the tickets whose ReportZ is
         * null or 0.
         */
        X, Z, ClosedZ, ZNormal
    }

    /**
     * When reached through GenerateZ, onGenerated runs on the main thread.
     */
    public interface ZGeneratedCallback {
        void onGenerated(ZData zData);
    }

    /**
     * CloseAllZReports passes each day as yyyyMMdd to onClosing before that day is closed.
     */
    public interface OnCloseAllReports {
        void onClosing(String reportCode);

        void onPendingTickets();

        /**
         * The two lists run in step: zReportIds holds the Codigo_Z given to the day at the same
         * position in zReports.
         */
        void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportIds);
    }

    /**
     * Adapted to OnCloseAllReports by the second CloseAllZReports overload.
     */
    public interface OnZReportsClosed {
        void onProgress(String reportName);

        void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportIds);
    }

    /**
     * completed is whether the cloud is configured, as sendRangeZReportsToCloud computes it.
     */
    public interface OnReportsQueued {
        void onCompleted(boolean completed);
    }

    /**
     * Fourteen digits (year, month, day, hour, minute, second); closeDay builds a day's bounds by
     * appending "000000" and "235959" to its yyyyMMdd.
     */
    private static final String FIELD_FORMAT = "yyyyMMddHHmmss";
    /**
     * Held around the whole closing loop so two closings started in this process cannot both read
     * the same max(Codigo_Z) and reuse a code.
     */
    private static final Object closingLock = new Object();

    //region helpers
    private static String sql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, as
        // lookupName does; null becomes the empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    private static String field(Date date) {
        return pBasics.getFieldFromDate(date);
    }

    private static Date fromField(String value) {
        // A null or empty field gives a null date rather than a parse error.
        if (!pBasics.isNotNullAndEmpty(value)) return null;
        try {
            // Locale.US keeps digit parsing independent of the device locale; a value that does
            // not match FIELD_FORMAT falls to the pBasics parser.
            return new SimpleDateFormat(FIELD_FORMAT, Locale.US).parse(value);
        } catch (Exception e) {
            return pBasics.getDateFromField(value);
        }
    }

    /**
     * Called once per result row, with the cursor already on that row.
     */
    private interface RowReader {
        void read(Cursor c);
    }

    /**
     * Opens the query on the "main" connection and feeds every row, from the first, to the reader.
     */
    private static void query(String query, RowReader reader) {
        fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
        try {
            // Returning from inside try still runs the finally block, so the data source is closed
            // and destroyed on every path, including a missing cursor or a reader that throws.
            if (ds.getCursor() == null) return;
            Cursor c = ds.getCursor().getCursor();
            // An empty result never calls the reader, so each caller's default (a count of 0, a
            // name equal to the code) stands.
            if (c == null || !c.moveToFirst()) return;
            while (!c.isAfterLast()) {
                reader.read(c);
                c.moveToNext();
            }
        } finally {
            ds.closeDataConnection();
            ds.destroy();
        }
    }

    private static String string(Cursor c, String column) {
        // getColumnIndex gives -1 for an absent column; an absent column or a NULL value reads as
        // null here, 0.0 in number and 0 in integer.
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static double number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0.0 : c.getDouble(i);
    }

    private static int integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /**
     * Condition on the tickets (alias CABT) a report covers: X the ones in no closing, ClosedZ the
     * ones of the given closings (all when none is given), within the dates of the range.
     */
    private static String ticketScope(ZKIND kind, pDateRange range, double[] zCodes) {
        // Worked example: ClosedZ with codes {3, 5} and a limited range gives "CABT.ReportZ in
        // (3,5) and CABT.FechaCobro >= '…' and CABT.FechaCobro <= '…'"; the (long) cast drops any
        // fraction of a code.
        StringBuilder where = new StringBuilder();
        if (kind == ZKIND.ClosedZ && zCodes != null && zCodes.length > 0) {
            where.append("CABT.ReportZ in (");
            for (int i = 0; i < zCodes.length; i++) {
                if (i > 0) where.append(",");
                where.append((long) zCodes[i]);
            }
            where.append(")");
        } else if (kind == ZKIND.ClosedZ) {
            where.append("CABT.ReportZ > 0");
        } else if (kind == ZKIND.ZNormal) {
            where.append("1 = 1");
        } else {
            where.append("(CABT.ReportZ is null or CABT.ReportZ = 0)");
        }
        // FechaCobro is compared as text, so these bounds only work when field() produces the same
        // ordered digit layout the column holds.
        if (range != null && !range.AllDates) {
            if (range.FromDate != null) where.append(" and CABT.FechaCobro >= '").append(field(range.FromDate)).append("'");
            if (range.ToDate != null) where.append(" and CABT.FechaCobro <= '").append(field(range.ToDate)).append("'");
        }
        return where.toString();
    }
    //endregion

    //region generation
    public static void GenerateZ(final ZKIND kind, final boolean withArticles, final boolean withDetails, final pDateRange range, final double zCode, final boolean isPrint, final ZGeneratedCallback callback) {
        // Wraps the single code in a one-element array.
        GenerateZ(kind, withArticles, withDetails, range, new double[]{zCode}, isPrint, callback);
    }

    /**
     * Builds the report on a thread of its own and hands it to the callback on the main thread.
     */
    public static void GenerateZ(final ZKIND kind, final boolean withArticles, final boolean withDetails, final pDateRange range, final double[] zCodes, final boolean isPrint, final ZGeneratedCallback callback) {
        // Every call starts a new thread with no way to cancel it; the built report is posted to
        // the main looper and the callback is null-checked there.
        new Thread(() -> {
            ZData data = generateZInsideThread(kind, withArticles, withDetails, range, zCodes, isPrint);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onGenerated(data);
            });
        }).start();
    }

    /**
     * Same as the array form with a single code; runs on the calling thread.
     */
    public static ZData generateZInsideThread(ZKIND kind, boolean withArticles, boolean withDetails, pDateRange range, double zCode, boolean isPrint) {
        return generateZInsideThread(kind, withArticles, withDetails, range, new double[]{zCode}, isPrint);
    }

    /**
     * The report of the tickets in scope (see ticketScope). A single closing already made is read
     * back as it was kept when it was closed. withArticles adds the products sold, withDetails the
     * sales by hour and the cancelled tickets and lines one by one; the templates print the
     * products and the sales by hour under their print flags, set here from these two (as
     * XReportDataRunnable sets them on the X).
     */
    public static ZData generateZInsideThread(ZKIND kind, boolean withArticles, boolean withDetails, pDateRange range, double[] zCodes, boolean isPrint) {
        // The stored report is used only for exactly one positive code; a missing or unreadable
        // Generated falls through and the report is rebuilt from the tickets marked with that
        // code.
        if (kind == ZKIND.ClosedZ && zCodes != null && zCodes.length == 1 && zCodes[0] > 0) {
            ZData kept = readClosedZ((int) zCodes[0]);
            // The kept report's print flags are overwritten by the ones of this call.
            if (kept != null) return printFlags(kept, withArticles, withDetails);
        }
        // Flags are set on the new report before any section is filled.
        final ZData z = printFlags(new ZData(), withArticles, withDetails);
        final String scope = ticketScope(kind, range, zCodes);
        fillHeader(z);
        // Fecha and FechaInforme record when the report was built, not when the sales happened.
        z.Fecha = pBasics.getShortStringFromDate(new Date());
        z.FechaInforme = field(new Date());
        // With AllDates, FROMDATE and TODATE are left as ZData sets them.
        if (range != null && !range.AllDates) {
            z.FROMDATE = range.FromDate == null ? null : field(range.FromDate);
            z.TODATE = range.ToDate == null ? null : field(range.ToDate);
        }
        // A day being closed gets its CODIGO_Z later, in closeDay.
        if (kind == ZKIND.ClosedZ && zCodes != null && zCodes.length == 1) z.CODIGO_Z = String.valueOf((long) zCodes[0]);

        // Ranges of tickets by till and series, and the total
        query("SELECT CABT.Caja, CABT.SerieFiscal, min(CABT.Numticket) \"DE\", max(CABT.Numticket) \"A\", min(CABT.FechaCobro) \"DEF\", max(CABT.FechaCobro) \"AF\", count(*) \"N\", sum(CABT.Importe) \"IMP\" FROM td_CabecerasTicket CABT where CABT.Estado = 'A' and "
                + scope + " group by CABT.Caja, CABT.SerieFiscal order by CABT.Caja, CABT.SerieFiscal", c -> {
            // One row per till and fiscal series of active tickets (Estado 'A'); e.g. rows with
            // 100.0 over 4 tickets and 50.5 over 2 give total 150.5 and numTickets 6.
            ZData.ZRangosData r = z.new ZRangosData("T", string(c, "SerieFiscal"), string(c, "Caja"));
            r.denumero = string(c, "DE");
            r.anumero = string(c, "A");
            r.defechafield = string(c, "DEF");
            r.afechafield = string(c, "AF");
            // The raw FechaCobro text is kept in the field members and shown in short form here.
            r.defecha = pBasics.getShortStringFromDate(fromField(r.defechafield));
            r.afecha = pBasics.getShortStringFromDate(fromField(r.afechafield));
            r.numtickets = number(c, "N");
            r.imptickets = number(c, "IMP");
            z.AddRangos(r);
            z.total += r.imptickets;
            z.numTickets += r.numtickets;
        });

        // Payment methods
        query("SELECT COBT.MedioPago, count(*) \"N\", sum(COBT.Importe) \"IMP\" FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and CABT.Estado = 'A' and COBT.Estado = 'A' and "
                + scope + " group by COBT.MedioPago", c -> {
            // Payments are joined to their ticket by till and ticket code, and only active
            // payments of active tickets count; one entry per payment method with its count and
            // amount.
            ZData.ZEntData e = z.new ZEntData();
            e.codigo = string(c, "MedioPago");
            // lookupName falls back to the code when the method has no name.
            e.medio_pago = lookupName("tm_MediosPago", e.codigo);
            e.unidades = number(c, "N");
            e.importe = number(c, "IMP");
            z.AddMedios(e);
            z.totalPayments += e.importe;
        });

        // Taxes, as the Z screen (aReportZ) sums them: the amount with its surcharge, the rate of the tax's own row
        query("SELECT IMPT.Impuesto, TIMP.PorImpuesto, sum(IMPT.BaseCalculo) \"BASE\", sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\" FROM td_CabecerasTicket CABT, td_ImpuestosTicket IMPT LEFT JOIN tm_Impuestos TIMP ON TIMP.Codigo = IMPT.Impuesto where CABT.Caja = IMPT.CodigoCaja and CABT.Codigo = IMPT.CodigoTicket and CABT.Estado = 'A' and "
                + scope + " group by IMPT.Impuesto order by IMPT.Impuesto", c -> {
            // CUOTA adds the surcharge to the tax amount; a tax without its tm_Impuestos row has a
            // NULL rate through the LEFT JOIN.
            ZData.ZImpData i = z.new ZImpData();
            i.codigo_impuesto = string(c, "Impuesto");
            // With no rate row, the tax code stands in the percentage column instead of a
            // formatted rate.
            i.porcentaje = string(c, "PorImpuesto") == null ? i.codigo_impuesto : cMainObject.INSTANCE.getPercentFormat().format(number(c, "PorImpuesto")) + "%";
            i.base_imponible = number(c, "BASE");
            i.cuota_impuesto = number(c, "CUOTA");
            String name = lookupName("tm_Impuestos", i.codigo_impuesto);
            // lookupName returns null only for a null code, so the empty name appears only when
            // the ticket tax has no code.
            i.nombre_impuesto = name == null ? "" : name;
            z.AddImps(i);
        });

        // Sales by hour
        if (withDetails) query("SELECT substr(CABT.FechaCobro, 9, 2) \"H\", count(*) \"N\", sum(CABT.Importe) \"IMP\" FROM td_CabecerasTicket CABT where CABT.Estado = 'A' and "
                + scope + " group by substr(CABT.FechaCobro, 9, 2) order by 1", c -> {
            // Characters 9 and 10 of FechaCobro are its hour, so a sale at hour 14 falls in tramo
            // "14:00"; hours without sales get no tramo.
            ZData.ZTramData t = z.new ZTramData();
            String hour = string(c, "H");
            t.tramo = hour == null ? "" : hour + ":00";
            t.unidades = number(c, "N");
            t.importe = number(c, "IMP");
            z.AddTramos(t);
        });

        // Products sold
        if (withArticles) query("SELECT LINT.Articulo, sum(LINT.Unidades) \"U\", sum(LINT.ImporteTotal) \"IMP\" FROM td_CabecerasTicket CABT, td_LineasTicket LINT where CABT.Caja = LINT.CodigoCaja and CABT.Codigo = LINT.CodigoTicket and CABT.Estado = 'A' and LINT.Estado = 'A' and "
                + scope + " group by LINT.Articulo order by LINT.Articulo", c -> {
            // Active lines of active tickets grouped by article; totalProducts is the sum of these
            // amounts.
            ZData.ZArtData a = z.new ZArtData();
            a.codigo = string(c, "Articulo");
            a.articulo = lookupName("tm_Articulos", a.codigo);
            a.unidades = number(c, "U");
            a.importe = number(c, "IMP");
            z.AddArticulos(a);
            z.totalProducts += a.importe;
        });

        // Departments (families) of the products sold
        if (withArticles) query("SELECT ART.Familia, sum(LINT.Unidades) \"U\", sum(LINT.ImporteTotal) \"IMP\" FROM td_CabecerasTicket CABT, td_LineasTicket LINT, tm_Articulos ART where CABT.Caja = LINT.CodigoCaja and CABT.Codigo = LINT.CodigoTicket and LINT.Articulo = ART.Codigo and CABT.Estado = 'A' and LINT.Estado = 'A' and "
                + scope + " group by ART.Familia order by ART.Familia", c -> {
            // The inner join with tm_Articulos drops lines whose article has no row there, so
            // totalDepartments can be lower than totalProducts.
            ZData.ZFamData f = z.new ZFamData();
            f.codigo = string(c, "Familia");
            f.familia = lookupName("tm_Familias", f.codigo);
            f.unidades = number(c, "U");
            f.importe = number(c, "IMP");
            z.AddFamilias(f);
            z.totalDepartments += f.importe;
        });

        // Sellers
        query("SELECT CABT.UsuarioCobro, count(*) \"N\", sum(CABT.Importe) \"IMP\" FROM td_CabecerasTicket CABT where CABT.Estado = 'A' and "
                + scope + " group by CABT.UsuarioCobro", c -> {
            // Sellers are the users who charged the tickets; no report total is kept for them.
            ZData.ZVenData v = z.new ZVenData();
            v.codigovendedor = string(c, "UsuarioCobro");
            v.vendedor = lookupName("ts_Usuarios", v.codigovendedor);
            v.tickets = number(c, "N");
            v.importe = number(c, "IMP");
            z.AddVendedores(v);
        });

        // Cancelled tickets and lines
        query("SELECT CABT.Caja, CABT.Codigo, CABT.UsuarioCobro, CABT.FechaCobro, CABT.Importe FROM td_CabecerasTicket CABT where CABT.Estado = 'D' and " + scope, c -> {
            // Cancelled tickets (Estado 'D') are always counted and summed; the return skips only
            // the per-ticket detail when withDetails is false.
            z.TICKETS_ANULADOS_COUNT += 1;
            z.TICKETS_ANULADOS_TOTAL += number(c, "Importe");
            if (!withDetails) return;
            ZData.ZTicketDescartadoData t = z.new ZTicketDescartadoData();
            t.caja = string(c, "Caja");
            t.ticket = string(c, "Codigo");
            t.usuario = string(c, "UsuarioCobro");
            t.fechafield = string(c, "FechaCobro");
            t.fecha = pBasics.getShortStringFromDate(fromField(t.fechafield));
            t.total = number(c, "Importe");
            z.AddTicketDescartado(t);
        });
        query("SELECT CABT.Caja, CABT.Codigo, CABT.UsuarioCobro, CABT.FechaCobro, LINT.Articulo, LINT.Unidades, LINT.ImporteTotal FROM td_CabecerasTicket CABT, td_LineasTicket LINT where CABT.Caja = LINT.CodigoCaja and CABT.Codigo = LINT.CodigoTicket and CABT.Estado = 'A' and LINT.Estado = 'D' and "
                + scope, c -> {
            // Cancelled lines of active tickets only; lines of a cancelled ticket are counted with
            // that ticket above, not here.
            z.LINEAS_ANULADAS_COUNT += 1;
            z.LINEAS_ANULADAS_TOTAL += number(c, "ImporteTotal");
            if (!withDetails) return;
            ZData.ZLineaDescartadaData l = z.new ZLineaDescartadaData();
            l.caja = string(c, "Caja");
            l.ticket = string(c, "Codigo");
            l.usuario = string(c, "UsuarioCobro");
            l.fechafield = string(c, "FechaCobro");
            l.fecha = pBasics.getShortStringFromDate(fromField(l.fechafield));
            // The article's name, or its code when it has none.
            l.articulo = lookupName("tm_Articulos", string(c, "Articulo"));
            l.unidades = number(c, "Unidades");
            l.total = number(c, "ImporteTotal");
            z.AddLineaDescartada(l);
        });
        return z;
    }

    /**
     * The print templates read these flags as the strings "Yes" and "No".
     */
    private static ZData printFlags(ZData z, boolean withArticles, boolean withDetails) {
        z.imprimir_lineas_articulos = withArticles ? "Yes" : "No";
        z.imprimir_tramos = withDetails ? "Yes" : "No";
        return z;
    }

    /**
     * Returns the code itself when no row or only empty names are found; with several rows the
     * last non-empty name wins. Each call runs its own query, so large sections make one query per
     * row.
     */
    private static String lookupName(String table, String code) {
        if (code == null) return null;
        final String[] name = {code};
        query("SELECT Nombre FROM " + table + " where Codigo = '" + sql(code) + "'", c -> {
            String value = string(c, "Nombre");
            if (pBasics.isNotNullAndEmpty(value)) name[0] = value;
        });
        return name[0];
    }

    private static void fillHeader(final ZData z) {
        query("SELECT * FROM t0_Empresa", c -> {
            // Only the first company row fills the header; the guard keys on NombreFiscal, so when
            // that row has it NULL a following row fills the header instead.
            if (z.NombreFiscal != null) return;
            z.NombreFiscal = string(c, "NombreFiscal");
            z.NombreEmpresa = string(c, "NombreComercial");
            z.Direccion = string(c, "Direccion");
            z.Poblacion = string(c, "Poblacion");
            z.Provincia = string(c, "Provincia");
            z.CPostal = string(c, "CPostal");
            z.Telefono = string(c, "Telefono");
            z.Fax = string(c, "Fax");
            z.Email = string(c, "Email");
            z.NIF = string(c, "NIF");
            int image = c.getColumnIndex("Imagen");
            // The logo is copied only when the Imagen column exists and is not NULL.
            if (image >= 0 && !c.isNull(image)) z.Logotipo = c.getBlob(image);
        });
    }

    /**
     * Whether the range holds tickets for a report of that kind.
     */
    public static boolean IsDataPresent(ZKIND kind, pDateRange range, double zCode) {
        final int[] count = {0};
        // Counts only active tickets, so a range with nothing but cancelled tickets gives false.
        query("SELECT count(*) \"N\" FROM td_CabecerasTicket CABT where CABT.Estado = 'A' and " + ticketScope(kind, range, new double[]{zCode}), c -> count[0] = integer(c, "N"));
        return count[0] > 0;
    }
    //endregion

    //region closings
    private static ZData readClosedZ(int code) {
        // Returns null when the closing has no Generated JSON or the JSON does not parse; a parse
        // failure is also written to the error log.
        final String[] json = {null};
        query("SELECT Generated FROM td_InformesZ where Codigo_Z = " + code, c -> json[0] = string(c, "Generated"));
        if (!pBasics.isNotNullAndEmpty(json[0])) return null;
        try {
            return new GsonBuilder().create().fromJson(json[0], ZData.class);
        } catch (Exception e) {
            pMessage.AddErrorLog("cZReport.readClosedZ", e.getMessage(), e);
            return null;
        }
    }

    public static boolean AreZReports() {
        final int[] count = {0};
        // Counts every stored closing, whatever its Estado_Z.
        query("SELECT count(*) \"N\" FROM td_InformesZ", c -> count[0] = integer(c, "N"));
        return count[0] > 0;
    }

    /**
     * Days (yyyyMMdd) with tickets in no closing, oldest first; today only with includeToday.
     */
    public static ArrayList<String> GetUnclosedZReports(boolean includeToday) {
        final ArrayList<String> days = new ArrayList<>();
        // Assumes the first eight characters of field() are yyyyMMdd, as the day values from
        // FechaCobro are.
        final String today = field(new Date()).substring(0, 8);
        // Cancelled tickets count too, so a day with only cancelled tickets still gets a closing.
        query("SELECT distinct substr(CABT.FechaCobro, 1, 8) \"DIA\" FROM td_CabecerasTicket CABT where CABT.Estado in ('A','D') and (CABT.ReportZ is null or CABT.ReportZ = 0) and CABT.FechaCobro is not null order by 1", c -> {
            String day = string(c, "DIA");
            if (day == null) return;
            // yyyyMMdd strings order like dates, so without includeToday today and any later day
            // are left open.
            if (!includeToday && day.compareTo(today) >= 0) return;
            days.add(day);
        });
        return days;
    }

    public static String GetClosingDate() {
        return pBasics.getShortStringFromDate(new Date());
    }

    /**
     * Makes one closing per day with open tickets (today too with allReports): the day's report is
     * kept in td_InformesZ under the next Codigo_Z and its tickets are marked with it.
     */
    public static void CloseAllZReports(boolean allReports, OnCloseAllReports listener) {
        // Runs on the calling thread and closes day after day synchronously; the listener's
        // onCompleted runs after the lock is released.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        synchronized (closingLock) {
            for (String day : GetUnclosedZReports(allReports)) {
                if (listener != null) listener.onClosing(day);
                int code = closeDay(day);
                // Only days whose closing returned a positive code are reported as closed.
                if (code > 0) {
                    names.add(day);
                    ids.add(code);
                }
            }
        }
        if (listener != null) listener.onCompleted(names, ids);
    }

    public static void CloseAllZReports(boolean allReports, OnZReportsClosed listener) {
        // Forwards onClosing as onProgress and onCompleted unchanged; onPendingTickets does
        // nothing here.
        CloseAllZReports(allReports, new OnCloseAllReports() {
            @Override
            public void onClosing(String reportCode) {
                if (listener != null) listener.onProgress(reportCode);
            }

            @Override
            public void onPendingTickets() {
            }

            @Override
            public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportIds) {
                if (listener != null) listener.onCompleted(zReports, zReportIds);
            }
        });
    }

    /**
     * Example: day D with max Codigo_Z 7 gives code 8, a range from D plus "000000" to D plus
     * "235959", a full Z report of that day, then the day's open tickets marked with 8 and the
     * closing row stored.
     */
    private static int closeDay(String day) {
        pDateRange range = new pDateRange();
        range.AllDates = false;
        range.FromDate = fromField(day + "000000");
        range.ToDate = fromField(day + "235959");
        final int[] last = {0};
        // On an empty table max() is NULL, read as 0, so the first closing gets code 1.
        query("SELECT max(Codigo_Z) \"M\" FROM td_InformesZ", c -> last[0] = integer(c, "M"));
        int code = last[0] + 1;
        // The report must be built before the tickets are marked, since the Z scope only picks
        // tickets with no ReportZ; marking first would leave it empty.
        ZData z = generateZInsideThread(ZKIND.Z, true, true, range, 0.0, false);
        z.CODIGO_Z = String.valueOf(code);

        fpGenericDataSource ds = com.selvorix.base.data.ConnectionDataSourceOpener.open(null, "main");
        try {
            ContentValues tickets = new ContentValues();
            tickets.put("ReportZ", code);
            // Marks every open ticket of the day whatever its Estado, with the same bounds the
            // report used.
            ds.modify("td_CabecerasTicket", tickets, "(ReportZ is null or ReportZ = 0) and FechaCobro >= ? and FechaCobro <= ?",
                    new String[]{field(range.FromDate), field(range.ToDate)});
            ContentValues closing = new ContentValues();
            closing.put("Codigo_Z", code);
            closing.put("DeFecha_Z", field(range.FromDate));
            closing.put("AFecha_Z", field(range.ToDate));
            // This JSON is what readClosedZ later hands back for the closing.
            closing.put("Generated", new Gson().toJson(z, ZData.class));
            closing.put("Estado_Z", "A");
            ds.insert("td_InformesZ", closing);
        } finally {
            ds.closeDataConnection();
            ds.destroy();
        }
        return code;
    }

    public static pDateRange GetZReportDateRange(Double code) {
        // A null code becomes 0, which matches no closing.
        return GetZReportDateRange(code == null ? 0 : code.intValue());
    }

    public static pDateRange GetZReportDateRange(int code) {
        final pDateRange range = new pDateRange();
        range.AllDates = false;
        // With no matching closing the dates stay unset while AllDates is false.
        query("SELECT DeFecha_Z, AFecha_Z FROM td_InformesZ where Codigo_Z = " + code, c -> {
            range.FromDate = fromField(string(c, "DeFecha_Z"));
            range.ToDate = fromField(string(c, "AFecha_Z"));
        });
        return range;
    }

    /**
     * "from - to" of a closing, as the user reads dates.
     */
    public static String GetZReportRange(int code) {
        pDateRange range = GetZReportDateRange(code);
        return pBasics.getShortStringFromDate(range.FromDate) + " - " + pBasics.getShortStringFromDate(range.ToDate);
    }

    public static ArrayList<Integer> GetZReportsNotSendedByEmail() {
        final ArrayList<Integer> codes = new ArrayList<>();
        // A closing counts as not sent while Email_Z is NULL or anything other than 'S'; codes
        // come oldest first.
        query("SELECT Codigo_Z FROM td_InformesZ where Email_Z is null or Email_Z <> 'S' order by Codigo_Z", c -> codes.add(integer(c, "Codigo_Z")));
        return codes;
    }

    public static void SetZReportAsSendedByEmail(int code) {
        markClosing(code, "Email_Z", "S");
    }

    public static void SetZReportAsSendedByEmail(String code) {
        // The code is trimmed and parsed; a non-number or null is logged and nothing is marked.
        try {
            SetZReportAsSendedByEmail(Integer.parseInt(code.trim()));
        } catch (Exception e) {
            pMessage.AddErrorLog("cZReport.SetZReportAsSendedByEmail", e.getMessage(), e);
        }
    }

    public static void setZReportAsSentToCloud(int code) {
        markClosing(code, "SentToCloud", "Y");
    }

    private static void markClosing(int code, String column, String value) {
        // Sets one column of one closing; a code with no row changes nothing.
        fpGenericDataSource ds = com.selvorix.base.data.ConnectionDataSourceOpener.open(null, "main");
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            ds.modify("td_InformesZ", values, "Codigo_Z = ?", new String[]{String.valueOf(code)});
        } finally {
            ds.closeDataConnection();
            ds.destroy();
        }
    }

    /**
     * Puts the closings in the cloud queue (to the selected store); the callback gets whether all
     * were queued.
     */
    public static void sendRangeZReportsToCloud(Integer[] codes, boolean notify, OnReportsQueued callback) {
        // The callback gets true whenever the cloud is configured, even if codes is null or some
        // entries are skipped, and false without queueing anything otherwise.
        boolean queued = cCloudCommon.isConfigured();
        if (queued && codes != null) {
            Gson gson = new Gson();
            for (Integer code : codes) {
                if (code == null) continue;
                // The stored report is preferred; without it the report is rebuilt from the
                // tickets carrying that ReportZ.
                ZData z = readClosedZ(code);
                if (z == null) {
                    z = generateZInsideThread(ZKIND.ClosedZ, true, true, new pDateRange(), code, false);
                    z.CODIGO_Z = String.valueOf(code);
                }
                cZDataWithNotification data = new cZDataWithNotification();
                data.Notify = notify;
                data.ZReport = z;
                cQueueManager.cQueueElement element = new cQueueManager.cQueueElement();
                element.mItemKind = cQueueManager.ItemKind.zReport;
                element.mOriginID = cCloudCommon.getSelectedStore();
                // Closings use priority 40 and mOnlyOne false; the X report below uses 60 and
                // true.
                element.mPriority = 40;
                element.mDescription = "Z " + code;
                element.mItemData = gson.toJson(data, cZDataWithNotification.class);
                element.mOnlyOne = false;
                cQueueManager.addElement(element, true);
            }
        }
        if (callback != null) callback.onCompleted(queued);
    }

    /**
     * Puts the current X report in the cloud queue, when the terminal is linked to a store.
     */
    public static void SendXReportToCloud() {
        // Without a configured cloud nothing is built; otherwise the X is built on the calling
        // thread with products but without details.
        if (!cCloudCommon.isConfigured()) return;
        ZData x = generateZInsideThread(ZKIND.X, true, false, new pDateRange(), 0.0, false);
        cQueueManager.cQueueElement element = new cQueueManager.cQueueElement();
        element.mItemKind = cQueueManager.ItemKind.xReport;
        element.mOriginID = cCloudCommon.getSelectedStore();
        element.mPriority = 60;
        element.mDescription = "X";
        element.mItemData = new Gson().toJson(x, ZData.class);
        element.mOnlyOne = true;
        cQueueManager.addElement(element, true);
    }
    //endregion

    //region sales allowed
    /**
     * The journey of today is closed: a closing already covers today's sales.
     */
    private static boolean isJourneyClosed() {
        // startOfDay is moved to today at 00:00:00.000 by AdjustRange.
        Date now = new Date();
        Date startOfDay = new Date(now.getTime());
        AdjustRange(startOfDay, null);
        final int[] count = {0};
        // closeDay stores AFecha_Z as the end of the closed day, so only a closing of today (or
        // later) reaches past today's start; closings of earlier days end before it.
        query("SELECT count(*) \"N\" FROM td_InformesZ where AFecha_Z >= '" + field(startOfDay) + "'", c -> count[0] = integer(c, "N"));
        return count[0] > 0;
    }

    /**
     * New sales go on unless today's journey is already closed by a Z; a user who may reopen the
     * journey (allowReopen) goes on anyway, and the sales fall in the next closing. With
     * showMessages the user is told when the journey is closed.
     */
    public static boolean CanEnterNewSales(boolean showMessages, boolean allowReopen) {
        // allowReopen is weighed only once the journey is closed, and the message is shown only
        // when false is returned.
        if (!isJourneyClosed()) return true;
        if (allowReopen) return true;
        if (showMessages) {
            pMessage.ShowMessage(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), psCommon.INSTANCE.getMasterLanguageString("JORNADA_IS_CLOSED"));
        }
        return false;
    }

    /**
     * Tells the user, when asked, whether sales may go on in a closed journey (see
     * CanEnterNewSales).
     */
    public static boolean CanEnterNewSalesOnlyMessages(boolean showMessages, boolean allowReopen) {
        // Same arguments, same result as CanEnterNewSales.
        return CanEnterNewSales(showMessages, allowReopen);
    }
    //endregion

    //region other
    /**
     * Decimals for the SQL round of amounts (the currency's) or of units (3).
     */
    public static String GetDecimales(boolean amounts) {
        // Units always round to 3 decimals; amounts use the currency's decimals.
        if (amounts) return String.valueOf(cCore.INSTANCE.getCurrencyDecimals());
        return "3";
    }

    /**
     * The start at 00:00:00.000 and the end at 23:59:59.999 of their days.
     */
    public static void AdjustRange(Date start, Date end) {
        // Uses the default time zone and changes the given Date objects in place, which
        // isJourneyClosed relies on; a null argument is left alone.
        Calendar c = Calendar.getInstance();
        if (start != null) {
            c.setTime(start);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start.setTime(c.getTimeInMillis());
        }
        if (end != null) {
            c.setTime(end);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            end.setTime(c.getTimeInMillis());
        }
    }

    /**
     * "H:MM:SS" of a duration in milliseconds (hours may pass 24).
     */
    public static String getDurationBreakdown(long millis) {
        // Negative durations show as 0:00:00 and sub-second parts are dropped; e.g. 3,725,000 ms
        // is 3725 s, giving 1 hour, 2 minutes, 5 seconds, "1:02:05".
        if (millis < 0) millis = 0;
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * This terminal as the cloud lists the terminals of a store.
     */
    public static ArrayList<ZData.ZTerminalesData> GenerateMasterInformationTerminals() {
        // A one-element list describing only this device, its licence and its software build.
        ArrayList<ZData.ZTerminalesData> terminals = new ArrayList<>();
        ZData holder = new ZData();
        ZData.ZTerminalesData t = holder.new ZTerminalesData();
        // The till code comes from the CAJA setting, with "CAJA" as its default.
        t.caja = fpConfigData.getConfig("CAJA", "CAJA");
        t.estado = "A";
        t.manufacturer = android.os.Build.MANUFACTURER;
        t.model = android.os.Build.MODEL;
        t.product = android.os.Build.PRODUCT;
        t.os_kind = "android";
        t.os_version = android.os.Build.VERSION.RELEASE;
        t.li_license = cLicenseManager.getLicense();
        t.li_kind = String.valueOf(cLicenseManager.getLicenseKind());
        t.li_persistence = String.valueOf(cLicenseManager.getLicensePersistence());
        t.li_connection = String.valueOf(cCore.INSTANCE.getConnectionKind());
        t.sw_version = com.selvorix.pos.cCommon.GetVersion();
        t.sw_build = String.valueOf(com.selvorix.pos.cCommon.GetBuild());
        t.appCode = psCommon.currentPragma.appCode;
        t.appFlavourCode = psCommon.currentPragma.appFlavourCode;
        t.hwid = cLicenseManager.getHWID();
        t.is_server = cLicenseManager.isCoreServerEnabled();
        terminals.add(t);
        return terminals;
    }
    //endregion
}
