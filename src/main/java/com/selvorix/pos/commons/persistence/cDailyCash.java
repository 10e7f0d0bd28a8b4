/*
 * Loads, saves, closes, prints and uploads daily cash reports (cash closings) of a point-of-sale
 * terminal. A report lives in three tables (header in td_CabecerasParte, movement lines in
 * td_LineasParte, payment totals in td_MediosParte), keyed by terminal code and report number.
 * Ticket payments in td_CobrosTicket stay unassigned until closeDailyCash or markInvoice stamps
 * them with a report's terminal and number. fillDailyCashForClosing and adjustDailyCashInitDate
 * read only unassigned rows, and fillInvoices reads only stamped ones. The static ConnectionId is
 * set by createDatabaseConnections and shared by the data methods, so that call has to come first.
 * The preview and print methods build a ParteData or TicketData from the company row and the
 * report, then render it with a view engine, a local printer or a remote print command.
 */
package com.selvorix.pos.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.forms.PrinterTemplateUtils;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.components.viewlib.TemplateManager.AccessText;
import com.selvorix.base.components.viewlib.TemplateManager.TemplateCreatedItem;
import com.selvorix.base.components.viewlib.TemplateManager.TemplatePreview;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.generators.setup.download.NumberFormatter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.cloud.commons.process.SendDailyCashToCloud;
import com.selvorix.pos.DoubleAdder;
import com.selvorix.pos.assist.ConnectionIdBuilder;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.ValuesStringAppender;
import com.selvorix.pos.commons.persistence.dailyCash.DailyCash;
import com.selvorix.pos.commons.persistence.dailyCash.DailyCashInvoice;
import com.selvorix.pos.commons.remoters.rParte;
import com.selvorix.pos.commons.structs.ParteData;
import com.selvorix.pos.commons.structs.ParteData.ParteEntData;
import com.selvorix.pos.commons.structs.ParteData.ParteEntDataPorMedio;
import com.selvorix.pos.commons.structs.TicketData;

