/*
 * Drives a card payment terminal through the PosLink library as a configurable payment exporter.
 * It handles sale, pre-authorization, return, post-authorization adjust, void, batch close and a
 * status check. Each do* entry point shows the status dialog and calls a send* method, which
 * starts a worker thread. That thread builds its own PosLink, applies the configured connection
 * settings, sends an INIT request and then the payment or batch request. The outcome is posted to
 * the main looper, where ProcessResponse turns it into the inherited transaction fields, while
 * OPERATION carries the current operation from the worker threads to ProcessResponse.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.SubstringAppender;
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
import com.pax.poslink.BatchRequest;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration fields declared in defineFields are read through getField by the names given
 * there, so renaming a field there must be matched in every getField call in this class.
 */
public class cExporterPAX extends cExporterPaymentSkeleton {
    /**
     * Each worker thread sets this to "RETURN", "PREAUTH", "SALE", "POSTAUTH", "BATCH" or "VOID"
     * before its callback is posted. ProcessResponse then reads it on the main thread, copies it
     * into infoExtra and derives onlyAuth from it. A later void reads the copy stored in
     * infoExtra, not this field, to pick its transaction type.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;
    /**
     * Detail text for the last response. It holds the terminal's ResultTxt, or the PosLink message
     * when the call itself failed, or is empty when approved without a payment response. Batch
     * post-auth and day close pass it on to their listeners.
     */
    public String transactionResultExtendedText = "";

    /**
     * Serialized with Gson into infoExtra for every response that carries a PaymentResponse. Each
     * field holds the ExtData tag of the same name, except APPLABEL, which comes from APPLAB. A
     * tag missing from ExtData yields an empty string, because findKeyInResponse returns "" then.
     * sendVoid_internal reads OPERATION back from this JSON.
     */
    public static class PaxInfoExtra {
        public String OPERATION;
        public String APPLABEL;
        public String AID;
        public String ARC;
        public String ARQC;
        public String CVM;
        public String IAD;
        public String TSI;
        public String TVR;
        public String ATC;
        public String TC;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.All;
    }

    @Override
    public boolean mustSignOnScreen() {
        // True only when the signOnScreen field is exactly "S". defineFields registers it with
        // default "N", so on-screen signing stays off until configured.
        return pBasics.isEquals("S", this.getField("signOnScreen").value);
    }

    /**
     * None of these three capability checks looks at driverId; each answers true for any driver.
     */
    public static boolean isConfigurable(String driverId) {
        return true;
    }

    public static boolean isForSingleTerminal(String driverId) {
        return true;
    }

    public static boolean isCloseInBatchAvailable(String driverId) {
        return true;
    }

    @Override
    public String getFieldHeader() {
        return "PAX_";
    }

    /**
     * Only the one pin literal below makes this exporter instantiable; every other string gives
     * false.
     */
    public static boolean isInstanciable(String pin) {
        if (pBasics.isEquals("TEF00019", pin)) return true;
        return false;
    }

    /**
     * Holds the worker thread of the latest sale, adjust, batch or void, and each new one
     * overwrites it. The status-test thread is not stored here.
     */
    protected Thread CURRENT_PROCESS = null;

    /**
     * merchantID and terminalID are read from the configuration here and again in ProcessResponse
     * whenever a payment response arrives, so a change to those fields shows up on the next
     * response. Manual card entry and cancelling a running transaction are turned off for this
     * exporter.
     */
    public cExporterPAX(String Code, String Description) {
        super(Code, Description);
        mAllowManual = false;
        mAllowCancelTransaction = false;
        this.merchantID = this.getField("merchantId").value;
        this.terminalID = this.getField("terminalId").value;
    }

    /**
     * resultCode is the ordinal of the ProcessTransResult code, or -1 when there is no result; for
     * the status test it is the status the terminal reported. The transaction senders always pass
     * approved as true, so the real outcome must be taken from ProcessResponse.
     */
    public interface ResponseCallback {
        public void onResult(int resultCode, boolean approved, PaymentResponse resp, ProcessTransResult ptResult);
    }

    public void ProcessResponse(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
        ProcessResponse(resultCode, resultOk, resp, ptResult, false);
    }

