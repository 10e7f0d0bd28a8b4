/*
 * Static helpers read master tables through queryRecords, which binds the arguments as parameters
 * and turns each cursor row into ContentValues. The string helpers map a missing row or column to
 * "", so callers compare values without null checks, and two small lists cache tax rows and
 * tax-included flags until they are cleared. zTicket, one per database and reached through
 * getzTicket, maps ticket objects to rows by reflecting over their plain fields and matching them
 * against the table's column list. It rewrites a ticket whole in one transaction: children
 * deleted, header updated or inserted, children reinserted. Saves start on new threads and are
 * ordered by saveSemaphore, numbers come from per-terminal config counters, and printing builds a
 * TicketData from a loaded ticket.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;

import com.selvorix.pos.commons.structs.GenericPrintData;
import com.selvorix.pos.commons.structs.TicketData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Ticket persistence of the point of sale: lookups of the master tables a ticket line or header
 * needs (products, customers, users, payment methods, zones, tables, price levels, taxes), the
 * payment terminal data kept on a ticket payment, the fees and tips rules, and (zTicket) the
 * saving, loading, numbering and status of the tickets of one database (normal or training).
 */
public class cTicket {

    // ------------------------------------------------------------------ nested types

    public enum ReceiptCloudStatus { Disabled, PendingToSend, Sent, Error }

    /**
     * Like ReceiptCloudStatus, this is stored in the header by name(). getReceiptFiscalizeStatus
     * reads a null or unknown stored name back as Disabled, so a ticket never saved with a status
     * reads as Disabled.
     */
    public enum ReceiptFiscalStatus { Disabled, PendingToFiscalize, Fiscalized, Error }

    /**
     * PrintVoucher prints two copies for bothCopy and one for either single kind; the kind changes
     * nothing else in what is printed.
     */
    public enum voucherKindEnum { bothCopy, customerCopy, merchantCopy }

    /** Notified when a tariff change of the ticket has finished. */
    public interface iChangeTarifa {
        void completed();
    }

    /** Notified when a price level change ends; changed tells whether the ticket's level differed. */
    public interface iChangeTarifaResult {
        void completed(boolean changed);
    }

    /** Notified when the kitchen code of a ticket has been assigned. */
    public interface IAssignNewKitchenCode {
        void completed();
    }

    /** Result of voiding a ticket: the credit note, the voided ticket and an extra ticket if any. */
    public interface OnAbonarTicketListener {
        /**
         * Called with three nulls when the source ticket is not found or the credit note cannot be
         * saved. On success the four-argument AbonarTicket passes null as extraTicket, and the
         * six-argument form replaces it with its rectifiedTicket.
         */
        void onAmmendTicket(sdTicket amendTicket, sdTicket sourceTicket, sdTicket extraTicket);
    }

    /** Card transaction data a payment terminal returns, kept on the ticket payment. */
    public static class PaymentStructCommon {
        /**
         * GetPaymentInfoFromPago, SaveInfoPaymentToPago and DuplicateInfoPayment move only the
         * nine fields from referenceNumber to infoExtra. The terminal fields below them are not
         * touched by those methods and live only in this object.
         */
        public String referenceNumber;
        public String transactionAmount;
        /**
         * Read from PAYMENT_DATETIME with getDateFromField and written back with
         * getTransactionFieldFromDate, a different formatter from the getFieldFromDate used for
         * ticket dates.
         */
        public Date transactionTime;
        public String traceNumber;
        public String authCode;
        public String carholderName;
        public String carholderNumber;
        /**
         * Stored as "S" or "N" in PAYMENT_PREAUTH; any stored value other than "S", including
         * null, reads back as false.
         */
        public boolean onlyAuth = false;
        public String infoExtra;
        // the rest of the terminal's answer, as the payment exporters hand it over
        public String carholderExpires;
        public android.graphics.Bitmap carholderSignature;
        public String AID;
        public String carholderType;
        public String merchantID;
        public String RRN;
        public String terminalID;
        public String transactionStringDate;
        public String transactionStringTime;
        public String cardBrand;
        public String transactionType;
        public String transactionResult;
        public String entryMethod;
        public String purchaseSequence;
        public String transactionSymbol;
    }

    /** A product code read from a weight/price barcode with its units or price. */
    public static class CBARPORPESOINFO {
        /**
         * The whole barcode when it was not split; otherwise the product digits with their leading
         * zeros removed, always keeping at least one digit, so "00000" becomes "0".
         */
        public String codigo;
        /**
         * Only one of unidades and precio is set, and only for a split barcode; the other stays
         * null, so callers can tell a weight barcode from a price barcode by which one is present.
         */
        public Double unidades;
        public Double precio;
        // true when the barcode was a weight or price barcode and was split
        public boolean isValid;
    }

    /** Price of one product in a price level. */
    public static class ImporteProduct {
        /**
         * One entry per requested code when isAny is true; importe is 0 when the price level has
         * no row for it or the row's Importe is null.
         */
        public String codigo;
        public Double importe;
    }

    /** Summary of a saved ticket, as the server answers it. */
    public static class TicketInfo {
        /**
         * Filled by GetTicketInfoByCodigo through fromValues, so each field takes the header
         * column of the same name, matched case-insensitively. Numfiscal comes from the
         * CodigoFiscal column through HEAD_ALIAS, and Codigo is set from the row afterwards.
         */
        public String Caja;
        public Integer Codigo;
        public String Estado;
        public Double Importe;
        public String CloudStatus;
        public String FiscalizeStatus;
        public String CajaFiscal;
        public String SerieFiscal;
        public Integer Numfiscal;
        public String NumFiscalCompleto;
        public String FechaCobro;
        public String Zona;
        public String Puesto;
        /**
         * Created empty so GetTicketInfoByCodigo can append rows; fromValues never touches it
         * because a list is not one of the plain field types dataFields maps.
         */
        public ArrayList<sdTicketInfoExtra> InfoExtra = new ArrayList<>();
    }

    // ------------------------------------------------------------------ state

    /** The last price row read by GetImporteArticulo; cleared when the prices change. */
    public static ContentValues LAST_RR = null;

    /**
     * Cache of tm_Impuestos rows filled by getImpuestoIva, searched linearly and used as its own
     * lock. A code with no tax row is not added, so an unknown code queries the database on every
     * call.
     */
    private static final ArrayList<ContentValues> impuestosIva = new ArrayList<>();
    /**
     * Cache of price level code to its tax-included flag ("1" or "0"). Unlike impuestosIva, an
     * unknown level is cached too, as "1", because IsPriceLevelTaxIncluded answers false only for
     * a stored "N".
     */
    private static final ArrayList<ContentValues> tarifasIva = new ArrayList<>();

    /**
     * Chooses the database from the training mode at the moment of the call. A caller that keeps
     * the result keeps whichever database was active when it asked, even if the mode changes
     * later.
     */
    public static zTicket getzTicket() {
        return getzTicket(cMainObject.INSTANCE.getTRAINING());
    }

    /** The tickets of the training database or of the normal one (kept by cTicketObject). */
    public static synchronized zTicket getzTicket(boolean training) {
        // The method is static synchronized, so concurrent callers take the cTicket class lock one
        // at a time while cTicketObject is asked for the instance.
        return training ? cTicketObject.INSTANCE.getTrainingTicket() : cTicketObject.INSTANCE.getNormalTicket();
    }

    // ------------------------------------------------------------------ database helpers

    static fpGenericDataConnection openConnection(String connectionId) {
        // Returns null for a connection id that is not registered; every caller then falls back to
        // an empty result instead of throwing.
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById(connectionId);
        if (connection == null) return null;
        // Opens the connection on first use and leaves it open; none of the query helpers close
        // it, so later queries reuse the same connection.
        if (!connection.isConnectionOpened) connection.openDataConnection();
        return connection;
    }

    /** Every row the query returns, with its values bound as parameters. */
    static ArrayList<ContentValues> queryRecords(String connectionId, String sql, String... args) {
        // Always returns a list, never null. An unknown connection, a null cursor and a query with
        // no matches all give an empty list, so callers cannot tell them apart.
        ArrayList<ContentValues> rows = new ArrayList<>();
        fpGenericDataConnection connection = openConnection(connectionId);
        if (connection == null) return rows;
        // The args are bound as parameters, so values need no quoting or escaping. Table and
        // column names are concatenated by the callers, because the database cannot bind
        // identifiers.
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, args);
        if (cursor == null) return rows;
        // Reading happens inside try so the finally closes the cursor even when mapping a row
        // throws.
        try {
            while (cursor.moveToNext()) rows.add(pBasics.getRecord(cursor));
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first row the query returns, or null. */
    static ContentValues queryRecord(String connectionId, String sql, String... args) {
        ArrayList<ContentValues> rows = queryRecords(connectionId, sql, args);
        // No ORDER BY is added here. For a query without one, the "first" row is whichever row the
        // database returns first.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * A missing row and a null column both give "", so callers cannot tell a stored empty string
     * from no row at all.
     */
    static String queryString(String connectionId, String column, String sql, String... args) {
        ContentValues row = queryRecord(connectionId, sql, args);
        if (row == null) return "";
        String value = row.getAsString(column);
        return value == null ? "" : value;
    }

    static ContentValues masterRecord(String table, String column, String value) {
        // SELECT * so callers can read any column. A null key is searched as "" rather than with
        // IS NULL, so it matches only rows whose column holds an empty string.
        return queryRecord("main", "SELECT * FROM " + table + " WHERE " + column + " = ?", value == null ? "" : value);
    }

    /** A number stored as text (config values, text columns); the default when empty or not a number. */
    static double toDouble(String value, double defaultValue) {
        // Examples: "12,5" parses as 12.5 and " 3 " as 3.0. Every comma is replaced, so "1,234,5"
        // becomes "1.234.5", fails to parse and gives defaultValue, as do "abc" and "".
        if (!pBasics.isNotNullAndEmpty(value)) return defaultValue;
        try {
            return Double.parseDouble(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static String masterString(String table, String keyColumn, String key, String column) {
        ContentValues row = masterRecord(table, keyColumn, key);
        if (row == null) return "";
        String value = row.getAsString(column);
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------ products

    public static ContentValues GetArticuloByCodigo(String codigo) {
        return masterRecord("tm_Articulos", "Codigo", codigo);
    }

    public static ContentValues GetArticuloByCodigoBarras(String codBarras) {
        return masterRecord("tm_Articulos", "CodBarras", codBarras);
    }

    /**
     * The PLU is sent as text built by String.valueOf of a Double, so a PLU of 12 is bound as
     * "12.0".
     */
    public static ContentValues GetArticuloByPlu(Double plu) {
        return queryRecord("main", "SELECT * FROM tm_Articulos WHERE Plu = ?", String.valueOf(plu));
    }

    /**
     * True whenever a product row exists, whatever its state or other columns hold.
     */
    public static boolean GetArticuloExists(String codigo) {
        return GetArticuloByCodigo(codigo) != null;
    }

    public static String GetNombreArticulo(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "Nombre");
    }

    /** The kitchen name of the product, its name when it has none. */
    public static String GetArticuloNombreCocinaByCodigo(String codigo) {
        // An empty NombreCocina falls back to Nombre; with neither set, or an unknown code, the
        // result is "" rather than null.
        ContentValues row = GetArticuloByCodigo(codigo);
        if (row == null) return "";
        if (pBasics.isNotNullAndEmpty(row.getAsString("NombreCocina"))) return row.getAsString("NombreCocina");
        return row.getAsString("Nombre") == null ? "" : row.getAsString("Nombre");
    }

    public static String GetArticuloAllergensByCodigo(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "Allergens");
    }

    /** True when selling the product needs an age verification (its AgeVerification is "S"). */
    public static boolean GetArticuloAgeVerificationByCodigo(String codigo) {
        // Only the exact value "S" requires verification; any other value, an empty column or an
        // unknown product means none is needed.
        return pBasics.isEquals("S", masterString("tm_Articulos", "Codigo", codigo, "AgeVerification"));
    }

    public static String GetArticuloIdFiscalByCodigo(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "IdFiscal");
    }

    public static String GetArticuloPadre(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "PerteneceA");
    }

    public static String GetArticuloGroup(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "Grupo");
    }

    /**
     * Defaults to 1 when the product is unknown or its UnidadValor is empty or not numeric. A
     * stored "0" is returned as 0, not replaced by the default.
     */
    public static double GetArticuloUnidadValor(String codigo) {
        return toDouble(masterString("tm_Articulos", "Codigo", codigo, "UnidadValor"), 1d);
    }

    /** Default units of a product, 1 when none is set. */
    public static double GetArticuloUnidadDefectoByCodigo(String codigo) {
        ContentValues row = GetArticuloByCodigo(codigo);
        // A zero UnidadDefecto is treated like a missing one. This keeps a new line from ever
        // starting with 0 units taken from this value.
        if (row == null || row.getAsDouble("UnidadDefecto") == null || row.getAsDouble("UnidadDefecto") == 0) return 1d;
        return row.getAsDouble("UnidadDefecto");
    }

    public static String GetTipoArticulo(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "Tipo");
    }

