/*
 * Abstract contract for printers: a document is started, has text appended at a chosen height, is
 * fed and is finished. Subclasses report status through the stored listener.
 */
package com.belvinia.rs232lib.Peripherals;

public abstract class Printer {
    public enum TextHeight
    {
        HALF,
        NORMAL,
        DOUBLE
    }

    Listener mListener = null;

    public Printer(Listener listener){
        mListener = listener;
    }

    public enum Status
    {
        DISCONNECTED,
        HEAD_UP,
        PAPER_END,
        ERROR,
        OK
    }

    public interface Listener
    {
        /**
         * Called with a Status value that ranges from DISCONNECTED to OK.
         */
        abstract void onStatusRead(Status status);
    }

    public abstract void initialize();

    public abstract void recoverFromError();

    public abstract void documentStart();

    public abstract void documentAppend(TextHeight height, String text);

    public abstract void feed(int lines);

    public abstract void documentFinish();
}