    /**
     * Decides transactionResult in two stages: first whether the PosLink call succeeded, then the
     * terminal's ResultCode. With ptResult OK, ResultCode "000000" gives Success, "000100" gives
     * Denied and any other code gives PaymentError. A ptResult that is not OK gives PaymentError
     * with the PosLink message. A null ptResult looks its text up as a language string, while the
     * other branches store the language key itself.
     */
    public void ProcessResponse(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult, boolean linkedPayment) {
        if (ptResult == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = "Undefined error";
        } else if (ptResult.Code != ProcessTransResult.ProcessTransResultCode.OK) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = "PR_ERROR";
            transactionResultExtendedText = ptResult.Msg;
        } else {
            if (resp != null) {
                String resultCodeText = resp.ResultCode;
                if ("000000".equals(resultCodeText)) {
                    transactionResult = PaymentResult.Success;
                    if (OPERATION != "VOID")
                        transactionResultText = "PR_APPROVED";
                    else
                        transactionResultText = "PR_APPROVED";
                    transactionResultExtendedText = resp.ResultTxt;
                } else if ("000100".equals(resultCodeText)) {
                    transactionResult = PaymentResult.Denied;
                    transactionResultText = "PR_DENIED";
                    transactionResultExtendedText = resp.ResultTxt;
                } else {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = "PR_ERROR";
                    transactionResultExtendedText = resp.ResultTxt;
                }
            } else {
                transactionResult = PaymentResult.Success;
                transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
            }
        }
        // Card and receipt fields are filled only when a PaymentResponse exists, so after a batch
        // they keep the previous transaction's values. Date and time come from the device clock,
        // not from the terminal.
        if (resp != null) {
            merchantID = this.getField("merchantId").value;
            terminalID = this.getField("terminalId").value;
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            // Only the account digits the terminal returns are appended after the fixed mask.
            carholderNumber = "**** **** **** " + resp.BogusAccountNum;
            // Amount comes in cents: pad to at least three digits and insert the decimal point
            String s_amread = resp.ApprovedAmount;
            int intFinalLength = s_amread.length();
            if (intFinalLength < 3) {
                do {
                    s_amread = "0" + s_amread;
                    intFinalLength++;
                } while (intFinalLength < 3);
            }
            if (intFinalLength >= 3) {
                // For "1234" the builder holds "12." and the tail from index 2 follows, giving
                // "12.34". "5" is first padded to "005" and gives "0.05".
                s_amread = SubstringAppender.appendSubstring(s_amread, intFinalLength - 2, new StringBuilder().append(s_amread.substring(0, intFinalLength - 2)).append("."));
            }
            transactionAmount = s_amread;
            // Each lookup parses the ExtData XML fragment again; a tag that is absent or empty
            // yields "".
            carholderExpires = findKeyInResponse("ExpDate", resp.ExtData);
            authCode = resp.AuthCode;
            carholderName = findKeyInResponse("PLNameOnCard", resp.ExtData);
            referenceNumber = resp.RefNum;
            // The terminal's RefNum serves as both reference and trace number.
            traceNumber = resp.RefNum;
            cardBrand = resp.CardType;
            purchaseSequence = "";
            transactionType = "****";
            PaxInfoExtra pie = new PaxInfoExtra();
            pie.APPLABEL = findKeyInResponse("APPLAB", resp.ExtData);
            pie.AID = findKeyInResponse("AID", resp.ExtData);
            pie.ARC = findKeyInResponse("ARC", resp.ExtData);
            pie.ARQC = findKeyInResponse("ARQC", resp.ExtData);
            pie.CVM = findKeyInResponse("CVM", resp.ExtData);
            pie.IAD = findKeyInResponse("IAD", resp.ExtData);
            pie.TSI = findKeyInResponse("TSI", resp.ExtData);
            pie.TVR = findKeyInResponse("TVR", resp.ExtData);
            pie.ATC = findKeyInResponse("ATC", resp.ExtData);
            pie.TC = findKeyInResponse("TC", resp.ExtData);
            pie.OPERATION = this.OPERATION;
            String s = findKeyInResponse("PLEntryMode", resp.ExtData);
            // PLEntryMode codes map to readable entry methods. A missing or unlisted code leaves
            // entryMethod at whatever value it already held.
            if ("0".equals(s)) entryMethod = "Manual";
            else if ("1".equals(s)) entryMethod = "Swipe";
            else if ("2".equals(s)) entryMethod = "EMV CONTACTLESS";
            else if ("3".equals(s)) entryMethod = "Scanner";
            else if ("4".equals(s)) entryMethod = "EMV CONTACT";
            else if ("5".equals(s)) entryMethod = "Chip Fall Back Swipe";
            Gson gson = new GsonBuilder().create();
            // This JSON is what sendVoid_internal later parses to learn whether the original
            // transaction was a RETURN.
            infoExtra = gson.toJson(pie, PaxInfoExtra.class);
            transactionSymbol = "$";
        }
        // Derived from OPERATION even when no response arrived. The checks run in order and a
        // later match overrides an earlier one. "PREAUTH" gives true, while "SALE", "POSTAUTH",
        // "RETURN", "VOID", "BATCH" and a null OPERATION all give false. "POSTAUTH" does not
        // contain "PREAUTH", so post-auths never count as auth-only.
        if (this.OPERATION != null) {
            onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
            if (this.OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
            if (this.OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
        } else {
            onlyAuth = false;
        }

    }

    /**
     * Does nothing when callback is null. With runOnMainLooper false the call happens on the
     * current thread. Otherwise it runs at once if already on the main looper, or is posted to a
     * main-looper Handler and runs after the caller returns. Every caller in this class passes
     * true, so listener code, including dialog dismissal, runs on the main thread.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean runOnMainLooper, final int resultCode, final boolean resultOk, final PaymentResponse resp, final ProcessTransResult ptResult) {
        if (callback != null) {
            if (!runOnMainLooper) {
                callback.onResult(resultCode, resultOk, resp, ptResult);
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(resultCode, resultOk, resp, ptResult);
                } else {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(resultCode, resultOk, resp, ptResult);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the follow-instructions status texts, then starts the transaction thread; this returns
     * before the terminal answers.
     */
    public void sendPayment(double amount, Double gratuity, String orderId, boolean isTableSale, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendPayment_loop(amount, gratuity, orderId, isTableSale, callback);
    }

    public void sendPayment_loop(double amount, Double gratuity, String orderId, boolean isTableSale, final ResponseCallback callback) {
        sendPayment_internal(amount, gratuity, orderId, isTableSale, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {

                psCommon.INSTANCE.isExtendedLog();

                if (ptResult == null) resultCode = -1;

                // The inner result already arrives on the main thread, so this runs the outer
                // callback directly instead of posting it again.
                SendResponseCallback(callback, true, resultCode, resultOk, resp, ptResult);
            }
        });
    }