    public static String GetTipoPackArticulo(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "TipoPack");
    }

    public static String GetTipoUnidadesArticulo(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "UnidadCodigo");
    }

    public static String GetGrupoProduccion(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "GrupoProd");
    }

    public static String getOrderCocinaProducto(String codigo) {
        return masterString("tm_Articulos", "Codigo", codigo, "OrderCocina");
    }

    /** The purchase tax of a product: its second tax when it has one, else its sales tax. */
    public static String GetImpuestoCompraArticulo(String codigo) {
        // Returns "" for an unknown product. An empty IVA2 falls through to IVA, and an unset IVA
        // gives "" too.
        ContentValues row = GetArticuloByCodigo(codigo);
        if (row == null) return "";
        if (pBasics.isNotNullAndEmpty(row.getAsString("IVA2"))) return row.getAsString("IVA2");
        return row.getAsString("IVA") == null ? "" : row.getAsString("IVA");
    }

    public static void SetArticuloActivarFavorito(String codigo) {
        setArticuloFavorito(codigo, "S");
    }

    public static void SetArticuloDesactivarFavorito(String codigo) {
        setArticuloFavorito(codigo, "N");
    }

    /**
     * Opens its own data source on "main" and changes only the Favorito column of the matching
     * product, then closes and destroys the source. An unknown code updates no rows and reports
     * nothing.
     */
    private static void setArticuloFavorito(String codigo, String value) {
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.activateDataConnection();
        ContentValues cv = new ContentValues();
        cv.put("Favorito", value);
        ds.modify("tm_Articulos", cv, "Codigo = ?", new String[]{codigo});
        ds.closeDataConnection();
        ds.destroy();
    }

    public static ContentValues GetFamiliaByCodigo(String codigo) {
        return masterRecord("tm_Familias", "Codigo", codigo);
    }

    public static String GetNombreFamilia(String codigo) {
        return masterString("tm_Familias", "Codigo", codigo, "Nombre");
    }

    public static ContentValues GetGrupoProduccionByCodigo(String codigo) {
        return masterRecord("tm_GruposProduccion", "Codigo", codigo);
    }

    /** Kitchen printers of a production group as a bitmask (1 = printer 1 ... 32 = printer 6; "A" = active), 0 when it prints nowhere. */
    public static int GetImpresoraCocina(String grupoProduccion) {
        // Example: Impresora1 = "A" and Impresora3 = "A" give 1 | 4 = 5. Any other value, such as
        // "N" or null, leaves that printer's bit clear, and an unknown group gives 0.
        ContentValues row = GetGrupoProduccionByCodigo(grupoProduccion);
        if (row == null) return 0;
        int impresoras = 0;
        for (int i = 1; i <= 6; i++) {
            if (pBasics.isEquals("A", row.getAsString("Impresora" + i))) impresoras |= 1 << (i - 1);
        }
        return impresoras;
    }

    /** The kitchen monitors of a production group (its Monitor column, comma separated). */
    public static ArrayList<String> GetMonitorCocina(String grupoProduccion) {
        ArrayList<String> monitors = new ArrayList<>();
        ContentValues row = GetGrupoProduccionByCodigo(grupoProduccion);
        if (row == null || !pBasics.isNotNullAndEmpty(row.getAsString("Monitor"))) return monitors;
        // Example: a Monitor value of " K1, ,K2 " gives [K1, K2]; blank entries are dropped and
        // the surrounding spaces are trimmed.
        for (String monitor : row.getAsString("Monitor").split(",")) {
            if (pBasics.isNotNullAndEmpty(monitor.trim())) monitors.add(monitor.trim());
        }
        return monitors;
    }

    public static String GetNombreModificador(String codigo) {
        return masterString("t0_Modificadores", "Codigo", codigo, "Nombre");
    }

    public static String GetNombreModificadorValor(String codigoModificador, String codigoValor) {
        // Matches the modifier code and the value code together; a null for either is searched as
        // "", and no match gives "".
        return queryString("main", "Nombre", "SELECT * FROM t0_ModificadoresValores WHERE Codigo_Modificador = ? AND Codigo = ?",
                codigoModificador == null ? "" : codigoModificador, codigoValor == null ? "" : codigoValor);
    }

    // ------------------------------------------------------------------ prices

    /** Price of a product in a price level; a product that belongs to another takes its parent's price. */
    public static Double GetImporteArticulo(String tarifa, String codigo, String tipoImpuesto, Double unidades, String perteneceA, Double unidadValor) {
        // Delegates straight to GetImporteArticuloNoChange, so it also sets LAST_RR as a side
        // effect on every call.
        return GetImporteArticuloNoChange(tarifa, codigo, tipoImpuesto, unidades, perteneceA, unidadValor);
    }

    public static Double GetImporteArticuloNoChange(String tarifa, String codigo, String tipoImpuesto, Double unidades, String perteneceA, Double unidadValor) {
        // Looks first for the product's own row in the price level; a null level or code is
        // searched as "".
        ContentValues row = queryRecord("main", "SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = ? AND Codigo_Articulo = ?",
                tarifa == null ? "" : tarifa, codigo == null ? "" : codigo);
        // ownRow remembers whether the price came from the product itself, because only a price
        // borrowed from the parent is scaled below.
        boolean ownRow = row != null;
        // Falls back to the parent's row only when the product has no row of its own, names a
        // parent, and is not its own parent.
        if (row == null && pBasics.isNotNullAndEmpty(perteneceA) && !pBasics.isEquals(perteneceA, codigo))
            row = queryRecord("main", "SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = ? AND Codigo_Articulo = ?",
                    tarifa == null ? "" : tarifa, perteneceA);
        // LAST_RR is set on every call, to null as well when neither row exists, so it always
        // holds the row of the most recent lookup.
        LAST_RR = row;
        // A missing row or a null Importe prices the product at 0 rather than signalling that it
        // has no price.
        if (row == null || row.getAsDouble("Importe") == null) return 0d;
        // Example: a parent priced 10.00 and a child with unidadValor 0.5 and no row of its own
        // give 10.00 × 0.5 = 5.00. A child with its own row keeps that price unscaled.
        double importe = row.getAsDouble("Importe");
        // A product sold by a unit value (e.g. 0.5 of a kilo price) is priced by that value.
        if (!ownRow && unidadValor != null && unidadValor > 0 && pBasics.isNotNullAndEmpty(perteneceA) && !pBasics.isEquals(perteneceA, codigo))
            importe = importe * unidadValor;
        return importe;
    }

    /** Prices of several products in one price level; isAny also returns the products without a price (0). */
    public static ArrayList<ImporteProduct> GetImporteArticuloNoChange(String tarifa, String[] codigos, boolean isAny) {
        // Results keep the input order. With isAny false, codes without a row are left out, so the
        // list can be shorter than codigos. Parents are not consulted in this form.
        ArrayList<ImporteProduct> result = new ArrayList<>();
        for (String codigo : codigos) {
            ContentValues row = queryRecord("main", "SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = ? AND Codigo_Articulo = ?",
                    tarifa == null ? "" : tarifa, codigo == null ? "" : codigo);
            if (row == null && !isAny) continue;
            ImporteProduct ip = new ImporteProduct();
            ip.codigo = codigo;
            ip.importe = (row == null || row.getAsDouble("Importe") == null) ? 0d : row.getAsDouble("Importe");
            result.add(ip);
        }
        return result;
    }

    /** Line total of a product: the given price (or the level's price) times the units, less the discount percentage. */
    public static Double GetImporteArticuloTotal(String tarifa, String codigo, String tipoImpuesto, Double cantidad, String perteneceA, Double unidadValor, Double descuento, Double precio) {
        // An explicit precio wins even when it is 0; only a null precio looks the price up in the
        // level.
        double unit = precio != null ? precio : GetImporteArticulo(tarifa, codigo, tipoImpuesto, cantidad, perteneceA, unidadValor);
        // A null quantity counts as one unit.
        double units = cantidad == null ? 1d : cantidad;
        double total = unit * units;
        // Example: unit 4.00 × 3 = 12.00, and a descuento of 10 takes off 1.20, giving 10.80; the
        // result is then rounded to the currency decimals.
        if (descuento != null && descuento != 0) total = total - (total * descuento / 100d);
        return pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
    }

    /** Stores the price of a product in a price level (row created when missing). */
    public static void SetImporteArticulo(String tarifa, String codigo, Double importe) {
        // Opens its own source on "main" and checks with a separate query whether the row exists.
        // A new row also copies the product's IVA into Impuesto; it is "" when the product is
        // unknown.
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.activateDataConnection();
        ContentValues cv = new ContentValues();
        cv.put("Importe", importe);
        if (queryRecord("main", "SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = ? AND Codigo_Articulo = ?", tarifa, codigo) != null) {
            ds.modify("tm_TarifasArticulos", cv, "Codigo_Tarifa = ? AND Codigo_Articulo = ?", new String[]{tarifa, codigo});
        } else {
            cv.put("Codigo_Tarifa", tarifa);
            cv.put("Codigo_Articulo", codigo);
            cv.put("Impuesto", masterString("tm_Articulos", "Codigo", codigo, "IVA"));
            ds.insert("tm_TarifasArticulos", cv);
        }
        ds.closeDataConnection();
        ds.destroy();
        // Runs after the write and after the source is closed, so cPersistPrices is invalidated
        // only once the new price is stored.
        cPersistPrices.invalidate();
    }

    public static ContentValues GetTarifaByCodigo(String codigo) {
        return masterRecord("tm_Tarifas", "Codigo", codigo);
    }

    public static String GetNombreTarifa(String codigo) {
        return masterString("tm_Tarifas", "Codigo", codigo, "Nombre");
    }

    /** The price level of a zone (null when the zone has none). */
    public static ContentValues GetTarifaByZona(String zona) {
        // An unknown zone or a zone without Tarifa gives null rather than any default level.
        String tarifa = masterString("tm_Zonas", "Codigo", zona, "Tarifa");
        if (!pBasics.isNotNullAndEmpty(tarifa)) return null;
        return GetTarifaByCodigo(tarifa);
    }

    public static boolean IsPriceLevelTaxIncluded(String codigo) {
        // Any stored value other than "N" counts as tax included, and that covers an empty column
        // and an unknown level too.
        return !pBasics.isEquals("N", masterString("tm_Tarifas", "Codigo", codigo, "ImpuestoIncluido"));
    }

    /** "1" when the price level includes taxes, "0" when not (cached until clearTarifasIva). */
    public static String getTarifaIva(String codigo) {
        // The list is also the lock, so two threads asking for the same new code cannot both add
        // it.
        synchronized (tarifasIva) {
            for (ContentValues cv : tarifasIva) {
                if (pBasics.isEquals(cv.getAsString("Codigo"), codigo)) return cv.getAsString("Iva");
            }
            ContentValues cv = new ContentValues();
            cv.put("Codigo", codigo);
            // The flag is computed once and cached, so a level edited later keeps its old answer
            // until clearTarifasIva runs.
            cv.put("Iva", IsPriceLevelTaxIncluded(codigo) ? "1" : "0");
            tarifasIva.add(cv);
            return cv.getAsString("Iva");
        }
    }

    /**
     * Call after price levels change; until then getTarifaIva keeps answering from the cached
     * list.
     */
    public static void clearTarifasIva() {
        synchronized (tarifasIva) {
            tarifasIva.clear();
        }
    }

    // ------------------------------------------------------------------ taxes

    public static ContentValues GetImpuestoByCodigo(String codigo) {
        return masterRecord("tm_Impuestos", "Codigo", codigo);
    }

    public static String GetNombreImpuesto(String codigo) {
        return masterString("tm_Impuestos", "Codigo", codigo, "Nombre");
    }

    /** A tax row, cached until clearImpuestosIva. */
    public static ContentValues getImpuestoIva(String codigo) {
        // Returns the cached ContentValues instance itself, so a caller that changes it changes
        // what every later caller receives.
        synchronized (impuestosIva) {
            for (ContentValues cv : impuestosIva) {
                if (pBasics.isEquals(cv.getAsString("Codigo"), codigo)) return cv;
            }
            ContentValues cv = GetImpuestoByCodigo(codigo);
            // Null results are not cached, so an unknown tax code reaches the database on every
            // call.
            if (cv != null) impuestosIva.add(cv);
            return cv;
        }
    }

    /**
     * Call after taxes change; until then getImpuestoIva keeps returning the cached rows.
     */
    public static void clearImpuestosIva() {
        synchronized (impuestosIva) {
            impuestosIva.clear();
        }
    }

    public static ContentValues GetDescuentoByCodigo(String codigo) {
        return masterRecord("tm_Descuentos", "Codigo", codigo);
    }

    // ------------------------------------------------------------------ customers and suppliers

    public static ContentValues GetClienteByCodigo(String codigo) {
        return masterRecord("tm_Clientes", "Codigo", codigo);
    }

    public static ContentValues GetClienteById(String id) {
        return masterRecord("tm_Clientes", "CustomerId", id);
    }

    public static ContentValues GetClienteByTarjeta(String tarjeta) {
        return masterRecord("tm_Clientes", "CodigoTarjeta", tarjeta);
    }

    public static String GetEmailClienteByCodigo(String codigo) {
        return masterString("tm_Clientes", "Codigo", codigo, "Email");
    }

    public static String GetDNIClienteByCodigo(String codigo) {
        return masterString("tm_Clientes", "Codigo", codigo, "NIF");
    }

    public static String GetTarifaClienteByCodigo(String codigo) {
        return masterString("tm_Clientes", "Codigo", codigo, "Tarifa");
    }

    public static ContentValues GetProveedorByCodigo(String codigo) {
        return masterRecord("tm_Proveedores", "Codigo", codigo);
    }

    // ------------------------------------------------------------------ users

    public static ContentValues GetUsuarioByCodigo(String codigo) {
        return masterRecord("ts_Usuarios", "Codigo", codigo);
    }

    public static ContentValues GetUsuarioByTarjeta(String tarjeta) {
        return masterRecord("ts_Usuarios", "CodigoTarjeta", tarjeta);
    }

    public static String getNombreUsuario(String codigo) {
        return masterString("ts_Usuarios", "Codigo", codigo, "Nombre");
    }

    public static String getSSOCUsuario(String codigo) {
        return masterString("ts_Usuarios", "Codigo", codigo, "SSOC");
    }

    /** A training user has the access kind "T". */
    public static boolean IsUsuarioTraining(String codigo) {
        // Only the access kind "T" makes a training user; any other kind, or an unknown user, does
        // not.
        return pBasics.isEquals("T", masterString("ts_Usuarios", "Codigo", codigo, "TipoAcceso"));
    }

    public static Bitmap GetUsuarioPictureByCodigo(String codigo) {
        ContentValues row = GetUsuarioByCodigo(codigo);
        if (row == null) return null;
        // Returns null for an unknown user or a missing or empty image, and also when
        // BitmapFactory cannot decode the bytes.
        byte[] image = row.getAsByteArray("Imagen");
        if (image == null || image.length == 0) return null;
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /** The picture of a user stored as a file under the app's cache folder ("" when the user has none). */
    public static String GetUsuarioPictureUrlByCodigo(String codigo) {
        ContentValues row = GetUsuarioByCodigo(codigo);
        if (row == null) return "";
        byte[] image = row.getAsByteArray("Imagen");
        if (image == null || image.length == 0) return "";
        try {
            // Every character outside letters, digits, underscore and hyphen becomes "_", so the
            // file name holds no path separator. For example, code "A/1" is written as
            // user_A_1.png, and the file is overwritten on every call.
            java.io.File file = new java.io.File(cCore.INSTANCE.getContext().getCacheDir(), "user_" + codigo.replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
            // The finally closes the stream even when the write fails; a failed open or write
            // returns "" through the catch.
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            try {
                out.write(image);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ payment methods

    public static ContentValues GetMedioPagoByCodigo(String codigo) {
        return masterRecord("tm_MediosPago", "Codigo", codigo);
    }

    public static String GetNombreMedioPagoByCodigo(String codigo) {
        return masterString("tm_MediosPago", "Codigo", codigo, "Nombre");
    }

    public static String getNombreMedio(String codigo) {
        return GetNombreMedioPagoByCodigo(codigo);
    }

    public static String GetTipoMedioPagoByCodigo(String codigo) {
        return masterString("tm_MediosPago", "Codigo", codigo, "Tipo");
    }

    public static String getTipoMedio(String codigo) {
        return GetTipoMedioPagoByCodigo(codigo);
    }

    /**
     * Returns null for an unknown method, unlike the string getters, which return "".
     */
    public static byte[] GetImagenMedioPagoByCodigo(String codigo) {
        ContentValues row = GetMedioPagoByCodigo(codigo);
        return row == null ? null : row.getAsByteArray("Imagen");
    }

    private static String firstMedioPagoOfKind(String tipo) {
        // Only active methods (Estado "A") count, and the lowest code wins when several share the
        // kind; none found gives "".
        return queryString("main", "Codigo", "SELECT * FROM tm_MediosPago WHERE Tipo = ? AND Estado = 'A' ORDER BY Codigo", tipo);
    }

    /** The cash payment method (kind "C"). */
    public static String GetMedioPagoContado() {
        return firstMedioPagoOfKind("C");
    }

    /** The meal voucher payment method (kind "R"). */
    public static String GetMedioPagoTicketRestaurant() {
        return firstMedioPagoOfKind("R");
    }

    public static String GetCurrencyCodeFromDivisa(String divisa) {
        return masterString("tm_Divisas", "Codigo", divisa, "CurrencyCode");
    }

    // ------------------------------------------------------------------ fees and tips

    public static boolean IsFeesEnabled() {
        // Only the exact value "S" enables fees; an unset key leaves them off.
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "FEES_ACTIVATED"));
    }

    /** The payment method that carries the fee. */
    public static String GetFeePaymentMethod() {
        return fpConfigData.getConfig("CLNT", "FEES_CODIGOPAGO_FEE");
    }

    /** The payment method a fee is charged over. */
    public static String GetFeeOverPaymentMethod() {
        return fpConfigData.getConfig("CLNT", "FEES_CODIGOPAGO");
    }

    /**
     * Needs both a configured fee method and an existing tm_MediosPago row for it.
     */
    public static boolean IsFeeMedioPresent() {
        return pBasics.isNotNullAndEmpty(GetFeePaymentMethod()) && GetMedioPagoByCodigo(GetFeePaymentMethod()) != null;
    }

    /**
     * The fee of an amount paid with a payment method: kind "P" a percentage (at least the minimum
     * amount), "I" a flat amount, "T" the tm_Fees row of the highest Amount not above the amount
     * (its flat fee plus its percentage). 0 when the method carries no fee.
     */
    public static double GetFeeCalculatedAmount(String medioPago, Double importe) {
        // Fees apply only to payments with the configured FEES_CODIGOPAGO method. Any other
        // method, or a null amount, gives 0 without reading the fee settings.
        if (!pBasics.isEquals(medioPago, GetFeeOverPaymentMethod()) || importe == null) return 0d;
        // The fee is computed on the absolute amount and the sign is put back at the end, so a
        // refund gets a negative fee of the same size.
        double amount = Math.abs(importe);
        double fee = 0d;
        String kind = fpConfigData.getConfig("CLNT", "FEES_KIND");
        if (pBasics.isEquals(kind, "P")) {
            // Example: 8.00 at FEES_PORCENTAJE 2.5 gives 0.20. With FEES_MINIMPORTE 0.50 the fee
            // is raised to 0.50, and unset settings count as 0.
            fee = amount * toDouble(fpConfigData.getConfig("CLNT", "FEES_PORCENTAJE"), 0d) / 100d;
            double minimum = toDouble(fpConfigData.getConfig("CLNT", "FEES_MINIMPORTE"), 0d);
            if (fee < minimum) fee = minimum;
        } else if (pBasics.isEquals(kind, "T")) {
            // Takes the bracket with the largest Amount that is not above the paid amount.
            // Example: brackets 0 and 20, 25.00 paid, bracket 20 with FlatFee 0.30 and Percentage
            // 1 give 0.30 + 0.25 = 0.55. Below the lowest bracket no row matches and the fee stays
            // 0.
            ContentValues row = queryRecord("main", "SELECT * FROM tm_Fees WHERE Amount <= ? ORDER BY Amount DESC", String.valueOf(amount));
            if (row != null) {
                double flat = row.getAsDouble("FlatFee") == null ? 0d : row.getAsDouble("FlatFee");
                double pct = row.getAsDouble("Percentage") == null ? 0d : row.getAsDouble("Percentage");
                fee = flat + amount * pct / 100d;
            }
        } else {
            // Any kind other than "P" or "T", an unset kind included, is a flat fee from
            // FEES_IMPORTE.
            fee = toDouble(fpConfigData.getConfig("CLNT", "FEES_IMPORTE"), 0d);
        }
        // Rounded before the sign is applied. An importe of exactly 0 returns the positive fee, so
        // a zero payment with the fee method still gets the flat or minimum fee.
        fee = pBasics.roundd(fee, cCore.INSTANCE.getCurrencyDecimals());
        return importe < 0 ? -fee : fee;
    }

    public static boolean MustApplyFee(String medioPago, Double importe) {
        // Fees must be switched on and the computed fee must not be 0; a method that carries no
        // fee never needs a fee line.
        return IsFeesEnabled() && GetFeeCalculatedAmount(medioPago, importe) != 0d;
    }

    public static String GetTipMedioPago() {
        return fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
    }

    public static boolean IsTipMedioPresent() {
        // Tips need the feature switched on, a configured tip method, and a tm_MediosPago row for
        // that method.
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"))
                && pBasics.isNotNullAndEmpty(GetTipMedioPago()) && GetMedioPagoByCodigo(GetTipMedioPago()) != null;
    }

    /** Tips go to the user that created the ticket rather than the one that charged it. */
    public static boolean isTipsOverCreationUser() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "TIPS_FORCREATOR"));
    }

    /**
     * The automatic tip of a ticket (tips active in "A" mode): a percentage of its total, or of its
     * base when calculated before taxes, for tickets with enough guests (and on a table, when tips
     * are only for tables). 0 otherwise.
     */
    private static double autoTip(String puesto, int comensales, double base, double total) {
        if (!pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"))) return 0d;
        if (!pBasics.isEquals("A", fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"))) return 0d;
        // When tips are for tables only (TIPS_SOLOMESAS "S"), a ticket without a table gets no
        // automatic tip.
        if (pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS")) && !pBasics.isNotNullAndEmpty(puesto)) return 0d;
        // TIPS_COMENSALES defaults to 1 and is truncated, so "4.9" asks for at least 4 guests.
        int minGuests = (int) toDouble(fpConfigData.getConfig("CLNT", "TIPS_COMENSALES"), 1d);
        if (comensales < minGuests) return 0d;
        double pct = toDouble(fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE"), 0d);
        // TIPS_ANTESTAX "A" takes the tip on the tax base; any other value takes it on the total.
        // Example: total 50.00 at 10 percent gives 5.00.
        double amount = pBasics.isEquals("A", fpConfigData.getConfig("CLNT", "TIPS_ANTESTAX")) ? base : total;
        return pBasics.roundd(amount * pct / 100d, cCore.INSTANCE.getCurrencyDecimals());
    }

    /**
     * A null header gives 0. A null guest count counts as one guest, and a null base as 0.
     */
    public static Double GetPropina(sdTicketHeader cabecera) {
        if (cabecera == null) return 0d;
        return autoTip(cabecera.getPuesto(), cabecera.getComensales() == null ? 1 : cabecera.getComensales(),
                cabecera.getBaseImponible() == null ? 0d : cabecera.getBaseImponible(), cabecera.getImporteDouble());
    }

    /**
     * Uses the pending ticket's summary (table, guests, base, amount), so its tip is computed
     * without loading the full ticket.
     */
    public static Double GetPropina(TicketPending ticket) {
        if (ticket == null) return 0d;
        return autoTip(ticket.getTable(), ticket.getGuests(), ticket.getBase(), ticket.getAmount());
    }

    // ------------------------------------------------------------------ zones and tables

    public static String GetNombreZona(String codigo) {
        return masterString("tm_Zonas", "Codigo", codigo, "Nombre");
    }

    public static boolean isZonaExists(String codigo) {
        return masterRecord("tm_Zonas", "Codigo", codigo) != null;
    }

    /**
     * Only the exact value "S" marks a zone as external; an unknown zone is not external.
     */
    public static boolean IsExternalZone(String codigo) {
        return pBasics.isEquals("S", masterString("tm_Zonas", "Codigo", codigo, "IsExternal"));
    }

    public static ContentValues GetPuestoByCodigo(String zona, String puesto) {
        // Matches the zone and the table code together; a null for either is searched as "".
        return queryRecord("main", "SELECT * FROM tm_PuestosConsumo WHERE Zona_Codigo = ? AND Codigo = ?", zona == null ? "" : zona, puesto == null ? "" : puesto);
    }

    public static boolean IsPuestoExists(String zona, String puesto) {
        return GetPuestoByCodigo(zona, puesto) != null;
    }

    /** A table code on its own: true when some zone has it. */
    public static boolean IsPuestoExists(String puesto) {
        // Ignores the zone: a table code present in any zone counts as existing.
        return !GetZonasByCodigoPuesto(puesto).isEmpty();
    }

    /** The zones that have a table with this code. */
    public static ArrayList<ContentValues> GetZonasByCodigoPuesto(String puesto) {
        // One row per zone that has a table with this code, ordered by zone code.
        return queryRecords("main", "SELECT z.* FROM tm_Zonas z INNER JOIN tm_PuestosConsumo p ON p.Zona_Codigo = z.Codigo WHERE p.Codigo = ? ORDER BY z.Codigo", puesto == null ? "" : puesto);
    }

    // ------------------------------------------------------------------ company and terminal

    private static ContentValues empresa() {
        // Reads the first t0_Empresa row without ORDER BY, and each getter below reads it again on
        // every call.
        return queryRecord("main", "SELECT * FROM t0_Empresa");
    }

    public static String GetEmpresaNombreComercial() {
        ContentValues e = empresa();
        return e == null || e.getAsString("NombreComercial") == null ? "" : e.getAsString("NombreComercial");
    }

    public static String GetEmpresaIdLocal() {
        ContentValues e = empresa();
        return e == null || e.getAsString("IdLocal") == null ? "" : e.getAsString("IdLocal");
    }

    /** Address line of the company: address, postal code and town. */
    public static String GetEmpresaDireccion() {
        // Example: "Main St 1", "08001" and an empty town give "Main St 1 08001". Empty parts add
        // no extra space, and a missing company row gives "".
        ContentValues e = empresa();
        if (e == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String column : new String[]{"Direccion", "CPostal", "Poblacion"}) {
            String v = e.getAsString(column);
            if (pBasics.isNotNullAndEmpty(v)) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /** The company's data, one item a line, joined by the given separator. */
    public static String GetEmpresaExtended(String separator) {
        ContentValues e = empresa();
        if (e == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String column : new String[]{"NombreComercial", "NombreFiscal", "NIF", "Direccion", "CPostal", "Poblacion", "Provincia", "Telefono", "Email"}) {
            String v = e.getAsString(column);
            // The separator follows every present item, the last one included. For example, name
            // and tax id with "|" give "A|B|".
            if (pBasics.isNotNullAndEmpty(v)) sb.append(v).append(separator);
        }
        return sb.toString();
    }

    public static String Get_Caja() {
        // The terminal code keys the ticket, kitchen and daily cash numbering and the daily cash
        // rows.
        return fpConfigData.getTerminal();
    }

    /** Code of the open daily cash of this terminal (0 when none is open). */
    public static int Get_Parte_Caja_Open(boolean training) {
        // Takes the highest-coded open ("P") daily cash of this terminal in the training or the
        // main database.
        ContentValues row = queryRecord(training ? "training" : "main",
                "SELECT * FROM td_CabecerasParte WHERE Caja = ? AND Estado = 'P' ORDER BY Codigo DESC", Get_Caja());
        if (row == null || row.getAsInteger("Codigo") == null) return 0;
        return row.getAsInteger("Codigo");
    }

    /** Opens a new daily cash for this terminal unless one is open already; returns its code. */
    public static int Create_Parte_Caja(Boolean training) {
        boolean tr = training != null && training;
        // Reuses an open daily cash, so calling this twice opens only one. Otherwise the new code
        // is one above this terminal's highest, starting at 1 when it has none.
        int open = Get_Parte_Caja_Open(tr);
        if (open != 0) return open;
        String connection = tr ? "training" : "main";
        ContentValues last = queryRecord(connection, "SELECT MAX(Codigo) AS Codigo FROM td_CabecerasParte WHERE Caja = ?", Get_Caja());
        int next = (last == null || last.getAsInteger("Codigo") == null) ? 1 : last.getAsInteger("Codigo") + 1;
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.activateDataConnection();
        ContentValues cv = new ContentValues();
        cv.put("Caja", Get_Caja());
        cv.put("Codigo", next);
        cv.put("FechaApertura", pBasics.getFieldFromDate(new Date()));
        cv.put("Estado", "P");
        ds.insert("td_CabecerasParte", cv);
        ds.closeDataConnection();
        ds.destroy();
        return next;
    }

    /** True when this database holds any ticket. */
    public static boolean AreAnyTicket() {
        // Checks the database of the current training mode, not a fixed one.
        return queryRecord(cMainObject.INSTANCE.getTRAINING() ? "training" : "main", "SELECT Codigo FROM td_CabecerasTicket LIMIT 1") != null;
    }

    /** True when the master data has been loaded (there is at least one product). */
    public static boolean isDataPresent() {
        // Products are read from "main" whatever the training mode.
        return queryRecord("main", "SELECT Codigo FROM tm_Articulos LIMIT 1") != null;
    }

    public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
        return cCommon.getFiscalEngineInternal();
    }

    /** The region's template folder under assets/xml when it has one, else "" (the default templates). */
    public static String getRegionPrefixForPrinting() {
        // Returns the region only when assets/xml/<region> lists at least one file. No region, an
        // empty folder and an asset listing error all give "".
        String region = cCommon.GetRegionCountry();
        if (!pBasics.isNotNullAndEmpty(region)) return "";
        try {
            String[] files = cCore.INSTANCE.getContext().getAssets().list("xml/" + region);
            if (files != null && files.length > 0) return region;
        } catch (java.io.IOException ignored) {
        }
        return "";
    }

    /** The Belgian fiscal serial: the till's serial number read off the licence of this terminal. */
    public static String CompoundBelgiumSerialNumber() {
        String serial = fpConfigData.getConfig("CAJA", "SERIALNUMBER");
        // A configured SERIALNUMBER wins; when it is empty the device's Build.SERIAL is used.
        return pBasics.isNotNullAndEmpty(serial) ? serial : android.os.Build.SERIAL;
    }

    /** Whether the printer already has the logo and settings loaded (reset by cTicketObject.initialize). */
    public static boolean isPrinterInitialized(fpDevicePrinter printer) {
        // buildTicketData checks this flag, so the logo bytes are sent with a receipt only while
        // the flag is false.
        return cTicketObject.INSTANCE.getPrinterInitialized();
    }

    public static void setPrinterInitialized(boolean value) {
        cTicketObject.INSTANCE.setPrinterInitialized(value);
    }

    // ------------------------------------------------------------------ barcodes

    /**
     * Splits a weight or price barcode (EAN-13 with prefix 2x): the product code from the digits
     * after the prefix, and the units (weight in grams / 1000) or price (cents / 100) from the
     * value digits, as region settings BALANZA_CODIGO / BALANZA_TIPO say; other codes give only the
     * product code.
     */
    public static CBARPORPESOINFO descomponeCodigoBarras(String barcode) {
        CBARPORPESOINFO info = new CBARPORPESOINFO();
        info.codigo = barcode;
        info.unidades = null;
        info.precio = null;
        // Only 13-character, all-digit codes starting with "2" are split. Anything else, null
        // included, returns the barcode itself as the code, with isValid false and no units or
        // price.
        if (barcode == null || barcode.length() != 13 || !barcode.startsWith("2") || !barcode.matches("\\d{13}")) return info;
        // The code length comes from BALANZA_CODIGO, default 5. A value outside 1 to 7 falls back
        // to 5, which leaves the value part at least three digits long.
        int codeLength = (int) toDouble(fpConfigData.getConfig("CLNT", "BALANZA_CODIGO"), 5d);
        if (codeLength < 1 || codeLength > 7) codeLength = 5;
        // Digits 0 and 1 are the prefix and digit 12 is not used. Example with length 5:
        // "2101234004507" gives code "01234" and value "00450".
        String code = barcode.substring(2, 2 + codeLength);
        String value = barcode.substring(2 + codeLength, 12);
        while (code.length() > 1 && code.startsWith("0")) code = code.substring(1);
        // Continuing the example, leading zeros are stripped so "01234" becomes "1234".
        info.codigo = code;
        info.isValid = true;
        // The value digits are parsed as a number: "00450" gives 450, which becomes 0.45 units
        // (grams to kilos), or 4.50 as a price when BALANZA_TIPO is "P".
        double number = Double.parseDouble(value);
        if (pBasics.isEquals("P", fpConfigData.getConfig("CLNT", "BALANZA_TIPO")))
            info.precio = number / 100d;
        else
            info.unidades = number / 1000d;
        return info;
    }

    // ------------------------------------------------------------------ invoice codes

    /** Invoice number printed for a ticket: series, local id, fiscal till and fiscal number. */
    public static String ObtenerInvoice(sdTicket ticket) {
        sdTicketHeader h = ticket.GetCabecera();
        // Takes series, local id and fiscal till from the header, and the fiscal number from
        // Numfiscal.
        return ObtenerInvoice(h.getSerieFiscal(), h.getIdLocal(), h.getCajaFiscal(), h.getNumfiscal());
    }

    /** The same invoice number from a fiscal number read as a decimal column. */
    public static String ObtenerInvoice(String serie, String idLocal, String cajaFiscal, double codigoFiscal) {
        // The cast truncates the decimal number, so 42.9 gives 42.
        return ObtenerInvoice(serie, idLocal, cajaFiscal, Integer.valueOf((int) codigoFiscal));
    }

    public static String ObtenerInvoice(String serie, String idLocal, String cajaFiscal, Integer codigoFiscal) {
        StringBuilder sb = new StringBuilder();
        // Example: series "F", local id "L1", till "01" and number 42 give "FL101/00000042". With
        // all three empty the slash is left out and the result is "00000042", and numbers longer
        // than eight digits print in full.
        if (pBasics.isNotNullAndEmpty(serie)) sb.append(serie);
        if (pBasics.isNotNullAndEmpty(idLocal)) sb.append(idLocal);
        if (pBasics.isNotNullAndEmpty(cajaFiscal)) sb.append(cajaFiscal);
        if (sb.length() > 0) sb.append('/');
        sb.append(String.format(Locale.ENGLISH, "%08d", codigoFiscal == null ? 0 : codigoFiscal));
        return sb.toString();
    }

    // ------------------------------------------------------------------ payment terminal data

    /** The terminal data kept on a payment. */
    public static PaymentStructCommon GetPaymentInfoFromPago(sdTicketPayment pago) {
        PaymentStructCommon info = new PaymentStructCommon();
        GetPaymentInfoFromPago(pago, info);
        return info;
    }

    public static void GetPaymentInfoFromPago(sdTicketPayment pago, PaymentStructCommon info) {
        // Null on either side does nothing. The one-argument form above therefore returns a new
        // object with no fields set for a null payment.
        if (pago == null || info == null) return;
        info.referenceNumber = pago.getPAYMENT_ID();
        info.transactionAmount = pago.getPAYMENT_AMOUNT();
        info.transactionTime = pBasics.getDateFromField(pago.getPAYMENT_DATETIME());
        info.traceNumber = pago.getPAYMENT_ORDERID();
        info.authCode = pago.getPAYMENT_AUTHCODE();
        info.carholderName = pago.getPAYMENT_CARDHOLDERNAME();
        info.carholderNumber = pago.getPAYMENT_CARDHOLDERNUMBER();
        info.onlyAuth = pBasics.isEquals("S", pago.getPAYMENT_PREAUTH());
        info.infoExtra = pago.getPAYMENT_INFOEXTRA();
    }

    public static void SaveInfoPaymentToPago(PaymentStructCommon info, sdTicketPayment pago) {
        if (pago == null || info == null) return;
        pago.setPAYMENT_ID(info.referenceNumber);
        pago.setPAYMENT_AMOUNT(info.transactionAmount);
        pago.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(info.transactionTime));
        pago.setPAYMENT_ORDERID(info.traceNumber);
        pago.setPAYMENT_AUTHCODE(info.authCode);
        pago.setPAYMENT_CARDHOLDERNAME(info.carholderName);
        pago.setPAYMENT_CARDHOLDERNUMBER(info.carholderNumber);
        pago.setPAYMENT_PREAUTH(info.onlyAuth ? "S" : "N");
        pago.setPAYMENT_INFOEXTRA(info.infoExtra);
    }

    /**
     * Copies only the nine fields that the payment stores. Terminal fields such as AID or RRN keep
     * whatever target already held.
     */
    public static void DuplicateInfoPayment(PaymentStructCommon source, PaymentStructCommon target) {
        if (source == null || target == null) return;
        target.referenceNumber = source.referenceNumber;
        target.transactionAmount = source.transactionAmount;
        target.transactionTime = source.transactionTime;
        target.traceNumber = source.traceNumber;
        target.authCode = source.authCode;
        target.carholderName = source.carholderName;
        target.carholderNumber = source.carholderNumber;
        target.onlyAuth = source.onlyAuth;
        target.infoExtra = source.infoExtra;
    }

    // ------------------------------------------------------------------ ticket totals and changes

    /** Total to charge: the ticket amount plus its tip. */
    public static Double CalcularTotal(sdTicket ticket) {
        // Adds the automatic tip from autoTip. Unless tips are in automatic mode ("A"), the total
        // is the ticket amount rounded.
        double total = ticket.GetCabecera().getImporteDouble() + GetPropina(ticket.GetCabecera());
        return pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
    }

    /** Change due: what the active payments received beyond the total (negative while short). */
    public static Double CalcularCambio(sdTicket ticket) {
        double received = 0d;
        for (sdTicketPayment p : ticket.GetPagosTicket()) {
            // Only active payments (Estado "A") count, and their TotalRecibido is used, not their
            // Importe, so cash handed over above the amount gives change. Example: total 18.40 and
            // 20.00 received give 1.60.
            if (pBasics.isEquals("A", p.getEstado()) && p.getTotalRecibido() != null) received += p.getTotalRecibido();
        }
        return pBasics.roundd(received - CalcularTotal(ticket), cCore.INSTANCE.getCurrencyDecimals());
    }

    /** Sets the ticket's customer with its name, tax id, email and activity. */
    public static void Cambiar_Cliente(sdTicket ticket, String codigo) {
        Cambiar_Cliente(ticket, codigo, null);
    }

    public static void Cambiar_Cliente(sdTicket ticket, String codigo, Runnable completed) {
        // An unknown customer code is still set on the header, with empty name, tax id, email and
        // activity.
        ContentValues cliente = GetClienteByCodigo(codigo);
        sdTicketHeader h = ticket.GetCabecera();
        h.setCliente(codigo);
        h.setCliente_Nombre(cliente == null ? "" : cliente.getAsString("Nombre"));
        h.setCliente_Dni(cliente == null ? "" : cliente.getAsString("NIF"));
        h.setCliente_Email(cliente == null ? "" : cliente.getAsString("Email"));
        h.setCliente_Actividad(cliente == null ? "" : cliente.getAsString("Activity"));
        // The customer's tax kind replaces the header's only when it is set; Eliminar_Cliente does
        // not restore the previous one.
        if (cliente != null && pBasics.isNotNullAndEmpty(cliente.getAsString("TipoImpuesto")))
            h.setTipoImpuesto(cliente.getAsString("TipoImpuesto"));
        // Totals are recalculated before the callback runs, so it sees the new amounts.
        ticket.RecalculaTotales();
        if (completed != null) completed.run();
    }

    public static void Eliminar_Cliente(sdTicket ticket) {
        sdTicketHeader h = ticket.GetCabecera();
        h.setCliente(null);
        h.setCliente_Nombre(null);
        h.setCliente_Dni(null);
        h.setCliente_Email(null);
        h.setCliente_Actividad(null);
        ticket.RecalculaTotales();
    }

    /** Replaces the ticket's footer discount with the given one. */
    public static void Cambiar_Descuento_Pie(sdTicket ticket, String codigo) {
        // Removes every footer discount first, so the ticket ends with exactly this one.
        Eliminar_Descuento_Pie(ticket);
        ContentValues d = GetDescuentoByCodigo(codigo);
        // An unknown discount code still adds the discount line, with an empty name.
        sdTicketDto dto = ticket.AddLineaDto();
        dto.setDescuento(codigo);
        dto.setDescuento_Nombre(d == null ? "" : d.getAsString("Nombre"));
        ticket.RecalculaTotales();
    }

    public static void Eliminar_Descuento_Pie(sdTicket ticket) {
        // Iterates over a copy because DeleteDtoTicket changes the ticket's own discount list.
        ArrayList<sdTicketDto> dtos = new ArrayList<>(ticket.GetDtosTicket());
        for (sdTicketDto dto : dtos) ticket.DeleteDtoTicket(dto.getLinea());
        ticket.RecalculaTotales();
    }

    /**
     * Moves the ticket to another price level: the header takes the level (its name and whether
     * it includes taxes), and each active line takes its price in that level. The flag tells a
     * change that comes with moving the ticket (true) from one chosen on the ticket (false); both
     * reprice the same way.
     */
    public static void Cambiar_Tarifa_Ticket(sdTicket ticket, String tarifa, String zona, boolean moved, iChangeTarifa completed) {
        // The header and every line are changed between Freeze and UnFreeze, and the callback runs
        // only after UnFreeze.
        ticket.Freeze();
        sdTicketHeader h = ticket.GetCabecera();
        h.setTarifa(tarifa);
        h.setTarifa_Nombre(GetNombreTarifa(tarifa));
        // Stored as "S" or "N" from the level's ImpuestoIncluido, where anything but "N" counts as
        // included.
        h.setImpuestoIncluido(IsPriceLevelTaxIncluded(tarifa) ? "S" : "N");
        // An empty zone keeps the header's current zone.
        if (pBasics.isNotNullAndEmpty(zona)) h.setZona(zona);
        for (sdTicketLine line : ticket.GetLineasTicket()) {
            // Lines that are not active keep their old level and price.
            if (!pBasics.isEquals("A", line.getEstado())) continue;
            line.setTarifa(tarifa);
            // The parent is looked up for each line, so a product priced from its parent's row
            // gets the parent's price in the new level, scaled by the line's unit value.
            line.setImporteArticulo(GetImporteArticulo(tarifa, line.getCodigoArticulo(), h.getTipoImpuesto(), line.getUnidades(), GetArticuloPadre(line.getCodigoArticulo()), line.getUnidadValor()));
        }
        ticket.UnFreeze();
        if (completed != null) completed.completed();
    }

    /**
     * The form the payment and kiosk screens call, with one more flag whose meaning the callers
     * don't show (the payment screen passes false, the kiosk true); the change is made as above.
     */
    public static void Cambiar_Tarifa_Ticket(sdTicket ticket, String tarifa, String zona, boolean moved, boolean flag, iChangeTarifa completed) {
        Cambiar_Tarifa_Ticket(ticket, tarifa, zona, moved, completed);
    }

    /** As above, telling the callback whether the ticket's price level differed from the new one. */
    public static void Cambiar_Tarifa_Ticket(sdTicket ticket, String tarifa, String zona, boolean moved, boolean flag, iChangeTarifaResult completed) {
        // Computed before the change, because afterwards the header already holds the new level
        // and the comparison would always find them equal.
        boolean changed = !pBasics.isEquals(tarifa, ticket.GetCabecera().getTarifa());
        Cambiar_Tarifa_Ticket(ticket, tarifa, zona, moved, () -> {
            if (completed != null) completed.completed(changed);
        });
    }

    /** Adds to the ticket the "cash drawer opened" action of the current user. */
    public static void AddCashDrawerOpenAction() {
        // Stored under the class CASHDRAWER_OPEN as "<date>;<user>". Nothing happens when no
        // ticket is being charged.
        sdTicket ticket = cMainObject.INSTANCE.getTICKET_COBRO();
        if (ticket == null) return;
        ticket.SetInfoExtraTicket("CASHDRAWER_OPEN", pBasics.getFieldFromDate(new Date()) + ";" + cMainObject.INSTANCE.getUSUARIO());
    }

    /** Store data the cloud needs with a ticket (local id and terminal). */
    public static void FillAdditionalInfoForTheCloud(sdTicket ticket) {
        if (ticket == null) return;
        // Fills IdLocal only when it is empty, so a ticket that already has one keeps it.
        if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getIdLocal()))
            ticket.GetCabecera().setIdLocal(GetEmpresaIdLocal());
        ticket.SetInfoExtraTicket("CLOUD_TERMINAL", Get_Caja());
    }

    public static void FillDeliveryNoteAdditionalInfoForTheCloud(sdTicket ticket) {
        FillAdditionalInfoForTheCloud(ticket);
    }

    /** Creates the info store of the current ticket (an empty info extra list). */
    public static void createInfoStore() {
        sdTicket ticket = cMainObject.INSTANCE.getTICKET_COBRO();
        // Adds the INFOSTORE entry only when the current ticket exists and has no info extra list
        // yet.
        if (ticket != null && ticket.GetInfoExtraTicket() == null) ticket.SetInfoExtraTicket("INFOSTORE", "");
    }

    // ------------------------------------------------------------------ tickets of one database

    /**
     * The tickets of one database ("main", or "training" for the training mode): saving and
     * loading them (header td_CabecerasTicket, lines td_LineasTicket with their taxes and
     * modifiers, payments td_CobrosTicket, taxes td_ImpuestosTicket, discounts td_DescuentosTicket,
     * extra information td_InfoExtraTicket), their numbering, locks and cloud/fiscal status.
     */
    public static class zTicket {

        /**
         * saved is the result of writeTicket, so false means the transaction was rolled back.
         */
        public interface ISaveTicketCallback {
            void completed(boolean saved);
        }

        /** A voucher code split into its parts: kind, terminal and document number. */
        public static class ValeStruct {
            public String KIND;
            public String CAJA;
            public String DOCUMENTO;
            /**
             * True for a code shorter than 11 characters, which DesglosaCodigoVale keeps whole in
             * DOCUMENTO.
             */
            public Boolean LEGACY = false;
        }

        /** A card payment being voided: its original terminal data and the data of the void. */
        public class VoidInfoPayment {
            /**
             * ConcilePaymentInfo matches infopaymentOriginal.referenceNumber with a payment's
             * PAYMENT_ID and writes infopaymentNew onto that payment; an entry missing either
             * object is skipped.
             */
            public PaymentStructCommon infopaymentOriginal;
            public PaymentStructCommon infopaymentNew;
            public com.selvorix.base.common.pEnum.VoidInfoPaymentKind infopaymentKind;
        }

        /** Serializes the saves of this database: one save at a time. */
        public final Semaphore saveSemaphore = new Semaphore(1);

        /**
         * Chooses the config keys with the "T" suffix and the receipt's training mark. It is fixed
         * at construction, even when Initialize later points the object at another connection.
         */
        private final boolean training;
        /**
         * The database every zTicket query and write uses; Initialize changes it.
         */
        private String connectionId;
        /**
         * Table name to its column names, filled lazily by columns(). Initialize clears it because
         * another database may have different columns.
         */
        private final java.util.HashMap<String, ArrayList<String>> columnsCache = new java.util.HashMap<>();

        public zTicket(boolean training) {
            this.training = training;
            this.connectionId = training ? "training" : "main";
        }

        /** A ticket object for previews and test prints: pointed at a connection, as Initialize does. */
        public void InitializeMini(String connectionId) {
            // Does exactly what Initialize does, including clearing the column cache.
            Initialize(connectionId);
        }

        /**
         * The "only the creator may take the ticket" flag sent with a ticket lock: "N" for a user
         * allowed to override the ticket lock, "S" otherwise.
         */
        public String isUserLockEnabledString(boolean allowedToOverride) {
            return allowedToOverride ? "N" : "S";
        }

        /** Points the tickets at the database of a connection ("main", "training"). */
        public void Initialize(String connectionId) {
            this.connectionId = connectionId;
            synchronized (columnsCache) {
                columnsCache.clear();
            }
        }

        // -------------------------------------------------------------- row mapping

        private ArrayList<String> columns(String table) {
            synchronized (columnsCache) {
                ArrayList<String> cols = columnsCache.get(table);
                if (cols != null) return cols;
                cols = new ArrayList<>();
                for (ContentValues cv : queryRecords(connectionId, "PRAGMA table_info([" + table + "])")) cols.add(cv.getAsString("name"));
                // An empty result, from an unknown table or a failed query, is not cached, so the
                // next call tries again.
                if (!cols.isEmpty()) columnsCache.put(table, cols);
                return cols;
            }
        }

        /**
         * Matches case-insensitively and returns the table's own spelling, so ContentValues keys
         * match the schema.
         */
        private static String findColumn(ArrayList<String> cols, String name) {
            for (String c : cols) if (c.equalsIgnoreCase(name)) return c;
            return null;
        }

        private static ArrayList<Field> dataFields(Class<?> cls) {
            ArrayList<Field> fields = new ArrayList<>();
            // Walks up the superclasses, stopping before Object, so inherited fields are mapped
            // too. In toValues the subclass field comes first, so it wins over a superclass field
            // of the same name.
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Static and transient fields are skipped, so constants and transient state
                    // never reach a table.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
                    Class<?> t = f.getType();
                    // Only scalar types, boxed or primitive, and byte arrays are mapped. Lists
                    // such as lines, taxes or modifiers are written by the callers themselves.
                    if (t == String.class || t == Integer.class || t == Double.class || t == Boolean.class || t == Long.class
                            || t == int.class || t == double.class || t == boolean.class || t == long.class || t == byte[].class) {
                        // setAccessible lets private fields be read and written by reflection.
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            return fields;
        }

        /** The values of an object's plain fields that the table has a column for; alias: field name -> column name. */
        private ContentValues toValues(Object o, String table, String... alias) {
            ContentValues cv = new ContentValues();
            ArrayList<String> cols = columns(table);
            for (Field f : dataFields(o.getClass())) {
                String name = f.getName();
                // Aliases come in field and column pairs, and a trailing odd entry is ignored.
                // Example: with LINE_ALIAS, field CodigoArticulo is written to column Articulo.
                for (int i = 0; i + 1 < alias.length; i += 2) if (alias[i].equals(name)) name = alias[i + 1];
                String col = findColumn(cols, name);
                // Fields with no matching column are dropped, and when two fields map to one
                // column the first one wins.
                if (col == null || cv.containsKey(col)) continue;
                try {
                    // Booleans are stored as 1 or 0, and fromValues reads back "1", "true" or "S"
                    // as true.
                    Object v = f.get(o);
                    // A null field writes SQL NULL, so a save clears the column rather than
                    // keeping the old value.
                    if (v == null) cv.putNull(col);
                    else if (v instanceof String) cv.put(col, (String) v);
                    else if (v instanceof Integer) cv.put(col, (Integer) v);
                    else if (v instanceof Double) cv.put(col, (Double) v);
                    else if (v instanceof Long) cv.put(col, (Long) v);
                    else if (v instanceof Boolean) cv.put(col, ((Boolean) v) ? 1 : 0);
                    else if (v instanceof byte[]) cv.put(col, (byte[]) v);
                } catch (IllegalAccessException ignored) {
                }
            }
            return cv;
        }

        /** Sets an object's plain fields from a row (same names, or the aliases field -> column). */
        private static void fromValues(ContentValues cv, Object o, String... alias) {
            // The row's keys are matched case-insensitively, with the same field-to-column aliases
            // as toValues.
            for (Field f : dataFields(o.getClass())) {
                String name = f.getName();
                for (int i = 0; i + 1 < alias.length; i += 2) if (alias[i].equals(name)) name = alias[i + 1];
                String key = null;
                for (String k : cv.keySet()) if (k.equalsIgnoreCase(name)) { key = k; break; }
                // A missing column or a NULL value leaves the field's current value untouched.
                if (key == null || cv.get(key) == null) continue;
                Class<?> t = f.getType();
                try {
                    // Numeric fields are set only when the value converts. Any reflection failure
                    // is swallowed by the catch, leaving that field as it was.
                    if (t == String.class) f.set(o, cv.getAsString(key));
                    else if (t == Integer.class || t == int.class) { if (cv.getAsInteger(key) != null) f.set(o, cv.getAsInteger(key)); }
                    else if (t == Double.class || t == double.class) { if (cv.getAsDouble(key) != null) f.set(o, cv.getAsDouble(key)); }
                    else if (t == Long.class || t == long.class) { if (cv.getAsLong(key) != null) f.set(o, cv.getAsLong(key)); }
                    else if (t == Boolean.class || t == boolean.class) {
                        String v = cv.getAsString(key);
                        // Example: "1", "TRUE" or "S" give true; "0", "N" or "yes" give false.
                        f.set(o, "1".equals(v) || "true".equalsIgnoreCase(v) || "S".equals(v));
                    } else if (t == byte[].class) f.set(o, cv.getAsByteArray(key));
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Each writer opens its own source and must pair it with closeSource.
         */
        private fpGenericDataSource openSource() {
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId(connectionId);
            ds.activateDataConnection();
            return ds;
        }

        private static void closeSource(fpGenericDataSource ds) {
            ds.closeDataConnection();
            ds.destroy();
        }

        /**
         * Field-to-column renames. The header's Numfiscal is stored in CodigoFiscal and
         * NumImpresiones in Impresiones, and ticket taxes map Codigo_Impuesto to Impuesto and
         * Cuota to ImporteCuota.
         */
        private static final String[] MOD_ALIAS = {"CodigoModificador", "Modificador", "CodigoModificadorValor", "ModificadorValor"};
        private static final String[] LINE_ALIAS = {"CodigoArticulo", "Articulo", "ImporteArticulo", "ImporteUnitario"};
        private static final String[] HEAD_ALIAS = {"Numfiscal", "CodigoFiscal", "NumImpresiones", "Impresiones"};
        private static final String[] TAX_ALIAS = {"Codigo_Impuesto", "Impuesto", "Base_Imponible", "BaseCalculo", "Cuota", "ImporteCuota", "Recargo", "ImporteRecargo"};

        // -------------------------------------------------------------- saving

        /** Whether the kitchen monitors (KDS) are in use: some monitor is defined. */
        public boolean isMonitorActivated() {
            // Checked on "main" whichever database this object uses.
            return queryRecord("main", "SELECT * FROM tm_Monitors LIMIT 1") != null;
        }

        public void SaveTicket(sdTicket ticket, ISaveTicketCallback callback) {
            SaveTicket(ticket, false, false, callback);
        }

        public void SaveTicket(sdTicket ticket, boolean unlock, ISaveTicketCallback callback) {
            SaveTicket(ticket, unlock, false, callback);
        }

        /**
         * Saves the ticket off the main thread, one save at a time (saveSemaphore); unlock releases the
         * terminal's lock on it. With kitchen, the ticket first gets a kitchen code (when it has
         * none) and goes to the kitchen printers and monitors.
         */
        public void SaveTicket(final sdTicket ticket, final boolean unlock, final boolean kitchen, final ISaveTicketCallback callback) {
            if (kitchen) {
                // A null or 0 kitchen code counts as none.
                final boolean newCode = ticket.GetCabecera().getCodigoCocina() == null || ticket.GetCabecera().getCodigoCocina() == 0;
                // The code is assigned on the caller's thread before the worker starts, so the
                // ticket already carries it when it is saved.
                if (newCode) ticket.GetCabecera().setCodigoCocina(NextCocina());
                // A ticket that just got its code goes through SaveTicketKitchenNotifier; one that
                // already had a code goes through SaveTicketKdsNotifier.
                final IAssignNewKitchenCode notifier = newCode
                        ? new SaveTicketKitchenNotifier(this, ticket, unlock, callback)
                        : new SaveTicketKdsNotifier(this, ticket, unlock, callback);
                // The notifier runs on a new thread, so this method returns before the save, and
                // the outcome arrives only through callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.completed();
                    }
                }).start();
            } else {
                // Without kitchen, the save task also runs on a thread of its own.
                new Thread(new SaveTicketSemaphoreRunnable(this, ticket, unlock, callback)).start();
            }
        }

        /** The save itself, run by the save tasks once saveSemaphore is held. */
        public void saveAndNotify(sdTicket ticket, boolean unlock, ISaveTicketCallback callback) {
            // Runs on the calling thread; the callback is optional and receives the transaction's
            // outcome.
            boolean saved = writeTicket(ticket, unlock);
            if (callback != null) callback.completed(saved);
        }

        /** Next kitchen code of this terminal (config NCOCINA[T]). */
        public int NextCocina() {
            // There is a separate counter per terminal and per training mode. Example: terminal
            // "01" uses NCOCINA01, and a stored "41" gives 42, which is stored back.
            String key = (training ? "NCOCINAT" : "NCOCINA") + Get_Caja();
            int next = (int) toDouble(fpConfigData.getConfig("CAJA", key), 0d) + 1;
            fpConfigData.setConfig("CAJA", key, String.valueOf(next));
            return next;
        }

        /**
         * Synchronized on this zTicket, so writes from save threads, VoidTicket and AbonarTicket
         * never overlap on the same object.
         */
        private synchronized boolean writeTicket(sdTicket ticket, boolean unlock) {
            sdTicketHeader h = ticket.GetCabecera();
            String caja = h.getCaja();
            // The ticket is keyed by terminal and number: the header by Caja and Codigo, the
            // children by CodigoCaja and CodigoTicket.
            String codigo = String.valueOf(h.getNumticket());
            // Clearing Owner here stores the ticket already released, in the same write.
            if (unlock) h.setOwner("");
            // FechaModificacion is set on the object too, so the caller's ticket shows the save
            // time.
            h.setFechaModificacion(pBasics.getFieldFromDate(new Date()));
            fpGenericDataSource ds = openSource();
            boolean ok = false;
            ds.beginTransaction();
            try {
                // Every child row is deleted and inserted again, so lines or payments removed from
                // the ticket also leave the database; the header row is kept and updated.
                deleteChildren(ds, caja, codigo);
                ContentValues head = toValues(h, "td_CabecerasTicket", HEAD_ALIAS);
                // Codigo is always taken from Numticket, overriding anything mapped from a field
                // of that name.
                head.put("Codigo", h.getNumticket());
                // An existing header is updated in place, so its columns without a matching field
                // keep their values. The check runs as a separate query, not through ds.
                if (queryRecord(connectionId, "SELECT Codigo FROM td_CabecerasTicket WHERE Caja = ? AND Codigo = ?", caja, codigo) != null)
                    ds.modify("td_CabecerasTicket", head, "Caja = ? AND Codigo = ?", new String[]{caja, codigo});
                else
                    ds.insert("td_CabecerasTicket", head);
                for (sdTicketLine line : ticket.GetLineasTicket()) {
                    insertLine(ds, caja, codigo, line);
                    // Supplements are saved as separate line rows right after their parent.
                    for (sdTicketLine sup : line.getSuplementos()) {
                        // A supplement without PerteneceA is given its parent's line number, so
                        // readTicket can attach it back.
                        if (sup.getPerteneceA() == null) sup.setPerteneceA(line.getLinea());
                        insertLine(ds, caja, codigo, sup);
                    }
                }
                // Payments, ticket taxes, discounts and extra information are inserted in list
                // order, each keyed by terminal and ticket.
                for (sdTicketPayment p : ticket.GetPagosTicket()) ds.insert("td_CobrosTicket", keyed(toValues(p, "td_CobrosTicket"), caja, codigo));
                for (sdTicketTax t : ticket.GetImpuestosTicket()) ds.insert("td_ImpuestosTicket", keyed(toValues(t, "td_ImpuestosTicket", TAX_ALIAS), caja, codigo));
                for (sdTicketDto d : ticket.GetDtosTicket()) ds.insert("td_DescuentosTicket", keyed(toValues(d, "td_DescuentosTicket"), caja, codigo));
                for (sdTicketInfoExtra ie : ticket.GetInfoExtraTicket()) ds.insert("td_InfoExtraTicket", keyed(toValues(ie, "td_InfoExtraTicket"), caja, codigo));
                // Committed only when every write ran without throwing; any exception rolls back
                // the whole ticket, leaving the previously saved version as it was.
                ds.commitTransaction();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                ds.rollbackTransaction();
            }
            // The source is closed on both paths, and the result tells the callback whether the
            // commit happened.
            closeSource(ds);
            return ok;
        }

        /**
         * Changes and returns the same ContentValues; the ticket number is stored as text.
         */
        private static ContentValues keyed(ContentValues cv, String caja, String codigo) {
            cv.put("CodigoCaja", caja);
            cv.put("CodigoTicket", codigo);
            return cv;
        }

        private void insertLine(fpGenericDataSource ds, String caja, String codigo, sdTicketLine line) {
            // Line taxes and modifiers also carry the line number, in different columns:
            // CodigoLinea for taxes and LineaTicket for modifiers.
            ds.insert("td_LineasTicket", keyed(toValues(line, "td_LineasTicket", LINE_ALIAS), caja, codigo));
            for (sdTicketLineTax t : line.getImpuestos()) {
                ContentValues cv = keyed(toValues(t, "td_LineasTicketImpuestos"), caja, codigo);
                cv.put("CodigoLinea", line.getLinea());
                ds.insert("td_LineasTicketImpuestos", cv);
            }
            for (sdTicketLineModifier m : line.getModificadores()) {
                ContentValues cv = keyed(toValues(m, "td_LineasTicketModificadores", MOD_ALIAS), caja, codigo);
                cv.put("LineaTicket", line.getLinea());
                ds.insert("td_LineasTicketModificadores", cv);
            }
        }

        /**
         * Deletes by CodigoCaja and CodigoTicket alone, which removes line taxes and modifiers
         * along with the lines.
         */
        private void deleteChildren(fpGenericDataSource ds, String caja, String codigo) {
            String[] args = new String[]{caja, codigo};
            for (String table : new String[]{"td_LineasTicket", "td_LineasTicketImpuestos", "td_LineasTicketModificadores",
                    "td_CobrosTicket", "td_ImpuestosTicket", "td_DescuentosTicket", "td_InfoExtraTicket"})
                ds.delete(table, "CodigoCaja = ? AND CodigoTicket = ?", args);
        }

        /**
         * Runs without a transaction, children first and the header last.
         */
        public void DeleteTicket(sdTicket ticket) {
            String caja = ticket.GetCabecera().getCaja();
            String codigo = String.valueOf(ticket.GetCabecera().getNumticket());
            fpGenericDataSource ds = openSource();
            deleteChildren(ds, caja, codigo);
            ds.delete("td_CabecerasTicket", "Caja = ? AND Codigo = ?", new String[]{caja, codigo});
            closeSource(ds);
        }

        // -------------------------------------------------------------- loading

        private sdTicket readTicket(ContentValues head) {
            // Every lookup hands its header row here, so a missing row gives a null ticket.
            if (head == null) return null;
            String caja = head.getAsString("Caja");
            String codigo = head.getAsString("Codigo");
            sdTicket ticket = new sdTicket();
            ticket.Freeze();
            sdTicketHeader h = ticket.GetCabecera();
            h.Freeze();
            fromValues(head, h, HEAD_ALIAS);
            // Numticket comes from the Codigo column, the reverse of writeTicket.
            h.setNumticket(head.getAsInteger("Codigo"));
            h.UnFreeze();
            String[] args = new String[]{caja, codigo};
            ArrayList<sdTicketLine> supplements = new ArrayList<>();
            for (ContentValues row : queryRecords(connectionId, "SELECT * FROM td_LineasTicket WHERE CodigoCaja = ? AND CodigoTicket = ? ORDER BY CAST(Linea AS INTEGER)", args)) {
                sdTicketLine line = new sdTicketLine();
                fromValues(row, line, LINE_ALIAS);
                // Each line runs two more queries, one for its taxes and one for its modifiers.
                for (ContentValues t : queryRecords(connectionId, "SELECT * FROM td_LineasTicketImpuestos WHERE CodigoCaja = ? AND CodigoTicket = ? AND CodigoLinea = ?", caja, codigo, String.valueOf(line.getLinea())))
                    fromValues(t, line.AddImpuestoLinea());
                for (ContentValues m : queryRecords(connectionId, "SELECT * FROM td_LineasTicketModificadores WHERE CodigoCaja = ? AND CodigoTicket = ? AND LineaTicket = ?", caja, codigo, String.valueOf(line.getLinea())))
                    fromValues(m, line.AddModificadorLinea(), MOD_ALIAS);
                // A line with a nonzero PerteneceA is a supplement unless its Tipo is "1".
                // Supplements are held back until all lines are loaded, because they may point to
                // a later line.
                if (line.getPerteneceA() != null && line.getPerteneceA() != 0 && !pBasics.isEquals(line.getTipo(), "1"))
                    supplements.add(line);
                else
                    ticket.AddTicketLineaNoNotifyCreation(line).setEstado(row.getAsString("Estado"));   // a discarded line stays so
            }
            for (sdTicketLine sup : supplements) {
                // A supplement whose parent line is not found is added as a top-level line rather
                // than dropped.
                sdTicketLine parent = ticket.GetLineaTicket(sup.getPerteneceA());
                if (parent != null) parent.getSuplementos().add(sup);
                else ticket.AddTicketLineaNoNotifyCreation(sup);
            }
            ArrayList<sdTicketPayment> pagos = new ArrayList<>();
            // Payments are collected first and set together with SetPagosTicket.
            for (ContentValues row : queryRecords(connectionId, "SELECT * FROM td_CobrosTicket WHERE CodigoCaja = ? AND CodigoTicket = ? ORDER BY Linea", args)) {
                sdTicketPayment p = new sdTicketPayment();
                fromValues(row, p);
                pagos.add(p);
            }
            ticket.SetPagosTicket(pagos);
            for (ContentValues row : queryRecords(connectionId, "SELECT * FROM td_ImpuestosTicket WHERE CodigoCaja = ? AND CodigoTicket = ? ORDER BY Linea", args))
                fromValues(row, ticket.AddLineaImpuesto(), TAX_ALIAS);
            for (ContentValues row : queryRecords(connectionId, "SELECT * FROM td_DescuentosTicket WHERE CodigoCaja = ? AND CodigoTicket = ? ORDER BY Linea", args))
                fromValues(row, ticket.AddLineaDto());
            for (ContentValues row : queryRecords(connectionId, "SELECT * FROM td_InfoExtraTicket WHERE CodigoCaja = ? AND CodigoTicket = ?", args)) {
                sdTicketInfoExtra ie = new sdTicketInfoExtra();
                // Extra information is read straight from the Clase and Valor columns, not through
                // fromValues.
                ie.set(row.getAsString("Clase"), row.getAsString("Valor"));
                ticket.AddLineaInfoExtra(ie);
            }
            ticket.UnFreezeNoRecalc();
            return ticket;
        }

        public sdTicket GetTicketByCodigo(String caja, int codigo) {
            // The ticket number is bound as text, and a null terminal is searched as "".
            return readTicket(queryRecord(connectionId, "SELECT * FROM td_CabecerasTicket WHERE Caja = ? AND Codigo = ?", caja == null ? "" : caja, String.valueOf(codigo)));
        }

        /** The ticket a credit note voided (the one whose CajaAbono/CodigoAbono point at the note). */
        public sdTicket GetTicketByAbono(String caja, int codigo) {
            return readTicket(queryRecord(connectionId, "SELECT * FROM td_CabecerasTicket WHERE CajaAbono = ? AND CodigoAbono = ?", caja == null ? "" : caja, String.valueOf(codigo)));
        }

        public sdTicket GetTicketByFiscal(String serie, String cajaFiscal, int numero) {
            return readTicket(queryRecord(connectionId, "SELECT * FROM td_CabecerasTicket WHERE SerieFiscal = ? AND CajaFiscal = ? AND CodigoFiscal = ?",
                    serie == null ? "" : serie, cajaFiscal == null ? "" : cajaFiscal, String.valueOf(numero)));
        }

        /** The ticket of an external order (its "OrderId" extra information). */
        public sdTicket GetTicketByOrderId(String orderId) {
            // When several rows carry the same OrderId, the one with the highest CodigoTicket is
            // taken.
            ContentValues ie = queryRecord(connectionId, "SELECT * FROM td_InfoExtraTicket WHERE Clase = 'OrderId' AND Valor = ? ORDER BY CodigoTicket DESC", orderId == null ? "" : orderId);
            if (ie == null) return null;
            return GetTicketByCodigo(ie.getAsString("CodigoCaja"), (int) toDouble(ie.getAsString("CodigoTicket"), 0d));
        }

        /** The pending (open) ticket of an external order. */
        public TicketPending GetTicketPendingByOrderId(String orderId) {
            sdTicket ticket = GetTicketByOrderId(orderId);
            // Only an open ticket (Estado "P") is returned; a paid, voided or missing one gives
            // null.
            if (ticket == null || !pBasics.isEquals("P", ticket.GetCabecera().getEstado())) return null;
            return TicketsPendingCollection.Companion.parseTicket(ticket, null);
        }

        public TicketInfo GetTicketInfoByCodigo(String caja, int codigo) {
            ContentValues head = queryRecord(connectionId, "SELECT * FROM td_CabecerasTicket WHERE Caja = ? AND Codigo = ?", caja == null ? "" : caja, String.valueOf(codigo));
            if (head == null) return null;
            TicketInfo info = new TicketInfo();
            fromValues(head, info, HEAD_ALIAS);
            info.Codigo = head.getAsInteger("Codigo");
            for (ContentValues row : queryRecords(connectionId, "SELECT * FROM td_InfoExtraTicket WHERE CodigoCaja = ? AND CodigoTicket = ?", caja, String.valueOf(codigo))) {
                sdTicketInfoExtra ie = new sdTicketInfoExtra();
                ie.set(row.getAsString("Clase"), row.getAsString("Valor"));
                info.InfoExtra.add(ie);
            }
            return info;
        }

        public String GetTicketInfoExtraByCodigo(String caja, int codigo, String clase) {
            return queryString(connectionId, "Valor", "SELECT * FROM td_InfoExtraTicket WHERE CodigoCaja = ? AND CodigoTicket = ? AND Clase = ?",
                    caja == null ? "" : caja, String.valueOf(codigo), clase == null ? "" : clase);
        }

        /** Stores (replacing by class) extra information of a saved ticket. */
        public void addTicketInfoExtra(String caja, int codigo, java.util.List<sdTicketInfoExtra> infoExtra) {
            // Each class in the list replaces only its own row, and classes not in the list are
            // kept. This runs without a transaction.
            if (infoExtra == null) return;
            fpGenericDataSource ds = openSource();
            for (sdTicketInfoExtra ie : infoExtra) {
                ds.delete("td_InfoExtraTicket", "CodigoCaja = ? AND CodigoTicket = ? AND Clase = ?", new String[]{caja, String.valueOf(codigo), ie.getClase()});
                ContentValues cv = keyed(new ContentValues(), caja, String.valueOf(codigo));
                cv.put("Clase", ie.getClase());
                cv.put("Valor", ie.getValor());
                ds.insert("td_InfoExtraTicket", cv);
            }
            closeSource(ds);
        }

        /** Rewrites the extra information of a saved ticket with the ticket's own. */
        public void saveTicketInfoExtra(sdTicket ticket) {
            String caja = ticket.GetCabecera().getCaja();
            String codigo = String.valueOf(ticket.GetCabecera().getNumticket());
            fpGenericDataSource ds = openSource();
            // Deletes all of the ticket's extra information and then inserts the ticket's list, so
            // a class removed from the ticket is gone from the database too.
            ds.delete("td_InfoExtraTicket", "CodigoCaja = ? AND CodigoTicket = ?", new String[]{caja, codigo});
            for (sdTicketInfoExtra ie : ticket.GetInfoExtraTicket()) ds.insert("td_InfoExtraTicket", keyed(toValues(ie, "td_InfoExtraTicket"), caja, codigo));
            closeSource(ds);
        }

        // -------------------------------------------------------------- locks

        private void setOwner(String caja, int codigo, String owner) {
            // Changes only the Owner column. An unknown ticket updates nothing and reports
            // nothing.
            fpGenericDataSource ds = openSource();
            ContentValues cv = new ContentValues();
            cv.put("Owner", owner);
            ds.modify("td_CabecerasTicket", cv, "Caja = ? AND Codigo = ?", new String[]{caja, String.valueOf(codigo)});
            closeSource(ds);
        }

        /** Locks a saved ticket for a terminal (its Owner); the loaded ticket, when given, takes the lock too. */
        public void TakeTicket(String caja, int codigo, String terminal, sdTicket ticket) {
            setOwner(caja, codigo, terminal);
            if (ticket != null) ticket.GetCabecera().setOwner(terminal);
        }

        public void UntakeTicket(String caja, int codigo) {
            // An empty string, not null, means unlocked, which is the same value writeTicket
            // stores.
            setOwner(caja, codigo, "");
        }

        /** The open ticket of a table. */
        public Object TakeTicketByPuesto(String zona, String puesto) {
            // When several tickets are open on the table, the lowest-numbered one is returned. The
            // return type is Object, but the value is an sdTicket or null.
            return readTicket(queryRecord(connectionId, "SELECT * FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = ? ORDER BY Codigo",
                    zona == null ? "" : zona, puesto == null ? "" : puesto));
        }

        /** Locks the open ticket of a table for a terminal (only a ticket of that user when checkUser is "S"). */
        public sdTicket TakeTicketByPuestoAndLock(String zona, String puesto, String terminal, String checkUser, String usuario) {
            sdTicket ticket = (sdTicket) TakeTicketByPuesto(zona, puesto);
            if (ticket == null) return null;
            // With checkUser "S", a ticket created by another user is not locked and null is
            // returned, the same answer as when there is no ticket.
            if (pBasics.isEquals("S", checkUser) && !pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), usuario)) return null;
            // The lock is stored before the ticket is returned, and set on the loaded object too,
            // so a later save keeps it.
            TakeTicket(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), terminal, ticket);
            return ticket;
        }

        // -------------------------------------------------------------- numbering

        private String trainingSuffix() {
            return training ? "T" : "";
        }

        /** Next ticket number of a terminal: one above both its counter and its highest saved ticket; readOnly leaves the counter. */
        public int NextTicket(String caja, boolean readOnly) {
            // Key example: terminal "01" gives NTICKET01, or NTICKETT01 in training.
            String key = "NTICKET" + trainingSuffix() + caja;
            int counter = (int) toDouble(fpConfigData.getConfig("CAJA", key), 0d);
            ContentValues max = queryRecord(connectionId, "SELECT MAX(Codigo) AS M FROM td_CabecerasTicket WHERE Caja = ?", caja == null ? "" : caja);
            int saved = (max == null || max.getAsInteger("M") == null) ? 0 : max.getAsInteger("M");
            // Taking the larger of the counter and the highest saved number avoids reusing a
            // number when the counter lags. Example: counter 100 and highest saved 104 give 105.
            int next = Math.max(counter, saved) + 1;
            // readOnly only peeks, so two callers that peek get the same number.
            if (!readOnly) fpConfigData.setConfig("CAJA", key, String.valueOf(next));
            return next;
        }

        /** Tickets of this database created today. */
        public int NumeroTicketsDiario() {
            // Compares the first eight characters of FechaCreacion with the first eight of today's
            // getFieldFromDate value, so both must use that format.
            String today = pBasics.getFieldFromDate(new Date()).substring(0, 8);
            ContentValues row = queryRecord(connectionId, "SELECT COUNT(*) AS N FROM td_CabecerasTicket WHERE substr(FechaCreacion, 1, 8) = ?", today);
            return (row == null || row.getAsInteger("N") == null) ? 0 : row.getAsInteger("N");
        }

        public String ComponeFiscalNumerationConfig(String serie, String empresaId, String terminal) {
            // Key example: series "F", local id "L1" and terminal "01" give NFISCALFL101, or
            // NFISCALTFL101 in training; null parts become empty.
            return "NFISCAL" + trainingSuffix() + (serie == null ? "" : serie) + (empresaId == null ? "" : empresaId) + (terminal == null ? "" : terminal);
        }

        public String ComponeAbonoNumerationConfig(String serie, String empresaId, String terminal) {
            return "NABONO" + trainingSuffix() + (serie == null ? "" : serie) + (empresaId == null ? "" : empresaId) + (terminal == null ? "" : terminal);
        }

        private int counter(String key) {
            int value = (int) toDouble(fpConfigData.getConfig("CAJA", key), 0d);
            // A MIN<key> setting acts as a floor. Example: stored 7 and MIN 1000 read as 1000, so
            // the next number is 1001.
            int min = (int) toDouble(fpConfigData.getConfig("CAJA", "MIN" + key), 0d);
            return Math.max(value, min);
        }

        /** The last fiscal number used in a series by a terminal. */
        public int CurrentFiscal(String serie, String terminal) {
            // The local id is always the company's IdLocal, not the one on a ticket.
            return counter(ComponeFiscalNumerationConfig(serie, GetEmpresaIdLocal(), terminal));
        }

        public int CurrentAbono(String serie, String terminal) {
            return counter(ComponeAbonoNumerationConfig(serie, GetEmpresaIdLocal(), terminal));
        }

        public int NextFiscalReadOnly(String serie, String terminal) {
            return CurrentFiscal(serie, terminal) + 1;
        }

        /** Takes the next fiscal number of a series (stored as the current one). */
        public int NextFiscal(String serie, String terminal) {
            int next = NextFiscalReadOnly(serie, terminal);
            // Stores the new value as the current number of the series, so the next call continues
            // from it.
            fpConfigData.setConfig("CAJA", ComponeFiscalNumerationConfig(serie, GetEmpresaIdLocal(), terminal), String.valueOf(next));
            return next;
        }

        /** Makes a fiscal number the current one of its series (a number the fiscal device assigned). */
        public void ForceFiscalNumber(String serie, String terminal, Integer numero) {
            if (numero == null) return;
            // Written as given, even when it is lower than the current number.
            fpConfigData.setConfig("CAJA", ComponeFiscalNumerationConfig(serie, GetEmpresaIdLocal(), terminal), String.valueOf(numero));
        }

        /** Gives back a fiscal number that was not used: the series goes back one when it is the current one. */
        public void RollbackFiscalNumber(String serie, String terminal, Integer numero) {
            if (numero == null) return;
            // Only the current top number can be given back. Example: with current 43, rolling
            // back 42 does nothing and rolling back 43 sets 42.
            if (CurrentFiscal(serie, terminal) == numero)
                fpConfigData.setConfig("CAJA", ComponeFiscalNumerationConfig(serie, GetEmpresaIdLocal(), terminal), String.valueOf(numero - 1));
        }

        /** Printed invoice code of a ticket: series, local id, fiscal till and fiscal number. */
        public String ComponeCodigoFactura(sdTicket ticket) {
            sdTicketHeader h = ticket.GetCabecera();
            return ComponeCodigoFactura(h.getSerieFiscal(), h.getIdLocal(), h.getCajaFiscal(), h.getNumfiscal());
        }

        public String ComponeCodigoFactura(String serie, String idLocal, String cajaFiscal, double numero) {
            return ObtenerInvoice(serie, idLocal, cajaFiscal, numero);
        }

        public String ComponeCodigoFactura(String serie, String idLocal, String cajaFiscal, Integer numero) {
            return ObtenerInvoice(serie, idLocal, cajaFiscal, numero);
        }

        /** Printed code of a ticket: terminal / number. */
        public String ComponeCodigoTicket(sdTicket ticket) {
            StringBuilder sb = new StringBuilder();
            // The ticket number is appended after whatever appendCashBox writes for the terminal
            // and separator.
            TicketCashBoxUtils.appendCashBox(ticket, sb, "/");
            sb.append(ticket.GetCabecera().getNumticket());
            return sb.toString();
        }

        // -------------------------------------------------------------- vouchers

        /** Voucher code: kind digit, terminal and document number (e.g. "1" + "01" + "00000042"). */
        public String ComponeCodigoVale(String kind, String caja, Double documento) {
            // The number is truncated to long and padded to eight digits. Example: kind "1",
            // terminal "01" and 42 give "10100000042", and a null kind becomes "0".
            return (kind == null ? "0" : kind) + (caja == null ? "" : caja) + String.format(Locale.ENGLISH, "%08d", documento == null ? 0 : documento.longValue());
        }

        public ValeStruct DesglosaCodigoVale(String code) {
            ValeStruct vs = new ValeStruct();
            // Codes under 11 characters are legacy, and the whole text is the document number.
            if (code == null || code.length() < 11) {
                vs.LEGACY = true;
                vs.KIND = "0";   // no kind, as ComponeCodigoVale composes a code without one; a legacy code is its number alone (valeCode)
                vs.CAJA = "";
                vs.DOCUMENTO = code == null ? "" : code;
                return vs;
            }
            vs.KIND = code.substring(0, 1);
            // Everything between the kind digit and the last eight characters is the terminal, so
            // terminals of any length split back. Example: "10100000042" gives kind "1", terminal
            // "01" and document "00000042", still padded.
            vs.CAJA = code.substring(1, code.length() - 8);
            vs.DOCUMENTO = code.substring(code.length() - 8);
            vs.LEGACY = false;
            return vs;
        }

        /**
         * The voucher code of a document: composed from its kind, terminal and number
         * (ComponeCodigoVale); a legacy voucher is known by its number alone.
         */
        private String valeCode(boolean legacy, String caja, int documento, int kind) {
            // A legacy code has no padding, so document 42 is just "42".
            return legacy ? String.valueOf(documento) : ComponeCodigoVale(String.valueOf(kind), caja, (double) documento);
        }

        /**
         * The payment that carries a voucher: the one a ticket issued (state "G"; the code names that ticket's
         * terminal and number, as the store credits list composes it), else one holding its Vale code; null when
         * there is none or the issued one is used up (state "U", as the store credits and Z reports read it).
         */
        public sdTicketPayment GetValeByCodigo(boolean legacy, String caja, int documento, int kind) {
            // First looks for a payment of the issuing ticket itself in state G or U.
            ContentValues row = issuedVoucher(legacy, caja, documento);
            // An issued voucher that is used up returns null at once, without searching by code.
            if (row != null && "U".equals(row.getAsString("Estado"))) return null;
            // Otherwise takes the newest payment that holds the code, whatever its state.
            if (row == null) row = queryRecord(connectionId, "SELECT * FROM td_CobrosTicket WHERE Vale = ? ORDER BY CodigoTicket DESC", valeCode(legacy, caja, documento, kind));
            if (row == null) return null;
            sdTicketPayment p = new sdTicketPayment();
            fromValues(row, p);
            return p;
        }

        private ContentValues issuedVoucher(boolean legacy, String caja, int documento) {
            // A legacy voucher has no issuing ticket to look up, so it always goes to the search
            // by code. If the ticket has several G or U payments, the first row returned is used.
            return legacy ? null : queryRecord(connectionId, "SELECT * FROM td_CobrosTicket WHERE CodigoCaja = ? AND CodigoTicket = ? AND Estado IN ('G', 'U')", caja, String.valueOf(documento));
        }

        /** Marks a voucher as used: the payment that issued it, else the one holding its code, takes the state "U". */
        public boolean SetValeUsado(boolean legacy, String caja, int documento, int kind) {
            ContentValues issued = issuedVoucher(legacy, caja, documento);   // as GetValeByCodigo finds it, read once
            // Fails when the issued voucher is already used, or, with no issued payment, when no
            // payment holds the code.
            if (issued != null ? "U".equals(issued.getAsString("Estado"))
                    : queryRecord(connectionId, "SELECT * FROM td_CobrosTicket WHERE Vale = ?", valeCode(legacy, caja, documento, kind)) == null) return false;
            fpGenericDataSource ds = openSource();
            ContentValues cv = new ContentValues();
            cv.put("Estado", "U");
            // Marks only the issuing ticket's G rows, or every payment that holds the code; the
            // result is what ds.modify reports.
            boolean ok = issued != null
                    ? ds.modify("td_CobrosTicket", cv, "CodigoCaja = ? AND CodigoTicket = ? AND Estado = 'G'", new String[]{caja, String.valueOf(documento)})
                    : ds.modify("td_CobrosTicket", cv, "Vale = ?", new String[]{valeCode(legacy, caja, documento, kind)});
            closeSource(ds);
            return ok;
        }

        /** Whether a meal voucher (its card or code) was already used in another payment of a ticket. */
        public boolean isTicketRestaurantAlreadyUsed(String code, sdTicket ticket) {
            if (!pBasics.isNotNullAndEmpty(code)) return false;
            // Looks first through the ticket's payments in memory, then through every active saved
            // payment in this database.
            if (ticket != null) {
                for (sdTicketPayment p : ticket.GetPagosTicket())
                    if (pBasics.isEquals(code, p.getVale()) && pBasics.isEquals("A", p.getEstado())) return true;
            }
            return queryRecord(connectionId, "SELECT * FROM td_CobrosTicket WHERE Vale = ? AND Estado = 'A'", code) != null;
        }

        // -------------------------------------------------------------- status

        public void updateTicketCloudStatus(sdTicket ticket, ReceiptCloudStatus status, boolean save) {
            // The header object always changes; the stored row changes only when save is true, and
            // then only that one column.
            ticket.GetCabecera().setCloudStatus(status.name());
            if (save) updateHeaderColumn(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), "CloudStatus", status.name());
        }

        /** Cloud status of a saved ticket (or delivery note) by terminal and number. */
        public void updateTicketCloudStatus(String caja, Integer codigo, ReceiptCloudStatus status) {
            updateHeaderColumn(caja, codigo, "CloudStatus", status.name());
        }

        public void updateTicketFiscalizeStatus(sdTicket ticket, ReceiptFiscalStatus status, boolean save) {
            ticket.GetCabecera().setFiscalizeStatus(status.name());
            if (save) updateHeaderColumn(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), "FiscalizeStatus", status.name());
        }

        public void updateTicketFiscalizeStatus(String caja, Integer codigo, ReceiptFiscalStatus status) {
            updateHeaderColumn(caja, codigo, "FiscalizeStatus", status.name());
        }

        public void updateTicketCloudAndFiscalizeStatus(sdTicket ticket, ReceiptCloudStatus cloud, ReceiptFiscalStatus fiscal, boolean save) {
            updateTicketCloudStatus(ticket, cloud, save);
            updateTicketFiscalizeStatus(ticket, fiscal, save);
        }

        public ReceiptFiscalStatus getReceiptFiscalizeStatus(sdTicket ticket) {
            String value = ticket.GetCabecera().getFiscalizeStatus();
            // A stored name that is null or unknown reads as Disabled.
            for (ReceiptFiscalStatus s : ReceiptFiscalStatus.values()) if (s.name().equals(value)) return s;
            return ReceiptFiscalStatus.Disabled;
        }

        /**
         * Changes one column of the header row and nothing else, with the value stored as given.
         */
        private void updateHeaderColumn(String caja, Integer codigo, String column, String value) {
            fpGenericDataSource ds = openSource();
            ContentValues cv = new ContentValues();
            cv.put(column, value);
            ds.modify("td_CabecerasTicket", cv, "Caja = ? AND Codigo = ?", new String[]{caja, String.valueOf(codigo)});
            closeSource(ds);
        }

        // -------------------------------------------------------------- products

        public boolean productHasModifiers(String codigo) {
            // Checked on "main" whichever database this object uses; only whether some row exists
            // matters.
            return queryRecord("main", "SELECT * FROM tm_ArticulosModificadores WHERE Codigo_Articulo = ? LIMIT 1", codigo == null ? "" : codigo) != null;
        }

        public boolean productHasSupplements(String codigo) {
            return queryRecord("main", "SELECT * FROM tm_ArticulosSuplementos WHERE Codigo_Articulo = ? LIMIT 1", codigo == null ? "" : codigo) != null;
        }

        /**
         * Only "S" counts, so an unknown pack kind is not active.
         */
        public boolean isCompletePackOnKioskActive(String tipoPack) {
            return pBasics.isEquals("S", masterString("t0_Packs", "Codigo", tipoPack, "MustCompleteOnKiosk"));
        }

        public boolean isCompletePackOnPosActive(String tipoPack) {
            return pBasics.isEquals("S", masterString("t0_Packs", "Codigo", tipoPack, "MustCompleteOnPos"));
        }

        /** Whether the ticket already holds a product that needed the age verification (so it was done). */
        public boolean isAGEVEntered(sdTicket ticket) {
            if (ticket == null) return false;
            // Returns true at the first active line whose product needs verification; each line
            // queries its product.
            for (sdTicketLine line : ticket.GetLineasTicket())
                if (pBasics.isEquals("A", line.getEstado()) && GetArticuloAgeVerificationByCodigo(line.getCodigoArticulo())) return true;
            return false;
        }

        /** Whether any active line of the ticket goes to a kitchen printer or monitor. */
        public boolean hasTicketKitchenItems(sdTicket ticket) {
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (!pBasics.isEquals("A", line.getEstado())) continue;
                // A line counts when its production group prints to some kitchen printer or lists
                // a monitor; lines without a group are skipped.
                String group = GetGrupoProduccion(line.getCodigoArticulo());
                if (pBasics.isNotNullAndEmpty(group) && (GetImpresoraCocina(group) != 0 || !GetMonitorCocina(group).isEmpty())) return true;
            }
            return false;
        }

        // -------------------------------------------------------------- copies

        private static final Gson COPIER = new Gson();

        /** Copies the data of one line (with its taxes, modifiers and supplements) into another. */
        public void DuplicateLinea(sdTicketLine source, sdTicketLine target) {
            // A Gson round trip makes a deep copy, so target shares no lists or nested lines with
            // source. Transient fields, which Gson skips, come out with their defaults.
            sdTicketLine copy = COPIER.fromJson(COPIER.toJson(source), sdTicketLine.class);
            // Plain fields are copied one by one into target, which keeps its identity; the lists
            // are set afterwards.
            for (Field f : dataFields(sdTicketLine.class)) {
                try {
                    f.set(target, f.get(copy));
                } catch (IllegalAccessException ignored) {
                }
            }
            target.setImpuestos(copy.getImpuestos());
            target.setModificadores(copy.getModificadores());
            target.setSuplementos(copy.getSuplementos());
        }

        /** Makes target a full copy of source: header, lines, payments, taxes, discounts and extra information; returns target. */
        public sdTicket DuplicarTicketCompleto(sdTicket source, sdTicket target) {
            // The same round trip for the whole ticket, so AbonarTicket can change the copy while
            // source stays as loaded.
            sdTicket copy = COPIER.fromJson(COPIER.toJson(source), sdTicket.class);
            target.Freeze();
            // Iterates over a copy of target's lines because DeleteLineaTicket removes from that
            // list.
            for (sdTicketLine line : new ArrayList<>(target.GetLineasTicket())) target.DeleteLineaTicket(line);
            target.SetCabecera(copy.GetCabecera());
            for (sdTicketLine line : copy.GetLineasTicket()) target.AddTicketLineaNoNotifyCreation(line);
            target.SetPagosTicket(copy.GetPagosTicket());
            // These lists are cleared and refilled in place, so anything holding target's own
            // lists still sees the new contents.
            target.GetImpuestosTicket().clear();
            target.GetImpuestosTicket().addAll(copy.GetImpuestosTicket());
            target.GetDtosTicket().clear();
            target.GetDtosTicket().addAll(copy.GetDtosTicket());
            target.GetInfoExtraTicket().clear();
            target.GetInfoExtraTicket().addAll(copy.GetInfoExtraTicket());
            target.UnFreezeNoRecalc();
            return target;
        }


        // -------------------------------------------------------------- counters

        /** Open tickets on a table. */
        public int GetNumTicketsByPuesto(String zona, String puesto) {
            // Counts every open ticket of the table, which can be more than one.
            ContentValues row = queryRecord(connectionId, "SELECT COUNT(*) AS N FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = ?",
                    zona == null ? "" : zona, puesto == null ? "" : puesto);
            return (row == null || row.getAsInteger("N") == null) ? 0 : row.getAsInteger("N");
        }

        /** Receipts (paid tickets) of this database created this month. */
        public int GetNumTicketsThisMonth() {
            String month = pBasics.getFieldFromDate(new Date()).substring(0, 6);
            // Counts only tickets with Estado "A" whose FechaCreacion starts with the current year
            // and month.
            ContentValues row = queryRecord(connectionId, "SELECT COUNT(*) AS N FROM td_CabecerasTicket WHERE Estado = ? AND substr(FechaCreacion, 1, 6) = ?", "A", month);
            return (row == null || row.getAsInteger("N") == null) ? 0 : row.getAsInteger("N");
        }

        /** Makes n the number the next NextTicket of the terminal gives (a number the server handed out). */
        public void SetNextTicket(String caja, int n) {
            // Stores n - 1 because NextTicket adds one. NextTicket still uses the highest saved
            // ticket + 1 when that is larger; for example, after SetNextTicket("01", 200) it gives
            // 200 unless ticket 200 or higher exists.
            fpConfigData.setConfig("CAJA", "NTICKET" + trainingSuffix() + caja, String.valueOf(n - 1));
        }

        /** Takes the next credit note number of a series. */
        public int NextAbono(String serie, String terminal) {
            // Works like NextFiscal, but on the NABONO key and its MIN floor.
            int next = CurrentAbono(serie, terminal) + 1;
            fpConfigData.setConfig("CAJA", ComponeAbonoNumerationConfig(serie, GetEmpresaIdLocal(), terminal), String.valueOf(next));
            return next;
        }

        public void IncNumImpresiones(String caja, Integer codigo) {
            // Reads, adds one and writes back in separate steps; the count is stored as a decimal,
            // so 2 becomes 3.0. An unknown ticket changes nothing.
            ContentValues row = queryRecord(connectionId, "SELECT Impresiones FROM td_CabecerasTicket WHERE Caja = ? AND Codigo = ?", caja == null ? "" : caja, String.valueOf(codigo));
            if (row == null) return;
            double n = row.getAsDouble("Impresiones") == null ? 0d : row.getAsDouble("Impresiones");
            fpGenericDataSource ds = openSource();
            ContentValues cv = new ContentValues();
            cv.put("Impresiones", n + 1);
            ds.modify("td_CabecerasTicket", cv, "Caja = ? AND Codigo = ?", new String[]{caja, String.valueOf(codigo)});
            closeSource(ds);
        }

        public void updateTicketProformaPrinted(String caja, Integer codigo, boolean printed) {
            // Stored as "S" or "N".
            updateHeaderColumn(caja, codigo, "ProformaPrinted", printed ? "S" : "N");
        }

        // -------------------------------------------------------------- printing

        /** The printed receipt of a ticket: company, number, lines, taxes, payments and totals. */
        private TicketData buildTicketData(sdTicket ticket, int language, String title, boolean withPrices) {
            TicketData data = new TicketData();
            data.BetType = "multiple";
            ContentValues e = empresa();
            if (e != null) {
                // Flag fields hold "Yes" or "" for the template to test. The company block is
                // filled only when a t0_Empresa row exists.
                data.ISCABECERALIBRE = "";
                data.ISNOTCABECERALIBRE = "Yes";
                data.NombreFiscal = e.getAsString("NombreFiscal");
                data.NombreEmpresa = e.getAsString("NombreComercial");
                data.Direccion = e.getAsString("Direccion");
                data.Poblacion = e.getAsString("Poblacion");
                data.CPostal = e.getAsString("CPostal");
                data.Provincia = e.getAsString("Provincia");
                data.Telefono = e.getAsString("Telefono");
                data.Email = e.getAsString("Email");
                data.NIF = e.getAsString("NIF");
                // The logo is attached only while the printer flag is false; this method never
                // sets the flag.
                if (!isPrinterInitialized(null)) {
                    data.Logotipo = e.getAsByteArray("Imagen");
                    data.cargar_logotipo = data.Logotipo == null ? "" : "Yes";
                }
            }
            sdTicketHeader h = ticket.GetCabecera();
            data.label_facturaabono = title;
            // A ticket with a series or a nonzero fiscal number prints its invoice code; any other
            // ticket prints its plain ticket code.
            data.NumFactura = pBasics.isNotNullAndEmpty(h.getSerieFiscal()) || (h.getNumfiscal() != null && h.getNumfiscal() != 0)
                    ? ComponeCodigoFactura(ticket) : ComponeCodigoTicket(ticket);
            data.CajaCobro = h.getCaja();
            // Uses the charge date when set, otherwise the creation date, and the current time
            // when neither parses.
            Date date = pBasics.getDateFromField(pBasics.isNotNullAndEmpty(h.getFechaCobro()) ? h.getFechaCobro() : h.getFechaCreacion());
            if (date == null) date = new Date();
            data.Fecha = pBasics.getStringFromDate(date);
            data.Hora = pBasics.getStringFromTime(date);
            // Shows the user who charged the ticket, or the creator when nobody has charged it
            // yet.
            data.Empleado = pBasics.isNotNullAndEmpty(h.getUsuarioCobro()) ? getNombreUsuario(h.getUsuarioCobro()) : getNombreUsuario(h.getUsuarioCreacion());
            if (pBasics.isNotNullAndEmpty(h.getPuesto())) {
                data.imprimir_puesto = "Yes";
                // The zone name followed by the table code, separated by a space.
                data.nombre_puesto = GetNombreZona(h.getZona()) + " " + h.getPuesto();
            } else {
                data.imprimir_puesto = "";
            }
            // The customer is read again from tm_Clientes, not from the name stored on the header.
            ContentValues cliente = pBasics.isNotNullAndEmpty(h.getCliente()) ? GetClienteByCodigo(h.getCliente()) : null;
            if (cliente != null) {
                data.imprimir_cliente = "Yes";
                data.no_imprimir_cliente = "";
                data.nombre_cliente = cliente.getAsString("Nombre");
                data.nif_cliente = cliente.getAsString("NIF");
                data.direccion_cliente = cliente.getAsString("Direccion");
                data.poblacion_cliente = cliente.getAsString("Poblacion");
                data.cpostal_cliente = cliente.getAsString("CPostal");
                data.provincia_cliente = cliente.getAsString("Provincia");
                data.telefono_cliente = cliente.getAsString("Telefono");
            } else {
                data.imprimir_cliente = "";
                data.no_imprimir_cliente = "Yes";
            }
            double subtotal = 0d;
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                // Only active lines print. Supplements follow their parent whatever their own
                // state.
                if (!pBasics.isEquals("A", line.getEstado())) continue;
                TicketData.ReceiptLegData leg = data.new ReceiptLegData();
                leg.Unidades = line.getUnidades() == null ? 0d : line.getUnidades();
                leg.Codigo_Articulo = line.getCodigoArticulo();
                leg.Nombre_Articulo = pBasics.isNotNullAndEmpty(line.getNombre()) ? line.getNombre() : line.getNombreArticulo();
                leg.AddNombreArticulo(leg.Nombre_Articulo);
                if (withPrices) {
                    leg.Precio_Unitario = line.getImporteArticulo() == null ? 0d : line.getImporteArticulo();
                    leg.Precio_Total = line.getImporteTotal() == null ? 0d : line.getImporteTotal();
                    // Example: 3 × 2.50 is 7.50 gross, and a 10 percent discount with a line total
                    // of 6.75 prints 0.75 as the discount.
                    leg.Precio_Bruto = leg.Unidades * leg.Precio_Unitario;
                    if (line.getPorcentajeDescuento() != null && line.getPorcentajeDescuento() != 0) {
                        leg.Is_Descuento = "Yes";
                        leg.Is_Not_Descuento = "No";
                        leg.Porcentaje_Descuento = String.valueOf(line.getPorcentajeDescuento());
                        leg.Importe_Descuento = leg.Precio_Bruto - leg.Precio_Total;
                    }
                }
                for (sdTicketLine sup : line.getSuplementos()) {
                    TicketData.ReceiptSuplementosData sd = data.new ReceiptSuplementosData();
                    sd.Unidades = sup.getUnidades() == null ? 0d : sup.getUnidades();
                    sd.Codigo_Articulo = sup.getCodigoArticulo();
                    sd.Nombre_Articulo = pBasics.isNotNullAndEmpty(sup.getNombre()) ? sup.getNombre() : sup.getNombreArticulo();
                    sd.AddNombreArticulo(sd.Nombre_Articulo);
                    if (withPrices) {
                        sd.Precio_Unitario = sup.getImporteArticulo() == null ? 0d : sup.getImporteArticulo();
                        sd.Precio_Total = sup.getImporteTotal() == null ? 0d : sup.getImporteTotal();
                    }
                    leg.AddSuplemento(sd);
                }
                // The subtotal adds the parent lines' Precio_Total only; supplement totals are not
                // added.
                subtotal += leg.Precio_Total;
                data.AddLeg(leg);
            }
            if (withPrices) {
                data.total_subtotal = subtotal;
                data.Total = h.getImporteDouble();
                data.total_descuento = h.getImporte_Descuentos() == null ? 0d : h.getImporte_Descuentos();
                for (sdTicketTax t : ticket.GetImpuestosTicket()) {
                    TicketData.ReceiptImpData imp = new TicketData.ReceiptImpData();
                    imp.nombre_impuesto = GetNombreImpuesto(t.getCodigo_Impuesto());
                    imp.base_imponible = t.getBase_Imponible() == null ? 0d : t.getBase_Imponible();
                    imp.cuota_impuesto = t.getCuota() == null ? 0d : t.getCuota();
                    imp.porcentaje = t.getPorcentaje() == null ? "" : String.valueOf(t.getPorcentaje());
                    // The tax total is the sum of the Cuota of the ticket's tax rows.
                    data.total_cuota += imp.cuota_impuesto;
                    data.AddImp(imp);
                }
                double received = 0d;
                for (sdTicketPayment p : ticket.GetPagosTicket()) {
                    if (!pBasics.isEquals("A", p.getEstado())) continue;
                    TicketData.ReceiptEntData ent = data.new ReceiptEntData();
                    ent.medio_pago = pBasics.isNotNullAndEmpty(p.getMedioPago_Nombre()) ? p.getMedioPago_Nombre() : GetNombreMedioPagoByCodigo(p.getMedioPago());
                    // TotalRecibido is preferred so that the cash handed over is printed; Importe
                    // is used when it is null.
                    ent.importe = p.getTotalRecibido() == null ? (p.getImporte() == null ? 0d : p.getImporte()) : p.getTotalRecibido();
                    received += ent.importe;
                    data.AddEnt(ent);
                }
                data.total_entregado = received;
                double tip = GetPropina(h);
                // Change is what was received beyond the total plus the tip, and never negative.
                // Example: 20.00 received on 17.00 with a 1.00 tip prints 2.00.
                data.total_cambio = received > data.Total + tip ? received - data.Total - tip : 0d;
                data.tips_ammount = tip;
                data.total_with_tips = data.Total + tip;
            }
            // Training receipts are marked from this object's training flag, not from the
            // connection.
            data.trainingticket = training ? "Yes" : "";
            return data;
        }

        private void printTicketData(sdTicket ticket, int copies, boolean cut, int language, String title, boolean withPrices) throws IOException {
            // -1 selects the printer's configured language.
            int lang = language == -1 ? cCore.INSTANCE.getLanguageIdPrinter() : language;
            // A copies value of 0 or less still prints once, and the data is rebuilt for each
            // copy.
            for (int i = 0; i < Math.max(1, copies); i++) {
                TicketData data = buildTicketData(ticket, lang, title, withPrices);
                data.cortar_papel = cut ? "Yes" : "";
                cDailyCash.printVoucher(data, lang);
            }
        }

        /** Prints the ticket (copies times); cut cuts the paper after each copy. */
        public void PrintTicket(sdTicket ticket, int copies, Boolean cut) throws IOException {
            // A null cut counts as true. This form never marks a copy and never opens the drawer,
            // but it still counts the print.
            printTicketData(ticket, copies, cut == null || cut, -1, "", true);
            countPrint(ticket);
        }

        /** Prints the ticket; cut cuts the paper after each copy, forceOpen opens the drawer. */
        public void PrintTicket(sdTicket ticket, int copies, Boolean cut, boolean forceOpen) throws IOException {
            PrintTicket(ticket, copies, cut, forceOpen, -1);
        }

        /**
         * A ticket printed before (its print count, which each print raises) is a reprint, marked as
         * a copy. A ticket paid from a cashless account is printed with the account balance before
         * and after it, once the account has been read (CashLessAccountCallback, then PrintTicketWithBalance).
         */
        public void PrintTicket(sdTicket ticket, int copies, Boolean cut, boolean forceOpen, int language) throws IOException {
            // The print count is read before anything is printed, so the first print of a ticket
            // is not a copy and every later one is.
            boolean reprint = ticket.GetCabecera().getNumImpresiones() != null && ticket.GetCabecera().getNumImpresiones() > 0;
            // In the cashless case this method returns before printing, opening the drawer or
            // counting anything.
            if (cPersistCashLess.hasTicketCashlessInformation(ticket)) {
                cPersistCashLess.getIdentityCardAndAccount(cPersistCashLess.getTicketCashlessIdentityCardId(ticket),
                        new CashLessAccountCallback(this, ticket, copies, reprint, forceOpen, language, cut == null || cut));
                return;
            }
            String title = reprint ? cCore.INSTANCE.getMasterLanguageString("COPIA") : "";
            printTicketData(ticket, copies, cut == null || cut, language, title, true);
            // The drawer opens after every copy has printed.
            if (forceOpen) openDrawer();
            // Counted once per call, however many copies were printed.
            countPrint(ticket);
        }

        /** Prints the ticket with the cashless account balance before and after it in the footer. */
        public void PrintTicketWithBalance(sdTicket ticket, int copies, Boolean reprint, boolean forceOpen, int language, boolean cut, double initialBalance, double finalBalance) throws IOException {
            int lang = language == -1 ? cCore.INSTANCE.getLanguageIdPrinter() : language;
            String title = Boolean.TRUE.equals(reprint) ? cCore.INSTANCE.getMasterLanguageString("COPIA") : "";
            for (int i = 0; i < Math.max(1, copies); i++) {
                TicketData data = buildTicketData(ticket, lang, title, true);
                // Both balance lines go into the footer of every copy, formatted with the app's
                // number format.
                data.AddPie(cCore.INSTANCE.getMasterLanguageString("SALDO_INICIAL", lang) + " " + cCore.INSTANCE.getComputedNFormat().format(initialBalance));
                data.AddPie(cCore.INSTANCE.getMasterLanguageString("SALDO_FINAL", lang) + " " + cCore.INSTANCE.getComputedNFormat().format(finalBalance));
                data.cortar_papel = cut ? "Yes" : "";
                cDailyCash.printVoucher(data, lang);
            }
            if (forceOpen) openDrawer();
            countPrint(ticket);
        }

        private void countPrint(sdTicket ticket) {
            Double n = ticket.GetCabecera().getNumImpresiones();
            // The object's count is raised here, and the stored count is read again and raised by
            // IncNumImpresiones.
            ticket.GetCabecera().setNumImpresiones((n == null ? 0d : n) + 1);
            IncNumImpresiones(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket());
        }

        private void openDrawer() {
            // Nothing happens when no drawer device can be loaded.
            com.selvorix.base.components.devices.fpDeviceDrawer drawer = dDevices.loadDeviceDrawer();
            if (drawer != null) drawer.Command_OpenDrawer();
        }

        /** Prints the bill of an open ticket (a proforma) and marks it printed. */
        public void PrintProforma(sdTicket ticket, int copies, Boolean cut) throws IOException {
            PrintProforma(ticket, copies, cut, -1, true);
        }

        public void PrintProforma(sdTicket ticket, int copies, Boolean cut, int language) throws IOException {
            PrintProforma(ticket, copies, cut, language, true);
        }

        public void PrintProforma(sdTicket ticket, int copies, Boolean cut, int language, boolean markPrinted) throws IOException {
            // Proformas are not counted as prints, so a later receipt print is still not a copy.
            printTicketData(ticket, copies, cut == null || cut, language, cCore.INSTANCE.getMasterLanguageString("PROFORMA"), true);
            if (markPrinted) {
                // Marked both on the object and on the stored header.
                ticket.GetCabecera().setProformaPrinted("S");
                updateTicketProformaPrinted(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), true);
            }
        }

        /** Prints the gift ticket: the lines without prices. */
        public void PrintTicketRegalo(sdTicket ticket, int copies, Boolean cut) throws IOException {
            PrintTicketRegalo(ticket, copies, cut, -1);
        }

        public void PrintTicketRegalo(sdTicket ticket, int copies, Boolean cut, int language) throws IOException {
            // With withPrices false, lines and supplements print without prices, and no totals,
            // taxes or payments are filled.
            printTicketData(ticket, copies, cut == null || cut, language, cCore.INSTANCE.getMasterLanguageString("TICKET REGALO"), false);
        }

        /** Prints the voucher a payment created (its code and amount) with the ticket's data. */
        public void PrintVale(sdTicket ticket, sdTicketPayment payment, int language) throws IOException {
            int lang = language == -1 ? cCore.INSTANCE.getLanguageIdPrinter() : language;
            TicketData data = buildTicketData(ticket, lang, cCore.INSTANCE.getMasterLanguageString("VALE"), false);
            // The lines are dropped, so only the ticket header data, the voucher code and its
            // amount print.
            data.Legs = null;
            if (payment != null) {
                // The absolute value is printed, so a negative voucher payment shows as positive;
                // without a payment no amount is set here.
                double amount = payment.getImporte() == null ? 0d : Math.abs(payment.getImporte());
                data.Total = amount;
                data.codebarcode = payment.getVale();
                // The barcode is printed only when the payment has a voucher code.
                data.MUSTPRINTCODEBARCODE = pBasics.isNotNullAndEmpty(payment.getVale()) ? "Yes" : "No";
            }
            data.cortar_papel = "Yes";
            cDailyCash.printVoucher(data, lang);
        }

        /** Prints the card payment voucher of a ticket payment (the amount, when given, in place of the payment's). */
        public void PrintVoucher(sdTicket ticket, PaymentStructCommon payment, Boolean reprint, voucherKindEnum kind, boolean forceOpen, boolean tipsEntered, boolean tipsEnabled, Double amount) throws IOException {
            int lang = cCore.INSTANCE.getLanguageIdPrinter();
            int copies = kind == voucherKindEnum.bothCopy ? 2 : 1;
            for (int i = 0; i < copies; i++) {
                TicketData data = buildTicketData(ticket, lang, Boolean.TRUE.equals(reprint) ? cCore.INSTANCE.getMasterLanguageString("COPIA") : "", false);
                data.Legs = null;
                // Amount order: the explicit amount, then the terminal's transactionAmount (0 when
                // it does not parse), then the ticket amount.
                data.Total = amount != null ? amount : (payment != null ? toDouble(payment.transactionAmount, 0d) : ticket.GetCabecera().getImporteDouble());
                if (payment != null) {
                    TicketData.ReceiptEntData ent = data.new ReceiptEntData();
                    // The payment line shows the card number and authorization code instead of a
                    // method name.
                    ent.medio_pago = (payment.carholderNumber == null ? "" : payment.carholderNumber) + " " + (payment.authCode == null ? "" : payment.authCode);
                    ent.importe = data.Total;
                    data.AddEnt(ent);
                }
                data.ISTIPENABLED = tipsEnabled ? "Yes" : "";
                data.ISTIPENTERED = tipsEntered ? "Yes" : "";
                // ISTIPENTERED and ISTIPNOTENTERED are always opposite, so the template shows
                // exactly one of them.
                data.ISTIPNOTENTERED = tipsEntered ? "" : "Yes";
                data.cortar_papel = "Yes";
                cDailyCash.printVoucher(data, lang);
            }
            if (forceOpen) openDrawer();
        }

        /** Prints the data protection consent of a customer (name, tax id and address) to be signed. */
        public void PrintLOPD(ContentValues customer) throws IOException {
            GenericPrintData data = new GenericPrintData();
            data.titulo = cCore.INSTANCE.getMasterLanguageString("LOPD");
            data.ISPRINT2LINEAS = "Yes";
            data.ISNOTPRINT2LINEAS = "No";
            data.Legs = new ArrayList<>();
            for (String column : new String[]{"Nombre", "NIF", "Direccion", "Poblacion", "CPostal", "Provincia", "Telefono", "Email"}) {
                // Only filled columns print, as pairs of column name and value; a null customer
                // prints the title alone.
                if (customer == null || !pBasics.isNotNullAndEmpty(customer.getAsString(column))) continue;
                GenericPrintData.ReceiptLegData leg = data.new ReceiptLegData();
                leg.TextoLinea1 = column;
                leg.TextoLinea2 = customer.getAsString(column);
                data.Legs.add(leg);
            }
            cGenericPrint.GenericPrint(data, true, cCore.INSTANCE.getLanguageIdPrinter());
        }

        /**
         * The meal allowance slip of a ticket: for each of the given people, the share of the
         * amount the taxes allow (tm_Impuestos.PorFicheRepas of each line's tax, all of it when
         * none is set). One text line a row.
         */
        public String GenerateFicheRepas(sdTicket ticket, int language, int people, String name) {
            int lang = language == -1 ? cCore.INSTANCE.getLanguageIdPrinter() : language;
            double eligible = 0d;
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (!pBasics.isEquals("A", line.getEstado()) || line.getImporteTotal() == null) continue;
                ContentValues tax = getImpuestoIva(line.getCodigoImpuesto());
                // A tax with no PorFicheRepas, or 0, counts the whole line. Example: a 30.00 line
                // at 50 percent adds 15.00.
                double pct = (tax == null || tax.getAsDouble("PorFicheRepas") == null || tax.getAsDouble("PorFicheRepas") == 0) ? 100d : tax.getAsDouble("PorFicheRepas");
                eligible += line.getImporteTotal() * pct / 100d;
            }
            // A people value of 0 or less counts as one person.
            int n = Math.max(1, people);
            // Each share is rounded, but the total line prints the unrounded eligible sum; for
            // example, 10.00 for 3 people prints 3.33 three times and a total of 10.00.
            double share = pBasics.roundd(eligible / n, cCore.INSTANCE.getCurrencyDecimals());
            StringBuilder sb = new StringBuilder();
            sb.append(GetEmpresaNombreComercial()).append('\n');
            sb.append(cCore.INSTANCE.getMasterLanguageString("FICHE REPAS", lang)).append(' ').append(ComponeCodigoTicket(ticket)).append('\n');
            if (pBasics.isNotNullAndEmpty(name)) sb.append(name).append('\n');
            for (int i = 1; i <= n; i++) sb.append(i).append('/').append(n).append(' ').append(cCore.INSTANCE.getComputedNFormat().format(share)).append('\n');
            sb.append(cCore.INSTANCE.getMasterLanguageString("TOTAL", lang)).append(' ').append(cCore.INSTANCE.getComputedNFormat().format(eligible)).append('\n');
            return sb.toString();
        }

        /** Prints a text slip (one line a row), copies extra copies after the first. */
        public void PrintFicheRepas(String text, int copies, int language) throws IOException {
            int lang = language == -1 ? cCore.INSTANCE.getLanguageIdPrinter() : language;
            // Runs copies + 1 times, so copies 0 prints once and copies 2 prints three times.
            for (int c = 0; c <= Math.max(0, copies); c++) {
                GenericPrintData data = new GenericPrintData();
                data.ISPRINT2LINEAS = "No";
                data.ISNOTPRINT2LINEAS = "Yes";
                data.Legs = new ArrayList<>();
                // Each newline-separated row becomes one print line; split drops empty rows at the
                // end.
                for (String row : text.split("\n")) {
                    GenericPrintData.ReceiptLegData leg = data.new ReceiptLegData();
                    leg.TextoLinea1 = row;
                    data.Legs.add(leg);
                }
                cGenericPrint.GenericPrint(data, true, lang);
            }
        }

        /** The receipt of a ticket as screen items (the same template the printer uses). */
        public com.selvorix.base.components.viewlib.TemplateManager.TemplatePreview PreviewTicket(sdTicket ticket, int copies, boolean reprint, int language) throws Exception {
            // A language of 0 or less selects the printer's language, while the print methods
            // treat only -1 that way.
            return preview(buildTicketData(ticket, language <= 0 ? cCore.INSTANCE.getLanguageIdPrinter() : language,
                    reprint ? cCore.INSTANCE.getMasterLanguageString("COPIA") : "", true), language);
        }

        /** The receipt preview with the customer account balance before and after the ticket. */
        public com.selvorix.base.components.viewlib.TemplateManager.TemplatePreview PreviewTicketWithAccountBalance(sdTicket ticket, int copies, boolean reprint, int language, Double initialBalance, Double finalBalance) throws Exception {
            TicketData data = buildTicketData(ticket, language <= 0 ? cCore.INSTANCE.getLanguageIdPrinter() : language,
                    reprint ? cCore.INSTANCE.getMasterLanguageString("COPIA") : "", true);
            data.AddPie(cCore.INSTANCE.getMasterLanguageString("SALDO_INICIAL") + " " + cCore.INSTANCE.getComputedNFormat().format(initialBalance == null ? 0d : initialBalance));
            data.AddPie(cCore.INSTANCE.getMasterLanguageString("SALDO_FINAL") + " " + cCore.INSTANCE.getComputedNFormat().format(finalBalance == null ? 0d : finalBalance));
            return preview(data, language);
        }

        private com.selvorix.base.components.viewlib.TemplateManager.TemplatePreview preview(TicketData data, int language) throws Exception {
            com.selvorix.base.components.viewlib.TemplateManager man = new com.selvorix.base.components.viewlib.TemplateManager();
            fpDevicePrinter printer = dDevices.loadDevicePrinter();
            // Without a printer device the default character table is loaded.
            if (printer == null) man.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
            else man.Init(cCore.INSTANCE.getContext().getAssets().open(printer.Get_Command_Characters()));
            man.sizeCompress = cDailyCash.compactFontSize;
            man.sizeNormal = cDailyCash.normalFontSize;
            man.PrintLanguage = language <= 0 ? cCore.INSTANCE.getLanguageIdPrinter() : language;
            man.DevicePRT = printer;
            // Loads the Recibo.xml receipt template through PrinterAssetOpener for the configured
            // printer.
            man.LoadTemplate(PrinterAssetOpener.openPrinterAsset(printer, "Recibo.xml", cCore.INSTANCE.getContext().getAssets()), "", "PruebaReceipt", "xml/Recibo.xml");
            // Logos are switched off for previews, overriding whatever buildTicketData set.
            data.MUSTPRINTLOGOTIPOCABECERA = "";
            data.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            data.MUSTPRINTLOGOTIPOPIE = "";
            data.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            com.selvorix.base.components.viewlib.CustomViewEngine engine = new com.selvorix.base.components.viewlib.CustomViewEngine();
            engine.setDataToPrint(data);
            return engine.Print(man, "", "PruebaReceipt");
        }

        /** Frees the images a preview made and empties it. */
        public void ClearTemplateItems(com.selvorix.base.components.viewlib.TemplateManager.TemplatePreview preview) {
            if (preview == null || preview.TCI == null) return;
            for (com.selvorix.base.components.viewlib.TemplateManager.TemplateCreatedItem item : preview.TCI) {
                // Bitmaps already recycled are skipped, so calling this again on the same preview
                // recycles nothing twice; the list is emptied afterwards.
                if (item._Image != null && !item._Image.isRecycled()) item._Image.recycle();
                if (item._TextImage != null && !item._TextImage.isRecycled()) item._TextImage.recycle();
            }
            preview.TCI.clear();
        }

        // -------------------------------------------------------------- kitchen and vending

        /**
         * Sends the ticket (or one line of it) to the kitchen printers and monitors, giving it a
         * kitchen code first when it has none: the lines of an order code, claimed (called to be
         * prepared) or passed (served) as the flags say.
         */
        public void SendTicketToKitchen(sdTicket ticket, String orderCode, sdTicketLine line, boolean claimToKitchen, boolean passToKitchen) throws IOException {
            // A null or 0 kitchen code takes the next one from NextCocina, as SaveTicket does; it
            // is set on the object only and not saved here.
            if (ticket.GetCabecera().getCodigoCocina() == null || ticket.GetCabecera().getCodigoCocina() == 0)
                ticket.GetCabecera().setCodigoCocina(NextCocina());
            // The KDS order is sent first, and only when some monitor exists; printing to the
            // kitchen printers always follows.
            if (isMonitorActivated()) com.selvorix.base.common.psCommon.INSTANCE.factoryKDSSendProductionOrderCallback(ticket);
            cProduction.printTicketKitchen(ticket, true, orderCode, line, claimToKitchen, passToKitchen);
        }

        /** Sends the vending codes of the ticket's products (one per unit) to the vending machine, when one is set up. */
        public void SendVendingMachine(sdTicket ticket) {
            // Nothing is sent without a configured machine, and nothing is sent when a configured
            // machine cannot be loaded.
            if (ticket == null || !dDevices.isDeviceVendingMachineConfigured()) return;
            com.selvorix.base.components.devices.fpDeviceVendingMachine machine = dDevices.loadDeviceVendingMachine();
            if (machine == null) return;
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                if (!pBasics.isEquals("A", line.getEstado())) continue;
                String code = masterString("tm_Articulos", "Codigo", line.getCodigoArticulo(), "VendingCode");
                if (!pBasics.isNotNullAndEmpty(code)) continue;
                // Units are rounded to whole numbers, so 2.6 sends the code three times and 0.4
                // sends nothing; negative units send nothing.
                int units = line.getUnidades() == null ? 0 : (int) Math.round(line.getUnidades());
                for (int i = 0; i < units; i++) machine.Command_SendData(code);
            }
        }

        // -------------------------------------------------------------- voiding

        /** Marks an open ticket void: its state "D" and every line discarded, then saved. */
        public void VoidTicket(sdTicket ticket) {
            // One timestamp is used for every line and for the header.
            String now = pBasics.getFieldFromDate(new Date());
            ticket.Freeze();
            for (sdTicketLine line : ticket.GetLineasTicket()) {
                // Lines already discarded keep their original discard date and user.
                if (!pBasics.isEquals("A", line.getEstado())) continue;
                line.setEstado("D");
                line.setFechaDescarte(now);
                line.setUsuarioDescarte(cMainObject.INSTANCE.getUSUARIO());
            }
            ticket.GetCabecera().setEstado("D");
            ticket.GetCabecera().setFechaCobro(now);
            ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
            ticket.UnFreeze();
            // Saved right away on the caller's thread and released (Owner cleared), with no
            // callback.
            saveAndNotify(ticket, true, null);
        }

        /** Pays back the payment terminal data of voided card payments into the credit note's payments. */
        public void ConcilePaymentInfo(sdTicket ticket, ArrayList<VoidInfoPayment> voidPayments) {
            if (ticket == null || voidPayments == null) return;
            // For each payment, every void whose original reference equals its PAYMENT_ID
            // overwrites its terminal data; with several matches the last one wins.
            for (sdTicketPayment p : ticket.GetPagosTicket()) {
                for (VoidInfoPayment v : voidPayments) {
                    if (v.infopaymentOriginal != null && v.infopaymentNew != null
                            && pBasics.isEquals(v.infopaymentOriginal.referenceNumber, p.getPAYMENT_ID()))
                        SaveInfoPaymentToPago(v.infopaymentNew, p);
                }
            }
        }

        /**
         * Creates the credit note of a closed ticket: a copy with negated units, amounts and
         * payments (unless skipPaymentVoid), numbered as a new ticket of this terminal (its fiscal
         * number the next of the ticket kind's amend series), linked both
         * ways (CajaAbonado/CodigoAbonado on the note, CajaAbono/CodigoAbono on the ticket).
         */
        public void AbonarTicket(String caja, int codigo, boolean skipPaymentVoid, OnAbonarTicketListener listener) {
            // The source is read from this object's database, and a missing one gets three nulls.
            sdTicket source = GetTicketByCodigo(caja, codigo);
            if (source == null) {
                if (listener != null) listener.onAmmendTicket(null, null, null);
                return;
            }
            sdTicket amend = new sdTicket();
            // The note starts as a deep copy, so changing it leaves source untouched until source
            // is updated below.
            DuplicarTicketCompleto(source, amend);
            String now = pBasics.getFieldFromDate(new Date());
            amend.Freeze();
            sdTicketHeader h = amend.GetCabecera();
            h.setCaja(Get_Caja());
            // Takes a real ticket number for this terminal and advances the counter; this terminal
            // may differ from the source's.
            h.setNumticket(NextTicket(Get_Caja(), false));
            h.setCajaAbonado(caja);
            h.setCodigoAbonado(codigo);
            h.setCajaAbono(null);
            // The note itself has not been credited, so its own credit-note link is cleared.
            h.setCodigoAbono(0);
            h.setSerieFiscal(cPersistTiposTicket.getSerieAbono(h.getTipoTicket()));   // its own number, of the amend series
            h.setCajaFiscal(Get_Caja());
            // Takes the next credit note number of that series before the save.
            h.setNumfiscal(NextAbono(h.getSerieFiscal(), Get_Caja()));
            h.setTipo("A");                  // the credit note (A Abono); its ticket becomes B Abonado
            h.setNumImpresiones(0d);         // not printed yet: its first print is no copy
            h.setFechaCreacion(now);
            h.setFechaCobro(now);
            h.setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
            h.setCloudStatus(ReceiptCloudStatus.PendingToSend.name());
            for (sdTicketLine line : amend.GetLineasTicket()) {
                // Unit prices stay as they were; only units and line totals change sign, so 2 ×
                // 3.50 = 7.00 becomes −2 units and −7.00.
                if (line.getUnidades() != null) line.setUnidades(-line.getUnidades());
                if (line.getImporteTotal() != null) line.setImporteTotal(-line.getImporteTotal());   // the totals are summed from it
                for (sdTicketLine sup : line.getSuplementos()) {
                    if (sup.getUnidades() != null) sup.setUnidades(-sup.getUnidades());
                    if (sup.getImporteTotal() != null) sup.setImporteTotal(-sup.getImporteTotal());
                }
            }
            // With skipPaymentVoid the note carries no payments at all.
            if (skipPaymentVoid) {
                amend.SetPagosTicket(new ArrayList<sdTicketPayment>());
            } else {
                for (sdTicketPayment p : amend.GetPagosTicket()) {
                    if (p.getImporte() != null) p.setImporte(-p.getImporte());
                    if (p.getTotalRecibido() != null) p.setTotalRecibido(-p.getTotalRecibido());
                    if (p.getImporteDivisa() != null) p.setImporteDivisa(-p.getImporteDivisa());
                    // Payment states and terminal data are kept; only the amounts change sign and
                    // the creation date is renewed.
                    p.setFechaCreacion(now);
                }
            }
            amend.UnFreeze();
            // The note is saved first, and the source is left unchanged when that save fails.
            if (!writeTicket(amend, true)) {
                if (listener != null) listener.onAmmendTicket(null, null, null);
                return;
            }
            source.GetCabecera().setCajaAbono(amend.GetCabecera().getCaja());
            source.GetCabecera().setCodigoAbono(amend.GetCabecera().getNumticket());
            // The source then takes the link and type "B" and is saved again, released, before the
            // listener receives both tickets.
            source.GetCabecera().setTipo("B");
            writeTicket(source, true);
            if (listener != null) listener.onAmmendTicket(amend, source, null);
        }

        /**
         * The form the receipt search calls: the credit note is made as above, and rectifiedTicket
         * (the rectifying ticket issued with the note, null for a plain refund) is handed back to
         * the listener as its third ticket. The flag's meaning the callers don't show (both pass
         * true).
         */
        public void AbonarTicket(String caja, int codigo, boolean skipPaymentVoid, OnAbonarTicketListener listener, boolean flag, sdTicket rectifiedTicket) {
            // On success the third ticket is rectifiedTicket. On failure amendTicket is null and
            // the original null extraTicket is passed through.
            AbonarTicket(caja, codigo, skipPaymentVoid, listener == null ? null : (amendTicket, sourceTicket, extraTicket) ->
                    listener.onAmmendTicket(amendTicket, sourceTicket, amendTicket == null ? extraTicket : rectifiedTicket));
        }

        /** As AbonarTicket with the same extra arguments, for a delivery note. */
        public void CancelarAlbaran(String caja, int codigo, OnAbonarTicketListener listener, boolean flag, sdTicket rectifiedTicket) {
            // skipPaymentVoid is forced to true, so a delivery note's cancellation never carries
            // payments.
            AbonarTicket(caja, codigo, true, listener, flag, rectifiedTicket);
        }

        /** Cancels a delivery note the same way a ticket is credited, without voiding payments. */
        public void CancelarAlbaran(String caja, int codigo, OnAbonarTicketListener listener) {
            // Same as the five-argument form, except that the listener's third ticket stays null.
            AbonarTicket(caja, codigo, true, listener);
        }
    }
}
