/*
 * Forwards device and transaction status changes to a single listener on the current activity's UI
 * thread, and decides whether a command can be sent now. Integer status codes are wrapped in
 * MPOSStatusEventArgs, or first mapped through TranslateStatus and wrapped in
 * MPOSTransactionEventArgs. When no listener is set, events are dropped. CheckStateReady combines
 * a fixed command list with ConnectThread's connection flag.
 */
package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.base.common.psCommon;

public class MposStatusNotifier {
    public interface StatusChangedListener {
        void mposStatusChanged(MPOSStatusEventArgs evt);
        void tranStatusChanged(MPOSTransactionEventArgs evt, MPOSResponse mTransactionResponse);
    }
    /**
     * Only one listener is held. setListener replaces it, and setting null silences all later
     * events.
     */
    public StatusChangedListener listener;

    public void setListener(StatusChangedListener listener) {
        this.listener=listener;
    }

    public MposStatusNotifier() {
    }

    /**
     * Raw state is wrapped as-is, unlike the transaction overload which translates it first.
     */
    public void OnMPOSStatusChanged(int state) {
        OnMPOSStatusChanged(new MPOSStatusEventArgs(state));
    }
    public void OnMPOSStatusChanged(MPOSStatusEventArgs evt) {
        if (listener!=null) {
            // Listener runs on the UI thread of the current activity, so callbacks can touch
            // views; delivery is asynchronous.
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the Runnable runs, not when it is posted, so a
                    // listener replaced in between receives the event.
                    listener.mposStatusChanged(evt);
                }
            });
        }
    }

    /**
     * The response passed on is always null here. For example, raw code 10 reaches the listener as
     * 12.
     */
    public void OnMPOSTransactionStatusChanged(int state) {
        // Incoming codes are translated here, so callers pass raw device codes.
        state = TranslateStatus(state);
        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(state), null);
    }
    public void OnMPOSTransactionStatusChanged(MPOSTransactionEventArgs evt, MPOSResponse mTransactionResponse) {
        if (listener!=null) {
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.tranStatusChanged(evt,mTransactionResponse);
                }
            });
        }
    }

    public boolean CheckStateReady(String command) {
        // Status 1 is reported before any check, so listeners see it even when the command is
        // rejected.
        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(1), null);

        psCommon.INSTANCE.isExtendedLog();

        if(!isSupportedCommand(command)) {
            return false;
        }

        psCommon.INSTANCE.isExtendedLog();

        // Ready only when the command is supported and ConnectThread reports a connection.
        if(ConnectThread.isConnected == false ) {
            return false;
        }

        return true;
    }


    /**
     * Checks whether the command is in the supported list
     * @param command the command to be verified
     * @return true if the command is supported, false otherwise
     */
    public final boolean isSupportedCommand(String command) {

        // Null or empty command is rejected before the case-insensitive list match.
        if(command == null || command.equalsIgnoreCase("")) {
            return false;
        }


        // There is no trimming, so " PURCHASE" with a leading space is rejected, while "purchase"
        // passes.
        if (command.equalsIgnoreCase("PURCHASE")
                || command.equalsIgnoreCase("REVERSAL")
                || command.equalsIgnoreCase("REFUND")
                || command.equalsIgnoreCase("COMPLETE_TX")
                || command.equalsIgnoreCase("GET_STATUS")
                || command.equalsIgnoreCase("PRINT_EXT")
                || command.equalsIgnoreCase("ACTIVATE")
                || command.equalsIgnoreCase("UPDATE")
                || command.equalsIgnoreCase("REPRINT_RECEIPT")
                || command.equalsIgnoreCase("DEACTIVATE")
                || command.equalsIgnoreCase("GET_CERTIFICATE")
                || command.equalsIgnoreCase("GET_TRN_DATA"))
        {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Maps device status codes onto the status codes delivered to listeners; unlisted codes fall
     * to 11, same as 3 to 7 and 14.
     */
    public static int TranslateStatus(int status) {
        // This start value is always overwritten by the switch, whose default also sets a value.
        int state = 5;

        switch(status) {
            // Five inputs, including 100, share the output 5.
            case 100:
            case 0:
            case 8:
            case 9:
            case 20:
                state = 5;
                break;
            // Input 1 maps to 9 and input 11 maps to 0; several outputs reuse numbers that are
            // also valid inputs.
            case 1:
                state = 9;
                break;
            case 2:
            case 19:
                state = 7;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 14:
                state = 11;
                break;
            case 10:
                state = 12;
                break;
            case 11:
                state = 0;
                break;
            case 12:
            case 15:
            case 16:
                state = 13;
                break;
            case 13:
                state = 8;
                break;
            case 17:
            case 18:
                state = 16;
                break;
            // From 21 through 37, each code maps to itself minus 4; for example, 30 gives 26.
            case 21:
                state = 17;
                break;
            case 22:
                state = 18;
                break;
            case 23:
                state = 19;
                break;
            case 24:
                state = 20;
                break;
            case 25:
                state = 21;
                break;
            case 26:
                state = 22;
                break;
            case 27:
                state = 23;
                break;
            case 28:
                state = 24;
                break;
            case 29:
                state = 25;
                break;
            case 30:
                state = 26;
                break;
            case 31:
                state = 27;
                break;
            case 32:
                state = 28;
                break;
            case 33:
                state = 29;
                break;
            case 34:
                state = 30;
                break;
            case 35:
                state = 31;
                break;
            case 36:
                state = 32;
                break;
            case 37:
                state = 33;
                break;
            default:
                state = 11;
                break;
        }

        // The result always lies between 0 and 33.
        return state;
    }
}
