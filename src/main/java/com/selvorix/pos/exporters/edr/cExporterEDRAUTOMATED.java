/*
 * Drives a cash-handling payment device over HTTPS for the point-of-sale exporter framework,
 * covering sales, voids, fills, emptying, level reads, stacker cancellation and a connectivity
 * test. Working entry points such as doAutoPayment open a progress dialog, then call a start or
 * request wrapper, which calls an _internal method; most _internal methods first get an access
 * token from loginThenRun. loginThenRun either reuses a cached token or posts the configured
 * credentials to v2/login on a worker thread. Results travel back as (statusCode, success, result)
 * through ResponseCallback, and SendResponseCallback reposts each hop to the main thread after
 * callbackDelayMillis. Shared state is the session token with the credentials behind it, OPERATION
 * and OPERATION_ID, and the transaction result fields that ProcessResponse fills before a result
 * is reported upward. Level and status reads GET v2/levels and v2/operationStatus and parse the
 * JSON with Gson into the nested response classes.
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
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class cExporterEDRAUTOMATED extends cExporterEDRSkeleton {

    //constructor
    public cExporterEDRAUTOMATED(String vLabel, String vText) {
        super(vLabel, vText);
        // Manual entry and cancelling a running transaction are switched off in the skeleton, and
        // the device is classed as EDR so the framework treats it as a cash peripheral rather than
        // a card terminal.
        mAllowManual = false;
        mAllowCancelTransaction = false;
        mPaymentDeviceKind = PaymentDeviceKind.EDR;
    }

    protected boolean sendPayment_internal_reint;
    /**
     * Set to "SALE" or "VOID" by the command methods before they log in. ProcessResponse reads it
     * afterwards to decide onlyAuth, so it must be set before the result is processed.
     */
    protected String OPERATION;
    /**
     * Passed as the operation id by doFillComplete and doPaymentCancel to the fill and payment
     * finish requests.
     */
    protected String OPERATION_ID;
    // access token of the current session and the credentials it was obtained with
    public String sessionToken;
    /**
     * Compared by loginThenRun with the values configured now; if the user or password has changed
     * since the token was issued, the cached sessionToken is not reused and a new login runs.
     */
    public String sessionUser;
    public String sessionPassword;
    /**
     * Filled by ProcessResponse next to transactionResultText: empty on success, the device
     * explanation on a non-success result, and an undefined-error text when no data came back.
     */
    public String transactionResultExtendedText = "";
    public String TAG = "cExporterEDRAUTOMATED";

    /**
     * The three timeouts are three, five and ten minutes in seconds (180, 300 and 600).
     */
    public final int shortTimeoutSeconds = 60 * 3;
    public final int paymentTimeoutSeconds = 60 * 5;
    public final int longTimeoutSeconds = 60 * 10;
    /**
     * Poll spacing in seconds, with caps of 1000 on polls and retries.
     */
    public final int pollIntervalSeconds = 60;
    public final int maxPollCount = 1000;
    public final int maxRetries = 1000;
    /**
     * Reset to false when a fill starts, and set to true only when a payment finish request sent
     * by doPaymentCancel succeeds.
     */
    public boolean paymentCancelled = false;
    public boolean isBusy = false;
    /**
     * Every delivery through SendResponseCallback waits this long on the main thread. Chained
     * wrappers add it once per hop, so a test result that passes through two SendResponseCallback
     * calls arrives about 400 ms after the HTTP answer.
     */
    public long callbackDelayMillis = 200;

    /**
     * Receives only whether a finish request succeeded; doFillComplete and doPaymentCancel call
     * it, and doPaymentCancel delays the false case until the user dismisses the error message.
     */
    public interface ICancelCommandCallback {
        void onCompleted(boolean cancelled);
    }

    /**
     * Run on the main thread by notifyOperationCompletion, after the optional error message has
     * been passed to ShowMessage.
     */
    public interface OperationCompletionCallback {
        void onCompleted();
    }

    /**
     * sendGetLevels calls this from its worker thread, not the main thread, so a receiver that
     * touches the UI must post to the main looper, as doGetLevels does.
     */
    public interface LevelsCompletionCallback {
        void onCompleted();
    }

    /**
     * Run on the main thread by notifyPaymentCompletion.
     */
    public interface PaymentCompletionCallback {
        void onCompleted();
    }

    /**
     * loginThenRun calls this. On the cached-token path userId and userName are null and only the
     * token is filled; on failure token is null and errorMessage holds the text to show.
     */
    public interface ILoginCallback {
        void onLoginResult(boolean success, String userId, String userName, String token, String errorMessage);
    }

    /**
     * In the paths below, statusCode is 0 or -1, and doFill also checks -2. The result is a String
     * message, a parsed response object, or null; several wrappers turn a null result into
     * statusCode -1.
     */
    public interface ResponseCallback {
        void onResult(int statusCode, boolean success, Object result);
    }

    /**
     * Gson turns this into the JSON body of the POST to v2/login, built from the commUser and
     * commPassword fields.
     */
    public static class EdrAutomatedLoginRequest {
        @SerializedName("userName")
        public String userName;
        @SerializedName("password")
        public String password;
    }

    /**
     * Only accessToken is kept, as sessionToken. userId and userName reach the login callback, and
     * the test command shows userName.
     */
    public static class EdrAutomatedLoginResponse {
        @SerializedName("userId")
        public String userId;
        @SerializedName("userName")
        public String userName;
        @SerializedName("accessToken")
        public String accessToken;
    }

    /**
     * The JSON shape of a payment request, with the amount carried as a string rather than a
     * number.
     */
    public static class EdrAutomatedPaymentRequest {
        @SerializedName("concept")
        public String concept;
        @SerializedName("amount")
        public String amount;
    }

    /**
     * The JSON shape of a payment answer: a data string and an integer code, the same pair used by
     * the cancel, pay-out, emptying and filling answers below.
     */
    public static class EdrAutomatedPaymentResponse {
        @SerializedName("data")
        public String data;
        @SerializedName("code")
        public int code;
    }

    public static class EdrAutomatedCancelPaymentResponse {
        @SerializedName("data")
        public String data;
        @SerializedName("code")
        public int code;
    }

    /**
     * A pay-out request lists, next to the amount, how many units of each denomination to dispense
     * and a supplier id.
     */
    public static class EdrAutomatedPayOutRequest {
        @SerializedName("concept")
        public String concept;
        @SerializedName("amount")
        public String amount;
        @SerializedName("denominations")
        public ArrayList<Denomination> denominations;
        @SerializedName("supplierId")
        public String supplierId;

        /**
         * One row of a pay-out: a denomination value and how many units of it.
         */
        public static class Denomination {
            @SerializedName("denomination")
            public long denomination;
            @SerializedName("count")
            public long count;
        }
    }

    public static class EdrAutomatedPayOutResponse {
        @SerializedName("data")
        public String data;
        @SerializedName("code")
        public int code;
    }

    public static class EdrAutomatedEmptyingResponse {
        @SerializedName("data")
        public String data;
        @SerializedName("code")
        public int code;
    }

    public static class EdrAutomatedFillingResponse {
        @SerializedName("data")
        public String data;
        @SerializedName("code")
        public int code;
    }

    /**
     * Parsed from GET v2/levels. sendGetLevels maps hopper to coin levels, hopperCashbox to the
     * single Stacker coin entry, nv to recycler notes and nvCashbox to stacker notes. When
     * isOutOfService is true, none of the counts are applied.
     */
    public static class EdtAutomatedLevelsResponse {
        @SerializedName("isOutOfService")
        public boolean isOutOfService;
        @SerializedName("hopper")
        public ArrayList<Level> hopper;
        @SerializedName("hopperCashbox")
        public ArrayList<Level> hopperCashbox;
        @SerializedName("nv")
        public ArrayList<Level> nv;
        @SerializedName("nvCashbox")
        public ArrayList<Level> nvCashbox;

        /**
         * The denomination is in hundredths of the currency unit: sendGetLevels divides it by 100,
         * so 500 becomes 5.0 and 50 becomes 0.50.
         */
        public static class Level {
            @SerializedName("denomination")
            public long denomination;
            @SerializedName("count")
            public long count;
            @SerializedName("currency")
            public String currency;
        }
    }

    /**
     * Parsed from GET v2/operationStatus and handed unchanged to the callback as the result object
     * by sendTestCommand_internal_data1.
     */
    public static class EdrAutomatedOperationStatusResponse {
        @SerializedName("cashStatus")
        public CashStatus cashStatus;

        /**
         * Totals and counts for the device cash, plus the state of the current operation in
         * operationStatus.
         */
        public static class CashStatus {
            @SerializedName("totalSystemCash")
            public long totalSystemCash;
            @SerializedName("operationStatus")
            public OperationStatus operationStatus;
            @SerializedName("totalCollectableCash")
            public long totalCollectableCash;
            @SerializedName("billsCashbox")
            public long billsCashbox;
            @SerializedName("billsStored")
            public long billsStored;
            @SerializedName("coinsStored")
            public long coinsStored;
            @SerializedName("coinsCashbox")
            public long coinsCashbox;
            @SerializedName("collectableCoinValue")
            public long collectableCoinValue;
            @SerializedName("collectableBillValue")
            public long collectableBillValue;

            /**
             * The status of one operation, named by operationId. It holds the error strings, the
             * units taken in and paid out with their totals, the floated units, and the requested
             * amount as a string.
             */
            public static class OperationStatus {
                @SerializedName("status")
                public String status;
                @SerializedName("operationId")
                public String operationId;
                @SerializedName("errors")
                public ArrayList<String> errors;
                @SerializedName("input")
                public ArrayList<OperationStatusDetail> input;
                @SerializedName("output")
                public ArrayList<OperationStatusDetail> output;
                @SerializedName("totalInput")
                public long totalInput;
                @SerializedName("totalOutput")
                public long totalOutput;
                @SerializedName("floated")
                public ArrayList<OperationStatusFloated> floated;
                @SerializedName("totalFloated")
                public long totalFloated;
                @SerializedName("requestedImport")
                public String requestedImport;

                /**
                 * One floated denomination entry, identified by uuid and tagged with currency and
                 * currency type.
                 */
                public static class OperationStatusFloated {
                    @SerializedName("uuid")
                    public String uuid;
                    @SerializedName("denomination")
                    public long denomination;
                    @SerializedName("count")
                    public long count;
                    @SerializedName("currency")
                    public String currency;
                    @SerializedName("currencyType")
                    public String currencyType;
                }

                /**
                 * One denomination entry of the input or output list, with the same fields as a
                 * floated entry.
                 */
                public static class OperationStatusDetail {
                    @SerializedName("uuid")
                    public String uuid;
                    @SerializedName("denomination")
                    public long denomination;
                    @SerializedName("count")
                    public long count;
                    @SerializedName("currency")
                    public String currency;
                    @SerializedName("currencyType")
                    public String currencyType;
                }
            }
        }
    }

    /**
     * The only result type ProcessResponse acts on: an operationResult equal to "success" marks
     * approval, and the three amounts feed the stored transaction amount and infoExtra.
     */
    public static class EdrAutomatedData {
        public String operationResult;
        public String operationResultExplanation;
        public String referenceId;
        public double amountEntered;
        public double amountReturned;
        public double amountRequested;
    }

    /**
     * Reports the device as bound to a single terminal, whatever module is passed.
     */
    public static boolean isForSingleTerminal(String deviceModule) {
        return true;
    }

    /**
     * Instances are allowed only when pBasics.isEquals reports the module code equal to
     * "EDR00005".
     */
    public static boolean isInstanciable(String deviceModule) {
        return pBasics.isEquals("EDR00005", deviceModule) ? true : false;
    }

    public static boolean isConfigurable(String deviceModule) {
        return true;
    }

    /**
     * No batch close for this device, so the framework does not offer closing in batch.
     */
    public static boolean isCloseInBatchAvailable(String deviceModule) {
        return false;
    }

    private String buildBaseUrlPrivate() {
        return "https://" + getDeviceIP() + "/";
    }

    /**
     * Package-level static access to the private builder, for other classes in the same package.
     */
    static String buildBaseUrl(cExporterEDRAUTOMATED exporter) {
        return exporter.buildBaseUrlPrivate();
    }

    /**
     * Reads commDestIp. A null value becomes empty, and the default port 44333 is added only when
     * no colon is present, so "devicehost" gives "devicehost:44333" while "devicehost:8443" is
     * kept as is; an empty setting gives ":44333".
     */
    public String getDeviceIP() {
        String retorno = getField("commDestIp").value;
        if (retorno == null) retorno = "";

        if (!retorno.contains(":"))
            retorno += ":44333";

        return retorno;
    }

    @Override
    public Boolean isPaymentEnabled(android.content.Context mContext){
        return true;
    }

    /**
     * Read again on every login attempt, so edits to the commUser field take effect on the next
     * loginThenRun.
     */
    public String getConfiguredUser() {
        return getField("commUser").value;
    }

    /**
     * Read again on every login attempt together with the user; loginThenRun also compares it with
     * sessionPassword.
     */
    public String getConfiguredPassword() {
        return getField("commPassword").value;
    }

    /**
     * Shows the dialog without amounts and runs a fresh login through requestTestCommand. It
     * returns true at once; the outcome appears later as a message box on the main thread.
     */
    @Override
    public boolean doTest(Context context, double amount, int currencyId) {

        showDialog();

        hideDialogAmountValues();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);
        requestTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                dismissDialog();
                // requestTestCommand casts the result to String, so here it is either the located
                // text or the error text; a null result falls to the plain found or not-found
                // message.
                if (result instanceof String) {
                    if (success) {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + (String) result,pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + (String) result,pEnum.MessageKind.Error);
                    }
                } else {
                    if (success) {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),pEnum.MessageKind.Information);
                    } else {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),pEnum.MessageKind.Error);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public String getConfigurationCaption(String userConfig) {
        return "ConfiguracionParametrosEDRTEST";
    }

    /**
     * The one-argument form returns the language key itself, while this form returns the
     * translated caption for that key.
     */
    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosEDRTEST");
    }

    @Override
    public String getConfigurationHelpCaption(String userConfig) {
        return "Ayuda___CONFIGURACIONEDRTEST";
    }

    @Override
    public String getConfigurationHelpContent(String userConfig) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    /**
     * Three terminal-scoped text fields hold the device host, user and password, and five image
     * buttons offer status, levels, refill, emptying and level reset. loadParameters runs after
     * every field has been added.
     */
    @Override
    public void defineFields() {
        // commDestIp feeds getDeviceIP, and commUser and commPassword feed every login request.
        addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DeviceIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", variableClassEnum.Terminal, "",true);
        addField("commUser", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_EDR_User"), "DM_NOMBRE_60", false, "COMM_USER", variableClassEnum.Terminal, "",true);
        addField("commPassword", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_EDR_Password"), "DM_NOMBRE_60", false, "COMM_PASSWORD", variableClassEnum.Terminal, "",true);
        addField("testButton",pEnum.EditorKindEnum.Button,9,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"),"",false,"", variableClassEnum.Terminal,"",true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_get_status).setEditorHeight(120);
        addField("levelsButton",pEnum.EditorKindEnum.Button,9,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetLevels"),"",false,"", variableClassEnum.Terminal,"",true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_levels).setEditorHeight(120);
        addField("refillButton",pEnum.EditorKindEnum.Button,10,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Refill"),"",false,"", variableClassEnum.Terminal,"",true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_refill).setEditorHeight(120);
        addField("emptyingButton",pEnum.EditorKindEnum.Button,11,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Emptying"),"",false,"", variableClassEnum.Terminal,"",true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_emptying).setEditorHeight(120);
        addField("resetLevelsButton",pEnum.EditorKindEnum.Button,11,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_Reseting"),"",false,"", variableClassEnum.Terminal,"",true).setIsImageTextButton(true).setTwoLinesCaption(true).setDrawableResource(R.drawable.exp_reset_levels).setEditorHeight(120);
        loadParameters();
    }

    @Override
    public String getOptionMenuText(String userConfig) {
        return "AT-CASH";
    }

    @Override
    public String getOptionMenuImage(String userConfig) {
        return "a_menu_edr";
    }

    @Override
    public String getFieldHeader() {
        return "EDRATCASH_";
    }

    /**
     * Pre-authorisation, voucher printing and reprint are all declined for this device, and
     * printing, where it applies, uses the generic mode.
     */
    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.Never;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    /**
     * No on-screen signature and no emailed voucher are used; requestScreenSignature has an empty
     * body.
     */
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

    /**
     * Returns true at once; the outcome arrives later through
     * PrefetchExporterPaymentCallBackResult. A currencyId of -1 selects the default currency.
     * mAmount includes the gratuity when one is given, for example 10.00 plus 1.50 gives 11.50,
     * while the dialog shows the amount without it.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double gratuity, int currencyId, boolean isPreAuth, String transactionId, sdTicketPayment ticketPago) {

        this.ticketpago = ticketPago;

        if (currencyId == -1)
            mCurrency = getDefaultCurrency();
        else
            mCurrency = currencyId;

        mAmount = amount;

        if (gratuity != null)
            mAmount = gratuity + amount;

        // The action handed to showDialog calls notifyPaymentCompletion with no message and no
        // callback, which only posts an empty step to the main thread.
        showDialog(() -> {
            notifyPaymentCompletion(context,false,null,null);
        });

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);
        setDialogAmountValues(amount, 0.0, 0.0);

        // Along the path in this class, a login failure gives (-1, false, message) and a login
        // success gives (0, true, null), which sendPayment_loop turns into statusCode -1.
        sendPayment(amount, gratuity, transactionId, isPreAuth, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                dismissDialog();
                // A string on failure is the login error and is reported as PaymentError with that
                // text. Otherwise ProcessResponse runs; it only changes transactionResult when the
                // result is an EdrAutomatedData, so with a null result the previously stored
                // transactionResult is what gets reported.
                if (result instanceof String && !success) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) result, statusCode, true);
                    return;
                }
                ProcessResponse(statusCode, success, result);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", statusCode, true);
            }
        });

        return true;
    }

    /**
     * mAmount always includes the gratuity here, and the dialog appears only when showProgress is
     * set. The adjust path below always answers with the not-supported text, so this ends as a
     * PaymentError carrying that message.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double gratuity, int currencyId, String transactionId, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment ticketPago, boolean showProgress) {

        this.ticketpago = ticketPago;

        if (currencyId == -1)
            mCurrency = getDefaultCurrency();
        else
            mCurrency = currencyId;

        mAmount = amount + gratuity;

        if (showProgress) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"),StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"),StatusKind.Normal);
        }

        // The gratuity is passed as the oldAmount argument of startAdjustPayment.
        // startAdjustPayment updates the dialog texts even when showProgress is false and no
        // dialog was opened.
        startAdjustPayment(amount, gratuity, transactionId, paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (showProgress) {
                    dismissDialog();
                }
                // Any string result counts as an error, whatever the success flag says.
                if (result instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) result, statusCode, true);
                    return;
                }
                ProcessResponse(statusCode, success, result);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", statusCode, true);
            }
        });

        return true;
    }

    /**
     * The outcome depends only on the success flag. Each branch reports Success or PaymentError
     * directly to onExporterPaymentCallBack, with an empty message and -1, and is skipped when no
     * callback is registered. Login success gives success true, even though the status arrives as
     * -1.
     */
    @Override
    public boolean doEmptying(Context context, EdrPart part, boolean autoStop) {

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);

        sendEmptying(part, autoStop, (statusCode, success, result) -> {
            dismissDialog();
            if (result instanceof String) {
                if (success) {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult( cExporterEDRAUTOMATED.this, PaymentResult.Success, "", -1, null, null);
                } else {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult( cExporterEDRAUTOMATED.this, PaymentResult.PaymentError, "", -1, null, null);
                }
            } else {
                if (success) {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult(cExporterEDRAUTOMATED.this, PaymentResult.Success, "", -1, null, null);
                } else {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult(cExporterEDRAUTOMATED.this, PaymentResult.PaymentError, "", -1, null, null);
                }
            }
        });

        return true;
    }

    /**
     * Follows the same pattern as doEmptying: login success ends in Success and login failure in
     * PaymentError, each reported straight to onExporterPaymentCallBack.
     */
    @Override
    public boolean doStackerCancellation(Context context, EdrPeripheral peripheral) {

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);

        requestStackerCancellation(peripheral, (statusCode, success, result) -> {
            dismissDialog();
            if (result instanceof String) {
                if (success) {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult( cExporterEDRAUTOMATED.this, PaymentResult.Success, "", -1, null, null);
                } else {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult( cExporterEDRAUTOMATED.this, PaymentResult.PaymentError, "", -1, null, null);
                }
            } else {
                if (success) {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult(cExporterEDRAUTOMATED.this, PaymentResult.Success, "", -1, null, null);
                } else {
                    if (onExporterPaymentCallBack != null)
                        onExporterPaymentCallBack.onResult(cExporterEDRAUTOMATED.this, PaymentResult.PaymentError, "", -1, null, null);
                }
            }
        });

        return true;
    }

    /**
     * Returns false even though the level read has been started. The completion callback runs on
     * the worker thread, so the dismiss is posted to the main looper; it is queued after the
     * posted levels step and therefore runs after showLevels.
     */
    @Override
    public boolean doGetLevels(Context context) {

        showDialog();

        hideDialogAmountValues();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);

        sendGetLevels(new LevelsCompletionCallback() {
            @Override
            public void onCompleted() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }
        });

        return false;
    }

    /**
     * paymentCancelled is cleared before the fill starts, and the fill dialog's action posts a
     * completion with no message. The request callback always closes the fill dialog. On failure
     * with -1 it shows the refill KO message, adding the detail when it is a string. With -2 it
     * shows the message and then reports PaymentError. On success it shows the refill OK message.
     */
    @Override
    public boolean doFill(Context context) {

        paymentCancelled = false;

        showFillDialog(() -> {
            notifyOperationCompletion(context,false,null,null);
        });
        setFillDialogMainText(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"));
        setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);

        // requestFillCommand passes the status through unchanged, so a successful login arrives
        // here as (0, true, null) and leads to the OK message.
        requestFillCommand( (statusCode, success, result) -> {
            dismissFillDialog();
            if (!success) {
                if (statusCode == -1) {
                    dismissFillDialog();
                    if (result instanceof String) {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_KO") + "\n" + result, pEnum.MessageKind.Error);
                    } else {
                        pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_KO"), pEnum.MessageKind.Error);
                    }
                }
                if (statusCode==-2) {
                    notifyOperationCompletion(context,true, (String) result, new OperationCompletionCallback() {
                        @Override
                        public void onCompleted() {
                            PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) result, statusCode, true);
                        }
                    });
                }
                return;
            }
            pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_REFILL_FINISH_OK"), pEnum.MessageKind.Information);
        });
        return true;
    }

    public boolean doFillComplete(Context context, ICancelCommandCallback callback) {
        // Only the fill dialog status is changed here; no message box is shown, and the caller
        // decides what to do with the boolean.
        setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_FILL_COMPLETING"),StatusKind.Normal);
        // The finish request uses the last OPERATION_ID and its success is passed to the
        // callback.
        sendFillFinishRequest(OPERATION_ID, (statusCode, success, result) -> {
            if (callback != null) callback.onCompleted(success);
        });
        return true;
    }

    /**
     * Sends the finish request for OPERATION_ID. On success it sets paymentCancelled and calls
     * back true at once. On failure it shows the cancel KO message, with the detail when the
     * result is a string, and calls back false only after the user closes that message.
     */
    public boolean doPaymentCancel(Context context, ICancelCommandCallback callback) {
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLING"),StatusKind.Normal);
        sendPaymentFinishRequest(OPERATION_ID,(statusCode, success, result) -> {
            dismissFillDialog();
            if (result instanceof String) {
                if (!success) {
                    pMessage.ShowMessage(context,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLED_KO") + "\n" + result, pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            if (callback != null) callback.onCompleted(false);
                        }
                    });
                    return;
                } else {
                    paymentCancelled = true;
                    if (callback != null) callback.onCompleted(true);
                    return;
                }
            } else {
                if (!success) {
                    pMessage.ShowMessage(context,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLED_KO"), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            if (callback != null) callback.onCompleted(false);
                        }
                    });
                    return;
                } else {
                    paymentCancelled = true;
                    if (callback != null) callback.onCompleted(true);
                    return;
                }
            }
        });
        return true;
    }

    /**
     * Always posts to the main looper, even when already on it. With showMessage it passes
     * String.valueOf(message) to ShowMessage as an error, so a null message appears as "null", and
     * then runs the callback; a null callback is skipped.
     */
    public final void notifyOperationCompletion(Context context, boolean showMessage, Object message, OperationCompletionCallback callback) {
        if (!showMessage) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onCompleted();
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), String.valueOf(message), pEnum.MessageKind.Error);
            if (callback != null) callback.onCompleted();
        });
    }

    /**
     * Works the same way as notifyOperationCompletion but takes a PaymentCompletionCallback;
     * doAutoPayment uses it without a message or callback.
     */
    public final void notifyPaymentCompletion(Context context, boolean showMessage, Object message, PaymentCompletionCallback callback) {
        if (!showMessage) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onCompleted();
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), String.valueOf(message), pEnum.MessageKind.Error);
            if (callback != null) callback.onCompleted();
        });
    }

    /**
     * Sets the follow-instructions and transaction texts on the dialog, then hands off to
     * sendAdjustAndRespond.
     */
    public final void startAdjustPayment(double amount,Double oldAmount, String transactionNumber, cTicket.PaymentStructCommon paymentStructCommon, ResponseCallback responseCallback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendAdjustAndRespond(amount,oldAmount,transactionNumber, paymentStructCommon,responseCallback);
    }

    /**
     * Makes no device request: it always answers statusCode -1, success false and the translated
     * not-supported text, through SendResponseCallback and so after callbackDelayMillis on the
     * main thread.
     */
    public void sendAdjust_internal(double amount, Double oldAmount, String transactionNumber, cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback responseCallback) {
        int statusCode = -1;
        boolean success = false;
        Object result = null;
        result = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
        SendResponseCallback(responseCallback,true, statusCode, success, result);
    }

    /**
     * Forwards the adjust result through a second delayed hop, forcing statusCode -1 when the
     * result is null; with the not-supported text the -1 is already there.
     */
    public final void sendAdjustAndRespond(double ajuste, Double oldAmount, String transactionNumber, cTicket.PaymentStructCommon structCommon, final ResponseCallback callback) {
        sendAdjust_internal(ajuste, oldAmount, transactionNumber, structCommon, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (result==null) statusCode=-1;
                SendResponseCallback(callback, true, statusCode, success, result);
            }

        });
    }

    /**
     * Sets the same dialog texts as the other start methods and then reports not supported;
     * doClose relies on it.
     */
    public final void startNotSupportedFlow(final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        notifyNotSupported(callback);
    }

    /**
     * Builds the same (-1, false, not-supported text) answer as sendAdjust_internal, without any
     * network call.
     */
    public final void sendNotSupportedResponse(ResponseCallback callback) {
        int statusCode = -1;
        boolean success = false;
        Object result = null;
        result = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
        SendResponseCallback(callback,true, statusCode, success, result);
    }

    /**
     * Adds a second delayed hop and maps a null result to -1, following the pattern of the other
     * wrappers.
     */
    public final void notifyNotSupported(final ResponseCallback callback) {
        sendNotSupportedResponse(new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (result==null) statusCode=-1;
                SendResponseCallback(callback, true, statusCode, success, result);
            }

        });
    }

    /**
     * Unlike the payment and emptying wrappers, it leaves the statusCode as it is, so a success
     * with a null result stays 0.
     */
    public final void requestFillCommand(final ResponseCallback callback) {
        sendFillCommand_internal(false,new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                SendResponseCallback(callback,true, statusCode, success, result);
            }

        });
    }

    /**
     * The text argument is the operation id, taken from OPERATION_ID by doFillComplete; the status
     * and result are forwarded unchanged.
     */
    public final void sendFillFinishRequest(String text, final ResponseCallback callback) {
        sendFillFinishCommand_internal(text,false,new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                SendResponseCallback(callback,true, statusCode, success, result);
            }

        });
    }

    /**
     * Forwards the payment finish result unchanged after one more delayed hop to the main thread.
     */
    public final void sendPaymentFinishRequest(String text, final ResponseCallback callback) {
        sendPaymentFinishCommand_internal(text,false,new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                SendResponseCallback(callback,true, statusCode, success, result);
            }

        });
    }

    /**
     * Sets the dialog texts and then reports a reprint; no device call is made on this path.
     */
    public final void startReprint(cTicket.PaymentStructCommon paymentStructCommon, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        reprintWithCallback(paymentStructCommon,callback);
    }

    /**
     * Always answers success true with a null result and statusCode -1, so doReprint ends in
     * Success.
     */
    public final void sendReprintResponse(cTicket.PaymentStructCommon paymentStructCommon, ResponseCallback callback) {
        int statusCode = -1;
        boolean success = true;
        Object result = null;
        SendResponseCallback(callback,true, statusCode, success, result);
    }

    /**
     * Maps a null result to -1, which here gives the same -1 the reprint response already carries.
     */
    public final void reprintWithCallback(cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback callback) {
        sendReprintResponse(paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (result==null) statusCode=-1;
                SendResponseCallback(callback, true, statusCode, success, result);
            }

        });
    }

    /**
     * The peripheral is handed to the internal command; the result is forwarded unchanged after
     * one delayed hop.
     */
    public final void requestStackerCancellation(EdrPeripheral peripheral, final ResponseCallback callback) {
        sendStackerCancellationCommand_internal(peripheral, false, (statusCode, success, result) -> {
            SendResponseCallback(callback, true, statusCode, success, result);
        });
    }

    /**
     * The statusCode is always replaced with 0, and the result must be a String or null, since it
     * is cast. The cast also selects the String overload of SendResponseCallback at compile time.
     */
    public final void requestTestCommand(final ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                SendResponseCallback(callback, true, 0, success, (String) result);
            }

        });
    }

    /**
     * Sets the dialog texts and runs the void through voidWithCallback.
     */
    public final void startVoidPayment(double amount, String transactionNumber, cTicket.PaymentStructCommon paymentStructCommon, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        voidWithCallback(amount,transactionNumber, paymentStructCommon,callback);
    }

    /**
     * Marks OPERATION as "VOID" and then only logs in. Success gives (0, true, null) and failure
     * gives (-1, false, errorMessage), both passed straight to the callback on the thread the
     * login reports on.
     */
    public final void sendVoidCommand(double amount, String transactionNumber, cTicket.PaymentStructCommon paymentStructCommon, ResponseCallback callback) {
        this.OPERATION = "VOID";
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });
    }

    /**
     * Maps a null result to statusCode -1 and reposts the result to the main thread after the
     * delay.
     */
    public final void voidWithCallback(double amount, String transactionNumber, cTicket.PaymentStructCommon paymentStructCommon, final ResponseCallback callback) {
        sendVoidCommand(amount, transactionNumber, paymentStructCommon, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (result==null) statusCode=-1;
                SendResponseCallback(callback, true, statusCode, success, result);
            }

        });
    }

    /**
     * Batch post-authorisation, cancelling the current operation, cash back, manual payment,
     * reboot, door opening, config, closing and check are all declined by returning false.
     */
    @Override
    public boolean doBatchPostAuth(Context context, boolean mustPrint) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currencyId, sdTicketPayment ticketPago) {
        return false;
    }

    @Override
    public boolean doReboot(Context context) {
        return false;
    }

    @Override
    public boolean doOpenDoor(Context context, boolean enabled) {
        return false;
    }

    @Override
    public boolean doSetConfig(Context context) {
        return false;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currencyId) {
        return false;
    }

    @Override
    public void doInternalManualPayment(String mVoucher, String mMonth, String mYear, String mInvoiceNumber) {

    }

    /**
     * Voids stay allowed after the closing.
     */
    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public void beforeClosing() {

    }

    /**
     * The close goes through the not-supported flow, which always returns a string, so the first
     * branch runs and reports Success with statusCode -1. The other branch, for a non-string
     * result, reports Success only for -1 and MessageError otherwise.
     */
    @Override
    public void doClose(Context context) {

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"),StatusKind.Normal);

        startNotSupportedFlow(new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                dismissDialog();
                if (result instanceof String) {
                    ExporterPaymentCallBackResult(PaymentResult.Success,"",statusCode);
                } else {
                    if (statusCode == -1) {
                        ExporterPaymentCallBackResult(PaymentResult.Success,"",statusCode);
                    } else {
                        ExporterPaymentCallBackResult(PaymentResult.MessageError,"",statusCode);
                    }
                }
            }
        });

    }

    /**
     * Refunds are declined; voids go through doVoid instead.
     */
    @Override
    public boolean doRefund(Context context, double amount, int currencyId, String transactionId, String invoiceNumber, sdTicketPayment ticketPago) {
        return false;
    }

    /**
     * The reprint path always reports success, so this reports Success with statusCode -1; the
     * error branch would pass the result as the message.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon paymentStructCommon, Double amount, boolean forceEmail, boolean refundPayment) {

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"),StatusKind.Normal);

        startReprint(paymentStructCommon,new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object errorMessage) {

                dismissDialog();

                if (success)
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", statusCode, true);
                else
                    PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String) errorMessage, statusCode, true);
            }

        });

        return true;
    }

    /**
     * With a ticket, the amount to void is taken from its stored extra info: entered minus
     * returned, for example 20.00 entered and 7.50 returned gives 12.50, or 0 when the extra
     * cannot be read. Without a ticket, the passed amount is used.
     */
    @Override
    public boolean doVoid(Context context, double amount, int currencyId, String autoCode, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment ticketPago) {

        this.ticketpago = ticketPago;

        if (currencyId == -1)
            mCurrency = getDefaultCurrency();
        else
            mCurrency = currencyId;

        mAmount = amount;

        if (ticketPago!=null)
            mAmount = getAmountToReturn(ticketPago.getPAYMENT_INFOEXTRA());

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"),StatusKind.Normal);

        startVoidPayment(mAmount,autoCode,paymentStructCommon,new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object errorMessage) {

                dismissDialog();

                // A string means the login failed and is reported as PaymentError. A success with
                // a null result runs ProcessResponse, which leaves the state alone for
                // non-EdrAutomatedData, and reports Success; any other failure is Denied.
                if (errorMessage instanceof String) {

                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String) errorMessage, statusCode, true);

                } else {

                    if (success) {
                        ProcessResponse(statusCode, true, errorMessage);
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", statusCode, true);
                    } else {
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", statusCode, true);
                    }

                }

            }

        });

        return true;
    }

    /**
     * Sets the dialog texts, then runs the payment through sendPayment_loop, which adds the
     * null-to-minus-one mapping.
     */
    public void sendPayment(double amount, Double gratuity, String transational_id, boolean isPreAuth, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendPayment_loop(amount, gratuity, transational_id, isPreAuth, callback);
    }

    /**
     * Marks OPERATION as "SALE" and then only logs in. The callback receives (0, true, null) on
     * success or (-1, false, errorMessage) on failure, directly on the thread the login reports
     * on.
     */
    public void sendPayment_internal(double amount, Double gratuity, String transational_id, boolean isPreAuth, final ResponseCallback callback) {
        double rGratuity = gratuity == null ? 0 : gratuity;
        OPERATION = "SALE";
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });
    }

    /**
     * Maps a null result to statusCode -1 and reposts to the main thread after
     * callbackDelayMillis; doAutoPayment receives it from here.
     */
    public void sendPayment_loop(double amount, Double gratuity, String transational_id, boolean isPreAuth, final ResponseCallback callback) {
        sendPayment_internal(amount, gratuity, transational_id, isPreAuth, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (result==null) statusCode=-1;
                SendResponseCallback(callback, true, statusCode, success, result);
            }

        });
    }

    /**
     * Sets the follow-instructions and emptying texts, then runs the emptying through
     * sendEmptying_loop.
     */
    public void sendEmptying(EdrPart part, boolean autoStop, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_EMPTYING"),StatusKind.Normal);
        sendEmptying_loop(part, autoStop, callback);
    }

    /**
     * Only the login result decides the outcome: (0, true, null) on success or (-1, false,
     * errorMessage) on failure.
     */
    public void sendEmptying_internal(EdrPart part, boolean autoStop, ResponseCallback callback) {
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });
    }

    /**
     * Maps a null result to -1 and reposts it, so a successful emptying reaches doEmptying as (-1,
     * true, null).
     */
    public void sendEmptying_loop(EdrPart part, boolean autoStop, ResponseCallback callback) {
        sendEmptying_internal(part, autoStop, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean success, Object result) {
                if (result==null) statusCode=-1;
                SendResponseCallback(callback, true, statusCode, success, result);
            }

        });
    }

    /**
     * The levels request runs on a new thread after loginThenRun reports, whether or not login
     * succeeded; on failure the token passed is null. Parsing happens on the worker thread, and
     * building the tables and showing them happens on the main thread.
     */
    public void sendGetLevels(LevelsCompletionCallback callback) {
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String baseUrl = buildBaseUrlPrivate();
                        String url = baseUrl + "v2/levels";

                        cHttpPaymentRequest request = new cHttpPaymentRequest();

                        cHttpPaymentResponse httpResponse = request.doRequest(url, "GET", null,accessToken);

                        // Anything other than a non-null response with HTTP 200 goes to the error
                        // branch: not located plus a levels read error message.
                        if (httpResponse !=null && httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                            EdtAutomatedLevelsResponse apiResponse = new Gson().fromJson(httpResponse.getResponse(), EdtAutomatedLevelsResponse.class);

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATED"),StatusKind.Normal);

                                    EdrLevels levelsData = new EdrLevels();

                                    // Fixed tables with zero counts: seven note values from 5 to
                                    // 500 for the recycler and the same for the stacker, eight
                                    // coin values from 0.01 to 2.00, and a last coin entry
                                    // labelled Stacker with value 1.00. Device counts are added
                                    // onto these entries below.
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"5€"),5.0,0));
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"10€"),10.0,0));
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"20€"),20.0,0));
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"50€"),50.0,0));
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"100€"),100.0,0));
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"200€"),200.0,0));
                                    levelsData.recyclerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"500€"),500.0,0));

                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"5€"),5.0,0));
                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"10€"),10.0,0));
                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"20€"),20.0,0));
                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"50€"),50.0,0));
                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"100€"),100.0,0));
                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"200€"),200.0,0));
                                    levelsData.stackerLevels.add(new EdrLevels.BillLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_BILLETE"),"500€"),500.0,0));

                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,01€"),0.01,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,02€"),0.02,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,05€"),0.05,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,10€"),0.10,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,20€"),0.20,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"0,50€"),0.50,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"1,00€"),1.00,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel(String.format(cCore.INSTANCE.getMasterLanguageString("EDR_MONEDA"),"2,00€"),2.00,0));
                                    levelsData.coinLevels.add(new EdrLevels.CoinLevel("Stacker",1.00,0));

                                    // Both totals start at zero, so an out-of-service or null
                                    // response shows the empty tables with zero totals.
                                    levelsData.coinsTotal = 0.0;
                                    levelsData.notesTotal = 0.0;

                                    if (apiResponse != null && !apiResponse.isOutOfService) {

                                        if (apiResponse.hopper != null) {
                                            for (EdtAutomatedLevelsResponse.Level level : apiResponse.hopper) {
                                                // The denomination is in hundredths. A hopper entry
                                                // with denomination 50 and count 12 adds 12 to the
                                                // 0.50 coin and 6.00 to a running total. An entry
                                                // whose value is not in the table is skipped
                                                // entirely.
                                                EdrLevels.CoinLevel coinLevel = levelsData.findCoinByValue((double)level.denomination / 100);
                                                if (coinLevel != null) {
                                                    coinLevel.count += level.count;
                                                    levelsData.notesTotal += ((double)(level.count * level.denomination)) / 100;
                                                }
                                            }
                                        }
                                        if (apiResponse.hopperCashbox != null) {
                                            for (EdtAutomatedLevelsResponse.Level level : apiResponse.hopperCashbox) {
                                                EdrLevels.CoinLevel cashBoxCoin = levelsData.findStackerEntry();
                                                if (cashBoxCoin != null) {
                                                    // The Stacker entry collects count × denomination,
                                                    // still in hundredths, so 3 units of 200 add 600.
                                                    // This amount is added to the total even when no
                                                    // Stacker entry is found.
                                                    cashBoxCoin.count += level.count * level.denomination;
                                                }
                                                levelsData.coinsTotal += ((double)(level.count * level.denomination)) / 100;
                                            }
                                        }
                                        if (apiResponse.nv != null) {
                                            for (EdtAutomatedLevelsResponse.Level level : apiResponse.nv) {
                                                // Recycler notes are matched by value the same way,
                                                // for example denomination 2000 gives the 20.00
                                                // note; values not in the table are ignored.
                                                EdrLevels.BillLevel billLevel = levelsData.findRecyclerByValue((double)level.denomination / 100);
                                                if (billLevel != null) {
                                                    billLevel.count += level.count;
                                                    levelsData.notesTotal += ((double)(level.count * level.denomination)) / 100;
                                                }
                                            }
                                        }
                                        if (apiResponse.nvCashbox != null) {
                                            for (EdtAutomatedLevelsResponse.Level level : apiResponse.nvCashbox) {
                                                // Cashbox notes go to the stacker table; as with the
                                                // other lists, an unmatched value adds neither a
                                                // count nor a total.
                                                EdrLevels.BillLevel stackerNoteLevel = levelsData.findStackerByValue((double)level.denomination / 100);
                                                if (stackerNoteLevel != null) {
                                                    stackerNoteLevel.count += level.count;
                                                    levelsData.coinsTotal += ((double)(level.count * level.denomination)) / 100;
                                                }
                                            }
                                        }
                                    }

                                    showLevels(levelsData);
                                }
                            });

                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_NOT_LOCATED"), StatusKind.Error);
                                    String message = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_LEVELS");
                                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), message, pEnum.MessageKind.Error);
                                }
                            });
                        }

                        // Runs on the worker thread after the main-thread step has been posted,
                        // whether the read succeeded or not.
                        if (callback != null) callback.onCompleted();

                    }
                }).start();

            }
        });
    }

    /**
     * Only the login result decides the outcome; the callback gets (0, true, null) or (-1, false,
     * errorMessage) without a null-to-minus-one mapping.
     */
    public void sendFillCommand_internal(boolean isPreAuth, ResponseCallback callback) {
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                    return;
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });
    }

    /**
     * Sets OPERATION to "SALE" and logs in. The outcome is the login result, handed to the
     * callback unchanged.
     */
    public void sendFillFinishCommand_internal(String operationId, boolean isPreAuth, ResponseCallback callback) {
        this.OPERATION = "SALE";
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });
    }

    /**
     * Same login-only flow as the fill finish: OPERATION becomes "SALE", and the login success or
     * failure is what doPaymentCancel sees.
     */
    public void sendPaymentFinishCommand_internal(String operationId, boolean isPreAuth, ResponseCallback callback) {
        this.OPERATION = "SALE";
        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });
    }

    /**
     * The outcome is the login result only: (0, true, null) on success or (-1, false,
     * errorMessage) on failure.
     */
    public void sendStackerCancellationCommand_internal(EdrPeripheral peripheral,boolean isPreAuth, ResponseCallback callback) {

        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                if (!success) {
                    callback.onResult(-1, false, errorMessage);
                } else {
                    callback.onResult(0, true, null);
                }
            }
        });

    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon structCommon) {
        return "0";
    }

    /**
     * Converts hundredths to units, for example 1234 becomes 12.34.
     */
    public double getTotalFromAmount(long value) { return ((double) value) / 100; }

    /**
     * Rounds instead of truncating, because 19.99 * 100 is 1998.9999999999998 in double:
     * Math.round gives 1999, where a cast would give 1998.
     */
    public long getAmountFromTotal(double value) { return Math.round(value * 100); }

    /**
     * DecimalFormat follows the default locale, so a comma locale gives "12,50", which the replace
     * turns into "12.50". The pattern has no grouping, so 1234.5 gives "1234.50". If formatting
     * throws, the result is "0.00".
     */
    public String getAmountString(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            String output = df.format(value);
            if (output!=null) return output.replace(',','.');
        } catch (Exception ignored) {}
        return "0.00";
    }

    /**
     * Reads back the JSON that ProcessResponse stores as infoExtra and copies its three amounts
     * into the framework's EdrInfoExtra. A null input, a parse exception or a null parse result
     * all give null.
     */
    @Override
    public EdrInfoExtra getEdrInfoExtra(String response) {
        if (response != null) {
            try
            {
                EdrAutomatedInfoExtra edrInfoExtra = new Gson().fromJson(response, EdrAutomatedInfoExtra.class);

                if (edrInfoExtra != null) {
                    EdrInfoExtra retorno = new EdrInfoExtra();
                    retorno.amountRequested = edrInfoExtra.amountRequested;
                    retorno.amountEntered = edrInfoExtra.amountEntered;
                    retorno.amountReturned = edrInfoExtra.amountReturned;
                    return retorno;
                }
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Starts a thread that queries the operation status with the cached sessionToken and the given
     * operationId; the other arguments are not passed on.
     */
    public void waitForCommandComplete_internal(double amount, Date date, boolean isPreAuth,double gratuity, String transactionId, String operationId, boolean isFill, ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendTestCommand_internal_data(isPreAuth, sessionToken, operationId, callback);
            }
        }).start();
    }

    /**
     * Always runs a fresh POST to v2/login on its own thread, without checking the cache. On
     * success it stores sessionToken but not sessionUser or sessionPassword, so the next
     * loginThenRun still logs in again unless those already match the configuration.
     */
    public void sendTestCommand_internal(boolean isPreAuth, ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String baseUrl = buildBaseUrlPrivate();
                String url = baseUrl + "v2/login";

                EdrAutomatedLoginRequest loginRequest = new EdrAutomatedLoginRequest();
                loginRequest.userName = getConfiguredUser();
                loginRequest.password = getConfiguredPassword();

                String requestBody = new Gson().toJson(loginRequest, EdrAutomatedLoginRequest.class);
                cHttpPaymentRequest request = new cHttpPaymentRequest();

                cHttpPaymentResponse httpResponse = request.doRequest(url, "POST", requestBody,null);

                if (httpResponse != null && httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATED"),StatusKind.Normal);
                        EdrAutomatedLoginResponse response = new Gson().fromJson(httpResponse.getResponse(),EdrAutomatedLoginResponse.class);
                        sessionToken = response.accessToken;
                        // The success text combines the located message with the status caption
                        // and the user name returned by the device, and requestTestCommand later
                        // adds it to the found message.
                        final String VOUCHER_MESSAGE = cCore.INSTANCE.getMasterLanguageString("VNE_LOCATED") + "\n" + cCore.INSTANCE.getMasterLanguageString("EDR_PAYCOMPLETE_STATUS") + " " + response.userName;
                        SendResponseCallback(callback,true, 0, true, VOUCHER_MESSAGE);
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_NOT_LOCATED"),StatusKind.Error);
                        // The error text gets the device response body appended when there is a
                        // response, and nothing more when the request returned null.
                        String message = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
                        if (httpResponse != null) {
                            message += "\n" + httpResponse.getResponse();
                        }
                        SendResponseCallback(callback,true,-1, false, message);
                    });
                }
            }
        }).start();

    }

    /**
     * A non-empty token is used as it is; otherwise it logs in first. A failed login still goes on
     * to the status request, with a null token.
     */
    public void sendTestCommand_internal_data(boolean isPreAuth,String token, String uuid, final ResponseCallback callback) {

        if (pBasics.isNotNullAndEmpty(token)) {
            sendTestCommand_internal_data1(isPreAuth,token,uuid,callback);
            return;
        }

        loginThenRun(new ILoginCallback() {
            @Override
            public void onLoginResult(boolean success, String userId, String userName, String accessToken, String errorMessage) {
                sendTestCommand_internal_data1(isPreAuth,accessToken,uuid,callback);
            }
        });
    }

    /**
     * Queries v2/operationStatus on a new thread, adding "?uuid=" only when an id is given.
     * Request, response and errors are logged when the log level allows it. The callback must not
     * be null, because the success path calls it directly.
     */
    public void sendTestCommand_internal_data1(boolean isPreAuth, String token, String uuid, final ResponseCallback callback) {
        new Thread(() -> {

            String baseUrl = buildBaseUrlPrivate();
            String url = baseUrl + "v2/operationStatus";
            if (pBasics.isNotNullAndEmpty(uuid)) {
                url = url + "?uuid=" + uuid;
            }

            if (isLogLevelEnabled())
                pMessage.AddErrorLog("AtCash",url,null,false);

            cHttpPaymentRequest request = new cHttpPaymentRequest();

            cHttpPaymentResponse httpResponse = request.doRequest(url, "GET", null,token);

            if (httpResponse !=null && httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                if (isLogLevelEnabled())
                    pMessage.AddErrorLog("AtCash",url + " response: " + httpResponse.getResponse(),null,false);
                EdrAutomatedOperationStatusResponse apiResponse = new Gson().fromJson(httpResponse.getResponse(), EdrAutomatedOperationStatusResponse.class);
                if (apiResponse!=null) {
                    // The parsed object reaches the callback on the main thread without the
                    // callbackDelayMillis wait that SendResponseCallback adds on the error paths.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onResult(0, true, apiResponse);
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        SendResponseCallback(callback,true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_STATUS"));
                    });
                }
            } else {
                if (isLogLevelEnabled())
                    pMessage.AddErrorLog("AtCash",url + " error " + (httpResponse != null ? "" + httpResponse.getResponse() : ""),null,false);
                new Handler(Looper.getMainLooper()).post(() -> {
                    String message = cCore.INSTANCE.getMasterLanguageString("VNE_ERROR");
                    if (httpResponse != null) {
                        message += "\n" + httpResponse.getResponse();
                    }
                    SendResponseCallback(callback,true,-1, false, message);
                });
            }
        }).start();

    }

    // reuses the cached token while the configured credentials are unchanged
    public final void loginThenRun(final ILoginCallback callback) {
        // On the cached path the callback runs at once, on the caller's thread, with null userId
        // and userName. On the network path it runs later on the main thread, once the login
        // request answers.
        if (pBasics.isEquals(sessionUser,getConfiguredUser()) && pBasics.isEquals(sessionPassword,getConfiguredPassword()) && pBasics.isNotNullAndEmpty(sessionToken)) {
            callback.onLoginResult(true, null, null, sessionToken, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String route = buildBaseUrlPrivate() + "v2/login";

                EdrAutomatedLoginRequest loginRequest = new EdrAutomatedLoginRequest();
                loginRequest.userName = getConfiguredUser();
                loginRequest.password = getConfiguredPassword();

                String requestBody = new Gson().toJson(loginRequest, EdrAutomatedLoginRequest.class);
                cHttpPaymentRequest request = new cHttpPaymentRequest();

                cHttpPaymentResponse httpResponse = request.doRequest(route, "POST", requestBody,null);

                if (httpResponse!=null && httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        EdrAutomatedLoginResponse response = new Gson().fromJson(httpResponse.getResponse(),EdrAutomatedLoginResponse.class);
                        // The session values are updated only after a login succeeds, so a failed
                        // login leaves any earlier token and credentials in place.
                        sessionToken = response.accessToken;
                        sessionUser = getConfiguredUser();
                        sessionPassword = getConfiguredPassword();
                        if (callback!=null) {
                            callback.onLoginResult(true, response.userId, response.userName, response.accessToken, null);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // A failed login reports the payment error text, plus the response body
                        // when a response exists; callers pass this text on as their failure
                        // message.
                        String message = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
                        if (httpResponse != null) {
                            message += "\n" + httpResponse.getResponse();
                        }
                        if (callback!=null) {
                            callback.onLoginResult(false, null, null, null, message);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Returns entered minus returned from the stored extra info, for example 50.00 entered and
     * 37.80 returned gives 12.20. A null string, or one that cannot be parsed, gives 0.
     */
    @Override
    public double getAmountToReturn(String info_extra) {
        if (info_extra!=null) {
            EdrInfoExtra edrInfoExtra = getEdrInfoExtra(info_extra);
            if (edrInfoExtra != null)
                return edrInfoExtra.amountEntered - edrInfoExtra.amountReturned;
        }
        return 0;
    }

    /**
     * Dismissing the dialog calls deviceDisconnect, whose body is empty in this class.
     */
    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    protected Thread CURRENT_PROCESS = null;

    public void deviceDisconnect() {

    }

    /**
     * Saved as JSON in infoExtra when a transaction succeeds, and read back by getEdrInfoExtra for
     * voids.
     */
    public static class EdrAutomatedInfoExtra {
        public double amountRequested;
        public double amountEntered;
        public double amountReturned;
    }


    /**
     * A null callback is ignored, and delivery is always delayed by callbackDelayMillis. With sync
     * set, the result always lands on the main thread, whichever thread calls. Every call in this
     * class passes true; the false path posts to the caller's own Looper, so it needs a calling
     * thread that has one.
     */
    public void SendResponseCallback(final ResponseCallback callback,boolean sync, final int statusCode, final boolean success, final Object result) {
        if (callback==null) return;
        if (!sync)
            new Handler(Looper.myLooper()).postDelayed(() -> {
                callback.onResult(statusCode, success, result);
            },callbackDelayMillis);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    callback.onResult(statusCode, success, result);
                },callbackDelayMillis);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    callback.onResult(statusCode, success, result);
                },callbackDelayMillis);
            }
        }
    }

    /**
     * Calls whose result has the static type String pick this overload; its behaviour matches the
     * Object form exactly.
     */
    public void SendResponseCallback(final ResponseCallback callback,boolean sync, final int statusCode, final boolean success, final String mensaje) {
        if (callback==null) return;
        if (!sync)
            new Handler(Looper.myLooper()).postDelayed(() -> {
                callback.onResult(statusCode, success, mensaje);
            },callbackDelayMillis);
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    callback.onResult(statusCode, success, mensaje);
                },callbackDelayMillis);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    callback.onResult(statusCode, success, mensaje);
                },callbackDelayMillis);
            }
        }
    }

    public void logExtended(String texto) {
        if (psCommon.INSTANCE.isExtendedLog()) {
        }
    }

    /**
     * Same as the four-argument form with forceSuccess false.
     */
    public void ProcessResponse(int returnCode, boolean success,Object userObject) {
        ProcessResponse(returnCode, success, userObject, false);
    }

    /**
     * Only an EdrAutomatedData is processed; any other result, including null or a string, leaves
     * the transaction fields unchanged.
     */
    public void ProcessResponse(int returnCode, boolean success,Object userObject,boolean forceSuccess) {
        if (userObject instanceof EdrAutomatedData) ProcessResponse(returnCode, success, (EdrAutomatedData) userObject,forceSuccess,null);
    }

    /**
     * A null data object is a PaymentError with an undefined-error text. An operationResult of
     * "success" is approval, and anything else counts as a user cancel carrying the device
     * explanation.
     */
    public void ProcessResponse(int returnCode, boolean success, EdrAutomatedData multiProData, boolean allowInvalidPostalCode, Object userField) {
        if (multiProData == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else if (pBasics.isEquals("success",multiProData.operationResult)) {
            transactionResult = PaymentResult.Success;
            transactionResultText = "PR_APPROVED";
            transactionResultExtendedText = "";
        } else {
            transactionResult = PaymentResult.UserCancel;
            transactionResultText = multiProData.operationResultExplanation;
            transactionResultExtendedText = multiProData.operationResultExplanation;
        }
        if (transactionResult == PaymentResult.Success) {
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            // The stored amount is requested plus returned, formatted with "#.00" and with any
            // comma made a dot: 12.5 requested and 7.5 returned gives "20.00", while an amount
            // below one such as 0.5 gives ".50".
            transactionAmount = new DecimalFormat("#.00").format(multiProData.amountRequested + multiProData.amountReturned).replace(",",".");
            referenceNumber = multiProData.referenceId;
            infoExtra = null;
            EdrAutomatedInfoExtra edrInfoExtra = new EdrAutomatedInfoExtra();
            edrInfoExtra.amountRequested = multiProData.amountRequested;
            edrInfoExtra.amountEntered = multiProData.amountEntered;
            edrInfoExtra.amountReturned = multiProData.amountReturned;
            infoExtra = new Gson().toJson(edrInfoExtra, EdrAutomatedInfoExtra.class);
        }
        // The checks run in order and the last match wins: PREAUTH sets onlyAuth, and SALE,
        // POSTAUTH or RETURN clear it. "VOID" matches none of them, so it stays false, as it does
        // when OPERATION is null.
        if (OPERATION != null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH")) {
                onlyAuth = true;
            }
            if (OPERATION.toUpperCase().contains("SALE")) {
                onlyAuth = false;
            }
            if (OPERATION.toUpperCase().contains("POSTAUTH")) {
                onlyAuth = false;
            }
            if (OPERATION.toUpperCase().contains("RETURN")) {
                onlyAuth = false;
            }
        } else {
            onlyAuth = false;
        }
    }

}
