// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink;

/** How a ProcessTrans call ended: its code and message. */
public class ProcessTransResult {
    public enum ProcessTransResultCode {
        OK, TimeOut, ERROR
    }

    public ProcessTransResultCode Code;
    public String Msg;

    public ProcessTransResult() {
        this(ProcessTransResultCode.OK, "");
    }

    public ProcessTransResult(ProcessTransResultCode code, String msg) {
        this.Code = code;
        this.Msg = msg;
    }
}
