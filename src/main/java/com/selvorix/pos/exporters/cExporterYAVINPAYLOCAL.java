/*
 * Drives a card terminal over its local HTTP API for sales and voids, and reports each outcome to
 * the point-of-sale payment framework. A public entry point such as doAutoPayment or doVoid shows
 * the status dialog and starts a wrapped request. The request runs on a new thread, POSTs a JSON
 * PaymentRequest and parses the reply into a PaymentResponse. The result is posted back to the
 * main thread through SendResponseCallback, usually after two delayed hops. ProcessResponse turns
 * the reply into the inherited result fields and an infoExtra JSON, which later voids and reprints
 * read back. Voucher copies are then printed according to the merchant and customer settings.
 */
package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.selvorix.pos.exporters.yavinpayComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.yavinpayComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sale and void are the only operations that reach the terminal. Close, adjust, the connection
 * test and reprint answer locally with a fixed result, and manual, refund, check and batch return
 * false.
 */
public class cExporterYAVINPAYLOCAL extends cExporterPaymentSkeleton {

    /**
     * Detail text passed to the framework's result callback. ProcessResponse resets it to "" on
     * success or denial and sets a localized text when there is no response; doAutoPayment
     * overrides it after a failure that came with a response.
     */
    public String transactionResultExtendedText = "";

    public String TAG = "cExporterYAVINPAYLOCAL";

    /**
     * Shape of the JSON that ProcessResponse stores in infoExtra after a successful operation.
     * getOperationDate reads it to choose between reversal and refund, getRefundId reads it, and
     * reprintFromTicket reads it to rebuild the vouchers.
     */
    public static class YavinPayInfoExtra {
        public String OPERATION;
        public String operationDate;
        public String refundId;
        public PaymentResponse paymentResponse;
    }
    protected boolean sendPayment_internal_reint = false;
    protected String OPERATION;

    /* ==================================================================================== */
    /* ====================================== ResponseCallback ============================ */
    /* ==================================================================================== */

    public interface ResponseCallback {
        /**
         * extra is a PaymentResponse when the terminal answered with HTTP 200, a String when the
         * operation failed before a usable reply or is answered locally, and null for a reprint.
         * Every caller here tests for String first.
         */
        void onResult(int resultCode, boolean ok, Object extra);
    }

    // Retardo (ms) antes de entregar cada callback
    public long callbackDelayMs = 200L;
    protected Thread CURRENT_PROCESS = null;

    /**
     * Turns off the inherited manual-entry and cancel-transaction flags, matching doManualPayment
     * and doCancelCurrentOperation, which both do nothing useful here.
     */
    public cExporterYAVINPAYLOCAL(String id, String version) {
        super(id, version);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * True only when Version equals the fixed code "TEF00037"; every other version string gives
     * false.
     */
    public static boolean isInstanciable(String Version) {
        if (pBasics.isEquals("TEF00037", Version)) return true;
        return false;
    }

    public static boolean isConfigurable(String Version) {
        return true;
    }

    public static boolean isForSingleTerminal(String Version) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String Version) {
        return false;
    }

    /**
     * Body of the terminal's reply, filled by Gson. ProcessResponse reads amount and giftAmount as
     * cents, adding them and dividing by 100. status "ok" is the only value treated as approval.
     * The two card-ticket strings hold the printable receipt lines.
     */
    public static class PaymentResponse {
        public String status;
        public String transactionId;
        public long amount;
        public long giftAmount;
        public String currencyCode;
        public String issuer;
        public String scheme;
        public String reference;
        public String transactionType;
        public String idempotentUuid;
        public String cartId;
        public String appVersion;
        public String clientCardTicket;
        public String merchantCardTicket;
        public ResponseCustomer customer;

        /**
         * Instances come only from Gson parsing in this file, which can build objects through a
         * private no-argument constructor.
         */
        private PaymentResponse() { }

        public static class ResponseCustomer {
            /**
             * The customer fields travel under the single-letter JSON keys given by the
             * annotations, not under their Java names.
             */
            @SerializedName("a")
            public String name;
            @SerializedName("b")
            public String taxId;
            @SerializedName("c")
            public String phone;
            @SerializedName("d")
            public String email;
        }
    }

    /**
     * Brings the POS activity back to the front after the terminal has handled the card, but only
     * when the localDevice setting is "S". FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing
     * instance of that activity forward rather than stacking a new one.
     */
    private void relaunchActivity(Context context) {
        if (isLocalDevice()) {
            // The caller must pass an Activity as context when localDevice is "S"; any other
            // Context makes this cast throw.
            Activity activity = (Activity) context;
            Class clase = activity.getClass();
            Intent newint = new Intent(context, clase);
            newint.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(newint);
        }
    }

    /**
     * Only the exact value "S" counts as local. defineFields rewrites anything else to "N".
     */
    public boolean isLocalDevice() {
        return pBasics.isEquals("S", this.getField("localDevice").value);
    }

    /**
     * Convenience form used by doPostAuth and doVoid; it always passes preauth as false.
     */
    public void ProcessResponse(int resultCode, boolean ok, Object res) {
        ProcessResponse(resultCode, ok, res, false);
    }

