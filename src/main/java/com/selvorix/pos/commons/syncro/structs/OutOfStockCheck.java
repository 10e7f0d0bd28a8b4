/*
 * Carries a single changed flag, set through the only constructor.
 */
package com.selvorix.pos.commons.syncro.structs;

public class OutOfStockCheck {
    public boolean changed;

    public OutOfStockCheck(boolean changed) {
        this.changed= changed;
    }
}
