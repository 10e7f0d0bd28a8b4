/*
 * Connects the myPOS smart SDK to the payment-exporter skeleton. Each do* entry point shows the
 * progress dialog and calls a prepare* method, which updates the dialog text and goes through a
 * *WithCallback wrapper to an internal operation. Sales and voids run on new threads that open a
 * myPOS activity and register a static intent-result handler; reprint sends a broadcast, while
 * test, adjust and close answer locally with fixed messages. Each wrapper re-posts its result
 * through SendResponseCallback after a delay, and the do* callbacks for sale, void and adjust map
 * it with ProcessResponse into the inherited transaction fields. The shared OPERATION field
 * carries the kind of operation started last into the stored info extra.
 */
package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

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
import com.mypos.smartsdk.Currency;
import com.mypos.smartsdk.MyPOSAPI;
import com.mypos.smartsdk.MyPOSRefund;

import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONObject;

public class cExporterMYPOS extends cExporterPaymentSkeleton {

    /**
     * Set to "SALE" by PaymentLauncher and to "VOID" by startRefund before the myPOS activity
     * opens. ProcessResponse copies it into the info extra and derives onlyAuth from it, so an
     * approved result is recorded with the kind of the last operation started.
     */
    protected String OPERATION;
    public String terminalId;

    /**
     * Detail text reported with a sale result. ProcessResponse sets it to the undefined-error text
     * for a null intent, clears it for status 0, 1 and 2, and copies the intent's status_text for
     * any other status.
     */
    public String transactionResultExtendedText = "";
    public String TAG = "cExporterSELNEDEX";

    public String bankId = Integer.toString(9920);

    /**
     * Delay in milliseconds applied by every SendResponseCallback delivery. Each wrapper layer
     * adds it again, so a refund result reaches doVoid's callback about 400 ms after the refund
     * activity answers.
     */
    public long callbackDelay = 200;

    protected Thread CURRENT_PROCESS = null;

    protected boolean sendPayment_internal_reint;

