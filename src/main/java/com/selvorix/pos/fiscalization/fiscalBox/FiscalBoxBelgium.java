/*
 * Drives a Belgian fiscal box over TCP. Each cmd method builds a raw frame with a fresh Belgium
 * encoder, tags it with a per-command sequence number and device number 1, and wraps it in a
 * Command list for the transport. cmdTicket is the heavy path: it renders sold lines, supplements,
 * discount legs and ticket-wide discounts into fixed-width records, digests their concatenation
 * with Belgium.getSHA1, and packs the digest with header data and per-rate taxable bases into a
 * hash command. Tax ids become letters A to D through the dictionaryTaxes and taxes maps, which
 * start from fixed defaults and can be merged by initTaxes. Replies arrive through
 * processDataReceived, which acts only while the semaphore is PAUSE and keeps a partial
 * STX…ETX+LRC frame in currentBytes and two flags between calls.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.persistence.sdTicketTax;
import com.selvorix.pos.commons.structs.TicketData;
import com.selvorix.pos.fiscalization.common.Command;
import com.selvorix.pos.fiscalization.lib.Belgium;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The receive-side fields (currentBytes, isWaitingForCommand, isWaitingForLRC) and the taxes and
 * dictionaryTaxes maps are inherited from FiscalBox and are initialised in the constructor below.
 */
public class FiscalBoxBelgium extends FiscalBox {
    public static final String TAG = "FiscalBoxBelgium";
    /**
     * Timeout given to every command built here except the ticket hash command, which is created
     * with 500 instead.
     */
    public final int TIMEOUT_DEFAULT = 1000;

    /**
     * Resets the framing state so the first reply starts with an empty buffer and no frame open.
     */
    public FiscalBoxBelgium(Context context, String model) {
        super();
        this.mContext = context;
        this.model = model;
        type = Type.BELGIUM;
        protocol = Protocol.TCP;

        currentBytes = new ArrayList<>();
        isWaitingForCommand = false;
        isWaitingForLRC = false;

        numTicket = 1;
        // Goes through getTaxes, so the 21/12/6/0 defaults apply until initTaxes merges other
        // rates.
        taxes = getTaxes();
        // Publishes a fixed serial number through the shared psCommon singleton; every new
        // instance writes the same value.
        psCommon.INSTANCE.setMBelgiumFiscalSerialNumber("ASPS003");
    }

    /**
     * Identification request. As in the other single-frame commands, one string names both the
     * sequence counter and the Command.
     */
    @Override
    public ArrayList<Command> cmdIdentification() {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.getCmdFdm(getSequenceNumber("identification"), getDeviceNumber());
        ArrayList<Command> arrComands = new ArrayList();

        Command command = new Command(Type.BELGIUM, "identification", TIMEOUT_DEFAULT, cmd);
        arrComands.add(command);

        return arrComands;
    }

    /**
     * The pin goes to the encoder unchanged; no range check happens here.
     */
    @Override
    public ArrayList<Command> cmdSendPin(int pin) {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.setCmdPin(getSequenceNumber("sendPin"), getDeviceNumber(), pin);
        ArrayList<Command> arrComands = new ArrayList();

        Command command = new Command(Type.BELGIUM, "sendPin", TIMEOUT_DEFAULT, cmd);
        arrComands.add(command);

        return arrComands;
    }

    /**
     * Status request, built the same way as identification.
     */
    @Override
    public ArrayList<Command> cmdStatus() {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.getCmdStatus(getSequenceNumber("status"), getDeviceNumber());
        ArrayList<Command> arrComands = new ArrayList();

        Command command = new Command(Type.BELGIUM, "status", TIMEOUT_DEFAULT, cmd);
        arrComands.add(command);

        return arrComands;
    }

    /**
     * Statistics request, built the same way as identification.
     */
    @Override
    public ArrayList<Command> cmdStatistics() {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.getCmdStatistics(getSequenceNumber("statistics"), getDeviceNumber());
        ArrayList<Command> arrComands = new ArrayList();

        Command command = new Command(Type.BELGIUM, "statistics", TIMEOUT_DEFAULT, cmd);
        arrComands.add(command);

        return arrComands;
    }

    /**
     * The date and transaction number are forwarded unchanged to the encoder.
     */
    @Override
    public ArrayList<Command> cmdErrorMessage(Calendar fecha, int numTrans) {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.getCmdErrorMessage(getSequenceNumber("errorMessage"), getDeviceNumber(), fecha, numTrans);
        ArrayList<Command> arrComands = new ArrayList();

        Command command = new Command(Type.BELGIUM, "errorMessage", TIMEOUT_DEFAULT, cmd);
        arrComands.add(command);

        return arrComands;
    }

