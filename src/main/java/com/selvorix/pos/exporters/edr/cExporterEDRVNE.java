/*
 * Drives a cash-handling device with HTTPS JSON POSTs to one base URL built from the configured
 * device address. It covers sales, refunds, withdrawals, refills, emptying, level reads, daily
 * close, configuration, reboot, door opening and status tests. Most commands follow the same path:
 * a do* method opens a dialog, a request or send method starts a worker thread that posts one
 * request whose tipo field selects the command, and accepted long-running commands hand over to a
 * poll method that asks again once a second until a final state or a time limit. Results travel
 * back through layers of ResponseCallback wrappers, each re-posted to the main looper after
 * callbackDelayMillis. OPERATION, OPERATION_ID and cancelRequested are shared between flows, and
 * ProcessResponse turns a successful sale or void into transaction fields plus a JSON infoExtra.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.cloud.system.EmptyCloudPullRunnable;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.cExporterSkeleton;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Most payment-terminal hooks of the skeleton are answered with fixed values. Each device command
 * has nested request and response classes that Gson maps field by field, so renaming a public
 * field changes the JSON key sent to or read from the device.
 */
public class cExporterEDRVNE extends cExporterEDRSkeleton {

    /**
     * Set by ProcessResponse: empty on success, the failure explanation otherwise, and the
     * UNDEFINED_ERROR text when no result data arrived.
     */
    public String transactionResultExtendedText = "";

    public String TAG = "cExporterEDRVNE";

    /**
     * Stored as JSON in infoExtra by ProcessResponse and parsed back by getEdrInfoExtra, so these
     * field names are the persisted keys. Amounts are in currency units, already divided by 100.
     */
    public static class EdrVneInfoExtra {
        public double amountRequested;
        public double amountEntered;
        public double amountReturned;
    }

