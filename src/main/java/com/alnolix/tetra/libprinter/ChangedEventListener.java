package com.alnolix.tetra.libprinter;

import java.util.EventListener;

/**
 * Listener for printer status.
 * The StatusPrinter class is a wrapper for all the possible status of the printer.
 */
public interface ChangedEventListener extends EventListener {
    /*
     *   Called with a StatusPrinter object holding the current printer status.
    */
    void onStatusChange(StatusPrinter status);


    /**
     * Set of print status
     */
    class StatusPrinter {

        /*! Printer status state (connected true or false) */
        private Boolean connected;
        /*! Out of order status state (out of order true or false) */
        private Boolean outOfOrder;
        /*! Paper status state (paper ok true or false) */
        private Boolean paperOk;
        /*! Door open status state (door opened true or false) */
        private Boolean DoorOpened;
        /*! Printing status state (currently printing true or false) */
        private Boolean printing;
        /*! Battery status state (low battery true or false) */
        private Boolean batteryLow;

        /*! Default constructor of the class */
        public StatusPrinter() {
            // All six flags start as false rather than null, so a freshly built status reads as
            // disconnected with no faults; the setters still accept null, so getters may return
            // null later.
            this.connected = this.outOfOrder = this.paperOk = this.DoorOpened = this.printing = this.batteryLow = false;
        }

        /**
         * Accessor of printer status
         */
        public Boolean getConnected() {
            // Returns the boxed Boolean, so a caller unboxing it gets a NullPointerException if
            // null was set.
            return connected;
        }

        public void setConnected(Boolean connected) {
            this.connected = connected;
        }

        public Boolean getOutOfOrder() {
            return outOfOrder;
        }

        public void setOutOfOrder(Boolean outOfOrder) {
            this.outOfOrder = outOfOrder;
        }

        public Boolean getPaperOk() {
            return paperOk;
        }

        public void setPaperOk(Boolean paperOk) {
            this.paperOk = paperOk;
        }

        public Boolean getDoorOpened() {
            return DoorOpened;
        }

        public void setDoorOpened(Boolean doorOpened) {
            // This field alone is capitalised, so it is assigned without "this."; renaming the
            // field must keep the parameter distinct.
            DoorOpened = doorOpened;
        }

        public Boolean getPrinting() {
            return printing;
        }

        public void setPrinting(Boolean printing) {
            this.printing = printing;
        }

        public Boolean getBatteryLow() {
            return batteryLow;
        }

        public void setBatteryLow(Boolean batteryLow) {
            this.batteryLow = batteryLow;
        }
    }
}