    /**
     * Uses a throwaway PosLink, so only the terminal-side effect of INIT remains. The worker
     * threads instead call the overload with the PosLink they go on to use.
     */
    public void Commset_Init() {
        Commset_Init(new PosLink());
    }

    /**
     * Applies the configured connection settings to poslink and sends an INIT manage request
     * through ProcessTrans before any other request on that instance. The outcome is printed only
     * when extended logging is on, and a failed INIT does not stop the caller from sending its own
     * request.
     */
    public void Commset_Init(PosLink poslink) {
        poslink.SetCommSetting(GetCommSettings());
        ManageRequest manageRequest = new ManageRequest();
        manageRequest.TransType = manageRequest.ParseTransType("INIT");
        poslink.ManageRequest = manageRequest;
        ProcessTransResult ptResult = poslink.ProcessTrans();
        if (psCommon.INSTANCE.isExtendedLog())
            System.out.println(ptResult.Code + ":" + ptResult.Msg);
    }

    /**
     * Runs the sale on a new thread. A negative amount is sent as a return of its absolute value:
     * -12.5 gives TransType 3, Amount "12.50" and OPERATION "RETURN". Zero and positive amounts
     * use TransType 2. With this class's Always pre-auth setting, OPERATION becomes "PREAUTH"
     * whenever ticketpago is not null, and "SALE" otherwise. gratuity is not sent to the terminal.
     */
    public void sendPayment_internal(final double amount, Double gratuity, final String orderId, final boolean isTableSale, final ResponseCallback callback) {
        Thread threadSale = new Thread(new Runnable() {
            @Override
            public void run() {
                PosLink poslink = new PosLink();
                Commset_Init(poslink);

                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.TenderType = 1;
                if (amount < 0.0) {
                    paymentRequest.TransType = 3;
                    paymentRequest.Amount = getAmountString(-(amount));
                    OPERATION = "RETURN";
                } else {
                    // ticketpago is set by doAutoPayment before this thread starts and is read
                    // here on the worker thread.
                    if ((ticketpago != null)) {
                        if ((onlyPreAuth() == pEnum.preAuthEnum.Always) || ((onlyPreAuth() == pEnum.preAuthEnum.OnlyTables) && (isTableSale))) {
                            paymentRequest.TransType = 2;
                            OPERATION = "PREAUTH";
                        } else {
                            paymentRequest.TransType = 2;
                            OPERATION = "SALE";
                        }
                    } else {
                        paymentRequest.TransType = 2;
                        OPERATION = "SALE";
                    }
                    paymentRequest.Amount = getAmountString(amount);
                }
                String newOrderId = null;
                // Hyphens are removed and only the last eight characters are kept, so
                // "AB-12-CD-34-EF" becomes "AB12CD34EF" and then "12CD34EF". A null order id stays
                // null.
                if (orderId != null) newOrderId = orderId.replace("-", "");
                if ((newOrderId != null) && (newOrderId.length() > 8)) {
                    newOrderId = newOrderId.substring(newOrderId.length() - 8);
                }
                paymentRequest.ECRRefNum = newOrderId;
                poslink.PaymentRequest = paymentRequest;
                ProcessTransResult transResult = poslink.ProcessTrans();
                PaymentResponse resp = poslink.PaymentResponse;

                // The approved flag passed below is true on every path; approval is decided later
                // from the response in ProcessResponse.
                int resultCode = 0;
                if (transResult != null)
                    resultCode = transResult.Code.ordinal();
                else
                    resultCode = -1;

                SendResponseCallback(callback, true, resultCode, true, resp, transResult);
            }
        });
        // Stored before start so the field already names this thread while it runs.
        CURRENT_PROCESS = threadSale;
        threadSale.start();
    }

