/*
 * Builds the byte frames sent to a fiscal printer, with one builder method per command. Each
 * builder writes STX, two length placeholders, a command prefix (ESC or 0x1C) and a command byte.
 * It then passes string fields to addFields, which appends their bytes with no separator, followed
 * by two checksum placeholders. toByteArray turns the list into an array, and calculateValues then
 * fills in the checksum and length in place, so it must run last, after every byte is added.
 * formatAmount turns amounts into fixed-width digit strings with no decimal separator.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;

public class Bematech {

    public static final String TAG = "Bematech";

    /**
     * Frame control bytes held as boxed Byte values. BematechRespond compares the first reply byte
     * with ACK, and empty fills the length and checksum slots until calculateValues overwrites
     * them.
     */
    public static Byte STX = 0x02;
    public static Byte ACK = 0x06;
    public static Byte NAK = 0x15;
    public static Byte ESC = 0x1b;
    public static Byte empty = 0x00;

    /**
     * Single-bit masks, from 128 down to 1, to be ANDed with the first status byte of a reply.
     */
    public static int ST1_Fin_de_papel = 128;
    public static int ST1_Poco_papel = 64;
    public static int ST1_Error_en_el_reloj = 32;
    public static int ST1_Impresora_en_error = 16;
    public static int ST1_No_ESC = 8;
    public static int ST1_Comando_inexistente = 4;
    public static int ST1_Ticket_abierto = 2;
    public static int ST1_Parámetros_de_CMD_inválido = 1;

    /**
     * The same one-bit-per-flag layout, for the second status byte.
     */
    public static int ST2_Tipo_de_parámetro_de_CMD_inválido = 128;
    public static int ST2_Memoria_fiscal_llena = 64;
    public static int ST2_Error_memoria_RAM = 32;
    public static int ST2_Tasa_no_programada = 16;
    public static int ST2_Capacidad_de_tasas_programables_llena = 8;
    public static int ST2_Anulación_no_permitida = 4;
    public static int ST2_Identificación_fiscal_no_programada = 2;
    public static int ST2_Comando_no_ejecutado = 1;

    /**
     * Fields are appended back to back with no delimiter, so callers rely on fixed widths or a
     * trailing \0 to keep them apart. A field that throws while converting, such as a null string,
     * is skipped and logged only when extended logging is on, so the frame is still built without
     * it.
     */
    public final ArrayList<Byte> addFields(ArrayList<Byte> buffer, ArrayList<String> fields) {
        for (String field : fields) {
            try {
                buffer.addAll(toByteList(field));
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, ex.toString());
            }
        }
        // placeholders for the checksum bytes
        buffer.add(empty);
        buffer.add(empty);
        return buffer;
    }

    public final ArrayList<Byte> toByteList(String text) {
        // String.getBytes() with no charset uses the platform default encoding, so any non-ASCII
        // text left after stripAccents may take several bytes.
        byte[] byteArray = text.getBytes();
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        for (int ind = 0; ind < byteArray.length; ind++)
            byteList.add(byteArray[ind]);
        return byteList;
    }

    /**
     * Builds a DecimalFormat pattern of integerPart zeros, a point and decimalPart zeros; for
     * example, 8 and 3 give "00000000.000". With that pattern, 1.5 formats as "00000001.500" and
     * is returned as "00000001500". integerPart is only a minimum, so a larger value produces more
     * digits than the width. A null amount is sent as zero.
     */
    public final String formatAmount(Double amount, int integerPart, int decimalPart) {
        String dec0 = new String(new char[integerPart]).replace('\0', '0');
        String dec1 = new String(new char[decimalPart]).replace('\0', '0');
        String decimal = dec0 + "." + dec1;
        DecimalFormat formatter = new DecimalFormat(decimal);
        if (amount == null)
            amount = new Double(0);
        // Drops the decimal separator whether it is a comma or a dot; a locale using any other
        // separator would leave it in the output.
        return formatter.format(amount).replace(",", "").replace(".", "");
    }

    // Writes the checksum into the last two bytes and the payload length into bytes 1 and 2
    public byte[] calculateValues(byte[] cmd) {
        // Traced on getCmdStatus's 7-byte frame: bytes 3 and 4 are 0x1B and 0x13, so the checksum
        // is 46. Byte 5 gets 46 and byte 6 gets 0, and the length 7 - 3 = 4 goes into byte 1 with
        // 0 in byte 2. The length counts the command, its fields and the checksum, but not STX or
        // the length bytes. The array is changed in place and also returned.
        int checksum = computeChecksum(cmd);
        cmd[cmd.length - 2] = (byte) (checksum & 0xff);
        cmd[cmd.length - 1] = highByte(checksum);
        cmd[1] = (byte) ((cmd.length - 3) & 0xff);
        cmd[2] = lengthHighByte(cmd);
        return cmd;
    }

    public final byte highByte(int i) {
        // Keeps bits 8 to 15 only; any higher bits of the value are dropped.
        return (byte) ((i & 0xff00) >> 8);
    }

    public final byte lowByte(int i) {
        return (byte) (i & 0xff);
    }

    public final byte lengthHighByte(byte[] buffer) {
        // High byte of the frame length, which excludes STX and the two length bytes; it is
        // nonzero only for frames of 259 bytes or more.
        return (byte) ((((buffer.length - 3)) & 0xff00) >> 0x8);
    }

    public final byte lengthLowByte(byte[] buffer) {
        return (byte) ((((buffer.length - 3)) & 0xff));
    }

    public byte[] getCmdAddItem(int department, Double quantity, Double unitsPrice, Double itemDiscount, Double itemRecharge, String unitType, String paddingDescription, String itemDescription) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) '>');
        buffer.add((byte) 'G');
        ArrayList<String> fields = new ArrayList<String>();
        // Department 0 is sent as "FF"; any other value is sent as at least two digits, so 100 and
        // above take more width.
        if (department == 0)
            fields.add("FF");
        else
            fields.add(String.format("%02d", department));
        // Each amount goes through pBasics.roundd with the same decimal count its format keeps.
        // Quantity takes 8+3 = 11 digits, unit price 4+3 = 7, and discount and surcharge 8+2 = 10
        // each; for example, a quantity of 2 gives "00000002000".
        fields.add(formatAmount(pBasics.roundd(quantity,3), 8, 3));
        fields.add(formatAmount(pBasics.roundd(unitsPrice,3), 4, 3));
        fields.add(formatAmount(pBasics.roundd(itemDiscount,2), 8, 2));
        fields.add(formatAmount(pBasics.roundd(itemRecharge,2), 8, 2));
        // Every item carries these two fixed fields: "01" and a run of twenty zeros.
        fields.add("01");
        fields.add("00000000000000000000");
        // A unit type is sent as given only when it is one or two characters long; null, empty or
        // longer values fall back to "U.".
        if (unitType == null || unitType.equals("") || unitType.length() <= 0 || unitType.length() > 2)
            fields.add("U.");
        else
            fields.add(unitType);
        // The two descriptions have variable length, so each ends in a \0 byte to mark its end
        // within the unseparated stream. A null description throws in Normalizer before it reaches
        // addFields.
        fields.add(stripAccents(paddingDescription) + "\0");
        fields.add(stripAccents(itemDescription) + "\0");
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdCancel() {
        // Fixed frame with no fields: STX, two length slots, ESC, the command byte and two
        // checksum slots, completed by calculateValues.
        byte[] cmd = {STX, 0, 0, ESC, 0x0E, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getCmdCancelItem(int index) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x1F);
        ArrayList<String> fields = new ArrayList<String>();
        // The item index is sent as at least four digits; for example, 7 becomes "0007".
        fields.add(String.format("%04d", index));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdCloseDocument(String paymentDescription) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x22);
        ArrayList<String> fields = new ArrayList<String>();
        // A description that is null, empty or over 1000 characters is left out rather than cut,
        // so the frame carries only the command.
        if (!(paymentDescription == null || paymentDescription.equals("") || paymentDescription.length() > 1000))
            fields.add(stripAccents(paymentDescription));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdCloseDocumentNoFiscal() {
        byte[] cmd = {STX, 0, 0, ESC, 0x15, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getCmdOpenDocument(String identification, String fiscalIdentification, String address) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x00);
        ArrayList<String> fields = new ArrayList<String>();
        // Customer data is sent only when at least one of the three values is non-empty and all
        // fit their limits (41, 18 and 133); otherwise the document opens with no fields. All
        // three must be non-null, because their lengths are read.
        if (!("".equals(identification) && "".equals(fiscalIdentification) && "".equals(address))) {
            if (identification.length() <= 41 && fiscalIdentification.length() <= 18 && address.length() <= 133) {
                // Lengths are checked before accents are stripped. Each field is then space-padded
                // on the right to its exact width, which keeps the three apart without delimiters.
                fields.add(String.format("%-41s", stripAccents(identification)));
                fields.add(String.format("%-18s", stripAccents(fiscalIdentification)));
                fields.add(String.format("%-133s", stripAccents(address)));
            }
        }
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdOpenDocumentNoFiscal(byte[] msg) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x14);
        // The raw bytes go in as given, with no accent stripping or length check, unlike the
        // String overload.
        for (byte atIndex : msg) { //convert the bytes in the byte array to 'Byte' objects as you insert them into the buffer.
            buffer.add(atIndex);
        }
        ArrayList<String> fields = new ArrayList<String>();
        // An empty field list makes addFields add only the two checksum slots.
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdOpenNote(String identification, String fiscalIdentification, String address, String issueDate, String numberInitial, String numberFinish) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x59);
        ArrayList<String> fields = new ArrayList<String>();
        // Each field is left-justified and space-padded to 41, 15, 18 and 6 characters. Longer
        // values are not cut and shift every later field. Only the first field has its accents
        // stripped.
        fields.add(String.format("%-41s", stripAccents(identification)));
        fields.add(String.format("%-15s", fiscalIdentification));
        fields.add(String.format("%-18s", address));
        fields.add(String.format("%-6s", issueDate));
        fields.add(String.format("%-6s", numberInitial));
        fields.add(String.format("%-6s", numberFinish));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdPayment(int index, String description, Double amount) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x48);
        ArrayList<String> fields = new ArrayList<String>();
        // The payment index is sent only for 1 to 50, as two digits. Any other value omits the
        // field entirely, so the amount moves into its place.
        if (index > 0 && index <= 50)
            fields.add(String.format("%02d", index));
        // The amount is sent as 14 digits with two implied decimals; for example, 25.5 becomes
        // "00000000002550".
        fields.add(formatAmount(amount, 12, 2));
        // The description must be non-null; if it is over 80 characters it is omitted rather than
        // cut.
        if (description.length() <= 80)
            fields.add(stripAccents(description));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdSetDateTime(String date, String time, boolean onCipher) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x02);
        ArrayList<String> fields = new ArrayList<String>();
        // Date and time are passed through unchanged, so their format is up to the caller.
        fields.add(date);
        fields.add(time);
        if (onCipher)
            fields.add("1");
        else
            fields.add("0");
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdSetHeader(String header) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x03);
        ArrayList<String> fields = new ArrayList<String>();
        // Header text of 558 characters or more is dropped, leaving a frame with no fields.
        if (header.length() < 558)
            fields.add(stripAccents(header));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdStatus() {
        byte[] cmd = {STX, 0, 0, ESC, 0x13, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getCmdSubtotal(String func, Double amount) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x20);
        ArrayList<String> fields = new ArrayList<String>();
        if (func != null && (func.equals("d") || func.equals("i") || func.equals("a") || func.equals("x") || func.equals("X"))) {
            fields.add(func);
            fields.add(formatAmount(amount, 12, 2));
        }
        if (func != null && (func.equals("D") || func.equals("I") || func.equals("A"))) {
            fields.add(func);
            fields.add(formatAmount(amount, 2, 2));
        }
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdXReport() {
        byte[] cmd = {STX, 0, 0, ESC, 0x06, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getCmdZReport() {
        byte[] cmd = {STX, 0, 0, ESC, 0x05, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getCmdZReportDate(String initialDate, String finishDate) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        // Uses the same command byte as getCmdZReport, followed by the initial and final dates as
        // given.
        buffer.add((byte) 0x05);
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(initialDate);
        fields.add(finishDate);
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdOpenDocumentNoFiscal(String msg) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x14);
        ArrayList<String> fields = new ArrayList<String>();
        // Messages of 630 characters or more are dropped, not cut.
        if (msg.length() < 630)
            fields.add(stripAccents(msg));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getCmdPayment(int index, int type, String description, Double amount) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        // This payment form uses the 0x1C prefix in place of ESC; computeChecksum still starts at
        // this byte.
        buffer.add((byte) 0x1C);
        buffer.add((byte) 0x5A);
        ArrayList<String> fields = new ArrayList<String>();
        if (index > 0 && index <= 50)
            fields.add(String.format("%02d", index));
        // The amount is rounded to 3 decimals and sent as 15 digits (12.3); for example, 10.0
        // gives "000000000010000".
        fields.add(formatAmount(pBasics.roundd(amount,3), 12, 3));
        fields.add(String.format("%01d", type));
        // The description field is always at least 80 characters. For index 1 it is all spaces;
        // otherwise it is the text, padded on the right and sent without accent stripping. The
        // trailing " " argument has no matching format specifier, so String.format ignores it.
        if (index != 1)
            fields.add(String.format("%-80s", description, " "));
        else
            fields.add(String.format("%-80s", "", " "));
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }

    public byte[] getPaymentsCmd() {
        // A second selector byte, 0x31, follows the command byte, so the checksum covers three
        // bytes here.
        byte[] cmd = {STX, 0, 0, ESC, 0x23, 0x31, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getReprintCmd() {
        // Uses the 0x1C prefix instead of ESC.
        byte[] cmd = {STX, 0, 0, 0x1c, 0x4b, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getSequentialCounterCmd() {
        byte[] cmd = {STX, 0, 0, ESC, 0x1e, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getSerialNumberCmd() {
        byte[] cmd = {STX, 0, 0, ESC, 0x23, 0x28, empty, empty};
        return calculateValues(cmd);
    }

    public byte[] getTaxesCmd() {
        byte[] cmd = {STX, 0, 0, ESC, 0x1A, empty, empty};
        return calculateValues(cmd);
    }

    /**
     * Sums from index 3, the byte after the length slots, up to but not including the two checksum
     * slots, so STX and the length bytes never count. Each byte adds its signed Java value (-128
     * to 127).
     */
    public final int computeChecksum(byte[] buffer) {
        int value = 0;
        for (int i = 3; i < (buffer.length - 2); i++) {
            value += buffer[i];
        }
        return value;
    }

    // Removes combining diacritical marks after decomposing the text
    public final String stripAccents(String s) {
        // For example, "Café" decomposes into e plus an acute mark and comes back as "Cafe";
        // characters with no decomposition pass through unchanged.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    public final byte[] toByteArray(ArrayList<Byte> arrayList) {
        byte[] buffer = new byte[arrayList.size()];
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = arrayList.get(i).byteValue();
        return buffer;
    }

    public byte[] setTaxesCmd(ArrayList<Double> taxes) {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        buffer.add(STX);
        buffer.add(empty);
        buffer.add(empty);
        buffer.add(ESC);
        buffer.add((byte) 0x24);
        ArrayList<String> fields = new ArrayList<String>();
        // The count is sent as plain decimal with no padding: one digit below 10, two from 10 up.
        fields.add(String.valueOf(taxes.size())); // Cantidad de alícuotas
        for (Double tax : taxes) {
            fields.add(formatAmount(tax, 2, 2));
        }
        // Unused slots up to 16 are filled with "0000". With more than 16 rates, no padding is
        // added and all of them are sent. For example, [21.0, 10.5] sends "2", "2100", "1050" and
        // then fourteen "0000".
        for (int i = 0; i < (16 - taxes.size()); i++) {
            fields.add(formatAmount(new Double(0), 2, 2));
        }
        buffer = addFields(buffer, fields);
        return calculateValues(toByteArray(buffer));
    }
}
