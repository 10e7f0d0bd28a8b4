// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.callback;

/** Receives the data of a serial reader. */
public interface IRSReaderListener {
    void onRecvData(byte[] data);
}
