/*
 * Holds the shared vocabulary for the fiscal printer wrapper: integer result codes, the connection
 * mode, and plain data holders that carry printer status, six header lines, six footer lines,
 * payment methods and fiscal configuration. Venezuela compares every driver return value against
 * SUCCESS and copies driver results into these holders. The holders have no behaviour beyond small
 * factory and append helpers, so callers fill and read their public fields directly.
 */
package com.selvorix.pos.fiscalization.lib;

import java.util.List;

public class VenezuelaCommon {

    /**
     * Zero is success. Venezuela treats any other driver return as a failure and keeps it in
     * lastError or lastResult.
     */
    public static int SUCCESS = 0;
    public static int PORT_ALREADY_OPEN = 1;
    public static int PORT_IN_USE = 2;
    public static int PORT_NOT_OPEN = 3;
    public static int INVALID_COMM = 4;
    public static int TIMEOUT_ERROR = 6;
    public static int COMMAND_ERROR = 7;
    public static int PRINTER_OFF_OR_DISCONNECTED = 8;
    public static int BUFFER_OVERFLOW = 9;
    public static int FIELD_INVALID = 10;
    public static int ANSWER_INVALID = 11;
    public static int ANSWER_FIELD_INEXISTENT = 12;
    public static int FIELD_INVALID_TYPE = 13;
    public static int INVALID_PARAM = 14;
    public static int INTERNAL_ERROR = 15;
    public static int RESPONSE_ERROR = 16;
    public static int Z_REPORT_REQUIRED = 1542;

    /**
     * USB opens the driver port with the literal "USB". NETWORK passes the configured portName
     * instead.
     */
    public enum VenezuelaPrinterConnectionMode {
        USB,
        NETWORK,
    }

    /**
     * When the mechanism query reports a nonzero value, iPrinterStatus holds that value negated.
     * Otherwise it holds the printer state. iMechanismStatus always gets the raw mechanism value,
     * which is 6 when the mechanism query itself fails.
     */
    public static class VenezuelaPrinterStatus {
        public int iPrinterStatus;
        public String sStatusFiscal;
        public int iLastCommandStatus;
        public int iMechanismStatus;
    }

    /**
     * sLine1 to sLine6 map to printer footer line numbers 1 to 6. Venezuela reads and writes them
     * in that order and stops at the first driver failure.
     */
    public static class VenezuelaPrinterFooterLines {
        public String sLine1;
        public String sLine2;
        public String sLine3;
        public String sLine4;
        public String sLine5;
        public String sLine6;

        /**
         * Copies at most the first six entries. With a two-item list, only sLine1 and sLine2 are
         * set and the rest stay null. Extra entries are ignored, and the list itself must not be
         * null.
         */
        public static VenezuelaPrinterFooterLines createFooterLines(List<String> lines) {
            VenezuelaPrinterFooterLines footerLines = new VenezuelaPrinterFooterLines();

            if (lines.size() > 0)
                footerLines.sLine1 = lines.get(0);

            if (lines.size() > 1)
                footerLines.sLine2 = lines.get(1);

            if (lines.size() > 2)
                footerLines.sLine3 = lines.get(2);

            if (lines.size() > 3)
                footerLines.sLine4 = lines.get(3);

            if (lines.size() > 4)
                footerLines.sLine5 = lines.get(4);

            if (lines.size() > 5)
                footerLines.sLine6 = lines.get(5);

            return footerLines;
        }

        public static VenezuelaPrinterFooterLines createFooterLines(String line1, String line2, String line3, String line4, String line5, String line6) {
            VenezuelaPrinterFooterLines footerLines = new VenezuelaPrinterFooterLines();
            footerLines.sLine1 = line1;
            footerLines.sLine2 = line2;
            footerLines.sLine3 = line3;
            footerLines.sLine4 = line4;
            footerLines.sLine5 = line5;
            footerLines.sLine6 = line6;
            return footerLines;
        }
    }

    public static class VenezuelaPrinterHeaderLines {
        public String sLine1;
        public String sLine2;
        public String sLine3;
        public String sLine4;
        public String sLine5;
        public String sLine6;

        /**
         * Follows the same rule as createFooterLines: up to six entries are copied in order,
         * missing ones stay null, and extras are dropped.
         */
        public static VenezuelaPrinterHeaderLines createHeaderLines(List<String> lines) {
            VenezuelaPrinterHeaderLines headerLines = new VenezuelaPrinterHeaderLines();

            if (lines.size() > 0)
                headerLines.sLine1 = lines.get(0);

            if (lines.size() > 1)
                headerLines.sLine2 = lines.get(1);

            if (lines.size() > 2)
                headerLines.sLine3 = lines.get(2);

            if (lines.size() > 3)
                headerLines.sLine4 = lines.get(3);

            if (lines.size() > 4)
                headerLines.sLine5 = lines.get(4);

            if (lines.size() > 5)
                headerLines.sLine6 = lines.get(5);

            return headerLines;
        }

        public static VenezuelaPrinterHeaderLines createHeaderLines(String line1, String line2, String line3, String line4, String line5, String line6) {
            VenezuelaPrinterHeaderLines headerLines = new VenezuelaPrinterHeaderLines();
            headerLines.sLine1 = line1;
            headerLines.sLine2 = line2;
            headerLines.sLine3 = line3;
            headerLines.sLine4 = line4;
            headerLines.sLine5 = line5;
            headerLines.sLine6 = line6;
            return headerLines;
        }
    }

    public static class VenezuelaPrinterPaymentMethods {

        public static class VenezuelaPrinterPaymentMethod {
            public int position;
            public String paymentMethodName;
        }

        /**
         * Each entry carries its own printer position, so the array index need not match it.
         * getFiscalDevicePaymentMethods stores position p at index p - 1 for p from 2 to 14.
         */
        public VenezuelaPrinterPaymentMethod[] paymentMethods;

        /**
         * Starts as an empty array rather than null, so addPaymentMethod can read the length on
         * its first call.
         */
        public VenezuelaPrinterPaymentMethods () {
            paymentMethods = new VenezuelaPrinterPaymentMethod[0];
        }

        /**
         * Copies the whole array into one that is one slot longer, so insertion order is kept and
         * adding n methods costs about n²/2 copies. Duplicate positions are not checked.
         */
        public void addPaymentMethod(int position, String paymentMethodName) {
            VenezuelaPrinterPaymentMethod[] aux = new VenezuelaPrinterPaymentMethod[paymentMethods.length + 1];
            for (int i = 0; i < paymentMethods.length; i++) {
                aux[i] = paymentMethods[i];
            }
            VenezuelaPrinterPaymentMethod pm = new VenezuelaPrinterPaymentMethod();
            pm.position = position;
            pm.paymentMethodName = paymentMethodName;
            aux[paymentMethods.length] = pm;
            paymentMethods = aux;
        }
    }

    /**
     * getFiscalDeviceConfiguration fills these fields only when the driver query succeeds and
     * returns null otherwise.
     */
    public static class VenezuelaPrinterConfiguration {
        public String sRifContribuyente;
        public String sRazonSocialContribuyente;
        public String sDireccionFiscalContribuyente;
        public String sRazonSocialDistribuidor;
        public String sRifDistribuidor;
        public int iTasa1;
        public int iTasa2;
        public int iTasa3;
        public int iTasa4;
    }
}
