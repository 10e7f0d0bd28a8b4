// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** Told when the terminal is disconnected. */
public interface DisconnectedHandlerInterface {
    void DisconnectedCallBack();
}
