/*
 * Integrates card sales, voids, closes and a device check with an external app found by package
 * name, passing the configured userID and password as intent extras. The sale, void, close and
 * post-auth entry points show a dialog, then pass through a status wrapper, a callback wrapper and
 * a launch method on a worker thread. Launched activities return their result through the static
 * callback set on cExporterPaymentSkeleton. Results come back either as an Intent, parsed by
 * ProcessResponse into the inherited transaction fields, or as a text message handled as an error.
 * OPERATION is shared state: the close and void launches write it, and ProcessResponse reads it.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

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
import java.io.InputStream;
import java.text.DecimalFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * cExporterLARO provides payment gateway integration through the LARO app.
 * <p>
 * Every request runs on its own thread and launches the LARO app with an intent;
 * results are delivered back on the main thread through a Handler (Looper.getMainLooper()).
 */
public class cExporterLARO extends cExporterPaymentSkeleton {
    protected boolean sendPayment_internal_reint;
    /**
     * Label of the last launched operation. The close and void launches set it to "VOID" right
     * after starting the activity, and ProcessResponse copies it into infoExtra and derives
     * onlyAuth from it.
     */
    protected String OPERATION;
    /**
     * Detail text filled by ProcessResponse: empty on approval, the app's RESPONSE_CODEDESCRIPTION
     * on cancel or denial, and a translated undefined-error string when no intent arrived.
     */
    public String transactionResultExtendedText = "";
    public String TAG = "cExporterLARO";

    /**
     * callback interface used to deliver asynchronous results
     */
    public interface ResponseCallback {
        /**
         * Intent results carry the activity's result intent, or null. In the result callbacks
         * shown, a completed RESULT_OK activity is reported with error code -1.
         */
        void onResult(int errorCode, boolean resultOK, Intent data);

        /**
         * Text results carry a message instead: the missing-app key, the invalid-result-code
         * string, the empty adjust reply or the device-ready text. Only the device test sends one
         * with resultOK true.
         */
        void onResult(int errorCode, boolean resultOK, String data);
    }

    /**
     * The only payload stored as JSON in infoExtra on a successful response, and the type
     * getGratuity parses it back into.
     */
    public class laroInfoExtra {
        public String OPERATION;
    }

    // thread running the current request
    protected Thread CURRENT_PROCESS = null;

    /**
     * Check if the exporter is instantiable (by code)
     *
     * @param exporterCode code string
     * @return true if supported
     */
    public static boolean isInstanciable(String exporterCode) {
        // Matches only the exporter code "TEF00023".
        if (pBasics.isEquals("TEF00023", exporterCode))
            return true;
        else
            return false;
    }

