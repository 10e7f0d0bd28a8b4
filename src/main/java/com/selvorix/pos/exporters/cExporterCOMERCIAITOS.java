/*
 * Drives a card payment gateway over HTTPS for sales, voids and a connectivity test, and turns its
 * JSON replies into the transaction fields of the payment skeleton. Each operation is a chain: a
 * do* entry point shows the dialog, a start* or send* method sets the status text, and wrapper
 * callbacks pass results to the main thread through SendResponseCallback. A background thread kept
 * in CURRENT_PROCESS does the work. Sales and voids first run sendInit_internal, whose static
 * initialized flag lets later calls skip the init request, and then SalePaymentCallback or
 * RefundCallback start the request runnable. Adjust and close never contact the gateway and report
 * fixed results.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.comerciaComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.comerciaComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cExporterCOMERCIAITOS extends cExporterPaymentSkeleton {
    /**
     * Static, so one successful init is shared by every instance. sendInit_internal sets it true
     * only when the gateway returns resultCode 1000, and sets it back to false on any failure, so
     * the next operation retries the init.
     */
    public static boolean initialized = false;

    /**
     * Holds the most recently started worker thread, and each init, sale, refund, adjust or close
     * overwrites it. During a sale it first refers to the init thread and then to the
     * SalePaymentRunnable thread.
     */
    protected Thread CURRENT_PROCESS = null;
    /**
     * Written as "SALE" or "VOID" by the request runnables and closeInternal, and read by
     * ProcessResponse into infoExtra and onlyAuth.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;
    /**
     * Detail text set by ProcessResponse and passed on by doAutoPayment and doVoid; a declined
     * ticket with Status "105", for example, yields "(105) COMERCIA_ITOS_DECLINED".
     */
    public String transactionResultExtendedText = "";

    public String TAG = "cExporterCOMERCIA";

    /**
     * Turns off manual entry and cancelling of a transaction, then copies the stored merchantId
     * and terminalId field values into merchantID and terminalID.
     */
    public cExporterCOMERCIAITOS(String technology, String exporterID) {
        super(technology, exporterID);

        mAllowManual = false;
        mAllowCancelTransaction = false;

        merchantID = getField("merchantId").value;
        terminalID = getField("terminalId").value;
    }

    /**
     * Registers four terminal-level settings and loads any saved values over them. It then forces
     * localDevice to "S" or "N" and saves, so the normalized value is the one stored.
     */
    @Override
    public void defineFields() {
        addField("localDevice",  pEnum.EditorKindEnum.ComboBox, 1, 200, cCore.INSTANCE.getMasterLanguageString("YAVINPAY_LOCALDEVICE"), "DM_YAVINPAY_LOCALDEVICE", false, "LOCALDEVICE", variableClassEnum.Terminal, "", true);
        addField("server",  pEnum.EditorKindEnum.Edit, 2, 200, cCore.INSTANCE.getMasterLanguageString("EXP_COM_SERVER"), "DM_NOMBRE_60", false, "SERVERIP", variableClassEnum.Terminal, "", true);
        addField("merchantId",  pEnum.EditorKindEnum.Edit, 3, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", variableClassEnum.Terminal, "", true);
        addField("terminalId",  pEnum.EditorKindEnum.Edit, 3, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", variableClassEnum.Terminal, "", true);
        loadParameters();

        // Any value other than exactly "S" becomes "N"; getServerHost relies on this to see only
        // these two values.
        if (!pBasics.isEquals("S", getField("localDevice").value)) getField("localDevice").value = "N";

        saveParameters();
    }

    /**
     * Only the variant "TEF00026" selects this exporter; every other variant gives false.
     */
    public static boolean isInstanciable(String variant) {
        if (pBasics.isEquals("TEF00026", variant)) return true;

        return false;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Together with allowReprint, mustEmailVoucher and mustSignOnScreen below, no voucher is
     * printed, reprinted, emailed or signed on screen for this gateway.
     */
    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.Never;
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
    public boolean isCloseable() {
        return false;
    }

    @Override
    public void beforeClosing() { }

    /**
     * Returns "0" on every path. The infoExtra JSON is parsed into ComerciaInfoExtra, which has no
     * gratuity field, and any parse failure is printed and swallowed.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon paymentStruct) {
        if (paymentStruct != null) {
            final String informationExtra = paymentStruct.infoExtra;

            Gson gson = com.selvorix.cloud.commons.generators.setup.download.GsonFactory.createGson();
            try {
                ComerciaInfoExtra iExtra = gson.fromJson(new JSONObject(informationExtra).toString(), ComerciaInfoExtra.class);
                return "0";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "0";
            }
        }

        return "0";
    }

    /**
     * Converts minor units to a total by dividing by 100, so 1250 gives 12.5.
     */
    public double getTotalFromAmount(long amount) {
        return (amount / 100d);
    }

    /**
     * Scales by 100 and casts, which truncates toward zero: 1.999 gives 199, not 200.
     */
    public long getAmountFromTotal(double total) {
        return (long)(total * 100d);
    }

    /**
     * ProcessResponse serializes this into infoExtra on an approved transaction; it fills
     * OPERATION and writes both references as empty strings.
     */
    public class ComerciaInfoExtra {
        public String OPERATION;
        public String payerReference;
        public String cardReference;
    }

    /**
     * These three static flags ignore the variant: the exporter is always configurable, offers no
     * batch close and serves a single terminal.
     */
    public static boolean isConfigurable(String variant) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String variant) {
        return false;
    }

    public static boolean isForSingleTerminal(String variant) {
        return true;
    }

    // Lifecycle Operation Methods
    public void deviceDisconnect() {

    }

    // Business Related Methods
    public static class PaymentRequest {
        /**
         * Filled from the ticket reference; amount is the POS total as a double including any
         * gratuity, not converted to minor units.
         */
        public String orderId;
        public double amount;
    }

    public static class RefundRequest {
        /**
         * Filled from the ticket reference passed to doVoid, which the gateway uses to find the
         * transaction to reverse.
         */
        public String transactionId;
        public double amount;
    }

    /**
     * Deserialized from payment and refund replies. ProcessResponse approves it only when
     * resultCode is 0, ticket is present and ticket Status is "0".
     */
    public static class PaymentResponse {
        public int resultCode;
        public String resultMessage;
        public String orderId;
        public Ticket ticket;

        /**
         * ProcessResponse reads Amount as minor units and divides it by 100, and passes a non-"0"
         * Status to toErrorKey. On approval it copies CardNumber, CardHolder, CardTechnology,
         * CardBank, AIC, Id and Authorization into the skeleton fields.
         */
        public static class Ticket {
            public String Type;
            public String Id;
            public String Date;
            public String Time;
            public String Amount;
            public String Status;
            public String MerchantId;
            public String MerchantName;
            public String Location;
            public String TerminalId;
            public String CardNumber;
            public String CardType;
            public String CardHolder;
            public String CardTechnology;
            public String CardIssuer;
            public String CardBank;
            public String Authorization;
            public String PSN;
            public String AIC;
            public String Language;
            public String Currency;
            public String ARC;
            public String ATC;
            public String SignatureImage;
            public int PinIndicator;
            public int SignatureIndicator;
            public String OriginalTransactionDate;
            public String OriginalTransactionId;
        }
    }

    /**
     * The String overload carries init outcomes and error texts, and the PaymentResponse overload
     * carries parsed gateway replies. For the init step, withTicket serves as the success flag.
     */
    public interface ResponseCallback {
        void onResult(int resultCode, boolean withTicket, String message);
        void onResult(int resultCode, boolean withTicket, PaymentResponse response);
    }

    /**
     * Body of the init call; sendInit_internal fills both fields with fixed literals.
     */
    public static class InitRequest {
        public String user;
        public String password;
    }

    /**
     * A resultCode of 1000 marks a successful init; any other code is reported as "GATEWAY error:
     * (code) message".
     */
    public static class InitResponse {
        public int resultCode;
        public String resultMessage;
    }

    public final String getServerHost() {
        if (!pBasics.isEquals("S", getField("localDevice").value)) getField("localDevice").value = "N";

        String varietyDev = getField("localDevice").value;
        // After the normalization above the value is either "S" or "N", so this branch is the
        // local-device case.
        if (!varietyDev.equals("N")) {
            final String serverString = getField("server").value;
            if (pBasics.isNotNullAndEmpty(serverString)) return serverString;
            return "127.0.0.1";
        } else return getField("server").value;
    }

    // Default port, unless the server setting already carries one
    public final String getPortSuffix() {
        final String serverHost = getServerHost();

        // A null host counts as empty and gets the default: "gw" gives ":2001" and "gw:8443" gives
        // "", so the built URL never carries two ports.
        String host = (serverHost == null ? "" : serverHost);
        return host.contains(":") ? "" : ":2001";
    }

    /**
     * Formats with exactly two decimals and no grouping, so 1234.5 gives "1234.50". The comma
     * replacement turns a locale's decimal comma into a point, and a formatting exception yields
     * "0.00".
     */
    public String getAmountString(double amount) {
        String amountString = "";
        DecimalFormat dec = new DecimalFormat("0.00");
        try {
            amountString = dec.format(amount);
            if (amountString != null) {
                amountString = amountString.replace(',', '.');
            } else amountString = "0.00";
        } catch (Exception ex) {
            amountString = "0.00";
        }
        return amountString;
    }

    /**
     * Maps a ticket Status code to a language-resource key. "0" maps to an empty string and any
     * unlisted code to COMERCIA_ITOS_UNKNOWN_ERROR. The code must be non-null, because a switch on
     * a null String throws NullPointerException.
     */
    public static String toErrorKey(String code) {
        switch (code) {
            case "0": return "";
            case "100": return "COMERCIA_ITOS_OFFLINE_PROCESSING";
            case "101": return "COMERCIA_ITOS_DECLINED_EXPIRED";
            case "105": return "COMERCIA_ITOS_DECLINED";
            case "106": return "COMERCIA_ITOS_DECLINED_LIMIT";
            case "117": return "COMERCIA_ITOS_INVALID_PIN";
            case "126": return "COMERCIA_ITOS_INVALID_PIN_BLOCK";
            case "127": return "COMERCIA_ITOS_INVALID_CIPHER";
            case "180": return "COMERCIA_ITOS_CARD_NOT_SUPPORTED";
            case "201": return "COMERCIA_ITOS_NOT_PROCESSED";
            case "909": return "COMERCIA_ITOS_SYSTEM_ERROR";
            case "912": return "COMERCIA_ITOS_SYSTEM_NOT_AVAILABLE";
            case "916": return "COMERCIA_ITOS_INVALID_MAC";
            case "948": return "COMERCIA_ITOS_INVALID_DATETIME";
            default: return "COMERCIA_ITOS_UNKNOWN_ERROR";
        }
    }

    /**
     * Tests connectivity by running only the init step. Success reports the localized ready-card
     * text with code 0. Failure reports the literal key COMERCIA_LIBRARY_NOT_FOUND with code 0 in
     * place of the gateway's own message.
     */
    public void sendTestCommand_internal(boolean test_offline, final ResponseCallback callback) {
        sendInit_internal(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                if (withTicket) {
                    final String msg = cCore.INSTANCE.getMasterLanguageString("COMERCIA_ITOS_READY_CARD");
                    SendResponseCallback(callback, true, 0, true, msg);
                } else SendResponseCallback(callback, true, 0, false, "COMERCIA_LIBRARY_NOT_FOUND");
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {

            }
        });
    }

    /**
     * Runs on a new thread kept in CURRENT_PROCESS and calls initCallback directly on that thread,
     * not through SendResponseCallback, which is why SalePaymentCallback and RefundCallback start
     * their request threads from there. A null initCallback is allowed, and the init flag is still
     * updated.
     */
    public void sendInit_internal(final ResponseCallback initCallback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                // When already initialized, the request is skipped and success is reported with
                // the code 1000 the gateway uses and an empty message.
                if (initialized) {
                    if (initCallback != null) initCallback.onResult(1000, true, "");
                } else {
                    InitRequest request = new InitRequest();
                    request.user = "user";
                    request.password = "password";

                    Gson gson = com.selvorix.pos.assist.GsonFactory.createPrettyGson();
                    String req = gson.toJson(request, InitRequest.class);

                    String directionURL = "https://" + getServerHost() + getPortSuffix() + "/v1/transactions/init";
                    cHttpPaymentResponse httpResponse = new cHttpPaymentRequest().doRequest(directionURL, "POST", req);

                    if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                        final InitResponse response = gson.fromJson(httpResponse.getResponse(), InitResponse.class);
                        if (response == null) {
                            initialized = false;
                            // The cast selects the String overload; a bare null would match both
                            // onResult overloads.
                            if (initCallback != null) initCallback.onResult(-1, false, (String)null);
                        } else {
                            // A reply with resultCode 1000 sets initialized and succeeds. A reply
                            // with resultCode 7 and message m reports "GATEWAY error: (7) m" and
                            // leaves initialized false.
                            if (response.resultCode == 1000) {
                                initialized = true;
                                if (initCallback != null) initCallback.onResult(response.resultCode, true, response.resultMessage);
                            } else {
                                initialized = false;
                                if (initCallback != null) initCallback.onResult(response.resultCode, false, "GATEWAY error: (" + response.resultCode + ") " + response.resultMessage);
                            }
                        }
                    } else {
                        initialized = false;
                        if (initCallback != null) initCallback.onResult(-1, false, "HTTP error: (" + httpResponse.getCode() + ") " + httpResponse.getResponse());
                    }
                }
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Every call becomes a sale request after init; the preAuth flag does not reach
     * SalePaymentCallback.
     */
    public void sendPayment_internal(double amount, final Double gratuity, String ticketReference, final boolean preAuth, final ResponseCallback callback) {
        sendInit_internal(new SalePaymentCallback(this, amount, gratuity, callback, ticketReference));
    }

    /**
     * Wraps the caller's callback so each result is passed on through SendResponseCallback; when
     * the response is null the code becomes -1.
     */
    public void sendPayment_loop(final double amount, final Double gratuity, final String ticketReference, final boolean preAuth, final ResponseCallback callback) {
        sendPayment_internal(amount, gratuity, ticketReference, preAuth, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                SendResponseCallback(callback, true, resultCode, withTicket, message);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                SendResponseCallback(callback, true, response == null ? -1 : resultCode, withTicket, response);
            }
        });
    }

    /**
     * Sets the dialog's follow-instructions and transaction texts, then starts the init-then-sale
     * chain.
     */
    public void sendPayment(double amount, final Double gratuity, final String ticketReference, final boolean preAuth, final ResponseCallback callback) {
        final String msg = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        setDialogStatus(msg, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        sendPayment_loop(amount, gratuity, ticketReference, preAuth, callback);
    }

    /**
     * Used by voids: init runs first, then RefundCallback starts a RefundRunnable that posts
     * amount and ticketReference to the refund endpoint.
     */
    public final void refundInternal(double amount, final String ticketReference, final cTicket.PaymentStructCommon paymentStruct, final ResponseCallback callback) {
        sendInit_internal(new RefundCallback(this, amount, callback, ticketReference));
    }

    /**
     * Adjustments are not sent to the gateway. A new thread reports code -1, failure and an empty
     * message through the String overload, so callers of this chain always receive a failure.
     */
    public void sendAdjust_internal(double currentAmount, Double gratuity, final String ticketReference, final cTicket.PaymentStructCommon paymentStruct, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                SendResponseCallback(callback, true, -1, false, "");
            }
        });
        CURRENT_PROCESS.start();
    }

    // Callback Common Methods
    public void SendResponseCallback(final ResponseCallback callback, boolean fromBGThread, final int resultCode, final boolean withTicket, final String message) {
        // Delivers a String result on the main thread. It calls inline when fromBGThread is false
        // or the caller is already on the main looper, and otherwise posts to a Handler on the
        // main looper so UI work in the callback runs there. A null callback drops the result.
        if (callback == null) return;

        if (!fromBGThread) callback.onResult(resultCode, withTicket, message);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) callback.onResult(resultCode, withTicket, message);
            else new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(resultCode, withTicket, message);
                }
            });
        }
    }

    /**
     * Follows the same delivery rules for PaymentResponse payloads. Wrappers call this again from
     * inside a callback already on the main thread, so that second hop runs inline and is not
     * posted again.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean fromBGThread, final int resultCode, final boolean withTicket, final PaymentResponse response) {
        if (callback == null) return;

        if (!fromBGThread) callback.onResult(resultCode, withTicket, response);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) callback.onResult(resultCode, withTicket, response);
            else new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(resultCode, withTicket, response);
                }
            });
        }
    }

    /**
     * Static form of getPortSuffix, which itself calls getServerHost and so also normalizes
     * localDevice.
     */
    public static String portSuffixOf(cExporterCOMERCIAITOS exporter) {
        return exporter.getPortSuffix();
    }

    /**
     * Static form of getServerHost, including its localDevice normalization side effect.
     */
    public static String serverHostOf(cExporterCOMERCIAITOS exporter) {
        return exporter.getServerHost();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Setting this false makes the next sale, void or test send the init request again.
     */
    public static void setInitialized(boolean value) {
        initialized = value;
    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    /**
     * Returns the raw resource key, while the no-argument overload below returns its localized
     * text.
     */
    @Override
    public String getConfigurationCaption(String sDeviceVariant) {
        return "ConfiguracionParametrosCOMERCIA";
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosCOMERCIA");
    }

    @Override
    public String getConfigurationHelpCaption(String sDeviceVariant) {
        return "Ayuda___CONFIGURACIONCOMERCIA";
    }

    @Override
    public String getConfigurationHelpContent(String sDeviceVariant) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public String getOptionMenuImage(String sDeviceVariant) {
        return "a_menu_gateway";
    }

    @Override
    public String getOptionMenuText(String sDeviceVariant) {
        return cCore.INSTANCE.getMasterLanguageString("COMERCIA_SETUP");
    }

    @Override
    public String getFieldHeader() {
        return "COM_";
    }

    /**
     * Reads the stored sequence string from the private "PAX" preferences, falling back to a fixed
     * default when none has been saved.
     */
    public String getSequenceNo() {
        SharedPreferences masterPrefs = psCommon.INSTANCE.getContext().getSharedPreferences(
                "PAX", Context.MODE_PRIVATE);
        return masterPrefs.getString("pax_sequenceno", "0010010010");
    }

    /**
     * commit writes the preference synchronously on the calling thread before returning.
     */
    public void setSequenceNo(String sequenceNo) {
        SharedPreferences masterPrefs = psCommon.INSTANCE.getContext().getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = masterPrefs.edit();
        editor.putString("pax_sequenceno", sequenceNo);
        editor.commit();
    }

    /**
     * Wraps the response in a root element so a fragment with several top-level tags parses as one
     * document, then returns the text of the first direct child named key. For example,
     * "<a>1</a><b>2</b>" with key "b" gives "2". Nested tags are not searched. No match, a parse
     * failure, or a matching empty tag, whose missing first child throws inside the try, all yield
     * "".
     */
    public String findKeyInResponse(String response, String key) {
        String returnString = "";
        String xmlRecords = "<root>" + response + "</root>";

        InputStream is = new ByteArrayInputStream(xmlRecords.getBytes());
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element element = doc.getDocumentElement();
            NodeList nodes = element.getChildNodes();
            for (int j = 0; j < nodes.getLength(); j++) {
                Node node = nodes.item(j);
                if (node.getNodeName().equals(key)) return node.getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnString;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    /**
     * Entry point for a sale. It stores the ticket payment and the currency, where -1 selects the
     * default, and sets mAmount to amount plus gratuity, so 20.0 and 2.5 give 22.5. It then shows
     * the dialog and starts sendPayment, returning true at once; the outcome arrives later on the
     * main thread.
     */
    @Override
    public boolean doAutoPayment(Context context, final double currentAmount, Double gratuity, int paymentCurrency, boolean requestSignature, final String ticketReference, sdTicketPayment ticketPayment) {
        this.ticketpago = ticketPayment;
        this.mCurrency = (paymentCurrency == -1) ? getDefaultCurrency() : paymentCurrency;
        this.mAmount = currentAmount;
        if (gratuity != null) this.mAmount += gratuity;

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        // requestSignature is passed in the preAuth position of sendPayment.
        sendPayment(currentAmount, gratuity, ticketReference, requestSignature, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                // String results here are init, currency or HTTP failures, reported as
                // PaymentError with their message.
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, message, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                dismissDialog();
                // ProcessResponse fills transactionResult and transactionResultExtendedText, which
                // the next line reports. A null response is reported through the four-argument
                // form.
                ProcessResponse(resultCode, withTicket, response, requestSignature);
                if (response != null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    /**
     * Shows the locating dialog and runs the init-based connectivity test. The test chain reports
     * only through the String overload, so that branch shows the found or not-found message with
     * the detail text.
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        runTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                dismissDialog();
                if (withTicket) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + message, pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + message, pEnum.MessageKind.Error);
                }
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                dismissDialog();
                if (withTicket) {
                    final String msg = cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND");
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), msg, pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
        });

        return true;
    }

    /**
     * Passes adjust results on to originalCallback on the main thread; a null response turns the
     * code into -1.
     */
    public final void adjustWithCallback(final double currentAmount, Double gratuity, final String ticketReference, final cTicket.PaymentStructCommon paymentStruct, final ResponseCallback originalCallback) {
        sendAdjust_internal(currentAmount, gratuity, ticketReference, paymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                SendResponseCallback(originalCallback, true, resultCode, withTicket, message);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                SendResponseCallback(originalCallback, true, response == null ? -1 : resultCode, withTicket, response);
            }
        });
    }

    public final void startAdjust(final double currentAmount, Double gratuity, final String ticketReference, final cTicket.PaymentStructCommon paymentStruct, final ResponseCallback callback) {
        final String msg = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        setDialogStatus(msg, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        adjustWithCallback(currentAmount, gratuity, ticketReference, paymentStruct, callback);
    }

    /**
     * Stores the payment state with mAmount set to amount plus tip and optionally shows the adjust
     * dialog. Because sendAdjust_internal only reports a String failure, the result is always
     * PaymentError with an empty message.
     */
    @Override
    public boolean doPostAuth(Context context, final double amount, final double tip, final int paymentCurrency,
                              final String ticketReference, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment ticketPayment,
                              final boolean displayDialog) {

        this.ticketpago = ticketPayment;
        this.mCurrency = (paymentCurrency == -1) ? getDefaultCurrency() : paymentCurrency;
        this.mAmount = amount + tip;

        if (displayDialog) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        startAdjust(amount, tip, ticketReference, paymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, message, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                if (displayDialog) dismissDialog();
                ProcessResponse(resultCode, withTicket, response);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean displayDialog) {
        return false;
    }

    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon paymentStruct, Double amount, boolean cashBack, boolean print) {
        return false;
    }

    @Override
    public boolean doVoid(Context context, double currentAmount, int paymentCurrency, final String ticketReference, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment ticketPayment) {
        this.ticketpago = ticketPayment;
        this.mCurrency = (paymentCurrency == -1) ? getDefaultCurrency() : paymentCurrency;
        this.mAmount = currentAmount;

        // A supplied ticket payment's stored amount replaces currentAmount, and that amount is
        // what the refund request sends.
        if (ticketPayment != null) this.mAmount = ticketPayment.getImporte();

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        // The void runs through refundInternal, so the original sale is reversed through the
        // refund endpoint with ticketReference as its transaction id.
        startVoid(this.mAmount, ticketReference, paymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, message, resultCode, true);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                dismissDialog();
                ProcessResponse(resultCode, withTicket, response, false);
                if (response != null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }
        });

        return true;
    }

    @Override
    public boolean doManualPayment(Context context, double currentAmount, int paymentCurrency, sdTicketPayment ticketPayment) {
        return false;
    }

    @Override
    public void doInternalManualPayment(String cardNumber, final String expirationDate, final String cCV, final String holderName) {

    }

    @Override
    public boolean doRefund(Context context, double currentAmount, int paymentCurrency, final String paymentReference, final String paymentCode, sdTicketPayment paymentTicket) {
        return false;
    }

    /**
     * Runs the close chain, which never contacts the gateway. closeInternal reports code -1 with a
     * null String, so the String branch reports Success.
     */
    @Override
    public void doClose(Context context) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

        startClose(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                dismissDialog();
                ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                dismissDialog();
                if (resultCode == -1) ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                else ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
            }
        });
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public void requestScreenSignature() {

    }

    public final void startClose(final ResponseCallback callback) {
        final String msg = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        setDialogStatus(msg, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        closeWithCallback(callback);
    }

    /**
     * On a new thread it reports -1 with a null String (the cast selects the String overload),
     * clears the gateway intent result callback and sets OPERATION to "VOID".
     */
    public final void closeInternal(final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                SendResponseCallback(callback, true, -1, true, (String)null);
                setPaymentGatewayIntentResultCallback(null);
                OPERATION = "VOID";
            }
        });
        CURRENT_PROCESS.start();
    }

    public final void closeWithCallback(final ResponseCallback originalCallback) {
        closeInternal(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                SendResponseCallback(originalCallback, true, resultCode, withTicket, message);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                SendResponseCallback(originalCallback, true, response == null ? -1 : resultCode, withTicket, response);
            }
        });
    }

    /**
     * Runs the test with offline mode false and passes both result kinds on to the main thread;
     * unlike the other wrappers, it keeps the code of a null response.
     */
    public final void runTestCommand(final ResponseCallback callback) {
        boolean offlineMode = false;
        sendTestCommand_internal(offlineMode, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                SendResponseCallback(callback, true, resultCode, withTicket, message);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                SendResponseCallback(callback, true, resultCode, withTicket, response);
            }
        });
    }

    /**
     * Updates the dialog text, then runs the refund chain through voidWithCallback.
     */
    public final void startVoid(final double currentAmount, final String ticketReference, final cTicket.PaymentStructCommon paymentStruct, final ResponseCallback callback) {
        final String msg = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        setDialogStatus(msg, StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        voidWithCallback(currentAmount, ticketReference, paymentStruct, callback);
    }

    public final void voidWithCallback(final double currentAmount, final String ticketReference, final cTicket.PaymentStructCommon paymentStruct, final ResponseCallback originalCallback) {
        refundInternal(currentAmount, ticketReference, paymentStruct, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean withTicket, String message) {
                SendResponseCallback(originalCallback, true, resultCode, withTicket, message);
            }

            @Override
            public void onResult(int resultCode, boolean withTicket, PaymentResponse response) {
                SendResponseCallback(originalCallback, true, response == null ? -1 : resultCode, withTicket, response);
            }
        });
    }

    /**
     * Shorthand that passes false for requestSignature.
     */
    public void ProcessResponse(int resultCode, boolean withTicket, PaymentResponse response) {
        this.ProcessResponse(resultCode, withTicket, response, false);
    }

    /**
     * Sets transactionResult and its texts from the reply, and on approval copies card and
     * transaction details into the skeleton fields. It then derives onlyAuth from OPERATION.
     */
    public void ProcessResponse(int resultCode, boolean withTicket, PaymentResponse response, boolean requestSignature) {
        if (response == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            // Approval needs all three conditions: resultCode 0, a non-null ticket and ticket
            // Status "0". A reply with resultCode 0 and Status "105" is therefore denied.
            boolean isOk = (response.resultCode == 0);
            isOk = (response.ticket == null) ? false : isOk;
            isOk = (response.ticket == null || pBasics.isEquals("0", response.ticket.Status)) ? isOk : false;

            if (isOk) {
                this.transactionResult = PaymentResult.Success;
                this.transactionResultText = "PR_APPROVED";
                this.transactionResultExtendedText = "";
            } else {
                this.transactionResult = PaymentResult.MessageError;
                this.transactionResultText = "PR_DENIED";
                // Without a ticket the gateway's own code and message are shown, as in "(5) text";
                // with a ticket, its Status and language key are shown, as in "(105)
                // COMERCIA_ITOS_DECLINED".
                if (response.ticket == null) transactionResultExtendedText = "(" + response.resultCode + ") " + response.resultMessage;
                else transactionResultExtendedText = "(" + response.ticket.Status + ") " + toErrorKey(response.ticket.Status);
            }
        }

        // Success is set only in the isOk branch, which requires response and ticket to be
        // non-null, so the dereferences below cannot see a null reply.
        if (this.transactionResult == PaymentResult.Success) {
            // Date and time come from the device clock, not from the ticket's Date and Time
            // fields.
            this.transactionStringDate = CurrentDateProvider.getCurrentDate();
            this.transactionStringTime = TimeStringHelper.currentTimeString();
            this.carholderNumber = response.ticket.CardNumber;
            this.carholderExpires = "";
            this.carholderName = response.ticket.CardHolder;
            // Ticket Amount is in minor units, so "1250" becomes "12.5". It must parse as a
            // number, or Double.valueOf throws NumberFormatException.
            this.transactionAmount = String.valueOf(Double.valueOf(Double.valueOf(response.ticket.Amount) / 100));
            this.entryMethod = response.ticket.CardTechnology;
            this.cardBrand = response.ticket.CardBank;
            this.AID = response.ticket.AIC;
            this.RRN = "";
            this.referenceNumber = response.ticket.Id;
            this.authCode = response.ticket.Authorization;
            this.traceNumber = "";

            ComerciaInfoExtra infoExtra = new ComerciaInfoExtra();
            infoExtra.OPERATION = OPERATION;
            infoExtra.cardReference = "";
            infoExtra.payerReference = "";
            // A plain Gson writes infoExtra holding OPERATION and two empty references, which
            // getGratuity later parses.
            this.infoExtra = new GsonBuilder().create().toJson(infoExtra, ComerciaInfoExtra.class);

            this.transactionSymbol = "$";
        }

        // onlyAuth ends true only when OPERATION contains "PREAUTH" and none of "SALE", "POSTAUTH"
        // or "RETURN". The values "SALE" and "VOID" set in this code both leave it false.
        if (OPERATION != null) {
            this.onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH")) this.onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE")) this.onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) this.onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN")) this.onlyAuth = false;
        } else this.onlyAuth = false;
    }
}
