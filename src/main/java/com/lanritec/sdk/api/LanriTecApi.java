/*
 * Static facade that talks to a payment gateway over HTTPS and drives a card reader through one
 * shared swiper controller. init must run first: it picks the production or test base URL and
 * certificate, and builds the controller with an inner callback object that receives every reader
 * event. Sign-on stores a user token, a session token and the merchant profile ID read from the
 * session token; each later gateway call sends the session token as Basic auth and, when the
 * response reports an invalid token, renews it once and repeats the call. startTransaction keeps
 * the pending transaction in static fields and starts the reader; swipe or chip events then
 * trigger authorization on an AsyncTask, results flow back to the reader and to the app's
 * TransactionCallbacks, and the stored state is cleared when a transaction ends. The app answers
 * reader prompts through the static confirm, select and send methods.
 */
package com.lanritec.sdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.lanritec.sdk.BuildConfig;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.config.ApplicationLocation;
import com.lanritec.sdk.api.config.HardwareType;
import com.lanritec.sdk.api.config.PinCapability;
import com.lanritec.sdk.api.config.ReadCapability;
import com.lanritec.sdk.api.merchant.MerchantProfileResponse;
import com.lanritec.sdk.api.serviceinfo.ServiceInformationResponse;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.transaction.BankCardCaptureType;
import com.lanritec.sdk.api.transaction.CardData;
import com.lanritec.sdk.api.transaction.CardSecurityData;
import com.lanritec.sdk.api.transaction.CardholderAuthenticationEntity;
import com.lanritec.sdk.api.transaction.ChipConditionCode;
import com.lanritec.sdk.api.transaction.CustomerPresence;
import com.lanritec.sdk.api.transaction.CvDataProvided;
import com.lanritec.sdk.api.transaction.EmvDataResponse;
import com.lanritec.sdk.api.transaction.PaymentEntryMode;
import com.lanritec.sdk.api.transaction.SendReceiptRequest;
import com.lanritec.sdk.api.transaction.SendReceiptResponse;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionCode;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.lanritec.sdk.api.transaction.auth.BankCardTransaction;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionRequest;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionResponse;
import com.lanritec.sdk.api.transaction.capture.BankCardCaptureRequest;
import com.lanritec.sdk.api.transaction.capture.BankCardCaptureResponse;
import com.lanritec.sdk.api.transaction.management.CancelTransactionRequest;
import com.lanritec.sdk.api.transaction.management.ReturnByIdRequest;
import com.lanritec.sdk.api.transaction.management.TransactionDetailsRequest;
import com.lanritec.sdk.api.transaction.management.TransactionDetailsResponse;
import com.lanritec.sdk.api.transaction.management.TransactionsFamilyRequest;
import com.lanritec.sdk.api.transaction.management.TransactionsFamilyResponse;
import com.lanritec.sdk.api.user.ChangePasswordRequest;
import com.lanritec.sdk.api.user.SessionTokenResponse;
import com.lanritec.sdk.api.user.SignOnRequest;
import com.lanritec.sdk.api.user.SignOnResponse;
import com.lanritec.sdk.api.util.NetworkUtils;
import com.lanritec.sdk.swiper.ICardSwipeData;
import com.lanritec.sdk.swiper.ISwiperController;
import com.lanritec.sdk.swiper.LoggedSwiperCallbacks;
import com.lanritec.sdk.swiper.SwiperController;
import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.swiper.enums.TransactionType;
import com.lanritec.sdk.utils.iM3CreditCardHelper;
import com.lanritec.sdk.utils.iM3Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Primary interface of the EVO SDK.
 */
public class LanriTecApi extends LoggedSwiperCallbacks {
    /**
     * Path segments appended to the base URL chosen in init: sign-on, token, service and merchant
     * calls use the first, authorization and capture calls the second, and the two query calls
     * join the third with one of the last two.
     */
    private static final String SERVICE_INFO_PATH = "/SIS.svc";
    private static final String TRANSACTION_PROCESSING_PATH = "/TPS.svc";
    private static final String TRANSACTION_MANAGEMENT_PATH = "/DataServices/TMS.svc";
    private static final String TRANSACTION_DETAIL_PATH = "/transactionsDetail";
    private static final String TRANSACTIONS_FAMILY_PATH = "/transactionsFamily";

    /**
     * Base URL for every request; it stays null until init runs, so every request method needs
     * init first.
     */
    private static String sBaseUrl;

    private static ApiConfiguration sConfiguration;
    /**
     * User identity token from a successful sign-on; renewSessionToken sends it as the Basic auth
     * user name with an empty password.
     */
    private static String sUserIdentityToken;
    /**
     * Session token sent as the Basic auth user name on gateway calls after sign-on; it is
     * replaced only through setSessionIdentityToken, so the merchant profile ID stays in step with
     * it.
     */
    private static String sSessionIdentityToken;
    /**
     * Merchant profile ID parsed from the session token; null before sign-on or after
     * removeAuthorizationInfo, empty when the token carries none.
     */
    private static String sMerchantProfileId;
    /**
     * App listener for the transaction in progress; the inner callbacks forward reader events only
     * while it is non-null, and stopSwiper clears it.
     */
    private static TransactionCallbacks sTransactionCallbacks;

    /**
     * Single reader-event receiver created in init; it also holds the per-transaction gateway
     * response and approval flag.
     */
    private static EvoSwiperCallbacks sSwiperCallbacks;
    /**
     * Reader controller shared by every swiper call here; null until init runs.
     */
    private static ISwiperController sSwiperController;
    /**
     * Pending transaction shared by startTransaction, the reader callbacks and sendPinEntry; set
     * by startTransaction and set to null by resetTransaction.
     */
    private static BankCardTransaction sTransaction;
    /**
     * Capture type, mode and currency are kept so waitAndRestartTransaction can start the same
     * transaction again; all three are cleared with sTransaction when a transaction ends.
     */
    private static CaptureType sCaptureType;
    private static CaptureMode sCaptureMode;
    private static CurrencyCode sCurrencyCode;

    public static void init(Context context, ApiConfiguration configuration) {
        // Logging is enabled only in debug builds of the SDK.
        iM3Logger.setEnabled(BuildConfig.DEBUG);

        sConfiguration = configuration;

        // The production flag selects both the gateway host and the certificate file NetworkUtils
        // uses for the SSL connection, so the two always change together.
        if (configuration.isProductionEnabled()) {
            sBaseUrl = "https://api.prod-gateway.example/2.1.25/REST";
            NetworkUtils.setCertificateFile("prod2019expiration.crt");
        } else {
            sBaseUrl = "https://api.uat-gateway.example/2.1.25/REST";
            NetworkUtils.setCertificateFile("uat2019expiration.crt");
        }

        // NetworkUtils gets the application context, while the controller below receives the
        // context exactly as passed.
        NetworkUtils.setContext(context.getApplicationContext());

        sSwiperCallbacks = new EvoSwiperCallbacks();
        // The controller reports all reader events to sSwiperCallbacks; it is built after
        // sConfiguration is stored because those callbacks read the configuration.
        sSwiperController = new SwiperController(context, sSwiperCallbacks);
    }

