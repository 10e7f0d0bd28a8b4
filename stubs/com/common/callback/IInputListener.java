// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.callback;

/** Receives the device's inputs: a port and its value, or the data of a Wiegand reader. */
public interface IInputListener {
    void input(int port, int value);

    void wiegandInput(byte[] data);
}
