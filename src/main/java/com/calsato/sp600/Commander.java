/*
 * Java side of the native library: loads native-lib once when the class is initialized, declares
 * native init, release and command calls, and relays byte results to an optional listener.
 */
package com.calsato.sp600;

public class Commander {
    static {
        System.loadLibrary("native-lib");
    }

    private OnCommanderListener listener;

    public Commander() { listener = null; }

    public Commander(OnCommanderListener _listener) {
        listener = _listener;
    }

    public native boolean init();
    public native void release();

    public native void sendCommandAsync(byte[] command);
    public native byte[] sendCommand(byte[] command);

    /**
     * The result is dropped when no listener was given.
     */
    private void onResult(byte[] result) {
        if (listener != null)
            listener.onResult(result);
    }

    public interface OnCommanderListener {
        void onResult(byte[] result);
    }

}
