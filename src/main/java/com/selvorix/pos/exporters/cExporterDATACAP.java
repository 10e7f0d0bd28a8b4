/*
 * Implements a payment exporter that talks to a card gateway over HTTP. Each do* operation rereads
 * the gateway fields, shows the payment dialog and starts a worker thread, kept in
 * CURRENT_PROCESS, that runs one request task; the task posts JSON through RestClient.doPost, its
 * response callback parses the reply and calls SendResponseCallback, which moves to the main
 * thread. The operation's callback then dismisses the dialog, lets ProcessResponse fill the
 * transaction fields and reports them with PrefetchExporterPaymentCallBackResult. ErrorStatusGear
 * and ProcessResponse share transactionResultText and transactionResultExtendedText, so an error
 * stored while the reply is handled survives into the final report.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.PreferenceReader;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * DATACAP payment gateway (TranCloud): every operation is a JSON request posted over HTTPS to the
 * gateway url with the gateway user and password; the pad is reset after each payment.
 */
public class cExporterDATACAP extends cExporterPaymentSkeleton {

    // gateway url, user and password, read from the configuration fields
    public String url = "";
    protected String gatewayUser = "";
    protected String gatewayPassword = "";

    /**
     * Held on the exporter, not on the request, so code outside the sale thread can reach it while
     * doPost is blocking; each new sale starts by setting it true.
     */
    protected boolean sendPayment_internal_reint = false;
    /**
     * The worker of the latest operation; each new operation overwrites it, and an earlier thread
     * still runs to its end.
     */
    protected Thread CURRENT_PROCESS = null;
    /**
     * Detail text paired with transactionResultText: ErrorStatusGear stores the error message
     * here, ProcessResponse the gateway's message, and the operations pass it on as the extended
     * result text.
     */
    public String transactionResultExtendedText = "";

    /**
     * Manual entry and cancelling are turned off for this gateway; the merchant and terminal ids
     * read here are read again by ProcessResponse on each approval.
     */
    public cExporterDATACAP(String exporterCode, String menuText) {
        super(exporterCode, menuText);
        mAllowManual = false;
        mAllowCancelTransaction = false;
        this.merchantID = getField("merchantId").value;
        this.terminalID = getField("terminalId").value;
        readGatewayFields();
    }

    /**
     * Called at construction and at the start of every operation, so configuration edits take
     * effect on the next operation without a new exporter.
     */
    protected void readGatewayFields() {
        this.url = getField("gatewayUrl").value;
        this.gatewayUser = getField("gatewayUser").value;
        this.gatewayPassword = getField("gatewayPassword").value;
    }

    public String getGatewayUser() { return gatewayUser; }
    public String getGatewayPassword() { return gatewayPassword; }

    //<editor-fold desc="Configuration fields methods">
    public static boolean isInstanciable(String exporterCode) {
        return pBasics.isEquals("TEF00016", exporterCode);
    }

    public static boolean isConfigurable(String exporterCode) { return true; }

    public static boolean isForSingleTerminal(String exporterCode) { return true; }

    public static boolean isCloseInBatchAvailable(String exporterCode) { return false; }

