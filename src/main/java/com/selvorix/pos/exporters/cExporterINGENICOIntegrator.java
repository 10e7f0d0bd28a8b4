/*
 * Payment exporter that drives a card terminal through a bound integrator service. It handles
 * sales, voids (sent as refunds of the original transaction), last-receipt reprints and a
 * connection test; adjust and close answer as not supported. Each public do* method shows the
 * dialog and stores amount and currency in inherited fields. It then goes through a chain of
 * wrappers that ends in IngenicoIntegratorCallbacks.initConnection with one of the connection
 * callback classes. Results return through ResponseCallback, posted to the main looper by
 * SendResponseCallback. The do* callback then closes the dialog, fills the inherited transaction
 * fields through ProcessResponse and reports the outcome. OPERATION and receivedPayment are
 * instance state, set during an operation and read when its response is processed.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorService;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentResponse;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class cExporterINGENICOIntegrator extends cExporterPaymentSkeleton {
    /**
     * Detail text of the last processed response. It is set to "" in the constructor and rewritten
     * on each call to the five-argument ProcessResponse.
     */
    public String transactionResultExtendedText;
    public String TAG;
    /**
     * Text delivered by the service's onPaymentReceived; ProcessResponse copies it into
     * referenceNumber for approved transactions.
     */
    public String receivedPayment;

    /**
     * Result value that ProcessResponse and PaymentServiceCallback treat as approval; every other
     * result value counts as denied.
     */
    public final int APPROVED_CODE = 100;
    public final int PARTIAL_CODE = 101;

    /**
     * Status codes that getStatusMessage reads to choose the detail text. Codes without a case
     * there, such as STATUS_ACCEPTED_4 and the STATUS_ERROR values, get the generic error text
     * with the number appended.
     */
    public final int STATUS_ACCEPTED_1 = -1001;
    public final int STATUS_ACCEPTED_2 = -1002;
    public final int STATUS_ACCEPTED_3 = -1003;
    public final int STATUS_ACCEPTED_4 = -1004;

    public final int STATUS_DENIED_1 = -1010;
    public final int STATUS_DENIED_2 = -1011;

    public final int STATUS_USER_CANCELED = -1020;
    public final int STATUS_TIMEOUT = -1021;
    public final int STATUS_ERROR_A = -1022;
    public final int STATUS_ERROR_B = -1023;
    public final int STATUS_ERROR_C = -1024;

    public final int STATUS_ERROR_D = -1030;
    public final int STATUS_ERROR_E = -1031;
    public final int STATUS_ERROR_F = -1032;
    public final int STATUS_ERROR_G = -1033;
    public final int STATUS_ERROR_H = -1034;
    public final int STATUS_ERROR_I = -1035;
    public final int STATUS_ERROR_J = -1036;
    public final int STATUS_ERROR_K = -1037;
    public final int STATUS_ERROR_L = -1038;
    /**
     * Operation label, "SALE" or "VOID" from the methods here. It is stored in infoExtra and used
     * to derive onlyAuth.
     */
    protected String OPERATION;

    protected boolean sendPayment_internal_reint;
    protected Thread CURRENT_PROCESS;
    /**
     * Manual card entry and cancelling a running transaction are turned off for this exporter.
     */
    public cExporterINGENICOIntegrator(String idexporter, String Description) {
        super(idexporter, Description);
        this.transactionResultExtendedText = "";
        TAG = "cExporterINGENICOIntegrator";
        this.CURRENT_PROCESS = null;
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * Gson target for the JSON additional-data string of an approved PaymentResponse;
     * ProcessResponse reads only transactionData.
     */
    public static class AdditionalData {
        public TransactionData transactionData;
        public String orderId;
        public String posId;
        public String tableId;
        public String employeeId;
        public String response;
        public String msgKO;
        public String stackTraceKO;

        // JSON keys of the transaction data sent by the payment service
        public static class TransactionData {
            @SerializedName("J")
            public String referenceNumber;
            @SerializedName("n")
            public String authCode;
            @SerializedName("b")
            public String cardholderNumber;
            @SerializedName("d")
            public String cardholderExpires;
            @SerializedName("r")
            public String cardholderName;
            @SerializedName("B")
            public int entryMode;
        }

        /**
         * Creating transactionData up front lets ProcessResponse read it from the fallback object
         * built when parsing fails; that object has null texts and entryMode 0.
         */
        public AdditionalData() {
            this.transactionData = new TransactionData();
        }
    }

    /**
     * Shape of the infoExtra JSON that ProcessResponse writes and GetRefundId and getGratuity read
     * back. RefundId holds the service's transaction number.
     */
    public static class IngenicoIntegratorInfoExtra {
        public String RefundId;
        public String OPERATION;
    }

    /**
     * Gson serializes this into the request's other-data string. The connection callbacks change
     * only otherAmount, so the other fields keep these defaults and printReceipt is always sent as
     * true.
     */
    public static class JsonOtherData {
        public boolean printReceipt;
        public String posId;
        public String employeeId;
        public String tableId;
        public String otherAmount;
        public String orderId;

        public JsonOtherData() {
            this.printReceipt = true;
            this.posId = "";
            this.employeeId = "";
            this.tableId = "";
            this.otherAmount = "0";
            this.orderId = "";
        }
    }

    /**
     * Static setter that PaymentServiceCallback uses to store the received-payment text on the
     * given exporter.
     */
    public static void setReceivedPayment(cExporterINGENICOIntegrator cExporterINGENICOIntegrator, String string) {
        cExporterINGENICOIntegrator.receivedPayment=string;
    }

    /**
     * Static access to the configured paymentApp field for the connection callback classes.
     */
    public static String getPaymentApp(cExporterINGENICOIntegrator cExporterINGENICOIntegrator) {
        return cExporterINGENICOIntegrator.getPaymentAppValue();
    }

    /**
     * Maps a PaymentResponse status value to localized detail text for denied results. For
     * example, -1021 gives the timeout text, and -1030 gives the generic error text followed by "
     * [-1030]".
     */
    private String getStatusMessage(int statusCode) {
        switch (statusCode) {
            case STATUS_TIMEOUT:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_TIMEOUT");
            case STATUS_DENIED_1:
            case STATUS_DENIED_2:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_DENIED");
            case STATUS_USER_CANCELED:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_USER");
            case STATUS_ACCEPTED_1:
            case STATUS_ACCEPTED_2:
            case STATUS_ACCEPTED_3:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ACCEPTED");
            default:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR") + " [" + statusCode + "]";
        }
    }

    /**
     * Reads the current value of the paymentApp configuration field registered in defineFields.
     */
    private String getPaymentAppValue() {
        return getField("paymentApp").value;
    }

    public static boolean isCloseInBatchAvailable(String idterminal) {
        return true;
    }

    public static boolean isConfigurable(String idterminal) {
        return true;
    }

    /**
     * Instantiable only for a terminal id equal to the literal "TEF00043", compared through
     * pBasics.isEquals.
     */
    public static boolean isInstanciable(String idterminal) {
        return pBasics.isEquals("TEF00043", idterminal);
    }

    public static boolean isForSingleTerminal(String idterminal) {
        return true;
    }

    public boolean allowCashBack() {
        return false;
    }

    public boolean allowVoidAfterClosing() {
        return true;
    }

    public void beforeClosing() {
    }

    public void deviceDisconnect() {
    }

    public boolean doBatchPostAuth(Context context, boolean showProgress) {
        return false;
    }

    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    public void doInternalManualPayment(String cardNumber, String cardExpiry, String cardCvv, String cardHolder) {
    }

    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticket) {
        return false;
    }

    /**
     * Returns false and does nothing; voids go through doVoid and refundPayment instead.
     */
    public boolean doRefund(Context context, double amount, int currency, String reference, String refundId, sdTicketPayment ticket) {
        return false;
    }

    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    public boolean isCloseable() {
        return false;
    }

    public boolean mustEmailVoucher() {
        return false;
    }

    /**
     * The app never prints a voucher itself, and printVoucherMode reports GatewayLibrary; every
     * request here sends printReceipt true in its other data.
     */
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    public boolean mustSignOnScreen() {
        return false;
    }

    /**
     * Delegates to deviceDisconnect, which has an empty body here.
     */
    public void onDismissDialog() {
        this.deviceDisconnect();
    }

    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    public void requestScreenSignature() {
    }

    /**
     * Sets the dialog texts and forwards to adjustPayment, which always ends in a not-supported
     * answer.
     */
    public final void prepareAdjust(double amount, Double extraAmount, String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        adjustPayment(amount, extraAmount, reference, payment, callback);
    }

    /**
     * Recovers the service transaction number that ProcessResponse stored in the payment's
     * infoExtra. Returns "" when payment is null or when infoExtra fails to parse as a JSON object
     * or as IngenicoIntegratorInfoExtra. A valid object without RefundId yields null.
     */
    public String GetRefundId(cTicket.PaymentStructCommon payment) {
        if (payment!=null) {
            String extra = payment.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                JSONObject jsonObj = new JSONObject(extra);
                IngenicoIntegratorInfoExtra infoExtraObject = gson.fromJson(jsonObj.toString(), IngenicoIntegratorInfoExtra.class);
                return infoExtraObject.RefundId;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Wraps the caller's callback so that a null response is reported with code -1.
     * sendAdjust_internal always answers with the not-supported string, so the caller receives
     * code -1, approval false and that text.
     */
    public final void adjustPayment(double amount, Double extraAmount, String reference, cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        sendAdjust_internal(amount, extraAmount, reference, payment, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                responseCode = null == response ? -1 : responseCode;
                SendResponseCallback(callback, true, responseCode, isGatewayLibrary, response);
            }
        });
    }

    /**
     * The device is not closed. The call only updates the dialog and answers through
     * closeNotSupported with a not-supported string.
     */
    public final void closeDevice(final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        closeNotSupported(callback);
    }

    public final void respondNotSupported(final ResponseCallback callback) {
        SendResponseCallback(callback, true,-1,false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Same wrapper pattern as the other operations: a null response forces code -1 before the
     * result is passed on.
     */
    public final void closeNotSupported(final ResponseCallback callback) {

        respondNotSupported(new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                responseCode = null == response ? -1 : responseCode;
                SendResponseCallback(callback, true, responseCode, isGatewayLibrary, response);
            }
        });
    }

    /**
     * Sets the dialog texts, then starts the reprint chain reprintConnect, then
     * initReprintConnection, then ReprintConnectionCallback.
     */
    public final void reprintLast(final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        reprintConnect(payment, callback);
    }

    public final void initReprintConnection(cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        IngenicoIntegratorCallbacks.initConnection(mContext, new ReprintConnectionCallback(this, callback));
    }

    /**
     * Wraps the caller's callback so that a null response becomes code -1. This wrapper is the
     * callback that ReprintConnectionCallback and ReprintServiceCallback answer to.
     */
    public final void reprintConnect(final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        initReprintConnection(payment, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                responseCode = null == response ? -1 : responseCode;
                SendResponseCallback(callback, true, responseCode, isGatewayLibrary, response);
            }
        });
    }

    /**
     * Passes the test result through unchanged, including the code 0 that sendTestCommand_internal
     * sends on success.
     */
    public final void testDevice(final ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object object) {
                SendResponseCallback(callback,true,responseCode,isGatewayLibrary,object);
            }
        });
    }

    /**
     * A void is carried out as a refund through refundPaymentWrapper, using whatever amount doVoid
     * resolved.
     */
    public final void prepareVoid(double amount, String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        refundPaymentWrapper(amount, reference, payment, callback);
    }

    public void ProcessResponse(int responseCode, boolean isGatewayLibrary, Object object) {
        ProcessResponse(responseCode, isGatewayLibrary, object, false);
    }
    /**
     * PaymentResponse objects and null are processed; a String leaves the previous transaction
     * fields unchanged.
     */
    public void ProcessResponse(int responseCode, boolean isGatewayLibrary, Object object, boolean isReprint) {
        if (object == null || object instanceof PaymentResponse) {
            ProcessResponse(responseCode, isGatewayLibrary, (PaymentResponse) object, isReprint, null);
        }
    }

    /**
     * Converts the amount to cents as a BigDecimal; for example 12.34 becomes 1234.00, which
     * RefundConnectionCallback sends as 1234. OPERATION is set to "VOID" before connecting, so
     * ProcessResponse records that label in infoExtra.
     */
    public final void refundPayment(double amount, String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        final BigDecimal BIG_DECIMAL_AMOUNT_CENTS = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(100));
        final BigDecimal OTHER_AMOUNT = BigDecimal.valueOf(0);

        OPERATION = "VOID";

        IngenicoIntegratorCallbacks.initConnection(
                mContext,
                new RefundConnectionCallback(this, BIG_DECIMAL_AMOUNT_CENTS, payment, OTHER_AMOUNT, callback)
        );
    }

    /**
     * Wraps the caller's callback so that a null response is reported with code -1 before it is
     * passed on.
     */
    public final void refundPaymentWrapper(double amount, String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        refundPayment(amount, reference, payment, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                responseCode = null == response ? -1 : responseCode;
                SendResponseCallback(callback, true, responseCode, isGatewayLibrary, response);
            }
        });
    }

    /**
     * Calls the callback directly when extendedLog is false. Otherwise onResult runs on the main
     * thread: from another thread, such as a binder callback, it is posted to a main-looper
     * Handler. Every call in this code passes true, and a null callback is ignored. This Object
     * overload is chosen for PaymentResponse arguments; String arguments bind to the String
     * overload below, which behaves the same.
     */
    public void SendResponseCallback(final ResponseCallback responseCallback, boolean extendedLog, int intvalue, boolean booleanValue, final Object objectValue) {
        if (responseCallback!=null) {
            if (extendedLog==false) {
                responseCallback.onResult(intvalue,booleanValue, objectValue);
            } else {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(intvalue,booleanValue, objectValue);
                        }
                    };
                    mainHandler.post(myRunnable);
                } else {
                    responseCallback.onResult(intvalue,booleanValue, objectValue);
                }
            }
        }
    }

    /**
     * Only the last receipt can be reprinted, matching printLastReceiptCopy in
     * ReprintConnectionCallback.
     */
    public Reprint allowReprint() {
        return Reprint.Last;
    }

    /**
     * Registers three terminal-level fields and loads the saved values. When defaultCurrency is
     * empty it stores "978" and saves again, so the field is never left empty after this runs.
     */
    public void defineFields() {
        addField("defaultCurrency",pEnum.EditorKindEnum.ComboBox,5,200,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"),"DM_PAYMENT_CURRENCY",false,"DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "",true);
        addField("paymentApp",pEnum.EditorKindEnum.ComboBox,5,200,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PaymentApp"),"DM_INGENICO_INTEGRATOR_APP",false,"PAYMENTAPP", cExporterSkeleton.variableClassEnum.Terminal, "",true);
        addField("testButton",pEnum.EditorKindEnum.Button,9,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"),"",false,"", cExporterSkeleton.variableClassEnum.Terminal, "",true);

        loadParameters();
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
            saveParameters();
        }
    }

    /**
     * Stores the ticket and resolves currency -1 to the default. mAmount holds base plus extra, so
     * 10.00 and 2.00 give 12.00, but sendPayment receives the two values separately and the extra
     * travels in the other-data JSON. Returns true at once; the outcome is reported later from the
     * callback.
     */
    public boolean doAutoPayment(final Context context, double amount, final Double extraAmount, int currency, final boolean fullPreAuth, final String reference, final sdTicketPayment ticket) {
        ticketpago = ticket;

        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount;
        if (null != extraAmount) mAmount = amount + extraAmount;

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendPayment(amount, extraAmount, reference, fullPreAuth, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                dismissDialog();
                // A String response is an error text from a connection or remote failure and is
                // reported as PaymentError. Otherwise ProcessResponse fills the transaction
                // fields. A null response is reported with the trailing flag set, a
                // PaymentResponse without it.
                if (response instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) response, responseCode, true);
                } else {
                    ProcessResponse(responseCode, isGatewayLibrary, response, fullPreAuth);
                    if (response != null) {
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, responseCode);
                    } else {
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, responseCode, true);
                    }
                }
                } });

        return true;
    }

    /**
     * closeDevice always answers with a String, so the String branch runs and the result is
     * Success with code -1; the responseCode branches are reached only by a non-String response.
     */
    public void doClose(Context context) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

        closeDevice(new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                dismissDialog();
                if (response instanceof String) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "",responseCode);
                } else {
                    if (responseCode == -1) {
                        ExporterPaymentCallBackResult(PaymentResult.Success, "",responseCode);
                    } else {
                        ExporterPaymentCallBackResult(PaymentResult.MessageError, "",responseCode);
                    }
                }
                } });
    }

    /**
     * Stores base plus tip in mAmount, so 20.00 and 3.00 give 23.00. The adjust chain always
     * answers with the not-supported String, so the callback reports PaymentError carrying that
     * text.
     */
    public boolean doPostAuth(Context context, double baseAmount, double tipAmount, int currency, final String reference, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago2, final boolean showProgress) {
        ticketpago = ticketpago2;

        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = baseAmount + tipAmount;

        if (showProgress) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        prepareAdjust(baseAmount, tipAmount, reference, payment, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                if (showProgress) dismissDialog();
                if (response instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) response, responseCode, true);
                } else {
                    ProcessResponse(responseCode, isGatewayLibrary, response);
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", responseCode, true);
                }
                }
        });
        return true;
    }

    /**
     * The result depends only on the approval flag. True, from print status 0, reports Success.
     * False reports MessageError with the String text, which every failure path in the reprint
     * classes supplies.
     */
    public boolean doReprint(Context context, cTicket.PaymentStructCommon payment, Double extraAmount, boolean reprintFlag, boolean copyFlag) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);

        reprintLast(payment, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                dismissDialog();
                if (isGatewayLibrary) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", responseCode, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String) response, responseCode, true);
                }
             }
        });
        return true;
    }

    /**
     * On success the response is the ready text plus the service version with approval true, so
     * the found message shows that text. Connection failures arrive as a String with approval
     * false and show the not-found message with that text appended.
     */
    public boolean doTest(Context context, double amount, int currency) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        testDevice(new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                dismissDialog();
                if (response instanceof String) {
                    if (isGatewayLibrary) {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_FOUND", new StringBuilder(), "\n", response),pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_NOT_FOUND", new StringBuilder(), "\n", response),pEnum.MessageKind.Error);
                    }
                } else {
                    if (isGatewayLibrary) {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),pEnum.MessageKind.Error);
                    }
                }
            }
        });
        return true;
    }

    /**
     * When a ticket payment is given, its getImporte value replaces the amount argument: amount
     * 5.00 with a ticket of 7.50 voids 7.50.
     */
    public boolean doVoid(Context context, double amount, int currency, final String reference, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago2) {
        ticketpago = ticketpago2;
        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount;
        if (ticketpago2!=null) mAmount = ticketpago2.getImporte();

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        prepareVoid(mAmount, reference, payment, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                dismissDialog();
                // A String means a connection or remote failure and reports PaymentError.
                // Otherwise the approval flag decides: true runs ProcessResponse and reports
                // Success, false reports Denied without touching the transaction fields.
                if (response instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) response, responseCode, true);
                } else {
                    if (isGatewayLibrary) {
                        ProcessResponse(responseCode, isGatewayLibrary, response);
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", responseCode, true);
                    } else {
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", responseCode, true);
                    }
                }
                } });
        return true;
    }

    /**
     * Formats with two decimals in the default locale, then swaps a comma separator for a dot, so
     * 5.5 gives "5.50" in either locale. Returns "0.00" if formatting throws.
     */
    public String getAmountString(double amount) {
        DecimalFormat df = new DecimalFormat("0.00");
        String formate;
        try {
            formate = df.format(amount);
        } catch (Exception ex){
            formate = null;
        }
        if (formate!=null)
            return formate.replace(',','.');
        else
            return "0.00";
    }

    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosINGENICO");
    }

    public String getConfigurationHelpCaption(String s) {
        return "Ayuda___CONFIGURACIONINGENICO";
    }

    public String getConfigurationHelpContent(String s) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    public String getFieldHeader() {
        return "INGENICO_";
    }

    /**
     * Parses infoExtra the same way as GetRefundId but returns "0" on every path, including a null
     * payment and a parse failure.
     */
    public String getGratuity(cTicket.PaymentStructCommon payment) {
        if (payment != null) {
            String extra = payment.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                JSONObject jsonObj = new JSONObject(extra);
                IngenicoIntegratorInfoExtra infoExtraObject = gson.fromJson(jsonObj.toString(), IngenicoIntegratorInfoExtra.class);
                return "0";
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return "0";
    }
    public String getOptionMenuImage(String s) {
        return "a_menu_ingenico";
    }

    public String getOptionMenuText(String s) {
        return "INGENICO";
    }

    /**
     * Sets transactionResult in one of three ways. A null response gives PaymentError with the
     * undefined-error text. A result value other than APPROVED_CODE gives MessageError with status
     * detail from getStatusMessage. Approval gives Success. Only Success fills the card, amount
     * and infoExtra fields, so after other outcomes those fields keep their earlier values.
     */
    public void ProcessResponse(int responseCode, boolean isGatewayLibrary, PaymentResponse response, boolean isReprint, Object obj) {
        if (response == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else if (response.getResult().getValue() != this.APPROVED_CODE) {
            transactionResult = PaymentResult.MessageError;
            transactionResultText = "PR_DENIED";
            transactionResultExtendedText = getStatusMessage(response.getStatus().getValue());
        } else {
            transactionResult = PaymentResult.Success;
            transactionResultText = "PR_APPROVED";
            transactionResultExtendedText = "";
        }
        if (transactionResult == PaymentResult.Success) {
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            // The additional data is parsed as a JSON object first. If either step throws, the
            // fallback AdditionalData is used, whose TransactionData has null texts and entryMode
            // 0.
            String additionalData = response.getAdditionalData();
            Gson gson = GsonFactory.createGson();
            AdditionalData additionalDataObject = null;
            try {
                JSONObject jsonObj = new JSONObject(additionalData);
                additionalDataObject = gson.fromJson(jsonObj.toString(), AdditionalData.class);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if (additionalDataObject==null) {
                additionalDataObject  = new AdditionalData();
            }
            // Card fields come from transactionData when present; otherwise they are cleared to
            // empty strings.
            if (additionalDataObject.transactionData != null) {
                carholderNumber = additionalDataObject.transactionData.cardholderNumber;
                referenceNumber = additionalDataObject.transactionData.referenceNumber;
                authCode = additionalDataObject.transactionData.authCode;
                carholderExpires = additionalDataObject.transactionData.cardholderExpires;
                carholderName = additionalDataObject.transactionData.cardholderName;
            } else {
                carholderNumber = "";
                referenceNumber = "";
                authCode = "";
                carholderExpires = "";
                carholderName = "";
            }
            merchantID = "";
            terminalID = "";
            traceNumber = "";
            // The service amount is in cents; dividing as a double turns 1234 into "12.34".
            transactionAmount = String.valueOf((double) response.getAmount() / 100);
            // receivedPayment overwrites the reference taken from transactionData, so the text
            // from onPaymentReceived wins, even when it is null.
            referenceNumber = receivedPayment;

            if (additionalDataObject.transactionData != null) {
                // Entry modes 0 to 7 map to text labels; any other value leaves entryMethod
                // unchanged. The fallback object's mode 0 gives "MSR".
                switch (additionalDataObject.transactionData.entryMode) {
                    case 0 -> entryMethod = "MSR";
                    case 1 -> entryMethod = "MANUAL";
                    case 2 -> entryMethod = "CHIP";
                    case 3 -> entryMethod = "WALLET";
                    case 4 -> entryMethod = "CONTACTLESS";
                    case 5 -> entryMethod = "SCANNER";
                    case 6 -> entryMethod = "MSR FALLBACK";
                    case 7 -> entryMethod = "MANUAL FALLBACK";
                }
            }
            AID = "";
            RRN = "";
            // infoExtra records the operation label and the service transaction number.
            // GetRefundId later reads that number back to build a refund of this payment.
            IngenicoIntegratorInfoExtra infoExtraObject = new IngenicoIntegratorInfoExtra();
            infoExtraObject.OPERATION = OPERATION;
            infoExtraObject.RefundId = response.getTransactionNumber();
            infoExtra = gson.toJson(infoExtraObject, IngenicoIntegratorInfoExtra.class);
            this.transactionSymbol = "$";
        }
        // The checks run in order and later matches win. "PREAUTH" alone sets onlyAuth true, while
        // "SALE" and "VOID", the labels set in this class, both leave it false.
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
     * Adjust is not supported: every call answers with the not-supported String, code -1 and
     * approval false.
     */
    public void sendAdjust_internal(double amount, Double extraAmount, String reference, cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        SendResponseCallback(callback, true,-1,false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Updates the dialog, then starts the sale chain: sendPayment_loop, then sendPayment_internal,
     * then PaymentConnectionCallback.
     */
    public void sendPayment(double amount, Double extraAmount, String reference, boolean sendPayment_internal_reint, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        sendPayment_loop(amount, extraAmount, reference, sendPayment_internal_reint, callback);
    }

    /**
     * Converts both amounts to cents as BigDecimal, so 12.34 and 0.50 give 1234.00 and 50.00. A
     * null extra stays 0, so no other amount is sent. OPERATION becomes "SALE" before the
     * connection starts, so the response processed for this sale stores that label.
     */
    public void sendPayment_internal(double amount, Double extraAmount, String reference, boolean sendPayment_internal_reint, final ResponseCallback callback) {
        final BigDecimal BIG_DECIMAL_AMOUNT_CENTS = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(100));
        BigDecimal BIG_DECIMAL_EXTRA_AMOUNT_CENTS = BigDecimal.valueOf(0);
        OPERATION = "SALE";

        if (extraAmount != null) {
            BIG_DECIMAL_EXTRA_AMOUNT_CENTS = BigDecimal.valueOf(extraAmount).multiply(BigDecimal.valueOf(100));
        }

        IngenicoIntegratorCallbacks.initConnection(
                mContext,
                new PaymentConnectionCallback(this, BIG_DECIMAL_AMOUNT_CENTS, BIG_DECIMAL_EXTRA_AMOUNT_CENTS, callback)
        );
    }

    /**
     * Makes one attempt through sendPayment_internal and wraps the callback so that a null
     * response is reported with code -1.
     */
    public void sendPayment_loop(double amount, Double extraAmount, String reference, boolean sendPayment_internal_reint, final ResponseCallback callback) {
        sendPayment_internal(amount, extraAmount, reference, sendPayment_internal_reint, new ResponseCallback() {
            public void onResult(int responseCode, boolean isGatewayLibrary, Object response) {
                responseCode = null == response ? -1 : responseCode;
                SendResponseCallback(callback, true, responseCode, isGatewayLibrary, response);
                }
        });
    }

    /**
     * Binds to the service only to read its version. Success answers code 0, approval true, and a
     * text made of the ready message plus the version. A remote failure or connection error
     * answers code -1, approval false and the gateway-not-found text.
     */
    public void sendTestCommand_internal(boolean sendPayment_internal_reint, final ResponseCallback callback) {
        IngenicoIntegratorCallbacks.initConnection(
                mContext,
                new IngenicoIntegratorCallbacks.IIngenicoIntegratorCallback() {
                    public void onServiceConnected(IIngenicoIntegratorService mService) {
                        try {
                            IngenicoIntegratorCallbacks.closeConnection(mContext);
                            String PAX_VERSION = mService.getVersion();
                            String TEXTO1 = cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD") + "\n";
                            TEXTO1 += cCore.INSTANCE.getMasterLanguageString("INGENICO_API_VERSION") + " " + PAX_VERSION;
                            SendResponseCallback(callback, true, 0, true, TEXTO1);
                        } catch (RemoteException e) {
                            if (psCommon.INSTANCE.isExtendedLog()) {
                                e.getMessage();
                            }
                            SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND"));
                        }
                    }

                    public void onServiceDisconnected() {
                    }

                    public void onError() {
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND"));
                    }
                });
    }

    /**
     * String counterpart of the Object overload above, with the same threading rules. Overload
     * resolution sends string literals and language strings here.
     */
    public void SendResponseCallback(final ResponseCallback responseCallback, boolean extendedLog, int intvalue, boolean booleanValue, final String objectValue) {
        if (responseCallback!=null) {
            if (extendedLog==false) {
                responseCallback.onResult(intvalue,booleanValue, objectValue);
            } else {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(intvalue,booleanValue, objectValue);
                        }
                    };
                    mainHandler.post(myRunnable);
                } else {
                    responseCallback.onResult(intvalue,booleanValue, objectValue);
                }
            }
        }
    }

    /**
     * Converts a total to cents, truncating toward zero; for example 12.5 gives 1250.
     */
    public long getAmountFromTotal(double total) {
        return (long) (total * 100.0);
    }

    /**
     * Converts cents back to a total; for example 1250 gives 12.5.
     */
    public double getTotalFromAmount(long amount) {
        return amount / 100.0;
    }

    /**
     * Single result channel for every operation. responseCode is -1 on every path except a
     * successful test, which sends 0. isGatewayLibrary carries approval or success. response is a
     * PaymentResponse, an error or info String, or null.
     */
    public interface ResponseCallback {
        void onResult(int responseCode, boolean isGatewayLibrary, Object response);
    }

    /**
     * Returns the caption key text itself, whereas the parameterless getConfigurationCaption looks
     * the key up in the language table.
     */
    @Override
    public String getConfigurationCaption(String s) {
        return "ConfiguracionParametrosINGENICO";
    }
}
