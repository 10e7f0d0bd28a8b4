/*
 * Unboxes currentAmount, so a null argument throws NullPointerException.
 */
package com.selvorix.pos;

public final class DoubleAdder {
    public static Double addAmounts(Double currentAmount, double amountToAdd) {
        return currentAmount + amountToAdd;
    }
}
