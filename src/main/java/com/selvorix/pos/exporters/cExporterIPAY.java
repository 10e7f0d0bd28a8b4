/*
 * Drives a card-payment terminal for the point-of-sale app through an MPOS command object, for the
 * four gateway IDs accepted by isInstanciable. A payment, test or check call stores the amount and
 * currency, shows the status dialog, opens either a Bluetooth socket via ConnectThread or a port
 * owned by the configured device, and then asks the terminal for its status. Each step installs
 * its own listener on mposDevice and schedules one command 300 ms later on a Timer thread, so the
 * next status event decides what comes next: activation, update, certificate reads, recovery of a
 * pending transaction, or the purchase and its completion. Every outcome passes through
 * PrefetchExporterPaymentCallBackResult, which closes the dialog, disconnects, optionally shows a
 * message and then reports to the base class. State shared across these callbacks lives in
 * mAmount, mCurrency, testMode, statusRequested, lastResponse and the static isFirstTime.
 */
package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.bluetooth.BluetoothPort;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.PaymentGatewayModelChecker;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.iPayComponents.App;
import com.selvorix.pos.exporters.iPayComponents.ByteArray;
import com.selvorix.pos.exporters.iPayComponents.ConnectThread;
import com.selvorix.pos.exporters.iPayComponents.MPOS;
import com.selvorix.pos.exporters.iPayComponents.MPOSResponse;
import com.selvorix.pos.exporters.iPayComponents.MPOSStatusEventArgs;
import com.selvorix.pos.exporters.iPayComponents.MPOSTransactionEventArgs;
import com.selvorix.pos.exporters.iPayComponents.MposStatusNotifier;
import com.selvorix.pos.exporters.iPayComponents.Receipt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class cExporterIPAY extends cExporterPaymentSkeleton {
    /**
     * Amount to charge. doAutoPayment, doTest or doCheck set it, and deviceConnectDirect sets it
     * again; doPurchase formats it with getAmountString on the timer thread.
     */
    protected double mAmount;
    /**
     * Numeric currency passed unchanged to MPOS.Purchase. A caller value of -1 is replaced by
     * getDefaultCurrency before it is stored here.
     */
    protected int mCurrency;

    /**
     * Gateway device loaded from dDevices on each connect. Its model ID picks the connection path,
     * the teardown in deviceDisconnect and the printer flag in hasPrinter and getPrinterMode. Null
     * means no gateway is configured.
     */
    protected fpDevicePaymentGateway DeviceTEF;
    /**
     * getStatus sets this true before every status query, and the secondary-certificate listener
     * does too. statusListener reads it for statuses 26 and 34 to choose between reading
     * certificates and showing an update prompt.
     */
    public boolean statusRequested = true;
    /**
     * True for doTest and doCheck, false for doAutoPayment. When true, doPurchase reports success
     * without sending a purchase to the terminal, although the connection and status query still
     * run first.
     */
    public boolean testMode = false;

    /**
     * Returns true for every exporter ID; the argument is not examined.
     */
    public static boolean isForSingleTerminal(String exporterID) {
        return true;
    }

    /**
     * Accepts exactly TEF00012, TEF00013, TEF00014 and TEF00015. The same IDs are the model checks
     * that choose the connection path in deviceConnectDirect.
     */
    public static boolean isInstanciable(String exporterID) {
        if (pBasics.isEquals("TEF00012", exporterID)) {
            return true;
        }
        if (pBasics.isEquals("TEF00013", exporterID)) {
            return true;
        }
        if (pBasics.isEquals("TEF00014", exporterID)) {
            return true;
        }
        if (pBasics.isEquals("TEF00015", exporterID)) {
            return true;
        }
        return false;
    }

    public static boolean isCloseInBatchAvailable(String exporterID) {
        return false;
    }

    public static boolean isConfigurable(String exporterID) {
        return true;
    }

    /**
     * Static, so one value is shared by every instance of this exporter. The status-0 branch of
     * statusListener and doUpdateOptional read it to choose between reading certificates and going
     * straight to the purchase.
     */
    public static boolean isFirstTime;

    public static boolean getIsFirstTime() {
        return isFirstTime;
    }

    // always clears the flag, regardless of the argument
    public static void setIsFirstTime(boolean isFirstTime) {
        cExporterIPAY.isFirstTime = false;
    }

    /**
     * Clearing mAllowManual keeps manual entry off for this exporter. doManualPayment likewise
     * does nothing but store the ticket and return false.
     */
    public cExporterIPAY(String exporterID, String exporterName) {
        super(exporterID,exporterName);
        mAllowManual = false;
    }

    /**
     * The overload that takes an ID returns a fixed key. The no-argument overload below looks up a
     * localized caption through cCore.
     */
    @Override
    public String getConfigurationCaption(String exporterID) {
        return "ConfiguracionParametrosIPAY";
    }

    @Override
    public String getFieldHeader() {
        return "IPAY_";
    }

    @Override
    public pEnum.PrintVoucherMode printVoucherMode() {
        return pEnum.PrintVoucherMode.GenericPrint;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.INSTANCE.getMasterLanguageString("EXP_IPAY_ConfigCaption");
    }

    @Override
    public String getOptionMenuImage(String optionString) {
        return "a_menu_exporter_ipay";
    }

    @Override
    public String getOptionMenuText(String optionString) {
        return "iPAY";
    }

    @Override
    public String getConfigurationHelpCaption(String exporterID) {
        return "Ayuda___CONFIGURACIONIPAY";
    }

    @Override
    public String getConfigurationHelpContent(String exporterID) {
        return "HELPCONFIGURACIONIPAY";
    }

    /**
     * The stored switch value is compared with S; any other value returns false.
     */
    @Override
    public boolean mustEmailVoucher() {
        return pBasics.isEquals("S",getField("emailVoucher").value);
    }

    @Override
    public boolean mustSignOnScreen() {
        // Uses the same S test. PrefetchExporterPaymentCallBackResult checks it after a successful
        // payment to decide whether to open the signature dialog instead of reporting the result
        // straight away.
        return pBasics.isEquals("S",getField("signOnScreen").value);
    }

    /**
     * Only opens the inherited signature dialog; no device command is sent.
     */
    @Override
    public void requestScreenSignature() {
        showDialogSignature();
    }

    @Override
    public pEnum.PrintVoucherEnum mustPrintVoucher() {
        // Maps the printVoucher combo value: S gives Standalone, N gives Never and C gives
        // Embedded. Any other value, such as an unset field, falls back to Never.
        if (pBasics.isEquals("S",getField("printVoucher").value)) return pEnum.PrintVoucherEnum.Standalone;
        if (pBasics.isEquals("N",getField("printVoucher").value)) return pEnum.PrintVoucherEnum.Never;
        if (pBasics.isEquals("C",getField("printVoucher").value)) return pEnum.PrintVoucherEnum.Embedded;
        return pEnum.PrintVoucherEnum.Never;
    }

    @Override
    public void defineFields() {
        // Declares five terminal-level fields: two switches and the voucher combo defaulting to S,
        // the currency combo with an empty default, and a button captioned from
        // EXP_TRX_GetTerminalStatus.
        this.addField("signOnScreen", pEnum.EditorKindEnum.Switch, 4, 100, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        this.addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 4, 100, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        this.addField("emailVoucher", pEnum.EditorKindEnum.Switch, 4, 100, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO", false, "EMAILVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        this.addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        this.addField("testButton", pEnum.EditorKindEnum.Button, 6, 180, cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        // The currency default below is applied only after the stored values are loaded. A saved
        // currency is therefore kept, and only an empty one is set to 840 and saved at once.
        this.loadParameters();
        if (!pBasics.isNotNullAndEmpty(this.getField("defaultCurrency").value)) {
            this.getField("defaultCurrency").value = "840";
            this.saveParameters();
        }

        if (psCommon.currentPragma.isBeta)
            initBeta();
    }

    private void initBeta() {

    }

    /**
     * Reports payment as enabled for any context.
     */
    @Override
    public Boolean isPaymentEnabled(Context context) {
        return true;
    }

    /**
     * Returns true in three cases: no device is configured, an asynchronous Bluetooth connection
     * has been started, or a stream port opened. It returns false only when creating or opening
     * the port fails, and by then doDeviceNotFound has already reported the failure. The actual
     * connection outcome arrives later through listeners, not through this return value.
     */
    public boolean deviceConnectDirect(Context context, double mAmount, int mCurrency) {
        DeviceTEF = dDevices.loadDevicePaymentGateway();
        // With no gateway device, nothing is contacted and no result callback is made here, yet
        // the caller still gets true.
        if (DeviceTEF == null) {
            return true;
        } else {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_CONTACTING_DEVICE"), cExporterPaymentSkeleton.StatusKind.Normal);
            if (psCommon.INSTANCE.isExtendedLog()) {
                DeviceTEF.getPort();
            }

            // TEF00012 and TEF00013 connect over a Bluetooth socket. The device's port string is
            // used as the device address, and ConnectThread reports success or failure through the
            // callback below.
            if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00012") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00013")) {
                App.setCurrentActivity(mCallerActivity);
                connectThread = new ConnectThread(BluetoothPort.getDeviceFromAddress(DeviceTEF.getPort()),context);

                // On success the callback builds a fresh MPOS object and starts the status query.
                // On failure it reports device not found, which closes the dialog and disconnects.
                connectThread.setOnSocketStatusChange(new ConnectThread.socketStatusChange() {
                    @Override
                    public void newSocketStatus(boolean isConnected) {
                        if (isConnected) {
                            mposDevice = new MPOS();

                            // Every new MPOS gets language 2 and 32 characters per printer line;
                            // the stream path below uses the same values.
                            mposDevice.setmLang(2);
                            mposDevice.setmPrinterLineChars(32);

                            getStatus();
                        } else {
                            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"), cExporterPaymentSkeleton.StatusKind.Error);
                            doDeviceNotFound();
                        }
                    }
                });

                connectThread.start();
                // The amount and currency are stored after the thread starts. doPurchase reads
                // them only after the status round trip and its 300 ms delay, and the public entry
                // points have already set the same values.
                this.mAmount = mAmount;
                this.mCurrency = mCurrency;
            }

            // TEF00014 and TEF00015 use a port that the device object creates and opens itself. A
            // result of -1 from either call counts as failure and ends the attempt through
            // doDeviceNotFound.
            if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00014") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00015")) {
                App.setCurrentActivity(mCallerActivity);

                if (DeviceTEF.CreatePort() == -1) {
                    setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"), cExporterPaymentSkeleton.StatusKind.Error);
                    doDeviceNotFound();
                    return false;
                } else {
                    int iPortOpenResult = DeviceTEF.OpenPort();

                    if (iPortOpenResult == -1) {
                        setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"), cExporterPaymentSkeleton.StatusKind.Error);
                        doDeviceNotFound();
                        return false;
                    } else {
                        // The opened streams are published through ConnectThread's static fields,
                        // and the connected flag is set by hand. This lets clearInputBuffer work
                        // the same way for both connection paths.
                        ConnectThread.setInputStream(DeviceTEF.getInputStream());
                        ConnectThread.setOutputStream(DeviceTEF.getOutputStream());
                        ConnectThread.isConnected = true;

                        this.mAmount = mAmount;
                        this.mCurrency = mCurrency;

                        // Unlike the Bluetooth path, the MPOS object is created and the status
                        // query started synchronously here.
                        mposDevice = new MPOS();

                        mposDevice.setmLang(2);
                        mposDevice.setmPrinterLineChars(32);

                        getStatus();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Teardown depends on the model. Bluetooth models cancel the connection thread if one exists;
     * stream models close and then dispose the port. Both beforeClosing and onDismissDialog call
     * this method.
     */
    public void deviceDisconnect() {
        // A null device means no gateway is configured, so there is nothing to close.
        if (DeviceTEF != null) {
            if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00012") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00013")) {
                if (connectThread != null) {
                    connectThread.cancel();
                }
            }

            if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00014") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00015")) {
                DeviceTEF.ClosePort();
                DeviceTEF.DisposePort();
            }
        }
    }

    /**
     * Central exit for every outcome. Each branch first calls beforeClosing, which dismisses the
     * dialog and disconnects. When not silenced, a message is shown and
     * ExporterPaymentCallBackResult runs only after the user closes it. When silenced, the switch
     * breaks and the callback runs at the end. Only the success path reads the response.
     */
    public void PrefetchExporterPaymentCallBackResult(final PaymentResult resultKind, final String resultMessage, final int resultCode, MPOSResponse response) {
        switch (resultKind) {
            case PaymentDeviceNotFound:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND_NO_MANUALLY"), pEnum.MessageKind.Alert, () -> ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode));
                    return;
                }
                break;
            case Success:
                // A Success whose response has an APPROVAL other than the text 00 is re-dispatched
                // as Denied with code 1, and this call returns; the nested call does the closing.
                // For example, APPROVAL "05" becomes Denied with code 1. A null response skips
                // this check.
                if (response != null && !new String(response.getResponse("APPROVAL")).equalsIgnoreCase("00")) {
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 1, response);
                    return;
                }
                beforeClosing();
                if (response != null) {
                    // Response fields come back as byte arrays and are turned into strings with
                    // the platform default charset, then stored in inherited fields.
                    terminalID = new String(response.getResponse("TERMINAL_ID"));
                    merchantID = new String(response.getResponse("MERCHANT_ID"));
                    transactionStringDate = new String(response.getResponse("TX_DATE_LOCAL"));
                    transactionStringTime = new String(response.getResponse("TX_TIME_LOCAL"));
                    carholderType = new String(response.getResponse("AID_NAME"));
                    carholderNumber = new String(response.getResponse("PAN_MASKED"));
                    // Only the last four characters of the masked PAN are kept. For example,
                    // "412345******9876" becomes "XXXX-XXXX-XXXX-9876", and a value shorter than
                    // four characters becomes all X.
                    if (carholderNumber.length() >= 4) {
                        carholderNumber = "XXXX-XXXX-XXXX-" + carholderNumber.substring(carholderNumber.length() - 4);
                    } else
                        carholderNumber = "XXXX-XXXX-XXXX-XXXX";

                    carholderName = new String(response.getResponse("EMBOSS_NAME"));

                    // Amount string initialize
                    float amount = ByteArray.byteArrayToFloat(response.getResponse("AMOUNT"));
                    int currency = ByteArray.byteArrayToInt(response.getResponse("CURRENCY"));
                    // ByteArray decodes the amount as a float. transactionAmount is that value's
                    // String.valueOf plus a trailing space, so 12.5f gives "12.5 ".
                    transactionAmount = String.valueOf(amount) + ' ';

                    String approval = new String(response.getResponse("APPROVAL"));
                    boolean paymentSuccess = approval.equalsIgnoreCase("00");

                    // Purchase details initialize
                    authCode = new String(response.getResponse("AUTH_CODE"));
                    // Authorization code, RRN and STAN are copied as plain strings from their
                    // response fields.
                    RRN = new String(response.getResponse("RRN"));
                    traceNumber = new String(response.getResponse("STAN"));

                    // AID initialize
                    AID = new String(response.getResponse("AID"));
                }
                // When on-screen signing is configured, opening the signature dialog replaces the
                // immediate callback. In that case ExporterPaymentCallBackResult is not called
                // from this method, whether silenced or not.
                if (!mSilenced) {
                    pMessage.ShowMessage(mContext,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("PAYMENT_SUCCESSFUL"), pEnum.MessageKind.Information,() -> {
                        if (mustSignOnScreen()) {
                            requestScreenSignature();
                        } else
                            ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode);
                    });
                    return;
                }
                if (mustSignOnScreen()) {
                    requestScreenSignature();
                    return;
                }

                break;
            case Denied:
                beforeClosing();
                if (!mSilenced) {
                    // Denied shows the code it was passed. The listeners set that code to 1 for
                    // host declines and 2 for terminal declines, not to the device status.
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_DENIED") + "\n" + cCore.INSTANCE.getMasterLanguageString("PAYMENT_ERROR_CODE") + " " + resultCode, pEnum.MessageKind.Alert, () -> ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode));
                    return;
                }
                break;
            case ConnectionError:
                beforeClosing();
                if (!mSilenced) {
                    // ConnectionError and ExternalLibraryNeeded append the caller's message to a
                    // fixed localized prefix on a new line.
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_RETRY") + "\n" + resultMessage, pEnum.MessageKind.Alert, () -> ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode));
                    return;
                }
                break;
            case ExternalLibraryNeeded:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PAYMENT_INSTALL_LIBRARY") + "\n" + resultMessage, pEnum.MessageKind.Alert, () -> ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode));
                    return;
                }
                break;
            // MessageError and PaymentError show the caller's message as it is. UpdateOK below
            // does the same, with an information icon instead of an alert.
            case MessageError:
            case PaymentError:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), resultMessage, pEnum.MessageKind.Alert, () -> ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode));
                    return;
                }
                break;
            case UpdateOK:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), resultMessage, pEnum.MessageKind.Information, () -> ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode));
                    return;
                }
                break;
            // Any other kind closes without a message, even when not silenced, and then falls
            // through to the callback.
            default:
                beforeClosing();
        }

        // Reached when silenced, or for a kind that shows no message.
        ExporterPaymentCallBackResult(resultKind, resultMessage, resultCode);
    }

    // connection
    public ConnectThread connectThread;

    // iPAY module
    public MPOS mposDevice;

    /**
     * Discards every byte already waiting on the shared input stream, so a reply left over from an
     * earlier exchange isn't read as the answer to the next command. It runs only when a device is
     * configured and the stream is connected. An IOException is printed and ignored, so the
     * command still goes out.
     */
    public void clearInputBuffer(){
        if (DeviceTEF != null) {
            if (ConnectThread.isConnected && ConnectThread.getInputStream() != null) {
                try {
                    ConnectThread.getInputStream().skip(ConnectThread.getInputStream().available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the first of two certificate reads. Every device command here follows the same
     * pattern: show a status line, install the listener that will interpret the reply, then send
     * the command from a Timer thread 300 ms later after clearing input. Without mposDevice
     * nothing happens and no result is reported.
     */
    public void getPrimaryCertificate() {
        psCommon.INSTANCE.isExtendedLog();
        if (mposDevice != null) {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_READING_CONFIGURATION"), cExporterPaymentSkeleton.StatusKind.Normal);
            // The listener is installed before the command is scheduled, so the certificate reply
            // is handled by primaryCertListener and not by the step that ran before.
            mposDevice.setListener(primaryCertListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    // getPrimaryCertificate passes true and getSecondaryCertificate passes false
                    // as the first argument; both pass 0 as the second.
                    mposDevice.GetCertificate(true, 0);
                }
            }, 300);
        }
    }

    /**
     * Second certificate read, started only by primaryCertListener on status 0. Its listener then
     * resets the flags and returns to getStatus.
     */
    public void getSecondaryCertificate() {
        psCommon.INSTANCE.isExtendedLog();
        if (mposDevice != null) {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_READING_CONFIGURATION"), cExporterPaymentSkeleton.StatusKind.Normal);
            mposDevice.setListener(secondaryCertListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mposDevice.GetCertificate(false, 0);
                }
            }, 300);
        }
    }

    /**
     * Each device round starts here: after connecting, activation, an update, the certificate
     * reads, recovery or printing. It sets statusRequested, clears isFirstTime and routes the
     * reply through statusListener.
     */
    public void getStatus() {
        psCommon.INSTANCE.isExtendedLog();
        if (mposDevice != null) {
            statusRequested = true;
            // setIsFirstTime leaves the flag false. With the flag false, status 0 in
            // statusListener leads to doPurchase.
            setIsFirstTime(false);
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_GET_STATUS"), cExporterPaymentSkeleton.StatusKind.Normal);
            mposDevice.setListener(statusListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mposDevice.GetStatus();
                }
            }, 300);
        }
    }

    /**
     * Sends the activation command. activationListener handles the answer, and on success the user
     * is asked to confirm before the status query runs again.
     */
    public void doActivation() {
        psCommon.INSTANCE.isExtendedLog();
        if (mposDevice != null) {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_ACTIVATING_DEVICE"), cExporterPaymentSkeleton.StatusKind.Normal);
            mposDevice.setListener(activationListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mposDevice.Activate();
                }
            }, 300);
        }
    }

    /**
     * The update runs with the High status kind, unlike the other steps. Status events in
     * updateListener go back to getStatus, while transaction events report the update outcome and
     * close.
     */
    public void doUpdate() {
        psCommon.INSTANCE.isExtendedLog();
        if (mposDevice != null) {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_UPGRADING_DEVICE"), cExporterPaymentSkeleton.StatusKind.High);
            mposDevice.setListener(updateListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mposDevice.Update();
                }
            }, 300);
        }
    }

    /**
     * In test mode no device command is sent. The dialog closes, the device disconnects, and
     * Success is reported with an empty message and code 0, after a message unless silenced.
     * Otherwise the purchase is sent with transactionListener installed.
     */
    public void doPurchase() {
        if (this.testMode) {
            beforeClosing();
            if (!mSilenced)
                pMessage.ShowMessage(mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("TEST_SUCCESSFUL"), pEnum.MessageKind.Information, () -> {
                    ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", 0);
                });
            else
                ExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", 0);
        } else {
            psCommon.INSTANCE.isExtendedLog();
            if (mposDevice != null) {
                setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_PURCHASE_PROCESS"), cExporterPaymentSkeleton.StatusKind.Normal);
                mposDevice.setListener(transactionListener);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        // The amount goes as a dot-decimal string and the currency as the stored
                        // number, along with mInvoiceNumber and the printer mode from
                        // getPrinterMode.
                        mposDevice.Purchase(getAmountString(mAmount), mCurrency, mInvoiceNumber, getPrinterMode());
                    }
                }, 300);
            }
        }
    }

    // 1 when the device prints, 0 when it only displays
    public final int getPrinterMode() {
        // TEF00013 and TEF00015 give 1. TEF00012, TEF00014, any other model and a null device give
        // 0. This is the same split as hasPrinter.
        if (DeviceTEF != null) {
            if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00012") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00014"))
                return 0;
            else if(PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00013") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00015"))
                return 1;
            else
                return 0;
        } else
            return 0;
    }

    /**
     * Reports PaymentError with the same UPDATE_NOT_FOUND text as doUpdateNotFound, which ends the
     * operation.
     */
    public void doUpdateUnsuccessful() {
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("UPDATE_NOT_FOUND"), 0, null);
    }

    /**
     * Non-modal confirmation after activation. OK re-queries the status so the normal flow can
     * reach the purchase; any other answer ends with a user-cancelled error.
     */
    public void doActivationOK() {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DEVICE_ACTIVATED_OK"), mContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK)
                    getStatus();
                else
                    doUserCancelled();
            }
        });
    }

    /**
     * Common end for declined prompts and device cancel statuses. It is reported as PaymentError
     * with code 0, so the caller sees a failure rather than a denial.
     */
    public void doUserCancelled()
    {
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), 0, null);
    }

    /**
     * Reached from activation or update status 28 and reported as PaymentError with code 0.
     */
    public void doActivationError()
    {
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("ACTIVATION_PROCESS_FAILED"), 0, null);
    }

    /**
     * Asks the user whether to finish the pending transaction. OK sends Complete through
     * recoverLastTransaction with recoveryListener; anything else cancels. Status 20 calls this
     * with a null receipt and completeRequired set to true.
     */
    public void doLastTransactionIncomplete(final String transactionSessionId, final Receipt receipt, final boolean completeRequired) {
        psCommon.INSTANCE.isExtendedLog();
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("LAST_TRANSACTION_PENDING_QUESTION"), mContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK)
                    recoverLastTransaction(transactionSessionId, receipt, completeRequired);
                else
                    doUserCancelled();
            }
        });
    }

    /**
     * Reported as PaymentDeviceNotFound, so the PAYMENT_DEVICE_NOT_FOUND_NO_MANUALLY notice is
     * shown unless silenced.
     */
    public void doDeviceNotFound()
    {
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentDeviceNotFound, cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), 0, null);
    }

    /**
     * Activation prompt for status 25. OK sends the activation command; anything else cancels.
     */
    public void doActivationRequired()
    {
        psCommon.INSTANCE.isExtendedLog();
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DEVICE_PENDING_ACTIVATION"), mContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK)
                    doActivation();
                else
                    doUserCancelled();
            }
        });
    }

    /**
     * Boolean form of the same model split as getPrinterMode. completePurchase uses it to choose
     * the second argument of Complete.
     */
    public boolean hasPrinter() {
        if (DeviceTEF != null) {
            if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00012") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00014"))
                return false;
            else if (PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00013") || PaymentGatewayModelChecker.isGatewayModel(DeviceTEF,"TEF00015"))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Reported as UpdateOK, which shows the success text as information unless silenced and then
     * closes.
     */
    public void doUpdateSuccessful() {
        PrefetchExporterPaymentCallBackResult(PaymentResult.UpdateOK, cCore.INSTANCE.getMasterLanguageString("UPDATE_SUCCESS"), 0, null);
    }

    /**
     * Mandatory update prompt. OK starts doUpdate; anything else cancels, so this path offers no
     * way to purchase without updating.
     */
    public void doUpdateMandatory() {
        psCommon.INSTANCE.isExtendedLog();
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DEVICE_PENDING_MANDATORY_UPDATE"), mContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK)
                    doUpdate();
                else
                    doUserCancelled();
            }
        });
    }

    public void doUpdateNotFound() {
        PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("UPDATE_NOT_FOUND"), 0, null);
    }

    /**
     * Optional update prompt. OK updates; declining continues as status 0 would, reading
     * certificates when isFirstTime is set and purchasing otherwise.
     */
    public void doUpdateOptional() {
        psCommon.INSTANCE.isExtendedLog();
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DEVICE_PENDING_OPTIONAL_UPDATE"), mContext, new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK)
                    doUpdate();
                else {
                    if (cExporterIPAY.getIsFirstTime()) {
                        getPrimaryCertificate();
                    } else {
                        doPurchase();
                    }
                }
            }
        });
    }

    /**
     * Entry point for an automatic card payment. It stores the ticket, amount and currency
     * (replacing -1 with the configured default), clears testMode, shows the dialog and starts the
     * connection. It returns true at once, and the outcome arrives later through
     * ExporterPaymentCallBackResult.
     */
    @Override
    public boolean doAutoPayment(Context mCallerContext, double ImporteDivisa, Double EuroSupplyed,
                                 int DinerosID, boolean ManualPayment, String InvoiceNumber, sdTicketPayment ticketPago) {
        this.ticketpago = ticketPago;
        this.mAmount = ImporteDivisa;

        if (DinerosID == -1)
            DinerosID = getDefaultCurrency();

        this.mCurrency = DinerosID;
        this.testMode = false;
        showDialog();
        // A false return from deviceConnectDirect needs no handling here, because its failure
        // paths have already called doDeviceNotFound.
        deviceConnectDirect(mCallerContext,ImporteDivisa, DinerosID);
        return true;
    }

    /**
     * Manual entry is not offered: the ticket is stored and false is returned.
     */
    @Override
    public boolean doManualPayment(Context mCallerContext, double ImporteDivisa, int DinerosID, sdTicketPayment ticketPago) {
        this.ticketpago = ticketPago;
        return false;
    }

    /**
     * Post-authorization, void, refund, reprint and batch post-authorization below all return
     * false without contacting the device.
     */
    @Override
    public boolean doPostAuth(Context mCallerContext, double ImporteDivisa, double ImpporteEuro, int DivisaID, String DivisaCODE, cTicket.PaymentStructCommon spago, sdTicketPayment ticketPago, boolean noDialog) {
        return false;
    }

    @Override
    public boolean doVoid(Context context, double totalAmount, int currencyCode, String currencyCodeAlphabetic, cTicket.PaymentStructCommon payment, sdTicketPayment ticketPayment) {
        return false;
    }

    @Override
    public boolean doRefund(Context context, double importe, int dinerosID, String paymentID, String divisaCODE, sdTicketPayment ticketPago) {
        return false;
    }

    /**
     * Same setup as doAutoPayment but with testMode on. The status flow runs against the real
     * terminal, and doPurchase then reports success without charging.
     */
    @Override
    public boolean doTest(Context mCallerContext, double ImporteDivisa, int DinerosID) {
        this.mAmount = ImporteDivisa;

        if (DinerosID == -1)
            DinerosID = getDefaultCurrency();

        this.mCurrency = DinerosID;
        this.testMode = true;
        showDialog();
        deviceConnectDirect(mCallerContext,ImporteDivisa,DinerosID);
        return true;
    }

    @Override
    public boolean doReprint(Context context, cTicket.PaymentStructCommon payment, Double totalAmount, boolean ticketReprint, boolean partialPrint) {
        return false;
    }

    /**
     * The capability answers here are constants: no cashback, voids allowed after closing, every
     * reprint kind, pre-authorization Always and a gratuity of 0.
     */
    @Override
    public boolean allowCashBack() {
        return false;
    }

    @Override
    public boolean allowVoidAfterClosing() {
        return true;
    }

    @Override
    public Reprint allowReprint() {
        return Reprint.All;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        return pEnum.preAuthEnum.Always;
    }

    @Override
    public boolean doBatchPostAuth(Context context, boolean checkOnly) {
        return false;
    }

    @Override
    public String getGratuity(cTicket.PaymentStructCommon spago) {
        return "0";
    }

    // numeric status codes reported by the MPOS device
    public MposStatusNotifier.StatusChangedListener statusListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                 e.getmStatus();
            }

            // The terminal's status code picks the next step. A code not listed is ignored, which
            // leaves the dialog open with no further command.
            switch (e.getmStatus()) {
                // 26 and 34 follow the same shape. With statusRequested false, the certificate
                // reads run first. With it true, 26 prompts for a mandatory update and 34 for an
                // optional one.
                case 26:
                    // get certificates
                    if (!statusRequested) {
                        setIsFirstTime(true);
                        getPrimaryCertificate();
                    } else {
                        doUpdateMandatory();
                    }

                    break;
                case 25:
                    // Lanzar la activación normal
                    doActivationRequired();
                    break;
                case 34:
                    if (!statusRequested) {
                        setIsFirstTime(true);
                        getPrimaryCertificate();
                    } else {
                        doUpdateOptional();
                    }
                    break;
                // 20 asks the user whether to recover the pending transaction identified by the
                // event's session ID.
                case 20:
                    doLastTransactionIncomplete(e.getmTransactionSessionID(), null, true);
                    break;
                // 0 is the only status in this listener that leads to doPurchase. When isFirstTime
                // is set, the certificate reads run first and come back here through getStatus.
                case 0:
                    if (getIsFirstTime()) {
                        getPrimaryCertificate();
                    } else {
                        doPurchase();
                    }
                    break;
            }
        }

        // Transaction events are ignored while this listener is installed.
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {

        }
    };

    /**
     * Both callbacks map codes the same way: 0 asks for confirmation and then re-queries, 28 ends
     * with an activation error, 13 ends as cancelled and 27 re-queries the status directly. Other
     * codes are ignored.
     */
    public MposStatusNotifier.StatusChangedListener activationListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            switch (e.getmStatus()) {
                case 0:
                    doActivationOK();
                    break;
                case 28:
                    doActivationError();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 27:
                    getStatus();
                    break;
            }
        }

        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            switch (e.getmStatus()) {
                case 0:
                    doActivationOK();
                    break;
                case 28:
                    doActivationError();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 27:
                    getStatus();
                    break;
            }
        }
    };

    /**
     * Status events during an update: 0 and 27 re-query the status, 28 reports the
     * activation-failure text and 13 cancels.
     */
    public MposStatusNotifier.StatusChangedListener updateListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            switch (e.getmStatus()) {
                case 0:
                    getStatus();
                    break;
                case 28:
                    doActivationError();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 27:
                    getStatus();
                    break;
            }
        }

        // Transaction events carry the update outcome. 0 reports UpdateOK, 29 and 30 both give
        // PaymentError with the UPDATE_NOT_FOUND text, and 13 cancels.
        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            switch (e.getmStatus()) {
                case 0:
                    doUpdateSuccessful();
                    break;
                case 29:
                    doUpdateNotFound();
                    break;
                case 13:
                    doUserCancelled();
                    break;
                case 30:
                    doUpdateUnsuccessful();
                    break;
            }
        }
    };

    /**
     * Either callback with status 0 moves on to the secondary read. Any other code is ignored, and
     * the flow stops there.
     */
    public MposStatusNotifier.StatusChangedListener primaryCertListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            switch (e.getmStatus()) {
                case 0:
                    getSecondaryCertificate();
                    break;
            }
        }

        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            switch (e.getmStatus()) {
                case 0:
                    getSecondaryCertificate();
                    break;
            }
        }
    };

    /**
     * After the second read succeeds, the flags are reset and the status query runs again, where
     * status 0 now leads to doPurchase.
     */
    public MposStatusNotifier.StatusChangedListener secondaryCertListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
            switch (e.getmStatus())
            {
                case 0:
                    setIsFirstTime(false);
                    statusRequested = true;
                    getStatus();
                    break;
            }
        }

        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            switch (e.getmStatus())
            {
                case 0:
                    setIsFirstTime(false);
                    statusRequested = true;
                    getStatus();
                    break;
            }
        }
    };

    /**
     * Holds the response from the status-2 event so that completion statuses 3 and 4 can report
     * the card data from it.
     */
    public MPOSResponse lastResponse = null;

    /**
     * Purchase and completion listener. mposStatusChanged is empty, so only transaction events
     * move the purchase forward.
     */
    public MposStatusNotifier.StatusChangedListener transactionListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
        }

        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            if (psCommon.INSTANCE.isExtendedLog())     {
                 e.getmStatus();
            }

            // 1 and 6 are ignored, and the listener waits for the next event. 2 stores the
            // response and sends Complete. 3 and 4 report Success.
            switch (e.getmStatus()) {
                case 1:
                    break;
                case 2:
                    // keep this response for the completion result
                    lastResponse = response;
                    // completePurchase gets true for ps, so Complete is sent whenever mposDevice
                    // exists. The completion reply comes back to this same listener.
                    completePurchase(e.getmTransactionSessionID(), e.getmReceipt(), e.ismCompleteMethodRequired(), true);
                    break;
                case 3:
                    // Prefers the stored status-2 response, so
                    // PrefetchExporterPaymentCallBackResult reads the card data and APPROVAL from
                    // it. With none stored, the event's own response is used; if that is null, the
                    // approval check is skipped.
                    if (lastResponse != null)
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, lastResponse);
                    else
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, response);
                    break;
                case 4:
                    if (lastResponse != null)
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, lastResponse);
                    else
                        PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, response);
                    break;
                // Error statuses pass the device status as the result code, except the declines:
                // 14 becomes Denied with code 1 and 15 becomes Denied with code 2.
                case 22:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("UPDATE_IS_REQUIRED"), e.getmStatus(), response);
                    break;
                case 6:
                    break;
                case 7:
                    // The text "Payment error. Error code:" is looked up as a language key, and
                    // the status is appended after a space, so status 7 gives the translation
                    // followed by " 7".
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("Payment error. Error code:") + " " + e.getmStatus(), e.getmStatus(), response);
                    break;
                case 8:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), e.getmStatus(), response);
                    break;
                case 9:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("TERMINAL_IS_BUSY"), e.getmStatus(), response);
                    break;
                case 10:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("BLUETOOTH_NOT_CONNECTED"), e.getmStatus(), response);
                    break;
                case 11:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_ABORTED"), e.getmStatus(), response);
                    break;
                case 12:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("CARD_IS_BLOCKED"), e.getmStatus(), response);
                    break;
                case 13:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("HOST_COMM_ERROR"), e.getmStatus(), response);
                    break;
                case 14:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 1, response);
                    break;
                case 15:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_DECLINED_TERMINAL"), 2, response);
                    break;
                case 16:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_STATUS_NOT_FOUND"), e.getmStatus(), response);
                    break;
                // Any status not listed, such as 5 or 17, ends as PaymentError with the status as
                // its code.
                default:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("UNKNOWN_TRANSACTION_STATUS"), e.getmStatus(), response);
                    break;
            }
        }
    };

    /**
     * Any transaction event, whatever its status, returns to getStatus. Status events are ignored.
     */
    public MposStatusNotifier.StatusChangedListener printListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
        }

        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            getStatus();
        }
    };

    /**
     * When completeRequired is set, a purchase sends Complete through transactionListener, and any
     * other case asks the user again about recovery. Without completeRequired, Print is sent with
     * an empty string and printListener installed. recoveryListener status 2 calls this with
     * isPurchase false.
     */
    public final void printReceipt(String transactionSessionId, Receipt receipt, boolean completeRequired, boolean isPurchase) {
        if (completeRequired)
            if (isPurchase)
                completeTransaction(transactionSessionId, receipt, completeRequired);
            else
                doLastTransactionIncomplete(transactionSessionId, receipt, completeRequired);
        else {
            psCommon.INSTANCE.isExtendedLog();
            if (mposDevice != null) {
                setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_PRINTING_RECEIPT"), cExporterPaymentSkeleton.StatusKind.Normal);
                mposDevice.setListener(printListener);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        mposDevice.Print("");
                    }
                }, 300);
            }
        }
    }

    /**
     * Returns at most maxLength characters, so ("ABCDEFG", 3) gives "ABC". A null text throws when
     * its length is read.
     */
    public final String truncateString(String text, int maxLength) {
        if (text.length() > maxLength)
            return text.substring(0, maxLength);
        else
            return text;
    }

    /**
     * Sends Complete for the session from the status-2 event when ps is true and a device exists.
     * The second argument is 1 for a printer model and 0 otherwise. With ps false nothing is sent
     * and no result is reported.
     */
    public final void completePurchase(final String tsid, final Receipt r, boolean ps, boolean pu) {
        if (ps) {
            psCommon.INSTANCE.isExtendedLog();
            if (mposDevice != null) {
                setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_COMPLETING_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
                mposDevice.setListener(transactionListener);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clearInputBuffer();
                        if (hasPrinter())
                            mposDevice.Complete(tsid, 1, "");
                        else
                            mposDevice.Complete(tsid, 0, "");
                    }
                }, 300);
            }
        }
    }

    /**
     * Like completePurchase, but it always passes 1 and checks ps and the device in one test.
     * printReceipt reaches it for purchases.
     */
    public final void completeTransaction(final String tsid, final Receipt r, boolean ps) {
        if (ps && mposDevice != null) {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_COMPLETING_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
            mposDevice.setListener(transactionListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    mposDevice.Complete(tsid, 1, "");
                }
            }, 300);
        }
    }

    /**
     * Formats with the pattern 0.00 under the default locale, then swaps a comma for a dot, so
     * 12.5 gives "12.50" even where the locale writes "12,50". The pattern has no grouping, so
     * 1234.5 gives "1234.50". Any exception falls back to "0.00".
     */
    private String getAmountString(double amount) {
        NumberFormat df = new DecimalFormat("0.00");
        try {
            String formatted = df.format(amount);
            if (formatted != null)
                return formatted.replace(',', '.');
            else
                return "0.00";

        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Uses the same error mapping as transactionListener, but 2 goes to printReceipt as a
     * non-purchase, and 3 or 4 return to getStatus instead of reporting success. After recovery,
     * the status flow can therefore still reach the new purchase.
     */
    public MposStatusNotifier.StatusChangedListener recoveryListener = new MposStatusNotifier.StatusChangedListener() {
        @Override
        public void mposStatusChanged(MPOSStatusEventArgs e) {
        }

        @Override
        public void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                 e.getmStatus();
            }

            switch (e.getmStatus()) {
                case 1:
                    break;
                case 2:
                    printReceipt(e.getmTransactionSessionID(), e.getmReceipt(), e.ismCompleteMethodRequired(), false);
                    break;
                case 3:
                    getStatus();
                    break;
                case 4:
                    getStatus();
                    break;
                case 22:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("UPDATE_IS_REQUIRED"), e.getmStatus(), response);
                    break;
                case 6:
                    break;
                case 7:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("Payment error. Error code:") + " " + e.getmStatus(), e.getmStatus(), response);
                    break;
                case 8:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), e.getmStatus(), response);
                    break;
                case 9:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("TERMINAL_IS_BUSY"), e.getmStatus(), response);
                    break;
                case 10:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("BLUETOOTH_NOT_CONNECTED"), e.getmStatus(), response);
                    break;
                case 11:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_ABORTED"), e.getmStatus(), response);
                    break;
                case 12:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("CARD_IS_BLOCKED"), e.getmStatus(), response);
                    break;
                case 13:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("HOST_COMM_ERROR"), e.getmStatus(), response);
                    break;
                case 14:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 1, response);
                    break;
                case 15:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_DECLINED_TERMINAL"), 2, response);
                    break;
                case 16:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("TRANSACTION_STATUS_NOT_FOUND"), e.getmStatus(), response);
                    break;
                default:
                    PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("UNKNOWN_TRANSACTION_STATUS"), e.getmStatus(), response);
                    break;
            }
        }
    };

    /**
     * Sends Complete for the pending session with recoveryListener installed, passing 1 in both
     * branches of hasPrinter. Without completeRequired or a device, nothing is sent.
     */
    public final void recoverLastTransaction(final String tsid, final Receipt r, boolean completeRequired) {
        if (completeRequired && mposDevice != null) {
            setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_STAT_RECOVERING_LAST_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
            mposDevice.setListener(recoveryListener);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clearInputBuffer();
                    if (hasPrinter())
                        mposDevice.Complete(tsid, 1, "");
                    else
                        mposDevice.Complete(tsid, 1, "");
                }
            }, 300);
        }
    }

    /**
     * Same setup as doTest, including testMode true, so no purchase reaches the terminal.
     */
    @Override
    public boolean doCheck(Context context,double amount, int currencyID) {
        this.mAmount = amount;

        if (currencyID == -1)
            currencyID = getDefaultCurrency();

        this.mCurrency = currencyID;
        this.testMode = true;
        showDialog();
        deviceConnectDirect(context,amount, currencyID);
        return true;
    }

    /**
     * Returns true without sending anything to the terminal or closing the dialog.
     */
    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return true;
    }

    /**
     * The dialog is dismissed before the device is disconnected. Every branch of
     * PrefetchExporterPaymentCallBackResult and the test path of doPurchase call this.
     */
    @Override
    public void beforeClosing() {
        dismissDialog();
        deviceDisconnect();
    }

    /**
     * Whenever the base class reports the dialog dismissed, the device is disconnected as well.
     */
    @Override
    public void onDismissDialog() {
        deviceDisconnect();
    }

    @Override
    public void doInternalManualPayment(String s1, String s2, String s3, String s4) {
    }
}
