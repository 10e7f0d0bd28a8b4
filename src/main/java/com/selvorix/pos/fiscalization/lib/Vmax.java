/*
 * Builds the byte frames sent to a fiscal printer and formats the values that go into them. A
 * command with parameters is STX, one command byte, then an FS separator plus the text bytes for
 * each field, and a closing ETX. A command without parameters is just STX, the command byte and
 * ETX. Parameterized builders gather their fields as strings, passing numbers through formatNumber
 * and header or footer text through centerText. appendFields then adds the separators and
 * terminator to a byte list, and toByteArray turns that list into the array to send. The class has
 * no instance fields, so builders can be called in any order; the only shared values are the
 * static control bytes.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Vmax {

    public static final String LOG_TAG = "Vmax";

    /**
     * Control bytes that frame every command: STX opens a frame, ETX closes it and FS comes before
     * each field. They are static but not final, so reassigning one changes every frame built
     * afterward.
     */
    public static byte NAK = 0x15;
    public static byte ACK = 0x06;
    public static byte ENQ = 0x07;
    public static byte STX = 0x02;
    public static byte ETX = 0x03;
    /**
     * FS is a boxed Byte so appendFields can add it straight to a List<Byte>; getCmdSubtotal
     * unboxes it into a byte array initializer.
     */
    public static Byte FS = 0x1C;

    /**
     * This is the same value as the command byte getCmdOpenDocument writes, but that builder uses
     * its own literal rather than this field.
     */
    public static byte openDocumentCmd = 0x40;

    public static int ST_Waiting = 1;
    public static int ST_InitSale = 2;
    public static int ST_InSale = 3;
    public static int ST_Payment = 4;
    public static int ST_EndSale = 5;
    public static int ST_NoFiscal = 6;
    public static int ST_Reserved = 7;
    public static int ST_Error = 8;
    public static int ST_InitRefund = 9;
    public static int ST_Refund = 10;
    public static int ST_ReadFiscalInfo = 11;

    //region METODOS GENERALES
    public final ArrayList<Byte> appendFields(ArrayList<Byte> baseArray, ArrayList<String> fields){
        for (String str : fields) {
            try {
                // Conversion runs before FS is added, so a field that throws here is dropped along
                // with its separator, and later fields move one position left. A null string is
                // one such case, since getBytes fails on it. The frame is still closed with ETX.
                ArrayList<Byte> byteArrayField = toByteList(str);
                baseArray.add(FS);
                baseArray.addAll(byteArrayField);
            }
            catch (Exception ex) {
                // The exception is logged only when extended logging is on; otherwise the field is
                // skipped with no trace.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(LOG_TAG, ex.toString());
            }
        }
        // The caller's list is changed in place and also returned; builders ignore the return
        // value and convert that same list afterward.
        baseArray.add(ETX);
        return baseArray;
    }

    /**
     * Maps 0 to the ASCII digit '0' (0x30) and 1 to '1' (0x31), because only those values have a
     * one-character binary string. Any other value returns the byte 0, including 2 ("10") and
     * every negative value (32 characters).
     */
    public final Byte toBinaryByte(int int_value){
        char[] int_value_chars = Integer.toBinaryString(int_value).toCharArray();
        byte[] int_value_bytes = Integer.toBinaryString(int_value).getBytes();
        if (int_value_chars.length == 1) {
            return int_value_bytes[0];
        }
        else{
            return 0;
        }
    }

    public final ArrayList<Byte> toByteList(final String value){
        // Encodes with the platform default charset (UTF-8 on Android), so a character such as 'é'
        // becomes two bytes and a field's byte length can exceed its character count.
        byte[] bytes = value.getBytes();
        ArrayList<Byte> ret = new ArrayList<Byte>();
        for (byte b : bytes)
            ret.add(b);
        return ret;
    }

    /**
     * Builds a DecimalFormat pattern of n-1 optional '#' digits, one required '0' and then the
     * decimal zeros. n is therefore a pattern length, not a fixed width: formatNumber(5.5, 3, 2)
     * uses "##0.00" and gives "5.50", and larger values keep all their integer digits.
     * DecimalFormat rounds to the decimal count half-even.
     */
    public final String formatNumber(Double value, int n, int decimales){
        String s = "";
        // For n of 1 the pattern starts with "0". For n of 0 it starts empty, so formatNumber(0.5,
        // 0, 2) yields ".50". A negative n throws NegativeArraySizeException when the char array
        // is created.
        if (n <= 1) {
            s = new String(new char[n]).replace('\0', '0');
        }else{
            s = "0";
            s = new String(new char[n - 1]).replace('\0', '#') + s;
        }
        if (decimales > 0) {
            s += ".";
            for (int i = 0; i < decimales; i++) s += "0";
        }

        DecimalFormat myFormatter = new DecimalFormat(s);
        // A null value is sent as zero, for example "0.00" with two decimals.
        if (value==null)
            value=0.0;
        String output = myFormatter.format(value);
        // Commas are stripped from the formatted text before it becomes a field.
        return output.replace(",", "");
    }

    /**
     * Fits s into exactly n characters. Longer text is cut to its first n characters, and when the
     * padding is odd the extra space goes on the right. For example, "ABC" in 8 becomes two
     * spaces, ABC and three spaces. A null s throws on length().
     */
    public final String centerText(String s, int n){
        if(s.length() > n)
            return s.substring(0,n);
        if (s.length() == n)
            return s;
        int paddingSides;
        paddingSides = (n - s.length()) / 2;
        StringBuilder lpad = new StringBuilder();
        for (int i = 0; i < paddingSides; i++) {
            lpad.append(" ");
        }
        int paddingRight = n - s.length() - paddingSides;
        StringBuilder rpad = new StringBuilder();
        for (int i = 0; i < paddingRight; i++) {
            rpad.append(" ");
        }
        return lpad.toString() + s + rpad.toString();
    }

    public final byte[] toByteArray(ArrayList<Byte> arraylis){
        // Unboxes each element into a primitive array with the same length and order; this is the
        // last step of every parameterized builder.
        int n = arraylis.size();
        byte[] ret = new byte[n];
        for (int i = 0; i < n; i++) {
            ret[i] = arraylis.get(i);
        }
        return ret;
    }
    //end region

    //region GET COMANDOS
    public byte[] getCmdAddDiscount(int i_line, String c_text, Double n_value){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        // The discount frame carries the line number, the text and the amount. The amount goes
        // through pBasics.roundd with 2 places and then formatNumber, with at least one integer
        // digit and exactly two decimals.
        bytes.add((byte) 0x43);
        ArrayList<String> parameters = new ArrayList<String>();
        // "%01d" adds no padding, because every int already prints at least one digit; negatives
        // keep their minus sign.
        parameters.add(String.format("%01d",i_line));
        parameters.add(c_text);
        parameters.add(formatNumber(pBasics.roundd(n_value, 2), 3, 2));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdAddItem(int i_line, String c_code, String c_name, Double n_quantity, Double n_price, int i_tax, String c_unit, int i_nro_decimales_cantidad, int i_nro_decimales_precio) {
        // A decimal count of 0 selects the defaults, 3 for quantity and 2 for price. The counts
        // chosen here are also sent as the last two fields, so they always match the digits used
        // in the quantity and price fields.
        if (i_nro_decimales_cantidad == 0) i_nro_decimales_cantidad = 3;
        if (i_nro_decimales_precio == 0) i_nro_decimales_precio = 2;

        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x41);
        ArrayList<String> parameters = new ArrayList<String>();
        // The line number is zero-padded to two digits, so 5 becomes "05"; 100 and above keep all
        // their digits.
        parameters.add(String.format("%02d", i_line));
        parameters.add(c_code);
        parameters.add(c_name);
        // Quantity is rounded to its decimal count and price to 2 places first. A larger price
        // decimal count only pads with zeros: a price of 1.2345 with 3 decimals goes out as "1.230".
        parameters.add(formatNumber(pBasics.roundd(n_quantity, i_nro_decimales_cantidad), 8, i_nro_decimales_cantidad));
        // A null unit is replaced by the text "Unidades", so the unit slot between quantity and
        // price is always filled.
        if (c_unit == null)
            parameters.add("Unidades");
        else
            parameters.add(c_unit);
        parameters.add(formatNumber(pBasics.roundd(n_price, 2), 10, i_nro_decimales_precio));
        // The tax code and both decimal counts are sent as plain decimals, making nine fields in
        // all when no field is dropped.
        parameters.add(String.valueOf(i_tax));
        parameters.add(String.valueOf(i_nro_decimales_cantidad));
        parameters.add(String.valueOf(i_nro_decimales_precio));

        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdCancel(){
        // Commands without parameters are fixed three-byte frames: STX, the command byte and ETX.
        return new byte[]{STX, 0x46, ETX};
    }

    public byte[] getCmdCloseDocument(){
        return new byte[]{STX, 0x45, ETX};
    }

    public byte[] getCmdCloseDocumentNoFiscal(){
        return new byte[]{STX, 0x62, ETX};
    }

    public byte[] getCmdComment(String str){
        // The command byte is held in a boxed Byte so it can be added to the list directly; the
        // comment text is the only field.
        Byte b = 0x4A;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(str);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdEjectPaper(){
        return new byte[]{STX, 0x33, ETX};
    }

    public byte[] getCmdEndReadReport(){
        // Java bytes are signed, so command bytes above 0x7F are written as negative literals;
        // -0x59 is sent on the wire as 0xA7.
        return new byte[]{STX, - 0x59, ETX};
    }

    public byte[] getCmdEndReport(){
        return new byte[]{STX, 0x77, ETX};
    }

    public byte[] getCmdEndReportTransactions(){
        return new byte[]{STX, 0x7B, ETX};
    }

    public byte[] getCmdFirmware(){
        return new byte[]{STX, 0x33, ETX};
    }

    public byte[] getCmdFiscalInfo(){
        return new byte[]{STX, 0x72, ETX};
    }

    public byte[] getCmdFont(){
        return new byte[]{STX, 0x3B, ETX};
    }

    public byte[] getCmdFormat(){
        return new byte[]{STX, 0x3D, ETX};
    }

    public byte[] getCmdGetDateTime(){
        return new byte[]{STX, 0x24, ETX};
    }

    public byte[] getCmdGetFiscal(){
        return new byte[]{STX, 0x26, ETX};
    }

    public byte[] getCmdGetFooter(int i_line){
        Byte b = 0x2A;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        // The line number goes out as an unpadded decimal field.
        parameters.add(String.valueOf(i_line));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdGetHeader(int i_linea){
        Byte b = 0x28;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_linea));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdMoveLine(int n_lines){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x30);
        ArrayList<String> parameters = new ArrayList<String>();
        // The number of lines is sent as one unpadded decimal field, for example 3 as "3".
        parameters.add(String.valueOf(n_lines));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdNextReport(){
        return new byte[]{STX, 0x76, ETX};
    }

    public byte[] getCmdNextReportTransactions(){
        return new byte[]{STX, 0x7A, ETX};
    }

    public byte[] getCmdOpenBox(int i_open_mode){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x31);
        ArrayList<String> parameters = new ArrayList<String>();
        // The open mode is the only field, sent as a plain decimal.
        parameters.add(String.valueOf(i_open_mode));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdOpenDocument(int i_type, int i_pos, int i_nro_documento, String c_cli_retira, String c_name_in_list,
                                     int i_type_in_list, int i_subreference, String c_name, String c_company, int i_iva){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x40);
        // Always builds eleven fields in a fixed order. Null strings become empty fields, and a
        // zero subreference or tax value also becomes an empty field, so every position stays in
        // place even when it is unused.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_type));
        // The point of sale and document numbers are zero-padded to four digits, so 7 becomes
        // "0007".
        parameters.add(String.format("%04d",i_pos));
        parameters.add(String.format("%04d",i_nro_documento));
        if (c_cli_retira != null)
            parameters.add(c_cli_retira);
        else
            parameters.add("");
        if (c_name_in_list != null)
            parameters.add(c_name_in_list);
        else
            parameters.add("");
        // The list type is padded to two digits, so 3 becomes "03".
        parameters.add(String.format("%02d",i_type_in_list));
        if (c_name_in_list != null)
            parameters.add(c_name_in_list);
        else
            parameters.add("");
        if (i_subreference != 0)
            parameters.add(String.valueOf(i_subreference));
        else
            parameters.add("");
        if (c_name != null)
            parameters.add(c_name);
        else
            parameters.add("");
        if (c_company != null)
            parameters.add(c_company);
        else
            parameters.add("");
        // A tax value of 0 is sent as an empty field rather than as "0".
        if (i_iva != 0)
            parameters.add(String.valueOf(i_iva));
        else
            parameters.add("");
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdOpenDocumentNoFiscal(){
        return new byte[]{STX, 0x60, ETX};
    }

    public byte[] getCmdPayment(int i_line, int i_forma_pago, String c_value, Double n_value){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x44);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_line));
        // The payment method code is padded to two digits, for example 3 as "03";
        // getPaymentMethods lists codes 0 to 9.
        parameters.add(String.format("%02d",i_forma_pago));
        parameters.add(c_value);
        // The amount is not pre-rounded with roundd; formatNumber rounds it to two decimals
        // half-even, and a null amount is sent as "0.00".
        parameters.add(formatNumber(n_value, 9, 2));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdPrintLineNoFiscal(String c_text){
        Byte b = 0x61;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(c_text);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdReadFromMicr(int i_item){
        Byte b = 0x34;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_item));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdReadNextReport(){
        // The signed literal -0x5e is sent as the byte 0xA2.
        return new byte[]{STX, - 0x5e, ETX};
    }

    public byte[] getCmdReadNextReportDetailTransactions(){
        // -0x5A is sent as 0xA6.
        return new byte[]{STX, - 0x5A, ETX};
    }

    public byte[] getCmdReadNextReportMasterTransactions(){
        // -0x5B is sent as 0xA5.
        return new byte[]{STX, - 0x5B, ETX};
    }

    public byte[] getCmdReadReportDate(String c_date_ini, String c_date_end){
        // -0x5F is sent as 0xA1. The two dates below are passed through exactly as given, with no
        // format check here.
        Byte b = -0x5F;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(c_date_ini);
        parameters.add(c_date_end);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdReadReportDateTransactions(String c_date_ini, String c_date_end){
        // -0x5C is sent as 0xA4.
        Byte b = -0x5C;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(c_date_ini);
        parameters.add(c_date_end);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdReadReportNumber(int i_nro_ini, int i_nro_end){
        // -0x60 is sent as 0xA0; the range bounds go out as unpadded decimals.
        Byte b = -0x60;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_nro_ini));
        parameters.add(String.valueOf(i_nro_end));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdReadReportNumberTransactions(int i_nro_ini, int i_nro_end){
        // -0x5D is sent as 0xA3.
        Byte b = -0x5D;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_nro_ini));
        parameters.add(String.valueOf(i_nro_end));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdSearchFile(int i_file_type, int i_entry_type, int i_entry_num){
        // -0x58 is sent as 0xA8. The entry type below is padded to two digits, while the file type
        // and entry number are not padded.
        Byte b = -0x58;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_file_type));
        parameters.add(String.format("%02d",i_entry_type));
        parameters.add(String.valueOf(i_entry_num));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdSerialization(){
        return new byte[]{STX, 0x22, ETX};
    }

    public byte[] getCmdSetDateTime(String c_date, String c_time)  {
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x23);
        ArrayList<String> parameters = new ArrayList<String>();
        // The date and time strings are used as given; no formatting or validation happens here.
        parameters.add(c_date);
        parameters.add(c_time);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdSetFooter(int i_line, String c_text, int i_ancho){
        // A width of 0 falls back to 40 columns. The text is centered and cut to that width before
        // sending, so "TOTAL" at width 40 gets 17 spaces on the left and 18 on the right.
        if (i_ancho == 0) i_ancho = 40;
        c_text=centerText(c_text, i_ancho);
        Byte b = 0x29;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_line));
        parameters.add(c_text);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdSetHeader(int i_line, String c_text, int i_ancho){
        // Uses the same width default and centering as getCmdSetFooter, with command byte 0x27 in
        // place of 0x29.
        if (i_ancho == 0) i_ancho = 40;
        c_text=centerText(c_text, i_ancho);
        Byte b = 0x27;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_line));
        parameters.add(c_text);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdStatus(){
        return new byte[]{STX, 0x20, ETX};
    }

    public byte[] getCmdStatusPrinter(){
        return new byte[]{STX, 0x3F, ETX};
    }

    public byte[] getCmdSubtotal(int i_print_discount){
        Byte b_print_discount=toBinaryByte(i_print_discount);
        // Built directly rather than through appendFields, with one field holding the flag byte
        // from toBinaryByte. So 1 sends '1', 0 sends '0', and any other value sends a zero byte.
        return new byte[]{STX, 0x42, FS, b_print_discount, ETX};
    }

    public byte[] getCmdTicketFiscalInfo(){
        return new byte[]{STX, 0x4b, ETX};
    }

    public byte[] getCmdXReport(){
        return new byte[]{STX, 0x71, ETX};
    }

    public byte[] getCmdZReport(){
        return new byte[]{STX, 0x70, ETX};
    }

    public byte[] getCmdZReportDate(int i_report_id, String c_date_ini, String c_date_end){
        Byte b = 0x74;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_report_id));
        parameters.add(c_date_ini);
        parameters.add(c_date_end);
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdZReportDateTransactions(String c_date_ini, String c_date_end,int i_id_start){
        Byte b = 0x78;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(c_date_ini);
        parameters.add(c_date_end);
        // When the start id is 0, the third field is left out entirely and the frame carries only
        // the two dates.
        if (i_id_start!=0)
           parameters.add(String.valueOf(i_id_start));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdZReportNumber(int i_nro_ini, int i_nro_end, int i_reset_code){
        Byte b = 0x75;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_nro_ini));
        parameters.add(String.valueOf(i_nro_end));
        // The reset code is always sent, even when it is 0.
        parameters.add(String.valueOf(i_reset_code));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] getCmdZReportNumberTransactions(int i_nro_ini, int i_nro_end, int i_real_reports){
        Byte b = 0x79;
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add(b);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_nro_ini));
        parameters.add(String.valueOf(i_nro_end));
        // When the count is 0, the third field is omitted, leaving only the two report numbers.
        if (i_real_reports!=0)
            parameters.add(String.valueOf(i_real_reports));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public Map<Integer, String> getPaymentMethods() {
        // A new map is built on each call, so callers may change it freely. It holds payment codes
        // 0 to 9, each mapped to its label.
        Map<Integer, String> ret = new HashMap<>();
        ret.put(0,"Efectivo");
        ret.put(1,"Tarjeta de débito");
        ret.put(2,"Tarjeta de crédito");
        ret.put(3,"Cheque");
        ret.put(4,"Clubes");
        ret.put(5,"Bonos");
        ret.put(6,"Certificados");
        ret.put(7,"Nota de crédito");
        ret.put(8,"Otros 3");
        ret.put(9,"Otros 4");
        return ret;
    }

    public byte[] setCmdFont(int setFont, int height, int stretch){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        // Sets font, height and stretch as three plain decimal fields under command byte 0x3a,
        // next to getCmdFont's 0x3B.
        bytes.add((byte) 0x3a);
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(setFont));
        parameters.add(String.valueOf(height));
        parameters.add(String.valueOf(stretch));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }

    public byte[] setCmdFormat(int i_print_dates, int i_force_printer_start, int i_left_space, int i_header_mode, int i_generic_printing, int i_decimals, int i_check_aft,
                               int i_print_final_line, int i_subtotal, int i_subtotal_gen_doc, int i_report_reset_after, int i_exe_report_disctivated_taxes,
                               int i_test_mode, int i_sound, int i_pde, int i_nro_pde, int i_autodocument, int i_auto_paper_cut, int i_IsApFiscal,
                               int i_generic_picture_printing, int i_excel_compatibility, int i_print_duplicate_of_report, int i_allow_eject_paper,
                               int i_em_switch, int i_close_box, int i_asm_mode){
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add(STX);
        bytes.add((byte) 0x3c);
        // Sends all 26 settings as unpadded decimal fields in exactly the parameter order. The
        // fields are told apart only by position, so reordering or inserting a parameter changes
        // what every later position means.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(String.valueOf(i_print_dates));
        parameters.add(String.valueOf(i_force_printer_start));
        parameters.add(String.valueOf(i_left_space));
        parameters.add(String.valueOf(i_header_mode));
        parameters.add(String.valueOf(i_generic_printing));
        parameters.add(String.valueOf(i_decimals));
        parameters.add(String.valueOf(i_check_aft));
        parameters.add(String.valueOf(i_print_final_line));
        parameters.add(String.valueOf(i_subtotal));
        parameters.add(String.valueOf(i_subtotal_gen_doc));
        parameters.add(String.valueOf(i_report_reset_after));
        parameters.add(String.valueOf(i_exe_report_disctivated_taxes));
        parameters.add(String.valueOf(i_test_mode));
        parameters.add(String.valueOf(i_sound));
        parameters.add(String.valueOf(i_pde));
        parameters.add(String.valueOf(i_nro_pde));
        parameters.add(String.valueOf(i_autodocument));
        parameters.add(String.valueOf(i_auto_paper_cut));
        parameters.add(String.valueOf(i_IsApFiscal));
        parameters.add(String.valueOf(i_generic_picture_printing));
        parameters.add(String.valueOf(i_excel_compatibility));
        parameters.add(String.valueOf(i_print_duplicate_of_report));
        parameters.add(String.valueOf(i_allow_eject_paper));
        parameters.add(String.valueOf(i_em_switch));
        parameters.add(String.valueOf(i_close_box));
        parameters.add(String.valueOf(i_asm_mode));
        appendFields(bytes, parameters);
        return toByteArray(bytes);
    }
    //end region
}
