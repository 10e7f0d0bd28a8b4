/*
 * Builds Vmax fiscal-printer command sequences for sales tickets, non-fiscal documents, headers,
 * footers, reports and the clock, and reassembles the printer's serial replies. Each cmd method
 * creates a fresh Vmax encoder and wraps its byte arrays in Command objects that carry a name and
 * a timeout derived from the timeout field. Replies enter through processDataReceived, which acts
 * only while the inherited semaphore is PAUSE. Framed bytes collect in currentBytes across calls,
 * steered by isWaitingForCommand and isWaitingForLRC, until handleLRC stores them on the current
 * command and moves a paused semaphore to PROCESSED or CANCEL. Tax rates and the tax-code
 * dictionary live in taxes and dictionaryTaxes, and cmdTicket reads both to pick departments and
 * remove included VAT.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

import android.content.Context;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketDto;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.fiscalization.common.Command;
import com.selvorix.pos.fiscalization.lib.Vmax;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxVmax extends FiscalBox {
    public static final String TAG = "FiscalBoxVmax";
    /**
     * Base timeout given to every command; some ticket steps scale it up.
     */
    public final int timeout;

    public FiscalBoxVmax(Context context, String country) {
        this.timeout = 500;
        this.mContext = context;
        this.type = Type.VMAX;
        this.protocol = Protocol.SERIALPORT;
        this.country = country;
        // country must already be set here, because getTaxesByDefault reads it to choose the
        // default rate table.
        this.taxes = getTaxes();
        this.dictionaryTaxes = getDictionaryTaxesByDefault();
        // Reply assembly starts idle with an empty buffer, so the first STX received opens a new
        // frame.
        this.isWaitingForCommand = false;
        this.isWaitingForLRC = false;
        this.currentBytes = new ArrayList<>();
    }

    @Override
    public boolean requirePrint() {
        return false;
    }

    @Override
    public boolean requirePayments() {
        return true;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }

    @Override
    public Hashtable getAddicionalDataStructure() {
        // Default values for the keys cmdTicket reads; Dv, Sucursal and Logo hold numeric strings
        // so its Integer.parseInt calls succeed when no data is supplied.
        Hashtable r = new Hashtable();
        r.put("Nombre", "");
        r.put("Direccion", "");
        r.put("Poblacion", "");
        r.put("CPostal","");
        r.put("Provincia","");
        r.put("NIF","");
        r.put("Dv","0");
        r.put("Sucursal","1");
        r.put("NumeroTicket","0");
        r.put("NumeroSerie","0");
        r.put("Logo","0");
        return r;
    }

    @Override
    public boolean initTaxes(HashMap<String, Double> taxes, HashMap<String, String> taxKeys) {

        // Only a set of exactly four rates with a matching number of keys is merged; any other
        // size leaves both maps unchanged, and the method returns false either way.
        if (taxes.size() == 4 && taxes.size() == taxKeys.size()) {
            putTaxes(taxes);
            putDictionaryTaxes(taxKeys);
        }
        return false;
    }

    @Override
    public void processDataReceived(final Command cmdRespond) {
        final SemaphoreStatus semaphore = semaphore();
        // Replies are ignored unless the semaphore is PAUSE and the payload has at least one byte.
        if (semaphore != SemaphoreStatus.PAUSE || cmdRespond == null || cmdRespond.getRespond() == null || cmdRespond.getRespond().length < 1){
            return;
        }

        byte currentByte = cmdRespond.getRespond()[0];

        // A lone ACK, NAK or ENQ is treated as a control byte; any longer burst, even one that
        // starts with such a byte, goes to frame assembly.
        if (cmdRespond.getRespond().length == 1 && (currentByte == Vmax.ACK || currentByte == Vmax.NAK || currentByte == Vmax.ENQ)) {
            handleControlByte(cmdRespond);
            return;
        }

        // Recordar: La respuesta puede estar separado en diferentes bursts...

        handleResponseBytes(cmdRespond);
    }

    /**
     * Reacts to a single control byte. ACK either completes a frame already opened by STX or, when
     * no frame is open, resumes a paused semaphore. NAK cancels the current command only while a
     * ticket is being generated. ENQ is only logged.
     */
    private void handleControlByte(final Command cmdRespond) {
        final byte currentByte = cmdRespond.getRespond()[0];
        if (currentByte == Vmax.ACK) {
            logD("ACK(" + currentByte + ")");
            if (isWaitingForCommand) {
                handleLRC();
            } else if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.RESUME);
            }
        } else if (currentByte == Vmax.NAK) {
            logD("NAK(" + currentByte + ")");
            if (isGeneratingTicket) {
                currentCommand().setStatus(Command.Status.CANCEL);
                if (semaphore() == SemaphoreStatus.PAUSE) {
                    semaphore(SemaphoreStatus.CANCEL);
                }
            }
        } else if (currentByte == Vmax.ENQ) {
            logD("ENQ(" + currentByte + ")");
        }
    }

    /**
     * Feeds each byte of a burst into the frame buffer, keeping state across calls so that a frame
     * split over several bursts is joined. STX opens the frame only once, ETX marks that the
     * closing ACK may follow, and that ACK triggers handleLRC without being buffered. FS and all
     * other bytes are appended as they come.
     */
    private void handleResponseBytes(final Command cmdRespond) {
        currentCommand(cmdRespond);
        for (int i = 0; i < cmdRespond.getRespond().length; i++) {
            // Stops once handleLRC has moved the semaphore off PAUSE, so bytes after the closing
            // ACK in the same burst are not processed.
            if (semaphore() != SemaphoreStatus.PAUSE) {
                break;
            }
            byte currentByte = cmdRespond.getRespond()[i];
            // For example, a burst STX, 'A', ETX, ACK leaves three bytes buffered, and the ACK
            // then publishes them.
            if (!isWaitingForCommand && currentByte == Vmax.STX) {
                isWaitingForCommand = true;
                currentBytes.add(currentByte);
                logD("STX(" + currentByte + ")|");

            } else if (currentByte == Vmax.ETX) {
                isWaitingForLRC = true;
                currentBytes.add(currentByte);
                logD("ETX(" + currentByte + ")");

            } else if (currentByte == Vmax.ACK && isWaitingForLRC) {
                logD("ACK(" + currentByte + ")\n");
                handleLRC();

            } else if (currentByte == Vmax.FS){
                logD("FS(" + currentByte + ")|");
                currentBytes.add(currentByte);
            } else {
                currentBytes.add(currentByte);
                logD("BYTE(" + currentByte + ")|");
            }
        }
    }

    /**
     * Publishes the buffered frame. A non-empty buffer becomes the current command's reply, the
     * flags reset and a paused semaphore goes to PROCESSED. An empty buffer cancels the command
     * instead. The buffer is cleared in both cases so the next STX starts fresh.
     */
    public final void handleLRC() {
        if (currentBytes.size() > 0) {
            logD("manageLRC");
            final byte[] respond = toByteArray(currentBytes);
            currentCommand().setRespond(respond);
            isWaitingForCommand = false;
            isWaitingForLRC = false;
            currentBytes.clear();
            if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.PROCESSED);
            }
        } else {
            logD("WRONG LRC\n");
            currentCommand().setStatus(Command.Status.CANCEL);
            currentBytes.clear();
            if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Unboxes the buffered Byte objects into a primitive array of the same length and order.
     */
    private byte[] toByteArray(final ArrayList<Byte> bytes) {
        byte array[] = new byte[bytes.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = bytes.get(i);
        }
        return array;
    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(final ArrayList<String> cmds) {
        final Vmax showmax = new Vmax();
        final ArrayList<Command> r = new ArrayList<>();

        byte rawcmd[] = showmax.getCmdOpenDocumentNoFiscal();
        r.add(new Command(Type.VMAX, "openDocumentNoFiscal", timeout, rawcmd));

        for (String cmd : cmds) {
            rawcmd = showmax.getCmdPrintLineNoFiscal(cmd);
            r.add(new Command(Type.VMAX, "printLineNoFiscal", timeout, rawcmd));
        }

        rawcmd = showmax.getCmdCloseDocumentNoFiscal();
        r.add(new Command(Type.VMAX, "closeDocumentNoFiscalCmd", timeout, rawcmd));

        return r;
    }


    @Override
    public ArrayList<Command> cmdFooter(ArrayList<String> lines) {
        final Vmax vmax = new Vmax();
        final ArrayList<Command> commands = new ArrayList<>();
        // Footer rows are numbered from 1 in list order, one string per row; an empty list yields
        // no commands.
        int row = 1;
        for (final String further : lines) {
            byte[] rawCommand = vmax.getCmdSetFooter(row, further, 40);
            commands.add(new Command(Type.VMAX, "setFooter", timeout, rawCommand));
            row += 1;
        }
        return commands;
    }

    @Override
    public ArrayList<Command> cmdHeader(final ArrayList<String> header) {
        final Vmax vmax = new Vmax();
        final ArrayList<Command> cmds = new ArrayList<>();
        // Header rows use the same 1-based numbering as cmdFooter.
        int row = 1;
        for (final String line : header) {
            byte[] rawCmd = vmax.getCmdSetHeader(row, line, 40);
            cmds.add(new Command(Type.VMAX, "setHeader", timeout, rawCmd));
            row += 1;
        }
        return cmds;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable addicionalData) {
        final Calendar calendar = Calendar.getInstance();
        // A null map falls back to the defaults so the lookups below find every key.
        if (addicionalData == null) {
            addicionalData = getAddicionalDataStructure();
        }
        final Vmax vmax = new Vmax();
        final ArrayList<Command> cmds = new ArrayList<>();
        String nif = (String) addicionalData.get("NIF");
        String dv = (String) addicionalData.get("Dv");
        String branchItem = (String) addicionalData.get("Sucursal");
        String numeroTicket = ticket.GetCabecera().getNumfiscal().toString();
        String numeroSerial = (String) addicionalData.get("NumeroSerie");
        String logo = (String) addicionalData.get("Logo");

        int iSerial = Integer.parseInt(branchItem);
        int iCaja = Integer.parseInt(ticket.GetCabecera().getCaja());
        int ndV = Integer.parseInt(dv);
        int nTicket = Integer.parseInt(numeroTicket);
        int nLogo = Integer.parseInt(logo);

        byte[] cmdOpenDocument = vmax.getCmdOpenDocument(0, iSerial, iCaja, ticket.GetCabecera().getCliente_Nombre(), nif, ndV, nTicket, formatDate(calendar), numeroSerial, nLogo);

        // Opening gets 3 * timeout / 2, which is 750 with the default of 500.
        cmds.add(new Command(Type.VMAX, "openDocument", 3 * timeout / 2, cmdOpenDocument));


        for (sdTicketLine itemDetalle : ticket.GetLineasTicket()) {
            // Only lines whose state is "A" are sent; all others are skipped.
            if (itemDetalle.getEstado().equals("A")) {

                String taxCode = "";
                // Only the first tax of a line is used; a line without taxes keeps an empty code.
                if (itemDetalle.getImpuestos() != null) {
                    if (itemDetalle.getImpuestos().size() > 0) {
                        taxCode = itemDetalle.getImpuestos().get(0).getImpuesto();
                    }
                }

                int nTaxDepartment = 0;
                Double nPrecioIva;

                String miTaxCode = "0";
                // A code missing from dictionaryTaxes gives null, so Integer.parseInt throws, and
                // the catch keeps department 0 and rate key "0"; a non-numeric entry ends the same
                // way.
                try {
                    miTaxCode= dictionaryTaxes.get(taxCode);
                    nTaxDepartment = Integer.parseInt(miTaxCode);
                } catch (Exception e) {
                    miTaxCode="0";
                }

                // With "N", the line's base amount is sent as it is; otherwise the included VAT is
                // removed by dividing the gross price by 1 + rate/100.
                if (ticket.GetCabecera().getImpuestoIncluido().equals("N"))
                    nPrecioIva = itemDetalle.ImporteArticuloBase;
                else {
                    double vat = 0;
                    HashMap<String, Double> taxesList = getTaxes();
                    vat = taxesList.get(miTaxCode);
                    // For example, a rate of 7.0 gives 1.07, so a gross price of 10.70 is sent as
                    // 10.00.
                    vat=(vat+100)/100;
                    nPrecioIva = itemDetalle.getImporteArticulo() / vat;
                 }

                byte[] cmdAddItem = vmax.getCmdAddItem(  0,itemDetalle.getNombreArticulo(), itemDetalle.getCodigoArticulo(), itemDetalle.getUnidades(), nPrecioIva, nTaxDepartment,null,0,0);
                cmds.add(new Command(Type.VMAX, "item", timeout, cmdAddItem));

                // A line with a non-zero discount percentage gets a second command that carries
                // the discount amount as one unit under the same department.
                if (itemDetalle.getPorcentajeDescuento() != 0.0) {
                    double unidades = itemDetalle.getUnidades();
                    // The discount is the gross price times the units, minus the line total; for
                    // example, 5.00 x 3 - 13.50 = 1.50.
                    Double descuento = ((itemDetalle.getImporteArticulo() * unidades) - itemDetalle.getImporteTotal());
                    byte[] cmdAddItemDiscount = vmax.getCmdAddItem(2, "Descuento sobre item", itemDetalle.getCodigoArticulo(),
                            1.0, descuento, nTaxDepartment, null, 0, 0);
                    cmds.add(new Command(Type.VMAX, "itemDiscount", timeout, cmdAddItemDiscount));
                }
            }
        }
        ArrayList<sdTicketDto> Dtos = ticket.GetDtosTicket();
        // The partial subtotal and the global discounts are sent only when the ticket has at least
        // one global discount.
        if (Dtos.size() > 0) {
            byte[] cmdSubtotal = vmax.getCmdSubtotal(0);
            cmds.add(new Command(Type.VMAX, "subtotalPartial", timeout, cmdSubtotal));
            for (sdTicketDto descuento : Dtos) {
                byte cmdAddDiscount[] = vmax.getCmdAddDiscount(0, descuento.getDescuento_Nombre(), descuento.getDescuento_Percent());
                cmds.add(new Command(Type.VMAX, "discount", timeout, cmdAddDiscount));
            }
        }
        byte[] cmdSubtotal = vmax.getCmdSubtotal(1);
        // The closing subtotal waits 2 * timeout, which is 1000 with the default.
        cmds.add(new Command(Type.VMAX, "subtotalTotal", 2 * timeout, cmdSubtotal));

        for (sdTicketPayment pago : ticket.GetPagosTicket()) {
            if (pago.getEstado().equals("A")) {
                // Only payments whose state is "A" are sent; the payment code is parsed as an
                // integer and translated through getPaymentConvert before encoding.
                Integer formaPagoMax = Integer.parseInt(pago.getMedioPago());
                formaPagoMax = getPaymentConvert().get(formaPagoMax);
                byte[] cmdPayment = vmax.getCmdPayment(1, formaPagoMax, pago.getMedioPago_Nombre(), pago.getImporte());
                cmds.add(new Command(Type.VMAX, "payment", timeout, cmdPayment));
            }
        }
        byte[] cmdCloseDocument = vmax.getCmdCloseDocument();
        cmds.add(new Command(Type.VMAX, "closeDocument", timeout, cmdCloseDocument));
        return cmds;
    }

    @Override
    public ArrayList<Command> cmdCancel(){
        final byte[] cmdCancel = new Vmax().getCmdCancel();
        Command command = new Command(Type.VMAX, "cancel", timeout, cmdCancel);
        ArrayList<Command> r = new ArrayList<>();
        r.add(command);
        return r;
    }

    @Override
    public ArrayList<Command> cmdDateTime(final Calendar calendar) {
        if (calendar.before(new Date())) {
            return null;
        }
        final Vmax vmax = new Vmax();
        // The encoder receives the date and time as the ddMMyyyy and HHmmss strings built by the
        // helpers below.
        final String date = formatDate(calendar);
        final String time = formatTime(calendar);
        final byte rawCmd[] = vmax.getCmdSetDateTime(date, time);
        final ArrayList<Command> commands = new ArrayList<>();
        final Command command = new Command(Type.VMAX, "setDateTime", timeout, rawCmd);
        commands.add(command);
        return commands;
    }

    /**
     * Formats as ddMMyyyy; Calendar months start at 0, hence the +1, so day 5 of month index 2
     * begins "0503".
     */
    private String formatDate(final Calendar calendar) {
        final String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        final String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        final String year = String.format("%04d", calendar.get(Calendar.YEAR));
        return day + month + year;
    }

    /**
     * Formats as HHmmss on a 24-hour clock, so 21:05:07 becomes "210507".
     */
    private String formatTime(final Calendar calendar) {
        final String hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        final String minute = String.format("%02d", calendar.get(Calendar.MINUTE));
        final String second = String.format("%02d", calendar.get(Calendar.SECOND));
        return hour + minute + second;
    }

    @Override
    public ArrayList<Command> cmdFiscalInfo() {
        final byte rawCmd[] = new Vmax().getCmdFiscalInfo();
        final ArrayList<Command> commands = new ArrayList<>();
        commands.add(new Command(Type.VMAX, "fiscalInfo", timeout, rawCmd));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetDateTime() {
        final Vmax vmax = new Vmax();
        byte rawCmd[] = vmax.getCmdGetDateTime();
        final ArrayList<Command> commands = new ArrayList<>();
        commands.add(new Command(Type.VMAX, "getDateTime", timeout, rawCmd));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdStatus() {
        final byte rawCmd[] = new Vmax().getCmdStatus();
        Command command = new Command(Type.VMAX, "status", timeout, rawCmd);
        ArrayList<Command> r = new ArrayList<>();
        r.add(command);
        return r;
    }

    @Override
    public ArrayList<Command> cmdXReport() {
        final Vmax vmax = new Vmax();
        byte rawCmd[] = vmax.getCmdXReport();
        final ArrayList<Command> commands = new ArrayList<>();
        Command command = new Command(Type.VMAX, "xReport", timeout, rawCmd);
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdZReport() {
        final Vmax vmax = new Vmax();
        final byte cmdZReport[] = vmax.getCmdZReport();
        final Command command = new Command(Type.VMAX, "zReport", timeout, cmdZReport);
        final ArrayList<Command> commands = new ArrayList<>();
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(final Calendar calendar) {
        final Vmax vmax = new Vmax();
        final String date = formatDate(calendar);
        final int tipoReporte = 0;
        // The same formatted date is passed twice to the report command, and the next-report and
        // end-read commands follow it in that order.
        final byte cmdZReport[] = vmax.getCmdZReportDate(tipoReporte, date, date);
        final byte cmdNextReport[] = vmax.getCmdNextReport();
        final byte cmdEndReport[] = vmax.getCmdEndReadReport();
        final ArrayList<Command> commands = new ArrayList<>();
        commands.add(new Command(Type.VMAX, "zReportDate", timeout, cmdZReport));
        commands.add(new Command(Type.VMAX, "nextReport", timeout, cmdNextReport));
        commands.add(new Command(Type.VMAX, "endReport", timeout, cmdEndReport));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdReportClose(int rows) {
        final Vmax vmax = new Vmax();

        final byte cmdNextReport[] = vmax.getCmdNextReport();

        Command showmax = new Command(Type.VMAX, "nextReport", timeout, cmdNextReport);

        final byte cmdEndReport[] = vmax.getCmdEndReport();
        final ArrayList<Command> commands = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // Each entry is the same Command instance, so a status set on one of them is seen
            // through all of them.
            commands.add(showmax);
        }
        commands.add(new Command(Type.VMAX, "closeReport", timeout, cmdEndReport));
        return commands;
    }

    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {
        dictionaryTaxes = new HashMap<>();
        dictionaryTaxes.put("0", "0");
        dictionaryTaxes.put("1", "1");
        dictionaryTaxes.put("2", "2");
        dictionaryTaxes.put("3", "3");
        return dictionaryTaxes;
    }

    /**
     * Merges entries into the dictionary, overwriting keys that already exist and keeping the
     * rest.
     */
    private void putDictionaryTaxes(final HashMap<String, String> dictionaryTaxesToPut) {
        if (dictionaryTaxes == null) {
            dictionaryTaxes = new HashMap<>();
        }
        for (final Map.Entry<String, String> entry : dictionaryTaxesToPut.entrySet()) {
            dictionaryTaxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Builds the default dictionary lazily on first use.
     */
    private HashMap<String, String> getDictionaryTaxes() {
        if (dictionaryTaxes == null) {
            dictionaryTaxes = getDictionaryTaxesByDefault();
        }
        return dictionaryTaxes;
    }

    @Override
    public HashMap<String, Double> getTaxesByDefault() {
        if (country.equals("PA")) {
            taxes = new HashMap<String, Double>();
            taxes.put("0", new Double(0.0));
            taxes.put("1", new Double(7.0));
            taxes.put("2", new Double(10.0));
            taxes.put("3", new Double(15));
            return taxes;
        }
        return null;
    }

    private HashMap<String, Double> getTaxes() {
        // Falls back to the country default when no rates have been set yet.
        if (taxes == null) {
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    private void putTaxes(final HashMap<String, Double> taxesToPut) {
        // Merges rates the same way as putDictionaryTaxes: new keys are added and existing ones
        // are overwritten.
        if (taxes == null) {
            taxes = new HashMap<>();
        }
        for (final Map.Entry<String, Double> entry : taxesToPut.entrySet()) {
            taxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Looks the code up in the encoder's payment method table; Map.get gives null for a code that
     * is not there.
     */
    public final String getPaymentMethodName(final int codePayment) {
        final Vmax vmax = new Vmax();
        Map<Integer, String> paymentMethods = vmax.getPaymentMethods();
        return paymentMethods.get(codePayment);
    }

    public Map<Integer, String> getPaymentMethods() {
        final Vmax vmax = new Vmax();
        return vmax.getPaymentMethods();
    }
}