    /**
     * Delivers a result after callbackDelayMs, 200 ms by default, and does nothing when cb is
     * null. Every call in this file passes isLibraryBypass true, so results land on the main
     * looper even when raised on a request thread. The wrapped flows chain two such hops, one from
     * the worker to the wrapper and one from the wrapper to the caller, so the caller sees the
     * result about 400 ms after the HTTP reply.
     */
    public void SendResponseCallback(ResponseCallback cb,
                                     boolean isLibraryBypass,
                                     int resultCode,
                                     boolean ok,
                                     Object extra) {
        if (cb == null) return;

        // Without the bypass, the callback is posted to the looper of the calling thread rather
        // than moved to the main thread.
        if (!isLibraryBypass) {
            // Sólo retardo, en el hilo actual
            new Handler(Looper.myLooper())
                    .postDelayed(() -> cb.onResult(resultCode, ok, extra), callbackDelayMs);
            return;
        }

        // Entregar en el hilo principal con retardo
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread, so posting to the current looper is the same as posting
            // to the main one.
            new Handler(Looper.myLooper())
                    .postDelayed(() -> cb.onResult(resultCode, ok, extra), callbackDelayMs);
        } else {
            // This is the branch a request thread takes: it hands the result to the main thread,
            // where the dialogs and printing code run.
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> cb.onResult(resultCode, ok, extra), callbackDelayMs);
            return;
        }
    }

    /**
     * Same delivery rules as the Object overload. Passing a String literal or localized text picks
     * this overload, and the String still reaches onResult as its Object extra.
     */
    public void SendResponseCallback(ResponseCallback cb,
                                     boolean isLibraryBypass,
                                     int resultCode,
                                     boolean ok,
                                     String extra) {
        if (cb == null) return;

        if (!isLibraryBypass) {
            // Sólo retardo, en el hilo actual
            new Handler(Looper.myLooper())
                    .postDelayed(() -> cb.onResult(resultCode, ok, extra), callbackDelayMs);
            return;
        }

        // Entregar en el hilo principal con retardo
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.myLooper())
                    .postDelayed(() -> cb.onResult(resultCode, ok, extra), callbackDelayMs);
        } else {
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> cb.onResult(resultCode, ok, extra), callbackDelayMs);
            return;
        }
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    /**
     * Reprint of the last operation is offered when at least one copy can be printed. A customer
     * setting of Ask counts as printable.
     */
    @Override
    public cExporterPaymentSkeleton.Reprint allowReprint() {
        // Si no se imprime ninguna copia, no se permite reimprimir
        if (getPrintCustomerVoucher() == PrintCustomerVoucher.Never &&
                getPrintMerchantVoucher()  == PrintMerchantVoucher.Never) {
            return cExporterPaymentSkeleton.Reprint.Never;
        }
        return cExporterPaymentSkeleton.Reprint.Last;
    }

    /**
     * The customerVoucher setting maps "N" to Never and "S" to Always; any other value, including
     * an unexpected code, falls through to Ask.
     */
    public PrintCustomerVoucher getPrintCustomerVoucher() {
        switch (getField("customerVoucher").value) {
            case "N":
                return PrintCustomerVoucher.Never;
            case "S":
                return PrintCustomerVoucher.Always;
            default:
                return PrintCustomerVoucher.Ask;
        }
    }

    /**
     * Two-state counterpart of the customer setting: only "N" disables the merchant copy, and
     * every other value prints it.
     */
    public PrintMerchantVoucher getPrintMerchantVoucher() {
        switch (getField("merchantVoucher").value) {
            case "N":
                return PrintMerchantVoucher.Never;
            default:
                return PrintMerchantVoucher.Always;
        }
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    public void requestScreenSignature() {

    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    @Override
    public void doInternalManualPayment(String host, String port, String timeout, String currency) {
        // No soporta manual payment
    }

    /**
     * Registers the terminal-level settings first, because loadParameters can only fill fields
     * that already exist.
     */
    @Override
    public void defineFields() {
        this.addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DeviceIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        this.addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY_EURO", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        this.addField("merchantVoucher", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"), "DM_SELNEDEX_MERCHANTVOUCHER", false, "MERCHANTVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        this.addField("customerVoucher", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"), "DM_SELNEDEX_CUSTOMERVOUCHER", false, "CUSTOMERVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        this.addField("localDevice", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("YAVINPAY_LOCALDEVICE"), "DM_YAVINPAY_LOCALDEVICE", false, "LOCALDEVICE", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        this.addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        // Defaults are applied after loading so that stored values win. saveParameters then writes
        // the defaults back, so a fresh terminal ends with concrete values: currency 978, both
        // voucher flags "N", localDevice "N".
        loadParameters();
        if (!pBasics.isNotNullAndEmpty(this.getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
        }
        if (!pBasics.isNotNullAndEmpty(this.getField("merchantVoucher").value)) {
            getField("merchantVoucher").value = "N";
        }
        if (!pBasics.isNotNullAndEmpty(this.getField("customerVoucher").value)) {
            getField("customerVoucher").value = "N";
        }
        // Unlike the other fields, localDevice is normalized rather than just defaulted, so a
        // stored value other than "S" is overwritten with "N".
        if (!pBasics.isEquals("S", this.getField("localDevice").value)) {
            getField("localDevice").value = "N";
        }
        saveParameters();
    }

    @Override
    public Boolean isPaymentEnabled(Context ctx) {
        return true;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosYAVINPAY");
    }

    @Override
    public String getConfigurationCaption(String extra) {
        return "ConfiguracionParametrosYAVINPAY";
    }

    @Override
    public String getOptionMenuText(String extra) {
        return "Yavin Pay";
    }

    @Override
    public String getOptionMenuImage(String extra) {
        return "a_menu_yavinpay";
    }

    @Override
    public String getFieldHeader() {
        return "YAVINPAY_";
    }

    @Override
    public String getConfigurationHelpCaption(String extra) {
        return "Ayuda___CONFIGURACIONYAVINPAY";
    }

    @Override
    public String getConfigurationHelpContent(String extra) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    /**
     * Returns "0" on every path, whether ps is null, infoExtra parses or parsing throws. No tip
     * amount is read from the stored data.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon ps) {
        if (ps != null) {
            String infoExtraJson = ps.infoExtra;

            Gson gson = GsonFactory.createGson();
            try {
                YavinPayInfoExtra payInfoExtra = gson.fromJson(new org.json.JSONObject(infoExtraJson).toString(), YavinPayInfoExtra.class);
                return "0";
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "0";
        }
        return "0";
    }

    @Override
    public void onDismissDialog() {
        this.deviceDisconnect();
    }

    public String getIPForService() {
        return this.getField("commDestIp").value;
    }

    /**
     * Formats with two decimals. The replace turns a locale comma into a dot, so 3.5 becomes
     * "3,50" and then "3.50" under a comma locale. Any formatting failure falls back to "0.00".
     */
    public String getAmountString(double amount) {
        NumberFormat df = new DecimalFormat("0.00");
        try {
            String tmp = df.format(amount);
            if (tmp != null) {
                return tmp.replace(',', '.');
            }
        } catch (Exception e) {
        }
        return "0.00";
    }

    /**
     * Serialized by Gson into the POST body. The nested objects use single-letter JSON keys
     * through their annotations, while the top-level fields keep their Java names.
     */
    public static class PaymentRequest {
        /**
         * Both request builders set medium to "card" again explicitly, so this default only
         * matters for a request built elsewhere.
         */
        public String medium = "card";
        public String transactionType;
        public long amount;
        public long giftAmount;
        public String reference;
        public String idempotentUuid;
        public String cartId;
        public ReceiptTicketInfo receiptTicket;
        public String receiptTicketJson;
        public RequestCustomer customer;
        /**
         * The vendor block is always created with its fixed name and version, so every request
         * carries it without the builders touching it.
         */
        public RequestVendor vendor = new RequestVendor();

        private PaymentRequest() { }

        public static class RequestCustomer {
            @SerializedName("a")
            public String name;
            @SerializedName("b")
            public String taxId;
            @SerializedName("c")
            public String phone;
            @SerializedName("d")
            public String email;
        }

        public static class RequestVendor {
            @SerializedName("a")
            public String vendorName = "SampleTill";
            @SerializedName("b")
            public String vendorVersion = "4.2.0";
        }

        public static class ReceiptTicketInfo {
            @SerializedName("a")
            public String title;
            @SerializedName("b")
            public String body;
        }
    }

    /**
     * Converts a decimal total to cents by multiplying by 100; the cast drops any fraction, so
     * 12.5 gives 1250.
     */
    public long getAmountFromTotal(double total) {
        return ((long)(total * 100.0d));
    }

    /**
     * Inverse of getAmountFromTotal: 1250 gives 12.5.
     */
    public double getTotalFromAmount(long amount) {
        return ((double)(amount)/100.0d);
    }

    /**
     * Entry point for voids. It updates the dialog text on the calling thread, then hands off to
     * the wrapper, which starts the background request.
     */
    public final void startVoidProcess(double totalAmount, String reference, cTicket.PaymentStructCommon ps,final ResponseCallback cb) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        startVoidWrapped(totalAmount,reference, ps, cb);
    }

    /**
     * The HTTP call blocks, so it runs on a new thread. Note that this lambda passes its arguments
     * in a different order than startVoidRequest declares them.
     */
    public final void startVoidThread(double totalAmount, String reference, cTicket.PaymentStructCommon ps,ResponseCallback cb) {
        Thread trd = new Thread(() -> startVoidRequest(totalAmount, ps,reference, cb));
        trd.start();
    }

    /**
     * Runs on the worker thread. It sets the shared OPERATION to "VOID" before any callback is
     * posted, so ProcessResponse later on the main thread records and prints the operation as a
     * void.
     */
    public final void startVoidRequest(double total, cTicket.PaymentStructCommon ps,String reference,ResponseCallback cb) {
        // The total is rounded to two places, scaled to cents and rounded again before the
        // truncating cast, so 12.5 becomes 1250.
        long totalAmount = (long) pBasics.roundd(pBasics.roundd(total, 2) * 100.0d, 2);


        long giftAmount = 0L;
        OPERATION = "VOID";
        String refundedId = getOperationDate(ps);
        String today = CurrentDateProvider.getCurrentDate();

        PaymentRequest pr = new PaymentRequest();
        pr.amount = totalAmount;
        pr.giftAmount = giftAmount;
        pr.medium = "card";
        // Compares the operationDate stored in infoExtra by the original sale with today's date. A
        // same-day match sends "reversal"; a different date, or "" when infoExtra could not be
        // read, sends "refund".
        if (pBasics.isEquals(refundedId,today))
            pr.transactionType = "reversal"; //Sí, la fecha es la misma => reversal
        else
            pr.transactionType = "refund"; //operación de otra fecha => refund
        pr.reference = reference;
        pr.idempotentUuid = UUID.randomUUID().toString();

        // The terminal's local API lives at the configured commDestIp on a fixed port and path.
        // The same endpoint is used for both sales and voids, and only transactionType tells them
        // apart.
        String ep = "http://"+getIPForService()+":16125/localapi/v4/payment";

        // Blocking POST of the Gson-serialized request. The reply body is then parsed with a
        // different Gson factory than the one used for infoExtra.
        cHttpPaymentResponse ret = (new cHttpPaymentRequest()).doRequest(ep,"POST",(new com.google.gson.Gson().toJson(pr)));

        // Only HTTP 200 is parsed. Within it, status "ok" sends ok=true, any other status sends
        // ok=false with the parsed response, and an empty parse result sends a localized String.
        if (ret.getCode() == HttpURLConnection.HTTP_OK) {
            PaymentResponse pa = com.selvorix.pos.assist.GsonFactory.createPrettyGson().fromJson(ret.getResponse(), PaymentResponse.class);
            if (pa != null) {
                if (pBasics.isEquals(pa.status,"ok")) {
                    SendResponseCallback(cb, true, -1, true, (Object) pa);
                } else {
                    SendResponseCallback(cb, true, -1, false, (Object) pa);
                }
            } else {
                SendResponseCallback(cb, true, -1, false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
            }
        } else {
            // Non-200 replies become a String of the form "HTTP error: (500) body", which callers
            // treat as a transport error rather than a denial.
            SendResponseCallback(cb,true,-1,false,"HTTP error: ("+ret.getCode()+") "+ret.getResponse());
        }
    }

    /**
     * Reads operationDate out of the payment's infoExtra by reparsing it with JSONObject and then
     * binding it with Gson. A null payment or any failure in that parse yields "", which
     * startVoidRequest then treats as a different date.
     */
    public String getOperationDate(cTicket.PaymentStructCommon pc) {
        if (pc!=null) {
            String infoExtraJson = pc.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                YavinPayInfoExtra ia = gson.fromJson(new JSONObject(infoExtraJson).toString(), YavinPayInfoExtra.class);
                return ia.operationDate;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
        return "";
    }

    /**
     * Same reading and fallback rules as getOperationDate, applied to refundId, which
     * ProcessResponse fills from the terminal's transactionId.
     */
    public String getRefundId(cTicket.PaymentStructCommon pc) {
        if (pc!=null) {
            String infoExtraJson = pc.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                YavinPayInfoExtra ia = gson.fromJson(new JSONObject(infoExtraJson).toString(), YavinPayInfoExtra.class);
                return ia.refundId;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
        return "";
    }

    /**
     * Wraps the caller's callback so the result crosses a second SendResponseCallback hop. A null
     * extra is reported with code -1, and every other value keeps rc, which the void request
     * always sends as -1.
     */
    public final void startVoidWrapped(double total, String reference,cTicket.PaymentStructCommon ps, ResponseCallback callback) {
        startVoidThread(total,reference, ps,new ResponseCallback() {
            @Override public void onResult(int rc, boolean ok, Object extra) {
                int eff = (extra == null) ? -1 : rc;
                SendResponseCallback(callback,true,eff, ok, extra);
            }
        });

    }

    /**
     * Sale entry point. mAmount holds base plus tip for the framework, while sendPayment receives
     * them separately so the terminal gets the tip as giftAmount. The method returns true at once,
     * and the outcome arrives later through the callback.
     */
    @Override
    public boolean doAutoPayment(Context context, double baseAmount, Double propinaAmount, int currency, boolean preauth, String ticket, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        // A currency of -1 means "not given" and falls back to the configured default.
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = baseAmount;
        if (propinaAmount != null)
            mAmount+=propinaAmount;

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // Runs on the main thread after both callback hops, once the HTTP request has finished on
        // its worker thread.
        sendPayment(baseAmount, propinaAmount, ticket, preauth, new ResponseCallback() {

            @Override
            public void onResult(int resultCode, boolean ok, Object res) {
                // relaunchActivity runs before any result handling, so the POS screen is in front
                // while the dialog closes and vouchers print.
                relaunchActivity(context);

                // A String means the request failed before a usable reply: HTTP error, unparseable
                // body or a localized message. It is reported as PaymentError with that text.
                if (res instanceof String) {
                    dismissDialog();
                    String ds = (String) res;
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, ds, resultCode,true);
                } else {
                    // Fills transactionResult and, on approval, infoExtra and the receipt fields.
                    // These must be set before the result callback below reads them.
                    ProcessResponse(resultCode, ok, res, preauth);
                    // On approval the result is reported only after both voucher copies are
                    // handled. Dismissing the dialog inside completed keeps it open while the
                    // customer answers the print question.
                    if (transactionResult == PaymentResult.Success) {
                        printVouchers((PaymentResponse) res, VoucherRecipient.Both, "SALE", new CompletionCallback() {
                            @Override
                            public void completed() {
                                dismissDialog();
                                if (res != null) {
                                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                                } else {
                                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
                                }
                            }
                        });
                    } else {
                        dismissDialog();
                        // For a declined reply, the generic transaction-error text replaces the
                        // empty detail that ProcessResponse left.
                        if (res != null) {
                            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR");
                            PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                        } else {
                            PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
                        }
                    }
                }
            }

        });
        return true;
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doCheck(Context ctx, double importe, int moneda) {
        return false;
    }

    /**
     * The connection test never contacts the terminal: sendTestCommand_internal always answers ok
     * with a ready text. So this always shows the device-found message with that text appended.
     */
    @Override
    public boolean doTest(Context context, double random, int action) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        // Returns true right away; the message box appears after the two delayed callback hops.
        startTestProcess(new ResponseCallback() {

            @Override
            public void onResult(int resultCode, boolean ok, Object res) {
                dismissDialog();
                // A String extra is appended below the found or not-found label; any other result
                // shows the bare label.
                if (res instanceof String) {
                    // Configuración del aviso de la prueba de conexión.
                    if (ok) {
                        pMessage.ShowMessage(mContext,
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_FOUND", new StringBuilder(), "\n", res),
                                pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext,
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_NOT_FOUND", new StringBuilder(), "\n", res),
                                pEnum.MessageKind.Error);
                    }
                } else {
                    if (ok) {
                        pMessage.ShowMessage(mContext,
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
                                pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext,
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
                                pEnum.MessageKind.Error);
                    }
                }

            }

        });
        return true;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String ticket, String employee, sdTicketPayment ticketpago) {
        return false;
    }

    /**
     * Close is answered locally: startCloseProcess reports "not supported" as a String, and this
     * callback maps that to Success, so closing never fails here.
     */
    @Override
    public void doClose(Context context) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        startCloseProcess(new ResponseCallback() {

            @Override
            public void onResult(int resultCode, boolean ok, Object res) {
                relaunchActivity(context);
                dismissDialog();
                // The not-supported String from startCloseProcess always lands in this branch. The
                // resultCode checks below only apply to non-String results.
                if (res instanceof String) {
                    // El terminal no admite cierre
                    ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", resultCode);
                } else {
                    if (resultCode == -1) {
                        ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", resultCode);  // No tiene cierre
                    } else {
                        ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, "", resultCode);
                    }
                }
            }
        });
    }

    @Override
    public void beforeClosing() {

    }

    @Override
    public boolean doBatchPostAuth(Context ctx, boolean silent) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    /**
     * Reprints the stored vouchers of a past payment from its infoExtra without contacting the
     * terminal. mContext is filled from the argument when it is still null, because the
     * customer-copy question needs a context.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon pc, Double rpcAmount, boolean preauth, boolean closure) {
        if (mContext == null) mContext = context;
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), StatusKind.Normal);
        startReprintProcess(pc, new ResponseCallback() {

            @Override
            public void onResult(int resultCode, boolean ok, Object res) {
                relaunchActivity(context);
                dismissDialog();
                // reprintFromTicket always reports ok=true with a null extra, so Success is the
                // path taken. The String cast in the other branch would fail on null or non-String
                // data.
                if (ok) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String) res, resultCode, true);
                }
            }
        });
        return true;
    }

    /**
     * Adjustment is answered locally as not supported. The String result becomes a PaymentError
     * carrying that text, and the dialog is shown and dismissed only when ask is true.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double propina, int currency, String ticket, cTicket.PaymentStructCommon pc, sdTicketPayment ticketpago, boolean ask) {
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount;
        mAmount+=propina;
        if (ask) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        // amount and propina are passed separately. mAmount above already holds their sum for the
        // framework.
        sendAdjustWithStatus(amount, propina, ticket, pc,new ResponseCallback() {

            @Override
            public void onResult(int resultCode, boolean ok, Object res) {
                relaunchActivity(context);
                if (ask) {
                    dismissDialog();
                }
                if (res instanceof String) {
                    // Error al enviar la transacción
                    String ds = (String) res;
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, ds, resultCode, true);
                } else {
                    ProcessResponse(resultCode, ok, res);
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
                }
            }
        });
        return true;
    }

    /**
     * Only a null or PaymentResponse argument is processed. Any other type, String included,
     * leaves transactionResult and the other fields from the previous operation untouched, which
     * is why callers handle String first.
     */
    public void ProcessResponse(int resultCode, boolean ok, Object res, boolean preauth) {
        if (res == null || res instanceof PaymentResponse) {
            ProcessResponse(resultCode, ok, (PaymentResponse) res, preauth, null);
        }
    }

    /**
     * Sets transactionResult in three cases: a missing response gives PaymentError with localized
     * texts; ok plus status "ok" gives Success; everything else gives MessageError with the
     * "PR_DENIED" key. Both preauth and extraData are ignored.
     */
    public void ProcessResponse(int resultCode, boolean ok, PaymentResponse responseData, boolean preauth, Object extraData) {
        // Si no hay respuesta, es un caso de error.
        if (responseData == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else if (ok) {
            if (pBasics.isEquals("ok", responseData.status)) {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            } else {
                transactionResult = PaymentResult.MessageError;
                transactionResultText = "PR_DENIED";
                transactionResultExtendedText = "";
            }
        } else {
            // La operación no fue aceptada.
            transactionResult = PaymentResult.MessageError;
            transactionResultText = "PR_DENIED";
            transactionResultExtendedText = "";
        }

        // Si la transacción fue exitosa, extraemos y asignamos todos los datos
        if (transactionResult == PaymentResult.Success) {
            // The date and time come from the POS clock, not from the terminal reply. Card fields
            // the reply lacks are cleared so values from an earlier operation do not carry over.
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            referenceNumber = "";
            authCode = "";
            carholderExpires = "";
            carholderNumber = "";
            merchantID = "";
            terminalID = "";
            traceNumber = "";

            // Tip and base are added in cents and then turned into a decimal string: 1250 + 150 =
            // 1400, which becomes "14.0", since String.valueOf of a double keeps one trailing
            // decimal.
            long totalAmount = responseData.amount + responseData.giftAmount;
            transactionAmount = String.valueOf(totalAmount/100.0d).replace(",",".");

            referenceNumber = responseData.reference;

            entryMethod = "";
            AID = "";
            RRN = "";

            // This JSON is the only link to the operation once it is stored. OPERATION drives the
            // voucher label on reprint, operationDate picks reversal or refund on void, and the
            // full response supplies the reprinted ticket lines.
            YavinPayInfoExtra iex = new YavinPayInfoExtra();
            iex.OPERATION = this.OPERATION;
            iex.refundId = responseData.transactionId;
            iex.operationDate = CurrentDateProvider.getCurrentDate();
            iex.paymentResponse = responseData;
            // The object is serialized with a plain Gson, but the readers parse it back with
            // GsonFactory or a plain Gson, so field names must stay compatible with both.
            this.infoExtra = (new com.google.gson.Gson()).toJson(iex,YavinPayInfoExtra.class);

            transactionSymbol = "$";


        }


        // Determina si la operación es sólo de autorización
        if (OPERATION != null) {
            // Checks run in order and later matches override earlier ones, so only a value
            // containing "PREAUTH" without "SALE", "POSTAUTH" or "RETURN" sets onlyAuth. The
            // "SALE" and "VOID" values set in this file always give false.
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH"))
                onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN"))
                onlyAuth = false;
        } else {
            onlyAuth = false;
        }
    }

    /**
     * Close has no terminal call. The dialog is updated and a "not supported" message travels
     * through the usual wrapper.
     */
    public final void startCloseProcess(ResponseCallback cb) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        notifyNotSupportedWrapped(cb);
    }

    /**
     * The result is a localized String with ok=false and code -1, which callers read as an
     * informative answer rather than a terminal reply.
     */
    public final void notifyOperationNotSupported(ResponseCallback cb) {
        SendResponseCallback(cb, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Adds the second callback hop for close, matching the other wrapped flows; a null extra would
     * be reported as -1.
     */
    public final void notifyNotSupportedWrapped(ResponseCallback callback) {
        notifyOperationNotSupported(new ResponseCallback() {
            @Override
            public void onResult(int rc, boolean ok, Object extra) {
                int eff = (extra == null) ? -1 : rc;
                SendResponseCallback(callback,true,eff, ok, extra);
            }
        });

    }

    /**
     * Reprint entry point. The dialog texts are set before the vouchers are rebuilt from the
     * stored payment data.
     */
    public final void startReprintProcess(cTicket.PaymentStructCommon pc, ResponseCallback cb) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        reprintWrapped(pc, cb);
    }

    /**
     * Without a payment to reprint, this reports success with nothing printed. Otherwise both
     * copies are printed from the response saved in infoExtra, following the current voucher
     * settings, and success is reported only after printing completes.
     */
    public final void reprintFromTicket(cTicket.PaymentStructCommon pc, ResponseCallback cb) {
        if (pc!=null) {
            // The payment must hold infoExtra written by ProcessResponse after a successful
            // operation, because the stored response and OPERATION are used without further
            // checks.
            YavinPayInfoExtra iex = new com.google.gson.Gson().fromJson(pc.infoExtra,YavinPayInfoExtra.class);
            printVouchers(iex.paymentResponse, VoucherRecipient.Both,iex.OPERATION,new CompletionCallback() {
                @Override
                public void completed() {
                    if (cb != null)
                        SendResponseCallback(cb,true,-1,true,null);
                }
            });
        } else {
            SendResponseCallback(cb,true,-1,true,null);
        }
    }

    /**
     * Second callback hop for reprint. The extra here is always null, so the effective code is
     * always -1.
     */
    public final void reprintWrapped(cTicket.PaymentStructCommon pc, ResponseCallback callback) {
        reprintFromTicket(pc, new ResponseCallback() {
            @Override
            public void onResult(int rc, boolean ok, Object extra) {
                int eff = (extra == null) ? -1 : rc;
                SendResponseCallback(callback,true,eff, ok, extra);
            }
        });

    }

    /**
     * Calls callback exactly once on every path, either directly or after the printing and
     * question steps finish. Both prints the merchant copy first and handles the customer copy
     * only in its completion, so the two copies never print at the same time.
     */
    public final void printVouchers(PaymentResponse response, VoucherRecipient recipient, String operation, CompletionCallback callback) {
        switch (recipient) {
            case Commerce:
                // With the merchant copy off, completion is signalled immediately so the caller's
                // flow can continue.
                if (getPrintMerchantVoucher() == PrintMerchantVoucher.Always) {
                    printVoucherCopy(response, VoucherRecipient.Commerce, operation, () -> {
                        if (callback != null) callback.completed();
                    });
                    return;
                }
                if (callback != null) callback.completed();
                break;
            case Customer:
                switch (getPrintCustomerVoucher()) {
                    case Always:
                        printVoucherCopy(response, VoucherRecipient.Customer, operation, () -> {
                            if (callback != null) callback.completed();
                        });
                        break;
                    case Ask:
                        // The question dialog is shown on the main thread, and the callback is
                        // passed on so the flow finishes only after the user answers.
                        new Handler(Looper.getMainLooper()).post(() -> askPrintCustomerCopy(response, operation, callback));
                        break;
                    case Never:
                        if (callback != null) callback.completed();
                        break;
                }
                break;
            case Both:
                // The merchant enum has only Always and Never, so these two cases cover every
                // value.
                switch (getPrintMerchantVoucher()) {
                    case Always:
                        // Tras la copia del comercio se gestiona la del cliente
                        printVoucherCopy(response, VoucherRecipient.Commerce, operation, () -> {
                            // Runs after the merchant copy's 1500 ms delay, so the customer copy
                            // or the question follows the merchant copy.
                            switch (getPrintCustomerVoucher()) {
                                case Always:
                                    printVoucherCopy(response, VoucherRecipient.Customer, operation, () -> {
                                        if (callback != null) callback.completed();
                                    });
                                    break;
                                case Ask:
                                    new Handler(Looper.getMainLooper()).post(() -> askPrintCustomerCopy(response, operation, callback));
                                    break;
                                case Never:
                                    if (callback != null) callback.completed();
                                    break;
                            }
                        });
                        break;
                    case Never:
                        switch (getPrintCustomerVoucher()) {
                            case Always:
                                printVoucherCopy(response, VoucherRecipient.Customer, operation, () -> {
                                    if (callback != null) callback.completed();
                                });
                                break;
                            case Ask:
                                new Handler(Looper.getMainLooper()).post(() -> askPrintCustomerCopy(response, operation, callback));
                                break;
                            case Never:
                                if (callback != null) callback.completed();
                                break;
                        }
                        break;
                }
                break;
        }
    }

    // Pregunta si se imprime la copia del cliente
    private void askPrintCustomerCopy(PaymentResponse response, String operation, CompletionCallback callback) {
        // Non-modal yes/no question using mContext, with 30 passed to pQuestion as its extra
        // argument. OK prints the customer copy; any other answer skips it. Both end by calling
        // callback once.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, 30,
                (sender, result) -> {
                    if (result == pQuestion.DialogResult.OK) {
                        printVoucherCopy(response, VoucherRecipient.Customer, operation, () -> {
                            if (callback != null) callback.completed();
                        });
                        return;
                    }
                    if (callback != null) callback.completed();
                });
    }

    /**
     * A null response prints nothing and completes at once. Otherwise one voucher is built from
     * the terminal's ticket text for the chosen recipient, with Both not handled here, and
     * completion is posted 1500 ms later on the main thread so the next copy or question follows.
     */
    public final void printVoucherCopy(PaymentResponse response, VoucherRecipient recipient, String operation, CompletionCallback callback) {
        if (response != null) {
            switch (recipient) {
                case Commerce:
                    setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
                    break;
                case Customer:
                    setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
                    break;
            }
            NewVoucherData data = new NewVoucherData();
            // Empty arrays mean no header or footer logo on these vouchers.
            data.headerLogo = new byte[0];
            data.footerLogo = new byte[0];
            // Only "SALE" and "VOID" set the voucher label; any other operation leaves kind as
            // NewVoucherData creates it.
            switch (operation) {
                case "SALE":
                    data.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE");
                    break;
                case "VOID":
                    data.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID");
                    break;
            }
            data.transNumber = "";
            data.authorizationNumber = "";
            data.responseCode = "";
            switch (recipient) {
                case Commerce:
                    data.footer = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_COMMERCE");
                    break;
                case Customer:
                    data.footer = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_CUSTOMER");
                    break;
            }
            switch (recipient) {
                case Commerce:
                    // Each newline-separated line of the terminal's merchant ticket becomes one
                    // content row, so an empty ticket gives one empty row.
                    for (String line : response.merchantCardTicket.split("\n")) {
                        data.content.add(new NewVoucherData.ContentData(line));
                    }
                    break;
                case Customer:
                    for (String line : response.clientCardTicket.split("\n")) {
                        data.content.add(new NewVoucherData.ContentData(line));
                    }
                    break;
            }
            // Printing uses the fixed layout template named here; the method does not wait for the
            // printer, only for the delay below.
            cExporterPaymentSkeleton.PrintVoucher(data, "VoucherPrintYavin.xml");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (callback != null) callback.completed();
            }, 1500L);
            return;
        }
        if (callback != null) callback.completed();
    }

    /**
     * Runs on the worker thread started by sendPayment_internal. It sets the shared OPERATION to
     * "SALE" before posting the result, so ProcessResponse and the vouchers see the sale.
     */
    public final void startSaleRequest(double total, double tip, String reference, ResponseCallback cb) {
        // Base and tip are rounded to two places before scaling so that the cents values match
        // what the POS displays.
        total = pBasics.roundd(total,2);
        tip = pBasics.roundd(tip,2);
        // Scaled values are rounded again before the truncating cast: 12.5 and 1.5 become amount
        // 1250 and giftAmount 150.
        long totalAmount = (long) pBasics.roundd(total * 100.0d, 2);
        long giftAmount = (long) pBasics.roundd(tip * 100.0d, 2);
        OPERATION = "SALE";
        PaymentRequest pr = new PaymentRequest();
        pr.amount = totalAmount;
        pr.giftAmount = giftAmount;
        pr.medium = "card";
        // "debit" is the transaction type for a sale. Voids send "reversal" or "refund" to the
        // same endpoint instead.
        pr.transactionType = "debit";
        pr.reference = reference;
        pr.idempotentUuid = UUID.randomUUID().toString();

        String ep = "http://"+getIPForService()+":16125/localapi/v4/payment";

        cHttpPaymentResponse ret = (new cHttpPaymentRequest()).doRequest(ep,"POST",(new com.google.gson.Gson().toJson(pr)));

        // The same reply handling as voids: HTTP 200 with a parsed body sends the response with ok
        // set by status "ok"; an empty parse or any other HTTP code sends a String.
        if (ret.getCode() == HttpURLConnection.HTTP_OK) {
            PaymentResponse pa = com.selvorix.pos.assist.GsonFactory.createPrettyGson().fromJson(ret.getResponse(), PaymentResponse.class);
            if (pa != null) {
                if (pBasics.isEquals(pa.status,"ok")) {
                    SendResponseCallback(cb, true, -1, true, (Object) pa);
                } else {
                    SendResponseCallback(cb, true, -1, false, (Object) pa);
                }
            } else {
                SendResponseCallback(cb, true, -1, false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
            }
        } else {
            SendResponseCallback(cb,true,-1,false,"HTTP error: ("+ret.getCode()+") "+ret.getResponse());
        }
    }

    /**
     * Forwards the test answer through a second hop without rewriting rc, unlike the other
     * wrappers that turn a null extra into -1.
     */
    public final void startTestProcess(ResponseCallback outer) {
        final ResponseCallback outer_f = outer;
        sendTestCommand_internal(false,new ResponseCallback() {
            @Override
            public void onResult(int rc, boolean ok, Object extra) {
                SendResponseCallback(outer_f,true,rc,ok,extra);
            }
        });
    }

    /**
     * The test answer is produced locally: code 0, ok=true and the localized ready-card text, with
     * the reset argument ignored.
     */
    public void sendTestCommand_internal(boolean reset, ResponseCallback cb) {
        SendResponseCallback(cb,true,0,true,cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"));
    }

    /**
     * Void entry point. The amount sent is the stored payment's importe when a ticketpago is
     * given, overriding importe, and ps supplies the infoExtra used to pick reversal or refund.
     */
    @Override
    public boolean doVoid(Context ctx, double importe, int moneda, String refRef, cTicket.PaymentStructCommon ps, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        mCurrency = moneda == -1 ? getDefaultCurrency() : moneda;
        mAmount = importe;
        // The amount is taken from the payment record so the void matches what was charged,
        // including any tip.
        if (ticketpago != null) {
            mAmount = ticketpago.getImporte();
        }
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        startVoidProcess(mAmount, refRef, ps ,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean ok, Object res) {
                relaunchActivity(ctx);
                dismissDialog();
                // A String means the request failed or the reply was not usable, so it becomes
                // PaymentError with that text.
                if (res instanceof String) {
                    // Error al enviar la transacción
                    String ds = (String) res;
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, ds, resultCode, true);
                } else {
                    // ok is true only for status "ok". A reply with another status skips
                    // ProcessResponse and is reported as Denied, so infoExtra keeps the data of
                    // the earlier operation.
                    if (ok) {
                        ProcessResponse(resultCode, true, res);
                        if (transactionResult == PaymentResult.Success) {
                            // ProcessResponse has just rewritten infoExtra with OPERATION "VOID",
                            // so the vouchers and any later reprint show the void.
                            printVouchers((PaymentResponse) res, VoucherRecipient.Both,"VOID",new CompletionCallback() {
                                @Override
                                public void completed() {
                                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode, true);
                                }
                            });
                        } else
                            PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                    } else {
                        // transacción denegada
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", resultCode, true);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Adjustments always answer with the localized not-supported String, ok=false and code -1;
     * none of the arguments are used.
     */
    public void sendAdjust_internal(double amountDouble, Double tipDouble, String reference,cTicket.PaymentStructCommon pc, ResponseCallback cb) {
        SendResponseCallback(cb,true,-1,false,cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    public final void sendAdjustWrapped(double amount, Double tip, String reference, cTicket.PaymentStructCommon pc,ResponseCallback callback) {
        sendAdjust_internal(amount, tip, reference,pc, new ResponseCallback() {
            @Override
            public void onResult(int rc, boolean ok, Object extra) {
                int eff = (extra == null) ? -1 : rc;
                SendResponseCallback(callback,true,eff, ok, extra);
            }
        });
    }

    /**
     * Sets the dialog texts and then passes the adjustment through the wrapper, so doPostAuth gets
     * its String after two hops.
     */
    public final void sendAdjustWithStatus(double amount, Double tip, String reference, cTicket.PaymentStructCommon pc,ResponseCallback cb) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendAdjustWrapped(amount, tip, reference,pc, cb);
    }

    /**
     * Sale dispatch: dialog texts first, then the wrapped request. preauth is carried along but
     * never changes the request, which always sends "debit".
     */
    public void sendPayment(double baseAmount, Double tipAmount, String refRef, boolean preauth, ResponseCallback cb) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(baseAmount, tipAmount, refRef, preauth, cb);
    }

    /**
     * Second callback hop for sales. The extra is never null on this path, so rc, which the sale
     * request always sends as -1, passes through unchanged.
     */
    public void sendPayment_loop(double amount, Double tip, String reference, boolean preauth,ResponseCallback callback) {
        sendPayment_internal(amount, tip, reference, preauth,new ResponseCallback() {
            @Override
            public void onResult(int rc, boolean ok, Object extra) {
                int eff = (extra == null) ? -1 : rc;
                SendResponseCallback(callback,true,eff, ok, extra);
            }
        });

    }

    public void sendPayment_internal(double baseAmount, Double tipAmount, String refRef, boolean preauth, ResponseCallback cb) {
        // A null tip becomes 0.0, which startSaleRequest turns into giftAmount 0.
        final double tipDouble = (tipAmount == null) ? 0.0 : tipAmount;
        // Each call starts a new thread; nothing here stops a second sale from starting while one
        // is still in flight, and both would write the shared OPERATION.
        new Thread(() -> startSaleRequest(baseAmount, tipDouble,refRef, cb)).start();
    }

    public void deviceDisconnect() {
        
    }

    /**
     * Built from the customerVoucher setting: "S" is Always, "N" is Never, anything else is Ask,
     * which prompts through askPrintCustomerCopy.
     */
    public enum PrintCustomerVoucher {
        Always,
        Ask,
        Never
    }

    /**
     * Built from the merchantVoucher setting: "N" is Never, every other value is Always. There is
     * no Ask option for the merchant copy.
     */
    public enum PrintMerchantVoucher {
        Always,
        Never
    }

    /**
     * Commerce and Customer pick which ticket text printVoucherCopy uses. Both is only valid for
     * printVouchers, which splits it into the two single-copy prints.
     */
    public enum VoucherRecipient {
        Commerce,
        Customer,
        Both
    }

    /**
     * Called once when the voucher step ends, whether copies were printed, skipped or declined.
     * Callers use it to dismiss the dialog and report the result.
     */
    public interface CompletionCallback {
        void completed();
    }
}
