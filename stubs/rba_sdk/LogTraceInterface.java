// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** Receives the SDK's trace lines. */
public interface LogTraceInterface {
    void Log(String line);
}