    /**
     * Builds the hash command for a ticket. The method concatenates records for sold lines, their
     * supplements and discount legs, then ticket-wide discounts, and digests the result. The
     * digest is sent with header data and the per-rate taxable bases. It returns null, not an
     * empty list, on an invalid event code, an unresolvable tax code or a null encoder result.
     */
    @Override
    public ArrayList<Command> cmdTicket(sdTicket t, Hashtable additionalData) {
        Belgium fiscalBox = new Belgium();
        String commandName = "hash";
        byte cmd[] = null;
        ArrayList<sdTicketLine> lines = t.GetLineasTicket();
        // additionalData should hold the keys built by getAddicionalDataStructure. A missing key
        // reads as null, and a null or unknown eventCode makes the method return null.
        String eventCode = (String) additionalData.get("eventCode");
        String productionNumber = (String) additionalData.get("productionNumber");
        String socialSecurityNumber = (String) additionalData.get("socialSecurityNumber");
        String letterTax;
        String taxNumber;
        Double taxKey;
        String desc;
        double total_base = 0.0;

        // Keyed by tax percentage as a Double, each value being the amount summed under that rate.
        Hashtable basesImponibles = new Hashtable();
        // getNumfiscal() must be non-null because toString is called on it. getFechaCobro must
        // have at least 14 characters, read as the date part and then the time part.
        String numFiscalTicket = t.GetCabecera().getNumfiscal().toString();
        String dateTicket = getDatePart(t.GetCabecera().getFechaCobro());
        String hourTicket = getTimePart(t.GetCabecera().getFechaCobro());
        // Left-padded with spaces to 11, 14 and 6 characters; longer values are not cut. For
        // example, fiscal number 42 becomes four spaces then 42.
        socialSecurityNumber = padLeft(socialSecurityNumber, 11);
        productionNumber = padLeft(productionNumber, 14);
        numFiscalTicket = padLeft(numFiscalTicket, 6);
        // Checked only after the header is read, so a malformed header throws before an invalid
        // event code can yield null.
        if (!isValidEventCode(eventCode))
            return null;

        String strTicket = "";
        // Lines of type 3 are skipped. Each other line adds one record in state A or two in state
        // D, followed by its supplement records and discount legs. In any other state it adds no
        // record of its own.
        for (sdTicketLine l : lines) {
            if (!pBasics.isEquals("3", l.getTipo())) {
                taxNumber = "";
                taxKey = 0.0;
                // Only the first tax of a line counts: its code picks the letter, and its
                // percentage is the key in basesImponibles.
                if ((l.getImpuestos() != null) && (l.getImpuestos().size() > 0)) {
                    taxNumber = l.getImpuestos().get(0).getImpuesto();
                    taxKey = l.getImpuestos().get(0).getPorcentajeIVA();

                }
                // A line with no tax code prints letter D. A code that getTaxLetter cannot resolve
                // aborts the whole ticket with null.
                if (!pBasics.isNotNullAndEmpty(taxNumber))
                    letterTax = "D";
                else {
                    letterTax = getTaxLetter(taxNumber);
                    if (letterTax == null) {
                        return null;
                    }

                }

                // The amount feeds the per-rate sum only for lines not in state D. An exception
                // inside the try is logged only with extended logging, and the line is still
                // printed.
                Double artImporte = 0.0;
                try {
                    artImporte = l.getImporteArticulo();
                    if (!pBasics.isEquals("D", l.getEstado())) {
                        if (basesImponibles.containsKey(taxKey)) {
                            Double aux = (Double) basesImponibles.get(taxKey);
                            basesImponibles.put(taxKey, (artImporte + aux));
                        } else {
                            basesImponibles.put(taxKey, artImporte);
                        }
                        total_base += artImporte;
                    }
                } catch (Exception error) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, error.toString());
                }

                desc = l.getNombreArticulo();

                // A non-empty getNombre overrides the article name on the printed record.
                if (pBasics.isNotNullAndEmpty(l.getNombre()))
                    desc = l.getNombre();

                // The record is a 4-digit quantity, a 20-character name, an 8-digit amount with
                // two implied decimals, and the tax letter. For example, 2 x Cola at 3.50 under A
                // gives 0002, COLA plus 16 spaces, 00000350, A.
                String strLine = formatQuantity(l.getUnidades(), 4) + formatArticleName(desc) + formatAmount(artImporte, 6, 2) + letterTax;

                // getEstado must be non-null here, since equals is called on it.
                if (l.getEstado().equals("A"))
                    strTicket = strTicket + strLine;

                // A cancelled line is added twice
                if (l.getEstado().equals("D"))
                    strTicket = strTicket + strLine + strLine;
                // Created fresh for each line, so the legs collected below belong only to this
                // line and its supplements.
                ArrayList<TaxLegPair> arrLegs = new ArrayList();
                double dPorcDescuento = l.getPorcentajeDescuento();

                // A leg's Precio_Bruto is the line total minus article amount times units. For
                // example, total 9.00, amount 5.00 and 2 units give -1.00, later printed as 1.00.
                // Texto_Bruto stays empty when total and product are exactly equal.
                if (dPorcDescuento != 0) {
                    String claveImpuesto = null;
                    if (l.GetImpuestos().size() > 0)
                        claveImpuesto = l.GetImpuestos().get(0).getImpuesto();
                    TicketData.ReceiptLegData legData = null;
                    // Reuses a stored leg with the same tax code so that discounts under one code
                    // accumulate; legs are stored only when a tax code exists.
                    if (claveImpuesto != null)
                        for (TaxLegPair p : arrLegs)
                            if (pBasics.isEquals(claveImpuesto, p.taxCode))
                                legData = p.legData;
                    if (legData == null) {
                        legData = new TicketData().new ReceiptLegData();
                        legData.Codigo_Articulo = "";
                        // The label is the localized word for discount plus the percentage and a
                        // percent sign; formatArticleName later strips its spaces and punctuation.
                        legData.Nombre_Articulo = cCore.INSTANCE.getMasterLanguageString("Descuento", cCore.INSTANCE.getLanguageIdPrinter()) + ": (%) " + cCore.INSTANCE.getComputedPercentFormat().format(l.getPorcentajeDescuento()) + "%";
                        legData.Precio_Unitario = 0.0d;
                        legData.Precio_Total = 0.0d;
                        legData.Precio_Bruto = l.getImporteTotal() - (l.getImporteArticulo() * l.getUnidades());
                        legData.Letra_Impuesto = letterTax;
                        legData.Porcentaje_Descuento = "       ";
                        legData.imprime_descuento = "No";
                        legData.Is_Descuento = "Yes";
                        legData.Is_Not_Descuento = "No";
                        if (l.getImporteTotal().equals(l.getImporteArticulo() * l.getUnidades()))
                            legData.Texto_Bruto = "";
                        else
                            legData.Texto_Bruto = cCore.INSTANCE.getComputedNFormat().format(legData.Precio_Bruto);
                        if (claveImpuesto != null) {
                            TaxLegPair p = new TaxLegPair();
                            p.taxCode = claveImpuesto;
                            p.legData = legData;
                            arrLegs.add(p);
                        }
                    } else {
                        // Adds this difference onto the existing leg, so with the figures above a
                        // second -1.00 would make it -2.00.
                        legData.Precio_Bruto = l.getImporteTotal() + legData.Precio_Bruto - (l.getImporteArticulo() * l.getUnidades());
                        if (l.getImporteTotal().equals(l.getImporteArticulo() * l.getUnidades()))
                            legData.Texto_Bruto = "";
                        else
                            legData.Texto_Bruto = cCore.INSTANCE.getComputedNFormat().format(legData.Precio_Bruto);
                    }
                }
                // Supplements print right after their parent line with the same layout. Unlike
                // parent lines, their amounts enter the per-rate sums whatever their state.
                if ((l.getSuplementos() != null) && (l.getSuplementos().size() > 0)) {
                    for (sdTicketLine supl : l.getSuplementos()) {
                        // A supplement without taxes keeps the previous tax code
                        taxKey = 0.0;
                        // taxKey was reset above, so a supplement without taxes sums under rate
                        // 0.0 while still printing the parent's letter.
                        if ((supl.getImpuestos() != null) && (supl.getImpuestos().size() > 0)) {
                            taxNumber = supl.getImpuestos().get(0).getImpuesto();
                            taxKey = supl.getImpuestos().get(0).getPorcentajeIVA();

                        }
                        if (!pBasics.isNotNullAndEmpty(taxNumber))
                            letterTax = "D";
                        else {
                            letterTax = getTaxLetter(taxNumber);
                            if (letterTax == null) {
                                return null;
                            }

                        }

                        artImporte = 0.0;
                        try {
                            artImporte = supl.getImporteArticulo();
                            if (basesImponibles.containsKey(taxKey)) {
                                Double aux = (Double) basesImponibles.get(taxKey);
                                basesImponibles.put(taxKey, artImporte + aux);
                            } else {
                                basesImponibles.put(taxKey, artImporte);
                            }
                            total_base += artImporte;
                        } catch (Exception error) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                Log.e(TAG, error.toString());
                        }
                        String strSupl = formatQuantity(supl.getUnidades(), 4) + formatArticleName(supl.getNombreArticulo()) + formatAmount(artImporte, 6, 2) + letterTax;

                        if (supl.getEstado().equals("A"))
                            strTicket = strTicket + strSupl;

                        if (supl.getEstado().equals("D"))
                            strTicket = strTicket + strSupl + strSupl;

                        // Supplement discounts land in the parent line's arrLegs, so a supplement
                        // sharing the parent's tax code accumulates into the same leg.
                        if (supl.getPorcentajeDescuento().doubleValue() != 0.0D) {
                            String claveImpuesto = null;
                            if (supl.GetImpuestos().size() > 0)
                                claveImpuesto = supl.GetImpuestos().get(0).getImpuesto();
                            TicketData.ReceiptLegData legData = null;
                            if (claveImpuesto != null)
                                for (TaxLegPair p : arrLegs)
                                    if (pBasics.isEquals(claveImpuesto, p.taxCode))
                                        legData = p.legData;
                            if (legData == null) {
                                legData = new TicketData().new ReceiptLegData();
                                legData.Codigo_Articulo = "";
                                legData.Nombre_Articulo = cCore.INSTANCE.getMasterLanguageString("Descuento", cCore.INSTANCE.getLanguageIdPrinter()) + ": (%) " + cCore.INSTANCE.getComputedPercentFormat().format(supl.getPorcentajeDescuento()) + "%";
                                legData.Precio_Unitario = 0.0d;
                                legData.Precio_Total = 0.0d;
                                legData.Precio_Bruto = supl.getImporteTotal() - (supl.getImporteArticulo() * supl.getUnidades());
                                // Unlike the parent case, the letter is looked up from the
                                // supplement's own tax code instead of reusing letterTax.
                                legData.Letra_Impuesto = getTaxLetter(claveImpuesto);
                                legData.Porcentaje_Descuento = "       ";
                                legData.imprime_descuento = "No";
                                legData.Is_Descuento = "Yes";
                                legData.Is_Not_Descuento = "No";
                                if (supl.getImporteTotal().equals((supl.getImporteArticulo() * supl.getUnidades())))
                                    legData.Texto_Bruto = "";
                                else
                                    legData.Texto_Bruto = cCore.INSTANCE.getComputedNFormat().format(legData.Precio_Bruto);
                                if (claveImpuesto != null) {
                                    TaxLegPair p = new TaxLegPair();
                                    p.taxCode = claveImpuesto;
                                    p.legData = legData;
                                    arrLegs.add(p);
                                }
                            } else {
                                legData.Precio_Bruto = supl.getImporteTotal() + legData.Precio_Bruto - (supl.getImporteArticulo() * supl.getUnidades());
                                if (supl.getImporteTotal().equals((supl.getImporteArticulo() * supl.getUnidades())))
                                    legData.Texto_Bruto = "";
                                else
                                    legData.Texto_Bruto = cCore.INSTANCE.getComputedNFormat().format(legData.Precio_Bruto);
                            }
                        }
                    }
                }
                // Legs print only for lines not in state D: quantity 1, the label, the absolute
                // gross difference and the leg's letter.
                if (!pBasics.isEquals("D", l.getEstado())) {
                    for (TaxLegPair p : arrLegs) {
                        strTicket = strTicket + formatQuantity(Double.valueOf(1.0D), 4) + formatArticleName(p.legData.Nombre_Articulo) + formatAmount(Double.valueOf(java.lang.Math.abs(p.legData.Precio_Bruto)), 6, 2) + p.legData.Letra_Impuesto;
                    }
                }
            }
        }
        // Ticket-wide discounts are appended after all lines, one record for each tax record that
        // carries a discount base.
        ArrayList<TicketData.ReceiptDtoData> grandDiscounts = getGrandDiscount(t);
        for (TicketData.ReceiptDtoData dto : grandDiscounts)
            strTicket = strTicket + formatQuantity(Double.valueOf(1.0D), 4) + formatArticleName(dto.Label_Descuento) + formatAmount(Double.valueOf(java.lang.Math.abs(dto.Descuento)), 6, 2) + dto.Letra_Impuesto;

        // The bases are rebuilt from the ticket's tax records, replacing the per-line sums
        // collected above.
        basesImponibles.clear();
        for (sdTicketTax imp : t.GetImpuestosTicket()) {
            taxNumber = imp.getCodigo_Impuesto();
            taxKey = imp.getPorcentaje();
            // The letter lookup runs before the type check, so an unresolvable tax code aborts the
            // ticket even for records that add nothing.
            if (!pBasics.isNotNullAndEmpty(taxNumber))
                letterTax = "D";
            else {
                letterTax = getTaxLetter(taxNumber);
                if (letterTax == null) {
                    return null;
                }

            }

            // Only records of type "N" feed the bases, and only when the header tax mode is "1" or
            // "3". In mode "3" every "N" record adds its base under its own rate.
            if (pBasics.isEquals(imp.getTipo(), "N")) {
                if (pBasics.isEquals(t.GetCabecera().getTipoImpuesto(), "1")) {
                    if (basesImponibles.containsKey(taxKey)) {
                        Double aux = (Double) basesImponibles.get(taxKey);
                        basesImponibles.put(taxKey, aux + imp.getBase_Imponible());
                        continue;
                    }
                    basesImponibles.put(taxKey, imp.getBase_Imponible());
                    continue;
                }
                // Mode 2 adds no base, so every rate total below then prints as zero.
                if (pBasics.isEquals(t.GetCabecera().getTipoImpuesto(), "2")) {
                    continue;
                }
                if (pBasics.isEquals(t.GetCabecera().getTipoImpuesto(), "3")) {
                    if (basesImponibles.containsKey(taxKey)) {
                        Double aux = (Double) basesImponibles.get(taxKey);
                        basesImponibles.put(taxKey, aux + imp.getBase_Imponible());
                        continue;
                    }
                    basesImponibles.put(taxKey, imp.getBase_Imponible());
                    continue;
                }

            }
            if (pBasics.isEquals(imp.getTipo(), "I") || pBasics.isEquals(imp.getTipo(), "F")) {
                if (pBasics.isEquals(t.GetCabecera().getTipoImpuesto(), "1"))
                    continue;
                if (pBasics.isEquals(t.GetCabecera().getTipoImpuesto(), "2"))
                    continue;
                if (pBasics.isEquals(t.GetCabecera().getTipoImpuesto(), "3")) {
                    continue;
                }
            }
        }

        // Totals are 11 characters: 9 integer and 2 decimal digits, with the separator removed and
        // space padding. For example, 123.45 becomes 12345 behind six spaces.
        String totalTicket = formatNumber(t.GetCabecera().getImporte(), 9, 2);

        String taxA = formatNumber(taxes.get("1"), 2, 2);
        // Bases are looked up by the configured rate value, so a record's percentage must equal it
        // exactly as a Double. With the defaults, taxA is 2100 and totalA is the base summed under
        // 21.0. A rate with no base formats as zero.
        String totalA = formatNumber((Double) basesImponibles.get(taxes.get("1")), 9, 2);

        String taxB = formatNumber(taxes.get("2"), 2, 2);
        String totalB = formatNumber((Double) basesImponibles.get(taxes.get("2")), 9, 2);

        String taxC = formatNumber(taxes.get("3"), 2, 2);
        String totalC = formatNumber((Double) basesImponibles.get(taxes.get("3")), 9, 2);

        String taxD = formatNumber(taxes.get("4"), 2, 2);
        String totalD = formatNumber((Double) basesImponibles.get(taxes.get("4")), 9, 2);

        // The digest covers exactly the concatenated records, so any change to their order or
        // layout changes the hash sent to the box.
        String strHash = Belgium.getSHA1(strTicket);
        cmd = fiscalBox.getCmdHash(getSequenceNumber(commandName), getDeviceNumber(), dateTicket, hourTicket, socialSecurityNumber, productionNumber, numFiscalTicket, eventCode, totalTicket, taxA, totalA, taxB, totalB, taxC, totalC, taxD, totalD, strHash);

        // A null from the encoder is passed on as a null command list.
        if (cmd == null)
            return null;
        // This command is created without bytes and receives them through setValue. The hash is
        // also kept in its result under plu_hash for callers to read back.
        Command command = new Command(Type.BELGIUM, commandName, 500);
        command.getResult().add(new Pair("plu_hash", strHash));
        command.setValue(cmd);
        ArrayList<Command> arrComands = new ArrayList();
        arrComands.add(command);
        return arrComands;
    }

    /**
     * The date and typeTrans go to the encoder unchanged, producing one command named transaction.
     */
    @Override
    public ArrayList<Command> cmdTransaction(Calendar date, int typeTrans) {
        Belgium fiscalBox = new Belgium();
        String commandName = "transaction";
        byte cmd[] = fiscalBox.getCmdTransactionData(getSequenceNumber(commandName), getDeviceNumber(), date, typeTrans);
        Command command = new Command(Type.BELGIUM, commandName, TIMEOUT_DEFAULT, cmd);

        ArrayList<Command> arrComands = new ArrayList();
        arrComands.add(command);

        return arrComands;
    }

    /**
     * The text, article code and type are passed through to the encoder unchanged.
     */
    @Override
    public ArrayList<Command> cmdSendToPort4(String strCadena, String strCodigoArticulo, int type) {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.getCmdSendToPort4(getSequenceNumber("sendToPort4"), getDeviceNumber(), strCadena, strCodigoArticulo, type);
        Command command = new Command(Type.BELGIUM, "sendToPort4", TIMEOUT_DEFAULT, cmd);
        ArrayList<Command> arrComands = new ArrayList();

        arrComands.add(command);

        return arrComands;
    }

    /**
     * typeDump is passed through to the encoder unchanged.
     */
    @Override
    public ArrayList<Command> cmdDumpPort3(int typeDump) {
        Belgium fiscalBox = new Belgium();
        byte cmd[] = fiscalBox.getCmdDumpPort3(getSequenceNumber("dumpPort3"), getDeviceNumber(), typeDump);
        Command command = new Command(Type.BELGIUM, "dumpPort3", TIMEOUT_DEFAULT, cmd);
        ArrayList<Command> arrComands = new ArrayList();

        arrComands.add(command);

        return arrComands;
    }

    /**
     * Expects the 14-digit date-then-time string used by cmdTicket; shorter input makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public final String getDatePart(String date) {
        // CCYYMMDD
        return date.substring(0, 8);
    }

    /**
     * Needs at least 14 characters, otherwise substring throws.
     */
    public final String getTimePart(String date) {
        // HHMMSS
        return date.substring(8, 14);
    }

    /**
     * Template for cmdTicket's additionalData. The empty eventCode must be replaced with a code
     * that isValidEventCode accepts, or cmdTicket returns null.
     */
    @Override
    public Hashtable getAddicionalDataStructure() {
        Hashtable additionalData = new Hashtable();
        additionalData.put("eventCode", "");
        additionalData.put("productionNumber", "");
        additionalData.put("socialSecurityNumber", "");
        return additionalData;
    }

    /**
     * Together with the two methods below, tells callers that this box needs taxes and printing
     * but no payment data.
     */
    @Override
    public boolean requirePayments() {
        return false;
    }

    @Override
    public boolean requirePrint() {
        return true;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }

    /**
     * Each call replaces the taxes field with a fresh map of the four default rates; keys 1 to 4
     * become letters A to D in getTaxLetter.
     */
    @Override
    public HashMap<String, Double> getTaxesByDefault() {
        taxes = new HashMap();
        // IVA
        taxes.put("1", Double.valueOf(21.0D));
        taxes.put("2", Double.valueOf(12.0D));
        taxes.put("3", Double.valueOf(6.0D));
        taxes.put("4", Double.valueOf(0.0D));
        return taxes;
    }

    /**
     * Falls back to the defaults only when unset; afterwards it returns the same map, which
     * addTaxes may have merged into.
     */
    public final HashMap<String, Double> getTaxes() {
        if (taxes == null)
            taxes = getTaxesByDefault();
        return taxes;
    }

    /**
     * Maps each tax id one to one onto a taxes key; getTaxLetter follows id to key to letter.
     */
    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {
        dictionaryTaxes = new HashMap();
        dictionaryTaxes.put("1", "1");
        dictionaryTaxes.put("2", "2");
        dictionaryTaxes.put("3", "3");
        dictionaryTaxes.put("4", "4");
        return dictionaryTaxes;
    }

    /**
     * Falls back to the default dictionary only when none is set yet.
     */
    public final HashMap<String, String> getDictionaryTaxes() {
        if (dictionaryTaxes == null)
            dictionaryTaxes = getDictionaryTaxesByDefault();
        return dictionaryTaxes;
    }

    /**
     * Accepts only exactly four rates and a dictionary of the same size, merging both into the
     * existing maps; keys not supplied keep their previous entries.
     */
    @Override
    public boolean initTaxes(HashMap<String, Double> taxes, HashMap<String, String> dictionaryTaxes) {
        if ((taxes.size() == 4) && (taxes.size() == dictionaryTaxes.size())) {
            addTaxes(taxes);
            addDictionaryTaxes(dictionaryTaxes);
        } else return false;
        return false;
    }

    public final int getDeviceNumber() {
        // Por defecto 1
        return 1;
    }

    /**
     * Calendar.MONTH counts from 0, hence the plus one; the output matches the layout getDatePart
     * reads.
     */
    public final String formatDate(Calendar date) {
        // CCYYMMDD
        return String.format("%04d", date.get(Calendar.YEAR)) +
                String.format("%02d", date.get(Calendar.MONTH) + 1) +
                String.format("%02d", date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * HOUR_OF_DAY runs 0 to 23, so the time is always in 24-hour form, matching getTimePart.
     */
    public final String formatTimeOfDay(Calendar date) {
        // HHMMSS
        return String.format("%02d", date.get(Calendar.HOUR_OF_DAY)) +
                String.format("%02d", date.get(Calendar.MINUTE)) +
                String.format("%02d", date.get(Calendar.SECOND));
    }

    /**
     * The sign is dropped. Whole numbers print as digits and fractions as their Double text
     * without the point. Then the last size characters are kept and spaces become zeros. So 2
     * gives 0002, 1.5 gives 0015, 0.25 gives 0025 and 12345 gives 2345.
     */
    public final String formatQuantity(Double quantity, int size) {
        String strQuantity;
        quantity = java.lang.Math.abs(quantity);

        Double auxQ = quantity;

        if (((auxQ - auxQ.longValue()) - 0) > 0)
            strQuantity = auxQ.toString().replace(".", "");
        else
            strQuantity = String.valueOf(auxQ.longValue());
        strQuantity = padLeft(strQuantity, size);

        strQuantity = strQuantity.substring(strQuantity.length() - size, strQuantity.length());
        strQuantity = strQuantity.replace(' ', '0');
        return strQuantity;
    }

    /**
     * The mask has entero digits, only the last one required, plus precision decimals; for
     * example, 9 and 2 give ########0.00. Comma and point are both stripped, so decimals are
     * implied whatever the locale's separator. The result is space-padded to entero plus
     * precision: 3.5 gives 350 behind eight spaces. Null prints as zero, and DecimalFormat rounds
     * half-even.
     */
    public final String formatNumber(Double amount, int entero, int precision) {
        int size = entero + precision;
        String mask = "";

        if (entero > 1)
            mask = new String(new char[entero - 1]).replace('\0', '#') + "0";
        else
            mask = new String(new char[entero]).replace('\0', '0');

        if (precision > 0) {
            mask += ".";
            for (int i = 0; i < precision; i++)
                mask += "0";
        }

        DecimalFormat formatter = new DecimalFormat(mask);

        String result = formatter.format(amount == null ? new Double(0) : amount);

        result = result.replace(",", "");
        result = result.replace(".", "");

        return padLeft(result, size);
    }

    /**
     * Same number padded with zeros instead of spaces: 3.5 with 6 and 2 gives 00000350.
     */
    public final String formatAmount(Double number, int integer, int decimal) {
        return padLeft(formatNumber(number, integer, decimal), integer + decimal).replace(' ', '0');
    }

    /**
     * name must be non-null. \W matches anything outside ASCII letters, digits and underscore, so
     * spaces, punctuation, non-ASCII letters and underscores are removed. The result is then
     * padded or cut to exactly 20 characters: Cola 0,5l becomes COLA05L followed by 13 spaces.
     */
    public final String formatArticleName(String name) {
        name = name.replace("@", "A");
        name = name.replace("€", "E");
        name = name.toUpperCase();
        name = name.replaceAll("[\\W]|_", "");
        name = padRight(removeAccents(name), 20).substring(0, 20);
        return name;
    }

    /**
     * The width comes from length, so length must be positive; the input is never truncated.
     */
    public final String padLeft(String input, int length) {
        return String.format("%" + length + "s", input);
    }

    public final String padRight(String input, int length) {
        return String.format("%-" + length + "s", input);
    }

    /**
     * Pairs a tax code with the discount leg being accumulated for it within one ticket line.
     */
    public class TaxLegPair {
        public String taxCode;
        public TicketData.ReceiptLegData legData;
    }

    /**
     * Holds the ticket's tax lock while reading its tax records. It yields nothing unless the
     * ticket has at least one discount; otherwise it adds one item for each tax record with a
     * non-zero discount base.
     */
    public ArrayList<TicketData.ReceiptDtoData> getGrandDiscount(sdTicket ticket) {
        ArrayList<TicketData.ReceiptDtoData> dataSource = new ArrayList();
        synchronized (ticket.impuestosTicketLockObject) {
            if (ticket.GetDtosTicket().size() > 0) {
                for (sdTicketTax imp : ticket.GetImpuestosTicket()) {
                    if (imp.getDescuentoBase() != 0) {
                        TicketData t = new TicketData();
                        TicketData.ReceiptDtoData item = t.new ReceiptDtoData();
                        ContentValues vTax = null;
                        if (pBasics.isNotNullAndEmpty(imp.getCodigo_Impuesto()))
                            vTax = cTicket.GetImpuestoByCodigo(imp.getCodigo_Impuesto());
                        item.Letra_Impuesto = " ";
                        if (vTax != null) {
                            // The letter comes from fixed percentages 21, 12, 6 and 0, not from
                            // the configured tax maps. Any other rate, or a code not found, leaves
                            // a blank letter.
                            if (vTax.getAsDouble("PorImpuesto") == 21.0)
                                item.Letra_Impuesto = "A";
                            if (vTax.getAsDouble("PorImpuesto") == 12.0)
                                item.Letra_Impuesto = "B";
                            if (vTax.getAsDouble("PorImpuesto") == 6.0)
                                item.Letra_Impuesto = "C";
                            if (vTax.getAsDouble("PorImpuesto") == 0.0)
                                item.Letra_Impuesto = "D";
                        } else
                            item.Letra_Impuesto = " ";
                        // Stored negated; cmdTicket prints its absolute value. Every item takes
                        // its label from the first ticket discount.
                        item.Descuento = -imp.getDescuentoTotal();
                        item.Label_Descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();
                        dataSource.add(item);
                    }
                }

            }

        }
        return dataSource;
    }

    /**
     * Inspects only the first byte. ACK and NAK are logged under extended logging; any other value
     * is ignored.
     */
    public final void manageAckNak(Command command) {
        byte resp = command.getRespond()[0];
        if (resp == Belgium.ACK.byteValue()) {
            if (psCommon.INSTANCE.isExtendedLog())
                logD("manageRespond: ACK(" + resp + ")");
        } else if (resp == Belgium.NAK.byteValue()) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, "manageRespond: NAK(" + resp + ")");
        }
    }

    /**
     * Walks the reply bytes while the semaphore stays PAUSE, so bytes after a completed or
     * rejected frame in the same buffer are ignored. ACK bytes are skipped. STX opens a frame only
     * if none is open, ETX arms the LRC check, and the next byte goes to manageLrcByte. Because
     * the frame state lives in fields, one frame may span several calls.
     */
    public final void manageResponse(Command command) {
        // Remembered so manageLrcByte can store the completed frame on this command.
        currentCommand(command);

        for (int a = 0; a < command.getRespond().length; a++) {
            if (semaphore() != SemaphoreStatus.PAUSE)
                break;
            byte resp = command.getRespond()[a];
            if (resp == Belgium.ACK.byteValue()) {
                logD("manageRespond: ACK(" + resp + ")");
            } else if (!isWaitingForCommand && resp == Belgium.STX.byteValue()) {
                currentBytes.add(resp);
                isWaitingForCommand = true;
                logD("manageRespond: STX(" + resp + ")");
            } else if (resp == Belgium.ETX.byteValue()) {
                currentBytes.add(resp);
                isWaitingForLRC = true;
                logD("manageRespond: ETX(" + resp + ")");
            } else if (isWaitingForLRC) {
                manageLrcByte(resp);
            } else {
                currentBytes.add(resp);
            }
        }
    }

    /**
     * Checks the trailing byte against the buffered frame bytes with Belgium.isValidLRC. Either
     * way the frame state is reset so the next STX starts clean. The semaphore moves from PAUSE to
     * PROCESSED on a match or to CANCEL on a mismatch, which also ends manageResponse's loop.
     */
    public final void manageLrcByte(byte resp) {
        byte[] strMessage = null;
        Belgium box = new Belgium();
        strMessage = toByteArray(currentBytes);
        if (box.isValidLRC(strMessage, resp)) {
            logD("manageRespond: LRC(" + resp + ")");

            // The stored response is the buffered bytes with the LRC appended as the last byte.
            byte[] newArray = new byte[strMessage.length + 1];
            System.arraycopy(strMessage, 0, newArray, 0, strMessage.length);
            newArray[newArray.length - 1] = resp;
            // Set manually because we need to build the response by bytes.
            currentCommand().setRespond(newArray);

            isWaitingForLRC = false;
            isWaitingForCommand = false;
            currentBytes.clear();
            if (semaphore() == SemaphoreStatus.PAUSE)
                semaphore(SemaphoreStatus.PROCESSED);
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, "WRONG LRC(" + resp + ")");
            isWaitingForLRC = false;
            isWaitingForCommand = false;
            currentBytes.clear();
            if (semaphore() == SemaphoreStatus.PAUSE)
                semaphore(SemaphoreStatus.CANCEL);
        }
    }

    /**
     * Unboxes each Byte in order; a null element would throw.
     */
    public final byte[] toByteArray(ArrayList<Byte> bytes) {
        byte[] ret = new byte[bytes.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = bytes.get(i).byteValue();
        return ret;
    }

    /**
     * Case-sensitive: only the six listed two-letter codes pass, and null fails.
     */
    public final boolean isValidEventCode(String eventCode) {
        if (eventCode == null)
            return false;
        switch (eventCode) {
            case "PR":
            case "PS":
            case "TR":
            case "TS":
            case "NR":
            case "NS":
                return true;
            default:
                return false;
        }

    }

    /**
     * NFD splits accented letters into a base letter and combining marks, which are then removed;
     * for example, é becomes e.
     */
    public final String removeAccents(final String text) {
        if (null == text)
            return null;
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Merges into the existing map, overwriting matching keys and keeping the rest.
     */
    public final void addDictionaryTaxes(HashMap<String, String> dic) {
        if (dictionaryTaxes == null)
            dictionaryTaxes = new HashMap();

        for (Map.Entry<String, String> d : dic.entrySet())
            dictionaryTaxes.put(d.getKey(), d.getValue());
    }

    /**
     * Same merge as addDictionaryTaxes, applied to the rate map.
     */
    public final void addTaxes(HashMap<String, Double> t) {
        if (taxes == null)
            taxes = new HashMap();
        for (Map.Entry<String, Double> d : t.entrySet())
            taxes.put(d.getKey(), d.getValue());
    }

    /**
     * Follows tax id to dictionary value to taxes key, then turns the key into a letter by adding
     * 64 to its number, so 1 to 4 give A to D. Returns null when the id or its mapped key is
     * unknown. taxes keys must be numeric, or parseInt throws.
     */
    public final String getTaxLetter(String idImpuesto) {
        for (Map.Entry<String, String> d : getDictionaryTaxes().entrySet()) {
            if (d.getKey().equals(idImpuesto)) {
                for (Map.Entry<String, Double> t : getTaxes().entrySet()) {
                    if (t.getKey().equals(d.getValue()))
                        return "" + (char) (Integer.parseInt(t.getKey()) + 64);
                }
            }
        }

        return null;
    }

    /**
     * Acts only while the semaphore is PAUSE, and null or empty replies are dropped. A reply that
     * is exactly one ACK or NAK byte is only logged and leaves the frame state untouched. Anything
     * else, including a lone byte such as an LRC arriving by itself, goes through the framer.
     */
    @Override
    public void processDataReceived(final Command command) {
        if (semaphore() == SemaphoreStatus.PAUSE) {
            if (command == null) {
                psCommon.INSTANCE.isExtendedLog();
                return;
            }
            if (command.getRespond() == null) {
                psCommon.INSTANCE.isExtendedLog();
                return;
            }
            if (command.getRespond().length < 1) {
                psCommon.INSTANCE.isExtendedLog();
                return;
            }
            if (command.getRespond().length == 1 && (command.getRespond()[0] == Belgium.ACK.byteValue() || command.getRespond()[0] == Belgium.NAK.byteValue())) {
                manageAckNak(command);
            } else {
                manageResponse(command);
            }
        }
    }

}
