package android.cashdrawer;

/**
 * Only a native status of 0 reads as "Opened"; every other value reports "Closed".
 */
@SuppressWarnings("ConstantConditions")
public class CashDrawer {
    private static final String TAG = "CashDrawer";

    public CashDrawer() throws SecurityException {}

    static {
        // Loaded once at class initialisation, so the native open and status resolve before first
        // use.
        System.loadLibrary("cash_drawer");
    }

    /**
     * Opens the cash drawer.
     */
    public void openCashDrawer() { open(); }

    /**
     * Returns the current status of the cash drawer.
     * @return Current cash drawer status.
     */
    @SuppressWarnings("RedundantIfStatement")
    public String getCashDrawerStatus() {
        if (status() == 0) return "Opened";
        else return "Closed";
    }

    // JNI
    private static native void open();
    public native int status();
}
