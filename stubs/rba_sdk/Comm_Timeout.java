// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

/** The connect, send and receive time-outs, in milliseconds. */
public class Comm_Timeout {
    public int connectTimeOut;
    public int sendTimeOut;
    public int receiveTimeOut;
}
