// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** Told each message the terminal sends. */
public interface EventHandlerInterface {
    void PinPadMessageCallBack(MESSAGE_ID messageId);
}
