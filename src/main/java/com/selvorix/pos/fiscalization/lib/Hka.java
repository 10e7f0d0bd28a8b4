/*
 * Builds framed command bytes for a fiscal printer and holds the status-byte codes its replies
 * use. Each getCmd method assembles a command string from a leading command code plus fixed-width
 * fields made by formatNumber or "%02d". It then passes the string to getFullCmd, which converts
 * it with stringToBytes, wraps it in STX and ETX and appends the checksum from getLRC. When
 * arguments fail a check, a method either returns null or returns the cancel frame from
 * getCmdCancel, depending on the method. The class keeps no instance state, and the tax, payment
 * and document lookup maps are rebuilt on every call.
 */
package com.selvorix.pos.fiscalization.lib;

import com.selvorix.base.common.pBasics;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Hka {

    public static final String TAG = "Hka";

    // Generic characters
    public static Byte STX = (Byte) (byte) 0x02;
    public static Byte ETX = (Byte) (byte) 0x03;
    /**
     * STX and ETX delimit every frame getFullCmd builds and anchor the checksum in getLRC; ENQ is
     * the lone byte getCmdStatus returns.
     */
    public static Byte ENQ = (Byte) (byte) 0x05;
    public static Byte ACK = (Byte) (byte) 0x06;
    public static Byte NAK = (Byte) (byte) 0x15;
    public static Byte ETB = (Byte) (byte) 0x17;
    public static Byte SPT = (Byte) (byte) 0x0a;

    // Printer status byte 1 values
    public static Byte STS1_TrainingWaiting = (Byte) (byte) 0x40;
    /**
     * These values are the codes HkaRespond.handleStatus1 matches as decimal cases; for example
     * 0x61 is 97 and maps to fiscalWorkingFiscal.
     */
    public static Byte STS1_TrainingWorkingFiscal = (Byte) (byte) 0x41;
    public static Byte STS1_TrainingWorkingNoFiscal = (Byte) (byte) 0x42;
    public static Byte STS1_FiscalWaiting = (Byte) (byte) 0x60;
    public static Byte STS1_FiscalFullWaiting = (Byte) (byte) 0x68;
    public static Byte STS1_FiscalWorkingFiscal = (Byte) (byte) 0x61;
    public static Byte STS1_FiscalFullWorkingFiscal = (Byte) (byte) 0x69;
    public static Byte STS1_FiscalWorkingNoFiscal = (Byte) (byte) 0x62;
    public static Byte STS1_FiscalFullWorkingNoFiscal = (Byte) (byte) 0x6A;

    // Printer status byte 2 values
    public static Byte STS2_Drawer = (Byte) (byte) 0x08;
    /**
     * HkaRespond.handleStatus2 matches these as decimals in the same way; for example 0x48 is 72
     * and maps to fiscalMemoryFull.
     */
    public static Byte STS2_Paper = (Byte) (byte) 0x41;
    public static Byte STS2_MechanicPaper = (Byte) (byte) 0x42;
    public static Byte STS2_MechanicNoPaper = (Byte) (byte) 0x43;
    public static Byte STS2_Fiscal = (Byte) (byte) 0x60;
    public static Byte STS2_Memory = (Byte) (byte) 0x64;
    public static Byte STS2_MemoryFull = (Byte) (byte) 0x6c;
    public static Byte STS2_Ok = (Byte) (byte) 0x40;
    public static Byte STS2_FiscalMemoryFull = (Byte) (byte) 0x48;

    // Parse to Byte
    public final Byte[] stringToBytes(String mString) {
        // Uses a fixed single-byte charset, so non-ASCII command letters such as à, ¥ or ¡ are
        // always one byte each.
        byte[] aux = mString.getBytes(StandardCharsets.ISO_8859_1);
        // The boxed copy lets getFullCmd append the bytes to its ArrayList<Byte> with
        // Collections.addAll; characters outside ISO-8859-1 come out as the charset replacement
        // '?'.
        Byte[] mbytes = new Byte[aux.length];
        for (int i = 0; i < aux.length; i++) {
            mbytes[i] = aux[i];
        }
        return mbytes;
    }

    // Format numbers to include only the specified number of digits before and after the comma.
    public final String formatNumber(Double number, int digitsBeforeComma, int digitsAfterComa) {
        // This is the total character count the result is padded to; for example (8,2) pads to ten
        // characters.
        int len = digitsBeforeComma + digitsAfterComa;
        String numberFormat;
        // With one or fewer integer digits the pattern is just that many '0's (none for 0).
        // Otherwise it is optional '#' digits then a single mandatory '0', so small values still
        // print a leading zero, as in "0.50".
        if (digitsBeforeComma <= 1) {
            numberFormat = new String(new char[digitsBeforeComma]).replace('\0', '0');
        }
        else {
            numberFormat = new String(new char[digitsBeforeComma - 1]).replace('\0', '#') + "0";
        }

        // One '0' per decimal makes DecimalFormat always print exactly digitsAfterComa decimals,
        // rounding any extra ones with its default half-even mode.
        if (digitsAfterComa > 0) {
            numberFormat += ".";
            for (int i = 0; i < digitsAfterComa; i++) {
                numberFormat += "0";
            }
        }

        // A null amount formats as zero; for example (2,2) yields "0000".
        if (number == null)
            number = new Double(0);

        // DecimalFormat uses fixed US symbols, so the decimal mark is always a point; it is
        // stripped below, whatever the default locale.
        String numberFormatted = new DecimalFormat(numberFormat, new DecimalFormatSymbols(Locale.US)).format(number);
        // Removing the decimal point turns the value into an implied-decimal integer string: 5.5
        // with (2,2) becomes "5.50", then "550", then "0550" after padding.
        numberFormatted = numberFormatted.replace(",", "").replace(".", "");
        // Left-pads with zeros to the total digit count: 12.5 with (8,2) gives "#######0.00" ->
        // "1250" -> "0000001250". Values wider than len are not truncated.
        return String.format("%" + len + "s", numberFormatted).replace(" ", "0");
    }

    // Parse ArrayList<Byte> to byte[]
    public final byte[] toByteArray(ArrayList<Byte> list) {
        // Unboxes each element in order, so the result has the same length as the list.
        final byte[] array = new byte[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i).byteValue();
        }
        return array;
    }

    // Activa o desactiva el porcentaje de ley
    public byte[] getCmdActivateLawPercent(Boolean mcmdActivate) {
        // true sends "l1" and false sends "l0".
        Integer state = mcmdActivate == true ? 1 : 0;
        String cmd = "l" + state.toString();
        return getFullCmd(cmd);
    }

    // Enciende el mensaje de Rotacion en la Impresora
    public byte[] getCmdActivateRotationStaticMsg() {
        String cmd = "b";
        return getFullCmd(cmd);
    }

    // Agrega un item: impuesto, precio, cantidad, indicadores y descripcion
    public byte[] getCmdAddItem(int mTaxIndex, Double mPrice, Double mQuantity, String mDescription, String mIndicators) {
        // mTaxIndex picks one of the six tax characters keyed 0 to 5 in getTaxes.
        String tax = getTaxes().get(mTaxIndex);
        String price = formatNumber(mPrice, 8, 2);
        String quantity = formatNumber(mQuantity, 6, 2);
        // Fields are concatenated with no separators, so their widths come from formatNumber:
        // index 1, price 12.5 and quantity 1 give "!" + "0000001250" + "00000100", followed by the
        // indicators and the description.
        String cmd = tax + price + quantity + mIndicators + mDescription;
        return getFullCmd(cmd);
    }

    // Comando de Codigo de Barras
    public byte[] getCmdBarCode(Boolean enable, String mcodeBar) {
        // Lower-case "y" is used when enable is true and upper-case "Y" otherwise; the code text
        // follows unchanged.
        String cmd = enable == true ? "y" + mcodeBar : "Y" + mcodeBar;
        return getFullCmd(cmd);
    }

    public byte[] getCmdCancel() {
        // Builds the frame of the single code "7", which several methods also return when their
        // arguments are rejected.
        String cmd = "7";
        return getFullCmd(cmd);
    }

    // Igual a cancelar Payment
    public byte[] getCmdCancelDonate(Boolean mSetTypeConfig, String mSymbol, Double mTotalDonate) {
        String cmd;
        if (mSetTypeConfig) {
            // Same layout as getCmdCancelPayment with the payment type fixed at 12: only the code
            // and symbol when mSetTypeConfig is true, otherwise the amount in four implied-decimal
            // digits as well.
            cmd = "\u00e012" + mSymbol;
        } else {
            cmd = "\u00e112" + formatNumber(mTotalDonate, 2, 2) + mSymbol;
        }
        return getFullCmd(cmd);
    }

    // Anula un item usando los caracteres de impuesto de cancelacion
    public byte[] getCmdCancelItem(int mTaxIndex, Double mPrice, Double mQuantity, String mDescription, String mIndicators) {
        // Same field layout as getCmdAddItem, but the tax character comes from getCancelTaxes.
        String tax = getCancelTaxes().get(mTaxIndex);
        // The price and a non-null quantity go through pBasics.roundd with 2 before formatting; a
        // null quantity stays null, so formatNumber writes zeros.
        String price = formatNumber(pBasics.roundd(mPrice, 2), 8, 2);
        String quantity = formatNumber(mQuantity == null ? null : pBasics.roundd(mQuantity, 2), 6, 2);
        String cmd = tax + price + quantity + mIndicators + mDescription;
        return getFullCmd(cmd);
    }

    // Cancela un pago. Es parecido a la forma Total.
    public byte[] getCmdCancelPayment(Boolean mSetTypeConfig, int mTypePayment, String mSymbol, Double mTotalPay) {
        String cmd;
        // Example: type 3, amount 25 and mSetTypeConfig false give "á03" + "2500" + symbol; when
        // mSetTypeConfig is true the amount is left out.
        if (mSetTypeConfig) {
            cmd = "à" + String.format("%02d", mTypePayment) + mSymbol;
        } else {
            cmd = "á" + String.format("%02d", mTypePayment) + formatNumber(mTotalPay, 2, 2) + mSymbol;
        }
        return getFullCmd(cmd);
    }

    // Cajero: el numero debe tener 5 caracteres
    public byte[] getCmdCashier(Boolean mSetWithCeros, String mNumber) {
        // With mSetWithCeros the number must be exactly five characters or null is returned;
        // without it the command is just "6" and mNumber is ignored.
        if (mSetWithCeros && mNumber.length() != 5) {
            return null;
        }
        String cmd = mSetWithCeros ? "5" + mNumber : "6";
        return getFullCmd(cmd);
    }

    // Datos del cliente, hasta 40 caracteres
    public byte[] getCmdClientData(Boolean mUseRNC, String mRNCName) {
        // false selects "R0" and true selects "S0"; names longer than 40 characters return null
        // instead of a frame.
        String idTypeClient = mUseRNC == false ? "R0" : "S0";
        if (mRNCName.length() > 40) {
            return null;
        }
        String cmd = "i" + idTypeClient + mRNCName;
        return getFullCmd(cmd);
    }

    public byte[] getCmdCloseDocument() {
        return getFullCmd("199");
    }

    // Cierre Manual de Gaveta
    public byte[] getCmdCloseDrawer() {
        String cmd = "t";
        return getFullCmd(cmd);
    }

    public byte[] getCmdComment(String mComment) {
        String cmd = "@" + mComment;
        return getFullCmd(cmd);
    }

    public byte[] getCmdDeleteAmounts() {
        String cmd = "X1X";
        return getFullCmd(cmd);
    }

    public byte[] getCmdDeleteItem() {
        String cmd = "k";
        return getFullCmd(cmd);
    }

    // Descuento en porcentaje; un tipo invalido devuelve el comando de cancelacion
    public byte[] getCmdDiscount(Character mDiscountType, Double mDiscountValue) {
        // Any type character other than + - # * yields the same frame as getCmdCancel rather than
        // null. The percentage is four implied-decimal digits, so 10.5 with '+' becomes "p+1050".
        if (mDiscountType == '+' || mDiscountType == '-' || mDiscountType == '#' || mDiscountType == '*') {
            String discount = formatNumber(mDiscountValue, 2, 2);
            String cmd = "p" + mDiscountType + discount;
            return getFullCmd(cmd);
        }
        return getCmdCancel();
    }

    // Descuento por monto
    public byte[] getCmdDiscountAmount(Character mDiscountType, Double mDiscountValue) {
        if (mDiscountType == '+' || mDiscountType == '-' || mDiscountType == '#' || mDiscountType == '*') {
            // Amount discounts use (6,2), which gives eight digits: 3.75 becomes "00000375".
            String discount = formatNumber(mDiscountValue, 6, 2);
            String cmd = "q" + mDiscountType + discount;
            return getFullCmd(cmd);
        }
        return getCmdCancel();
    }

    // Descuento sobre la base
    public byte[] getCmdDiscountBase(Character mDiscountType, Double mDiscountValue) {
        if (mDiscountType == '+' || mDiscountType == '-' || mDiscountType == '#' || mDiscountType == '*') {
            // Same type check and four-digit width as getCmdDiscount, under code "r".
            String discount = formatNumber(mDiscountValue, 2, 2);
            String cmd = "r" + mDiscountType + discount;
            return getFullCmd(cmd);
        }
        return getCmdCancel();
    }

    // Comando de Documento No Fiscal
    public byte[] getCmdDocumentNoFiscal(Boolean mNoFiscal, Character mTypeCharacter, String mDescription) {
        // Only '0', '*', '>', '$', '!' and '¡' are accepted; anything else returns the cancel
        // frame.
        if (mTypeCharacter != '0' && mTypeCharacter != '*' && mTypeCharacter != '>' && mTypeCharacter != '$' && mTypeCharacter != '!' && mTypeCharacter != '¡') {
            return getCmdCancel();
        }
        // The layout is "8", then 1 or 0 for mNoFiscal, then the type character and the free text.
        String cmd = "8" + (mNoFiscal == true ? 1 : 0) + mTypeCharacter + mDescription;
        return getFullCmd(cmd);
    }

    public byte[] getCmdDonate(Boolean typeConfig, String mSymbol, Double payDonate) {
        String cmd;
        // The command is "1" or "2" followed by the code "12"; the amount in four implied-decimal
        // digits is only added in the second form.
        if (typeConfig) {
            cmd = "1" + "12" + mSymbol;
        } else {
            cmd = "2" + "12" + formatNumber(payDonate, 2, 2) + mSymbol;
        }
        return getFullCmd(cmd);
    }


    // Formato de Letra; un parametro invalido devuelve el comando de cancelacion
    public byte[] getCmdFont(Character mParam, String mParam1) {
        // A letter outside the eleven listed ones returns the cancel frame; a valid letter is sent
        // between two '¥' characters, each of which is one byte in ISO-8859-1.
        if (mParam != 'A' && mParam != 'B' && mParam != 'N' && mParam != 'S' && mParam != 'U' && mParam != 'I' && mParam != 'H' && mParam != 'L' &&
                mParam != 'W' && mParam != 'M' && mParam != 'R') {
            return getCmdCancel();
        }
        String cmd = "¥" + mParam + "¥" + mParam1;
        return getFullCmd(cmd);
    }


    // Abre un Documento
    public byte[] getCmdOpenDocument(int pTypeDocument) {
        // The document type is written in plain decimal with no padding, so 1 gives "/1".
        String cmd = "/" + String.valueOf(pTypeDocument);
        return getFullCmd(cmd);
    }

    // Apertura Manual de Gaveta
    public byte[] getCmdOpenDrawer() {
        String cmd = "0";
        return getFullCmd(cmd);
    }

    public byte[] getCmdPrintSchedule() {
        String cmd = "D";
        return getFullCmd(cmd);
    }

    public byte[] getCmdSaveTaxes() {
        String cmd = "Pt";
        return getFullCmd(cmd);
    }

    // Configura el Codigo del Cajero y su Nombre
    public byte[] getCmdSetCashier(int mIndex, String mNumber, String mName) {
        // The index must be 0 to 30, the number exactly five characters and the name at most 40
        // characters; index 7 gives "PI07".
        if (mName.length() > 40 || mNumber.length() != 5 || mIndex < 0 || mIndex > 30) {
            return null;
        }
        String idStr = String.format("%02d", mIndex);
        String cmd = "PI" + idStr + mNumber + mName;
        return getFullCmd(cmd);
    }

    // Configura una linea de datos del Cliente
    public byte[] getCmdSetClientData(int IndexClient, String msmEXtra) {
        if (msmEXtra.length() > 19 || IndexClient < 0 || IndexClient > 9) {
            return null;
        }
        String cmd = "i0" + String.valueOf(IndexClient) + msmEXtra;
        return getFullCmd(cmd);
    }

    // Configuracion de la Fecha
    public byte[] getCmdSetDate(int mDay, int mMonth, int mYear) {
        // Each part is zero-padded to two digits but not truncated, so 5, 3, 24 gives "PG050324",
        // while a four-digit year would widen the field.
        String strDay = String.format("%02d", mDay);
        String strMonth = String.format("%02d", mMonth);
        String strYear = String.format("%02d", mYear);
        String cmd = "PG" + strDay + strMonth + strYear;
        return getFullCmd(cmd);
    }

    public byte[] getCmdSetFiscalNumber(String mRNC) {
        // The number must be exactly 19 characters, otherwise null is returned.
        if (mRNC.length() != 19) {
            return null;
        }
        String cmd = "F" + mRNC;
        return getFullCmd(cmd);
    }

    // Configura un indicador
    public byte[] getCmdSetFlag(int mMask, int mValue) {
        // Both fields are two digits; mask 30 with value 1 gives "PJ3001".
        if (mMask < 0 || mMask > 59 || mValue < 0 || mValue > 99) {
            return null;
        }
        String maskStr = String.format("%02d", mMask);
        String valueStr = String.format("%02d", mValue);
        String cmd = "PJ" + maskStr + valueStr;
        return getFullCmd(cmd);
    }

    // Configura una linea de encabezado o pie
    public byte[] getCmdSetHeaderFooter(int mNumberLine, String mComment) {
        // The accepted line numbers are 1 to 8 and 91 to 98; 0, 9 to 90, and 99 or more return
        // null.
        if ((mNumberLine > 0 && mNumberLine < 9) || mNumberLine > 90 && mNumberLine < 99) {
            String line = String.format("%02d", mNumberLine);
            String cmd = "PH" + line + mComment;
            return getFullCmd(cmd);
        }
        return null;
    }

    public byte[] getCmdSetLawPercent(Double mLawPercent) {
        // The percentage is written as four implied-decimal digits, so 10 becomes "PR1000".
        String lawPercent = formatNumber(mLawPercent, 2, 2);
        String cmd = "PR" + lawPercent;
        return getFullCmd(cmd);
    }

    public byte[] getCmdSetNcf(String mNcf) {
        // The number must be exactly 19 characters, otherwise null is returned.
        if (mNcf.length() != 19) {
            return null;
        }
        String cmd = "iF0" + mNcf;
        return getFullCmd(cmd);
    }


    // Mensaje Estatico de hasta 50 Caracteres
    public byte[] getCmdSetStaticMsg(String mSMSEternal) {
        // Messages over 50 characters return null.
        if (mSMSEternal.length() > 50) {
            return null;
        }
        String cmd = "PI" + mSMSEternal;
        return getFullCmd(cmd);
    }

    // Mensaje temporal de hasta 20 Caracteres
    public byte[] getCmdSetTemporalMsg(Boolean activate, String msmEXtra) {
        if (msmEXtra.length() > 20) {
            return null;
        }
        // false sends "cD" and true sends "cU" before the text.
        String cmd = "c" + (activate == false ? "D" : "U") + msmEXtra;
        return getFullCmd(cmd);
    }

    // Configuracion de la Hora
    public byte[] getCmdSetTime(int mHour, int mMinutes, int mSeconds) {
        // Uses the same two-digit padding as getCmdSetDate, so 9, 5, 0 gives "PF090500".
        String strHour = String.format("%02d", mHour);
        String strMM = String.format("%02d", mMinutes);
        String strSS = String.format("%02d", mSeconds);
        String cmd = "PF" + strHour + strMM + strSS;
        return getFullCmd(cmd);
    }

    // Returns a one-byte array with ENQ in it
    public byte[] getCmdStatus() {
        // Unlike the other commands this is not wrapped by getFullCmd; the result is the single
        // unboxed ENQ byte.
        return new byte[]{ENQ};
    }

    // Solo se aceptan los tipos 3 y 4; otro valor devuelve el comando de cancelacion
    public byte[] getCmdSubtotal(int mTypeSubtotal) {
        if (mTypeSubtotal != 3 && mTypeSubtotal != 4) {
            // Anything other than 3 or 4 returns the cancel frame; valid types are sent as the
            // bare digit.
            return getCmdCancel();
        }
        String cmd = String.valueOf(mTypeSubtotal);
        return getFullCmd(cmd);
    }

    /* Comando de Total
     * @mTypePayment Tipo de Pago (1=Efectivo, etc)
     * @mSymbol Mensaje opcional
     */
    public byte[] getCmdTotal(int mTypePayment, int mTypeSymbol, String mSymbol, Double pTotalPay ) {
        // The payment type is written in plain decimal, followed by the two-digit symbol type, so
        // (1, 1) starts "101".
        String cmd = String.valueOf(mTypePayment) + String.format("%02d", mTypeSymbol);
        if (mTypePayment == 2)//Es un Pago con Cheque: se agrega el Total.
            {
                // The cheque amount takes twelve digits: 150 becomes "000000015000".
                cmd = cmd + formatNumber(pTotalPay, 10, 2);
            }

        // MSG Es Opcional. Maximo 40 Caracteres.
        cmd = (mSymbol != null && mSymbol.length() <= 40) ? cmd + mSymbol : cmd;
        return getFullCmd(cmd);
    }

    public byte[] getCmdUXReport(Boolean mcontinueProcess) {
        // true sends "U0X" and false sends "U1X"; getCmdUZReport pairs the same digits with "Z".
        if (mcontinueProcess) {
            return getFullCmd("U0X");
        } else {
            return getFullCmd("U1X");
        }
    }

    public byte[] getCmdUZReport(Boolean mcontinueProcess) {
        if (mcontinueProcess) {
            return getFullCmd("U0Z");
        } else {
            return getFullCmd("U1Z");
        }
    }

    // Reporte X, version 2
    public byte[] getCmdX2Report(Boolean continue_) {
        // The trailing digit is 1 when continue_ is true and 0 otherwise, giving "I1X1" or "I1X0";
        // the other X and Z report methods add the same suffix after I0X, I1Z and I0Z.
        String cmd = "I1X" + (continue_ ? 1 : 0);
        return getFullCmd(cmd);
    }

    // Reporte X
    public byte[] getCmdXReport(Boolean continue_) {
        String cmd = "I0X" + (continue_ ? 1 : 0);
        return getFullCmd(cmd);
    }

    // Reporte Z, version 2
    public byte[] getCmdZ2Report(Boolean continue_) {
        String cmd = "I1Z" + (continue_ ? 1 : 0);
        return getFullCmd(cmd);
    }

    // Reporte Z
    public byte[] getCmdZReport(Boolean continue_) {
        String cmd = "I0Z" + (continue_ ? 1 : 0);
        return getFullCmd(cmd);
    }

    // Reporte Z historico: U o I, numero, tipo y rango desde/hasta
    public byte[] getCmdZReportHistory(Boolean continue_, int pNumZeta, Character pTypeZeta, String pFromZ, String pToZ) {
        // "U" is used when continue_ is false and "I" otherwise.
        String preCmd = continue_ == false ? "U" : "I";
        if (pNumZeta != 2 && pNumZeta != 3 && pTypeZeta != 'A' && pTypeZeta != 'S' && pTypeZeta != 'M' && pTypeZeta != 'T' && pFromZ.length() != 6 && pToZ.length() != 6) {
            return null;
        }
        // Fields are joined with no separators: true, 2, 'A', "000001", "000010" give
        // "I2A000001000010".
        String cmd = preCmd + String.valueOf(pNumZeta) + pTypeZeta + pFromZ + pToZ;
        return getFullCmd(cmd);
    }

    // Reimpresion: "RU", o R + tipo + rango desde/hasta
    public byte[] getCmdZReprintDocument(Boolean pisRUCName, Character zeta, String pdesdeZeta, String phastaZeta) {
        // When pisRUCName is false the frame is just "RU" and the other arguments are ignored.
        if (!pisRUCName) {
            String cmd = "RU";
            return getFullCmd(cmd);
        }
        if (zeta != 'Z' && zeta != 'z' && pdesdeZeta.length() != 6 && phastaZeta.length() != 6) {
            return null;
        }
        // A "0" is placed before each range string: 'Z', "000001", "000005" give
        // "RZ00000010000005".
        String cmd = "R" + zeta + "0" + pdesdeZeta + "0" + phastaZeta;
        return getFullCmd(cmd);

    }

    /*
    * @mCmd Comando de programación
     * Wraps the command with STX and the CheckSum LRC
     * Includes STX, ETX and LRC in the message.
     * You don't execute the command, you only wrap it.
    */
    public byte[] getFullCmd(String mCmd) {
        Byte[] bytes = stringToBytes(mCmd);
        ArrayList<Byte> response = new ArrayList<>();
        response.add(STX);
        Collections.addAll(response, bytes);
        // ETX must be appended before the checksum so that getLRC sees it as the last element and
        // folds it in; the list must also start with STX, or getLRC returns 0.
        response.add(ETX);
        // Example: payload "7" (0x37) gives an LRC of 0x37 ^ 0x03 = 0x34, so getCmdCancel produces
        // 02 37 03 34.
        response.add(getLRC(response));
        return toByteArray(response);
    }

    /*
       Returns the LRC checksum.
    */
    public byte getLRC(ArrayList<Byte> mArrayByte) {
        // A null or empty list, or one that does not start with STX, gives 0.
        byte lrc = (byte) 0;

        if (mArrayByte == null || mArrayByte.size() <= 0) {
            return lrc;
        }

        if (!mArrayByte.get(0).equals(STX)) {
            return lrc;
        }

        // size is the index of the last element; the loop XORs every byte after STX except that
        // last one.
        int size = mArrayByte.size() - 1;
        for (int i = 1; i < size; i++) {
            lrc = (byte) (lrc ^ mArrayByte.get(i));
        }
        // A list ending in ETX gets ETX folded in. A received frame that still carries its LRC
        // byte skips that byte in the loop and covers its ETX there, so both forms produce the
        // same value.
        if (mArrayByte.get(size).equals(ETX)) {
            return (byte) (lrc ^ ETX);
        } else {
            return lrc;
        }
    }

    // Caracteres de impuesto para anular items
    public Map<Integer, String> getCancelTaxes() {
        // Uses the same keys 0 to 5 as getTaxes, with separate characters that getCmdCancelItem
        // uses when voiding items.
        Map<Integer, String> data = new HashMap<Integer, String>();
        data.put(0, " ");
        data.put(1, "¡");
        data.put(2, "¢");
        data.put(3, "£");
        data.put(4, "¤");
        data.put(5, "¥");
        return data;
    }

    public Map<Integer, String> getPaymentMethods() {
        // Keys 1 to 11 label payment types, and a fresh map is built on each call.
        Map<Integer, String> paymentMethods = new HashMap<Integer, String>();
        paymentMethods.put(1, "Efectivo");
        paymentMethods.put(2, "Cheque");
        paymentMethods.put(3, "Tarjeta de crédito");
        paymentMethods.put(4, "Tarjeta de débito");
        paymentMethods.put(5, "Tarjeta propia");
        paymentMethods.put(6, "Cupón");
        paymentMethods.put(7, "Otros 1");
        paymentMethods.put(8, "Otros 2");
        paymentMethods.put(9, "Otros 3");
        paymentMethods.put(10, "Otros 4");
        paymentMethods.put(11, "Nota de crédito");
        return paymentMethods;
    }

    // Valores para declarar el Tipo de Impuestos del Fiscal
    public Map<Integer, String> getTaxes() {
        Map<Integer, String> data = new HashMap<Integer, String>();
        // Index 0 is a space and 1 to 5 are "!" through "%"; getCmdAddItem puts the chosen
        // character at the start of the item command.
        data.put(0, " ");
        data.put(1, "!");
        data.put(2, "\"");
        data.put(3, "#");
        data.put(4, "$");
        data.put(5, "%");
        return data;
    }

    public Map<Character, String> getTypeDocuments() {
        // The keys are the characters '0' to '6', each mapped to its description.
        Map<Character, String> list = new HashMap<Character, String>();
        list.put('0', "Factura Para Consumidor Final");
        list.put('1', "Factura con Crédito Fiscal");
        list.put('2', "NC Para Consumidor Final");
        list.put('3', "NC para Crédito Fiscal");
        list.put('4', "Factura con Crédito Fiscal con Exoneración ITBIS");
        list.put('5', "NC con Crédito Fiscal con Exoneración de ITBIS");
        list.put('6', "Documento No Venta");
        return list;
    }

    public Boolean isValidLRC(ArrayList<Byte> mArrayByte, byte lrc) {
        // Works on either a frame ending in ETX or one still holding its trailing LRC, as
        // explained at getLRC.
        return lrc == getLRC(mArrayByte);
    }

    // Configura las tasas de impuesto del Fiscal.
    public byte[] setCmdSetTaxes(Double mTax1, Double mTax2, Double mTax3, Double mTax4, Double mTax5) {
        // Each of the five rates is four characters, separated by a literal "2".
        String cmd = "PT" +
                formatNumber(mTax1, 2, 2) + "2" +
                formatNumber(mTax2, 2, 2) + "2" +
                formatNumber(mTax3, 2, 2) + "2" +
                formatNumber(mTax4, 2, 2) + "2" +
                formatNumber(mTax5, 2, 2);
        // Example: rates 18 and 16 with the other three null give "PT180021600200002000020000",
        // because null formats as "0000".
        return getFullCmd(cmd);
    }

    public byte[] getCmdOpenDrawer(Boolean mDrawerId, int mnumPulsos, Double mfactor) {
        // The layout is "9", then 1 or 0 for mDrawerId, then the pulse count in plain decimal,
        // then mfactor in twelve implied-decimal digits.
        String cmd = "9" + (mDrawerId == true ? 1 : 0) + String.valueOf(mnumPulsos) + formatNumber(mfactor, 10, 2);
        return getFullCmd(cmd);
    }

    public byte[] getCmdUXReport(int mTypeCloseX) {
        // Only 2 to 5 are accepted, appended as one digit after "U0X"; any other value returns
        // null.
        if (mTypeCloseX >= 2 && mTypeCloseX <= 5) {
            return getFullCmd("U0X" + String.valueOf(mTypeCloseX));
        } else {
            return null;
        }
    }
}
