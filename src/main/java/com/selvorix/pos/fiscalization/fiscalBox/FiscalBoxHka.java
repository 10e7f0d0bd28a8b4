/*
 * Turns point-of-sale requests (ticket, header, footer, date and time, reports, cancel, status)
 * into lists of Command objects whose byte payloads come from Hka, and parses the replies that
 * come back over the serial port. Replies are handled by processDataReceived, but only while the
 * semaphore is PAUSE. A one-byte ACK or NAK goes to handleAckNak. Any other reply is fed to
 * processResponseBytes, which builds an STX…ETX frame in currentBytes and checks the byte that
 * follows with handleLrc. The flags isWaitingForCommand and isWaitingForLRC, the buffer and the
 * current command persist between calls, so a frame may arrive split over several replies. Tax
 * codes and rates come from per-country defaults for PA and DO, which initTaxes can extend.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

import android.content.Context;
import android.util.Pair;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketDto;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.fiscalization.common.Command;
import com.selvorix.pos.fiscalization.lib.Hka;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FiscalBoxHka extends FiscalBox {
    public final static String logTag = "FiscalBoxHka";
    /**
     * Base wait passed to every Command. Items use 1.5 times this value (750) and payments use
     * three times it (1500).
     */
    public final int timeout = 500;

    public FiscalBoxHka(Context context, String country) {
        super.mContext = context;
        super.type = FiscalBox.Type.HKA;
        super.protocol = FiscalBox.Protocol.SERIALPORT;
        super.country = country;

        // country must be assigned before these calls because both default builders branch on it.
        // For a country other than PA or DO, taxes stays null and the dictionary keeps whatever
        // value the field already had.
        super.taxes = getTaxes();
        super.dictionaryTaxes = getDictionaryTaxesByDefault();

        // The parser starts outside any frame with an empty buffer. processResponseBytes appends
        // to currentBytes, so the list must exist before the first reply.
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        currentBytes = new ArrayList<Byte>();
    }

    private String formatDate(Calendar calendar) {
        // Builds a six-character ddMMyy string. Calendar.MONTH is zero-based, so index 2 becomes
        // "03". The year is reduced by 2000, so it is two digits only for years 2000 to 2099.
        String day = String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
        String month = String.format("%02d",(calendar.get(Calendar.MONTH) + 1));
        String year = String.format("%02d",(calendar.get(Calendar.YEAR) - 2000));

        return day + month + year;
    }

    private HashMap<String, String> getDictionaryTaxes() {
        // Fills the dictionary lazily from the country defaults; once set, the existing map is
        // returned as is.
        if (dictionaryTaxes == null) {
            dictionaryTaxes = getDictionaryTaxesByDefault();
        }
        return dictionaryTaxes;
    }

    private HashMap<String, Double> getTaxes() {
        // Fills the rates lazily. For countries without defaults this stays null, and cmdTicket
        // reads this map when prices include tax.
        if (taxes == null) {
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    /**
     * Convierte ArrayList<Byte> @dataBytes a byte[] data
     */
    private byte[] toByteArray(ArrayList<Byte> dataBytes) {
        // Unboxes each Byte in order, so the array has the same length and order as the list. An
        // empty list gives an empty array.
        int len = dataBytes.size();
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = dataBytes.get(i);
        }
        return data;
    }

    private void processResponseBytes(Command command) {
        // Records the command so that handleLrc, called from inside the loop, can write the
        // finished frame or the CANCEL status onto it.
        this.currentCommand(command);

        // Stops as soon as the semaphore leaves PAUSE. After a correct or wrong LRC moves it to
        // PROCESSED or CANCEL, the rest of the chunk is not read.
        for (int i = 0; i < command.getRespond().length; i++) {
            if (this.semaphore() != FiscalBox.SemaphoreStatus.PAUSE) {
                break;
            }

            byte respondByte = command.getRespond()[i];
            // STX opens a frame only when none is open. A later STX inside a frame falls through
            // and is stored as an ordinary data byte.
            if (!isWaitingForCommand && respondByte == Hka.STX) {
                isWaitingForCommand = true;
                this.currentBytes.add(respondByte);
                this.logD("STX("+respondByte+")|");
            } else if (respondByte == Hka.ETX) {
                isWaitingForLRC = true;
                this.currentBytes.add(respondByte);
                this.logD("ETX("+respondByte+")|");
            } else {
                // Once ETX has been seen, the next byte is the LRC and is not buffered. Before
                // that, every byte is stored, including any that arrive before an STX.
                if (isWaitingForLRC) {
                    this.logD("LRC("+respondByte+")|");
                    handleLrc(respondByte);
                } else {
                    this.currentBytes.add(respondByte);
                    this.logD("BYTE("+respondByte+")|");
                }
            }
        }
    }

    /**
     * Procesa LRC
     * Si el LRC es CORRECTO pasa el semáforo a PROCESSED
     * Si el LRC es INCORRECTO pasa la comanda actual a CANCEL y cancela el semáforo
     */
    private void handleLrc(byte LRC) {
        boolean isValidLRC = false;
        // An empty buffer is never validated, so an LRC with no preceding data always takes the
        // wrong-LRC path.
        if (this.currentBytes.size() > 0) {
            Hka hka = new Hka();
            isValidLRC = hka.isValidLRC(this.currentBytes, LRC);
        }

        if (isValidLRC) {
            this.logD("CORRECT LRC(" + LRC + ")\n");
            // The buffer holds STX, the data and ETX but not the LRC. That framed copy replaces
            // the command's raw response.
            byte[] data = toByteArray(this.currentBytes);

            //Pasamos los datos procesados al ArrayList Respond de la comanda
            this.currentCommand().setRespond(data);

            //Limpiamos los vars de control de datos recibidos
            this.currentBytes.clear();
            // Resetting both flags and the buffer lets the next STX start a new frame. Without
            // this, leftover bytes would be included in the next LRC check.
            this.isWaitingForCommand = false;
            this.isWaitingForLRC = false;

            // The semaphore moves only from PAUSE, so a state already set elsewhere is not
            // overwritten.
            if (this.semaphore() == FiscalBox.SemaphoreStatus.PAUSE) {
                this.semaphore(FiscalBox.SemaphoreStatus.PROCESSED);
            }
        } else {
            //Comprobacion incorrecta
            this.logD("WRONG LRC(" + LRC + ")\n");

            // A bad checksum marks the whole command as cancelled. The partial frame is discarded
            // rather than stored.
            this.currentCommand().setStatus(Command.Status.CANCEL);

            //Limpiamos los vars de control de datos recibidos
            this.currentBytes.clear();
            this.isWaitingForCommand = false;
            this.isWaitingForLRC = false;

            if (this.semaphore() == FiscalBox.SemaphoreStatus.PAUSE) {
                this.semaphore(FiscalBox.SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Procesa señal ACK-NAK
     */
    private void handleAckNak(Command command) {
        // Called only for one-byte replies, so index 0 is the whole response.
        byte respondByte = command.getRespond()[0];
        if (respondByte == Hka.ACK) {
            this.logD("ACK("+respondByte+")");
            // An ACK arriving while a frame is open is treated as that frame's LRC byte, not as a
            // standalone acknowledgement.
            if (isWaitingForCommand) {
                //Comprobamos LRC
                handleLrc(respondByte);
            } else {
                //Todo ha ido correcto
                this.currentCommand().setStatus(Command.Status.OK);
                // The status is set on currentCommand(), while the "status"/"ok" pair goes on the
                // command passed in. RESUME lets the sender go on to the next command.
                command.getResult().add(new Pair<String, String>("status", "ok"));
                if (this.semaphore() == FiscalBox.SemaphoreStatus.PAUSE) {
                    this.semaphore(FiscalBox.SemaphoreStatus.RESUME);
                }
            }
        } else if (respondByte == Hka.NAK) {
            this.logD("NAK("+respondByte+")");
            //Cancel BOX
            if (isGeneratingTicket) {
                this.currentCommand().setStatus(Command.Status.CANCEL);
                if (this.semaphore() == FiscalBox.SemaphoreStatus.PAUSE) {
                    this.semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                }
            }
        }
    }

    /**
     * Agrega Taxes al Hashmap de taxes @dictionaryTaxes
     */
    private void addDictionaryTaxes(HashMap<String, String> taxes) {
        // Merges rather than replaces. Incoming keys overwrite matching ones, and keys not in the
        // argument are kept.
        if (this.dictionaryTaxes == null) {
            this.dictionaryTaxes = new HashMap<String, String>();
        }

        for (Map.Entry<String, String> entry : taxes.entrySet()) {
            this.dictionaryTaxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Agrega Taxes al Hashmap @taxes
     */
    private void addTaxes(HashMap<String, Double> taxes) {
        // Same merge rule as addDictionaryTaxes: incoming rates overwrite matching codes, and
        // other codes are left as they were.
        if (this.taxes == null) {
            this.taxes = new HashMap<String, Double>();
        }

        for (Map.Entry<String, Double> entry : taxes.entrySet()) {
            this.taxes.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public ArrayList<Command> cmdCancel() {
        // A single-command list, like the status, schedule, X and Z report builders below.
        Hka hka = new Hka();
        byte[] data = hka.getCmdCancel();
        Command mCommand = new Command(FiscalBox.Type.HKA, "cancel", timeout, data);
        ArrayList<Command> listCommand = new ArrayList<Command>();
        listCommand.add(mCommand);
        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdDateTime(Calendar calendar) {
        // A calendar later than the moment of the call is rejected with null rather than an empty
        // list, so callers must check for null.
        if (calendar.after(Calendar.getInstance())) {
            return null;
        }
        ArrayList<Command> listCommand = new ArrayList<Command>();

        Hka hka = new Hka();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR) - 2000;
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Date and time go as two separate commands, with the date first in the list.
        byte[] dataDate = hka.getCmdSetDate(day, month, year);
        Command commandDate = new Command(FiscalBox.Type.HKA, "setDate", timeout, dataDate);
        listCommand.add(commandDate);

        byte[] dataHour = hka.getCmdSetTime(hours, minutes, seconds);
        Command commandHour = new Command(FiscalBox.Type.HKA, "setTime", timeout, dataHour);
        listCommand.add(commandHour);

        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdFooter(ArrayList<String> listStr) {
        if (listStr.size() > 98) {
            return null;
        }

        Hka hka = new Hka();
        ArrayList<Command> listCommand = new ArrayList<Command>();

        Command command;
        int line = 91;
        for (String str: listStr) {
            byte[] data = hka.getCmdSetHeaderFooter(line, str);
            command = new Command(FiscalBox.Type.HKA, "line", timeout, data);
            listCommand.add(command);
            line++;
        }

        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> listStr) {
        if (listStr.size() > 8) {
            return null;
        }

        Hka hka = new Hka();
        ArrayList<Command> listCommand = new ArrayList<Command>();

        Command command;
        int line = 1;

        for (String str: listStr) {
            byte[] data = hka.getCmdSetHeaderFooter(line, str);
            command = new Command(FiscalBox.Type.HKA, "line", timeout, data);
            listCommand.add(command);
            line++;
        }

        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> listStr) {
        Hka hka = new Hka();
        ArrayList<Command> listCommand = new ArrayList<Command>();

        Command command;
        // numLines is the index of the last string. With 3 strings it is 2: strings 0 and 1 are
        // sent with false, and string 2 alone with true. A list with one string or none gives
        // null.
        int numLines = listStr.size() - 1;

        //Se necesitan al menos dos lineas
        if (numLines < 1) {
            return null;
        }

        for (int i = 0; i < numLines; i++) {
            byte[] data = hka.getCmdDocumentNoFiscal(false, '0', listStr.get(i));
            command = new Command(FiscalBox.Type.HKA, "documentNoFiscal", timeout, data);
            listCommand.add(command);
        }

        // Only the final string carries the true flag.
        byte[] data = hka.getCmdDocumentNoFiscal(true, '0', listStr.get(numLines));
        command = new Command(FiscalBox.Type.HKA, "documentNoFiscal", timeout, data);
        listCommand.add(command);

        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdPrintSchedule() {
        Hka hka = new Hka();
        byte[] data = hka.getCmdPrintSchedule();
        Command mCommand = new Command(FiscalBox.Type.HKA, "printSchedule", timeout, data);
        ArrayList<Command> listCommand = new ArrayList<Command>();
        listCommand.add(mCommand);
        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdStatus() {
        Hka hka = new Hka();
        byte[] data = hka.getCmdStatus();
        Command mCommand = new Command(FiscalBox.Type.HKA, "status", timeout, data);
        ArrayList<Command> listCommand = new ArrayList<Command>();
        listCommand.add(mCommand);
        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable infoAdicional) {
        ArrayList<Command> listCommand = new ArrayList<Command>();

        Hka hka = new Hka();
        byte[] data;
        Command command;
        HashMap<String, Double> mapTaxes;

        String codeAmountTicket = "";

        //Agregamos el inicio del ticket!
        codeAmountTicket = "0";
        // The document always opens with code 0, since codeAmountTicket is fixed to "0" just
        // before parsing.
        data = hka.getCmdOpenDocument(Integer.parseInt(codeAmountTicket));
        command = new Command(FiscalBox.Type.HKA, "openDocument", timeout, data);
        listCommand.add(command);

        //Las lineas de los articulos vendidos
        int codeTax = 0;
        String strCodeTax;
        String strTaxKey;
        Double taxValue;
        for(sdTicketLine item : ticket.GetLineasTicket()) {
            // Only lines whose estado is "A" are sent. Their line discounts are skipped along with
            // them.
            if (item.getEstado().equals("A")) {
                //Obtención del código del impuesto
                strCodeTax = "";
                // Only the first tax of a line is used. A line with no taxes looks up the
                // empty-string code.
                if ( (item.getImpuestos() != null) && (item.getImpuestos().size() > 0) ){
                    strCodeTax = item.getImpuestos().get(0).getImpuesto();
                }

                // If the code is missing from the dictionary, get returns null and parseInt
                // throws; a null dictionary also throws. Either failure falls back to printer tax
                // code 0 and rate key "0".
                try {
                    strTaxKey = this.dictionaryTaxes.get(strCodeTax);
                    codeTax = Integer.parseInt(strTaxKey);
                } catch (Exception e) {
                    codeTax = 0;
                    strTaxKey = "0";
                }

                //Importe base
                if (ticket.GetCabecera().getImpuestoIncluido().equals("N")) {
                    taxValue = item.ImporteArticuloBase;
                } else {
                    mapTaxes = this.getTaxes();
                    taxValue = item.getImporteArticulo() / ((mapTaxes.get(strTaxKey) + 100) / 100);
                }

                data = hka.getCmdAddItem(codeTax,
                                         taxValue,
                                         item.getUnidades(),
                                         item.getNombreArticulo(),
                                         item.getCodigoArticulo());
                command = new Command(FiscalBox.Type.HKA, "item", (int) (timeout*1.5), data);
                listCommand.add(command);

                //Descuento del item
                double percentage = item.getPorcentajeDescuento();
                // A non-zero line discount is sent right after its item with the '-' marker, so it
                // applies to that item.
                if (percentage != 0) {
                    data = hka.getCmdDiscount('-', item.getPorcentajeDescuento());
                    command = new Command(FiscalBox.Type.HKA, "itemDiscount", timeout, data);
                    listCommand.add(command);
                }
            }
        }

        //Muestra subtotal
        List<sdTicketDto> listDescuEncas = ticket.GetDtosTicket();
        // A subtotal is emitted only when header discounts exist. Each header discount then
        // follows it with the '*' marker.
        if (listDescuEncas.size() > 0) {
            data = hka.getCmdSubtotal(3);
            command = new Command(FiscalBox.Type.HKA, "subtotal", timeout, data);
            listCommand.add(command);

            //Descuentos de cabecera
            for (sdTicketDto dto : listDescuEncas) {
                data = hka.getCmdDiscount('*', dto.getDescuento_Percent());
                command = new Command(FiscalBox.Type.HKA, "discount", timeout, data);
                listCommand.add(command);
            }
        }

        //Los pagos del ticket
        int numTotals = 0;
        List<sdTicketPayment> listTicketPayments = ticket.GetPagosTicket();
        int countTotals = listTicketPayments.size();
        // Counted over all payments, including those not in state "A". 0 payments give 0, 1 gives
        // 1, and 2 or more give 2.
        if (countTotals > 1) {
            numTotals = 2;
        } else {
            numTotals = countTotals;
        }

        int code;
        Double mountPaid;
        String describPayment;
        Integer paymentID;
        for (sdTicketPayment ticketPayment: listTicketPayments ) {
            if (ticketPayment.getEstado().equals("A")) {
                //Obtención del código forma de pago
                paymentID = Integer.parseInt(ticketPayment.getMedioPago());
                code = paymentConvert.get(paymentID);
                describPayment = ticketPayment.getMedioPago_Nombre();
                mountPaid = ticketPayment.getImporte();
                data = hka.getCmdTotal(numTotals, code, describPayment, mountPaid);
                command = new Command(FiscalBox.Type.HKA, "payment", timeout*3, data);
                listCommand.add(command);
            }
        }

        //Cierre del documento
        data = hka.getCmdCloseDocument();
        command = new Command(FiscalBox.Type.HKA, "closeDocument", timeout, data);
        listCommand.add(command);

        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdXReport() {
        Hka hka = new Hka();
        // Passes false to the X report builder; the Z report below passes the same flag.
        byte[] data = hka.getCmdXReport(false);
        Command mCommand = new Command(FiscalBox.Type.HKA, "xReport", timeout, data);
        ArrayList<Command> listCommand = new ArrayList<Command>();
        listCommand.add(mCommand);
        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdZReport() {
        Hka hka = new Hka();
        byte[] data = hka.getCmdZReport(false);
        Command mCommand = new Command(FiscalBox.Type.HKA, "zReport", timeout, data);
        ArrayList<Command> listCommand = new ArrayList<Command>();
        listCommand.add(mCommand);
        return listCommand;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar calendar) {
        Hka hka = new Hka();
        // Start and end are the same day, so the history request covers a single date in ddMMyy
        // form.
        String dateStart = formatDate(calendar);
        String dateEnd = formatDate(calendar);

        byte[] data = hka.getCmdZReportHistory(true, 2, 'A', dateStart, dateEnd);
        Command mCommand = new Command(FiscalBox.Type.HKA, "zReportDate", timeout, data);
        ArrayList<Command> listCommand = new ArrayList<Command>();
        listCommand.add(mCommand);
        return listCommand;
    }

    public Hashtable getAdditionalDataDataStructure(){
        //Hashtable para guardar información adicional
        Hashtable infoAdicional = new Hashtable();
        infoAdicional.put("Nombre","");
        infoAdicional.put("Direccion","");
        infoAdicional.put("Poblacion","");
        infoAdicional.put("CPostal","");
        infoAdicional.put("Provincia","");

        return infoAdicional;
    }

    @Override
    public boolean requireTaxes(){
        //La impresora necesita que le pasemos los impuestos
        return true;
    }

    @Override
    public boolean requirePayments(){
        //La impresora necesita que le digamos las formas de pago de los ticket
        return true;
    }

    @Override
    public boolean requirePrint() {
        //La impresora no necesita el envio de imágenes a imprimir
        return false;
    }

    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {
        // Both countries map each code to the same string, so "3" stays "3". The method also
        // assigns the field. For any other country it returns the current field unchanged, and a
        // null country throws on equals.
        if (this.country.equals("PA")) {
            dictionaryTaxes = new HashMap<String, String>();
            dictionaryTaxes.put("0", "0");
            dictionaryTaxes.put("1", "1");
            dictionaryTaxes.put("2", "2");
            dictionaryTaxes.put("3", "3");
        } else if  (this.country.equals("DO")) {
            dictionaryTaxes = new HashMap<String, String>();
            //0%
            dictionaryTaxes.put("0", "0");
            //18%
            dictionaryTaxes.put("1", "1");
            //11%
            dictionaryTaxes.put("2", "2");
            //13%
            dictionaryTaxes.put("3", "3");
            //16%
            dictionaryTaxes.put("4", "4");
            //8%
            dictionaryTaxes.put("5", "5");
        }
        return dictionaryTaxes;
    }

    @Override
    public HashMap<String, Double> getTaxesByDefault() {
        // Rates are percentages and are also stored in the field. For other countries the method
        // returns null and leaves the field untouched.
        if (country.equals("PA")) {
            //Tasas de impuestos predeterminadas para Panamá.
            taxes = new HashMap<String, Double>();
            taxes.put("0", 0.0);
            taxes.put("1", 7.0);
            taxes.put("2", 10.0);
            taxes.put("3", 15.0);
            return taxes;
        } else if (country.equals("DO")) {
            //Tasas de impuestos predeterminadas para República Dominicana.
            taxes = new HashMap<String, Double>();
            taxes.put("0", 0.0);
            taxes.put("1", 18.0);
            taxes.put("2", 11.0);
            taxes.put("3", 13.0);
            taxes.put("4", 16.0);
            taxes.put("5", 8.0);
            return taxes;
        }
        return null;
    }

    @Override
    public boolean initTaxes(HashMap<String, Double> taxes, HashMap<String, String> dictionaryTaxes) {
        //Preparamos las tasas para aplicar
        if ((taxes.size() == 4) &&
            (taxes.size() == dictionaryTaxes.size())) {

            this.addTaxes(taxes);
            this.addDictionaryTaxes(dictionaryTaxes);
        }
        return false;
    }

    @Override
    public void processDataReceived(Command command) {
        // Reads the static semaphore. Replies are ignored unless it is PAUSE, and null commands or
        // responses and empty responses are ignored too.
        if (FiscalBox.semaphore != FiscalBox.SemaphoreStatus.PAUSE) {
            return;
        } else if (command == null) {
            return;
        } else if (command.getRespond() == null) {
            return;
        } else if (command.getRespond().length > 0) {
            byte respondByte = command.getRespond()[0];

            //We received a ACK or NAK signal for hka box
            if ( (command.getRespond().length == 1) &&
                 ((respondByte == Hka.ACK) || (respondByte == Hka.NAK)) )
            {
                this.handleAckNak(command);
            } else {
                this.processResponseBytes(command);
            }
        }
    }
}
