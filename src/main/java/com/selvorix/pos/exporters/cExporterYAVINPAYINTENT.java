/*
 * Runs card payments and voids through an external payment app, started by an ACTION_VIEW intent
 * on a custom URI and plugged into the cExporterPaymentSkeleton operation contract. Each do*
 * operation shows the progress dialog and calls a start or send method. That method either builds
 * a JSON PaymentRequest and launches the app, or answers at once. The ResponseCallback payload is
 * either a PaymentResponse or a String error text. SendResponseCallback reposts every result onto
 * a Looper after callbackDelay, then ProcessResponse fills the inherited transaction fields and
 * stores a YavinPayInfoExtra JSON in infoExtra. Voids, reprints and date or refund-id lookups
 * later read that JSON back, while adjust, close and test answer locally without launching the
 * app.
 */
package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Operations share instance state: the entry method sets mAmount, mCurrency, ticketpago and
 * OPERATION before the intent is sent. ProcessResponse writes transactionResult and
 * transactionResultExtendedText, and the same callback that called it reads them right after, so
 * two overlapping operations on one instance would overwrite each other's results.
 */
public class cExporterYAVINPAYINTENT extends cExporterPaymentSkeleton {

    /**
     * Manual entry and cancelling a running transaction are both switched off, which matches
     * doManualPayment and doCancelCurrentOperation returning false.
     */
    public cExporterYAVINPAYINTENT(String paramsReference, String paramsParameters) {
        super(paramsReference, paramsParameters);
        this.mAllowManual = false;

        this.mAllowCancelTransaction = false;
    }

    /**
     * The exporter is offered only when the parameters string equals this fixed code exactly; any
     * other value, including null, gives false through pBasics.isEquals.
     */
    public static boolean isInstanciable(String parameters) {
        if (pBasics.isEquals("TEF00042",parameters)) return true;
        return false;
    }

    public static boolean isCloseInBatchAvailable(String parameters) {
        return false;
    }

    public static boolean isConfigurable(String parameters) {
        return true;
    }

    public static boolean isForSingleTerminal(String parameters) {
        return true;
    }

    public String TAG = "cExporterYAVINPAYINTENT";

