// Stand-in for the Sunmi DS (dual-screen) SDK (sunmi.ds, not served here): only the members the POS calls.
package sunmi.ds.callback;

/** Told when the link to the customer screen comes up or goes down. */
public interface IConnectionCallback {
    void onConnected();

    void onDisconnected();
}
