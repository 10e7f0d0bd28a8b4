package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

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
import com.selvorix.pos.exporters.selnedexComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.selnedexComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

public class cExporterSELNEDEX extends cExporterPaymentSkeleton {

    public String exporterTag;
    /**
     * Detail text set by ProcessResponse next to the inherited transactionResult and
     * transactionResultText. It stays empty for approvals and for replies with success false, and
     * carries the reply's txnMessage when the service answers with a response code other than 00;
     * doAutoPayment and doVoid pass it on to the payment result.
     */
    public String transactionResultExtendedText = "";

    public String TAG = cExporterSELNEDEX.class.getSimpleName();

    protected boolean sendPayment_internal_reint;

    /**
     * Intent actions of the broadcast exchange that sendPayment_internal_legacy uses in this
     * class; ParamsRequest and ParamsResponse build their extra keys from these two strings.
     */
    public static final String ACTION_REQUEST = "com.selnedex.tpv.transaction.REQUEST";
    public static final String ACTION_RESPONSE = "com.selnedex.tpv.transaction.RESPONSE";

    /**
     * Values of the CODE extra in a broadcast reply. sendPayment_internal_legacy treats
     * TX_APPROVED as success and sends TX_FAILED, TX_CANCEL and any other value down one failure
     * branch.
     */
    public static final int TX_APPROVED = 0;
    public static final int TX_FAILED = 1;
    public static final int TX_CANCEL = 2;

    /**
     * Sent as the bankId query parameter of both the sale request and the void request.
     */
    public String bankId = "9920";

    public final int CODE_OK_WITH_PRINT = 100;
    public final int CODE_OK_NO_PRINT = 101;

    /**
     * getResultMessage gives the ACCEPTED A to C, DENIED, CANCELED_BY_USER and TIMEOUT codes their
     * own texts; CODE_ACCEPTED_D and every CODE_ERROR value, like any other number, get the
     * generic error text with the code appended.
     */
    public final int CODE_ACCEPTED_A = -1001;
    public final int CODE_ACCEPTED_B = -1002;
    public final int CODE_ACCEPTED_C = -1003;
    public final int CODE_ACCEPTED_D = -1004;

    public final int CODE_DENIED_A = -1010;
    public final int CODE_DENIED_B = -1011;

    public final int CODE_CANCELED_BY_USER = -1020;
    public final int CODE_TIMEOUT = -1021;

    public final int CODE_ERROR_A = -1022;
    public final int CODE_ERROR_B = -1023;
    public final int CODE_ERROR_C = -1024;
    public final int CODE_ERROR_D = -1030;
    public final int CODE_ERROR_E = -1031;
    public final int CODE_ERROR_F = -1032;
    public final int CODE_ERROR_G = -1033;
    public final int CODE_ERROR_H = -1034;
    public final int CODE_ERROR_I = -1035;
    public final int CODE_ERROR_J = -1036;
    public final int CODE_ERROR_K = -1037;
    public final int CODE_ERROR_L = -1038;

    /**
     * Wait in milliseconds that each SendResponseCallback adds before onResult runs. A sale result
     * passes through two SendResponseCallback calls, one from the worker thread and one from
     * sendPayment_loop, so with the default of 200 the doAutoPayment callback runs at least 400 ms
     * after the HTTP reply arrives.
     */
    public long callbackDelayMs = 200;


    /**
     * Set to SALE or VOID on the worker thread just before a request goes out, and read later by
     * ProcessResponse on the main thread, where it is stored in infoExtra and decides onlyAuth. A
     * second request started before the first result is processed overwrites the value.
     */
    protected String OPERATION;

    protected Thread CURRENT_PROCESS = null;

    @Override
    public boolean isCloseable() { return false; }

    /**
     * Shape of the JSON kept in a payment's infoExtra. ProcessResponse writes it on approval;
     * GetRefundId and sendVoidRequest read refundId, and reprintFromRecord reads paymentResponse
     * and OPERATION to rebuild the voucher. Gson matches JSON keys by field name, so renaming a
     * field stops records already stored from filling it.
     */
    public static class SelnedexInfoExtra {
        public String OPERATION;
        public String refundId;
        public PaymentResponse paymentResponse;
    }

    /**
     * Manual card entry and cancelling a running transaction are switched off for this gateway;
     * the matching doManualPayment and doCancelCurrentOperation overrides also return false.
     */
    public cExporterSELNEDEX(String pDeviceCode,String pFieldSubGroup) {
        super(pDeviceCode, pFieldSubGroup);

        mAllowManual = false;
        mAllowCancelTransaction = false;

    }

    /**
     * Reads refundId back from the infoExtra JSON that ProcessResponse stored, where it holds the
     * referenceNumber of the approved reply. The text is first parsed with JSONObject and
     * re-serialised before Gson sees it, so malformed JSON throws at that step. A parse error, or
     * a Gson result of null that fails on the field read, lands in the catch and leaves the empty
     * string as the answer, as does a null payment.
     */
    public String GetRefundId(cTicket.PaymentStructCommon payment) {
        String retorno = "";
        if (payment!=null) {
            String input = payment.infoExtra;
            try {
                Gson gson = GsonFactory.createGson();
                JSONObject obj = new JSONObject(input);
                String minimized = obj.toString();
                SelnedexInfoExtra extraInfo = gson.fromJson(minimized, SelnedexInfoExtra.class);
                retorno = extraInfo.refundId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retorno;
    }

    /**
     * Result contract for every step of the operation chains. code is mostly -1 here, and the
     * device test sends 0. success separates approval from failure, and msg is a PaymentResponse,
     * a message String, or null, as reprintFromRecord sends.
     */
    public interface ResponseCallback {
        void onResult(int code, boolean success, Object msg);
    }

    /**
     * Delivers the result callbackDelayMs later instead of calling onResult at once. With
     * actualThread true both inner branches end on the main looper, so results produced on a
     * worker thread reach UI code on the main thread. With actualThread false it posts to the
     * calling thread's own looper, which that thread must have. A null callback is ignored.
     */
    public void SendResponseCallback(ResponseCallback callback,boolean actualThread, int code, boolean success, Object msg) {
        if (callback!=null) {
            if (!actualThread) {
                Handler hr = new Handler(Looper.myLooper());
                int finalCode = code;
                hr.postDelayed(() -> callback.onResult(finalCode,success,msg),callbackDelayMs);
            } else {
                if (Looper.myLooper()==Looper.getMainLooper()) {
                    Handler hr = new Handler(Looper.myLooper());
                    int finalCode = code;
                    hr.postDelayed(() -> callback.onResult(finalCode,success,msg),callbackDelayMs);
                } else {
                    Handler hr = new Handler(Looper.getMainLooper());
                    int finalCode = code;
                    hr.postDelayed(() -> callback.onResult(finalCode,success,msg),callbackDelayMs);
                }

            }
        }
    }

    /**
     * Same delivery as the Object overload. Calls that pass a String or a literal null pick this
     * overload because String is the more specific type, and the outcome is the same.
     */
    public void SendResponseCallback(ResponseCallback callback,boolean actualThread, int code, boolean success, String msg) {
        if (callback!=null) {
            if (!actualThread) {
                Handler hr = new Handler(Looper.myLooper());
                hr.postDelayed(() -> callback.onResult(code,success,msg),callbackDelayMs);
            } else {
                if (Looper.myLooper()==Looper.getMainLooper()) {
                    Handler hr = new Handler(Looper.myLooper());
                    hr.postDelayed(() -> callback.onResult(code,success,msg),callbackDelayMs);
                } else {
                    Handler hr = new Handler(Looper.getMainLooper());
                    hr.postDelayed(() -> callback.onResult(code,success,msg),callbackDelayMs);
                }

            }
        }
    }


    // region Comprobaciones
    public static boolean isCloseInBatchAvailable(String pDeviceCode) { return false; }
    public static boolean isForSingleTerminal(String pDeviceCode) {return true; }
    /**
     * Exactly four device codes can create this exporter; every other code returns false.
     */
    public static boolean isInstanciable(String pDeviceCode) {
        if (pBasics.isEquals("TEF00031",pDeviceCode)) {
            return true;
        }
        if (pBasics.isEquals("TEF00034",pDeviceCode)) {
            return true;
        }
        if (pBasics.isEquals("TEF00039",pDeviceCode)) {
            return true;
        }
        if (pBasics.isEquals("TEF00041",pDeviceCode)) {
            return true;
        }
        return false;
    }
    public static boolean isConfigurable(String pDeviceCode) {
        return true;
    }// disponible parametrizable
    // endregion

    // region Definiciones / Configuración de la pantalla
    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosSABADELL");
    }
    @Override
    public String getConfigurationCaption(String pDeviceCode) { return "ConfiguracionParametrosSABADELL"; }
    @Override
    public String getConfigurationHelpCaption(String pDeviceCode) { return "Ayuda___CONFIGURACIONSABADELL"; }
    @Override
    public String getConfigurationHelpContent(String pDeviceCode) { return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap); }

