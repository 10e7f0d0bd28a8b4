/*
 * Drives a Bluetooth card reader through the RBA_API message library and reports every outcome to
 * a SwiperCallbacks object. The constructor initializes the library, registers this object for its
 * log and message callbacks, then a worker thread picks a bonded device, connects and makes sure a
 * configuration value is set before reporting onDeviceConnected. startSwiper sends a card read
 * request, and the device's replies arrive in PinPadMessageCallBack. That method runs either the
 * stripe path (parse tracks, emit swipe data) or the chip path (initiation, amount, tag
 * collection, online-processing request, then the authorization response from
 * sendOnlineProcessingResult and the final decision). Fields such as the dip count, capture mode,
 * amount, TLV blob and gateway approval carry state between these calls, so setAmount must come
 * before a chip read.
 */
package com.lanritec.sdk.swiper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.swiper.enums.TransactionType;
import com.lanritec.sdk.utils.iM3Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Set;

import rba_sdk.BatteryEventHandlerInterface;
import rba_sdk.Comm_Settings;
import rba_sdk.Comm_Timeout;
import rba_sdk.ConnectedHandlerInterface;
import rba_sdk.DisconnectedHandlerInterface;
import rba_sdk.ERROR_ID;
import rba_sdk.EventHandlerInterface;
import rba_sdk.LogTraceInterface;
import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/**
 * Serves as the controller that callers drive and also as the handler that RBA_API calls back
 * into. registerHandlers only registers it for log and message callbacks; the battery, connected
 * and disconnected callbacks at the end have empty bodies.
 */
