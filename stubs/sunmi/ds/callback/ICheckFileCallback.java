// Stand-in for the Sunmi DS (dual-screen) SDK (sunmi.ds, not served here): only the members the POS calls.
package sunmi.ds.callback;

/** Told whether a file is already on the customer screen. */
public interface ICheckFileCallback {
    void onResult(boolean exists);

    void onCheckFail();
}