    @Override
    public String getOptionMenuImage(String pDeviceCode) { return "a_menu_sabadell";}
    @Override
    public String getOptionMenuText(String pDeviceCode) { return "SABADELL"; }

    /**
     * Three of the four accepted device codes reach a service on the same device through the
     * loopback host. Any other code, TEF00034 among the accepted ones, reads commDestIp, a field
     * that defineFields creates only for TEF00034. The result becomes the host part of the sale
     * and void endpoints.
     */
    public String getIPForService() {
        if ((pBasics.isEquals(getDeviceCode(),"TEF00031")) || (pBasics.isEquals(getDeviceCode(),"TEF00039")) || (pBasics.isEquals(getDeviceCode(),"TEF00041")))
            return "127.0.0.1";
        else
            return getField("commDestIp").value;

    }

    /**
     * Fields are registered before loadParameters so that stored values can fill them. Defaults
     * are then written only into fields still blank after loading, and saveParameters persists
     * them. The voucher getters switch on these values, and a switch on a null String throws
     * NullPointerException, so they need this method to have run.
     */
    @Override
    public void defineFields() {
        if (pBasics.isEquals(getDeviceCode(),"TEF00034")) {
            addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 240, cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DeviceIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", cExporterSkeleton.variableClassEnum.Terminal, "",true);
        }
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox,5,200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"),"DM_PAYMENT_CURRENCY_EURO",false,"DEFAULTCURRENCY",cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("merchantVoucher", pEnum.EditorKindEnum.ComboBox,6,200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_MERCHANTVOUCHER"),"DM_SELNEDEX_MERCHANTVOUCHER",false,"MERCHANTVOUCHER",cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("customerVoucher", pEnum.EditorKindEnum.ComboBox,6,200, cCore.INSTANCE.getMasterLanguageString("SELNEDEX_CUSTOMERVOUCHER"),"DM_SELNEDEX_CUSTOMERVOUCHER",false,"CUSTOMERVOUCHER",cExporterSkeleton.variableClassEnum.Terminal,"",true);

