package com.selvorix.pos.exporters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalIp;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.process.SendCardPaymentToCloud;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.pay.cRestfulGetStorePayStatus;
import com.selvorix.cloud.commons.restful.pay.cRestfulGetStorePayTerminals;
import com.selvorix.cloud.commons.structs.pay.cPayTerminal;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.selvorix.pos.exporters.adyenComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.adyenComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Settings are inherited fields declared in defineFields and read through getField. The entry
 * points write the inherited mAmount, mCurrency and ticketpago, and ProcessResponse writes the
 * transaction fields that later steps read.
 */
public class cExporterADYEN extends cExporterPaymentSkeleton {

    /**
     * Single reply channel for every asynchronous step; callers name the flag isFinished, isTest
     * or isVisible. The network dispatch methods pass true with a PaymentResponse body and false
     * with a String text, and result is -1 on all of those paths, so the flag and the body type
     * carry the outcome.
     */
    public interface ResponseCallback {
        void onResult(int result, boolean isFinished, Object response);
    }


    protected Thread CURRENT_PROCESS = null;



    /**
     * Extra detail for the last result, set by ProcessResponse: the decoded message of a refused
     * reply, the UNDEFINED_ERROR text for a null reply, or an empty string otherwise.
     */
    public String transactionResultExtendedText = "";

    public String TAG = "cExporterADYEN";

    /**
     * Built-in endpoints, used only when the matching license property is empty; getTestUrl and
     * getProdUrl choose among them.
     */
    public String testUrl = "https://terminal-api-test.adyen.com/sync";
    public String euProdUrl = "https://terminal-api-live.adyen.com/sync";
    public String usProdUrl = "https://terminal-api-live-us.adyen.com/sync";
    /**
     * Built-in keys returned by getTestApiKey and getProdApiKey when the license properties
     * ADYEN_TEST_APIKEY or ADYEN_PROD_APIKEY are empty.
     */
    public String testApiKey = "ADYEN_TEST_API_KEY_PLACEHOLDER";
    public String prodApiKey = "ADYEN_PROD_API_KEY_PLACEHOLDER";

    /**
     * Passed for both timeout arguments of doRequest in sales and voids; the two status lookups
     * call the shorter doRequest overload that takes no timeout.
     */
    public static final int TIMEOUT_MILLIS = 60000; // 60 Segundos

    /**
     * Delay SendResponseCallback waits before running any callback. Wrapped flows such as
     * sendPayment_loop around dispatchSaleAdjust pass through SendResponseCallback twice, so a
     * reply arrives after two delays, 400 ms with the value 200.
     */
    public long callbackDelayMillis = 200L;
    /**
     * Shared between a request and the processing of its reply: dispatchSaleAdjust sets "SALE" and
     * dispatchVoidAdjust sets "VOID". ProcessResponse reads it to choose PaymentResponse or
     * ReversalResponse and to set onlyAuth, and it is saved in AdyenInfoExtra as the voucher kind.
     * OPERATION_REF holds the sale's original reference; OPERATION_REVERSAL_REF holds the
     * reference being voided and is null after a sale.
     */
    protected String OPERATION;
    protected String OPERATION_REF;
    protected String OPERATION_REVERSAL_REF;

    protected boolean sendPayment_internal_reint = false;
    /**
     * Taken just before the sale or void thread starts. ProcessResponse formats it as the
     * requestTimeStamp kept in infoExtra and uses the current time when it is still null.
     */
    public Date sendStartTime;
    /**
     * A fresh UUID for each sale or void request. Sales send it as SaleTransactionID, and
     * sendCardPaymentToCloud reports it as codeReference.
     */
    protected String lastTransactionId;

    /**
     * Capability queries answered per acquirer code; the first three return a constant and ignore
     * the code.
     */
    public static boolean isForSingleTerminal(String acquirerCode)
    {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String acquirerCode)
    {
        return false;
    }

    public static boolean isConfigurable(String acquirerCode)
    {
        return true;
    }

    /**
     * Only the acquirer code "TEF00040" can create this exporter; pBasics.isEquals compares it
     * with the given code.
     */
    public static boolean isInstanciable(String acquirerCode)
    {
        if (pBasics.isEquals("TEF00040", acquirerCode)) return true;
        else return false;
    }

