/*
 * Runs card payments for a point-of-sale exporter through a payment terminal reached with the
 * larpaymentapi Transaction service. Of the terminal operations, only a sale is actually sent: the
 * close, reprint, post-auth adjust and void paths return the localized "operation not supported"
 * text, and the test path returns a ready message. Each operation follows the same layers. The
 * overridden do* method shows the dialog and turns the outcome into a PaymentResult. A *WithStatus
 * method sets the dialog texts. A *WithCallback method turns a null result into status -1. An
 * internal or *NotSupported method produces the result. Results always reach callers through
 * SendResponseCallback on the main looper, and for sales ProcessResponse copies the
 * TransactionResult into the inherited result fields that doAutoPayment reads straight afterwards.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.google.gson.Gson;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;
import com.alnolix.larpaymentapi.transaction.Transaction;
import com.alnolix.larpaymentapi.transaction.constants.CardTypes;
import com.alnolix.larpaymentapi.transaction.constants.TransactionTypes;
import com.alnolix.larpaymentapi.transaction.data.TransactionInputData;
import com.alnolix.larpaymentapi.transaction.data.TransactionResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * OPERATION is the state carried between starting an operation and ProcessResponse: the starter
 * sets it, and ProcessResponse copies it into the stored infoExtra JSON and derives onlyAuth from
 * it.
 */
public class cExporterINGENICOLatam extends cExporterPaymentSkeleton {
    // Operación en curso; se guarda en infoExtra del pago.
    protected String OPERATION;
    /**
     * Copied into referenceNumber when ProcessResponse records an approved result, so whatever
     * value it holds at that moment is what the payment keeps.
     */
    public String lastReferenceNumber;
    /**
     * Overwritten by ProcessResponse for every null or TransactionResult outcome (the
     * undefined-error text on null, empty otherwise), then passed by doAutoPayment as the detail
     * text of the payment result.
     */
    public String transactionResultExtendedText = "";

    protected boolean sendPayment_internal_reint;

    public String TAG = "cExporterINGENICOLatam";

    /**
     * True only when the model string matches "TEF00032" through pBasics.isEquals; the other
     * static capability queries below ignore the model and return fixed answers.
     */
    public static boolean isInstanciable(String model) {
        return pBasics.isEquals("TEF00032", model);
    }

    public static boolean isCloseInBatchAvailable(String model) {
        return false;
    }

    public static boolean isConfigurable(String model) {
        return true;
    }

    public static boolean isForSingleTerminal(String model) {
        return true;
    }

    /**
     * Result contract shared by every operation here: status is -1 for sale, not-supported and
     * null-result outcomes and 0 for the test command, success is the terminal or handler verdict,
     * and response is either a TransactionResult or a localized String message.
     */
    public interface ResponseCallback {
        void onResult(int status, boolean success, Object response);
    }

    /**
     * Shape of the JSON kept in a payment's infoExtra: ProcessResponse writes it after an approved
     * sale, and GetRefundId and getGratuity parse it back.
     */
    public static class IngenicoLatamInfoExtra {
        public String OPERATION;
        public String RefundId;
    }

