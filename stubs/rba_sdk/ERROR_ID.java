// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** The results of the SDK calls. */
public enum ERROR_ID {
    RESULT_SUCCESS,
    RESULT_ERROR,
    RESULT_ERROR_NOT_CONNECTED,
    RESULT_ERROR_ALREADY_CONNECTED,
    RESULT_ERROR_NOT_INITIALIZED,
    RESULT_ERROR_INVALID_PARAMETER
}