    /**
     * Manual card entry and cancelling a running transaction are switched off, which matches
     * doManualPayment and doCancelCurrentOperation returning false.
     */
    public cExporterADYEN(String paymentUnit, String paymentKind) {
        super(paymentUnit, paymentKind);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * A non-empty license property ADYEN_TEST_URL wins over the testUrl field; the three key and
     * URL getters below use the same override-then-fallback rule.
     */
    public final String getTestUrl(){
        String result = fpConfigData.getLicenseProperty("ADYEN_TEST_URL");
        if(pBasics.isNotNullAndEmpty(result)){
            return result;
        } else {
            return testUrl;
        }
    }

    /**
     * Region Usa reads ADYEN_PROD_URL_US and falls back to usProdUrl; every other region reads
     * ADYEN_PROD_URL_EU and falls back to euProdUrl.
     */
    public final String getProdUrl(){
        switch (psCommon.currentPragma.region){
            case Usa:
                String usProdUrlLicense = fpConfigData.getLicenseProperty("ADYEN_PROD_URL_US");
                if(pBasics.isNotNullAndEmpty(usProdUrlLicense)){
                    return usProdUrlLicense;
                } else {
                    return usProdUrl;
                }
            default:
                String euProdUrlLicense = fpConfigData.getLicenseProperty("ADYEN_PROD_URL_EU");
                if(pBasics.isNotNullAndEmpty(euProdUrlLicense)){
                    return euProdUrlLicense;
                } else {
                    return euProdUrl;
                }
        }
    }

    public final String getTestApiKey(){
        String result = fpConfigData.getLicenseProperty("ADYEN_TEST_APIKEY");
        if(pBasics.isNotNullAndEmpty(result)){
            return result;
        } else {
            return testApiKey;
        }
    }
    public final String getProdApiKey(){
        String result = fpConfigData.getLicenseProperty("ADYEN_PROD_APIKEY");
        if(pBasics.isNotNullAndEmpty(result)){
            return result;
        } else {
            return prodApiKey;
        }
    }

    /**
     * Only apiKind prod selects the production key; every other kind gets the test key. getBaseUrl
     * switches on the same value, so key and endpoint stay paired.
     */
    public final String getApiKey(){
        pPragma.ApiKindEnum kind = psCommon.currentPragma.apiKind;
        switch (kind){
            case prod:
                return getProdApiKey();
            default:
                return getTestApiKey();
        }
    }

    public final String getBaseUrl(){
        pPragma.ApiKindEnum kind = psCommon.currentPragma.apiKind;
        switch (kind){
            case prod:
                return getProdUrl();
            default:
                return getTestUrl();
        }
    }

    // Primer segmento de una referencia separada por puntos
    public String getFirstSegment(String reference)
    {
        // reference must be non-null because split is called on it directly. split drops trailing
        // empty pieces, so "abc.123.xyz" gives "abc" and "abc.." also gives "abc". The empty
        // fallback is reached only when every piece is empty, as for "..", which splits to a
        // zero-length array.
        String[] segments = reference.split("\\.");
        if (segments.length >= 1)
            return segments[0];
        return "";
    }

    // Último segmento de una referencia separada por puntos
    public String getLastSegment(String reference)
    {
        // Trailing empty pieces are dropped, so "abc.123.xyz" gives "xyz" and "abc.123." gives
        // "123". sendCardPaymentToCloud uses the result as platformReference.
        String[] segments = reference.split("\\.");
        if (segments.length >= 1)
            return segments[segments.length - 1];
        return "";
    }

    /**
     * Runs a Payment TransactionStatus lookup on a new thread. localResult and body are not sent:
     * they are only echoed into the HTTP error text or handed to RetryPromptRunnable when the
     * terminal reports InProgress.
     */
    public final void checkPaymentStatus(int localResult, String body, String paymentServiceID, ResponseCallback callback) {
        new Thread(() -> dispatchStatusRequestReceipt(paymentServiceID, callback, localResult, body)).start();
    }

    /**
     * Reversal counterpart of checkPaymentStatus; an InProgress answer goes to
     * FallbackPromptRunnable with the same code, body and ServiceID.
     */
    public final void checkReversalStatus(int localResult, String body, String paymentServiceID, ResponseCallback callback) {
        new Thread(() -> dispatchTransactionStatusLookup(paymentServiceID, callback, localResult, body)).start();
    }

    /**
     * Rebuilds the device lookup that feeds the commDestPOI combo. The old list is removed first,
     * so no device list exists while the request is in flight. A failed request or a result that
     * is not a cPayTerminal array still leaves an empty lookup behind, and asyncLoad.completed()
     * runs on every branch once onFinished fires.
     */
    @Override
    public void asyncLoad(cExporterPaymentSkeleton.IAsyncLoad asyncLoad) {
        clearDevicesDomain();
        new cRestfulGetStorePayTerminals(cCloudCommon.getSelectedStore()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (result instanceof cPayTerminal[]) {
                        createDevicesDomain((cPayTerminal[]) result);
                    } else {
                        createEmptyDevicesDomain();
                    }
                } else {
                    createEmptyDevicesDomain();
                }
                if (asyncLoad != null) {
                    asyncLoad.completed();
                }
            }

            @Override
            public void onStep(String step) {

            }
        }).run();
    }

    public void clearDevicesDomain() {
        fpCommonDomains.RemoveDataDomainById("DM_FACTORYPAY_DEVICES");
    }

    /**
     * Builds a static list lookup whose key and shown value are both devicePrefix-deviceSerial;
     * prefix "AB" with serial "123456" gives "AB-123456". getPOI later returns that text, and
     * every request sends it as POIID. A null array yields an empty list.
     */
    public void createDevicesDomain(cPayTerminal[] terminals) {
        fpCommonDomains.RemoveDataDomainById("DM_FACTORYPAY_DEVICES");
        fpDataDomain domain = new fpDataDomain();
        domain.setDomain_Id("DM_FACTORYPAY_DEVICES");
        domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        domain.setMustBeTranstated(Boolean.FALSE);
        if (terminals != null) {
            for (cPayTerminal terminal : terminals) {
                // Only the six models in the cases are listed and other terminals are skipped. A
                // switch on a String throws for null, so each terminal must carry a deviceModel.
                switch (terminal.deviceModel) {
                    case "P400PLUS":
                    case "AMS1":
                    case "P630":
                    case "S1F2":
                    case "S1U2":
                    case "SFO1":
                        domain.getDomain_Lookup().CreateValue(terminal.devicePrefix + "-" + terminal.deviceSerial, terminal.devicePrefix + "-" + terminal.deviceSerial, pEnum.gsDataDomainLookUpValueStatEnum.True);
                        break;
                    default:
                        break;
                }
            }
        }
        domain.setDomain_FieldSize(20);
        LookupConfigurer.configureLookup(domain.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, domain, "DM_FACTORYPAY_DEVICES", "Key").setLookupSourceDisplay("Value");
        if (psCommon.currentPragma.apiKind != pPragma.ApiKindEnum.prod && pBasics.isEquals("developer@company.example", cCloudCommon.getLoginEmail())) {
            domain.getDomain_Lookup().CreateValue("AMS1-000168242800792", "AMS1-000168242800792", pEnum.gsDataDomainLookUpValueStatEnum.True);
        }
        // The earlier list was removed at the start, so each load replaces the list instead of
        // adding a second domain with the same id.
        fpCommonDomains.DomainCollection.add(domain);
    }

    /**
     * Same lookup id and shape with no values, so the POI combo still has a domain to bind to when
     * the terminal list cannot be fetched.
     */
    public void createEmptyDevicesDomain() {
        fpCommonDomains.RemoveDataDomainById("DM_FACTORYPAY_DEVICES");
        fpDataDomain domain = new fpDataDomain();
        domain.setDomain_Id("DM_FACTORYPAY_DEVICES");
        domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        LookupConfigurer.configureLookup(DomainConfigurer.configureDomain(domain, Boolean.FALSE, 20), pEnum.gsDataDomainLookUpKindEnum.List, domain, "DM_FACTORYPAY_DEVICES", "Key").setLookupSourceDisplay("Value");
        fpCommonDomains.DomainCollection.add(domain);
    }

    /**
     * Records the amounts in the inherited state, then checks the store's payment status in the
     * cloud before anything reaches the terminal. mAmount includes the tip and mGratuity holds it
     * alone: 10.00 with a tip of 1.50 gives 11.50 and 1.50, while a null tip gives 10.00 and 0. A
     * currency of -1 selects the configured default. It returns true on every path and reports
     * failures through PrefetchExporterPaymentCallBackResult. EnrollmentCheckCallback carries the
     * payment on and receives this exporter, the raw amount and tip, the reference, askTips and
     * context.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double amountTip, int currency, boolean askTips, String paymentReference, sdTicketPayment oTicketPay) {
        ticketpago = oTicketPay;
        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount;
        if (amountTip != null)
            mAmount = amount + amountTip;
        mGratuity = 0;
        if (amountTip != null)
            mGratuity = amountTip;

        // Programming mode and a missing cloud enrollment both stop before any request, each with
        // its own localized message and result -1.
        if (fpConfigData.isProgrammingMode())
        {
            PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_DISABLED_PROGRAMMING_MODE"), -1, true);
            return true;
        }
        if (!cCloudCommon.isConfigured()) {
            PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
            return true;
        }
        // The status request answers asynchronously, so true here only means the flow started, not
        // that the payment was approved.
        cRestfulBase cg = new cRestfulGetStorePayStatus(cCloudCommon.getSelectedStore());
        cg.setRequestCallback(new EnrollmentCheckCallback(this, amount, amountTip, paymentReference, askTips, context));
        cg.run();
        return true;
    }
    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment oTicketPay) {
        return false;
    }

    /**
     * Shows the locating dialog and runs runTestCommand. The callback closes the dialog and shows
     * PAYMENT_DEVICE_FOUND when the flag is true and PAYMENT_DEVICE_NOT_FOUND otherwise. The body
     * is appended after a line break when it is a String. As written, sendTestCommand_internal
     * always answers with the flag true and a text body, so the found message appears after two
     * callback delays.
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);


        runTestCommand(new ResponseCallback()  {
            @Override
            public void onResult(int result, boolean isTest, Object body) {
                dismissDialog();
                if (body instanceof String) {
                    if (isTest) {
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_FOUND", new StringBuilder(),"\n", body), pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), MasterLanguageFormatter.appendMasterLanguageAndValue(cCore.INSTANCE, "PAYMENT_DEVICE_NOT_FOUND", new StringBuilder(),"\n", body), pEnum.MessageKind.Error);
                    }
                } else {
                    if (isTest) {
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
     * Forwards the test reply unchanged. The second SendResponseCallback adds another
     * callbackDelayMillis and delivers on the main looper.
     */
    public final void runTestCommand(final ResponseCallback callback)
    {
        boolean isTest = false;

        sendTestCommand_internal(isTest, new ResponseCallback() {
            @Override
            public void onResult(int result, boolean isTest, Object response) {
                SendResponseCallback(callback, true, result, isTest, response);
            }
        });

    }

    /**
     * Answers with result 0, the flag true and a localized ready text as body, which doTest shows
     * as a device found. force is not read.
     */
    public void sendTestCommand_internal(boolean force, final ResponseCallback callback)
    {
        // HAY QUE HACER UNA CONEXIÓN AL DISPOSITIVO PARA COMPROBAR SI ESTA OK

        int result = 0;
        boolean isTest = true;
        String body = cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD");

        SendResponseCallback(callback, true, result, isTest, body);

    }

    /**
     * Refunds are not offered by this exporter; cancelling an approved sale goes through doVoid.
     */
    @Override
    public boolean doRefund(Context context, double amount, int currency, String paymentReference, String refundReference, sdTicketPayment oTicketPay) {
        return false;
    }

    /**
     * Like doAutoPayment it returns true on every path. mAmount is the given amount unless a
     * ticket payment is passed, in which case its getImporte() value replaces it. After the
     * programming-mode and enrollment checks it fetches the store payment status.
     * VoidEnrollmentCallback carries the void on and receives the refund reference, the stored
     * payment data and context.
     */
    @Override
    public boolean doVoid(Context context, double amount, int currency, String refundReference, cTicket.PaymentStructCommon ppdata, sdTicketPayment oTicketPay) {
        ticketpago = oTicketPay;
        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount;
        if (oTicketPay != null)
            mAmount = oTicketPay.getImporte();

        if (fpConfigData.isProgrammingMode())
        {
            PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_VOID_DISABLED_PROGRAMMING_MODE"), -1, true);
        } else if (!cCloudCommon.isConfigured()) {
            PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
        } else {
            cRestfulBase cg = new cRestfulGetStorePayStatus(cCloudCommon.getSelectedStore());
            cg.setRequestCallback(new VoidEnrollmentCallback(this, refundReference, ppdata, context));
            cg.run();
        }
        return true;
    }

    /**
     * mAmount is amount plus gratuity, so 20.00 and 3.00 give 23.00. The request runs through
     * requestFollowInstructionsSale to sendAdjust_internal, which answers with a String. The
     * String branch below turns that into PaymentError with the text, while a PaymentResponse body
     * would go through ProcessResponse and report its transactionResult.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double gratuity, int currency, String originalReference, cTicket.PaymentStructCommon ppdata, sdTicketPayment oTicketPay, boolean showDialog) {
        ticketpago = oTicketPay;
        mCurrency = (currency == -1) ? getDefaultCurrency() : currency;
        mAmount = amount + gratuity;

        final boolean finalShowDialog = showDialog;
        if (finalShowDialog) {
            showDialog();

            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);

        }

        ResponseCallback response = new ResponseCallback() {

            @Override
            public void onResult(int result, boolean isTest, Object body) {
                // context must be an Activity, since startActivityFromContext casts it; the
                // activity is brought forward before the dialog closes.
                startActivityFromContext(context);

                if (finalShowDialog)
                    dismissDialog();

                if (body instanceof String)
                {
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) body, result, true);
                } else {
                    ProcessResponse(result, isTest, body);
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", result, true);
                }
            }
        };

        requestFollowInstructionsSale(amount, gratuity, originalReference, ppdata, response);

        return true;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean showDialog) {
        return false;
    }

    /**
     * The close path ends in notSupportedOperation, whose String body makes this callback report
     * Success. A non-String body reports Success only for result -1 and MessageError for any other
     * code.
     */
    @Override
    public void doClose(Context context) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);

        ResponseCallback response = new ResponseCallback()  {
            @Override
            public void onResult(int result, boolean isVisible, Object response) {
                startActivityFromContext(context);
                dismissDialog();

                if (response instanceof String) {
                    ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", result);
                } else {
                    if (result == -1) {
                        ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", result);
                    } else {
                        ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, "", result);
                    }
                }
            }
        };
        startCloseFlow(response);
    }

    /**
     * mContext is filled only when empty, so ReprintRunnable and the voucher prompts, which pass
     * mContext to pQuestion, have a context for their dialogs. The work is posted to the main
     * looper and true is returned at once.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon ppdata, Double amount, boolean printEmbedded, boolean forcePrint) {
        if(mContext == null){
            mContext = context;
        }
        new Handler(Looper.getMainLooper()).post(new ReprintRunnable(this, ppdata, amount, printEmbedded, forcePrint, context));
        return true;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public void doInternalManualPayment(String cardPan, String cardExpDate, String cardCvv, String cardHolder) {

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
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public cExporterPaymentSkeleton.Reprint allowReprint() {
        if(getPrintCustomerVoucher() == PrintCustomerVoucher.Never && getPrintMerchantVoucher() == PrintMerchantVoucher.Never)
        {
            return cExporterPaymentSkeleton.Reprint.All;
        }
        return cExporterPaymentSkeleton.Reprint.All;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    @Override
    public void requestScreenSignature() {

    }

    /**
     * Maps the two voucher settings to a print mode. A customer setting of Always gives Embedded,
     * both set to Never gives Never, and every other pair gives Standalone. For example
     * merchantVoucher "N" with customerVoucher "N" gives Never, and merchantVoucher "S" with
     * customerVoucher "A" gives Standalone, since "A" maps to Ask.
     */
    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {

        switch (getPrintMerchantVoucher()){
            case Always:
                switch (getPrintCustomerVoucher()){
                    case Always:
                        return pEnum.PrintVoucherEnum.Embedded;
                    case Never:
                        return pEnum.PrintVoucherEnum.Standalone;
                    case Ask:
                        return pEnum.PrintVoucherEnum.Standalone;
                }
                break;
            case Never:
                switch (getPrintCustomerVoucher()){
                    case Always:
                        return pEnum.PrintVoucherEnum.Embedded;
                    case Never:
                        return pEnum.PrintVoucherEnum.Never;
                    case Ask:
                        return pEnum.PrintVoucherEnum.Standalone;
                }
                break;
        }
        return pEnum.PrintVoucherEnum.Standalone;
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
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }


    /**
     * Declares the editable settings, loads stored values, fills defaults for the empty ones and
     * saves them back. Afterwards the currency holds at least "978", which getCurrencyIso maps to
     * "EUR", and both voucher settings hold at least "N". commDestPOI and askForGratuity get no
     * default; the POI combo draws its entries from the device lookup built by asyncLoad.
     */
    @Override
    public void defineFields() {
        if (psCommon.currentPragma.apiKind == pPragma.ApiKindEnum.prod) {
            addField("commDestPOI", pEnum.EditorKindEnum.ComboBox, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_POI"), "DM_FACTORYPAY_DEVICES", false, "COMM_POI", variableClassEnum.Terminal, "", true);
        } else {
            addField("commDestPOI", pEnum.EditorKindEnum.ComboBox, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_POI"), "DM_FACTORYPAY_DEVICES", false, "COMM_POI", variableClassEnum.Terminal, "", true);

        }
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5,200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY_FACTORYPAY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
        addField("merchantVoucher", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"), "DM_SELNEDEX_MERCHANTVOUCHER", false, "MERCHANTVOUCHER", variableClassEnum.Terminal, "", true);
        addField("customerVoucher", pEnum.EditorKindEnum.ComboBox, 6, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"), "DM_SELNEDEX_CUSTOMERVOUCHER", false, "CUSTOMERVOUCHER", variableClassEnum.Terminal, "", true);
        addField("askForGratuity", pEnum.EditorKindEnum.Switch, 7, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_ASKFORGRATUITY"), "DM_ESTADO", false, "ASKFORGRATUITY", variableClassEnum.Terminal, "", true);
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_get_status).setEditorHeight(120);

        // Defaults are applied after loadParameters, so they fill only values that are still empty
        // after loading; saveParameters then stores them.
        loadParameters();

        if (pBasics.isNotNullAndEmpty(getField("defaultCurrency").value) == false)
            getField("defaultCurrency").value = "978";

        if (pBasics.isNotNullAndEmpty(getField("merchantVoucher").value) == false)
            getField("merchantVoucher").value = "N";

        if (pBasics.isNotNullAndEmpty(getField("customerVoucher").value) == false)
            getField("customerVoucher").value = "N";

        saveParameters();

    }

    /**
     * Parses the stored numeric code. A missing or non-numeric value gives 840, which
     * getCurrencyIso maps to "USD". After defineFields has run the stored value is "978" unless it
     * was changed.
     */
    @Override
    public int getDefaultCurrency()
    {
        try {
            return Integer.parseInt(getField("defaultCurrency").value);
        } catch (Exception e)
        {
            return 840;
        }
    }

    /**
     * Only the stored value "A" means the terminal should ask for a tip; any other value means no.
     * The value must be non-null, since a switch on a null String throws.
     */
    public boolean getAskForGratuity()
    {
        if (psCommon.INSTANCE.isExtendedLog()) {
            String askForGratuityValue = getField("askForGratuity").value;
        }


        String sAskForTip = getField("askForGratuity").value;
        switch (sAskForTip)
        {
            case "A":
                return true;
        }
        return false;
    }

    /**
     * The selected "prefix-serial" entry from the device lookup. Every request header sends it as
     * POIID, and it is the voucher's terminal id when the reply carries none.
     */
    public String getPOI()
    {
        return getField("commDestPOI").value;
    }



    /**
     * Only "N" turns merchant copies off; any other value, such as "S" or "A", means Always,
     * because this setting has no Ask state.
     */
    public PrintMerchantVoucher getPrintMerchantVoucher()
    {
        String mVoucher = getField("merchantVoucher").value;
        switch (mVoucher)
        {
            case "N":
                return PrintMerchantVoucher.Never;
            default:
                return PrintMerchantVoucher.Always;
        }
    }

    /**
     * Three-way mapping: "S" is Always, "N" is Never, anything else is Ask. Like the merchant
     * getter it relies on defineFields having stored a non-null value.
     */
    public PrintCustomerVoucher getPrintCustomerVoucher()
    {
        String mVoucher = getField("customerVoucher").value;
        switch (mVoucher)
        {
            case "S":
                return PrintCustomerVoucher.Always;
            case "N":
                return PrintCustomerVoucher.Never;
            default:
                return PrintCustomerVoucher.Ask;
        }
    }

    @Override
    public String getFieldHeader() {
        return "ADYEN_";
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosFACTORYPAY");
    }

    @Override
    public String getConfigurationCaption(String menuOption) {
        return "ConfiguracionParametrosFACTORYPAY";
    }

    @Override
    public String getConfigurationHelpCaption(String menuOption) {
        return "Ayuda___CONFIGURACIONFACTORYPAY";
    }

    @Override
    public String getOptionMenuImage(String menuOption) {
        return "a_menu_factorypay";
    }

    @Override
    public String getOptionMenuText(String menuOption) {
        return "FactoryPAY";
    }

    @Override
    public String getConfigurationHelpContent(String menuOption) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }


    @Override
    public void beforeClosing() {

    }

    /**
     * Unlike PrintCustomerVoucher there is no Ask value here, so the merchant copy is prompted for
     * only during a reprint.
     */
    public enum PrintMerchantVoucher
    {
        Always,
        Never
    }

    public enum PrintCustomerVoucher
    {
        Always,
        Ask,
        Never
    }

    /**
     * Converts minor units to a decimal total: 1234 gives 12.34.
     */
    public double getTotalFromAmount(long amount)
    {
        return (double)amount / (double)100;
    }

    /**
     * Scales by 100 and truncates toward zero through the long cast instead of rounding: 12.345
     * gives 1234, and -1.5 gives -150.
     */
    public long getAmountFromTotal(double amount)
    {
        double returner = amount * (double)100;
        return (long)returner;
    }


    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Shortcut for the non-reprint case.
     */
    public void ProcessResponse(int resultCode, boolean isFinished, Object body)
    {
        ProcessResponse(resultCode, isFinished, body, false);
    }

    /**
     * Only PaymentResponse bodies are processed. A String body or null leaves every transaction
     * field as it was, so callers must handle String errors themselves, as doPostAuth does.
     */
    public void ProcessResponse(int resultCode, boolean isFinished, Object body, boolean isReprint)
    {
        if (body instanceof PaymentResponse) {
            ProcessResponse(resultCode, isFinished, (PaymentResponse) body, isReprint, null);
        }
    }

    /**
     * Fills the inherited transaction fields from a reply. OPERATION decides which part is read:
     * "SALE" in any letter case reads PaymentResponse and any other value reads ReversalResponse.
     * OPERATION must therefore still hold what the request that produced this reply set. A Result
     * of "Success" gives Success with PR_APPROVED. Any other result gives MessageError with
     * PR_DENIED, plus the decoded message as extended text when AdditionalResponse can be read.
     * isFinished false gives MessageError without looking at the reply.
     */
    public void ProcessResponse(int result, boolean isFinished, PaymentResponse paymentResponse, boolean isReprint, Object eKind)
    {

        AdyenSaleToPOIResponse.AdyenPaymentResponse responseDetail = null;
        AdyenAdditionalResponseSuccess additionalResponseSuccess = null;

        if(paymentResponse == null) {
            //Devolvemos un error inesperado
            transactionResult = cExporterPaymentSkeleton.PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            if (isFinished) {
                if (pBasics.isEqualsIgnoreCase(OPERATION,"SALE")){
                    responseDetail = paymentResponse.SaleToPOIResponse.PaymentResponse;
                } else {
                    responseDetail = paymentResponse.SaleToPOIResponse.ReversalResponse;
                }
               // When isFinished is true, the reply must contain the part chosen by OPERATION with
               // a Response inside, because both are read without a null check.
               if(pBasics.isEquals("Success", responseDetail.Response.Result)){
                   //Exito
                   transactionResult = cExporterPaymentSkeleton.PaymentResult.Success;
                   transactionResultText =  "PR_APPROVED";
                   transactionResultExtendedText = "";
               } else {
                   AdyenAdditionalResponseError error;
                   if(pBasics.isEqualsIgnoreCase(OPERATION,"SALE")){
                       error = parseAdditionalError(paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse);
                   } else {
                       error = parseAdditionalError(paymentResponse.SaleToPOIResponse.ReversalResponse.Response.AdditionalResponse);
                   }
                   if(error != null){
                       //Error controlado
                       transactionResult = cExporterPaymentSkeleton.PaymentResult.MessageError;
                       transactionResultText = "PR_DENIED";
                       transactionResultExtendedText = error.message;
                   } else {
                       //Error desconocido
                       transactionResult = cExporterPaymentSkeleton.PaymentResult.MessageError;
                       transactionResultText =  "PR_DENIED";
                       transactionResultExtendedText = "";
                   }
               }
            } else{
                transactionResult = cExporterPaymentSkeleton.PaymentResult.MessageError;
                transactionResultText =  "PR_DENIED";
                transactionResultExtendedText = "";
            }
        }

        // On success the card and reference fields are first reset to empty strings, then filled
        // from the reply. Amount, tip and currency are copied only when PaymentResult and
        // AmountsResp are present.
        if (transactionResult == cExporterPaymentSkeleton.PaymentResult.Success){

            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();

            referenceNumber =  "";
            authCode =  "";
            carholderExpires =  "";
            carholderNumber =  "";
            merchantID =  "";
            terminalID =  "";
            traceNumber =  "";
            if(responseDetail != null){
                if(responseDetail.PaymentResult != null){
                    if(responseDetail.PaymentResult.AmountsResp != null){
                        transactionAmount = String.valueOf(responseDetail.PaymentResult.AmountsResp.AuthorizedAmount).replace(",", ".");
                        transactionAmountDouble = responseDetail.PaymentResult.AmountsResp.AuthorizedAmount;
                        transactionGratuityDouble = responseDetail.PaymentResult.AmountsResp.TipAmount;
                        transactionCurrency = responseDetail.PaymentResult.AmountsResp.Currency;
                    }

                }
            }

            // The POI transaction id becomes referenceNumber; its first and last dot-separated
            // segments later become storeReference and platformReference in the cloud report.
            // POIData and POITransactionID must be present here.
            referenceNumber =  responseDetail.POIData.POITransactionID.TransactionID;

            // A missing PaymentResult, instrument or card data throws inside the try and leaves
            // the masked number empty instead of failing the payment.
            try {
                carholderNumber =  responseDetail.PaymentResult.PaymentInstrumentData.CardData.MaskedPan;
            } catch (Exception e)
            {
                carholderNumber =  "";
            }
            entryMethod =  "";
            AID =  "";
            RRN =  "";

            // Everything a later void, reprint or cloud report needs goes into infoExtra.
            // getOperationRefundId and getOperationTimeStamp read refundId and timeStamp back to
            // build the reversal. getOriginalDocument reads operationRef, the getOriginal getters
            // read the amounts and currency, and processPaymentFromInfo reads the full
            // paymentResponse for reprints.
            AdyenInfoExtra adyenInfoExtra = new AdyenInfoExtra();
            adyenInfoExtra.OPERATION = OPERATION;
            adyenInfoExtra.operationRef = OPERATION_REF;
            adyenInfoExtra.refundId = responseDetail.POIData.POITransactionID.TransactionID;
            adyenInfoExtra.timeStamp = responseDetail.POIData.POITransactionID.TimeStamp;
            adyenInfoExtra.operationDate = CurrentDateProvider.getCurrentDate();
            adyenInfoExtra.paymentResponse = paymentResponse;
            adyenInfoExtra.reverseOriginalReference = OPERATION_REVERSAL_REF;
            if(sendStartTime != null){
                adyenInfoExtra.requestTimeStamp = pBasics.getRFC3339FromDateTime(sendStartTime);
            } else {
                adyenInfoExtra.requestTimeStamp = pBasics.getRFC3339FromDateTime(new Date());
            }
            // transactionTimeStamp is the moment this reply was processed, not a value taken from
            // the reply.
            adyenInfoExtra.transactionTimeStamp = pBasics.getRFC3339FromDateTime(new Date());
            adyenInfoExtra.transactionCurrency = transactionCurrency;
            adyenInfoExtra.transactionAmount = transactionAmountDouble;
            adyenInfoExtra.transactionGratuity = transactionGratuityDouble;
            // Card details such as shopperCountry and fundingSource are taken only from
            // PaymentResponse.Response.AdditionalResponse. When a reply has no PaymentResponse, as
            // with the reversal rebuilt by dispatchTransactionStatusLookup, they stay null.
            if(paymentResponse != null && paymentResponse.SaleToPOIResponse != null){
                if(paymentResponse.SaleToPOIResponse.PaymentResponse != null){
                    if(paymentResponse.SaleToPOIResponse.PaymentResponse.Response != null){
                        if(paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse != null){
                            additionalResponseSuccess = parseAdditionalSuccess(paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse);
                        }
                    }
                }
            }
            if(additionalResponseSuccess != null && additionalResponseSuccess.additionalData != null){
                adyenInfoExtra.shopperCountry = additionalResponseSuccess.additionalData.shopperCountry;
                adyenInfoExtra.fundingSource = additionalResponseSuccess.additionalData.fundingSource;
                adyenInfoExtra.isCardCommercial = additionalResponseSuccess.additionalData.isCardCommercial;
                adyenInfoExtra.issuerCountry = additionalResponseSuccess.additionalData.issuerCountry;
                adyenInfoExtra.paymentMethod = additionalResponseSuccess.additionalData.paymentMethod;
                adyenInfoExtra.paymentMethodVariant = additionalResponseSuccess.additionalData.paymentMethodVariant;
            }
            // Default Gson leaves null fields out, so absent values are missing from the stored
            // JSON and read back as null, or 0 for the doubles.
            Gson gson = new Gson();
            infoExtra = gson.toJson(adyenInfoExtra, AdyenInfoExtra.class);
            transactionSymbol = "$";
        }

        // The checks run in order and later ones override earlier ones. "PREAUTH" gives true,
        // while "SALE", "POSTAUTH", "RETURN", "VOID" and a null OPERATION all give false.
        if (OPERATION != null)
        {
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


    @Override
    public String getGratuity(cTicket.PaymentStructCommon ppdata)
    {
        String gratuity = "0";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                gratuity = "0";
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return gratuity;
    }

    /**
     * Reads refundId from the stored JSON. The infoExtra getters below all parse the text with
     * JSONObject first, so null, empty or malformed text throws, prints the stack trace and
     * returns the default: "" for text and 0 for amounts. A null ppdata returns the default
     * without parsing. Well-formed JSON without the key gives null for text fields.
     */
    public String getRefundId(cTicket.PaymentStructCommon ppdata)
    {
        String refundId = "";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                refundId = ii.refundId;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return refundId;
    }
    /**
     * operationDate is the CurrentDateProvider date saved when the payment was approved.
     */
    public String getOperationDate(cTicket.PaymentStructCommon ppdata)
    {
        String date = "";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                date = ii.operationDate;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Reads the same stored field as getRefundId; dispatchVoidAdjust uses this one as the original
     * TransactionID of the reversal.
     */
    public String getOperationRefundId(cTicket.PaymentStructCommon ppdata)
    {
        String refundId = "";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                refundId = ii.refundId;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return refundId;
    }

    /**
     * TimeStamp of the original POI transaction, sent next to its TransactionID in the reversal
     * request.
     */
    public String getOperationTimeStamp(cTicket.PaymentStructCommon ppdata)
    {
        String timeStamp = "";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                timeStamp = ii.timeStamp;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return timeStamp;
    }

    /**
     * Takes the raw infoExtra text instead of ppdata. Null or unreadable text returns "", and a
     * missing key returns null; sendCardPaymentToCloud replaces both with the current time.
     */
    public String getOperationRequestTimeStamp(String infoExtra)
    {
        String timeStamp = "";
        Gson gson = GsonFactory.createGson();
        try {
            AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
            timeStamp = ii.requestTimeStamp;
        } catch ( Exception e)
        {
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Processing time saved by ProcessResponse, with the same fallback rules as
     * getOperationRequestTimeStamp.
     */
    public String getOperationTransactionTimeStamp(String infoExtra)
    {
        String timeStamp = "";
        Gson gson = GsonFactory.createGson();
        try {
            AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
            timeStamp = ii.transactionTimeStamp;
        } catch ( Exception e)
        {
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * operationRef is the original reference passed to the sale; sendCardPaymentToCloud appends
     * ".cancel" to it when reporting a void.
     */
    public String getOriginalDocument(cTicket.PaymentStructCommon ppdata){
        String operationRef = "";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                operationRef = ii.operationRef;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return operationRef;
    }

    /**
     * AuthorizedAmount saved at approval; 0 when ppdata is null or the JSON cannot be read.
     */
    public double getOriginalAmount(cTicket.PaymentStructCommon ppdata){
        double amount = 0;
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                amount = ii.transactionAmount;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return amount;
    }

    /**
     * TipAmount saved at approval; the cloud report of a void sends it negated.
     */
    public double getOriginalGratuity(cTicket.PaymentStructCommon ppdata){
        double amount = 0;
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                amount = ii.transactionGratuity;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return amount;
    }

    /**
     * Currency text saved from AmountsResp. A void report uses it instead of the current
     * transactionCurrency.
     */
    public String getOriginalCurrency(cTicket.PaymentStructCommon ppdata){
        String currency = "";
        if (ppdata != null)
        {
            String infoExtra = ppdata.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                AdyenInfoExtra ii = gson.fromJson(new JSONObject(infoExtra).toString(), AdyenInfoExtra.class);
                currency = ii.transactionCurrency;
            } catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        return currency;
    }

    /**
     * Updates the dialog texts and hands everything to sendAdjustWithCallback, which ends in
     * sendAdjust_internal.
     */
    public final void requestFollowInstructionsSale(double amount, Double gratuity, String originalReference, cTicket.PaymentStructCommon ppdata, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);


        sendAdjustWithCallback(amount, gratuity, originalReference, ppdata, callback);
    }

    /**
     * Maps the numeric currency code to the letter code sent as AmountsReq.Currency: 840 gives
     * "USD", 978 "EUR" and 756 "CHF". Any other code falls back to "USD".
     */
    public String getCurrencyIso(int currency){
        switch (currency){
            case 840:
                return "USD";
            case 978:
                return "EUR";
            case 756:
                return "CHF";
        }
        return "USD";
    }

    /**
     * Entry point for a sale request: sets the dialog texts and starts sendPayment_loop. amount
     * and gratuity travel separately and end up as RequestedAmount and TipAmount.
     */
    public void sendPayment(final double amount, final Double gratuity, final String originalReference, boolean force, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

       sendPayment_loop(amount, gratuity, originalReference, force, callback);
    }

    /**
     * Wraps the callback so that a null response becomes result -1, then forwards through
     * SendResponseCallback. The caller therefore gets the reply on the main looper after two
     * callback delays.
     */
    public void sendPayment_loop(final double amount, final Double gratuity, final String originalReference, final boolean force, final ResponseCallback callback) {
        sendPayment_internal(amount, gratuity, originalReference, force, new ResponseCallback() {
            @Override
            public void onResult(int result, boolean isFinished, Object response) {
                if (response == null)
                {
                    result = -1;
                }
                SendResponseCallback(callback, true, result, isFinished, response);
            }
        });

    }

    /**
     * A null gratuity becomes 0, which dispatchSaleAdjust treats as no tip. sendStartTime is taken
     * before the thread starts, so it marks when the request began. The HTTP call blocks, so it
     * runs on a new thread.
     */
    public void sendPayment_internal(final double amount, final Double gratuity, final String originalReference, boolean force, final ResponseCallback callback) {

        final double gratuity2 = gratuity != null ? gratuity : 0;

        sendStartTime = new Date();
        new Thread(() -> {

            // dispatchSaleAdjust takes (requestedAmount, amount), and its second parameter
            // receives the tip. A sale of 25.00 with a tip of 2.50 builds RequestedAmount from
            // 25.00 and TipAmount from 2.50.
            dispatchSaleAdjust(amount, gratuity2, originalReference, callback);

        }).start();
    }

    /**
     * Same null-to-minus-one wrapping as sendPayment_loop, here around startVoidThread.
     */
    public final void startVoidCallback(double amount, final String originalReference, final cTicket.PaymentStructCommon ppdata, final ResponseCallback callback) {


        startVoidThread(amount, originalReference, ppdata, new ResponseCallback() {
            @Override
            public void onResult(int result, boolean isFinished, Object response) {
                if (response == null)
                {
                    result = -1;
                }
                SendResponseCallback(callback, true, result, isFinished, response);
                return;
            }
        });
    }

    /**
     * Answers every adjustment with result -1, the flag false and the localized not-supported
     * text; no request is sent.
     */
    public void sendAdjust_internal(final double requestedAmount, final Double gratuity, final String originalReference, cTicket.PaymentStructCommon ppdata, final ResponseCallback callback) {

        int result = -1;
        SendResponseCallback(callback, true, result, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Stamps sendStartTime and runs the blocking reversal request on a new thread.
     */
    public final void startVoidThread(double amount, String originalReference, cTicket.PaymentStructCommon ppdata, final ResponseCallback callback) {

        sendStartTime = new Date();
        new Thread(() -> {

            dispatchVoidAdjust(amount, originalReference, ppdata, callback);

        }).start();
    }

    /**
     * Null-to-minus-one wrapper around sendAdjust_internal. That method always replies with a
     * String, so the result reaching callback is -1.
     */
    public final void sendAdjustWithCallback(final double amount, final Double gratuity, final String originalReference, cTicket.PaymentStructCommon ppdata, final ResponseCallback callback) {


        sendAdjust_internal(amount, gratuity, originalReference, ppdata, new ResponseCallback() {
            @Override
            public void onResult(int result, boolean isFinished, Object response) {
                if (response == null)
                {
                    result = -1;
                }
                SendResponseCallback(callback, true, result, isFinished, response);
            }
        });
    }

    /**
     * Formats with two decimals and forces a dot separator, because DecimalFormat follows the
     * default locale's symbols. 3.456 gives "3.46". Under a comma-decimal locale 1234.5 is
     * formatted as "1234,50", and the replace turns it into "1234.50". The pattern has no
     * grouping, so no thousands separator appears.
     */
    public String getAmountString(double amount)
    {
        NumberFormat formatter = new DecimalFormat("0.00");
        try{
            String value = formatter.format(amount);
            if (value != null)
                return value.replace(',','.');
            else
                return "0.00";
        } catch (Exception e)
        {
            return "0.00";
        }

    }

    /**
     * Reprint path: sets the dialog texts and hands the stored payment data to adjustWithInfo,
     * which prints vouchers from the saved reply without contacting the terminal.
     */
    public final void startAdjustFlow(cTicket.PaymentStructCommon ppdata, Double gratuity, boolean isPayFree, final boolean isReprint, ResponseCallback callback)
    {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);


        adjustWithInfo(ppdata, gratuity, isPayFree, isReprint, callback);
    }

    /**
     * A null body maps to result -1. processPaymentFromInfo always replies with a null body, so
     * the caller sees -1 with the flag true once printing ends.
     */
    public final void adjustWithInfo(final cTicket.PaymentStructCommon ppdata, final Double gratuity, final boolean isPayFree, final boolean isReprint, final ResponseCallback callback) {

        processPaymentFromInfo(ppdata, gratuity, isPayFree, isReprint, new ResponseCallback() {
            @Override
            public void onResult(int result, boolean isTest, Object body) {
                if (body == null)
                {
                    result = -1;
                }
                SendResponseCallback(callback, true, result, isTest, body);
                return;
            }
        });
    }

    /**
     * Restores the AdyenInfoExtra saved by ProcessResponse and runs printVoucherFlow for both
     * copies, with the stored reply and OPERATION as the voucher kind. ppdata.infoExtra must hold
     * that JSON, because the parsed object is used without a null check. A null ppdata skips
     * printing and still completes.
     */
    public final void processPaymentFromInfo(cTicket.PaymentStructCommon ppdata, Double gratuity, boolean isPayFree, boolean isReprint, final ResponseCallback callback) {
        if (ppdata != null)
        {
            Gson gson = new Gson();
            AdyenInfoExtra adyenInfoExtra = gson.fromJson(ppdata.infoExtra, AdyenInfoExtra.class);

            printVoucherFlow(adyenInfoExtra.paymentResponse, VoucherRecipient.Both, adyenInfoExtra.OPERATION, gratuity, isPayFree, isReprint, new CompletionListener() {
                @Override
                public void completed() {
                    SendResponseCallback(callback, true, -1, true, null);
                }
            });

        } else {
            SendResponseCallback(callback, true, -1, true, null);
        }
    }

    /**
     * Chooses which copies to print and in what order, and calls completion once, after the last
     * copy or prompt. On reprint the settings are ignored and the operator is asked: Commerce asks
     * about the merchant copy, Customer about the customer copy, and Both asks merchant then
     * customer. Outside reprints the merchant and customer settings decide. A customer setting of
     * Ask shows a prompt that receives 30 as its limit. Prompts are posted to the main looper
     * because pQuestion opens dialogs.
     */
    public final void printVoucherFlow(PaymentResponse paymentResponse, VoucherRecipient voucherRecipient, String eKind, Double gratuity, boolean isPayFree, boolean isReprint, CompletionListener completion) {
        if (isReprint)
        {
            switch (voucherRecipient)
            {
                case Commerce:
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(() -> dispatchMerchantCopyRun(paymentResponse, eKind, gratuity, isPayFree, completion));
                    break;
                case Customer:
                    Handler h1 = new Handler(Looper.getMainLooper());
                    h1.post(() -> dispatchCustomerCopyPrompt(paymentResponse, eKind, gratuity, isPayFree, completion));
                    break;
                case Both:
                    Handler h2 = new Handler(Looper.getMainLooper());
                    h2.post(() -> dispatchMerchantCopyPromptB(paymentResponse, eKind, gratuity, isPayFree, completion));
                    break;
                default:
                    break;
            }
            return;
        }
        // Outside reprints, the stored voucher settings decide what is printed.
        switch (voucherRecipient)
        {
            case Commerce:
                {
                    // The merchant copy is printed only for Always; otherwise completion runs
                    // straight away.
                    if (getPrintMerchantVoucher() == PrintMerchantVoucher.Always)
                    {
                        printVoucher(paymentResponse, VoucherRecipient.Commerce, eKind, gratuity, isPayFree, new CompletionListener() {
                            @Override
                            public void completed() {
                                if (completion != null)
                                    completion.completed();
                            }
                        });
                    }
                    else
                    {
                        //Se termina aquí
                        if (completion != null)
                            completion.completed();
                    }
                    break;
                }

            case Customer:
                {
                    switch (getPrintCustomerVoucher())
                    {
                        case Always:
                        {
                            //Imprimimos el voucher de cliente en modo no incrustado
                            this.printVoucher(paymentResponse, VoucherRecipient.Customer, eKind, gratuity, isPayFree, new CompletionListener() {
                                @Override
                                public void completed() {
                                    if (completion != null)
                                        completion.completed();
                                }
                            });
                            break;
                        }
                        case Ask:
                        {
                            //Preguntamos si se debe de imprimir el voucher de cliente
                            Handler h1 = new Handler(Looper.getMainLooper());
                            h1.post(() -> dispatchCustomerPromptE(paymentResponse, eKind, gratuity, isPayFree, completion));

                            break;
                        }
                        case Never:
                        {
                            if (completion != null)
                                completion.completed();

                            break;
                        }
                    }
                    break;
            }


            case Both:
                {
                    switch (getPrintCustomerVoucher())
                    {
                        case Always:
                        {
                            //Se imprime el voucher del cliente y después el del local si la bandera así lo dicta
                            printVoucher(paymentResponse, VoucherRecipient.Customer, eKind, gratuity, isPayFree, new CompletionListener() {
                                @Override
                                public void completed() {
                                    dispatchMerchantVoucherCheckB(paymentResponse, eKind, gratuity, isPayFree, completion);
                                }
                            });
                            break;
                        }
                        case Ask:
                        {
                            //Preguntamos si se debe de imprimir el voucher de cliente y se debe de imprimir el voucher del local en una sola cascada
                            Handler h1 = new Handler(Looper.getMainLooper());
                            h1.post(() -> dispatchMerchantPromptF(paymentResponse, eKind, gratuity, isPayFree, completion));
                            break;
                        }
                        case Never:
                        {
                            //Sin voucher de cliente, hay que imprimir el del local si la bandera así lo dicta
                            switch (getPrintMerchantVoucher())
                            {
                                case Always:
                                {
                                    this.printVoucher(paymentResponse, VoucherRecipient.Commerce, eKind, gratuity, isPayFree, new CompletionListener() {
                                        @Override
                                        public void completed() {
                                            if (completion != null)
                                                completion.completed();
                                        }
                                    });
                                    break;
                                }
                                case Never:
                                {
                                    //Se termina aquí
                                    if (completion != null)
                                        completion.completed();

                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;

                }

        }

    }

    // Reimpresión: pregunta por la copia del comercio
    private void dispatchMerchantCopyRun(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        // Only DialogResult.OK prints; any other answer completes without printing. The return
        // after printVoucher keeps completion from running twice.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_MERCHANT_COPY"), mContext, (sender, dialogResult) -> {
            if (dialogResult == pQuestion.DialogResult.OK) {
                printVoucher(paymentResponse, VoucherRecipient.Commerce, eKind, gratuity, isPayFree, () -> {
                    if (completion != null)
                        completion.completed();
                });
                return;
            }
            if (completion != null)
                completion.completed();
        });
    }

    // Pregunta por la copia del cliente
    private void dispatchCustomerCopyPrompt(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        // Same shape as the merchant prompt; it is also the second step of
        // dispatchMerchantCopyPromptB.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, (sender, dialogResult) -> {
            if (dialogResult == pQuestion.DialogResult.OK) {
                printVoucher(paymentResponse, VoucherRecipient.Customer, eKind, gratuity, isPayFree, () -> {
                    if (completion != null)
                        completion.completed();
                });
                return;
            }
            if (completion != null)
                completion.completed();
        });
    }

    // Reimpresión: pregunta por la copia del comercio y después por la del cliente
    private void dispatchMerchantCopyPromptB(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        // The customer prompt is posted to the main looper again instead of called directly, so
        // the second dialog opens from a new message after this callback returns, whatever the
        // first answer was.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_MERCHANT_COPY"), mContext, (sender, dialogResult) -> {
            if (dialogResult == pQuestion.DialogResult.OK) {
                printVoucher(paymentResponse, VoucherRecipient.Commerce, eKind, gratuity, isPayFree, () ->
                        new Handler(Looper.getMainLooper()).post(() -> dispatchCustomerCopyPrompt(paymentResponse, eKind, gratuity, isPayFree, completion)));
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> dispatchCustomerCopyPrompt(paymentResponse, eKind, gratuity, isPayFree, completion));
        });
    }

    // Pregunta por la copia del cliente con tiempo límite
    private void dispatchCustomerPromptE(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        // Passes 30 as the prompt's limit; any result other than OK skips the customer copy and
        // completes.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, 30, (sender, dialogResult) -> {
            if (dialogResult == pQuestion.DialogResult.OK) {
                printVoucher(paymentResponse, VoucherRecipient.Customer, eKind, gratuity, isPayFree, () -> {
                    if (completion != null)
                        completion.completed();
                });
                return;
            }
            if (completion != null)
                completion.completed();
        });
    }

    // Pregunta por la copia del cliente con tiempo límite y después imprime la del comercio según la configuración
    private void dispatchMerchantPromptF(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        // The merchant decision follows whatever the customer answered: after printing on OK, or
        // at once otherwise. It is called directly, not posted.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, 30, (sender, dialogResult) -> {
            if (dialogResult == pQuestion.DialogResult.OK) {
                printVoucher(paymentResponse, VoucherRecipient.Customer, eKind, gratuity, isPayFree, () -> dispatchMerchantVoucherCheck(paymentResponse, eKind, gratuity, isPayFree, completion));
                return;
            }
            dispatchMerchantVoucherCheck(paymentResponse, eKind, gratuity, isPayFree, completion);
        });
    }

    /**
     * Second step after an Always customer copy: prints the merchant copy for Always and otherwise
     * completes. Both enum values are handled, so completion runs once on either path.
     */
    private void dispatchMerchantVoucherCheckB(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        switch (getPrintMerchantVoucher())
        {
            case Always:
            {
                printVoucher(paymentResponse, VoucherRecipient.Commerce, eKind, gratuity, isPayFree, new CompletionListener()  {
                    @Override
                    public void completed() {
                        if (completion != null)
                            completion.completed();
                    }
                });
                break;
            }
            case Never:
            {
                //Se termina aquí
                if (completion != null)
                    completion.completed();


                break;
            }
        }
    }

    /**
     * Same steps as dispatchMerchantVoucherCheckB; this one follows the customer prompt in
     * dispatchMerchantPromptF.
     */
    private void dispatchMerchantVoucherCheck(PaymentResponse paymentResponse, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion) {
        switch (getPrintMerchantVoucher())
        {
            case Always:
            {
                printVoucher(paymentResponse, VoucherRecipient.Commerce, eKind, gratuity, isPayFree, new CompletionListener() {
                    @Override
                    public void completed() {
                        if (completion != null)
                            completion.completed();
                    }
                });
                break;
            }
            case Never:
            {
                //Se termina aquí
                if (completion != null)
                    completion.completed();


                break;
            }
        }
    }

    /**
     * Builds a NewVoucherData from the company record, the printer settings and the reply, then
     * prints it through a voucher template. The annotation silences the lint check that
     * getColumnIndex may return -1, so the columns read below must exist in t0_Empresa. A null
     * reply prints nothing and completes at once.
     */
    @SuppressLint("Range")
    public final void printVoucher(PaymentResponse paymentResponse, VoucherRecipient voucherRecipient, String eKind, Double gratuity, boolean isPayFree, CompletionListener completion)
    {

        if (paymentResponse != null)
        {
            switch (voucherRecipient)
            {
                case Commerce: {
                    setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
                    break;
                }
                case Customer:
                    setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
                    break;
                default:
                    break;
            }

            NewVoucherData nv = new NewVoucherData();

            nv.headerLogo = new byte[]{};
            nv.footerLogo = new byte[]{};

            // eKind must be non-null, since a switch on a null String throws; values other than
            // "SALE" and "VOID" leave kind unset.
            switch (eKind){
                case "SALE":
                    nv.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE");
                    break;
                case "VOID":
                    nv.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID");
                    break;
            }

            nv.responseCode = "";


            boolean contactless = false;

            fpGenericDataSource ds = null;
            // Only the first company row is read. With no rows, c becomes null and the company
            // fields and logo flags stay unset, but the data source is still closed afterwards.
            ds = QueryDataSourceOpener.open(null, "main", "SELECT * from t0_Empresa");
            Cursor c = ds.getCursor().getCursor();

            if (c.getCount() > 0)
                c.moveToFirst();
            else
                c = null;

            if(c!=null) {
                nv.commerceName = c.getString(c.getColumnIndex("NombreComercial"));
                nv.commerceAddress = c.getString(c.getColumnIndex("Direccion"));
                nv.commerceCity = c.getString(c.getColumnIndex("Poblacion"));

                fpDevicePrinter printer = dDevices.loadDevicePrinter();


                // Each printer flag is written as a pair of opposite "Yes"/"No" texts. A printer
                // with header printing on gets MUSTPRINTLOGOTIPOCABECERA "Yes" and
                // MUSTNOTPRINTLOGOTIPOCABECERA "No".
                if (printer.getPrintHeader()){
                    nv.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    nv.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                } else {
                    nv.MUSTPRINTLOGOTIPOCABECERA = "No";
                    nv.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (printer.getPrintFooter()) {
                    nv.MUSTPRINTLOGOTIPOPIE = "Yes";
                    nv.MUSTNOTPRINTLOGOTIPOPIE = "No";
                } else {
                    nv.MUSTPRINTLOGOTIPOPIE = "No";
                    nv.MUSTNOTPRINTLOGOTIPOPIE  = "Yes";
                }

                // The logo blob is loaded only when the printer is not yet initialized. It is
                // dropped again when the printer lacks the logo command, so the second check has
                // the last word.
                if (!cTicket.isPrinterInitialized(printer)) {
                    nv.Logotipo =  c.getBlob(c.getColumnIndex("Imagen"));
                    nv.cargar_logotipo = "Yes";
                } else {
                    nv.Logotipo = null;
                    nv.cargar_logotipo = "No";
                }
                if (!printer.Get_Command_PrintLogotipo()) {
                    nv.Logotipo = null;
                    nv.cargar_logotipo = "No";
                }
            }

            ds.closeDataConnection();
            ds.destroy();

            // Terminal id order: the POI setting, then MessageHeader.POIID, then AcquirerPOIID.
            // Each later value overwrites the earlier one when its parent object is present.
            nv.term = getPOI();
            if(paymentResponse.SaleToPOIResponse != null){
                if(paymentResponse.SaleToPOIResponse.MessageHeader != null){
                    nv.tpv = paymentResponse.SaleToPOIResponse.MessageHeader.SaleID;
                    nv.sessionNumber = paymentResponse.SaleToPOIResponse.MessageHeader.ServiceID;
                    nv.term = paymentResponse.SaleToPOIResponse.MessageHeader.POIID;
                }

                // Sale data: acquirer ids, approval code, masked card, brand, entry mode and
                // authorized amount. When PaymentAcquirerData is present, responseCode starts as
                // "Approved" and is replaced by acquirerResponseCode once the AdditionalResponse
                // decodes with additionalData.
                if(paymentResponse.SaleToPOIResponse.PaymentResponse != null){
                    if(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult != null){
                        if(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData != null){
                            nv.term = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData.AcquirerPOIID;
                            // AcquirerTransactionID must be present whenever PaymentAcquirerData
                            // is, because it is read without a check.
                            nv.transNumber = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData.AcquirerTransactionID.TransactionID;
                            nv.authorizationNumber = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData.ApprovalCode;
                            nv.responseCode = "Approved";

                            Date operationDate = pBasics.getDateFromRFC3339(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData.AcquirerTransactionID.TimeStamp);
                            nv.date = pBasics.getShortStringFromDate(operationDate);
                            nv.time = pBasics.getStringFromTime(operationDate);
                        }

                        if(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData != null){
                            if(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData != null){
                                nv.maskedCard = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.MaskedPan;
                                nv.cardInformation = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.PaymentBrand;
                                if(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.EntryMode != null){
                                    // EntryMode is an array; any element equal to "Contactless"
                                    // adds the contactless footer logo further down.
                                    if(Arrays.asList(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.EntryMode).contains("Contactless")){
                                        contactless = true;
                                    }
                                }
                            }
                        }

                        if(paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp != null) {
                            // If the formatter throws, the raw double and currency are joined
                            // instead, for example "12.5 EUR".
                            try {
                                double drawerAmount = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.AuthorizedAmount;
                                nv.amount = psCommon.INSTANCE.getNotCurrencyFormat().format(drawerAmount) + " " + paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.Currency;
                            } catch (Exception e) {
                                nv.amount = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.AuthorizedAmount + " " + paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.Currency;
                            }
                        }

                        if(paymentResponse.SaleToPOIResponse.PaymentResponse.Response != null){
                            if(paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse != null) {
                                AdyenAdditionalResponseSuccess additionalResponseSuccess = parseAdditionalSuccess(paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse);
                                if (additionalResponseSuccess != null) {
                                    if (additionalResponseSuccess.additionalData != null) {
                                        nv.responseCode = additionalResponseSuccess.additionalData.acquirerResponseCode;
                                    }
                                }
                            }
                        }
                    }
                }

                // Reversal data is applied after the sale data, so for a reply carrying both, the
                // reversal values win. transNumber can be set up to three times here: the POI
                // transaction id, then pspReference, then the acquirer transaction id.
                if(paymentResponse.SaleToPOIResponse.ReversalResponse != null){
                    if(paymentResponse.SaleToPOIResponse.ReversalResponse.POIData != null){
                        if(paymentResponse.SaleToPOIResponse.ReversalResponse.POIData.POITransactionID != null){
                            nv.transNumber = paymentResponse.SaleToPOIResponse.ReversalResponse.POIData.POITransactionID.TransactionID;
                            Date operationDate = pBasics.getDateFromRFC3339(paymentResponse.SaleToPOIResponse.ReversalResponse.POIData.POITransactionID.TimeStamp);
                            nv.date = pBasics.getShortStringFromDate(operationDate);
                            nv.time = pBasics.getStringFromTime(operationDate);
                        }
                    }
                    if(paymentResponse.SaleToPOIResponse.ReversalResponse.Response != null){
                        if(paymentResponse.SaleToPOIResponse.ReversalResponse.Response.AdditionalResponse != null) {
                            AdyenAdditionalResponseSuccess additionalResponseSuccess = parseAdditionalSuccess(paymentResponse.SaleToPOIResponse.ReversalResponse.Response.AdditionalResponse);
                            if(additionalResponseSuccess != null){
                                if(additionalResponseSuccess.additionalData != null){
                                    nv.responseCode = additionalResponseSuccess.additionalData.acquirerResponseCode;
                                    nv.transNumber = additionalResponseSuccess.additionalData.pspReference;
                                    nv.cardInformation = additionalResponseSuccess.additionalData.paymentMethod;

                                     // Si additionalResponseSuccess tiene el campo "posAuthAmountValue" cogemos la cantidad de ahi.
                                     // Si no lo tiene, cogemos la cantidad pasada por parametro.
                                    double amount = 0;
                                    // posAuthAmountValue is in minor units, so "1250" gives 12.5.
                                    // A missing or non-numeric value leaves 0, and the gratuity
                                    // argument replaces that 0 when it is not null.
                                    try {
                                        amount = Double.parseDouble(additionalResponseSuccess.additionalData.posAuthAmountValue) / 100;
                                    } catch (Exception e) { }
                                    try {
                                        if(pBasics.isEquals(amount,0.0) && gratuity != null){
                                            amount = gratuity;
                                        }
                                        nv.amount = psCommon.INSTANCE.getNotCurrencyFormat().format(amount) + " " + additionalResponseSuccess.additionalData.posAuthAmountCurrency;
                                    } catch (Exception e) {
                                        nv.amount = additionalResponseSuccess.additionalData.posAuthAmountValue + " " + additionalResponseSuccess.additionalData.posAuthAmountCurrency;
                                    }



                                }
                            }
                        }
                    }

                    if(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult != null){
                        if(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData != null){
                            nv.transNumber = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData.AcquirerTransactionID.TransactionID;
                            nv.authorizationNumber = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData.ApprovalCode;
                            nv.responseCode = "Approved";

                            Date operationDate = pBasics.getDateFromRFC3339(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData.AcquirerTransactionID.TimeStamp);
                            nv.date = pBasics.getShortStringFromDate(operationDate);
                            nv.time = pBasics.getStringFromTime(operationDate);
                        }

                        if(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData != null){
                            if(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData != null){
                                nv.maskedCard = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.MaskedPan;
                                nv.cardInformation = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.PaymentBrand;
                                if(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.EntryMode != null){
                                    if(Arrays.asList(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.EntryMode).contains("Contactless")){
                                        contactless = true;
                                    }
                                }
                            }
                        }

                        if(paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp != null) {
                            try {
                                double drawerAmount = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.AuthorizedAmount;
                                nv.amount = psCommon.INSTANCE.getNotCurrencyFormat().format(drawerAmount) + " " + paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.Currency;
                            } catch (Exception e) {
                                nv.amount = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.AuthorizedAmount + " " + paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.Currency;
                            }
                        }
                    }
                }
            }

            switch (voucherRecipient) {
                case Commerce:{
                    nv.footer= cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_COMMERCE");
                    break;
                }
                case Customer:
                    nv.footer= cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_CUSTOMER");
                    break;
                default:
                    break;
            }


            // The contactless drawable is recompressed as JPEG at quality 100 and used as the
            // footer logo. Otherwise footerLogo stays the empty array set above.
            if(contactless) {
                Resources res = psCommon.INSTANCE.getContextMain().getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.contactless);
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    nv.footerLogo = stream.toByteArray();
                }
            }

            // A customer copy in a free-payment flow uses the embedded template; every other copy
            // uses the standard one.
            if(voucherRecipient == VoucherRecipient.Customer && isPayFree) {
                PrintVoucher(nv, "VoucherPrintPayEmbedded.xml");
            } else {
                PrintVoucher(nv, "VoucherPrintPay.xml");
            }

            // Completion is posted 500 ms later on the main looper, so the next copy or prompt
            // starts half a second after this print call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                public void run(){
                    if(completion != null){
                        completion.completed();
                    }
                } }, 500);
            return;
        } else {
            if (completion != null)
                completion.completed();
            return;
        }
    }

    /**
     * Reports a finished card operation to the cloud and is skipped in programming mode. The
     * report joins the transaction fields set by ProcessResponse, card details decoded from the
     * reply, the timestamps kept in infoExtra, the selected POI, a last known location and the
     * device time zone. For operation kind "REF", amounts and currency come from the original
     * payment in ppdata. The MissingPermission warning is silenced because each location call sits
     * behind a ContextCompat permission check.
     */
    @SuppressLint("MissingPermission")
    public void sendCardPaymentToCloud(
            double requestedAmount,
            double amount,
            String OPERATION,
            String originalReference,
            CardPaymentData.OperationKind operationKind,
            PaymentResponse response,
            cTicket.PaymentStructCommon ppdata,
            String infoExtra
    )
    {
        if (fpConfigData.isProgrammingMode())
            return;

        // Fine location permission tries the GPS and then the network last known position; coarse
        // permission tries only the network one. With neither permission, or no cached fix,
        // geolocation is sent as null.
        Location location = null;
        if (
            ContextCompat.checkSelfPermission(psCommon.INSTANCE.getContextMain(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
        {
            LocationManager locationManager = (LocationManager) psCommon.INSTANCE.getContextMain().getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        } else if (
                ContextCompat.checkSelfPermission(psCommon.INSTANCE.getContextMain(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            LocationManager locationManager = (LocationManager) psCommon.INSTANCE.getContextMain().getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        AdyenAdditionalResponseSuccess additionalResponseSuccess = null;
        if(response != null){
            if(response.SaleToPOIResponse != null) {
                if(response.SaleToPOIResponse.PaymentResponse != null) {
                    if(response.SaleToPOIResponse.PaymentResponse.Response != null) {
                        if(response.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse != null){
                            additionalResponseSuccess = parseAdditionalSuccess(response.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse);
                        }
                    }
                }
            }
        }


        String shopperCountry = null;
        String issuerCountry = null;
        String paymentMethod = null;
        String paymentMethodVariant = null;
        String fundingSource = null;
        String isCardCommercial = null;
        if(additionalResponseSuccess != null && additionalResponseSuccess.additionalData != null){
            shopperCountry = additionalResponseSuccess.additionalData.shopperCountry;
            issuerCountry = additionalResponseSuccess.additionalData.issuerCountry;
            paymentMethod = additionalResponseSuccess.additionalData.paymentMethod;
            paymentMethodVariant = additionalResponseSuccess.additionalData.paymentMethodVariant;
            fundingSource = additionalResponseSuccess.additionalData.fundingSource;
            isCardCommercial = additionalResponseSuccess.additionalData.isCardCommercial;
        }

        CardPaymentData data = new CardPaymentData();
        data.idRegion = fpConfigData.getConfig("CLNT", "REGION_ID");
        data.idCompany = cCloudCommon.getSelectedCompany();
        data.idStore = cCloudCommon.getSelectedStore();
        data.gatewayKind = CardPaymentData.GatewayKind.POS.value();
        data.codeBrand = psCommon.currentPragma.cloudBrand;
        data.platform = CardPaymentData.Platform.FactoryPAY.value();

        // codeReference is the UUID of the latest request, so this must run before another sale or
        // void replaces lastTransactionId.
        data.codeReference = lastTransactionId;
        // referenceNumber holds the POI transaction id; for "abc.123.xyz" the platform reference
        // is "xyz" and the store reference set below is "abc".
        data.platformReference = this.getLastSegment(this.referenceNumber);
        data.currency = this.transactionCurrency;
        data.operationKind = operationKind.value();
        data.description = OPERATION;
        data.status = "AUTH";
        data.authCode = this.authCode;
        data.cardHolderName = this.carholderName;
        data.cardHolderMaskedNumber = this.carholderNumber;


        data.reversalReference = this.referenceNumber;

        // For "REF" the amounts come negated from the original payment: amount 20.00 with gratuity
        // 2.00 gives requestedAmount -18.00, gratuityAmount -2.00 and transactionAmount -20.00.
        // The description becomes the original operationRef plus ".cancel".
        switch (operationKind.value())
        {
            case "REF":
                //Copiamos los datos del ticket que se está anulando
                data.currency = this.getOriginalCurrency(ppdata);
                data.description = this.getOriginalDocument(ppdata)+".cancel"; //en reversal, la descripción es del pago original
                data.originalReference = originalReference;
                data.requestedAmount = -this.getOriginalAmount(ppdata) + this.getOriginalGratuity(ppdata);
                data.gratuityAmount = -this.getOriginalGratuity(ppdata);
                data.transactionAmount = -this.getOriginalAmount(ppdata);
                break;
            // Other kinds send the caller's requested amount and the tip and total stored by
            // ProcessResponse.
            default:
                data.requestedAmount = requestedAmount;
                data.gratuityAmount = this.transactionGratuityDouble;
                data.transactionAmount = this.transactionAmountDouble;
                break;
        }


        // Null or empty timestamps from infoExtra fall back to the current time, so both dates are
        // always filled.
        String requestTimeStamp = getOperationRequestTimeStamp(infoExtra);
        data.requestDate = requestTimeStamp;
        if(requestTimeStamp == null || requestTimeStamp.isEmpty()){
            data.requestDate = pBasics.getRFC3339FromDateTime(new Date());
        }

        String transactionTimeStamp = getOperationTransactionTimeStamp(infoExtra);
        data.transactionDate = transactionTimeStamp;
        if(transactionTimeStamp == null || transactionTimeStamp.isEmpty()){
            data.transactionDate = pBasics.getRFC3339FromDateTime(new Date());
        }

        data.factoryPayData = new CardPaymentData.FactoryPayData();
        data.factoryPayData.physicalDevicePoi = getPOI();
        data.factoryPayData.storeReference = this.getFirstSegment(this.referenceNumber);
        data.factoryPayData.shopperCountry = shopperCountry;
        data.factoryPayData.issuerCountry = issuerCountry;
        data.factoryPayData.paymentMethod = paymentMethod;
        data.factoryPayData.paymentMethodVariant = paymentMethodVariant;
        data.factoryPayData.fundingSource = fundingSource;
        data.factoryPayData.isCardCommercial = isCardCommercial;
        if (location != null)
        {
            data.geolocation = new CardPaymentData.GeoLocation();
            data.geolocation.latitude = location.getLatitude();
            data.geolocation.longitude = location.getLongitude();
        } else {
            data.geolocation = null;
        }
        // Time zone text joins the short display name and the id, for example "CET
        // (Europe/Madrid)".
        TimeZone timeZone = TimeZone.getDefault();
        data.factoryPayData.timeZone = timeZone.getDisplayName(false, TimeZone.SHORT) + " (" + timeZone.getID() + ")";
        // data is captured by the lambda and sent only once the IP lookup answers. The result
        // passes through ObjectDefaults.nonNullOrDefault with "" as the default.
        pExternalIp.resolveExternalIp(externalIp -> {
            data.factoryPayData.ipAddress = (String) ObjectDefaults.nonNullOrDefault(externalIp, "");
            SendCardPaymentToCloud.send(data);
        });
    }

    public void deviceDisconnect()
    {
    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    // Vuelve a traer al frente la actividad del contexto
    public final void startActivityFromContext(Context context) {
        // context must be an Activity or the cast throws ClassCastException.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of that activity forward
        // instead of creating a new one.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Delivers a reply later instead of inline: the callback runs callbackDelayMillis after
     * posting, so it always runs after the current call stack returns. With forceHandler true it
     * runs on the main looper, whether posted from the main thread to itself or from a worker
     * thread; every call in this file passes true. With false it posts to the calling thread's
     * looper, which that thread must have. A null callback drops the reply.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean forceHandler, final int result, final boolean isFinished, final Object body) {
        if (callback == null) {
            return;
        }
        if (!forceHandler) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                public void run() {
                    callback.onResult(result, isFinished, body);
                }
            }, this.callbackDelayMillis);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                public void run() {
                    callback.onResult(result, isFinished, body);
                }
            }, this.callbackDelayMillis);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    callback.onResult(result, isFinished, body);
                }
            }, this.callbackDelayMillis);
        }
    }

    /**
     * String overload, chosen by the compiler for String arguments; it behaves exactly like the
     * Object version.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean forceHandler, final int result, final boolean isFinished, final String body) {
        if (callback == null) {
            return;
        }
        if (!forceHandler) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                public void run() {
                    callback.onResult(result, isFinished, body);
                }
            }, this.callbackDelayMillis);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                public void run() {
                    callback.onResult(result, isFinished, body);
                }
            }, this.callbackDelayMillis);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    callback.onResult(result, isFinished, body);
                }
            }, this.callbackDelayMillis);
        }
    }

    /**
     * Builds and sends a sale on the calling background thread and reports through the callback.
     * OPERATION becomes "SALE", the reversal reference is cleared and a new UUID identifies the
     * sale. The second parameter is the tip, not the total.
     */
    private void dispatchSaleAdjust(double requestedAmount, double amount, String originalReference, ResponseCallback callback) {
        //Aquí se procede a crear la llamada http para una sale.
        String POST_URL = getBaseUrl();

        double amountRounded = pBasics.roundd(requestedAmount, 2);
        double amountWithTip = pBasics.roundd(amount, 2);
        OPERATION = "SALE";
        OPERATION_REF = originalReference;
        OPERATION_REVERSAL_REF = null;

        Date now = new Date();
        // ServiceID is the current millisecond count in lowercase hex, cut to its last 10
        // characters: 1700000000000 is "18bcfe56800" and is sent as "8bcfe56800". It is handed on
        // with a CHECK_STATUS answer so a later status lookup can refer to this request.
        String serviceID = Long.toHexString(now.getTime());
        if (serviceID.length() > 10) {
            serviceID =  serviceID.substring(serviceID.length() - 10);
        }

        this.lastTransactionId = UUID.randomUUID().toString();
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.SaleToPOIRequest = new AdyenSaleToPOIRequest();
        paymentRequest.SaleToPOIRequest.MessageHeader = new AdyenSaleToPOIRequest.AdyenMessageHeader();
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageCategory = "Payment";
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageClass = "Service";
        paymentRequest.SaleToPOIRequest.MessageHeader.ServiceID = serviceID;
        paymentRequest.SaleToPOIRequest.MessageHeader.SaleID = fpConfigData.getTerminal();
        paymentRequest.SaleToPOIRequest.MessageHeader.POIID = getPOI();

        paymentRequest.SaleToPOIRequest.PaymentRequest = new AdyenSaleToPOIRequest.AdyenPaymentRequest();
        paymentRequest.SaleToPOIRequest.PaymentRequest.SaleData = new AdyenSaleToPOIRequest.AdyenSaleData();
        paymentRequest.SaleToPOIRequest.PaymentRequest.SaleData.SaleTransactionID = new AdyenSaleToPOIRequest.AdyenSaleDataTransactionID();
        paymentRequest.SaleToPOIRequest.PaymentRequest.SaleData.SaleTransactionID.TransactionID = lastTransactionId;
        paymentRequest.SaleToPOIRequest.PaymentRequest.SaleData.SaleTransactionID.TimeStamp = pBasics.getRFC3339FromDateTime(new Date());

        paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction = new AdyenSaleToPOIRequest.AdyenPaymentTransaction();
        paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq = new AdyenSaleToPOIRequest.AdyenAmountsReq();
        paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.Currency = getCurrencyIso(mCurrency);
        paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.RequestedAmount = amountRounded;

        // TipAmount is a boxed Double and Gson leaves nulls out, which gives three cases. A
        // non-zero tip is sent. An explicit 0 is sent when TIPS_ACTIVATED is "S" and
        // askForGratuity is on. Otherwise the field is absent.
        if(amountWithTip != 0){
            paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.TipAmount = amountWithTip;
        } else if(pBasics.isEquals("S",fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED")) && getAskForGratuity()){
            paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.TipAmount = Double.valueOf(0);
        }

        paymentRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.CashBackAmount = Double.valueOf(0);

        cHttpPaymentRequest httpCall = new cHttpPaymentRequest();

        Gson gson = new Gson();
        String jsonPaymentRequest = gson.toJson(paymentRequest);

        cHttpPaymentResponse httpResponse = httpCall.doRequest(POST_URL, "POST", jsonPaymentRequest, TIMEOUT_MILLIS, TIMEOUT_MILLIS, getApiKey());

        if(httpResponse.getCode()==HttpURLConnection.HTTP_OK){
            PaymentResponse paymentResponse = GsonFactory.createGson().fromJson(httpResponse.getResponse(), PaymentResponse.class);
            // A 200 answer counts as a reply only when it carries SaleToPOIResponse. Otherwise the
            // EventDetails of an EventNotification is used as the error text, with "message="
            // removed and "+" turned into spaces, so "message=Device+busy" becomes "Device busy".
            // Without one, the generic invalid-result text is sent.
            if (paymentResponse != null && paymentResponse.SaleToPOIResponse != null) {
                SendResponseCallback(callback, true, -1, true, paymentResponse);
            } else {
                String error = psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE");
                if(paymentResponse != null){
                    if(paymentResponse.SaleToPOIRequest != null) {
                        if(paymentResponse.SaleToPOIRequest.EventNotification != null) {
                            if(paymentResponse.SaleToPOIRequest.EventNotification.EventDetails != null) {
                                error = paymentResponse.SaleToPOIRequest.EventNotification.EventDetails.replace("message=", "").replace("+", " ");
                            }
                        }
                    }
                }
                SendResponseCallback(callback, true, -1, false, error);
            }
        } else {
            // A non-200 answer whose body starts with "CHECK_STATUS" has an unknown outcome. The
            // marker is stripped, and PaymentRetryRunnable is posted to the main looper with the
            // HTTP code, the rest of the body and this request's ServiceID, which status lookups
            // put in MessageReference.ServiceID. Any other failure becomes "HTTP error: (code)
            // body".
            if(pBasics.startsWith(httpResponse.getResponse(), "CHECK_STATUS")){
                int localResult = httpResponse.getCode();
                String body = httpResponse.getResponse().replace("CHECK_STATUS","");
                Handler h = new Handler(Looper.getMainLooper());

                PaymentRetryRunnable pr = new PaymentRetryRunnable(this, localResult,body,serviceID,callback);
                h.post(pr);
            } else {
                SendResponseCallback(callback, true, -1, false, "HTTP error: (" + httpResponse.getCode() + ") " + httpResponse.getResponse());
            }
        }
    }

    /**
     * Sends a reversal of the payment described by ppdata, identified only by the stored refundId
     * and timeStamp; the request carries no amount. OPERATION becomes "VOID" and
     * OPERATION_REVERSAL_REF the given reference, while OPERATION_REF keeps its earlier value.
     */
    private void dispatchVoidAdjust(double amount, String reversalReference, final cTicket.PaymentStructCommon ppdata, final ResponseCallback callback) {
        //Aquí se procede a crear la llamada http para una anulación.
        String POST_URL = getBaseUrl();

        double amountRounded = pBasics.roundd(amount, 2);
        double whole = amountRounded * 100;
        double amountWithTip = pBasics.roundd(whole,2);
        OPERATION = "VOID";
        OPERATION_REVERSAL_REF = reversalReference;

        Date now = new Date();
        String serviceID = Long.toHexString(now.getTime());
        if (serviceID.length() > 10) {
            serviceID =  serviceID.substring(serviceID.length() - 10);
        }

        this.lastTransactionId = UUID.randomUUID().toString();

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.SaleToPOIRequest = new AdyenSaleToPOIRequest();
        paymentRequest.SaleToPOIRequest.MessageHeader = new AdyenSaleToPOIRequest.AdyenMessageHeader();
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageCategory = "Reversal";
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageClass = "Service";
        paymentRequest.SaleToPOIRequest.MessageHeader.ServiceID = serviceID;
        paymentRequest.SaleToPOIRequest.MessageHeader.SaleID = fpConfigData.getTerminal();
        paymentRequest.SaleToPOIRequest.MessageHeader.POIID = getPOI();

        paymentRequest.SaleToPOIRequest.ReversalRequest = new AdyenSaleToPOIRequest.AdyenReversalRequest();
        paymentRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction = new AdyenSaleToPOIRequest.AdyenOriginalPOITransaction();
        paymentRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction.POITransactionID = new AdyenSaleToPOIRequest.AdyenPOITransactionID();
        // Both values come from the infoExtra saved by ProcessResponse when the sale was approved;
        // unreadable infoExtra sends "" for each.
        paymentRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction.POITransactionID.TransactionID = getOperationRefundId(ppdata);
        paymentRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction.POITransactionID.TimeStamp = getOperationTimeStamp(ppdata);

        cHttpPaymentRequest httpCall = new cHttpPaymentRequest();
        Gson gson = new Gson();
        String jsonObject = gson.toJson(paymentRequest);

        cHttpPaymentResponse httpResponse = httpCall.doRequest(POST_URL, "POST", jsonObject, TIMEOUT_MILLIS, TIMEOUT_MILLIS, getApiKey());

        if (httpResponse.getCode()==HttpURLConnection.HTTP_OK) {
            PaymentResponse paymentResponse = GsonFactory.createGson().fromJson(httpResponse.getResponse(), PaymentResponse.class);
            if (paymentResponse != null && paymentResponse.SaleToPOIResponse != null) {
                SendResponseCallback(callback, true, -1, true, paymentResponse);
            } else {
                String error = psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE");
                if(paymentResponse != null){
                    if(paymentResponse.SaleToPOIRequest != null) {
                        if(paymentResponse.SaleToPOIRequest.EventNotification != null) {
                            if(paymentResponse.SaleToPOIRequest.EventNotification.EventDetails != null) {
                                error = paymentResponse.SaleToPOIRequest.EventNotification.EventDetails.replace("message=", "").replace("+", " ");
                            }
                        }
                    }
                }
                SendResponseCallback(callback, true, -1, false, error);
            }
        } else {
            // Same CHECK_STATUS handling as a sale, except that FallbackPaymentRunnable receives
            // the pending reversal's ServiceID.
            if(pBasics.startsWith(httpResponse.getResponse(), "CHECK_STATUS")){
                int localResult = httpResponse.getCode();
                String body = httpResponse.getResponse().replace("CHECK_STATUS","");
                Handler h = new Handler(Looper.getMainLooper());

                FallbackPaymentRunnable fpr = new FallbackPaymentRunnable(this, localResult,body,serviceID,callback);
                h.post(fpr);
            } else {
                SendResponseCallback(callback, true, -1, false, "HTTP error: (" + httpResponse.getCode() + ") " + httpResponse.getResponse());
            }
        }
    }

    /**
     * Asks the service for the outcome of an earlier reversal, named by its ServiceID and this
     * terminal's SaleID, and asks for both receipts. A Success result is rebuilt as a normal reply
     * whose ReversalResponse is the repeated one, so ProcessResponse and printVoucher read it like
     * a direct answer. Aborted or Cancel, NotFound and other conditions map to localized texts.
     * InProgress posts FallbackPromptRunnable with the original code, body and ServiceID. A
     * missing level anywhere in the reply gives the fixed invalid-response text.
     */
    private void dispatchTransactionStatusLookup(String paymentServiceID, final ResponseCallback callback, int localResult, String body) {
        //Aquí se consulta el estado de una anulación pendiente.
        String POST_URL = getBaseUrl();

        Date now = new Date();
        // A new ServiceID for this lookup, built like the sale's and separate from the
        // paymentServiceID it asks about.
        String serviceID = Long.toHexString(now.getTime());
        if (serviceID.length() > 10) {
            serviceID =  serviceID.substring(serviceID.length() - 10);
        }

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.SaleToPOIRequest = new AdyenSaleToPOIRequest();
        paymentRequest.SaleToPOIRequest.MessageHeader = new AdyenSaleToPOIRequest.AdyenMessageHeader();
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageCategory = "TransactionStatus";
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageClass = "Service";
        paymentRequest.SaleToPOIRequest.MessageHeader.ServiceID = serviceID;
        paymentRequest.SaleToPOIRequest.MessageHeader.SaleID = fpConfigData.getTerminal();
        paymentRequest.SaleToPOIRequest.MessageHeader.POIID = getPOI();

        paymentRequest.SaleToPOIRequest.TransactionStatusRequest = new AdyenSaleToPOIRequest.AdyenTransactionStatusRequest();
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.ReceiptReprintFlag = true;
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.DocumentQualifier = new String[]{"CashierReceipt","CustomerReceipt"};
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference = new AdyenSaleToPOIRequest.AdyenTransactionStatusRequest.AdyenMessageReference();
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference.ServiceID = paymentServiceID;
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference.SaleID = fpConfigData.getTerminal();
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference.MessageCategory = "Reversal";

        cHttpPaymentRequest httpCall = new cHttpPaymentRequest();

        Gson gson = new Gson();
        String jsonPaymentRequest = gson.toJson(paymentRequest);

        cHttpPaymentResponse httpResponse = httpCall.doRequest(POST_URL, "POST", jsonPaymentRequest, getApiKey());

        if(httpResponse.getCode()==HttpURLConnection.HTTP_OK){
            PaymentResponse paymentResponse = GsonFactory.createGson().fromJson(httpResponse.getResponse(), PaymentResponse.class);
            if (paymentResponse != null) {
                if (paymentResponse.SaleToPOIResponse != null) {
                    if (paymentResponse.SaleToPOIResponse.TransactionStatusResponse != null) {
                        if (paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response != null) {
                            if (paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response.Result != null) {
                                if ("Success".equals(paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response.Result)) {
                                    PaymentResponse paymentResponseInfo = new PaymentResponse();
                                    paymentResponseInfo.SaleToPOIResponse = new AdyenSaleToPOIResponse();
                                    // On Success, RepeatedMessageResponse and its body must be
                                    // present, because they are read without checks.
                                    paymentResponseInfo.SaleToPOIResponse.ReversalResponse = paymentResponse.SaleToPOIResponse.TransactionStatusResponse.RepeatedMessageResponse.RepeatedResponseMessageBody.ReversalResponse;

                                    SendResponseCallback(callback, true, -1, true, paymentResponseInfo);
                                    return;
                                }
                                // A null ErrorCondition is switched on as "null" and falls to the
                                // default branch.
                                switch (String.valueOf(paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response.ErrorCondition)) {
                                    case "Aborted":
                                    case "Cancel":
                                        SendResponseCallback(callback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_CANCELLED"));
                                        return;
                                    case "InProgress":
                                        Handler h = new Handler(Looper.getMainLooper());

                                        FallbackPromptRunnable pr = new FallbackPromptRunnable(this, localResult,body,paymentServiceID,callback);
                                        h.post(pr);
                                        return;
                                    case "NotFound":
                                        SendResponseCallback(callback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_NOT_FOUND"));
                                        return;
                                    default:
                                        SendResponseCallback(callback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_STATUS_ERROR"));
                                        return;

                                }
                            }
                        }
                    }
                }
            }
            SendResponseCallback(callback, true, -1, false, "Invalid response from TransactionStatus");
        } else {
            SendResponseCallback(callback, true, -1, false, "HTTP error: (" + localResult + ") " + body);
        }
    }

    /**
     * Payment counterpart of dispatchTransactionStatusLookup: the MessageReference category is
     * "Payment", a Success copies the repeated PaymentResponse, and InProgress posts
     * RetryPromptRunnable.
     */
    private void dispatchStatusRequestReceipt(String paymentServiceID, final ResponseCallback callback, int localResult, String body) {
        //Aquí se consulta el estado de un pago pendiente.
        String POST_URL = getBaseUrl();

        Date now = new Date();
        String serviceID = Long.toHexString(now.getTime());
        if (serviceID.length() > 10) {
            serviceID =  serviceID.substring(serviceID.length() - 10);
        }

        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.SaleToPOIRequest = new AdyenSaleToPOIRequest();
        paymentRequest.SaleToPOIRequest.MessageHeader = new AdyenSaleToPOIRequest.AdyenMessageHeader();
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageCategory = "TransactionStatus";
        paymentRequest.SaleToPOIRequest.MessageHeader.MessageClass = "Service";
        paymentRequest.SaleToPOIRequest.MessageHeader.ServiceID = serviceID;
        paymentRequest.SaleToPOIRequest.MessageHeader.SaleID = fpConfigData.getTerminal();
        paymentRequest.SaleToPOIRequest.MessageHeader.POIID = getPOI();

        paymentRequest.SaleToPOIRequest.TransactionStatusRequest = new AdyenSaleToPOIRequest.AdyenTransactionStatusRequest();
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.ReceiptReprintFlag = true;
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.DocumentQualifier = new String[]{"CashierReceipt","CustomerReceipt"};
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference = new AdyenSaleToPOIRequest.AdyenTransactionStatusRequest.AdyenMessageReference();
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference.ServiceID = paymentServiceID;
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference.SaleID = fpConfigData.getTerminal();
        paymentRequest.SaleToPOIRequest.TransactionStatusRequest.MessageReference.MessageCategory = "Payment";

        cHttpPaymentRequest httpCall = new cHttpPaymentRequest();

        Gson gson = new Gson();
        String jsonPaymentRequest = gson.toJson(paymentRequest);

        cHttpPaymentResponse httpResponse = httpCall.doRequest(POST_URL, "POST", jsonPaymentRequest, getApiKey());

        if(httpResponse.getCode()==HttpURLConnection.HTTP_OK){
            PaymentResponse paymentResponse = GsonFactory.createGson().fromJson(httpResponse.getResponse(), PaymentResponse.class);
            if (paymentResponse != null) {
                if (paymentResponse.SaleToPOIResponse != null) {
                    if (paymentResponse.SaleToPOIResponse.TransactionStatusResponse != null) {
                        if (paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response != null) {
                            if (paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response.Result != null) {
                                if ("Success".equals(paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response.Result)) {
                                    PaymentResponse paymentResponseInfo = new PaymentResponse();
                                    paymentResponseInfo.SaleToPOIResponse = new AdyenSaleToPOIResponse();
                                    paymentResponseInfo.SaleToPOIResponse.PaymentResponse = paymentResponse.SaleToPOIResponse.TransactionStatusResponse.RepeatedMessageResponse.RepeatedResponseMessageBody.PaymentResponse;

                                    SendResponseCallback(callback, true, -1, true, paymentResponseInfo);
                                    return;
                                }
                                switch (String.valueOf(paymentResponse.SaleToPOIResponse.TransactionStatusResponse.Response.ErrorCondition)) {
                                    case "Aborted":
                                    case "Cancel":
                                        SendResponseCallback(callback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_CANCELLED"));
                                        return;
                                    case "InProgress":
                                        Handler h = new Handler(Looper.getMainLooper());
                                        RetryPromptRunnable pr = new RetryPromptRunnable(this, localResult,body,paymentServiceID,callback);
                                        h.post(pr);
                                        return;
                                    case "NotFound":
                                        SendResponseCallback(callback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_NOT_FOUND"));
                                        return;
                                    default:
                                        SendResponseCallback(callback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_STATUS_ERROR"));
                                        return;
                                }
                            }
                        }
                    }
                }
            }
            SendResponseCallback(callback, true, -1, false, "Invalid response from TransactionStatus");
        } else {
            SendResponseCallback(callback, true, -1, false, "HTTP error: (" + localResult + ") " + body);
        }
    }

    /**
     * Looks up, off the main thread, the status of a payment whose outcome was unknown; code and
     * body are those of the answer that asked for the check.
     */
    public final void startStatusCheckThread(final int code, final String body, final String paymentServiceID, final ResponseCallback callback) {
        new Thread(() -> dispatchStatusRequestReceipt(paymentServiceID, callback, code, body)).start();
    }

    /**
     * Same as startStatusCheckThread, for a pending void.
     */
    public final void startReversalCheckThread(final int code, final String body, final String paymentServiceID, final ResponseCallback callback) {
        new Thread(() -> dispatchTransactionStatusLookup(paymentServiceID, callback, code, body)).start();
    }

    /**
     * Void entry point for a ppdata that holds the original infoExtra; sets the dialog texts, then
     * runs startVoidCallback.
     */
    public final void startVoidFlow(double amount, String originalReference, cTicket.PaymentStructCommon ppdata, ResponseCallback callback)
    {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

        startVoidCallback(amount, originalReference, ppdata, callback);
    }

    /**
     * Close is answered through notSupportedOperation; no request is sent to the terminal.
     */
    public final void startCloseFlow(ResponseCallback callback)
    {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        closeWithCallback(callback);
    }

    public final void closeWithCallback(final ResponseCallback callback)
    {
        notSupportedOperation(new ResponseCallback() {
            @Override
            public void onResult(int result, boolean isFinished, Object response) {
                if (response == null)
                {
                    result = -1;
                }
                SendResponseCallback(callback, true, result, isFinished, response);
            }
        });
    }

    /**
     * Replies with result -1, the flag false and the localized not-supported text, after the usual
     * callback delay.
     */
    public final void notSupportedOperation(final ResponseCallback callback)
    {

        int result = -1;
        SendResponseCallback(callback, true, result, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Fields decoded from a refused reply's AdditionalResponse; ProcessResponse uses only message,
     * as transactionResultExtendedText.
     */
    static public class AdyenAdditionalResponseError{
        @SerializedName("message")
        public String message;

        @SerializedName("store")
        public String store;

        @SerializedName("warnings")
        public String warnings;
    }

    /**
     * Decoded AdditionalResponse of an approved reply when it arrives as Base64 JSON; the
     * key=value fallback fills only additionalData.
     */
    static public class AdyenAdditionalResponseSuccess{
        @SerializedName("additionalData")
        public AdyenAdditionalDataResponse additionalData;

        @SerializedName("store")
        public String store;

        @SerializedName("warnings")
        public String warnings;
    }

    /**
     * Names such as posadditionalamounts.originalAmountValue are flat keys containing a dot,
     * mapped by SerializedName, not nested objects. The key=value fallback of
     * parseAdditionalSuccess fills 12 of these fields, and the others are set only from JSON.
     */
    static public class AdyenAdditionalDataResponse{
        @SerializedName("acquirerResponseCode")
        public String acquirerResponseCode;

        @SerializedName("shopperCountry")
        public String shopperCountry;

        @SerializedName("paymentMethod")
        public String paymentMethod;

        @SerializedName("paymentMethodVariant")
        public String paymentMethodVariant;

        @SerializedName("cardIssuingCurrency")
        public String cardIssuingCurrency;

        @SerializedName("issuerBin")
        public String issuerBin;

        @SerializedName("cardIssuingCountry")
        public String cardIssuingCountry;

        @SerializedName("issuerCountry")
        public String issuerCountry;

        @SerializedName("cardIssuingBank")
        public String cardIssuingBank;

        @SerializedName("fundingSource")
        public String fundingSource;

        @SerializedName("isCardCommercial")
        public String isCardCommercial;

        @SerializedName("cardBin")
        public String cardBin;

        @SerializedName("cardPaymentMethod")
        public String cardPaymentMethod;

        @SerializedName("cardSchemeCommercial")
        public String cardSchemeCommercial;

        @SerializedName("pspReference")
        public String pspReference;

        /**
         * Kept as text in minor units; printVoucher divides it by 100.
         */
        @SerializedName("posAuthAmountValue")
        public String posAuthAmountValue;

        @SerializedName("posAuthAmountCurrency")
        public String posAuthAmountCurrency;

        @SerializedName("posadditionalamounts.originalAmountValue")
        public String posAdditionalAmountsOriginalAmountValue;

        @SerializedName("posadditionalamounts.originalAmountCurrency")
        public String posAdditionalAmountsOriginalAmountCurrency;

        @SerializedName("threeDOffered")
        public String threeDOffered;

        @SerializedName("threeDAuthenticated")
        public String threeDAuthenticated;

        @SerializedName("liabilityShift")
        public String liabilityShift;

        @SerializedName("threeDAuthenticatedResponse")
        public String threeDAuthenticatedResponse;

        @SerializedName("dsTransID")
        public String dsTransID;

        @SerializedName("threeDSVersion")
        public String threeDSVersion;

        @SerializedName("eci")
        public String eci;

        @SerializedName("challengeCancel")
        public String challengeCancel;

        @SerializedName("recurring.recurringDetailReference")
        public String recurringRecurringDetailReference;

        @SerializedName("recurring.shopperReference")
        public String recurringShopperReference;

        @SerializedName("transactionReferenceNumber")
        public String transactionReferenceNumber;
    }

    /**
     * Decodes the AdditionalResponse of a failed reply. It first tries Base64-encoded JSON. If
     * decoding or JSON parsing throws, it falls back to '&'-separated key=value pairs with
     * URL-encoded values. Only message, store and warnings are read. A null input gives null.
     */
    public AdyenAdditionalResponseError parseAdditionalError(String additionalResponse){
        AdyenAdditionalResponseError adyenAdditionalResponseError = null;
        if (additionalResponse == null) return null;
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String fulljsonString = new String(Base64.decode(additionalResponse, Base64.DEFAULT));
            adyenAdditionalResponseError = gson.fromJson(fulljsonString, AdyenAdditionalResponseError.class);
        } catch (Exception e){
            // This branch never returns null: a decoding error in one item skips only that item,
            // so the result is non-null even when no key matches.
            String[] keyValue = additionalResponse.split("&");
            adyenAdditionalResponseError = new AdyenAdditionalResponseError();
            for (String item : keyValue) {
                try {
                    if(item.startsWith("message=")) {
                        adyenAdditionalResponseError.message = URLDecoder.decode(item.replace("message=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("store=")) {
                        adyenAdditionalResponseError.store = URLDecoder.decode(item.replace("store=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("warnings=")) {
                        adyenAdditionalResponseError.warnings = URLDecoder.decode(item.replace("warnings=",""), StandardCharsets.UTF_8.name());
                    }
                } catch (Exception error){
                    continue;
                }
            }
        }
        return adyenAdditionalResponseError;
    }

    /**
     * Same two-format decoding as parseAdditionalError, for approved replies. There is no null
     * guard, and every caller here checks AdditionalResponse for null first. In the key=value
     * form, "pspReference=ABC&posAuthAmountValue=1250" gives pspReference "ABC" and
     * posAuthAmountValue "1250". Values are URL-decoded, so "+" becomes a space. Prefixes include
     * the "=", so "paymentMethod=" does not match "paymentMethodVariant=".
     */
    public AdyenAdditionalResponseSuccess parseAdditionalSuccess(String additionalResponse){
        AdyenAdditionalResponseSuccess adyenAdditionalResponseSuccess = null;
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String fulljsonString = new String(Base64.decode(additionalResponse, Base64.DEFAULT));
            adyenAdditionalResponseSuccess = gson.fromJson(fulljsonString, AdyenAdditionalResponseSuccess.class);
        } catch (Exception e){
            String[] keyValue = additionalResponse.split("&");
            adyenAdditionalResponseSuccess = new AdyenAdditionalResponseSuccess();
            adyenAdditionalResponseSuccess.additionalData = new AdyenAdditionalDataResponse();
            for (String item : keyValue) {
                try {
                    if(item.startsWith("acquirerResponseCode=")) {
                        adyenAdditionalResponseSuccess.additionalData.acquirerResponseCode = URLDecoder.decode(item.replace("acquirerResponseCode=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("shopperCountry=")) {
                        adyenAdditionalResponseSuccess.additionalData.shopperCountry = URLDecoder.decode(item.replace("shopperCountry=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("paymentMethod=")) {
                        adyenAdditionalResponseSuccess.additionalData.paymentMethod = URLDecoder.decode(item.replace("paymentMethod=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("paymentMethodVariant=")) {
                        adyenAdditionalResponseSuccess.additionalData.paymentMethodVariant = URLDecoder.decode(item.replace("paymentMethodVariant=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("issuerCountry=")) {
                        adyenAdditionalResponseSuccess.additionalData.issuerCountry = URLDecoder.decode(item.replace("issuerCountry=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("fundingSource=")) {
                        adyenAdditionalResponseSuccess.additionalData.fundingSource = URLDecoder.decode(item.replace("fundingSource=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("isCardCommercial=")) {
                        adyenAdditionalResponseSuccess.additionalData.isCardCommercial = URLDecoder.decode(item.replace("isCardCommercial=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("pspReference=")) {
                        adyenAdditionalResponseSuccess.additionalData.pspReference = URLDecoder.decode(item.replace("pspReference=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("posAuthAmountCurrency=")) {
                        adyenAdditionalResponseSuccess.additionalData.posAuthAmountCurrency = URLDecoder.decode(item.replace("posAuthAmountCurrency=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("posAuthAmountValue=")) {
                        adyenAdditionalResponseSuccess.additionalData.posAuthAmountValue = URLDecoder.decode(item.replace("posAuthAmountValue=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("posadditionalamounts.originalAmountCurrency=")) {
                        adyenAdditionalResponseSuccess.additionalData.posAdditionalAmountsOriginalAmountCurrency = URLDecoder.decode(item.replace("posadditionalamounts.originalAmountCurrency=",""), StandardCharsets.UTF_8.name());
                    }
                    if(item.startsWith("posadditionalamounts.originalAmountValue=")) {
                        adyenAdditionalResponseSuccess.additionalData.posAdditionalAmountsOriginalAmountValue = URLDecoder.decode(item.replace("posadditionalamounts.originalAmountValue=",""), StandardCharsets.UTF_8.name());
                    }
                } catch (Exception error){
                    continue;
                }
            }
        }
        return adyenAdditionalResponseSuccess;
    }

    /**
     * JSON record saved in the ticket payment's infoExtra on approval and read back by the
     * getters, voids, reprints and cloud reports. Gson uses the field names as keys, so renaming a
     * field stops older records from being read.
     */
    static public class AdyenInfoExtra{
        public String OPERATION;
        public String operationRef;
        public String refundId;
        public String timeStamp;
        public String requestTimeStamp;
        public String operationDate;
        /**
         * The whole reply is kept so a reprint can rebuild the vouchers without the terminal.
         */
        public PaymentResponse paymentResponse;
        public String reverseOriginalReference;

        public String transactionTimeStamp;
        public String transactionCurrency;

        public double transactionAmount;
        public double transactionGratuity;

        public String shopperCountry;
        public String fundingSource;
        public String isCardCommercial;
        public String issuerCountry;
        public String paymentMethod;
        public String paymentMethodVariant;
    }

    /**
     * One type for both reply shapes: SaleToPOIResponse on a normal answer, or SaleToPOIRequest
     * with an EventNotification, which the sale and void dispatchers read for the error text when
     * SaleToPOIResponse is absent.
     */
    static public class PaymentResponse{
        public AdyenSaleToPOIRequest SaleToPOIRequest;
        public AdyenSaleToPOIResponse SaleToPOIResponse;
    }

    /**
     * Request envelope serialized with Gson. The private constructor can be reached only from
     * inside the enclosing top-level class, which is where every request is built.
     */
    static public class PaymentRequest{
        public AdyenSaleToPOIRequest SaleToPOIRequest;

        private PaymentRequest() {}
    }

    /**
     * Each request fills exactly one of PaymentRequest, ReversalRequest or
     * TransactionStatusRequest; the others stay null and Gson leaves them out.
     */
    static public class AdyenSaleToPOIRequest{
        public AdyenMessageHeader MessageHeader;
        public AdyenEventNotification EventNotification;
        public AdyenPaymentRequest PaymentRequest;
        public AdyenReversalRequest ReversalRequest;
        public AdyenTransactionStatusRequest TransactionStatusRequest;

        private AdyenSaleToPOIRequest() {}

        /**
         * Defaults cover MessageType and ProtocolVersion; each dispatch method still sets
         * MessageCategory, ServiceID, SaleID and POIID itself.
         */
        static public class AdyenMessageHeader{
            public String MessageType = "Request";
            public String MessageCategory = "Payment";
            public String MessageClass = "Service";
            public String ProtocolVersion = "3.0";
            public String ServiceID;
            public String SaleID;
            public String POIID;
        }

        static public class AdyenEventNotification{
            public String TimeStamp;
            public String EventToNotify;
            public String RejectedMessage;
            public String EventDetails;
        }

        static public class AdyenPaymentRequest{
            public AdyenSaleData SaleData;
            public AdyenPaymentTransaction PaymentTransaction;
        }

        static public class AdyenSaleData{
            public AdyenSaleDataTransactionID SaleTransactionID;
            public String SaleToAcquirerData;
        }

        static public class AdyenSaleDataTransactionID{
            public String TransactionID;
            public String TimeStamp;
        }

        static public class AdyenPaymentTransaction{
            public AdyenAmountsReq AmountsReq;
        }

        /**
         * RequestedAmount and CashBackAmount are primitives and always serialized; TipAmount is
         * boxed so it can be left out.
         */
        static public class AdyenAmountsReq{
            public String Currency;
            public double RequestedAmount;
            public Double TipAmount;
            public double CashBackAmount;
        }

        /**
         * Every reversal request sends this default reason.
         */
        static public class AdyenReversalRequest{
            public String ReversalReason = "MerchantCancel";
            public AdyenOriginalPOITransaction OriginalPOITransaction;
        }

        static public class AdyenOriginalPOITransaction{
            public AdyenPOITransactionID POITransactionID;
        }

        static public class AdyenPOITransactionID{
            public String TransactionID;
            public String TimeStamp;
        }

        /**
         * MessageReference names the earlier message by its ServiceID, SaleID and category;
         * ReceiptReprintFlag and DocumentQualifier ask for both receipts.
         */
        static public class AdyenTransactionStatusRequest{
            public boolean ReceiptReprintFlag;
            public String[] DocumentQualifier;
            public AdyenMessageReference MessageReference;

            static public class AdyenMessageReference{
                public String MessageCategory;
                public String ServiceID;
                public String SaleID;
            }
        }
    }

    /**
     * ReversalResponse reuses AdyenPaymentResponse, so ProcessResponse and printVoucher read a
     * sale or a reversal through the same fields.
     */
    static public class AdyenSaleToPOIResponse{
        public AdyenMessageHeader MessageHeader;
        public AdyenPaymentResponse PaymentResponse;
        public AdyenTransactionStatusResponse TransactionStatusResponse;
        public AdyenPaymentResponse ReversalResponse;

        static public class AdyenMessageHeader{
            public String ProtocolVersion = "3.0";
            public String MessageClass = "Service";
            public String MessageCategory = "Payment";
            public String messageType = "Request";
            public String ServiceID;
            public String SaleID;
            public String POIID;
        }

        static public class AdyenPaymentResponse{
            public AdyenResponse Response;
            public AdyenPaymentResult PaymentResult;
            public AdyenPOIData POIData;
        }


        /**
         * Has its own nested AdyenResponse with the same fields as the outer one.
         * RepeatedMessageResponse carries the original reply, which the lookups lift into a normal
         * PaymentResponse.
         */
        static public class AdyenTransactionStatusResponse{
            public AdyenResponse Response;
            public AdyenRepeatedMessageResponse RepeatedMessageResponse;

            static public class AdyenResponse{
                public String Result;
                public String AdditionalResponse;
                public String ErrorCondition;
            }

            static public class AdyenRepeatedMessageResponse{
                public AdyenMessageHeader MessageHeader;
                public AdyenRepeatedResponseMessageBody RepeatedResponseMessageBody;

                static public class AdyenRepeatedResponseMessageBody{
                    public AdyenPaymentResponse PaymentResponse;
                    public AdyenPaymentResponse ReversalResponse;
                }
            }
        }

        static public class AdyenPaymentResult{
            public String CustomerLanguage;
            public AdyenAmountsResp AmountsResp;
            public AdyenPaymentAcquirerData PaymentAcquirerData;
            public AdyenPaymentInstrumentData PaymentInstrumentData;
        }

        static public class AdyenPOIData{
            public AdyenPOITransactionID POITransactionID;
        }

        static public class AdyenPOITransactionID{
            public String TransactionID;
            public String TimeStamp;
        }

        /**
         * Read as decimal amounts, such as 12.5, unlike posAuthAmountValue, which the code treats
         * as minor units.
         */
        static public class AdyenAmountsResp{
            public String Currency;
            public double AuthorizedAmount;
            public double TipAmount;
            public double CashBackAmount;

        }

        static public class AdyenPaymentAcquirerData{
            public String MerchantID;
            public AdyenAcquirerTransactionID AcquirerTransactionID;
            public String AcquirerPOIID;
            public String ApprovalCode;
        }

        static public class AdyenAcquirerTransactionID{
            public String TransactionID;
            public String TimeStamp;
        }

        static public class AdyenPaymentInstrumentData{
            public String PaymentInstrumentType;
            public AdyenCardData CardData;
        }

        /**
         * EntryMode is a list; printVoucher looks in it for "Contactless".
         */
        static public class AdyenCardData{
            public String PaymentBrand;
            public String MaskedPan;
            public String[] EntryMode;
            public String CardCountryCode;
        }

        static public class AdyenResponse{
            public String Result;
            public String AdditionalResponse;
            public String ErrorCondition;
        }
    }

    /**
     * Marks the end of a voucher step; each voucher path calls it once.
     */
    public interface CompletionListener {
        void completed();
    }

    /**
     * Outside reprints Both prints the customer copy first and then the merchant copy; on reprint
     * it asks about the merchant copy first and then the customer copy.
     */
    public enum VoucherRecipient {
        Commerce,
        Customer,
        Both
    }

}