    @Override
    public void defineFields() {
        // Every field is stored per terminal, and its first argument is the key that getField
        // reads back, as readGatewayFields and the switches below do.
        variableClassEnum vc = variableClassEnum.Terminal;
        addField("gatewayUrl", pEnum.EditorKindEnum.Edit, 3, 350, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PaymentApp"), "DM_NOMBRE_60", false, "GATEWAYURL", vc, "", true);
        addField("gatewayUser", pEnum.EditorKindEnum.Edit, 4, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_USERID"), "DM_NOMBRE_60", false, "USERID", vc, "", true);
        addField("gatewayPassword", pEnum.EditorKindEnum.Edit, 4, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PASSWORD"), "DM_PASSWORD_100A", false, "PASSWORD", vc, "", true);
        addField("merchantId", pEnum.EditorKindEnum.Edit, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", vc, "", true);
        addField("terminalId", pEnum.EditorKindEnum.Edit, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", vc, "", true);
        // onlyPreAuth and emvPromptGratuity default to N and printVoucher to S; those defaults
        // decide the switches below until other values are saved.
        addField("onlyPreAuth", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_OnlyPreAuth"), "DM_POSTAUTH_SELECTOR", false, "ONLYPREAUTH", vc, "N", true);
        addField("emvPromptGratuity", pEnum.EditorKindEnum.Switch, 6, 150, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_EmvPromptGratuity"), "DM_SINO", false, "EMVPROMPTGRATUITY", vc, "N", true);
        addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 7, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", vc, "S", true);
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 7, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", vc, "", true);
        addField("footer", pEnum.EditorKindEnum.Edit, 8, 350, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_FreeFooter"), "DM_MEMO", false, "DEFAULTFOOTER", vc, "", true);
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", vc, "", true);
        addField("paramDownloadButton", pEnum.EditorKindEnum.Button, 9, 180, "EMV Param Download", "", false, "", vc, "", true);
        addField("testModeButton", pEnum.EditorKindEnum.Button, 9, 180, "Test Mode", "", false, "", vc, "", true);

        // Loaded after all fields exist, so stored values fill them before the currency check
        // below.
        loadParameters();

        // An empty currency gets a fixed code and is saved at once, so later loads find a value.
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "840";
            saveParameters();
        }
    }

    @Override
    public String getFieldHeader() { return "DCAP_"; }

    @Override
    public String getConfigurationCaption() { return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosDCAP"); }

    @Override
    public String getConfigurationCaption(String exporterCode) { return "ConfiguracionParametrosDCAP"; }

    @Override
    public String getOptionMenuText(String exporterCode) { return "DATACAP"; }

    @Override
    public String getOptionMenuImage(String exporterCode) { return "a_menu_datacap"; }

    @Override
    public String getConfigurationHelpCaption(String exporterCode) { return "Ayuda___CONFIGURACIONDCAP"; }

    @Override
    public String getConfigurationHelpContent(String exporterCode) { return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap); }
    //</editor-fold>

    //<editor-fold desc="Behaviour switches">
    @Override
    public Boolean isPaymentEnabled(Context ctx) { return pBasics.isNotNullAndEmpty(url); }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        // S gives Always and T OnlyTables; any other value, the default N included, gives Never.
        String v = getField("onlyPreAuth").value;
        if (pBasics.isEquals("S", v)) return pEnum.preAuthEnum.Always;
        else if (pBasics.isEquals("T", v)) return pEnum.preAuthEnum.OnlyTables;
        else return pEnum.preAuthEnum.Never;
    }

    /**
     * Only S turns prompting on; DatacapSaleRequest asks this when a sale is given no gratuity.
     */
    public boolean promptForGratuity() { return pBasics.isEquals("S", getField("emvPromptGratuity").value); }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        // S, the default, gives Standalone and C gives Embedded; anything else prints no voucher.
        if (pBasics.isEquals("S", getField("printVoucher").value)) return pEnum.PrintVoucherEnum.Standalone;
        else if (pBasics.isEquals("C", getField("printVoucher").value)) return pEnum.PrintVoucherEnum.Embedded;
        else return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() { return pEnum.PrintVoucherMode.GenericPrint; }

    @Override
    public boolean mustSignOnScreen() { return false; }

    @Override
    public void requestScreenSignature() { }

    @Override
    public boolean mustEmailVoucher() { return false; }

    @Override
    public boolean allowCashBack() { return false; }

    @Override
    public boolean allowVoidAfterClosing() { return false; }

    @Override
    public Reprint allowReprint() { return Reprint.Never; }

    @Override
    public void beforeClosing() { }

    /**
     * The gratuity the gateway answered for the payment, kept in its extra data; "0" when there is
     * none.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon movementData) {
        // Reads the JSON that ProcessResponse stored in infoExtra; a missing or empty Gratuity and
        // any parse failure give "0", while {"Gratuity":"2.00"} gives "2.00".
        if (movementData == null) return "0";
        try {
            datacapInfoExtra extra = GsonFactory.createGson().fromJson(new JSONObject(movementData.infoExtra).toString(), datacapInfoExtra.class);
            if (extra != null && pBasics.isNotNullAndEmpty(extra.Gratuity)) return extra.Gratuity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
    //</editor-fold>

    //<editor-fold desc="Operations">
    @Override
    public boolean doTest(Context ctx, double amount, int currency) {
        // Returns true as soon as the reset is started; found or not found is decided later from
        // the reset's success flag alone.
        readGatewayFields();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        // the reset answers on the main thread
        sendResetSignal_internal(true, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean success, Object payload) {
                dismissDialog();
                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString(success ? "PAYMENT_DEVICE_FOUND" : "PAYMENT_DEVICE_NOT_FOUND"),
                        success ? pEnum.MessageKind.Information : pEnum.MessageKind.Error);
            }
        });
        return true;
    }

    /**
     * Resets the pad and then downloads the EMV parameters; the outcome goes to the payment
     * callback.
     */
    public boolean doParamDownload(Context ctx, double amount, int currency) {
        readGatewayFields();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendResetSignal_internal(true, new ParamDownloadCallback(this, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean success, Object payload) {
                dismissDialog();
                // The text passed is the last one that ErrorStatusGear or ProcessResponse stored
                // in transactionResultText.
                PrefetchExporterPaymentCallBackResult(success ? PaymentResult.UpdateOK : PaymentResult.PaymentError, transactionResultText, code);
            }
        }));
        return true;
    }

    /**
     * Puts the pad into test mode; the outcome goes to the payment callback.
     */
    public boolean doForceTestMode(Context ctx, double amount, int currency) {
        readGatewayFields();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        // Started directly rather than through a send*_internal helper, and not wrapped in a reset
        // callback.
        CURRENT_PROCESS = new Thread(new TestModeResetRequest(this, true, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean success, Object payload) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(success ? PaymentResult.UpdateOK : PaymentResult.PaymentError, transactionResultText, code);
            }
        }));
        CURRENT_PROCESS.start();
        return true;
    }

    @Override
    public boolean doAutoPayment(Context ctx, double amount, Double gratuity, int currency, boolean preticket, String orderid, com.selvorix.pos.commons.persistence.sdTicketPayment item) {
        // ticketpago, currency and amount are kept on the exporter for the report made when the
        // reply arrives; a currency of -1 means the configured default.
        this.ticketpago = item;
        if (currency == -1) currency = getDefaultCurrency();
        this.mCurrency = currency;
        this.mAmount = amount;
        readGatewayFields();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        sendPayment_loop(amount, gratuity, orderid, preticket, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean success, Object payload) {
                dismissDialog();
                // Runs once the reset wrapper hands the result on; ProcessResponse must come
                // before the report because it sets transactionResult. With onlyAuth left false by
                // sendPayment_loop, an amount of -5.0 is labelled RETURN and 5.0 SALE.
                ProcessResponse(code, success, payload, onlyAuth ? "PREAUTH" : (amount < 0 ? "RETURN" : "SALE"));
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, code);
            }
        });
        return true;
    }

    @Override
    public boolean doVoid(Context ctx, double amount, int currency, String orderid, cTicket.PaymentStructCommon referenceData, com.selvorix.pos.commons.persistence.sdTicketPayment item) {
        this.ticketpago = item;
        if (currency == -1) currency = getDefaultCurrency();
        this.mCurrency = currency;
        this.mAmount = amount;
        readGatewayFields();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        // Wrapped in ResetSignalCallback like the sale, so the result reaches the callback after
        // the pad reset; the earlier payment's reference data goes to the void task.
        sendVoid_internal(orderid, referenceData, new ResetSignalCallback(this, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean success, Object payload) {
                dismissDialog();
                ProcessResponse(code, success, payload, "VOID");
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, code);
            }
        }));
        return true;
    }

    @Override
    public boolean doPostAuth(Context ctx, double amount, double gratuity, int currency, String orderid, cTicket.PaymentStructCommon referenceData, com.selvorix.pos.commons.persistence.sdTicketPayment item, boolean autoSale) {
        this.ticketpago = item;
        if (currency == -1) currency = getDefaultCurrency();
        this.mCurrency = currency;
        this.mAmount = amount;
        this.mGratuity = gratuity;
        readGatewayFields();
        // An automatic sale adjusts without the dialog and passes autoSale on to the report.
        if (!autoSale) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        // Unlike sale and void, the adjust callback is not wrapped in a reset.
        sendAdjust_internal(amount, gratuity, orderid, referenceData, new ResponseCallback() {
            @Override
            public void onResult(int code, boolean success, Object payload) {
                if (!autoSale) dismissDialog();
                ProcessResponse(code, success, payload, "ADJUST");
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, code, autoSale);
            }
        });
        return true;
    }

    /**
     * Operations this gateway does not offer return false at once, while the ones above return
     * true after starting their work.
     */
    @Override
    public boolean doManualPayment(Context ctx, double amount, int currency, com.selvorix.pos.commons.persistence.sdTicketPayment item) { return false; }

    @Override
    public void doInternalManualPayment(String paymentCode, String paymentName, String referenceStr, String amountStr) { }

    @Override
    public boolean doBatchPostAuth(Context ctx, boolean onlyScreenMessage) { return false; }

    @Override
    public boolean doRefund(Context ctx, double amount, int currency, String orderid, String authCode, com.selvorix.pos.commons.persistence.sdTicketPayment item) { return false; }

    @Override
    public boolean doReprint(Context ctx, cTicket.PaymentStructCommon referenceData, Double gratuity, boolean copy, boolean external) { return false; }

    @Override
    public boolean doCheck(Context ctx, double amount, int currency) { return false; }

    @Override
    public boolean doCancelCurrentOperation(Context ctx) { return false; }

    @Override
    public void onDismissDialog() { }
    //</editor-fold>

    //<editor-fold desc="Requests">
    /**
     * Sends the sale and resets the pad once the gateway answered; the result reaches the caller
     * after the reset.
     */
    public void sendPayment_loop(double whichAmount, Double gratuity, String orderNumber, boolean isTableOrder, final ResponseCallback callback) {
        // Cleared before every sale so onlyAuth does not carry over from a pre-authorization into
        // the sale's label.
        this.onlyAuth = false;
        sendPayment_internal(whichAmount, gratuity, orderNumber, isTableOrder, new ResetSignalCallback(this, callback));
    }

    public void sendPayment_internal(final double whichAmount, final Double gratuity, final String ticketNumber, boolean isTableOrder, final ResponseCallback callback) {
        // The ticket number becomes the request's invoice and reference number.
        CURRENT_PROCESS = new Thread(new DatacapSaleRequest(this, ticketNumber, whichAmount, gratuity, callback));
        CURRENT_PROCESS.start();
    }

    public void sendAdjust_internal(final double whichAmount, final Double gratuity, final String ticketNumber, final cTicket.PaymentStructCommon oldTicket, final ResponseCallback callback) {
        // The adjust task gets the earlier payment's data, the ticket number and the gratuity.
        CURRENT_PROCESS = new Thread(new PadAdjustTask(this, oldTicket, ticketNumber, gratuity, callback));
        CURRENT_PROCESS.start();
    }

    public void sendVoid_internal(final String ticketNumber, final cTicket.PaymentStructCommon oldTicket, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new PadVoidTask(this, oldTicket, ticketNumber, callback));
        CURRENT_PROCESS.start();
    }

    public void sendResetSignal_internal(boolean showErrors, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new ResetRequest(this, showErrors, callback));
        CURRENT_PROCESS.start();
    }

    public void sendParamDownload_internal(boolean showErrors, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new EmvParamDownloadRequest(this, showErrors, callback));
        CURRENT_PROCESS.start();
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    /**
     * Takes the next sequence number (ten digits) and keeps it in the "DATACAP" preferences.
     */
    public synchronized String getSequenceNo() {
        // Synchronized on the exporter, so two requests from it never read the same stored value;
        // the default applies when nothing is stored yet.
        String last = PreferenceReader.getPreference(psCommon.INSTANCE, "DATACAP", Context.MODE_PRIVATE, "datacap_sequenceno", "0010010010");
        long next;
        try {
            // A stored "0000000041" gives 42; an unparsable value falls back to the fixed number
            // below.
            next = Long.parseLong(last) + 1;
        } catch (Exception e) {
            next = 10010010L;
        }
        // Past ten digits it wraps: 9999999999 plus one becomes 1, stored as "0000000001".
        if (next > 9999999999L) next = 1;
        String value = String.format(Locale.US, "%010d", next);
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("DATACAP", Context.MODE_PRIVATE);
        // commit writes synchronously, so the number is stored before the request that uses it is
        // sent.
        prefs.edit().putString("datacap_sequenceno", value).commit();
        return value;
    }

    /**
     * The amount with two decimals and a point, as the gateway expects it.
     */
    public String getAmountString(double amount) {
        // Locale.US keeps the point on devices that use a decimal comma; 5 gives "5.00" and -5
        // gives "-5.00", with no grouping since the pattern has none.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /**
     * True when the HTTP status is not a 2xx one; the status text is then shown as the error.
     */
    public boolean ErrorStatusGear(int code, String statusMessage) {
        return ErrorStatusGear(code, statusMessage, true);
    }

    public boolean ErrorStatusGear(int code, String statusMessage, boolean showErrors) {
        // Codes 200 to 299 pass. Otherwise 404 with "Not Found" is stored and shown as "(404) Not
        // Found", and doPost's failed connection shows as "(-1) " plus its error text.
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) return false;
        ErrorStatusGear(cCore.INSTANCE.getMasterLanguageString("PR_ERROR"), "(" + code + ") " + (statusMessage == null ? "" : statusMessage), showErrors);
        return true;
    }

    public void ErrorStatusGear(String title, String message) {
        ErrorStatusGear(title, message, true);
    }

    /**
     * Keeps the error as the transaction's result text, shows it on the payment dialog and, when
     * asked, in a message box.
     */
    public void ErrorStatusGear(final String title, final String message, boolean showErrors) {
        // Title and message become the result texts the operations report; the dialog line prefers
        // the message, so an empty message shows the title.
        this.transactionResultText = title;
        this.transactionResultExtendedText = message;
        setDialogStatus(pBasics.isNotNullAndEmpty(message) ? message : title, StatusKind.Error);
        // The message box is posted to the main looper because this runs on request threads too,
        // and it needs a context to show on.
        if (showErrors && mContext != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pMessage.ShowMessage(mContext, title, message, pEnum.MessageKind.Error);
                }
            });
        }
    }

    public void SendResponseCallback(final ResponseCallback callback, boolean forceHandler, final int code, final boolean success, final Object payload) {
        // A null callback is ignored, so requests without a listener still run to the end.
        if (callback == null) return;
        // Runs in place when forceHandler is false or the caller is already on the main thread;
        // the response callbacks here pass true, so results from worker threads are posted to the
        // main thread.
        if (!forceHandler || Looper.myLooper() == Looper.getMainLooper()) callback.onResult(code, success, payload);
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code, success, payload);
                }
            });
        }
    }

    /**
     * Fills the transaction fields from the gateway answer; the data a later void or adjust needs
     * (AcqRefData, RecordNo, Gratuity) goes into infoExtra.
     */
    public void ProcessResponse(int code, boolean success, Object payload, String operation) {
        TranResponse r = null;
        // The payload's type picks the RStream; a String, null or any other payload, as the
        // failure paths send, leaves r null.
        if (payload instanceof PadTransactionResponse) r = ((PadTransactionResponse) payload).RStream;
        else if (payload instanceof PadAdjustResponse) r = ((PadAdjustResponse) payload).RStream;
        else if (payload instanceof PadVoidResponse) r = ((PadVoidResponse) payload).RStream;
        else if (payload instanceof PadResetResponse) r = ((PadResetResponse) payload).RStream;

        // Keeps a text already stored by ErrorStatusGear and falls back to PR_ERROR only when none
        // is set.
        if (r == null) {
            this.transactionResult = PaymentResult.ConnectionError;
            if (!pBasics.isNotNullAndEmpty(this.transactionResultText)) this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            return;
        }
        // A denial or connection error returns before the card, amount and infoExtra fields are
        // touched.
        if (!success) {
            this.transactionResult = PaymentResult.Denied;
            this.transactionResultText = "PR_DENIED";
            this.transactionResultExtendedText = r.message;
            return;
        }
        this.transactionResult = PaymentResult.Success;
        this.transactionResultText = "PR_APPROVED";
        this.transactionResultExtendedText = r.message;
        this.transactionType = operation;
        // onlyAuth follows the operation label, so only a PREAUTH approval leaves it true.
        this.onlyAuth = pBasics.isEquals("PREAUTH", operation);
        this.merchantID = getField("merchantId").value;
        this.terminalID = getField("terminalId").value;
        // Date and time are those of handling the reply on this device.
        this.transactionStringDate = CurrentDateProvider.getCurrentDate();
        this.transactionStringTime = TimeStringHelper.currentTimeString();
        // Missing text fields become empty strings, so an approval stores no null in them.
        this.referenceNumber = r.referenceNumber == null ? "" : r.referenceNumber;
        this.authCode = r.authCode == null ? "" : r.authCode;
        this.carholderNumber = r.cardNumber == null ? "" : r.cardNumber;
        this.carholderName = r.cardholderName == null ? "" : r.cardholderName;
        this.cardBrand = r.cardType == null ? "" : r.cardType;
        this.entryMethod = r.entryMethod == null ? "" : r.entryMethod;
        this.transactionSymbol = "$";
        datacapInfoExtra extra = new datacapInfoExtra();
        extra.AcqRefData = r.acqRefData;
        extra.RecordNo = r.recordNo;
        // Without amounts the amount fields keep their earlier values; an amount "12.50" gives
        // 12.5 and a null gratuity gives 0, while an unparsable one leaves its double unchanged.
        if (r.amounts != null) {
            this.transactionAmount = r.amounts.amount == null ? "" : r.amounts.amount;
            extra.Gratuity = r.amounts.gratuity;
            try {
                this.transactionAmountDouble = Double.parseDouble(this.transactionAmount);
            } catch (Exception ignored) {
            }
            try {
                this.transactionGratuityDouble = r.amounts.gratuity == null ? 0 : Double.parseDouble(r.amounts.gratuity);
            } catch (Exception ignored) {
            }
        }
        // Gson omits null fields, so a reply with only a record number stores just RecordNo;
        // getGratuity reads this JSON back.
        this.infoExtra = new GsonBuilder().create().toJson(extra, datacapInfoExtra.class);
    }
    //</editor-fold>

    //<editor-fold desc="Callbacks">
    public interface ResponseCallback {
        /**
         * code is the HTTP status, -1 when doPost could not complete or 0 from a transport error;
         * payload is a parsed response, a message or null.
         */
        public void onResult(int code, boolean success, Object payload);
    }
    //</editor-fold>

    //<editor-fold desc="Gateway messages">
    /** What a payment keeps in its extra data for a later void, adjust or tip. */
    public static class datacapInfoExtra {
        /**
         * These capitalized names are the JSON keys written by ProcessResponse and read by
         * getGratuity.
         */
        public String AcqRefData;
        public String RecordNo;
        public String Gratuity;
    }

    public static class Amounts {
        /**
         * Amounts travel as strings in the gateway's form, as built by getAmountString.
         */
        public String amount;
        public String gratuity;
    }

    /** One request; the callers fill it under the names of the operation they send. */
    public static class TranRequest {
        /**
         * One shape for all commands; Gson skips null fields, so each request sends only the names
         * its caller filled.
         */
        public String command;
        public String username;
        public String mode;
        public String merchant;
        public String deviceId;
        public String terminalId;
        public String applicationName;
        public String application;
        public String sequenceNo;
        public String invoiceNo;
        public String invoiceNumber;
        public String referenceNo;
        public String referenceNumber;
        public String ticketNumber;
        public String authCode;
        public String acqRefData;
        public String recordNo;
        public String recordNumber;
        public String recordNumberRequest;
        /**
         * Created with the request, so callers can fill it without a null check.
         */
        public Amounts amounts = new Amounts();
        // same amounts, as the void and adjust requests name them
        public transient Amounts detail = amounts;
    }

    public static class TranStream {
        /**
         * The request is written once under request; the fields alias is transient, so Gson does
         * not write it a second time.
         */
        public TranRequest request = new TranRequest();
        // same request, as the payment and reset requests name it
        public transient TranRequest fields = request;

        /**
         * Each request class passes its command, e.g. PadTransaction gives EMVSale.
         */
        TranStream(String command) {
            request.command = command;
        }
    }

    /**
     * The request classes are inner classes, so they are made through an exporter instance, as in
     * datacap.new PadTransaction().
     */
    public class PadTransaction {
        public TranStream TStream = new TranStream("EMVSale");
    }

    public class PadReset {
        public TranStream TStream = new TranStream("EMVPadReset");
    }

    public class PadAdjust {
        public TranStream TStream = new TranStream("AdjustByRecordNo");
    }

    public class PadVoid {
        public TranStream TStream = new TranStream("VoidSaleByRecordNo");
    }

    public static class TranResponse {
        /**
         * The sale's response callback compares status with ERROR ignoring case; message becomes
         * the extended result text in ProcessResponse.
         */
        public String status;
        public String message;
        public String command;
        public String authCode;
        public String referenceNumber;
        public String invoiceNumber;
        public String acqRefData;
        public String recordNo;
        public String cardNumber;
        public String cardholderName;
        public String cardType;
        public String entryMethod;
        public Amounts amounts;
    }

    /**
     * The response types share one shape; their separate types let ProcessResponse tell them apart
     * by instanceof.
     */
    public static class PadTransactionResponse {
        public TranResponse RStream;
    }

    public static class PadResetResponse {
        public TranResponse RStream;
    }

    public static class PadAdjustResponse {
        public TranResponse RStream;
    }

    public static class PadVoidResponse {
        public TranResponse RStream;
    }
    //</editor-fold>

    //<editor-fold desc="HTTP">
    public static class RestClient {
        public interface RequestCallback {
            public void onResponseReceived(int code, String statusMessage, String response);
            public void onError(Throwable error);
        }

        /**
         * Posts the JSON body with basic authentication and hands the status and body to the
         * callback; a failed connection arrives as status -1 with the error text. Extra headers
         * are "Name: value" strings. A timeout of 0 waits without limit.
         */
        public static void doPost(String url, String data, String[] headers, String user, String password, int timeoutMs, RequestCallback callback, cExporterDATACAP owner) {
            // Runs entirely on the calling thread and blocks until the reply is read or the
            // timeout ends the connect or a read.
            HttpURLConnection connection = null;
            int code;
            String statusMessage;
            String body;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // Authorization is sent only when a user is set; a null password counts as empty,
                // and NO_WRAP keeps the encoded value on one header line.
                if (pBasics.isNotNullAndEmpty(user)) {
                    String credentials = user + ":" + (password == null ? "" : password);
                    connection.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
                }
                if (headers != null) {
                    for (String header : headers) {
                        // "X-Key: abc" sets X-Key to abc; null entries, entries without a colon
                        // and entries starting with one are skipped.
                        int sep = header == null ? -1 : header.indexOf(':');
                        if (sep > 0) connection.setRequestProperty(header.substring(0, sep).trim(), header.substring(sep + 1).trim());
                    }
                }
                // A null body is sent as an empty one.
                byte[] out = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
                OutputStream os = connection.getOutputStream();
                os.write(out);
                os.flush();
                os.close();
                // getResponseCode waits for the status line, so the read timeout applies here too.
                code = connection.getResponseCode();
                statusMessage = connection.getResponseMessage();
                // Non-2xx replies carry their body on the error stream, which can be null; readAll
                // then gives an empty body.
                InputStream is = (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) ? connection.getInputStream() : connection.getErrorStream();
                body = readAll(is);
            } catch (Exception e) {
                // Any failure, from a bad url to a timeout, is shown on the dialog and reported as
                // code -1 with a null body; finally still disconnects before the return.
                if (owner != null) owner.setDialogStatus(String.valueOf(e.getMessage()), StatusKind.Error);
                if (callback != null) callback.onResponseReceived(-1, String.valueOf(e.getMessage()), null);
                return;
            } finally {
                if (connection != null) connection.disconnect();
            }
            // Called outside the try, so an exception from the callback is not reported as a
            // connection failure.
            if (callback != null) callback.onResponseReceived(code, statusMessage, body);
        }

        /**
         * Reads to end of stream in 4096-byte chunks, closes the stream and decodes UTF-8; a null
         * stream gives an empty string.
         */
        private static String readAll(InputStream is) throws java.io.IOException {
            if (is == null) return "";
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = is.read(chunk)) != -1) buffer.write(chunk, 0, n);
            is.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
    //</editor-fold>
}
