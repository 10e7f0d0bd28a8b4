/*
 * Connects the POS payment exporter to an external card-payment app through Android broadcast
 * intents. Sale, void (rebate), adjust and close each start a worker thread kept in
 * CURRENT_PROCESS. Their results come back through nested ResponseCallback wrappers, and
 * SendResponseCallback moves each result onto the main thread before the do* methods dismiss the
 * dialog and report a PaymentResult. Replies arrive as an Intent carrying a JSON extra;
 * ProcessResponse parses it into the inherited transaction fields and into ComerciaInfoExtra JSON
 * stored as infoExtra, which a later void reads back to reuse the card tokens. OPERATION is
 * written by the request paths and read by ProcessResponse.
 */
package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cExporterCOMERCIALANE extends cExporterPaymentSkeleton {
    /**
     * Label of the current operation. ProcessResponse copies it into infoExtra and derives
     * onlyAuth from its substrings; the rebate task and closeInternal set it to "VOID".
     */
    protected String OPERATION;
    /**
     * Copied into referenceNumber by ProcessResponse when a payment is approved.
     */
    protected String LAST_ORDER_ID;
    protected boolean sendPayment_internal_reint;

    /**
     * Detail text handed to the payment callback by doAutoPayment: empty on approval, and "(code)
     * message" on denial.
     */
    public String transactionResultExtendedText = "";

    public String TAG = "cExporterCOMERCIA";
    /**
     * Most recently started worker thread. Each operation overwrites it without joining or
     * stopping the previous one.
     */
    protected Thread CURRENT_PROCESS = null;

    /**
     * Request body serialised with Gson into the JSON_REQUEST extra. Field names are the JSON
     * keys, so renaming a field changes the wire format.
     */
    public static class AuthorizationRequest {

        public static class IdentificationData {
            public String transactionId;
            public String referenceNumber;
        }

        public static class PaymentInformation2 {
            public String  payerReference;
            public String  cardReference;

            public double tip;
            public String  currency;
            public double  amount;
            public String additionalData = null;
        }
        public static class AliPayData {
            public String aliPayData;
        }

        public int trxTimeOut = 0;
        public IdentificationData identificationData = new IdentificationData();
        public PaymentInformation2 paymentInformation = new PaymentInformation2();
        public AliPayData aliPayData = new AliPayData();
    }

    /**
     * Card details nested under identificationData in a reply. Gson matches names exactly, so the
     * capitalised field names must stay as they are.
     */
    public static class Metadata {
        public String Amount;
        public String Authorization;
        public String Currency;
        public String CardType;
        public String CardNumber;
        public String CardHolder;
        public String CardBank;
        public String CardIssuer;
        public int CardTechnology;
        public String AID;
        public String ATC;
        public String ARC;
        public String PSN;
        public String Type;
        public int Status;
        public String Id;
        public String OriginalTransactionId;
        public String OriginalTransactionDate;
        public int SignatureIndicator;
        public int PinIndicator;
        public String MerchantId;
        public String TerminalId;
        public String MerchantName;
        public String Location;
        public String Date;
        public String Time;
        public String Language;
    }

    /**
     * Shape that both ProcessResponse and preProcessResponse parse every reply into. Gson keeps
     * initialiser values for keys that are absent, so a reply that omits data or tokens still
     * leaves those objects non-null.
     */
    public static class AuthorizationResponse {
        public static class IdentificationData {
            public String traceNumber;
            public String authCode;
            public Metadata metadata;
        }

        public static class ResultData {
            public boolean approved;
            public String responseCode;
            public String responseText;
        }

        public static class Tokens  {
            public String payerReference;
            public String cardReference;
        }

        public static class AliPayData  {
            public String aliPayReference;
            public String aliPayCode;
        }

        public IdentificationData identificationData = new IdentificationData();
        public ResultData data = new ResultData();
        public Tokens tokens = new Tokens();
        public AliPayData aliPayData = new AliPayData();
        public double amountDCC;
        public String currencyDCC;
        public String exchange;

        public String timeStamp;
    }

    public static class CompleteRequest {
        public static class IdentificationData {
            public String transactionId;
            public String referenceNumber;
        }

        public IdentificationData identificationData = new IdentificationData();
        public boolean ticketWasPrinted;
    }

    public static class CompleteResponse {
        public static class IdentificationData {
            public String traceNumber;
            public String authCode;
            public Metadata metadata;
        }

        public static class ResultData {
            public boolean approved;
            public String responseCode;
            public String responseText;
        }

        public static class Tokens  {
            public String payerReference;
            public String cardReference;
        }

        public static class AliPayData  {
            public String aliPayReference;
            public String aliPayCode;
        }

        public IdentificationData identificationData = new IdentificationData();
        public ResultData data = new ResultData();
        public Tokens tokens = new Tokens();
        public AliPayData aliPayData = new AliPayData();
        public double amountDCC;
        public String currencyDCC;
        public String exchange;

        public String timeStamp;
    }

    /**
     * Same layout as AuthorizationRequest, without the tip field.
     */
    public static class RebateRequest {

        public static class IdentificationData {
            public String transactionId;
            public String referenceNumber;
        }

        public static class  PaymentInformation2 {
            public String payerReference;
            public String cardReference;
            public String currency;
            public double amount;
            public String additionalData = null;
        }
        public static class AliPayData {
            public String  aliPayData;
        }

        public int trxTimeOut = 0;
        public IdentificationData identificationData = new IdentificationData();
        public PaymentInformation2 paymentInformation = new PaymentInformation2();
        public AliPayData aliPayData = new AliPayData();
    }

    public static class RebateResponse {
        public static class IdentificationData {
            public String traceNumber;
            public String authCode;
            public Metadata metadata;
        }

        public static class ResultData {
            public boolean approved;
            public String responseCode;
            public String responseText;
        }

        public static class Tokens  {
            public String payerReference;
            public String cardReference;
        }

        public static class AliPayData  {
            public String aliPayReference;
            public String aliPayCode;
        }

        public IdentificationData identificationData = new IdentificationData();
        public ResultData data = new ResultData();
        public Tokens tokens = new Tokens();
        public AliPayData aliPayData = new AliPayData();
        public double amountDCC;
        public String currencyDCC;
        public String exchange;

        public String timeStamp;
    }

    /**
     * Serialised into infoExtra for approved payments. RebateRequestTask reads cardReference and
     * payerReference back from it to void that payment.
     */
    public static class ComerciaInfoExtra {
        public String cardReference;
        public String payerReference;
        public String OPERATION;
    }


    /**
     * Maps a numeric response code to a language key; null and unlisted codes give the
     * unknown-error key. The code is parsed with Integer.valueOf, so non-numeric text throws
     * NumberFormatException, while leading zeros are accepted: "108" gives
     * COMERCIA_TERMINAL_OCUPADO, and "05" parses to 5 and gives COMERCIA_TARJETA_INVALIDA.
     */
    public static String toErrorMessage(String s) {
        if (s==null) return "COMERCIA_UNKNOWN_ERROR";
        int codigo = Integer.valueOf(s).intValue();

        switch (codigo) {
            case 0:   return "COMERCIA_GENERIC_ERROR";
            case 1:   return "COMERCIA_RESERVADO";
            case 2:   return "COMERCIA_TARJETA_ERRONEA";
            case 5:   return "COMERCIA_TARJETA_INVALIDA";
            case 6:   return "COMERCIA_OPERACION_CANCELADA";
            case 7:   return "COMERCIA_TRANSACCION_NO_FINALIZADA";
            case 8:   return "COMERCIA_ERROR_FORMATO";
            case 9:   return "COMERCIA_ERROR_MONEDA";
            case 11:  return "COMERCIA_TRANSACCION_CANCELADA";
            case 12:  return "COMERCIA_FALLBACK";
            case 13:  return "COMERCIA_PINPAN_NOT_INIT";
            case 20:  return "COMERCIA_PINPAN_SIN_LECTOR";
            case 60:  return "COMERCIA_VENTAS_CON_DCC";
            case 104: return "COMERCIA_ERROR_XML";
            case 105: return "COMERCIA_ERROR_INTERNO";
            case 107: return "COMERCIA_ERROR_DATOS_OBLIGATORIOS";
            case 108: return "COMERCIA_TERMINAL_OCUPADO";
            case 109: return "COMERCIA_ERROR_DESCONOCIDO";
            case 200: return "COMERCIA_PROCESANDO_ERROR";
            case 210: return "COMERCIA_PINPAD_OCUPADO";
            case 211: return "COMERCIA_TRANSACCION_NO_ENCONTRADA";
            case 212: return "COMERCIA_ESTADO_DESCONOCIDO";
            case 213: return "COMERCIA_TIMEOUT_ACK";
            case 220: return "COMERCIA_PROBLEMA_CONEXION_PINPAD";
            case 221: return "COMERCIA_CANCELADA_ACCION_PINPAD";
            case 230: return "COMERCIA_CANCELADA_SOLICITANTE";
            case 240: return "COMERCIA_SERVIDOR_REINICIADO";

            // OK Codes
            case 90: return "COMERCIA_OK_MAGSTRIPE_ONLINE";
            case 91: return "COMERCIA_OK_EMV_ONLINE";
            case 92: return "COMERCIA_OK_CONTACTLESS_ONLINE";
            case 96: return "COMERCIA_OK_MAGSTRIPE_OFFLINE";
            case 97: return "COMERCIA_OK_EMV_OFFLINE";
            case 98: return "COMERCIA_OK_CONTACTLESS_OFFLINE";
            case 99: return "COMERCIA_OK_GENERIC";
        }
        return "COMERCIA_UNKNOWN_ERROR";
    }

    public static boolean isConfigurable(String idExporter) {
        return true;
    }
    public static boolean isForSingleTerminal(String idExporter) { return true; }

    @Override
    public String getConfigurationCaption() {
        cCore myCore = cCore.INSTANCE;
        return myCore.getMasterLanguageString("ConfiguracionParametrosMCOMERCIA");
    }
    @Override
    public String getConfigurationHelpContent(String cafeteroType) { return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap); }
    @Override
    public String getConfigurationHelpCaption(String cafeteroType) { return "Ayuda___CONFIGURACIONCOMERCIA"; }
    public static boolean isCloseInBatchAvailable(String cacit) { return false; }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Manual entry and transaction cancelling are switched off. Merchant and terminal ids are read
     * from the field values registered by defineFields.
     */
    public cExporterCOMERCIALANE(String exporterID,String idDeviceTipo) {
        super(exporterID,idDeviceTipo);

        mAllowManual = false;
        mAllowCancelTransaction = false;

        merchantID = getField("merchantId").value;
        terminalID = getField("terminalId").value;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() { return pEnum.PrintVoucherEnum.Never; }
    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }
    @Override
    public boolean mustEmailVoucher() { return false; }
    @Override
    public boolean mustSignOnScreen() { return false; }
    @Override
    public void requestScreenSignature() {

    }
    @Override
    public boolean allowCashBack() { return false; }
    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }
    @Override
    public boolean allowVoidAfterClosing() { return true; }
    @Override
    public boolean isCloseable() { return false; }
    @Override
    public void beforeClosing() {

    }
    @Override
    public void doInternalManualPayment(String cardholderNumber, String cardholderExpires, String transactionAmount, String orderID) {

    }

    @Override
    public String getFieldHeader() {
        return "COM_";
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.Never;
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currencyCode, sdTicketPayment ticketpago) {
        return false;
    }

    /**
     * Records the ticket, the currency (-1 selects the default) and mAmount including the tip,
     * shows the dialog and starts the sale. It returns true at once; the outcome is reported later
     * from a callback on the main thread. Example: amount 10.00 with tip 1.50 gives mAmount 11.50,
     * while sendPayment still receives 10.00 and 1.50 separately.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double tip, int currencyCode, boolean lastPayment, String orderID, sdTicketPayment ticketpago) {

        this.ticketpago = ticketpago;
        this.mCurrency = (currencyCode == -1 ? this.getDefaultCurrency() : currencyCode);

        this.mAmount = amount;

        if (tip != null) this.mAmount = amount + tip.doubleValue();

        showDialog();
        cCore myCore = cCore.INSTANCE;
        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(myCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

        sendPayment(
                amount,
                tip,
                orderID,
                lastPayment,
                new ResponseCallback() {
                    // The string branch carries outcomes produced before any reply Intent exists,
                    // and always reports PaymentError with that text.
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        dismissDialog();

                        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, message, resultCode, true);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        dismissDialog();
                        // ProcessResponse must run first: the report below reads the
                        // transactionResult and transactionResultExtendedText it has just set.
                        ProcessResponse(resultCode, success, response, lastPayment);
                        // For a null reply, ProcessResponse has already set PaymentError with the
                        // UNDEFINED_ERROR text; that case is reported with the extra true
                        // argument.
                        if (response!=null) PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                        else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
                    }
                }
        );
        return true;
    }
    /**
     * tip is a primitive here, so mAmount is always amount + tip. The dialog is shown only when
     * showMessages is set, but the string branch dismisses it either way.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double tip, int currencyCode, String orderID, cTicket.PaymentStructCommon oldPayment, sdTicketPayment ticketpago, boolean showMessages) {

        this.ticketpago = ticketpago;
        this.mCurrency = (currencyCode == -1 ? this.getDefaultCurrency() : currencyCode);
        this.mAmount = amount + tip;

        if (showMessages) {
            showDialog();
            cCore myCore = cCore.INSTANCE;
            setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(myCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        startAdjust(
                amount,
                tip,
                orderID,
                oldPayment,
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        dismissDialog();

                        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, message, resultCode, true);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        if (showMessages) dismissDialog();

                        // The three-argument overload delegates with autoFlag false; the result is
                        // then reported with empty extended text.
                        ProcessResponse(resultCode, success, response);
                        PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
                    }
                }
        );

        return true;
    }
    /**
     * When a ticket payment is given, its amount replaces the argument, and startVoid receives
     * mAmount. Example: amount 20 with ticketpago.getImporte() 25 voids 25.
     */
    @Override
    public boolean doVoid(Context context, double amount, int currencyCode, String orderId, cTicket.PaymentStructCommon oldPayment, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        this.mCurrency = (currencyCode == -1 ? this.getDefaultCurrency() : currencyCode);
        this.mAmount = amount;
        if (ticketpago != null) this.mAmount = ticketpago.getImporte();

        showDialog();
        cCore myCore = cCore.INSTANCE;
        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(myCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

        startVoid(mAmount,
                orderId,
                oldPayment,
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        dismissDialog();
                        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, message, resultCode, true);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        dismissDialog();
                        // -1 equals Activity.RESULT_OK. rebate turns a missing reply into
                        // RESULT_CANCELED (0), so no answer is reported as Denied. The currency
                        // checks in RebateRequestTask arrive through the string branch instead and
                        // are reported as PaymentError.
                        if (resultCode == -1) PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode, true);
                        else PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", resultCode, true);
                    }
                }
        );
        return true;
    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon oldPayment) {
        if (oldPayment == null) return "0";

        String data = oldPayment.infoExtra;
        Gson gson = GsonFactory.createGson();
        ComerciaInfoExtra comercialaneInfo = null;
        try {
            comercialaneInfo = gson.fromJson((new JSONObject(data)).toString(), ComerciaInfoExtra.class);
            if (comercialaneInfo != null) {
                return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }
    /**
     * Shows the outcome in a message box, chosen by the success flag from
     * sendTestCommand_internal. The string branch appends the detail text, which is either the
     * PAX_READY_CARD text or the COMERCIA_LIBRARY_NOT_FOUND key.
     */
    @Override
    public boolean doTest(Context context, double amount, int currencyCode) {
        showDialog();
        cCore myCore = cCore.INSTANCE;
        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(myCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        testConnection(
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        dismissDialog();
                        if (success) pMessage.ShowMessage(mContext, myCore.getMasterLanguageString("Informacion_al_usuario"), myCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + message, pEnum.MessageKind.Information);
                        else pMessage.ShowMessage(mContext, myCore.getMasterLanguageString("Informacion_al_usuario"), myCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") +"\n" + message, pEnum.MessageKind.Error);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        dismissDialog();
                        if (success) pMessage.ShowMessage(mContext, myCore.getMasterLanguageString("Informacion_al_usuario"), myCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                        else pMessage.ShowMessage(mContext, myCore.getMasterLanguageString("Informacion_al_usuario"), myCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                    }
                }
        );
        return true;
    }
    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }
    @Override
    public boolean doCheck(Context context, double amount, int currencyCode) {
        return false;
    }
    /**
     * closeInternal always answers through the string branch with success, so a close is reported
     * as Success whatever the code.
     */
    @Override
    public void doClose(Context context) {
        showDialog();
        cCore myCore = cCore.INSTANCE;
        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(myCore.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        startClose(
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        dismissDialog();
                        ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        dismissDialog();
                        if (resultCode == -1) ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                        else ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
                    }
                }
        );
    }

    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon oldPayment, Double amount, boolean preAuth, boolean reprintEndOfDay) {

        return false;
    }
    @Override
    public boolean doRefund(Context context, double amount, int currencyCode, String orderID, String cardTypeNumber, sdTicketPayment ticketpago) {
        return false;
    }


    @Override
    public boolean doBatchPostAuth(Context context, boolean show) {
        return false;
    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    public void deviceDisconnect() {

    }

    /**
     * Wraps the fragment in a root element because an XML parser needs exactly one root and the
     * fragment may hold several top-level elements. Only direct children of that root are
     * searched, and the first match returns the text of its first child: "<a>1</a><b>2</b>" with
     * key "b" gives "2". No match, a parse failure, or an empty matching element (its null first
     * child throws and is caught) all give "". getBytes uses the platform default charset.
     */
    public String findKeyInResponse(String xml, String key) {
        String xml_document = "<root>" + xml + "</root>";

        ByteArrayInputStream xmlByte = new ByteArrayInputStream(xml_document.getBytes());

        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(xmlByte);

            Element elemento = document.getDocumentElement();

            NodeList nodeList = elemento.getChildNodes();

            Node node;

            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);

                if (node.getNodeName().equals(key)) {
                    return node.getFirstChild().getNodeValue();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sets the dialog texts even when the caller asked for no messages, then hands off to adjust.
     */
    public final void startAdjust(final double amount, final Double tip, final String orderID, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {

        cCore myCore = cCore.INSTANCE;
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        adjust(
                amount,
                tip,
                orderID,
                oldPayment,
                callback
        );
    }

    /**
     * Wraps the caller's callback so its result is delivered on the main thread.
     */
    public final void adjust(final double amount, final Double tip, final String orderID, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        sendAdjust_internal(amount,
                tip,
                orderID,
                oldPayment,
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        SendResponseCallback(callback, true, resultCode, success, message);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        // a missing response is reported as -1
                        SendResponseCallback(callback, true, response == null ? -1 : resultCode, success, response);
                    }
                }
        );
    }

    public final void startClose(final ResponseCallback callback) {

        cCore myCore = cCore.INSTANCE;
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        close(callback);
    }

    /**
     * The worker thread reports success with code -1 and a null message. It then clears the
     * registered intent result callback, so a later broadcast reply is not routed to a stale
     * handler, and resets OPERATION to "VOID".
     */
    public final void closeInternal(final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            public void run()
            {
                SendResponseCallback(callback, true, -1, true, (String)null);

                setPaymentGatewayIntentResultCallback(null);

                OPERATION = "VOID";
            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * Relays closeInternal's result to the main thread; a null reply Intent is reported with code
     * -1.
     */
    public final void close(final ResponseCallback callback) {
        closeInternal(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean success, String message) {
                SendResponseCallback(callback, true, resultCode, success, message);
            }

            @Override
            public void onResult(int resultCode, boolean success, Intent response) {
                SendResponseCallback(callback, true, response == null ? -1 : resultCode, success, response);
            }
        });
    }

    /**
     * Relays the test result to the main thread without changing the result code.
     */
    public final void testConnection(final ResponseCallback callback) {
        sendTestCommand_internal(
                false,
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        SendResponseCallback(callback, true, resultCode, success, message);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        SendResponseCallback(callback, true, resultCode, success, response);
                    }
                }
        );
    }

    /**
     * Sets the dialog texts, then starts the rebate that performs the void.
     */
    public final void startVoid(final double amount, final String orderID, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {

        cCore myCore = cCore.INSTANCE;
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        rebate(
                amount,
                orderID,
                oldPayment,
                callback
        );
    }

    /**
     * Only checks whether any broadcast receiver is installed for the authorisation action; no
     * request is sent. The result code is 0 in both cases, so only the success flag tells the
     * outcomes apart.
     */
    public void sendTestCommand_internal(final boolean autoFlag, final ResponseCallback callback) {
        (new Thread(new Runnable() {
            public void run() {
                PackageManager pm = mContext.getPackageManager();

                Intent intent = new Intent("com.comercia.pcl.api.v1.action.AUTHORISATION_REQUEST");

                if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
                    SendResponseCallback(callback, true, 0, false, "COMERCIA_LIBRARY_NOT_FOUND");
                } else {
                    cCore myCore = cCore.INSTANCE;
                    String readyCard = myCore.getMasterLanguageString("PAX_READY_CARD");
                    SendResponseCallback(callback, true, 0, true, readyCard);
                }
            }
        })).start();
    }

    /**
     * Two overloads: the String one carries outcomes produced inside this code, and the Intent one
     * carries the payment app's reply, which may be null.
     */
    public interface ResponseCallback {
        void onResult(int resultCode, boolean success, String message);
        void onResult(int resultCode, boolean success, Intent response);
    }

    /**
     * A null callback is ignored. With mainThread false the callback runs on the caller's thread.
     * With true it runs inline when already on the main looper; otherwise it is posted to a
     * main-looper Handler and runs after the caller returns. The dialog and message work in the
     * do* callbacks relies on this, and once a nested wrapper is on the main thread, further
     * layers run inline.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean mainThread, final int resultCode, final boolean success, final String message) {
        if(callback != null) {
            if(!mainThread) {
                callback.onResult(resultCode, success, message);
            } else {
                if(Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(resultCode, success, message);
                } else {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            callback.onResult(resultCode, success, message);
                        }
                    });
                }
            }
        }
    }

    /**
     * Same thread rules as the String overload, for reply Intents.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean mainThread, final int resultCode, final boolean success, final Intent response) {

        if(callback != null) {
            if(!mainThread) {
                callback.onResult(resultCode, success, response);
            } else {
                if(Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(resultCode, success, response);
                } else {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            callback.onResult(resultCode, success, response);
                        }
                    });

                }
            }
        }
    }

    /**
     * Read from the private "PAX" preferences under pax_sequenceno; the literal is returned when
     * nothing is stored yet.
     */
    public String getSequenceNo() {
        return PreferenceReader.getPreference(psCommon.INSTANCE, "PAX", Context.MODE_PRIVATE, "pax_sequenceno", "0010010010");
    }

    /**
     * Writes the same file and key that getSequenceNo reads; commit writes synchronously.
     */
    public void setSequenceNo(String seq) {
        psCommon myCommon = psCommon.INSTANCE;
        SharedPreferences.Editor myPreference = myCommon.getContext().getSharedPreferences("PAX",Context.MODE_PRIVATE).edit();
        myPreference.putString("pax_sequenceno", seq);
        myPreference.commit();
    }

    /**
     * Converts a total to whole cents by rounding to the nearest value, which absorbs floating
     * error: 0.1 * 3 * 100 is 30.000000000000004 and rounds to 30, and 12.34 gives 1234.
     */
    public long getAmountFromTotal(double total) {
        return Math.round(total * 100);
    }

    /**
     * Inverse of getAmountFromTotal: 1234 becomes 12.34.
     */
    public double getTotalFromAmount(long amount) {
        return (double) amount / (double) 100;
    }

    /**
     * DecimalFormat follows the default locale, which may use a comma decimal separator, so the
     * comma is replaced with a dot: 1234.5 in such a locale formats as "1234,50" and becomes
     * "1234.50". The pattern has no grouping, so no thousands separators appear. Any exception
     * falls back to "0.00".
     */
    public String getAmountString(double total) {
        NumberFormat formatter = new DecimalFormat("0.00");
        try {
            String amount = formatter.format(total);
            if (amount!=null) return amount.replace(',','.');
        } catch (Exception ee) {

        }
        return "0.00";
    }

    /**
     * Runs CompleteRequestTask on a new worker thread, which replaces CURRENT_PROCESS.
     */
    public void sendComplete_internal(String transactionId, String orderID, boolean ticketPrinted, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new CompleteRequestTask(this, transactionId, orderID, ticketPrinted, callback));
        CURRENT_PROCESS.start();
    }

    public void sendAdjust_internal(final double amount, final Double tip, final String orderID, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            public void run() {
                SendResponseCallback(callback, true, -1, false, "");
            }
        });

        CURRENT_PROCESS.start();
    }

    /**
     * Makes one call to sendPayment_internal. The wrapper moves the result to the main thread and
     * reports a null reply Intent with code -1.
     */
    public void sendPayment_loop(double amount, Double tip, String orderID, boolean autoFlag, final ResponseCallback callback) {

        sendPayment_internal(amount,
                tip,
                orderID,
                autoFlag,
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String response) {
                        SendResponseCallback(callback, true, resultCode, success, response);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        SendResponseCallback(callback, true, response == null ? -1 : resultCode, success, response);
                    }
                }
        );
    }

    /**
     * The sale request itself runs in PaymentRequestTask on a new worker thread, which replaces
     * CURRENT_PROCESS.
     */
    public void sendPayment_internal(double amount, Double tip, String orderID, boolean autoFlag, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new PaymentRequestTask(this, amount, tip, callback, orderID));
        CURRENT_PROCESS.start();
    }

    /**
     * Sets the dialog texts before the request starts, so they show while the worker runs.
     */
    public void sendPayment(double amount, Double tip, String orderID, boolean autoFlag, final ResponseCallback callback) {

        cCore myCore = cCore.INSTANCE;
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);

        setDialogStatusMain(myCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        sendPayment_loop(amount,
                tip,
                orderID,
                autoFlag,
                callback
        );
    }

    public void ProcessResponse(int resultCode, boolean success, Intent intent) {
        ProcessResponse(resultCode,success, intent, false);
    }

    /**
     * A null reply becomes RESULT_CANCELED (0), unlike the payment, adjust and close wrappers,
     * which use -1. doVoid treats -1 as success, so this mapping makes a missing reply a denial.
     */
    public final void rebate(final double amount, final String orderID, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        rebateInternal(amount,
                orderID,
                oldPayment,
                new ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, String message) {
                        SendResponseCallback(callback, true, resultCode, success, message);
                    }

                    @Override
                    public void onResult(int resultCode, boolean success, Intent response) {
                        SendResponseCallback(callback, true, response == null ? Activity.RESULT_CANCELED : resultCode, success, response);
                    }
                }
        );
    }

    @Override
    public String getOptionMenuImage(String kind) {
        return "a_menu_gateway";
    }

    @Override
    public String getOptionMenuText(String kind) {
        cCore myCore = cCore.INSTANCE;
        return myCore.getMasterLanguageString("COMERCIA_SETUP");

    }

    @Override
    public String getConfigurationCaption(String idExporter) {
        return "ConfiguracionParametrosMCOMERCIA";
    }

    /**
     * Registers merchantId and terminalId as Terminal-scoped edit fields, then loadParameters
     * fills in their stored values. The constructor reads these values.
     */
    @Override
    public void defineFields() {
        cCore myCore = cCore.INSTANCE;
        addField("merchantId", pEnum.EditorKindEnum.Edit, 2, 200, myCore.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("terminalId", pEnum.EditorKindEnum.Edit, 2, 200, myCore.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        loadParameters();
    }

    /**
     * The void request runs in RebateRequestTask on a new worker thread, which replaces
     * CURRENT_PROCESS.
     */
    public final void rebateInternal(final double amount, final String orderID, cTicket.PaymentStructCommon oldPayment, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new RebateRequestTask(this, callback, orderID, amount, oldPayment));
        CURRENT_PROCESS.start();
    }

    /**
     * Applies the same approval test as ProcessResponse without touching any fields. Example:
     * approved true with code "91" gives true, while approved true with "00" parses to 0 and gives
     * false.
     */
    public boolean preProcessResponse(Intent response) {

        if (response == null) return false;

        String json = response.getStringExtra("com.comercia.pcl.api.v1.extra.data.JSON_RESPONSE");

        // Gson cannot read a string into the Metadata object and would throw, so an empty-string
        // metadata is rewritten as JSON null before parsing.
        if (json!=null) json = json.replace("\"metadata\":\"\"", "\"metadata\":null");

        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        AuthorizationResponse paymentResponse = gson.fromJson(json, AuthorizationResponse.class);
        // Gson returns null for null or empty input, which is treated as not approved.
        if (paymentResponse == null) return false;
        boolean approved = paymentResponse.data.approved;
        String responseCode = paymentResponse.data.responseCode;
        String responseText = paymentResponse.data.responseText;
        int codigo=0;

        if (pBasics.isNotNullAndEmpty(responseCode)) {
            // Integer.valueOf throws NumberFormatException for a non-numeric code; it is not
            // caught here.
            codigo = Integer.valueOf(responseCode);
        }

        return approved && codigo >= 90 && codigo <= 99;
    }


    /**
     * Sets transactionResult and its texts from the reply. On approval it also fills the card
     * fields from the metadata and builds the infoExtra JSON. autoFlag is not read.
     */
    public void ProcessResponse(int resultCode, boolean success, Intent response, boolean autoFlag) {
        Metadata metadata = null;
        AuthorizationResponse result=null;

        if(response == null) {
            transactionResult = PaymentResult.PaymentError;

            cCore myCore = cCore.INSTANCE;
            transactionResultText = myCore.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = myCore.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            String json = response.getStringExtra("com.comercia.pcl.api.v1.extra.data.JSON_RESPONSE");

            if (json!=null) json = json.replace("\"metadata\":\"\"", "\"metadata\":null");

            GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
            Gson gson = gsonBuilder.create();
            result = gson.fromJson(json, AuthorizationResponse.class);
            // An unparseable reply becomes an empty response: approved is false and responseCode
            // is null, so the denial branch produces "(null) null".
            if (result == null) result = new AuthorizationResponse();

            boolean approved = result.data.approved;
            String responseCode = result.data.responseCode;
            String responseText = result.data.responseText;
            int codigo=0;
            if (pBasics.isNotNullAndEmpty(responseCode)) {
                codigo = Integer.valueOf(responseCode);
            }

            int comparadorCodigo = codigo;

            // Both the approved flag and a code from 90 to 99 are required: "91" with approved
            // true succeeds, while "00" or an unapproved "91" is denied.
            if (approved && comparadorCodigo >= 90 && comparadorCodigo <= 99) {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            } else {
                transactionResult = PaymentResult.MessageError;

                transactionResultText = "PR_DENIED";
                if (pBasics.isNotNullAndEmpty(responseCode)) {
                    // The key is stored untranslated, for example "(211)
                    // COMERCIA_TRANSACCION_NO_ENCONTRADA".
                    transactionResultExtendedText = "("+responseCode+") "+toErrorMessage(responseCode);
                } else {
                    transactionResultExtendedText = "("+responseCode+") "+responseText;
                }
            }
        }

        // result is non-null here, because Success is only set after a reply has been parsed.
        if(transactionResult == PaymentResult.Success) {
            if (result.identificationData!=null) {
                if (result.identificationData.metadata!=null) metadata = result.identificationData.metadata;
            }

            // The date and time come from the device clock, not from the Date and Time values in
            // the metadata.
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();

            if (metadata!=null) {
                carholderNumber = metadata.CardNumber;
                carholderExpires = "";
                carholderName = metadata.CardHolder;
                transactionAmount = metadata.Amount;
                entryMethod = metadata.CardType;
                cardBrand = metadata.CardBank;
                AID = metadata.AID;
                RRN = "";
            } else {
                // Masked placeholder used when the reply carries no metadata.
                carholderNumber = "**** **** **** ****";
                carholderExpires ="";
                carholderName ="";
                transactionAmount = "";
                entryMethod = "";
                cardBrand = "";
                AID = "";
                RRN = "";
            }

            referenceNumber = LAST_ORDER_ID;
            authCode = result.identificationData.authCode;

            traceNumber = result.identificationData.traceNumber;

            // The OPERATION and token JSON stored here is what RebateRequestTask later reads back
            // to void this payment.
            ComerciaInfoExtra comercialaneInfo = new ComerciaInfoExtra();
            comercialaneInfo.OPERATION = OPERATION;

            comercialaneInfo.cardReference = result.tokens.cardReference;
            comercialaneInfo.payerReference = result.tokens.payerReference;

            GsonBuilder gson = new GsonBuilder();

            infoExtra = gson.create().toJson(comercialaneInfo, ComerciaInfoExtra.class);
            transactionSymbol = "$";
        }

        // Later tests override earlier ones, and "POSTAUTH" does not contain "PREAUTH". "PREAUTH"
        // gives true, "PREAUTH_SALE" gives false, and a null OPERATION or "VOID" stays false.
        onlyAuth = false;
        if (OPERATION!=null) {
            if (OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
        }
    }

    /**
     * Only the exporter id "TEF00025" can create this exporter.
     */
    public static boolean isInstanciable(String name) {
        if (pBasics.isEquals("TEF00025", name)) return true;
        return false;
    }
}
