// Stand-in for the Dorrizo fiscal printer SDK (com.dorrizo.dtpdfiscaljava, partly present here): only the members the POS calls.
package com.dorrizo.dtpdfiscaljava;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fiscal printer. The device is not rebuilt: this one is in-process. It keeps its configuration (taxes,
 * header and footer lines, payment forms), follows the document sequence (a fiscal document is opened, gets items,
 * discounts and payments, and closes only once paid; a non-fiscal document takes free lines; X and Z reports only
 * with no document open), numbers documents and Z reports, and keeps what it printed in {@link #PRINTED}.
 * Each command answers 0 when it ran, or the error code the POS knows (VenezuelaCommon): 1 port already open,
 * 3 port not open, 7 command out of sequence (or document not paid, or no record left), 14 invalid parameter,
 * 1542 a Z report is required first (changing taxes or payment forms after the day's first document).
 */
public class DTPDFiscalJavaClass {
    public static final int OK = 0;
    public static final int ERR_PORT_OPEN = 1;
    public static final int ERR_PORT_CLOSED = 3;
    public static final int ERR_SEQUENCE = 7;
    public static final int ERR_NOT_PAID = 7;
    public static final int ERR_NO_DATA = 7;
    public static final int ERR_PARAMETER = 14;
    public static final int ERR_Z_REPORT_REQUIRED = 1542;

    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private static final int NONE = 0, FISCAL = 1, NON_FISCAL = 2;

    private final Context context;
    private String port;
    private int document = NONE;
    private int lastDocumentNumber;
    private int lastZNumber;
    private long documentTotalCents;
    private long documentPaidCents;
    private long dailyTotalCents;
    private int dailyDocuments;
    private int reportRecordsLeft;
    private int lastResult = OK;
    private int drawerOpenings;
    private boolean amountsWithTax;
    private boolean round;
    private final int[] taxes = new int[4];
    private final String[] headerLines = new String[10];
    private final String[] footerLines = new String[10];
    private final String[] paymentForms = new String[25];
    private final List<String> zReports = new ArrayList<>();
    private final List<List<String>> documents = new ArrayList<>();
    private List<String> currentLines = new ArrayList<>();

    private final RetornoAbrirCF retornoAbrirCF = new RetornoAbrirCF();
    private final RetornoReporteZ retornoReporteZ = new RetornoReporteZ();
    private final RetornoIniciarReporte retornoIniciarReporte = new RetornoIniciarReporte();
    private final RetornoObtenerDatosFiscalizacion retornoDatosFiscalizacion = new RetornoObtenerDatosFiscalizacion();
    private final RetornoObtenerDatosSerializacion retornoDatosSerializacion = new RetornoObtenerDatosSerializacion();
    private final RetornoObtenerEstado retornoEstado = new RetornoObtenerEstado();
    private final RetornoObtenerEstadoMecanismo retornoEstadoMecanismo = new RetornoObtenerEstadoMecanismo();
    private final RetornoObtenerFormaPago retornoFormaPago = new RetornoObtenerFormaPago();
    private final RetornoObtenerLineasEncabezado retornoLineas = new RetornoObtenerLineasEncabezado();

    public DTPDFiscalJavaClass(Context context) {
        this.context = context;
    }

    private int done(int result) {
        lastResult = result;
        return result;
    }

    private boolean closed() {
        return port == null;
    }

    private void print(String line) {
        currentLines.add(line);
        PRINTED.add(line);
    }

    public synchronized int AbrirPuerto(String portName) {
        if (portName == null || portName.isEmpty()) {
            return done(ERR_PARAMETER);
        }
        if (port != null) {
            return done(ERR_PORT_OPEN);
        }
        port = portName;
        return done(OK);
    }

    public synchronized int CerrarPuerto() {
        if (closed()) return done(ERR_PORT_CLOSED);
        port = null;
        return done(OK);
    }

    public synchronized int ConfigurarModoCalculoItem(boolean withTax, boolean roundActivated) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        amountsWithTax = withTax;
        round = roundActivated;
        return done(OK);
    }

    public synchronized int AbrirCF(int documentType, String customerName, String customerTaxId, int additionalField,
                                    String date, String time, boolean copy, String reference) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        document = FISCAL;
        documentTotalCents = 0;
        documentPaidCents = 0;
        currentLines = new ArrayList<>();
        lastDocumentNumber++;
        retornoAbrirCF.iNumeroDocumento = lastDocumentNumber;
        for (String h : headerLines) {
            if (h != null) print(h);
        }
        print("FACTURA " + lastDocumentNumber + " TIPO " + documentType);
        print("CLIENTE " + (customerName == null ? "" : customerName) + " " + (customerTaxId == null ? "" : customerTaxId));
        return done(OK);
    }

    /** type 0: the item is sold; any other type: the item is taken back. Amounts carry implied decimals. */
    public synchronized int ItemCF(int type, String name, String code, long quantity, String unit, long price, int taxId,
                                   int priceDecimals, int quantityDecimals) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != FISCAL || documentPaidCents > 0) return done(ERR_SEQUENCE);
        if (taxId < 0 || taxId > taxes.length || quantity <= 0) return done(ERR_PARAMETER);
        double amount = (quantity / Math.pow(10, quantityDecimals)) * (price / Math.pow(10, priceDecimals));
        long cents = Math.round(amount * 100);
        documentTotalCents += type == 0 ? cents : -cents;
        print((type == 0 ? "" : "ANUL ") + name + " " + code + " " + cents);
        return done(OK);
    }

    /** type 0: a discount of percent (2 decimals) of the total; type 1: a discount of an amount in cents. */
    public synchronized int ModificacionGlobalCF(int type, String taxId, int value) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != FISCAL || documentPaidCents > 0) return done(ERR_SEQUENCE);
        long discount = type == 0 ? Math.round(documentTotalCents * (value / 10000.0)) : value;
        if (discount < 0 || discount > documentTotalCents) return done(ERR_PARAMETER);
        documentTotalCents -= discount;
        print("DESCUENTO " + discount);
        return done(OK);
    }

    public synchronized int SubtotalCF(int print) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != FISCAL) return done(ERR_SEQUENCE);
        if (print != 0) print("SUBTOTAL " + documentTotalCents);
        return done(OK);
    }

    public synchronized int PagoCF(int type, int paymentForm, String description, long amountCents) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != FISCAL) return done(ERR_SEQUENCE);
        if (paymentForm < 0 || paymentForm >= paymentForms.length || amountCents < 0) return done(ERR_PARAMETER);
        documentPaidCents += amountCents;
        print("PAGO " + (paymentForms[paymentForm] == null ? paymentForm : paymentForms[paymentForm]) + " " + amountCents);
        return done(OK);
    }

    public synchronized int CerrarCF() {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != FISCAL) return done(ERR_SEQUENCE);
        if (documentPaidCents < documentTotalCents) return done(ERR_NOT_PAID);
        print("TOTAL " + documentTotalCents);
        for (String f : footerLines) {
            if (f != null) print(f);
        }
        dailyTotalCents += documentTotalCents;
        dailyDocuments++;
        documents.add(currentLines);
        document = NONE;
        return done(OK);
    }

    public synchronized int CancelarCF() {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != FISCAL) return done(ERR_SEQUENCE);
        print("ANULADA");
        documents.add(currentLines);
        document = NONE;
        return done(OK);
    }

    public synchronized int AbrirDNF() {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        document = NON_FISCAL;
        currentLines = new ArrayList<>();
        print("DOCUMENTO NO FISCAL");
        return done(OK);
    }

    /**
     * Font, bold and double height are ignored in this stub and only the text is kept, whereas the
     * printer's own non-fiscal line command prints the text in the style these arguments select.
     */
    public synchronized int LineaDNF(String text, int font, int bold, int doubleHeight) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NON_FISCAL) return done(ERR_SEQUENCE);
        print(text == null ? "" : text);
        return done(OK);
    }

    public synchronized int CerrarDNF() {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NON_FISCAL) return done(ERR_SEQUENCE);
        document = NONE;
        return done(OK);
    }

    public synchronized int ReporteX() {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        currentLines = new ArrayList<>();
        print("REPORTE X DOCUMENTOS " + dailyDocuments + " TOTAL " + dailyTotalCents);
        return done(OK);
    }

    public synchronized int ReporteZ(boolean print) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        lastZNumber++;
        String line = "REPORTE Z " + lastZNumber + " DOCUMENTOS " + dailyDocuments + " TOTAL " + dailyTotalCents;
        zReports.add(line);
        currentLines = new ArrayList<>();
        if (print) print(line);
        retornoReporteZ.iNumeroReporte = lastZNumber;
        dailyDocuments = 0;
        dailyTotalCents = 0;
        return done(OK);
    }

    /** Starts reading the memory's Z reports; the count of records to read is in the return. */
    public synchronized int IniciarReporteMfRangoFechas(int type, String from, String to) {
        // The type and the from/to dates are ignored in this stub, so every Z report made so far
        // is counted, whereas the printer's fiscal memory report reads only the records in the
        // requested date range.
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        reportRecordsLeft = zReports.size();
        retornoIniciarReporte.iCantidadRegistros = reportRecordsLeft;
        return done(OK);
    }

    public synchronized int ObtenerDatosReporteMf() {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (reportRecordsLeft <= 0) return done(ERR_NO_DATA);
        PRINTED.add(zReports.get(zReports.size() - reportRecordsLeft));
        reportRecordsLeft--;
        return done(OK);
    }

    public synchronized int FinalizarReporteMf() {
        if (closed()) return done(ERR_PORT_CLOSED);
        reportRecordsLeft = 0;
        return done(OK);
    }

    /** Prints again documents from..to (numbers, 1 = the first this printer made). */
    public synchronized int BusquedaReimpresionMa(int from, int to, boolean bySerial) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        if (from < 1 || to < from || to > documents.size()) return done(ERR_NO_DATA);
        for (int i = from; i <= to; i++) {
            PRINTED.add("COPIA");
            PRINTED.addAll(documents.get(i - 1));
        }
        return done(OK);
    }

    public synchronized int AbrirCajonDinero(int mode) {
        // The mode is ignored and no drawer is driven in this stub; the opening is only counted
        // for getDrawerOpenings.
        if (closed()) return done(ERR_PORT_CLOSED);
        drawerOpenings++;
        return done(OK);
    }

    public synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    public synchronized int ConfigurarImpuestos(int tax1, int tax2, int tax3, int tax4) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (document != NONE) return done(ERR_SEQUENCE);
        if (dailyDocuments > 0) return done(ERR_Z_REPORT_REQUIRED);
        taxes[0] = tax1;
        taxes[1] = tax2;
        taxes[2] = tax3;
        taxes[3] = tax4;
        return done(OK);
    }

    private int setLine(String[] lines, int line, String text) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (line < 1 || line > lines.length) return done(ERR_PARAMETER);
        lines[line - 1] = text;
        return done(OK);
    }

    private int getLine(String[] lines, int line) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (line < 1 || line > lines.length) return done(ERR_PARAMETER);
        retornoLineas.sLinea = lines[line - 1];
        return done(OK);
    }

    public synchronized int ConfigurarLineasEncabezado(int line, String text) {
        return setLine(headerLines, line, text);
    }

    public synchronized int ConfigurarLineasCola(int line, String text) {
        return setLine(footerLines, line, text);
    }

    /** Reads a header line into the lines return. */
    public synchronized int ObtenerLineasEncabezado(int line) {
        return getLine(headerLines, line);
    }

    /** Reads a footer line into the same lines return as the header lines. */
    public synchronized int ObtenerLineasCola(int line) {
        return getLine(footerLines, line);
    }

    public synchronized int ConfigurarFormaPago(int position, String name) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (position < 0 || position >= paymentForms.length) return done(ERR_PARAMETER);
        if (dailyDocuments > 0 && !String.valueOf(name).equals(String.valueOf(paymentForms[position]))) return done(ERR_Z_REPORT_REQUIRED);
        paymentForms[position] = name;
        return done(OK);
    }

    public synchronized int ObtenerFormaPago(int position) {
        if (closed()) return done(ERR_PORT_CLOSED);
        if (position < 0 || position >= paymentForms.length) return done(ERR_PARAMETER);
        retornoFormaPago.sNombre = paymentForms[position];
        return done(OK);
    }

    public synchronized int ObtenerDatosFiscalizacion() {
        if (closed()) return done(ERR_PORT_CLOSED);
        // Only the four tax rates are filled in this stub; the taxpayer and distributor fields
        // keep their empty strings, whereas the printer reports its own fiscal registration data.
        retornoDatosFiscalizacion.iTasa1 = taxes[0];
        retornoDatosFiscalizacion.iTasa2 = taxes[1];
        retornoDatosFiscalizacion.iTasa3 = taxes[2];
        retornoDatosFiscalizacion.iTasa4 = taxes[3];
        return done(OK);
    }

    public synchronized int ObtenerDatosSerializacion() {
        if (closed()) return done(ERR_PORT_CLOSED);
        // Build.SERIAL is the Android device's serial in this stub, not a fiscal serial read from
        // the printer's memory as the printer's own command returns.
        retornoDatosSerializacion.sSerialFiscal = Build.SERIAL;
        return done(OK);
    }

    /** The printer state: 0 idle, 1 a fiscal document open, 2 a non-fiscal document open. */
    public synchronized int ObtenerEstado() {
        if (closed()) return done(ERR_PORT_CLOSED);
        retornoEstado.iEstado = document;
        retornoEstado.sStatusFiscal = document == FISCAL ? "CF" : document == NON_FISCAL ? "DNF" : "";
        retornoEstado.iRespuestaUltimoComando = lastResult;
        return done(OK);
    }

    /** The mechanism state: 0, paper and cover fine. */
    public synchronized int ObtenerEstadoMecanismo() {
        if (closed()) return done(ERR_PORT_CLOSED);
        // Fixed at 0 in this stub whatever the paper or cover state, unlike a real printer, which
        // reports its mechanism's actual state.
        retornoEstadoMecanismo.iEstadoMecanismo = 0;
        return done(OK);
    }

    public RetornoAbrirCF getRetornoAbrirCF() {
        return retornoAbrirCF;
    }

    public RetornoReporteZ getRetornoReporteZ() {
        return retornoReporteZ;
    }

    public RetornoIniciarReporte getRetornoIniciarReporte() {
        return retornoIniciarReporte;
    }

    public RetornoObtenerDatosFiscalizacion getRetornoObtenerDatosFiscalizacion() {
        return retornoDatosFiscalizacion;
    }

    public RetornoObtenerDatosSerializacion getRetornoObtenerDatosSerializacion() {
        return retornoDatosSerializacion;
    }

    public RetornoObtenerEstado getRetornoObtenerEstado() {
        return retornoEstado;
    }

    public RetornoObtenerEstadoMecanismo getRetornoObtenerEstadoMecanismo() {
        return retornoEstadoMecanismo;
    }

    public RetornoObtenerFormaPago getRetornoObtenerFormaPago() {
        return retornoFormaPago;
    }

    public RetornoObtenerLineasEncabezado getRetornoObtenerLineasEncabezado() {
        return retornoLineas;
    }

    public static class RetornoAbrirCF {
        public int iNumeroDocumento;
    }

    public static class RetornoReporteZ {
        public int iNumeroReporte;
    }

    public static class RetornoIniciarReporte {
        public int iCantidadRegistros;
    }

    public static class RetornoObtenerDatosFiscalizacion {
        public String sRifContribuyente = "";
        public String sRazonSocialContribuyente = "";
        public String sDireccionFiscalContribuyente = "";
        public String sRazonSocialDistribuidor = "";
        public String sRifDistribuidor = "";
        public int iTasa1;
        public int iTasa2;
        public int iTasa3;
        public int iTasa4;
    }

    public static class RetornoObtenerDatosSerializacion {
        public String sSerialFiscal = "";
    }

    public static class RetornoObtenerEstado {
        public int iEstado;
        public String sStatusFiscal = "";
        public int iRespuestaUltimoComando;
    }

    public static class RetornoObtenerEstadoMecanismo {
        public int iEstadoMecanismo;
    }

    public static class RetornoObtenerFormaPago {
        public String sNombre = "";
    }

    public static class RetornoObtenerLineasEncabezado {
        public String sLinea = "";
    }
}
