/*
 * Summarizes accepted tickets (Estado 'A') in td_CabecerasTicket over date ranges. It produces a
 * gross total for a range, the same total for the range moved back 7 days or about a year onto the
 * same weekday, per-day and per-month series with zero-filled gaps, and breakdowns by employee,
 * payment medium and hour of the day. Every query method follows one sequence: build SQL with the
 * range bounds formatted by pBasics.getFieldFromDate, pick the "training" or "main" connection
 * from a training flag, set the query, activate, walk the cursor, then close and destroy the
 * source. Name lookups for employees and payment media always run against "main", and
 * applyConfiguredHourOffset separately shifts a caller's dates in place by a configured clock
 * time.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ColumnStringReader;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.assist.CursorDoubleReader;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

import app.db.ColumnValueChecker;
import app.db.CursorEndChecker;
import app.db.DataSourceFactory;

import com.selvorix.base.common.DateAdder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * All members are static and the class keeps no fields, so each call owns the data sources it
 * opens and releases them before returning.
 */
public class aReportZClosed_Addendum_Body {
    /**
     * Returns the gross amount (sum of Importe) of accepted tickets whose FechaCobro lies within
     * the range. The bounds are compared as text produced by pBasics.getFieldFromDate, with both
     * ends inclusive.
     */
    public static double GetTodaySales(pDateRange Dates){
        pDateRange DatesLocal;
        double Total = 0;
        String query = "";

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = Dates.FromDate;
        DatesLocal.ToDate = Dates.ToDate;

        if (!cCore.INSTANCE.getTrainingUsuario())
            query = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DatesLocal.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DatesLocal.ToDate) + "'";
        else
            query = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DatesLocal.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DatesLocal.ToDate) + "'";


        // The connection id and the query must both be set before activateDataConnection, which
        // opens the cursor read below.
        fpGenericDataSource DataSource = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario())
            DataSource.setConnectionId("main");
        else
            DataSource.setConnectionId("training");

        DataSource.setQuery(query);
        DataSource.activateDataConnection();

        // The query aggregates without GROUP BY, so the cursor holds a single row and the loop
        // leaves Total at that row's BRUTO; if the cursor is already at its end, Total stays 0.
        DataSource.getCursor().moveToFirst();

        while (!CursorEndChecker.isCursorAtEnd(DataSource)) {
            Total = DataSource.getCursor().getDouble("BRUTO");
            DataSource.getCursor().moveToNext();
        }

        // Releases the connection and then the source; the result was already copied out of the
        // cursor.
        DataSource.closeDataConnection();
        DataSource.destroy();

        return Total;
    }

    /**
     * Returns one SalesByDay per calendar day from 30 days before ToDate through ToDate, in day
     * order. BI, IMP and BRUTO are filled where accepted tickets exist and are zero elsewhere.
     * Only pDates.ToDate is read; the caller's FromDate plays no part.
     */
    public static ArrayList<SalesByDay> GetSalesByDayLast30Days(pDateRange pDates) {
        String query = "";
        pDateRange Dates = new pDateRange();
        ArrayList<SalesByDay> Data = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Calendar calendarFrom;

        calendar.setTime(pDates.ToDate);

        calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(pDates.ToDate);
        // Example: ToDate 15 March at 10:00 in a non-leap year gives FromDate 13 February at
        // 10:00. FromDate keeps ToDate's time of day.
        calendarFrom.add(Calendar.DAY_OF_MONTH, -30);

        Dates.FromDate = calendarFrom.getTime();

        calendar = Calendar.getInstance();
        calendar.setTime(pDates.ToDate);
        // Moves the upper bound to 23:59:59 of ToDate's own day, so tickets charged later that day
        // still fall inside the range.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);


        Dates.ToDate = calendar.getTime();

        // The query reads characters 5–6 of FechaCobro as the month and 7–8 as the day. It groups
        // on the four characters from position 5, giving one summed row per month-day pair in
        // ascending order.
        if (!cCore.INSTANCE.getTrainingUsuario())
            query = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 7, 2) \"DAY\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' " +
                    "and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' " +
                    "and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                    "group by substr (FechaCobro, 5, 4) " +
                    "order by substr (FechaCobro, 5, 4) asc";
        else
            query = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 7, 2) \"DAY\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' " +
                    "and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' " +
                    "and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                    "group by substr (FechaCobro, 5, 4) " +
                    "order by substr (FechaCobro, 5, 4) asc";

        fpGenericDataSource DataSource = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario())
            DataSource.setConnectionId("main");
        else
            DataSource.setConnectionId("training");

        DataSource.setQuery(query);
        DataSource.activateDataConnection();

        DataSource.getCursor().moveToFirst();

        int Year = Dates.FromDate.getYear() + 1900;

        // Two-digit zero padding makes each slot's Day and Month match the "DAY" and "MES"
        // substrings from the query, which the matching loop compares as text.
        NumberFormat formatter2 = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        NumberFormat formatter4 = new DecimalFormat("0000",psCommon.INSTANCE.getPosDecimalFormatSymbols());

        calendar = Calendar.getInstance();
        calendar.setTime(Dates.FromDate);

        // Fills one zero-valued slot per day from FromDate up to the last day before ToDate's
        // month, in day order, so days with no sales still appear. For example, with FromDate on
        // 30 January and ToDate in March this adds 30 January to the last day of February. Each
        // slot takes its day and month from the calendar as it steps forward.
        for (; calendar.get(Calendar.MONTH) != Dates.ToDate.getMonth(); calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            SalesByDay XSales = new SalesByDay();
            XSales.Day = formatter2.format(calendar.get(Calendar.DAY_OF_MONTH));
            XSales.Month = formatter2.format(calendar.get(Calendar.MONTH) +1);
            XSales.BImp = 0.0;
            XSales.Couta = 0.0;
            XSales.Total = 0.0;

            Data.add(XSales);
        }

        // Adds days 1 through ToDate's day of ToDate's month. Together with the previous loop this
        // gives one slot per day from FromDate through ToDate.
        for (int Month = 1; Month <= Dates.ToDate.getDate(); Month ++) {
            SalesByDay XSales = new SalesByDay();
            XSales.Day = formatter2.format(Month);
            XSales.Month = formatter2.format(Dates.ToDate.getMonth() +1);
            XSales.BImp = 0.0;
            XSales.Couta = 0.0;
            XSales.Total = 0.0;

            Data.add(XSales);
        }

        // Each cursor row is compared with every slot and copied into the slots whose day and
        // month match; slots with no row keep their zeros. Continuing the 15 March example, the
        // list holds 31 slots: 13–28 February from the first loop and 1–15 March from the second.
        while (!CursorEndChecker.isCursorAtEnd(DataSource)) {
            for (SalesByDay Sales : Data) {
                if (ColumnValueChecker.isFieldEqual(DataSource, "DAY", Sales.Day) && ColumnValueChecker.isFieldEqual(DataSource, "MES", Sales.Month)) {
                    Sales.BImp = CursorDoubleReader.readCursorDouble(DataSource,"BI");
                    Sales.Couta = CursorDoubleReader.readCursorDouble(DataSource,"IMP");
                    Sales.Total = CursorDoubleReader.readCursorDouble(DataSource,"BRUTO");
                }
            }
            DataSource.getCursor().moveToNext();
        }

        DataSource.closeDataConnection();
        DataSource.destroy();

        return Data;
    }

    /**
     * Returns one SalesByMonth per month, from ToDate's month a year earlier through ToDate's
     * month, with sums where tickets exist and zeros elsewhere.
     */
    public static ArrayList<SalesByMonth> GetSalesByMonthLast12Months(pDateRange pDates) {
        String query = "";
        ArrayList<SalesByMonth> Data = new ArrayList<>();
        pDateRange Dates = new pDateRange();
        Calendar calendar = Calendar.getInstance();
        Calendar calendarFrom;
        int Year;



        calendar.setTime(pDates.ToDate);
        Year = calendar.get(Calendar.YEAR);

        calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(pDates.ToDate);
        // FromDate becomes the first day of ToDate's month one year earlier at 00:00:00. For
        // example, ToDate 15 March 2024 gives 1 March 2023.
        calendarFrom.set(Year-1,calendarFrom.get(Calendar.MONTH),1,0,0,0);

        Dates.FromDate = calendarFrom.getTime();

        calendar = Calendar.getInstance();
        calendar.setTime(pDates.ToDate);
        // The upper bound keeps ToDate's date and moves to 23:59:59, so the whole last day is
        // included.
        calendar.set(Year,calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);


        Dates.ToDate = calendar.getTime();

        // Characters 1–4 of FechaCobro are read as the year and 5–6 as the month. Grouping on the
        // first six characters yields one row per year-month.
        if (!cCore.INSTANCE.getTrainingUsuario())
            query = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 1, 4) \"YEAR\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' " +
                    "and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' " +
                    "and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                    "group by substr (FechaCobro, 1, 6) " +
                    "order by substr (FechaCobro, 1, 6) asc";
        else
            query = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 1, 4) \"YEAR\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' " +
                    "and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' " +
                    "and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                    "group by substr (FechaCobro, 1, 6) " +
                    "order by substr (FechaCobro, 1, 6) asc";

        fpGenericDataSource DataSource = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario())
            DataSource.setConnectionId("main");
        else
            DataSource.setConnectionId("training");

        DataSource.setQuery(query);
        DataSource.activateDataConnection();

        DataSource.getCursor().moveToFirst();


        NumberFormat formatter2 = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        NumberFormat formatter4 = new DecimalFormat("0000",psCommon.INSTANCE.getPosDecimalFormatSymbols());

        Year = Dates.FromDate.getYear() + 1900;
        // With the March example, this loop adds March to December 2023 (10 slots) and the next
        // adds January to March 2024 (3 slots). With m as FromDate's zero-based month, the first
        // loop gives 12 − m slots and the second m + 1, so the list always has 13 entries.
        for (int Month = Dates.FromDate.getMonth()+1; Month <= 12; Month ++) {
            SalesByMonth XSales = new SalesByMonth();
            XSales.Year = formatter4.format(Year);
            XSales.Month = formatter2.format(Month);
            XSales.BImp = 0.0;
            XSales.Couta = 0.0;
            XSales.Total = 0.0;

            Data.add(XSales);
        }

        Year = Dates.ToDate.getYear() + 1900;
        for (int Month = 1; Month <= Dates.ToDate.getMonth()+1; Month ++) {
            SalesByMonth XSales = new SalesByMonth();
            XSales.Year = formatter4.format(Year);
            XSales.Month = formatter2.format(Month);
            XSales.BImp = 0.0;
            XSales.Couta = 0.0;
            XSales.Total = 0.0;

            Data.add(XSales);
        }

        while (!CursorEndChecker.isCursorAtEnd(DataSource)) {
            for (SalesByMonth Sales : Data) {
                // Matching needs both the four-digit year and the two-digit month, so the same
                // month in the two years fills separate slots.
                if (ColumnValueChecker.isFieldEqual(DataSource, "YEAR", Sales.Year) && ColumnValueChecker.isFieldEqual(DataSource, "MES", Sales.Month)) {
                    Sales.BImp = CursorDoubleReader.readCursorDouble(DataSource,"BI");
                    Sales.Couta = CursorDoubleReader.readCursorDouble(DataSource,"IMP");
                    Sales.Total = CursorDoubleReader.readCursorDouble(DataSource,"BRUTO");
                }
            }
            DataSource.getCursor().moveToNext();
        }

        DataSource.closeDataConnection();
        DataSource.destroy();

        return Data;
    }

    /**
     * Computes the same gross total as GetTodaySales, but for the range moved back exactly 7 days,
     * so both bounds fall on the same weekdays as the originals.
     */
    public static double Get7DaysAgoSales(pDateRange Dates){

        pDateRange DatesLocal;
        double Total = 0;
        String query = "";

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = addDays(Dates.FromDate,-7);
        DatesLocal.ToDate = addDays(Dates.ToDate,-7);

        if (!cCore.INSTANCE.getTrainingUsuario())
            query = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DatesLocal.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DatesLocal.ToDate) + "'";
        else
            query = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DatesLocal.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DatesLocal.ToDate) + "'";

        fpGenericDataSource DataSource = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario())
            DataSource.setConnectionId("main");
        else
            DataSource.setConnectionId("training");

        DataSource.setQuery(query);
        DataSource.activateDataConnection();

        DataSource.getCursor().moveToFirst();

        while (!CursorEndChecker.isCursorAtEnd(DataSource)) {
            Total = DataSource.getCursor().getDouble("BRUTO");
            DataSource.getCursor().moveToNext();
        }

        DataSource.closeDataConnection();
        DataSource.destroy();

        return Total;
    }

    /**
     * Computes the gross total for the range moved back 365 days and then nudged so that FromDate
     * falls on the same weekday as the original FromDate.
     */
    public static double Get365DaysAgoSales(pDateRange Dates){

        pDateRange DatesLocal;
        double Total = 0;
        String query = "";

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = addDays(Dates.FromDate,0);
        DatesLocal.ToDate = addDays(Dates.ToDate,0);

        Calendar calendarFromDate = Calendar.getInstance();
        calendarFromDate.setTime(DatesLocal.FromDate);

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int DayOfWeek = calendarFromDate.get(java.util.Calendar.DAY_OF_WEEK);

        DatesLocal.FromDate = addDays(DatesLocal.FromDate,-365);
        DatesLocal.ToDate = addDays(DatesLocal.ToDate,-365);

        calendarFromDate = Calendar.getInstance();
        calendarFromDate.setTime(DatesLocal.FromDate);

        int DayOfWeekX = calendarFromDate.get(java.util.Calendar.DAY_OF_WEEK);

        // Shift the range a year back onto the same weekday
        int DiffDays = DayOfWeek - DayOfWeekX;

        // DiffDays ranges from −6 to 6. An original Wednesday (4) against a shifted Tuesday (3)
        // gives +1, while an original Sunday (1) against a shifted Saturday (7) gives −6, moving
        // the range six days earlier. Both bounds move by the same amount, so the range keeps its
        // length.
        DatesLocal.FromDate = addDays(DatesLocal.FromDate,DiffDays);
        DatesLocal.ToDate = addDays(DatesLocal.ToDate,DiffDays);


        if (!cCore.INSTANCE.getTrainingUsuario())
            query = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DatesLocal.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DatesLocal.ToDate) + "'";
        else
            query = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DatesLocal.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DatesLocal.ToDate) + "'";

        fpGenericDataSource DataSource = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario())
            DataSource.setConnectionId("main");
        else
            DataSource.setConnectionId("training");

        DataSource.setQuery(query);
        DataSource.activateDataConnection();

        DataSource.getCursor().moveToFirst();

        while (!CursorEndChecker.isCursorAtEnd(DataSource)) {
            Total = DataSource.getCursor().getDouble("BRUTO");
            DataSource.getCursor().moveToNext();
        }

        DataSource.closeDataConnection();
        DataSource.destroy();

        return Total;
    }

    /**
     * Offsets a date by a count of days by passing Calendar.DATE as the field to DateAdder.add.
     * Callers in this class pass negative counts to look back and zero to keep the date.
     */
    public static Date addDays(Date date, int days)
    {
        int CALENDAR_OFFSET = Calendar.DATE;

        return DateAdder.add(date, CALENDAR_OFFSET, days);
    }

    /**
     * Computes per-employee totals from 30 days before FromDate through ToDate.
     */
    public static ArrayList<SalesByEmpleado> GetSalesByEmpleado30Days(pDateRange Dates) {
        pDateRange DatesLocal;

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = addDays(Dates.FromDate,-30);
        DatesLocal.ToDate = addDays(Dates.ToDate,0);

        return loadSalesByEmpleado(DatesLocal);
    }

    /**
     * Computes per-employee totals for the range exactly as given.
     */
    public static ArrayList<SalesByEmpleado> GetSalesByEmpleadoToday(pDateRange Dates) {
        pDateRange DatesLocal;

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = Dates.FromDate;
        DatesLocal.ToDate = Dates.ToDate;

        return loadSalesByEmpleado(DatesLocal);
    }

    /**
     * Returns one SalesByEmpleado per distinct UsuarioCobro among accepted tickets in the range,
     * ordered by that code, with each total rounded to two decimals. Here the training flag is
     * read from cMainObject instead of cCore.
     */
    public static ArrayList<SalesByEmpleado> loadSalesByEmpleado(pDateRange Dates) {
        ArrayList<SalesByEmpleado> Data = new ArrayList<>();

        // The user source is opened once and reused: for each ticket row its query is replaced and
        // its cursor refreshed. It must therefore be active before the loop, and it is released
        // only after the loop.
        fpGenericDataSource UsersSource = DataSourceFactory.createDataSource(null, "main", "SELECT * FROM ts_Usuarios order by Codigo");
        UsersSource.activateDataConnection(false);


        fpGenericDataSource DataSourceData = new fpGenericDataSource(null);
        if (!cMainObject.INSTANCE.getTRAINING())
            DataSourceData.setConnectionId("main");
        else
            DataSourceData.setConnectionId("training");

        DataSourceData.setQuery(
                "select " +
                        "CABT.UsuarioCobro \"USUARIO\", " +
                        "sum(CABT.Importe) \"IMP\" " +
                        "from td_CabecerasTicket CABT where CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                        "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc");
        DataSourceData.activateDataConnection(false);

        DataSourceData.getCursor().moveToFirst();

        // An empty result skips the loop and returns an empty list.
        if (DataSourceData.getCursor().getCount() > 0) {
            DataSourceData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(DataSourceData)) {
                UsersSource.setQuery("SELECT * from ts_Usuarios where Codigo='" + escapeSqlLiteral(DataSourceData.getCursor().getString("USUARIO")) + "'");
                UsersSource.refreshCursor();

                SalesByEmpleado Data1 = new SalesByEmpleado();

                // When no ts_Usuarios row has that Codigo, the raw user code is used as the name,
                // so every aggregated row still yields an entry.
                if (UsersSource.getCursor().getCount() > 0) {
                    Data1.Empleado = ColumnStringReader.read(UsersSource,"Nombre");
                } else
                    Data1.Empleado = DataSourceData.getCursor().getString("USUARIO");

                Data1.Total = pBasics.roundd(DataSourceData.getCursor().getDouble("IMP"),2);

                Data.add(Data1);

                DataSourceData.getCursor().moveToNext();
            }
        }

        DataSourceData.closeDataConnection();
        DataSourceData.destroy();
        UsersSource.closeDataConnection();
        UsersSource.destroy();

        return Data;
    }

    /**
     * Computes per-medium totals from 30 days before FromDate through ToDate.
     */
    public static ArrayList<SalesByMedia> GetSalesByFormasDePago30Days(pDateRange Dates) {
        pDateRange DatesLocal;

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = addDays(Dates.FromDate,-30);
        DatesLocal.ToDate = addDays(Dates.ToDate,0);

        return  loadSalesByFormasDePago(DatesLocal);
    }

    /**
     * Computes per-medium totals for the range exactly as given.
     */
    public static ArrayList<SalesByMedia> GetSalesByFormasDePagoToday(pDateRange Dates) {
        pDateRange DatesLocal;

        DatesLocal = new pDateRange();

        DatesLocal.FromDate = Dates.FromDate;
        DatesLocal.ToDate = Dates.ToDate;

        return loadSalesByFormasDePago(DatesLocal);
    }

    /**
     * Returns one SalesByMedia per payment medium code used on accepted tickets in the range,
     * ordered by code. It sums payment amounts from td_CobrosTicket rather than ticket totals.
     */
    public static ArrayList<SalesByMedia> loadSalesByFormasDePago(pDateRange Dates) {
        ArrayList<SalesByMedia> Data = new ArrayList<>();
        fpGenericDataSource MediosSource = DataSourceFactory.createDataSource(null, "main", "SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        MediosSource.activateDataConnection(false);


        fpGenericDataSource DataSourceData = new fpGenericDataSource(null);
        if (!cMainObject.INSTANCE.getTRAINING())
            DataSourceData.setConnectionId("main");
        else
            DataSourceData.setConnectionId("training");

        // Payments are joined to their ticket on CodigoTicket/Codigo and CodigoCaja/Caja. Payments
        // in states D, G, U and Z are excluded, and the date filter applies to the ticket's
        // FechaCobro.
        DataSourceData.setQuery(
                "select " +
                        "COBT.MedioPago \"MEDIO\", " +
                        "sum(COBT.Importe) \"IMP\" " +
                        "from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' " +
                        "and (" +
                        "COBT.Estado <> 'D' " +
                        "and COBT.Estado <> 'G' " +
                        "and COBT.Estado <> 'U' " +
                        "and COBT.Estado <> 'Z') " +
                        "and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                        "group by COBT.MedioPago order by COBT.MedioPago asc");
        DataSourceData.activateDataConnection(false);

        if (DataSourceData.getCursor().getCount() > 0) {
            DataSourceData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(DataSourceData)) {
                // The name lookup runs for every row, including rows that the type check below
                // then drops.
                MediosSource.setQuery("SELECT * from tm_MediosPago where Codigo='" + escapeSqlLiteral(DataSourceData.getCursor().getString("MEDIO")) + "'");
                MediosSource.refreshCursor();
                // Payment media of type "P" are left out of the totals
                boolean skipBecauseIsParkMedio = pBasics.isEquals(cTicket.getTipoMedio(DataSourceData.getCursor().getString("MEDIO")),"P");
                if (!skipBecauseIsParkMedio) {
                    SalesByMedia Data1 = new SalesByMedia();

                    // A code with no active tm_MediosPago row falls back to the raw medium code as
                    // its name.
                    if (MediosSource.getCursor().getCount() > 0) {
                        Data1.Media = ColumnStringReader.read(MediosSource,"Nombre");
                    } else
                        Data1.Media = DataSourceData.getCursor().getString("MEDIO");

                    Data1.Total = pBasics.roundd(DataSourceData.getCursor().getDouble("IMP"), 2);
                    Data.add(Data1);
                }
                DataSourceData.getCursor().moveToNext();
            }
        }

        DataSourceData.closeDataConnection();
        DataSourceData.destroy();
        MediosSource.closeDataConnection();
        MediosSource.destroy();
        return Data;
    }

    /**
     * Returns 24 SalesByHour entries, hours 0 to 23 in order, covering 30 days before FromDate
     * through ToDate. Each hour runs its own query, so one call opens and releases 24 data
     * sources.
     */
    public static ArrayList<SalesByHour> GetSalesByHourLast30Days(pDateRange pDates) {
        ArrayList<SalesByHour> Data = new ArrayList<>();
        pDateRange Dates = new pDateRange();

        Dates.FromDate = addDays(pDates.FromDate,-30);
        Dates.ToDate = addDays(pDates.ToDate,0);

        for (int i = 0; i<24;i++) {
            Data.add(getSalesForHour(i,Dates));
        }

        return Data;
    }

    /**
     * Counts accepted tickets in the range whose FechaCobro characters 9–10 equal the hour as
     * formatted by cMainObject's hour format, and sums their Importe.
     */
    public static SalesByHour getSalesForHour(int Hour, pDateRange Dates) {

        fpGenericDataSource DataSourceData = new fpGenericDataSource(null);
        if (!cMainObject.INSTANCE.getTRAINING())
            DataSourceData.setConnectionId("main");
        else
            DataSourceData.setConnectionId("training");

        DataSourceData.setQuery(
                "select " +
                        "count(*) \"UNIDADES\", " +
                        "sum (Importe) \"TOTAL\" " +
                        "from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(Dates.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(Dates.ToDate) + "' " +
                        "and substr(FechaCobro,9,2) = '" + cMainObject.INSTANCE.getHourFormat().format(Hour)+"'");
        DataSourceData.activateDataConnection(false);

        SalesByHour Data = new SalesByHour();

        // The label joins the formatted hour and the next hour, so hour 23 is labelled with 24 as
        // its end.
        Data.Hour = cMainObject.INSTANCE.getHourFormat().format(Hour) + " - "+ cMainObject.INSTANCE.getHourFormat().format(Hour+1);

        // An aggregate query without GROUP BY returns one row even when no ticket matches. SUM is
        // then SQL NULL, and the isNull check turns it into 0.0.
        if (DataSourceData.getCursor().getCount() > 0 ) {
            DataSourceData.getCursor().moveToFirst();
            if (!DataSourceData.getCursor().isNull("TOTAL"))
                Data.Total = CursorDoubleReader.readCursorDouble(DataSourceData,"TOTAL");
            else
                Data.Total = 0.0;
            if (!DataSourceData.getCursor().isNull("UNIDADES"))
                Data.Units = DataSourceData.getCursor().getInt("UNIDADES");
            else
                Data.Units = 0;

        } else {
            Data.Total = 0.0;
            Data.Units = 0;
        }

        DataSourceData.closeDataConnection();
        DataSourceData.destroy();

        return Data;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A display name, or the raw code when none is found, with the rounded total for one payment
     * medium.
     */
    static public class SalesByMedia {
        public String Media;
        public Double Total;
    }

    /**
     * A display name, or the raw user code when none is found, with the rounded total for one
     * employee.
     */
    static public class SalesByEmpleado {
        public String Empleado;
        public Double Total;
    }

    /**
     * Day and Month are two-digit strings compared against the query's DAY and MES columns. BImp,
     * Couta and Total receive the BI, IMP and BRUTO columns respectively.
     */
    static public class SalesByDay {
        public String Day;
        public String Month;
        public Double BImp;
        public Double Couta;
        public Double Total;
    }

    /**
     * Year is four digits and Month two, matching the YEAR and MES columns. BImp, Couta and Total
     * receive BI, IMP and BRUTO.
     */
    static public class SalesByMonth {
        public String Month;
        public String Year;
        public Double BImp;
        public Double Couta;
        public Double Total;
    }

    /**
     * Units holds the ticket count for the hour and Total the summed Importe, both zero when
     * nothing matched.
     */
    static public class SalesByHour {
        public String Hour;
        public int Units;
        public Double Total;
    }

    // Moves both dates forward by the HHmm time configured as the Z report hour
    public static void applyConfiguredHourOffset(Date FromDate, Date ToDate) {
        // Reads the HHmm value from the CLNT configuration section.
        String HoraInforme = fpConfigData.getConfig("CLNT", "USE_INFORMEZHORA");
        if (pBasics.isNotNullAndEmpty(HoraInforme)) {
            DateFormat df = new SimpleDateFormat("HHmm");
            Date dateToReturn = new Date();
            int horas = 0;
            int minutos = 0;

            // Both setTime calls come after the parse, so a value that fails to parse is swallowed
            // by the catch and neither date moves.
            try {
                dateToReturn = df.parse(HoraInforme);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateToReturn);
                // Only the hour and minute of the parsed value are used. For example, "0630" adds
                // 6 hours and then 30 minutes.
                horas = cal.get(Calendar.HOUR_OF_DAY);
                minutos = cal.get(Calendar.MINUTE);
                cal = Calendar.getInstance();
                cal.setTime(FromDate);
                cal.add(Calendar.HOUR_OF_DAY, horas);
                cal.add(Calendar.MINUTE, minutos);
                // Writes back through setTime, so the caller's Date objects change in place and
                // nothing is returned.
                FromDate.setTime(cal.getTime().getTime());
                // ToDate may be null, in which case only FromDate is shifted.
                if (ToDate != null) {
                    cal = Calendar.getInstance();
                    cal.setTime(ToDate);
                    cal.add(Calendar.HOUR_OF_DAY, horas);
                    cal.add(Calendar.MINUTE, minutos);
                    ToDate.setTime(cal.getTime().getTime());
                }
            } catch (ParseException e) {
            }

        }
    }
}
