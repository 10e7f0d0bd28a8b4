/*
 * Implements an EDR payment exporter that needs no hardware: sales and voids end in a random
 * approval or cancel 3000 ms after the request, the status test always reports the device as
 * found, and cash levels come from a fixed table. Each public operation (doAutoPayment, doVoid,
 * doPostAuth, doReprint, doClose, doTest) shows the progress dialog and then calls a begin or
 * wrapper method, which calls an internal step that produces the answer. Every layer hands its
 * answer upward through SendResponseCallback, which posts it to the looper after callbackDelay.
 * The final handler dismisses the dialog and reports through the inherited result callbacks.
 * ProcessResponse turns an EdrTestData answer into the shared transaction fields, including
 * infoExtra, using OPERATION, which the internal steps set first.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.cExporterSkeleton;
import com.google.gson.Gson;

import java.text.DecimalFormat;

public class cExporterEDRTEST extends cExporterEDRSkeleton {
    /**
     * Detail text of the last processed response: empty on success, the explanation on a cancel, a
     * localized error when the record is missing; doAutoPayment passes it on as the message of the
     * final result.
     */
    public String transactionResultExtendedText = "";
    public String TAG = "cExporterEDRTEST";
    /**
     * Milliseconds SendResponseCallback waits before each delivery. A sale goes through it twice,
     * so doAutoPayment hears back about 3000 + 2 × 200 = 3400 ms after the request.
     */
    public long callbackDelay = 200;
    /**
     * Result codes; the status test sends TX_APPROVED (0), while sales, voids, adjustments,
     * reprints and closes answer with -1.
     */
    public static final int TX_APPROVED = 0, TX_FAILED = 1, TX_CANCEL = 2;
    /**
     * Name of the operation in progress, written as "SALE" by sendPayment_internal and "VOID" by
     * simulateVoid when they schedule their answer. ProcessResponse reads it to set onlyAuth.
     * Nothing clears it afterwards.
     */
    protected String OPERATION = null;
    protected boolean sendPayment_internal_reint;
    protected Thread CURRENT_PROCESS = null;

    /**
     * These static capability queries ignore the driver argument and give fixed answers.
     */
    public static boolean isForSingleTerminal(String driver) {
        return true;
    }
    public static boolean isConfigurable(String driver) {
        return true;
    }
    public static boolean isCloseInBatchAvailable(String driver) {
        return false;
    }
    /**
     * Only the exact driver code "EDR00002", compared through pBasics.isEquals, creates this
     * exporter; every other code is refused.
     */
    public static boolean isInstanciable(String driver) {
        if (pBasics.isEquals("EDR00002", driver)) return true;
        return false;
    }

    /**
     * Turns off manual entry and the cancelling of a running transaction, in line with
     * doManualPayment and doCancelCurrentOperation returning false, and marks the device kind as
     * EDR.
     */
    public cExporterEDRTEST(String driver, String label) {
        super(driver, label);
        mAllowManual = false;
        mAllowCancelTransaction = false;
        mPaymentDeviceKind = PaymentDeviceKind.EDR;
    }

    /**
     * This and the following static helpers are one-line forwarders that take the exporter
     * explicitly. The forward ones pass a result to the inherited
     * PrefetchExporterPaymentCallBackResult or ExporterPaymentCallBackResult, the close ones call
     * dismissDialog, the get…Context ones return mContext, and the deliver ones call onResult on
     * the given callback. Helpers with identical bodies differ only in name, so any of them can be
     * used where the same effect is wanted.
     */
    public static void forwardPrefetchResult(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber);
    }

    /**
     * Same target as forwardPrefetchResult, but uses the four-argument overload so showOnVisor is
     * passed through.
     */
    public static void forwardFlaggedResult(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void deliverTextResult(ResponseCallback responseCallback, int transactionNumber, boolean showOnVisor, String mensaje) {
        responseCallback.onResult(transactionNumber, showOnVisor, mensaje);
    }

    public static void deliverMessageResult(ResponseCallback responseCallback, int transactionNumber, boolean showOnVisor, String mensaje) {
        responseCallback.onResult(transactionNumber, showOnVisor, mensaje);
    }

    public static void deliverObjectResult(ResponseCallback responseCallback, int transactionNumber, boolean showOnVisor, Object payload) {
        responseCallback.onResult(transactionNumber, showOnVisor, payload);
    }

    public static void deliverStatusText(ResponseCallback responseCallback, int transactionNumber, boolean showOnVisor, String mensaje) {
        responseCallback.onResult(transactionNumber, showOnVisor, mensaje);
    }

    public static void deliverPayloadResult(ResponseCallback responseCallback, int transactionNumber, boolean showOnVisor, Object payload) {
        responseCallback.onResult(transactionNumber, showOnVisor, payload);
    }

    public static void deliverObjectReply(ResponseCallback responseCallback, int transactionNumber, boolean showOnVisor, Object payload) {
        responseCallback.onResult(transactionNumber, showOnVisor, payload);
    }

    public static void closeDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    public static Context getFoundContext(cExporterEDRTEST self) {
        return self.mContext;
    }

    public static void closeProgressDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    public static void forwardPrefetchOutcome(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber);
    }

    public static void forwardFlaggedOutcome(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void closeStatusDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    public static void forwardFlaggedReply(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void forwardFlaggedAnswer(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void closeWaitDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    public static void forwardFlaggedStatus(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void forwardFlaggedNotice(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void forwardFlaggedEvent(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static Context getNotFoundContext(cExporterEDRTEST self) {
        return self.mContext;
    }

    public static void closePaymentDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    public static void forwardFlaggedSignal(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void forwardFlaggedMessage(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void closeTransactionDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    /**
     * These three report through ExporterPaymentCallBackResult instead of the prefetch variant;
     * doClose is the caller that uses them.
     */
    public static void forwardExporterResult(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber) {
        self.ExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber);
    }

    public static void forwardExporterOutcome(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber) {
        self.ExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber);
    }

    public static void forwardExporterStatus(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber) {
        self.ExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber);
    }

    public static Context getApprovedMessageContext(cExporterEDRTEST self) {
        return self.mContext;
    }

    public static Context getDeclinedMessageContext(cExporterEDRTEST self) {
        return self.mContext;
    }

    public static void closeOperationDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    public static void forwardFlaggedUpdate(cExporterEDRTEST self, PaymentResult paymentResult, String mensaje, int transactionNumber, boolean showOnVisor) {
        self.PrefetchExporterPaymentCallBackResult(paymentResult, mensaje, transactionNumber, showOnVisor);
    }

    public static void closeAmountDialog(cExporterEDRTEST self) {
        self.dismissDialog();
    }

    /**
     * Writes the follow-instructions and transaction texts to the dialog, then runs the
     * adjustment. beginClose, beginReprint, beginVoid and sendPayment open with the same two
     * status lines. doPostAuth calls this whether or not it showed the dialog.
     */
    public final void beginAdjustment(double amount, Double cashback, String ticketreference, cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        final String mContextFInal = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");

        setDialogStatus(mContextFInal, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);

        adjustAndRespond(amount, cashback, ticketreference, objectPaymentStruct, callback);
    }

    /**
     * Runs sendAdjust_internal and re-posts its answer to the caller, so the caller gets it one
     * more callbackDelay later. Because the adjust step always answers with the not-supported
     * text, the code stays -1 as given.
     */
    public final void adjustAndRespond(double amount, Double cashback, String ticketreference, cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        sendAdjust_internal(amount, cashback, ticketreference, objectPaymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object payload) {
                // A missing payload is reported as -1 whatever code came in; with a payload the
                // incoming code is kept, so 0 stays 0.
                int tranCode = payload == null ? -1 : mResultCode;

                SendResponseCallback(callback, true, tranCode, showStatusOnVisor, payload);
            }
        });
    }

    /**
     * The close path ends in the not-supported text. doClose treats any String payload as Success,
     * so a close is reported as successful about 400 ms later.
     */
    public final void beginClose(ResponseCallback callback) {
        final String mContextFInal = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");

        setDialogStatus(mContextFInal, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        replyNotSupported(callback);
    }

    /**
     * Answers -1, flag false and the localized not-supported text, delivered after callbackDelay
     * on the main looper.
     */
    public final void rejectNotSupported(ResponseCallback callback) {
        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Adds one more posting layer over rejectNotSupported and applies the null-payload rule; the
     * text payload keeps the code at -1.
     */
    public final void replyNotSupported(ResponseCallback callback) {
        rejectNotSupported(new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object payload) {
                int tranCode = payload == null ? -1 : mResultCode;

                SendResponseCallback(callback, true, tranCode, showStatusOnVisor, payload);
            }
        });
    }

    /**
     * Same dialog preamble as the other begin methods; the reprint itself answers at once apart
     * from the two posting delays.
     */
    public final void beginReprint(cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        final String mContextFInal = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");

        setDialogStatus(mContextFInal, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        reprintAndRespond(objectPaymentStruct, callback);
    }

    /**
     * Ignores the payment data and answers -1, flag true and a null payload. The bare null binds
     * to the String overload of SendResponseCallback, which behaves the same as the Object one. As
     * a result doReprint always reports Success.
     */
    public final void completeReprint(cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        SendResponseCallback(callback, true, -1, true, null);
    }

    public final void reprintAndRespond(cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        completeReprint(objectPaymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object payload) {
                int tranCode = payload == null ? -1 : mResultCode;

                SendResponseCallback(callback, true, tranCode, showStatusOnVisor, payload);
            }
        });
    }

    /**
     * Unlike the other wrappers, this passes the incoming code through unchanged, so TX_APPROVED
     * from sendTestCommand_internal reaches doTest as 0.
     */
    public final void runTestCommand(ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object payload) {
                SendResponseCallback(callback, true, mResultCode, showStatusOnVisor, payload);
            }
        });
    }

    /**
     * The amount passed here is the one doVoid computed, which may come from the stored info extra
     * rather than the caller's amount.
     */
    public final void beginVoid(double amount, String ticketreference, cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        final String mContextFInal = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");

        setDialogStatus(mContextFInal, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        voidAndRespond(amount, ticketreference, objectPaymentStruct, callback);
    }

    /**
     * Records VOID in OPERATION, then after 3000 ms on the main looper picks a random outcome and
     * sends an EdrTestData with code -1. The flag is true for success and false for a cancel.
     */
    public final void simulateVoid(final double amount, final String reference, final cTicket.PaymentStructCommon objectPaymentStruct, final ResponseCallback callback) {
        this.OPERATION = "VOID";

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // Math.random() lies in [0,1), so the product lies in [0,6) and values below 4
                // count as success: about two voids in three (4/6) succeed.
                boolean success = (Math.random() * 6) < 4 ? true : false;

                if (success) {
                    // Success record: the full amount is returned and nothing is entered. The flag
                    // true makes doVoid run ProcessResponse and report Success.
                    EdrTestData edrTestData = new EdrTestData();
                    edrTestData.operationResult = "success";
                    edrTestData.referenceId = reference;
                    edrTestData.amountRequested = amount;
                    edrTestData.amountEntered = 0;
                    edrTestData.amountReturned = amount;

                    cExporterEDRTEST.this.SendResponseCallback(callback, true, -1, true, edrTestData);
                } else {
                    // Cancel record with no reference and zero amounts. The flag false makes
                    // doVoid report Denied without calling ProcessResponse.
                    EdrTestData edrTestData = new EdrTestData();
                    edrTestData.operationResult = "cancelled";
                    edrTestData.operationResultExplanation = "Operation cancelled by user";
                    edrTestData.amountRequested = amount;
                    edrTestData.amountEntered = 0;
                    edrTestData.amountReturned = 0;

                    cExporterEDRTEST.this.SendResponseCallback(callback, true, -1, false, edrTestData);
                }
            }
        }, 3000);
    }

    /**
     * Re-posts simulateVoid's answer to the caller; since simulateVoid always sends a record, the
     * null-payload rule leaves the code at -1.
     */
    public final void voidAndRespond(double amount, String ticketreference, cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        simulateVoid(amount, ticketreference, objectPaymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object payload) {
                int tranCode = payload == null ? -1 : mResultCode;

                SendResponseCallback(callback, true, tranCode, showStatusOnVisor, payload);
            }
        });
    }

    /**
     * Shape shared by every asynchronous step: a result code, a flag that call sites pass as
     * showStatusOnVisor, and a payload that is a String message, an EdrTestData or null. The final
     * handlers treat the flag as success or found, and most branch first on whether the payload is
     * a String.
     */
    public static interface ResponseCallback {
        void onResult(int resultCode, boolean isConfirmation, Object mensaje);
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
            return pEnum.PrintVoucherMode.GenericPrint;
    }


    @Override
    public void beforeClosing() {
    }

    /**
     * Reprint is never offered and, with mustPrintVoucher, no voucher is required. doReprint still
     * answers if called directly.
     */
    @Override
    public Reprint allowReprint() {
        return Reprint.Never;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    /**
     * Declares two terminal-class button fields, one for the status test and one for cash levels.
     * Each is an image-and-text button with a two-line caption and editor height 120.
     * saveParameters is called once, after both are added.
     */
    @Override
    public void defineFields() {
        cExporterSkeleton.FieldDefinition field = null;

        field = addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        field.setIsImageTextButton(true);
        field.setTwoLinesCaption(true);
        field.setDrawableResource(R.drawable.exp_get_status);
        field.setEditorHeight(120);

        field = addField("levelsButton", pEnum.EditorKindEnum.Button, 9,180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetLevels"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        field.setIsImageTextButton(true);
        field.setTwoLinesCaption(true);
        field.setDrawableResource(R.drawable.exp_levels);
        field.setEditorHeight(120);

        saveParameters();
    }

    public String getFieldHeader() {
        return "EDRTEST_";
    }
    /**
     * Returns the caption key as is, while the no-argument overload below translates the same key
     * through cCore.
     */
    public String getConfigurationCaption(String driver) {
        return "ConfiguracionParametrosEDRTEST";
    }
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosEDRTEST");
    }
    /**
     * Help content is taken from the Datacap section of the help wrapper.
     */
    public String getConfigurationHelpContent(String driver) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }
    public String getConfigurationHelpCaption(String driver) {
        return "Ayuda___CONFIGURACIONEDRTEST";
    }
    public String getOptionMenuText(String driver) {
        return "EDR Test";
    }

    @Override
    public String getOptionMenuImage(String driver) {
        return "a_menu_edr";
    }

    /**
     * Ignores the context; payments are always enabled.
     */
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Closing the dialog calls deviceDisconnect, which has no body in this class.
     */
    public void onDismissDialog() {
        deviceDisconnect();
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    public void deviceDisconnect() {
    }

    /**
     * Shows the dialog with the locating texts and returns true at once; the outcome arrives about
     * 3.4 s later through runTestCommand. The amount and cashback arguments are not passed on.
     * sendTestCommand_internal always sends the ready-card text with the flag true, so the user
     * sees the found message followed by that text.
     */
    public boolean doTest(Context context, double amount, int cashbackAmount) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        runTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
                cExporterEDRTEST.this.dismissDialog();

                // A String payload is appended under the found or not-found heading; any other
                // payload shows only the heading. The flag selects an information message or an
                // error message.
                if (mensaje instanceof String) {
                    if (showStatusOnVisor) {
                        pMessage.ShowMessage(getFoundContext(cExporterEDRTEST.this),
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + mensaje,
                                pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(getNotFoundContext(cExporterEDRTEST.this),
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + mensaje,
                                pEnum.MessageKind.Error);
                    }
                } else {
                    if (showStatusOnVisor) {
                        pMessage.ShowMessage(getApprovedMessageContext(cExporterEDRTEST.this),
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
                                pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(getDeclinedMessageContext(cExporterEDRTEST.this),
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
                                pEnum.MessageKind.Error);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Cashback is refused here, although doAutoPayment still adds a cashback argument to mAmount
     * when one is given.
     */
    @Override
    public boolean allowCashBack() {
        return false;
    }

    /**
     * Parses the JSON that ProcessResponse stores in infoExtra back into an EdrInfoExtra, copying
     * the three amounts. Returns null for a null input, for input that Gson maps to null, and when
     * parsing throws, since the exception is swallowed.
     */
    public cExporterEDRSkeleton.EdrInfoExtra getEdrInfoExtra(String infoExtra) {

        if (infoExtra != null) {
            try {
                Gson gson = new Gson();
                EdrTestInfoExtra edrTestInfoExtra = gson.fromJson(infoExtra, EdrTestInfoExtra.class);

                if (edrTestInfoExtra != null) {
                    EdrInfoExtra ei = new EdrInfoExtra();

                    ei.amountRequested = edrTestInfoExtra.amountRequested;
                    ei.amountEntered = edrTestInfoExtra.amountEntered;
                    ei.amountReturned = edrTestInfoExtra.amountReturned;

                    return ei;
                }
            } catch (Exception e) {}
        }
        return null;
    }
    /**
     * Net amount kept from a sale: entered minus returned. For a sale of 10.00, the stored extra
     * has entered about 11.0 and returned about 1.0, giving 10.0, which doVoid then voids. A null
     * string yields 0. A non-null string is parsed twice and must parse, because both results are
     * dereferenced.
     */
    public double getAmountToReturn(String infoExtra) {
        if (infoExtra != null) {
            return getEdrInfoExtra(infoExtra).amountEntered - getEdrInfoExtra(infoExtra).amountReturned;
        }
        return 0;
    }

    public long getAmountFromTotal(double total) {
        // The product is rounded to the nearest cent. For example, 0.29 becomes 29.
        return Math.round(total*100);
    }
    /**
     * Dividing by the double 100.0 keeps the cents: 29 gives 0.29, where integer division by 100
     * would give 0.
     */
    public double getTotalFromAmount(long currentAmount) {
        return currentAmount/100.0;
    }

    /**
     * Stores the ticket payment, picks the currency (-1 selects the default), stores amount plus
     * any cashback in mAmount and shows the locating dialog. It then starts the sale and returns
     * true before any result exists; the result arrives about 3.4 s later.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double amountcashback, int paymentid, boolean onlyAuth, String ticketreference, sdTicketPayment sdticketpago) {
        this.ticketpago = sdticketpago;

        mCurrency = (paymentid == -1 ? getDefaultCurrency() : paymentid);
        mAmount = amount;
        if (amountcashback != null) mAmount += amountcashback;

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // The dialog shows the base amount only, while mAmount includes cashback: amount 10 with
        // cashback 5 shows 10 and stores 15.
        setDialogAmountValues(amount, 0, 0);

        sendPayment(amount, amountcashback, ticketreference, onlyAuth, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {

                // A String payload is an error text from a lower layer and is reported as
                // PaymentError with that text. The random sale step always sends an EdrTestData,
                // so its answers take the other branch.
                if (mensaje instanceof String) {
                    cExporterEDRTEST.closePaymentDialog(cExporterEDRTEST.this);

                    forwardFlaggedResult(cExporterEDRTEST.this, PaymentResult.PaymentError, (String)mensaje, mResultCode, true);
                } else {
                    // Must run before the check below, because it sets transactionResult and
                    // transactionResultExtendedText from the record, with OPERATION at "SALE".
                    cExporterEDRTEST.this.ProcessResponse(mResultCode, showStatusOnVisor, mensaje, onlyAuth);

                    // Both branches dismiss the dialog, since closePaymentDialog also calls
                    // dismissDialog, and report through the prefetch callback. The four-argument
                    // form with showOnVisor true is used only when the payload is null.
                    if (transactionResult == PaymentResult.Success) {
                        cExporterEDRTEST.this.dismissDialog();

                        if (mensaje!=null)
                            forwardPrefetchResult(cExporterEDRTEST.this, transactionResult, transactionResultExtendedText, mResultCode);
                        else
                            forwardFlaggedResult(cExporterEDRTEST.this, transactionResult, transactionResultExtendedText, mResultCode, true);
                    } else {
                        cExporterEDRTEST.closePaymentDialog(cExporterEDRTEST.this);

                        if (mensaje!=null)
                            forwardPrefetchResult(cExporterEDRTEST.this, transactionResult, transactionResultExtendedText, mResultCode);
                        else
                            forwardFlaggedResult(cExporterEDRTEST.this, transactionResult, transactionResultExtendedText, mResultCode, true);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Shows the reprinting texts; completeReprint answers about 400 ms later with the flag true,
     * so Success with an empty message is reported. The MessageError branch would cast the payload
     * to String.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon objectPaymentStruct, Double documentnumber, boolean refund, boolean printcopy) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);

        beginReprint(objectPaymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
                cExporterEDRTEST.this.dismissDialog();

                if (showStatusOnVisor) {
                    forwardFlaggedOutcome(cExporterEDRTEST.this, PaymentResult.Success, "", mResultCode, true);
                } else
                    forwardFlaggedOutcome(cExporterEDRTEST.this, PaymentResult.MessageError, (String)mensaje, mResultCode, true);
            }
        });

        return true;
    }

    /**
     * Stores the ticket payment and currency as doAutoPayment does, works out the amount to void
     * and starts the void; it returns true before the result, which arrives about 3.4 s later.
     */
    @Override
    public boolean doVoid(Context context, double amount, int paymentid, String ticketreference, cTicket.PaymentStructCommon objectPaymentStruct, sdTicketPayment sdticketpago) {
        this.ticketpago = sdticketpago;

        mCurrency = (paymentid == -1 ? getDefaultCurrency() : paymentid);
        mAmount = amount;

        // When a stored payment exists, its net amount from the info extra replaces the caller's
        // amount. For example, amount 12.00 with an extra of entered 11.0 and returned 1.0 voids
        // 10.0.
        if (sdticketpago != null) {
            mAmount = getAmountToReturn(sdticketpago.getPAYMENT_INFOEXTRA());
        }

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        beginVoid(mAmount, ticketreference, objectPaymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
                cExporterEDRTEST.this.dismissDialog();

                if (mensaje instanceof String) {
                    forwardFlaggedResult(cExporterEDRTEST.this, PaymentResult.PaymentError, (String)mensaje, mResultCode, true);
                } else {
                    // On success ProcessResponse fills the transaction fields from the record
                    // (onlyAuth ends false, since OPERATION is "VOID"), and Success is reported
                    // with an empty message. A cancel is reported as Denied.
                    if (showStatusOnVisor) {
                        ProcessResponse(mResultCode, true, mensaje);
                        forwardFlaggedResult(cExporterEDRTEST.this, PaymentResult.Success, "", mResultCode, true);
                    } else
                        forwardFlaggedResult(cExporterEDRTEST.this, PaymentResult.Denied, "", mResultCode, true);
                }
            }
        });

        return true;
    }

    @Override
    public void requestScreenSignature() {

    }

    /**
     * Stores amount plus tip in mAmount and passes both to beginAdjustment. The adjust step always
     * answers with the not-supported text, so about 400 ms later this reports PaymentError with
     * that text.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double tip, int paymentid, String reference, cTicket.PaymentStructCommon objectPaymentStruct, sdTicketPayment sdticketpago, boolean preauth) {
        this.ticketpago = sdticketpago;

        mCurrency = (paymentid == -1 ? getDefaultCurrency() : paymentid);
        mAmount = amount + tip;

        if (preauth) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        beginAdjustment(amount, tip, reference, objectPaymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
                // The dialog is dismissed only when preauth is true, because that is the only case
                // in which this method showed it.
                if (preauth) cExporterEDRTEST.closePaymentDialog(cExporterEDRTEST.this);

                if (mensaje instanceof String) {
                    forwardFlaggedResult(cExporterEDRTEST.this, PaymentResult.PaymentError, (String)mensaje, mResultCode, true);
                } else {
                    cExporterEDRTEST.this.ProcessResponse(mResultCode, showStatusOnVisor, mensaje);
                    forwardFlaggedResult(cExporterEDRTEST.this, transactionResult, "", mResultCode, true);
                }
            }
        });

        return true;
    }

    /**
     * Shows the closing texts and waits for beginClose. A String payload counts as Success; any
     * other payload is Success for code -1 and MessageError otherwise. The result goes through the
     * non-prefetch ExporterPaymentCallBackResult.
     */
    @Override
    public void doClose(Context context) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

        beginClose(new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
                cExporterEDRTEST.closePaymentDialog(cExporterEDRTEST.this);

                if (mensaje instanceof String) {
                    forwardExporterResult(cExporterEDRTEST.this, PaymentResult.Success, "", mResultCode);
                } else {
                    if (mResultCode == -1)
                        forwardExporterResult(cExporterEDRTEST.this, PaymentResult.Success, "", mResultCode);
                    else
                        forwardExporterResult(cExporterEDRTEST.this, PaymentResult.MessageError, "", mResultCode);
                }
            }
        });
    }



    /**
     * Answers every adjustment with code -1, flag false and the localized not-supported text.
     */
    public void sendAdjust_internal(double amountAdjust, Double cashBack, String ticketReference, cTicket.PaymentStructCommon objectPaymentStruct, ResponseCallback callback) {
        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Writes the transaction status lines over the locating texts set by doAutoPayment, then
     * starts the sale.
     */
    public void sendPayment(double amount, Double cashBack, String ticketreference, boolean onlyAuth, ResponseCallback callback) {
        final String mContextFInal = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");

        setDialogStatus(mContextFInal, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        sendPayment_loop(amount, cashBack, ticketreference, onlyAuth, callback);
    }

    /**
     * Treats a null cashback as 0 and records SALE in OPERATION. After 3000 ms on the main looper
     * it picks success with probability 4/6, using the same test as simulateVoid.
     */
    public void sendPayment_internal(double amount, Double cashBack, String ticketReference, boolean onlyAuth, ResponseCallback callback) {
        final double newAmount = amount;
        final double newCashBack = cashBack == null ? 0 : cashBack;

        this.OPERATION = "SALE";

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean success = (Math.random() * 6) < 4 ? true : false;

                if (success) {
                    EdrTestData edrTestData = new EdrTestData();
                    edrTestData.operationResult = "success";
                    edrTestData.referenceId = ticketReference;
                    edrTestData.amountRequested = newAmount+newCashBack;
                    // On success, the amount entered is 10% above the request and the excess is
                    // returned. A 10.00 sale with 5.00 cashback gives requested 15.0, entered
                    // about 16.5 and returned about 1.5, subject to double rounding.
                    edrTestData.amountEntered = (newAmount+newCashBack)*1.1;
                    edrTestData.amountReturned = edrTestData.amountEntered - edrTestData.amountRequested;

                    cExporterEDRTEST.this.SendResponseCallback(callback, true, -1, true, edrTestData);
                } else {
                    // Cancel record: nothing is entered or returned and the flag is false.
                    // ProcessResponse maps its "cancelled" result to UserCancel with the
                    // explanation as text.
                    EdrTestData edrTestData = new EdrTestData();
                    edrTestData.operationResult = "cancelled";
                    edrTestData.operationResultExplanation = "Operation cancelled by user";
                    edrTestData.amountRequested = newAmount+newCashBack;
                    edrTestData.amountEntered = 0;
                    edrTestData.amountReturned = 0;

                    cExporterEDRTEST.this.SendResponseCallback(callback, true, -1, false, edrTestData);
                }
            }
        }, 3000);

    }

    /**
     * Re-posts the answer of sendPayment_internal to the caller, adding one more callbackDelay; a
     * null payload would force code -1.
     */
    public void sendPayment_loop(double amount, Double cashBack, String ticketReference, boolean onlyAuth, ResponseCallback callback) {
        sendPayment_internal(amount, cashBack, ticketReference, onlyAuth, new ResponseCallback() {
            @Override
            public void onResult(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
                int tranCode = mensaje == null ? -1 : mResultCode;

                cExporterEDRTEST.this.SendResponseCallback(callback, true, tranCode, showStatusOnVisor, mensaje);
            }
        });
    }

    /**
     * After 3000 ms on the main looper, always answers TX_APPROVED with the flag true and the
     * localized ready-card text.
     */
    public void sendTestCommand_internal(boolean waitfor7Kind, ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                String result = cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD");
                cExporterEDRTEST.this.SendResponseCallback(callback, true, TX_APPROVED, true, result);
            }
        }, 3000);
    }

    /**
     * No gratuity is ever reported for this device.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon objectPaymentStruct) {
        return "0";
    }

    /**
     * Answer of one sale or void. operationResult "success" marks approval for ProcessResponse,
     * and any other value is handled as a cancel, with operationResultExplanation as the text. The
     * three amounts are filled by sendPayment_internal and simulateVoid.
     */
    public static class EdrTestData {
        public String operationResult;
        public String operationResultExplanation;
        public String referenceId;
        public double amountRequested;
        public double amountEntered;
        public double amountReturned;
    }

    /**
     * The three amounts kept after a success, written by Gson into infoExtra and read back by
     * getEdrInfoExtra. Gson uses the field names as JSON keys, so renaming a field stops stored
     * extras from being read into it.
     */
    public static class EdrTestInfoExtra {
        public double amountRequested;
        public double amountEntered;
        public double amountReturned;
    }

    /**
     * Shorthand that processes the payload as not being a pre-authorization.
     */
    public void ProcessResponse(int mResultCode, boolean showStatusOnVisor, Object mensaje) {
        ProcessResponse(mResultCode, showStatusOnVisor, mensaje, false);
    }
    /**
     * Only EdrTestData payloads are processed. Any other payload, including null or a String,
     * leaves transactionResult and the texts as the previous call left them.
     */
    public void ProcessResponse(int mResultCode, boolean showStatusOnVisor, Object mensaje, boolean isPreAuth) {
        if (mensaje instanceof cExporterEDRTEST.EdrTestData) ProcessResponse(mResultCode, showStatusOnVisor, (cExporterEDRTEST.EdrTestData) mensaje, isPreAuth, null);
    }
    public void ProcessResponse(int mResultCode, boolean showStatusOnVisor, cExporterEDRTEST.EdrTestData edrData, boolean isPreAuth, Object paxEDR) {
        // A null record sets PaymentError with localized texts. The success block below is then
        // skipped, so edrData is not read there.
        if (edrData == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {

            // Any operationResult other than "success" is treated as a user cancel.
            if (pBasics.isEquals("success", edrData.operationResult)) {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            } else {
                transactionResult = PaymentResult.UserCancel;
                transactionResultText = edrData.operationResultExplanation;
                transactionResultExtendedText = edrData.operationResultExplanation;
            }

        }

        // Only a success stamps date, time, amount and reference and rebuilds infoExtra; a cancel
        // keeps the previous values of these fields.
        if (transactionResult == PaymentResult.Success) {
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            // Requested plus returned, formatted with two decimals. Requested 15.0 and returned
            // about 1.5 give "16.50"; a comma written by locales that use it as the decimal
            // separator is turned into a dot.
            transactionAmount = new DecimalFormat("#.00").format(edrData.amountRequested + edrData.amountReturned).replace(",", ".");
            referenceNumber = edrData.referenceId;
            // Cleared first, then replaced by the JSON of the three amounts, which getEdrInfoExtra
            // and getAmountToReturn later parse for a void.
            infoExtra = null;

            cExporterEDRTEST.EdrTestInfoExtra paxEdrInfoExtra = new cExporterEDRTEST.EdrTestInfoExtra();

            paxEdrInfoExtra.amountRequested = edrData.amountRequested;
            paxEdrInfoExtra.amountEntered = edrData.amountEntered;
            paxEdrInfoExtra.amountReturned = edrData.amountReturned;

            Gson gson = new Gson();
            infoExtra = gson.toJson(paxEdrInfoExtra, EdrTestInfoExtra.class);
        }

        // onlyAuth starts false and each matching substring overwrites it in order, so the later
        // checks win. A name containing only PREAUTH gives true, but one that also contains SALE,
        // POSTAUTH or RETURN ends false. In this class OPERATION is only "SALE" or "VOID", so
        // onlyAuth ends false.
        if (this.OPERATION != null) {
            this.onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("PREAUTH")) {
                this.onlyAuth = true;
            }
            if (this.OPERATION.toUpperCase().contains("SALE")) {
                this.onlyAuth = false;
            }
            if (this.OPERATION.toUpperCase().contains("POSTAUTH")) {
                this.onlyAuth = false;
            }
            if (this.OPERATION.toUpperCase().contains("RETURN")) {
                this.onlyAuth = false;
            }
        } else {
            this.onlyAuth = false;
        }
    }

    /**
     * Delivers a result after callbackDelay instead of calling back inline, so every caller sees
     * the answer on a later turn of the looper; a null callback drops the result. With fromTimeout
     * true, which every call in this class passes, delivery happens on the main looper, either as
     * the current looper or named explicitly. With fromTimeout false it posts to the calling
     * thread's looper.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean fromTimeout, int resultcode, boolean showStatusOnVisor, String mensajeOResultado) {
        if (callback != null) {
            if (!fromTimeout) {
                new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultcode, showStatusOnVisor, mensajeOResultado), callbackDelay);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultcode, showStatusOnVisor, mensajeOResultado), callbackDelay);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(resultcode, showStatusOnVisor, mensajeOResultado), callbackDelay);
                }
            }
        }
    }

    /**
     * Same behaviour for other payload types. Java picks the String overload above when the
     * argument's static type is String or a bare null, and this one otherwise.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean fromTimeout, int resultcode, boolean showStatusOnVisor, Object resultado) {
        if (callback != null) {
            if (!fromTimeout) {
                new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultcode, showStatusOnVisor, resultado), callbackDelay);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultcode, showStatusOnVisor, resultado), callbackDelay);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(resultcode, showStatusOnVisor, resultado), callbackDelay);
                }
            }
        }
    }
    /**
     * Formats with at least one integer digit, exactly two decimals and no grouping: 5 gives
     * "5.00" and 1234.5 gives "1234.50". DecimalFormat rounds half-even by default, so 0.125 gives
     * "0.12". A comma decimal separator is turned into a dot, and "0.00" is returned if formatting
     * throws.
     */
    public String getAmountString(double amount) {
        DecimalFormat dformat = new DecimalFormat("0.00");
        try {
            String aux = dformat.format(amount);
            if (aux != null)
                return aux.replace(',', '.');
            else
                return "0.00";
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Cancelling is refused, in line with mAllowCancelTransaction being set to false in the
     * constructor.
     */
    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    /**
     * Voids remain allowed after closing, while isCloseable returns false.
     */
    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }
    /**
     * Refunds, manual payments, batch post-authorization and checks are not supported and return
     * false without any action.
     */
    @Override
    public boolean doRefund(Context context, double amount, int tipdoc, String refnumber, String fecha, sdTicketPayment sdticketpago) {
        return false;
    }
    @Override
    public void doInternalManualPayment(String tiptran, String banktran, String caption, String reference) {

    }
    @Override
    public boolean doManualPayment(Context context, double amount, int tipdoc, sdTicketPayment sdticketpago) {
        return false;
    }
    @Override
    public boolean doBatchPostAuth(Context context, boolean autocorrect) {
        return false;
    }
    @Override
    public boolean doCheck(Context context, double amount, int tipdoc) {
        return false;
    }

    /**
     * Builds a fixed table of seven note denominations from 5 to 500 and eight coins from 0.01 to
     * 2.00. Each entry has a caption filled into a localized format, a face value and a count. The
     * table is passed to showLevels and true is returned.
     */
    @Override
    public boolean doGetLevels(Context context) {
        com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels edrLevels = new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels();

                edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "5€"), 5.00, 5L));
        edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "10€"), 10.00, 12L));
        edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "20€"), 20.00, 10L));
        edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "50€"), 50.00, 8L));
        edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "100€"), 100.00, 0L));
        edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "200€"), 200.00, 4L));
        edrLevels.recyclerLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "500€"), 500.00, 1L));
                edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,01€"), 0.01, 132L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,02€"), 0.02, 144L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,05€"), 0.05, 220L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,10€"), 0.10, 33L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,20€"), 0.20, 46L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,50€"), 0.50, 55L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "1,00€"), 1.00, 12L));
        edrLevels.coinLevels.add(new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "2,00€"), 2.00, 4L));

        // Both totals are literals and are not summed from the lists, so changing a count does not
        // change them.
        edrLevels.coinsTotal = 3460.0;
        edrLevels.notesTotal = 12450;

        showLevels(edrLevels);

        return true;
    }

    /**
     * Reboot, configuration, filling, door opening, emptying and stacker cancellation are not
     * supported and return false immediately.
     */
    @Override
    public boolean doReboot(Context context) {
        return false;
    }

    @Override
    public boolean doSetConfig(Context context) {
        return false;
    }

    @Override
    public boolean doFill(Context context) {
        return false;
    }

    @Override
    public boolean doOpenDoor(Context context, boolean closeAfter) {
        return false;
    }

    @Override
    public boolean doEmptying(Context context, cExporterEDRSkeleton.EdrPart part, boolean allParts) {
        return false;
    }

    @Override
    public boolean doStackerCancellation(Context context, cExporterEDRSkeleton.EdrPeripheral peripheral) {
        return false;
    }

}
