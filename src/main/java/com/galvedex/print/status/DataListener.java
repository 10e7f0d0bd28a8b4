/*
 * Single-method callback interface that hands a ReceivedData object to its implementer.
 */
package com.galvedex.print.status;

import com.galvedex.print.serial.ReceivedData;

public interface DataListener {
    void onDataReceived(ReceivedData data);
}