    /**
     * Starts a sale and returns before the outcome is known. The result reaches the base class
     * later through PrefetchExporterPaymentCallBackResult, after the app replies, the response is
     * processed and any vouchers are printed.
     */
    @Override
    public boolean doAutoPayment(Context context, double dblLocalAmount, Double dblTipAmount, int amountcurrency, boolean silent, String ticketid, sdTicketPayment pago) {
        this.ticketpago = pago;
        // A currency of -1 means "not given" and is replaced by the configured default before it
        // is stored in mCurrency.
        if (amountcurrency==-1) amountcurrency=getDefaultCurrency();
        this.mCurrency = amountcurrency;
        // mAmount holds the total with tip, for example 20.00 plus 2.50 gives 22.50, while
        // sendPayment still receives the two values separately so the tip can travel as
        // giftAmount.
        this.mAmount = dblLocalAmount;
        if (dblTipAmount!=null)
            this.mAmount+=dblTipAmount;

        showDialog();

        this.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        this.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);
        // The callback runs on a Looper thread after two SendResponseCallback hops, one in
        // sendPayment_internal and one in sendPayment_loop, so it arrives about 2 × callbackDelay
        // = 400 ms after the app returns.
        this.sendPayment(dblLocalAmount,dblTipAmount,ticketid,silent, new ResponseCallback() {
            @Override
            public void onResult(int respCode, boolean status, Object payload) {
                // A String payload means the app gave no usable PaymentResponse, because it was
                // cancelled, sent no extras, or its JSON failed to parse. The text is reported as
                // a PaymentError without calling ProcessResponse.
                if (payload instanceof String) {
                    dismissDialog();
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String)payload, respCode, true);
                } else {
                    // ProcessResponse sets transactionResult to Success only when status is true
                    // and the response status equals "ok"; every other PaymentResponse becomes
                    // MessageError.
                    ProcessResponse(respCode, status, payload, silent);
                    if (transactionResult == PaymentResult.Success) {
                        // The sale result is reported only from completed(), so the caller waits
                        // until the merchant copy, the customer copy and any "print customer
                        // copy?" prompt have finished.
                        printVouchers((PaymentResponse)payload, VoucherRecipient.Both, "SALE", new PaymentCompletion() {
                            @Override
                            public void completed() {
                                dismissDialog();
                                if (payload!=null)
                                    PrefetchExporterPaymentCallBackResult(transactionResult,transactionResultExtendedText,respCode);
                                else PrefetchExporterPaymentCallBackResult(transactionResult,transactionResultExtendedText,respCode,true);
                            }
                        });
                    } else {
                        // The dialog is closed before reporting because no vouchers are printed on
                        // failure.
                        dismissDialog();
                        if (payload!=null) {
                            // ProcessResponse leaves the extended text empty for a denied
                            // response, so a generic error text is put in its place. A null
                            // payload skips this and keeps the UNDEFINED_ERROR text set by
                            // ProcessResponse.
                            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR");
                            PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, respCode);
                        }
                        else PrefetchExporterPaymentCallBackResult(transactionResult,transactionResultExtendedText,respCode,true);
                    }
                }

            }
        });
        return true;
    }

    /**
     * Detail text for the last result: written by ProcessResponse and sometimes overwritten by
     * doAutoPayment before it is passed to the base callback.
     */
    public String transactionResultExtendedText = "";



    @Override
    public void beforeClosing() {

    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    public void deviceDisconnect() {



    }

    /**
     * Close is not backed by an app call: startClose always answers with a String "not supported"
     * text, and that String branch reports Success. Closing therefore always ends in Success.
     */
    @Override
    public void doClose(Context context) {
        showDialog();
        this.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), StatusKind.Normal);
        this.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"),StatusKind.Normal);

        this.startClose(new ResponseCallback() {
            @Override
            public void onResult(int respCode, boolean status, Object payload) {
                dismissDialog();
                if (payload instanceof String)
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", respCode);
                else {
                    // Reached only with a non-String payload; a code of -1 counts as Success and
                    // any other code counts as MessageError.
                    if (respCode == -1)
                        ExporterPaymentCallBackResult(PaymentResult.Success, "", respCode);
                    else ExporterPaymentCallBackResult(PaymentResult.MessageError, "", respCode);
                }
            }
        });
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean doCheck(Context context, double paramAmount, int paramCurrency) {
        return false;
    }

    /**
     * Adjusting a tip is not supported: startAdjust always answers with a "not supported" String,
     * so this ends in PaymentError carrying that text. The amounts are still stored in mAmount and
     * mCurrency first.
     */
    @Override
    public boolean doPostAuth(Context context, double originalAmount, double tipAmount, int localpaymentcurrency, String ticketid, cTicket.PaymentStructCommon paymentstruct, sdTicketPayment ticketpago, boolean silent) {

        this.ticketpago = ticketpago;
        if (localpaymentcurrency==-1) localpaymentcurrency=getDefaultCurrency();
        this.mCurrency = localpaymentcurrency;

        // Unlike doAutoPayment, tipAmount here is a primitive double and is added without a null
        // check, for example 30.00 + 3.00 = 33.00.
        this.mAmount = originalAmount + tipAmount;

        // The progress dialog is shown only for silent calls, and the callback closes it only
        // under the same condition, so each show is paired with a dismiss.
        if (silent) {
            showDialog();
            this.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            this.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"),StatusKind.Normal);
        }

        ResponseCallback ret = new ResponseCallback() {
            @Override
            public void onResult(int respCode, boolean status, Object payload) {
                if (silent) dismissDialog();
                if (payload instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String)payload, respCode, true);
                } else {
                    // This four-argument overload passes silent=false; ProcessResponse does not
                    // read the flag in any of its overloads.
                    ProcessResponse(respCode, status, payload);
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", respCode, true);
                }
            }
        };

        startAdjust(originalAmount, tipAmount, ticketid, paymentstruct, ret);
        return true;
    }



    @Override
    public boolean doManualPayment(Context context, double paramAmount, int paramCurrency, sdTicketPayment paramPayment_) {
        return false;
    }

    @Override
    public void doInternalManualPayment(String amountstring, String numticket, String pnlright, String numpagos) {

    }

    @Override
    public boolean doRefund(Context context, double paramAmount, int paramCurrency, String createuser, String pidTicket, sdTicketPayment paramPayment_) {
        return false;
    }

    /**
     * Reprints from the JSON stored in paymentstruct.infoExtra rather than asking the app.
     * mContext is filled from the argument only when unset, because the voucher prompts need a
     * context.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon paymentstruct, Double amount, boolean compact, boolean silent) {
        if (this.mContext==null) this.mContext = context;

        showDialog();
        this.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), StatusKind.Normal);
        this.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"),StatusKind.Normal);

        startReprint(paymentstruct, new ResponseCallback() {
            @Override
            public void onResult(int respCode, boolean status, Object payload) {
                dismissDialog();
                // reprintFromInfo reports status true on both of its branches, so this path ends
                // in Success once the vouchers have been printed or skipped.
                if (status)
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", respCode, true);
                else PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError, (String)payload, respCode, true);
            }
        });
        return true;
    }

    /**
     * The terminal check never contacts the app: sendTestCommand_internal answers at once with
     * status true, code 0 and a ready text. The user therefore sees the "device found" message
     * followed by that text.
     */
    @Override
    public boolean doTest(Context context, double paramAmount, int paramCurrency) {
        showDialog();
        this.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        this.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);

        ResponseCallback ret = new ResponseCallback() {
            @Override
            public void onResult(int respCode, boolean status, Object payload) {
                dismissDialog();
                // A String payload is added to the message on a second line; any other payload
                // shows only the found or not-found text.
                if (payload instanceof String) {
                    if (status)
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + ((String) payload), pEnum.MessageKind.Information);
                    else pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + ((String) payload), pEnum.MessageKind.Error);
                } else {
                    if (status)
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                    else pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
        };
        startTest(ret);
        return true;
    }

    /**
     * Voids go through the app with a reversal or a refund request, chosen by date in
     * launchVoidIntent. The amount comes from ticketpago when it is given, otherwise from
     * originalAmount.
     */
    @Override
    public boolean doVoid(Context context, double originalAmount, int localpaymentcurrency, String ticketid, cTicket.PaymentStructCommon paymentstruct, sdTicketPayment ticketpago) {

        this.ticketpago = ticketpago;
        if (localpaymentcurrency==-1) localpaymentcurrency=getDefaultCurrency();
        this.mCurrency = localpaymentcurrency;
        this.mAmount = originalAmount;
        // The stored payment's getImporte() overrides originalAmount, so the void always asks for
        // the amount recorded on the ticket payment.
        if (ticketpago!=null)
            this.mAmount = ticketpago.getImporte();

        showDialog();
        this.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        this.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"),StatusKind.Normal);

        startVoid(this.mAmount,ticketid,paymentstruct, new ResponseCallback() {
            @Override
            public void onResult(int respCode, boolean status, Object payload) {
                dismissDialog();
                // A String payload means there was no parseable response, and it is reported as a
                // PaymentError with that text.
                if (payload instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String)payload, respCode, true);
                } else {
                    // launchVoidIntent sets status true only for a response with status "ok"; any
                    // other parsed response lands in the Denied branch below.
                    if (status) {
                        ProcessResponse(respCode, true, payload);
                        if (transactionResult==PaymentResult.Success) {
                            // Vouchers are printed with the "VOID" label, and Success is reported
                            // only after printing and any prompt have finished.
                            printVouchers((PaymentResponse)payload, VoucherRecipient.Both, "VOID", new PaymentCompletion() {
                                @Override
                                public void completed() {
                                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success, "", respCode, true);
                                }
                            });
                        }
                        else PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, respCode);
                    }
                    else PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, "", respCode, true);
                }
            }
        });
        return true;
    }

    // ============================================================
    // RESPONSE CALLBACK
    // ============================================================

    public interface ResponseCallback {
        /**
         * respCode is -1 for results coming back from the app and 0 for the local test answer;
         * status is the success flag; payload is a PaymentResponse, a String text or null.
         */
        void onResult(int respCode, boolean status, Object payload);
    }

    // ============================================================
    // VOUCHERS ENUMS
    // ============================================================

    public enum VoucherRecipient {
        Commerce,
        Customer,
        Both
    }

    /**
     * Stored in the "merchantVoucher" field; getPrintMerchantVoucher maps "N" to Never and any
     * other value to Always.
     */
    public enum PrintMerchantVoucher {
        Always,
        Never;

        public static PrintMerchantVoucher[] allValues() {
            return new PrintMerchantVoucher[]{ Always, Never };
        }
    }

    /**
     * Stored in the "customerVoucher" field; "S" maps to Always, "N" to Never and any other value
     * to Ask, which shows a yes/no prompt before the customer copy.
     */
    public enum PrintCustomerVoucher {
        Always,
        Ask,
        Never;

        public static PrintCustomerVoucher[] allValues() {
            return new PrintCustomerVoucher[]{ Always, Ask, Never };
        }
    }

    /**
     * Reprinting the last voucher is offered unless both the merchant and the customer settings
     * are Never.
     */
    @Override
    public Reprint allowReprint() {
        if ((getPrintCustomerVoucher()!=PrintCustomerVoucher.Never)||(getPrintMerchantVoucher()!=PrintMerchantVoucher.Never))
            return Reprint.Last;
        else return Reprint.Never;
    }

    @Override
    public String getOptionMenuText(String currentLang) {
        return "Yavin Pay";
    }

    @Override
    public String getOptionMenuImage(String currentLang) {
        return "a_menu_yavinpay";
    }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Vouchers are printed by this class itself from the ticket text the app returns, which is why
     * mustPrintVoucher reports Never.
     */
    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        return pEnum.PrintVoucherEnum.Never;
    }

    /**
     * Voids stay allowed after a close, since a past-day void is sent as a "refund" rather than a
     * "reversal".
     */
    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean silent) {
        return false;
    }

    @Override
    public void requestScreenSignature() {

    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    public boolean mustEmailVoucher() {
        return false;
    }


    // ============================================================
    // MANUAL / LIFECYCLE
    // ============================================================

    @Override
    public void defineFields() {

        // =====================================================
        // CURRENCY
        // =====================================================

        this.addField(
                "defaultCurrency",
                pEnum.EditorKindEnum.ComboBox,
                5,
                200,
                cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"),
                "DM_PAYMENT_CURRENCY_EURO",
                false,
                "DEFAULTCURRENCY",
                variableClassEnum.Terminal,
                "",
                true
        );

        // =====================================================
        // MERCHANT VOUCHER
        // =====================================================

        this.addField(
                "merchantVoucher",
                pEnum.EditorKindEnum.ComboBox,
                6,
                200,
                cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"),
                "DM_SELNEDEX_MERCHANTVOUCHER",
                false,
                "MERCHANTVOUCHER",
                variableClassEnum.Terminal,
                "",
                true
        );

        // =====================================================
        // CUSTOMER VOUCHER
        // =====================================================

        this.addField(
                "customerVoucher",
                pEnum.EditorKindEnum.ComboBox,
                6,
                200,
                cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"),
                "DM_SELNEDEX_CUSTOMERVOUCHER",
                false,
                "CUSTOMERVOUCHER",
                variableClassEnum.Terminal,
                "",
                true
        );

        // A button field, so it carries no list name and no persisted key; pressing it is expected
        // to lead to doTest.
        this.addField("testButton",
                pEnum.EditorKindEnum.Button,
                9,
                180,
                cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"),
                "",
                false,
                "",
                variableClassEnum.Terminal,
                "",
                true
        );

        // Stored values are loaded only after every field is added, so they can be placed into the
        // defined fields. The defaults below then fill only fields that are still empty, and
        // saveParameters writes them back.
        loadParameters();

        // =====================================================
        // VALORES POR DEFECTO
        // =====================================================

        if (!pBasics.isNotNullAndEmpty(this.getField("defaultCurrency").value))
            this.getField("defaultCurrency").value = "978";

        // "N" makes getPrintMerchantVoucher return Never, so a fresh setup prints no merchant
        // copy.
        if (!pBasics.isNotNullAndEmpty(this.getField("merchantVoucher").value)) {
            this.getField("merchantVoucher").value = "N";
        }

        // "N" makes getPrintCustomerVoucher return Never, so a fresh setup neither prints nor asks
        // for a customer copy.
        if (!pBasics.isNotNullAndEmpty(this.getField("customerVoucher").value)) {
            this.getField("customerVoucher").value = "N";
        }

        saveParameters();
    }

    /**
     * Returns the fixed header string for this exporter's fields.
     */
    @Override
    public String getFieldHeader() {
        return "YAVINPAY_";
    }

    // ============================================================
    // CORE OPERATIONS
    // ============================================================

    public void sendPayment_internal(double originalAmount, Double tipAmount, String ticketid, boolean silent, ResponseCallback callback) {
        // A null tip is treated as 0, so giftAmount is sent as 0.
        double localTipAmount = 0;
        if (tipAmount != null) localTipAmount = tipAmount;
        // Amounts are rounded to cents and then turned into minor units. The second roundd call
        // after multiplying by 100 keeps the long cast from truncating a product such as
        // 1234.9999999999998 (12.35 × 100) down to 1234.
        originalAmount = pBasics.roundd(originalAmount, 2);
        localTipAmount = pBasics.roundd(localTipAmount, 2);
        long lAmount = (long) pBasics.roundd(originalAmount * 100, 2);
        long lTip = (long) pBasics.roundd(localTipAmount * 100, 2);

        // OPERATION is read later by ProcessResponse to fill YavinPayInfoExtra and to derive
        // onlyAuth, so it must be set before the response comes back.
        OPERATION = "SALE";

        PaymentRequest request = new PaymentRequest();
        request.amount        = lAmount;
        request.giftAmount    = lTip;
        request.medium        = "card";
        request.transactionType = "debit";
        request.reference     = ticketid;
        // A new random UUID is made on every call, so each attempt is a separate request to the
        // app.
        request.idempotentUuid = UUID.randomUUID().toString();

        // The request is serialized with Gson and appended unencoded as the data query parameter
        // of the custom URI.
        String jsonRequest = new com.google.gson.Gson().toJson(request);
        String uri = "yavin://com.yavin.macewindu/v4/payment?data=" + jsonRequest;

        Uri biTmp = Uri.parse(uri);
        Intent request_intent = new Intent(Intent.ACTION_VIEW);
        request_intent.setData(biTmp);
        // The handler goes into a static slot in cExporterPaymentSkeleton and must be registered
        // before startActivityForResult, so the activity result can be routed to it.
        cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback() {

            @Override
            public void onResult(int resultCode, Intent data) {
                // The slot is cleared first, so a later activity result is not delivered to this
                // finished request.
                cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
                // Outcomes: RESULT_OK with a parseable "response" extra gives a PaymentResponse
                // with status true only when its status is "ok". A null parse gives a String with
                // the invalid-result text. A parse exception, missing extras or any other result
                // code gives an empty String.
                if (resultCode == AppCompatActivity.RESULT_OK) { // OK
                    if (data.getExtras() != null) {
                        try {
                            String valorDevuelto = data.getExtras().getString("response");
                            PaymentResponse returnResult = null;
                            returnResult = new com.google.gson.Gson().fromJson(valorDevuelto, PaymentResponse.class);
                            if (returnResult != null) {
                                if (pBasics.isEquals(returnResult.status, "ok")) {
                                    SendResponseCallback(callback,true,-1,true,returnResult);
                                } else {
                                    SendResponseCallback(callback,true,-1,false,returnResult);
                                }
                            } else {
                                SendResponseCallback(callback,true,-1,false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                            }
                        } catch (Exception ex) {
                            SendResponseCallback(callback,true,-1,false,"" );
                        }
                    } else {
                        SendResponseCallback(callback,true,-1,false,"" );
                    }
                } else {
                    SendResponseCallback(callback,true,-1,false, "" );
                }
            }
        });

        ((AppCompatActivity)mContext).startActivityForResult(request_intent, 8100);

    }




    /**
     * Adjustments are never sent to the app: the callback always gets status false and a "not
     * supported" String.
     */
    public void sendAdjust_internal(double data, Double data2, String data3, cTicket.PaymentStructCommon struct, ResponseCallback callback) {
        SendResponseCallback(callback,true,-1,false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED") );
    }



    /**
     * Answers locally with code 0, status true and a ready text, without sending anything.
     */
    public void sendTestCommand_internal(boolean data, ResponseCallback callback) {
        SendResponseCallback(callback,true,0,true, cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD") );
    }

    /**
     * Delivers a result after callbackDelay ms. With AUTOMATIC false it posts on the calling
     * thread's Looper; with AUTOMATIC true it posts on the main Looper, reached either as the
     * current Looper or through getMainLooper. A null callback is dropped.
     */
    public void SendResponseCallback(ResponseCallback CALLBACK, boolean AUTOMATIC, int TRANSACTIONRESULTCODE, boolean TRANSACTIONRESULTSTATUS, Object TRANSACTIONRESULTOBJECT) {
        if (CALLBACK!=null) {
            if (!AUTOMATIC)
                new android.os.Handler(Looper.myLooper()).postDelayed(() -> {
                    CALLBACK.onResult(TRANSACTIONRESULTCODE,TRANSACTIONRESULTSTATUS,TRANSACTIONRESULTOBJECT);
                }, callbackDelay);
            else {
                if (Looper.myLooper()== Looper.getMainLooper())
                    new android.os.Handler(Looper.myLooper()).postDelayed(() -> {
                        CALLBACK.onResult(TRANSACTIONRESULTCODE,TRANSACTIONRESULTSTATUS,TRANSACTIONRESULTOBJECT);
                    }, callbackDelay);
                else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        CALLBACK.onResult(TRANSACTIONRESULTCODE,TRANSACTIONRESULTSTATUS,TRANSACTIONRESULTOBJECT);
                    }, callbackDelay);
                }
            }
        }
    }

    /**
     * String overload with the same threading; Java picks it over the Object version for String
     * arguments and for a bare null literal, since String is the more specific type.
     */
    public void SendResponseCallback(ResponseCallback CALLBACK, boolean AUTOMATIC, int TRANSACTIONRESULTCODE, boolean TRANSACTIONRESULTSTATUS, String TRANSACTIONRESULTTEXT) {
        if (CALLBACK!=null) {
            if (!AUTOMATIC)
                new android.os.Handler(Looper.myLooper()).postDelayed(() -> {
                    CALLBACK.onResult(TRANSACTIONRESULTCODE,TRANSACTIONRESULTSTATUS,TRANSACTIONRESULTTEXT);
                }, callbackDelay);
            else {
                if (Looper.myLooper()== Looper.getMainLooper())
                    new android.os.Handler(Looper.myLooper()).postDelayed(() -> {
                        CALLBACK.onResult(TRANSACTIONRESULTCODE,TRANSACTIONRESULTSTATUS,TRANSACTIONRESULTTEXT);
                    }, callbackDelay);
                else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        CALLBACK.onResult(TRANSACTIONRESULTCODE,TRANSACTIONRESULTSTATUS,TRANSACTIONRESULTTEXT);
                    }, callbackDelay);
                }
            }
        }
    }



    /**
     * Delay in milliseconds added by every SendResponseCallback hop; results that pass through two
     * hops arrive about 400 ms late.
     */
    public long callbackDelay = 200;



    // ============================================================
    // RESPONSE PROCESSING
    // ============================================================

    public void ProcessResponse(int data, boolean status, Object struct) {
        ProcessResponse(data,status,struct,false);
    }

    /**
     * A null payload is processed as an error. Other non-PaymentResponse payloads, such as Strings,
     * are ignored here, so transactionResult keeps whatever value it had before.
     */
    public void ProcessResponse(int paramString, boolean status, Object payload, boolean silent) {
        // Only null and PaymentResponse payloads are processed; the cast is valid for both, and
        // null goes on to the error branch.
        if (payload == null || payload instanceof PaymentResponse)  ProcessResponse(paramString,status,(PaymentResponse) payload,silent,null);
    }

    /**
     * Sets the result fields from the response, then fills the inherited transaction detail fields
     * on success, and always recomputes onlyAuth from OPERATION.
     */
    public void ProcessResponse(int paramString, boolean status, PaymentResponse payload, boolean silent, Object struct) {

        // A null payload becomes a PaymentError with localized generic texts, and the success-only
        // block below is skipped.
        if (payload == null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {

            // A response counts as approved only when status is true and payload.status equals
            // "ok"; both denial branches give MessageError with "PR_DENIED".
            if (status) {

                if (pBasics.isEquals("ok", payload.status)) {
                    transactionResult = PaymentResult.Success;
                    transactionResultText = "PR_APPROVED";
                    transactionResultExtendedText = "";
                } else {
                    transactionResult = PaymentResult.MessageError;
                    transactionResultText = "PR_DENIED";
                    transactionResultExtendedText = "";
                }

            } else {
                transactionResult = PaymentResult.MessageError;
                transactionResultText = "PR_DENIED";
                transactionResultExtendedText = "";
            }

        }

        // On success most card detail fields are cleared to empty strings, because none of them
        // are read from the response; only the amount, the reference and the stored extra come
        // from it.
        if (transactionResult == PaymentResult.Success) {

            // The date and time recorded are the local time of processing, not a time taken from
            // the app's response.
            transactionStringDate     = CurrentDateProvider.getCurrentDate();
            transactionStringTime     = TimeStringHelper.currentTimeString();
            referenceNumber           = "";
            authCode                  = "";
            carholderExpires          = "";
            carholderNumber           = "";
            merchantID                = "";
            terminalID                = "";
            traceNumber               = "";
            // The amount includes the gift amount and is converted back from minor units, for
            // example (1235 + 100) / 100.0 gives "13.35".
            transactionAmount         = String.valueOf((payload.amount + payload.giftAmount) / 100.0).replace(",", ".");
            referenceNumber           = payload.reference;

            entryMethod = "";

            AID  = "";

            RRN = "";

            // The stored extra is the record later used by reprintFromInfo, getRefundId and
            // getOperationDate; operationDate uses the same CurrentDateProvider format that
            // launchVoidIntent compares against.
            YavinPayInfoExtra newData = new YavinPayInfoExtra();
            newData.OPERATION = OPERATION;
            // The app's transactionId is kept as refundId, which getRefundId returns.
            newData.refundId = payload.transactionId;
            newData.operationDate = CurrentDateProvider.getCurrentDate();
            newData.paymentResponse = payload;
            infoExtra = new com.google.gson.Gson().toJson(newData,YavinPayInfoExtra.class);
            transactionSymbol="$";
        }

        // The checks run in order and later matches override earlier ones, so only a value
        // containing "PREAUTH" without "SALE", "POSTAUTH" or "RETURN" leaves onlyAuth true. Both
        // "SALE" and "VOID" give false.
        if (OPERATION!=null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH"))
                onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH"))
                onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN"))
                onlyAuth = false;
        } else onlyAuth = false;
    }

    // ============================================================
    // REQUEST / RESPONSE MODEL
    // ============================================================

    protected String OPERATION;

    /**
     * JSON body of the request sent to the app; Gson writes the fields by name, and null fields
     * are left out by Gson's default settings.
     */
    public static class PaymentRequest {
        public long   amount;
        public long   giftAmount;
        public String cartId;
        public String medium             = "card";
        public String transactionType;
        public String reference;
        public String idempotentUuid;
        public CustomerInfo   customer;
        public ReceiptTicket  receiptTicket;
        public String         receiptTicketJson;
        public VendorInfo     vendor     = new VendorInfo();

        /**
         * Private constructor: only this class builds requests, and Gson can still create
         * instances through reflection.
         */
        private PaymentRequest() {}

        public static class CustomerInfo {
            public String firstName;
            public String lastName;
            public String documentNumber;
            public String email;
        }

        public static class ReceiptTicket {
            public String header;
            public String body;
        }

        public static class VendorInfo {
            public String name    = "MaestroPOS";
            public String version = "4.2.0";
        }

    }

    /**
     * Filled by Gson from the "response" extra; amounts are in minor units, and the two ticket
     * strings hold newline-separated voucher text.
     */
    public static class PaymentResponse {
        public String status;
        public String transactionId;
        public String reference;
        public String transactionType;
        public long   amount;
        public long   giftAmount;
        public String currencyCode;
        public String scheme;
        public String clientCardTicket;
        public String merchantCardTicket;
        public String appVersion;
        public String issuer;
        public String cartId;

        public String idempotentUuid;
        public CustomerInfo customer;

        private PaymentResponse() {}

        public static class CustomerInfo {
            public String firstName;
            public String lastName;
            public String documentNumber;
            public String email;
        }
    }

    // ============================================================
    // HELPERS
    // ============================================================

    public long getAmountFromTotal(double total) {
        // Multiplies and truncates toward zero without rounding, for example 10.5 gives 1050.
        return (long) (total * 100);
    }

    /**
     * Formats with two decimals and forces a '.' separator whatever the locale; on an exception it
     * falls back to "0.00".
     */
    public String getAmountString(double amount) {
        NumberFormat df = new DecimalFormat("0.00");
        try {
            String ret = df.format(amount);
            if (ret!=null) {
                return ret.replace(',','.');
            }
        } catch (Exception ex) { }
        return "0.00";
    }

    /**
     * Inverse of the minor-unit conversion, for example 1235 gives 12.35.
     */
    public double getTotalFromAmount(long amount) {
        return amount / 100.0;
    }

    // ============================================================
    // VOUCHERS
    // ============================================================

    public final void printVouchers(PaymentResponse payload, VoucherRecipient voucherRecipient, String opkind, PaymentCompletion callback) {
        // Chooses which copies to print from the recipient and the two settings, always ending in
        // callback.completed() once the last print or prompt answer is done. Prompts are posted to
        // the main Looper, since they open a dialog.
        switch (voucherRecipient) {

            case Commerce: {
                // The single-recipient cases honour only their own setting; Commerce prints the
                // merchant copy only when it is set to Always.
                if (getPrintMerchantVoucher() == PrintMerchantVoucher.Always) {
                    printVoucher(payload, VoucherRecipient.Commerce, opkind, () -> {
                        if (callback != null) {
                            callback.completed();
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.completed();
                    }
                }
                break;
            }

            case Customer: {
                switch (getPrintCustomerVoucher()) {

                    case Always:
                        printVoucher(payload, VoucherRecipient.Customer, opkind, () -> {
                            if (callback != null) {
                                callback.completed();
                            }
                        });
                        break;

                    case Ask:
                        new Handler(Looper.getMainLooper()).post(() -> {
                            showCustomerCopyPromptFirst(payload, opkind, callback);
                        });
                        break;

                    case Never:
                        if (callback != null) {
                            callback.completed();
                        }
                        break;
                }
                break;
            }

            case Both: {
                // Merchant Always prints the merchant copy and then applies the customer setting;
                // merchant Never applies the customer setting straight away.
                switch (getPrintMerchantVoucher()) {

                    case Always:
                        // Commerce -> Customer chain
                        printVoucher(payload, VoucherRecipient.Commerce, opkind, new PaymentCompletion() {

                            @Override
                            public void completed() {
                                // Chaining inside completed() keeps the customer copy or prompt
                                // from starting before the merchant copy's delay has passed.
                                printCustomerCopyIfAsked(payload,opkind,callback);
                            }

                        });
                        break;

                    case Never:
                        switch (getPrintCustomerVoucher()) {

                            case Always:
                                printVoucher(payload, VoucherRecipient.Customer, opkind, new PaymentCompletion() {
                                    @Override
                                    public void completed() {
                                        if (callback != null) {
                                            callback.completed();
                                        }
                                    }
                                });
                                break;

                            case Ask:
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    printCustomerCopyPrompt(payload, opkind, callback);
                                });
                                break;

                            case Never:
                                if (callback != null) {
                                    callback.completed();
                                }
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Customer step after a merchant copy: print, ask, or finish, according to
     * getPrintCustomerVoucher.
     */
    private void printCustomerCopyIfAsked(PaymentResponse paymentResponse, String opkind, PaymentCompletion callback) {
        switch (getPrintCustomerVoucher()) {

            case Always:
                printVoucher(paymentResponse, VoucherRecipient.Customer, opkind, new PaymentCompletion() {
                    @Override
                    public void completed() {
                        if (callback != null) {
                            callback.completed();
                        }
                    }
                });
                break;

            case Ask:
                new Handler(Looper.getMainLooper()).post(() -> {
                    showCustomerCopyPromptAfterPrint(paymentResponse, opkind, callback);
                });
                break;

            case Never:
                if (callback != null) {
                    callback.completed();
                }
                break;
        }
    }

    /**
     * Prints one copy from the ticket text in the response. Completion is posted 1500 ms after the
     * print call, so a chained copy or the final result follows after that pause. A null payload
     * completes at once without printing.
     */
    public final void printVoucher(PaymentResponse payload, VoucherRecipient voucherRecipient, String opkind, PaymentCompletion callback) {
        if (payload != null) {

            switch (voucherRecipient) {
                case Commerce:
                    // Both as a recipient sets no dialog text, footer or content here; callers in
                    // this class pass only Commerce or Customer.
                    setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
                    break;

                case Customer:
                    setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
                    break;
            }

            NewVoucherData voucherData = new NewVoucherData();
            voucherData.headerLogo = new byte[0];
            voucherData.footerLogo = new byte[0];

            // Only "SALE" and "VOID" set a kind label; any other opkind leaves kind unset.
            switch (opkind) {
                case "SALE":
                    voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE");
                    break;

                case "VOID":
                    voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID");
                    break;
            }

            voucherData.transNumber = "";
            voucherData.authorizationNumber = "";
            voucherData.responseCode = "";

            switch (voucherRecipient) {

                case Commerce:
                    voucherData.footer = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_COMMERCE");
                    break;

                case Customer:
                    voucherData.footer = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_CUSTOMER");
                    break;
            }

            // Each line of the returned ticket text becomes one content entry, the merchant text
            // for Commerce and the client text for Customer.
            switch (voucherRecipient) {

                case Commerce: {
                    for (String linea : payload.merchantCardTicket.split("\n")) {
                        voucherData.content.add(new NewVoucherData.ContentData(linea));
                    }
                    break;
                }

                case Customer: {
                    for (String linea : payload.clientCardTicket.split("\n")) {
                        voucherData.content.add(new NewVoucherData.ContentData(linea));
                    }
                    break;
                }
            }

            // Printing goes through the shared skeleton printer with a fixed layout file name.
            cExporterPaymentSkeleton.PrintVoucher(voucherData,"VoucherPrintYavin.xml");

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (callback != null) {
                    callback.completed();
                }
            }, 1500);
        } else {
            if (callback != null) {
                callback.completed();
            }
        }
    }

    /**
     * Called once when a voucher sequence ends, whether copies were printed, declined or skipped.
     */
    public interface PaymentCompletion {
        void completed();
    }

    /**
     * Non-modal yes/no prompt shown when only the customer copy is set to Ask; an OK answer prints
     * the customer copy.
     */
    private void showCustomerCopyPromptFirst(PaymentResponse paymentResponse, String opkind, PaymentCompletion callback) {
        pQuestion.RunNoModal(
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"),
                mContext,
                30,
                (input, result) -> handleCommerceCopyAnswer(paymentResponse, opkind, callback, input, result)
        );
    }

    /**
     * OK prints the customer copy and completes afterwards; any other answer completes straight
     * away.
     */
    private void handleCommerceCopyAnswer( PaymentResponse paymentResponse, String opkind, PaymentCompletion callback, Object input, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, opkind, () -> {
                if (callback != null) {
                    callback.completed();
                }
            });
        } else {
            if (callback != null) {
                callback.completed();
            }
        }
    }

    /**
     * Same prompt, shown after the merchant copy has printed.
     */
    private void showCustomerCopyPromptAfterPrint(PaymentResponse paymentResponse, String opkind, PaymentCompletion callback) {
        pQuestion.RunNoModal(
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"),
                mContext,
                30,
                (input, result) -> handleCustomerPromptAnswer(paymentResponse, opkind, callback, input, result)
        );
    }

    /**
     * OK prints the customer copy; any other result completes without printing.
     */
    private void handleCustomerPromptAnswer(PaymentResponse paymentResponse, String opkind, PaymentCompletion callback, Object input, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, opkind, () -> {
                if (callback != null) {
                    callback.completed();
                }
            });
        } else {
            if (callback != null) {
                callback.completed();
            }
        }
    }

    /**
     * Prompt used on the Both path when merchant copies are set to Never.
     */
    private void printCustomerCopyPrompt(PaymentResponse paymentResponse, String opkind, PaymentCompletion callback) {
        pQuestion.RunNoModal(
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINT_CUSTOMER_COPY"),
                mContext,
                30,
                (input, result) -> handleMerchantPromptAnswer(paymentResponse, opkind, callback, input, result)
        );
    }

    /**
     * OK prints the customer copy; any other result completes without printing.
     */
    private void handleMerchantPromptAnswer(PaymentResponse paymentResponse, String opkind, PaymentCompletion callback, Object input, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            printVoucher(paymentResponse, VoucherRecipient.Customer, opkind, () -> {
                if (callback != null) {
                    callback.completed();
                }
            });
        } else {
            if (callback != null) {
                callback.completed();
            }
        }
    }


    protected Thread CURRENT_PROCESS = null;

    protected boolean sendPayment_internal_reint =false;

    /**
     * Adds one SendResponseCallback hop on the main Looper after the intent result, and turns a
     * null payload's code into -1.
     */
    public final void voidWithCallback(double amount, String reference, cTicket.PaymentStructCommon paymentStruct, ResponseCallback callback) {
        launchVoidIntent(amount,reference,paymentStruct,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean status, Object reason) {
                int localResultCode = resultCode;
                // The override matters only for a null payload; the results produced by
                // launchVoidIntent already carry -1.
                if (reason == null) localResultCode = -1;
                SendResponseCallback(callback,true,localResultCode,status,reason);
            }
        });
    }

    /**
     * Sets the dialog texts and then answers "not supported"; doClose treats that String answer as
     * Success.
     */
    public final void startClose(ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendUnsupportedOperation(callback);
    }

    /**
     * Passes the local test answer on unchanged, code 0 included, after one more delayed hop.
     */
    public final void startTest(ResponseCallback callback) {
        sendTestCommand_internal(false,new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean status, Object reason) {
                SendResponseCallback(callback,true,resultCode,status,reason);
            }
        });
    }

    /**
     * Wraps sendNotSupportedCallback with the usual null-to-minus-one code rule and one more
     * delayed hop.
     */
    public final void sendUnsupportedOperation(ResponseCallback callback) {
        sendNotSupportedCallback(new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean status, Object reason) {
                int localResultCode = resultCode;
                if (reason == null) localResultCode = -1;
                SendResponseCallback(callback,true,localResultCode,status,reason);
            }
        });
    }

    /**
     * Sets the dialog texts, then always ends in a "not supported" String through
     * sendAdjust_internal.
     */
    public final void startAdjust(double amount, Double adjustment, String reference, cTicket.PaymentStructCommon paymentStruct, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendAdjustCallback(amount,adjustment,reference,paymentStruct,callback);
    }

    /**
     * Sets the dialog texts and launches the void intent through voidWithCallback.
     */
    public final void startVoid(double amount, String reference, cTicket.PaymentStructCommon paymentStruct, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        voidWithCallback(amount,reference,paymentStruct,callback);
    }

    /**
     * Answers with status false, code -1 and a localized "not supported" String.
     */
    public final void sendNotSupportedCallback(ResponseCallback completion) {
        SendResponseCallback(
                completion,
                true,
                -1,
                false,
                cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED")
        );
    }

    /**
     * Sets the dialog texts and reprints from the stored infoExtra, without calling the app.
     */
    public final void startReprint(cTicket.PaymentStructCommon struct, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        reprintWithCallback(struct,callback);
    }


    /**
     * Sets the dialog texts, then hands off to sendPayment_loop, which launches the intent.
     */
    public void sendPayment(double originalAmount, Double tipAmount, String ticketid, boolean silent, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendPayment_loop(originalAmount,tipAmount,ticketid,silent,callback);
    }

    /**
     * Adds one delayed hop and the null-to-minus-one code rule around sendAdjust_internal.
     */
    public final void sendAdjustCallback(double originalAmount, Double tipAmount, String ticketid, cTicket.PaymentStructCommon struct, ResponseCallback callback) {
        sendAdjust_internal(originalAmount, tipAmount, ticketid, struct, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean status, Object reason) {
                int localResultCode = resultCode;
                if (reason == null) localResultCode = -1;
                SendResponseCallback(callback,true,localResultCode,status, reason);
            }
        });
    }

    /**
     * Adds the second delayed hop to the payment result before it reaches doAutoPayment's
     * callback.
     */
    public void sendPayment_loop(double originalAmount, Double tipAmount, String ticketid, boolean silent, ResponseCallback callback) {
        sendPayment_internal(originalAmount,tipAmount,ticketid,silent, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean status, Object reason) {
                int localResultCode = resultCode;
                if (reason == null) localResultCode = -1;
                SendResponseCallback(callback,true,localResultCode,status,reason);
            }
        });
    }

    /**
     * Rebuilds YavinPayInfoExtra from infoExtra and prints both copies with the stored OPERATION
     * as the label. The callback always gets status true and a null payload, whether the struct
     * was given or not.
     */
    public final void reprintFromInfo(cTicket.PaymentStructCommon struct, ResponseCallback callback) {
        if (struct!=null) {
            YavinPayInfoExtra info = new com.google.gson.Gson().fromJson(struct.infoExtra,YavinPayInfoExtra.class);
            // The same printVouchers rules as a live sale apply, so merchant and customer settings
            // and the Ask prompt are honoured on reprint too.
            printVouchers(info.paymentResponse, VoucherRecipient.Both, info.OPERATION, new PaymentCompletion() {
                @Override
                public void completed() {
                    // A null payload is sent here; reprintWithCallback turns its code into -1, and
                    // doReprint reads only status.
                    SendResponseCallback(callback,true,-1,true,null);
                }
            });
        } else {


            SendResponseCallback(callback,true,-1,true,null);

        }
    }

    /**
     * Adds one more delayed hop around reprintFromInfo.
     */
    public final void reprintWithCallback(cTicket.PaymentStructCommon struct, ResponseCallback callback) {
        reprintFromInfo(struct, new ResponseCallback() {
            @Override
            public void onResult(int resultCode, boolean status, Object reason) {
                int localResultCode = resultCode;
                if (reason == null) localResultCode = -1;
                SendResponseCallback(callback,true,localResultCode,status,reason);
            }
        });
    }

    /**
     * Builds and launches the void request. The result handling matches sendPayment_internal:
     * status true only for a parsed response whose status is "ok", and a String otherwise.
     */
    public final void launchVoidIntent(double amount, String reference, cTicket.PaymentStructCommon paymentStruct, ResponseCallback callback) {
        // Same two-step rounding as a sale, for example 12.35 gives 1235 minor units, and
        // giftAmount is always 0.
        long lAmount = (long)pBasics.roundd(pBasics.roundd(amount,2) * 100,2);
        OPERATION = "VOID";

        // The date saved in infoExtra at sale time decides the type. An empty or missing date does
        // not equal today's date, so the void is sent as a "refund".
        String originalDate = getOperationDate(paymentStruct);

        String currentDate = CurrentDateProvider.getCurrentDate();

        PaymentRequest request = new PaymentRequest();
        request.amount        = lAmount;
        request.giftAmount    = 0;
        request.medium        = "card";
        // Same-day operations are reversed, older ones refunded
        if (pBasics.isEquals(originalDate,currentDate)) {
            // A request sent the same day as the sale is a "reversal", for example a stored date
            // equal to CurrentDateProvider.getCurrentDate().
            request.transactionType = "reversal";
        } else {
            request.transactionType = "refund";
        }
        request.reference     = reference;
        // A new random UUID is made for each void request.
        request.idempotentUuid = UUID.randomUUID().toString();

        String jsonRequest = new com.google.gson.Gson().toJson(request);
        String uri = "yavin://com.yavin.macewindu/v4/payment?data=" + jsonRequest;

        Uri biTmp = Uri.parse(uri);
        Intent request_intent = new Intent(Intent.ACTION_VIEW);
        request_intent.setData(biTmp);

        // Registered before the launch below, like the payment handler, so the activity result can
        // be routed here.
        setPaymentGatewayIntentResultCallback(new iPaymentGatewayIntentResultCallback() {

            @Override
            public void onResult(int resultCode, Intent data) {

                // The static slot is cleared before the result is processed, so only this one
                // result is handled.
                setPaymentGatewayIntentResultCallback(null);
                if (resultCode == AppCompatActivity.RESULT_OK) { // OK

                    if (data.getExtras() != null) {
                        try {
                            String valorDevuelto = data.getExtras().getString("response");
                            PaymentResponse returnResult = null;
                            returnResult = new com.google.gson.Gson().fromJson(valorDevuelto, PaymentResponse.class);
                            if (returnResult != null) {
                                if (pBasics.isEquals(returnResult.status, "ok")) {
                                    SendResponseCallback(callback,true,-1,true,returnResult);
                                } else {
                                    SendResponseCallback(callback,true,-1,false,returnResult);
                                }
                            } else {
                                SendResponseCallback(callback,true,-1,false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                            }
                        } catch (Exception ex) {
                            SendResponseCallback(callback,true,-1,false,"" );
                        }
                    } else {
                        SendResponseCallback(callback,true,-1,false,"" );
                    }
                } else {
                    SendResponseCallback(callback,true,-1,false, "" );
                }
            }
        });

        ((AppCompatActivity) mContext).startActivityForResult(request_intent, 8100);

    }

    /**
     * Returns the app transactionId saved as refundId, or "" when the struct is null or its
     * infoExtra fails to parse. It may return null when the stored JSON has no refundId.
     */
    public String getRefundId(cTicket.PaymentStructCommon struct) {
        if (struct!=null) {
            String jsondata = struct.infoExtra;
            String tmpRet = "";
            com.google.gson.Gson gson = GsonFactory.createGson();

            try {
                // Parsing with JSONObject first rejects text that is not a JSON object before Gson
                // maps it.
                JSONObject jObj = new JSONObject(jsondata);
                YavinPayInfoExtra newObject = gson.fromJson(jObj.toString(), YavinPayInfoExtra.class);
                tmpRet = newObject.refundId;
            } catch (Exception ex) {
                ex.printStackTrace();
                tmpRet = "";
            }
            return tmpRet;
        } else return "";
    }

    /**
     * Persisted in infoExtra: OPERATION gives the voucher label on reprint, operationDate decides
     * between reversal and refund, refundId holds the transactionId, and paymentResponse holds the
     * ticket texts for reprinting.
     */
    public static class YavinPayInfoExtra {
        public String     OPERATION;
        public String     operationDate;
        public String     refundId;
        public PaymentResponse paymentResponse;
    }

    /**
     * Returns the saved operationDate, "" for a null struct or unparseable JSON, and may return
     * null when the key is absent.
     */
    public String getOperationDate(cTicket.PaymentStructCommon struct) {
        if (struct!=null) {
            String jsondata = struct.infoExtra;
            String tmpRet = "";
            com.google.gson.Gson gson = GsonFactory.createGson();

            try {
                JSONObject jObj = new JSONObject(jsondata);
                YavinPayInfoExtra newObject = gson.fromJson(jObj.toString(), YavinPayInfoExtra.class);
                tmpRet = newObject.operationDate;
            } catch (Exception ex) {
                ex.printStackTrace();
                tmpRet = "";
            }
            return tmpRet;
        } else return "";
    }

    @Override
    public boolean allowCashBack() {
        return false;
    }

    /**
     * Returns "0" on every path; the parsed extra is not read.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon struct) {
        if (struct!=null) {
            String jsondata = struct.infoExtra;
            String tmpRet = "0";
            com.google.gson.Gson gson = GsonFactory.createGson();
            try {
                JSONObject jObj = new JSONObject(jsondata);
                YavinPayInfoExtra newObject = gson.fromJson(jObj.toString(), YavinPayInfoExtra.class);
                tmpRet = "0";
            } catch (Exception ex) {
                ex.printStackTrace();
                tmpRet = "0";
            }
            return tmpRet;
        } else return "0";
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    /**
     * Any value other than "N" means Always, including values this exporter never writes.
     */
    public PrintMerchantVoucher getPrintMerchantVoucher() {
        String value = this.getField("merchantVoucher").value;
        switch (value) {
            case "N": return PrintMerchantVoucher.Never;
            default:  return PrintMerchantVoucher.Always;
        }
    }

    /**
     * Only "S" and "N" are fixed; every other value, such as an unknown code, falls back to Ask.
     */
    public PrintCustomerVoucher getPrintCustomerVoucher() {
        String value = this.getField("customerVoucher").value;
        switch (value) {
            case "S": return PrintCustomerVoucher.Always;
            case "N": return PrintCustomerVoucher.Never;
            default:  return PrintCustomerVoucher.Ask;
        }
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosYAVINPAY");
    }

    /**
     * Returns the language key itself, while the no-argument overload returns the localized text
     * for the same key.
     */
    @Override
    public String getConfigurationCaption(String currentLang) {
        return "ConfiguracionParametrosYAVINPAY";
    }

    @Override
    public String getConfigurationHelpCaption(String currentLang) {
        return "Ayuda___CONFIGURACIONYAVINPAY";
    }

    @Override
    public String getConfigurationHelpContent(String currentLang) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

}