    /**
     * Manual entry and cancellation are switched off here, matching doManualPayment and
     * doCancelCurrentOperation, which both return false.
     */
    public cExporterINGENICOLatam(String aKeyName, String aClassName) {
        super(aKeyName, aClassName);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /*
    *
    * Results
    *
    */
    public final int resultCodeOk = 100;
    public final int resultCodeAltOk = 101;
    /**
     * Terminal result codes grouped as approved, denied, cancelled or timed out, and error; only
     * getResultMessage reads them.
     */
    public final int resultCodeApproved = -1001;
    public final int resultCodeApprovedPartial = -1002;
    public final int resultCodeApprovedOffline = -1003;
    public final int resultCodeApprovedAlt = -1004;

    public final int resultCodeDenied = -1010;
    public final int resultCodeDeniedAlt = -1011;

    public final int resultCodeUserCanceled = -1020;
    public final int resultCodeTimeout = -1021;
    public final int resultCodeError1 = -1022;
    public final int resultCodeError2 = -1023;
    public final int resultCodeError3 = -1024;
    public final int resultCodeError4 = -1030;
    public final int resultCodeError5 = -1031;
    public final int resultCodeError6 = -1032;
    public final int resultCodeError7 = -1033;
    public final int resultCodeError8 = -1034;
    public final int resultCodeError9 = -1035;
    public final int resultCodeError10 = -1036;
    public final int resultCodeError11 = -1037;
    public final int resultCodeError12 = -1038;

    /**
     * Maps a result code to a localized message: timeout and user cancel get their own texts, the
     * three approved codes share the accepted text, and both denied codes share the denied text.
     * Any other code, for example -1022, falls to the error text with the code appended, giving
     * "<error text> [-1022]".
     */
    private String getResultMessage(int resultCode) {

        switch (resultCode) {

            case resultCodeTimeout:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_TIMEOUT");
            case resultCodeUserCanceled:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_USER");
            case resultCodeApproved:
            case resultCodeApprovedPartial:
            case resultCodeApprovedOffline:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ACCEPTED");
            case resultCodeDenied:
            case resultCodeDeniedAlt:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_DENIED");
            default:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR") + " [" + resultCode + "]";

        }

    }

    /**
     * Reads the configured paymentApp combo value registered in defineFields.
     */
    private String getPaymentApp() {
        return getField("paymentApp").value;
    }

    /**
     * Registers the terminal-level settings (currency, payment app and a status test button),
     * loads the stored values, and then fills in a default currency if none was loaded.
     */
    @Override
    public void defineFields() {

        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("paymentApp", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PaymentApp"), "DM_INGENICO_PAYMENT_APP", false, "PAYMENTAPP", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        // This must follow the addField calls so the loaded values land on fields that already
        // exist, and it must precede the currency check so that only a value still empty after
        // loading is replaced.
        loadParameters();

        // An empty or null defaultCurrency is set to "978" and saved at once, so later reads
        // through getDefaultCurrency find a value.
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
            saveParameters();
        }

    }


    /**
     * Payments are reported as enabled whatever the context.
     */
    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    protected Thread CURRENT_PROCESS = null;


    /**
     * Closing the dialog calls deviceDisconnect, whose body is empty, so nothing further happens
     * here.
     */
    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosINGENICO");
    }

    /**
     * Unlike the no-argument overload, this returns the raw language key rather than the
     * translated string.
     */
    @Override
    public String getConfigurationCaption(String sSecondaryParameters) {
        return "ConfiguracionParametrosINGENICO";
    }

    @Override
    public String getConfigurationHelpContent(String sSecondaryParameters) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public String getConfigurationHelpCaption(String sSecondaryParameters) {
        return "Ayuda___CONFIGURACIONINGENICO";
    }

    @Override
    public String getFieldHeader() {
        return "INGENICO_";
    }

    @Override
    public String getOptionMenuImage(String sSecondaryParameters) {
        return "a_menu_ingenico";
    }

    @Override
    public String getOptionMenuText(String sSecondaryParameters) {
        return "INGENICO";
    }

    /**
     * Together with mustPrintVoucher and mustEmailVoucher returning Never/false, no voucher output
     * is offered from this exporter.
     */
    @Override
    public cExporterPaymentSkeleton.Reprint allowReprint() {
        return cExporterPaymentSkeleton.Reprint.Never;
    }


    /**
     * Actualiza el estado del diálogo y lanza el cobro en el terminal.
     */
    public void sendPayment(double amount, Double tip, String externalReference, boolean retry, final ResponseCallback myCallback) {
        String defaultMainStatusDescription = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION");
        // The general "follow instructions" text goes to the secondary status line and the
        // transaction text to the main line before the terminal call starts.
        setDialogStatus(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatusMain(defaultStatusDescription, StatusKind.Normal);
        sendPayment_loop(amount, tip, externalReference, retry, myCallback);
    }



    /**
     * Lanza el cobro y devuelve -1 como estado cuando no hay respuesta.
     */
    public void sendPayment_loop(final double amount, final Double tip, final String externalReference, final boolean retry, final ResponseCallback myCallback) {

        // Wraps the caller's callback so any missing response is reported with status -1 and
        // delivered on the main thread.
        final ResponseCallback myCallback1 = new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object response) {

                // A null response forces status -1 whatever status the inner layer sent; a
                // non-null TransactionResult keeps the status it came with, which
                // sendPayment_internal already sets to -1.
                if (response == null) status = -1;

                SendResponseCallback(myCallback, true, status, success, response);

            }

        };