public class SwiperController implements ISwiperController, EventHandlerInterface, BatteryEventHandlerInterface,
        DisconnectedHandlerInterface, ConnectedHandlerInterface, LogTraceInterface {

    private static final String TAG = SwiperController.class.getSimpleName();

    public static final String DEVICE_MODEL = "iCMP";
    public static final String VENDOR_ID_PROD = "A180CBECE1";
    public static final String VENDOR_ID_DEBUG = "A180CBECE1";


    /**
     * Receives every result and error. It is set once in the constructor and is called from the
     * worker threads started here as well as from PinPadMessageCallBack.
     */
    private SwiperCallbacks mCallbacks;
    /**
     * Holds only the most recently started worker. tryConnect, startSwiper and stopSwiper each
     * replace it without joining the previous thread.
     */
    private Thread mThread;
    /**
     * Counts bad chip reads (card source "S" with exit type 1). Below 3, a swiped chip card is
     * refused with USE_ICC. At 3 or more, the swipe is accepted and flagged as fallback. It is
     * reset to 0 by stopSwiper, releaseSwiper and every accepted swipe, and forced to 3 when the
     * chip reports CNSUP.
     */
    private int mDipCount;
    /**
     * Saved by startSwiper so that the card read callback can check them and a declined read (exit
     * type 9) can restart with the same values.
     */
    private CaptureMode mCaptureMode;
    private CaptureType mCaptureType;
    /**
     * Set by setAmount and read without a null check in both amount-sending paths, so a chip read
     * before setAmount fails when formatting it.
     */
    private BigDecimal mTransactionAmount;
    private CurrencyCode mCurrencyCode;
    /**
     * When true, a swiped chip card is accepted even with fewer than 3 failed dips. It is cleared
     * after one accepted swipe.
     */
    private boolean mForcedFallback = false;
    /**
     * TLV text built fresh from the 33.02 tags, extended with the 33.03 tags, and then attached to
     * the data sent to onRequestOnlineProcessing.
     */
    private String mEmvBlob;
    /**
     * Set from the chip's decision in the 33.05 reply and reset to false at each startSwiper.
     */
    private boolean mStatusApproved;
    /**
     * Copied from the host in sendOnlineProcessingResult. In the 33.05 handling, a chip decline
     * combined with a host approval becomes REVERSAL_REQUIRED. Most final outcomes clear it again.
     */
    private boolean mGatewayApproved;
    /**
     * Filled from tag 5F24 in the 33.02 reply and copied into the card data built in the 33.03
     * reply.
     */
    private String mExpiryMonth;
    private String mExpiryYear;
    /**
     * The callbacks are stored first because an initialization failure reports onNoDeviceFound
     * right away. Handlers are registered only when Initialize succeeds, but tryConnect is started
     * after the switch in either case.
     */
    public SwiperController(final Context context, SwiperCallbacks callback) {
        mCallbacks = callback;

        mDipCount = 0;

        switch (RBA_API.Initialize()) {
            case RESULT_SUCCESS:
                registerHandlers();
                logConnectedDevices();
                break;
            default:
                Log.i(TAG, "Failed to Initialize RBA SDK!");
                mCallbacks.onNoDeviceFound();
                break;
        }
        tryConnect();
    }

    /**
     * Connects on a new worker thread, so the constructor returns immediately. On success it goes
     * on to enableExtraGroupConfig, whose result decides whether onDeviceConnected or an error is
     * reported. On failure it reports onNoDeviceFound. startSwiper and releaseSwiper also call it
     * when the library reports not connected.
     */
    private void tryConnect(){

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Comm_Settings comm_settings = new Comm_Settings();
                iM3Logger.d(TAG, "Connecting Over Bluetooth");

                // Bluetooth interface
                comm_settings.Interface_id = 3;

                // The first bonded device whose name starts with the prefix is chosen. With
                // several matches, the bonded set's iteration order decides which one. The chosen
                // name, or the initial value if none matched, is passed to Connect.
                String BTDeviceName = "";

                // Get bonded devices
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();

                if (bondedDevices.size() > 0) {
                    // Search for iCMP device
                    for (BluetoothDevice device : bondedDevices) {
                        String name = device.getName();

                        // getName can return null for a bonded device, so the null check comes
                        // before the prefix test.
                        if (name != null && name.startsWith("iCM122")) {
                            BTDeviceName = name;
                            break;
                        }
                    }
                }
                comm_settings.BT_Name = BTDeviceName;

                iM3Logger.d(TAG, "Connecting...");

                iM3Logger.d(TAG, "Set Comm Time Outs");

                Comm_Timeout timeout = new Comm_Timeout();
                timeout.connectTimeOut = Integer.parseInt("5000");
                timeout.receiveTimeOut = Integer.parseInt("5000");
                timeout.sendTimeOut = Integer.parseInt("5000");

                // A failure to set timeouts is only logged; the connect attempt continues with
                // whatever timeouts the library keeps.
                if (RBA_API.SetCommTimeouts(timeout) != ERROR_ID.RESULT_SUCCESS) {
                    // Log error
                    iM3Logger.w(TAG, "SetCommTimeOuts :: Error");
                } else {
                    iM3Logger.d(TAG, "SetCommTimeOuts :: No Error");
                }

                // On success the configuration check runs on this same worker thread, so
                // onDeviceConnected is also reported from this thread.
                switch (RBA_API.Connect(comm_settings)) {
                    case RESULT_SUCCESS:
                        enableExtraGroupConfig();
                        break;
                    default:
                        mCallbacks.onNoDeviceFound();
                        break;
                }
            }
        });
        mThread.start();
    }

    /**
     * Lists the names of bonded (paired) devices for logging only. It returns early when the
     * platform has no Bluetooth adapter.
     */
    private void logConnectedDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            return;
        }

        // Get bonded devices
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            String name = device.getName();
            iM3Logger.d(TAG, "Connected Device :: " + name);
        }
    }

    /**
     * Trace level makes the library send detailed output through Log(String) below. The message
     * callback routes every device reply to PinPadMessageCallBack.
     */
    private void registerHandlers() {
        // Set Default Log Level
        RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);

        // set log call back
        RBA_API.SetLogCallBack(this);

        // Set Event Handlers
        RBA_API.SetMessageCallBack(this);
    }

    /**
     * Reads configuration group 13, index 14, with message 61 and treats reply status "2" as a
     * successful read. If the value is "0", it writes "1" with message 60. onDeviceConnected is
     * reported only when the value was already non-zero or the write succeeded. A failed send, a
     * different read status or a failed write reports COMMUNICATION_ERROR.
     */
    private void enableExtraGroupConfig() {
        // Read ExtraGroup configuration
        // See if the configuration ExtraGroup is enabled
        iM3Logger.d(TAG, "enableExtraGroupConfig");

        RBA_API.SetParam(PARAMETER_ID.P61_REQ_GROUP_NUM, "13");
        RBA_API.SetParam(PARAMETER_ID.P61_REQ_INDEX_NUM, "14");

        ERROR_ID err = RBA_API.ProcessMessage(MESSAGE_ID.M61_CONFIGURATION_READ);
        if (err != ERROR_ID.RESULT_SUCCESS) {
            mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
        } else {
            String status = RBA_API.GetParam(PARAMETER_ID.P61_RES_STATUS);
            if (status.equals("2")) {
                iM3Logger.d(TAG, "ExtraGroup Read successful");
            } else {
                mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                // Returning here skips the value check, so neither onDeviceConnected nor a second
                // error is reported.
                return;
            }

            // See if configuration ExtraGroup enabled. If not, enable
            String settings = RBA_API.GetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER);
            if (settings.equals("0")) {
                iM3Logger.d(TAG, "ExtraGroup not enabled. Enabling...");

                RBA_API.SetParam(PARAMETER_ID.P60_REQ_GROUP_NUM, "13");
                RBA_API.SetParam(PARAMETER_ID.P60_REQ_INDEX_NUM, "14");
                RBA_API.SetParam(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, "1");

                err = RBA_API.ProcessMessage(MESSAGE_ID.M60_CONFIGURATION_WRITE);
                if (err != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "ExtraGroup enabling failed");
                    mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                } else {
                    iM3Logger.d(TAG, "ExtraGroup enabling successful");
                    mCallbacks.onDeviceConnected();
                }
            } else {
                mCallbacks.onDeviceConnected();
            }
        }
    }

    /**
     * Fixed answers: callers see this reader as neither an EMV nor a contactless swiper, whatever
     * the chip path below does.
     */
    @Override
    public boolean isEmvSwiper() {
        return false;
    }

    @Override
    public boolean isContactlessSupported() {
        return false;
    }

    /**
     * Stores mode and type and clears mStatusApproved, then sends the card read request (23) on a
     * worker. onReadyForCard only means the request was sent; card data arrives later in the M23
     * case of PinPadMessageCallBack. When not connected, it starts tryConnect and does not resend
     * the read, so the caller must call this again after reconnecting.
     */
    @Override
    public void startSwiper(CaptureMode mode, CaptureType type) {
        mCaptureMode = mode;
        mCaptureType = type;
        mStatusApproved = false;

        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Set-Up Ad Hoc Card Read Message
                // Card and Key Groups Enabled with Forced to Status Screen
                RBA_API.SetParam(PARAMETER_ID.P23_REQ_FORM_NAME, "CCOD.K3Z");
                RBA_API.SetParam(PARAMETER_ID.P23_REQ_OPTIONS, "1");

                // Set-Up Ad Hoc Card Read Message Based on User Selected Form
                switch (mCaptureMode) {
                    case SWIPE:
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "M");
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Swipe Card");
                        break;

                    case SWIPE_OR_INSERT:
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "MS");
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Swipe or Insert Card");
                        break;

                    case TAP:
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "C");
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Tap Card");
                        break;
                }

                ERROR_ID error = RBA_API.ProcessMessage(MESSAGE_ID.M23_CARD_READ);
                if (error == ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Successfully Sent Ad Hoc Card Read Request (23) Message");
                    mCallbacks.onReadyForCard();

                } else if (error == ERROR_ID.RESULT_ERROR_NOT_CONNECTED){

                    iM3Logger.d(TAG, "Could not connect to iCMP device. Attempting to connect...");
                    tryConnect();

                } else {
                        iM3Logger.w(TAG, "Failed to Send Ad Hoc Card Read Request (23) Message with Error = " + error);
                        // Any failure other than not-connected is reported as BUSY.
                        mCallbacks.onError(SwiperError.BUSY);
                }
            }
        });
        mThread.start();
    }

    /**
     * Only reports the status and does not reconnect. The flag passed is true for every status
     * other than CONNECTED.
     */
    @Override
    public void checkForSwiper() {
        boolean needsReconnectMaybe = RBA_API.GetConnectionStatus() != RBA_API.ConnectionStatus.CONNECTED;
        mCallbacks.onDeviceHere(needsReconnectMaybe);
    }

    /**
     * Only the total and currency are kept. pinlessAllowed and convenienceType do not change
     * anything in this controller.
     */
    @Override
    public void setAmount(BigDecimal totalAmount, BigDecimal pinlessAllowed, CurrencyCode currencyCode, TransactionType convenienceType) {
        mTransactionAmount = totalAmount;
        mCurrencyCode = currencyCode;
    }

    @Override
    public void setForcedFallback(boolean enabled) {
        mForcedFallback = enabled;
    }

    /**
     * Each of these four host-driven EMV steps answers with NOT_SUPPORTED and sends nothing to the
     * device.
     */
    @Override
    public void sendApplicationSelection(int index) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);
    }

    @Override
    public void sendFinalConfirmationResult(boolean success) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);
    }

    @Override
    public void sendPinEntryResult(String pinBlock, String keySerial) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);
    }

    @Override
    public void sendVerifyIdResult(boolean success) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);
    }

    /**
     * Builds the EMV Authorization Response (33.04) from the host's reply, using EMV tags 8A
     * (response code), 91 (issuer authentication data), 71 and 72 (issuer scripts).
     * gatewayApproved is stored first because the later 33.05 decision compares it with the chip's
     * own decision.
     */
    @Override
    public void sendOnlineProcessingResult(String hostResponseCode, String arpc, String scripts, String issuerAuth, boolean gatewayApproved) {
        mGatewayApproved = gatewayApproved;
        if (!TextUtils.isEmpty(hostResponseCode)) {

            // Example: "8A023030" loses the "8A" to give "023030", which is longer than 2, so the
            // length byte is dropped to give "3030". That has length 4 and becomes bytes 0x30
            // 0x30. A plain "00" has length 2 and becomes the same two ASCII bytes through
            // getBytes. Note that replace removes every "8A" in the string, not only the leading
            // one.
            if (hostResponseCode.startsWith("8A")) {
                hostResponseCode = hostResponseCode.replace("8A","");

                if (hostResponseCode.length() > 2) {
                    hostResponseCode = hostResponseCode.substring(2);
                }
            }
            byte[] responseCodeArray;
            // Only a 4-character value is treated as hex. Any other length is sent as its raw
            // characters.
            if (hostResponseCode.length() == 4) {
                responseCodeArray = hexStringToBytes(hostResponseCode);
            } else {
                responseCodeArray = hostResponseCode.getBytes();
            }

            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x8A, responseCodeArray);

        } else {
            // An empty or null host code still adds tag 8A, with an empty value.
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x8A, "".getBytes());
        }

        // Null means "not supplied" and skips the tag. Non-null values must be even-length hex
        // strings.
        if (issuerAuth != null) {
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x91, hexStringToBytes(issuerAuth));
        }

        if (arpc != null) {
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x71, hexStringToBytes(arpc));
        }

        if (scripts != null) {
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x72, hexStringToBytes(scripts));
        }

        // Send EMV Authorization Response (33.04) Message to iCMP
        RBA_API.SetParam(PARAMETER_ID.P33_04_RES_STATUS, "00");
        RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0");
        RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0");

        // A send failure is only logged; no callback tells the caller that the response did not
        // reach the device.
        ERROR_ID err = RBA_API.ProcessMessage(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
        if (err != ERROR_ID.RESULT_SUCCESS) {
            iM3Logger.w(TAG, "Failed to Send EMV Authorization Response (33.04) Message with Error = " + err);
        } else {
            iM3Logger.d(TAG, "Successfully Sent EMV Authorization Response (33.04) Message");
        }
    }

    /**
     * Turns each pair of characters into one byte: high nibble from the first, low nibble from the
     * second. Example: "9F" gives (9<<4)+15 = 159, stored as byte 0x9F. An empty string gives an
     * empty array, and odd-length input returns null.
     */
    private byte[] hexStringToBytes(String value) {
        if (value.length() % 2 != 0) {
            // Odd-length input is not valid hex
            return null;
        }

        int len = value.length();
        byte[] data = new byte[len / 2];

        for (int index = 0; index < len; index += 2)
        {
            data[index/2] = (byte)((Character.digit(value.charAt(index), 16) << 4) + Character.digit(value.charAt(index+1), 16));
        }

        return data;
    }

    /**
     * The dip count is reset on the caller's thread before the worker starts. The worker then
     * sends Close (00) with reason "0000", and the device's reply is only logged in the M00 case.
     * The 33.05 handling also calls this after reporting a final result.
     */
    @Override
    public void stopSwiper() {

        iM3Logger.d(TAG, "Swiper stopped.");

        mDipCount = 0;

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RBA_API.SetParam(PARAMETER_ID.P00_REQ_REASON_CODE, "0000");

                ERROR_ID err = RBA_API.ProcessMessage(MESSAGE_ID.M00_OFFLINE);
                if (err != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Failed to Send Close (00) Message with Error " + err);
                } else {
                    iM3Logger.d(TAG, "Successfully Sent Close (00) Message");
                }
            }
        });
        mThread.start();
    }

    /**
     * Unlike the other entry points, this disconnects on the caller's thread. If the library
     * reports not connected, a new connection attempt is started, so releasing a disconnected
     * reader leads to onDeviceConnected or onNoDeviceFound later.
     */
    @Override
    public void releaseSwiper() {

        mDipCount = 0;

        // Disconnect Command
        ERROR_ID disconnectStatus = RBA_API.Disconnect();

        switch (disconnectStatus) {
            case RESULT_SUCCESS:
                iM3Logger.d(TAG, "Successfully Disconnected");
                break;

            case RESULT_ERROR_NOT_CONNECTED:
                iM3Logger.d(TAG, "Not Connected");
                tryConnect();

                break;

            default:
                iM3Logger.d(TAG, "Error During Disconnect");
                break;
        }

    }

    /**
     * Dispatches each device reply by message id. Every handled case returns, except M33_07, which
     * breaks. That case and any id without a case reach the final log line. Status and exit values
     * are read with Integer.parseInt, which throws for a null or non-numeric parameter.
     */
    @Override
    public void PinPadMessageCallBack(MESSAGE_ID messageId) {
        String param;
        switch (messageId) {
            case M00_OFFLINE:
                iM3Logger.d(TAG, "******************** M00_OFFLINE Callback ********************");

                // Check for Reason Code
                param = RBA_API.GetParam(PARAMETER_ID.P00_RES_REASON_CODE);
                iM3Logger.d(TAG, "Close (00) :: Reason Code = " + param);

                if (!TextUtils.isEmpty(param)) {
                    // Reason codes other than the four listed are only covered by the log line
                    // above; no callback is made for any code.
                    int code = Integer.parseInt(param);

                    switch (code) {
                        case 0:
                            iM3Logger.d(TAG, "Close (00) :: Successful");
                            break;

                        case 2000:
                            iM3Logger.d(TAG, "Close (00) :: Request Not Valid");
                            break;

                        case 4000:
                            iM3Logger.d(TAG, "Close (00) :: Missing Parameter File");
                            break;

                        case 9000:
                            iM3Logger.d(TAG, "Close (00) :: MSR Encryption Failure");
                            break;
                    }
                }
                return;

            case M21_NUMERIC_INPUT:
                iM3Logger.d(TAG, "******************** M21_NUMERIC_INPUT Callback ********************");

                param = RBA_API.GetParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
                iM3Logger.d(TAG, "Numeric Input Request (21) :: Exit Type = " + param);

                int exit_code = Integer.parseInt(param);

                switch (exit_code) {
                    case 0:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Successful");

                        // Check for Entered Data
                        param = RBA_API.GetParam(PARAMETER_ID.P21_RES_INPUT_DATA);
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Entered Data received");
                        break;

                    case 1:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Cancelled");
                        break;

                    case 2:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Button Pressed");
                        break;

                    case 4:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Form");
                        break;

                    case 5:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Forms");
                        break;

                    case 6:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Prompt");
                        break;

                    case 9:
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Declined/Rejected");
                        break;
                }
                return;

            // Handles the card read reply. Exit 0 branches on card source: "S" starts the chip
            // flow, and "M" parses the stripe and reports onSwipeDetected. Other exit types report
            // bad reads, cancellation or device errors, or restart the read.
            case M23_CARD_READ:
                iM3Logger.d(TAG, "******************** M23_CARD_READ Callback ********************");

                param = RBA_API.GetParam(PARAMETER_ID.P23_RES_EXIT_TYPE);
                iM3Logger.d(TAG, "Card Read Request (23) :: Exit Type = " + param);

                String cardSource = RBA_API.GetParam(PARAMETER_ID.P23_RES_CARD_SOURCE);

                exit_code = Integer.parseInt(param);

                switch (exit_code) {
                    case 0:
                        // Chip path: sends EMV Transaction Initiation (33.00), then for
                        // RETURN_UNLINKED the transaction type (14) with "03", then the amount
                        // (13). Only then does it report onCardDetected. Any failed send reports
                        // COMMUNICATION_ERROR and returns, so onCardDetected is not called.
                        if (cardSource.equals("S")) {

                            // Set the Card Status
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_STATUS, "00");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, null);
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, null);
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "2000");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMV_TAG, null);

                            // Send EMV Transaction Initiation (33.00) Message to iCMP
                            ERROR_ID err = RBA_API.ProcessMessage(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
                            if (err != ERROR_ID.RESULT_SUCCESS) {
                                mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                                return;
                            } else {

                                if (mCaptureType == CaptureType.RETURN_UNLINKED) {
                                    // set txn type for unlinked credit
                                    // Set the Transaction Type
                                    RBA_API.SetParam(PARAMETER_ID.P14_REQ_TXN_TYPE, "03");

                                    // Send Set Transaction Type (14) Message
                                    err = RBA_API.ProcessMessage(MESSAGE_ID.M14_SET_TXN_TYPE);
                                    if (err != ERROR_ID.RESULT_SUCCESS) {
                                        mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                                        return;
                                    }
                                }

                                // Set Transaction Amount
                                param = mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString();
                                param = param.replace(".", "");

                                RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, param);

                                err = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
                                if (err != ERROR_ID.RESULT_SUCCESS) {
                                    iM3Logger.d(TAG, "Failed to Send Amount (13) Message with Error = " + err);
                                    mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                                    return;
                                }
                            }
                            // Card is inserted
                            mCallbacks.onCardDetected();

                        } else if (cardSource.equals("M")) {
                            // Stripe path: the name comes from track 1, and the account, expiry
                            // and service code from track 2. The KSN and the track 2 value passed
                            // on come from colon-separated fields of track 3.
                            String track1 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK1);
                            String track2 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK2);
                            String track3 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK3);

                            CardSwipeData cardSwipeData = new CardSwipeData();

                            if (!TextUtils.isEmpty(track1)) {
                                // The name is taken between the first and last '^' of track 1, so
                                // "B…^NAME^…" gives "NAME". Any exception from missing separators
                                // is swallowed, and the name is left unset.
                                try {
                                    String name = track1.substring(track1.indexOf("^") + 1, track1.lastIndexOf("^"));
                                    cardSwipeData.setCardholderName(name);
                                } catch (Exception e) {

                                }
                            }

                            // Track 2 is split at '='. The first 4 characters after it are the
                            // expiry: the first two are read as year and the next two as month.
                            // The following 3 are the service code. A service code starting with 2
                            // or 6 marks a chip card, as the card standards define it.
                            String[] separatedTrack2 = track2.split("=");

                            String pan = separatedTrack2[0];
                            String expDate = separatedTrack2[1].substring(0, 4);
                            String serviceCode = separatedTrack2[1].substring(4, 7);

                            cardSwipeData.setIsIcc(serviceCode.startsWith("2") || serviceCode.startsWith("6") );

                            // A swiped chip card is refused with USE_ICC while insertion is
                            // allowed (mode other than SWIPE), fewer than 3 dips have failed and
                            // fallback is not forced. In SWIPE mode a chip card is accepted right
                            // away and not flagged as fallback.
                            if (cardSwipeData.isIcc()
                                    && mCaptureMode != CaptureMode.SWIPE
                                    && mDipCount < 3
                                    && !mForcedFallback) {
                                mCallbacks.onError(SwiperError.USE_ICC);
                                return;
                            }

                            // swiping ICC even though 3 reads failed
                            cardSwipeData.setIsFallback(mDipCount >= 3);
                            mDipCount = 0;
                            mForcedFallback = false;

                            // Field 0 of track 3 is used both as the KSN and as the value given to
                            // setEncTracks2. Field 3 becomes the track 2 value passed on, so track
                            // 3 must have at least four colon-separated fields.
                            String ksn = track3.split(":")[0];
                            String[] track3Split = track3.split(":");
                            cardSwipeData.setKsn(ksn);
                            cardSwipeData.setEncTracks2(ksn);

                            String serial = IngenicoUtils.extractDeviceSerialNumber(ksn);
                            cardSwipeData.setDeviceSerialNumber(serial);

                            String newTrack2 = track3Split[3];
                            cardSwipeData.setTrack2(newTrack2);
                            cardSwipeData.setExpirationMonth(expDate.substring(2,4));
                            cardSwipeData.setExpirationYear(expDate.substring(0,2));
                            // The masked account drops the first character of the part before '='
                            // in track 2.
                            cardSwipeData.setMaskedPan(pan.substring(1));
                            mCallbacks.onSwipeDetected(cardSwipeData);
                        }
                        break;

                    // Example for a chip source: the 1st and 2nd bad reads report NOT_ICC, and the
                    // 3rd and later report SWIPE_CARD. From then on, a swipe of the chip card
                    // passes the gate above as fallback. A bad read from any other source reports
                    // BAD_READ and leaves the count unchanged.
                    case 1:
                        iM3Logger.d(TAG, "Card Read Request (23) :: Bad Read");
                        if (cardSource.equals("S")) {
                            mDipCount++;
                            if (mDipCount < 3) {
                                mCallbacks.onError(SwiperError.NOT_ICC);
                            } else {
                                mCallbacks.onError(SwiperError.SWIPE_CARD);
                            }
                        } else {
                            mCallbacks.onError(SwiperError.BAD_READ);
                        }
                        break;

                    case 2:
                        iM3Logger.d(TAG, "Card Read Request (23) :: MSR Cancelled");
                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
                        mGatewayApproved = false;
                        break;

                    case 3:
                        iM3Logger.d(TAG, "Card Read Request (23) :: Button Pressed");
                        // May need to resend the Card Read Request (23) Message
                        break;

                    case 6:
                        iM3Logger.d(TAG, "Card Read Request (23) :: Invalid Prompt");
                        break;

                    case 7:
                        iM3Logger.d(TAG, "Card Read Request (23) :: Encryption Failed");
                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.DEVICE_ERROR, null);
                        mGatewayApproved = false;
                        break;

                    // A declined read restarts the card read with the saved mode and type on a new
                    // worker thread.
                    case 9:
                        iM3Logger.d(TAG, "Card Read Request (23) :: Declined");

                        startSwiper(mCaptureMode, mCaptureType);
                        mGatewayApproved = false;
                        break;
                }
                return;

            // Status 0 reads the PIN data and splits it into local values that are only logged. No
            // callback receives them.
            case M31_PIN_ENTRY:
                iM3Logger.d(TAG, "******************** M31_PIN_ENTRY Callback ********************");

                // Check status
                String exitStatus = RBA_API.GetParam(PARAMETER_ID.P31_RES_STATUS);
                iM3Logger.d(TAG, "PIN Entry (31) :: Status = " + exitStatus);

                int status = Integer.parseInt(exitStatus);

                switch (status) {
                    case 0:
                        // Get PIN Data
                        String pinData = RBA_API.GetParam(PARAMETER_ID.P31_RES_PIN_DATA);

                        // Display PIN Data
                        String encryptedPinBlock = pinData.substring(0, 15);
                        String keySerialNumber = pinData.substring(16);

                        iM3Logger.d(TAG, "PIN Entry (31) :: PIN Data received");
                        break;

                    case 1:
                        iM3Logger.d(TAG, "PIN Entry (31) :: Cancelled");
                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
                        mGatewayApproved = false;
                        break;

                    case 2:
                        iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Length");
                        mCallbacks.onError(SwiperError.INVALID_PIN);
                        break;

                    case 3:
                        iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Index");
                        mCallbacks.onError(SwiperError.INVALID_INPUT);
                        break;

                    case 4:
                        iM3Logger.d(TAG, "PIN Entry (31) :: PIN Key Pressed");
                        break;

                    case 6:
                        iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Prompt");
                        mCallbacks.onError(SwiperError.INVALID_INPUT);
                        break;

                    case 9:
                        iM3Logger.d(TAG, "PIN Entry (31) :: Request Declined");
                        mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                        break;
                }
                return;

            // A non-zero status in the initiation reply reports COMMUNICATION_ERROR; success is
            // only logged.
            case M33_00_EMV_TRANSACTION_INITIATION:
                iM3Logger.d(TAG, "****************** M33_00_EMV_TRANSACTION_INITIATION Callback ******************");

                // Get Status
                exitStatus = RBA_API.GetParam(PARAMETER_ID.P33_00_RES_STATUS);
                iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: Status = " + exitStatus);

                int result = Integer.parseInt(exitStatus);
                if (result != 0) {
                    iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: ERROR");
                    mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                } else {
                    iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: Successful");
                }
                return;

            // Reads the chip's current EMV step. At step "I", it sends Set EMV Data (33.09) with
            // command "R" and no tag, and the outcome is only logged.
            case M33_01_EMV_STATUS:
                iM3Logger.d(TAG, "******************** M33_01_EMV_STATUS Callback ********************");

                // Get EMV Chip Status (Step Information to Track the Progress of the Chip)
                exitStatus = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_STATUS);
                iM3Logger.d(TAG, "EMV Status Request (33.01) :: Status = " + exitStatus);

                result = Integer.parseInt(exitStatus);
                if (result != 0) {
                    iM3Logger.d(TAG, "EMV Status Request (33.01) :: ERROR");
                } else {
                    // Successful
                    iM3Logger.d(TAG, "EMV Status Request (33.01) :: Successful");

                    // Get Current EMV Step
                    String step = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP);
                    iM3Logger.d(TAG, "****************************** Step = " + step);

                    if (step.equals("I")) {
                        // EMV Configuration
                        RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_STATUS, "00");
                        RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR, "0");
                        RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE, "0");
                        RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_COMMAND_TYPE, "R");
                        RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMV_TAG, "");

                        ERROR_ID err = RBA_API.ProcessMessage(MESSAGE_ID.M33_09_EMV_SET_DATA);
                        if (err != ERROR_ID.RESULT_SUCCESS) {
                            iM3Logger.d(TAG, "Failed to Send Set EMV Data (33.09) Message with Error = " + err);
                        } else {
                            iM3Logger.d(TAG, "Successfully Sent Set EMV Data (33.09) Message");
                        }
                    }
                }
                return;

            // Collects the tags from this reply into a new mEmvBlob, replacing any earlier blob.
            // It then sends Set Payment Type (04) and the amount (13) whatever the reply status
            // was.
            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE:
                iM3Logger.d(TAG, "*********** M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE Callback **********");

                // Check Status
                exitStatus = RBA_API.GetParam(PARAMETER_ID.P33_02_RES_STATUS);
                iM3Logger.d(TAG, "EMV Track 2 Data (33.02) :: Status = " + exitStatus);

                result = Integer.parseInt(exitStatus);
                if (result == 0) {
                    iM3Logger.d(TAG, "EMV Track 2 Data (33.02) :: Successful");

                    // Get EMV Tag
                    StringBuilder accumlatedTlvBlob = new StringBuilder();
                    // GetParam returns the next tag entry on each call, and an empty entry ends
                    // the loop. Entries are "<prefix char><tag>:<field>:<value>". An entry that
                    // does not split into three fields is skipped, and the loop moves on to the
                    // next entry.
                    while (true) {
                        String tagData = RBA_API.GetParam(PARAMETER_ID.P33_02_RES_EMV_TAG);

                        int tagDataLength = Integer.valueOf(tagData.length());
                        if (tagDataLength <= 0) {
                            mEmvBlob = accumlatedTlvBlob.toString();
                            break;
                        }

                        String[] extractedData = tagData.split(":");
                        if (extractedData.length != 3) {
                            continue;
                        }

                        String tag = extractedData[0].substring(1);
                        String data = tagData;

                        // Using special tags as an use case
                        if (tag.equals("5A") ||
                                tag.equals("5F20") ||
                                tag.equals("5F28") ||
                                tag.equals("5F24") ||
                                tag.equals("5F2D") ||
                                tag.equals("5F30") ||
                                tag.equals("9F07") ||
                                tag.equals("9F0E") ||
                                tag.equals("9F0D") ||
                                tag.equals("9F0F")) {
                            accumlatedTlvBlob.append(IngenicoUtils.formattedTagForData(data));
                        } else {
                            accumlatedTlvBlob.append(IngenicoUtils.formattedTagForData(data));
                        }

                        // For expiry tag 5F24, characters 1–2 of the value field are stored as the
                        // year and characters 3–4 as the month. This matches the year-then-month
                        // order used for track 2 above.
                        if (tag.equals("5F24")) {
                            mExpiryMonth = extractedData[2].substring(3, 5);
                            mExpiryYear = extractedData[2].substring(1, 3);
                        }
                    }
                } else {
                    iM3Logger.d(TAG, "EMV Track 2 Data (33.02) :: ERROR");
                }

                // These three values are the same for every transaction and do not depend on
                // mTransactionAmount. The actual amount is sent afterwards in message 13.
                RBA_API.SetParam(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, "0");
                RBA_API.SetParam(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, "B");
                RBA_API.SetParam(PARAMETER_ID.P04_REQ_AMOUNT, "1000");

                ERROR_ID err = RBA_API.ProcessMessage(MESSAGE_ID.M04_SET_PAYMENT_TYPE);
                if (err != ERROR_ID.RESULT_SUCCESS) {
                    // Log the error
                    iM3Logger.d(TAG, "Failed to Send Set Payment Type (04) Message with Error = " + err);
                } else {
                    iM3Logger.d(TAG, "Successfully Sent Set Payment Type (04) Message");

                    // Check status
                    param = RBA_API.GetParam(PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE);
                    iM3Logger.d(TAG, "Set Payment Type (04) :: Force Payment Type = " + param);

                    // The force-payment-type result is only logged; no case changes the flow or
                    // calls back.
                    int forcePaymentType = Integer.parseInt(param);

                    switch (forcePaymentType) {
                        case 0:
                            String paymentType = RBA_API.GetParam(PARAMETER_ID.P04_RES_PAYMENT_TYPE);
                            String amount = RBA_API.GetParam(PARAMETER_ID.P04_RES_AMOUNT);
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Payment Type" + paymentType);
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Amount = " + amount);
                            break;

                        case 1:
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Failed");
                            break;

                        case 2:
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Changed Customer Selection");
                            break;

                        default:
                            iM3Logger.d(TAG, "Set Payment Type (04) :: ERROR");
                            break;
                    }
                }

                // Set Transaction Amount
                param = mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString();
                param = param.replace(".", "");

                RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, param);

                err = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
                if (err != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Failed to Send Amount (13) Message with Error = " + err);
                }
                return;

            // Collects the authorization-request tags. Every entry goes into a lookup map, and a
            // filtered subset is appended to mEmvBlob. The blob from the 33.02 reply is expected
            // to exist already. The card data is then built and passed to
            // onRequestOnlineProcessing, and the host answers later through
            // sendOnlineProcessingResult.
            case M33_03_EMV_AUTHORIZATION_REQUEST:
                iM3Logger.d(TAG, "******************** M33_03_EMV_AUTHORIZATION_REQUEST Callback ********************");

                // Check Status
                exitStatus = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_STATUS);
                iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: Status = " + exitStatus);

                result = Integer.parseInt(exitStatus);
                if (result != 0) {
                    iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: ERROR");
                } else {
                    iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: Successful");

                    StringBuilder tlvBlob = new StringBuilder();
                    HashMap<String,String> map = new HashMap();
                    // Get EMV Tag
                    while (true) {
                        String tagData = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_EMV_TAG);
                        int tagDataLength = Integer.valueOf(tagData.length());

                        if (tagDataLength <= 0) {
                            iM3Logger.d(TAG, "AC2 tag looping stopped");
                            mEmvBlob = mEmvBlob + tlvBlob.toString();
                            break;
                        }

                        // Every entry is mapped before any filtering, so tags left out of the blob
                        // (such as FF1F and FF21) can still be looked up below.
                        map.putAll(IngenicoUtils.hashmapForTagData(tagData));
                        String[] extractedData = tagData.split(":");
                        if (extractedData.length == 3) {
                            // Entries whose prefix is 'D', and tags starting with FF or 57, are
                            // kept out of the blob. Other tags already added from the 33.02 reply
                            // are skipped so the blob does not contain them twice.
                            if (extractedData[0].charAt(0) == 'D') {
                                continue;
                            } else if (extractedData[0].substring(1).startsWith("FF")) {
                                continue;
                            } else if (extractedData[0].substring(1).startsWith("57")) {
                                continue;
                            }

                            String tag = extractedData[0].substring(1);
                            String data = tagData;

                            // Skip tags already collected from the 33.02 message
                            if (tag.equals("5A")
                                    || tag.equals("5F20")
                                    || tag.equals("5F24")
                                    || tag.equals("5F28")
                                    || tag.equals("5F2D")
                                    || tag.equals("5F30")
                                    || tag.equals("9F07")) {
                                continue;
                            }
                            tlvBlob.append(IngenicoUtils.formattedTagForData(data));
                        }
                    }
                    // Expiry comes from the 33.02 reply. The masked account comes from FF1F (text
                    // before '=', first character dropped). KSN and track 2 come from colon fields
                    // 0 and 3 of FF21. The inserted flag and TLV blob are set only when FF21 is
                    // present.
                    CardSwipeData data = new CardSwipeData();
                    data.setExpirationMonth(mExpiryMonth);
                    data.setExpirationYear(mExpiryYear);

                    if (!TextUtils.isEmpty(map.get("FF1F"))) {
                        data.setMaskedPan(IngenicoUtils.maskedPan(map.get("FF1F").split("=")[0].substring(1)));
                    }

                    if (!TextUtils.isEmpty(map.get("5F20"))) {
                        data.setCardholderName(map.get("5F20").split("=")[0]);
                    }

                    if (!TextUtils.isEmpty(map.get("5F34"))) {
                        data.setCardSequenceNumber(map.get("5F34"));
                    }

                    if (!TextUtils.isEmpty(map.get("FF21"))) {
                        String[] separated = map.get("FF21").split(":");
                        String ksn = separated[0];
                        data.setTrack2(separated[3]);
                        data.setKsn(ksn);
                        String deviceSerialNumber = IngenicoUtils.extractDeviceSerialNumber(ksn);
                        data.setDeviceSerialNumber(deviceSerialNumber);
                        data.setIsCardInserted(true);
                        data.setTlv(mEmvBlob);
                    }

                    mCallbacks.onRequestOnlineProcessing(data);
                }
                return;

            // The device's reply to the 33.04 response is only logged; the final decision arrives
            // in the 33.05 message.
            case M33_04_EMV_AUTHORIZATION_RESPONSE:
                iM3Logger.d(TAG, "************* M33_04_EMV_AUTHORIZATION_RESPONSE Callback ********************");
                iM3Logger.d(TAG, "status :: " + RBA_API.GetParam(PARAMETER_ID.P33_04_RES_STATUS));
                return;

            // Reads the chip's decision from the first colon field of D1003. "A" means approved,
            // "E" means an error whose reason is in D1010, and any other value is a chip decline.
            // Results are followed by stopSwiper, except for "E" with a reason and for unlinked
            // returns, which return first. Without D1003, nothing is reported and the reader is
            // not stopped.
            case M33_05_EMV_AUTHORIZATION_CONFIRMATION:
                iM3Logger.d(TAG, "***************** M33_05_EMV_AUTHORIZATION_CONFIRMATION Callback *****************");

                // Check status
                exitStatus = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_STATUS);
                iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: Status = " + exitStatus);

                result = Integer.parseInt(exitStatus);
                if (result != 0) {
                    iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: ERROR");

                } else {
                    iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: Successful");

                    StringBuilder tlvBlob = new StringBuilder();
                    HashMap<String,String> hashMap = new HashMap();
                    // Get EMV Tag
                    while (true) {
                        String tagData = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_EMV_TAG);

                        int tagDataLength = Integer.valueOf(tagData.length());
                        if (tagDataLength <= 0) {
                            break;
                        }

                        tlvBlob.append(IngenicoUtils.formattedTagForData(tagData));

                        hashMap.putAll(IngenicoUtils.hashmapForTagData(tagData));
                    }
                    if (!TextUtils.isEmpty(hashMap.get("D1003"))) {
                        String transactionDecision = hashMap.get("D1003").split(":")[0];

                        // equalsIgnoreCase accepts "a" as well as "A", while the "E" test below is
                        // case-sensitive.
                        mStatusApproved = transactionDecision.equalsIgnoreCase("A");

                        if (mStatusApproved) {
                            mCallbacks.onReturnEmvTransactionResult(TransactionResult.APPROVED, null);
                            mGatewayApproved = false;
                        } else if (transactionDecision.equals("E")) {

                            if (!TextUtils.isEmpty(hashMap.get("D1010"))) {

                                String reason = hashMap.get("D1010");

                                // CNSUP sets the dip count to 3, so the next swipe of this chip
                                // card passes the USE_ICC gate and is flagged as fallback. A
                                // reason that matches none of the listed values reports nothing
                                // before returning.
                                if (reason.equals("CNSUP")) {
                                    mDipCount = 3;
                                    mCallbacks.onError(SwiperError.SWIPE_CARD);
                                    // prompt for swipe
                                } else if (reason.equals("CABLK")) {
                                    mCallbacks.onReturnEmvTransactionResult(TransactionResult.APPLICATION_BLOCKED, null);
                                } else if (reason.equals("CAN")) {
                                    mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
                                } else if (reason.equals("CRPRE")) {
                                    mCallbacks.onReturnEmvTransactionResult(TransactionResult.ICC_CARD_REMOVED, null);
                                } else if (reason.equals("CAN")) {
                                    mCallbacks.onReturnEmvTransactionResult(TransactionResult.CARD_NOT_SUPPORTED, null);
                                }
                                return;
                            } else {
                                // error with transaction bad read?
                                mCallbacks.onError(SwiperError.BAD_READ);
                                mGatewayApproved = false;
                            }
                        } else if (mCaptureType == CaptureType.RETURN_UNLINKED) {
                            // if unlinked return we shouldn't reverse it
                            return;
                        } else if (mGatewayApproved) {
                            // The chip declined but the host had approved, so the caller receives
                            // REVERSAL_REQUIRED along with the TLV text of this reply's tags.
                            mCallbacks.onReturnEmvTransactionResult(TransactionResult.REVERSAL_REQUIRED, tlvBlob.toString());
                            mGatewayApproved = false;
                        } else {
                            mCallbacks.onReturnEmvTransactionResult(TransactionResult.DECLINED, null);
                            mGatewayApproved = false;
                        }
                        stopSwiper();
                    }
                }
                return;

            case M33_06_EMV_TERMINATE:
                iM3Logger.d(TAG, "******************** M33_06_EMV_TERMINATE Callback ********************");
                return;

            // Looks up each capability tag with findTAG and only logs it. This case breaks instead
            // of returning, so it also reaches the final log line.
            case M33_07_EMV_TERMINAL_CAPABILITIES:
                iM3Logger.d(TAG, "******************** M33_07_EMV_TERMINAL_CAPABILITIES_REQ Callback ********************");

                // Check status
                exitStatus = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_STATUS);
                iM3Logger.d(TAG, "EMV Terminal Capabilities (33.07) :: Status = " + exitStatus);

                result = Integer.parseInt(exitStatus);
                if (result == 0) {
                    iM3Logger.d(TAG, "EMV Terminal Capabilities (33.07) :: Successful");

                    // Get EMV Tag
                    while (true) {
                        String tagData = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_EMV_TAG);

                        int tagDataLength = Integer.valueOf(tagData.length());
                        if (tagDataLength <= 0) {
                            break;
                        }

                        String[] extractedData = tagData.split(":");
                        String tag = IngenicoUtils.findTAG(extractedData[0]);

                        iM3Logger.d(TAG, "EMV (33.07) Description = " + tag);
                    }
                }
                break;
        }

        // Reached only by M33_07 and by message ids without a case above.
        iM3Logger.d(TAG, "RBA Message Not in Handler " + messageId);
    }

    /**
     * Replaces line breaks so that each library trace message becomes one Android log entry.
     */
    @Override
    public void Log(String s) {
        String singleLine = s.replace("\n", " ");
        Log.i(TAG, singleLine);
    }

    /**
     * These three callbacks have empty bodies. registerHandlers does not register this object for
     * them.
     */
    @Override
    public void BatteryCallBack(int i, BatteryEventHandlerInterface.BATTERY_STATE battery_state, BatteryEventHandlerInterface.BATTERY_LEVEL_STATE battery_level_state) {

    }

    @Override
    public void ConnectedCallBack() {

    }

    @Override
    public void DisconnectedCallBack() {

    }
}