    /**
     * ctor
     */
    public cExporterLARO(String argLineId, String argProperties) {
        super(argLineId, argProperties);
        // Manual card entry and cancelling a running transaction are switched off; doManualPayment
        // and doCancelCurrentOperation likewise return false.
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    public final void adjustPaymentWithStatus(final double amount, final Double tip, final String reference, final cTicket.PaymentStructCommon referencePayment, final ResponseCallback callback) {
        // Dialog texts are set before the adjustment thread starts, so they show while it runs.
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        this.adjustPaymentWithCallback(amount, tip, reference, referencePayment, callback);
    }

    /**
     * Wraps the caller's callback. An Intent result with null data has its error code forced to
     * -1, a text result passes unchanged, and both are re-dispatched to the main thread.
     */
    public final void adjustPaymentWithCallback(double amount, Double tip, String reference, cTicket.PaymentStructCommon referencePayment, final ResponseCallback callback) {
        sendAdjust_internal(amount, tip, reference, referencePayment, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                int a = errorCode;
                // With a null intent the error code becomes -1, the same value a RESULT_OK
                // activity reports.
                if (data == null)
                    a = -1;
                SendResponseCallback(callback, true, a, resultOK, data);
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                int a = errorCode;
                SendResponseCallback(callback, true, a, resultOK, data);
            }
        });
    }

    public final void closeWithStatus(final ResponseCallback callback) {
        // Sets the dialog texts for doClose and starts the close through closeWithCallback.
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        this.closeWithCallback(callback);
    }

    public final void launchClose(final ResponseCallback callback) {
        // The worker thread is kept in CURRENT_PROCESS and launches the app with action "C" and
        // the configured credentials.
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                // getLaunchIntentForPackage returns null when the LARO app is not installed. This
                // path reports that as a failed text result, like sendTestCommand_internal.
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
                // Without the app, no result callback is registered, so the failed text result
                // with error code 0 is the only reply the caller gets.
                if (launchIntent == null) {
                    SendResponseCallback(callback, true, 0, false, "LARO_LIBRARY_NOT_FOUND");
                    return;
                }
                // Clears FLAG_ACTIVITY_NEW_TASK, which a launch intent carries, so
                // startActivityForResult can deliver a real result instead of a cancelled one at
                // launch.
                launchIntent.setFlags(0);
                launchIntent.putExtra("REQUEST_USERNAME", getField("userID").value);
                launchIntent.putExtra("REQUEST_USERPASSWORD", getField("password").value);
                launchIntent.putExtra("REQUEST_ACTION", "C");
                //Start activity
                ((AppCompatActivity) mContext).startActivityForResult(launchIntent, 8100);
                // Registered after the launch. RESULT_OK forwards the intent with error code -1,
                // any other code sends the invalid-result-code text, and the registration is
                // cleared after replying.
                cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback((resultCode, data) -> {
                    if (resultCode == AppCompatActivity.RESULT_OK) {
                        SendResponseCallback(callback, true, -1, true, data);
                    } else {
                        SendResponseCallback(callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                    }
                    cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
                });
                // "VOID" contains none of the words ProcessResponse checks, so onlyAuth would come
                // out false.
                OPERATION = "VOID";
            }
        });
        CURRENT_PROCESS.start();
    }

    public final void closeWithCallback(final ResponseCallback callback) {
        this.launchClose(new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                int resultCode = errorCode;
                // A null intent becomes error code -1, which doClose reads as a successful close.
                if (data == null)
                    resultCode = -1;

                SendResponseCallback(callback, true, resultCode, resultOK, data);
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                int resultCode = errorCode;

                SendResponseCallback(callback, true, resultCode, resultOK, data);
            }
        });
    }

    public final void testDevice(final ResponseCallback callback) {
        // Runs the app check with useSurcharge false and relays both kinds of result to the main
        // thread unchanged.
        this.sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                SendResponseCallback(callback, true, errorCode, resultOK, data);
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                SendResponseCallback(callback, true, errorCode, resultOK, data);
            }
        });
    }

    public final void voidWithStatus(final double amount, final String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        // Sets the dialog texts for doVoid and passes on to voidByInvoiceWithCallback.
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        this.voidByInvoiceWithCallback(amount, reference, payment, callback);
    }

    public final void launchVoidByInvoice(final double amount, final String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        // Only the payment and the callback reach VoidByInvoiceRunnable. The invoice sent is
        // payment.referenceNumber, and amount and reference are not forwarded.
        CURRENT_PROCESS = new Thread(new VoidByInvoiceRunnable(this, payment, callback));
        CURRENT_PROCESS.start();
    }

    public final void voidByInvoiceWithCallback(final double amount, final String reference, final cTicket.PaymentStructCommon payment, final ResponseCallback callback) {
        // Normalises results like the other wrappers: a null intent gets error code -1, text
        // passes through, and both are sent on the main thread.
        this.launchVoidByInvoice(amount, reference, payment, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                int resultCode = errorCode;
                if (data == null)
                    resultCode = -1;

                SendResponseCallback(callback, true, resultCode, resultOK, data);
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                int resultCode = errorCode;

                SendResponseCallback(callback, true, resultCode, resultOK, data);
            }
        });
    }

    /*
     * Maps the result intent returned by the LARO app onto the transaction
     * fields (result, texts, card and terminal data, infoExtra, onlyAuth).
     */
    public void ProcessResponse(int resultCode, boolean resultOK, Intent data) {
        ProcessResponse(resultCode, resultOK, data, false);
    }

    /**
     * Sets transactionResult from RESPONSE_CODE, copies card and terminal extras on success, then
     * derives onlyAuth from OPERATION. doAutoPayment calls it directly and doPostAuth calls it
     * through the two-argument overload, both from their Intent result paths.
     */
    public void ProcessResponse(int resultCode, boolean resultOK, Intent data, boolean preAuth) {
        // A null intent, which the wrappers report with error code -1, is recorded as a payment
        // error with translated texts.
        if (data == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            String RESPONSE_ACTION = data.getStringExtra("RESPONSE_ACTION");
            String RESPONSE_CODE = data.getStringExtra("RESPONSE_CODE");
            String RESPONSE_CODEDESCRIPTION = data.getStringExtra("RESPONSE_CODEDESCRIPTION");
            // RESPONSE_CODE must be present, since a switch on a null String throws
            // NullPointerException.
            switch (RESPONSE_CODE) {
                // Only "00" approves. The result texts set in this switch are language keys, not
                // the translated strings used in the null branch.
                case "00":
                    transactionResult = PaymentResult.Success;
                    transactionResultText = "PR_APPROVED";
                    transactionResultExtendedText = "";
                    break;
                // Code "WR" is treated as a user cancel and keeps the app's description as detail
                // text.
                case "WR":
                    transactionResult = PaymentResult.UserCancel;
                    transactionResultText = "PR_CANCELLED";
                    transactionResultExtendedText = RESPONSE_CODEDESCRIPTION;
                    break;
                // Any other code is a denial that carries the app's description.
                default:
                    transactionResult = PaymentResult.MessageError;
                    transactionResultText = "PR_DENIED";
                    transactionResultExtendedText = RESPONSE_CODEDESCRIPTION;
                    break;
            }
        }

        // Success can only come from code "00", so data is non-null inside this block.
        if (transactionResult == PaymentResult.Success) {
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            carholderNumber = data.getStringExtra("RESPONSE_MASKEDPAN");
            referenceNumber = data.getStringExtra("RESPONSE_INVOICE");
            merchantID = data.getStringExtra("RESPONSE_MERCHANTID");
            terminalID = data.getStringExtra("RESPONSE_TERMINALID");
            authCode = data.getStringExtra("RESPONSE_AUTH");
            traceNumber = data.getStringExtra("RESPONSE_SYSTEMTRACENUMBER");
            // Expiry and cardholder name are blanked, because no extras are read for them.
            carholderExpires = "";
            carholderName = "";
            // Uses mAmount, which includes any tip: doAutoPayment with amount 10.0 and tip 1.5
            // stores 11.5, written as "11.5".
            transactionAmount = String.valueOf(mAmount);
            entryMethod = data.getStringExtra("RESPONSE_ENTRYMODECHARACTER");
            AID = data.getStringExtra("RESPONSE_AID");
            RRN = data.getStringExtra("RESPONSE_RRN");
            // infoExtra becomes JSON of the operation label, such as {"OPERATION":"VOID"}. Gson
            // leaves out null fields by default, so a null OPERATION gives {}.
            laroInfoExtra laroINFO = new laroInfoExtra();
            laroINFO.OPERATION = this.OPERATION;
            GsonBuilder laroUSO = new GsonBuilder();
            Gson laro = laroUSO.create();
            infoExtra = laro.toJson(laroINFO, laroInfoExtra.class);
            // The currency symbol is fixed and does not follow mCurrency.
            transactionSymbol = "$";
        }

        // Later checks override earlier ones. "PREAUTH" gives true, but a label that also contains
        // SALE, POSTAUTH or RETURN gives false, as do "VOID" and null.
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
        } else onlyAuth = false;
    }

    /**
     * Delivers an Intent result. A null callback drops it, goMainThread false calls it on the
     * current thread, and true runs it on the main thread; every call shown passes true.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean goMainThread, int errorCode, boolean resultOK, Intent result) {
        if (callback != null) {
            if (!goMainThread) {
                callback.onResult(errorCode, resultOK, result);
            } else {
                // Comparing loopers detects the main thread, so a caller already on it gets the
                // result synchronously with no post.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(errorCode, resultOK, result);
                } else {
                    // When posted, the callback runs after this method has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(errorCode, resultOK, result);
                        }
                    });
                }
            }
        }
    }

    /**
     * Text counterpart of the Intent overload, with identical dispatch rules.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean goMainThread, int errorCode, boolean resultOK, String result) {
        if (callback != null) {
            if (!goMainThread) {
                callback.onResult(errorCode, resultOK, result);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(errorCode, resultOK, result);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(errorCode, resultOK, result);
                        }
                    });
                }
            }
        }
    }

    @Override
    public Boolean isPaymentEnabled(Context Cx) {
        // Reports payments as enabled without checking that the app is installed; a missing app
        // shows up only when a request is launched.
        return Boolean.TRUE;
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.All;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    @Override
    public void requestScreenSignature() {
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        // Voids stay available after a close; the void request needs only the payment's reference
        // number.
        return true;
    }

    // This function shows the configuration needed for this exporter (payment gateway)
    @Override
    public void defineFields() {
        String SECTION_STRING = "";

        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PrintVoucher");
        // The keys registered here are what getField reads. userID and password go into the close
        // and void intents, printVoucher drives mustPrintVoucher, and signOnScreen drives
        // mustSignOnScreen.
        addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 3, 200, SECTION_STRING, "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_OnlyPreAuth");
        addField("onlyPreAuth", pEnum.EditorKindEnum.ComboBox, 3, 200, SECTION_STRING, "DM_POSTAUTH_NEVER_SELECTOR", false, "ONLYPREAUTH", variableClassEnum.Terminal, "S", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_SignOnScreen");
        addField("signOnScreen", pEnum.EditorKindEnum.Switch, 4, 100, SECTION_STRING, "DM_SINO", false, "SIGNONSCREEN", variableClassEnum.Terminal, "N", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_EmailVoucher");
        addField("emailVoucher", pEnum.EditorKindEnum.Switch, 4, 100, SECTION_STRING, "DM_SINO", false, "EMAILVOUCHER", variableClassEnum.Terminal, "N", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_EmvPromptGratuity");
        addField("emvPromptGratuity", pEnum.EditorKindEnum.Switch, 4, 150, SECTION_STRING, "DM_SINO", false, "EMVPROMPTGRATUITY", variableClassEnum.Terminal, "S", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode");
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, SECTION_STRING, "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_USERID");
        addField("userID", pEnum.EditorKindEnum.Edit, 6, 200, SECTION_STRING, "DM_NOMBRE_60", false, "USERID", variableClassEnum.Terminal, "", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PASSWORD");
        addField("password", pEnum.EditorKindEnum.Edit, 6, 200, SECTION_STRING, "DM_PASSWORD_100A", false, "PASSWORD", variableClassEnum.Terminal, "", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_FreeFooter");
        addField("footer", pEnum.EditorKindEnum.Edit, 7, 350, SECTION_STRING, "DM_MEMO", false, "DEFAULTFOOTER", variableClassEnum.Terminal, "", true);

        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus");
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, SECTION_STRING, "", false, "", variableClassEnum.Terminal, "", true);
        SECTION_STRING = cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CloseTransactions");
        addField("closeButton", pEnum.EditorKindEnum.Button, 9, 180, SECTION_STRING, "", false, "", variableClassEnum.Terminal, "", true);

        // Loads saved values into the fields just defined, so the currency check below runs on
        // stored data.
        loadParameters();

        // An empty or missing currency is set to "978" and saved at once, so later loads find a
        // value.
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "978";
            saveParameters();
        }

    }

    // This function is the responsible of dialogs formatting and call sendPayment function
    @Override
    public boolean doAutoPayment(final Context ctx, double amount, Double tip, int currency, final boolean preAuth, String reference, sdTicketPayment ticketpago) {
        // Keeps the ticket and amounts for ProcessResponse and the result report; a currency of -1
        // selects the default currency.
        this.ticketpago = ticketpago;
        if (currency == -1)
            currency = getDefaultCurrency();
        this.mCurrency = currency;
        this.mAmount = amount;
        // mAmount adds the tip, so 20.0 plus 3.0 gives 23.0, while sendPayment still receives
        // amount and tip separately.
        if (tip != null)
            this.mAmount = this.mAmount + tip.doubleValue();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        // The Intent path parses the response before reporting. A null intent is reported through
        // the four-argument variant with true.
        sendPayment(amount, tip, reference, preAuth, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                dismissDialog();
                ProcessResponse(errorCode, resultOK, data, preAuth);
                if (data != null) {
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode);
                } else {
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode, true);
                }
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                dismissDialog();
                // Text results, such as the missing-app key, skip ProcessResponse and report
                // PaymentError with the message as detail.
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, data, errorCode, true);
            }
        });

        // Returns at once; the outcome is reported only through
        // PrefetchExporterPaymentCallBackResult.
        return true;
    }

    /*
     * Launches the LARO app with the sale request. The result arrives
     * through the payment gateway intent result callback.
     */
    public void sendPayment_internal(double amount, Double tip, String reference, boolean preAuth, ResponseCallback callback) {
        // Only amount, tip and callback are handed to LaroSalePaymentRunnable; reference and
        // preAuth stop here. The new thread replaces any previous CURRENT_PROCESS.
        CURRENT_PROCESS = new Thread(new LaroSalePaymentRunnable(this, amount, tip, callback));
        CURRENT_PROCESS.start();
    }

    public void sendAdjust_internal(double amount, Double tip, String reference, cTicket.PaymentStructCommon payment, ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                // Launches nothing: the reply is always a not-OK text with error code -1 and an
                // empty message.
                SendResponseCallback(callback, true, -1, false, "");
            }
        });
        CURRENT_PROCESS.start();
    }

    public void sendPayment(final double amount, final Double tip, final String reference, final boolean preAuth, final ResponseCallback cb) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(amount, tip, reference, preAuth, cb);
    }

    /**
     * Does nothing; onDismissDialog calls it when the dialog closes.
     */
    public void deviceDisconnect() {
    }

    public void sendPayment_loop(final double amount, final Double tip, final String reference, final boolean preAuth, final ResponseCallback cb) {
        // Makes a single call to sendPayment_internal, normalising a null intent to error code -1
        // and relaying both result kinds to the main thread.
        this.sendPayment_internal(amount, tip, reference, preAuth, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                int resultCode = errorCode;
                if (data == null)
                    resultCode = -1;

                SendResponseCallback(cb, true, resultCode, resultOK, data);
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                int resultCode = errorCode;

                SendResponseCallback(cb, true, resultCode, resultOK, data);
            }
        });
    }

    @Override
    public boolean doTest(Context Cx, double amount, int currency) {
        // Shows the dialog, then reports the check in a message box. A text result appends its
        // message, so a missing app shows the not-found text, a new line and
        // "LARO_LIBRARY_NOT_FOUND".
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        testDevice(new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                dismissDialog();
                if (resultOK) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }

            @Override
            public void onResult(int resultCode, boolean resultOK, String data) {
                dismissDialog();
                if (resultOK) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + data, pEnum.MessageKind.Information);
                } else {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + data, pEnum.MessageKind.Error);
                }
            }
        });

        return true;
    }

    public void sendTestCommand_internal(boolean useSurcharge, ResponseCallback callback) {
        Thread testThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only resolves the launch intent and starts no activity, so a positive check
                // means the app is installed. This thread is not kept in CURRENT_PROCESS.
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
                if (launchIntent == null) {
                    SendResponseCallback(callback, true, 0, false, "LARO_LIBRARY_NOT_FOUND");
                } else {
                    String msg = cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD");

                    // Success is sent as text with error code 0 and resultOK true, the one text
                    // result shown that is not a failure.
                    SendResponseCallback(callback, true, 0, true, msg);
                }
            }
        });

        testThread.start();
    }

    public long getAmountFromTotal(double total) {
        // Converts to cents by truncating toward zero, so binary rounding can lose a cent: 0.29 *
        // 100 is 28.999999999999996, which gives 28.
        return (long) (total * 100);
    }

    public double getTotalFromAmount(long amount) {
        // Reverse conversion: 1250 cents gives 12.5.
        return (double) amount / 100;
    }

    public String getAmountString(double amount) {
        // Two decimals with no grouping, so 1234.5 gives "1234.50". DecimalFormat follows the
        // default locale, and the comma replacement turns "3,50" into "3.50".
        DecimalFormat currencyFormat = new DecimalFormat("0.00");
        String retorno = "0.00";
        try {
            String formatted = currencyFormat.format(amount);
            if (formatted != null)
                retorno = formatted.replace(',', '.');
        } catch (Exception err) {
            retorno = "0.00";
        }
        return retorno;
    }

    // This function is the responsible of dialogs formatting and call voidWithStatus
    @Override
    public boolean doVoid(Context Cx, double amount, int currency, String reference, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        if (currency == -1)
            currency = getDefaultCurrency();
        this.mCurrency = currency;
        this.mAmount = amount;
        // When a ticket is given, its amount replaces the amount argument before the void is sent.
        if (ticketpago != null)
            this.mAmount = ticketpago.getImporte();
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        // The intent is not parsed here. Only error code -1 yields Success, any other Intent code
        // yields Denied, and a text result yields PaymentError with the text.
        voidWithStatus(mAmount, reference, payment, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {

                dismissDialog();
                if (errorCode == -1) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", errorCode, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", errorCode, true);
                }
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, data, errorCode, true);
            }
        });

        return true;
    }

    @Override
    public void doInternalManualPayment(String cardNumber, String cardExpDate, String cardZip, String cardAmount) {

    }

    public String getSequenceNo() {
        // Reads "pax_sequenceno" from the private "PAX" preferences, defaulting to "0010010010"
        // when unset.
        return PreferenceReader.getPreference(psCommon.INSTANCE, "PAX", Context.MODE_PRIVATE, "pax_sequenceno", "0010010010");
    }

    public void setSequenceNo(String seq) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pax_sequenceno", seq);
        // commit writes synchronously, so the value is stored before this method returns.
        edit.commit();
    }

    @Override
    public boolean doManualPayment(Context Cx, double amount, int currency, sdTicketPayment payment) {
        return false;
    }

    @Override
    public boolean doRefund(Context Cx, double amount, int currency, String reference, String invoice, sdTicketPayment payment) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context Cx) {
        return false;
    }

    @Override
    public boolean doCheck(Context Cx, double amount, int currency) {
        return false;
    }

    @Override
    public boolean doBatchPostAuth(Context Cx, boolean forced) {
        return false;
    }

    @Override
    public boolean doPostAuth(Context Cx, double amount, double tip, int currency, String reference, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago, boolean showDialog) {
        this.ticketpago = ticketpago;
        if (currency == -1)
            currency = getDefaultCurrency();
        this.mCurrency = currency;
        // mAmount adds the primitive tip directly, so 40.0 plus 5.0 gives 45.0. showDialog
        // controls whether the adjusting dialog appears.
        this.mAmount = amount + tip;
        if (showDialog) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        adjustPaymentWithStatus(amount, tip, reference, payment, new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                if (showDialog)
                    dismissDialog();
                // Parses with the two-argument overload and reports the parsed result with empty
                // detail text rather than transactionResultExtendedText.
                ProcessResponse(errorCode, resultOK, data);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", errorCode, true);
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                dismissDialog();
                PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, data, errorCode, true);
            }
        });
        return true;
    }

    @Override
    public void doClose(Context Cx) {
        // Unlike the payment paths, results are reported through ExporterPaymentCallBackResult,
        // not the Prefetch variant.
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        closeWithStatus(new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean resultOK, Intent data) {
                dismissDialog();
                // Error code -1, which both the RESULT_OK path and a null intent produce, counts
                // as a successful close; the intent contents are not read.
                if (errorCode == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", errorCode);
                } else {
                    ExporterPaymentCallBackResult(PaymentResult.MessageError, "", errorCode);
                }
            }

            @Override
            public void onResult(int errorCode, boolean resultOK, String data) {
                dismissDialog();
                // Text results, including a non-OK result code from the LARO app, are reported as
                // a failed close.
                ExporterPaymentCallBackResult(PaymentResult.MessageError, data, errorCode);
            }
        });
    }

    @Override
    public void onDismissDialog() {
        // deviceDisconnect is empty, so dismissing the dialog triggers nothing further here.
        deviceDisconnect();
    }

    @Override
    public void beforeClosing() {
    }

    @Override
    public boolean doReprint(Context Cx, cTicket.PaymentStructCommon payment, Double tip, boolean forceViewOnly, boolean forceEmailVoucher) {
        return false;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosLARO");
    }

    @Override
    public String getConfigurationHelpCaption(String field) {
        return "Ayuda___CONFIGURACIONLARO";
    }

    @Override
    public String getConfigurationHelpContent(String field) {
        // Help content is drawn from the shared Datacap help section.
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        // Maps "S" to Standalone, "N" to Never and "C" to Embedded; any other value falls back to
        // Never. The field defaults to "S".
        if (pBasics.isEquals("S", getField("printVoucher").value))
            return pEnum.PrintVoucherEnum.Standalone;
        if (pBasics.isEquals("N", getField("printVoucher").value))
            return pEnum.PrintVoucherEnum.Never;
        if (pBasics.isEquals("C", getField("printVoucher").value))
            return pEnum.PrintVoucherEnum.Embedded;
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public boolean mustSignOnScreen() {
        // Only "S" enables on-screen signing; the field defaults to "N".
        return pBasics.isEquals("S", getField("signOnScreen").value);
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon referencePayment) {
        // Always returns "0" whatever infoExtra holds. A null or malformed infoExtra only prints a
        // stack trace from the caught exception.
        String resultado = "0";

        if (referencePayment != null) {
            String extra = referencePayment.infoExtra;
            Gson laroExtra = GsonFactory.createGson();
            try {
                JSONObject jsonObject = new JSONObject(extra);
                laroInfoExtra EXTRA = laroExtra.fromJson(jsonObject.toString(), laroInfoExtra.class);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return resultado;
    }

    @Override
    public String getFieldHeader() {
        return "LARO_";
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        // Reports Never regardless of the onlyPreAuth configuration field.
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public String getConfigurationCaption(String lineId) {
        return "ConfiguracionParametrosLARO";
    }

    public static boolean isForSingleTerminal(String exporterCode) {
        return true;
    }

    public static boolean isConfigurable(String exporterCode) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String exporterCode) {
        return true;
    }

    @Override
    public String getOptionMenuImage(String exporterCode) {
        return "a_menu_laro";
    }

    public String findKeyInResponse(String response, String key) {
        // Wrapping in a root element lets a run of sibling elements parse as one document. For
        // example, "<A>1</A><B>2</B>" with key "B" gives "2".
        response = "<root>" + response + "</root>";
        InputStream is = new ByteArrayInputStream(response.getBytes());
        String retorno = "";
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nodelist = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodelist.getLength(); i++) {
                Node node = nodelist.item(i);
                // Only direct children of the root are checked, and the first match wins.
                if (node.getNodeName().equals(key)) {
                    retorno = node.getFirstChild().getNodeValue();
                    break;
                }
            }
        } catch (Exception e) {
            // Parse errors, and a matching element whose first child is null, are caught and leave
            // the empty string as the result.
            e.printStackTrace();
        }
        return retorno;
    }

    @Override
    public String getOptionMenuText(String exporterCode) {
        return "LARO";
    }
}