        sendPayment_internal(amount, tip, externalReference, retry, myCallback1);

    }

    /**
     * Ejecuta una venta en el terminal mediante el servicio de pago de Ingenico.
     */
    public void sendPayment_internal(double amount, Double tip, String externalReference, boolean retry, ResponseCallback myCallback) {

        // The amount goes to the terminal in the same units it was received (12.5 stays 12.5), and
        // BigDecimal.valueOf(double) builds it from the double's shortest decimal text rather than
        // its exact binary value.
        BigDecimal importe = BigDecimal.valueOf(amount);
        BigDecimal tipImporte = BigDecimal.valueOf(0);

        // A null tip is sent as zero; the tip is passed to the terminal separately from the
        // amount, while doAutoPayment records amount plus tip as mAmount.
        if (tip != null) {
            tipImporte = BigDecimal.valueOf(tip);
        }

        final BigDecimal importeFinal = importe;
        final BigDecimal tipImporteFinal = tipImporte;
        // A sale with one installment, all card types accepted, and no local reference number.
        final Integer cuotas = Integer.valueOf(1);
        final TransactionTypes transactionType = TransactionTypes.SALE;
        final Integer localRefNum = null;

        // Set before the asynchronous start so that ProcessResponse, which runs later from the
        // done listener's callback, records "SALE" in infoExtra and clears onlyAuth.
        OPERATION = "SALE";

        final Transaction transaction = new Transaction(psCommon.INSTANCE.getContextMain());

        final TransactionInputData transactionInputData = new TransactionInputData(transactionType,
                importeFinal,
                null,
                cuotas,
                CardTypes.ALL_CARD_TYPES,
                localRefNum,
                null,
                tipImporteFinal,
                false);

        // The service is connected and the listener registered before the delayed start, so the
        // result callback is in place before the transaction can finish.
        transaction.connectService();

        transaction.registerTransactionDoneListener(new ITransactionDoneListener() {
            @Override
            public void onTransactionDone(TransactionResult result) {
                // The status is always -1 and success always true here; whether the sale was
                // approved is decided later by ProcessResponse from the result's approval code.
                SendResponseCallback(myCallback, true, -1, true, result);
                // Disconnect and unregister run right after dispatch; when this listener is off
                // the main thread, the caller's callback is only posted, so it may run after the
                // service is already disconnected.
                transaction.disconnectService();
                transaction.unregisterTransactionDoneListener();
            }
        });

        // Se espera un segundo tras conectar el servicio antes de iniciar la transacción.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper one second after scheduling, so sendPayment_internal
                // returns before the transaction starts.
                transaction.start(transactionInputData);
            }
        }, 1000);
    }

    /**
     * Object-typed dispatcher used for TransactionResult and callback pass-through; a null
     * callback is skipped silently.
     */
    public void SendResponseCallback(ResponseCallback response, boolean runInMainThread, int status, boolean success, Object result) {
        if (response != null) {
            if (runInMainThread) {
                // On the main thread the callback runs synchronously, so for the not-supported
                // paths the outer do* handler finishes before the do* method returns true. From
                // any other thread it is posted to the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The current code is running on the main thread
                    response.onResult(status, success, result);
                } else {
                    // The current code is not running on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            response.onResult(status, success, result);
                        }
                    });
                }
            } else {
                // Only reached with runInMainThread false; every caller in this class passes true.
                response.onResult(status, success, result);
            }
        }
    }


    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public void beforeClosing() {
        // No hacer nada.
    }

    /**
     * Convenience overload that passes skyveWithReceipt as false.
     */
    public void ProcessResponse(int status, boolean success, Object result) {
        ProcessResponse(status, success, result, false);
    }


    /**
     * Shows the closing dialog and maps the close outcome: because closeWithCallback always
     * delivers the not-supported String, the String branch runs and the close is reported as
     * Success with status -1.
     */
    @Override
    public void doClose(final Context context) {
        this.showDialog();
        String defaultMainStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING");

        setDialogStatusMain(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatus(defaultStatusDescription, StatusKind.Normal);

        closeWithStatus(new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                dismissDialog();

                // A String result (the not-supported text) and status -1 both count as success;
                // only a non-String result with another status is reported as MessageError.
                if (result instanceof String) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", status);
                } else if (status == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", status);
                } else {
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, "", status);
                }

            }

        });

    }

    /**
     * Sets the same generic dialog texts as the other *WithStatus methods, then delegates to
     * closeWithCallback.
     */
    public final void closeWithStatus(final ResponseCallback myCallback) {
        String defaultMainStatusDescription = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION");
        setDialogStatus(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatusMain(defaultStatusDescription, StatusKind.Normal);
        closeWithCallback(myCallback);
    }

    /**
     * The inner result is always the String from sendNotSupported, so the null check below never
     * changes the status and the caller receives (-1, false, message).
     */
    public final void closeWithCallback(final ResponseCallback myCallback) {

        // El cierre de lotes no está soportado.
        sendNotSupported(new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                if (result == null) status = -1;

                SendResponseCallback(myCallback, true, status, success, result);

            }

        });

    }

    /**
     * Passing a String here selects the String overload of SendResponseCallback, which behaves the
     * same as the Object one.
     */
    public final void sendNotSupported(ResponseCallback myCallback) {
        SendResponseCallback(myCallback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }


    /**
     * Starts a terminal sale and reports it through the Prefetch callbacks; it returns true
     * immediately, while the outcome arrives asynchronously after the delayed transaction start.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double tip, int currencyCode, boolean retry, String externalReference, sdTicketPayment ticketpago) {

        this.ticketpago = ticketpago;

        // A currency of -1 means none was given, so the configured default from defineFields is
        // used.
        mCurrency = currencyCode;
        if (mCurrency == -1) mCurrency = getDefaultCurrency();

        // mAmount records the total charged: amount 10.00 with tip 1.50 gives 11.50, while the
        // terminal receives 10.00 and 1.50 as separate values.
        mAmount = amount;
        if (tip != null) {
            mAmount = mAmount + tip;
        }

        showDialog();

        String defaultMainStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING");

        setDialogStatusMain(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatus(defaultStatusDescription, StatusKind.Normal);
        sendPayment(amount, tip, externalReference, retry, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                dismissDialog();

                // A String result is a message instead of a terminal result and is reported as
                // PaymentError with that text and the retry flag set.
                if (result instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) result, status, true);
                } else {
                    // ProcessResponse must run first because it sets transactionResult and
                    // transactionResultExtendedText, which the Prefetch call below reads.
                    ProcessResponse(status, success, result, retry);
                    // A real TransactionResult uses the three-argument Prefetch call; a null
                    // result (already turned into PaymentError by ProcessResponse) uses the form
                    // with the extra true flag.
                    if (result != null) {
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, status);
                    } else {
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, status, true);
                    }
                }

            }

        });

        return true;
    }


    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }


    /**
     * Manual card entry is disabled by the constructor, and this override does nothing.
     */
    @Override
    public void doInternalManualPayment(String varToSet, String creditCardNumber, String expDate, String cardToken) {
    }


    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean auto) {
        return false;
    }

    /**
     * Shows the reprint dialog; since reprintWithCallback always answers with not supported, the
     * MessageError branch runs with the not-supported text.
     */
    @Override
    public boolean doReprint(final Context context, final cTicket.PaymentStructCommon paymentInfo, Double originalAmount, boolean allowEdit, boolean showVoidMessage) {
        showDialog();
        String defaultMainStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING");
        setDialogStatusMain(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatus(defaultStatusDescription, StatusKind.Normal);

        reprintWithStatus(paymentInfo, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                dismissDialog();

                // On failure the result is cast to String, which holds because reprintNotSupported
                // is the only result source and it sends a String.
                if (success) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", status, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String) result, status, true);
                }

            }

        });

        return true;
    }

    /**
     * Sets the generic dialog texts, then delegates to reprintWithCallback.
     */
    public final void reprintWithStatus(final cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {
        String defaultMainStatusDescription = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION");
        setDialogStatus(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatusMain(defaultStatusDescription, StatusKind.Normal);
        reprintWithCallback(paymentInfo, myCallback);
    }

    public final void reprintNotSupported(cTicket.PaymentStructCommon paymentInfo, ResponseCallback myCallback) {
        SendResponseCallback(myCallback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Same null-to--1 wrapping as the other *WithCallback methods, around a source that always
     * sends (-1, false, not-supported text).
     */
    public final void reprintWithCallback(final cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {

        reprintNotSupported(paymentInfo, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                if (result == null) status = -1;

                SendResponseCallback(myCallback, true, status, success, result);

            }

        });

    }

    /**
     * Records the adjusted total and runs the adjust path; the only result source,
     * sendAdjust_internal, sends a String, so the outcome is PaymentError with the not-supported
     * text.
     */
    @Override
    public boolean doPostAuth(Context context, double originalAmount, double newAmount, int currency, String externalReference, cTicket.PaymentStructCommon paymentInfo, sdTicketPayment ticketpago, boolean retry) {
        this.ticketpago = ticketpago;

        mCurrency = currency;
        if (mCurrency == -1) mCurrency = getDefaultCurrency();

        // The recorded amount is the sum of both values, for example 20.00 original plus 5.00 new
        // gives 25.00.
        mAmount = originalAmount + newAmount;

        // The dialog is shown, and dismissed in the callback, only when retry is true; without
        // retry the adjust runs with no dialog of its own.
        if (retry) {
            showDialog();
            String defaultMainStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING");
            String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING");
            setDialogStatusMain(defaultMainStatusDescription, StatusKind.Normal);
            setDialogStatus(defaultStatusDescription, StatusKind.Normal);
        }

        postAuthWithStatus(originalAmount, newAmount, externalReference, paymentInfo, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {
                if (retry) dismissDialog();

                if (result instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) result, status, true);
                } else {
                    // Non-String results go through ProcessResponse so transactionResult is
                    // current before it is reported.
                    ProcessResponse(status, success, result);
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", status, true);
                }
            }

        });

        return true;
    }

    public final void postAuthWithStatus(double originalAmount, Double newAmount, String externalReference, cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {
        String defaultMainStatusDescription = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION");
        setDialogStatus(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatusMain(defaultStatusDescription, StatusKind.Normal);
        adjustWithCallback(originalAmount, newAmount, externalReference, paymentInfo, myCallback);
    }

    /**
     * Wraps the caller's callback so a null result becomes status -1 before delivery on the main
     * thread.
     */
    public final void adjustWithCallback(double originalAmount, Double newAmount, String externalReference, final cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {

        ResponseCallback myCallback1 = new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                if (result == null) status = -1;

                SendResponseCallback(myCallback, true, status, success, result);

            }

        };

        sendAdjust_internal(originalAmount, newAmount, externalReference, paymentInfo, myCallback1);

    }

    /**
     * The adjust step: it sends (-1, false, not-supported text) and does not contact the terminal.
     */
    public void sendAdjust_internal(double originalAmount, Double newAmount, String externalReference, cTicket.PaymentStructCommon paymentInfo, ResponseCallback myCallback) {
        SendResponseCallback(myCallback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Returns the RefundId stored in a payment's infoExtra JSON, or "" when paymentInfo is null or
     * the JSON cannot be read.
     */
    public String GetRefundId(cTicket.PaymentStructCommon paymentInfo) {

        String refundId = "";

        if (paymentInfo != null) {

            String infoExtra = paymentInfo.infoExtra;
            Gson gson = GsonFactory.createGson();

            try {

                // The text is parsed as a JSONObject first, so anything that is not a JSON object
                // throws here, then re-serialized and mapped onto IngenicoLatamInfoExtra by the
                // factory Gson.
                JSONObject infoExtraSelvoRix = new JSONObject(infoExtra);
                IngenicoLatamInfoExtra iILInfoExtra = gson.fromJson(infoExtraSelvoRix.toString(), IngenicoLatamInfoExtra.class);
                refundId = iILInfoExtra.RefundId;

            } catch (Exception e) {
                // A null or malformed infoExtra lands here, and refundId keeps its initial "".
                e.printStackTrace();
            }

        }

        return refundId;

    }

    @Override
    public boolean doRefund(Context context, double originalAmount, int currency, String externalReference, String refundReason, sdTicketPayment ticketpago) {
        return false;
    }

    /**
     * Runs the test command and shows a device-found or device-not-found message, adding the
     * result text when the result is a String; with the shown command that is the found message
     * plus the ready-card text.
     */
    @Override
    public boolean doTest(Context context, double originalAmount, int currency) {

        showDialog();
        String defaultMainStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING");
        setDialogStatusMain(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatus(defaultStatusDescription, StatusKind.Normal);

        testWithCallback(new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {

                dismissDialog();

                if (result instanceof String) {

                    if (success) {
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + result, pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + result, pEnum.MessageKind.Error);
                    }

                } else {

                    if (success) {
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                    }

                }

            }

        });
        return true;
    }

    /**
     * Unlike the other *WithCallback methods, this passes the status through unchanged, so the 0
     * from the test command reaches doTest.
     */
    public final void testWithCallback(final ResponseCallback myCallback) {

        sendTestCommand_internal(false, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean success, Object result) {
                SendResponseCallback(myCallback, true, status, success, result);
            }

        });

    }

    /**
     * Dispatches a fixed ready result (status 0, success true, ready-card text); mustComplete does
     * not affect it.
     */
    public void sendTestCommand_internal(boolean mustComplete, ResponseCallback myCallback) {
        SendResponseCallback(myCallback, true, 0, true, cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"));
    }

    /**
     * Records the amount to void and runs the void path; voidNotSupported sends a String, so the
     * outcome is PaymentError with the not-supported text.
     */
    @Override
    public boolean doVoid(Context context, double originalAmount, int currency, String externalReference, final cTicket.PaymentStructCommon paymentInfo, sdTicketPayment ticketpago) {

        this.ticketpago = ticketpago;

        mCurrency = currency;
        if (mCurrency == -1) mCurrency = getDefaultCurrency();
        // The stored ticket payment's amount takes precedence over originalAmount when a ticket
        // payment is given.
        mAmount = originalAmount;
        if (ticketpago != null) {
            mAmount = ticketpago.getImporte();
        }

        showDialog();

        String defaultMainStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING");
        setDialogStatusMain(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatus(defaultStatusDescription, StatusKind.Normal);

        this.voidWithStatus(mAmount, externalReference, paymentInfo, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean result, Object Mres) {

                dismissDialog();

                if (Mres instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) Mres, status, true);
                } else {

                    // Only a successful non-String result is passed to ProcessResponse before
                    // being reported as Success; a failed one is reported as Denied without
                    // updating the result fields.
                    if (result) {
                        ProcessResponse(status, result, Mres);
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", status, true);
                    } else {
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", status, true);
                    }

                }

            }

        });

        return true;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    /**
     * Sets the generic dialog texts, then delegates to voidWithCallback.
     */
    public final void voidWithStatus(final double amount, final String externalReference, final cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {
        String defaultMainStatusDescription = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        String defaultStatusDescription = cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION");
        setDialogStatus(defaultMainStatusDescription, StatusKind.Normal);
        setDialogStatusMain(defaultStatusDescription, StatusKind.Normal);
        voidWithCallback(amount, externalReference, paymentInfo, myCallback);
    }

    public final void voidWithCallback(double amount, String externalReference, final cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {
        voidNotSupported(amount, externalReference, paymentInfo, new ResponseCallback() {

            @Override
            public void onResult(int status, boolean Res, Object Call) {

                // Because voidNotSupported always sends a String, the status stays -1 and the
                // caller always gets (-1, false, message).
                if (Call == null) status = -1;

                SendResponseCallback(myCallback, true, status, Res, Call);

            }


        });

    }

    public final void voidNotSupported(double amount, String externalReference, final cTicket.PaymentStructCommon paymentInfo, final ResponseCallback myCallback) {

        // The void amount is converted to hundredths here, for example 12.5 becomes 1250.0, but
        // only OPERATION and the not-supported message leave this method.
        BigDecimal importe = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(100));
        BigDecimal tipImporte = BigDecimal.valueOf(0);

        // Marks the operation as "VOID" before reporting; ProcessResponse would leave onlyAuth
        // false for it because none of its checks match.
        OPERATION = "VOID";
        SendResponseCallback(myCallback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));

    }

    /**
     * Converts a decimal total to hundredths by multiplying by 100 and casting, which truncates
     * toward zero: 12.5 becomes 1250.
     */
    public long getAmountFromTotal(double total) {
        return (long) (total * 100);
    }

    /**
     * Inverse of getAmountFromTotal: 1250 becomes 12.5.
     */
    public double getTotalFromAmount(long amount) {
        return ((double) amount / (double) 100);
    }

    public String getAmountString(double mAmount) {
        // The pattern always gives two decimals and no grouping, rounding half-even, so 12.345
        // gives "12.34" and 1234.5 gives "1234.50".
        DecimalFormat twoDForm = new DecimalFormat("0.00");
        try {
            String amountString = twoDForm.format(mAmount);
            if (amountString == null) return "0.00";
            // DecimalFormat uses the default locale, so locales with a comma decimal separator
            // produce "12,50"; replacing commas forces "12.50".
            return amountString.replace(',', '.');
        } catch (Exception e) {
            return "0.00";
        }
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    public void requestScreenSignature() {

    }

    /**
     * Called from onDismissDialog; the body is empty.
     */
    public void deviceDisconnect() {

    }

    /**
     * Parses infoExtra the same way as GetRefundId, but every path returns "0", whether parsing
     * succeeds or fails.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon paymentInfo) {

        String gratuity = "0";

        if (paymentInfo != null) {

            String infoExtra = paymentInfo.infoExtra;
            Gson gson = GsonFactory.createGson();

            try {

                JSONObject infoExtraSelvoRix = new JSONObject(infoExtra);
                IngenicoLatamInfoExtra iILInfoExtra = gson.fromJson(infoExtraSelvoRix.toString(), IngenicoLatamInfoExtra.class);
                gratuity = "0";

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return gratuity;

    }

    /**
     * Only null or TransactionResult values are passed on; any other type, such as a String,
     * leaves the inherited result fields as they were.
     */
    public void ProcessResponse(int status, boolean success, Object result, boolean skyveWithReceipt) {

        if (result == null || result instanceof TransactionResult) {

            ProcessResponse(status, success, (TransactionResult) result, skyveWithReceipt, null);

        }

    }

    /**
     * Sets transactionResult and its texts from the terminal result, fills the receipt fields for
     * approved results, and then derives onlyAuth from OPERATION.
     */
    public void ProcessResponse(int status, boolean success, TransactionResult result, boolean skyveWithReceipt, Object receiptObjects) {

        // A null result means no terminal answer arrived, and it is recorded as PaymentError with
        // the undefined-error text.
        if (result == null) {

            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");

        } else if (!pBasics.isNotNullAndEmpty(result.getApprovalCode())) {

            // A result without an approval code is a declined or cancelled transaction.
            transactionResult = PaymentResult.Denied;
            transactionResultText = "PR_DENIED";
            transactionResultExtendedText = "";

        } else {

            transactionResult = PaymentResult.Success;
            transactionResultText = "PR_APPROVED";
            transactionResultExtendedText = "";

        }

        // Receipt fields are filled only for approved results; denied and error outcomes keep
        // whatever values those fields held before.
        if (transactionResult == PaymentResult.Success) {

            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            // The terminal result is not mined for card data: these fields are blanked, and only
            // the amount and reference number carry values.
            carholderNumber = "";
            referenceNumber = "";
            authCode = "";
            carholderExpires = "";
            carholderName = "";
            merchantID = "";
            terminalID = "";
            traceNumber = "";
            // The authorized amount comes from the terminal result, so it can differ from the
            // mAmount recorded by doAutoPayment.
            transactionAmount = String.valueOf(result.getAuthorizedAmount());
            referenceNumber = lastReferenceNumber;
            // The entry method is always recorded as "MSR" whatever card reading the terminal
            // used.
            entryMethod = "MSR";
            AID = "";
            RRN = "";

            // For a sale this yields infoExtra {"OPERATION":"SALE","RefundId":""}, which
            // GetRefundId later reads back as "".
            IngenicoLatamInfoExtra iILInfoExtra = new IngenicoLatamInfoExtra();
            iILInfoExtra.OPERATION = OPERATION;
            iILInfoExtra.RefundId = "";

            Gson gson = new Gson();
            infoExtra = gson.toJson(iILInfoExtra, IngenicoLatamInfoExtra.class);

            transactionSymbol = "$";

        }

        // The checks run in order and each match overrides the earlier ones: "PREAUTH" gives true,
        // while "SALE", "POSTAUTH" and "RETURN" give false. A null or unmatched operation such as
        // "VOID" also gives false.
        if (OPERATION != null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
        } else {
            onlyAuth = false;
        }

    }

    /**
     * String overload that takes the not-supported and ready messages; it behaves the same as the
     * Object overload, including the main-thread posting.
     */
    public void SendResponseCallback(ResponseCallback response, boolean runInMainThread, int status, boolean Res, String msg) {

        if (response != null) {
            if (runInMainThread) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The current code is running on the main thread
                    response.onResult(status, Res, msg);
                } else {
                    // The current code is not running on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            response.onResult(status, Res, msg);
                        }
                    });
                }
            } else {
                response.onResult(status, Res, msg);
            }
        }

    }

}
