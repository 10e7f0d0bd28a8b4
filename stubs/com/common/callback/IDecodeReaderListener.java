// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.callback;

/** Receives the data a code reader decoded. */
public interface IDecodeReaderListener {
    void onRecvData(byte[] data);
}