    /**
     * Sets the status texts every time, even when doPostAuth was called with displayStatus false
     * and showed no dialog.
     */
    public void sendAdjustWithStatus(double amount, Double gratuity, String traceNo, cTicket.PaymentStructCommon pago, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendAdjust(amount, gratuity, traceNo, pago, callback);
    }

    public void sendAdjust(double amount, Double gratuity, String traceNo, cTicket.PaymentStructCommon pago, final ResponseCallback callback) {
        sendAdjust_internal(amount, gratuity, traceNo, pago, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {

                psCommon.INSTANCE.isExtendedLog();

                if (ptResult == null) resultCode = -1;

                SendResponseCallback(callback, true, resultCode, resultOk, resp, ptResult);
            }
        });
    }

    /**
     * Sends the adjust as TransType 10 for the given amount. The original is named by its auth
     * code and by its trace number with hyphens removed but not shortened. pago must not be null,
     * since its authCode is read on the worker thread. The ECR reference is fixed at "1", and
     * gratuity is not included in the request.
     */
    public void sendAdjust_internal(final double amount, final Double gratuity, final String traceid, final cTicket.PaymentStructCommon pago, final ResponseCallback callback) {
        Thread threadSale = new Thread(new Runnable() {
            @Override
            public void run() {
                PosLink poslink = new PosLink();
                Commset_Init(poslink);

                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.TenderType = 1;
                paymentRequest.TransType = 10;
                paymentRequest.Amount = getAmountString(amount);
                String newTraceId = "";
                if (traceid != null) newTraceId = traceid.replace("-", "");
                paymentRequest.OrigRefNum = traceid != null ? newTraceId : null;
                paymentRequest.AuthCode = pago.authCode;
                paymentRequest.ECRRefNum = "1";
                OPERATION = "POSTAUTH";
                poslink.PaymentRequest = paymentRequest;
                ProcessTransResult transResult = poslink.ProcessTrans();
                PaymentResponse resp = poslink.PaymentResponse;

                int resultCode = 0;
                if (transResult != null)
                    resultCode = transResult.Code.ordinal();
                else
                    resultCode = -1;

                SendResponseCallback(callback, true, resultCode, true, resp, transResult);
            }
        });
        CURRENT_PROCESS = threadSale;
        threadSale.start();
    }

    public void sendBatchAdjustWithStatus(final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendBatchAdjust(callback);
    }

    public void sendBatchAdjust(final ResponseCallback callback) {
        sendBatchAdjust_internal(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {

                psCommon.INSTANCE.isExtendedLog();

                if (ptResult == null) resultCode = -1;

                SendResponseCallback(callback, true, resultCode, resultOk, resp, ptResult);
            }
        });
    }

    /**
     * Sends a BatchRequest with TransType 1 and no payment request. No PaymentResponse is passed
     * on, so ProcessResponse reports Success whenever the PosLink call itself succeeded and leaves
     * the card fields untouched.
     */
    public void sendBatchAdjust_internal(final ResponseCallback callback) {
        Thread threadSale = new Thread(new Runnable() {
            @Override
            public void run() {
                PosLink poslink = new PosLink();
                Commset_Init(poslink);

                BatchRequest batchRequest = new BatchRequest();
                batchRequest.TransType = 1;
                OPERATION = "BATCH";
                poslink.BatchRequest = batchRequest;
                ProcessTransResult transResult = poslink.ProcessTrans();

                int resultCode = 0;
                if (transResult != null)
                    resultCode = transResult.Code.ordinal();
                else
                    resultCode = -1;

                SendResponseCallback(callback, true, resultCode, true, null, transResult);
            }
        });
        CURRENT_PROCESS = threadSale;
        threadSale.start();
    }

    /**
     * Like the other WithStatus wrappers, this overwrites both dialog texts before sending,
     * although doVoid has just set them too.
     */
    public void sendVoidWithStatus(double amount, String traceNo, cTicket.PaymentStructCommon pago, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
        sendVoid(amount, traceNo, pago, callback);
    }

    public void sendVoid(double amount, String traceNo, cTicket.PaymentStructCommon pago, final ResponseCallback callback) {
        sendVoid_internal(amount, traceNo, pago, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {

                psCommon.INSTANCE.isExtendedLog();

                if (ptResult == null) resultCode = -1;

                SendResponseCallback(callback, true, resultCode, resultOk, resp, ptResult);
            }
        });
    }

    /**
     * Chooses the void type from the original payment by parsing its infoExtra JSON into
     * PaxInfoExtra and reading OPERATION. "RETURN" gives TransType 16; a null or unparsable
     * infoExtra, a missing OPERATION or any other value gives 15. The original is named by its
     * hyphen-free trace number and auth code, and the amount is not sent. OPERATION is set to
     * "VOID" only after ProcessTrans returns, but still before the callback is posted.
     */
    public void sendVoid_internal(final double amount, final String traceNo, final cTicket.PaymentStructCommon pago, final ResponseCallback callback) {
        Thread threadSale = new Thread(new Runnable() {
            @Override
            public void run() {
                PosLink poslink = new PosLink();
                Commset_Init(poslink);

                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.TenderType = 1;
                String s_Operation = "VOID";
                String jsonCollection = pago.infoExtra;
                Gson gson = GsonFactory.createGson();
                try {
                    // The string passes through JSONObject first, so malformed or null JSON throws
                    // here and falls back to the plain void.
                    JSONObject jsonObject = new JSONObject(jsonCollection);
                    PaxInfoExtra probe = gson.fromJson(jsonObject.toString(), PaxInfoExtra.class);
                    s_Operation = probe.OPERATION;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("RETURN".equals(s_Operation))
                    paymentRequest.TransType = 16; // VOID RETURN
                else
                    paymentRequest.TransType = 15;
                String newTraceId = "";
                if (traceNo != null) newTraceId = traceNo.replace("-", "");
                paymentRequest.OrigRefNum = traceNo != null ? newTraceId : null;
                paymentRequest.ECRRefNum = "1";
                paymentRequest.AuthCode = pago.authCode;
                poslink.PaymentRequest = paymentRequest;
                ProcessTransResult transResult = poslink.ProcessTrans();
                PaymentResponse resp = poslink.PaymentResponse;
                OPERATION = "VOID";

                int resultCode = 0;
                if (transResult != null)
                    resultCode = transResult.Code.ordinal();
                else
                    resultCode = -1;

                SendResponseCallback(callback, true, resultCode, true, resp, transResult);
            }
        });
        CURRENT_PROCESS = threadSale;
        threadSale.start();
    }

    /**
     * Unlike the transaction senders, this neither resets the dialog texts nor forces resultCode
     * to -1, so the status code comes through as is.
     */
    public void sendTestCommand(final ResponseCallback paymentCallback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                SendResponseCallback(paymentCallback, true, resultCode, resultOk, resp, ptResult);
            }
        });
    }

    /**
     * Asks the terminal for its reported status after INIT. Statuses 0 to 4 are reported with ok
     * true, and -1 or any other value with ok false. resultCode carries the raw status, and no
     * response objects are passed. This thread is not stored in CURRENT_PROCESS, and neither the
     * reprint flag nor the looked-up message reaches the callback.
     */
    public void sendTestCommand_internal(boolean reprint, final ResponseCallback paymentCallback) {
        Thread threadSendTest = new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "";
                PosLink poslink = new PosLink();
                Commset_Init(poslink);

                int ret = poslink.GetReportedStatus();
                if (ret == 0) {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD");
                    SendResponseCallback(paymentCallback, true, ret, true, null, null);
                } else if (ret == 1) {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_READY_PIN");
                    SendResponseCallback(paymentCallback, true, ret, true, null, null);
                } else if (ret == 2) {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_READY_SIGNATURE");
                    SendResponseCallback(paymentCallback, true, ret, true, null, null);
                } else if (ret == 3) {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_READY_ONLY");
                    SendResponseCallback(paymentCallback, true, ret, true, null, null);
                } else if (ret == 4) {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_READY_INPUT");
                    SendResponseCallback(paymentCallback, true, ret, true, null, null);
                } else if (ret == -1) {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_READY_NOSTATUS");
                    SendResponseCallback(paymentCallback, true, ret, false, null, null);
                } else {
                    message = cCore.INSTANCE.getMasterLanguageString("PAX_RETURN_CODE");
                    SendResponseCallback(paymentCallback, true, ret, false, null, null);
                }
            }
        });
        threadSendTest.start();
    }

    /**
     * Looks up a tag among the top-level elements of the terminal's ExtData XML fragment. The
     * fragment is wrapped in a root element so several sibling tags parse as one document:
     * "<CVM>2</CVM><TVR>x</TVR>" with key "CVM" gives "2". Only direct children are searched, and
     * the first match wins. An absent tag, an empty tag, a parse error or a null source all give
     * "", since null becomes the text "null" inside the root.
     */
    public String findKeyInResponse(String searchKey, String xmlSource) {

        String fullResponse = "<root>" + xmlSource + "</root>";

        InputStream stream = new ByteArrayInputStream(fullResponse.getBytes());
        String result = "";
        try {

            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            try {
                // Any DOCTYPE in the response makes parsing fail, which yields "". A parser that
                // lacks this feature carries on without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // parser without support for this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(stream);

            Element element = doc.getDocumentElement();
            NodeList nodes = element.getChildNodes();
            int lenght = nodes.getLength();
            Node node;
            for (int i = 0; i < lenght; i++) {
                node = nodes.item(i);
                if (node.getNodeName().equals(searchKey)) {
                    result = node.getFirstChild().getNodeValue();
                    return result;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Formats with two decimals using DecimalFormat's default half-even rounding and the default
     * locale. A comma decimal separator is turned into a point, so 12.5 gives "12.50" even under a
     * comma locale. The pattern has no grouping, so 1234.5 gives "1234.50". If formatting throws,
     * "0.00" is returned.
     */
    public String getAmountString(double amountNumberic) {
        String returnValue = "0.00";

        DecimalFormat df = new DecimalFormat("0.00");

        try {
            String myTestValue = df.format(amountNumberic);
            if (myTestValue != null) {
                myTestValue = myTestValue.replace(',', '.');
                returnValue = myTestValue;
            }
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * All six connection values are copied whatever commType says. doFieldValueChanged only
     * controls which ones the editor enables and requires.
     */
    public CommSetting GetCommSettings() {
        CommSetting commSetting = new CommSetting();
        commSetting.setType(this.getField("commType").value);
        commSetting.setTimeOut(this.getField("commTimeout").value);
        commSetting.setSerialPort(this.getField("commPort").value);
        commSetting.setDestIP(this.getField("commDestIp").value);
        commSetting.setDestPort(this.getField("commDestPort").value);
        commSetting.setBaudRate(this.getField("commBauds").value);
        return commSetting;
    }

    @Override
    public String getConfigurationHelpCaption(String language) {
        return "Ayuda___CONFIGURACIONPAX";
    }

    @Override
    public String getConfigurationHelpContent(String language) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    /**
     * Closing the dialog calls deviceDisconnect, whose body is empty.
     */
    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    @Override
    public boolean doAutoPayment(Context mContext, double amount, Double gratuity, int Currency, final boolean isTableSale, String Barcode, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        if (Currency == -1) this.mCurrency = getDefaultCurrency();
        else this.mCurrency = Currency;
        this.mAmount = amount;
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendPayment(amount, gratuity, Barcode, isTableSale, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                dismissDialog();
                ProcessResponse(resultCode, resultOk, resp, ptResult, isTableSale);
                // A missing PosLink result is reported through the four-argument overload with
                // true; a present one goes through the three-argument form.
                if (ptResult != null)
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode);
                else
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
            }
        });
        return true;
    }

    @Override
    public boolean doFieldValueChanged(String fieldId, Object currentValue) {
        String theCommType;
        boolean bReturn = false;

        if (pBasics.isEquals("commType", fieldId)) {
            theCommType = (String) currentValue;
            switch (theCommType) {
                case "UART":
                    getField("commPort").isEnabled = true;
                    getField("commBauds").isEnabled = true;
                    getField("commTimeout").isEnabled = false;
                    getField("commDestIp").isEnabled = false;
                    getField("commDestPort").isEnabled = false;

                    getField("commPort").mandatory = true;
                    getField("commBauds").mandatory = true;
                    getField("commTimeout").mandatory = false;
                    getField("commDestIp").mandatory = false;
                    getField("commDestPort").mandatory = false;

                    break;
                default:
                    getField("commPort").isEnabled = false;
                    getField("commBauds").isEnabled = false;
                    getField("commTimeout").isEnabled = true;
                    getField("commDestIp").isEnabled = true;
                    getField("commDestPort").isEnabled = true;

                    getField("commPort").mandatory = false;
                    getField("commBauds").mandatory = false;
                    getField("commTimeout").mandatory = true;
                    getField("commDestIp").mandatory = true;
                    getField("commDestPort").mandatory = true;
                    break;

            }
            bReturn = true;
        }
        return bReturn;
    }

    @Override
    public boolean doPostAuth(Context mContext, double amount, double gratuity, int Currency, String OperationNumber, cTicket.PaymentStructCommon pago, sdTicketPayment ticketpago, boolean displayStatus) {
        this.ticketpago = ticketpago;
        if (Currency == -1) this.mCurrency = getDefaultCurrency();
        else this.mCurrency = Currency;
        this.mAmount = amount;

        if (displayStatus) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        sendAdjustWithStatus(amount, gratuity, OperationNumber, pago, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                if (displayStatus) {
                    dismissDialog();
                }
                ProcessResponse(resultCode, resultOk, resp, ptResult);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
            }
        });
        return true;
    }

    @Override
    public boolean doBatchPostAuth(Context mContext, boolean displayStatus) {
        boolean actual_result = false;
        if (displayStatus) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }
        sendBatchAdjustWithStatus(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                if (displayStatus) {
                    dismissDialog();
                }
                ProcessResponse(resultCode, resultOk, resp, ptResult);
                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode, true);
            }
        });
        actual_result = true;
        return actual_result;
    }

    /**
     * The day close is the terminal's batch close; its listener gets what the terminal answered
     * (the result, and its message when the close failed).
     */
    @Override
    public void doClose(Context mContext) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), StatusKind.Normal);
        // Calls sendBatchAdjust directly, so the closing texts set above stay in the dialog. The
        // result goes to ExporterPaymentCallBackResult rather than the prefetch variant.
        sendBatchAdjust(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                dismissDialog();
                ProcessResponse(resultCode, resultOk, resp, ptResult);
                ExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, resultCode);
            }
        });
    }

    @Override
    public boolean doRefund(Context mContext, double amount, int Currency, String operacion, String ecrNumber, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doTest(Context mContext, double sTestAmount, int iCurrency) {
        boolean actual_result = false;
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendTestCommand(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                dismissDialog();
                if (resultOk)
                    pMessage.ShowMessage(cExporterPAX.this.mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                else
                    pMessage.ShowMessage(cExporterPAX.this.mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
            }
        });
        actual_result = true;
        return actual_result;
    }

    @Override
    public boolean doCheck(Context mContext, double sCheckAmount, int iCurrency) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context mContext) {
        return false;
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean doReprint(Context mContext, cTicket.PaymentStructCommon pago, Double MaxAmount, boolean displayStatus, boolean preReprint) {
        return false;
    }

    @Override
    public boolean doVoid(final Context mContext, double amount, int Currency, String traceNo, cTicket.PaymentStructCommon pago, sdTicketPayment ticketpago) {
        this.ticketpago = ticketpago;
        if (Currency == -1) this.mCurrency = getDefaultCurrency();
        else this.mCurrency = Currency;
        this.mAmount = amount;

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        sendVoidWithStatus(amount, traceNo, pago, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean resultOk, PaymentResponse resp, ProcessTransResult ptResult) {
                dismissDialog();
                ProcessResponse(resultCode, resultOk, resp, ptResult);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", resultCode, true);
            }
        });
        return true;
    }

    @Override
    public boolean doManualPayment(Context mContext, double amount, int Currency, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public void doInternalManualPayment(String CardNumber, String CardType, String ExpirationDate, String SecurityCode) {
    }

    @Override
    public void requestScreenSignature() {

    }

    @Override
    public void beforeClosing() {

    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        // "S" gives a standalone voucher, "N" never prints one and "C" embeds it. Any other value,
        // including an unset field, falls back to Never.
        if (pBasics.isEquals("S", this.getField("printVoucher").value)) {
            return pEnum.PrintVoucherEnum.Standalone;
        } else if (pBasics.isEquals("N", this.getField("printVoucher").value)) {
            return pEnum.PrintVoucherEnum.Never;
        } else if (pBasics.isEquals("C", this.getField("printVoucher").value)) {
            return pEnum.PrintVoucherEnum.Embedded;
        }
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon pago) {
        String actual_result = "0";
        if (pago != null) {
            String jsonCollection = pago.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                JSONObject jsonObject = new JSONObject(jsonCollection);
                PaxInfoExtra probe = gson.fromJson(jsonObject.toString(), PaxInfoExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return actual_result;
    }

    @Override
    public void defineFields() {
        this.addField("commType", pEnum.EditorKindEnum.ComboBox, 3, 180, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_CommType"), "DM_PAXTIPOCOMM", false, "COMM_TYPE", variableClassEnum.Terminal, "", true);
        this.addField("commPort", pEnum.EditorKindEnum.Edit, 3, 150, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_SerialPort"), "DM_NOMBRE_60", false, "COMM_PORT", variableClassEnum.Terminal, "COM1", true);
        this.addField("commBauds", pEnum.EditorKindEnum.ComboBox, 3, 180, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_BaudRate"), "DM_PAXBAUDS", false, "COMM_BAUDS", variableClassEnum.Terminal, "9600", true);
        this.addField("commTimeout", pEnum.EditorKindEnum.Edit, 4, 150, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_Timeout"), "DM_NOMBRE_60", false, "COMM_TIMEOUT", variableClassEnum.Terminal, "", true);
        this.addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 150, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DestIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", variableClassEnum.Terminal, "", true);
        this.addField("commDestPort", pEnum.EditorKindEnum.Edit, 4, 150, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DestPort"), "DM_NOMBRE_60", false, "COMM_DESTPORT", variableClassEnum.Terminal, "", true);
        this.addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 5, 220, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);
        this.addField("signOnScreen", pEnum.EditorKindEnum.Switch, 5, 100, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", variableClassEnum.Terminal, "N", true);
        this.addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 6, 220, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
        this.addField("merchantId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", variableClassEnum.Terminal, "", true);
        this.addField("terminalId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", variableClassEnum.Terminal, "", true);
        this.addField("footer", pEnum.EditorKindEnum.Edit, 7, 350, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_FreeFooter"), "DM_MEMO", false, "DEFAULTFOOTER", variableClassEnum.Terminal, "", true);
        this.addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);

        loadParameters();

        if (!pBasics.isNotNullAndEmpty(this.getField("defaultCurrency").value)) {
            this.getField("defaultCurrency").value = "840";
            saveParameters();
        }
    }

    public String getSequenceNo() {
        // Read from the private "PAX" preference file (mode 0 is MODE_PRIVATE) under
        // pax_sequenceno, with the literal below as the default when nothing is stored.
        return PreferenceReader.getPreference(psCommon.INSTANCE, "PAX", 0, "pax_sequenceno", "0010010010");
    }

    /**
     * Writes to the same file and key that getSequenceNo reads. commit writes synchronously, so
     * this call blocks until the write finishes.
     */
    public void setSequenceNo(String valor) {
        Context theContext = psCommon.INSTANCE.getContext();
        SharedPreferences prefs = theContext.getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("pax_sequenceno", valor);
        prefEditor.commit();
    }

    @Override
    public Boolean isPaymentEnabled(Context mContext) {
        // Payments are enabled for this exporter regardless of mContext.
        boolean actual_result = false;
        actual_result = true;
        return actual_result;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Always;
    }

    /**
     * Each operation creates and drops its own PosLink, and this class keeps none between calls.
     */
    public void deviceDisconnect() {
    }

    @Override
    public String getConfigurationCaption(String language) {
        return "ConfiguracionParametrosPAX";
    }

    @Override
    public String getOptionMenuImage(String language) {
        return "a_menu_datacap";
    }

    @Override
    public String getOptionMenuText(String language) {
        return "PAX_CONFIG";
    }

    /**
     * Gives the translated caption, unlike the language overload, which returns the bare key.
     */
    @Override
    public String getConfigurationCaption() { return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosPAX"); }

}