    /**
     * These static capability queries ignore the exporter code and return fixed answers, except
     * isInstanciable below.
     */
    public static boolean isForSingleTerminal(String exporterCode) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String exporterCode) {
        return false;
    }

    public static boolean isDailyCloseAvailable() {
        return true;
    }

    public static boolean isConfigurable(String exporterCode) {
        return true;
    }

    /**
     * True only when the exporter code equals the string EDR00003, so this class is created for
     * that one code.
     */
    public static boolean isInstanciable(String exporterCode) {
        if (pBasics.isEquals("EDR00003",exporterCode))
            return true;
        else
            return false;

    }

    /**
     * Poll time limits in seconds. The poll methods multiply them by 1000 and compare against
     * elapsed milliseconds: sale, refund and withdrawal polls give up after 300 s (300000 ms),
     * refill and emptying polls after 600 s (600000 ms).
     */
    public final int shortTimeoutSeconds = 300;
    public final int longTimeoutSeconds = 600;
    public final int defaultTimeoutSeconds = longTimeoutSeconds;

    /**
     * Command numbers written into each request's tipo field. Every command goes to the same URL,
     * so the device tells commands apart only by this number, and changing a value changes which
     * command is sent.
     */
    public final int saleCode = 1;
    public final int salePollCode = 2;
    public final int saleCancelCode = 3;
    public final int levelsCode = 20;
    public final int setConfigCode = 82;
    public final int testCode = 81;
    public final int startRefillCode = 30;
    public final int endRefillCode = 31;
    public final int refillPollCode = 33;
    public final int withdrawalCode = 10;
    public final int withdrawalPollCode = 11;
    public final int refundCode = 65;
    public final int refundPollCode = 66;
    public final int closeCode = 55;
    public final int rebootCode = 91;
    public final int emptyingCheckCode = 52;
    public final int hopperEmptyCode = 50;
    public final int recyclerEmptyCode = 51;
    public final int emptyingPollCode = 53;
    public final int versionCode = 60;

    /**
     * Reset to false at the start of doAutoPayment and doFill, and set to true when a
     * refill-finish or sale-cancel command succeeds. pollRefillStatus reads it to end the refill
     * loop once the device stops reporting refillOn as 1.
     */
    public boolean cancelRequested = false;
    /**
     * Set to "SALE" by sendPayment_internal and to "VOID" by the refund and withdrawal senders.
     * ProcessResponse derives onlyAuth from it, so it must be set before the result is processed.
     */
    protected String OPERATION;
    /**
     * Holds the id returned by the last accepted sale request. doPaymentCancel sends it in the
     * cancel request, and it keeps its value after that sale has finished.
     */
    protected String OPERATION_ID;
    protected boolean sendPayment_internal_reint;
    protected Thread CURRENT_PROCESS = null;

    /**
     * Every command posts to this one URL; the command is chosen by the body, not the path. The
     * URL is rebuilt on each request, so a changed address field takes effect on the next call.
     */
    private String buildBaseUrl() {
        return "https://" + getDeviceIP() + "/selfcashapi/";
    }

    /**
     * Package-level static access to the private URL builder, so code in the same package can
     * reach the same endpoint without its own copy of the format.
     */
    static String bridgeBaseUrl(cExporterEDRVNE exporter) {
        return exporter.buildBaseUrl();
    }

    @Override
    public void defineFields() {
        // Device address field. getDeviceIP reads it back by the name commDestIp, so both names
        // must stay in step.
        addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DeviceIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        // Nine image buttons follow, each built with the same chain of setters: two-line caption,
        // a drawable and a fixed editor height of 120. Only the field name, caption key, drawable
        // and the third argument differ.
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_get_status)
                .setEditorHeight(120);

        addField("levelsButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetLevels"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_levels)
                .setEditorHeight(120);

        addField("configButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Config"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_send_configuration)
                .setEditorHeight(120);

        addField("rebootButton", pEnum.EditorKindEnum.Button, 10, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Reboot"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_reboot)
                .setEditorHeight(120);

        addField("refillButton", pEnum.EditorKindEnum.Button, 10, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Refill"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_refill)
                .setEditorHeight(120);

        addField("openDoorButton", pEnum.EditorKindEnum.Button, 10, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_OpenDoor"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_open_door)
                .setEditorHeight(120);

        addField("emptyingButton", pEnum.EditorKindEnum.Button, 11, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Emptying"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_emptying)
                .setEditorHeight(120);

        addField("resetLevelsButton", pEnum.EditorKindEnum.Button, 11, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Reseting"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_reset_levels)
                .setEditorHeight(120);

        addField("closeButton", pEnum.EditorKindEnum.Button, 11, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Close"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true)
                .setIsImageTextButton(true)
                .setTwoLinesCaption(true)
                .setDrawableResource(R.drawable.exp_daily_close)
                .setEditorHeight(120);

        // Runs after every field above has been added, so all field definitions exist when it is
        // called.
        loadParameters();

    }

    /**
     * This override and the ones below give the framework fixed answers: no voucher printing,
     * email, screen signature or reprint, no pre-authorisation and no cash back.
     */
    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public boolean hasElectronicLock() {
        return false;
    }

    @Override
    public void doInternalManualPayment(String creditCardNumber, String year, String month, String cvv2) {
    }

    @Override
    public cExporterPaymentSkeleton.Reprint allowReprint() {
        return cExporterPaymentSkeleton.Reprint.Never;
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

    @Override
    public boolean isCloseable() {
        return false;
    }

    /**
     * Result is amountEntered minus amountReturned from the stored JSON. For example, entered
     * 20.00 and returned 7.50 give 12.50. doVoid uses this value as the amount to withdraw. A null
     * string gives 0.0.
     */
    @Override
    public double getAmountToReturn(String paymentInfoExtra) {
        if (paymentInfoExtra != null)
            return ((getEdrInfoExtra(paymentInfoExtra).amountEntered - getEdrInfoExtra(paymentInfoExtra).amountReturned));
        else
            return 0.0;
    }

    /**
     * Turns off manual entry and transaction cancelling, and marks the device kind as EDR for the
     * base class.
     */
    public cExporterEDRVNE(String code, String connectorName) {
        super(code, connectorName);
        mAllowManual = false;
        mAllowCancelTransaction = false;
        mPaymentDeviceKind = cExporterPaymentSkeleton.PaymentDeviceKind.EDR;
    }

    /**
     * Starts a sale and returns true at once. The outcome arrives later through
     * AutoPaymentResultCallback once the send-and-poll chain ends.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double tipAmount, int currency, boolean showDialog, String paymentType, sdTicketPayment _ticketpago) {
        ticketpago = _ticketpago;
        // A currency of -1 means "use the default currency".
        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount;
        // mAmount includes the tip, but the dialog below is given only the base amount.
        if (tipAmount != null)
            mAmount += tipAmount;

        this.cancelRequested = false;


        // When the dialog is closed, postCompletionAction runs with timeOut false, which posts
        // CancelConfirmTask with a null listener.
        showDialog(() -> postCompletionAction(context, false, null, null));
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogAmountValues(amount, 0.0, 0.0);

        sendPayment(amount, tipAmount, paymentType, showDialog, new AutoPaymentResultCallback(this, context, showDialog));

        return true;
    }

    // region sendPayment()

    public void sendPayment(double amount, Double tipAmount, String paymentType, boolean showDialog, final ResponseCallback callback) {
        // Updates the dialog text before any network work, so the user sees progress while the
        // worker thread connects.
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        sendPayment_loop(amount, tipAmount, paymentType, showDialog, callback);
    }

    /**
     * Sale request body. importo carries the total in hundredths. refundable and credit_card are
     * sent with the defaults shown. sendGetLevels reuses this class, so its level request also
     * carries these defaults.
     */
    public static class EdrVneSaleRequest {
        public int tipo;
        public long importo;
        public int refundable = 1;
        public String opName;
        public String operatore;
        public int credit_card = 0;
    }

    /**
     * req_status 1 means the device accepted the sale. id then keys the polling and any cancel.
     * Any other status is reported through getNackMessage(mess).
     */
    public static class EdrVneSaleResponse {
        public int tipo;
        public int req_status;
        public String id;
        public int mess;
        public int importo;
    }

    /**
     * Sends the sale command on a new thread. If accepted, it starts polling; if not, it reports a
     * failure with messageCode -1 and a String message.
     */
    public void sendPayment_internal(final double amount, final Double tipAmount, String paymentType, boolean showDialog, final ResponseCallback callback) {

        // A null tip counts as zero, so the request total is never short of a value.
        double newamount = 0;
        if (tipAmount != null)
            newamount = tipAmount;

        final double _tipAmount = newamount;

        // Set on the calling thread before the worker starts, so OPERATION is already "SALE" when
        // any result of this sale is processed.
        OPERATION = "SALE";

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildBaseUrl();
                EdrVneSaleRequest requestobject = new EdrVneSaleRequest();
                requestobject.tipo = saleCode;
                requestobject.operatore = psCommon.INSTANCE.getMCodigoUsuario();
                requestobject.opName = getOpName();
                // Both parts are rounded to two decimals, scaled to hundredths and cut to long,
                // then added. For example, 12.50 plus a 1.25 tip are sent as 1250 + 125 = 1375.
                double a = pBasics.roundd(amount, 2);
                double b = pBasics.roundd(_tipAmount, 2);
                long roundedAmount = (long) pBasics.roundd((a * 100), 2);
                long roundedTipAmount = (long) pBasics.roundd((b * 100), 2);
                requestobject.importo = roundedAmount + roundedTipAmount;

                Gson gson = new Gson();
                // Blocking HTTP call. It runs on this worker thread, never on the UI thread.
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));

                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneSaleResponse responseobject = gson.fromJson(response.getResponse(), EdrVneSaleResponse.class);
                    if (responseobject != null) {
                        // On acceptance the id is kept for cancellation, and polling gets the same
                        // hundredths total, so the dialog and result use the amount actually
                        // requested.
                        if (responseobject.req_status == 1) {
                            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_PAGO"), cExporterPaymentSkeleton.StatusKind.Normal);
                            OPERATION_ID = responseobject.id;
                            // The poll start time is taken here, so the 300 s limit counts from
                            // the device's acceptance, not from the button press.
                            sendPaymentPolling(new Date(), responseobject.id, roundedAmount +roundedTipAmount , callback);
                        } else {
                            SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                        }
                    } else {
                        // Gson returns null for an empty body, which leads to this generic payment
                        // error.
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT"));
                    }
                } else {
                    // Non-200 status or no response at all: the generic error text, with the raw
                    // body appended when there is one.
                    String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
                    if (response != null) {
                        errorMessage += "\n" + response.getResponse();
                    }
                    SendResponseCallback(callback, true, -1, false, errorMessage);
                }
            }
        }).start();
    }

    /**
     * Each poll round runs on a brand-new thread. The round sleeps, then posts back here on the
     * main looper, which starts the next thread; there is no long-lived loop to stop.
     */
    public void sendPaymentPolling(final Date _dateTime, final String transactionId, final long roundedAmount, final ResponseCallback callback) {
        new Thread(() -> { pollSaleStatus(transactionId, callback, roundedAmount, _dateTime); }).start();
    }

    /**
     * Converts the device's hundredths to currency units for the dialog. For example, 1375
     * requested, 2000 inserted and 625 rest show as 13.75, 20.00 and 6.25. It is posted to the
     * main looper from the poll thread.
     */
    public final void showSaleAmounts(long roundedAmount, EdrVneSalePollingResponse responseobject) {
        EdrVneSalePollingResponse.PaymentDetails details = responseobject.payment_details;
        setDialogAmountValues(roundedAmount / 100.0, details.inserted / 100.0, details.rest / 100.0);
    }

    // Asks the device for the sale status once a second until it ends or the timeout expires
    public final void pollSaleStatus(final String transactionId, final ResponseCallback callback, final long roundedAmount, final Date _dateTime) {
        String url = buildBaseUrl();
        EdrVneSalePollingRequest requestobject = new EdrVneSalePollingRequest();
        requestobject.tipo = salePollCode;
        requestobject.id = transactionId;
        requestobject.opName = getOpName();
        Gson gson = new Gson();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
        // Only a 200 response is parsed. Every other path ends with a null result, which
        // sendPayment_loop turns into messageCode -1.
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                EdrVneSalePollingResponse responseobject = gson.fromJson(response.getResponse(), EdrVneSalePollingResponse.class);
                if (responseobject != null) {
                    if (responseobject.req_status == 1) {
                        // The dialog amounts are refreshed on every accepted poll, even one that
                        // is about to end the sale.
                        new Handler(Looper.getMainLooper()).post(() -> showSaleAmounts(roundedAmount, responseobject));
                        int paymentStatus = responseobject.payment_status;
                        // payment_status 1 ends the sale. The checks below decide between user
                        // cancel, cash returned and success.
                        if (paymentStatus == 1) {
                            EdrVneSalePollingResponse.PaymentDetails details = responseobject.payment_details;
                            // Nothing inserted is treated as a user cancel. It is the only sale
                            // path that reports messageCode -2, and its String result keeps that
                            // code through the wrapper.
                            if (details.inserted == 0L) {
                                SendResponseCallback(callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("EDR_USER_CANCELLED"));
                                return;
                            }
                            // Status "returned", matched ignoring case, means the cash went back.
                            // It fails with the literal text RETURNED.
                            if (pBasics.isEqualsIgnoreCase("returned", details.status)) {
                                SendResponseCallback(callback, true, -1, false, "RETURNED");
                                return;
                            }
                            // Success result in currency units, for example 1375, 2000 and 625
                            // hundredths become 13.75, 20.00 and 6.25. ProcessResponse later reads
                            // these values.
                            EdrVneData data = new EdrVneData();
                            data.operationResult = "success";
                            data.referenceId = responseobject.id;
                            data.amountRequested = roundedAmount / 100.0;
                            data.amountEntered = responseobject.payment_details.inserted / 100.0;
                            data.amountReturned = responseobject.payment_details.rest / 100.0;
                            SendResponseCallback(callback, true, -1, true, data);
                            return;
                        }
                        // For status 2 only the two listed detail statuses end the poll. Any other
                        // detail status falls through to the timeout check and polling continues.
                        if (paymentStatus == 2) {
                            if (pBasics.isEqualsIgnoreCase("notcompleted", responseobject.payment_details.status)) {
                                SendResponseCallback(callback, true, -1, false, "NOTCOMPLETED");
                                return;
                            }
                            if (pBasics.isEqualsIgnoreCase("returned", responseobject.payment_details.status)) {
                                SendResponseCallback(callback, true, -1, false, "RETURNED");
                                return;
                            }
                        }
                        // After 300 s from acceptance the poll stops with a null result, so the
                        // caller sees a failure with messageCode -1.
                        if ((new Date().getTime() - _dateTime.getTime()) >= (1000L * shortTimeoutSeconds)) {
                            SendResponseCallback(callback, true, -1, false, null);
                            return;
                        }
                        // Sleeps on this worker thread, then hands the next round to the main
                        // looper, keeping the original start time so the limit still covers the
                        // whole sale.
                        Thread.sleep(1000L);
                        new Handler(Looper.getMainLooper()).post(() -> sendPaymentPolling(_dateTime, transactionId, roundedAmount, callback));
                        return;
                    }
                    // The device refused the poll (req_status not 1); its mess code becomes a
                    // readable message.
                    SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                    return;
                }
                SendResponseCallback(callback, true, -1, false, null);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                SendResponseCallback(callback, true, -1, false, null);
                return;
            }
        }
        SendResponseCallback(callback, true, -1, false, null);
    }

    /**
     * Poll body: the command number, the sale id from the accepted request and the operator name.
     */
    public static class EdrVneSalePollingRequest {
        public int tipo;
        public String id;
        public String opName;
    }

    /**
     * payment_status decides when the sale ends, and payment_details carries the cash amounts in
     * hundredths.
     */
    public static class EdrVneSalePollingResponse {
        public int tipo;
        public int req_status;
        public String id;
        public int mess;
        public PaymentDetails payment_details;
        public int payment_status;

        /**
         * inserted and rest feed the dialog and the result. status is compared, ignoring case,
         * against "returned" and "notcompleted".
         */
        public static class PaymentDetails {
            public long amount;
            public long inserted;
            public String status;
            public long rest;
            public long not_returned;
        }
    }

    /**
     * Wraps the caller's callback so that any null result is reported with messageCode -1, then
     * re-posts it. A sale result therefore reaches the caller after two delayed hops.
     */
    public void sendPayment_loop(final double amount, final Double tipAmount, final String paymentType, final boolean showDialog, final ResponseCallback callback) {
        sendPayment_internal(amount, tipAmount, paymentType, showDialog, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean ack, Object result) {
                // A String result, such as the user-cancel message, keeps its own code, so -2
                // survives; timeouts and null results become -1.
                if (result == null) messageCode = -1;
                SendResponseCallback(callback, true, messageCode, ack, result);
            }
        });

    }

    /**
     * Delivers a result by posting to a Handler after callbackDelayMillis. The callback never runs
     * inside the caller's stack. A null callback is ignored.
     */
    public void SendResponseCallback(final ResponseCallback callback, final boolean runInNewThread, final int messageCode, final boolean ack, final Object result) {
        if (callback != null) {
            // With runInNewThread false it posts to the current thread's looper, so such a caller
            // must run on a looper thread. Every call in this class passes true.
            if (!runInNewThread) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    public void run() {
                        callback.onResult(messageCode, ack, result);
                    }
                }, callbackDelayMillis);
            } else {

                // Both branches post to the main looper. When already on the main thread the post
                // still defers the callback, so the caller's own code finishes first.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        public void run() {
                            callback.onResult(messageCode, ack, result);
                        }
                    }, callbackDelayMillis);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            callback.onResult(messageCode, ack, result);
                        }
                    }, callbackDelayMillis);
                }
            }
        }
    }

    /**
     * Same behaviour as the Object overload. The compiler picks this one when the result is typed
     * String or is a bare null literal.
     */
    public void SendResponseCallback(final ResponseCallback callback, final boolean runInNewThread, final int messageCode, final boolean ack, final String result) {

        if (callback != null) {

            if (!runInNewThread) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    public void run() {
                        callback.onResult(messageCode, ack, result);
                    }
                }, callbackDelayMillis);
            }
            else{

                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        public void run() {
                            callback.onResult(messageCode, ack, result);
                        }
                    }, callbackDelayMillis);
                }
                else{
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            callback.onResult(messageCode, ack, result);
                        }
                    }, callbackDelayMillis);
                }
            }
        }
    }

    /**
     * messageCode is -1 for most outcomes, -2 for a sale the user cancelled or a refill poll that
     * timed out, and 0 for accepted finish or cancel commands. result is an EdrVneData, a String
     * message or null.
     */
    public interface ResponseCallback {
        void onResult(int messageCode, boolean success, Object result);
    }

    /**
     * Delay added by every SendResponseCallback hop. A sale result passes two hops, the poll and
     * the sendPayment_loop wrapper, so it arrives about 400 ms after the last poll.
     */
    public long callbackDelayMillis = 200;

    /**
     * Short form used after a void; it processes the result as a normal, non-pre-auth operation.
     */
    public void ProcessResponse(int messageCode, boolean success, Object result) {
        ProcessResponse(messageCode, success, result, false);
    }

    /**
     * Only EdrVneData results are processed. Any other result type returns without touching the
     * transaction fields.
     */
    public void ProcessResponse(int messageCode, boolean success, Object result, boolean onlyPreAuth) {
        if (result instanceof EdrVneData) {
            ProcessResponse(messageCode, success, (EdrVneData) result, onlyPreAuth, null);
        }
    }

    public void ProcessResponse(int messageCode, boolean success, EdrVneData result, boolean onlyPreAuth, Object ticketpago) {

        EdrVneData _resultObject = result;

        // No data at all is treated as a payment error with the undefined-error text.
        if (_resultObject == null) {
            transactionResult = cExporterPaymentSkeleton.PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            // Only the exact text "success" counts as approval. Every other operationResult is
            // recorded as a user cancel with the explanation text.
            if (pBasics.isEquals("success",_resultObject.operationResult) == true) {
                transactionResult = cExporterPaymentSkeleton.PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            } else {
                transactionResult = cExporterPaymentSkeleton.PaymentResult.UserCancel;
                transactionResultText = _resultObject.operationResultExplanation;
                transactionResultExtendedText = transactionResultText;
            }

        }

        // Transaction fields are filled only on success, so a failed result leaves the previous
        // date, amount and reference unchanged.
        if (transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            // Requested plus returned, formatted as "#.00" with any comma replaced by a dot. For
            // example, 10.00 and 0.50 give "10.50"; values below one have no leading digit, so
            // 0.50 alone gives ".50".
            transactionAmount = new DecimalFormat("#.00").format(_resultObject.amountRequested + _resultObject.amountReturned).replace(",", ".");
            referenceNumber = _resultObject.referenceId;

            // infoExtra is rebuilt from scratch as the JSON of EdrVneInfoExtra, which
            // getEdrInfoExtra and getAmountToReturn read back later.
            infoExtra = null;
            EdrVneInfoExtra infoextraObject = new EdrVneInfoExtra();
            infoextraObject.amountRequested = _resultObject.amountRequested;
            infoextraObject.amountEntered = _resultObject.amountEntered;
            infoextraObject.amountReturned = _resultObject.amountReturned;
            Gson gson = new Gson();
            infoExtra = gson.toJson(infoextraObject, EdrVneInfoExtra.class);
        }

        // Later matches override earlier ones, so an operation containing both PREAUTH and SALE
        // ends with onlyAuth false. The "SALE" and "VOID" values set in this class both end with
        // onlyAuth false.
        if (this.OPERATION != null) {
            onlyAuth = false;

            if (this.OPERATION.toUpperCase().contains("PREAUTH")) {
                onlyAuth = true;
            }

            if (this.OPERATION.toUpperCase().contains("SALE")) {
                onlyAuth = false;
            }

            if (this.OPERATION.toUpperCase().contains("POSTAUTH")) {
                onlyAuth = false;
            }

            if (this.OPERATION.toUpperCase().contains("RETURN")) {
                onlyAuth = false;
            }

        } else {
            onlyAuth = false;
        }


    }

    /**
     * Parses the JSON written by ProcessResponse and copies the three amounts into the base-class
     * type. It returns null for null input, for a JSON null, or when parsing throws, because the
     * exception is swallowed.
     */
    @Override
    public cExporterEDRSkeleton.EdrInfoExtra getEdrInfoExtra(String paymentInfoExtra) {

        if (paymentInfoExtra != null) {
            try {
                Gson gson = new Gson();
                EdrVneInfoExtra _responseInfoExtra = gson.fromJson(paymentInfoExtra, EdrVneInfoExtra.class);
                if (_responseInfoExtra != null) {
                    cExporterEDRSkeleton.EdrInfoExtra response = new cExporterEDRSkeleton.EdrInfoExtra();
                    response.amountRequested = _responseInfoExtra.amountRequested;
                    response.amountEntered = _responseInfoExtra.amountEntered;
                    response.amountReturned = _responseInfoExtra.amountReturned;
                    return response;
                } else
                    return null;
            } catch (Exception ex) {
            }
        }

        return null;
    }


    // endregion

    // region doClose()

    public static class EdrVneCloseRequest {
        public int tipo;
        public String opName;
    }

    /**
     * Gson fills these fields by name from the device reply; any key missing from the reply leaves
     * its field at 0.
     */
    public static class EdrVneCloseResponse {
        public int tipo;
        public int req_status;
        public int mess;
        public long total_in;
        public long total_out;
        public long total_content;
        public long total_payments;
        public long total_operator_in;
        public long total_operator_out;
        public long start_date;
        public long date;
    }

    /**
     * Runs DailyCloseTask on its own thread and returns at once; the task reports through the
     * given callback.
     */
    public void sendClose_internal(boolean showProgress, final ResponseCallback callback) {
        Thread thread = new Thread(new DailyCloseTask(this, callback));
        thread.start();
    }

    /**
     * Shows the dialog, then sends the close. Closing the dialog and reporting the outcome are
     * both handled by notifyPaymentOutcome.
     */
    @Override
    public void doClose(Context context) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        requestClose(((messageCode, success, result) -> {
            notifyPaymentOutcome(messageCode, success, result);
        }));
    }


    /**
     * Shared by close, stacker cancellation and emptying. The reported outcome depends only on
     * success; the result's type and content are not passed on, and the dialog is dismissed first.
     */
    public final void notifyPaymentOutcome(int messageCode, boolean success, Object result) {
        dismissDialog();
        if (result instanceof String) {
            if (success) {
                if (onExporterPaymentCallBack != null)
                    onExporterPaymentCallBack.onResult(this, cExporterPaymentSkeleton.PaymentResult.Success, "", -1, null, null);
            } else {
                if (onExporterPaymentCallBack != null)
                    onExporterPaymentCallBack.onResult(this, cExporterPaymentSkeleton.PaymentResult.PaymentError, "", -1, null, null);
            }
        } else {
            if (success) {
                if (onExporterPaymentCallBack != null)
                    onExporterPaymentCallBack.onResult(this, cExporterPaymentSkeleton.PaymentResult.Success, "", -1, null, null);
            } else {
                if (onExporterPaymentCallBack != null)
                    onExporterPaymentCallBack.onResult(this, cExporterPaymentSkeleton.PaymentResult.PaymentError, "", -1, null, null);
            }
        }
    }

    /**
     * Adds one more delayed hop to the main looper without changing the code, flag or result.
     */
    public void requestClose(ResponseCallback callback) {
        sendClose_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    // endregion

    // region onDismissDialog()

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    public void deviceDisconnect() {

    }

    // endregion

    // region requestConfig()

    public static class EdrVneConfigRequest {
        public int tipo;
        public Config config;

        /**
         * The constructor sets the nested config object, so the body always carries it, for
         * example {"tipo":0,"config":{"single_payment":2}} before tipo and opName are set.
         */
        public EdrVneConfigRequest(){
            config=new Config();
            config.single_payment=2;
        }

        /**
         * Gson serializes this package-private field as well, since it maps fields regardless of
         * access level.
         */
        public static class Config {
            int single_payment = 2;
        }

        public String opName;
    }

    public static class EdrVneConfigResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    /**
     * Runs ConfigTask on a separate thread and returns immediately.
     */
    public void sendConfigCommand_internal(boolean showProgress, final ResponseCallback callback){
        Thread thread = new Thread(new ConfigTask(this, callback));
        thread.start();
    }

    public void requestConfig(ResponseCallback callback) {
        sendConfigCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    /**
     * The result is shown as a plain found or not-found message through showDeviceCommandResult.
     */
    @Override
    public boolean doSetConfig(Context context) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        requestConfig(this::showDeviceCommandResult);
        return true;
    }

    /**
     * Shared result display for config, reboot and test. A String result is appended under the
     * found or not-found text. It uses mContext rather than the Context given to the do* method.
     */
    public final void showDeviceCommandResult(int messageCode, boolean success, Object result) {
        dismissDialog();
        if (result instanceof String) {
            if (success) {
                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + ((String) result), pEnum.MessageKind.Information);
            } else {
                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + ((String) result), pEnum.MessageKind.Error);
            }
        } else {
            if (success) {
                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
            } else {
                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
            }
        }
    }

    // endregion



    @Override
    public String getFieldHeader() {
        // Prefix for this exporter's stored configuration fields.
        return "EDRVNE_";
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosEDRTEST");
    }


    @Override
    public String getConfigurationCaption(String fieldPrefix) {
        // Unlike the no-argument overload above, this one returns the language key itself rather
        // than its translated text.
        return "ConfiguracionParametrosEDRTEST";
    }

    @Override
    public String getConfigurationHelpCaption(String fieldPrefix) {
        return "Ayuda___CONFIGURACIONEDRTEST";
    }

    @Override
    public String getConfigurationHelpContent(String fieldPrefix) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    /**
     * A missing address becomes an empty string, so buildBaseUrl never joins the literal text
     * "null" into the URL.
     */
    public String getDeviceIP() {
        String paymentPort = getField("commDestIp").value;
        if (paymentPort == null)
            paymentPort = "";
        return paymentPort;
    }

    @Override
    public String getOptionMenuText(String fieldprefix) {
        return "VNE";
    }


    // region requestReboot()


    public void sendRebootCommand_internal(boolean showProgress, final ResponseCallback callback) {
        // Runs RebootTask on its own thread; the showProgress argument is not passed on.
        Thread thread = new Thread(new RebootTask(this, callback));
        thread.start();
    }

    @Override
    public String getOptionMenuImage(String fieldprefix) {
        return "a_menu_edr";
    }

    public void requestReboot(ResponseCallback callback) {
        sendRebootCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    /**
     * Same dialog and result display as doSetConfig, with the reboot command sent instead.
     */
    @Override
    public boolean doReboot(Context context) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        requestReboot(this::showDeviceCommandResult);
        return true;
    }

    public static class EdrVneRebootRequest {
        public int tipo;
        public String opName;
        /**
         * Sent with the default shown unless changed before serialization.
         */
        public int restart = 1;
    }

    public static class EdrVneRebootResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    // endregion

    // region requestVersion()

    public static class EdrVneVersionRequest {
        /**
         * Version request and response shapes: the command number and operator name go out, and a
         * version string comes back with the usual status and mess fields.
         */
        public int tipo;
        public String opName;
    }

    public static class EdrVneVersionResponse {
        public int tipo;
        public int req_status;
        public int mess;
        public String version;
    }

    // endregion

    // region requestRefund()

    public static class EdrVneRefundRequest {
        /**
         * id is the identifier of the sale being refunded; sendRefund_internal fills it from the
         * transaction id it was given.
         */
        public int tipo;
        public String id;
        public String opName;
    }

    public static class EdrVneRefundResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    // endregion



    // region sendRefundPolling()

    public void sendRefundPolling(final Date _dateTime, final String transactionId, final ResponseCallback callback) {
        // Same one-thread-per-round scheme as the sale poll; the start time is passed along so the
        // limit covers the whole refund.
        new Thread(() -> { pollRefundStatus(transactionId,callback, _dateTime); }).start();
    }

    /**
     * Shows toRefund as the requested amount and refunded as the third value, both divided by 100;
     * the middle value stays 0.
     */
    public final void showRefundAmounts(EdrVneRefundPollingResponse responseobject) {
        setDialogAmountValues(responseobject.toRefund / 100.0, 0.0, responseobject.refunded / 100.0);
    }

    // Asks the device for the refund status once a second until it completes or the timeout expires
    public final void pollRefundStatus(final String transactionId, final ResponseCallback callback, final Date _dateTime) {
        String url = buildBaseUrl();
        // The refund poll body carries only the command number and id; this request class has no
        // operator name field.
        EdrVneRefundPollingRequest requestobject = new EdrVneRefundPollingRequest();
        requestobject.tipo = refundPollCode;
        requestobject.id = transactionId;
        Gson gson = new Gson();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                EdrVneRefundPollingResponse responseobject = gson.fromJson(response.getResponse(), EdrVneRefundPollingResponse.class);
                if (responseobject != null) {
                    if (responseobject.req_status == 1) {
                        new Handler(Looper.getMainLooper()).post(() -> showRefundAmounts(responseobject));
                        // Unlike the sale poll, this match is case-sensitive, so only the exact
                        // text "completed" ends the refund successfully.
                        if (pBasics.isEquals("completed", responseobject.refund_status)) {
                            EdrVneData data = new EdrVneData();
                            data.operationResult = "success";
                            data.referenceId = responseobject.id;
                            // Result in currency units with nothing entered. For example, toRefund
                            // 1375 and refunded 1375 give 13.75 requested and 13.75 returned.
                            data.amountRequested = responseobject.toRefund / 100.0;
                            data.amountEntered = 0.0;
                            data.amountReturned = responseobject.refunded / 100.0;
                            SendResponseCallback(callback, true, -1, true, data);
                            return;
                        }
                        // After 300 s from the accepted refund request the poll gives up with a
                        // null result.
                        if ((new Date().getTime() - _dateTime.getTime()) >= (1000L * shortTimeoutSeconds)) {
                            SendResponseCallback(callback, true, -1, false, null);
                            return;
                        }
                        Thread.sleep(1000L);
                        new Handler(Looper.getMainLooper()).post(() -> sendRefundPolling(_dateTime, transactionId, callback));
                        return;
                    }
                    SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                    return;
                }
                SendResponseCallback(callback, true, -1, false, null);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                SendResponseCallback(callback, true, -1, false, null);
                return;
            }
        }
        SendResponseCallback(callback, true, -1, false, null);
    }

    public static class EdrVneRefundPollingRequest {
        public int tipo;
        public String id;
    }

    /**
     * refund_status ends the poll; toRefund and refunded are in hundredths.
     */
    public static class EdrVneRefundPollingResponse {
        public int tipo;
        public int req_status;
        public String id;
        public String refund_status;
        public int mess;
        public long toRefund;
        public long refunded;
    }

    // endregion

    // region sendWithdrawalPolling()

    public static class EdrVneWithdrawalRequest {
        /**
         * importo is the withdrawal in hundredths, set by sendWithdrawal_internal.
         */
        public int tipo;
        public long importo;
        public String opName;
        public String taglio = "all";
    }

    /**
     * The id returned here, not the caller's transaction id, keys the withdrawal polling.
     */
    public static class EdrVneWithdrawalResponse {
        public int tipo;
        public int req_status;
        public String id;
        public int mess;
        public long importo;
    }

    public static class EdrVneWithdrawalPollingRequest {
        public int tipo;
        public String id;
        public String opName;
    }

    public static class EdrVneWithdrawalPollingResponse {
        public int tipo;
        public int req_status;
        public String id;
        public int mess;
        public PaymentDetails payment_details;
        /**
         * withdraw_status 1 ends the poll successfully; any other value keeps polling until the
         * time limit.
         */
        public int withdraw_status;

        public static class PaymentDetails {
            public long amount;
            /**
             * Both values are in hundredths and are divided by 100 for display and for the result.
             */
            public long withdrawed;
        }
    }

    public void sendWithdrawalPolling(final double amount, final Date _dateTime, final String transactionId, final ResponseCallback callback) {
        // Carries the requested amount in currency units so the dialog has a value to show even if
        // the device sends no details.
        new Thread(() -> { pollWithdrawalStatus(transactionId, amount, callback, _dateTime); }).start();
    }

    /**
     * Uses the device's figures when present. Otherwise it falls back to the requested amount, for
     * example 7.50 shown with 0.00 in the other two slots.
     */
    public final void showWithdrawalAmounts(EdrVneWithdrawalPollingResponse responseobject, double amount) {
        EdrVneWithdrawalPollingResponse.PaymentDetails details = responseobject.payment_details;
        if (details != null) {
            setDialogAmountValues(details.amount / 100.0, 0.0, details.withdrawed / 100.0);
            return;
        }
        setDialogAmountValues(amount, 0.0, 0.0);
    }

    // Asks the device for the withdrawal status once a second until it ends or the timeout expires
    public final void pollWithdrawalStatus(final String transactionId, final double amount, final ResponseCallback callback, final Date _dateTime) {
        String url = buildBaseUrl();
        EdrVneWithdrawalPollingRequest requestobject = new EdrVneWithdrawalPollingRequest();
        requestobject.tipo = withdrawalPollCode;
        requestobject.id = transactionId;
        requestobject.opName = getOpName();
        Gson gson = new Gson();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                EdrVneWithdrawalPollingResponse responseobject = gson.fromJson(response.getResponse(), EdrVneWithdrawalPollingResponse.class);
                if (responseobject != null) {
                    if (responseobject.req_status == 1) {
                        // The amounts are refreshed on every accepted poll round, not only on
                        // completion.
                        new Handler(Looper.getMainLooper()).post(() -> showWithdrawalAmounts(responseobject, amount));
                        if (responseobject.withdraw_status == 1) {
                            new Handler(Looper.getMainLooper()).post(() -> showWithdrawalAmounts(responseobject, amount));
                            // Success result in currency units: details.amount becomes the
                            // requested amount, details.withdrawed the returned amount, and
                            // nothing counts as entered.
                            EdrVneData data = new EdrVneData();
                            data.operationResult = "success";
                            data.referenceId = responseobject.id;
                            EdrVneWithdrawalPollingResponse.PaymentDetails details = responseobject.payment_details;
                            data.amountRequested = details.amount / 100.0;
                            data.amountEntered = 0.0;
                            data.amountReturned = details.withdrawed / 100.0;
                            SendResponseCallback(callback, true, -1, true, data);
                            return;
                        }
                        // Same 300 s limit as sales and refunds, counted from when the withdrawal
                        // was accepted.
                        if ((new Date().getTime() - _dateTime.getTime()) >= (1000L * shortTimeoutSeconds)) {
                            SendResponseCallback(callback, true, -1, false, null);
                            return;
                        }
                        Thread.sleep(1000L);
                        new Handler(Looper.getMainLooper()).post(() -> sendWithdrawalPolling(amount, _dateTime, transactionId, callback));
                        return;
                    }
                    // The device refused the poll; its mess code is turned into the readable
                    // message.
                    SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                    return;
                }
                SendResponseCallback(callback, true, -1, false, null);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                SendResponseCallback(callback, true, -1, false, null);
                return;
            }
        }
        SendResponseCallback(callback, true, -1, false, null);
    }

    // endregion

    // region requestLevels()

    public static class EdrVneStatusResponse {
        /**
         * Reply to the levels command: coin counts and totals under hopper, note slots and the
         * stacker map under recycler.
         */
        public int tipo;
        public Recycler recycler;
        public Hopper hopper;

        /**
         * The moneta_N counts feed the coin rows of sendGetLevels, where N/100 is the coin value:
         * moneta_1 becomes 0.01 and moneta_200 becomes 2.00.
         */
        public static class Hopper {
            public int error;
            public String mess;

            /**
             * Both totals are in hundredths; sendGetLevels divides them by 100 and adds the
             * matching recycler total.
             */
            public long stacker;
            public long totalInRecycle;

            public int moneta_1;
            public int moneta_1_min_level;
            public int moneta_1_max_level;
            public int moneta_1_alert;

            public int moneta_1_accept;
            public int moneta_1_recycle;

            public int moneta_2;
            public int moneta_2_min_level;
            public int moneta_2_max_level;
            public int moneta_2_alert;

            public int moneta_2_accept;
            public int moneta_2_recycle;

            public int moneta_5;
            public int moneta_5_min_level;
            public int moneta_5_max_level;
            public int moneta_5_alert;

            public int moneta_10;
            public int moneta_10_min_level;
            public int moneta_10_max_level;
            public int moneta_10_alert;

            public int moneta_5_accept;
            public int moneta_5_recycle;

            public int moneta_10_accept;
            public int moneta_10_recycle;

            public int moneta_20;
            public int moneta_20_min_level;
            public int moneta_20_max_level;
            public int moneta_20_alert;

            public int moneta_20_accept;
            public int moneta_20_recycle;

            public int moneta_50;
            public int moneta_50_min_level;
            public int moneta_50_max_level;
            public int moneta_50_alert;

            public int moneta_50_accept;
            public int moneta_50_recycle;

            public int moneta_100;
            public int moneta_100_min_level;
            public int moneta_100_max_level;
            public int moneta_100_alert;

            public int moneta_100_accept;
            public int moneta_100_recycle;

            public int moneta_200;
            public int moneta_200_min_level;
            public int moneta_200_max_level;
            public int moneta_200_alert;

            public int moneta_200_accept;
            public int moneta_200_recycle;
        }

        /**
         * Up to four note slots, each naming its own value, plus a stacker map keyed by note value
         * in hundredths.
         */
        public static class Recycler {
            public int error;
            public String mess;

            public int stacker;
            public int totalInRecycle;

            public Banconota banconota_1;
            public Banconota banconota_2;
            public Banconota banconota_3;
            public Banconota banconota_4;

            /**
             * Looked up by getUnitsStacker with keys such as 500 or 10000; a value missing from
             * the map reads as zero units.
             */
            public LinkedTreeMap<Long, Long> detailNotesStacker;

            public static class DetailNotesStacker {
                @SerializedName(value = "500", alternate = "500")
                public int a500;

                @SerializedName(value = "1000", alternate = "1000")
                public int a1000;

                @SerializedName(value = "2000", alternate = "2000")
                public int a2000;

                @SerializedName(value = "5000", alternate = "5000")
                public int a5000;

                @SerializedName(value = "10000", alternate = "10000")
                public int a10000;

                @SerializedName(value = "20000", alternate = "20000")
                public int a20000;

                @SerializedName(value = "50000", alternate = "50000")
                public int a50000;

            }

            /**
             * valore is compared with a note value in hundredths, for example 1000 for a 10-unit
             * note, and quantita is returned as the unit count.
             */
            public static class Banconota {
                public int valore;
                public int quantita;
                public int min_level;
                public int max_level;
                public int alert;
            }
        }
    }

    // endregion

    // region doFill()

    public static class EdrVneStartRefillRequest {
        public int tipo;
        public String opName;
        /**
         * Sent with the default shown; the refill command carries no amount.
         */
        public int acceptAll = 1;
    }

    public static class EdrVneStartRefillResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    public void sendRefillCommand_internal(boolean showProgress, final ResponseCallback callback) {
        // Runs StartRefillTask on its own thread; the showProgress argument is not passed on.
        new Thread(new StartRefillTask(this, callback)).start();
    }

    public void requestRefill(ResponseCallback callback) {
        sendRefillCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    @Override
    public boolean doFill(Context context) {
        // Cleared first so a true left over from an earlier finished refill does not end the new
        // refill's poll on its first round.
        cancelRequested = false;
        // Closing the fill dialog calls postFillAction with timeOut false, which posts
        // CompleteRefillPrompt.
        showFillDialog(new cExporterEDRSkeleton.FillDialogCallback() {
            @Override
            public void onResult() {
                postFillAction(context, false);
            }
        });
        setFillDialogMainText(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"));
        setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The result goes to onRefillResult, which chooses between an error message, the timeout
        // path and the OK message.
        requestRefill((messageCode, success, result) -> onRefillResult(context, messageCode, success, result));
        return true;
    }

    /**
     * -1 failures show the error message, appending the text when the result is a String. -2
     * failures, produced when the refill poll times out, go to postFillAction with timeOut true.
     * Success shows the OK message.
     */
    public final void onRefillResult(Context context, int messageCode, boolean success, Object result) {
        dismissFillDialog();
        if (success == false) {
            if (messageCode == -1) {
                dismissFillDialog();
                if (result instanceof String) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_KO") + "\n" + ((String) result), pEnum.MessageKind.Error);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_KO"), pEnum.MessageKind.Error);
                }
            }
            if (messageCode == -2) {
                postFillAction(context, true);
            }
        } else {
            pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_OK"), pEnum.MessageKind.Information);
        }
    }

    public static class EdrVneRefillPollingRequest {
        public int tipo;
    }

    /**
     * refillOn 1 means a refill is still running; amountRefill is the amount loaded so far, in
     * hundredths.
     */
    public static class EdrVneRefillPollingResponse {
        public int tipo;
        public int req_status;
        public int mess;
        public int refillOn;
        public long amountRefill;
    }

    public void sendRefillPolling(final Date _dateTime, final ResponseCallback callback) {
        // Same per-round new thread as the other polls, with no amount to carry.
        new Thread(() -> { pollRefillStatus(_dateTime, callback); }).start();
    }

    /**
     * Converts hundredths with the app's number format. For example, 12345 is formatted as 123.45
     * after the filled label.
     */
    public final void showRefillAmount(EdrVneRefillPollingResponse responseobject) {
        double filled = responseobject.amountRefill / 100.0;
        setFillDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_FILLED") + ": " + psCommon.INSTANCE.getNFormat().format(filled), cExporterPaymentSkeleton.StatusKind.Normal);
    }

    // Asks the device for the refill status once a second until the refill is finished, cancelled or timed out
    public final void pollRefillStatus(final Date _dateTime, final ResponseCallback callback) {
        String url = buildBaseUrl();
        EdrVneRefillPollingRequest requestobject = new EdrVneRefillPollingRequest();
        requestobject.tipo = refillPollCode;
        Gson gson = new Gson();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                EdrVneRefillPollingResponse responseobject = gson.fromJson(response.getResponse(), EdrVneRefillPollingResponse.class);
                if (responseobject != null) {
                    if (responseobject.req_status == 1) {
                        // While refillOn is 1 the amount is only shown and the cancel flag is not
                        // checked, so the loop keeps going.
                        if (responseobject.refillOn == 1) {
                            new Handler(Looper.getMainLooper()).post(() -> showRefillAmount(responseobject));
                        } else if (cancelRequested) {
                            SendResponseCallback(callback, true, -1, true, null);
                            return;
                        }
                        // After 600 s it gives up with messageCode -2, which onRefillResult sends
                        // to the timeout message.
                        if ((new Date().getTime() - _dateTime.getTime()) >= (1000L * longTimeoutSeconds)) {
                            SendResponseCallback(callback, true, -2, false, null);
                            return;
                        }
                        Thread.sleep(1000L);
                        new Handler(Looper.getMainLooper()).post(() -> sendRefillPolling(_dateTime, callback));
                        return;
                    }
                    // The device refused the poll; its mess code becomes a readable message,
                    // reported with -1.
                    SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                    return;
                }
                SendResponseCallback(callback, true, -1, false, null);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                SendResponseCallback(callback, true, -1, false, null);
                return;
            }
        }
        SendResponseCallback(callback, true, -1, false, null);
    }

    // endregion



    // region sendRefillFinish()

    public static class EdrVneEndRefillRequest {
        public int tipo;
        public String opName;
    }

    public static class EdrVneEndRefillResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    /**
     * Sends the end-refill command once, without polling. Acceptance is reported with messageCode
     * 0 and a null result, a refusal with the VNE_ERROR text plus the mess message.
     */
    public void sendRefillFinishCommand_internal(boolean showProgress, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildBaseUrl();
                EdrVneEndRefillRequest requestobject = new EdrVneEndRefillRequest();
                requestobject.tipo = endRefillCode;
                requestobject.opName = getOpName();
                Gson gson = new Gson();
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneEndRefillResponse responseobject = gson.fromJson(response.getResponse(), EdrVneEndRefillResponse.class);
                    if (responseobject != null) {
                        if (responseobject.req_status == 1) {
                            SendResponseCallback(callback, true, 0, true, null);
                        } else {
                            // The generic error text and the device's mess explanation are joined
                            // on two lines.
                            SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("VNE_ERROR") + "\n" + getNackMessage(responseobject.mess));
                        }
                    } else {
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("VNE_ERROR"));
                    }
                } else {
                    SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("VNE_ERROR"));
                }
            }
        }).start();
    }

    /**
     * Adds another delayed main-looper hop before onRefillFinishResult runs.
     */
    public void requestRefillFinish(ResponseCallback callback) {
        sendRefillFinishCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    /**
     * Only sends the finish command. The running refill poll sees cancelRequested on a later round
     * and then ends the refill flow itself.
     */
    public boolean doFillCancel(Context context) {
        setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISHING"), cExporterPaymentSkeleton.StatusKind.Normal);
        requestRefillFinish((messageCode, success, result) -> onRefillFinishResult(context, messageCode, success, result));
        return true;
    }

    /**
     * Success only sets cancelRequested; the final OK message comes from onRefillResult once the
     * poll stops. Failures show an error using the given Context.
     */
    public final void onRefillFinishResult(Context context, int messageCode, boolean success, Object result) {
        dismissFillDialog();
        if (result instanceof String) {
            if (success == false) {
                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_KO") + "\n" + ((String) result), pEnum.MessageKind.Error);
            } else {
                cancelRequested = true;
            }
        } else {
            if (success == false) {
                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_KO"), pEnum.MessageKind.Error);
            } else {
                cancelRequested = true;
            }
        }
    }

    // endregion




    // region postFillAction()

    public final void postFillAction(Context context, boolean timeOut) {
        // Both branches post to the main looper. timeOut is true only when onRefillResult receives
        // the -2 code from a timed-out poll.
        if (!timeOut) {
            new Handler(Looper.getMainLooper()).post(new CompleteRefillPrompt(this, context));
        } else {
            new Handler(Looper.getMainLooper()).post(new TimeoutMessageTask(this, context));
        }
    }

    // endregion

    // region doPaymentCancel()

    public boolean doPaymentCancel(Context context) {
        // Progress is shown through the fill dialog's status setter, and onPaymentCancelResult
        // later dismisses the fill dialog.
        setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // Cancels the sale whose id sendPayment_internal stored. If no sale was accepted yet, the
        // id is null and Gson leaves it out of the body.
        requestPaymentFinish(OPERATION_ID, (messageCode, success, result) -> onPaymentCancelResult(context, messageCode, success, result));
        return true;
    }

    /**
     * Same shape as onRefillFinishResult: success sets cancelRequested and shows nothing, failure
     * shows the cancel error.
     */
    public final void onPaymentCancelResult(Context context, int messageCode, boolean success, Object result) {
        dismissFillDialog();
        if (result instanceof String) {
            if (success == false) {
                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLED_KO") + "\n" + ((String) result), pEnum.MessageKind.Error);
            } else {
                cancelRequested = true;
            }
        } else {
            if (success == false) {
                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLED_KO"), pEnum.MessageKind.Error);
            } else {
                cancelRequested = true;
            }
        }
    }

    // endregion

    // region requestPaymentFinish()

    public static class EdrVneSaleCancelRequest {
        public int tipo;
        public String id;
        /**
         * Sent with the default shown unless changed before serialization.
         */
        public int tipo_annullamento=2;
        public String opName;
    }

    public static class EdrVneSaleCancelResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    /**
     * One-shot cancel command keyed by the sale id. Acceptance is reported with messageCode 0 and
     * a null result.
     */
    public void sendPaymentFinishCommand_internal(final String transactionId, boolean showProgress, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildBaseUrl();
                EdrVneSaleCancelRequest requestobject = new EdrVneSaleCancelRequest();
                requestobject.tipo = saleCancelCode;
                requestobject.opName = getOpName();
                requestobject.id = transactionId;
                Gson gson = new Gson();
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneSaleCancelResponse responseobject = gson.fromJson(response.getResponse(), EdrVneSaleCancelResponse.class);
                    if (responseobject != null) {
                        if (responseobject.req_status == 1) {
                            SendResponseCallback(callback, true, 0, true, null);
                        } else {
                            SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("VNE_ERROR") + "\n" + getNackMessage(responseobject.mess));
                        }
                    } else {
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("VNE_ERROR"));
                    }
                } else {
                    SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("VNE_ERROR"));
                }
            }
        }).start();
    }

    public void requestPaymentFinish(String transactionId, ResponseCallback callback) {
        sendPaymentFinishCommand_internal(transactionId, false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    // endregion

    // region getGratuity()

    @Override
    public String getGratuity(cTicket.PaymentStructCommon ticketpago) {
        // A fixed gratuity of "0", matching allowCashBack false.
        return "0";
    }

    // endregion




    // region doReprint()

    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon ticketpago, Double tipAmount, boolean withGratuity, boolean delegate) {

        // Reprinting sends nothing to the device; startReprint completes through local
        // acknowledgement only.
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The callback receives success true and a null result after two delayed hops, so the
        // reprint reports Success.
        startReprint(ticketpago, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                dismissDialog();
                if (success) {
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", messageCode, true);
                } else {
                    // On failure result is expected to be a String, because it is cast without a check.
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, (String) result, messageCode, true);
                }
            }
        });
        return true;
    }


    /**
     * Result object passed from the poll methods to the do* callbacks and ProcessResponse. Amounts
     * are already in currency units.
     */
    public static class EdrVneData {
        public String operationResult;
        public String operationResultExplanation;
        public double amountRequested;
        public double amountEntered;
        public double amountReturned;
        public String referenceId;

    }

    /**
     * Updates the dialog text, then hands straight to acknowledgeVoid, which makes no device
     * request.
     */
    public void startReprint(cTicket.PaymentStructCommon ticketpago, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        acknowledgeVoid(ticketpago, callback);
    }

    /**
     * Reports success at once with a null result, after one delayed hop.
     */
    public void acknowledgeReprint(cTicket.PaymentStructCommon ticketpago, ResponseCallback callback) {
        SendResponseCallback(callback, true, -1, true, null);
    }

    /**
     * Turns the null result into messageCode -1 and adds a second hop, as the other loop wrappers
     * do.
     */
    public void acknowledgeVoid(cTicket.PaymentStructCommon ticketpago, final ResponseCallback callback) {
        acknowledgeReprint(ticketpago, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                if (result == null)
                    messageCode = -1;
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }


    // endregion

    // region doVoid()

    @Override
    public boolean doVoid(Context context, double amount, int currency, String transactionId, cTicket.PaymentStructCommon ticketpagoCommon, sdTicketPayment _ticketpago) {
        // Stored for the base class, in the same way doAutoPayment stores them.
        ticketpago = _ticketpago;
        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount;
        // With a stored ticket, the amount becomes what the device kept: entered minus returned
        // from the ticket's infoExtra, for example 20.00 - 7.50 = 12.50.
        if (_ticketpago != null)
            mAmount = getAmountToReturn(_ticketpago.getPAYMENT_INFOEXTRA());

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The transaction id passed here is null, so sendVoid_internal takes the withdrawal branch
        // for mAmount.
        sendVoid(mAmount, null, ticketpagoCommon, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                dismissDialog();
                // A String result is an error message and is reported as a payment error before
                // the success flag is looked at.
                if (result instanceof String) {
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, messageCode, true);
                    return;
                }
                // Transaction fields are filled from the withdrawal data before Success is
                // reported, so they are ready when the base class handles the result.
                if (success) {
                    ProcessResponse(messageCode, true, result);
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", messageCode, true);
                    return;
                }
                PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Denied, "", messageCode, true);
            }
        });
        return true;
    }

    public void sendVoid(double amount, String transactionId, cTicket.PaymentStructCommon ticketpago, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        sendVoid_loop(amount, transactionId, ticketpago, callback);
    }

    /**
     * Same null-to-minus-one wrapper and extra delayed hop as sendPayment_loop.
     */
    public void sendVoid_loop(double amount, String transactionId, cTicket.PaymentStructCommon ticketpago, final ResponseCallback callback) {
        sendVoid_internal(amount, transactionId, ticketpago, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                if (result == null)
                    messageCode = -1;
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    // With a transaction id the sale is refunded, otherwise the amount is withdrawn
    public void sendVoid_internal(double amount, String transactionId, cTicket.PaymentStructCommon ticketpago, ResponseCallback callback) {
        if (pBasics.isNotNullAndEmpty(transactionId)) {
            sendRefund_internal(amount, transactionId, ticketpago, callback);
            return;
        }
        sendWithdrawal_internal(amount, transactionId, ticketpago, callback);
    }

    public void sendRefund_internal(double amount, final String transactionId, cTicket.PaymentStructCommon ticketpago, final ResponseCallback callback) {
        // Marks the operation before the thread starts, so ProcessResponse sets onlyAuth false for
        // this result.
        OPERATION = "VOID";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildBaseUrl();
                EdrVneRefundRequest requestobject = new EdrVneRefundRequest();
                requestobject.tipo = refundCode;
                requestobject.opName = getOpName();
                requestobject.id = transactionId;
                Gson gson = new Gson();
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneRefundResponse responseobject = gson.fromJson(response.getResponse(), EdrVneRefundResponse.class);
                    if (responseobject != null) {
                        if (responseobject.req_status == 1) {
                            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_REFUND"), cExporterPaymentSkeleton.StatusKind.Normal);
                            // The refund is polled with the same id it was requested for; the
                            // reply carries no new id.
                            sendRefundPolling(new Date(), transactionId, callback);
                        } else {
                            SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                        }
                    } else {
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFUND"));
                    }
                } else {
                    String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFUND");
                    if (response != null) {
                        errorMessage += "\n" + response.getResponse();
                    }
                    SendResponseCallback(callback, true, -1, false, errorMessage);
                }
            }
        }).start();
    }

    public void sendWithdrawal_internal(final double amount, String transactionId, cTicket.PaymentStructCommon ticketpago, final ResponseCallback callback) {
        OPERATION = "VOID";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rounded to two decimals, then to hundredths. For example, 7.50 is sent as 750.
                long roundedAmount = (long) pBasics.roundd(pBasics.roundd(amount, 2) * 100.0, 2);
                String url = buildBaseUrl();
                EdrVneWithdrawalRequest requestobject = new EdrVneWithdrawalRequest();
                requestobject.tipo = withdrawalCode;
                requestobject.opName = getOpName();
                requestobject.importo = roundedAmount;
                Gson gson = new Gson();
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneWithdrawalResponse responseobject = gson.fromJson(response.getResponse(), EdrVneWithdrawalResponse.class);
                    if (responseobject != null) {
                        if (responseobject.req_status == 1) {
                            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_REFUND"), cExporterPaymentSkeleton.StatusKind.Normal);
                            // Polls with the id from the reply and passes the amount in currency
                            // units for the dialog fallback.
                            sendWithdrawalPolling(amount, new Date(), responseobject.id, callback);
                        } else {
                            SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                        }
                    } else {
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFUND"));
                    }
                } else {
                    String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFUND");
                    if (response != null) {
                        errorMessage += "\n" + response.getResponse();
                    }
                    SendResponseCallback(callback, true, -1, false, errorMessage);
                }
            }
        }).start();
    }

    // endregion



    // region getAmountFromTotal()

    public long getAmountFromTotal(double amount) {
        // Math.round goes to the nearest hundredth rather than truncating, so a product that lands
        // just under a whole number, such as 1998.9999999999998, still becomes 1999.
        return Math.round(amount * 100);
    }

    // endregion

    // region getTotalFromAmount()

    public double getTotalFromAmount(long amount) {
        // Inverse of getAmountFromTotal. For example, 1375 becomes 13.75.
        return amount / 100.0;
    }

    // endregion

    public String getAmountString(double amount) {
        // Always two decimals with a dot separator whatever the locale. For example, 5 gives
        // "5.00". It falls back to "0.00" if formatting fails.
        NumberFormat format = new DecimalFormat("0.00");
        try {
            String value = format.format(amount);
            if (value != null) {
                return value.replace(',', '.');
            }
        } catch (Exception ex) {
        }
        return "0.00";
    }



    // region sendGetLevels()

    @Override
    public boolean doGetLevels(Context context) {
        // Starts the read and returns false without waiting. The levels appear later through
        // showLevels or an error message.
        sendGetLevels();
        return false;
    }

    public void sendGetLevels() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildBaseUrl();
                // Reuses the sale request class, so the levels body also carries importo 0 and the
                // refundable and credit_card defaults.
                EdrVneSaleRequest requestobject = new EdrVneSaleRequest();
                requestobject.tipo = levelsCode;
                requestobject.opName = getOpName();
                Gson gson = new Gson();
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneStatusResponse responseobject = gson.fromJson(response.getResponse(), EdrVneStatusResponse.class);
                    if (responseobject != null) {

                        // The levels model is built and shown on the main looper, since showLevels
                        // and the language lookups run there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels edrLevels = new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.EdrLevels();
                                // Recycler rows find their count by matching the note value in
                                // hundredths against the four slots. For example, the 10€ row
                                // looks for valore 1000.
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "5€"), 5.0, getUnitsRecycler(responseobject.recycler, 500)));
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "10€"), 10.0, getUnitsRecycler(responseobject.recycler, 1000)));
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "20€"), 20.0, getUnitsRecycler(responseobject.recycler, 2000)));
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "50€"), 50.0, getUnitsRecycler(responseobject.recycler, 5000)));
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "100€"), 100.0, getUnitsRecycler(responseobject.recycler, 10000)));
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "200€"), 200.0, getUnitsRecycler(responseobject.recycler, 20000)));
                                edrLevels.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "500€"), 500.0, getUnitsRecycler(responseobject.recycler, 50000)));

                                // Stacker rows take their counts from the detailNotesStacker map
                                // using the same hundredths keys.
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "5€"), 5.0, getUnitsStacker(responseobject.recycler, 500)));
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "10€"), 10.0, getUnitsStacker(responseobject.recycler, 1000)));
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "20€"), 20.0, getUnitsStacker(responseobject.recycler, 2000)));
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "50€"), 50.0, getUnitsStacker(responseobject.recycler, 5000)));
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "100€"), 100.0, getUnitsStacker(responseobject.recycler, 10000)));
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "200€"), 200.0, getUnitsStacker(responseobject.recycler, 20000)));
                                edrLevels.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"), "500€"), 500.0, getUnitsStacker(responseobject.recycler, 50000)));


                                // Coin rows read the moneta counts directly; the second argument
                                // is the coin value in currency units.
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,01€"), 0.01, responseobject.hopper.moneta_1));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,02€"), 0.02, responseobject.hopper.moneta_2));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,05€"), 0.05, responseobject.hopper.moneta_5));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,10€"), 0.1, responseobject.hopper.moneta_10));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,20€"), 0.2, responseobject.hopper.moneta_20));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "0,50€"), 0.5, responseobject.hopper.moneta_50));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "1,00€"), 1.0, responseobject.hopper.moneta_100));
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"), "2,00€"), 2.0, responseobject.hopper.moneta_200));

                                // One extra row with value 1.0 whose count is the hopper's stacker
                                // figure.
                                edrLevels.coinLevels.add(new EdrLevels.CoinLevel("Stacker", 1.0, responseobject.hopper.stacker));

                                // Both totals add a recycler field and a hopper field divided by
                                // 100. For example, stackers of 5000 and 1250 give coinsTotal
                                // 62.50.
                                edrLevels.coinsTotal = ((responseobject.recycler.stacker / 100.0) + (responseobject.hopper.stacker / 100.0));
                                edrLevels.notesTotal = ((responseobject.recycler.totalInRecycle / 100.0) + (responseobject.hopper.totalInRecycle / 100.0));

                                showLevels(edrLevels);

                            }
                        });


                    } else {
                        // A reply that parses to null shows the levels read error without any
                        // detail.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_LEVELS"), pEnum.MessageKind.Error);
                            }
                        });
                    }
                } else {
                    // For a non-200 status or no response, the raw body is appended to the error
                    // when there is one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_LEVELS");
                            if (response != null) {
                                errorMessage += "\n" + response.getResponse();
                            }
                            pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), errorMessage, pEnum.MessageKind.Error);
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Checks the four slots in order and returns the first slot whose valore equals the requested
     * value. For example, banconota_2 with valore 1000 and quantita 7 gives 7 for the 10€ row. It
     * returns 0 when nothing matches or the recycler is null.
     */
    public long getUnitsRecycler(EdrVneStatusResponse.Recycler edrVneStatusResponse, long importo) {
        if (edrVneStatusResponse != null) {
            if (edrVneStatusResponse.banconota_1 != null) {
                if (edrVneStatusResponse.banconota_1.valore == importo) {
                    return edrVneStatusResponse.banconota_1.quantita;
                }
            }
            if (edrVneStatusResponse.banconota_2 != null) {
                if (edrVneStatusResponse.banconota_2.valore == importo) {
                    return edrVneStatusResponse.banconota_2.quantita;
                }
            }
            if (edrVneStatusResponse.banconota_3 != null) {
                if (edrVneStatusResponse.banconota_3.valore == importo) {
                    return edrVneStatusResponse.banconota_3.quantita;
                }
            }
            if (edrVneStatusResponse.banconota_4 != null) {
                if (edrVneStatusResponse.banconota_4.valore == importo) {
                    return edrVneStatusResponse.banconota_4.quantita;
                }
            }

            return 0;
        } else
            return 0;
    }

    /**
     * The long argument is boxed to a Long key for the map lookup. A null recycler, a missing map
     * or a missing key all give 0.
     */
    public long getUnitsStacker(EdrVneStatusResponse.Recycler edrRVNeStatusResponse, long value) {
        if (edrRVNeStatusResponse != null && edrRVNeStatusResponse.detailNotesStacker != null) {
            Long units = edrRVNeStatusResponse.detailNotesStacker.get(value);
            if (units != null) {
                return units.longValue();
            } else
                return 0;
        } else
            return 0;
    }

    // endregion

    // region doOpenDoor()

    public static class EdrVneOpenDoorRequest {
        public int tipo;
        public int wait_timeout;
        public String opName;
    }

    public static class EdrVneOpenDoorResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    public void sendOpenDoorCommand_internal(final boolean showProgress, final ResponseCallback callback) {
        // Runs OpenDoorTask on its own thread; the showProgress argument given here is not passed
        // on.
        new Thread(new OpenDoorTask(this, callback)).start();
    }

    @Override
    public boolean doOpenDoor(Context context, boolean showProgress) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The showProgress of doOpenDoor is carried in the lambda, so it decides how the result is
        // shown.
        requestOpenDoor((messageCode, success, result) -> { onOpenDoorResult(showProgress, messageCode, success, result); });
        return true;
    }

    public final void onOpenDoorResult(boolean showProgress, int messageCode, boolean success, Object result) {
        dismissDialog();
        // Without showProgress the result is shown as a message box, appending any String text.
        if (!showProgress) {
            if (result instanceof String) {
                if (success) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + ((String) result), pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + ((String) result), pEnum.MessageKind.Error);
                }
            } else {
                if (success) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
            return;
        }
        // With showProgress the outcome goes to the payment callback as Success or PaymentError,
        // without details.
        if (success) {
            if (onExporterPaymentCallBack != null)
                onExporterPaymentCallBack.onResult(this, cExporterPaymentSkeleton.PaymentResult.Success, "", -1, null, null);
        } else {
            if (onExporterPaymentCallBack != null)
                onExporterPaymentCallBack.onResult(this, cExporterPaymentSkeleton.PaymentResult.PaymentError, "", -1, null, null);
        }
    }

    // endregion

    // region requestOpenDoor()

    public void requestOpenDoor(ResponseCallback callback) {
        // Always passes false to the sender; how the result is shown depends only on
        // onOpenDoorResult.
        sendOpenDoorCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    // endregion

    // region doTest()

    public void sendTestCommand_internal(boolean showProgress, final ResponseCallback callback) {
        // The test runs VersionTask on its own thread and returns immediately.
        new Thread(new VersionTask(this, callback)).start();
    }

    public void requestTest(ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    /**
     * Shows the dialog and displays the result through showDeviceCommandResult.
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        requestTest(this::showDeviceCommandResult);
        return true;
    }

    // endregion

    // region postCompletionAction()

    public final void postCompletionAction(final Context context, boolean timeOut, Object result, final CompletionListener listener) {
        // Both branches post to the main looper. doAutoPayment calls this with timeOut false when
        // its dialog is closed.
        if (!timeOut) {
            new Handler(Looper.getMainLooper()).post(new CancelConfirmTask(this, context, listener));
        } else {
            new Handler(Looper.getMainLooper()).post(new PaymentResultMessenger(this, result, context, listener));
        }
    }

    /**
     * May be null; doAutoPayment passes null.
     */
    public interface CompletionListener {
        void onCompleted();
    }

    // endregion

    // region requestStackerCancellation()

    public static class EdrVneStackerCancellationRequest {
        public int tipo;
        /**
         * Filled from the EdrPeripheral argument by StackerCancelTask.
         */
        public int peripheral;
        public String opName;
    }

    public static class EdrVneStackerCancellationResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    public void sendStackerCancellationCommand_internal(cExporterEDRSkeleton.EdrPeripheral edrPeripheral, boolean showProgress, ResponseCallback callback) {
        // Runs StackerCancelTask on its own thread with the chosen peripheral.
        new Thread(new StackerCancelTask(this, edrPeripheral, callback)).start();
    }

    public void requestStackerCancellation(cExporterEDRSkeleton.EdrPeripheral edrPeripheral, ResponseCallback callback) {
        // Uses ResponseCallbackForwarder as the wrapper instead of the anonymous wrappers used by
        // the other request methods.
        sendStackerCancellationCommand_internal(edrPeripheral, false, new ResponseCallbackForwarder(this, callback));
    }

    /**
     * Shows the dialog and reports the outcome through notifyPaymentOutcome.
     */
    @Override
    public boolean doStackerCancellation(Context context, cExporterEDRSkeleton.EdrPeripheral edrPeripheral) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        requestStackerCancellation(edrPeripheral, (messageCode, success, result) -> notifyPaymentOutcome(messageCode, success, result));
        return true;
    }

    // endregion

    // region doEmptying()

    public static class EdrVneEmptyingRequest {
        public int tipo;
        /**
         * 0 asks for a partial emptying and 1 for a full one, as set in sendEmptying_internal.
         */
        public int full;
        public String opName;
    }

    public static class EdrVneEmptyingResponse {
        public int tipo;
        public int req_status;
        public int mess;
    }

    /**
     * The outcome reaches notifyPaymentOutcome, so only the success flag matters to the caller.
     */
    @Override
    public boolean doEmptying(Context context, cExporterEDRSkeleton.EdrPart part, boolean partial) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        sendEmptying(part, partial, (messageCode, success, result) -> notifyPaymentOutcome(messageCode, success, result));
        return true;
    }

    public void sendEmptying(cExporterEDRSkeleton.EdrPart part, boolean partial, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_EMPTYING"), cExporterPaymentSkeleton.StatusKind.Normal);
        sendEmptying_loop(part, partial, callback);
    }

    /**
     * Same null-to-minus-one wrapper and extra delayed hop as the other loops.
     */
    public void sendEmptying_loop(cExporterEDRSkeleton.EdrPart part, boolean partial, final ResponseCallback callback) {
        sendEmptying_internal(part, partial, new ResponseCallback() {
            @Override
            public void onResult(int messageCode, boolean success, Object result) {
                if (result == null)
                    messageCode = -1;
                SendResponseCallback(callback, true, messageCode, success, result);
            }
        });
    }

    public void sendEmptying_internal(final cExporterEDRSkeleton.EdrPart part, final boolean partial, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildBaseUrl();
                EdrVneEmptyingRequest requestobject = new EdrVneEmptyingRequest();
                // Hopper and Recycler pick their command numbers. Any other part leaves tipo at 0
                // and the request is still sent.
                switch (part) {
                    case Hopper:
                        requestobject.tipo = hopperEmptyCode;
                        break;
                    case Recycler:
                        requestobject.tipo = recyclerEmptyCode;
                        break;
                    default:
                        break;
                }
                if (partial) {
                    requestobject.full = 0;
                } else {
                    requestobject.full = 1;
                }
                requestobject.opName = getOpName();
                Gson gson = new Gson();
                cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
                if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                    EdrVneEmptyingResponse responseobject = gson.fromJson(response.getResponse(), EdrVneEmptyingResponse.class);
                    if (responseobject != null) {
                        if (responseobject.req_status == 1) {
                            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_VACIADO"), cExporterPaymentSkeleton.StatusKind.Normal);
                            // Polling starts only after the device accepted the command, and the
                            // 600 s limit counts from this moment.
                            sendEmptyingPolling(new Date(), callback);
                        } else {
                            SendResponseCallback(callback, true, -1, false, getNackMessage(responseobject.mess));
                        }
                    } else {
                        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_EMPTYING"));
                    }
                } else {
                    String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_EMPTYING");
                    if (response != null) {
                        errorMessage += "\n" + response.getResponse();
                    }
                    SendResponseCallback(callback, true, -1, false, errorMessage);
                }
            }
        }).start();
    }

    // endregion

    // region sendEmptyingPolling()

    public static class EdrVneEmptyingPollingRequest {
        public int tipo;
    }

    /**
     * empty_status 1 means emptying is still in progress; any other value with req_status 1 ends
     * the poll successfully.
     */
    public static class EdrVneEmptyingPollingResponse {
        public int tipo;
        public int req_status;
        public int empty_status;
        public int mess;
    }

    public void sendEmptyingPolling(final Date _dateTime, final ResponseCallback callback) {
        // One new thread per round, as in the other polls.
        new Thread(() -> { pollEmptyingStatus(callback, _dateTime); }).start();
    }

    // Asks the device for the emptying status once a second while it is still in progress
    public final void pollEmptyingStatus(final ResponseCallback callback, final Date _dateTime) {
        String url = buildBaseUrl();
        EdrVneEmptyingPollingRequest requestobject = new EdrVneEmptyingPollingRequest();
        requestobject.tipo = emptyingPollCode;
        Gson gson = new Gson();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(url, "POST", gson.toJson(requestobject));
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                EdrVneEmptyingPollingResponse responseobject = gson.fromJson(response.getResponse(), EdrVneEmptyingPollingResponse.class);
                if (responseobject != null) {
                    if (responseobject.req_status == 1) {
                        // While still emptying, each round posts an EmptyCloudPullRunnable to the
                        // main looper, then checks the 600 s limit before sleeping and polling
                        // again.
                        if (responseobject.empty_status == 1) {
                            new Handler(Looper.getMainLooper()).post(new EmptyCloudPullRunnable());
                            if ((new Date().getTime() - _dateTime.getTime()) >= (1000L * longTimeoutSeconds)) {
                                SendResponseCallback(callback, true, -1, false, null);
                                return;
                            }
                            Thread.sleep(1000L);
                            new Handler(Looper.getMainLooper()).post(() -> sendEmptyingPolling(_dateTime, callback));
                            return;
                        }
                        // Finished: success with a null result, which the wrapper reports with
                        // messageCode -1 and success true.
                        SendResponseCallback(callback, true, -1, true, null);
                        return;
                    }
                    // A refused poll ends with a plain failure; unlike the other polls, no mess
                    // message is built here.
                    SendResponseCallback(callback, true, -1, false, null);
                    return;
                }
                SendResponseCallback(callback, true, -1, false, null);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                SendResponseCallback(callback, true, -1, false, null);
                return;
            }
        }
        SendResponseCallback(callback, true, -1, false, null);
    }

    // endregion

    public String getNackMessage(int mess) {
        // Known codes become "<code> - <text>" using the VNE_ERROR_<code> language key. For
        // example, 104 gives "104 - " plus its text. Any other code gets the unknown-error text,
        // for example "999 - " plus that text.
        switch (mess) {
            case 100:
                return "100 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_100");
            case 101:
                return "101 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_101");
            case 102:
                return "102 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_102");
            case 103:
                return "103 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_103");
            case 104:
                return "104 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_104");
            case 105:
                return "105 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_105");
            case 106:
                return "106 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_106");
            case 107:
                return "107 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_107");
            case 108:
                return "108 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_108");
            case 110:
                return "110 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_110");
            case 165:
                return "165 - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_165");
            default:
                return mess + " - " + cCore.INSTANCE.getMasterLanguageString("VNE_ERROR_UNKNOWN");
        }
    }

    /**
     * The current user's code is sent as opName in most requests, separately from operatore in the
     * sale body.
     */
    public String getOpName() {
        return psCommon.INSTANCE.getCurrentUserCode();
    }

    @Override
    public void beforeClosing() {
    }

    /**
     * The operations below are not offered by this device and return false without any action.
     */
    @Override
    public boolean doBatchPostAuth(Context context, boolean showDialog) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment _ticketpago) {
        return false;
    }

    @Override
    public boolean doPostAuth(Context context, double amount, double tipAmount, int currency, String transactionId, cTicket.PaymentStructCommon ticketpagoCommon, sdTicketPayment _ticketpago, boolean showDialog) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String transactionId, String authCode, sdTicketPayment _ticketpago) {
        return false;
    }

}
