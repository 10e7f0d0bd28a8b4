/*
 * Builds byte command sequences for a serial-port fiscal printer through the Bematech builder, and
 * collects the printer's replies. Each cmd method creates a fresh builder, wraps each byte frame
 * in a Command with a description and timeout, and returns the commands in the order they must be
 * sent; most sequences start with a status query. Ticket and credit-note building turns active
 * lines into item commands using two shared maps: dictionaryTaxes maps a line's tax name to a rate
 * index, and taxes maps that index to a percentage. Incoming data enters through
 * processDataReceived, which passes replies led by ACK or NAK to handleResponse. That method
 * gathers bytes in the shared currentBytes buffer and moves the semaphore from PAUSE to PROCESSED
 * or CANCEL.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.sdTicketTax;
import com.selvorix.pos.fiscalization.common.Command;
import com.selvorix.pos.fiscalization.lib.Bematech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxBematech extends FiscalBox {
    public static final String TAG3 = "FiscalBoxBematech";

    /**
     * Default timeout given to most commands. The header command uses 5000, and the status and
     * report commands use 3000.
     */
    public final int timeout = 2000;

    public FiscalBoxBematech(Context context, String country) {
        this.mContext = context;
        this.type = Type.BEMATECH;
        this.protocol = Protocol.SERIALPORT;
        // country must be assigned before the next line, because getOrInitTaxes may call
        // getTaxesByDefault, which reads country to choose the rate table.
        this.country = country;
        this.taxes = getOrInitTaxes();
        this.dictionaryTaxes = getDictionaryTaxesByDefault();
        this.isWaitingForCommand = false;
        this.isWaitingForLRC = false;
        // Reply bytes collected across calls to handleResponse. It is cleared only after a reply
        // of at least 3 bytes has been stored.
        currentBytes = new ArrayList<>();
    }

    /**
     * Returns the inherited rate table, filling it from getTaxesByDefault on first use. For a
     * country other than "PA" that default is null, so the result stays null.
     */
    private HashMap<String, Double> getOrInitTaxes () {
        if(taxes == null){
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    /**
     * Unboxes the collected reply bytes in order into a primitive array, the form
     * Command.setRespond takes.
     */
    private byte[] toByteArray(ArrayList<Byte> byteArrayList) {
        byte[] bytes = new byte[byteArrayList.size()];

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = byteArrayList.get(i);
        }

        return bytes;
    }

    /**
     * Adds the reply's bytes to currentBytes one at a time, but only while the semaphore stays at
     * PAUSE. If another thread changes it mid-loop, the rest of the reply is dropped.
     */
    private void handleResponse(Command command) {
        if(command.getDescription().equals("itemCancel")) {
            psCommon.INSTANCE.isExtendedLog();
        }

        // Records the incoming command as the current one, so the steps below update this
        // command's status and response.
        this.currentCommand(command);

        for(int i = 0; i < command.getRespond().length; i++){
            if(semaphore() == SemaphoreStatus.PAUSE) {
                byte b = command.getRespond()[i];

                // ACK or NAK is logged by name only when it is the first byte. The same value at
                // any later position is logged as a plain BYTE.
                if (b != Bematech.ACK || i != 0) {
                    if (b == Bematech.NAK && i == 0) {
                        logD("NAK(" + b + ")\n");
                    } else {
                        logD("BYTE(" + b + ")|");
                    }
                } else {
                    logD("ACK(" + b + ")\n");
                }

                currentBytes.add(b);

            } else {
                break;
            }
        }

        // A complete response has at least 3 bytes
        if((currentBytes.size() >= 3) && (semaphore() == SemaphoreStatus.PAUSE)) {
            // currentBytes can hold bytes from earlier calls as well as this one, so the stored
            // response is everything gathered since the last clear.
            byte[] dataReceived = toByteArray(currentBytes);
            String description  = currentCommand().getDescription();
            String hexResponse  = dataReceived.toString();

            currentCommand().setRespond(dataReceived);

            // Clearing the wait flag and the buffer before signalling PROCESSED means the next
            // command starts with an empty buffer.
            isWaitingForCommand = false;

            currentBytes.clear();

            if(semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.PROCESSED);
            }

        } else {
            // When too few bytes have arrived, or the semaphore has left PAUSE, only a ticket in
            // progress is cancelled. Otherwise the bytes stay buffered for the next call.
            if(isGeneratingTicket) {
                currentCommand().setStatus(Command.Status.CANCEL);

                if(semaphore() == SemaphoreStatus.PAUSE) {
                    semaphore(SemaphoreStatus.CANCEL);
                }
            }
        }
    }

    /**
     * The map is replaced by a new empty one whenever it is null or already holds entries, so
     * after the loop it holds exactly the entries of dictionary.
     */
    private void mergeDictionaryTaxes (HashMap<String, String> dictionary) {
        if( (dictionaryTaxes == null) || (!dictionaryTaxes.isEmpty()) ) {
            dictionaryTaxes = new HashMap<>();
        }

        for (Map.Entry<String, String> entry : dictionary.entrySet()) {
            dictionaryTaxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Same replacement rule as mergeDictionaryTaxes: afterwards this.taxes holds only the passed
     * rates.
     */
    private void mergeTaxes(HashMap<String, Double> taxes) {
        if( (this.taxes == null) || (!this.taxes.isEmpty()) ) {
            this.taxes = new HashMap<>();
        }

        for (Map.Entry<String, Double> entry : taxes.entrySet()) {
            this.taxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Produces DDMMYY. Calendar.MONTH is zero-based, so day 5 of month index 2 gives "0503",
     * followed by the last two digits of the four-digit year.
     */
    public final String formatDate(Calendar calendar) {
        String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

        String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);

        String year = String.format("%04d", calendar.get(Calendar.YEAR));
        String shortYear = year.substring(2);

        return day + month + shortYear;
    }

    /**
     * Produces HHMMSS on a 24-hour clock, because HOUR_OF_DAY is used. For example, 22:04:07
     * becomes "220407".
     */
    public final String formatTime(Calendar calendar) {
        String hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));

        // Minute is used as is, like hour and second. So 10:59:30 becomes "105930", and every
        // command built from formatTime carries this value.
        String minute = String.format("%02d", calendar.get(Calendar.MINUTE));

        String second = String.format("%02d", calendar.get(Calendar.SECOND));

        return hour + minute + second;
    }

    @Override
    public ArrayList<Command> cmdCancel() {
        // A cancel request is sent alone, with no preceding status query.
        Bematech bem = new Bematech();
        byte[] cmd = bem.getCmdCancel();
        Command command = new Command(Type.BEMATECH, "cancel", timeout, cmd);
        ArrayList<Command> commands = new ArrayList<>();
        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdCreditNote(sdTicket ticket, Hashtable additionalData, Calendar calendar) {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();

        // A null map is replaced by the default structure, whose keys all map to empty strings.
        if(additionalData == null){
            additionalData = getAdditionalDataStructure();
        }

        String name = (String)additionalData.get("Nombre");
        String address = (String)additionalData.get("SerialNumber");
        String ruc = (String)additionalData.get("NIF");
        String code = (String)additionalData.get("sequentialCounter");
        String footer = (String)additionalData.get("footer");

        String date = formatDate(calendar);
        String time = formatTime(calendar);

        byte[] cmdStatus = bem.getCmdStatus();
        commands.add(new Command(Type.BEMATECH, "status", timeout, cmdStatus));

        // The note header also carries the date and time formatted from calendar.
        byte[] cmdOpenNotaCredito = bem.getCmdOpenNote(name, address, ruc, date, time, code);
        commands.add(new Command(Type.BEMATECH, "openNote", timeout, cmdOpenNotaCredito));


        for (sdTicketLine lineItem : ticket.GetLineasTicket()) {
            // Only lines in state "A" become item commands; every other state is left off the
            // printed note.
            if (lineItem.getEstado().equals("A")) {
                String taxName;

                if (lineItem.getImpuestos() != null) {
                    // Only the first tax on a line decides its rate index. A line with no taxes
                    // looks up the empty name.
                    if (lineItem.getImpuestos().size() > 0) {
                        taxName = lineItem.getImpuestos().get(0).getImpuesto();
                    } else {
                        taxName = "";
                    }
                } else {
                    taxName = "";
                }

                int type;
                String typeStr;

                // A null map, an unknown tax name (parseInt of null) or a non-numeric value all
                // throw here. Each of these falls back to rate index "0".
                try {
                    typeStr = dictionaryTaxes.get(taxName);

                    type = Integer.parseInt(typeStr);
                } catch (Exception ex) {
                    typeStr = "0";
                    type = 0;
                }

                Double unitPrice;
                Double finalUnitPrice;
                Double surcharge = new Double(0);

                // With prices entered without tax ("N"), the base amount is sent as is. Otherwise
                // the tax is taken out of the price using the rate for typeStr.
                if (ticket.GetCabecera().getImpuestoIncluido().equals("N")) {
                    finalUnitPrice = lineItem.ImporteArticuloBase;
                    unitPrice = finalUnitPrice;
                } else {
                    HashMap<String, Double> lookTaxes = getOrInitTaxes();
                    Double importArticle = lineItem.getImporteArticulo();
                    Double taxValue = lookTaxes.get(typeStr);
                    // For example, with rate 7 and a price of 10.70, the divider is 1.07 and the
                    // net unit price is 10.00.
                    Double divider = (100 + taxValue) / 100;
                    finalUnitPrice = importArticle/divider;
                    unitPrice = finalUnitPrice;
                }

                Double discount = new Double(0);

                // The discount is a money amount: percent of net unit price times units. For
                // example, 10.00 × 2 units at 15% gives 3.00.
                if (lineItem.getPorcentajeDescuento() > 0) {
                    Double totalPrice = finalUnitPrice * (lineItem.getUnidades());
                    discount = totalPrice * lineItem.getPorcentajeDescuento() / 100;
                }

                String unitName     = lineItem.getUnidadCodigo();
                Double quantity     = lineItem.getUnidades();

                byte[] cmdItem;

                // Lines whose net amount is zero (zero price or zero units) produce no item
                // command.
                if ( (finalUnitPrice * quantity) != 0){
                    cmdItem = bem.getCmdAddItem(type, unitPrice, lineItem.getUnidades(), discount, surcharge, unitName, lineItem.getCodigoArticulo(), lineItem.getNombreArticulo());
                    commands.add(new Command(Type.BEMATECH, "item", timeout, cmdItem));
                }
            }
        }

        Double importe_Descuentos;

        if (ticket.GetDtosTicket() != null) {
            if (ticket.GetDtosTicket().size() > 0) {
                importe_Descuentos = ticket.GetCabecera().getImporte_Descuentos();
            }
        }

        // The ticket-level discount goes to the printer as a subtotal adjustment flagged "d".
        Double discountAmount = getDiscountAmount(ticket);

        byte[] cmdSubtotal = bem.getCmdSubtotal("d", discountAmount);
        commands.add(new Command(Type.BEMATECH, "subtotal", timeout, cmdSubtotal));

        byte[] cmdClose = bem.getCmdCloseDocument(footer);
        commands.add(new Command(Type.BEMATECH, "close", timeout, cmdClose));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdDateTime(Calendar calendar, boolean setHour) {
        Bematech bem = new Bematech();
        String date = formatDate(calendar);
        String time = formatTime(calendar);

        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmd = bem.getCmdSetDateTime(date, time, setHour);
        Command command = new Command(Type.BEMATECH, "setDatetime", timeout, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetPayments() {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmd = bem.getPaymentsCmd();
        Command command = new Command(Type.BEMATECH, "getPayments", timeout, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetReprint() {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmd = bem.getReprintCmd();
        Command command = new Command(Type.BEMATECH, "getReprintCmd", timeout, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetSequentialCounter() {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmd = bem.getSequentialCounterCmd();
        Command command = new Command(Type.BEMATECH, "getSequentialCounter", timeout, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetSerialNumber() {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmd = bem.getSerialNumberCmd();
        Command command = new Command(Type.BEMATECH, "getSerialNumber", timeout, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetTaxes() {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmd = bem.getTaxesCmd();
        Command command = new Command(Type.BEMATECH, "getTaxes", timeout, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> data) {
        Bematech bem = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        String headerData = "";

        for (String item: data) {
            headerData += item + "\n";
        }

        byte[] cmd = bem.getCmdSetHeader(headerData);
        // The header command gets the longer 5000 timeout, instead of the class default.
        Command command = new Command(Type.BEMATECH, "setHeader", 5000, cmd);

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(byte[] bitmapBytes) {
        int startIndex = 0;

        int BEM_IMAGE_CHUNK_SIZE = 620;
        int i = 0;
        int remaining = bitmapBytes.length;
        Bematech bem = new Bematech();

        ArrayList<Command> commands = new ArrayList<>();
        byte[] cmdStatus = bem.getCmdStatus();
        commands.add(new Command(Type.BEMATECH, "status", timeout, cmdStatus));

        byte[] cmdOpen = bem.getCmdOpenDocumentNoFiscal(new byte[] { 0x1b, 0x57, 0x01 });
        commands.add(new Command(Type.BEMATECH, "openDocumentNoFiscal", timeout, cmdOpen));

        // Image data is sent in chunks
        do {
            int endIndex;

            if (remaining > BEM_IMAGE_CHUNK_SIZE) {
                endIndex = startIndex + BEM_IMAGE_CHUNK_SIZE;
            } else {
                // On the final pass startIndex equals 620 × i, so this reduces to
                // bitmapBytes.length and the last chunk ends at the array's end.
                endIndex = bitmapBytes.length - BEM_IMAGE_CHUNK_SIZE * i + startIndex;
            }

            // endIndex is exclusive, so each chunk holds at most 620 bytes. Example: with 1000
            // bytes the chunks cover indexes 0..619 and 620..999.
            byte[] tmpArr = Arrays.copyOfRange(bitmapBytes, startIndex, endIndex);

            cmdOpen = bem.getCmdOpenDocumentNoFiscal(tmpArr);
            commands.add(new Command(Type.BEMATECH, "openDocumentNoFiscal", timeout, cmdOpen));

            startIndex += BEM_IMAGE_CHUNK_SIZE;
            remaining -= BEM_IMAGE_CHUNK_SIZE;
            ++i;
        } while (startIndex < bitmapBytes.length);

        byte[] cmdClose = bem.getCmdCloseDocumentNoFiscal();
        commands.add(new Command(Type.BEMATECH, "closeDocumentNoFiscalCmd", 2000, cmdClose));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdSetTaxes(ArrayList<Double> data) {
        Bematech bem = new Bematech();

        // The rate list is passed to the builder as given; its order and length are not checked
        // here.
        byte[] cmd      = bem.setTaxesCmd(data);
        Command command = new Command(Type.BEMATECH, "setTaxes", timeout, cmd);
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdStatus() {
        Bematech bem    = new Bematech();
        byte[] cmd      = bem.getCmdStatus();
        Command command = new Command(Type.BEMATECH, "status", 3000, cmd);
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable additionalData) {
        Bematech bem            = new Bematech();

        ArrayList<Command> commands = new ArrayList<>();

        if(additionalData == null){
            additionalData = getAdditionalDataStructure();
        }

        // Missing keys come back as null and are passed to the builder unchanged.
        String name     = (String)additionalData.get("Nombre");
        String ruc      = (String)additionalData.get("NIF");
        String address  = (String)additionalData.get("Direccion");
        String footer   = (String)additionalData.get("footer");

        byte[] cmdStatus = bem.getCmdStatus();
        commands.add(new Command(Type.BEMATECH, "status", timeout, cmdStatus));

        byte[] cmdOpen = bem.getCmdOpenDocument(name, ruc, address);
        commands.add(new Command(Type.BEMATECH, "openDocument", timeout, cmdOpen));

        for (sdTicketLine lineItem : ticket.GetLineasTicket()) {
            if (lineItem.getEstado().equals("A")) {
                String taxName;

                if (lineItem.getImpuestos() != null) {
                    if (lineItem.getImpuestos().size() > 0) {
                        taxName = lineItem.getImpuestos().get(0).getImpuesto();
                    } else {
                        taxName = "";
                    }
                } else {
                    taxName = "";
                }

                int type;
                String typeStr;

                // A null map, an unknown name or a non-numeric value all throw here. Each of these
                // falls back to rate index "0", the same rule as in cmdCreditNote.
                try {
                    typeStr = dictionaryTaxes.get(taxName);

                    type = Integer.parseInt(typeStr);
                } catch (Exception ex) {
                    typeStr = "0";
                    type = 0;
                }

                Double unitPrice;
                Double finalUnitPrice;
                Double surcharge = new Double(0);

                // Pricing, discount and zero-amount rules match cmdCreditNote, so any change to
                // one should be made to both.
                if (ticket.GetCabecera().getImpuestoIncluido().equals("N")) {
                    finalUnitPrice = lineItem.ImporteArticuloBase;
                    unitPrice = finalUnitPrice;
                } else {
                    HashMap<String, Double> lookTaxes = getOrInitTaxes();
                    Double importArticle = lineItem.getImporteArticulo();
                    Double taxValue = lookTaxes.get(typeStr);
                    Double divider = (100 + taxValue) / 100;
                    finalUnitPrice = importArticle/divider;
                    unitPrice = finalUnitPrice;
                }

                Double discount = new Double(0);

                if (lineItem.getPorcentajeDescuento() > 0) {
                    Double totalPrice = finalUnitPrice * (lineItem.getUnidades());
                    discount = totalPrice * lineItem.getPorcentajeDescuento() / 100;
                }

                String unitName     = lineItem.getUnidadCodigo();
                Double quantity     = lineItem.getUnidades();

                byte[] cmdItem;

                if ( (finalUnitPrice * quantity) != 0){
                    cmdItem = bem.getCmdAddItem(type, unitPrice, lineItem.getUnidades(), discount, surcharge, unitName, lineItem.getCodigoArticulo(), lineItem.getNombreArticulo());
                    Command cmdItemObj = new Command(Type.BEMATECH, "item", timeout, cmdItem);
                    commands.add(cmdItemObj);
                }
            }
        }

        Double importe_Descuentos;

        if (ticket.GetDtosTicket() != null) {
            if (ticket.GetDtosTicket().size() > 0) {
                importe_Descuentos = ticket.GetCabecera().getImporte_Descuentos();
            }
        }

        Double discountAmount = getDiscountAmount(ticket);
        byte[] cmdSubtotal = bem.getCmdSubtotal("d", discountAmount);
        commands.add(new Command(Type.BEMATECH, "subtotal", timeout, cmdSubtotal));

        // Only payments in state "A" are sent. The payment method code is parsed as an integer and
        // mapped through getPaymentConvert to the printer's payment type.
        for (sdTicketPayment ticketPayment : ticket.GetPagosTicket()) {
            if (ticketPayment.getEstado().equals("A")) {
                // A method code that is not numeric throws NumberFormatException here, and the
                // whole ticket build fails.
                Integer paymentIndex = Integer.parseInt(ticketPayment.getMedioPago());
                int payType = getPaymentConvert().get(paymentIndex);

                byte[] cmdPayment = bem.getCmdPayment(payType, 1, "", ticketPayment.getImporte());
                commands.add(new Command(Type.BEMATECH, "payment", timeout, cmdPayment));
            }
        }

        byte[] cmdClose = bem.getCmdCloseDocument(footer);
        commands.add(new Command(Type.BEMATECH, "close", timeout, cmdClose));

        byte[] cmdSequentialCounter = bem.getSequentialCounterCmd();
        commands.add(new Command(Type.BEMATECH, "getSequentialCounter", timeout, cmdSequentialCounter));

        byte[] cmdSerialNumber = bem.getSerialNumberCmd();
        commands.add(new Command(Type.BEMATECH, "getSerialNumber", timeout, cmdSerialNumber));

        return commands;
    }


    /**
     * Builds a fixed sample receipt with one item and two payments and no status query, without
     * reading ticket or additionalData.
     */
    public ArrayList<Command> cmdTicketTest(sdTicket ticket, Hashtable additionalData) {
        Bematech bem                = new Bematech();

        ArrayList<Command> commands = new ArrayList<>();

        byte[] cmdOpen = bem.getCmdOpenDocument("Pedro", "1234", "Casa");
        commands.add(new Command(Type.BEMATECH, "openDocument", timeout, cmdOpen));

        byte[] cmdItem = bem.getCmdAddItem(0, new Double(10.000000), new Double(1), new Double(0.000000), new Double(0.000000), "", "12345", "Papas Fritas");
        commands.add(new Command(Type.BEMATECH, "item", timeout, cmdItem));

        byte[] cmdSubtotal = bem.getCmdSubtotal("D", new Double(0));
        commands.add(new Command(Type.BEMATECH, "subtotal", timeout, cmdSubtotal));

        byte[] cmdPayment1 = bem.getCmdPayment(1, 1, "Efectivo", new Double(5));
        commands.add(new Command(Type.BEMATECH, "payment", timeout, cmdPayment1));

        byte[] cmdPayment2 = bem.getCmdPayment(2, 1, "Tarjeta", new Double(20));
        commands.add(new Command(Type.BEMATECH, "payment", timeout, cmdPayment2));

        byte[] cmdClose = bem.getCmdCloseDocument("");
        commands.add(new Command(Type.BEMATECH, "close", timeout, cmdClose));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdXReport() {
        Bematech bematech   = new Bematech();
        byte[] cmdStatus    = bematech.getCmdStatus();
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new Command(Type.BEMATECH, "status", 3000, cmdStatus));

        byte[] cmdXReport = bematech.getCmdXReport();
        commands.add(new Command(Type.BEMATECH, "XReport", 3000, cmdXReport));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdZReport() {
        Bematech bematech   = new Bematech();
        byte[] cmdStatus    = bematech.getCmdStatus();
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new Command(Type.BEMATECH, "status", 3000, cmdStatus));

        byte[] cmdZReport = bematech.getCmdZReport();
        commands.add(new Command(Type.BEMATECH, "ZReport", 3000, cmdZReport));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar calendar) {
        Bematech bematech   = new Bematech();
        String date         = formatDate(calendar);
        String time         = formatTime(calendar);
        byte[] cmdStatus    = bematech.getCmdStatus();
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new Command(Type.BEMATECH, "status", 3000, cmdStatus));

        byte[] cmdZReport = bematech.getCmdZReportDate(date, time);
        commands.add(new Command(Type.BEMATECH, "zReportDate", 3000, cmdZReport));

        return commands;
    }

    /**
     * The default structure lists only the four keys that cmdTicket reads.
     */
    public Hashtable getAdditionalDataStructure() {
        Hashtable data = new Hashtable();

        data.put("Nombre", "");
        data.put("Direccion", "");
        data.put("NIF", "");
        data.put("footer", "");

        return data;
    }

    /**
     * Returns the discount amount to send with the subtotal. It is 0 when the ticket has no
     * discounts or when any step throws.
     */
    public Double getDiscountAmount(sdTicket ticket) {
        Double discountAmount;
        Double importe          = new Double(0);
        Double cuota            = new Double(0);
        Double taxImportBase    = new Double(0);

        try {
            // Sums the line totals under the ticket's line lock. Lines in state "D" and lines of
            // type "3" are skipped. Each counted line adds its supplements, using tax-included
            // totals when the header flag is "S" and base totals otherwise.
            synchronized (ticket.lineasLockObject) {
                if (ticket.GetLineasTicket()!=null){
                    for   (sdTicketLine linea:ticket.GetLineasTicket()){
                        if (!pBasics.isNotNullAndEquals(linea.getEstado(), "D") && !pBasics.isNotNullAndEquals(linea.getTipo(), "3")){
                            taxImportBase += (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S") ? linea.getImporteTotal() : linea.ImporteTotalBase);

                            for (sdTicketLine lineaHija:linea.GetSuplementos()){
                                taxImportBase += (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S") ? lineaHija.getImporteTotal() : lineaHija.ImporteTotalBase);
                            }
                        }
                    }
                }
            }

            synchronized (ticket.descuentosLockObject) {
                if (ticket.GetDtosTicket() != null) {
                    if (ticket.GetDtosTicket().size() > 0) {
                        // With tax-included prices, the header's discount amount is used directly.
                        // Otherwise the discount is rebuilt from the totals.
                        if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")) {
                            importe = ticket.GetCabecera().getImporte_Descuentos();
                        } else {
                            importe = ticket.GetCabecera().getImporte();

                            // Tax shares are summed according to the header's tax mode. Type "N"
                            // adds the share in mode "1", and the share plus surcharge in mode
                            // "3". Types "I" and "F" add the share in either mode.
                            for (sdTicketTax tax:ticket.GetImpuestosTicket()) {
                                if (pBasics.isEquals(tax.getTipo(), "N")) {
                                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) {
                                        cuota += tax.getCuota();
                                    }

                                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                                        cuota += tax.getCuota() + tax.getRecargo();
                                    }
                                }

                                if (pBasics.isEquals(tax.getTipo(), "I") ||  pBasics.isEquals(tax.getTipo(), "F")) {
                                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1") ||  pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                                        cuota += tax.getCuota();
                                    }
                                }
                            }

                            // The discount is the line base sum minus the header amount net of
                            // tax. For example, with a base sum of 100, a header amount of 97 and
                            // tax of 7: 100 − (97 − 7) = 10.
                            importe = (taxImportBase - (importe - cuota)) ;
                        }

                        discountAmount = importe * 1.0;
                    } else {
                        discountAmount = importe * 1.0;
                    }
                } else {
                    discountAmount = importe * 1.0;
                }
            }
        } catch (Exception ex) {
            // Any failure while walking the ticket is logged and yields a discount of 0, so the
            // subtotal command is still built.
            pMessage.AddErrorLog("dtoPanamá", ex.getMessage(), ex.getCause());
            discountAmount = new Double(0);
        }

        return discountAmount;
    }

    @Override
    public HashMap<String, Double> getTaxesByDefault() {
        // Only "PA" has a built-in table of five rates keyed "0" to "4". The table is also stored
        // in the taxes field. Any other country gets null.
        if (country.equals("PA")) {
            taxes = new HashMap<>();
            taxes.put("0", 0.0);
            taxes.put("1", 7.0);
            taxes.put("2", 10.0);
            taxes.put("3", 15.0);
            taxes.put("4", 5.0);
        } else {
            return null;
        }

        return taxes;
    }

    @Override
    public boolean initTaxes(HashMap<String, Double> mapTaxes, HashMap<String, String> mapTaxesDictionary) {
        // New rates and names are merged only when exactly five rates arrive, the size of the
        // built-in table. Otherwise both maps are left unchanged.
        if (mapTaxes.size() == 5) {
            mergeTaxes(mapTaxes);
            mergeDictionaryTaxes(mapTaxesDictionary);
        }

        return false;
    }

    @Override
    public void processDataReceived (Command command) {
        if (command.getDescription().equals("itemCancel")) {
            psCommon.INSTANCE.isExtendedLog();
        }

        // Replies are handled only while a command is waiting (PAUSE) and the reply holds at least
        // one byte.
        if ( ((semaphore() == SemaphoreStatus.PAUSE)) && (command.getRespond() != null)  && (command.getRespond().length > 0) ) {
            byte initByte = command.getRespond()[0];

            // Only responses of at least 3 bytes starting with ACK or NAK are handled
            if( (command.getRespond().length >= 3) && ((initByte == Bematech.ACK) || (initByte == Bematech.NAK) ) ) {
                handleResponse(command);
            }
        }
    }

    @Override
    public boolean requirePayments() {
        return true;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }
}
