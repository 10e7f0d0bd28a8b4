// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.callback;

/** Told when a module update has finished. */
public interface IUpdateCallBack {
    void updateComplete(boolean success);
}
