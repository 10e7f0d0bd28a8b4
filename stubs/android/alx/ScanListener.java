// Stand-in for the SAM4S ECR device SDK (android.alx, not served here): only the members the POS calls.
package android.alx;

/** Receives the key-board events of the device: a JSON array of {code, action} objects. */
public interface ScanListener {
    void a(int type, String str);
}