import app.db.CursorEndChecker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class cDailyCash {
    /**
     * Connection id used by the report, line, payment and ticket-payment queries.
     * createDatabaseConnections switches it between "main" and "training". It is a static field,
     * so the background upload thread reads whatever value is current when each query is built.
     * Currency lookups and company-row reads do not use it; they always use "main".
     */
    public static String ConnectionId = "main";
    /**
     * Raw config value, loaded by createDatabaseConnections and reloadDatabaseConnections; nothing
     * in this class reads it back.
     */
    public static String TaxIncluded = "";
    /**
     * Passed as sizeCompress to the view-engine TemplateManager in dailyCashPreview and in the
     * Belgium log rendering. normalFontSize fills sizeNormal in the same places.
     */
    public static float compactFontSize = 11f;
    public static float normalFontSize = 15f;

    /**
     * Bundle of DecimalFormat instances plus the currency settings they came from.
     * InitializeConverters sets the integer, three-decimal, grouped, whole, one-decimal,
     * two-decimal and currency formats. ratioFormat, priceFormat, quantityFormat and amountFormat
     * keep Java's default null unless set elsewhere.
     */
    public static class NumberFormats {
        /**
         * Default of 2. getCurrencyFormat overwrites it only on its locale fallback path; when a
         * currency row is found, 2 is passed through.
         */
        public int decimalDigits = 2;
        public String pattern;
        public String symbol;
        public boolean symbolOnRight;
        public DecimalFormat ratioFormat;
        public DecimalFormat priceFormat;
        public DecimalFormat quantityFormat;
        public DecimalFormat amountFormat;
        public DecimalFormat currencyFormat;
        public DecimalFormat integerFormat;
        public DecimalFormat threeDecimalFormat;
        public DecimalFormat wholeNumberFormat;
        public DecimalFormat oneDecimalFormat;
        public DecimalFormat twoDecimalFormat;
        public DecimalFormat threeDecimalGroupedFormat;
        public DecimalFormat twoDecimalGroupedFormat;
    }

    /**
     * Creates a fresh NumberFormats each call. Every formatter uses the POS DecimalFormatSymbols
     * from psCommon, so separators follow POS configuration rather than the device locale. The
     * caller's pattern becomes currencyFormat. A malformed pattern makes the DecimalFormat
     * constructor throw IllegalArgumentException before anything is returned.
     */
    public static NumberFormats InitializeConverters(String pattern,int decimalDigits,String symbol,boolean canRight) {
        NumberFormats converters = new NumberFormats();

        // "000000" zero-pads to at least six integer digits. 42 formats as 000042, while 1234567
        // keeps all seven digits.
        converters.integerFormat = new DecimalFormat("000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        converters.threeDecimalFormat = new DecimalFormat("0.000",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        // Same pattern as twoDecimalFormat below. 1234.5 formats as 1,234.50, with the grouping
        // and decimal marks taken from the POS symbols.
        converters.twoDecimalGroupedFormat = new DecimalFormat("#,##0.00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        converters.wholeNumberFormat = new DecimalFormat("#,##0",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        converters.oneDecimalFormat = new DecimalFormat("#,##0.0",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        converters.twoDecimalFormat = new DecimalFormat("#,##0.00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        converters.threeDecimalGroupedFormat = new DecimalFormat("#,##0.000",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        // DecimalFormat treats text inside single quotes as a literal. getCurrencyFormat relies on
        // this to embed the currency symbol in the pattern so it prints next to the number.
        converters.currencyFormat = new DecimalFormat(pattern,psCommon.INSTANCE.getPosDecimalFormatSymbols());
        converters.decimalDigits = decimalDigits;
        converters.pattern = pattern;
        converters.symbol = symbol;
        converters.symbolOnRight = canRight;

        return converters;
    }

    /**
     * Must run before the data methods, because it decides whether they hit the training store
     * (training user) or the main one. It also refreshes TaxIncluded from config.
     */
    public static void createDatabaseConnections() {
        TaxIncluded = fpConfigData.getConfig("","IVASINO");

        if (!cCore.INSTANCE.getTrainingUsuario()) ConnectionId = "main";
        else ConnectionId = "training";
    }
    /**
     * Refreshes only TaxIncluded. ConnectionId keeps whatever createDatabaseConnections last
     * chose, even if the training flag has since changed.
     */
    public static void reloadDatabaseConnections() {
        TaxIncluded = fpConfigData.getConfig("","IVASINO");
    }

    /**
     * Empty because no connection is held at class level. Each method opens its own
     * fpGenericDataSource and closes and destroys it before returning.
     */
    public static void closeDatabaseConnections() {

    }

    /**
     * Sets the report's opening date to the earliest of three candidates: the current time, the
     * oldest unassigned ticket payment of this terminal, and the oldest creation date among the
     * report's lines. Both candidate dates start at "now", so the result is never later than the
     * moment of the call. A report with no lines and no pending payments therefore opens at the
     * call time.
     */
    public static void adjustDailyCashInitDate(sdDailyCash cEntEnt) {
        Date minDate = new Date();

        //buscamos la menor fecha de ticket creado en esta empresa que esté sin asignar caja...
        String caja = fpConfigData.getConfig("CAJA","CAJA");
        // A null or empty terminal code in config falls back to "01". closeDailyCash, fillInvoices
        // and fillDailyCashForClosing use the same fallback, so all of them target the same
        // terminal.
        if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";

        fpGenericDataSource fpd = new fpGenericDataSource(null);
        // The query asks for the minimum creation date of payments collected at this terminal that
        // have no report yet (CajaParte and CodigoParte null). This is the same set that
        // closeDailyCash later stamps. The helpers assemble the query text onto fpd after
        // ConnectionIdBuilder applies the current ConnectionId.
        NormalizedQueryBuilder.buildNormalizedQuery(caja,ConnectionIdBuilder.setConnectionIdAndBuild(fpd, ConnectionId,"SELECT min(FechaCreacion) FROM td_CobrosTicket where CajaCobro = '"),"' and CajaParte is null and CodigoParte is null order by FechaCreacion asc",fpd);
        fpd.activateDataConnection(Boolean.FALSE);
        fpd.getCursor().moveToFirst();
        // An aggregate query returns one row even when nothing matches. In that case SQL min
        // yields null, the string check below fails, and minDate stays at the current time.
        if (fpd.getCursor().getCursor().getPosition()>=0) {
            String StrFecha = fpd.getCursor().getCursor().getString(0);
            Date paymentDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("", Locale.ENGLISH);
            if (pBasics.isNotNullAndEmpty(StrFecha)) {
                paymentDate = new Date();
                try {
                    // A string that fails to parse is skipped silently by the empty catch, leaving
                    // minDate unchanged. A parsed date only replaces minDate when it is strictly
                    // earlier.
                    paymentDate = format.parse(StrFecha);
                    if (paymentDate.compareTo(minDate)<0 ) {
                        minDate = paymentDate;
                    }
                } catch (ParseException pe) {
                }
            }
        }
        // The data source is released before the line scan, which needs no database access.
        fpd.closeDataConnection();
        fpd.destroy();

        //ahora buscamos la menor fecha de las líneas....

        Date minLineDate = new Date();

        // Each line's FechaCreacion is parsed on its own. Lines whose date does not parse are
        // ignored rather than aborting the scan, so one bad line cannot stop the opening date from
        // being computed.
        for (sdDailyCashLine LinParte : cEntEnt.GetLineasParte()) {
            Date dLine = new Date();
            SimpleDateFormat format = new SimpleDateFormat("", Locale.ENGLISH);
            try {
                dLine = format.parse(LinParte.getFechaCreacion());
                if (dLine.compareTo(minLineDate)<0) minLineDate = dLine;
            } catch (ParseException pe) {

            }
        }
        // Picks the earlier of the two minima. Example: payments from 08:10, a line from 07:55 and
        // a call at 12:00 give an opening time of 07:55.
        if (minLineDate.compareTo(minDate)<0)
            minDate=minLineDate;

        // The Date is converted back to the header's string field form through
        // pBasics.getFieldFromDate, the counterpart of the getDateFromField calls used when
        // printing.
        cEntEnt.GetCabecera().setFechaApertura(pBasics.getFieldFromDate(minDate));
    }

    /**
     * Adds region-specific fiscal fields to a ParteData that is about to be printed or previewed.
     * A null argument is ignored. The region code is compared as a string against three distinct
     * values, so at most one block applies per call. Other regions leave trData untouched.
     */
    public static void fillDailyCashWithLocalData(ParteData trData) {
        if (trData == null) return;
        String reg = fpRegionData.getSelectedRegion();
        if (pBasics.isEquals("23",reg)) {//Perú
            //cargamos autorizacion...
            trData.ExtraParam0 = fpConfigData.getConfig("CAJA","FSC_TAX_PERU_AUTORI");
            //cargamos regnombre...
            trData.ExtraParam1 = fpConfigData.getConfig("CAJA","FSC_TAX_PERU_REGNO");
        }

        if (pBasics.isEquals("25",reg)) {//Honduras
            //ISHONDURASSUCURSAL - si tiene valor en FSC_TAX_HONDURAS_SUCURSAL es SI, sino es NO...
            //si es Sí, ADD INFO a la lista de valores...

            String vlHond =fpConfigData.getConfig("","FSC_TAX_HONDURAS_SUCURSAL");
            if (pBasics.isNotNullAndEmpty(vlHond)) {
                trData.ISHONDURASSUCURSAL = "Yes";
                trData.ISNOTHONDURASSUCURSAL = "";
                // Each element produced by pBasics.StringToArrayList from the configured value is
                // appended in list order through addHONDURAS_SUCURSAL.
                ArrayList<String> vlArray = pBasics.StringToArrayList(vlHond);
                for (String vl:vlArray) trData.addHONDURAS_SUCURSAL(vl);
            } else {
                // The two flags are written as an opposite pair: one "Yes", the other blank. This
                // lets the template choose between two sections.
                trData.ISHONDURASSUCURSAL = "";
                trData.ISNOTHONDURASSUCURSAL = "Yes";
            }
        }

        if (pBasics.isEquals("6",reg)) {//Colombia
            //ISCOLOMBIASUCURSAL - si tiene valor en FSC_TAX_COLOMBIA_SUCURSAL es SI, sino es NO...
            //si es Sí, ADD INFO a la lista de valores...

            String vlHond =fpConfigData.getConfig("","FSC_TAX_COLOMBIA_SUCURSAL");
            if (pBasics.isNotNullAndEmpty(vlHond)) {
                trData.ISCOLOMBIASUCURSAL = "Yes";
                trData.ISNOTCOLOMBIASUCURSAL = "";
                // Same pattern as the branch above, but driven by FSC_TAX_COLOMBIA_SUCURSAL and
                // filling the Colombia list and flags.
                ArrayList<String> vlArray = pBasics.StringToArrayList(vlHond);
                for (String vl:vlArray) trData.addCOLOMBIA_SUCURSAL(vl);
            } else {
                trData.ISCOLOMBIASUCURSAL = "";
                trData.ISNOTCOLOMBIASUCURSAL = "Yes";
            }
        }
    }

    /**
     * Looks up one currency row in tm_Divisas by normalized code, always on the "main" connection.
     * Returns null when no row matches. Otherwise returns the first record as ContentValues, with
     * column names as keys. compoundPaymentMethodName and getCurrencyFormat both use it.
     */
    public static ContentValues getCurrency(String Code) {
        fpGenericDataSource fpd = DataSourceFactory.createDataSource(null,"main");
        QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '",pBasics.Normalize(Code),"'",fpd);

        if (DataConnectionCounter.activateAndCountRows(fpd, Boolean.FALSE) <=0 ) return null;
        ContentValues foundCab = FirstRecordReader.readFirstRecord(fpd);

        return foundCab;
    }

    /**
     * Builds the formatter set for a currency. It uses the row passed in or, when that is null, a
     * fresh getCurrency lookup. With a row, the Derecha column decides mustDisplayAtRight, and the
     * Simbolo column is woven into the pattern inside single quotes so DecimalFormat prints it
     * literally. Without a row, the device locale's Currency supplies the fraction digits and
     * symbol. A row whose Decimales value is null fails when the switch unboxes the Integer.
     */
    public static NumberFormats getCurrencyFormat(String Code,ContentValues foundCab) {
        if (foundCab == null)
            foundCab = getCurrency(Code);

        String outputFormat = "";


        boolean mustDisplayAtRight = true;

        int decimalDigits = 2;
        String symbol = "";

        if (foundCab!=null) {
            // Right-side branch: mustDisplayAtRight keeps its initial true. For zero decimals the
            // pattern starts as "#,###,##0" followed by an opening quote, and ValuesStringAppender
            // finishes it from the builder, the Simbolo column and a closing quote. The other
            // decimal counts start from an empty builder.
            if (pBasics.isEquals(foundCab.getAsString("Derecha"),"")) {
                switch (foundCab.getAsInteger("Decimales")) {
                    case 0:
                        outputFormat = "#,###,##0'";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder(outputFormat), "'");
                        break;
                    case 1:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder(outputFormat), "'");
                        break;
                    case 2:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder(outputFormat), "'");
                        break;
                    case 3:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder(outputFormat), "'");
                        break;
                    default:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder(outputFormat), "'");
                        break;
                }
            } else {
                // Left-side branch: the builder starts with an opening quote before the Simbolo
                // value, and for zero decimals the closing piece carries the quote plus the digit
                // pattern. This places the symbol text ahead of the number.
                mustDisplayAtRight = false;
                switch (foundCab.getAsInteger("Decimales")) {
                    case 0:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder("'"), "'#,###,##0");
                        break;
                    case 1:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder("'"), "");
                        break;
                    case 2:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder("'"), "");
                        break;
                    case 3:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder("'"), "");
                        break;
                    default:
                        outputFormat = "";
                        outputFormat = ValuesStringAppender.appendValueString(foundCab, "Simbolo", new StringBuilder("'"), "");
                        break;
                }
            }

            // symbol is copied from the row as is. decimalDigits is not read from Decimales here,
            // so InitializeConverters receives its default of 2.
            symbol = foundCab.getAsString("Simbolo");
            double divisa_conversion = foundCab.getAsDouble("Conversion");
        } else {
            // Fallback when no currency row exists: CurrencySymbolAppender works from cCore, and
            // decimalDigits and symbol come from getCurrentLocaleCurrency. mustDisplayAtRight
            // stays true on this path.
            cCore core = cCore.INSTANCE;

            switch (core.getCurrentLocaleCurrency().getDefaultFractionDigits()) {
                case 0:
                    outputFormat = "#,###,##0'";
                    outputFormat = CurrencySymbolAppender.appendCurrencySymbol(core, new StringBuilder(outputFormat), "'");
                    break;
                case 1:
                    outputFormat = "";
                    outputFormat = CurrencySymbolAppender.appendCurrencySymbol(core, new StringBuilder(outputFormat), "'");
                    break;
                case 2:
                    outputFormat = "";
                    outputFormat = CurrencySymbolAppender.appendCurrencySymbol(core, new StringBuilder(outputFormat), "'");
                    break;
                case 3:
                    outputFormat = "";
                    outputFormat = CurrencySymbolAppender.appendCurrencySymbol(core, new StringBuilder(outputFormat), "'");
                    break;
                default:
                    outputFormat = "";
                    outputFormat = CurrencySymbolAppender.appendCurrencySymbol(core, new StringBuilder(outputFormat), "'");
                    break;
            }

            decimalDigits = core.getCurrentLocaleCurrency().getDefaultFractionDigits();
            symbol = core.getCurrentLocaleCurrency().getSymbol();
        }

        return InitializeConverters(outputFormat,decimalDigits,symbol,mustDisplayAtRight);
    }

    /**
     * Returns the configured default currency code. compoundPaymentMethodName compares payment
     * currencies against it to decide whether to add a foreign-currency suffix.
     */
    public static String getCurrentCurrency() {
        return fpConfigData.getConfig("","DIVISA");
    }

    /**
     * Returns the payment method name unchanged when the currency code is null or empty or equals
     * the configured currency. Otherwise it appends the currency name and the amount in that
     * currency, formatted with its currencyFormat. Example: name Cash, currency row Nombre Dollar,
     * amount 12.5 gives "Cash (Dollar): " plus the formatted 12.5. An unknown code gives "Cash ():
     * " with the locale-based format.
     */
    public static String compoundPaymentMethodName(String paymentMethodName, String divisa_codigo, double importeTotalDivisa) {
        if (!pBasics.isNotNullAndEmpty(divisa_codigo)) return paymentMethodName;
        if (pBasics.isEquals(divisa_codigo,getCurrentCurrency())) return paymentMethodName;
        ContentValues divisa = getCurrency(divisa_codigo);
        String nombreDivisa = "";
        if (divisa!=null)
            nombreDivisa=divisa.getAsString("Nombre");
        // Passing the already fetched row avoids a second query. When divisa is null,
        // getCurrencyFormat runs getCurrency again and then falls back to the locale currency.
        NumberFormats converters =getCurrencyFormat(divisa_codigo,divisa);
        String cadena;

        if (converters!=null)
            cadena  = converters.currencyFormat.format(importeTotalDivisa);
        else {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            cadena  = df.format(importeTotalDivisa);
        }

        String result =paymentMethodName + " (" + nombreDivisa + "): " + cadena;
        return result;
    }

    /**
     * Fills display fields that are not stored with the report. For the closing user, name and
     * photo come from the user lookup. Each payment total gets the payment method name and image,
     * and each line gets the payment method name. A line whose payment method is unknown gets an
     * empty name, so the per-method summary in the print methods still has a non-null label.
     */
    public static void resolveLookupNames(sdDailyCash DatosParte) {
        ContentValues Usuario = cTicket.GetUsuarioByCodigo(pBasics.Normalize(DatosParte.GetCabecera().getUsuarioCierre()));
        if (Usuario != null) {
            DatosParte.GetCabecera().setUsuarioCierre_Nombre(Usuario.getAsString("Nombre"));
            DatosParte.GetCabecera().setUsuarioCierre_Foto(Usuario.getAsByteArray("Imagen"));
        }
        for (sdDailyCashPayment MedioParte : DatosParte.GetPagosParte()) {
            ContentValues MedioPago = cTicket.GetMedioPagoByCodigo(pBasics.Normalize(MedioParte.getMedioPago()));
            if (MedioPago != null) {
                MedioParte.setMedioPago_Nombre(MedioPago.getAsString("Nombre"));
                MedioParte.setMedioPago_Imagen(MedioPago.getAsByteArray("Imagen"));
            }
        }
        for (sdDailyCashLine MedioParte : DatosParte.GetLineasParte()) {
            ContentValues MedioPago = cTicket.GetMedioPagoByCodigo(pBasics.Normalize(MedioParte.getMedioPago()));
            if (MedioPago != null) {
                MedioParte.setMedioPagoNombre(MedioPago.getAsString("Nombre"));
            } else {
                MedioParte.setMedioPagoNombre("");
            }
        }
    }

    /**
     * Rebuilds a whole report from its three tables on the current ConnectionId. Returns null when
     * no header matches. Lines and payment totals are read in Linea order, so the order in which
     * saveDailyCash wrote them is preserved. Any exception shows a non-modal error message and
     * returns null, so callers must handle null.
     */
    public static sdDailyCash getDailyCashByCode(String Caja,Integer Codigo) {
        try {
            fpGenericDataSource fpdCab = new fpGenericDataSource(null);
            fpdCab.setConnectionId(ConnectionId);
            fpdCab.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(Caja) + "' and Codigo = " + Codigo);
            fpdCab.activateDataConnection(Boolean.FALSE);

            fpGenericDataSource fpdLin = new fpGenericDataSource(null);
            fpdLin.setConnectionId(ConnectionId);
            fpdLin.setQuery("SELECT * FROM td_LineasParte where CodigoCaja = '" + pBasics.Normalize(Caja) + "' and CodigoParte = " + Codigo + " order by Linea");
            fpdLin.activateDataConnection(Boolean.FALSE);

            fpGenericDataSource fpdMed = new fpGenericDataSource(null);
            fpdMed.setConnectionId(ConnectionId);
            fpdMed.setQuery("SELECT * FROM td_MediosParte where CodigoCaja = '" + pBasics.Normalize(Caja) + "' and CodigoParte = " + Codigo + " order by Linea");
            fpdMed.activateDataConnection(Boolean.FALSE);

            ContentValues DatosCab = null;

            // Only the first matching header row is used; Caja plus Codigo is expected to identify
            // one report.
            if (fpdCab.getCursor().getCursor().getCount() > 0) {
                fpdCab.getCursor().moveToFirst();
                DatosCab = pBasics.getRecord(fpdCab.getCursor().getCursor());
            }

            if (DatosCab==null) return null;

            sdDailyCash cEntEnt = new sdDailyCash();
            // Freeze is called before the many Add and set calls and UnFreeze after the lookups,
            // so the whole population is done as one bracketed change on the report object.
            cEntEnt.Freeze();

            cEntEnt.GetCabecera().setCaja(DatosCab.getAsString("Caja"));
            cEntEnt.GetCabecera().setNumParte(DatosCab.getAsInteger("Codigo"));

            cEntEnt.GetCabecera().setFechaApertura(DatosCab.getAsString("FechaApertura"));
            cEntEnt.GetCabecera().setFechaCierre(DatosCab.getAsString("FechaCierre"));

            cEntEnt.GetCabecera().setUsuarioCierre(DatosCab.getAsString("UsuarioCierre"));
            cEntEnt.GetCabecera().setEstado(DatosCab.getAsString("Estado"));

            fpdLin.getCursor().moveToFirst();
            // Walks the line cursor from the first row until it is past the last. Each row becomes
            // a new sdDailyCashLine created through AddLineaParte, so line order follows the ORDER
            // BY Linea of the query.
            while (fpdLin.getCursor().getCursor().isAfterLast() == false) {
                ContentValues DatosLin = pBasics.getRecord(fpdLin.getCursor().getCursor());

                sdDailyCashLine LinParte = cEntEnt.AddLineaParte();

                LinParte.setLinea(DatosLin.getAsInteger("Linea"));
                LinParte.setFechaCreacion(DatosLin.getAsString("FechaCreacion"));
                LinParte.setNombre(DatosLin.getAsString("Nombre"));
                LinParte.setUsuarioCreacion(DatosLin.getAsString("UsuarioCreacion"));
                LinParte.setImporteTotal(DatosLin.getAsDouble("ImporteTotal"));
                LinParte.setTipo(DatosLin.getAsString("Tipo"));
                LinParte.setEstado(DatosLin.getAsString("Estado"));
                LinParte.setAnalitica(DatosLin.getAsString("Analitica"));
                LinParte.setMedioPago(DatosLin.getAsString("MedioPago"));
                fpdLin.getCursor().moveToNext();
            }

            // Payment totals are read the same way, in Linea order. Each row becomes an
            // sdDailyCashPayment carrying method, currency, amount, amount in currency and Estado.
            fpdMed.getCursor().moveToFirst();
            while (fpdMed.getCursor().getCursor().isAfterLast() == false) {
                ContentValues DatosMed = pBasics.getRecord(fpdMed.getCursor().getCursor());

                sdDailyCashPayment MedParte = cEntEnt.AddPagoParte();
                MedParte.setMedioPago(DatosMed.getAsString("MedioPago"));
                MedParte.setImporte(DatosMed.getAsDouble("Importe"));
                MedParte.setDivisa(DatosMed.getAsString("Divisa"));
                MedParte.setImporte(DatosMed.getAsDouble("Importe"));
                MedParte.setImporteDivisa(DatosMed.getAsDouble("ImporteDivisa"));

                MedParte.setEstado(DatosMed.getAsString("Estado"));

                fpdMed.getCursor().moveToNext();
            }

            // All three data sources are closed and destroyed before resolveLookupNames runs,
            // because that method performs its own lookups through cTicket.
            fpdCab.closeDataConnection();
            fpdCab.destroy();
            fpdLin.closeDataConnection();
            fpdLin.destroy();
            fpdMed.closeDataConnection();
            fpdMed.destroy();

            resolveLookupNames(cEntEnt);
            cEntEnt.UnFreeze();
            return cEntEnt;
        } catch (Exception ex) {
            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace(),cCore.INSTANCE.getContext());
            return null;
        }
    }

    /**
     * Removes a report's header, lines and payment totals, keyed by normalized terminal code and
     * report number as text. Ticket payments previously stamped with this report by closeDailyCash
     * or markInvoice are not touched and keep their CajaParte and CodigoParte values.
     */
    public static void deleteDailyCash(sdDailyCash cEntEnt) {
        fpGenericDataSource fpd = new fpGenericDataSource(null);
        fpd.setConnectionId(ConnectionId);
        fpd.activateDataConnection(Boolean.FALSE);
        fpd.delete("td_CabecerasParte", "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(cEntEnt.GetCabecera().getCaja()), String.valueOf(cEntEnt.GetCabecera().getNumParte())});
        fpGenericDataSource fpdLin = new fpGenericDataSource(null);
        fpdLin.setConnectionId(ConnectionId);
        fpdLin.activateDataConnection(Boolean.FALSE);
        fpd.delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(cEntEnt.GetCabecera().getCaja()), String.valueOf(cEntEnt.GetCabecera().getNumParte())});
        fpGenericDataSource fpdMed = new fpGenericDataSource(null);
        fpdMed.setConnectionId(ConnectionId);
        fpdMed.activateDataConnection(Boolean.FALSE);
        fpd.delete("td_MediosParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(cEntEnt.GetCabecera().getCaja()), String.valueOf(cEntEnt.GetCabecera().getNumParte())});

        fpd.closeDataConnection();
        fpd.destroy();
        fpdLin.closeDataConnection();
        fpdLin.destroy();
        fpdMed.closeDataConnection();
        fpdMed.destroy();
    }

    /**
     * Saves with a replace strategy. Existing lines and payment totals of the report are deleted,
     * the header is inserted or updated, and every in-memory line and payment is inserted again.
     * Example: a report saved with five lines and saved again holding three ends with exactly
     * three rows in td_LineasParte. Returns true on success. On any exception it shows a non-modal
     * error and returns false; the deletes have already been executed by then.
     */
    public static boolean saveDailyCash(sdDailyCash dailyCash) {
        try {
            fpGenericDataSource fpd = new fpGenericDataSource(null);
            fpd.setConnectionId(ConnectionId);
            fpd.activateDataConnection(Boolean.FALSE);
            fpd.delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(dailyCash.GetCabecera().getCaja()), String.valueOf(dailyCash.GetCabecera().getNumParte())});
            fpGenericDataSource fpdLin = new fpGenericDataSource(null);
            fpdLin.setConnectionId(ConnectionId);
            fpdLin.activateDataConnection(Boolean.FALSE);
            fpdLin.delete("td_MediosParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(dailyCash.GetCabecera().getCaja()), String.valueOf(dailyCash.GetCabecera().getNumParte())});
            fpd.closeDataConnection();
            fpd.destroy();
            fpdLin.closeDataConnection();
            fpdLin.destroy();

            boolean Nuevo = false;
            // The sources are reopened to find out whether the header exists. The line and payment
            // sources opened here are then used as handles for the inserts and their transactions.
            fpd = new fpGenericDataSource(null);
            fpd.setConnectionId(ConnectionId);
            fpd.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(dailyCash.GetCabecera().getCaja()) + "' and Codigo = " + dailyCash.GetCabecera().getNumParte());
            fpd.activateDataConnection(Boolean.FALSE);
            fpdLin = new fpGenericDataSource(null);
            fpdLin.setConnectionId(ConnectionId);
            fpdLin.setQuery("SELECT * FROM td_LineasParte where CodigoCaja = '" + pBasics.Normalize(dailyCash.GetCabecera().getCaja()) + "' and CodigoParte = " + dailyCash.GetCabecera().getNumParte());
            fpdLin.activateDataConnection(Boolean.FALSE);
            fpGenericDataSource fpdMed = new fpGenericDataSource(null);
            fpdMed.setConnectionId(ConnectionId);
            fpdMed.setQuery("SELECT * FROM td_MediosParte where CodigoCaja = '" + pBasics.Normalize(dailyCash.GetCabecera().getCaja()) + "' and CodigoParte = " + dailyCash.GetCabecera().getNumParte());
            fpdMed.activateDataConnection(Boolean.FALSE);

            ContentValues vals;

            fpd.getCursor().moveToFirst();
            // getRecord on the first header row yields null when the report is new. That switches
            // to insert with a fresh ContentValues. An existing row's values are reused and
            // overwritten field by field for the update.
            vals = pBasics.getRecord(fpd.getCursor().getCursor());
            if (vals == null) {
                Nuevo = true;
                vals = new ContentValues();
            }

            vals.put("Caja", dailyCash.GetCabecera().getCaja());
            vals.put("Codigo", dailyCash.GetCabecera().getNumParte());
            vals.put("FechaApertura", dailyCash.GetCabecera().getFechaApertura());
            vals.put("FechaCierre", dailyCash.GetCabecera().getFechaCierre());
            vals.put("UsuarioCierre", dailyCash.GetCabecera().getUsuarioCierre());
            vals.put("Estado", dailyCash.GetCabecera().getEstado());

            if (Nuevo)
                fpd.insert("td_CabecerasParte", vals);
            else
                fpd.modify("td_CabecerasParte", vals, "Caja = ? and Codigo = ?",
                        new String[]{pBasics.Normalize(dailyCash.GetCabecera().getCaja()), String.valueOf(dailyCash.GetCabecera().getNumParte())});

            // All line inserts share one transaction, and the payment inserts share another. The
            // header write happens outside both.
            fpdLin.beginTransaction();
            for (sdDailyCashLine cl : dailyCash.GetLineasParte()) {
                vals = new ContentValues();
                vals.put("CodigoCaja", dailyCash.GetCabecera().getCaja());
                vals.put("CodigoParte", dailyCash.GetCabecera().getNumParte());
                vals.put("Linea", cl.getLinea());
                vals.put("FechaCreacion", cl.getFechaCreacion());
                vals.put("UsuarioCreacion", cl.getUsuarioCreacion());
                vals.put("Tipo", cl.getTipo());
                vals.put("Nombre", cl.getNombre());
                vals.put("ImporteTotal", cl.getImporteTotal());
                // When the header's Estado matches the fixed comparison literal, each line's
                // Estado is written as blank instead of the line's own value.
                if (!pBasics.isEquals(dailyCash.GetCabecera().getEstado(), ""))
                    vals.put("Estado", cl.getEstado());
                else
                    vals.put("Estado", "");
                vals.put("Analitica", cl.getAnalitica());
                vals.put("MedioPago", cl.getMedioPago());
                fpdLin.insert("td_LineasParte", vals);
            }
            fpdLin.commitTransaction();

            fpdMed.beginTransaction();
            for (sdDailyCashPayment med : dailyCash.GetPagosParte()) {
                vals = new ContentValues();

                vals.put("CodigoCaja", dailyCash.GetCabecera().getCaja());
                vals.put("CodigoParte", dailyCash.GetCabecera().getNumParte());
                // The stored Linea of a payment is its zero-based position found with indexOf. The
                // first payment gets 0, the second 1, and so on, which keeps the Linea ordering
                // used by getDailyCashByCode.
                vals.put("Linea", dailyCash.GetPagosParte().indexOf(med));
                vals.put("MedioPago", med.getMedioPago());
                vals.put("Divisa", med.getDivisa());
                vals.put("Importe", med.getImporte());
                vals.put("ImporteDivisa", med.getImporteDivisa());
                vals.put("Estado", med.getEstado());

                fpdMed.insert("td_MediosParte", vals);
            }
            fpdMed.commitTransaction();


            fpd.closeDataConnection();
            fpd.destroy();
            fpdLin.closeDataConnection();
            fpdLin.destroy();
            fpdMed.closeDataConnection();
            fpdMed.destroy();
        } catch (Exception ex) {
            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace(),cCore.INSTANCE.getContext());
            return false;
        }
        return true;
    }

    /**
     * Assigns every still-unassigned ticket payment collected at this terminal to the given report
     * by writing its terminal code and number. After this call, fillDailyCashForClosing and
     * adjustDailyCashInitDate no longer see those payments, so any totals from them must be
     * gathered first. The report itself is neither saved nor given a new Estado here.
     */
    public static void closeDailyCash(sdDailyCash cEntEnt) {
        String caja = fpConfigData.getConfig("CAJA","CAJA");
        if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";

        fpGenericDataSource fpd = new fpGenericDataSource(null);
        fpd.setConnectionId(ConnectionId);
        fpd.activateDataConnection(Boolean.FALSE);

        ContentValues cv = new ContentValues();
        cv.put("CajaParte",cEntEnt.GetCabecera().getCaja());
        cv.put("CodigoParte",cEntEnt.GetCabecera().getNumParte());
        fpd.modify("td_CobrosTicket",cv,"CajaCobro=? and CajaParte is null and CodigoParte is null",new String[]{pBasics.Normalize(caja)});

        fpd.closeDataConnection();
        fpd.destroy();
    }

    /**
     * Linear search of the per-payment-method summary lines. Returns the first entry whose method
     * code equals the argument, or null when the list is null or nothing matches. The print
     * methods use the null result to decide when to create a new summary entry.
     */
    public static ParteEntDataPorMedio getDailyCashDataByPaymentMethod(ParteData parte, String codigoMedio) {
        if (parte.LineasPorMedio == null) return null;

        for (ParteEntDataPorMedio p : parte.LineasPorMedio) {
            if (pBasics.isEquals(p.codigo_medio_pago,codigoMedio))
                return p;
        }

        return null;
    }

    /**
     * Collects, in order, the text of every created template item that has an AccessText, skipping
     * items whose text equals the literal string "null". Image items are ignored. The print
     * methods pass the result to pLogger for the Belgium fiscal engine.
     */
    public static ArrayList<String> getTextFromCreatedItems(TemplatePreview preview) {
        ArrayList<String> items = new ArrayList<String>();
        TemplateCreatedItem TCI;
        Bitmap TCIIMG;
        AccessText ACT;
        for (int i=0;i<preview.TCI.size();i++) {
            TCI = preview.TCI.get(i);
            TCIIMG = TCI._Image;
            ACT = TCI._AccessText;
            if (ACT!=null) {
                if (!pBasics.isEquals(ACT.getText(),"null"))
                    items.add(TCI._AccessText.getText());
            }
        }
        return items;
    }

    /**
     * Stamps the payments of one invoice (matched by its terminal code and receipt number) with
     * the report's terminal and number. Unlike closeDailyCash, it does not require the rows to be
     * unassigned, so an earlier stamp is overwritten. getDailyCashCode is turned into an Integer
     * with Integer.valueOf, so a non-numeric code throws NumberFormatException. Null arguments
     * return without touching the database.
     */
    public static void markInvoice(DailyCash cEntEnt, DailyCashInvoice invoice) {
        if (cEntEnt == null || invoice == null) return;

        fpGenericDataSource fpd = new fpGenericDataSource(null);
        fpd.setConnectionId(ConnectionId);
        fpd.activateDataConnection(Boolean.FALSE);

        ContentValues cv = new ContentValues();
        cv.put("CajaParte",cEntEnt.getHeader().getTerminalCode());
        cv.put("CodigoParte",Integer.valueOf(cEntEnt.getHeader().getDailyCashCode()));
        fpd.modify("td_CobrosTicket",cv,"CodigoCaja=? and CodigoTicket=?",new String[]{invoice.getTerminalCode(), String.valueOf(invoice.getReceiptNumber())});

        fpd.closeDataConnection();
        fpd.destroy();
    }

    /**
     * Applies markInvoice to each invoice in the report, one database modify per invoice. A null
     * report is ignored.
     */
    public static void markInvoices(DailyCash cEntEnt) {
        if (cEntEnt == null) return;

        for (DailyCashInvoice invoice : cEntEnt.getInvoices()) {
            markInvoice(cEntEnt, invoice);
        }
    }

    /**
     * Converts a legacy report to the DailyCash model and attaches its invoices read back from
     * stamped ticket payments. It then hands the result to the cloud sender. The converted object
     * is returned even when sending is disabled.
     */
    public static DailyCash sendToCloud(sdDailyCash cEntEnt) {
        DailyCash cpcEntEnt = DailyCash.Companion.setFromLegacyDailyCash(cEntEnt);
        fillInvoices(cpcEntEnt);
        sendToCloud(cpcEntEnt);
        return cpcEntEnt;
    }

    /**
     * Upload is gated by the statistics module switch. When it is off, nothing is sent and no
     * error is raised.
     */
    public static void sendToCloud(DailyCash cEntEnt) {
        if (!fpConfigData.isStatisticsModuleEnabled()) return;

        SendDailyCashToCloud.send(cEntEnt);
    }

    /**
     * Progress callbacks for sendAllDailyCashReportsToCloud. Both are invoked on the background
     * thread, not on the UI thread, so UI updates inside them need to be posted to the main
     * thread.
     */
    public interface ISendAllDailyCashToCloud {
        public void onSending(String codeParteInProcess);
        public void onFinished(boolean finallySuccess);
    }

    /**
     * Uploads every report whose header Estado is 'A' on a new thread, oldest opening date first.
     * For each one it loads the full report, reports its code, converts it, attaches invoices and
     * sends it. onFinished(true) is reached only when the loop completes; an exception inside run
     * ends the thread before any finish callback.
     */
    public static void sendAllDailyCashReportsToCloud (final ISendAllDailyCashToCloud callBack) {
        new Thread() {
            @Override
            public void run() {
                fpGenericDataSource fpd = new fpGenericDataSource(null);
                fpd.setConnectionId(ConnectionId);
                fpd.setQuery("SELECT * FROM td_CabecerasParte where Estado = 'A' order by FechaApertura asc");
                if (DataConnectionCounter.activateAndCountRows(fpd, Boolean.TRUE) > 0) {
                    fpd.getCursor().moveToFirst();

                    while (CursorEndChecker.isCursorAtEnd(fpd) == false) {
                        sdDailyCash dailyCash = getDailyCashByCode(fpd.getCursor().getString("Caja"), fpd.getCursor().getInt("Codigo"));

                        // The progress code is built from the terminal, a slash and the number
                        // padded to seven digits. Terminal 01 with number 42 gives the pieces 01/
                        // and 0000042.
                        DecimalFormat mdf = new DecimalFormat("0000000");
                        String usedCode = NumberFormatter.formatInto(mdf, fpd.getCursor().getInt("Codigo"), new StringBuilder().append(fpd.getCursor().getString("Caja")).append("/"));
                        if (callBack!=null) callBack.onSending(usedCode);

                        // getDailyCashByCode returns null on failure, and that null is passed on
                        // to the conversion unchanged.
                        DailyCash cEntEnt = DailyCash.Companion.setFromLegacyDailyCash(dailyCash);

                        fillInvoices(cEntEnt);

                        sendToCloud(cEntEnt);

                        fpd.getCursor().moveToNext();
                    }
                }
                fpd.closeDataConnection();
                fpd.destroy();

                if (callBack!=null) callBack.onFinished(true);
            }
        }.start();
    }

    /**
     * Rebuilds the report's invoice list from td_CobrosTicket rows collected at this terminal and
     * stamped with the report's terminal and number. addInvoice is called once per payment row, so
     * a ticket paid through two payment rows is passed twice. Nothing is added when no row
     * matches.
     */
    public static void fillInvoices(DailyCash cEntEnt) {
        String caja = fpConfigData.getConfig("CAJA","CAJA");
        if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";

        fpGenericDataSource fpd = new fpGenericDataSource(null);
        fpd.setQuery(ConnectionIdBuilder.setConnectionIdAndBuild(fpd,ConnectionId, "SELECT CodigoCaja, CodigoTicket FROM td_CobrosTicket where CajaCobro = '").append(pBasics.Normalize(caja)).append("' and CajaParte ='").append(pBasics.Normalize(cEntEnt.getHeader().getTerminalCode())).append("' and CodigoParte =").append(Integer.valueOf(cEntEnt.getHeader().getDailyCashCode())).toString());
        if (DataConnectionCounter.activateAndCountRows(fpd, Boolean.TRUE) > 0) {
            fpd.getCursor().moveToFirst();

            while (CursorEndChecker.isCursorAtEnd(fpd) == false) {
                cEntEnt.addInvoice(fpd.getCursor().getString("CodigoCaja"), fpd.getCursor().getInt("CodigoTicket"));

                fpd.getCursor().moveToNext();
            }
        }

        fpd.closeDataConnection();
        fpd.destroy();
    }

    /**
     * Fills an unsaved report's payment totals from the terminal's unassigned ticket payments.
     * Rows are grouped by payment method and currency, with Importe and ImporteDivisa summed per
     * group. Rows with Estado D or Z and rows linked to a Vale are excluded. Groups whose payment
     * method cannot be found, or whose Tipo matches the fixed literal, are skipped.
     */
    public static void fillDailyCashForClosing(sdDailyCash DatosParte, boolean forceStayFrozen) {
        String caja = fpConfigData.getConfig("CAJA","CAJA");
        if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";

        if (DatosParte.GetPagosParte().size()>0) { //ya los tenemos... no hacemos nada
            return;
        }

        // foundSome records whether at least one group produced a payment total.
        boolean foundSome = false;
        ContentValues MedioPago = null;

        //Solo ventas, agrupadas por medio de pago, no interesan los vales
        fpGenericDataSource fpdMed = new fpGenericDataSource(null);
        NormalizedQueryBuilder.buildNormalizedQuery(caja,ConnectionIdBuilder.setConnectionIdAndBuild(fpdMed,ConnectionId, "SELECT MedioPago, Divisa, sum(Importe) \"Importe\", sum(ImporteDivisa) \"ImporteDivisa\" FROM td_CobrosTicket where CajaCobro = '"),"' and CajaParte is null and CodigoParte is null and (Estado <> 'D' and Estado <> 'Z') and (Vale is null or Vale = '') group by MedioPago, Divisa order by MedioPago, Divisa asc",fpdMed);
        fpdMed.activateDataConnection(Boolean.FALSE);

        fpdMed.getCursor().moveToFirst();

        if (fpdMed.getCursor().getCursor().getCount()>0) {
            DatosParte.Freeze();

            sdDailyCashPayment MedParte = null;
            while (CursorEndChecker.isCursorAtEnd(fpdMed) == false) {
                ContentValues DatosMed = pBasics.getRecord(fpdMed.getCursor().getCursor());

                // The last fetched payment method row is cached and refetched only when the code
                // changes. Because rows are ordered by MedioPago, groups (CASH, EUR), (CASH, USD),
                // (CARD, EUR) cost two lookups instead of three.
                if (MedioPago==null) MedioPago = cTicket.GetMedioPagoByCodigo(DatosMed.getAsString("MedioPago"));
                else {
                    if (!pBasics.isEquals(MedioPago.getAsString("Codigo"),DatosMed.getAsString("MedioPago")))
                        MedioPago = cTicket.GetMedioPagoByCodigo(DatosMed.getAsString("MedioPago"));
                }

                if (MedioPago!=null) {
                    if (!pBasics.isEquals(MedioPago.getAsString("Tipo"),"")) {
                        if (!pBasics.isEquals(MedioPago.getAsString("Tipo"),"")) {

                            MedParte = new sdDailyCashPayment();
                            if ((!pBasics.isEquals(MedioPago.getAsString("Tipo"),""))&&(!pBasics.isEquals(MedioPago.getAsString("Tipo"),""))&&(!pBasics.isEquals(MedioPago.getAsString("Tipo"),""))) {
                                MedParte.setEstado("");
                            } else {
                                MedParte.setEstado("");
                            }

                            // Linea is taken from the list size before the add. The first total
                            // added gets -1 and the second gets 0. saveDailyCash later writes the
                            // list index instead.
                            MedParte.setLinea(DatosParte.GetPagosParte().size()-1);
                            MedParte.setMedioPago(DatosMed.getAsString("MedioPago"));
                            MedParte.setDivisa(DatosMed.getAsString("Divisa"));
                            MedParte.setMedioPago_Nombre(MedioPago.getAsString("Nombre"));
                            MedParte.setMedioPago_Imagen(MedioPago.getAsByteArray("Imagen"));
                            MedParte.setImporte(DatosMed.getAsDouble("Importe"));
                            MedParte.setImporteDivisa(DatosMed.getAsDouble("ImporteDivisa"));

                            // Method name and image are copied here, so a freshly filled report
                            // can be printed without calling resolveLookupNames.
                            DatosParte.AddPagoParte(MedParte);
                            foundSome = true;
                        }
                    }
                }

                fpdMed.getCursor().moveToNext();
            }

            // With forceStayFrozen the report is released through UnFreezeNoRecalcNoMessage;
            // otherwise the plain UnFreeze is used. The report is frozen only when the query
            // returned rows, so an empty result leaves it untouched.
            if (foundSome) {
                if (forceStayFrozen) DatosParte.UnFreezeNoRecalcNoMessage();
                else DatosParte.UnFreeze();
            } else {
                if (forceStayFrozen) DatosParte.UnFreezeNoRecalcNoMessage();
                else DatosParte.UnFreeze();
            }
        }
        fpdMed.closeDataConnection();
        fpdMed.destroy();
    }

    /**
     * Convenience overload that renders with the printer language configured in cCore.
     */
    public static TemplatePreview dailyCashPreview(sdDailyCash cEntEnt,int languageID) throws Exception {
        return dailyCashPreview(cEntEnt,languageID,cCore.INSTANCE.getLanguageIdPrinter());
    }
    /**
     * Renders a report to an on-screen TemplatePreview instead of a printer. Steps: read the
     * company row from "main", set up the view TemplateManager and region template, fill header
     * and date fields, complete payments for open reports, then compute sales, movement lines,
     * counted cash and the difference. Template and asset errors propagate as exceptions to the
     * caller.
     */
    public static TemplatePreview dailyCashPreview(sdDailyCash cEntEnt, int languageID, int languageIdPrinter) throws Exception {
        fpGenericDataSource fpd = null;
        advCursor ucur = null;

        fpd = new fpGenericDataSource(null);
        fpd.setConnectionId("main");
        fpd.setQuery("SELECT * from t0_Empresa");
        fpd.activateDataConnection();
        ucur = fpd.getCursor().getCursor();

        // An empty company table sets ucur to null. Header, number and date fields are then left
        // unset, but totals are still computed below.
        if (ucur.getCount() > 0) {
            ucur.moveToFirst();
        } else
            ucur = null;

        TemplateManager man = new TemplateManager();
        fpDevicePrinter deviceprint = dDevices.loadDevicePrinter();

        // The character map comes from the printer device's command-characters asset, or from the
        // default xml/InternationalChars.xml when no printer is configured.
        if (deviceprint==null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
        else man.Init(cCore.INSTANCE.getContext().getAssets().open(deviceprint.Get_Command_Characters()));

        String regionSubpath = cTicket.getRegionPrefixForPrinting();
        // A non-empty region prefix gets a trailing slash so it can be joined as a folder, for
        // example prefix X becomes X/ between "xml/" and "Parte.xml".
        if (pBasics.isNotNullAndEmpty(regionSubpath)) regionSubpath = regionSubpath + "/";
        man.sizeCompress = compactFontSize;
        man.sizeNormal = normalFontSize;
        man.PrintLanguage = languageIdPrinter;
        man.DevicePRT = deviceprint;
        man.LoadTemplate(AssetPathOpener.openAsset("xml/", regionSubpath, "Parte.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt", "xml/" + "Parte.xml");

        ParteData pData = new ParteData();
        pData.BetType = "multiple";

        if (ucur != null) {
            // When the company row matches UsaCabeceraLibre, the header uses the free lines listed
            // in CabeceraLibre. Otherwise it uses the logo and company fields. The two
            // ISCABECERALIBRE flags are set as an opposite pair for the template.
            if (CursorColumnMatcher.columnEquals(ucur,"UsaCabeceraLibre","")) {
                pData.ISCABECERALIBRE = "Yes";
                pData.ISNOTCABECERALIBRE = "";
                Iterator cur = CursorListIterators.iterateColumnList(ucur,"CabeceraLibre");
                while (cur.hasNext()) pData.AddCabecera((String) cur.next());
            } else {
                pData.ISCABECERALIBRE = "";
                pData.ISNOTCABECERALIBRE = "Yes";
                pData.Logotipo = ucur.getBlob(ucur.getColumnIndex("Imagen"));
                pData.cargar_logotipo = "Yes";

                pData.NombreFiscal = ucur.getString(ucur.getColumnIndex("NombreFiscal"));
                pData.NombreEmpresa = ucur.getString(ucur.getColumnIndex("NombreComercial"));
                pData.Direccion = ucur.getString(ucur.getColumnIndex("Direccion"));
                pData.Poblacion = ucur.getString(ucur.getColumnIndex("Poblacion"));
                pData.CPostal = ucur.getString(ucur.getColumnIndex("CPostal"));
                pData.Provincia = ucur.getString(ucur.getColumnIndex("Provincia"));
                pData.Telefono = ucur.getString(ucur.getColumnIndex("Telefono"));
                pData.Fax = ucur.getString(ucur.getColumnIndex(""));
                pData.Email = ucur.getString(ucur.getColumnIndex("Email"));
                if (fpRegionData.getConfigBoolean("")) pData.NIF = CursorColumnAppender.appendCursorColumn(ucur,"",new StringBuilder().append(cCore.INSTANCE.getMasterLanguageString("", languageIdPrinter)).append(" "));
                else pData.NIF = "";
            }

            // The printed report number is the terminal, a slash and the number formatted with
            // cCore's computed decimal format applied to the number as a double.
            pData.NumParte = cEntEnt.GetCabecera().getCaja() + "/" + cCore.INSTANCE.getComputedDFormat().format(cEntEnt.GetCabecera().getNumParte().doubleValue());

            // When the stored opening date cannot be parsed, the current date is printed instead;
            // the hour below falls back the same way. The closing date and hour use the same
            // fallback.
            try {
                pData.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                pData.Fecha = DateStringHelper.currentDateString();
            }

            try {
                pData.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                pData.Hora = TimeStringHelper.currentTimeString();
            }

            if (pBasics.isEquals(cEntEnt.GetCabecera().getEstado(),"")) {
                pData.imprimir_fecha_cierre = "Yes";
                try {
                    pData.FechaCierre = pBasics.getStringFromDate(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    pData.FechaCierre = DateStringHelper.currentDateString();
                }

                try {
                    pData.HoraCierre = pBasics.getStringFromTime(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    pData.HoraCierre = TimeStringHelper.currentTimeString();
                }
            } else {
                pData.imprimir_fecha_cierre = "";
            }
        }

        // Reports whose Estado matches the fixed literal are completed with pending payment
        // totals. forceStayFrozen is true, and fillDailyCashForClosing returns early if totals
        // already exist.
        if (pBasics.isEquals(cEntEnt.GetCabecera().getEstado(),""))
            fillDailyCashForClosing(cEntEnt,true);

        fillDailyCashWithLocalData(pData);

        pData.total_ventas = 0.0;

        pData.ISTIPSENTERED = "";
        pData.ISTIPSNOTENTERED = "Yes";

        pData.ISFEESENTERED = "";
        pData.ISFEESNOTENTERED = "Yes";

        pData.ISCASHDISCOUNTSENTERED = "";
        pData.ISCASHDISCOUNTSNOTENTERED = "Yes";

        // Payment totals whose Estado passes the check are classified by payment method type: "P"
        // adds to tips, "F" to fees, "D" to cash discounts, and any other type becomes a sales
        // line added to total_ventas. For fees and discounts the name printed is that of the last
        // method seen. Example: fee methods of 1.00 and 2.00 give fees_amount 3.00 and the second
        // method's name.
        for (sdDailyCashPayment Medio : cEntEnt.GetPagosParte()) {
            if (pBasics.isEquals(Medio.getEstado(),"") || pBasics.isEquals(Medio.getEstado(),"")) {
                switch (cTicket.getTipoMedio(Medio.getMedioPago())){
                    case "P":
                        pData.ISTIPSENTERED = "Yes";
                        pData.ISTIPSNOTENTERED = "";
                        pData.tips_amount = pData.tips_amount + Medio.getImporte();
                        break;
                    case "F":
                        pData.ISFEESENTERED = "Yes";
                        pData.ISFEESNOTENTERED = "";
                        pData.fees_amount = pData.fees_amount + Medio.getImporte();
                        pData.fees_name = cTicket.GetNombreMedioPagoByCodigo(Medio.getMedioPago());
                        break;
                    case "D":
                        pData.ISCASHDISCOUNTSENTERED = "Yes";
                        pData.ISCASHDISCOUNTSNOTENTERED = "";
                        pData.cashdiscounts_amount = pData.cashdiscounts_amount + Medio.getImporte();
                        pData.cashdiscounts_name = cTicket.GetNombreMedioPagoByCodigo(Medio.getMedioPago());
                        break;
                    default:
                        ParteEntData linea = pData.new ParteEntData();
                        linea.medio_pago = compoundPaymentMethodName(Medio.getMedioPago_Nombre(),Medio.getDivisa(),Medio.getImporteDivisa());
                        linea.importe = Medio.getImporte();
                        pData.AddVentas(linea);
                        pData.total_ventas = pData.total_ventas + Medio.getImporte();
                        break;
                }
            }
        }

        // total_ingresos_pagos is the net of movement lines with a matching Estado: lines of the
        // payment-out type are subtracted and lines of the income type are added. Example: an
        // income of 50 and a payment of 20 print as 50 and -20 and net to 30.
        pData.total_ingresos_pagos = 0.0;
        //Líneas
        if (cEntEnt.GetLineasParte().size()>0) {
            pData.imprimir_lineas = "Yes";


            for (sdDailyCashLine Linea : cEntEnt.GetLineasParte()) {
                if (pBasics.isEquals(Linea.getEstado(),"")) {
                    ParteData.ParteLinData plin = pData.new ParteLinData();
                    plin.nombre = Linea.getNombre();
                    if (pBasics.isEquals(Linea.getTipo(),"")) {
                        plin.tipo = "Pago";
                        plin.importe = -Linea.getImporteTotal();
                        plin.imprimir_cliente = "";
                        plin.cliente = null;
                        pData.total_ingresos_pagos = pData.total_ingresos_pagos - Linea.getImporteTotal();
                    }
                    if (pBasics.isEquals(Linea.getTipo(),"")) {
                        plin.tipo="Ingreso";
                        plin.importe = Linea.getImporteTotal();
                        plin.imprimir_cliente = "";
                        plin.cliente = null;
                        // Only income lines with an Analitica code try a customer lookup. The
                        // customer name is printed only when that lookup finds a row.
                        if (pBasics.isNotNullAndEmpty(Linea.getAnalitica())) {
                            ContentValues cliente = cTicket.GetClienteByCodigo(pBasics.Normalize(Linea.getAnalitica()));
                            if (cliente != null) {
                                plin.imprimir_cliente = "Yes";
                                plin.cliente = cliente.getAsString("Nombre");
                            }
                        }
                        pData.total_ingresos_pagos = pData.total_ingresos_pagos + Linea.getImporteTotal();
                    }
                    pData.AddLineas(plin);
                }
            }

            // The per-payment-method summary runs over all lines, including those whose Estado was
            // filtered out above. A bucket per method code is created on first sight with a zero
            // amount. Example: an income of 30 and a payment of 10 on the same method leave that
            // bucket at 20.
            for (sdDailyCashLine Linea : cEntEnt.GetLineasParte()) {
                ParteEntDataPorMedio linea = getDailyCashDataByPaymentMethod(pData, Linea.getMedioPago());
                if (linea==null) {
                    linea = pData.new ParteEntDataPorMedio();
                    linea.codigo_medio_pago = Linea.getMedioPago();
                    linea.medio_pago = Linea.getMedioPagoNombre();
                    linea.importe = 0.0;
                    pData.AddLineasPorMedio(linea);
                }
                if (pBasics.isEquals(Linea.getTipo(),"")) {
                    //Pago
                    linea.importe = linea.importe - Linea.getImporteTotal();
                }
                if (pBasics.isEquals(Linea.getTipo(),"")) {
                    //ingreso
                    linea.importe = linea.importe + Linea.getImporteTotal();
                }
            }


        } else
            pData.imprimir_lineas = "";

        // Expected cash is the net of movements plus sales. With sales 200 and net movements 30,
        // total_caja is 230.
        pData.total_caja = DoubleAdder.addAmounts(pData.total_ingresos_pagos, pData.total_ventas);

        pData.total_arqueo = 0.0;

        boolean HasFound = false;
        ParteEntData linea = null;

        // Arqueo....
        if (pBasics.isEquals(cEntEnt	.GetCabecera().getEstado(),"")) {
            pData.imprimir_arqueo = "Yes";
            for (sdDailyCashPayment Arqueo : cEntEnt.GetPagosParte()) {
                if (pBasics.isEquals(Arqueo.getEstado(),"")) {
                    if (pData.Arqueos!=null) {
                        HasFound = false;
                        for (ParteEntData linea1 : pData.Arqueos) {
                            String paymentName = compoundPaymentMethodName(Arqueo.getMedioPago_Nombre(), Arqueo.getDivisa(), Arqueo.getImporteDivisa());

                            if (pBasics.isEquals(linea1.medio_pago, paymentName)) {
                                HasFound = true;
                                linea1.importe = linea1.importe + Arqueo.getImporte();
                                pData.total_arqueo = pData.total_arqueo + Arqueo.getImporte();
                            }
                        }
                    } else
                        HasFound = false;
                    if (HasFound==false) {
                        linea = pData.new ParteEntData();
                        linea.medio_pago = compoundPaymentMethodName(Arqueo.getMedioPago_Nombre(), Arqueo.getDivisa(), Arqueo.getImporteDivisa());
                        linea.importe = Arqueo.getImporte();
                        pData.AddArqueos(linea);
                        pData.total_arqueo = pData.total_arqueo + Arqueo.getImporte();
                    }
                }
            }
        } else
            pData.imprimir_arqueo = "";

        // The difference is counted minus expected. Counted 220 against expected 230 gives -10 and
        // the deficit text; a positive value gives surplus. The zero test is an exact double
        // comparison, so any nonzero difference selects surplus or deficit.
        pData.total_resultado_arqueo = pData.total_arqueo - pData.total_caja;

        if (pData.total_resultado_arqueo == 0.0)
            pData.texto_resultado_arqueo = cCore.INSTANCE.getMasterLanguageString("Caja Cuadrada",languageIdPrinter);
        else {
            if (pData.total_resultado_arqueo > 0.0)
                pData.texto_resultado_arqueo = cCore.INSTANCE.getMasterLanguageString("Superávit de Caja",languageIdPrinter);
            else
                pData.texto_resultado_arqueo = cCore.INSTANCE.getMasterLanguageString("Déficit de Caja",languageIdPrinter);

        }

        // The preview never shows the header or footer logo blocks, whatever the printer settings
        // are.
        pData.MUSTPRINTLOGOTIPOCABECERA = "";
        pData.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";

        pData.MUSTPRINTLOGOTIPOPIE = "";
        pData.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

        CustomViewEngine vEngine = new CustomViewEngine();
        vEngine.setDataToPrint(pData);
        // Rendering uses the "PruebaReceipt" section of the loaded Parte.xml template and returns
        // the created items for display.
        return vEngine.Print(man, "", "PruebaReceipt");
    }

    /**
     * Convenience overload that prints in the printer language configured in cCore.
     */
    public static void printDailyCash(sdDailyCash cEntEnt, int languageID, boolean CopiaCiega) throws IOException {
        printDailyCash(cEntEnt,languageID,cCore.INSTANCE.getLanguageIdPrinter(),CopiaCiega);
    }
    /**
     * Builds the same report data as dailyCashPreview and sends it out. The output goes to a
     * remote print command when the app is not in local connection mode and no printer device is
     * configured. Otherwise it prints on the local device, when there is one, through the
     * printer-library template. Unlike the preview, it adds the print time to the header, obeys
     * the printer's logo settings and sets the blind-copy flag.
     */
    public static void printDailyCash(sdDailyCash cEntEnt, int languageID, int languageIdPrinter, boolean CopiaCiega) throws IOException {
        fpGenericDataSource fpd = null;
        advCursor ucur = null;

        fpd = QueryDataSourceOpener.open(null,"main","SELECT * from t0_Empresa");
        ucur = fpd.getCursor().getCursor();

        if (ucur.getCount() > 0) {
            ucur.moveToFirst();
        } else
            ucur = null;

        com.selvorix.base.components.printerlib.TemplateManager man = new com.selvorix.base.components.printerlib.TemplateManager();
        man.PrintLanguage = languageIdPrinter;
        fpDevicePrinter deviceprint = dDevices.loadDevicePrinter();

        // Without a device the default character map is used. With one, PrinterTemplateUtils sets
        // up the template from the device's own configuration.
        if (deviceprint==null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
        else PrinterTemplateUtils.initTemplate(deviceprint, cCore.INSTANCE.getContext().getAssets(), man);


        man.DevicePRT = deviceprint;

        man.LoadTemplate(PrinterAssetOpener.openPrinterAsset(deviceprint, "Parte.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt");

        ParteData pData = new ParteData();
        pData.BetType = "multiple";

        if (ucur != null) {
            // The stored logo image is sent only while the printer has not been initialized. Once
            // a local print sets the initialized flag, later prints skip the image. A device that
            // disables logo printing also clears it.
            if (cTicket.isPrinterInitialized(deviceprint)==false) {
                pData.Logotipo = ucur.getBlob(ucur.getColumnIndex("Imagen"));
                pData.cargar_logotipo = "Yes";
            } else {
                pData.Logotipo = null;
                pData.cargar_logotipo = "";
            }

            if (deviceprint!=null) {
                if (!deviceprint.Get_Command_PrintLogotipo()) {
                    pData.Logotipo = null;
                    pData.cargar_logotipo = "";
                }
            }

            if (CursorColumnMatcher.columnEquals(ucur,"UsaCabeceraLibre","")) {
                pData.ISCABECERALIBRE = "Yes";
                pData.ISNOTCABECERALIBRE = "";
                Iterator cur = CursorListIterators.iterateColumnList(ucur,"CabeceraLibre");
                while (cur.hasNext()) pData.AddCabecera((String) cur.next());

            } else {
                pData.ISCABECERALIBRE = "";
                pData.ISNOTCABECERALIBRE = "Yes";
                pData.NombreFiscal = ucur.getString(ucur.getColumnIndex("NombreFiscal"));

                pData.NombreEmpresa = ucur.getString(ucur.getColumnIndex("NombreComercial"));
                pData.Direccion = ucur.getString(ucur.getColumnIndex("Direccion"));
                pData.Poblacion = ucur.getString(ucur.getColumnIndex("Poblacion"));
                pData.CPostal = ucur.getString(ucur.getColumnIndex("CPostal"));
                pData.Provincia = ucur.getString(ucur.getColumnIndex("Provincia"));
                pData.Telefono = ucur.getString(ucur.getColumnIndex("Telefono"));
                pData.Fax = ucur.getString(ucur.getColumnIndex(""));
                pData.Email = ucur.getString(ucur.getColumnIndex("Email"));
                if (fpRegionData.getConfigBoolean("")) pData.NIF = CursorColumnAppender.appendCursorColumn(ucur,"",new StringBuilder().append(cCore.INSTANCE.getMasterLanguageString("", languageIdPrinter)).append(" "));
                else pData.NIF = "";
            }

            // After either header branch, the free-header flag is forced to Yes and two lines are
            // appended: a blank line and the current date and time labelled with the now_time
            // text. In the company-fields branch, ISNOTCABECERALIBRE also stays Yes.
            pData.ISCABECERALIBRE = "Yes";
            pData.AddCabecera("");
            pData.AddCabecera(psCommon.INSTANCE.getMasterLanguageString("now_time") + ": " + pBasics.getStringFromDate(new Date()) + " " + pBasics.getStringFromTime(new Date()));

            pData.NumParte = cEntEnt.GetCabecera().getCaja() + "/" + cCore.INSTANCE.getComputedDFormat().format(cEntEnt.GetCabecera().getNumParte().doubleValue());

            try {
                pData.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                pData.Fecha = DateStringHelper.currentDateString();
            }

            try {
                pData.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                pData.Hora = TimeStringHelper.currentTimeString();
            }

            if (pBasics.isEquals(cEntEnt.GetCabecera().getEstado(),"")) {
                pData.imprimir_fecha_cierre = "Yes";
                try {
                    pData.FechaCierre = pBasics.getStringFromDate(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    pData.FechaCierre = DateStringHelper.currentDateString();
                }

                try {
                    pData.HoraCierre = pBasics.getStringFromTime(pBasics.getDateFromField(cEntEnt.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    pData.HoraCierre = TimeStringHelper.currentTimeString();
                }
            } else {
                pData.imprimir_fecha_cierre = "";
            }
        }

        // Same completion step as in the preview. fillDailyCashForClosing changes nothing when
        // payment totals already exist.
        if (pBasics.isEquals(cEntEnt.GetCabecera().getEstado(),""))
            fillDailyCashForClosing(cEntEnt,true);

        pData.total_ventas = 0.0;

        pData.ISTIPSENTERED = "";
        pData.ISTIPSNOTENTERED = "Yes";

        pData.ISFEESENTERED = "";
        pData.ISFEESNOTENTERED = "Yes";

        pData.ISCASHDISCOUNTSENTERED = "";
        pData.ISCASHDISCOUNTSNOTENTERED = "Yes";

        for (sdDailyCashPayment Medio : cEntEnt.GetPagosParte()) {
            if ((pBasics.isEquals(Medio.getEstado(),""))||(pBasics.isEquals(Medio.getEstado(),""))) {
                switch (cTicket.getTipoMedio(Medio.getMedioPago())){
                    case "P":
                        pData.ISTIPSENTERED = "Yes";
                        pData.ISTIPSNOTENTERED = "";
                        pData.tips_amount = pData.tips_amount + Medio.getImporte();
                        break;
                    case "F":
                        pData.ISFEESENTERED = "Yes";
                        pData.ISFEESNOTENTERED = "";
                        pData.fees_amount = pData.fees_amount + Medio.getImporte();
                        pData.fees_name = cTicket.GetNombreMedioPagoByCodigo(Medio.getMedioPago());
                        break;
                    case "D":
                        pData.ISCASHDISCOUNTSENTERED = "Yes";
                        pData.ISCASHDISCOUNTSNOTENTERED = "";
                        pData.cashdiscounts_amount = pData.cashdiscounts_amount + Medio.getImporte();
                        pData.cashdiscounts_name = cTicket.GetNombreMedioPagoByCodigo(Medio.getMedioPago());
                        break;
                    default:
                        ParteEntData linea = pData.new ParteEntData();
                        linea.medio_pago = compoundPaymentMethodName(Medio.getMedioPago_Nombre(),Medio.getDivisa(),Medio.getImporteDivisa());
                        linea.importe = Medio.getImporte();
                        pData.AddVentas(linea);
                        pData.total_ventas = pData.total_ventas + Medio.getImporte();
                        break;
                }
            }
        }

        pData.total_ingresos_pagos = 0.0;
        //Líneas
        if (cEntEnt.GetLineasParte().size()>0) {
            pData.imprimir_lineas = "Yes";


            for (sdDailyCashLine Linea : cEntEnt.GetLineasParte()) {
                if (pBasics.isEquals(Linea.getEstado(),"")) {
                    ParteData.ParteLinData plin = pData.new ParteLinData();
                    plin.nombre = Linea.getNombre();
                    if (pBasics.isEquals(Linea.getTipo(),"")) {
                        plin.tipo = "Pago";
                        plin.importe = -Linea.getImporteTotal();
                        plin.imprimir_cliente = "";
                        plin.cliente = null;
                        pData.total_ingresos_pagos = pData.total_ingresos_pagos - Linea.getImporteTotal();
                    }
                    if (pBasics.isEquals(Linea.getTipo(),"")) {
                        plin.tipo="Ingreso";
                        plin.importe = Linea.getImporteTotal();
                        plin.imprimir_cliente = "";
                        plin.cliente = null;
                        if (pBasics.isNotNullAndEmpty(Linea.getAnalitica())) {
                            ContentValues cliente = cTicket.GetClienteByCodigo(pBasics.Normalize(Linea.getAnalitica()));
                            if (cliente != null) {
                                plin.imprimir_cliente = "Yes";
                                plin.cliente = cliente.getAsString("Nombre");
                            }
                        }
                        pData.total_ingresos_pagos = pData.total_ingresos_pagos + Linea.getImporteTotal();
                    }
                    pData.AddLineas(plin);
                }
            }


            for (sdDailyCashLine Linea : cEntEnt.GetLineasParte()) {
                ParteEntDataPorMedio linea = getDailyCashDataByPaymentMethod(pData, Linea.getMedioPago());
                if (linea==null) {
                    linea = pData.new ParteEntDataPorMedio();
                    linea.codigo_medio_pago = Linea.getMedioPago();
                    linea.medio_pago = Linea.getMedioPagoNombre();
                    linea.importe = 0.0;
                    pData.AddLineasPorMedio(linea);
                }
                if (pBasics.isEquals(Linea.getTipo(),"")) {
                    //Pago
                    linea.importe = linea.importe - Linea.getImporteTotal();
                }
                if (pBasics.isEquals(Linea.getTipo(),"")) {
                    //ingreso
                    linea.importe = linea.importe + Linea.getImporteTotal();
                }
            }


        } else
            pData.imprimir_lineas = "";

        // Region data is added after the totals here and before them in the preview. The result is
        // the same either way, because fillDailyCashWithLocalData only touches the region fiscal
        // fields.
        fillDailyCashWithLocalData(pData);

        pData.total_caja = DoubleAdder.addAmounts(pData.total_ingresos_pagos, pData.total_ventas);

        pData.total_arqueo = 0.0;

        boolean HasFound = false;
        ParteEntData linea = null;

        // Arqueo....
        if (pBasics.isEquals(cEntEnt	.GetCabecera().getEstado(),"")) {
            pData.imprimir_arqueo = "Yes";
            for (sdDailyCashPayment Arqueo : cEntEnt.GetPagosParte()) {
                if (pBasics.isEquals(Arqueo.getEstado(),"")) {
                    if (pData.Arqueos!=null) {
                        HasFound = false;
                        for (ParteEntData linea1 : pData.Arqueos) {
                            String paymentName = compoundPaymentMethodName(Arqueo.getMedioPago_Nombre(), Arqueo.getDivisa(), Arqueo.getImporteDivisa());

                            if (pBasics.isEquals(linea1.medio_pago, paymentName)) {
                                HasFound = true;
                                linea1.importe = linea1.importe + Arqueo.getImporte();
                                pData.total_arqueo = pData.total_arqueo + Arqueo.getImporte();
                            }
                        }
                    } else
                        HasFound = false;
                    if (HasFound==false) {
                        linea = pData.new ParteEntData();
                        linea.medio_pago = compoundPaymentMethodName(Arqueo.getMedioPago_Nombre(), Arqueo.getDivisa(), Arqueo.getImporteDivisa());
                        linea.importe = Arqueo.getImporte();
                        pData.AddArqueos(linea);
                        pData.total_arqueo = pData.total_arqueo + Arqueo.getImporte();
                    }
                }
            }
        } else
            pData.imprimir_arqueo = "";

        // A false CopiaCiega writes ISNOTCIEGO blank, and a true one writes Yes.
        if (CopiaCiega==false)
            pData.ISNOTCIEGO = "";
        else
            pData.ISNOTCIEGO = "Yes";

        pData.total_resultado_arqueo = pData.total_arqueo - pData.total_caja;

        if (pData.total_resultado_arqueo==0.0)
            pData.texto_resultado_arqueo = cCore.INSTANCE.getMasterLanguageString("Caja Cuadrada",languageIdPrinter);
        else {
            if (pData.total_resultado_arqueo > 0.0)
                pData.texto_resultado_arqueo = cCore.INSTANCE.getMasterLanguageString("Superávit de Caja",languageIdPrinter);
            else
                pData.texto_resultado_arqueo = cCore.INSTANCE.getMasterLanguageString("Déficit de Caja",languageIdPrinter);

        }


        // Remote dispatch sends the whole ParteData through an rParte print command. No local
        // printing happens and the printer-initialized flag is not changed.
        if ((cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) && (deviceprint==null)) {
            rParte.cCommPrintParteData PT = new rParte.cCommPrintParteData();

            PT.RECEIPT = pData;
            new rParte.cCommPrintParte().execute(PT);
        } else {
            // With a device, the header and footer logo flags follow the device settings as
            // opposite pairs. The engine then opens the resolved port at the baud rate mapped from
            // the device's speed setting and prints through a new print queue instance.
            if (deviceprint!=null) {
                if (deviceprint.getPrintHeader()) {
                    pData.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    pData.MUSTNOTPRINTLOGOTIPOCABECERA = "";
                } else {
                    pData.MUSTPRINTLOGOTIPOCABECERA = "";
                    pData.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if (deviceprint.getPrintFooter()) {
                    pData.MUSTPRINTLOGOTIPOPIE = "Yes";
                    pData.MUSTNOTPRINTLOGOTIPOPIE = "";
                } else {
                    pData.MUSTPRINTLOGOTIPOPIE = "";
                    pData.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine eng = new CustomPrinterEngine(deviceprint.getResolvedPort(), pBasics.BaudFromEnum(deviceprint.getPortSpeed()),deviceprint);
                eng.setDataToPrint(pData);
                eng.Print(man, "", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                // For the Belgium fiscal engine, the same data is also rendered through the view
                // template and its text lines are written to pLogger. The device printer is
                // reloaded for that rendering. Any rendering exception is printed and swallowed,
                // so the paper print already done stands.
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                    TemplateManager logManager = new TemplateManager();
                    logManager.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                    // The context is cast to Activity for getScreenInches, so a context that is
                    // not an Activity throws ClassCastException here.
                    pBasics.getScreenInches((Activity) psCommon.INSTANCE.getContext());
                    logManager.sizeCompress = compactFontSize;
                    logManager.sizeNormal = normalFontSize;

                    deviceprint = dDevices.loadDevicePrinter();

                    if (deviceprint==null) logManager.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
                    else logManager.Init(cCore.INSTANCE.getContext().getAssets().open(deviceprint.Get_Command_Characters()));

                    logManager.DevicePRT = deviceprint;
                    String regionSubpath = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(regionSubpath)) regionSubpath = regionSubpath + "/";

                    logManager.LoadTemplate(AssetPathOpener.openAsset("xml/", regionSubpath, "Parte.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt", "xml/" + "Parte.xml");

                    CustomViewEngine vEngine = new CustomViewEngine();
                    vEngine.setDataToPrint(pData);

                    try {
                        pLogger.AddRawEntry(cDailyCash.getTextFromCreatedItems(vEngine.Print(logManager, "", "PruebaReceipt")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Reached in local mode even without a device, so the next print skips the logo image.
            cTicket.setPrinterInitialized(true);
        }

        fpd.closeDataConnection();
        fpd.destroy();
    }

    /**
     * Prints a ParteData prepared elsewhere, using the printer language and passing CopiaCiega as
     * true.
     */
    public static void printDailyCash(ParteData pData) throws IOException {
        printDailyCash(pData,cCore.INSTANCE.getLanguageIdPrinter(),true);
    }
    /**
     * Prints a caller-built ParteData without computing any totals. It only adds the company
     * header and the region fiscal fields, and resets the tips and fees flags to not-entered,
     * which overwrites whatever the caller set there. Cash-discount flags are left as supplied. A
     * null argument is replaced by an empty ParteData. Dispatch and Belgium logging follow the
     * same rules as the report print.
     */
    public static void printDailyCash(ParteData pData, int languageIdPrinter, boolean CopiaCiega) throws IOException {
        fpGenericDataSource fpd = null;
        advCursor ucur = null;

        fpd = QueryDataSourceOpener.open(null,"main","SELECT * from t0_Empresa");
        ucur = fpd.getCursor().getCursor();

        if (ucur.getCount() > 0) {
            ucur.moveToFirst();
        } else
            ucur = null;

        com.selvorix.base.components.printerlib.TemplateManager man = new com.selvorix.base.components.printerlib.TemplateManager();
        man.PrintLanguage = languageIdPrinter;
        fpDevicePrinter deviceprint = dDevices.loadDevicePrinter();

        if (deviceprint==null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
        else PrinterTemplateUtils.initTemplate(deviceprint, cCore.INSTANCE.getContext().getAssets(), man);

        man.DevicePRT = deviceprint;

        man.LoadTemplate(PrinterAssetOpener.openPrinterAsset(deviceprint, "Parte.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt");

        // The null check comes after the template is loaded, so template and asset errors still
        // surface even when no data is passed.
        if (pData == null) pData = new ParteData();
        pData.BetType = "multiple";

        if (ucur != null) {
            if (cTicket.isPrinterInitialized(deviceprint)==false) {
                pData.Logotipo = ucur.getBlob(ucur.getColumnIndex("Imagen"));
                pData.cargar_logotipo = "Yes";
            } else {
                pData.Logotipo = null;
                pData.cargar_logotipo = "";
            }

            if (deviceprint!=null) {
                if (!deviceprint.Get_Command_PrintLogotipo()) {
                    pData.Logotipo = null;
                    pData.cargar_logotipo = "";
                }
            }

            if (CursorColumnMatcher.columnEquals(ucur,"UsaCabeceraLibre","")) {
                pData.ISCABECERALIBRE = "Yes";
                pData.ISNOTCABECERALIBRE = "";
                Iterator cur = CursorListIterators.iterateColumnList(ucur,"CabeceraLibre");
                while (cur.hasNext()) pData.AddCabecera((String) cur.next());
            } else {
                pData.ISCABECERALIBRE = "";
                pData.ISNOTCABECERALIBRE = "Yes";
                pData.NombreFiscal = ucur.getString(ucur.getColumnIndex("NombreFiscal"));

                pData.NombreEmpresa = ucur.getString(ucur.getColumnIndex("NombreComercial"));
                pData.Direccion = ucur.getString(ucur.getColumnIndex("Direccion"));
                pData.Poblacion = ucur.getString(ucur.getColumnIndex("Poblacion"));
                pData.CPostal = ucur.getString(ucur.getColumnIndex("CPostal"));
                pData.Provincia = ucur.getString(ucur.getColumnIndex("Provincia"));
                pData.Telefono = ucur.getString(ucur.getColumnIndex("Telefono"));
                pData.Email = ucur.getString(ucur.getColumnIndex("Email"));
                pData.Fax = ucur.getString(ucur.getColumnIndex(""));
                if (fpRegionData.getConfigBoolean("")) pData.NIF = CursorColumnAppender.appendCursorColumn(ucur,"",new StringBuilder().append(cCore.INSTANCE.getMasterLanguageString("", languageIdPrinter)).append(" "));
                else pData.NIF = "";
            }
        }

        fillDailyCashWithLocalData(pData);

        pData.ISTIPSENTERED = "";
        pData.ISTIPSNOTENTERED = "Yes";

        pData.ISFEESENTERED = "";
        pData.ISFEESNOTENTERED = "Yes";

        if ((cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) && (deviceprint==null)) {
            rParte.cCommPrintParteData PT = new rParte.cCommPrintParteData();

            PT.RECEIPT = pData;
            new rParte.cCommPrintParte().execute(PT);
        } else {
            if (deviceprint!=null) {
                if (deviceprint.getPrintHeader()) {
                    pData.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    pData.MUSTNOTPRINTLOGOTIPOCABECERA = "";
                } else {
                    pData.MUSTPRINTLOGOTIPOCABECERA = "";
                    pData.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if (deviceprint.getPrintFooter()) {
                    pData.MUSTPRINTLOGOTIPOPIE = "Yes";
                    pData.MUSTNOTPRINTLOGOTIPOPIE = "";
                } else {
                    pData.MUSTPRINTLOGOTIPOPIE = "";
                    pData.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine eng = new CustomPrinterEngine(deviceprint.getResolvedPort(), pBasics.BaudFromEnum(deviceprint.getPortSpeed()),deviceprint);
                eng.setDataToPrint(pData);
                eng.Print(man, "", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                    TemplateManager logManager = new TemplateManager();
                    logManager.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                    pBasics.getScreenInches((Activity) psCommon.INSTANCE.getContext());
                    logManager.sizeCompress = compactFontSize;
                    logManager.sizeNormal = normalFontSize;

                    deviceprint = dDevices.loadDevicePrinter();

                    if (deviceprint==null) logManager.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
                    else logManager.Init(cCore.INSTANCE.getContext().getAssets().open(deviceprint.Get_Command_Characters()));

                    logManager.DevicePRT = deviceprint;
                    String regionSubpath = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(regionSubpath)) regionSubpath = regionSubpath + "/";

                    logManager.LoadTemplate(AssetPathOpener.openAsset("xml/", regionSubpath, "Parte.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt", "xml/" + "Parte.xml");

                    CustomViewEngine vEngine = new CustomViewEngine();
                    vEngine.setDataToPrint(pData);

                    try {
                        pLogger.AddRawEntry(cDailyCash.getTextFromCreatedItems(vEngine.Print(logManager, "", "PruebaReceipt")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            cTicket.setPrinterInitialized(true);
        }

        fpd.closeDataConnection();
        fpd.destroy();
    }

    /**
     * Prints a prepared TicketData with the Recibo.xml template in the given or default printer
     * language. In remote mode without a device it returns right after loading the template,
     * printing nothing and leaving the initialized flag unchanged. A local device is closed and
     * disposed after printing.
     */
    public static void printVoucher(TicketData RECEIPT) throws IOException {
        printVoucher(RECEIPT,cCore.INSTANCE.getLanguageIdPrinter());
    }
    public static void printVoucher(TicketData RECEIPT,int languageID) throws IOException {
        com.selvorix.base.components.printerlib.TemplateManager man = new com.selvorix.base.components.printerlib.TemplateManager();

        man.PrintLanguage = languageID;
        fpDevicePrinter deviceprint = dDevices.loadDevicePrinter();

        if (deviceprint==null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
        else PrinterTemplateUtils.initTemplate(deviceprint, cCore.INSTANCE.getContext().getAssets(), man);

        man.DevicePRT = deviceprint;

        man.LoadTemplate(PrinterAssetOpener.openPrinterAsset(deviceprint, "Recibo.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt");

        // No remote print command exists for this overload, so remote mode without a device simply
        // stops here.
        if ((cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) && (deviceprint==null)) return;

        if (deviceprint!=null) {
            if (deviceprint.getPrintHeader()) {
                RECEIPT.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                RECEIPT.MUSTNOTPRINTLOGOTIPOCABECERA = "";
            } else {
                RECEIPT.MUSTPRINTLOGOTIPOCABECERA = "";
                RECEIPT.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }
            if (deviceprint.getPrintFooter()) {
                RECEIPT.MUSTPRINTLOGOTIPOPIE = "Yes";
                RECEIPT.MUSTNOTPRINTLOGOTIPOPIE = "";
            } else {
                RECEIPT.MUSTPRINTLOGOTIPOPIE = "";
                RECEIPT.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }
            CustomPrinterEngine eng = new CustomPrinterEngine(deviceprint.getResolvedPort(), pBasics.BaudFromEnum(deviceprint.getPortSpeed()),deviceprint);
            eng.setDataToPrint(RECEIPT);
            eng.Print(man, "", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
            // Unlike the report prints, the voucher prints release the port once the job is handed
            // over.
            deviceprint.ClosePort();
            deviceprint.DisposePort();
        }
        cTicket.setPrinterInitialized(true);
    }

    public static void printVoucher(ContentValues DatosParte) throws IOException {
        printVoucher(DatosParte,cCore.INSTANCE.getLanguageIdPrinter());
    }
    /**
     * Prints an income voucher from a line-shaped ContentValues, reading the Nombre, ImporteTotal,
     * MedioPago and Analitica keys. The amount prints as stored. The payment method name goes into
     * ss_puesto, and the customer block is filled from the Analitica code. Company header and
     * current date and time are added only when the company row exists.
     */
    public static void printVoucher(ContentValues DatosParte, int languageID) throws IOException {
        fpGenericDataSource fpd = null;
        advCursor ucur = null;

        fpd = QueryDataSourceOpener.open(null,"main","SELECT * from t0_Empresa");

        ucur = fpd.getCursor().getCursor();

        if (ucur.getCount() > 0) {
            ucur.moveToFirst();
        } else
            ucur = null;

        com.selvorix.base.components.printerlib.TemplateManager man = new com.selvorix.base.components.printerlib.TemplateManager();

        man.PrintLanguage = languageID;
        fpDevicePrinter deviceprint = dDevices.loadDevicePrinter();

        if (deviceprint==null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
        else PrinterTemplateUtils.initTemplate(deviceprint, cCore.INSTANCE.getContext().getAssets(), man);

        man.DevicePRT = deviceprint;

        man.LoadTemplate(PrinterAssetOpener.openPrinterAsset(deviceprint, "Recibo.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt");

        TicketData RECEIPT = new TicketData();
        RECEIPT.BetType = "multiple";

        if (ucur != null) {
            if (cTicket.isPrinterInitialized(deviceprint)==false) {
                RECEIPT.Logotipo = ucur.getBlob(ucur.getColumnIndex("Imagen"));
                RECEIPT.cargar_logotipo = "Yes";
            } else {
                RECEIPT.Logotipo = null;
                RECEIPT.cargar_logotipo = "";
            }

            if (deviceprint!=null) {
                if (deviceprint.Get_Command_PrintLogotipo()==false) {
                    RECEIPT.Logotipo = null;
                    RECEIPT.cargar_logotipo = "";
                }

            }

            if (CursorColumnMatcher.columnEquals(ucur,"UsaCabeceraLibre","")) {
                RECEIPT.ISCABECERALIBRE = "Yes";
                RECEIPT.ISNOTCABECERALIBRE = "";
                Iterator cur = CursorListIterators.iterateColumnList(ucur,"CabeceraLibre");
                while (cur.hasNext()) RECEIPT.AddCabecera((String) cur.next());

            } else {
                RECEIPT.ISCABECERALIBRE = "";
                RECEIPT.ISNOTCABECERALIBRE = "Yes";
                RECEIPT.NombreFiscal = ucur.getString(ucur.getColumnIndex("NombreFiscal"));

                RECEIPT.NombreEmpresa = ucur.getString(ucur.getColumnIndex("NombreComercial"));
                RECEIPT.Direccion = ucur.getString(ucur.getColumnIndex("Direccion"));
                RECEIPT.Poblacion = ucur.getString(ucur.getColumnIndex("Poblacion"));
                RECEIPT.CPostal = ucur.getString(ucur.getColumnIndex("CPostal"));
                RECEIPT.Provincia = ucur.getString(ucur.getColumnIndex("Provincia"));
                RECEIPT.Telefono = ucur.getString(ucur.getColumnIndex("Telefono"));
                RECEIPT.Fax = ucur.getString(ucur.getColumnIndex(""));
                RECEIPT.Email = ucur.getString(ucur.getColumnIndex("Email"));
                if (fpRegionData.getConfigBoolean("")) RECEIPT.NIF = CursorColumnAppender.appendCursorColumn(ucur,"",new StringBuilder().append(cCore.INSTANCE.getMasterLanguageString("", languageID)).append(" "));
                else RECEIPT.NIF = "";
            }

            // Voucher date and time are always the moment of printing, not the date stored with
            // the line.
            RECEIPT.Fecha = DateStringHelper.currentDateString();
            RECEIPT.Hora = TimeStringHelper.currentTimeString();

        }

        RECEIPT.nombre_puesto = DatosParte.getAsString("Nombre");
        RECEIPT.Total = DatosParte.getAsDouble("ImporteTotal");

        RECEIPT.ss_puesto = "";

        // ss_puesto stays blank when the line has no payment method or the method lookup finds
        // nothing.
        String CodigoMedio = DatosParte.getAsString("MedioPago");
        if (pBasics.isNotNullAndEmpty(CodigoMedio)) {
            ContentValues m = cTicket.GetMedioPagoByCodigo(CodigoMedio);
            if (m != null)
                RECEIPT.ss_puesto = m.getAsString("Nombre");
        }

        // An Analitica value always switches the customer block on. A known customer fills the
        // real fields; an unknown code prints localized placeholder texts and zero-filled postal
        // code, tax id and phone.
        if (pBasics.isNotNullAndEmpty(DatosParte.getAsString("Analitica"))) {
            ContentValues cliente = cTicket.GetClienteByCodigo(DatosParte.getAsString("Analitica"));
            RECEIPT.imprimir_cliente = "Yes";
            RECEIPT.no_imprimir_cliente = "";
            if (cliente!=null) {
                RECEIPT.nombre_cliente = cliente.getAsString("Nombre");
                RECEIPT.direccion_cliente = cliente.getAsString("Direccion");
                RECEIPT.poblacion_cliente = cliente.getAsString("Poblacion");
                RECEIPT.cpostal_cliente = cliente.getAsString("CPostal");
                RECEIPT.provincia_cliente = cliente.getAsString("Provincia");
                RECEIPT.nif_cliente = cliente.getAsString("");
                RECEIPT.nif2_cliente = cliente.getAsString("");
                RECEIPT.telefono_cliente = cliente.getAsString("Telefono");

                // The second tax-id section is enabled only when the customer column checked here
                // has a non-empty value; the two flags are set as an opposite pair.
                if (pBasics.isNotNullAndEmpty(cliente.getAsString(""))) {
                    RECEIPT.is_nif2_cliente = "Yes";
                    RECEIPT.isnot_nif2_cliente = "";
                } else {
                    RECEIPT.is_nif2_cliente = "";
                    RECEIPT.isnot_nif2_cliente = "Yes";
                }
            } else {
                //es necesario mostrar algo...
                RECEIPT.nombre_cliente = cCore.INSTANCE.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                RECEIPT.direccion_cliente = cCore.INSTANCE.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                RECEIPT.poblacion_cliente = cCore.INSTANCE.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                RECEIPT.cpostal_cliente = "00000";
                RECEIPT.provincia_cliente = cCore.INSTANCE.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                RECEIPT.nif_cliente = "000000000";
                RECEIPT.nif2_cliente = "";
                RECEIPT.telefono_cliente = "000000000";

                RECEIPT.is_nif2_cliente = "";
                RECEIPT.isnot_nif2_cliente = "Yes";
            }
        } else {
            RECEIPT.imprimir_cliente = "";
            RECEIPT.no_imprimir_cliente = "Yes";
            RECEIPT.is_nif2_cliente = "";
            RECEIPT.isnot_nif2_cliente = "Yes";
        }

        // Remote mode without a device sends the receipt through the rParte receipt command.
        // Otherwise it prints on the local device and sets the printer-initialized flag.
        if ((cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) && (deviceprint==null)) {
            rParte.cCommPrintReciboData PT = new rParte.cCommPrintReciboData();
            PT.RECEIPT = RECEIPT;
            new rParte.cCommPrintRecibo().execute(PT);
        } else {
            if (deviceprint!=null) {

                if (deviceprint.getPrintHeader()) {
                    RECEIPT.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOCABECERA = "";
                } else {
                    RECEIPT.MUSTPRINTLOGOTIPOCABECERA = "";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if (deviceprint.getPrintFooter()) {
                    RECEIPT.MUSTPRINTLOGOTIPOPIE = "Yes";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOPIE = "";
                } else {
                    RECEIPT.MUSTPRINTLOGOTIPOPIE = "";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine eng = new CustomPrinterEngine(deviceprint.getResolvedPort(), pBasics.BaudFromEnum(deviceprint.getPortSpeed()),deviceprint);
                eng.setDataToPrint(RECEIPT);
                eng.Print(man, "", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                deviceprint.ClosePort();
                deviceprint.DisposePort();
            }
            cTicket.setPrinterInitialized(true);
        }

        fpd.closeDataConnection();
        fpd.destroy();
    }

    public static void printPaymentVoucher(ContentValues DatosParte) throws IOException {
        printPaymentVoucher(DatosParte,cCore.INSTANCE.getLanguageIdPrinter());
    }
    /**
     * Mirror of the income voucher for an outgoing payment line. The printed Total is the negated
     * ImporteTotal, so 25 prints as -25. The Analitica code is looked up as a supplier rather than
     * a customer, with supplier placeholder texts when it is not found. The second tax-id section
     * is always off on this path.
     */
    public static void printPaymentVoucher(ContentValues DatosParte, int languageID) throws IOException {
        fpGenericDataSource fpd = null;
        advCursor ucur = null;

        fpd = QueryDataSourceOpener.open(null,"main","SELECT * from t0_Empresa");

        ucur = fpd.getCursor().getCursor();

        if (ucur.getCount() > 0) {
            ucur.moveToFirst();
        } else
            ucur = null;

        com.selvorix.base.components.printerlib.TemplateManager man = new com.selvorix.base.components.printerlib.TemplateManager();

        man.PrintLanguage = languageID;
        fpDevicePrinter deviceprint = dDevices.loadDevicePrinter();

        if (deviceprint==null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
        else PrinterTemplateUtils.initTemplate(deviceprint, cCore.INSTANCE.getContext().getAssets(), man);

        man.DevicePRT = deviceprint;

        man.LoadTemplate(PrinterAssetOpener.openPrinterAsset(deviceprint, "Recibo.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt");

        TicketData RECEIPT = new TicketData();
        RECEIPT.BetType = "multiple";

        if (ucur != null) {
            if (cTicket.isPrinterInitialized(deviceprint)==false) {
                RECEIPT.Logotipo = ucur.getBlob(ucur.getColumnIndex("Imagen"));
                RECEIPT.cargar_logotipo = "Yes";
            } else {
                RECEIPT.Logotipo = null;
                RECEIPT.cargar_logotipo = "";
            }

            if (deviceprint!=null) {
                if (deviceprint.Get_Command_PrintLogotipo()==false) {
                    RECEIPT.Logotipo = null;
                    RECEIPT.cargar_logotipo = "";
                }
            }

            if (CursorColumnMatcher.columnEquals(ucur,"UsaCabeceraLibre","")) {
                RECEIPT.ISCABECERALIBRE = "Yes";
                RECEIPT.ISNOTCABECERALIBRE = "";
                Iterator cur = CursorListIterators.iterateColumnList(ucur,"CabeceraLibre");
                while (cur.hasNext()) RECEIPT.AddCabecera((String) cur.next());
            } else {
                RECEIPT.ISCABECERALIBRE = "";
                RECEIPT.ISNOTCABECERALIBRE = "Yes";
                RECEIPT.NombreFiscal = ucur.getString(ucur.getColumnIndex("NombreFiscal"));

                RECEIPT.NombreEmpresa = ucur.getString(ucur.getColumnIndex("NombreComercial"));
                RECEIPT.Direccion = ucur.getString(ucur.getColumnIndex("Direccion"));
                RECEIPT.Poblacion = ucur.getString(ucur.getColumnIndex("Poblacion"));
                RECEIPT.CPostal = ucur.getString(ucur.getColumnIndex("CPostal"));
                RECEIPT.Provincia = ucur.getString(ucur.getColumnIndex("Provincia"));
                RECEIPT.Telefono = ucur.getString(ucur.getColumnIndex("Telefono"));
                RECEIPT.Fax = ucur.getString(ucur.getColumnIndex(""));
                RECEIPT.Email = ucur.getString(ucur.getColumnIndex("Email"));
                if (fpRegionData.getConfigBoolean("")) RECEIPT.NIF = CursorColumnAppender.appendCursorColumn(ucur,"",new StringBuilder().append(cCore.INSTANCE.getMasterLanguageString("", languageID)).append(" "));
                else RECEIPT.NIF = "";
            }

            RECEIPT.Fecha = DateStringHelper.currentDateString();
            RECEIPT.Hora = TimeStringHelper.currentTimeString();

        }

        RECEIPT.nombre_puesto = DatosParte.getAsString("Nombre");
        RECEIPT.Total = - DatosParte.getAsDouble("ImporteTotal");

        RECEIPT.ss_puesto = "";

        String CodigoMedio = DatosParte.getAsString("MedioPago");
        if (pBasics.isNotNullAndEmpty(CodigoMedio)) {
            ContentValues m = cTicket.GetMedioPagoByCodigo(CodigoMedio);
            if (m != null)
                RECEIPT.ss_puesto = m.getAsString("Nombre");
        }

        if (pBasics.isNotNullAndEmpty(DatosParte.getAsString("Analitica"))) {
            // The supplier row is loaded into the customer fields of TicketData, so the same
            // Recibo.xml customer section prints supplier data.
            ContentValues cliente = cTicket.GetProveedorByCodigo(DatosParte.getAsString("Analitica"));
            RECEIPT.imprimir_cliente = "Yes";
            RECEIPT.no_imprimir_cliente = "";
            if (cliente!=null) {
                RECEIPT.nombre_cliente = cliente.getAsString("Nombre");
                RECEIPT.direccion_cliente = cliente.getAsString("Direccion");
                RECEIPT.poblacion_cliente = cliente.getAsString("Poblacion");
                RECEIPT.cpostal_cliente = cliente.getAsString("CPostal");
                RECEIPT.provincia_cliente = cliente.getAsString("Provincia");
                RECEIPT.nif_cliente = cliente.getAsString("");
                RECEIPT.nif2_cliente = "";
                RECEIPT.telefono_cliente = cliente.getAsString("Telefono");

                RECEIPT.is_nif2_cliente = "";
                RECEIPT.isnot_nif2_cliente = "Yes";
            } else {
                //es necesario mostrar algo...
                RECEIPT.nombre_cliente = cCore.INSTANCE.getMasterLanguageString("NOMBRE_DEL_PROVEEDOR");
                RECEIPT.direccion_cliente = cCore.INSTANCE.getMasterLanguageString("DIRECCION_DEL_PROVEEDOR");
                RECEIPT.poblacion_cliente = cCore.INSTANCE.getMasterLanguageString("POBLACION_DEL_PROVEEDOR");
                RECEIPT.cpostal_cliente = "00000";
                RECEIPT.provincia_cliente = cCore.INSTANCE.getMasterLanguageString("PROVINCIA_DEL_PROVEEDOR");
                RECEIPT.nif_cliente = "000000000";
                RECEIPT.nif2_cliente = "";
                RECEIPT.telefono_cliente = "000000000";

                RECEIPT.is_nif2_cliente = "";
                RECEIPT.isnot_nif2_cliente = "Yes";
            }
        } else {
            RECEIPT.imprimir_cliente = "";
            RECEIPT.no_imprimir_cliente = "Yes";
            RECEIPT.is_nif2_cliente = "";
            RECEIPT.isnot_nif2_cliente = "Yes";
        }


        if ((cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) && (deviceprint==null)) {
            rParte.cCommPrintReciboData PT = new rParte.cCommPrintReciboData();
            PT.RECEIPT = RECEIPT;
            new rParte.cCommPrintRecibo().execute(PT);
        } else {
            if (deviceprint!=null) {

                if (deviceprint.getPrintHeader()) {
                    RECEIPT.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOCABECERA = "";
                } else {
                    RECEIPT.MUSTPRINTLOGOTIPOCABECERA = "";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if (deviceprint.getPrintFooter()) {
                    RECEIPT.MUSTPRINTLOGOTIPOPIE = "Yes";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOPIE = "";
                } else {
                    RECEIPT.MUSTPRINTLOGOTIPOPIE = "";
                    RECEIPT.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine eng = new CustomPrinterEngine(deviceprint.getResolvedPort(), pBasics.BaudFromEnum(deviceprint.getPortSpeed()),deviceprint);
                eng.setDataToPrint(RECEIPT);
                eng.Print(man, "", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                deviceprint.ClosePort();
                deviceprint.DisposePort();
            }
            cTicket.setPrinterInitialized(true);
        }

        fpd.closeDataConnection();
        fpd.destroy();
    }

}