    // region Sign on APIs

    public static SignOnResponse signOn(SignOnRequest request) {
        // Signs on over GET with user name and password as Basic auth and the service key in the
        // query string. An IOException is only logged and leaves the response null, which is still
        // handed to SignOnResponse.create.
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/user?serviceKey=" + sConfiguration.getServiceKey();
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(request.getUsername(), request.getPassword()));
        ConnectionResponse response = null;

        try {
            response = NetworkUtils.performSslRequest(urlString, headers, null, null, NetworkUtils.HttpMethod.GET);
        } catch (IOException e) {
            iM3Logger.e(e);
        }

        SignOnResponse signOnResponse = SignOnResponse.create(response);
        // Tokens change only on success; a failed sign-on leaves any earlier tokens and merchant
        // profile ID untouched.
        if (signOnResponse.isSuccessful()) {
            sUserIdentityToken = signOnResponse.getUserAccessToken();
            setSessionIdentityToken(signOnResponse.getSessionToken());
        }

        return signOnResponse;
    }

    /**
     * Authenticates with the user name and current password rather than a session token, and
     * returns the raw body only on HTTP 200; any other status or a failed connection gives null.
     */
    public static String getPasswordExpirationForServiceKey(String username, String oldPassword) {
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/user/" + username + "/expiration?serviceKey=" + sConfiguration.getServiceKey();
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(username, oldPassword));
        ConnectionResponse response = null;

        try {
            response = NetworkUtils.performSslRequest(urlString, headers, null, null, NetworkUtils.HttpMethod.GET);
        } catch (IOException e) {
            iM3Logger.e(e);
        }

        if (response != null && response.getHttpStatusCode() == 200) {
            return response.getBody();
        }

        return null;
    }

    /**
     * PUT of the new-password body authenticated with user name and old password. The headers are
     * built once before the loop, so a retry after renewSessionToken resends the same credentials.
     */
    public static ApiResponse changePassword(ChangePasswordRequest request) {
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/user/" + request.getUsername() + "?serviceKey=" + sConfiguration.getServiceKey();
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(request.getUsername(), request.getOldPassword()));
        ConnectionResponse response = null;

        boolean shouldRetry = false;

        do {
            try {
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.PUT);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            ApiResponse apiResponse = ApiResponse.create(response, ApiResponse.class);
            // With shouldRetry starting false, the first invalid-token response sets it true and
            // triggers one renewal; on the second pass !shouldRetry is false, so that response is
            // returned whatever its token state. Each call therefore sends at most two requests,
            // and every retry loop below works the same way.
            shouldRetry = !shouldRetry && !apiResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return apiResponse;
            }
        } while (shouldRetry);

        return null;
    }

    /**
     * Gets a fresh session token using the user identity token; callers ignore the return value
     * and rely on the stored token. If sign-on never succeeded the user token is null, and string
     * concatenation makes the credentials encode "null:".
     */
    private static SessionTokenResponse renewSessionToken() {
        iM3Logger.i("Renewing session token.");
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/token?serviceKey=" + sConfiguration.getServiceKey();
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sUserIdentityToken, ""));
        ConnectionResponse response = null;

        try {
            response = NetworkUtils.performSslRequest(urlString, headers, null, null, NetworkUtils.HttpMethod.GET);
        } catch (IOException e) {
            iM3Logger.e(e);
        }

        SessionTokenResponse tokenResponse = SessionTokenResponse.create(response);

        if (tokenResponse.isSuccessful()) {
            setSessionIdentityToken(tokenResponse.getSessionToken());
        }

        return tokenResponse;
    }

    /**
     * Clears only sign-on state; configuration, reader controller and any pending transaction
     * stay, and later gateway calls send credentials built from a null token until signOn runs
     * again.
     */
    public static void removeAuthorizationInfo() {
        sUserIdentityToken = null;
        sMerchantProfileId = null;
        sSessionIdentityToken = null;
    }

    // End Region

    // Region Merchant Information and Profile

    public static ServiceInformationResponse getServiceInformation() {
        // Headers are built inside the loop, unlike changePassword, so the retry after renewal
        // picks up the new session token.
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/serviceInformation";
        ConnectionResponse response = null;

        boolean shouldRetry = false;

        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, null, NetworkUtils.HttpMethod.GET);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            ServiceInformationResponse serviceInformationResponse = ServiceInformationResponse.create(response);
            shouldRetry = !shouldRetry && !serviceInformationResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return serviceInformationResponse;
            }
        } while (shouldRetry);

        return null;
    }

    /**
     * Uses the ID parsed from the session token; before sign-on it is null and the URL then
     * contains the text "null".
     */
    public static MerchantProfileResponse getMerchantProfile() {
        return getMerchantProfile(sMerchantProfileId);
    }

    public static MerchantProfileResponse getMerchantProfile(String merchantProfileId) {
        // The merchant profile ID goes in the path and the configured service ID in the query
        // string.
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/merchProfile/" + merchantProfileId + "?serviceId=" + sConfiguration.getServiceId();
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                // getCommonAuthHeader already set "Content-Type"; HashMap keys are case-sensitive,
                // so this "Content-type" entry is kept alongside it.
                headers.put("Content-type", "application/json");
                response = NetworkUtils.performSslRequest(urlString, headers, null, null, NetworkUtils.HttpMethod.GET);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            MerchantProfileResponse merchantProfileResponse = MerchantProfileResponse.create(response);
            shouldRetry = !shouldRetry && !merchantProfileResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return merchantProfileResponse;
            }
        } while (shouldRetry);

        return null;
    }

    public static MerchantProfileResponse getMerchantProfiles (String serviceID) {
        // Lists profiles for a caller-given service ID instead of the configured one, with the
        // same headers and single-retry handling as getMerchantProfile.
        String urlString = sBaseUrl + SERVICE_INFO_PATH + "/merchProfile?serviceId=" + serviceID;
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                headers.put("Content-type", "application/json");
                response = NetworkUtils.performSslRequest(urlString, headers, null, null, NetworkUtils.HttpMethod.GET);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            MerchantProfileResponse merchantProfileResponse = MerchantProfileResponse.create(response);
            shouldRetry = !shouldRetry && !merchantProfileResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return merchantProfileResponse;
            }
        } while (shouldRetry);

        return null;

    }

    // End region

    // Region Transaction Management APIs

    public static TransactionsFamilyResponse getTransactionsFamily(TransactionsFamilyRequest request) {

        // POSTs the query body to the transaction management service; a token failure renews once
        // as in the other loops.
        String urlString = sBaseUrl + TRANSACTION_MANAGEMENT_PATH + TRANSACTIONS_FAMILY_PATH;
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            TransactionsFamilyResponse transactionsFamilyResponse = TransactionsFamilyResponse.create(response);
            shouldRetry = !shouldRetry && !transactionsFamilyResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return transactionsFamilyResponse;
            }
        } while (shouldRetry);

        return null;
    }

    public static TransactionDetailsResponse getTransactionDetails(TransactionDetailsRequest request) {
        // Same request shape as getTransactionsFamily, on the detail path.
        String urlString = sBaseUrl + TRANSACTION_MANAGEMENT_PATH + TRANSACTION_DETAIL_PATH;
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            TransactionDetailsResponse transactionDetailsResponse = TransactionDetailsResponse.create(response);
            shouldRetry = !shouldRetry && !transactionDetailsResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return transactionDetailsResponse;
            }
        } while (shouldRetry);

        return null;
    }

    // End Region

    // Region Transaction Processing APIs

    public static void startTransaction(
            TransactionData data,
            final CaptureMode captureMode,
            CaptureType captureType,
            CurrencyCode currencyCode,
            ApplicationConfigurationData appData,
            TransactionCallbacks callbacks
    ) {
        // Begins a reader-driven transaction: the passed TransactionData is mutated and stored,
        // together with capture settings and callbacks, replacing any earlier pending transaction.
        // Results arrive later through sTransactionCallbacks, not as a return value, and the
        // chosen CaptureType decides which request type the swipe and chip handlers send.
        BankCardTransaction transaction = new BankCardTransaction();
        data.setCardholderAuthenticationEntity(CardholderAuthenticationEntity.NONE);
        transaction.setTransactionData(data);
        transaction.setApplicationConfigurationData(appData);

        // Setting static variables here in order to retry the transaction if needed.
        sTransaction = transaction;
        sCaptureType = captureType;
        sCaptureMode = captureMode;
        sCurrencyCode = currencyCode;

        sTransactionCallbacks = callbacks;

        // Amount and cashback reach the reader before it starts, always as a goods transaction;
        // startSwiper then waits for a card, and the reader's events drive the rest.
        sSwiperController.setAmount(data.getAmount(), data.getCashBackAmount(), sCurrencyCode, TransactionType.GOODS);
        sSwiperController.startSwiper(sCaptureMode, sCaptureType);
    }

    public static BankCardTransactionResponse authorizeTransaction(BankCardTransactionRequest request) {
        String urlString = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId();
        // An application profile ID already in the request wins; only a missing one is filled from
        // the configuration. This method blocks on network I/O, so the callbacks here call it from
        // AsyncTask.doInBackground.
        if (request.getApplicationProfileId() == null) {
            request.setApplicationProfileId(sConfiguration.getApplicationProfileId());
        }
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            // A null response from an IOException is still passed to create; whether to retry
            // depends only on isTokenValid of the object create returns.
            BankCardTransactionResponse bankCardTransactionResponse = BankCardTransactionResponse.create(response);
            shouldRetry = !shouldRetry && !bankCardTransactionResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return bankCardTransactionResponse;
            }
        } while (shouldRetry);
        return null;
    }

    public static BankCardCaptureResponse captureTransaction(BankCardCaptureRequest request) {
        // Capture addresses an existing authorization by putting its transaction ID in the URL
        // path, and uses PUT instead of POST.
        String urlString = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId() + "/" + request.getTransactionId();
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.PUT);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            BankCardCaptureResponse bankCardCaptureResponse = BankCardCaptureResponse.create(response);
            shouldRetry = !shouldRetry && !bankCardCaptureResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return bankCardCaptureResponse;
            }
        } while (shouldRetry);

        return null;
    }

    public static BankCardTransactionResponse cancelTransaction(CancelTransactionRequest request) {
        // Reads the transaction ID from the request's difference data, so setDifferenceData must
        // be called first; performReversal uses this with an UNDO capture.
        String urlString = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId() + "/" + request.getDifferenceData().getTransactionId();
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.PUT);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            BankCardTransactionResponse bankCardTransactionResponse = BankCardTransactionResponse.create(response);
            shouldRetry = !shouldRetry && !bankCardTransactionResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return bankCardTransactionResponse;
            }
        } while (shouldRetry);

        return null;
    }

    public static BankCardTransactionResponse returnTransactionById(ReturnByIdRequest request) {
        // Posts to the same URL as authorizeTransaction; only the request body differs.
        String urlString = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId();
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            BankCardTransactionResponse bankCardTransactionResponse = BankCardTransactionResponse.create(response);
            shouldRetry = !shouldRetry && !bankCardTransactionResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return bankCardTransactionResponse;
            }
        } while (shouldRetry);

        return null;
    }

    public static SendReceiptResponse sendReceipt(SendReceiptRequest request) {
        // Receipts go to a fixed path under the processing service, not under the service ID.
        String urlString = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/sendReceipt";
        ConnectionResponse response = null;

        boolean shouldRetry = false;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                response = NetworkUtils.performSslRequest(urlString, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            SendReceiptResponse sendReceiptResponse = SendReceiptResponse.create(response);
            shouldRetry = !shouldRetry && !sendReceiptResponse.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            } else {
                return sendReceiptResponse;
            }
        } while (shouldRetry);

        return null;
    }

    // End Region

    // Region private helper methods

    private static Map<String, String> getCommonAuthHeader(String authNetCredentials) {
        // Every gateway call starts from this map: Basic auth, a JSON content type and a fixed
        // User-Agent string. A new map is made on each call, so callers may add entries without
        // affecting other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + authNetCredentials);
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322; .NET CLR 2.0.50215)");
        return headers;
    }

    /**
     * Builds Basic auth credentials as Base64 of "token:key" with no line breaks; for example
     * token "abc" with an empty key encodes "abc:" to "YWJjOg==". UTF-8 is always available on
     * Android, so the null return is reached only if the checked exception is thrown anyway.
     */
    private static String getEncodedAuthCredentials(String identityToken, String apiKey) {
        try {
            return Base64.encodeToString((identityToken + ":" + apiKey).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            iM3Logger.e(e);
            return null;
        }
    }

    /**
     * Stores the token, then Base64-decodes it and searches for the MPID attribute's value with a
     * non-greedy match. A decoded token containing <saml:Attribute AttributeName="MPID"
     * ...><saml:AttributeValue>AB_12</saml:AttributeValue> yields "AB_12". Because '.' does not
     * match line breaks by default, name and value must sit on one line, and only letters, digits
     * and underscores are captured.
     */
    private static void setSessionIdentityToken(String identityToken) {
        sSessionIdentityToken = identityToken;
        String decodedToken = new String(Base64.decode(identityToken, Base64.DEFAULT));

        Pattern pattern = Pattern.compile(
                "<saml:Attribute AttributeName=\"MPID\".*?" +
                        "<saml:AttributeValue>([a-zA-Z0-9_]+)</saml:AttributeValue>"
        );

        Matcher matcher = pattern.matcher(decodedToken);

        if (matcher.find()) {
            sMerchantProfileId = matcher.group(1);
            iM3Logger.i("Found merchant profile ID: " + sMerchantProfileId);
        } else {
            // A missing ID becomes an empty string rather than null, so getMerchantProfile() then
            // requests an empty path segment.
            sMerchantProfileId = "";
            iM3Logger.w("Couldn't find merchant profile ID in session token.");
        }
    }

    // End Region

    // Region Getters

    public static String getMerchantProfileId() {
        return sMerchantProfileId;
    }

    public static String getUserIdentityToken() {
        return sUserIdentityToken;
    }

    public static String getSessionIdentityToken() {
        return sSessionIdentityToken;
    }

    public static ApiConfiguration getConfiguration() {
        return sConfiguration;
    }

    /**
     * Null-safe form of getConfiguration().getApplicationProfileId(), returning null before init.
     */
    public static String getApplicationProfileId() {
        if (sConfiguration != null) {
            return sConfiguration.getApplicationProfileId();
        } else {
            return null;
        }
    }

    // End Region

    // Region Swiper API

    public static void stopSwiper() {
        // With the callbacks cleared, later reader events are no longer forwarded to the app; the
        // stored transaction fields stay set.
        sSwiperController.stopSwiper();
        sTransactionCallbacks = null;
    }

    // End Region

    // Region Callbacks (from EvoAPI to App)

    public enum TransactionError {
        /**
         * App-facing error codes; onError maps each SwiperError onto one of these, with
         * TERMINAL_ERROR as the default.
         */
        TERMINAL_ERROR,
        TERMINAL_BAD_READ,
        TERMINAL_TIMEOUT,
        TERMINAL_USE_ICC,
        TERMINAL_OPERATION_NOT_SUPPORTED,
        TERMINAL_BUSY,
        TERMINAL_INVALID_INPUT,
        TERMINAL_CONNECTION_ERROR,
        TERMINAL_COMMUNICATION_ERROR,
        TERMINAL_NOT_ICC,
        TERMINAL_INVALID_PIN,
        TERMINAL_SWIPE_CARD,
    }

    /**
     * Receives every reader event, forwards prompts to the app's listener, and runs gateway
     * authorization for swipes and chip reads. It alone writes the gateway response and approval
     * flag, which later decide what the reader is told and whether a reversal is sent.
     */
    private static class EvoSwiperCallbacks extends LoggedSwiperCallbacks {
        /**
         * Last gateway authorization response; read by the completion, failure and finish steps,
         * and null after resetTransaction.
         */
        private BankCardTransactionResponse mBankCardTransactionResponse;
        /**
         * Whether the last authorization succeeded; passed to the reader with online results and
         * required by isReversalRequired.
         */
        private boolean mGatewayApproved;

        // Region Callbacks from App to EVO API

        void retryTransaction(boolean isOverride) {
            // Called through confirmOverride after an "AP DUPE" response. When the override is
            // confirmed, the stored transaction is resubmitted with the OVERRIDE code. When it is
            // refused, a chip transaction still has secure EMV data (swipes set it to null), so
            // the reader gets a fixed host response and finishes the card itself; a swipe is
            // reported DECLINED at once.
            if (isOverride) {
                sTransaction.getTransactionData().setTransactionCode(TransactionCode.OVERRIDE);
                retryTransaction(sTransaction);
            } else if (sTransaction.getTenderData().getSecureEmvData() != null) {
                sSwiperController.sendOnlineProcessingResult(
                        "8A023035",
                        null,
                        null,
                        null,
                        mGatewayApproved);
            } else {
                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onTransactionCompleted(TransactionResult.DECLINED, mBankCardTransactionResponse);
                }
            }
        }

        /**
         * Sends a fresh authorization that reuses the stored transaction data and tender data
         * objects but carries no application configuration and no request type. The call runs on a
         * background thread and onPostExecute on the main thread; completion is chosen by entry
         * mode, and entry modes other than MSR track data and reliable chip get no follow-up.
         */
        private void retryTransaction(final BankCardTransaction retryTransaction) {
            final BankCardTransactionRequest request = new BankCardTransactionRequest();
            BankCardTransaction transaction = new BankCardTransaction();
            transaction.setTransactionData(retryTransaction.getTransactionData());
            transaction.setTenderData(retryTransaction.getTenderData());
            request.setTransaction(transaction);

            new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                @Override
                protected BankCardTransactionResponse doInBackground(Void... voids) {
                    return authorizeTransaction(request);
                }

                @Override
                protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                    mBankCardTransactionResponse = bankCardTransactionResponse;

                    if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                        mGatewayApproved = true;
                        // Records the gateway ID so performReversal can refer to this
                        // authorization.
                        sTransaction.setTransactionId(mBankCardTransactionResponse.getTransactionId());
                        if (retryTransaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.TRACK_DATA_FROM_MSR) {
                            completeSwipeTransaction();
                        } else if (retryTransaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.CHIP_RELIABLE) {
                            completeEmvTransaction();
                        }
                    } else {
                        mGatewayApproved = false;
                        if (retryTransaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.TRACK_DATA_FROM_MSR) {
                            handleSwipeFailure();
                        } else if (retryTransaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.CHIP_RELIABLE) {
                            handleEmvFailure();
                        }
                    }
                }
            }.execute();
        }

        /**
         * Tells the reader how the gateway answered so the card can finish its EMV flow. Without
         * EMV data in the response, one of four fixed codes is chosen: success with status code
         * "10" sends "8A023130", other successes "8A023030", failure with code "2" sends
         * "8A023032", other failures "8A023035". With EMV data, a non-empty authorization response
         * code is passed through and the issuer fields are forwarded as received.
         */
        private void completeEmvTransaction() {
            sTransaction.setTransactionId(mBankCardTransactionResponse.getTransactionId());

            EmvDataResponse emv = mBankCardTransactionResponse.getEmvDataResponse();

            // The approval flag is recomputed from this response, and it is the value
            // sendOnlineProcessingResult and isReversalRequired later see.
            mGatewayApproved = mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL;

            String hostResponse, issuerAuthData, issuerScriptTemplate1, issuerScriptTemplate2;

            if (emv == null) {
                if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                    hostResponse = mBankCardTransactionResponse.getTransactionStatusCode().equals("10") ? "8A023130" : "8A023030";
                    sSwiperController.sendOnlineProcessingResult(hostResponse, null, null, null, true);
                } else {
                    hostResponse = mBankCardTransactionResponse.getTransactionStatusCode().equals("2") ? "8A023032" : "8A023035";
                    sSwiperController.sendOnlineProcessingResult(hostResponse, null, null, null, false);
                }
                // The early return skips the issuer fields, which exist only inside the EMV
                // response.
                return;
            }

            // TextUtils.isEmpty is true for null and "", so either one falls back to the same
            // fixed code choice as above.
            if (TextUtils.isEmpty(emv.getAuthorizationResponseCode())) {

                if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                    hostResponse = mBankCardTransactionResponse.getTransactionStatusCode().equals("10") ? "8A023130" : "8A023030";
                } else {
                    hostResponse = mBankCardTransactionResponse.getTransactionStatusCode().equals("2") ? "8A023032" : "8A023035";
                }

            } else {
                hostResponse = emv.getAuthorizationResponseCode();
            }

            issuerAuthData = emv.getIssuerAuthenticationData();
            if (!TextUtils.isEmpty(issuerAuthData)) {
                issuerAuthData = emv.getIssuerAuthenticationData();
            }

            issuerScriptTemplate1 = emv.getIssuerScriptTemplate1();
            if (!TextUtils.isEmpty(issuerScriptTemplate1)) {
                issuerScriptTemplate1 = emv.getIssuerScriptTemplate1();
            }

            issuerScriptTemplate2 = emv.getIssuerScriptTemplate2();
            if (!TextUtils.isEmpty(issuerScriptTemplate2)) {
                issuerScriptTemplate2 = emv.getIssuerScriptTemplate2();
            }

            sSwiperController.sendOnlineProcessingResult(hostResponse,
                    issuerScriptTemplate1,
                    issuerScriptTemplate2,
                    issuerAuthData,
                    mGatewayApproved);
        }

        // End Region

        // Region Callbacks from Swiper to to EVO API

        @Override
        public void onDeviceConnected() {
            // Each override calls the base class first, then forwards to the app only when a
            // listener is registered, so events after stopSwiper reach only the base class.
            super.onDeviceConnected();

            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onDeviceConnected();
            }
        }

        @Override
        public void onDeviceHere(boolean isSwiperHere) {
            super.onDeviceHere(isSwiperHere);
            // Only an absent reader is reported; a present one causes no app callback.
            if (!isSwiperHere && sTransactionCallbacks != null) {
                sTransactionCallbacks.onNoDeviceFound();
            }
        }

        @Override
        public void onNoDeviceFound() {
            super.onNoDeviceFound();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onNoDeviceFound();
            }
        }

        @Override
        public void onReadyForCard() {
            super.onReadyForCard();
            // The reader's ready state reaches the app as waiting for a card.
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onWaitingForCard();
            }
        }

        @Override
        public void onCardDetected() {
            super.onCardDetected();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onCardInserted();
            }
        }

        /**
         * Builds the swipe authorization and mutates sTransaction with MSR tender data, track-data
         * entry mode and merchant authentication. Without a listener it returns a request with
         * neither type nor transaction. It runs inside doInBackground, so the app's onCardSwiped
         * is invoked on a background thread, not the main thread.
         */
        private BankCardTransactionRequest getSwipeRequest(final BankCardTransactionRequest.Type requestType, final ICardSwipeData swipeData) {
            BankCardTransactionRequest request = new BankCardTransactionRequest();

            if (sTransactionCallbacks != null) {
                request.setType(requestType.getTypeString());

                TenderData tenderData = getSwipeTenderData(swipeData);
                tenderData.setCardholderIdType("NoEAuth");
                TransactionData transactionData = getTransactionData(PaymentEntryMode.TRACK_DATA_FROM_MSR);
                transactionData.setCardholderAuthenticationEntity(CardholderAuthenticationEntity.MERCH);

                sTransaction.setTenderData(tenderData);

                // A chip card read by swipe reports MSR plus EMV and ICC capability; any other
                // card reports MSR only.
                if (swipeData.isIcc()) {
                    sTransaction.getApplicationConfigurationData().setReadCapability(ReadCapability.MSREMVICC);
                } else {
                    sTransaction.getApplicationConfigurationData().setReadCapability(ReadCapability.HAS_MSR);
                }

                sTransactionCallbacks.onCardSwiped(
                        swipeData.getMaskedPan(),
                        swipeData.getCardholderName(),
                        swipeData.getExpirationMonth(),
                        swipeData.getExpirationYear());

                sTransaction.setTenderData(tenderData);
                sTransaction.setTransactionData(transactionData);
                request.setTransaction(sTransaction);
            }

            return request;
        }

        @Override
        public void onSwipeDetected(final ICardSwipeData swipeData) {
            super.onSwipeDetected(swipeData);

            // sCaptureType must have been set by startTransaction, since a switch on a null enum
            // throws NullPointerException. The three cases differ only in request type, and a
            // capture type not listed starts no request; each request is built and sent off the
            // main thread and its result handled in onPostExecute on the main thread.
            switch (sCaptureType) {
                case AUTH_AND_CAPTURE:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getSwipeRequest(BankCardTransactionRequest.Type.AUTHORIZE_AND_CAPTURE, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                            mBankCardTransactionResponse = bankCardTransactionResponse;
                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeSwipeTransaction();
                            } else {
                                handleSwipeFailure();
                            }
                        }
                    }.execute();
                    break;
                case AUTH_ONLY:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getSwipeRequest(BankCardTransactionRequest.Type.AUTHORIZE, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                            mBankCardTransactionResponse = bankCardTransactionResponse;

                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeSwipeTransaction();
                            } else {
                                handleSwipeFailure();
                            }
                        }
                    }.execute();
                    break;
                case RETURN_UNLINKED:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getSwipeRequest(BankCardTransactionRequest.Type.RETURN_UNLINKED, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                            mBankCardTransactionResponse = bankCardTransactionResponse;

                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeSwipeTransaction();
                            } else {
                                handleSwipeFailure();
                            }
                        }
                    }.execute();
                    break;
            }
        }

        /**
         * Runs only with a listener; it reports APPROVED with the response, and the
         * per-transaction state is cleared as soon as that callback returns.
         */
        private void completeSwipeTransaction() {
            if (sTransactionCallbacks != null) {
                sTransaction.setTransactionId(mBankCardTransactionResponse.getTransactionId());
                sTransactionCallbacks.onTransactionCompleted(TransactionResult.APPROVED, mBankCardTransactionResponse);

                resetTransaction();
            }
        }

        /**
         * Builds swipe tender data from the reader's encrypted track 2 data and key serial number.
         * Secure EMV data is set to null here, and retryTransaction relies on that to tell a swipe
         * from a chip read.
         */
        private TenderData getSwipeTenderData(ICardSwipeData swipeData) {
            TenderData tenderData = new TenderData();
            if (sConfiguration.isProductionEnabled()) {
                tenderData.setVendorId("YOUR_VENDOR_ID");
            } else {
                tenderData.setVendorId("YOUR_VENDOR_ID");
            }
            tenderData.setEncryptionKeyId(swipeData.getKsn());
            tenderData.setDeviceSerialNumber(swipeData.getDeviceSerialNumber());
            tenderData.setSecureEmvData(null);
            tenderData.setSecurePaymentAccountData(swipeData.getTrack2());

            // Chip card with fallback gives MSR_CHIP_FAILURE, chip card without fallback gives
            // MSE_CHIP_CARD_OVERRIDE, and a card without a chip gives MSR_NOT_CHIP.
            if (swipeData.isIcc()) {
                if (swipeData.isFallback()) {
                    tenderData.setChipConditionCode(ChipConditionCode.MSR_CHIP_FAILURE);
                } else {
                    tenderData.setChipConditionCode(ChipConditionCode.MSE_CHIP_CARD_OVERRIDE);
                }
            } else {
                tenderData.setChipConditionCode(ChipConditionCode.MSR_NOT_CHIP);
            }

            // Card Data
            CardData cardData = new CardData();
            cardData.setCardholderName(swipeData.getCardholderName());
            cardData.setExpirationDate(swipeData.getExpirationMonth() + swipeData.getExpirationYear());
            // The masked PAN serves both to derive the card type and as the PAN sent in the card
            // data.
            cardData.setCardType(iM3CreditCardHelper.getCardType(swipeData.getMaskedPan()));
            cardData.setPan(swipeData.getMaskedPan());
            tenderData.setCardData(cardData);

            // Card Security Data
            CardSecurityData cardSecurityData = new CardSecurityData();
            cardSecurityData.setCvDataProvided(CvDataProvided.NOT_SET);
            tenderData.setCardSecurityData(cardSecurityData);

            return tenderData;
        }

        /**
         * "AP DUPE" in the status message asks the app for override confirmation and keeps the
         * transaction state for confirmOverride; any other failure reports DECLINED and resets.
         * Without a listener neither happens and the state is kept.
         */
        private void handleSwipeFailure() {
            if ("AP DUPE".equals(mBankCardTransactionResponse.getStatusMessage())) {
                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onRequestOverrideConfirmation();
                }
            } else {
                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onTransactionCompleted(TransactionResult.DECLINED, mBankCardTransactionResponse);

                    resetTransaction();
                }
            }
        }

        @Override
        public void onRequestSetAmount() {
            super.onRequestSetAmount();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestSetAmount();
            }
        }

        @Override
        public void onRequestApplicationSelection(ArrayList<String> applicationList) {
            // The app answers with selectApplication, whose index refers to this list.
            super.onRequestApplicationSelection(applicationList);
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestApplicationSelection(applicationList);
            }
        }

        @Override
        public void onRequestFinalConfirmation(BigDecimal amount) {
            // The reader's final confirmation request reaches the app as amount confirmation; the
            // answer returns through confirmAmount.
            super.onRequestFinalConfirmation(amount);
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestAmountConfirmation(amount);
            }
        }

        @Override
        public void onRequestPinEntry() {
            // The app answers through sendPinEntry, which needs the stored tender card data.
            super.onRequestPinEntry();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestPinEntry();
            }
        }

        @Override
        public void onPinEncrypted(String encryptedPin, String pinKsn) {
            // The encrypted PIN and its key serial number go only to the base class; nothing from
            // them is added to the gateway request.
            super.onPinEncrypted(encryptedPin, pinKsn);
        }

        @Override
        public void onRequestVerifyId(String data) {
            // The reader's verification data is not passed on; the app's answer returns through
            // confimIdVerified.
            super.onRequestVerifyId(data);
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestVerifyId();
            }
        }

        /**
         * Chip path, where the reader asks for gateway authorization after reading the card. It
         * dispatches on sCaptureType like onSwipeDetected, but AUTH_ONLY alone goes through
         * processTransactionResponse, which also copies the cardholder name onto the response.
         */
        @Override
        public void onRequestOnlineProcessing(final ICardSwipeData swipeData) {
            super.onRequestOnlineProcessing(swipeData);

            switch (sCaptureType) {
                case AUTH_AND_CAPTURE:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getEmvRequest(BankCardTransactionRequest.Type.AUTHORIZE_AND_CAPTURE, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                            mBankCardTransactionResponse = bankCardTransactionResponse;

                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeEmvTransaction();
                            } else {
                                handleEmvFailure();
                            }
                        }
                    }.execute();
                    break;
                case AUTH_ONLY:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getEmvRequest(BankCardTransactionRequest.Type.AUTHORIZE, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                            processTransactionResponse(bankCardTransactionResponse, swipeData);
                        }
                    }.execute();
                    break;
                case RETURN_UNLINKED:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getEmvRequest(BankCardTransactionRequest.Type.RETURN_UNLINKED, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                            mBankCardTransactionResponse = bankCardTransactionResponse;

                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeEmvTransaction();
                            } else {
                                handleEmvFailure();
                            }
                        }
                    }.execute();
                    break;
            }
        }

        /**
         * Stores the response with the reader's cardholder name, then sends success to
         * completeEmvTransaction and failure to handleEmvFailure.
         */
        private void processTransactionResponse(BankCardTransactionResponse response, ICardSwipeData swipeData) {
            mBankCardTransactionResponse = response;
            mBankCardTransactionResponse.setCardholderName(swipeData.getCardholderName());

            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                completeEmvTransaction();
            } else {
                handleEmvFailure();
            }
        }

        /**
         * Builds the chip authorization and rewrites sTransaction with new EMV tender data, chip
         * entry mode with ICC authentication, and a fixed application configuration. The request
         * carries sTransaction itself, so later steps see the same objects that were sent.
         */
        private BankCardTransactionRequest getEmvRequest(BankCardTransactionRequest.Type requestType, ICardSwipeData swipeData) {
            TenderData emv = getEmvTenderData(swipeData);
            // This replaces the "PIN" cardholder ID type set in getEmvTenderData, so the request
            // goes out with "NoEAuth".
            emv.setCardholderIdType("NoEAuth");

            TransactionData transactionData = getTransactionData(PaymentEntryMode.CHIP_RELIABLE);

            sTransaction.setTenderData(emv);

            transactionData.setCardholderAuthenticationEntity(CardholderAuthenticationEntity.ICC);

            sTransaction.setTransactionData(transactionData);

            BankCardTransaction transaction = new BankCardTransaction();
            transaction.setTenderData(emv);
            transaction.setTransactionData(transactionData);
            ApplicationConfigurationData applicationConfigurationData = new ApplicationConfigurationData();
            applicationConfigurationData.setApplicationAttended(true);
            applicationConfigurationData.setApplicationLocation(ApplicationLocation.ON_PREMISES);
            applicationConfigurationData.setHardwareType(HardwareType.PC);
            applicationConfigurationData.setPinCapability(PinCapability.PIN_VERIFIED_BY_DEVICE);
            applicationConfigurationData.setReadCapability(ReadCapability.MSREMVICC);
            applicationConfigurationData.setEMVTerminalData(sTransaction.getApplicationConfigurationData().getEMVTerminalData()); // Keeping EMVTerminalData from the current configuration.
            // The configuration passed to startTransaction is dropped here, except for the EMV
            // terminal data copied above.
            sTransaction.setApplicationConfigurationData(applicationConfigurationData);
            BankCardTransactionRequest request = new BankCardTransactionRequest();
            request.setTransaction(sTransaction);
            request.setType(requestType.getTypeString());

            return request;
        }

        /**
         * Reuses and mutates the TransactionData stored by startTransaction, so amounts and codes
         * set there carry into the request; a new object is made only when none is stored.
         */
        private TransactionData getTransactionData(PaymentEntryMode entryMode) {
            TransactionData transactionData = sTransaction.getTransactionData();
            if (transactionData == null) {
                transactionData = new TransactionData();
            }

            transactionData.setScoreThreshold("");
            transactionData.setCustomerPresence(CustomerPresence.PRESENT);
            transactionData.setPaymentEntryMode(entryMode);
            return transactionData;
        }

        /**
         * Builds chip tender data from the reader's TLV data, encrypted track 2 and key serial
         * number. Card type, PAN, cardholder name and sequence number are set only when the reader
         * supplied them; the expiration date is always set.
         */
        private TenderData getEmvTenderData(ICardSwipeData swipeData) {
            TenderData emv = new TenderData();
            if (sConfiguration.isProductionEnabled()) {
                emv.setVendorId("YOUR_VENDOR_ID");
            } else {
                emv.setVendorId("YOUR_VENDOR_ID");
            }
            emv.setEncryptionKeyId(swipeData.getKsn());
            emv.setDeviceSerialNumber(swipeData.getDeviceSerialNumber());
            emv.setSecureEmvData(swipeData.getTlvData());
            emv.setSecurePaymentAccountData(swipeData.getTrack2());
            emv.setCardholderIdType("PIN");
            emv.setTenderType("NotSet");

            CardData cardData = new CardData();
            cardData.setExpirationDate(swipeData.getExpirationMonth() + swipeData.getExpirationYear());

            if (swipeData.getMaskedPan() != null) {
                cardData.setCardType(iM3CreditCardHelper.getCardType(swipeData.getMaskedPan()));
                cardData.setPan(swipeData.getMaskedPan());
            }

            if (swipeData.getCardholderName() != null) {
                cardData.setCardholderName(swipeData.getCardholderName());
            }

            if (swipeData.getCardSequenceNumber() != null) {
                cardData.setCardSequenceNumber(swipeData.getCardSequenceNumber());
            }

            emv.setCardData(cardData);

            CardSecurityData cardSecurityData = new CardSecurityData();
            cardSecurityData.setCvDataProvided(CvDataProvided.NOT_SET);
            emv.setCardSecurityData(cardSecurityData);

            return emv;
        }

        private void handleEmvFailure() {
            // On "AP DUPE" the OVERRIDE code is set on the stored transaction data before asking
            // the app, so confirmOverride(true) resubmits it as an override.
            if ("AP DUPE".equals(mBankCardTransactionResponse.getStatusMessage())) {
                if (sTransactionCallbacks != null) {
                    sTransaction.getTransactionData().setTransactionCode(TransactionCode.OVERRIDE);
                    sTransactionCallbacks.onRequestOverrideConfirmation();
                }
            } else {
                // With a status present, the issuer fields from the gateway's EMV response go to
                // the device, and an empty response code falls back to a fixed decline code.
                // Without a status or EMV data, nulls are sent so the card still completes its flow.
                if (mBankCardTransactionResponse.getStatus() != null && mBankCardTransactionResponse.getEmvDataResponse() != null) {
                    final String hostResponse = mBankCardTransactionResponse.getEmvDataResponse().getAuthorizationResponseCode();
                    final String authorizationResponseCode = TextUtils.isEmpty(hostResponse) ? "8A023035" : hostResponse;
                    final String issuerAuthData = mBankCardTransactionResponse.getEmvDataResponse().getIssuerAuthenticationData();
                    final String issuerScriptTemplate1 = mBankCardTransactionResponse.getEmvDataResponse().getIssuerScriptTemplate1();
                    final String issuerScriptTemplate2 = mBankCardTransactionResponse.getEmvDataResponse().getIssuerScriptTemplate2();

                    sSwiperController.sendOnlineProcessingResult(
                            authorizationResponseCode,
                            issuerScriptTemplate1,
                            issuerScriptTemplate2,
                            issuerAuthData,
                            mGatewayApproved
                    );
                } else {
                    sSwiperController.sendOnlineProcessingResult(
                            null,
                            null,
                            null,
                            null,
                            mGatewayApproved
                    );
                }
            }
        }

        @Override
        public void onRequestDisplayText(DisplayText displayText) {
            // Display requests from the reader stay with the base class and are not shown to the
            // app.
            super.onRequestDisplayText(displayText);
        }

        @Override
        public void onReturnEmvTransactionResult(TransactionResult transactionResult, String cardInfoTlvData) {
            super.onReturnEmvTransactionResult(transactionResult, cardInfoTlvData);

            // Only a reversal-required result after gateway approval triggers a reversal; every
            // other result finishes the transaction.
            if (isReversalRequired(transactionResult)) {
                performReversal(cardInfoTlvData);
            } else {
                finishEmvTransaction();
            }
        }

        /**
         * Reports the outcome from the gateway response, not from the reader's result: no response
         * or no transaction gives DECLINED, a SUCCESSFUL status gives APPROVED, and any other
         * status gives DEVICE_ERROR.
         */
        private void finishEmvTransaction() {
            TransactionResult status;
            if (mBankCardTransactionResponse == null || sTransaction == null) {
                status = TransactionResult.DECLINED;
            } else if (mBankCardTransactionResponse != null) {
                if (sCaptureType == CaptureType.RETURN_UNLINKED && mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                    status = TransactionResult.APPROVED;
                } else if (mBankCardTransactionResponse.getStatus() != null && mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                    status = TransactionResult.APPROVED;
                } else {
                    status = TransactionResult.DEVICE_ERROR;
                }
            } else if (sTransaction.getTenderData() != null && mBankCardTransactionResponse.getStatus() != null) {
                EmvDataResponse data = new EmvDataResponse();

                String secureEmvData = sTransaction.getTenderData().getSecureEmvData();
                int startNdx = sTransaction.getTenderData().getSecureEmvData().indexOf("4F07") + 4;
                String applicationId = secureEmvData.substring(startNdx, startNdx + 14);
                data.setApplicationId(applicationId);

                startNdx = secureEmvData.indexOf("9F2608") + 6;
                String cryptogram = null;
                if (startNdx > 6) {
                    cryptogram = secureEmvData.substring(startNdx, startNdx + 16);
                    data.setCryptogram(cryptogram);
                }

                startNdx = secureEmvData.indexOf("9B02") + 4;
                String tsi = null;
                if (startNdx > 4) {
                    tsi = secureEmvData.substring(startNdx, startNdx + 2);
                    data.setTransactionStatusInformation(tsi);
                }
                startNdx = secureEmvData.indexOf("9C01") + 4;
                String transactionType = null;
                if (startNdx > 4) {
                    transactionType = secureEmvData.substring(startNdx, startNdx + 2);
                    data.setTransactionType(transactionType);
                }

                mBankCardTransactionResponse.setEmvDataResponse(data);
                status = TransactionResult.DECLINED;
            } else {
                status = TransactionResult.DECLINED;
            }

            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onTransactionCompleted(status, mBankCardTransactionResponse);
            }
            // The reset runs even when no listener is registered, unlike the swipe completion
            // path.
            resetTransaction();
        }

        /**
         * Undoes an approved authorization the card refused: an UNDO capture with the stored
         * transaction ID, plus the reader's TLV data when present, goes through cancelTransaction
         * in the background.
         */
        private void performReversal(final String cardInfoTlvData) {
            final CancelTransactionRequest request = new CancelTransactionRequest();

            BankCardCapture bankCardCapture = new BankCardCapture();
            bankCardCapture.setType(BankCardCaptureType.UNDO.getTypeString());
            bankCardCapture.setTransactionId(sTransaction.getTransactionId());

            if (!TextUtils.isEmpty(cardInfoTlvData)) {
                TenderData tenderData = new TenderData();
                tenderData.setSecureEmvData(cardInfoTlvData);
                if (sConfiguration.isProductionEnabled()) {
                    tenderData.setVendorId("YOUR_VENDOR_ID");
                } else {
                    tenderData.setVendorId("YOUR_VENDOR_ID");
                }
                bankCardCapture.setTenderData(tenderData);
            }
            request.setDifferenceData(bankCardCapture);

            new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                @Override
                protected BankCardTransactionResponse doInBackground(Void... voids) {
                    return cancelTransaction(request);
                }

                @Override
                protected void onPostExecute(BankCardTransactionResponse bankCardTransactionResponse) {
                    if (sTransactionCallbacks != null) {
                        // The app receives DECLINED with the cancel response, not the original
                        // authorization; state resets only when a listener exists.
                        sTransactionCallbacks.onTransactionCompleted(TransactionResult.DECLINED, bankCardTransactionResponse);
                        resetTransaction();
                    }
                }
            }.execute();
        }

        /**
         * For example, REVERSAL_REQUIRED after an approved AUTH_ONLY gives true; the same result
         * for RETURN_UNLINKED, or after a gateway decline, gives false and finishEmvTransaction
         * runs.
         */
        private boolean isReversalRequired(TransactionResult transactionResult) {
            return transactionResult == TransactionResult.REVERSAL_REQUIRED
                    && sCaptureType != CaptureType.RETURN_UNLINKED
                    && mGatewayApproved;
        }

        @Override
        public void onError(SwiperError error) {
            super.onError(error);

            // Default for any error not matched in the switch below.
            TransactionError transactionError = TransactionError.TERMINAL_ERROR;

            // Without a listener nothing is reported and nothing is reset.
            if (sTransactionCallbacks != null) {
                switch (error) {
                    case BAD_READ:
                        transactionError = TransactionError.TERMINAL_BAD_READ;
                        break;
                    // Errors that call for another entry method report the error and restart the
                    // same transaction after a delay, returning before resetTransaction so the
                    // stored transaction survives for the restart.
                    case USE_ICC:
                        transactionError = TransactionError.TERMINAL_USE_ICC;
                        sTransactionCallbacks.onTransactionError(transactionError);
                        waitAndRestartTransaction();
                        return;
                    case TIMEOUT:
                        transactionError = TransactionError.TERMINAL_TIMEOUT;
                        break;
                    case NOT_SUPPORTED:
                        transactionError = TransactionError.TERMINAL_OPERATION_NOT_SUPPORTED;
                        break;
                    case BUSY:
                        transactionError = TransactionError.TERMINAL_BUSY;
                        break;
                    case INVALID_INPUT:
                        transactionError = TransactionError.TERMINAL_INVALID_INPUT;
                        break;
                    case UNKNOWN:
                        transactionError = TransactionError.TERMINAL_ERROR;
                        break;
                    case CONNECTION_ERROR:
                        transactionError = TransactionError.TERMINAL_CONNECTION_ERROR;
                        break;
                    case COMMUNICATION_ERROR:
                        transactionError = TransactionError.TERMINAL_COMMUNICATION_ERROR;
                        break;
                    case NOT_ICC:
                        transactionError = TransactionError.TERMINAL_NOT_ICC;
                        sTransactionCallbacks.onTransactionError(transactionError);
                        waitAndRestartTransaction();
                        return;
                    case INVALID_PIN:
                        transactionError = TransactionError.TERMINAL_INVALID_PIN;
                        break;
                    case SWIPE_CARD:
                        transactionError = TransactionError.TERMINAL_SWIPE_CARD;
                        sTransactionCallbacks.onTransactionError(transactionError);
                        waitAndRestartTransaction();
                        return;
                }

                // INVALID_PIN leaves the transaction state in place; every other error reaching
                // here clears it before the app is told.
                if (error != SwiperError.INVALID_PIN) {
                    resetTransaction();
                }

                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onTransactionError(transactionError);
                }
            }
        }

        /**
         * Posts the restart to the main thread after 2000 ms and reads the stored transaction,
         * capture settings and listener only when the delay ends, so calls made in between change
         * what is restarted.
         */
        private void waitAndRestartTransaction() {
            if (sTransactionCallbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTransaction(
                                sTransaction.getTransactionData(),
                                sCaptureMode,
                                sCaptureType,
                                sCurrencyCode,
                                sTransaction.getApplicationConfigurationData(),
                                sTransactionCallbacks
                        );
                    }
                }, 2000L);
            }
        }

        /**
         * Clears per-transaction state and the reader's forced-fallback flag; the app listener and
         * sign-on state stay.
         */
        private void resetTransaction() {
            sTransaction = null;
            mBankCardTransactionResponse = null;
            mGatewayApproved = false;
            sCaptureType = null;
            sCaptureMode = null;
            sCurrencyCode = null;
            sSwiperController.setForcedFallback(false);
        }

        // End Region
    }

    // Region Calls from App to EVO API

    public static void confirmOverride(boolean processOverride) {
        // The app's answer to onRequestOverrideConfirmation: true resubmits as an override, false
        // declines.
        sSwiperCallbacks.retryTransaction(processOverride);
    }

    public static void selectApplication(int index) {
        sSwiperController.sendApplicationSelection(index);
    }

    public static void confirmAmount(boolean isConfirmed) {
        sSwiperController.sendFinalConfirmationResult(isConfirmed);
    }

    public static void sendPinEntry(String pin) {
        // Passes the entered PIN with the PAN from the stored tender data, so sTransaction, its
        // tender data and its card data must already be set.
        sSwiperController.sendPinEntryResult(pin, sTransaction.getTenderData().getCardData().getPan());
    }

    public static void confimIdVerified(boolean isVerified) {
        sSwiperController.sendVerifyIdResult(isVerified);
    }

    // End Region

    public static void setForceFallback(boolean fallback) {
        // Forced fallback stays on until set again or until resetTransaction clears it at the end
        // of a transaction.
        sSwiperController.setForcedFallback(fallback);
    }
}