    /**
     * Manual card entry and cancelling a running transaction are turned off; doManualPayment and
     * doCancelCurrentOperation below also both return false.
     */
    public cExporterMYPOS (String deviceid, String userid) {
        super(deviceid, userid);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    /**
     * True only for the single payment code compared here; any other code gives false.
     */
    public static boolean isInstanciable(String value) {
        if (pBasics.isEquals("TEF00033",value)) return true; else return false;
    }

    @Override
    public String getFieldHeader() {
        return "MYPOS_";
    }

    /**
     * Registers the currency and the merchant and customer voucher settings plus a test button,
     * all at terminal level, then loads the stored values. Empty ones get defaults (EUR, S for the
     * merchant voucher, A for the customer voucher) and are saved, so the getters near the end of
     * the class find a value.
     */
    @Override
    public void defineFields() {
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY_MYPOS", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("merchantVoucher",pEnum.EditorKindEnum.ComboBox,6,200,cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"),"DM_SELNEDEX_MERCHANTVOUCHER",false,"MERCHANTVOUCHER", cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("customerVoucher",pEnum.EditorKindEnum.ComboBox,6,200,cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"),"DM_SELNEDEX_CUSTOMERVOUCHER",false,"CUSTOMERVOUCHER", cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        // Loading after the addField calls lets stored values fill the registered fields. The
        // defaults are applied after it, so they only fill values that are still empty.
        loadParameters();
        if (!pBasics.isNotNullAndEmpty(this.getField("defaultCurrency").value)) this.getField("defaultCurrency").value = "EUR";
        if (!pBasics.isNotNullAndEmpty(this.getField("merchantVoucher").value)) this.getField("merchantVoucher").value = "S";
        if (!pBasics.isNotNullAndEmpty(this.getField("customerVoucher").value)) this.getField("customerVoucher").value = "A";
        saveParameters();
    }

    /**
     * Reads refundId back from the JSON info extra that ProcessResponse stored, which holds the
     * myPOS reference_number. A null struct gives an empty string. Any exception while parsing,
     * such as text that is not a JSON object, is printed and also gives an empty string.
     */
    public String GetRefundId(cTicket.PaymentStructCommon infoExtra) {
        if (infoExtra!=null) {
            String tmp = infoExtra.infoExtra;
            final Gson gson = GsonFactory.createGson();
            try {
                // JSONObject parses first, so malformed text fails here before Gson sees it. Gson
                // then reads its toString form.
                JSONObject json = new JSONObject(tmp);
                tmp = json.toString();
                MyPosInfoExtra myPosInfoExtra = gson.fromJson(tmp, MyPosInfoExtra.class);
                return myPosInfoExtra.refundId;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        } else return "";
    }

    // Identificador de usuario abreviado
    public final String getShortUserId() {
        // A null userid gives an empty string. Ids of up to four characters come back whole, and
        // longer ones are cut to their first three, so "abcd" stays "abcd" while "abcde" becomes
        // "abc".
        if (this.userid != null) {
            if (this.userid.length() <= 4) return this.userid;
            return this.userid.substring(0, 3);
        }
        return "";
    }

    /**
     * Returns "0" on every path: null input, a parse failure and a successful parse of the info
     * extra all give the same value.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon infoExtra) {
        if (infoExtra!=null) {
            String tmp = infoExtra.infoExtra;
            final Gson gson = GsonFactory.createGson();
            try {
                JSONObject json = new JSONObject(tmp);
                tmp = json.toString();
                MyPosInfoExtra myPosInfoExtra = gson.fromJson(tmp, MyPosInfoExtra.class);
                // no devuelve la propina.
                return "0";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "0";
            }
        } else return "0";
    }

    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Only the last receipt can be reprinted. printLastReceipt uses infoExtra only to decide
     * whether to send the broadcast, not for its contents.
     */
    @Override
    public cExporterPaymentSkeleton.Reprint allowReprint() {
        return cExporterPaymentSkeleton.Reprint.Last;
    }

    /**
     * Calls deviceDisconnect, which has an empty body in this class.
     */
    @Override
    public void onDismissDialog() {
        this.deviceDisconnect();
    }

    @Override
    public void requestScreenSignature() {
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Never;
    }

    /**
     * Receipts come from the myPOS side, driven by the merchant and customer voucher codes sent
     * with each sale and refund.
     */
    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GatewayLibrary;
    }

    public void beforeClosing() {};

    /**
     * Stores the ticket, currency and total in the inherited fields, where mAmount includes the
     * tip (10.0 plus 1.5 gives 11.5). It then shows the progress dialog and starts sendPayment
     * with the untipped amount and the tip kept apart. It returns true at once, and the outcome
     * arrives later through the callback.
     */
    @Override
    public boolean doAutoPayment(Context context, double amount, Double propina, int currency, boolean preauth, String reference, sdTicketPayment ticketpago) {

        this.ticketpago = ticketpago;
        // A currency of -1 asks for the skeleton's default currency; any other value is used as
        // given.
        if (currency==-1) mCurrency = getDefaultCurrency(); else mCurrency = currency;
        mAmount = amount;
        if (propina!=null) mAmount = mAmount+ propina;

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);

        this.sendPayment(amount, propina, reference, preauth, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                // A String result is an error message rather than an intent, so it is reported as
                // a payment error without running ProcessResponse.
                if (data instanceof String) { // No se ha podido localizar
                    dismissDialog();
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, (String)data, statusCode, true);
                } else {
                    // For data that is not an Intent, such as null, ProcessResponse changes
                    // nothing, and the value already held in transactionResult is what gets
                    // reported.
                    cExporterMYPOS.this.ProcessResponse(statusCode, bSuccess, data, preauth, amount, tip);
                    // Both branches dismiss the dialog and report the same result and extended
                    // text. The extra true argument is passed only when data is null.
                    if (cExporterMYPOS.this.transactionResult== cExporterPaymentSkeleton.PaymentResult.Success) {
                        dismissDialog();
                        if (data!=null)
                            PrefetchExporterPaymentCallBackResult(cExporterMYPOS.this.transactionResult, cExporterMYPOS.this.transactionResultExtendedText, statusCode);
                        else
                            PrefetchExporterPaymentCallBackResult(cExporterMYPOS.this.transactionResult, cExporterMYPOS.this.transactionResultExtendedText, statusCode, true);
                    } else
                    {
                        dismissDialog();
                        if (data!=null)
                            PrefetchExporterPaymentCallBackResult(cExporterMYPOS.this.transactionResult, cExporterMYPOS.this.transactionResultExtendedText, statusCode);
                        else
                            PrefetchExporterPaymentCallBackResult(cExporterMYPOS.this.transactionResult, cExporterMYPOS.this.transactionResultExtendedText, statusCode, true);
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean doManualPayment(Context context, double amount, int currency, sdTicketPayment ticketpago) {
        return false;
    }

    /**
     * Starts a myPOS refund for the payment and maps its result. A String means an error text, a
     * successful Intent runs ProcessResponse, and an unsuccessful one is reported as Denied
     * without reading the intent.
     */
    @Override
    public boolean doVoid(Context context, double amount, int currency, String reference, cTicket.PaymentStructCommon infoExtra, sdTicketPayment ticketpago) {

        this.ticketpago = ticketpago;
        if (currency==-1) mCurrency = getDefaultCurrency(); else mCurrency = currency;
        mAmount = amount;
        // When a ticket payment is given, its getImporte value replaces the amount argument, and
        // that mAmount is the amount the refund requests.
        if (ticketpago!=null) mAmount = ticketpago.getImporte();

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);

        this.prepareVoid(mAmount, reference, infoExtra, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                dismissDialog();
                if (data instanceof String) {
                    // Devuelve error contra terminal.
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) data, statusCode, true);
                } else {
                    // bSuccess is true only when startRefund read status 0 from the intent.
                    // ProcessResponse therefore takes its status-0 path and then checks
                    // transaction_approved.
                    if (bSuccess) {
                        ProcessResponse(statusCode, true, data, amount, tip);
                        PrefetchExporterPaymentCallBackResult(cExporterMYPOS.this.transactionResult, "", statusCode, true);
                    } else {
                        PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Denied, "", statusCode, true);

                    }

                }
            }
        });

        return true;
    }

    /**
     * Sets mAmount to amount plus tip. The dialog is shown here and dismissed in the callback only
     * when show_progress_dialog is true. sendAdjust_internal always answers with the not-supported
     * text, so this path ends in the String branch and reports PaymentError with that text.
     */
    @Override
    public boolean doPostAuth(Context context, double amount, double tip, int currency, String reference, cTicket.PaymentStructCommon infoExtra, sdTicketPayment ticketpago, boolean show_progress_dialog) {
        this.ticketpago = ticketpago;
        if (currency==-1) mCurrency = getDefaultCurrency(); else mCurrency = currency;
        mAmount = amount+tip;

        if (show_progress_dialog) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        }

        this.prepareAdjust(amount, tip, reference, infoExtra, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                if (show_progress_dialog) dismissDialog();
                if (data instanceof String) {
                    // Devuelve error contra terminal.
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) data, statusCode, true);
                } else {
                    ProcessResponse(statusCode, bSuccess, data, amount, tip);
                    PrefetchExporterPaymentCallBackResult(cExporterMYPOS.this.transactionResult, "", statusCode, true);
                }
            }
        });
        return true;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    @Override
    public boolean isCloseable() { return false; }

    /**
     * No terminal is contacted. sendTestCommand_internal answers success with a ready text, so the
     * String branch shows the device-found message with that text on a new line.
     */
    @Override
    public boolean doTest(Context context, double amount, int currency) {

        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);

        this.testWithCallback(new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                dismissDialog();
                if (data instanceof String) {
                    // Devuelve error contra terminal.
                    if (bSuccess) pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + data, pEnum.MessageKind.Information); else
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + data, pEnum.MessageKind.Error);

                } else {
                    if (bSuccess) pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information); else
                        pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
        });

        return true;
    }

    @Override
    public boolean doCheck(Context context, double amount, int currency) {
        return false;
    }

    /**
     * printLastReceipt reports bSuccess true on both of its paths, so this reports Success once
     * the two delayed posts arrive.
     */
    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon infoExtra, Double reprintPropina, boolean adminMarkReprint, boolean forceAmericanReprint) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);

        this.prepareReprint(infoExtra, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                dismissDialog();
                if (bSuccess) {
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", statusCode, true);
                } else {
                    PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, (String) data, statusCode, true);
                }
            }
        });

        return true;
    }

    @Override
    public boolean doRefund(Context context, double amount, int currency, String reference, String trxReference, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean show_progress_dialog) {
        return false;
    }

    @Override
    public boolean mustSignOnScreen() {
        return false;
    }

    @Override
    public boolean allowCashBack() {return false;}

    @Override
    public boolean mustEmailVoucher() {return false;}

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() { return pEnum.PrintVoucherEnum.Never; }

    @Override
    public void doInternalManualPayment(String tarjeta, String expiration, String CVV, String importe) {

    }

    /**
     * prepareClose ends in sendOperationNotSupported, whose String answer takes the first branch,
     * so closing reports Success without any terminal call. Unlike the other operations, it
     * reports through ExporterPaymentCallBackResult directly.
     */
    @Override
    public void doClose(Context context) {
        showDialog();

        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"), cExporterPaymentSkeleton.StatusKind.Normal);

        this.prepareClose(new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                dismissDialog();
                if (data instanceof String) {
                    // Devuelve error contra terminal. Ponemos el resultado en "Exito".
                    ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", statusCode);
                } else {
                    if (statusCode == Activity.RESULT_OK)
                        // Hemos cerrado correctamente.
                        ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", statusCode);
                    else
                        ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, "", statusCode);
                }
            }
        });
    }

    public void deviceDisconnect() {};

    /**
     * Delivers the result callbackDelay milliseconds later instead of calling it at once. With
     * onMainThread false it posts to the current thread's looper. With true it always ends on the
     * main looper, either directly when already on the main thread or through
     * Looper.getMainLooper() otherwise. A null callback drops the result.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean onMainThread, int statusCode, boolean bSuccess, String Message, double amount, Double tip) {

        if (callback != null) {
            if (onMainThread==false)
                new Handler(Looper.myLooper()).postDelayed( ()-> callback.onResult(statusCode, bSuccess, Message, amount, tip), callbackDelay);
            else if (Looper.myLooper() == Looper.getMainLooper())
                new Handler(Looper.myLooper()).postDelayed( ()-> callback.onResult(statusCode, bSuccess, Message, amount, tip), callbackDelay);
            else
                new Handler(Looper.getMainLooper()).postDelayed( ()-> callback.onResult(statusCode, bSuccess, Message, amount, tip), callbackDelay);
        }
    }

    /**
     * Same delivery as the String overload. Java picks this one when the message's static type is
     * Object, as in the wrapper callbacks that forward data.
     */
    public void SendResponseCallback(ResponseCallback callback, boolean onMainThread, int statusCode, boolean bSuccess, Object Message, double amount, Double tip) {

        if (callback != null) {
            if (onMainThread==false)
                new Handler(Looper.myLooper()).postDelayed( ()-> callback.onResult(statusCode, bSuccess, Message, amount, tip), callbackDelay);
            else if (Looper.myLooper() == Looper.getMainLooper())
                new Handler(Looper.myLooper()).postDelayed( ()-> callback.onResult(statusCode, bSuccess, Message, amount, tip), callbackDelay);
            else
                new Handler(Looper.getMainLooper()).postDelayed( ()-> callback.onResult(statusCode, bSuccess, Message, amount, tip), callbackDelay);
        }
    }

    /**
     * Updates the dialog to tell the user to follow the terminal's instructions, then goes through
     * sendPayment_loop, whose wrapper re-posts the result to the caller on the main thread.
     */
    public void sendPayment(double amount, Double tip, String reference, boolean preAuth, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        cExporterMYPOS.this.sendPayment_loop(amount,tip,reference,preAuth,callback);
    }

    public void sendPayment_loop(double amount, Double tip, String reference, boolean preAuth, ResponseCallback callback) {
        cExporterMYPOS.this.sendPayment_internal(amount,tip,reference,preAuth, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                // Null data is marked with status -1 before forwarding, so callers see -1 whenever
                // neither an intent nor a message came back; the other wrappers below do the same.
                if (data == null) statusCode = -1;
                cExporterMYPOS.this.SendResponseCallback(callback,true, statusCode, bSuccess, data, amount, tip);
            }
        });
    }

    /**
     * Follows the same pattern as the other *WithCallback methods: the -1 not-supported message
     * from sendOperationNotSupported is re-posted to the caller on the main thread.
     */
    public final void closeWithCallback(ResponseCallback callback) {
        cExporterMYPOS.this.sendOperationNotSupported(new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double _amount, Double _tip) {

                if (data == null) statusCode = -1;
                cExporterMYPOS.this.SendResponseCallback(callback,true, statusCode, bSuccess, data, _amount, _tip);
            }
        });
    }



    /**
     * Returns at once. PaymentLauncher runs on a new thread and receives the tip, amount,
     * reference and callback.
     */
    public void sendPayment_internal (double amount, Double tip, String reference, boolean preauth, ResponseCallback callback) {
        new Thread(new PaymentLauncher(this,tip,amount,reference,callback)).start();
    }

    // Para el test
    public final void testWithCallback(ResponseCallback callback) {

        cExporterMYPOS.this.sendTestCommand_internal( false, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                cExporterMYPOS.this.SendResponseCallback(callback,true, statusCode, bSuccess, data, amount, tip);
            }
        });
    }

    /**
     * Answers status 0, success and the ready text with a zero amount, without contacting the
     * terminal, whatever alwaysOk holds.
     */
    public void sendTestCommand_internal ( boolean alwaysOk, ResponseCallback callback ) {

        cExporterMYPOS.this.SendResponseCallback(callback,true,0, true,cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"), 0.00, null);

    }

    //PREAUTH

    public final void prepareAdjust(double amount, Double tip, String reference, cTicket.PaymentStructCommon infoExtra, ResponseCallback callback)
    {
        // Mostramos un mensaje mientras preparamos el estado del terminal para la operación
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        cExporterMYPOS.this.adjustWithCallback(amount, tip, reference, infoExtra, callback);
    }

    public final void adjustWithCallback(double amount, Double tip, String reference, cTicket.PaymentStructCommon infoExtra, ResponseCallback callback) {
        cExporterMYPOS.this.sendAdjust_internal(amount,tip,reference,infoExtra, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                if (data == null) statusCode = -1;
                cExporterMYPOS.this.SendResponseCallback(callback,true, statusCode, bSuccess, data, amount, tip);
            }
        });
    }

    /**
     * Adjusting has no terminal call here. The answer is always status -1, failure and the
     * not-supported text with a zero amount.
     */
    public void sendAdjust_internal( double amount, Double tip, String reference, cTicket.PaymentStructCommon infoExtra, ResponseCallback callback ) {
        cExporterMYPOS.this.SendResponseCallback(callback,true,-1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"),0.0,null);
    }

    //CLOSE

    public final void prepareClose(ResponseCallback callback)
    {
        // Mostramos un mensaje mientras preparamos el estado del terminal para la operación
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        cExporterMYPOS.this.closeWithCallback(callback);
    }

    public final void sendOperationNotSupported(ResponseCallback callback) {

        cExporterMYPOS.this.SendResponseCallback(callback,true,-1, false, cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"),0.0,null);

    }

    //REPRINT

    public final void prepareReprint(cTicket.PaymentStructCommon infoExtra, ResponseCallback callback) {
        // Mostramos un mensaje mientras preparamos el estado del terminal para la operación
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        cExporterMYPOS.this.reprintWithCallback(infoExtra, callback);
    }

    public final void reprintWithCallback(cTicket.PaymentStructCommon infoExtra, ResponseCallback callback) {
        cExporterMYPOS.this.printLastReceipt(infoExtra, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                // printLastReceipt always sends null data, so the status stays -1 here.
                if (data == null) statusCode = -1;
                cExporterMYPOS.this.SendResponseCallback(callback,true, statusCode, bSuccess, data, amount, tip);
            }
        });
    }

    /**
     * When infoExtra is present, it sends the myPOS broadcast that prints the last transaction's
     * receipt, including the customer copy. Either way it reports success with status -1 and null
     * data straight away, without waiting for the print.
     */
    public final void printLastReceipt (cTicket.PaymentStructCommon infoExtra, ResponseCallback callback) {

        if (infoExtra!=null) {

            Intent printAgainIntent = new Intent("com.mypos.action.PRINT_LAST_TRANSACTION_RECEIPT");
            printAgainIntent.putExtra("print_customer_receipt", true);

            MyPOSAPI.sendExplicitBroadcast((Activity) mContext, printAgainIntent);

            SendResponseCallback(callback,true, -1, true, null,0,null);

        } else SendResponseCallback(callback,true, -1, true, null,0,null);




    }

    // VOID

    public final void prepareVoid(double amount, String reference, cTicket.PaymentStructCommon infoExtra, ResponseCallback callback) {
        // Mostramos un mensaje mientras preparamos el estado del terminal para la operación
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

        cExporterMYPOS.this.voidWithCallback(amount, reference, infoExtra, callback);
    }

    public final void voidWithCallback(double amount, String reference, cTicket.PaymentStructCommon infoExtra, ResponseCallback callback) {
        cExporterMYPOS.this.startRefund(amount, reference, infoExtra, new ResponseCallback() {
            @Override
            public void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip) {
                if (data == null) statusCode = -1;
                cExporterMYPOS.this.SendResponseCallback(callback,true, statusCode, bSuccess, data, amount, tip);
            }
        });
    }

    /**
     * Runs on a new thread. It sets OPERATION to VOID and builds a MyPOSRefund for the amount with
     * a fresh foreign transaction id and the configured currency and voucher codes. It then opens
     * the refund activity with the same request code 8100 used for the sale and registers a result
     * handler.
     */
    public final void startRefund(final double amount, final String reference, final cTicket.PaymentStructCommon infoExtra, final ResponseCallback callback) {
    Thread myThready = new Thread(new Runnable() {
        public void run() //Этот метод будет выполняться в побочном потоке
        {
            OPERATION = "VOID";

            MyPOSRefund refund = MyPOSRefund.builder()
                    .refundAmount(amount)
                    .currency(getDefaultCurrencyForMyPos())
                    .foreignTransactionId(UUID.randomUUID().toString())
                    .printMerchantReceipt(getPrintMerchantVoucherInt())
                    .printCustomerReceipt(getPrintCustomerVoucherInt())
                    .build();

            // mContext is cast to Activity here, as in PaymentLauncher and printLastReceipt, so it
            // must be an Activity or the cast throws.
            MyPOSAPI.openRefundActivity((Activity) mContext, refund, 8100);

            // The handler is registered after the activity is opened, and through the static
            // setter it replaces whatever handler was set before.
            setPaymentGatewayIntentResultCallback(new iPaymentGatewayIntentResultCallback() {

                @Override
                public void onResult(int resultCode, Intent data) {

                    // The handler clears itself first, so a later activity result does not reach
                    // this refund's callback again.
                    setPaymentGatewayIntentResultCallback(null);

                    // RESULT_OK with no intent gives the cancelled text, and any other result code
                    // gives the invalid-result text. Both are Strings, so doVoid takes its error
                    // branch.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data==null) {
                            SendResponseCallback(callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("TRANSACTION_CANCELLED"), amount, null);
                        } else {

                            // A missing status extra reads as 3, which takes the failure branch
                            // and ends as Denied in doVoid. Only status 0 counts as success.
                            int status = data.getIntExtra("status", 3);
                            if (status == 0) {
                                // Procesamos respuesta de autorizacion
                                SendResponseCallback(callback, true, status, true, data, amount, null);
                            } else {
                                SendResponseCallback(callback, true, status, false, data, amount, null);
                            }
                        }
                    } else {
                        SendResponseCallback(callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"), amount, null);
                    }
                }
            });

        }
    });


        myThready.start(); //Запускаем новый тр
    }

    //GETSETTINGS
    @Override
    public String getOptionMenuText(String menu) {
        return "myPOS";
    }
    @Override
    public String getOptionMenuImage(String menu) {
        return "a_menu_mypos";
    }
    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosMYPOS");
    }
    @Override
    public String getConfigurationCaption(String argument) {
        return "ConfiguracionParametrosMYPOS";
    }
    @Override
    public String getConfigurationHelpCaption(String parameter) {
        return "Ayuda___CONFIGURACIONMYPOS";
    }

    @Override
    public String getConfigurationHelpContent(String parameter) {
        return com.selvorix.pos.commons.persistence.help.cHelpWrapper.getHelpSection(com.selvorix.pos.commons.persistence.help.cHelpWrapper.HelpIndex.Datacap);
    }

    /**
     * Used by the void and adjust callbacks; it forwards with preauth false.
     */
    public void ProcessResponse(int resultCode, boolean bSuccess, Object data, double amount, Double tip) {
        ProcessResponse(resultCode, bSuccess, data, false, amount, tip);
    }

    /**
     * Only an Intent is processed. Any other data, including a String or null, leaves every result
     * field unchanged.
     */
    public void ProcessResponse(int resultCode, boolean bSuccess, Object data, boolean preauth, double amount, Double tip) {
        if (data instanceof  Intent) ProcessResponse(resultCode, bSuccess, (Intent) data, preauth, null, amount, tip);
    }

    /**
     * Maps a myPOS result intent onto the inherited transaction fields. A null intent is a payment
     * error. Status 1 and 2 set UserCancel and Denied, and other non-zero codes also copy
     * status_text into the extended text. Only status 0 goes on to read transaction_approved.
     */
    public void ProcessResponse(int statusCode, boolean bSuccess, Intent data, boolean preauth, Object infoExtraObject,double amount, Double tip) {
        if (data == null) {
            super.transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
            return;
        }
        switch (statusCode) {
            case 0:
                super.transactionResult = PaymentResult.Success;
                super.transactionResultText = "PR_APPROVED";
                transactionResultExtendedText = "";
                break;
            case 1:
                super.transactionResult = PaymentResult.UserCancel;
                super.transactionResultText = "PR_CANCELLED";
                transactionResultExtendedText = "";
                return;
            case 2:
                super.transactionResult = PaymentResult.Denied;
                super.transactionResultText = "PR_DENIED";
                transactionResultExtendedText = "";
                return;
            default:
                super.transactionResult = PaymentResult.PaymentError;
                super.transactionResultText = "PR_ERROR";
                transactionResultExtendedText = data.getStringExtra("status_text");
                return;
        }
        // transaction_approved defaults to false, so a missing flag ends as Denied. On approval
        // the card, terminal and reference fields come from the intent extras. The amount plus any
        // tip is formatted with "#.##" and a comma swapped for a dot, so 12.5 with tip 1.25 gives
        // "13.75" and 10.0 with no tip gives "10".
        boolean approved = data.getBooleanExtra("transaction_approved", false);

        if (approved) {
            // Procesarmos respuesta interna

            // Fecha operación
            super.transactionStringDate = CurrentDateProvider.getCurrentDate();
            super.transactionStringTime = TimeStringHelper.currentTimeString();

            // Autorización
            super.authCode = data.getStringExtra("authorization_code");

            // Caducidad tarjeta
             carholderExpires="";

            // Cardholder Number
            super.carholderNumber = data.getStringExtra("pan");

            // Cardholder Name
            super.carholderName = data.getStringExtra("cardholder_name");

            // MerchantId
            BaseBundle merchantData = data.getBundleExtra("merchant_data");
            // A missing merchant_data bundle leaves merchantID empty instead of null.
            if (merchantData!= null) super.merchantID = merchantData.getString("MID");else super.merchantID = "";

            // TerminalID
            super.terminalID = data.getStringExtra("tid");

            // Trace
            super.traceNumber = "";

            // Amount - en string y con puntos
            if (tip==null)
                super.transactionAmount = new DecimalFormat("#.##").format(amount).replace(",", ".");
            else
                super.transactionAmount = new DecimalFormat("#.##").format(amount+tip).replace(",", ".");

            // Código referencia
            super.referenceNumber = data.getStringExtra("reference_number");

            // Método de entrada
            String card_entry_mode = data.getStringExtra("card_entry_mode");
            // A null card_entry_mode is treated as an empty value.
            switch (card_entry_mode == null ? "" : card_entry_mode) {
                // EMV maps to CHIP, magnetic stripe to MSR and both contactless modes to
                // CONTACTLESS; any other value falls to N/A.
                case "ENTRY_MODE_EMV":
                    super.entryMethod = "CHIP";
                    break;
                case "ENTRY_MODE_MAGSTR":
                    super.entryMethod = "MSR";
                    break;
                case "ENTRY_MODE_CONTACTLESS_MCHIP":
                case "ENTRY_MODE_CONTACTLESS":
                    super.entryMethod = "CONTACTLESS";
                    break;
                default:
                    super.entryMethod = "N/A";
                    break;
            }

            // AID
            super.AID = data.getStringExtra("aid");

            // RRN
            super.RRN = "";

            // InfoExtra
            MyPosInfoExtra td = new MyPosInfoExtra();
            // The stored info extra is JSON with OPERATION and refundId, the latter taken from
            // reference_number; GetRefundId reads refundId back from it.
            td.OPERATION = this.OPERATION;
            td.refundId = data.getStringExtra("reference_number");

            final Gson gson = new Gson();
            super.infoExtra = gson.toJson(td, MyPosInfoExtra.class);

            super.transactionSymbol = "$";

            // onlyAuth ends true only when OPERATION contains PREAUTH and none of SALE, POSTAUTH
            // or RETURN. SALE, VOID and a null OPERATION all give false.
            if (OPERATION != null) {
                super.onlyAuth = false;
                if (OPERATION.toUpperCase().contains("PREAUTH")) super.onlyAuth = true;
                if (OPERATION.toUpperCase().contains("SALE")) super.onlyAuth = false;
                if (OPERATION.toUpperCase().contains("POSTAUTH")) super.onlyAuth = false;
                if (OPERATION.toUpperCase().contains("RETURN")) super.onlyAuth = false;
            } else super.onlyAuth = false;


        } else {

            // Reached when status 0 came back but transaction_approved was false or missing.
            super.transactionResult = PaymentResult.Denied;
            transactionResultText = "PR_DENIED";
            transactionResultExtendedText = "";

        }


    }

    /**
     * Shape of the JSON info extra that ProcessResponse writes and GetRefundId and getGratuity
     * read.
     */
    public static class MyPosInfoExtra {
        public String OPERATION;
        public String refundId;
    }

    public static boolean isForSingleTerminal(String paymentTypeCode) {
        return true;
    }

    public static boolean isConfigurable(String paymentTypeCode) {
        return true;
    }

    /**
     * Batch closing is not offered, and doBatchPostAuth also returns false.
     */
    public static boolean isCloseInBatchAvailable(String paymentTypeCode) {
        return false;
    }

    //region Gestión de PropertiesFile

    public Currency getDefaultCurrencyForMyPos() {
        // Maps the stored code to the SDK Currency. The default label falls through to EUR, so any
        // code other than BGN, GBP or USD gives EUR.
        String value = getField("defaultCurrency").value;
        switch (value) {
            default:
            case "EUR": return Currency.EUR;
            case "BGN": return Currency.BGN;
            case "GBP": return Currency.GBP;
            case "USD": return Currency.USD;
        }

    }

    /**
     * Only N turns the merchant voucher off; S and any other value mean Always.
     */
    public PrintMerchantVoucher getPrintMerchantVoucher() {
        String value = getField("merchantVoucher").value;
        switch (value) {
            case "N": return PrintMerchantVoucher.Never;
            default:
            case "S": return PrintMerchantVoucher.Always;
        }
    }

    /**
     * Never becomes 2 and Always becomes 1; this is the code passed to printMerchantReceipt in
     * both the sale and the refund.
     */
    public int getPrintMerchantVoucherInt() {
        if (getPrintMerchantVoucher()==PrintMerchantVoucher.Never) return 2;
        else
            return 1;

    }

    /**
     * N gives Never and S gives Always; A and any other value give Ask.
     */
    public PrintCustomerVoucher getPrintCustomerVoucher() {
        String value = getField("customerVoucher").value;
        switch (value) {
            case "N": return PrintCustomerVoucher.Never;
            case "S": return PrintCustomerVoucher.Always;
            default:
            case "A": return PrintCustomerVoucher.Ask;
        }
    }

    /**
     * Always gives 1, Never 2 and Ask 3; this is the code passed to printCustomerReceipt in both
     * the sale and the refund.
     */
    public int getPrintCustomerVoucherInt() {
        switch (getPrintCustomerVoucher()) {
            default:
            case Ask:
                return 3;
            case Never:
                return 2;
            case Always:
                return 1;
        }
    }

    public enum PrintCustomerVoucher {
        Always,Ask,Never;
    }

    public enum PrintMerchantVoucher {
        Always,Never;
    }

    /**
     * Receives every result in this class. data is an Intent from a myPOS activity, a String
     * message or null, and statusCode -1 marks results that carry no status.
     */
    public interface ResponseCallback {
        void onResult(int statusCode, boolean bSuccess, Object data, double amount, Double tip);
    }
}
