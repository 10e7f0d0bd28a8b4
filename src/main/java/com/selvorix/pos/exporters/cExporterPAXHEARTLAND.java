/*
 * Drives a PAX payment terminal through the PosLink library for card sales, pre-authorizations,
 * returns, post-auth adjustments, voids, batch adjustments and status tests, and turns each
 * terminal reply into the payment fields inherited from cExporterPaymentSkeleton. Each public do*
 * entry point opens a progress dialog and then calls a wrapper chain that ends in an *_internal
 * method. That method starts a worker thread, initializes a fresh PosLink over AIDL, sends one
 * request with the blocking ProcessTrans, and returns the outcome through SendResponseCallback on
 * the main looper. The final callback closes the dialog, runs ProcessResponse to classify the
 * result and fill receipt data, and reports through PrefetchExporterPaymentCallBackResult.
 * OPERATION is shared state: the worker writes it and ProcessResponse reads it later, so a result
 * is labelled with whichever operation set it last.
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
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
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
import java.text.NumberFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cExporterPAXHEARTLAND extends cExporterPaymentSkeleton {

    /**
     * Single result shape used at every step of the chain. Value is the ordinal of the PosLink
     * result code, or -1 when there was no result; for the status test it is the raw reported
     * status. finished is true for completed exchanges and false for unknown statuses in the test.
     */
    public interface ResponseCallback { public void onResult(int Value,boolean finished,PaymentResponse mResp ,ProcessTransResult transResult); }

    /**
     * The static capability checks answer true for any entity code, except isInstanciable, which
     * accepts only the code TEF00029.
     */
    public static boolean isForSingleTerminal(String exporterEntityCode) { return true; }
    public static boolean isInstanciable(String exporterEntityCode) {
        if (pBasics.isEquals("TEF00029",exporterEntityCode)) return true;
        else return false;
    }
    public static boolean isCloseInBatchAvailable(String exporterEntityCode) { return true; }
    public static boolean isConfigurable(String exporterEntityCode) { return true; }

    @Override
    public String getConfigurationCaption(String exporterEntityCode) {
        // Returns the untranslated caption key, while the no-argument overload resolves the same
        // key through the master language table.
        return "ConfiguracionParametrosHEARTLAND";
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosHEARTLAND");
    }


    /**
     * Free-text detail of the last outcome, filled by ProcessResponse from the PosLink message,
     * the terminal result text or a fixed fallback.
     */
    public String transactionResultExtendedText = "";

    /**
     * Holds the most recently started worker thread; each payment, void, adjust or batch call
     * overwrites it, and the status test does not store its thread here.
     */
    protected Thread CURRENT_PROCESS = null;
    /**
     * Label of the last operation sent (SALE, PREAUTH, RETURN, POSTAUTH, VOID or BATCH), written
     * on the worker thread and read by ProcessResponse after the callback reaches the main thread.
     */
    protected String OPERATION;
    protected boolean sendPayment_internal_reint;

    public cExporterPAXHEARTLAND(String id, String description) {
        super(id, description);
        // Manual entry and cancelling are switched off here, and doManualPayment and
        // doCancelCurrentOperation likewise return false.
        mAllowManual = false;
        mAllowCancelTransaction = false;
        // Caches the configured merchant and terminal ids; ProcessResponse reloads both from the
        // fields whenever a terminal response arrives, so edits made after construction still
        // reach the receipt data.
        merchantID=getField("merchantId").value;
        terminalID=getField("terminalId").value;
    }



    @Override
    public void defineFields(){
        // All six fields are terminal-scoped. signOnScreen is read by mustSignOnScreen as S or N,
        // with N as its default, and the merchant and terminal ids feed the receipt data in
        // ProcessResponse.
        addField("signOnScreen",pEnum.EditorKindEnum.Switch,5,100,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_SignOnScreen"),"DM_SINO",false,"SIGNONSCREEN", cExporterSkeleton.variableClassEnum.Terminal,"N",true);
        addField("defaultCurrency",pEnum.EditorKindEnum.ComboBox,6,220,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"),"DM_PAYMENT_CURRENCY",false,"DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("merchantId",pEnum.EditorKindEnum.Edit,6,200,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_MerchantID"),"DM_NOMBRE_60",false,"MERCHANTID", cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("terminalId",pEnum.EditorKindEnum.Edit,6,200,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_TerminalID"),"DM_NOMBRE_60",false,"TERMINALID", cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("footer",pEnum.EditorKindEnum.Edit,7,350,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_FreeFooter"),"DM_MEMO",false,"DEFAULTFOOTER", cExporterSkeleton.variableClassEnum.Terminal,"",true);
        addField("testButton",pEnum.EditorKindEnum.Button,9,180,cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"),"",false,"", cExporterSkeleton.variableClassEnum.Terminal,"",true);

        // Stored values are loaded before the default check below; otherwise an existing currency
        // would look empty and be overwritten.
        loadParameters();

        // An empty or missing currency is replaced with 840 and saved at once, so the stored
        // configuration holds a currency from the first run.
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "840";
            saveParameters();
        }

    }
    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        // No voucher is printed by this exporter; allowReprint and mustEmailVoucher also rule out
        // reprinting and emailing.
        return pEnum.PrintVoucherEnum.Never;
    }
    @Override
    public String getFieldHeader() {
        return "HEA_";
    }

    @Override
    public String getConfigurationHelpCaption(String exporterEntityCode) {
        return "Ayuda___CONFIGURACIONHEARTLAND";
    }

    @Override
    public String getConfigurationHelpContent(String exporterEntityCode) {
        return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
    }

    @Override
    public String getOptionMenuImage(String exporterEntityCode) {
        return "a_menu_heartland";
    }

    @Override
    public String getOptionMenuText(String exporterEntityCode) {
        return "HEARTLAND_CONFIG";
    }

    @Override
    public boolean mustSignOnScreen() {
        // Only the exact value S enables on-screen signature; any other stored value, including
        // the default N, disables it.
        return pBasics.isEquals("S",getField("signOnScreen").value);
    }



    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public void requestScreenSignature() {
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        // Always demands pre-authorization, which makes sendPayment_internal label every
        // non-negative amount that has a payment record as PREAUTH.
        return pEnum.preAuthEnum.Always;
    }
    @Override
    public String getGratuity(cTicket.PaymentStructCommon paymentStructCommon) {
        // Returns "0" in every case; a null record skips parsing, and a parse failure of infoExtra
        // is only logged.
        if (paymentStructCommon != null) {
            Gson G=GsonFactory.createGson();
            try {
                PaxInfoExtra pax=G.fromJson(new JSONObject(paymentStructCommon.infoExtra).toString(),PaxInfoExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "0";
    }
    @Override
    public boolean allowCashBack() {
        return false;
    }
    @Override
    public cExporterPaymentSkeleton.Reprint allowReprint() {
        return cExporterPaymentSkeleton.Reprint.Never;
    }
    @Override
    public pEnum.PrintVoucherMode printVoucherMode() { return pEnum.PrintVoucherMode.GenericPrint; }
    @Override
    public boolean mustEmailVoucher() {
        return false;
    }
    @Override
    public void beforeClosing() {

    }
    @Override
    public void doInternalManualPayment(String paymentAuthorization, String paymentTransaction, String paymentCardNumber, String paymentCardExpiration) {

    }
    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    @Override
    public boolean doAutoPayment(Context context,double pMPAmount,Double subTotal,int pMPCurrency, final boolean tableMode,String orderId,sdTicketPayment ticketpago)
    {
        // Stores the record and amount on the instance; sendPayment_internal later reads
        // ticketpago to choose between PREAUTH and SALE.
        this.ticketpago=ticketpago;
        // -1 means no currency was given, so the configured default is used instead.
        if(pMPCurrency == -1) {
            pMPCurrency = getDefaultCurrency();
        }

        mCurrency = pMPCurrency;
        mAmount = pMPAmount;
        showDialog();//initializing the progress dialog
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The callback arrives on the main thread. It closes the dialog before ProcessResponse
        // fills the result fields that the report then reads. A null transResult means the device
        // exchange produced nothing, and that case is reported through the overload with the extra
        // true flag.
        sendPayment(pMPAmount, subTotal, orderId, tableMode, new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                dismissDialog();
                ProcessResponse(Value, finished, mResp, transResult, tableMode);
                if (transResult != null) {
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", Value);
                } else {
                    PrefetchExporterPaymentCallBackResult(transactionResult, "", Value, true);
                }
            }
        });
        return true;
    }

    @Override
    public boolean doManualPayment(Context context, double mAmount, int mCurrency, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return false;
    }

    /**
     * doAutoPayment opens the dialog first; this switches its text from locating to in-transaction
     * before the request is sent.
     */
    public void sendPayment(double amount, Double subTotal,String refNum, boolean tableMode, ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        sendPayment_loop(amount, subTotal, refNum, tableMode, callback);
    }

    public void sendPayment_loop(final double amount, final Double subTotal,final String refNum, final boolean tableMode, final ResponseCallback callback) {
        // Wraps the worker callback so that Value is forced to -1 whenever PosLink returned no
        // result, then forwards through SendResponseCallback. Because the worker already posted to
        // the main thread, this second hop runs directly.
        sendPayment_internal(amount,subTotal, refNum, tableMode, new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                boolean extendedLog = psCommon.INSTANCE.isExtendedLog();
                if (transResult == null) {
                    Value = -1;
                }
                SendResponseCallback(callback, true, Value, finished, mResp, transResult);
            }
        });

    }

    public final void sendVoid_internal(final double amount, final String originalTXN, final cTicket.PaymentStructCommon common, final ResponseCallback callback) {
        // The whole exchange runs on a new thread because ProcessTrans blocks until the terminal
        // answers; the result comes back through SendResponseCallback, which posts it to the main
        // looper.
        CURRENT_PROCESS = new Thread(new Runnable() {
            public void run() {
                final PosLink posLink = new PosLink();
                //Comm Setting
                Commset_Init( posLink);
                PaymentRequest request = new PaymentRequest();
                request.TenderType = 1;
                // infoExtra is the JSON that ProcessResponse wrote for the original operation, and
                // its OPERATION decides the void type. If parsing fails, data keeps the raw
                // infoExtra text and is compared as it is.
                String data= common.infoExtra;
                Gson G=GsonFactory.createGson();
                try {
                    PaxInfoExtra pax=G.fromJson(new JSONObject(data).toString(),PaxInfoExtra.class);
                    data=pax.OPERATION;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A void of a RETURN uses type 16; any other or unlabelled original operation gets
                // type 15.
                if ("RETURN".equals(data))
                    request.TransType = 16; // VOID RETURN
                else
                    request.TransType = 15;

                if (originalTXN != null) {
                    originalTXN.replace("-", "");
                }
                // Dashes are removed from the original reference, so 12-34-56 becomes 123456; a
                // null reference stays null.
                request.OrigRefNum = originalTXN != null ? originalTXN.replace("-", "") : null;
                // The register reference is a fixed 1 for voids, while the original transaction is
                // identified by OrigRefNum and the stored authorization code. No amount is sent.
                request.ECRRefNum = "1";
                request.AuthCode = common.authCode;
                posLink.PaymentRequest = request;
                ProcessTransResult ptResult = posLink.ProcessTrans();
                PaymentResponse response = posLink.PaymentResponse;
                // Set after the exchange but before the callback is posted, so ProcessResponse
                // still sees VOID and records it in infoExtra.
                OPERATION="VOID";
                int Value = -1;
                if (ptResult != null) {
                    // Value is the ordinal of the PosLink result code; it stays -1 when
                    // ProcessTrans returned null.
                    Value = ptResult.Code.ordinal();
                }
                SendResponseCallback(callback, true, Value, true, response, ptResult);
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Applies the same null-result normalization as sendPayment_loop, here to voids.
     */
    public final void voidWithCallback(final double amount, final String transactCode, final cTicket.PaymentStructCommon common, final ResponseCallback callback) {
        sendVoid_internal(amount, transactCode,common, new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                boolean extendedLog = psCommon.INSTANCE.isExtendedLog();
                if (transResult == null) {
                    Value = -1;
                }
                SendResponseCallback(callback, true, Value, finished, mResp, transResult);
            }
        });
    }

    /**
     * doVoid opens the dialog before calling this; here only the texts change before delegating.
     */
    public final void voidWithDialog(final double amount, final String transactCode,final  cTicket.PaymentStructCommon common, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        voidWithCallback(amount, transactCode,common, callback);
    }

    /**
     * Called from doPostAuth, which opens the dialog only when asked to; the texts are set either
     * way.
     */
    public final void postAuthWithDialog(final double amount, final Double subTotal, final String transactCode, final cTicket.PaymentStructCommon common, final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        sendAdjust(amount,subTotal, transactCode,common, callback);
    }

    /**
     * Normalizes a missing result to -1 before forwarding, as the other wrappers do.
     */
    public final void batchAdjustWithCallback(final ResponseCallback callback) {
        sendBatchAdjust_internal(new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                boolean extendedLog = psCommon.INSTANCE.isExtendedLog();
                if (transResult == null) {
                    Value = -1;
                }
                SendResponseCallback(callback, true, Value, finished, mResp, transResult);
            }
        });
    }

    public final void batchAdjustWithDialog(final ResponseCallback callback) {
        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
        batchAdjustWithCallback(callback);
    }

    /**
     * Sends a BatchRequest of type 1 instead of a payment request, so null is passed in place of a
     * PaymentResponse.
     */
    public void sendBatchAdjust_internal(final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            public void run() {
                final PosLink posLink = new PosLink();
                Commset_Init( posLink);
                BatchRequest request = new BatchRequest();
                request.TransType = 1;
                // BATCH leaves onlyAuth false in ProcessResponse.
                OPERATION="BATCH";
                posLink.BatchRequest = request;
                ProcessTransResult ptResult = posLink.ProcessTrans();
                int Value = -1;
                if (ptResult != null) {
                    Value = ptResult.Code.ordinal();
                }
                SendResponseCallback(callback, true, Value, true, null, ptResult);
            }
        });
        CURRENT_PROCESS.start();
    }

    public final void sendAdjust(final double amount ,final Double subTotal,final String originalTXN,final cTicket.PaymentStructCommon common, final ResponseCallback callback) {
        sendAdjust_internal(amount, subTotal,originalTXN,common, new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                boolean extendedLog = psCommon.INSTANCE.isExtendedLog();
                if (transResult == null) {
                    Value = -1;
                }
                SendResponseCallback(callback, true, Value, finished, mResp, transResult);
            }
        });
    }

    /**
     * Sends TransType 10 labelled POSTAUTH with the new amount formatted by getAmountString, plus
     * the original reference without dashes and the stored authorization code.
     */
    public void sendAdjust_internal(final double amount , final Double subTotal, final String originalTXN, final  cTicket.PaymentStructCommon common, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            public void run() {
                final PosLink posLink = new PosLink();
                Commset_Init( posLink);
                PaymentRequest request = new PaymentRequest();
                request.TenderType = 1;
                request.TransType = 10;
                request.Amount = getAmountString(amount);

                if (originalTXN != null) {
                    originalTXN.replace("-", "");
                }
                request.OrigRefNum = originalTXN != null ? originalTXN.replace("-", "") : null;
                request.AuthCode = common.authCode;
                request.ECRRefNum = "1";
                // Set before ProcessTrans, unlike in the void, but in both cases it is set before
                // the callback from which ProcessResponse runs.
                OPERATION="POSTAUTH";
                posLink.PaymentRequest = request;
                ProcessTransResult ptResult = posLink.ProcessTrans();
                PaymentResponse response = posLink.PaymentResponse;
                int Value = -1;
                if (ptResult != null) {
                    Value = ptResult.Code.ordinal();
                }
                SendResponseCallback(callback, true, Value, true, response, ptResult);
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Skips the dialog-text wrappers because doTest opens and labels the dialog itself. The worker
     * already delivers on the main thread, so the forward here runs directly.
     */
    public final void testConnection(final ResponseCallback callback) {
        sendTestCommand_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int i, boolean b, PaymentResponse paymentResponse, ProcessTransResult processTransResult) {
                SendResponseCallback(callback, true, i, b, paymentResponse, processTransResult);
            }
        });
    }

    /**
     * Every connection uses the AIDL link with the timeout string 3000 as passed to CommSetting; a
     * new setting object is built on each call.
     */
    public CommSetting GetCommSettings()
    {
        CommSetting commSetting = new CommSetting();
        commSetting.setType("AIDL");
        commSetting.setTimeOut("3000");
        return commSetting;
    }

    /**
     * Runs the INIT exchange on a new PosLink instance that is discarded afterwards; the request
     * methods use the one-argument overload instead.
     */
    public void Commset_Init()
    {
        Commset_Init(new PosLink());
    }

    /**
     * Applies the comm setting and sends a ManageRequest INIT through ProcessTrans on the given
     * instance. Each worker calls it before building its own request, so every operation starts
     * with a separate INIT round trip on the same thread.
     */
    public void Commset_Init(final  PosLink posLink)
    {
        posLink.SetCommSetting(GetCommSettings());
        ManageRequest request = new ManageRequest();
        request.TransType = request.ParseTransType("INIT");
        posLink.ManageRequest = request;
        ProcessTransResult ptResult = posLink.ProcessTrans();
        boolean extendedLog = psCommon.INSTANCE.isExtendedLog();
        // The INIT outcome is only printed, and only when extended logging is on; a failed INIT
        // does not stop the request that follows.
        if (extendedLog) {
            System.out.println(ptResult.Code + ":" + ptResult.Msg);
        }
    }

    /**
     * Starts a thread, not stored in CURRENT_PROCESS, that initializes a PosLink and asks for the
     * reported status. Codes 0 to 4 are forwarded with finished true, -1 is forwarded with
     * finished false, and any other code is forwarded as it is with finished false. doTest chooses
     * between its found and not-found messages from that flag alone.
     */
    public void sendTestCommand_internal(final boolean extendedLog,final ResponseCallback callback) {
        new Thread(new Runnable() {

            public void run() {
                cCore core = cCore.INSTANCE;
                final PosLink posLink = new PosLink();
                Commset_Init(posLink);
                int returnCode = posLink.GetReportedStatus();
                if (returnCode == 0)
                {
                    core.getMasterLanguageString("PAX_READY_CARD");
                    SendResponseCallback(callback,true,returnCode,true,null,null);
                }
                else if (returnCode == 1) {
                    core.getMasterLanguageString("PAX_READY_PIN");
                    SendResponseCallback(callback,true,returnCode,true,null,null);
                }
                else if (returnCode == 2) {
                    core.getMasterLanguageString("PAX_READY_SIGNATURE");
                    SendResponseCallback(callback,true,returnCode,true,null,null);
                }
                else if (returnCode == 3) {
                    core.getMasterLanguageString("PAX_READY_ONLY");
                    SendResponseCallback(callback,true,returnCode,true,null,null);
                }
                else if (returnCode == 4) {
                    core.getMasterLanguageString("PAX_READY_INPUT");
                    SendResponseCallback(callback,true,returnCode,true,null,null);
                }
                else if (returnCode == -1) {
                    core.getMasterLanguageString("PAX_READY_NOSTATUS");
                    SendResponseCallback(callback,true,-1,false,null,null);
                }
                else {
                    core.getMasterLanguageString("PAX_RETURN_CODE");
                    SendResponseCallback(callback,true,returnCode,false,null,null);
                }
            }
        }).start();
    }


    /**
     * Chooses the request from the sign of the amount and the mode, trims the reference, sends the
     * request on a worker thread and posts the outcome to the main looper.
     */
    public void sendPayment_internal(final double amount, final Double subTotal,String refNum, boolean tableMode, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                final PosLink posLink = new PosLink();
                Commset_Init( posLink);
                PaymentRequest request = new PaymentRequest();
                request.TenderType = 1;

                // A negative amount becomes a return: TransType 3 with the absolute value, so
                // -12.5 is sent as 12.50 labelled RETURN.
                if (amount < 0.0D) {
                    request.TransType = 3;
                    request.Amount = getAmountString(-amount);
                    OPERATION="RETURN";
                } else {
                    // Zero and positive amounts use TransType 2 in every branch; only the
                    // OPERATION label differs. With a payment record and onlyPreAuth returning
                    // Always the label is PREAUTH, which makes ProcessResponse set onlyAuth;
                    // without a record it is SALE.
                    if (ticketpago != null) {
                        if ((onlyPreAuth() == pEnum.preAuthEnum.Always) || ((onlyPreAuth() == pEnum.preAuthEnum.OnlyTables)&&(tableMode))) {
                            request.TransType = 2;
                            OPERATION="PREAUTH";
                        } else {
                            request.TransType = 2;
                            OPERATION="SALE";
                        }
                    } else {
                        request.TransType = 2;
                        OPERATION="SALE";
                    }
                    request.Amount = getAmountString(amount);
                }
                // The register reference is the order id without dashes, cut to its last 8
                // characters, so A1-B2-C3-D4-E5 becomes A1B2C3D4E5 and then B2C3D4E5. Shorter ids
                // are sent whole, and a null id is sent as null.
                String externalID = refNum;
                if (externalID != null)
                {
                    externalID = externalID.replace("-","");
                    if (externalID.length() > 8)
                    {
                        externalID = externalID.substring(externalID.length() - 8);
                    }
                }
                request.ECRRefNum = externalID;

                posLink.PaymentRequest = request;
                ProcessTransResult ptResult = posLink.ProcessTrans();
                PaymentResponse response = posLink.PaymentResponse;
                int Value = -1;
                if (ptResult != null) {
                    Value = ptResult.Code.ordinal();
                }
                SendResponseCallback(callback, true, Value, true, response, ptResult);
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * JSON payload kept in a payment's infoExtra. It holds values read from named ExtData entries
     * plus the OPERATION label, which sendVoid_internal reads back to pick the void type.
     */
    public static class PaxInfoExtra {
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
        public String OPERATION;
    }


    /**
     * Form with forTables set to false, used by the void, post-auth and batch paths.
     */
    public void ProcessResponse(int Value, boolean finished, PaymentResponse mResp,ProcessTransResult transResult) {
        ProcessResponse(Value, finished, mResp, transResult, false);
    }

    /**
     * Classifies the outcome in three tiers: no transport result, then a transport error, then the
     * terminal ResultCode, where 000000 maps to Success, 000100 to Denied and anything else to
     * PaymentError. A transport OK with no PaymentResponse, as in the batch adjust, counts as
     * Success with empty detail. When a response exists it also fills the receipt fields and
     * infoExtra; finally onlyAuth is set from OPERATION.
     */
    public void ProcessResponse(int Value, boolean finished, PaymentResponse mResp,ProcessTransResult transResult, boolean forTables) {
        if (transResult == null) {
            transactionResult = cExporterPaymentSkeleton.PaymentResult.PaymentError;
            transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
            this.transactionResultExtendedText="Undefined error";
        } else {
            // A transport failure takes the PosLink message as detail, whatever the terminal may
            // have answered.
            if (transResult.Code != ProcessTransResult.ProcessTransResultCode.OK) {
                transactionResult = cExporterPaymentSkeleton.PaymentResult.PaymentError;
                transactionResultText="PR_ERROR";
                transactionResultExtendedText=transResult.Msg;
            } else {
                // Result texts in this branch are stored as language keys such as PR_APPROVED.
                if (mResp != null) {
                    String code=mResp.ResultCode;
                    if ("000000".equals(code)) {
                        transactionResult =  cExporterPaymentSkeleton.PaymentResult.Success;
                        if (OPERATION!="VOID") {
                            transactionResultText = "PR_APPROVED";
                        } else {
                            transactionResultText = "PR_APPROVED";
                        }
                        transactionResultExtendedText=mResp.ResultTxt;
                    } else if ("000100".equals(code)) {
                        transactionResult =  cExporterPaymentSkeleton.PaymentResult.Denied;
                        transactionResultText ="PR_DENIED";
                        transactionResultExtendedText=mResp.ResultTxt;
                    } else {
                        transactionResult =  cExporterPaymentSkeleton.PaymentResult.PaymentError;
                        transactionResultText ="PR_ERROR";
                        transactionResultExtendedText=mResp.ResultTxt;
                    }

                } else {
                    transactionResult =  cExporterPaymentSkeleton.PaymentResult.Success;
                    transactionResultText="PR_APPROVED";
                    transactionResultExtendedText="";
                }
            }
        }
        // Receipt data is filled only from a terminal response; the batch path, and transport
        // failures without a response, leave the previous values in place.
        if (mResp != null)
        {
            String strMerchantID = "";
            String strTerminalID = "";
            // Merchant and terminal ids come from the current configuration, not from the terminal
            // response.
            strMerchantID = getField("merchantId").value;
            strTerminalID = getField("terminalId").value;

            merchantID = strMerchantID;
            terminalID = strTerminalID;
            // Date and time come from the device clock at processing time, not from the terminal
            // response.
            transactionStringDate=CurrentDateProvider.getCurrentDate();
            transactionStringTime=TimeStringHelper.currentTimeString();
            // Only the masked account number from the response is shown, after a fixed mask
            // prefix.
            carholderNumber="**** **** **** "+ mResp.BogusAccountNum;

            // ApprovedAmount is treated as a digit string whose last two digits are the fraction.
            // It is left-padded with zeros to at least three characters, and a dot is placed
            // before the last two. For example 5 becomes 005 and then 0.05, and 1234 yields 12.
            // followed by the last two digits, giving 12.34.
            String aux=mResp.ApprovedAmount;
            while (aux.length()<3) aux="0"+aux;
            if (aux.length()>=3) {
                StringBuilder builder = new StringBuilder().append(aux.substring(0, (aux.length() - 2))).append(".");
                aux = SubstringAppender.appendSubstring(aux, aux.length() - 2, builder);
            }
            transactionAmount=aux;
            // Entries missing from ExtData come back as empty strings from findKeyInResponse.
            carholderExpires = findKeyInResponse("ExpDate", mResp.ExtData);
            authCode = mResp.AuthCode;
            carholderName=findKeyInResponse("PLNameOnCard", mResp.ExtData);
            // The terminal reference serves as both the trace number and the reference number.
            traceNumber = mResp.RefNum;

            referenceNumber=traceNumber;
            cardBrand = mResp.CardType;
            purchaseSequence="";
            transactionType="****";
            // The extra-data block is rebuilt from ExtData on each response and tagged with
            // OPERATION, so a later void can tell a return from a sale.
            PaxInfoExtra pax =  new PaxInfoExtra();

            pax.APPLABEL=findKeyInResponse("APPLAB", mResp.ExtData);
            pax.AID=findKeyInResponse("AID", mResp.ExtData);
            pax.ARC=findKeyInResponse("ARC", mResp.ExtData);
            pax.ARQC=findKeyInResponse("ARQC", mResp.ExtData);
            pax.CVM=findKeyInResponse("CVM", mResp.ExtData);
            pax.IAD=findKeyInResponse("IAD", mResp.ExtData);
            pax.TSI=findKeyInResponse("TSI", mResp.ExtData);
            pax.TVR=findKeyInResponse("TVR", mResp.ExtData);
            pax.ATC=findKeyInResponse("ATC", mResp.ExtData);
            pax.TC=findKeyInResponse("TC", mResp.ExtData);
            pax.OPERATION= OPERATION;

            // Entry mode codes 0 to 5 map to readable names; any other or missing code leaves
            // entryMethod as it was before.
            String entryMode=findKeyInResponse("PLEntryMode", mResp.ExtData);
            if ("0".equals(entryMode)) {
                entryMethod = "Manual";
            } else if ("1".equals(entryMode)) {
                entryMethod = "Swipe";
            } else if ("2".equals(entryMode)) {
                entryMethod = "EMV CONTACTLESS";
            } else if ("3".equals(entryMode)) {
                entryMethod = "Scanner";
            } else if ("4".equals(entryMode)) {
                entryMethod = "EMV CONTACT";
            } else if ("5".equals(entryMode)) {
                entryMethod = "Chip Fall Back Swipe";
            }

            // infoExtra is replaced on every response; sendVoid_internal and getGratuity parse it
            // back into PaxInfoExtra.
            Gson gson = new GsonBuilder().create();
            infoExtra = gson.toJson(pax, PaxInfoExtra.class);
            transactionSymbol="$";
        }

        // onlyAuth ends true only for PREAUTH. The later checks for SALE, POSTAUTH and RETURN
        // reset it, and POSTAUTH does not contain the text PREAUTH. VOID, BATCH or no operation at
        // all leave it false.
        if (OPERATION!=null) {
            onlyAuth=false;
            if (OPERATION.toUpperCase().contains("PREAUTH")) onlyAuth = true;
            if (OPERATION.toUpperCase().contains("SALE")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("POSTAUTH")) onlyAuth = false;
            if (OPERATION.toUpperCase().contains("RETURN")) onlyAuth = false;
        } else {
            onlyAuth=false;
        }
    }

    /**
     * When useHandler is true, a call made on the main thread runs the callback at once, and a
     * call from any other thread posts it through a main-looper Handler, so callbacks can update
     * dialogs. With useHandler false it runs on the caller's thread. A null callback is ignored,
     * and every caller in this class passes true.
     */
    public void SendResponseCallback(final ResponseCallback callback, boolean useHandler, final int Value,final boolean finished,final PaymentResponse mResp,final ProcessTransResult transResult) {
        if (callback != null)
        {
            if (useHandler) {
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    callback.onResult(Value, finished, mResp, transResult);
                }
                else
                {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable()
                    {
                        public void run() {
                            callback.onResult(Value, finished, mResp, transResult);
                        }
                    });
                }
            }
            else {
                callback.onResult(Value, finished, mResp, transResult);
            }
        }
    }

    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    /**
     * A batch adjust has no PaymentResponse, so ProcessResponse sets transactionResult from the
     * transport result only.
     */
    @Override
    public boolean doBatchPostAuth(Context context, final boolean showDialog) {
        if (showDialog) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        }

        batchAdjustWithDialog(new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                // The dialog is closed only if this call opened it; the result always goes through
                // the overload with the extra true flag.
                if (showDialog) dismissDialog();
                ProcessResponse(Value, finished, mResp, transResult);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", Value, true);
            }
        });
        return true;
    }

    @Override
    public boolean doPostAuth(Context context, double mAmount, double subTotal, int mCurrency, String transactCode, cTicket.PaymentStructCommon common, sdTicketPayment ticketpago, boolean showDialog) {
        // A final copy of showDialog lets the anonymous callback read it.
        final boolean showDialog_i=showDialog;

        this.ticketpago=ticketpago;
        // -1 stands for no currency and is replaced by the configured default, as in doAutoPayment
        // and doVoid.
        if(mCurrency == -1) {
            mCurrency = getDefaultCurrency();
        }
        this.mCurrency = mCurrency;
        this.mAmount = mAmount;
        if (showDialog) {
            showDialog();
            setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
            setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        }

        postAuthWithDialog(mAmount, subTotal, transactCode,common, new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                if (showDialog_i) dismissDialog();
                ProcessResponse(Value, finished, mResp, transResult);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", Value, true);
            }
        });
        return true;
    }

    @Override
    public boolean doCheck(Context context, double mAmount, int mCurrency) {
        return false;
    }

    @Override
    public boolean doTest(Context context, double mAmount, int mCurrency) {
        // Shows the locating texts because the status test only checks whether the terminal
        // answers.
        showDialog();//initializing the progress dialog
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        testConnection(new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                dismissDialog();
                // finished is true only for reported statuses 0 to 4, so -1 and unknown codes show
                // the not-found message.
                if (finished)
                {
                    Context mContext = cExporterPAXHEARTLAND.this.mContext;
                    cCore core = cCore.INSTANCE;
                    pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MessageKind.Information);
                }
                else
                {
                    Context mContext = cExporterPAXHEARTLAND.this.mContext;
                    cCore core = cCore.INSTANCE;
                    pMessage.ShowMessage(mContext, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MessageKind.Error);
                }
            }
        });
        return true;
    }

    @Override
    public boolean doRefund(Context context, double mAmount, int mCurrency, String transactCode, String originalTicketDateTime, sdTicketPayment ticketpago) {
        return false;
    }

    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon common, Double mAmount, boolean showDialog, boolean reverseAmount) {
        return false;
    }

    @Override
    public boolean doVoid(Context context, double mAmount, int mCurrency, final String transactCode, final cTicket.PaymentStructCommon common, sdTicketPayment ticketpago) {
        // Stores the record, currency and amount as doAutoPayment does, though the void request
        // itself carries only the original reference and authorization code.
        this.ticketpago=ticketpago;
        if(mCurrency == -1) {
            mCurrency = getDefaultCurrency();
        }
        this.mCurrency = mCurrency;
        this.mAmount=mAmount;
        showDialog();
        setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
        voidWithDialog(mAmount, transactCode, common, new ResponseCallback() {
            @Override
            public void onResult(int Value, boolean finished, PaymentResponse mResp, ProcessTransResult transResult) {
                dismissDialog();
                ProcessResponse(Value, finished, mResp, transResult);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", Value, true);
            }
        });
        return true;
    }


    public void deviceDisconnect() {
    }



    public String getSequenceNo()
    {
        // Reads pax_sequenceno from the PAX preferences that setSequenceNo writes, with the given
        // default when nothing is stored.
        return PreferenceReader.getPreference(psCommon.INSTANCE,"PAX", 0, "pax_sequenceno", "0010010010");
    }

    public void setSequenceNo(String paramString)
    {
        SharedPreferences sharedPreferences =  psCommon.INSTANCE.getContext().getSharedPreferences("PAX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pax_sequenceno", paramString);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    /**
     * Wraps ExtData in a root element so that several sibling tags parse as one XML document, then
     * returns the text of the first direct child named toKey. For <TC>AB</TC><CVM>7</CVM> and key
     * CVM it returns 7. A missing key, an empty element whose null first child throws, or any
     * parse failure all yield an empty string, and a null response parses as the text null and
     * matches nothing.
     */
    public String findKeyInResponse(String toKey, String response)
    {
        String value = "";
        response = "<root>" + response + "</root>";
        // The string is turned into bytes with the platform default charset before parsing.
        InputStream stream = new ByteArrayInputStream(response.getBytes());
        try
        {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);
            NodeList nList = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < nList.getLength(); i++)
            {
                Node nNode = nList.item(i);
                if (nNode.getNodeName().equals(toKey))
                {
                    value = nNode.getFirstChild().getNodeValue();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Formats with two decimals and DecimalFormat's default rounding, then replaces a comma
     * decimal separator with a dot, since locales that use a comma would otherwise produce 12,50.
     * For example 12.5 gives 12.50 and 1234 gives 1234.00, with no grouping. If formatting throws,
     * 0.00 is returned.
     */
    public String getAmountString(double value)
    {
        NumberFormat formatter = new DecimalFormat("0.00");
        try
        {
            String s = formatter.format(value);
            if (s != null) {
                s = s.replace(',', '.');
                return s;
            }
        }
        catch (Exception e) {}
        return "0.00";
    }

}