        addField("testButton",pEnum.EditorKindEnum.Button,9,180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"),"",false,"",cExporterSkeleton.variableClassEnum.Terminal,"",true);

        loadParameters();
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) getField("defaultCurrency").value = "978"; // Por defecto siempre serán euros
        if (!pBasics.isNotNullAndEmpty(getField("merchantVoucher").value)) getField("merchantVoucher").value = "S"; // Por defecto, voucher para el comercio
        if (!pBasics.isNotNullAndEmpty(getField("customerVoucher").value)) getField("customerVoucher").value = "A"; // Por defecto preguntamos si voucher para el cliente
        saveParameters();
    }
    // endregion

    // region Definiciones específicas de cada pasarela

    @Override
    public String getFieldHeader() { return "SELNEDEX_"; }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() { return pEnum.preAuthEnum.Never; }

    @Override
    public boolean allowCashBack() { return false; }
    @Override
    public boolean allowVoidAfterClosing() { return true; }
    @Override
    public Reprint allowReprint() { return Reprint.Never; }
    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() { return pEnum.PrintVoucherEnum.Never; }
    @Override
    public pEnum.PrintVoucherMode printVoucherMode() { return pEnum.PrintVoucherMode.GatewayLibrary; }
    @Override
    public boolean mustEmailVoucher() { return false; }
    @Override
    public boolean mustSignOnScreen() { return false; }
    @Override
    public void requestScreenSignature() { }

    /**
     * Formats with two decimals and no grouping, then swaps a comma for a dot, because
     * DecimalFormat follows the default locale's decimal separator. For example 12.5 gives 12,50
     * under a comma locale and ends as 12.50; 1234.567 gives 1234.57, since DecimalFormat rounds
     * half-even by default. Any exception falls back to 0.00.
     */
    public String getAmountString(double pDoubleAmount) {
        NumberFormat df = new DecimalFormat("0.00");
        try {
            String retorno = df.format(pDoubleAmount);
            if (retorno!=null) {
                return retorno.replace(',','.');
            } else
                return "0.00";
        } catch (Exception e) {
            return ("0.00");
        }
    }


    /**
     * Rounds to the nearest cent, so a product just below a whole number keeps its cent. For
     * example, 0.29 * 100 is 28.999..., which gives 29.
     */
    public long getAmountFromTotal(double pDoubleAmount) {
        long retorno = 0;
        retorno = Math.round( pDoubleAmount * 100.0);
        return retorno;
    }

    /**
     * Inverse of getAmountFromTotal: 1250 cents becomes 12.5.
     */
    public double getTotalFromAmount(long pIntAmount) {
        double retorno = 0;
        retorno = (double)pIntAmount / 100.0d;
        return retorno;
    }
    @Override
    public Boolean isPaymentEnabled(Context pContext) { return true; }
    @Override
    public boolean doBatchPostAuth(Context pContext, boolean pCurrentPostAuth) { return false; }
    @Override
    public boolean doCheck(Context pContext, double pInternalAmount, int pInternalCurrencyCode) { return false; }
    @Override
    public boolean doManualPayment(Context pContext, double pInternalAmount, int pInternalCurrencyCode, sdTicketPayment pTicket) { return false; }
    @Override
    public boolean doRefund(Context pContext, double pInternalAmount, int pCurrency, String pPayReferenceNumber, String pPayTranId, sdTicketPayment pTicket) { return false; }
    @Override
    public void doInternalManualPayment(String pCardHolder, String pCardNumber, String pCardExpires, String pCardVerification) { }
    @Override
    public boolean doCancelCurrentOperation(Context pContext) { return false; }

    /**
     * Parses the stored infoExtra but ignores what it finds. The sale request sends amount and tip
     * as one sum, and every path, a failed parse or a null payment included, returns 0.
     */
    @Override
    public String getGratuity(cTicket.PaymentStructCommon payment) {
        if (payment!=null) {
            String input = payment.infoExtra;
            Gson gson = GsonFactory.createGson();
            try {
                JSONObject obj = new JSONObject(input);
                String minimized = obj.toString();
                SelnedexInfoExtra extraInfo = gson.fromJson(minimized, SelnedexInfoExtra.class);
                return "0";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }
        return "0";
    }


    // endregion

    // region Implementaciones
    @Override
    public void beforeClosing() { }
    /**
     * deviceDisconnect has an empty body in this class, so dismissing the dialog releases nothing
     * here.
     */
    @Override
    public void onDismissDialog() { deviceDisconnect(); }
    // endregion

    // region Operaciones
    @Override
    public boolean doAutoPayment(Context pContext, double pAmount, Double pTip, int pCurrency, boolean pForcePrint, String pReference, sdTicketPayment ticketpago) {
        // Starts a sale and returns true at once; the outcome arrives later through
        // PrefetchExporterPaymentCallBackResult on the main thread. mAmount keeps the double sum
        // of amount and tip, while sendPayment gets them separately and adds them as BigDecimal. A
        // pCurrency of -1 selects the configured default currency.
        this.ticketpago = ticketpago;
        mCurrency = pCurrency == -1 ? getDefaultCurrency() : pCurrency;
        mAmount = pAmount;
        if (pTip != null) mAmount = pTip + pAmount;

        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);

        sendPayment(pAmount,pTip,pReference,pForcePrint,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {

                // Runs first on every outcome, before any result is reported. pContext must be an
                // Activity because restartActivity casts it.
                restartHostActivity(cExporterSELNEDEX.this, pContext);
                // A String means no reply could be used (an HTTP failure, an error field in the
                // reply, or an empty body) and is reported as PaymentError with that text. A
                // PaymentResponse goes through ProcessResponse, which sets transactionResult.
                if (msg instanceof String) {
                    dismissDialog();
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String)msg,errorCode,true);
                    return;
                }
                ProcessResponse(errorCode,success,msg,pForcePrint);

                // On approval both vouchers are routed before the result is reported, so the
                // dialog stays up until printing and any customer prompt finish. Each printed copy
                // adds the 5000 ms wait in printVoucher: with settings S and S the result arrives
                // about ten seconds after approval.
                if (transactionResult==PaymentResult.Success) {
                    PaymentResponse paymentResponse = (PaymentResponse)msg;
                    VoucherRecipient voucherRecipient = VoucherRecipient.Both;
                    String operation = "SALE";
                    routeVoucherPrinting(paymentResponse, voucherRecipient, operation, new CompletionCallback() {
                        @Override
                        public void completed() {
                            dismissDialog();
                            if (msg!=null)
                                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode);
                            else
                                PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode,true);
                        }
                    });

                } else {
                    dismissDialog();

                    if (msg!=null)
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode);
                    else
                        PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode,true);
                }
            }
        });
        return true;
    }

    /**
     * startClosing always answers with the not-supported message as a String, so the first branch
     * runs and the close is reported as Success with code -1.
     */
    @Override
    public void doClose(Context pContext) {
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_CLOSING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_CLOSING"),StatusKind.Normal);
        startClosing(new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                restartHostActivity(cExporterSELNEDEX.this, pContext);
                dismissDialog();
                if (msg instanceof String) {
                    ExporterPaymentCallBackResult(PaymentResult.Success,"",errorCode);
                    return;
                }
                if (errorCode == -1) {
                    ExporterPaymentCallBackResult(PaymentResult.Success,"",errorCode);
                    return;
                }
                ExporterPaymentCallBackResult(PaymentResult.MessageError,"",errorCode);
            }
        });
    }

    @Override
    public boolean doPostAuth(Context pContext, double pAmount, double pTip, int pCurrency, String pAuthCode, cTicket.PaymentStructCommon pRefundRecord, sdTicketPayment ticketpago, boolean pShowDialog) {
        // mAmount holds amount plus tip. startAdjustment ends in sendAdjust_internal, which in
        // this class replies with the not-supported text, so the String branch reports
        // PaymentError. The dialog is shown and dismissed only when pShowDialog is true, while
        // restartHostActivity runs in both cases.
        this.ticketpago = ticketpago;
        mCurrency = pCurrency == -1 ? getDefaultCurrency() : pCurrency;
        mAmount = pAmount + pTip;
        if (pShowDialog) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"),StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"),StatusKind.Normal);
        }
        startAdjustment(pAmount,pTip,pAuthCode,pRefundRecord,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                restartHostActivity(cExporterSELNEDEX.this, pContext);
                if (pShowDialog) {
                    dismissDialog();
                }
                if (msg instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String)msg,errorCode,true);
                    return;
                }
                ProcessResponse(errorCode,success,msg);
                PrefetchExporterPaymentCallBackResult(transactionResult,"",errorCode,true);
            }
        });
        return true;
    }

    @Override
    public boolean doReprint(Context pContext, cTicket.PaymentStructCommon payment, Double pAmount, boolean pMerchant, boolean pCustomer) {
        // Reprints from the PaymentResponse saved in the payment's infoExtra rather than asking
        // the service again. reprintFromRecord always reports success, also for a null payment, so
        // the Success branch is the one taken.
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"),StatusKind.Normal);
        startReprinting(payment,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                restartHostActivity(cExporterSELNEDEX.this, pContext);
                dismissDialog();
                if (success) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Success,"",errorCode,true);
                    return;
                }
                PrefetchExporterPaymentCallBackResult(PaymentResult.MessageError,(String)msg,errorCode,true);
            }
        });
        return true;
    }

    @Override
    public boolean doTest(Context pContext, double pInternalAmount, int pCurrency) {
        // sendTestCommand_internal answers at once with success and a ready message, without
        // contacting the service, so the device-found message with that text is shown. Unlike the
        // other operations this one does not call restartHostActivity.
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"),StatusKind.Normal);
        startTestDevice(new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                dismissDialog();
                cCore core = cCore.INSTANCE;
                String title = core.getMasterLanguageString("Informacion_al_usuario");
                if (msg instanceof String) {
                    if (success) {
                        pMessage.ShowMessage(mContext, title, core.getMasterLanguageString("PAYMENT_DEVICE_FOUND") + "\n" + msg, pEnum.MessageKind.Information);
                        return;
                    }
                    pMessage.ShowMessage(mContext, title, core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + msg, pEnum.MessageKind.Error);
                    return;
                }
                if (success) {
                    pMessage.ShowMessage(mContext, title, core.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                    return;
                }
                pMessage.ShowMessage(mContext, title, core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
            }
        });
        return true;
    }

    @Override
    public boolean doVoid(Context pContext, double pAmount, int pCurrency, String pReference, cTicket.PaymentStructCommon payment, sdTicketPayment ticketpago) {
        // The amount sent is the ticket payment's getImporte() when a ticket is given, otherwise
        // pAmount. A String message is reported as PaymentError. An approved PaymentResponse
        // prints both vouchers labelled VOID before Success is reported, and a parsed reply that
        // ProcessResponse does not approve is reported with its transactionResult and text.
        this.ticketpago = ticketpago;
        mCurrency = pCurrency == -1 ? getDefaultCurrency() : pCurrency;
        mAmount = pAmount;
        if (ticketpago != null) {
            mAmount = ticketpago.getImporte();
        }
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"),StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"),StatusKind.Normal);
        startVoidFlow(mAmount,pReference,payment,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                restartHostActivity(cExporterSELNEDEX.this, pContext);
                dismissDialog();
                if (msg instanceof String) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError,(String)msg,errorCode,true);
                    return;
                }
                if (success) {
                    ProcessResponse(errorCode,true,msg);
                    if (transactionResult==PaymentResult.Success) {
                        routeVoucherPrinting((PaymentResponse)msg, VoucherRecipient.Both, "VOID", new CompletionCallback() {
                            @Override
                            public void completed() {
                                PrefetchExporterPaymentCallBackResult(PaymentResult.Success,"",errorCode,true);
                            }
                        });
                        return;
                    }
                    PrefetchExporterPaymentCallBackResult(transactionResult, transactionResultExtendedText, errorCode);
                    return;
                }
                PrefetchExporterPaymentCallBackResult(PaymentResult.Denied,"",errorCode,true);
            }
        });
        return true;
    }
    // endregion


    public void ProcessResponse(int code,boolean success,Object msg) {
        // Only a PaymentResponse message is processed. For any other msg, null included,
        // transactionResult and the other fields keep whatever values they held before.
        ProcessResponse(code,success,msg,false);
    }
    public void ProcessResponse(int code,boolean success,Object msg,boolean preAuth) {
        if (msg instanceof PaymentResponse) {
            PaymentResponse response = (PaymentResponse)msg;
            ProcessResponse(code,success,response,preAuth,null);
        }
    }

    /**
     * Maps the reply to transactionResult. A null response gives PaymentError. With success true,
     * responseCode 00 gives Success and any other code gives MessageError carrying txnMessage.
     * With success false the result is MessageError with PR_DENIED. The card, merchant and
     * infoExtra fields are filled only on Success.
     */
    public void ProcessResponse(int code,boolean success,PaymentResponse response,boolean preAuth, Object trans) {

        if (response==null) {
            transactionResult = PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("UNDEFINED_ERROR");
        } else {
            if (success) {
                if (pBasics.isEquals("00",response.responseCode)) {
                    transactionResult = PaymentResult.Success;
                    transactionResultText = "PR_APPROVED";
                    transactionResultExtendedText = "";
                } else {
                    transactionResult = PaymentResult.MessageError;
                    transactionResultExtendedText = response.txnMessage;
                    transactionResultText = response.txnMessage;
                }
            } else {
                transactionResult = PaymentResult.MessageError;
                transactionResultText = "PR_DENIED";
                transactionResultExtendedText = "";
            }
        }

        // Past this point response is non-null, since Success is set only in the branch that
        // checked it. Absent cardInformation or commerceData objects are replaced with empty ones,
        // so the copies below read null strings instead of failing on the nested access.
        if (transactionResult==PaymentResult.Success) {
            transactionStringDate = CurrentDateProvider.getCurrentDate();
            transactionStringTime = TimeStringHelper.currentTimeString();
            if (response.cardInformation==null) {
                response.cardInformation = new PaymentResponse.CardInformation();
            }
            if (response.commerceData==null) {
                response.commerceData = new PaymentResponse.CommerceData();
            }
            // Incorporar información de la transacción recibida al propio objeto de transacción
            carholderNumber = "";
            referenceNumber = "";
            authCode = response.approbationNumber;
            carholderExpires = "";
            carholderNumber = response.cardInformation.maskedPAN;
            merchantID = response.commerceData.merchant;
            terminalID = response.terminal;
            traceNumber = "";
            // The service's original amount text may use a comma as decimal separator; it is
            // normalised, so 12,50 is stored as 12.50.
            transactionAmount = response.amountOriginalFormat.replace(",",".");
            referenceNumber = response.referenceNumber;

            // A null posEntryModeText is treated as an empty value.
            // Values not listed leave entryMethod unchanged from whatever it held before.
            switch (response.cardInformation.posEntryModeText == null ? "" : response.cardInformation.posEntryModeText) {
                case "CONTACTLESS":
                    entryMethod = "CONTACTLESS";
                    break;
                case "1":
                    entryMethod = "CHIP";
                    break;
                case "3":
                    entryMethod = "MSR";
                    break;
            }

            AID="";
            RRN="";
            // refundId takes the reply's referenceNumber, which sendVoidRequest later sends as
            // authNumber. The whole reply is kept too, so that a reprint can rebuild the voucher
            // without the service.
            SelnedexInfoExtra extraInfo = new SelnedexInfoExtra();
            extraInfo.OPERATION = OPERATION;
            extraInfo.refundId = response.referenceNumber;
            extraInfo.paymentResponse = response;
            infoExtra = new Gson().toJson(extraInfo,SelnedexInfoExtra.class);
            transactionSymbol = "$";

        }
        // Later checks override earlier ones, so the last matching keyword wins: PREAUTH sets
        // true, while SALE, POSTAUTH and RETURN set false, and POSTAUTH does not contain PREAUTH.
        // For SALE and VOID, the values this class assigns, onlyAuth ends false, as it does for a
        // null OPERATION.
        if (OPERATION!=null) {
            onlyAuth = false;
            if (OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
        } else
            onlyAuth = false;


    }


    // region Implementaciones específicas

    public void deviceDisconnect() {

    }

    /**
     * Updates the dialog on the calling thread, then hands off to voidWithCallback. The blocking
     * HTTP work runs on the thread that sendVoidRequest starts.
     */
    public final void startVoidFlow(double totalAmount,String pReference,cTicket.PaymentStructCommon payment,ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        voidWithCallback(totalAmount,pReference,payment,callback);
    }
    /**
     * Relays the worker's result to the main looper a second time. A null msg forces errorCode to
     * -1, and sendVoidRequest already sends -1 with a non-null msg on each path.
     */
    public final void voidWithCallback(double totalAmount,String pReference,cTicket.PaymentStructCommon payment,ResponseCallback callback) {
        sendVoidRequest(totalAmount,pReference,payment,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                if (msg==null) errorCode = -1;
                SendResponseCallback(callback,true,errorCode,success,msg);
            }
        });
    }
    /**
     * Runs on a new thread because the HTTP call blocks. payment and its infoExtra must be
     * non-null and hold the refundId that ProcessResponse wrote for the original sale; that value
     * is sent as authNumber, the request body is empty, and no tip is added.
     */
    public final void sendVoidRequest(double totalAmount,String pReference,cTicket.PaymentStructCommon payment,ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // BigDecimal.valueOf goes through the double's shortest decimal text, so 10.1
                // stays 10.1, and the #0.00 pattern then prints 10.10. The comma swap covers
                // locales whose decimal separator is a comma.
                BigDecimal amountNumber = BigDecimal.valueOf(totalAmount);
                BigDecimal tipNumber = BigDecimal.valueOf(0);
                SelnedexInfoExtra extraInfo;
                OPERATION = "VOID";
                Gson gson = new Gson();
                extraInfo = gson.fromJson(payment.infoExtra, SelnedexInfoExtra.class);
                // Creación del endpoint
                String endpoint = "http://" + getIPForService() + ":2001/tx_refund";
                // Añadir parámetros a la query
                endpoint += "?amount="+new DecimalFormat("#0.00").format(amountNumber).replace(",",".");
                endpoint += "&bankId=" + bankId;
                endpoint += "&authNumber=" + extraInfo.refundId;
                endpoint += "&package_name=com.selvorix.sabadell";
                String method = "POST";
                cHttpPaymentRequest httpClient = new cHttpPaymentRequest();
                cHttpPaymentResponse response = httpClient.doRequest(endpoint, method, "");
                // Only HTTP 200 is parsed. A reply with an empty error field counts as success and
                // is passed on whole. A non-empty error becomes a failure carrying that text, an
                // empty body (Gson returns null) a failure with a localized message, and any other
                // status a failure text holding the status code and body, such as HTTP error:
                // (500) followed by the body.
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    PaymentResponse result = GsonFactory.createGson().fromJson(response.getResponse(), PaymentResponse.class);
                    if (result!=null) {
                        if (!pBasics.isNotNullAndEmpty(result.error)) {
                            SendResponseCallback(callback, true, -1, true, result);
                        } else {
                            SendResponseCallback(callback, true, -1, false, result.error);
                        }
                    } else
                        SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                } else {
                    SendResponseCallback(callback,true,-1,false,"HTTP error: (" + response.getCode() + ") " + response.getResponse());
                }
            }
            }).start();
    }
    /**
     * Same status-then-delegate shape as startVoidFlow, but no thread is started; printing is
     * paced by the Handler delays in printVoucher.
     */
    public final void startReprinting(cTicket.PaymentStructCommon payment,ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        reprintWithStatus(payment,callback);
    }
    public final void reprintWithStatus(cTicket.PaymentStructCommon payment,ResponseCallback callback) {
        reprintFromRecord(payment,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                if (msg==null) errorCode = -1;
                SendResponseCallback(callback,true,errorCode,success,msg);
            }
        });
    }
    /**
     * Rebuilds the voucher from the PaymentResponse and OPERATION stored in infoExtra and routes
     * it to both recipients under the current settings. Success is reported with a null message
     * once routing completes, or at once when payment is null. A non-null payment needs a
     * parseable infoExtra.
     */
    public final void reprintFromRecord(cTicket.PaymentStructCommon payment,ResponseCallback callback) {
        if (payment!=null) {
            Gson gson = new Gson();
            SelnedexInfoExtra infoExtra = gson.fromJson(payment.infoExtra, SelnedexInfoExtra.class);
            routeVoucherPrinting(infoExtra.paymentResponse, VoucherRecipient.Both, infoExtra.OPERATION, new CompletionCallback() {
                @Override
                public void completed() {
                    SendResponseCallback(callback,true,-1,true,null);
                }
            });
        } else {
            SendResponseCallback(callback,true,-1,true,null);
        }
    }
    /**
     * Unlike the other relays it passes errorCode through unchanged, so the 0 from
     * sendTestCommand_internal reaches doTest.
     */
    public final void startTestDevice(ResponseCallback callback) {
        sendTestCommand_internal(false,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                SendResponseCallback(callback,true,errorCode,success,msg);
            }
        });
    }
    /**
     * Closing is not offered by this gateway: after the dialog update the chain answers with the
     * not-supported message.
     */
    public final void startClosing(ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        replyUnsupportedOperation(callback);
    }
    public final void replyUnsupportedOperation(ResponseCallback callback) {
        sendUnsupportedReply(new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                if (msg==null) errorCode = -1;
                SendResponseCallback(callback,true,errorCode,success,msg);
            }
        });
    }
    /**
     * Synchronous, but the answer still reaches the main looper only after callbackDelayMs, and
     * once more after replyUnsupportedOperation relays it.
     */
    public final void sendUnsupportedReply(ResponseCallback callback) {
        String messageResult = cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED");
        SendResponseCallback(callback,true,-1,false,messageResult);
    }
    public final void startAdjustment(double totalAmount,Double tipAmount,String pAuthCode,cTicket.PaymentStructCommon pRefundRecord,ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"),StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendAdjustAndReply(totalAmount,tipAmount,pAuthCode,pRefundRecord,callback);
    }
    public final void sendAdjustAndReply(double totalAmount,Double tipAmount,String pAuthCode,cTicket.PaymentStructCommon pRefundRecord,ResponseCallback callback) {
        sendAdjust_internal(totalAmount,tipAmount,pAuthCode,pRefundRecord,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                if (msg==null) errorCode = -1;
                SendResponseCallback(callback,true,errorCode,success,msg);
            }
        });
    }
    /**
     * Overridable hook that in this class always reports the operation as not supported, with a
     * String message and success false.
     */
    public void sendAdjust_internal(double totalAmount,Double tipAmount,String pAuthCode,cTicket.PaymentStructCommon pRefundRecord,ResponseCallback callback) {
        SendResponseCallback(callback,true,-1,false,cCore.INSTANCE.getMasterLanguageString("I2_OPERATION_NOT_SUPPORTED"));
    }

    /**
     * Shows the follow-instructions status on the calling thread, then starts the single request
     * through sendPayment_loop.
     */
    public void sendPayment(double totalAmount,Double tipAmount,String pReference,boolean pHasToPrint,ResponseCallback callback) {
        String description = cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS");
        setDialogStatus(description,StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"),StatusKind.Normal);
        sendPayment_loop(totalAmount,tipAmount,pReference,pHasToPrint,callback);
    }
    /**
     * Relays the worker's result once more through SendResponseCallback, forcing errorCode to -1
     * when msg is null, so the doAutoPayment callback runs on the main thread.
     */
    public void sendPayment_loop(double totalAmount,Double tipAmount,String pReference,boolean pHasToPrint,ResponseCallback callback) {
        sendPayment_internal(totalAmount,tipAmount,pReference,pHasToPrint,new ResponseCallback() {
            @Override
            public void onResult(int errorCode, boolean success, Object msg) {
                if (msg==null) errorCode = -1;
                SendResponseCallback(callback,true,errorCode,success,msg);
            }
        });
    }

    /**
     * Blocking HTTP POST on a new thread with an empty body. The query carries amount plus tip
     * formatted as #0.00 with a dot, bankId and package_name, so 10.00 with a tip of 1.50 sends
     * 11.50 and a null tip counts as zero. Replies are handled as in sendVoidRequest.
     */
    public void sendPayment_internal(double totalAmount, Double tipAmount,String pReference,boolean pForcePrint,ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BigDecimal amountNumber = BigDecimal.valueOf(totalAmount);
                BigDecimal tipNumber = BigDecimal.valueOf(0);
                if (tipAmount!=null) tipNumber = BigDecimal.valueOf(tipAmount);
                // Written on the worker thread before the request, so ProcessResponse, which runs
                // after the callback hops, sees SALE.
                OPERATION = "SALE";

                // Creación del endpoint
                String endpoint = "http://" + getIPForService() + ":2001/tx_sale";
                // Añadir parámetros a la query
                endpoint += "?amount="+new DecimalFormat("#0.00").format(amountNumber.add(tipNumber)).replace(",",".");
                endpoint += "&bankId=" + bankId;
                endpoint += "&package_name=com.selvorix.sabadell";
                String method = "POST";
                cHttpPaymentRequest httpClient = new cHttpPaymentRequest();
                cHttpPaymentResponse response = httpClient.doRequest(endpoint, method, "");
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    PaymentResponse result = GsonFactory.createGson().fromJson(response.getResponse(), PaymentResponse.class);
                    if (result!=null) {
                        if (!pBasics.isNotNullAndEmpty(result.error)) {
                            SendResponseCallback(callback, true, -1, true, result);
                        } else {
                            SendResponseCallback(callback, true, -1, false, result.error);
                        }
                    } else
                        SendResponseCallback(callback,true,-1,false,psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
                } else {
                    SendResponseCallback(callback,true,-1,false,"HTTP error: (" + response.getCode() + ") " + response.getResponse());
                }
            }
        }).start();

    }
    /**
     * Broadcast form of the sale. It registers a one-shot receiver for ACTION_RESPONSE, then
     * broadcasts ACTION_REQUEST with the amount as a double, type SALE and the reference. The
     * reply comes back as intent extras instead of an HTTP body, and its result goes through the
     * same SendResponseCallback delivery as the other paths.
     */
    public void sendPayment_internal_legacy(double totalAmount, Double tipAmount,String pReference,boolean pForcePrint,ResponseCallback callback) {

        BigDecimal amountNumber = BigDecimal.valueOf(totalAmount);
        BigDecimal tipNumber = BigDecimal.valueOf(0);
        if (tipAmount!=null) tipNumber = BigDecimal.valueOf(tipAmount);

        OPERATION = "SALE";

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A reply without a CODE extra reads as 0 through Bundle.getInt, the same value as
                // TX_APPROVED, so it is then judged by its DATA extra.
                if (intent != null && intent.getExtras() != null) {

                    int code = intent.getExtras().getInt(cExporterSELNEDEX.ParamsResponse.CODE.getValue());
                    String msg = intent.getExtras().getString(cExporterSELNEDEX.ParamsResponse.MESSAGE.getValue());
                    switch (code) {
                        case TX_APPROVED:
                            try {
                                String dataResult = intent
                                        .getExtras()
                                        .getString(cExporterSELNEDEX.ParamsResponse.DATA.getValue());
                                // An approval without DATA is reported as a failure with the
                                // MESSAGE text. A DATA string that Gson cannot parse lands in the
                                // catch, which reports the exception message.
                                if (dataResult == null) {
                                    SendResponseCallback(callback,true,-1,false,msg);
                                    return;
                                } else {
                                    PaymentResponse result = new Gson().fromJson(dataResult, PaymentResponse.class);
                                    SendResponseCallback(callback,true,-1,true,result);
                                }
                            } catch (Exception e) {
                                SendResponseCallback(callback,true,-1,false,e.getMessage());
                            }
                            break;
                        case TX_CANCEL:
                        case TX_FAILED:
                        default:
                            SendResponseCallback(callback,true,-1,false,msg);
                            break;
                    }

                }
                // Unregisters after the first delivery whatever its content, so each call handles
                // one reply and a later broadcast is not received.
                psCommon.INSTANCE.getContextMain().unregisterReceiver(this);

            }
        };

        // The receiver is registered before the request is broadcast, so a fast reply is not
        // missed. RECEIVER_EXPORTED lets the terminal app, a separate package, deliver its response.
        psCommon.INSTANCE.getContextMain().registerReceiver(receiver,new IntentFilter(ACTION_RESPONSE), Context.RECEIVER_EXPORTED);

        Intent intent = new Intent(ACTION_REQUEST);
        // Each key comes from ParamsRequest.getValue, so the terminal side must read the same
        // action-prefixed names.
        intent.putExtra(cExporterSELNEDEX.ParamsRequest.AMOUNT.getValue(), amountNumber.doubleValue());
        intent.putExtra(cExporterSELNEDEX.ParamsRequest.TYPE.getValue(), "SALE");
        intent.putExtra(cExporterSELNEDEX.ParamsRequest.REFERENCE.getValue(), pReference);
        psCommon.INSTANCE.getContextMain().sendBroadcast(intent);

    }

    /**
     * Does not contact the device: it answers code 0, success true and a ready message, which
     * doTest shows after the device-found text.
     */
    public void sendTestCommand_internal(boolean pReportKeyboarsAndVersions,ResponseCallback callback) {
        SendResponseCallback(callback,true,0,true,cCore.INSTANCE.getMasterLanguageString("PAX_READY_CARD"));
    }

    /**
     * JSON reply of the payment service, filled by Gson by field name. ProcessResponse reads
     * responseCode, txnMessage, approbationNumber, referenceNumber, terminal, amountOriginalFormat
     * and the nested card and merchant data, and printVoucher copies the voucher fields. A
     * non-empty error marks a failed request before ProcessResponse is reached.
     */
    public static class PaymentResponse {
        public String typePay;
        public String bankCode;
        public String bankName;
        public String tvp;
        public String terminal;
        public CommerceData commerceData;
        public CardInformation cardInformation;
        public boolean isTip;
        public String amount;
        public String txDateDay;
        public String txDateHour;
        public String sessionDate;
        public String sessionNumber;
        public boolean signatureCaptured;
        public String transNumber;
        public String approbationNumber;
        public String referenceNumber;
        public String txnMessage;
        public String responseCode;
        public String typePayIdTransaction;
        public int cvm;
        public String idTransactionServer;
        public String amountOriginalFormat;
        public String error;

        /**
         * Gson still builds instances through this private no-argument constructor, while other
         * code cannot call it, so instances come from parsed JSON.
         */
        private PaymentResponse() {}

        public static class CommerceData {
            public String commerceName;
            public String commerceAddress;
            public String merchant;
            public String uniqueCode;
        }

        public static class CardInformation {
            public String cardType;
            public String cardNetworkId;
            public boolean needSignature;
            public boolean needPin;
            public int sequenceNumber;
            public String maskedPAN;
            public String aid;
            public String apLabel;
            public String cardSubType;
            public String posEntryModeText;
        }
    }
    /**
     * Both is a routing choice for routeVoucherPrinting; printVoucher receives Commerce or
     * Customer from every caller here, and with Both it would leave the dialog text and footer
     * unset.
     */
    public enum VoucherRecipient {
        Commerce,
        Customer,
        Both
    }
    /**
     * Keys are the action string followed by .params and the constant name with no separator, for
     * example ACTION_REQUEST then .paramsAMOUNT.
     */
    public enum ParamsRequest {
        TYPE,
        AMOUNT,
        REFERENCE;

        public String getValue() {
            return ACTION_REQUEST + ".params" + name();
        }
    }
    public enum ParamsResponse {
        CODE,
        MESSAGE,
        DATA;

        public String getValue() {
            return ACTION_RESPONSE + ".params" + name();
        }
    }
    public enum PrintCustomerVoucher { Always, Ask, Never }
    public enum PrintMerchantVoucher { Always, Never }
    public interface CompletionCallback {
        void completed();

    }
    /**
     * Maps the stored customerVoucher code: S to Always, N to Never, and A or any other non-null
     * text to Ask. The value must be non-null, since a switch on a null String throws, and
     * defineFields fills a blank value with A.
     */
    public PrintCustomerVoucher getPrintCustomerVoucher() {
        switch (getField("customerVoucher").value) {
            case "S":
                return PrintCustomerVoucher.Always;
            case "N":
                return PrintCustomerVoucher.Never;
            case "A":
            default:
                return PrintCustomerVoucher.Ask;
        }
    }
    /**
     * Merchant copies default to printing: only N turns them off, and S or any other non-null text
     * means Always.
     */
    public PrintMerchantVoucher getPrintMerchantVoucher() {
        switch (getField("merchantVoucher").value) {
            case "N":
                return PrintMerchantVoucher.Never;
            case "S":
            default:
                return PrintMerchantVoucher.Always;
        }
    }
    /**
     * Chooses the copies for a recipient and calls callback when the last step finishes, so
     * callers can wait for it before reporting. With Both, merchant Always prints the merchant
     * copy and then applies the customer setting through printMerchantThenCustomerBody, while
     * merchant Never goes straight to the customer setting. Ask prompts are posted to the main
     * looper because the question dialog is UI. With settings S and A: merchant copy, a 5000 ms
     * wait, the question, then a customer copy on OK.
     */
    public final void routeVoucherPrinting(PaymentResponse responseData, VoucherRecipient voucherForm, String operationName, CompletionCallback callback) {
        switch (voucherForm) {
            case Commerce: {
                PrintMerchantVoucher printMerchantVoucher = getPrintMerchantVoucher();
                switch (printMerchantVoucher) {
                    case Always: {
                        printVoucher(responseData,VoucherRecipient.Commerce,operationName,new CompletionCallback() {
                            @Override
                            public void completed() {
                                if (callback!=null) callback.completed();
                            }
                        });
                        break;
                    }
                    case Never:
                        if (callback!=null) callback.completed();
                }
                break;
            }
            case Customer: {
                PrintCustomerVoucher customerVoucher = getPrintCustomerVoucher();
                switch (customerVoucher) {
                    case Always:
                        printVoucher(responseData,VoucherRecipient.Customer,operationName,new CompletionCallback() {
                            @Override
                            public void completed() {
                                if (callback!=null) callback.completed();
                            }
                        });
                        break;
                    case Ask:
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            showCustomerCopyPromptDialog(responseData,operationName,callback);
                        });
                        break;
                    case Never:
                        if (callback!=null) callback.completed();
                }
                break;
            }
            case Both: {
                PrintMerchantVoucher merchantVoucher = getPrintMerchantVoucher();
                switch (merchantVoucher) {
                    case Always:
                        printVoucher(responseData,VoucherRecipient.Commerce,operationName,new CompletionCallback() {
                            @Override
                            public void completed() {
                                printMerchantThenCustomerBody(responseData,operationName,callback);
                            }
                        });
                        break;
                    case Never:
                        PrintCustomerVoucher customerVoucher = getPrintCustomerVoucher();
                        switch (customerVoucher) {
                            case Always:
                                printVoucher(responseData,VoucherRecipient.Customer,operationName,new CompletionCallback() {
                                    @Override
                                    public void completed() {
                                        if (callback!=null) callback.completed();
                                    }
                                });
                                break;
                            case Ask: {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> showCustomerCopyPromptPrint(responseData,operationName,callback));
                                break;
                            }
                            case Never:
                                if (callback!=null) callback.completed();
                        }
                }
            }
        }
    }
    /**
     * Static forms that forward to the matching instance method on exporter; they add no behaviour
     * of their own.
     */
    public static void promptCustomerCopyFromSale(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback, Object value, pQuestion.DialogResult answer) {
        exporter.handleCustomerCopySaleAnswer(responseData, operationName, callback, value, answer);
    }

    public static void promptCustomerCopyFromPrint(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback, Object value, pQuestion.DialogResult answer) {
        exporter.handleCustomerCopyPrintAnswer(responseData, operationName, callback, value, answer);
    }

    public static void promptCustomerCopy(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback, Object value, pQuestion.DialogResult answer) {
        exporter.handleCustomerCopyAnswer(responseData, operationName, callback, value, answer);
    }

    /**
     * Turns a gateway code into user text. For example -1001 gives the accepted text, -1021 the
     * timeout text, and -1030 the generic error text followed by [-1030].
     */
    private String getResultMessage(int errorCode) {
        switch (errorCode) {
            case CODE_ACCEPTED_A:
            case CODE_ACCEPTED_B:
            case CODE_ACCEPTED_C:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ACCEPTED");
            case CODE_CANCELED_BY_USER:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_USER");
            case CODE_TIMEOUT:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_CANCELED_TIMEOUT");
            case CODE_DENIED_A:
            case CODE_DENIED_B:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_DENIED");
            default:
                return cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR") + " [" + errorCode + "]";
        }
    }

    /**
     * These static helpers call onResult at once on the caller's thread, without the delay and
     * main-looper hop that SendResponseCallback adds, and they need a non-null callback.
     */
    public static void invokeCallbackString(ResponseCallback callback, int code, boolean success, String message) {
        callback.onResult(code, success, message);
    }

    public static void invokeCallbackResult(ResponseCallback callback, int code, boolean success, Object payload) {
        callback.onResult(code, success, payload);
    }

    public static void invokeCallbackText(ResponseCallback callback, int code, boolean success, String message) {
        callback.onResult(code, success, message);
    }

    public static void invokeCallbackObject(ResponseCallback callback, int code, boolean success, Object payload) {
        callback.onResult(code, success, payload);
    }

    public static void notifyCallbackResult(ResponseCallback callback, int code, boolean success, Object payload) {
        callback.onResult(code, success, payload);
    }

    public static void notifyCallbackText(ResponseCallback callback, int code, boolean success, String message) {
        callback.onResult(code, success, message);
    }

    public static void routeVoucherPrintingStatic(cExporterSELNEDEX exporter, PaymentResponse responseData, VoucherRecipient voucherForm, String operationName, CompletionCallback callback) {
        exporter.routeVoucherPrinting(responseData, voucherForm, operationName, callback);
    }

    /**
     * Builds a NewVoucherData from the reply, hands it to PrintVoucher, and calls callback 5000 ms
     * later on the main looper; that fixed wait paces consecutive copies, not a print
     * confirmation. A null reply completes at once without printing. responseData needs non-null
     * commerceData and cardInformation, which ProcessResponse supplies for approved replies before
     * they are stored.
     */
    public final void printVoucher(PaymentResponse responseData, VoucherRecipient voucherForm, String operationName, CompletionCallback callback) {
        if (responseData != null) {
                switch (voucherForm) {
                    case Commerce:
                        setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_COMMERCE"));
                        break;
                    case Customer:
                        setDialogMainText(cComponentsCommon.INSTANCE.getMasterLanguageString("DIALOG_PRINTING_CUSTOMER"));
                        break;
                }

            Resources resources = psCommon.INSTANCE.getContextMain().getResources();
            NewVoucherData voucherData = new NewVoucherData();
            // Both logos are drawable resources re-encoded as JPEG at quality 100 into byte
            // arrays. A resource that does not decode is left off the voucher.
            Bitmap logo = BitmapFactory.decodeResource(resources, R.drawable.logo_voucher_sabadell);
            if (logo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                logo.compress(Bitmap.CompressFormat.JPEG,100,stream);
                byte[] logoBytes = stream.toByteArray();
                voucherData.headerLogo = logoBytes;
            }
            Bitmap footerLogoBitmap = BitmapFactory.decodeResource(resources, R.drawable.contactless);
            if (footerLogoBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                footerLogoBitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                byte[] logoBytes = stream.toByteArray();
                voucherData.footerLogo = logoBytes;
            }
            voucherData.commerceName = responseData.commerceData.commerceName;
            voucherData.commerceAddress = responseData.commerceData.commerceAddress;
            voucherData.bankName = responseData.bankName;
            voucherData.tpv = responseData.tvp;
            voucherData.term = responseData.terminal;
            voucherData.merchant = responseData.commerceData.merchant;
            voucherData.date = responseData.txDateDay;
            voucherData.time = responseData.txDateHour;
            voucherData.sessionDate = responseData.sessionDate;
            voucherData.sessionNumber = responseData.sessionNumber;
            voucherData.cardInformation = responseData.cardInformation.apLabel;
            voucherData.maskedCard = responseData.cardInformation.maskedPAN;
            voucherData.amount = responseData.amount;
            voucherData.aid = responseData.cardInformation.aid;

            // Only SALE and VOID set a kind label; other names leave kind unset. operationName
            // must be non-null because a switch on a null String throws, and for reprints it comes
            // from the stored OPERATION.
            switch (operationName) {
                case "SALE":
                    voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_SALE");
                    break;
                case "VOID":
                    voucherData.kind = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_VOID");
                    break;
            }

            voucherData.transNumber = responseData.transNumber;
            voucherData.authorizationNumber = responseData.approbationNumber;
            voucherData.responseCode = responseData.responseCode;
            switch (voucherForm) {
                case Commerce:
                    voucherData.footer = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_COMMERCE");
                    break;
                case Customer:
                    voucherData.footer = cComponentsCommon.INSTANCE.getMasterLanguageString("VOUCHER_LABEL_CUSTOMER");
                    break;
            }

            PrintVoucher(voucherData);

            // The completion is delayed instead of immediate, so a following copy or prompt does
            // not start while this one is printing.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (callback!=null) callback.completed();
            }, 5000);
        } else {
            if (callback!=null) callback.completed();
        }
    }

    // Brings the host activity back to the front after the payment app has been shown
    private void restartActivity(Context context) {
        // context must be an Activity, or the cast throws ClassCastException.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings the running instance of that activity class
        // forward instead of stacking a new one.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void restartHostActivity(cExporterSELNEDEX exporter, Context context) {
        exporter.restartActivity(context);
    }

    public static void showCustomerCopyDialog(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback) {
        exporter.showCustomerCopyPromptDialog(responseData, operationName, callback);
    }

    /**
     * Asks whether to print the customer copy. Only an OK answer prints; every other result
     * completes without printing. Callers post it through a main-looper Handler because the dialog
     * is UI.
     */
    public final void showCustomerCopyPromptDialog(PaymentResponse responseData, String operationName, CompletionCallback callback) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        String title = common.getMasterLanguageString("Informacion_al_usuario");
        String message = common.getMasterLanguageString("PRINT_CUSTOMER_COPY");
        pQuestion.RunNoModal(title, message, cExporterSELNEDEX.this.mContext, 30, (value, answer) -> {
            handleCustomerCopyAnswer(responseData, operationName, callback, value, answer);
        });
    }

    /**
     * Same question as showCustomerCopyPromptDialog, answered through
     * handleCustomerCopySaleAnswer; printMerchantThenCustomerBody reaches it after the merchant
     * copy.
     */
    public final void showCustomerCopyPromptAsk(PaymentResponse responseData, String operationName, CompletionCallback callback) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        String title = common.getMasterLanguageString("Informacion_al_usuario");
        String message = common.getMasterLanguageString("PRINT_CUSTOMER_COPY");
        pQuestion.RunNoModal(title, message, cExporterSELNEDEX.this.mContext, 30, (value, answer) -> {
            handleCustomerCopySaleAnswer(responseData, operationName, callback, value, answer);
        });
    }

    /**
     * Same question again, answered through handleCustomerCopyPrintAnswer; routeVoucherPrinting
     * reaches it for Both when merchant copies are off.
     */
    public final void showCustomerCopyPromptPrint(PaymentResponse responseData, String operationName, CompletionCallback callback) {
        cComponentsCommon common = cComponentsCommon.INSTANCE;
        String title = common.getMasterLanguageString("Informacion_al_usuario");
        String message = common.getMasterLanguageString("PRINT_CUSTOMER_COPY");
        pQuestion.RunNoModal(title, message, cExporterSELNEDEX.this.mContext, 30, (value, answer) -> {
            handleCustomerCopyPrintAnswer(responseData, operationName, callback, value, answer);
        });
    }

    /**
     * The three answer handlers behave alike: OK prints the customer copy and completes after its
     * 5000 ms wait, and any other answer completes at once.
     */
    public final void handleCustomerCopyAnswer(PaymentResponse responseData, String operationName, CompletionCallback callback, Object value, pQuestion.DialogResult answer) {
        if (answer == pQuestion.DialogResult.OK) {
            printVoucher(responseData, VoucherRecipient.Customer, operationName, new CompletionCallback() {
                @Override
                public void completed() {
                    if (callback!=null) callback.completed();
                }
            });
        } else {
            if (callback!=null) callback.completed();
        }
    }

    public final void handleCustomerCopySaleAnswer(PaymentResponse responseData, String operationName, CompletionCallback callback, Object value, pQuestion.DialogResult answer) {
        if (answer == pQuestion.DialogResult.OK) {
            printVoucher(responseData, VoucherRecipient.Customer, operationName, new CompletionCallback() {
                @Override
                public void completed() {
                    if (callback!=null) callback.completed();
                }
            });
        } else {
            if (callback!=null) callback.completed();
        }
    }

    public final void handleCustomerCopyPrintAnswer(PaymentResponse responseData, String operationName, CompletionCallback callback, Object value, pQuestion.DialogResult answer) {
        if (answer == pQuestion.DialogResult.OK) {
            printVoucher(responseData, VoucherRecipient.Customer, operationName, new CompletionCallback() {
                @Override
                public void completed() {
                    if (callback!=null) callback.completed();
                }
            });
        } else {
            if (callback!=null) callback.completed();
        }
    }

    /**
     * Second step of the Both route, run after the merchant copy. It applies the customer setting
     * as the Customer route does, but asks through showCustomerCopyPromptAsk.
     */
    public final void printMerchantThenCustomerBody(PaymentResponse responseData, String operationName, CompletionCallback callback) {
        PrintCustomerVoucher customerVoucher = getPrintCustomerVoucher();
        switch (customerVoucher) {
            case Always:
                printVoucher(responseData,VoucherRecipient.Customer,operationName,new CompletionCallback() {
                    @Override
                    public void completed() {
                        if (callback!=null) callback.completed();
                    }
                });
                break;
            case Ask:
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> showCustomerCopyPromptAsk(responseData,operationName,callback));
                break;
            case Never:
                if (callback!=null) callback.completed();
        }
    }

    public static void showCustomerCopyPromptAskStatic(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback) {
        exporter.showCustomerCopyPromptAsk(responseData, operationName, callback);
    }

    public static void printMerchantThenCustomer(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback) {
        exporter.printMerchantThenCustomerBody(responseData, operationName, callback);
    }

    public static void showCustomerCopyPromptPrintStatic(cExporterSELNEDEX exporter, PaymentResponse responseData, String operationName, CompletionCallback callback) {
        exporter.showCustomerCopyPromptPrint(responseData, operationName, callback);
    }

}
