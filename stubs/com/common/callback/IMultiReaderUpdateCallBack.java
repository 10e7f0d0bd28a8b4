// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.callback;

/** Told when a card reader update has finished. */
public interface IMultiReaderUpdateCallBack {
    void updateComplete(Boolean success);
}
