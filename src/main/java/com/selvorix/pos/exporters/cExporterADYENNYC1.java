/*
 * Runs card payments and reversals on a payment terminal for the point of sale, records each
 * approved result, prints vouchers and reports the card operation to the cloud. A sale starts in
 * doAutoPayment, which first checks over REST that the store is enrolled;
 * PaymentStoreStatusCallback then calls doAutoPayment_ToDelete, which goes through sendPayment,
 * sendPayment_loop and sendPayment_internal to the external device link. doVoid follows the same
 * shape through VoidStoreStatusCallback and sendVoid. Every answer comes back as a
 * ResponseCallback that SendResponseCallback posts after callbackDelayMs. ProcessResponse turns a
 * PaymentResponse into the inherited transaction fields and stores an AdyenInfoExtra JSON in
 * infoExtra, which the reader methods, reprints and sendCardPaymentToCloud later parse back.
 */
package com.selvorix.pos.exporters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.process.SendCardPaymentToCloud;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.pay.cRestfulGetStorePayStatus;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class cExporterADYENNYC1 extends cExporterPaymentSkeleton {
    protected boolean sendPayment_internal_reint;
    /**
     * Operation name read by ProcessResponse. A case-insensitive "SALE" takes the reply from
     * SaleToPOIResponse.PaymentResponse; any other value takes it from ReversalResponse. It is
     * also saved in AdyenInfoExtra.OPERATION, which sendReprint_internal passes back to the
     * voucher code, and it sets onlyAuth.
     */
    protected String OPERATION;
    /**
     * Saved as operationRef in the AdyenInfoExtra JSON when a transaction is approved;
     * getOriginalDocument reads that key back for later voids and cloud reports.
     */
    protected String OPERATION_REF;
    /**
     * Saved as reverseOriginalReference in the AdyenInfoExtra JSON when a transaction is approved.
     */
    protected String OPERATION_REVERSAL_REF;
    /**
     * Detail text for the last result. ProcessResponse fills it, and the payment and void flows
     * pass it to the caller. On a failed sale doAutoPayment_ToDelete puts a localized
     * transaction-error line in front of it.
     */
    public String transactionResultExtendedText="";
    public String TAG="cExporterADYENNYC1";

    //region Configuration Constants / URLs
    //region Urls
    public String testUrl="https://terminal-api-test.adyen.com/sync";
    /**
     * Default live endpoints. getProdUrl uses them only when the license has no ADYEN_PROD_URL_EU
     * or ADYEN_PROD_URL_US property, and picks the US one only for the Usa region.
     */
    public String liveEuUrl="https://terminal-api-live.adyen.com/sync";
    public String liveUsUrl="https://terminal-api-live-us.adyen.com/sync";
    //endregion
    //region APIKEYS
    public String testApiKey="YOUR_ADYEN_TEST_API_KEY";
    /**
     * Fallback keys returned by getProdApiKey and getTestApiKey when the matching license property
     * is null or empty.
     */
    public String prodApiKey="YOUR_ADYEN_LIVE_API_KEY";
    //endregion
    public long callbackDelayMs=200;
    //endregion

    //region Internal Helpers / Callbacks
    protected Thread CURRENT_PROCESS=null;

    /**
     * resultCode follows the flow's convention: -1 means nothing was sent or no payload came back,
     * -10 means the device lookup failed, and 0 is a successful device lookup or test. The payload
     * is a String for a message or error, a PaymentResponse for a terminal reply, or null.
     */
    public interface ResponseCallback {
        void onResult(int resultCode, boolean result, Object payload);
    }

    /**
     * Called once at the end of a voucher-printing chain, whether copies were printed, declined or
     * not configured.
     */
    public interface CompletionListener {
        void completed();
    }

    /**
     * Commerce is the merchant copy. Both asks for the merchant and customer copies in the order
     * printVoucherForMode chooses.
     */
    public enum VoucherRecipient {
        Commerce,
        Customer,
        Both
    }
    //endregion

    //region Data Models
    public static class PaymentResponse {
        /**
         * Envelope for one terminal exchange. ProcessResponse, printVoucher and
         * sendCardPaymentToCloud read only SaleToPOIResponse.
         */
        public AdyenSaleToPOIRequest SaleToPOIRequest;
        public AdyenSaleToPOIResponse SaleToPOIResponse;
    }

    /**
     * Outgoing message model. Under Gson's default naming the public field names, with their
     * capitals, are the JSON keys.
     */
    public static class AdyenSaleToPOIRequest {
        public AdyenSaleToPOIRequest.AdyenMessageHeader MessageHeader;
        public AdyenSaleToPOIRequest.AdyenPaymentRequest PaymentRequest;
        public AdyenSaleToPOIRequest.AdyenReversalRequest ReversalRequest;
        public AdyenSaleToPOIRequest.AdyenEventNotification EventNotification;

        public AdyenSaleToPOIRequest() {}

        public static class AdyenMessageHeader {
            public String POIID;
            public String ServiceID;
            public String SaleID;
            /**
             * Header constants preset so a new header only needs POIID, ServiceID and SaleID
             * filled in.
             */
            public String ProtocolVersion="3.0";
            public String MessageClass="Service";
            public String MessageCategory="Payment";
            public String MessageType="Request";
        }

        public static class AdyenPaymentRequest {
            public AdyenSaleToPOIRequest.AdyenSaleData SaleData;
            public AdyenSaleToPOIRequest.AdyenPaymentTransaction PaymentTransaction;
        }

        public static class AdyenSaleData {
            public AdyenSaleToPOIRequest.AdyenSaleDataTransactionID SaleTransactionID;
            public String SaleToAcquirerData;
        }

        public static class AdyenSaleDataTransactionID {
            public String TransactionID;
            public String TimeStamp;
        }

        public static class AdyenPaymentTransaction {
            public AdyenSaleToPOIRequest.AdyenAmountsReq AmountsReq;
        }

        public static class AdyenAmountsReq {
            public String Currency;
            public double RequestedAmount;
            /**
             * Boxed so these amounts can stay null, and Gson leaves null fields out of its output
             * by default.
             */
            public Double CashBackAmount;
            public Double TipAmount;
        }

        public static class AdyenReversalRequest {
            public AdyenSaleToPOIRequest.AdyenOriginalPOITransaction OriginalPOITransaction;
            /**
             * Preset reason sent with every reversal unless a caller replaces it.
             */
            public String ReversalReason="MerchantCancel";
        }

        public static class AdyenOriginalPOITransaction {
            public AdyenSaleToPOIRequest.AdyenPOITransactionID POITransactionID;
        }

        public static class AdyenPOITransactionID {
            public String TransactionID;
            public String TimeStamp;
        }

        public static class AdyenEventNotification {
            public String EventToNotify;
            public String TimeStamp;
            public String EventDetails;
            public String RejectedMessage;
        }
    }

    /**
     * Top-level request body that wraps an AdyenSaleToPOIRequest under the SaleToPOIRequest key.
     */
    public static class PaymentRequest {
        public AdyenSaleToPOIRequest SaleToPOIRequest;

        public PaymentRequest() {}
    }

    public static class AdyenSaleToPOIResponse {
        public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenMessageHeader MessageHeader;
        public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPaymentResponse PaymentResponse;
        /**
         * A reversal reply has the same shape as a payment reply. ProcessResponse picks one of the
         * two by OPERATION, and printVoucher fills the voucher from whichever is present.
         */
        public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPaymentResponse ReversalResponse;

        public AdyenSaleToPOIResponse() {}

        public static class AdyenMessageHeader {
            public String POIID;
            public String ServiceID;
            public String SaleID;
            public String ProtocolVersion="3.0";
            public String MessageClass="Service";
            public String MessageCategory="Payment";
            public String messageType="Request";
        }

        public static class AdyenPaymentResponse {
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPOIData POIData;
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenResponse Response;
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPaymentResult PaymentResult;
        }

        public static class AdyenPOIData {
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPOITransactionID POITransactionID;
        }

        public static class AdyenPOITransactionID {
            public String TransactionID;
            public String TimeStamp;
        }

        public static class AdyenResponse {
            public String Result;
            public String ErrorCondition;
            /**
             * Encoded extra data. parseSuccessResponse or parseErrorResponse decode it either as
             * Base64 JSON or as URL-encoded key=value pairs.
             */
            public String AdditionalResponse;
        }

        public static class AdyenPaymentResult {
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPaymentAcquirerData PaymentAcquirerData;
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenPaymentInstrumentData PaymentInstrumentData;
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenAmountsResp AmountsResp;
            public String CustomerLanguage;
        }

        public static class AdyenPaymentAcquirerData {
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenAcquirerTransactionID AcquirerTransactionID;
            public String AcquirerPOIID;
            public String ApprovalCode;
            public String MerchantID;
        }

        public static class AdyenAcquirerTransactionID {
            public String TransactionID;
            public String TimeStamp;
        }

        public static class AdyenPaymentInstrumentData {
            public cExporterADYENNYC1.AdyenSaleToPOIResponse.AdyenCardData CardData;
            public String PaymentInstrumentType;
        }

        public static class AdyenCardData {
            public String PaymentBrand;
            public String CardCountryCode;
            public String MaskedPan;
            /**
             * printVoucher checks this list for "Contactless" to add the contactless footer logo.
             */
            public String[] EntryMode;
        }

        public static class AdyenAmountsResp {
            public String Currency;
            /**
             * Used as a major-unit amount; ProcessResponse stores it and printVoucher formats it
             * directly, unlike posadditionalamounts.originalAmountValue, which printVoucher
             * divides by 100.
             */
            public double AuthorizedAmount;
            public double TipAmount;
            public double CashBackAmount;
        }
    }

    /**
     * Success form of AdditionalResponse. parseSuccessResponse always returns one, and its
     * fallback path fills only a few fields of additionalData.
     */
    public static class AdyenAdditionalResponseSuccess {
        @SerializedName("additionalData")
        public cExporterADYENNYC1.AdyenAdditionalDataResponse additionalData;
        @SerializedName("store")
        public String store;
        @SerializedName("warnings")
        public String warnings;

        public AdyenAdditionalResponseSuccess() {}
    }

    /**
     * Failure form of AdditionalResponse. ProcessResponse shows its message as the denial detail.
     */
    public static class AdyenAdditionalResponseError {
        @SerializedName("message")
        public String message;
        @SerializedName("store")
        public String store;
        @SerializedName("warnings")
        public String warnings;

        public AdyenAdditionalResponseError() {}
    }

    //region AdyenAdditional Response
    public static class AdyenAdditionalDataResponse {
        @SerializedName("shopperCountry")
        public String shopperCountry;
        @SerializedName("paymentMethod")
        public String paymentMethod;
        @SerializedName("paymentMethodVariant")
        public String paymentMethodVariant;
        @SerializedName("issuerCountry")
        public String issuerCountry;
        @SerializedName("fundingSource")
        public String fundingSource;
        @SerializedName("isCardCommercial")
        public String isCardCommercial;
        @SerializedName("threeDAuthenticated")
        public String threeDAuthenticated;
        @SerializedName("threeDAuthenticatedResponse")
        public String threeDAuthenticatedResponse;
        @SerializedName("threeDOffered")
        public String threeDOffered;
        @SerializedName("cardBin")
        public String cardBin;
        @SerializedName("pspReference")
        public String pspReference;
        @SerializedName("liabilityShift")
        public String liabilityShift;
        @SerializedName("cardIssuingBank")
        public String cardIssuingBank;
        @SerializedName("cardIssuingCountry")
        public String cardIssuingCountry;
        @SerializedName("cardIssuingCurrency")
        public String cardIssuingCurrency;
        @SerializedName("cardPaymentMethod")
        public String cardPaymentMethod;
        @SerializedName("cardSchemeCommercial")
        public String cardSchemeCommercial;
        @SerializedName("challengeCancel")
        public String challengeCancel;
        @SerializedName("acquirerResponseCode")
        public String acquirerResponseCode;
        @SerializedName("threeDSVersion")
        public String threeDSVersion;
        @SerializedName("eci")
        public String eci;
        @SerializedName("dsTransID")
        public String dsTransID;
        @SerializedName("issuerBin")
        public String issuerBin;
        @SerializedName("posAuthAmountCurrency")
        public String posAuthAmountCurrency;
        @SerializedName("posAuthAmountValue")
        public String posAuthAmountValue;
        @SerializedName("posadditionalamounts.originalAmountCurrency")
        public String posAdditionalAmountsOriginalAmountCurrency;
        @SerializedName("posadditionalamounts.originalAmountValue")
        public String posAdditionalAmountsOriginalAmountValue;
        @SerializedName("recurring.recurringDetailReference")
        public String recurringRecurringDetailReference;
        @SerializedName("recurring.shopperReference")
        public String recurringShopperReference;

        public AdyenAdditionalDataResponse() {}
    }
    //endregion
    //endregion

    //region Constructor
    public cExporterADYENNYC1(String codeTipoPago, String title) {

        super(codeTipoPago, title);
        // Turns off manual card entry and cancelling a running transaction; doManualPayment and
        // doCancelCurrentOperation also return false.
        this.mAllowManual = false;
        this.mAllowCancelTransaction=false;
    }
    //endregion

    //region lastRequestDate / static flags / infoExtra readers
    public Date lastRequestDate;

    /**
     * True only when currentCode equals the literal exporter code checked here; the
     * isConfigurable, isForSingleTerminal and isCloseInBatchAvailable flags are constant.
     */
    public static boolean isInstanciable(String currentCode) {
        return pBasics.isEquals("TEF00044", currentCode);
    }

    public static boolean isConfigurable(String currentCode) {
        return true;
    }

    public static boolean isForSingleTerminal(String currentCode) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String currentCode) {
        return false;
    }

    /**
     * Maps ISO 4217 numeric currency codes to alphabetic ones, for example 978 to "EUR". Any code
     * not listed, including -1, becomes "USD".
     */
    public String getCurrencyIso(int currencyNum) {
        switch (currencyNum) {
            case 840: return "USD"; // Decimal Digits: 2
            case 978: return "EUR"; // Decimal Digits: 2
            case 826: return "GBP"; // Decimal Digits: 2
            case 756: return "CHF"; // Decimal Digits: 2
            default: return "USD";
        }
    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    public void deviceDisconnect() {
    }

    /**
     * Converts to minor units by truncating toward zero rather than rounding, so 12.349 becomes
     * 1234.
     */
    public long getAmountFromTotal(double total) {

        return (long)(total * 100D);
    }

    /**
     * Inverse of getAmountFromTotal, for example 1150 becomes 11.5.
     */
    public double getTotalFromAmount(long finalAmount) {

        return finalAmount / 100D;
    }

    /**
     * Tries the given context, then the common context, then the main one, and returns "" if all
     * are null. The license is read from the "licensedef" preferences with dashes and spaces
     * removed, so "AB-12 CD" becomes "AB12CD". The result makes the "ATPA-" terminal name when the
     * device kind is TOP.
     */
    public String getCompactLicense(Context context) {

        if(context==null) context= psCommon.INSTANCE.getContext();
        if(context==null) context=psCommon.INSTANCE.getContextMain();
        if (context==null) return "";

        SharedPreferences config = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
        String license = config.getString("LICENSE", "");
        if (license==null) return "";
        return license
                .replace("-", "")
                .replace(" ", "");
    }

    // Brings the calling activity back to the front after the terminal interaction
    void bringToFront(Context context) {
        // context must be an Activity or this cast throws. REORDER_TO_FRONT moves a running
        // instance of that activity class forward instead of starting another on top.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Extra data kept as JSON in infoExtra after an approval. ProcessResponse writes it, and the
     * reader methods, sendReprint_internal and sendCardPaymentToCloud parse it back.
     */
    public static class AdyenInfoExtra {

        public String operationRef;
        public String timeStamp;
        public String requestTimeStamp;
        public String transactionTimeStamp;
        public String transactionCurrency;
        public double transactionAmount;
        public double transactionGratuity;
        public PaymentResponse paymentResponse;
        public String refundId;
        public String operationDate;
        public String reverseOriginalReference;
        public String OPERATION;
        public String shopperCountry;
        public String paymentMethod;
        public String paymentMethodVariant;
        public String issuerCountry;
        public String fundingSource;
        public String isCardCommercial;
    }

    /**
     * Parses infoExtra into cExporterADYEN.AdyenInfoExtra and returns its operationRef. A null
     * paymentInfo, unparsable JSON or any other exception gives "". The getOriginal and
     * getOperation readers below all follow this pattern, each with its own default.
     */
    public String getOriginalDocument(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterADYEN.AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), cExporterADYEN.AdyenInfoExtra.class);
            return data.operationRef;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the other readers this takes the raw JSON string; sendCardPaymentToCloud passes the
     * infoExtra it was given and falls back to the current time when this returns null or "".
     */
    public String getOperationRequestTimeStamp(String pInfo) {

        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return data.requestTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same pattern for the time ProcessResponse recorded the approval.
     */
    public String getOperationTransactionTimeStamp(String pInfo) {

        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return data.transactionTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the date ProcessResponse stored from CurrentDateProvider at approval time.
     */
    public String getOperationDate(cTicket.PaymentStructCommon paymentInfo) {
        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return data.operationDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the terminal's POITransactionID timestamp saved at approval time.
     */
    public String getOperationTimeStamp(cTicket.PaymentStructCommon paymentInfo) {
        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return data.timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 0.0 on any failure. For a refund report, sendCardPaymentToCloud negates this value.
     */
    public double getOriginalAmount(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return 0.0D;
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterADYEN.AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), cExporterADYEN.AdyenInfoExtra.class);
            return data.transactionAmount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0D;
    }

    /**
     * Currency text from the AmountsResp of the approved reply; used as the currency of refund
     * reports.
     */
    public String getOriginalCurrency(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterADYEN.AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), cExporterADYEN.AdyenInfoExtra.class);
            return data.transactionCurrency;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Tip part of the approved amount; returns 0.0 when absent or unreadable.
     */
    public double getOriginalGratuity(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return 0.0D;
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterADYEN.AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), cExporterADYEN.AdyenInfoExtra.class);
            return data.transactionGratuity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0D;
    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return "0";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Reads the same timeStamp key as getOperationTimeStamp, but through
     * cExporterADYEN.AdyenInfoExtra.
     */
    public String getOriginalTimestamp(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterADYEN.AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), cExporterADYEN.AdyenInfoExtra.class);
            return data.timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * refundId holds the terminal's POITransactionID.TransactionID from the approval;
     * getOperationRefundId performs the same lookup.
     */
    public String getRefundId(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return data.refundId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getOperationRefundId(cTicket.PaymentStructCommon paymentInfo) {

        if (paymentInfo==null) return "";
        String pInfo=paymentInfo.infoExtra;
        Gson gson = GsonFactory.createGson();
        AdyenInfoExtra data;
        try {
            JSONObject jsonObject=new JSONObject(pInfo);
            data=gson.fromJson(jsonObject.toString(), AdyenInfoExtra.class);
            return data.refundId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    //endregion

    //region defineFields / lastTransactionId / getApiKey / getProdUrl / getTestApiKey / getTestUrl / getUrl
    @Override
    public void defineFields() {

        // Declares the configuration editors: device kind, POI name with its select button, a
        // hidden POI data field, default currency, the two voucher options and the status and
        // manage buttons.
        addField("commKind", pEnum.EditorKindEnum.ComboBox , 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_DEVICE_KIND"), "DM_PAYMENT_FACTORYPAY_DEVICE_KIND", false, "KIND", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("commDestPOI", pEnum.EditorKindEnum.Edit , 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_POI"), "DM_NOMBRE_60", true, "COMM_POI", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("searchPOIButton", pEnum.EditorKindEnum.Button , 4, -2, cCore.INSTANCE.getMasterLanguageString("EXP_SELECT"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("commDestPOIDATA", pEnum.EditorKindEnum.Edit , 5, 240, cCore.INSTANCE.getMasterLanguageString("EXP_POI"), "DM_NOMBRE_60", false, "COMM_POI_DATA", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox , 6, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY_FACTORYPAY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("merchantVoucher", pEnum.EditorKindEnum.ComboBox , 7, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"), "DM_SELNEDEX_MERCHANTVOUCHER", false, "MERCHANTVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("customerVoucher", pEnum.EditorKindEnum.ComboBox , 7, 200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"), "DM_SELNEDEX_CUSTOMERVOUCHER", false, "CUSTOMERVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("testButton", pEnum.EditorKindEnum.Button , 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_get_status).setEditorHeight(120);
        addField("manageButton", pEnum.EditorKindEnum.Button , 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_MANAGE_DEVICES"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_bluetooth).setEditorHeight(120);
        // Saved values are loaded before the defaults are applied, so only empty fields get
        // currency "978" and voucher option "N". saveParameters then stores those defaults.
        loadParameters();
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value))
            getField("defaultCurrency").value = "978";
        if (!pBasics.isNotNullAndEmpty(getField("merchantVoucher").value))
            getField("merchantVoucher").value = "N";
        if (!pBasics.isNotNullAndEmpty(getField("customerVoucher").value))
            getField("customerVoucher").value = "N";
        saveParameters();
    }

    @Override
    public boolean doFieldValueChanged(String fieldName, Object value) {
        // A commKind of "TOP" hides and un-requires the POI editor and its select button. Any
        // other kind shows them and makes the POI mandatory. The POI data field stays hidden in
        // both cases. Returns true only for commKind, so the caller can tell the change was
        // handled.
        if (pBasics.isEquals("commKind", fieldName)) {
            String kind = (String) value;
            switch (kind) {
                case "TOP":
                    getField("commDestPOI").isEnabled = false;
                    getField("commDestPOI").isVisible = false;
                    getField("commDestPOI").mandatory = false;
                    getField("searchPOIButton").isEnabled = false;
                    getField("searchPOIButton").isVisible = false;
                    getField("commDestPOIDATA").isVisible = false;
                    break;

                default:
                    getField("commDestPOI").isEnabled = true;
                    getField("commDestPOI").isVisible = true;
                    getField("commDestPOI").mandatory = true;
                    getField("searchPOIButton").isEnabled = true;
                    getField("searchPOIButton").isVisible = true;
                    getField("commDestPOIDATA").isVisible = false;
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public Object getCurrentDeviceData() {
        return getField("commDestPOIDATA").value;
    }

    @Override
    public void setCurrentDeviceData(Object value) {
    }

    @Override
    public Object getCurrentDevice() {
        return getField("commDestPOI").value;
    }

    @Override
    public void setCurrentDevice(Object value) {
    }

    @Override
    public String getCurrentDeviceFieldName() {
        return "commDestPOI";
    }

    @Override
    public String getCurrentDeviceDataFieldName() {
        return "commDestPOIDATA";
    }

    /**
     * Terminal name used for the voucher term and the cloud report whenever the kind is not "TOP".
     */
    public String getPOI() {
        return getField("commDestPOI").value;
    }

    public String getPOIData() {
        return getField("commDestPOIDATA").value;
    }

    public String getKind() {
        return getField("commKind").value;
    }

    public enum PrintCustomerVoucher {
        Always,
        Ask,
        Never
    }

    /**
     * "N" means Never and "S" means Always. Any other stored value, such as an unlisted combo
     * option, means Ask, which printVoucherForMode turns into a question with a time limit.
     */
    public PrintCustomerVoucher getPrintCustomerVoucher() {
        String customerVoucher = getField("customerVoucher").value;
        switch (customerVoucher) {
            case "N":
                return PrintCustomerVoucher.Never;

            case "S":
                return PrintCustomerVoucher.Always;

            default:
                return PrintCustomerVoucher.Ask;
        }
    }

    public enum PrintMerchantVoucher {
        Always,
        Never
    }

    /**
     * Only "N" disables the merchant copy; every other value means Always.
     */
    public PrintMerchantVoucher getPrintMerchantVoucher() {
        String merchantVoucher = getField("merchantVoucher").value;
        switch (merchantVoucher) {
            case "N":
                return PrintMerchantVoucher.Never;

            default:
                return PrintMerchantVoucher.Always;
        }
    }

    @Override
    public int getDefaultCurrency() {
        // Returns the numeric currency stored by defineFields, 978 by default. A value that does
        // not parse falls back to 840.
        try {
            return Integer.parseInt(getField("defaultCurrency").value);
        } catch (Exception e) {
            return 840;
        }
    }

    /**
     * Sent as codeReference in the cloud report.
     */
    protected String lastTransactionId;

    private String getApiKey() {
        switch (psCommon.currentPragma.apiKind) {
            case prod:
                return getProdApiKey();

            default:
                return getTestApiKey();

        }
    }

    private String getProdApiKey() {
        String prodText= fpConfigData.getLicenseProperty("ADYEN_PROD_APIKEY");
        if (pBasics.isNotNullAndEmpty(prodText)) return prodText;
        return prodApiKey;
    }

    /**
     * License properties override the built-in endpoints. The Usa region reads ADYEN_PROD_URL_US,
     * and every other region reads ADYEN_PROD_URL_EU.
     */
    private String getProdUrl() {
        switch (psCommon.currentPragma.region) {

            case Usa:
                String prodUrl= fpConfigData.getLicenseProperty("ADYEN_PROD_URL_US");
                if (pBasics.isNotNullAndEmpty(prodUrl)) return prodUrl;
                return this.liveUsUrl;

            default:
                prodUrl= fpConfigData.getLicenseProperty("ADYEN_PROD_URL_EU");
                if (pBasics.isNotNullAndEmpty(prodUrl)) return prodUrl;
                return this.liveEuUrl;

        }
    }

    private String getTestApiKey() {
        String testText= fpConfigData.getLicenseProperty("ADYEN_TEST_APIKEY");
        if (pBasics.isNotNullAndEmpty(testText)) return testText;
        return testApiKey;
    }

    private String getTestUrl() {

        String testText= fpConfigData.getLicenseProperty("ADYEN_TEST_URL");
        if (pBasics.isNotNullAndEmpty(testText)) return testText;

        return testUrl;
    }

    /**
     * Chooses by the same prod/test switch as getApiKey, so the key and the endpoint always come
     * from the same environment.
     */
    private String getUrl() {
        switch (psCommon.currentPragma.apiKind) {
            case prod:
                return getProdUrl();

            default:
                return getTestUrl();

        }
    }
    //endregion

    //region Configuration captions / options
    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosFACTORYPAY");
    }

    @Override
    public String getConfigurationCaption(String currentCode) {
        return "ConfiguracionParametrosFACTORYPAY";
    }

    @Override
    public String getConfigurationHelpCaption(String currentCode) {
        return "Ayuda___CONFIGURACIONFACTORYPAY";
    }

    @Override
    public String getConfigurationHelpContent(String currentCode) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public String getFieldHeader() {
        return "ADYEN_";
    }

    @Override
    public String getOptionMenuImage(String currentCode) {
        return "a_menu_factorypay";
    }

    @Override
    public String getOptionMenuText(String currentCode) {
        return "FactoryPAY";
    }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return Boolean.TRUE;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }
    //endregion

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public void beforeClosing() {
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
    public boolean doBatchPostAuth(Context context, boolean showProgress) {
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
    public void doInternalManualPayment(String cardNumber, String expiration, String cvv, String holder) {
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String operation, String reference, sdTicketPayment ticketpago) {
        return false;
    }

    /**
     * Maps the two voucher settings to a print mode. An Always customer copy gives Embedded
     * whatever the merchant setting. Merchant Always with customer Ask or Never gives Standalone.
     * Merchant Never gives Standalone for Ask and Never for Never.
     */
    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        PrintMerchantVoucher printMerchantV = getPrintMerchantVoucher();
        switch (printMerchantV) {
            case Always: {
                PrintCustomerVoucher printCustomer = getPrintCustomerVoucher();
                switch (printCustomer) {
                    case Always: {
                        return pEnum.PrintVoucherEnum.Embedded;
                    }
                    case Ask:
                    case Never: {
                        return pEnum.PrintVoucherEnum.Standalone;
                    }
                }
                break;
            }
            case Never: {
                PrintCustomerVoucher printCustomer = getPrintCustomerVoucher();
                switch (printCustomer) {
                    case Always: {
                        return pEnum.PrintVoucherEnum.Embedded;
                    }
                    case Ask: {
                        return pEnum.PrintVoucherEnum.Standalone;
                    }
                    case Never: {
                        return pEnum.PrintVoucherEnum.Never;
                    }
                }
                break;
            }
        }

        // Reached only if one of the switches meets a value it does not list.
        return pEnum.PrintVoucherEnum.Standalone;
    }

    @Override
    public Reprint allowReprint() {

        // Every branch returns Reprint.All, so the voucher settings do not change the result.
        PrintCustomerVoucher printCustomerV = getPrintCustomerVoucher();
        PrintMerchantVoucher printMerchantV = getPrintMerchantVoucher();
        switch (printCustomerV) {
            case Never: {
                switch (printMerchantV) {
                    case Never: {
                        return Reprint.All;
                    }
                    default: {
                        return Reprint.All;
                    }
                }
            }
            case Ask: {
                switch (printMerchantV) {
                    case Never: {
                        return Reprint.All;
                    }
                    default: {
                        return Reprint.All;
                    }
                }
            }
            default:
            case Always: {
                switch (printMerchantV) {
                    case Never: {
                        return Reprint.All;
                    }
                    default: {
                        return Reprint.All;
                    }
                }
            }
        }

    }

    //region Operations
    @Override
    public boolean doAutoPayment(Context context, double amount, Double gratuityAmount, int currency, boolean test, String operation, sdTicketPayment ticketpago) {
        // Stores the ticket, currency and amounts that the store-status callback reads back from
        // this object. A currency of -1 means the configured default.
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        this.mAmount = amount;
        if (gratuityAmount != null) {
            // The charged amount includes the tip. For example, 10.00 with a 1.50 gratuity gives
            // mAmount 11.50 and mGratuity 1.50, and a null gratuity leaves 10.00 and 0.0.
            this.mAmount = gratuityAmount + amount;
        }
        mGratuity = 0.0;
        if (gratuityAmount != null) {
            mGratuity = gratuityAmount;
        }
        // Both guards report a PaymentError through the callback and still return true, because
        // the answer is given through the callback rather than the return value.
        if (fpConfigData.isProgrammingMode()) {
            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_DISABLED_PROGRAMMING_MODE"), -1, true);
            return true;
        }
        if (!cCloudCommon.isConfigured()) {
            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
            return true;
        }
        // The terminal is only contacted after the cloud confirms the store is enrolled.
        // PaymentStoreStatusCallback then calls doAutoPayment_ToDelete with the same values.
        cRestfulBase request = new cRestfulGetStorePayStatus(cCloudCommon.getSelectedStore());
        request.setRequestCallback(new PaymentStoreStatusCallback(this, amount, gratuityAmount, operation, test, context));
        request.run();
        return true;
    }

    /**
     * Does the terminal part of a sale. It repeats the setup and guards of doAutoPayment, opens
     * the progress dialog and runs sendPayment.
     */
    public boolean doAutoPayment_ToDelete(Context context, double amount, Double gratuityAmount, int currency, boolean test, String operation, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount;
        if (gratuityAmount != null) {
            mAmount = gratuityAmount + amount;
        }
        mGratuity = 0.0;
        if (gratuityAmount != null) {
            mGratuity = gratuityAmount;
        }
        if (fpConfigData.isProgrammingMode()) {
            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_DISABLED_PROGRAMMING_MODE"), -1, true);
            return true;
        }
        if (!cCloudCommon.isConfigured()) {
            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
            return true;
        }
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendPayment(amount, gratuityAmount, operation, test, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                // A String payload is an error message and is reported as it is. Any other payload
                // is classified by ProcessResponse before the success and failure handling below.
                bringToFront(context);
                if (payload instanceof String) {
                    dismissDialog();
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) payload, resultCode, true);
                    return;
                }
                // The test flag is passed on as ProcessResponse's forceNoCard argument.
                ProcessResponse(resultCode, result, payload, test);
                if (transactionResult == PaymentResult.Success) {
                    // On approval the cloud report is sent first, with the infoExtra
                    // ProcessResponse just built, so the report and the stored payment carry the
                    // same timestamps.
                    sendCardPaymentToCloud(context, amount, mGratuity, operation, null, CardPaymentData.OperationKind.Payment, (PaymentResponse) payload, null, infoExtra);
                    dismissDialog();
                    if (payload != null) {
                        // With a reply present, the last argument depends on whether a printer is
                        // available and enabled; without one it is always true.
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, isPrinterAvailableAndEnabled());
                        return;
                    }
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
                    return;
                }
                dismissDialog();
                if (payload != null) {
                    if (pBasics.isNotNullAndEmpty(transactionResultExtendedText)) {
                        // Builds the failure text as the localized transaction-error text, then
                        // the terminal's detail. When there is no detail, the localized text is
                        // used alone.
                        StringBuilder builder = new StringBuilder();
                        LanguageAppender.appendLocalized(cCore.INSTANCE, "I2_TRANSACTION_ERROR", builder, "\n");
                        transactionResultExtendedText = builder.append(transactionResultExtendedText).toString();
                    } else {
                        transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR");
                    }
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
                    return;
                }
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }
        });
        return true;
    }

    @Override
    public void doClose(Context context) {
        // Close is not supported here. sendClose_internal always answers with a String payload, so
        // this callback reports Success with an empty message.
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        sendClose(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                bringToFront(context);
                dismissDialog();
                if (payload instanceof String) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                    return;
                }
                if (resultCode == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                    return;
                }
                ExporterPaymentCallBackResult(PaymentResult.MessageError, "", resultCode);
            }
        });
    }

    @Override
    public boolean doPostAuth(Context context, double amount, double gratuityAmount, int currency, String operation, cTicket.PaymentStructCommon paymentInfo, sdTicketPayment ticketpago, boolean showProgress) {
        // mAmount is the sum of the base amount and the gratuity. sendAdjust_internal always
        // answers "operation not supported" as a String, so this ends in a PaymentError carrying
        // that text.
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        mAmount = amount + gratuityAmount;
        if (showProgress) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        sendAdjust(amount, gratuityAmount, operation, paymentInfo, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                bringToFront(context);
                if (showProgress) {
                    dismissDialog();
                }
                if (payload instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) payload, resultCode, true);
                    return;
                }
                ProcessResponse(resultCode, result, payload);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
            }
        });
        return true;
    }

    @Override
    public boolean doReprint(Context mContext, cTicket.PaymentStructCommon paymentInfo, Double gratuity, boolean forceNoCard, boolean printSecondVoucher) {
        // The given context is kept only if none was set before. The work is posted to the main
        // looper, because ReprintTask opens dialogs and the printing chain may ask questions.
        if (this.mContext == null) {
            this.mContext = mContext;
        }
        new Handler(Looper.getMainLooper()).post(new ReprintTask(this, paymentInfo, gratuity, forceNoCard, printSecondVoucher, mContext));
        return true;
    }

    @Override
    public boolean doTest(Context context, double amount, int currency) {
        // sendTestCommand_internal always reports result true with a ready-card message, so this
        // shows the device-found message with that text added on a new line.
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                dismissDialog();
                cCore core = cCore.INSTANCE;
                if (payload instanceof String) {
                    if (result) {
                        pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + payload, pEnum.MessageKind.Information);
                        return;
                    }
                    pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + payload, pEnum.MessageKind.Error);
                    return;
                }
                if (result) {
                    pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                    return;
                }
                pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
            }
        });
        return true;
    }

    @Override
    public boolean doVoid(Context context, double amount, int currency, String operation, cTicket.PaymentStructCommon paymentInfo, sdTicketPayment ticketpago) {
        // The void amount is the ticket payment's amount when a ticket is given, otherwise the
        // amount passed in; VoidStoreStatusCallback sends outer.mAmount.
        this.ticketpago = ticketpago;
        mCurrency = currency == -1 ? getDefaultCurrency() : currency;
        this.mAmount = amount;
        if (ticketpago != null) {
            this.mAmount = ticketpago.getImporte();
        }
        if (fpConfigData.isProgrammingMode()) {
            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_VOID_DISABLED_PROGRAMMING_MODE"), -1, true);
            return true;
        }
        if (!cCloudCommon.isConfigured()) {
            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
            return true;
        }
        // As for sales, the store's enrollment is checked before the terminal is contacted.
        cRestfulBase request = new cRestfulGetStorePayStatus(cCloudCommon.getSelectedStore());
        request.setRequestCallback(new VoidStoreStatusCallback(this, operation, paymentInfo, context));
        request.run();
        return true;
    }

    public void sendPayment(double amount, Double gratuityAmount, String operation, boolean test, ResponseCallback callback) {
        // Updates the dialog texts before handing off, so the operator sees the
        // follow-instructions message while the terminal runs.
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(amount, gratuityAmount, operation, test, callback);
    }

    public void sendPayment_loop(double amount, Double gratuityAmount, String operation, boolean test, ResponseCallback callback){
        sendPayment_internal(amount, gratuityAmount, operation, test, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {

                // A null payload is reported as resultCode -1 whatever code came back, and the
                // callback is always delivered through SendResponseCallback.
                if (payload==null) {
                    resultCode=-1;
                }
                SendResponseCallback(callback, true, resultCode, result, payload);
            }
        });
    }

    public void sendPayment_internal(double amount, Double gratuityAmount, String operation, boolean test, ResponseCallback callback)
    {

        // A null gratuity is sent as 0. lastRequestDate is recorded before sending so
        // ProcessResponse can store it as requestTimeStamp.
        double gratuity=(gratuityAmount==null)?0: gratuityAmount;
        lastRequestDate = new Date();

        // Without a device link nothing is sent and the callback gets -1 with a null payload.
        if (mExternalDeviceLink!=null) {
            // The device link resolves the terminal and reports through the callback object built
            // here; without a link the caller gets -1 and a null payload.
            mExternalDeviceLink.getDeviceId(mContext, new com.selvorix.pos.exporters.SaleRequestCallback(cExporterADYENNYC1.this, amount, gratuity, operation, callback));
            return;
        }
        SendResponseCallback(callback, true, -1, false, null);
    }

    public final void sendAdjust(double amount, Double gratuityAmount, String operation, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendAdjust_loop(amount, gratuityAmount, operation, paymentInfo, callback);
    }

    public final void sendAdjust_loop(double amount, Double gratuityAmount, String operation, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
        sendAdjust_internal(amount, gratuityAmount, operation, paymentInfo, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                if (payload==null) {
                    resultCode=-1;
                }
                SendResponseCallback(callback, true, resultCode, result, payload);
            }
        });
    }

    public void sendAdjust_internal(double amount, Double gratuityAmount, String operation, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {

        // Adjustments always answer with a localized "not supported" String payload.
        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    public final void sendClose(ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendClose_loop(callback);
    }

    public final void sendClose_loop(ResponseCallback callback) {
        sendClose_internal(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                if (payload==null) {
                    resultCode=-1;
                }
                SendResponseCallback(callback, true, resultCode, result, payload);
            }
        });
    }

    public final void sendClose_internal(ResponseCallback callback) {

        // Closing always answers with the same "not supported" String.
        SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    public final void sendReprint(cTicket.PaymentStructCommon paymentInfo, Double gratuity, boolean forceNoCard, boolean printSecondVoucher, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendReprint_loop(paymentInfo, gratuity, forceNoCard, printSecondVoucher, callback);
    }

    public final void sendReprint_loop(cTicket.PaymentStructCommon paymentInfo, Double gratuity, boolean forceNoCard, boolean printSecondVoucher, ResponseCallback callback) {
        sendReprint_internal(paymentInfo, gratuity, forceNoCard, printSecondVoucher, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                if (payload==null) {
                    resultCode=-1;
                }
                SendResponseCallback(callback, true, resultCode, result, payload);
            }
        });
    }

    public final void sendReprint_internal(cTicket.PaymentStructCommon paymentInfo, Double gratuity, boolean forceNoCard, boolean printSecondVoucher, ResponseCallback callback) {
        if (paymentInfo != null) {
            // Reads the AdyenInfoExtra that ProcessResponse saved and reprints both copies from
            // its stored paymentResponse and OPERATION. The reprint completes with result true,
            // and a null paymentInfo completes at once.
            AdyenInfoExtra info = new Gson().fromJson(paymentInfo.infoExtra, AdyenInfoExtra.class);
            printVoucherForMode(info.paymentResponse, VoucherRecipient.Both, info.OPERATION, gratuity, forceNoCard, printSecondVoucher, new CompletionListener() {
                @Override
                public void completed() {
                    SendResponseCallback(callback, true, -1, true, null);
                }
            });
            return;
        }
        SendResponseCallback(callback, true, -1, true, null);
    }

    public final void sendTestCommand(ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                SendResponseCallback(callback, true, resultCode, result, payload);
            }
        });
    }

    public void sendTestCommand_internal(boolean test, ResponseCallback callback) {

        // Reports code 0 with result true and the ready-card text as a String payload, without
        // contacting the terminal.
        SendResponseCallback(callback, true, 0, true, cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"));
    }

    public final void sendVoid(double amount, String operation, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendVoid_loop(amount, operation, paymentInfo, callback);
    }

    public final void sendVoid_loop(double amount, String operation, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {
        sendVoid_internal(amount, operation, paymentInfo, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean result, Object payload) {
                if (payload==null) {
                    resultCode=-1;
                }
                SendResponseCallback(callback, true, resultCode, result, payload);
            }
        });
    }

    public final void sendVoid_internal(double amount, String operation, cTicket.PaymentStructCommon paymentInfo, ResponseCallback callback) {

        // Same shape as sendPayment_internal. lastRequestDate is set here too, because
        // ProcessResponse reads it when a void is approved.
        lastRequestDate = new Date();
        if (mExternalDeviceLink!=null) {
            mExternalDeviceLink.getDeviceId(mContext, new com.selvorix.pos.exporters.VoidRequestCallback(cExporterADYENNYC1.this, amount, operation, paymentInfo, callback));
            return;
        }
        SendResponseCallback(callback, true, -1, false, null);
    }
    //endregion

    public String getFirstReferenceSegment(String pReference){
        // Returns the text before the first dot, for example "S1.ABC123" gives "S1". Text without
        // a dot is returned whole, and "" gives "".
        String[] partes=pReference.split("\\.");
        return (partes.length>=1) ? partes[0] : "";
    }

    public String getLastReferenceSegment(String pReference){
        // Returns the text after the last dot, for example "S1.ABC123" gives "ABC123". Text
        // without a dot is returned whole.
        String[] partes=pReference.split("\\.");
        return (partes.length>=1) ? partes[partes.length-1] : "";
    }

    @SuppressLint("MissingPermission")
    public void sendCardPaymentToCloud(Context context, double pMonto, double pGratuity, String pOperation, String pOperationRefund, CardPaymentData.OperationKind pOperationKind, PaymentResponse paymentResponse, cTicket.PaymentStructCommon paymentInfo, String op) {

        // Nothing is reported in programming mode. The location is the last known GPS fix, falling
        // back to the network fix, when fine location is granted; only the network fix is used
        // when just coarse location is granted; otherwise there is none.
        if (fpConfigData.isProgrammingMode()) return;

        Location location=null;
        psCommon commonFunctions=psCommon.INSTANCE;
        if (ContextCompat.checkSelfPermission(commonFunctions.getContextMain(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager)commonFunctions.getContextMain().getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } else if (ContextCompat.checkSelfPermission(commonFunctions.getContextMain(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager)commonFunctions.getContextMain().getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        String détails=null;
        // Card details are taken only from a PaymentResponse reply. For a reversal reply these
        // stay null, and the cloud data sends them as null.
        if (paymentResponse!=null && paymentResponse.SaleToPOIResponse!=null && paymentResponse.SaleToPOIResponse.PaymentResponse!=null && paymentResponse.SaleToPOIResponse.PaymentResponse.Response!=null && paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse!=null)
            détails =paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse;
        AdyenAdditionalResponseSuccess responseSuccess=null;
        if (détails !=null) {
            responseSuccess= parseSuccessResponse(détails);
        }

        String shopperCountry = null;
        String issuerCountry = null;
        String paymentMethod = null;
        String paymentMethodVariant = null;
        String fundingSource = null;
        String isCardCommercial = null;

        if (responseSuccess!=null && responseSuccess.additionalData!=null) {
            AdyenAdditionalDataResponse dataResponse=responseSuccess.additionalData;
            shopperCountry=dataResponse.shopperCountry;
            issuerCountry=dataResponse.issuerCountry;
            paymentMethod=dataResponse.paymentMethod;
            paymentMethodVariant=dataResponse.paymentMethodVariant;
            fundingSource=dataResponse.fundingSource;
            isCardCommercial=dataResponse.isCardCommercial;
        }

        // Most values come from the fields ProcessResponse set on the last approval:
        // lastTransactionId, referenceNumber, authCode, card holder and the amounts.
        CardPaymentData data=new CardPaymentData();
        data.idRegion= fpConfigData.getConfig("CLNT", "REGION_ID");
        data.idCompany= cCloudCommon.getSelectedCompany();
        data.idStore= cCloudCommon.getSelectedStore();
        data.gatewayKind = CardPaymentData.GatewayKind.POS.value();
        data.codeBrand=psCommon.currentPragma.cloudBrand;
        data.platform= CardPaymentData.Platform.FactoryPAY.value();
        data.codeReference=this.lastTransactionId;
        // referenceNumber holds the terminal's POITransactionID.TransactionID. Its last dot
        // segment becomes the platform reference, and the full value is sent as reversalReference.
        data.platformReference=getLastReferenceSegment(this.referenceNumber);
        data.currency=transactionCurrency;
        data.operationKind=pOperationKind.value();
        data.description=pOperation;
        data.status="AUTH";
        data.authCode=authCode;
        data.cardHolderName=this.carholderName;
        data.cardHolderMaskedNumber=this.carholderNumber;
        data.reversalReference=referenceNumber;

        switch (pOperationKind.value()) {

            // A refund reports the original payment's values as negatives. With a stored amount of
            // 11.50 and gratuity of 1.50, requestedAmount is -10.00, gratuityAmount -1.50 and
            // transactionAmount -11.50.
            case "REF":
                data.currency=getOriginalCurrency(paymentInfo);
                data.description=getOriginalDocument(paymentInfo)+".cancel";
                data.originalReference=pOperationRefund;
                data.requestedAmount=-getOriginalAmount(paymentInfo)+(getOriginalGratuity(paymentInfo));
                data.gratuityAmount=-(getOriginalGratuity(paymentInfo));
                data.transactionAmount=-getOriginalAmount(paymentInfo);
                break;

            // Any other operation kind reports pMonto as requested and the authorized amount and
            // tip from the last processed reply.
            default:
                data.requestedAmount=pMonto;
                data.gratuityAmount=transactionGratuityDouble;
                data.transactionAmount=transactionAmountDouble;
                break;

        }

        // The times come from the infoExtra JSON passed in as op; when a time is missing, the
        // current time in RFC 3339 form is used instead.
        String requestDateStr=getOperationRequestTimeStamp(op);
        data.requestDate =requestDateStr;
        if (requestDateStr==null || requestDateStr.isEmpty())
            data.requestDate=pBasics.getRFC3339FromDateTime(new Date());

        String transactionDateStr=getOperationTransactionTimeStamp(op);
        data.transactionDate =transactionDateStr;
        if (transactionDateStr==null || transactionDateStr.isEmpty())
            data.transactionDate=pBasics.getRFC3339FromDateTime(new Date());

        data.factoryPayData=new CardPaymentData.FactoryPayData();

        switch (getKind()) {

            // A "TOP" device is reported as "ATPA-" followed by the compact license; other kinds
            // report the configured POI.
            case "TOP":
                data.factoryPayData.physicalDevicePoi="ATPA-"+getCompactLicense(context);
                break;

            default:
                data.factoryPayData.physicalDevicePoi=getPOI();
                break;

        }

        // The store reference is the first dot segment of the same referenceNumber used for
        // platformReference.
        data.factoryPayData.storeReference=getFirstReferenceSegment(this.referenceNumber);
        data.factoryPayData.shopperCountry=shopperCountry;
        data.factoryPayData.issuerCountry=issuerCountry;
        data.factoryPayData.paymentMethod=paymentMethod;
        data.factoryPayData.paymentMethodVariant=paymentMethodVariant;
        data.factoryPayData.fundingSource=fundingSource;
        data.factoryPayData.isCardCommercial=isCardCommercial;

        if (location!=null) {
            data.geolocation=new CardPaymentData.GeoLocation();
            data.geolocation.latitude= location.getLatitude();
            data.geolocation.longitude= location.getLongitude();
        } else {
            data.geolocation=null;
        }

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneName = timeZone.getDisplayName(false, TimeZone.SHORT);
        String timeZoneId = timeZone.getID();
        // Written as the short zone name followed by the zone id in parentheses.
        data.factoryPayData.timeZone=timeZoneName+" ("+timeZoneId+")";

        final CardPaymentData sentData=data;
        // The report is sent only after the external IP lookup calls back, so it goes out
        // asynchronously. A null address is replaced with "".
        pExternalIp.resolveExternalIp(ipAddress -> {
            sentData.factoryPayData.ipAddress= (String) ObjectDefaults.nonNullOrDefault(ipAddress,"");
            SendCardPaymentToCloud.send(sentData);
        });
    }

    /**
     * First tries the whole text as Base64-encoded JSON. If decoding or parsing throws, it falls
     * back to reading it as '&'-separated key=value pairs.
     */
    public AdyenAdditionalResponseSuccess parseSuccessResponse(String pAdditionalResponse) {

        Gson gsonR = new GsonBuilder().setPrettyPrinting().create();
        try {
            byte[] data = Base64.decode(pAdditionalResponse, Base64.DEFAULT);
            String text = new String(data);
            return gsonR.fromJson(text, AdyenAdditionalResponseSuccess.class);
        } catch (Exception e) {

        }

        // Not Base64 JSON: parse as URL-encoded key=value pairs
        String[] détails=pAdditionalResponse.split("&");
        // Only the listed keys are kept and anything else is skipped. For example
        // "shopperCountry=NL&fundingSource=CREDIT" fills shopperCountry "NL" and fundingSource
        // "CREDIT".
        AdyenAdditionalResponseSuccess dataResponse=new AdyenAdditionalResponseSuccess();
        dataResponse.additionalData=new AdyenAdditionalDataResponse();
        for (String détail:détails) {
            try {
                // Each key has its own try block, so a value with a malformed percent escape loses
                // only that field.
                if (détail.startsWith("acquirerResponseCode=")) {
                    dataResponse.additionalData.acquirerResponseCode=URLDecoder.decode(détail.replace("acquirerResponseCode=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("shopperCountry=")) {
                    dataResponse.additionalData.shopperCountry =URLDecoder.decode(détail.replace("shopperCountry=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                // Matching includes the '=' so "paymentMethodVariant=..." does not also fill
                // paymentMethod.
                if (détail.startsWith("paymentMethod=")) {
                    dataResponse.additionalData.paymentMethod =URLDecoder.decode(détail.replace("paymentMethod=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("paymentMethodVariant=")) {
                    dataResponse.additionalData.paymentMethodVariant =URLDecoder.decode(détail.replace("paymentMethodVariant=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("issuerCountry=")) {
                    dataResponse.additionalData.issuerCountry =URLDecoder.decode(détail.replace("issuerCountry=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("fundingSource=")) {
                    dataResponse.additionalData.fundingSource =URLDecoder.decode(détail.replace("fundingSource=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("isCardCommercial=")) {
                    dataResponse.additionalData.isCardCommercial =URLDecoder.decode(détail.replace("isCardCommercial=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("pspReference=")) {
                    dataResponse.additionalData.pspReference =URLDecoder.decode(détail.replace("pspReference=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("posAuthAmountCurrency=")) {
                    dataResponse.additionalData.posAuthAmountCurrency =URLDecoder.decode(détail.replace("posAuthAmountCurrency=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("posAuthAmountValue=")) {
                    dataResponse.additionalData.posAuthAmountValue =URLDecoder.decode(détail.replace("posAuthAmountValue=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("posadditionalamounts.originalAmountCurrency=")) {
                    dataResponse.additionalData.posAdditionalAmountsOriginalAmountCurrency =URLDecoder.decode(détail.replace("posadditionalamounts.originalAmountCurrency=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("posadditionalamounts.originalAmountValue=")) {
                    dataResponse.additionalData.posAdditionalAmountsOriginalAmountValue =URLDecoder.decode(détail.replace("posadditionalamounts.originalAmountValue=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
        }

        return dataResponse;
    }


    //region ProcessResponse / printVoucherForMode / printVoucher / SendResponseCallback / getAmountString

    public AdyenAdditionalResponseError parseErrorResponse(String pAdditionalResponse) {

        // Same two-stage decoding as parseSuccessResponse, but the fallback keeps only message,
        // store and warnings.
        Gson gsonR = new GsonBuilder().setPrettyPrinting().create();
        try {
            byte[] data = Base64.decode(pAdditionalResponse, Base64.DEFAULT);
            String text = new String(data);
            return gsonR.fromJson(text, AdyenAdditionalResponseError.class);
        } catch (Exception e) {

        }

        // Not Base64 JSON: parse as URL-encoded key=value pairs
        String[] détails=pAdditionalResponse.split("&");
        AdyenAdditionalResponseError dataResponse=new AdyenAdditionalResponseError();
        for (String détail:détails) {
            try {
                if (détail.startsWith("message=")) {
                    dataResponse.message=URLDecoder.decode(détail.replace("message=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("store=")) {
                    dataResponse.store=URLDecoder.decode(détail.replace("store=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
            try {
                if (détail.startsWith("warnings=")) {
                    dataResponse.warnings=URLDecoder.decode(détail.replace("warnings=",""), StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {

            }
        }

        return dataResponse;
    }

    /**
     * Short form for callers that have no forceNoCard value; it passes false.
     */
    public void ProcessResponse(int code, boolean sent, Object payload) {
        ProcessResponse(code, sent, payload, false);
    }

    /**
     * PaymentResponse payloads and a null payload are processed. Any other payload leaves the
     * previous transaction result untouched.
     */
    public void ProcessResponse(int code, boolean sent, Object payload, boolean forceNoCard) {

        // Only a PaymentResponse or null payload changes the result fields. A String or any other
        // object leaves the previous transactionResult as it was.
        if ((payload == null) || payload instanceof PaymentResponse)
        ProcessResponse(code, sent, (PaymentResponse)payload, forceNoCard, null);
    }

    /**
     * Sets transactionResult, its texts and, on approval, the card and amount fields, then stores
     * the AdyenInfoExtra JSON. onlyAuth is set at the end of every call.
     */
    public void ProcessResponse(int code, boolean sent, PaymentResponse paymentResponse, boolean forceNoCard, Object payload) {
        AdyenSaleToPOIResponse.AdyenPaymentResponse paymentResponseData = null;
        if (paymentResponse==null) {
            // A null reply with code -10, the code the device-lookup callbacks send on failure,
            // becomes a ConnectionError with a retry hint. Any other null reply is an undefined
            // PaymentError.
            if (code == -10) {
                this.transactionResult = PaymentResult.ConnectionError;
                this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ADYEN_CONNECTION_ERROR");
                this.transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("PR_ADYEN_CONNECTION_ERROR_RETRY");
            } else {
                this.transactionResult = PaymentResult.PaymentError;
                this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
                this.transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
            }
        } else {
            if (sent) {
                AdyenSaleToPOIResponse.AdyenResponse response=null;

                // The SALE check here must match the OPERATION used when the request was sent,
                // because the other branch reads ReversalResponse.
                if (pBasics.isEqualsIgnoreCase(this.OPERATION, "SALE")) {

                    paymentResponseData = paymentResponse.SaleToPOIResponse.PaymentResponse;
                    response=paymentResponseData.Response;
                } else {
                    paymentResponseData = paymentResponse.SaleToPOIResponse.ReversalResponse;
                    response=paymentResponseData.Response;
                }
                // Only the exact text "Success" approves. Any other Result is a MessageError, with
                // the decoded message as the detail when AdditionalResponse is present.
                if(pBasics.isEquals("Success", response.Result)) {
                    this.transactionResult = PaymentResult.Success;
                    this.transactionResultText = "PR_APPROVED";
                    this.transactionResultExtendedText = "";
                } else {

                    AdyenAdditionalResponseError responseError=null;
                    if (response.AdditionalResponse != null && pBasics.isEqualsIgnoreCase(this.OPERATION, "SALE")) {
                        responseError=this.parseErrorResponse(paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse);
                    } else if (response.AdditionalResponse != null) {
                        responseError=this.parseErrorResponse(paymentResponse.SaleToPOIResponse.ReversalResponse.Response.AdditionalResponse);
                    }

                    if (responseError != null) {
                        this.transactionResult = PaymentResult.MessageError;
                        this.transactionResultText = "PR_DENIED";
                        this.transactionResultExtendedText = responseError.message;
                    } else {
                        this.transactionResult = PaymentResult.MessageError;
                        this.transactionResultText = "PR_DENIED";
                        this.transactionResultExtendedText = "";
                    }
                }
            } else {
                // A reply that was not sent is treated as a denial with no detail.
                this.transactionResult = PaymentResult.MessageError;
                this.transactionResultText = "PR_DENIED";
                this.transactionResultExtendedText = "";
            }
        }

        // All card and reference fields are cleared first, so a reply without some section does
        // not leave values from an earlier transaction.
        if (this.transactionResult == PaymentResult.Success) {
            this.transactionStringDate = CurrentDateProvider.getCurrentDate();
            this.transactionStringTime = TimeStringHelper.currentTimeString();
            this.referenceNumber = "";
            this.authCode = "";
            this.carholderExpires = "";
            this.carholderNumber = "";
            this.merchantID = "";
            this.terminalID = "";
            this.traceNumber = "";

            if (paymentResponseData!=null) {
                AdyenSaleToPOIResponse.AdyenPaymentResult paymentResult=paymentResponseData.PaymentResult;
                if (paymentResult!=null) {
                    AdyenSaleToPOIResponse.AdyenAmountsResp amountsResp=paymentResult.AmountsResp;
                    if (amountsResp!=null) {

                        // Commas are replaced with dots so the stored amount text always uses a
                        // dot as the decimal separator.
                        this.transactionAmount=String.valueOf(amountsResp.AuthorizedAmount).replace(",",".");
                        this.transactionAmountDouble=paymentResponseData.PaymentResult.AmountsResp.AuthorizedAmount;
                        this.transactionGratuityDouble=paymentResponseData.PaymentResult.AmountsResp.TipAmount;
                        this.transactionCurrency=paymentResponseData.PaymentResult.AmountsResp.Currency;
                    }
                }
            }

            this.referenceNumber=paymentResponseData.POIData.POITransactionID.TransactionID;
            try {
                this.carholderNumber=paymentResponseData.PaymentResult.PaymentInstrumentData.CardData.MaskedPan;
            } catch (Exception e) {
                this.carholderNumber="";
            }
            this.entryMethod="";
            this.AID="";
            this.RRN="";

            // Card details for infoExtra are decoded only from a PaymentResponse reply. A reversal
            // saves them as null.
            AdyenAdditionalResponseSuccess dataResponse=null;
            if (paymentResponse!=null) {
                if (paymentResponse.SaleToPOIResponse != null) {
                    if (paymentResponse.SaleToPOIResponse.PaymentResponse != null) {
                        if (paymentResponse.SaleToPOIResponse.PaymentResponse.Response != null) {
                            if (paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse != null) {
                                String détails=paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse;
                                dataResponse=this.parseSuccessResponse(détails);

                            }
                        }
                    }
                }
            }

            AdyenInfoExtra info=new AdyenInfoExtra();
            info.OPERATION=this.OPERATION;
            // refundId and timeStamp come from the terminal's POITransactionID. getRefundId and
            // getOperationTimeStamp read them back for voids and cloud reports.
            info.refundId=paymentResponseData.POIData.POITransactionID.TransactionID;
            info.timeStamp=paymentResponseData.POIData.POITransactionID.TimeStamp;
            info.operationDate=CurrentDateProvider.getCurrentDate();
            info.operationRef=this.OPERATION_REF;
            info.paymentResponse=paymentResponse;
            info.reverseOriginalReference=this.OPERATION_REVERSAL_REF;

            // requestTimeStamp uses the time sendPayment_internal or sendVoid_internal recorded,
            // or now if none was recorded. transactionTimeStamp is always the time of this call.
            if (lastRequestDate!=null) info.requestTimeStamp=pBasics.getRFC3339FromDateTime(lastRequestDate);
            else info.requestTimeStamp=pBasics.getRFC3339FromDateTime(new Date());
            info.transactionTimeStamp=pBasics.getRFC3339FromDateTime(new Date());
            info.transactionCurrency=this.transactionCurrency;
            info.transactionAmount=this.transactionAmountDouble;
            info.transactionGratuity=this.transactionGratuityDouble;

            if (dataResponse!=null && dataResponse.additionalData!=null) {
                info.shopperCountry=dataResponse.additionalData.shopperCountry;
                info.fundingSource=dataResponse.additionalData.fundingSource;
                info.isCardCommercial=dataResponse.additionalData.isCardCommercial;
                info.issuerCountry=dataResponse.additionalData.issuerCountry;
                info.paymentMethod=dataResponse.additionalData.paymentMethod;
                info.paymentMethodVariant=dataResponse.additionalData.paymentMethodVariant;
            }

            Gson gson=new Gson();
            // The JSON is written with a plain Gson; the readers parse it back through
            // GsonFactory.createGson.
            this.infoExtra=gson.toJson(info, AdyenInfoExtra.class);

            this.transactionSymbol = "$";
        }

        // Only the PREAUTH check sets onlyAuth; a SALE, POSTAUTH or RETURN anywhere in the name
        // clears it again. For example "PREAUTH" gives true and "PREAUTH_SALE" gives false. A null
        // OPERATION gives false.
        if (this.OPERATION != null) {
            onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("PREAUTH"))
                onlyAuth = true;
            if (this.OPERATION.toUpperCase().contains("SALE"))
                onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("POSTAUTH"))
                onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("RETURN"))
                onlyAuth = false;
        } else {
            onlyAuth = false;
        }
    }

    /**
     * With printSecondVoucher set, every copy is asked for through a question posted to the main
     * looper. Otherwise the merchant and customer settings decide what prints without asking,
     * except a customer setting of Ask. completion runs once at the end of whichever chain is
     * taken.
     */
    public final void printVoucherForMode(PaymentResponse paymentResponse, VoucherRecipient recipient, String operation, Double gratuity, boolean test, boolean printSecondVoucher, CompletionListener completion) {

        if (printSecondVoucher) {
            switch (recipient) {
                case Commerce:
                    new Handler(Looper.getMainLooper()).post(() -> promptMerchantCopyFirstAction(paymentResponse, operation, gratuity, test, completion));
                    return;

                case Customer:
                    new Handler(Looper.getMainLooper()).post(() -> promptCustomerCopyForCustomerAction(paymentResponse, operation, gratuity, test, completion));
                    return;

                case Both:
                    new Handler(Looper.getMainLooper()).post(() -> promptMerchantCopyThenCustomerAction(paymentResponse, operation, gratuity, test, completion));
                    return;
            }
        } else {
            // A merchant copy prints only when the merchant setting is Always; otherwise
            // completion runs at once.
            switch (recipient) {
                case Commerce:
                    if (getPrintMerchantVoucher() == PrintMerchantVoucher.Always) {
                        printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> {
                            if (completion != null) {
                                completion.completed();
                            }
                        });
                        return;
                    }
                    if (completion != null) {
                        completion.completed();
                    }
                    return;

                case Customer:
                    switch (getPrintCustomerVoucher()) {
                        case Always:
                            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> {
                                if (completion != null) {
                                    completion.completed();
                                }
                            });
                            return;

                        case Ask:
                            new Handler(Looper.getMainLooper()).post(() -> promptCustomerCopyTimedAction(paymentResponse, operation, gratuity, test, completion));
                            return;

                        case Never:
                            if (completion != null) {
                                completion.completed();
                            }
                            return;
                    }
                    return;

                case Both:
                    switch (getPrintCustomerVoucher()) {
                        case Always:
                            // With both copies, an Always customer copy prints first, and
                            // printMerchantVoucherIfRequiredAction then adds the merchant copy if
                            // it is configured.
                            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> printMerchantVoucherIfRequiredAction(paymentResponse, operation, gratuity, test, completion));
                            return;

                        case Ask:
                            // For Ask, promptCustomerCopyAfterMerchantAction asks about the
                            // customer copy with a 30-second limit.
                            // onCustomerCopyThenMerchantAnswer prints the merchant copy after the
                            // answer when it is configured.
                            new Handler(Looper.getMainLooper()).post(() -> promptCustomerCopyAfterMerchantAction(paymentResponse, operation, gratuity, test, completion));
                            return;

                        case Never:
                            // With no customer copy, only the merchant setting decides.
                            switch (getPrintMerchantVoucher()) {
                                case Always:
                                    printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> {
                                        if (completion != null) {
                                            completion.completed();
                                        }
                                    });
                                    return;

                                case Never:
                                    if (completion != null) {
                                        completion.completed();
                                    }
                                    return;
                            }
                            return;
                    }
                    return;
            }
        }
    }

    //region Voucher prompts
    public final void promptMerchantCopyThenCustomerAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        // For reprints of both copies, asks about the merchant copy first. The answer decides
        // which of the two customer-copy questions follows.
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_MERCHANT_COPY"), mContext, (sender, dialogResult) -> onMerchantCopyThenCustomerAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }

    public final void onMerchantCopyThenCustomerAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        // After printing the merchant copy the customer question is posted to the main looper
        // instead of being asked in the print callback.
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> postCustomerCopyQuestionAction(paymentResponse, operation, gratuity, test, completion));
            return;
        }
        // A declined merchant copy still leads to the customer-copy question.
        new Handler(Looper.getMainLooper()).post(() -> promptCustomerCopyAfterSkippedMerchantAction(paymentResponse, operation, gratuity, test, completion));
    }

    /**
     * Asks about the merchant copy alone and ends the chain after the answer.
     */
    public final void promptMerchantCopyFirstAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_MERCHANT_COPY"), mContext, (sender, dialogResult) -> onMerchantCopyAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }

    public final void onMerchantCopyAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> {
                if (completion != null) {
                    completion.completed();
                }
            });
            return;
        }
        if (completion != null) {
            completion.completed();
        }
    }

    /**
     * Asks about the customer copy with no time limit and ends the chain after the answer.
     */
    public final void promptCustomerCopyForCustomerAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, (sender, dialogResult) -> onCustomerCopyAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }

    public final void onCustomerCopyAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> {
                if (completion != null) {
                    completion.completed();
                }
            });
            return;
        }
        if (completion != null) {
            completion.completed();
        }
    }

    /**
     * The 30 passed here sets a time limit on the question; onCustomerCopyTimedAnswer prints only
     * when the result is OK.
     */
    public final void promptCustomerCopyTimedAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, 30, (sender, dialogResult) -> onCustomerCopyTimedAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }

    public final void onCustomerCopyTimedAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> {
                if (completion != null) {
                    completion.completed();
                }
            });
            return;
        }
        if (completion != null) {
            completion.completed();
        }
    }

    /**
     * Prints the merchant copy only when the merchant setting is Always. Both cases of the enum
     * call completion, directly or after printing.
     */
    public final void printMerchantVoucherIfRequiredAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        switch (getPrintMerchantVoucher()) {
            case Always:
                printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> {
                    if (completion != null) {
                        completion.completed();
                    }
                });
                return;

            case Never:
                if (completion != null) {
                    completion.completed();
                }
                return;
        }
    }

    /**
     * Same decision as printMerchantVoucherIfRequiredAction, called after a customer copy chosen
     * through a question.
     */
    public final void printMerchantVoucherAfterCustomerAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        switch (getPrintMerchantVoucher()) {
            case Always:
                printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> {
                    if (completion != null) {
                        completion.completed();
                    }
                });
                return;

            case Never:
                if (completion != null) {
                    completion.completed();
                }
                return;
        }
    }

    /**
     * OK prints the customer copy and then the merchant copy if configured. Any other answer goes
     * straight to the merchant copy if configured.
     */
    public final void onCustomerCopyThenMerchantAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> printMerchantVoucherAfterCustomerAction(paymentResponse, operation, gratuity, test, completion));
            return;
        }
        switch (getPrintMerchantVoucher()) {
            case Always:
                printVoucher(paymentResponse, VoucherRecipient.Commerce, operation, gratuity, test, () -> {
                    if (completion != null) {
                        completion.completed();
                    }
                });
                return;

            case Never:
                if (completion != null) {
                    completion.completed();
                }
                return;
        }
    }

    /**
     * Asks about the customer copy with a 30-second limit, and then prints the merchant copy if it
     * is configured, whatever the answer.
     */
    public final void promptCustomerCopyAfterMerchantAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, 30, (sender, dialogResult) -> onCustomerCopyThenMerchantAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }

    /**
     * Prints the customer copy only on OK; the merchant copy was already handled before this
     * question.
     */
    public final void onCustomerCopyAfterMerchantAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> {
                if (completion != null) {
                    completion.completed();
                }
            });
            return;
        }
        if (completion != null) {
            completion.completed();
        }
    }

    /**
     * Asked after the merchant copy has printed.
     */
    public final void promptCustomerCopyAfterPrintedMerchantAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, (sender, dialogResult) -> onCustomerCopyAfterMerchantAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }

    /**
     * Posts the question to the main looper so it opens after the merchant print callback returns.
     */
    public final void postCustomerCopyQuestionAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        new Handler(Looper.getMainLooper()).post(() -> promptCustomerCopyAfterPrintedMerchantAction(paymentResponse, operation, gratuity, test, completion));
    }

    /**
     * Answer handler for the customer question asked after a declined merchant copy.
     */
    public final void onCustomerCopyAfterSkippedMerchantAnswer(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion, Object sender, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, operation, gratuity, test, () -> {
                if (completion != null) {
                    completion.completed();
                }
            });
            return;
        }
        if (completion != null) {
            completion.completed();
        }
    }

    /**
     * Asked when the merchant copy was declined.
     */
    public final void promptCustomerCopyAfterSkippedMerchantAction(PaymentResponse paymentResponse, String operation, Double gratuity, boolean test, CompletionListener completion) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        pQuestion.RunNoModal(common.getMasterLanguageString("Informacion_al_usuario"), common.getMasterLanguageString("PRINT_CUSTOMER_COPY"), mContext, (sender, dialogResult) -> onCustomerCopyAfterSkippedMerchantAnswer(paymentResponse, operation, gratuity, test, completion, sender, dialogResult));
    }
    //endregion

    @SuppressLint("Range")
    public final void printVoucher(final cExporterADYENNYC1.PaymentResponse paymentResponse, final VoucherRecipient recipient, final String operation, final Double gratuity, final boolean test, final CompletionListener completion) {

        // A null reply prints nothing and finishes at once, so reprints of payments without a
        // stored reply still end their chain.
        if (paymentResponse == null) {
            if (completion != null) {
                completion.completed();
            }
            return;
        }

        switch (recipient) {
            case Commerce:

                this.setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
                break;

            case Customer:

                this.setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
                break;

        }

        NewVoucherData voucherData=new NewVoucherData();
        // Empty logo arrays by default; footerLogo is replaced only for contactless cards.
        voucherData.headerLogo=new byte[0];
        voucherData.footerLogo=new byte[0];

        // Only "SALE" and "VOID" set a voucher label; any other operation leaves kind unset.
        switch (operation) {

            case "SALE":
                voucherData.kind=cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE");
                break;

            case "VOID":
                voucherData.kind=cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID");
                break;

        }

        voucherData.responseCode="";

        // Commerce name, address, city and logo come from the first row of t0_Empresa. With no
        // rows, those fields stay unset.
        fpGenericDataSource fpd= QueryDataSourceOpener.open(null, "main", "SELECT * from t0_Empresa");
        Cursor currentData=fpd.getCursor().getCursor();
        if (currentData.getCount()>0) currentData.moveToFirst();
        else currentData=null;

        if (currentData!=null) {
            voucherData.commerceName=currentData.getString(currentData.getColumnIndex("NombreComercial"));
            voucherData.commerceAddress=currentData.getString(currentData.getColumnIndex("Direccion"));
            voucherData.commerceCity=currentData.getString(currentData.getColumnIndex("Poblacion"));
            fpDevicePrinter printer=dDevices.loadDevicePrinter();
            // Each printer option is written as a pair of opposite "Yes"/"No" flags for the
            // voucher template.
            if (printer.getPrintHeader()) {
                voucherData.MUSTPRINTLOGOTIPOCABECERA="Yes";
                voucherData.MUSTNOTPRINTLOGOTIPOCABECERA="No";
            } else {
                voucherData.MUSTPRINTLOGOTIPOCABECERA="No";
                voucherData.MUSTNOTPRINTLOGOTIPOCABECERA="Yes";
            }
            if (printer.getPrintFooter()) {
                voucherData.MUSTPRINTLOGOTIPOPIE="Yes";
                voucherData.MUSTNOTPRINTLOGOTIPOPIE="No";
            } else {
                voucherData.MUSTPRINTLOGOTIPOPIE="No";
                voucherData.MUSTNOTPRINTLOGOTIPOPIE="Yes";
            }
            // The stored logo is sent only when the printer is not initialized and supports the
            // logo command; otherwise cargar_logotipo is "No".
            if (!cTicket.isPrinterInitialized(printer)) {
                voucherData.Logotipo=currentData.getBlob(currentData.getColumnIndex("Imagen"));
                voucherData.cargar_logotipo="Yes";
            } else {
                voucherData.Logotipo=null;
                voucherData.cargar_logotipo="No";
            }
            if (!printer.Get_Command_PrintLogotipo()) {
                voucherData.Logotipo=null;
                voucherData.cargar_logotipo="No";
            }
        }
        // The data source is closed and destroyed here, after the cursor has been read.
        fpd.closeDataConnection();
        fpd.destroy();

        // Starts with the same terminal name as the cloud report; a reversal with acquirer data
        // later replaces it with AcquirerPOIID.
        switch (getKind()) {
            case "TOP":
                voucherData.term="ATPA-"+getCompactLicense(null);
                break;

            default:
                voucherData.term=this.getPOI();
                break;

        }

        boolean contactless=false;

        if (paymentResponse.SaleToPOIResponse!=null) {

            if (paymentResponse.SaleToPOIResponse.MessageHeader!=null) {
                // The SaleID and ServiceID from the reply header become the voucher's
                // point-of-sale id and session number.
                voucherData.tpv=paymentResponse.SaleToPOIResponse.MessageHeader.SaleID;
                voucherData.sessionNumber=paymentResponse.SaleToPOIResponse.MessageHeader.ServiceID;
            }

            if (paymentResponse.SaleToPOIResponse.PaymentResponse != null) {
                if (paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult != null) {
                    if (paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData != null) {
                        AdyenSaleToPOIResponse.AdyenAcquirerTransactionID transactionID=paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData.AcquirerTransactionID;
                        voucherData.transNumber=transactionID.TransactionID;
                        voucherData.authorizationNumber=paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentAcquirerData.ApprovalCode;
                        // "Approved" is the starting value; the acquirer response code from
                        // AdditionalResponse replaces it below when one is decoded.
                        voucherData.responseCode="Approved";
                        Date fecha=pBasics.getDateFromRFC3339(transactionID.TimeStamp);
                        voucherData.date=pBasics.getShortStringFromDate(fecha);
                        voucherData.time=pBasics.getStringFromTime(fecha);
                    }
                    if (paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData != null) {
                        if (paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData != null) {
                            voucherData.maskedCard = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.MaskedPan;
                            voucherData.cardInformation = paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.PaymentBrand;
                            String[] entryMode=paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.PaymentInstrumentData.CardData.EntryMode;
                            // Contactless is set only when EntryMode lists "Contactless" exactly.
                            if (entryMode!=null) contactless=Arrays.asList(entryMode).contains("Contactless");
                        }
                    }
                    // If the number format throws, the raw double is printed with its currency
                    // instead.
                    if (paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp != null) {
                        try {
                            double amount=paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.AuthorizedAmount;
                            voucherData.amount =psCommon.INSTANCE.getNotCurrencyFormat().format(amount)+" "+ paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.Currency;
                        } catch (Exception e) {
                            voucherData.amount =paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.AuthorizedAmount+" "+ paymentResponse.SaleToPOIResponse.PaymentResponse.PaymentResult.AmountsResp.Currency;
                        }
                    }

                    if (paymentResponse.SaleToPOIResponse.PaymentResponse.Response!=null) {
                        if (paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse!=null) {
                            String détails = paymentResponse.SaleToPOIResponse.PaymentResponse.Response.AdditionalResponse;
                            AdyenAdditionalResponseSuccess adyenAdditionalResponseSuccess=this.parseSuccessResponse(détails);
                            if (adyenAdditionalResponseSuccess!=null) {
                                if (adyenAdditionalResponseSuccess.additionalData!=null) {
                                    voucherData.responseCode=adyenAdditionalResponseSuccess.additionalData.acquirerResponseCode;
                                }
                            }
                        }
                    }
                }
            }


            // A reversal reply starts with "APPROVED" and then takes its fields from the sections
            // below in order, so later sections overwrite earlier ones.
            if (paymentResponse.SaleToPOIResponse.ReversalResponse!=null) {

                voucherData.responseCode="APPROVED";

                if (paymentResponse.SaleToPOIResponse.ReversalResponse.POIData!=null) {
                    if (paymentResponse.SaleToPOIResponse.ReversalResponse.POIData.POITransactionID!=null) {
                        voucherData.transNumber = paymentResponse.SaleToPOIResponse.ReversalResponse.POIData.POITransactionID.TransactionID;
                        Date fecha=pBasics.getDateFromRFC3339(paymentResponse.SaleToPOIResponse.ReversalResponse.POIData.POITransactionID.TimeStamp);
                        voucherData.date=pBasics.getShortStringFromDate(fecha);
                        voucherData.time=pBasics.getStringFromTime(fecha);
                    }
                }

                if (paymentResponse.SaleToPOIResponse.ReversalResponse.Response!=null) {
                    if (paymentResponse.SaleToPOIResponse.ReversalResponse.Response.AdditionalResponse!=null) {
                        AdyenAdditionalResponseSuccess adyenAdditionalResponseSuccess=this.parseSuccessResponse(paymentResponse.SaleToPOIResponse.ReversalResponse.Response.AdditionalResponse);
                        if (adyenAdditionalResponseSuccess!=null) {
                            if (adyenAdditionalResponseSuccess.additionalData!=null) {
                                // The pspReference from the decoded data becomes the transaction
                                // number, and the payment method is shown as card information.
                                voucherData.transNumber=adyenAdditionalResponseSuccess.additionalData.pspReference;
                                voucherData.cardInformation=adyenAdditionalResponseSuccess.additionalData.paymentMethod;
                                double amount=0;
                                try {

                                    // This value is in minor units, so "1150" gives 11.50. Text
                                    // that does not parse gives 0.
                                    amount=Double.parseDouble(adyenAdditionalResponseSuccess.additionalData.posAdditionalAmountsOriginalAmountValue)/100;
                                } catch (Exception e) {
                                    amount=0;
                                }
                                try {
                                    // A zero amount is replaced by the gratuity argument when one
                                    // is given, so a reprint can still show an amount.
                                    if (pBasics.isEquals(amount, 0.0D) && gratuity != null)
                                        amount = gratuity;

                                    voucherData.amount=psCommon.INSTANCE.getNotCurrencyFormat().format(amount)+" "+ adyenAdditionalResponseSuccess.additionalData.posAdditionalAmountsOriginalAmountCurrency;
                                } catch (Exception e) {
                                    voucherData.amount=adyenAdditionalResponseSuccess.additionalData.posAdditionalAmountsOriginalAmountValue+" "+ adyenAdditionalResponseSuccess.additionalData.posAdditionalAmountsOriginalAmountCurrency;
                                }
                            }
                        }
                    }
                }

                if (paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult!=null) {

                    if (paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData!=null) {

                        // For reversals the acquirer's POI id replaces the terminal name set
                        // earlier, and the acquirer transaction overrides the pspReference.
                        voucherData.term=paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData.AcquirerPOIID;
                        AdyenSaleToPOIResponse.AdyenAcquirerTransactionID transactionID=paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData.AcquirerTransactionID;
                        voucherData.transNumber=transactionID.TransactionID;
                        voucherData.authorizationNumber=paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentAcquirerData.ApprovalCode;
                        voucherData.responseCode="Approved";
                        Date fecha=pBasics.getDateFromRFC3339(transactionID.TimeStamp);
                        voucherData.date=pBasics.getShortStringFromDate(fecha);
                        voucherData.time=pBasics.getStringFromTime(fecha);
                    }

                    if (paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData != null) {
                        if (paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData != null) {
                            voucherData.maskedCard = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.MaskedPan;
                            voucherData.cardInformation = paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.PaymentBrand;
                            String[] entryMode=paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.PaymentInstrumentData.CardData.EntryMode;
                            if (entryMode!=null) contactless=Arrays.asList(entryMode).contains("Contactless");
                        }
                    }

                    if (paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp != null) {
                        try {
                            double amount=paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.AuthorizedAmount;
                            voucherData.amount =psCommon.INSTANCE.getNotCurrencyFormat().format(amount)+" "+ paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.Currency;
                        } catch (Exception e) {
                            voucherData.amount =paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.AuthorizedAmount+" "+ paymentResponse.SaleToPOIResponse.ReversalResponse.PaymentResult.AmountsResp.Currency;
                        }
                    }
                }
            }

        }

        // The footer label tells the two copies apart; Both has no label of its own because the
        // chain always prints one recipient at a time.
        switch (recipient) {
            case Commerce:

                voucherData.footer=cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_COMMERCE");
                break;

            case Customer:

                voucherData.footer=cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_CUSTOMER");
                break;

        }

        // The contactless image is encoded as a full-quality JPEG and used as the footer logo; if
        // it cannot be decoded no footer logo is added.
        if (contactless) {

            Bitmap bmp = BitmapFactory.decodeResource(psCommon.INSTANCE.getContextMain().getResources(),R.drawable.contactless);
            if (bmp!=null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                voucherData.footerLogo=byteArray;
            }

        }

        // A customer copy with the test flag set uses the embedded template; every other copy uses
        // the standard one.
        if (recipient== VoucherRecipient.Customer && test) {
            cExporterPaymentSkeleton.PrintVoucher(voucherData, "VoucherPrintPayEmbedded.xml");
        } else {
            cExporterPaymentSkeleton.PrintVoucher(voucherData, "VoucherPrintPay.xml");
        }
        // completion runs on the main looper 500 ms after printing is requested, so chained prints
        // and questions follow each other in order.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (completion != null) {
                completion.completed();
            }
        }, 500);
    }

    /**
     * A null callback is ignored. Without deferral the callback is posted to the calling thread's
     * looper. With deferral it always goes to the main looper, since both branches end there.
     * Either way it runs callbackDelayMs later and never inside this call.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean deferExecution, int resultCode, boolean result, Object payload) {

        if (callback == null) return;

        if (!deferExecution) {
            new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, result, payload), callbackDelayMs);
        } else {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, result, payload), callbackDelayMs);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(resultCode, result, payload), callbackDelayMs);
            }
        }
    }

    /**
     * Chosen instead of the Object overload when the payload's static type is String; the delivery
     * rules are the same.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean deferExecution, int resultCode, boolean result, String payload) {

        if (callback == null) return;

        if (!deferExecution) {
            new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, result, payload), callbackDelayMs);
        } else {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                new Handler(Looper.myLooper()).postDelayed(() -> callback.onResult(resultCode, result, payload), callbackDelayMs);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(resultCode, result, payload), callbackDelayMs);
            }
        }
    }

    /**
     * "0.00" rounds to two decimals with no grouping, for example 1234.5 gives "1234.50". A comma
     * decimal separator from the locale is replaced with a dot, and any exception gives "0.00".
     */
    public String getAmountString(double finalAmount) {

        DecimalFormat twoDecimalForm = new DecimalFormat("0.00");

        try {

            String rounded=twoDecimalForm.format(finalAmount);
            if (rounded==null) return "0.00";

            return rounded.replace(',','.');

        } catch (Exception e) {}

        return "0.00";
    }
    //endregion

    //region Shared callback inner classes
    private static class SaleRequestCallback implements GetAvailableDevicesCallback {

        /**
         * Device-lookup callback for sales; it keeps the request values along with the exporter
         * instance.
         */
        private final cExporterADYENNYC1 outer;
        double amount;
        double gratuity;
        String operation;
        ResponseCallback callback;

        SaleRequestCallback(cExporterADYENNYC1 outer, double amount, double gratuity, String operation, ResponseCallback callback){

            this.outer = outer;
            this.amount= amount;
            this.gratuity= gratuity;
            this.operation=operation;
            this.callback = callback;

        }

       public void onProcessResponse(int resultCode, boolean requested, Object result){

           // A lookup passes its result on only when the code is 0, the request went out and the
           // result is a String. Anything else is reported as -10 and false, which ProcessResponse
           // treats as a connection error when the payload is null.
           if ((resultCode == 0) && (requested) && (result instanceof String)){

               outer.SendResponseCallback(callback, true, resultCode, requested, result);

           }else{
               outer.SendResponseCallback(callback, true, -10, false, result);

           }
       }
    }

    /**
     * Void counterpart of SaleRequestCallback, with the same pass-on rule and the same -10 failure
     * code.
     */
    private static class VoidRequestCallback implements GetAvailableDevicesCallback {

        private final cExporterADYENNYC1 outer;
        double amount;
        String pOperation;
        cTicket.PaymentStructCommon paymentInfo;
        cExporterADYENNYC1.ResponseCallback callback;

        VoidRequestCallback(cExporterADYENNYC1 outer, double amount, String pOperation, cTicket.PaymentStructCommon paymentInfo, cExporterADYENNYC1.ResponseCallback callback) {
            this.outer = outer;
            this.amount = amount; this.pOperation = pOperation;
            this.paymentInfo = paymentInfo; this.callback = callback;
        }

        public void onProcessResponse(int resultCode, boolean resultParam, Object result) {

            if ((resultCode == 0) && (resultParam) && (result instanceof String)) {
                outer.SendResponseCallback(callback, true, resultCode, resultParam, result);
            } else {
                outer.SendResponseCallback(callback, true, -10, false, result);
            }
        }
    }

    /**
     * Runs a reprint on the main looper, keeping its own context to bring the activity back to
     * front afterwards.
     */
    private static class ReprintTask implements Runnable {

        private final cExporterADYENNYC1 outer;
        cTicket.PaymentStructCommon paymentInfo;
        Double gratuity;
        boolean forceNoCard;
        boolean printSecondVoucher;
        Context mContext;

        ReprintTask(cExporterADYENNYC1 outer, cTicket.PaymentStructCommon paymentInfo, Double gratuity, boolean forceNoCard, boolean printSecondVoucher, Context mContext) {
            this.outer = outer;
            this.paymentInfo = paymentInfo;
            this.gratuity = gratuity;
            this.forceNoCard = forceNoCard;
            this.printSecondVoucher = printSecondVoucher;
            this.mContext = mContext;
        }

        @Override
        public void run() {
            outer.showDialog();
            outer.sendReprint(paymentInfo, gratuity, forceNoCard, printSecondVoucher, new ResponseCallback() {
                @Override
                public void onResult(int resultCode, boolean result, Object payload) {
                    outer.bringToFront(mContext);
                    outer.dismissDialog();
                    // sendReprint_internal always reports result true, and this reports Success
                    // with an empty message whatever the callback carries.
                    outer.ExporterPaymentCallBackResult(PaymentResult.Success, "", resultCode);
                }
            });
        }
    }

    /**
     * Receives the store pay status requested by doAutoPayment and starts the terminal sale only
     * for an enrolled store.
     */
    private static class PaymentStoreStatusCallback implements cRestfulBase.RequestCallback {

        private final cExporterADYENNYC1 outer;
        double amount;
        Double gratuityAmount;
        String operation;
        boolean test;
        Context context;

        PaymentStoreStatusCallback(cExporterADYENNYC1 outer, double amount, Double gratuityAmount, String operation, boolean test, Context context) {
            this.outer = outer;
            this.amount = amount;
            this.gratuityAmount = gratuityAmount;
            this.operation = operation;
            this.test = test;
            this.context = context;
        }

        @Override
        public void onStep(String stepResult) {
        }

        @Override
        public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
            // the store's pay status must be read and the store enrolled
            boolean success = outer.isFactoryPayStatusSuccess(status) && outer.getFactoryPayStatus(result) != null && outer.getFactoryPayStatus(result).isStoreEnrolled;
            if (success) {
                // Currency and ticket are read back from the exporter, where doAutoPayment stored
                // them before the request.
                outer.doAutoPayment_ToDelete(context, amount, gratuityAmount, outer.mCurrency, test, operation, outer.ticketpago);
            } else {
                outer.PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
            }
        }
    }

    /**
     * Receives the store pay status requested by doVoid. For an enrolled store it opens the dialog
     * and sends the void.
     */
    private static class VoidStoreStatusCallback implements cRestfulBase.RequestCallback {

        private final cExporterADYENNYC1 outer;
        String operation;
        cTicket.PaymentStructCommon paymentInfo;
        Context context;

        VoidStoreStatusCallback(cExporterADYENNYC1 outer, String operation, cTicket.PaymentStructCommon paymentInfo, Context context) {
            this.outer = outer;
            this.operation = operation;
            this.paymentInfo = paymentInfo;
            this.context = context;
        }

        @Override
        public void onStep(String stepResult) {
        }

        @Override
        public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
            // the store's pay status must be read and the store enrolled
            boolean success = outer.isFactoryPayStatusSuccess(status) && outer.getFactoryPayStatus(result) != null && outer.getFactoryPayStatus(result).isStoreEnrolled;
            if (!success) {
                outer.PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("PAY_CLOUD_NOT_ENROLLED"), -1, true);
                return;
            }
            outer.showDialog();
            outer.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
            outer.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
            // Sends the amount doVoid put in mAmount, which is the ticket payment's amount when a
            // ticket was given.
            outer.sendVoid(outer.mAmount, operation, paymentInfo, new ResponseCallback() {
                @Override
                public void onResult(int resultCode, boolean resultParam, Object payload) {
                    outer.bringToFront(context);
                    outer.dismissDialog();
                    // A String payload is reported as a PaymentError with that text. Any other
                    // payload goes through ProcessResponse, whose result and detail are passed to
                    // the caller.
                    if (payload instanceof String) {
                        outer.PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) payload, resultCode, true);
                        return;
                    }
                    outer.ProcessResponse(resultCode, resultParam, payload);
                    outer.PrefetchExporterPaymentCallBackResult(outer.transactionResult, outer.transactionResultExtendedText, resultCode, true);
                }
            });
        }
    }
    //endregion

}
