// Stand-in for the Sunmi DS (dual-screen) SDK (sunmi.ds, not served here): only the members the POS calls.
package sunmi.ds.callback;

/** Told how a file or data send to the customer screen ended; id is the file id the screen keeps. */
public interface ISendCallback {
    void onSendSuccess(long id);

    void onSendFail(int errorCode, String errorMessage);
}
