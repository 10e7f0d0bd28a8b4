/*
 * Drives a fiscal printer through the Venezuela library. It covers Z and X reports, closing the Z
 * period, status queries, the cash drawer, non-fiscal text, printing and reprinting fiscal
 * documents, and writing device configuration. Each operation picks USB or network mode from the
 * device's connection kind and builds a new Venezuela object. Most operations check the device
 * status and let canContinue try a status-specific call before running their commands in order;
 * every path after a successful open calls closeFiscalDevice. Failures are shown in dialogs posted
 * to the main looper, and a failed open in most operations offers a retry that re-enters the same
 * method through an IfAllowed or AfterConnect continuation. Fiscal printing maps lines and
 * payments to printer slots read from the CAJA config keys FSC_TAX_nn and FSC_PAY_nn, and writes
 * the fiscal number and serial back onto the ticket.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.TicketFiscalHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.fiscalization.lib.Venezuela;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon;

import com.selvorix.pos.commons.persistence.TicketTotals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FiscalBoxVenezuela extends FiscalBox
{
    public static final String TAG4 = "FiscalBoxVenezuela";

    /**
     * Each err constant is a language key, not display text: the dialogs pass it to cCore's
     * getMasterLanguageString or to LanguageAppender, so changing a value changes which language
     * entry is looked up.
     */
    public final String errOpeningConnection = "ECRS_ERROR_OPENING_CONNECTION";
    public final String errClosingConnection = "ECRS_ERROR_CLOSING_CONNECTION";
    public final String errWritingConfiguration = "ECRS_ERROR_WRITING_CONFIGURATION";
    public final String errWritingConfigurationHeaders = "ECRS_ERROR_WRITING_CONFIGURATION_HEADERS";
    public final String errWritingConfigurationFooters = "ECRS_ERROR_WRITING_CONFIGURATION_FOOTERS";
    public final String errWritingConfigurationPaymentMethods = "ECRS_ERROR_WRITING_CONFIGURATION_PAYMENT_METHODS";
    public final String errWritingConfigurationTaxes = "ECRS_ERROR_WRITING_CONFIGURATION_TAXES";
    public final String errZReportRequired = "ECRS_ERROR_Z_REPORT_REQUIRED";
    public final String errClosingZ = "ECRS_ERROR_CLOSING_Z";
    public final String errPrintingZ = "ECRS_ERROR_PRINTING_Z";
    public final String errPrintingX = "ECRS_ERROR_PRINTING_X";
    public final String errPrintingNfd = "ECRS_ERROR_PRINTING_NFD";
    public final String errOpeningCashDrawer = "ECRS_ERROR_OPENING_CASH_DRAWER";
    public final String errPrintingFiscalDocument = "ECRS_ERROR_PRINTING_FISCAL_DOCUMENT";
    public final String errNotValidStatusNumber = "ECRS_ERROR_NOT_VALID_STATUS_NUMBER";
    public final String errNotValidStatusText = "ECRS_ERROR_NOT_VALID_STATUS_TEXT";
    /**
     * errReturned, errNotValidStatusNumber and errNotValidStatusText are used as String.format
     * patterns whose only argument is a device error code, a status number or a status text (see
     * showErrorCodeDialog and showErrorTextDialog).
     */
    public final String errReturned = "ECRS_ERROR_RETURNED";
    /**
     * statusCodeToKey returns the four status keys below for codes -1 to -4; errStatusUnknown
     * covers every other value it receives.
     */
    public final String errStatusNoPaper = "ECRS_ERROR_STATUS_NO_PAPER";
    public final String errStatusBufferOverflow = "ECRS_ERROR_STATUS_BUFFER_OVERFLOW";
    public final String errStatusHot = "ECRS_ERROR_STATUS_HOT";
    public final String errStatusOpenDoor = "ECRS_ERROR_STATUS_OPEN_DOOR";
    public final String errStatusUnknown = "ECRS_ERROR_STATUS_UNKNOWN";

    /**
     * Holds the device last passed to an operation. Every operation except openCashDrawer sets it
     * first; openCashDrawer reads its dev argument directly.
     */
    public fpDevicePrinter printer;

    /**
     * Fills the FiscalBox fields for this driver-based box: no bytes buffered, not waiting for a
     * command or an LRC, and the ticket counter starting at 1. The connection mode actually used
     * is chosen later in each call from the device's connection kind, not from the protocol field
     * set here.
     */
    public FiscalBoxVenezuela(Context mContext, String model)
    {
        super();

        this.mContext = mContext;
        this.model = model;
        this.type = Type.VENEZUELA;
        this.protocol = Protocol.TCP;
        this.currentBytes = new ArrayList<Byte>();
        this.isWaitingForCommand = false;
        this.isWaitingForLRC = false;
        this.numTicket = 1;
        this.isDriverBased = true;
    }

    // Maps a negative printer status code to its language key
    public final String statusCodeToKey(int e) {
        // Callers only reach this for negative statuses, because non-negative statuses are shown
        // as numbers instead.
        if (e==-1) return errStatusNoPaper;
        if (e==-2) return errStatusBufferOverflow;
        if (e==-3) return errStatusHot;
        if (e==-4) return errStatusOpenDoor;
        return errStatusUnknown;
    }

    /**
     * True when the value passes pBasics.isNotNullAndEmpty and contains a comma, as in "CASH,1".
     * Neither side is checked to be a number.
     */
    public static boolean isPairValue(String val) {
        if (!pBasics.isNotNullAndEmpty(val)) return false;
        return val.contains(",");
    }

    /**
     * Parses the text before the first comma, so "12,5" gives 12. With no comma, indexOf returns
     * -1 and substring throws, so the result is 0. Non-numeric or null input also gives 0, which
     * can't be told apart from a real 0.
     */
    public static Integer parseFirstInt(String s) {
        try {
            int i = s.indexOf(",");
            String p1 = s.substring(0, i);
            return Integer.parseInt(p1);
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Parses the text after the first comma, so "12,5" gives 5. With no comma, indexOf is -1 and
     * substring(0) takes the whole string, so "7" gives 7. Empty text after the comma, non-numeric
     * text or null input gives 0.
     */
    public static Integer parseSecondInt(String s) {
        try {
            int i = s.indexOf(",");
            String p2 = s.substring(i + 1);
            return Integer.parseInt(p2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Prints a Z report for date d in this order: open, status check through canContinue,
     * printZReport, endPrintZReport, close. Both report calls must return true; if either fails,
     * the device is closed and its last error code is shown.
     */
    @Override
    public void printZReport(Context ctx, fpDevicePrinter dev, Calendar d)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        // Every connection kind other than Network is driven as USB. The same choice is repeated
        // in each operation below.
        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }

        // A fresh Venezuela object is built on each call; nothing from an earlier operation's
        // object is reused here.
        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            // The open failed. The retry/cancel dialog is posted to the main looper and this
            // method returns at once; if the user picks retry, printZReportIfAllowed re-enters
            // this method with the same device and date.
            showErrorDialogOnMain(errOpeningConnection, false, aBoolean -> printZReportIfAllowed(dev, d, aBoolean));
            return;
        }

        // A null status skips the whole check and goes straight to the report calls.
        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            // Status 0 proceeds. Any other status proceeds only if canContinue's device call for
            // that code succeeds: status 14 runs endPrintZReport first, while status 9 has no call
            // and stops here.
            if (status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus))
            {
                fiscalObject.closeFiscalDevice();
                // Non-negative codes are shown as numbers. Negative codes are mapped by
                // statusCodeToKey, so -3 passes errStatusHot's key as the text argument.
                if (status.iPrinterStatus>=0) {
                    showErrorCodeDialog(errPrintingZ, errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> {});
                } else {
                    showErrorTextDialog(errPrintingZ, errNotValidStatusText,statusCodeToKey(status.iPrinterStatus), aBoolean -> {});
                }
                return;
            }
        }

        // The date d is passed on unchanged. A false return ends the operation with the device's
        // last error code in the dialog.
        if(! fiscalObject.printZReport(d))
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingZ, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        // endPrintZReport is the second required step of the Z report. canContinue also calls it
        // when status 14 is found at the start of any operation.
        if(! fiscalObject.endPrintZReport())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingZ, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        // A close failure after both report calls returned true only shows a notice; there is no
        // retry and no status to return.
        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
        }
    }

    /**
     * Continuation for the retry dialog in closeZReport: it re-runs the close only when the user
     * answered OK.
     */
    public final void closeZReportIfAllowed(fpDevicePrinter dev, boolean allowed) {
        if (allowed) closeZReport(this.mContext, dev);
    }

    /**
     * Continuation for printZReport's retry/cancel dialog: it re-runs with the same date only when
     * retry was chosen.
     */
    public final void printZReportIfAllowed(fpDevicePrinter dev, Calendar d, boolean allowed) {
        if (allowed) printZReport(this.mContext, dev, d);
    }

    /**
     * Closes the Z period on the device in this order: open, status check, closeZReport, close.
     * Unlike the other operations, a failed open here posts a dialog with only a retry button.
     */
    @Override
    public void closeZReport(Context ctx, fpDevicePrinter dev)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }



        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            // retryControl true selects showRetryDialog, which has no cancel button.
            // closeZReportIfAllowed re-enters only when the result is OK.
            showErrorDialogOnMain(errOpeningConnection, true, aBoolean -> closeZReportIfAllowed(dev, aBoolean));
            return;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            if (status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus)) {
                fiscalObject.closeFiscalDevice();
                if (status.iPrinterStatus>=0) {
                    showErrorCodeDialog(errClosingZ, errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> {});
                } else {
                    showErrorTextDialog(errClosingZ, errNotValidStatusText,statusCodeToKey(status.iPrinterStatus), aBoolean -> {});
                }
                return;
            }
        }

        // The device-level closeZReport takes no date, unlike printZReport.
        if (! fiscalObject.closeZReport())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errClosingZ, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
        }
    }

    /**
     * Runs one device call chosen by the status code and returns its result: 14 calls
     * endPrintZReport, 6 calls closeNonFiscalDocument, and 1 to 5 call clearFiscalDocument. Any
     * other code, including 0 and every negative code, returns false without touching the device.
     * For that reason, callers test for 0 before calling it.
     */
    public boolean canContinue(Venezuela fiscalObject, int status) {
        if (status==14) return fiscalObject.endPrintZReport();
        if (status==6) return fiscalObject.closeNonFiscalDocument();
        if (status>=1 && status<=5) return fiscalObject.clearFiscalDocument();
        return false;
    }

    /**
     * Reports OK or ERROR without trying any recovery, because canContinue is never called here. A
     * status from 1 to 6 counts as OK and the device is left as it is. The device is closed before
     * the status is judged, so a close failure returns ERROR even when the status was fine.
     */
    @Override
    public com.selvorix.pos.fiscalization.Transmission.Status getPrinterStatus(Context ctx, fpDevicePrinter dev)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }



        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(!fiscalObject.openFiscalDevice())
        {
            // A failed open here only shows a notice, with no retry, and returns ERROR.
            showAcceptDialog(errOpeningConnection, aBoolean -> {});
            return com.selvorix.pos.fiscalization.Transmission.Status.ERROR;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if(!fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
            return com.selvorix.pos.fiscalization.Transmission.Status.ERROR;
        }

        // A null status falls through to ERROR. For example, status 4 gives OK, while 14 or -1
        // gives ERROR.
        if (status != null) {
            if (status.iPrinterStatus==0) {
                return com.selvorix.pos.fiscalization.Transmission.Status.OK;
            }

            if (status.iPrinterStatus>=1 && status.iPrinterStatus<=6) {
                return com.selvorix.pos.fiscalization.Transmission.Status.OK;
            }
        }

        return com.selvorix.pos.fiscalization.Transmission.Status.ERROR;
    }

    /**
     * Opens the cash drawer without any status check: open, openCashDrawer, close. The port and
     * connection kind come from dev, and printer is not updated.
     */
    @Override
    public void openCashDrawer(Context ctx, fpDevicePrinter dev)
    {
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (dev.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }



        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,dev.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            showErrorDialogOnMain(errOpeningConnection, false, aBoolean -> openCashDrawerIfAllowed(dev, aBoolean));
            return;
        }

        // A drawer failure closes the device and shows the code. Only the open step offers a
        // retry; this step does not.
        if(! fiscalObject.openCashDrawer())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errOpeningCashDrawer, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
        }
    }

    /**
     * Continuation for openCashDrawer's retry/cancel dialog: it runs again only on retry.
     */
    public final void openCashDrawerIfAllowed(fpDevicePrinter dev, boolean allowed) {
        if (allowed) openCashDrawer(this.mContext, dev);
    }

    /**
     * Prints the given lines as one non-fiscal document: open, status check,
     * openNonFiscalDocument, one printNonFiscalDocumentLine per line, closeNonFiscalDocument,
     * close.
     */
    @Override
    public void printNonFiscalDocument(Context ctx, fpDevicePrinter dev, ArrayList<String> lines)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }

        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            showErrorDialogOnMain(errOpeningConnection, false, aBoolean -> printNonFiscalDocumentIfAllowed(dev, lines, aBoolean));
            return;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            // Status 6 is let through without calling canContinue, so closeNonFiscalDocument is
            // not run for it before openNonFiscalDocument. Status 0 also passes, and other codes
            // go through canContinue as in the other operations.
            if (status.iPrinterStatus != 6 && status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus))
            {
                fiscalObject.closeFiscalDevice();
                if (status.iPrinterStatus>=0) {
                    showErrorCodeDialog(errPrintingNfd, errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> {});
                } else {
                    showErrorTextDialog(errPrintingNfd, errNotValidStatusText,statusCodeToKey(status.iPrinterStatus), aBoolean -> {});
                }
                return;
            }
        }

        if(! fiscalObject.openNonFiscalDocument())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingNfd, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        // Null or empty lines are skipped rather than sent. An empty list produces an open
        // followed directly by a close of the non-fiscal document.
        for(String s : lines)
        {
            // When a line fails, the open non-fiscal document is closed first and then the device;
            // neither close result is checked before the error dialog is shown.
            if(pBasics.isNotNullAndEmpty(s) && ! fiscalObject.printNonFiscalDocumentLine(s))
            {
                fiscalObject.closeNonFiscalDocument();
                fiscalObject.closeFiscalDevice();
                showErrorCodeDialog(errPrintingNfd, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                return;
            }
        }

        // Closing the non-fiscal document is checked on its own; if it fails, the device is still
        // closed before the dialog.
        if(! fiscalObject.closeNonFiscalDocument())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingNfd, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
        }

    }

    /**
     * Continuation for printNonFiscalDocument's retry dialog; it passes the same line list back
     * in.
     */
    public final void printNonFiscalDocumentIfAllowed(fpDevicePrinter dev, ArrayList lines, boolean allowed) {
        if (allowed) printNonFiscalDocument(this.mContext, dev, lines);
    }

    /**
     * Prints an X report: open, status check, printXReport, close. Unlike the Z report, there is
     * no separate ending call.
     */
    @Override
    public void printXReport(Context ctx, fpDevicePrinter dev)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }

        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            showErrorDialogOnMain(errOpeningConnection, false, aBoolean -> printXReportIfAllowed(dev, aBoolean));
            return;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            if (status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus))
            {
                fiscalObject.closeFiscalDevice();
                if (status.iPrinterStatus>=0) {
                    showErrorCodeDialog(errPrintingX, errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> {});
                } else {
                    showErrorTextDialog(errPrintingX, errNotValidStatusText,statusCodeToKey(status.iPrinterStatus), aBoolean -> {});
                }
                return;
            }
        }

        if(! fiscalObject.printXReport())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingX, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            return;
        }

        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
        }
    }

    /**
     * Continuation for printXReport's retry/cancel dialog: it runs again only on retry.
     */
    public final void printXReportIfAllowed(fpDevicePrinter dev, boolean allowed) {
        if (allowed) printXReport(this.mContext, dev);
    }

    /**
     * Asks the device to reprint an earlier document, identified by document type and fiscal
     * number. After the open succeeds, callBack gets false on each failure and true only after the
     * device closes cleanly.
     */
    @Override
    public void reprintFiscalDocument(Context ctx, fpDevicePrinter dev, sdTicket ticket, sdTicket referenceTicket, int copies,
                                      Boolean cancellation, boolean retentionZonaFranca, boolean retentionContraparte,
                                      FiscalBox.IPrintFiscalDocumentCallback printCallBack)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }

        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            // When the open fails, the callback is deferred: reprintFiscalDocumentAfterConnect
            // either re-enters this method or reports false when the answer isn't OK.
            showErrorDialogOnMain(errOpeningConnection, false, aBoolean -> reprintFiscalDocumentAfterConnect(dev, ticket, referenceTicket, copies, cancellation, retentionZonaFranca, retentionContraparte, printCallBack, aBoolean));
            return;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            if (status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus))
            {
                fiscalObject.closeFiscalDevice();
                if (status.iPrinterStatus>=0) {
                    showErrorCodeDialog(errPrintingFiscalDocument, errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> {});
                } else {
                    showErrorTextDialog(errPrintingFiscalDocument, errNotValidStatusText,statusCodeToKey(status.iPrinterStatus), aBoolean -> {});
                }
                // The callback is invoked right after the dialog is posted, on the current thread,
                // not after the user dismisses the dialog.
                if (printCallBack!=null) printCallBack.onPrintFiscalDocument(false);
                return;
            }
        }

        int iFiscalNumber = TicketFiscalHelper.getFiscalNumber(ticket);
        // Type 1 is used for tickets of type "A" or with a negative total, and 0 otherwise;
        // printFiscalDocument uses the same rule. For example, a ticket of another type totalling
        // -12.50 is reprinted as type 1.
        int iDocType = (pBasics.isEquals("A",ticket.GetCabecera().getTipo()) || (TicketTotals.getTotal(ticket)<0)) ? 1 : 0;

        // iFiscalNumber comes from TicketFiscalHelper.getFiscalNumber for the ticket being
        // reprinted, not from referenceTicket.
        if(! fiscalObject.reprintFiscalDocument(iDocType, iFiscalNumber))
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            if (printCallBack!=null) printCallBack.onPrintFiscalDocument(false);
            return;
        }

        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
            if (printCallBack!=null) printCallBack.onPrintFiscalDocument(false);
            return;
        }

        if (printCallBack!=null) printCallBack.onPrintFiscalDocument(true);
    }

    /**
     * Continuation for the reprint: it re-runs when allowed and otherwise reports false, so the
     * caller's callback is still answered once.
     */
    public final void reprintFiscalDocumentAfterConnect(fpDevicePrinter dev, sdTicket ticket, sdTicket referenceTicket, int copies, Boolean cancellation, boolean retentionZonaFranca, boolean retentionContraparte, IPrintFiscalDocumentCallback callBack, boolean allowed) {
        if (allowed) reprintFiscalDocument(this.mContext, dev, ticket, referenceTicket, copies, cancellation, retentionZonaFranca, retentionContraparte, callBack);
        else { if (callBack!=null) callBack.onPrintFiscalDocument(false); }
    }

    /**
     * Prints a ticket as a fiscal document in a fixed order: fiscalization data, status check,
     * open the document with customer and reference data, item lines, optional global discount,
     * subtotal, payments, close the document, close the device. Every step that fails after the
     * document is open closes the document, then the device, shows the error and reports false
     * through callBack.
     */
    @Override
    public void printFiscalDocument(Context ctx, fpDevicePrinter dev, sdTicket ticket, sdTicket referenceTicket, int copies,
                                    Boolean cancellation, boolean retentionZonaFranca, boolean retentionContraparte, FiscalBox.IPrintFiscalDocumentCallback callBack)
    {
        this.printer=dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind()!= pEnum.DeviceConnectionKindEnum.Network) {
            optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        }
        else {
            optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;
        }



        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if(! fiscalObject.openFiscalDevice())
        {
            showErrorDialogOnMain(errOpeningConnection, false, aBoolean -> printFiscalDocumentAfterConnect(dev, ticket, referenceTicket, copies, cancellation, retentionZonaFranca, retentionContraparte, callBack, aBoolean));
            return;
        }

        // Fiscalization data is read before the status check; if this read fails, nothing else is
        // sent.
        if(! fiscalObject.getFiscalizationData())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            if (callBack!=null) callBack.onPrintFiscalDocument(false);
            return;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            if (status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus))
            {
                fiscalObject.closeFiscalDevice();
                if (status.iPrinterStatus>=0) {
                    showErrorCodeDialog(errPrintingFiscalDocument, errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> {});
                } else {
                    showErrorTextDialog(errPrintingFiscalDocument, errNotValidStatusText,statusCodeToKey(status.iPrinterStatus), aBoolean -> {});
                }
                if (callBack!=null) callBack.onPrintFiscalDocument(false);
                return;
            }
        }

        // This is decided once per ticket from its rate (getTarifa). When it is on, every line
        // sends getImporteArticulo; otherwise every line sends ImporteArticuloBase.
        boolean amountsWithTax = fiscalObject.isParamSendAmountsWithTaxActivated(ticket.GetCabecera().getTarifa());

        int iDocType=0;

        int iReferenceFiscalNumber=0;
        String sReferenceSerialNumber="";
        String sReferenceDate="";

        // Reference number, date and serial are filled only for type 1 documents that have a
        // referenceTicket; otherwise they are sent as 0 and empty strings.
        if (pBasics.isEquals("A",ticket.GetCabecera().getTipo()) || ((TicketTotals.getTotal(ticket)<0))) {
            // ver si hay referencia
            iDocType=1;
            if (referenceTicket!=null) {
                iReferenceFiscalNumber = TicketFiscalHelper.getFiscalNumber(referenceTicket);
                sReferenceDate=referenceTicket.GetCabecera().getFechaCobro();
                // The serial comes from the VenezuelaSerial extra value that this method stores on
                // a ticket after its subtotal, so a reference ticket printed here earlier carries
                // it. A missing value is sent as an empty string.
                sReferenceSerialNumber=referenceTicket.GetInfoExtraTicketValue("VenezuelaSerial");
                if (sReferenceSerialNumber==null) {
                    sReferenceSerialNumber="";
                }
            }
        }

        String sClienteDNI = "";

        // The DNI is looked up by customer code only when the ticket has a customer; the header's
        // customer name is sent either way.
        if (TicketCustomerChecks.hasCustomer(ticket)) {
            sClienteDNI = cTicket.GetDNIClienteByCodigo(ticket.GetCabecera().getCliente());
        }

        // The amountsWithTax flag sent here is the same one that chooses the line amounts below,
        // so the two must stay in step.
        if(! fiscalObject.openFiscalDocument(iDocType, ticket.GetCabecera().getCliente_Nombre(), sClienteDNI, iReferenceFiscalNumber, sReferenceDate, sReferenceSerialNumber,amountsWithTax))
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            if (callBack!=null) callBack.onPrintFiscalDocument(false);
            return;
        }

        double dAmount;
        String sTaxName;

        // The fiscal number is written to the ticket right after the document opens, before any
        // line is sent, so it stays on the ticket even if a later step fails.
        ticket.GetCabecera().setNumfiscal(fiscalObject.getLastFiscalDocumentNumber());

        // imprimir items

        for(sdTicketLine l:ticket.GetLineasTicket())
        {
            // Only active lines (estado "A") of type 1 or 2 start an entry here. Type 3 lines are
            // printed only under their type 2 parent below, and lines of other types are not sent.
            // Only the first tax of each line picks its printer tax slot.
            if (pBasics.isEquals(l.getEstado(),"A") && (pBasics.isEquals("1",l.getTipo()) || pBasics.isEquals("2", l.getTipo())))
            {
                sTaxName = "";
                if (l.getImpuestos() != null) {
                    if (!l.getImpuestos().isEmpty()) {
                        sdTicketLineTax tax=l.getImpuestos().get(0);
                        sTaxName = tax.getImpuesto();
                    }
                }

                if (amountsWithTax) {
                    dAmount = l.getImporteArticulo();
                } else {
                    dAmount = l.ImporteArticuloBase;
                }

                // The first argument is always 0 for item lines. getTaxPosition maps the tax name
                // to slot 1 to 4, or to 0 when no FSC_TAX entry matches.
                if(! fiscalObject.printFiscalDocumentLine(0, l.getNombreArticulo(), l.getCodigoArticulo(), l.getUnidades(), dAmount, getTaxPosition(sTaxName), l.getUnidadCodigo(), l.getPorcentajeDescuento())) {
                    fiscalObject.closeFiscalDocument();
                    fiscalObject.closeFiscalDevice();
                    showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                    if (callBack!=null) callBack.onPrintFiscalDocument(false);
                    return;
                }

                // The supplements of a type 1 line follow it directly, each with its own tax slot
                // and the same amount rule.
                if (pBasics.isEquals("1",l.getTipo())) {
                    // escribir suplementos
                    if (l.getSuplementos()!=null) {
                        for(sdTicketLine lsup : l.getSuplementos()) {
                            sTaxName = "";
                            if (lsup.getImpuestos() != null) {
                                if (!lsup.getImpuestos().isEmpty()) {
                                    sdTicketLineTax tax=lsup.getImpuestos().get(0);
                                    sTaxName=tax.getImpuesto();
                                }
                            }

                            if (amountsWithTax) {
                                dAmount = lsup.getImporteArticulo();
                            } else {
                                dAmount = lsup.ImporteArticuloBase;
                            }

                            if(! fiscalObject.printFiscalDocumentLine(0, lsup.getNombreArticulo(), lsup.getCodigoArticulo(), lsup.getUnidades(), dAmount, getTaxPosition(sTaxName), lsup.getUnidadCodigo(), lsup.getPorcentajeDescuento())) {
                                fiscalObject.closeFiscalDocument();
                                fiscalObject.closeFiscalDevice();
                                showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                                if (callBack!=null) callBack.onPrintFiscalDocument(false);
                                return;
                            }
                        }
                    }
                }

                // For a type 2 line, the whole ticket is scanned for active type 3 lines whose
                // getPerteneceA equals this line's getLinea, and each match is printed followed by
                // its own supplements. For example, a type 2 line numbered 4 pulls in every active
                // type 3 line with perteneceA 4, in ticket order.
                if (pBasics.isEquals("2",l.getTipo())) {
                    // recorrer opcionales
                    for(sdTicketLine lop : ticket.GetLineasTicket()) {

                        if (pBasics.isEquals(lop.getEstado(),"A") && (pBasics.isEquals("3",lop.getTipo())) && (pBasics.isEquals(lop.getPerteneceA(),l.getLinea()))) {
                            sTaxName = "";
                            if (lop.getImpuestos() != null) {
                                if (!lop.getImpuestos().isEmpty()) {
                                    sdTicketLineTax tax=lop.getImpuestos().get(0);
                                    sTaxName=tax.getImpuesto();
                                }
                            }

                            if (amountsWithTax) {
                                dAmount = lop.getImporteArticulo();
                            } else {
                                dAmount = lop.ImporteArticuloBase;
                            }

                            if(! fiscalObject.printFiscalDocumentLine(0, lop.getNombreArticulo(), lop.getCodigoArticulo(), lop.getUnidades(), dAmount, getTaxPosition(sTaxName), lop.getUnidadCodigo(), lop.getPorcentajeDescuento())) {
                                fiscalObject.closeFiscalDocument();
                                fiscalObject.closeFiscalDevice();
                                showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                                if (callBack!=null) callBack.onPrintFiscalDocument(false);
                                return;
                            }

                            if (lop.getSuplementos()!=null) {
                                for(sdTicketLine lsup : lop.getSuplementos()) {
                                    sTaxName = "";
                                    if (lsup.getImpuestos() != null) {
                                        if (!lsup.getImpuestos().isEmpty()) {
                                            sdTicketLineTax tax=lsup.getImpuestos().get(0);
                                            sTaxName=tax.getImpuesto();
                                        }
                                    }

                                    if (amountsWithTax) {
                                        dAmount = lsup.getImporteArticulo();
                                    } else {
                                        dAmount = lsup.ImporteArticuloBase;
                                    }

                                    if(! fiscalObject.printFiscalDocumentLine(0, lsup.getNombreArticulo(), lsup.getCodigoArticulo(), lsup.getUnidades(), dAmount, getTaxPosition(sTaxName), lsup.getUnidadCodigo(), lsup.getPorcentajeDescuento())) {
                                        fiscalObject.closeFiscalDocument();
                                        fiscalObject.closeFiscalDevice();
                                        showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                                        if (callBack!=null) callBack.onPrintFiscalDocument(false);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // imprimir descuento global, si lo hubiera
        if ((ticket.GetDtosTicket()!=null) && (!ticket.GetDtosTicket().isEmpty())) {
            // Only the first entry of GetDtosTicket is sent, with its type, name, amount and
            // percent; any further entries are not printed.
            if (!fiscalObject.printFiscalDocumentGlobalDiscount(ticket.GetDtosTicket().get(0).getTipo(), ticket.GetDtosTicket().get(0).getDescuento_Nombre(), ticket.GetDtosTicket().get(0).getDescuento_Importe(), ticket.GetDtosTicket().get(0).getDescuento_Percent()))
            {
                fiscalObject.closeFiscalDocument();
                fiscalObject.closeFiscalDevice();
                showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                if (callBack!=null) callBack.onPrintFiscalDocument(false);
                return;
            }
        }

        // subtotal

        if(! fiscalObject.printFiscalDocumentSubtotal())
        {
            fiscalObject.closeFiscalDocument();
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            if (callBack!=null) callBack.onPrintFiscalDocument(false);
            return;
        }

        // The serial is read after the subtotal and stored under VenezuelaSerial, replacing any
        // earlier value; later printFiscalDocument calls read it back from reference tickets.
        ticket.DeleteInfoExtraTicket("VenezuelaSerial");
        ticket.AddLineaInfoExtra().set("VenezuelaSerial",fiscalObject.getLastFiscalDocumentSerial());

        // imprimir pagos.

        for (sdTicketPayment p : ticket.GetPagosTicket()) {
            // Only active payments (estado "A") are sent, each to the slot from
            // getPaymentMethodPosition; cash-type methods always go to slot 0.
            if (pBasics.isEquals("A",p.getEstado())) {
                if(! fiscalObject.printFiscalDocumentPayment(getPaymentMethodPosition(p.getMedioPago()), p.getImporte())) {
                    fiscalObject.closeFiscalDocument();
                    fiscalObject.closeFiscalDevice();
                    showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
                    if (callBack!=null) callBack.onPrintFiscalDocument(false);
                    return;
                }
            }
        }

        // Closing the document is the last device step; callBack gets true only after both this
        // close and closeFiscalDevice succeed.
        if(! fiscalObject.closeFiscalDocument())
        {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(errPrintingFiscalDocument, errReturned, fiscalObject.getLastError(), aBoolean -> {});
            if (callBack!=null) callBack.onPrintFiscalDocument(false);
            return;
        }

        if(! fiscalObject.closeFiscalDevice())
        {
            showAcceptDialog(errClosingConnection, null);
            if (callBack!=null) callBack.onPrintFiscalDocument(false);
            return;
        }

        if (callBack!=null) callBack.onPrintFiscalDocument(true);
    }

    /**
     * Continuation for printFiscalDocument's retry dialog: it re-runs with the same arguments when
     * allowed and otherwise reports false.
     */
    public final void printFiscalDocumentAfterConnect(fpDevicePrinter dev, sdTicket ticket, sdTicket referenceTicket, int copies, Boolean cancellation, boolean retentionZonaFranca, boolean retentionContraparte, IPrintFiscalDocumentCallback callBack, boolean allowed) {
        if (allowed) printFiscalDocument(this.mContext, dev, ticket, referenceTicket, copies, cancellation, retentionZonaFranca, retentionContraparte, callBack);
        else { if (callBack!=null) callBack.onPrintFiscalDocument(false); }
    }

    /**
     * Finds the printer slot for a payment method code. Cash-type methods, where
     * GetTipoMedioPagoByCodigo returns "C", map to 0 without reading config. Otherwise the CAJA
     * keys FSC_PAY_00 to FSC_PAY_99 are scanned in order, and the first pair whose code equals cod
     * wins.
     */
    public int getPaymentMethodPosition(String cod) {
        if (pBasics.isEquals("C", cTicket.GetTipoMedioPagoByCodigo(cod))) return 0; // efectivo, siempre tiene que ser el primero

        // The two-digit pattern builds the key suffix: 0 becomes "00" and 7 becomes "07".
        NumberFormat configFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        int iTemp;
        int result;
        boolean found;
        String sLinea="";

        // A lookup makes at most 100 config reads, one per key; values that are not pairs are
        // skipped.
        for (iTemp=0;iTemp<=99;iTemp++) {
            try {
                sLinea= fpConfigData.getConfig("CAJA", ("FSC_PAY_" + configFormat.format(iTemp)));
                if (pBasics.isNotNullAndEmpty(sLinea)) {
                    if (isPairValue(sLinea)) {
                        // The configured value is read as "payment code,printer slot"; the code is
                        // compared as stored, so "07,3" matches code "07".
                        String secondPart = sLinea.substring(0, sLinea.indexOf(","));
                        // The slot is parsed from the text after the comma, and non-numeric text
                        // there gives 0. For example, FSC_PAY_05 = "TAR,2" with cod "TAR" returns
                        // 2.
                        String thirdPart = String.valueOf(parseSecondInt(sLinea));

                        found = pBasics.isEquals(secondPart, cod);

                        if (found) {
                            result = Integer.parseInt(thirdPart);
                            return result;
                        }
                    }
                }
            } catch(Exception ex) {
                // Any exception while reading or parsing ends the search with 0, even if a later
                // key would have matched.
                return 0;
            }
        }
        // No match also gives 0, the same slot as cash.
        return 0;
    }

    /**
     * Returns the slot 1 to 4 whose CAJA key FSC_TAX_01 to FSC_TAX_04 equals the tax name,
     * checking in order so the first match wins. It returns 0 when nothing matches or a read
     * throws. For example, FSC_TAX_02 = "IVA" maps tax "IVA" to 2.
     */
    public int getTaxPosition(String sTaxName) {
        final int MAX_TAXES = 4;

        NumberFormat configFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        int iTemp;
        String sLinea;

        for (iTemp=1;iTemp<=MAX_TAXES;iTemp++) {
            try {
                sLinea= fpConfigData.getConfig("CAJA",("FSC_TAX_"+configFormat.format(iTemp)));
                if (pBasics.isEquals(sLinea,sTaxName)) {
                    return iTemp;
                }
            } catch(Exception ex) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Dialog outcome: the retry dialogs pass true only for OK, while the accept and error dialogs
     * always pass true.
     */
    public interface ResultCallback { void onResult(boolean ok); }
    /**
     * Final outcome of setConfiguration. Each path that reaches it calls it at most once, and not
     * at all when the caller passes null.
     */
    public interface ISetConfigurationCallback { void onCompleted(boolean success); }

    /**
     * Writes headers, footers, payment methods and four tax rates to the device in that order,
     * stopping at the first failure. taxRates must hold at least four entries, because get(0) to
     * get(3) are read; a shorter list throws IndexOutOfBoundsException.
     */
    public void setConfiguration(fpDevicePrinter dev, VenezuelaCommon.VenezuelaPrinterHeaderLines headerLines, VenezuelaCommon.VenezuelaPrinterFooterLines footerLines, VenezuelaCommon.VenezuelaPrinterPaymentMethods paymentMethods, List<Integer> taxRates, ISetConfigurationCallback callBack) {
        this.printer = dev;
        VenezuelaCommon.VenezuelaPrinterConnectionMode optionMode;

        if (this.printer.getConnectionKind() != pEnum.DeviceConnectionKindEnum.Network) optionMode = VenezuelaCommon.VenezuelaPrinterConnectionMode.USB;
        else optionMode=VenezuelaCommon.VenezuelaPrinterConnectionMode.NETWORK;

        Venezuela fiscalObject = new Venezuela(this.mContext, optionMode,this.printer.getPort());

        if (!fiscalObject.openFiscalDevice())
        {
            // A failed open defers the outcome to setConfigurationIfAllowed, which retries or
            // reports false.
            showErrorDialogOnMain(this.errOpeningConnection, false, aBoolean -> setConfigurationIfAllowed(dev, headerLines, footerLines, paymentMethods, taxRates, callBack, aBoolean));
            return;
        }

        VenezuelaCommon.VenezuelaPrinterStatus status = fiscalObject.getFiscalDeviceStatus();

        if (status != null) {
            // Any status that is neither 0 nor recovered by canContinue is shown here as a number,
            // negative codes included; statusCodeToKey is not used.
            if (status.iPrinterStatus != 0 && !canContinue(fiscalObject, status.iPrinterStatus)) {
                fiscalObject.closeFiscalDevice();
                // A blocking status reports failure through the callback once the dialog is
                // accepted, like the other steps.
                showErrorCodeDialog(this.errWritingConfiguration, this.errNotValidStatusNumber, status.iPrinterStatus, aBoolean -> { if (callBack != null) callBack.onCompleted(false); });
                return;
            }
        }

        // If a write step fails, the device is closed and false reaches the callback once the
        // dialog is accepted; the later steps are not attempted.
        if (! fiscalObject.setFiscalDeviceHeaderLines(headerLines)) {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(this.errWritingConfigurationHeaders, this.errReturned, fiscalObject.getLastError(), aBoolean -> { if (callBack != null) callBack.onCompleted(false); });
            return;
        }

        if (! fiscalObject.setFiscalDeviceFooterLines(footerLines)) {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(this.errWritingConfigurationFooters, this.errReturned, fiscalObject.getLastError(), aBoolean -> { if (callBack != null) callBack.onCompleted(false); });
            return;
        }

        if (!fiscalObject.setFiscalDevicePaymentMethods(paymentMethods)) {
            fiscalObject.closeFiscalDevice();

            // A Z_REPORT_REQUIRED error while writing payment methods gets its own notice instead
            // of the generic error-code dialog; the callback still reports false.
            if (fiscalObject.getLastError() == VenezuelaCommon.Z_REPORT_REQUIRED) { showAcceptDialog(this.errZReportRequired, aBoolean -> { if (callBack != null) callBack.onCompleted(false);});
                return; }

            showErrorCodeDialog(this.errWritingConfigurationPaymentMethods, this.errReturned, fiscalObject.getLastError(), aBoolean -> { if (callBack != null) callBack.onCompleted(false); });
            return;
        }

        // The tax rates are passed as four separate ints, in list order.
        if (!fiscalObject.setFiscalDeviceTaxes(taxRates.get(0), taxRates.get(1), taxRates.get(2), taxRates.get(3))) {
            fiscalObject.closeFiscalDevice();
            showErrorCodeDialog(this.errWritingConfigurationTaxes, this.errReturned, fiscalObject.getLastError(), aBoolean -> { if (callBack != null) callBack.onCompleted(false); });
            return;
        }

        // A close failure after every write succeeded is still reported as false.
        if (!fiscalObject.closeFiscalDevice()) {
            showAcceptDialog(this.errClosingConnection, null);
            if (callBack != null) callBack.onCompleted(false);
            return;
        }

        if (callBack != null) callBack.onCompleted(true);
    }

    /**
     * Continuation for setConfiguration's retry dialog: it re-runs with the same data when allowed
     * and otherwise reports false.
     */
    public final void setConfigurationIfAllowed(fpDevicePrinter dev, VenezuelaCommon.VenezuelaPrinterHeaderLines headerLines, VenezuelaCommon.VenezuelaPrinterFooterLines footerLines, VenezuelaCommon.VenezuelaPrinterPaymentMethods paymentMethods, List taxRates, ISetConfigurationCallback callback, boolean allowed) {
        if (allowed) setConfiguration(dev, headerLines, footerLines, paymentMethods, taxRates, callback);
        else { if (callback != null) callback.onCompleted(false); }
    }

    /**
     * Shows a non-modal alert with only a retry button; the callback gets true only for
     * DialogResult.OK. It is reached on the main looper through showErrorDialogOnMain.
     */
    public final void showRetryDialog(String errKey, ResultCallback callback) {
        pQuestion.RunNoModalAlert(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString(errKey),
                this.mContext,
                cCore.INSTANCE.getMasterLanguageString("Reintentar"),
                "*HIDE*", "*HIDE*", -1,
                (alertDialog, result) -> { if (callback != null) callback.onResult(result == pQuestion.DialogResult.OK); }
        );
    }

    /**
     * Works like showRetryDialog but adds a cancel button. Choosing cancel gives false, so the
     * IfAllowed and AfterConnect continuations skip the retry.
     */
    public final void showRetryCancelDialog(String errKey, ResultCallback callback) {
        pQuestion.RunNoModalAlert(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString(errKey),
                this.mContext,
                cCore.INSTANCE.getMasterLanguageString("Reintentar"),
                cCore.INSTANCE.getMasterLanguageString("Cancelar"),
                "*HIDE*", -1,
                (alertDialog, result) -> { if (callback != null) callback.onResult(result == pQuestion.DialogResult.OK); }
        );
    }

    /**
     * Posts the retry dialog to the main looper and returns at once, so callers return before the
     * user answers and the callback runs later on the main thread. retryControl true selects the
     * retry-only dialog.
     */
    public final void showErrorDialogOnMain(String errKey, boolean retryControl, ResultCallback callback) {
        if (retryControl) new Handler(Looper.getMainLooper()).post(() -> showRetryDialog(errKey, callback));
        else new Handler(Looper.getMainLooper()).post(() -> showRetryCancelDialog(errKey, callback));
    }

    /**
     * Posts a single-button notice; the callback, if any, always gets true once the user accepts.
     */
    public final void showAcceptDialog(String errKey, ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pQuestion.RunNoModalAlert(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString(errKey), mContext, cCore.INSTANCE.getMasterLanguageString("Aceptar"), "*HIDE*", "*HIDE*", -1, (alertDialog, result) -> {
                    if (callback != null) callback.onResult(true);
                });
            }
        });
    }

    /**
     * Builds the message from the localized errKey plus a newline, through LanguageAppender. It
     * then appends the localized errReturn text, used as a String.format pattern with errorCode as
     * its only argument.
     */
    public final void showErrorCodeDialog(String errKey, String errReturn,int errorCode, ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String strNumero;
                // Formatting happens inside the posted runnable, so the language lookup and the
                // format both run on the main thread.
                strNumero=String.format(cCore.INSTANCE.getMasterLanguageString(errReturn),errorCode);
                StringBuilder sb = new StringBuilder();
                LanguageAppender.appendLocalized(cCore.INSTANCE, errKey, sb, "\n");
                pQuestion.RunNoModalAlert(
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        sb.append(strNumero).toString(),
                        mContext,
                        cCore.INSTANCE.getMasterLanguageString("Aceptar"),
                        "*HIDE*", "*HIDE*", -1,
                        (alertDialog, result) -> {
                            if (callback != null) callback.onResult(true);
                        }
                );
            }
        });
    }

    /**
     * Uses the same layout as showErrorCodeDialog, but the format argument is a string, which in
     * this class is the key chosen by statusCodeToKey.
     */
    public final void showErrorTextDialog(String errKey, String errReturn,String errorText, ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String strNumero;
                strNumero=String.format(cCore.INSTANCE.getMasterLanguageString(errReturn),errorText);
                StringBuilder sb = new StringBuilder();
                LanguageAppender.appendLocalized(cCore.INSTANCE, errKey, sb, "\n");
                pQuestion.RunNoModalAlert(
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        sb.append(strNumero).toString(),
                mContext,
                        cCore.INSTANCE.getMasterLanguageString("Aceptar"),
                        "*HIDE*", "*HIDE*", -1,
                        (alertDialog, result) -> {
                            if (callback != null) callback.onResult(true);
                        }
                );
            }
        });
    }
}
