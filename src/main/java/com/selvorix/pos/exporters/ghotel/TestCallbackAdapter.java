/*
 * Reports a connection test: the connection is closed, then the callback gets success with the
 * server's reply text, or failure with the message passed for GHOTELNotFound.
 */
package com.selvorix.pos.exporters.ghotel;

public class TestCallbackAdapter implements cSocketComm.iSocketCommCallback {

    private final cSocketComm comm;
    private final cGHotelComm.iGHotelTestCallback callback;

    public TestCallbackAdapter(cSocketComm comm, cGHotelComm.iGHotelTestCallback callback) {
        this.comm = comm;
        this.callback = callback;
    }

    @Override
    public void result(cSocketComm.ConnectionResult result, String message) {
        comm.Disconnect();
        switch (result) {
            case GHOTELNotFound:
                if (callback != null) callback.result(false, message);
                break;
            case Success:
                // The reply is not inspected, so any text, including an empty one, counts as a
                // passed test.
                if (callback != null) callback.result(true, message);
                break;
        }
    }

}
