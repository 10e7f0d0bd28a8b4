package com.selvorix.base.components.devices;

/**
 * A value a method hands back through its argument.
 */
public class Holder<T> {
    /**
     * The callee writes its result here, and the caller reads it after the call returns.
     */
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
