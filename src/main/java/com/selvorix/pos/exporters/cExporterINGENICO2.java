/*
 * Drives card sales, voids, last-receipt reprints and device tests through a bound payment
 * service, and converts its replies into the payment-skeleton result fields. Each do* entry point
 * shows the dialog, then calls a chain of wrappers down to an initConnection call whose callback
 * object issues the service request. The reply comes back through SendResponseCallback on the main
 * thread, where the entry point's handler dismisses the dialog, runs ProcessResponse and reports
 * the result. OPERATION and paymentReference are instance state shared with those callbacks, and
 * adjust and close are answered at once with a not-supported message.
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
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.google.gson.Gson;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentService;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentResponse;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class cExporterINGENICO2 extends cExporterPaymentSkeleton {
    /**
     * Set to SALE or VOID right before each connection; ProcessResponse copies it into infoExtra
     * and derives onlyAuth from it, so it must describe the operation whose response is being
     * processed.
     */
    protected String OPERATION;

    /**
     * Written by the service callbacks' onPaymentReceived or by setReceivedPayment, and copied
     * into referenceNumber by ProcessResponse on success, replacing the value taken from the
     * additional data.
     */
    public String paymentReference;
    public static class JsonOtherData {
        public boolean printReceipt = true;
        public String posId = "";
        public String employeeId = "";
        public String tableId = "";
        public String otherAmount = "0";
        public String orderId = "";
    }
    /**
     * Target shape for the JSON returned by PaymentResponse.getAdditionalData; ProcessResponse
     * reads only the card number, reference, auth code, expiry, second holder name and entry mode
     * from transactionData.
     */
    public static class AdditionalData {

        public class TransactionData {
            public int entryMode;
            public String carholderNumber;
            public String extraTextA;
            public String extraTextC;
            public int extraNumberD;
            public String extraTextE;
            public String extraTextF;
            public String carholderExpires;
            public String extraTextG;
            public String extraTextH;
            public String extraTextI;
            public String extraTextJ;
            public String extraTextK;
            public String extraTextL;
            public String extraTextM;
            public int extraNumberM;
            public String authCode;
            public String extraTextN;
            public String extraTextO;
            public String extraTextP;
            public String extraTextQ;
            public String extraTextC2;
            public String referenceNumber;
            public String extraTextR;
            public String carholderName2;
            public String extraTextT;
            public String extraTextU;
            public String extraTextV;
            public String extraTextW;
            public String extraTextX;
            public boolean hasExtraFlagA;
            public boolean hasExtraFlagS;
            public boolean hasExtraFlagQ;
            public boolean hasExtraFlagY;
            public boolean hasExtraFlagZ;
            public boolean hasExtraFlagH;
            public boolean hasExtraFlagG;
            public boolean hasExtraFlagI;
            public String extraTextO2;
            public String extraTextE2;
            public String extraTextF2;
            public String extraTextK2;
            public String extraTextL2;
            public String extraTextP2;
        }
        public String posId;
        public String employeeId;
        public String tableId;
        public String orderId;
        public String response;
        public String msgKO;
        public String stackTraceKO;

        /**
         * Initialized so that the default instance used after a parse failure has a non-null
         * transactionData; a parsed object may still hold null here, which ProcessResponse checks.
         */
        public TransactionData transactionData = new TransactionData();
    }

    /**
     * JSON stored in the payment's infoExtra: ProcessResponse writes the operation and the
     * service's transaction number here, and GetRefundId reads RefundId back.
     */
    public static class Ingenico2InfoExtra {
        public String OPERATION;
        public String RefundId;
    }

    public String transactionResultExtendedText = "";

    public String TAG = "cExporterINGENICO2";

    /**
     * Result code of a successful PaymentResponse; any other result is treated as a failure by the
     * service callbacks and by ProcessResponse.
     */
    public final int RESULT_OK = 100;
    public final int RESULT_DENIED = 101;
    /**
     * Status codes compared with PaymentResponse.getStatus in getStatusMessage; only the timeout,
     * user-cancel, denied and accepted groups get their own text.
     */
    public final int STATUS_ACCEPTED_1 =  -1001;
    public final int STATUS_ACCEPTED_2 =  -1002;
    public final int STATUS_ACCEPTED_3 =  -1003;
    public final int STATUS_ABORTED = -1004;
    public final int STATUS_DENIED_1 = -1010;
    public final int STATUS_DENIED_2 = -1011;
    public final int STATUS_CANCELED_USER = -1020;
    public final int STATUS_TIMEOUT = -1021;
    public final int STATUS_UNKNOWN_1 = -1022;
    public final int STATUS_UNKNOWN_2 = -1023;
    public final int STATUS_UNKNOWN_3 = -1024;
    public final int STATUS_UNKNOWN_4 = -1030;
    public final int STATUS_UNKNOWN_5 = -1031;
    public final int STATUS_UNKNOWN_6 = -1032;
    public final int STATUS_UNKNOWN_7 = -1033;
    public final int STATUS_UNKNOWN_8 = -1034;
    public final int STATUS_UNKNOWN_9 = -1035;
    public final int STATUS_UNKNOWN_10 = -1036;
    public final int STATUS_UNKNOWN_11 = -1037;
    public final int STATUS_UNKNOWN_12 = -1038;

    /**
     * Manual card entry and cancelling a running transaction are switched off for this gateway.
     */
    public cExporterINGENICO2(String Serial, String WorkStationName) {
        super(Serial, WorkStationName);
        mAllowManual = false;
        mAllowCancelTransaction = false;
        CURRENT_PROCESS = null;
    }

    /**
     * Capability answers for the payment skeleton: no cash back, no preauthorization-only mode, no
     * on-screen signature or emailed voucher, and voids remain allowed after closing.
     */
    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public void beforeClosing() {}

    public static boolean isInstanciable(String osName) { return (pBasics.isEquals("TEF00030",osName)); };
    public static boolean isCloseInBatchAvailable(String osName) {return true;}
    public static boolean isForSingleTerminal(String osName) {return true;}
    public static boolean isConfigurable(String osName) {return true;}
    /**
     * Static forms of writing paymentReference and reading the configured payment app for a given
     * instance.
     */
    public static void setReceivedPayment(cExporterINGENICO2 DC, String value) {    DC.paymentReference = value;};
    public static String getPaymentAppOf(cExporterINGENICO2 DC) {    return DC.getPaymentApp();};

    /**
     * The case labels compile because the status fields are final ints initialized with constants,
     * which Java treats as constant expressions. An unlisted status such as STATUS_ABORTED (-1004)
     * falls to the default and yields the generic error text followed by " [-1004]".
     */
    public final String getStatusMessage(int status) {
        switch (status) {
            case STATUS_TIMEOUT:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_TIMEOUT");

            case STATUS_CANCELED_USER:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_USER");

            case STATUS_DENIED_1:
            case STATUS_DENIED_2:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_DENIED");

            case STATUS_ACCEPTED_1:
            case STATUS_ACCEPTED_2:
            case STATUS_ACCEPTED_3:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ACCEPTED");

            default:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR") + " [" + status + "]";
        }
    }

    /**
     * Single result channel for every operation: code is -1 on the error paths, bResult is the
     * success flag, and values is either a message String or a PaymentResponse.
     */
    public interface ResponseCallback {
        void onResult(int code, boolean bResult, Object values);
    }

    protected Thread CURRENT_PROCESS = null;

    protected boolean sendPayment_internal_reint = false;

    /**
     * Value of the paymentApp field set up in defineFields; the last-receipt request passes it to
     * the service.
     */
    public final String getPaymentApp() {
        return getField("paymentApp").value;
    }
    /**
     * Sets the dialog texts and runs the adjust chain, which ends in sendAdjust_internal and so
     * always answers with the not-supported message.
     */
    public final void startAdjustWithDialog(double mAmount, final Double oAmount, final String idExterno, final cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback validCallback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        adjustInternal(mAmount, oAmount, idExterno, paymentStructCommon, validCallback);
    };

    /**
     * Reads RefundId from the infoExtra JSON written by ProcessResponse. It returns "" when
     * paymentStructCommon is null or parsing throws, and null when the JSON parses but has no
     * RefundId entry.
     */
    public String GetRefundId(cTicket.PaymentStructCommon paymentStructCommon) {
        String refundId = "";
        if (paymentStructCommon != null) {
            String _infoExtra = paymentStructCommon.infoExtra;
            com.google.gson.Gson gson = GsonFactory.createGson();
            Ingenico2InfoExtra infoObject;
            try {
                // JSONObject rejects text that is not a JSON object before Gson maps the
                // re-serialized text onto Ingenico2InfoExtra.
                JSONObject jso = new JSONObject(_infoExtra);
                infoObject = gson.fromJson(jso.toString(), Ingenico2InfoExtra.class);
                refundId = infoObject.RefundId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return refundId;
    }

    /**
     * Like the other internal wrappers, this forces code to -1 when no values came back, then
     * relays the result through SendResponseCallback.
     */
    public final void adjustInternal(double mAmount, final Double oAmount, final String idExterno, final cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback validCallback) {
        sendAdjust_internal(mAmount, oAmount, idExterno, paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                if (values==null) code=-1;
                SendResponseCallback(validCallback, true,code, bResult, values);
                return;
            }
        });
    }

    /**
     * Closing is not supported: closeInternal answers with the not-supported message through
     * notifyNotSupported.
     */
    public final void closeWithDialog(final ResponseCallback validCallback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        closeInternal(validCallback);
    };

    @Override
    public boolean doBatchPostAuth(Context context, boolean mustAsk) {
        return false;
    }

    /**
     * The message goes out through the async path, so it is delivered at once when called on the
     * main thread and posted to the main looper otherwise.
     */
    public final void notifyNotSupported(final ResponseCallback validCallback) {
        String msgError = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
        SendResponseCallback(validCallback, true, -1, false, msgError);

        return;    }
    public final void closeInternal(final ResponseCallback validCallback) {
        notifyNotSupported(new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                if (values==null) code=-1;
                SendResponseCallback(validCallback, true,code, bResult, values);
                return;
            }
        });
    }

    /**
     * Sets the dialog texts, then reprintInternal relays the last-receipt result, with code -1
     * when no values came back.
     */
    public final void reprintWithDialog(final cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback validCallback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        reprintInternal(paymentStructCommon, validCallback);
    };

    /**
     * Connects to the service; PrintLastReceiptCallback issues the print request once connected,
     * and PrintLastReceiptServiceCallback later reports the outcome to validCallback.
     */
    public final void printLastReceipt(final cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback validCallback) {
        // Now lets connect to the API
        IngenicoCallbacks.initConnection(mContext, new PrintLastReceiptCallback(this, validCallback));
    }

    public final void reprintInternal( final cTicket.PaymentStructCommon paymentStructCommon, final  ResponseCallback validCallback){
        printLastReceipt(paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                if (values==null) code=-1;
                SendResponseCallback(validCallback, true,code, bResult, values);
                return;
            }
        });
    }

    /**
     * Unlike the other wrappers, this passes code through unchanged, so a successful test reports
     * code 0 from sendTestCommand_internal.
     */
    public final void testDevice(final ResponseCallback validCallback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                SendResponseCallback(validCallback, true, code,bResult, values);
            }
        });
    };

    /**
     * finalCallback receives either a message String when the connection fails or the refund's
     * PaymentResponse.
     */
    public final void voidWithDialog(final double mAmount, final String idExterno, final cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback finalCallback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        voidInternal(mAmount, idExterno, paymentStructCommon, finalCallback);
    };

    public void deviceDisconnect() {
    }

    /**
     * Stores the ticket, currency and total for the skeleton, then starts a sale of mAmount with
     * oAmount as the other amount; a currency of -1 means the configured default. Example: mAmount
     * 10.00 and oAmount 2.00 leave this.mAmount at 12.00, while sendPayment receives 10.00 and
     * 2.00 separately.
     */
    @Override
    public boolean doAutoPayment(Context context, double mAmount, final Double oAmount, int mCur, final boolean hasPreautorization, final String idExterno, sdTicketPayment mTicketPago) {
        ticketpago = mTicketPago;
        mCurrency=(mCur== -1 ? getDefaultCurrency() : mCur);
        this.mAmount = mAmount;
        if (oAmount != null) this.mAmount = oAmount + mAmount;
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendPayment(mAmount, oAmount, idExterno, hasPreautorization, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {

                dismissDialog();
                // A String here is a connection or service error message, reported as PaymentError
                // with that text before any response processing.
                if (values instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) values, code, true);
                    return;
                }

                // With no values, ProcessResponse gets a null response, which sets PaymentError
                // and the undefined-error text; a PaymentResponse fills the result and card fields
                // that are then reported.
                if (values == null) ProcessResponse(code, bResult, (PaymentResponse) null, hasPreautorization, null);
                else ProcessResponse(code, bResult, values, hasPreautorization);
                if (values != null) {
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, code);
                    return;
                } else {
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, code, true);
                }
            }
        });
        return true;
    }

    @Override
    public boolean doManualPayment(Context context,  double mAmount, int mCurrency, sdTicketPayment ticketPago) {
        return false;
    }
    @Override
    public void doInternalManualPayment(String mCardNumber, String mCVC, String mExpire, String mTarjetaID) {
    }

    /**
     * closeWithDialog answers with the not-supported message as a String, which this handler maps
     * to Success with code -1, so a close finishes without a service request.
     */
    @Override
    public void doClose(Context context) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        closeWithDialog(new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                dismissDialog();
                if (values instanceof String) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", code);
                    return;
                }
                if (code == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", code);
                } else
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, "", code);
            }
        });
    }

    /**
     * The adjust chain ends in sendAdjust_internal, so values is the not-supported String and the
     * result is PaymentError with that text. The dialog is shown and dismissed only when
     * askAllways is true.
     */
    @Override
    public boolean doPostAuth(Context context, double mAmount, double oAmount, int mCur, final String idExterno, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment mTicketPago, final boolean askAllways) {
        ticketpago = mTicketPago;
        mCurrency=(mCur== -1 ? getDefaultCurrency() : mCur);
        // Here oAmount is a primitive and is always added, so 20.00 and 3.00 give a total of
        // 23.00.
        this.mAmount = mAmount + oAmount;
        if (askAllways == true) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        startAdjustWithDialog(mAmount, oAmount, idExterno, paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                if (askAllways == true)
                    dismissDialog();
                if (values instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) values, code, true);
                    return;
                }
                ProcessResponse(code, bResult, values);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", code, true);
            }
        });
        return true;
    }

    /**
     * On failure values is the localized message from the print callbacks and is cast to String;
     * on success it is "" and the result is Success.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon mTicketPago, Double mOtherValue, boolean mAskIfQueue, boolean mForceOnePrint) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);
        reprintWithDialog(mTicketPago, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                dismissDialog();
                if (bResult) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", code, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String)values, code, true);
                }
            }
        });
        return true;
    }

    @Override
    public boolean doRefund(Context context,double mAmount, int mCurrency, String accountToken, String extraData, sdTicketPayment ticketPago) {
        return false;
    }

    /**
     * A String reply is shown under the found or not-found heading: the version text on success or
     * the gateway-not-found message on failure.
     */
    @Override
    public boolean doTest(Context context,double mAmount, int mCurrency) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        testDevice(new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                dismissDialog();
                if (values instanceof String) {
                    if (bResult)
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND")+"\n"+values, pEnum.MessageKind.Information);
                    else
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND")+"\n"+values, pEnum.MessageKind.Error);
                } else {
                    if (bResult)
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                    else
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
        });
        return true;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean doCheck(Context context,double mAmount, int mCurrency) {
        return false;
    }

    /**
     * With a ticket present, its getImporte replaces mAmount as the void amount; refundInternal
     * sends it in cents.
     */
    @Override
    public boolean doVoid(Context context,double mAmount, int mCur, final String idExterno, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment mTicketPago) {
        ticketpago = mTicketPago;
        mCurrency=(mCur== -1 ? getDefaultCurrency() : mCur);
        this.mAmount = mAmount;
        if (mTicketPago != null) this.mAmount = mTicketPago.getImporte();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        voidWithDialog(this.mAmount, idExterno, paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                dismissDialog();
                // A String means the connection or call failed; a PaymentResponse with bResult
                // false, meaning its result was not RESULT_OK, is reported as Denied without being
                // processed.
                if (values instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) values, code, true);
                    return;
                } else {
                    if (bResult) {
                        ProcessResponse(code, bResult, values);
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", code, true);
                    } else {
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", code, true);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Fields are defined before loadParameters, and the default currency is applied and saved only
     * when the loaded value is empty, so a stored currency is never replaced here.
     */
    @Override
    public void defineFields() {
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("paymentApp", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PaymentApp"), "DM_INGENICO_PAYMENT_APP", false, "PAYMENTAPP", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        loadParameters();
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
            saveParameters();
        }
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    /**
     * Only the last receipt can be reprinted, which matches printLastReceipt asking the service
     * for the last copy.
     */
    @Override
    public com.selvorix.pos.exporters.cExporterPaymentSkeleton.Reprint allowReprint() {
        return com.selvorix.pos.exporters.cExporterPaymentSkeleton.Reprint.Last;
    }

    /**
     * Truncates toward zero when converting to cents: 12.349 gives 1234.
     */
    public long getAmountFromTotal(double total) {
        long centsAmount = 0;
        centsAmount = (long) (total * 100);
        return centsAmount;
    }

    /**
     * Converts cents back to a total: 1234 gives 12.34.
     */
    public double getTotalFromAmount(long amount) {
        double totalAmount = 0;
        totalAmount = amount / 100.0;
        return totalAmount;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosINGENICO");
    }

    @Override
    public String getConfigurationCaption(String paymentInterface) {
        return "ConfiguracionParametrosINGENICO";
    }
    @Override
    public String getConfigurationHelpCaption(String paymentInterface) {
        return "Ayuda___CONFIGURACIONINGENICO";
    }
    @Override
    public String getConfigurationHelpContent(String paymentInterface) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }
    @Override
    public java.lang.Boolean isPaymentEnabled(Context context) {
        return true;
    }
    @Override
    public String getOptionMenuText(String paymentInterface) {
        return "INGENICO";
    }
    @Override
    public String getOptionMenuImage(String paymentInterface) {
        return "a_menu_ingenico";
    }

    @Override
    public String getFieldHeader() {
        return "INGENICO_";
    }
    /**
     * DecimalFormat uses the default locale's decimal separator, so a comma is swapped for a dot:
     * 3.5 formats as "3,50" in such a locale and returns "3.50". Values are rounded to two places
     * with DecimalFormat's default half-even mode.
     */
    public String getAmountString(double Amount) {
        DecimalFormat f = new DecimalFormat("0.00");
        try {
            String value = f.format(Amount);
            if (value != null) {
                return value.replace(',', '.');
            }
        }
        catch (Exception ex) {}
        return "0.00";
    }
    /**
     * Entry point for sales: it sets the dialog texts, then goes through sendPayment_loop, which
     * forces code -1 on a null reply before relaying to valid_callback.
     */
    public void sendPayment(final double mAmount,final Double oAmount, final String idExterno, final boolean hasPreautorization,final ResponseCallback valid_callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        sendPayment_loop(mAmount, oAmount, idExterno, hasPreautorization, valid_callback);
    }

    /**
     * Connects, reads the service version and replies with code 0 and the ready message plus the
     * version. A RemoteException or connection error replies with code -1 and the
     * gateway-not-found message.
     */
    public void sendTestCommand_internal(final boolean goRemote, final ResponseCallback callback) {
        IngenicoCallbacks.initConnection(mContext, new IngenicoCallbacks.IIngenicoCallback() {
            @Override
            public void onServiceConnected(IIngenicoPaymentService ingenicoPaymentService) {
                try {
                    IngenicoCallbacks.closeConnection(mContext);
                    String f = ingenicoPaymentService.getVersion();
                    String strippedAnswer = "";
                    strippedAnswer=cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD")+"\n";
                    strippedAnswer += cCore.INSTANCE.getMasterLanguageString("INGENICO_API_VERSION") + " " + f;
                    SendResponseCallback(callback, true, 0, true, strippedAnswer);
                    return;
                } catch (RemoteException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e.getMessage();
                    String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
                    SendResponseCallback(callback, true, -1, false, msgError);
                    return;
                }
            }

            @Override
            public void onError() {
                String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
                SendResponseCallback(callback, true, -1, false, msgError);
                return;
            }

            @Override
            public void onServiceDisconnected() {
            }

        });
    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon paymentStructCommon) {
        String _infoExtra = "";
        if (paymentStructCommon != null) {
            _infoExtra = paymentStructCommon.infoExtra;
            com.google.gson.Gson gson = GsonFactory.createGson();
            String result = "0";
            Ingenico2InfoExtra infoObject;
            try {
                JSONObject jso = new JSONObject(_infoExtra);
                infoObject = gson.fromJson(jso.toString(), Ingenico2InfoExtra.class);
                result = "0";
            } catch (Exception e) {
                result = "0";
                e.printStackTrace();
            }

            return result;
        } else
            return "0";
    }
    /**
     * Voids are carried out as refunds of the given amount through refundInternal, with code
     * forced to -1 when no values came back.
     */
    public final void voidInternal(double mAmount,  final String paymentReference, cTicket.PaymentStructCommon paymentStructCommon,final ResponseCallback validCallback) {
        refundInternal(mAmount, paymentReference, paymentStructCommon, new cExporterINGENICO2.ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                if (values==null) code=-1;
                SendResponseCallback(validCallback, true,code, bResult, values);
            }
        });
    }


    /**
     * Delivers a result to validCallback on the main thread: directly when async is false or the
     * current thread is already main, otherwise by posting to the main looper. A null callback is
     * ignored. The String overload below follows the same rules, and Java picks it when the
     * message is statically a String.
     */
    public void SendResponseCallback(ResponseCallback validCallback, boolean async,int code, boolean status, Object message) {
        if (validCallback != null) {
            if (async == false) validCallback.onResult(code,status, message);
            else {
                if (Looper.myLooper() == Looper.getMainLooper()) validCallback.onResult(code,status, message);
                else {
                    Handler h = new Handler(Looper.getMainLooper());
                    Runnable aRunnable = new Runnable() {
                        @Override
                        public void run() {validCallback.onResult(code, status, message);
                        }
                    };
                    h.post(aRunnable);
                }
            }
        }
    }


    /**
     * Adjusts are not supported; the caller always gets code -1, false and the not-supported
     * message.
     */
    public void sendAdjust_internal(final double mAmount, final Double oAmount, final String preauthReference,final cTicket.PaymentStructCommon paymentStructCommon,final ResponseCallback valid_callback) {
        String errorMessage;
        errorMessage = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
        SendResponseCallback(valid_callback, true, -1, false, errorMessage);
    };
    /**
     * Amounts go to the service in cents through BigDecimal, so 12.34 becomes 1234.00, and the
     * other amount is zero for voids. OPERATION is set to VOID before connecting so that
     * ProcessResponse records it.
     */
    public final void refundInternal(double mAmount, String paymentReference, cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback validCallback) {
        // raw gateway amount is in cents
        final BigDecimal amount = BigDecimal.valueOf(mAmount).multiply(BigDecimal.valueOf(100));
        final BigDecimal oAmount = BigDecimal.valueOf(0);

        this.OPERATION="VOID";
        IngenicoCallbacks.initConnection(mContext, new Ingenico2RefundCallback(this, amount, paymentStructCommon, oAmount, validCallback));
    }

    /**
     * Relays the sale result, replacing the code with -1 when no values came back.
     */
    public void sendPayment_loop(final double mAmount,final Double oAmount, final String preauthReference,final boolean hasPreautorization,final ResponseCallback valid_callback) {
        sendPayment_internal(mAmount, oAmount, preauthReference, hasPreautorization, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean bResult, Object values) {
                if (values==null) code=-1;
                SendResponseCallback(valid_callback, true, code, bResult, values);
                return;
            }
        });

    };
    /**
     * Converts both amounts to cents with BigDecimal: 10.0 and 2.0 become 1000.0 and 200.0, and a
     * null oAmount gives 0. OPERATION is set to SALE before connecting so ProcessResponse records
     * it for this sale.
     */
    public void sendPayment_internal(final double mAmount,final Double oAmount, final String preauthReference,final boolean hasPreautorization,final ResponseCallback validCallback) {
        // raw gateway amount is in cents
        final BigDecimal amount = BigDecimal.valueOf(mAmount).multiply(BigDecimal.valueOf(100));
        final BigDecimal oAmount2 = oAmount!=null ? BigDecimal.valueOf(oAmount).multiply(BigDecimal.valueOf(100)) : BigDecimal.valueOf(0);

        this.OPERATION="SALE";
        IngenicoCallbacks.initConnection(mContext, new Ingenico2SalePaymentCallback(this, amount, oAmount2, validCallback));
    }

    /**
     * Treats the response as one without preauthorization.
     */
    public void ProcessResponse(int mCode, boolean bResult, Object values) {
        ProcessResponse(mCode, bResult, values, false);
    }

    /**
     * Only a PaymentResponse is processed; any other values type leaves the result fields and
     * onlyAuth untouched.
     */
    public void ProcessResponse(int mCode, boolean bResult, Object values, boolean hasPreauthorization) {
        if (values instanceof PaymentResponse) {
            PaymentResponse paymentResponse = (PaymentResponse) values;
            ProcessResponse(mCode, bResult, paymentResponse, hasPreauthorization, null);
        }
    }

    /**
     * Maps a response onto the skeleton's result fields. A null response gives PaymentError, a
     * result other than RESULT_OK gives MessageError with the status text, and RESULT_OK gives
     * Success and fills the card data, amount and infoExtra.
     */
    public void ProcessResponse(int mCode, boolean bResult, PaymentResponse Response, boolean hasPreauthorization, Object data) {
        // Check the response
        if (Response == null) {
            transactionResult = PaymentResult.PaymentError;
            this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            this.transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        }
        else {
            if (Response.getResult() != RESULT_OK) {
                transactionResult = PaymentResult.MessageError;
                transactionResultText = "PR_DENIED";
                transactionResultExtendedText = getStatusMessage(Response.getStatus());
            } else {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            }
            if (transactionResult == PaymentResult.Success) {
                transactionStringDate = CurrentDateProvider.getCurrentDate();
                transactionStringTime = TimeStringHelper.currentTimeString();
                // Parse failures are swallowed and a default AdditionalData is used, so bad or
                // missing JSON still yields a success, with null card fields.
                String additionalData = Response.getAdditionalData();
                AdditionalData ad = null;
                Gson gson = GsonFactory.createGson();
                try {
                    JSONObject jso = new JSONObject(additionalData);
                    ad = gson.fromJson(jso.toString(), AdditionalData.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ad = null;
                }
                if (ad == null) ad = new AdditionalData();
                if (ad.transactionData != null) {
                    carholderNumber = ad.transactionData.carholderNumber;
                    referenceNumber = ad.transactionData.referenceNumber;
                    authCode = ad.transactionData.authCode;
                    carholderExpires = ad.transactionData.carholderExpires;
                    carholderName = ad.transactionData.carholderName2;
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
                // Service amounts are in cents, so 1234 becomes "12.34".
                transactionAmount = String.valueOf((double)Response.getAmount() / 100d);
                // Overrides the reference taken from the additional data with the one reported
                // through onPaymentReceived.
                referenceNumber = paymentReference;
                if (ad.transactionData != null) {
                    // Entry modes outside 0 to 7 leave entryMethod as it was.
                    switch (ad.transactionData.entryMode) {
                        case  0x00:
                            this.entryMethod="MSR";
                            break;
                        case  0x01:
                            this.entryMethod="MANUAL";
                            break;
                        case  0x02:
                            this.entryMethod="CHIP";
                            break;
                        case  0x03:
                            this.entryMethod="WALLET";
                            break;
                        case  0x04:
                            this.entryMethod="CONTACTLESS";
                            break;
                        case  0x05:
                            this.entryMethod="SCANNER";
                            break;
                        case  0x06:
                            this.entryMethod="MSR FALLBACK";
                            break;
                        case  0x07:
                            this.entryMethod="MANUAL FALLBACK";
                            break;
                    }

                }
                AID = "";
                RRN = "";
                // The service's transaction number is stored as RefundId so that GetRefundId can
                // read it back from infoExtra.
                Ingenico2InfoExtra payment2InfoExtra = new Ingenico2InfoExtra();
                payment2InfoExtra.OPERATION=this.OPERATION;
                payment2InfoExtra.RefundId=Response.getTransactionNumber();
                infoExtra = gson.toJson(payment2InfoExtra, Ingenico2InfoExtra.class);
                transactionSymbol = "$";
            }

        }
            // Later checks override earlier ones, so SALE, POSTAUTH or RETURN in the text clears a
            // PREAUTH match, as in "PREAUTHSALE"; VOID matches none of them and gives false.
            if (OPERATION != null) {
                onlyAuth = false;
                if (OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
                if (OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
                if (OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
                if (OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
            } else onlyAuth = false;

    }


    /**
     * Same delivery rules as the Object overload, chosen when the message is statically a String.
     */
    public void SendResponseCallback(ResponseCallback validCallback, boolean async,int code, boolean status, String message) {
        if (validCallback != null) {
            if (async == false) validCallback.onResult(code,status, message);
            else {
                if (Looper.myLooper() == Looper.getMainLooper()) validCallback.onResult(code,status, message);
                else {
                    Handler h = new Handler(Looper.getMainLooper());
                    Runnable aRunnable = new Runnable() {
                        @Override
                        public void run() {validCallback.onResult(code, status, message);
                        }
                    };
                    h.post(aRunnable);
                }
            }
        }
    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    @Override
    public void requestScreenSignature() {

    }
}
